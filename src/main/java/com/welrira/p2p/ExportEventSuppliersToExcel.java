/*
 * Exports one event's supplier schedule to an Excel .xls workbook through Apache POI, then opens
 * the file in its associated desktop application. The constructor first asks the user for a target
 * file. For an event with no stored related-files folder, it first offers to pick a folder and
 * save it. Only when a file is ready does it build a progress dialog, and opening that dialog
 * starts WriteFileThread. The thread writes a header block of event details, then one block of
 * item rows per supplier that passes the status filter, updating the shared progress bar and
 * counters after each supplier. Closing the dialog clears the thread's run flag: the supplier loop
 * stops after the current supplier, and the workbook is still written but not opened.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;

/**
 * All the work starts from the constructor. Besides it, the only public method is threadException,
 * which the worker thread uses to report errors on the Swing event thread.
 */
public class ExportEventSuppliersToExcel
{
/**
 * Used as the title of the progress dialog.
 */
private String             reportTitle               = "Event Suppliers";
/**
 * Caller object. It must expose a public setRelatedFilesDirectory(File) method, which is found by
 * reflection when the user picks a new related-files folder for the event.
 */
private Object             parent                    = null;
/**
 * Event being exported. A value above zero turns on the reference-number and related-folder
 * lookups in getExportFile. The value is concatenated into every query that reads the event, its
 * contracts, clients, suppliers and items.
 */
private long               eventID                   = 0;
/**
 * Text placed inside an SQL in (...) list to filter suppliers by SupplierQuoteStatusID. An empty
 * string leaves the condition out, so every supplier of the event is exported. The count query and
 * the data query apply the same filter, so the progress total matches the rows walked.
 */
private String             contractStatusIDs         = null;
private boolean            confirmed                 = false;
/**
 * Supplier count from the count query, used as the denominator of the progress percentage.
 */
private int                numberOfRecords           = 0;
/**
 * Suppliers written so far. The worker thread increases it after each finished supplier block, but
 * only while the run flag is still set.
 */
private int                recordCount               = 0;
/**
 * Progress dialog. It is null until createDialog runs, so error and confirmation boxes shown while
 * the file is being chosen have no dialog as their parent.
 */
private EscapeDialog       dialog                    = null;
private JProgressBar       progressBar               = null;
private JLabel             progressLabel             = null;
/**
 * Target workbook set by getExportFile. It stays null when the user cancels the save box, and
 * createFile writes to its path.
 */
private File               exportFile                = null;
/**
 * Worker created only in the dialog's windowOpened handler, which is why both close handlers check
 * it for null before cancelling.
 */
private WriteFileThread    writeFileThread           = null;

/**
 * Runs the whole export from construction: chooses the file, then builds and shows the progress
 * dialog whose opening starts the worker. When getExportFile returns false, nothing else happens.
 * Any exception from the folder, database or reflection steps is shown as an error message rather
 * than thrown to the caller.
 */
public ExportEventSuppliersToExcel(Object parent,
                                   long eventID,
                                   String contractStatusIDs,
                                   boolean confirmed)
{
  this.parent = parent;
  this.eventID = eventID;
  this.contractStatusIDs = contractStatusIDs;
  this.confirmed = confirmed;
  try
  {
    if (getExportFile())
    {
      createDialog();
    }
  }
  catch (Exception ex)
  {
    JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
  }
}

/**
 * Decides where to save. It returns true only when a file path is ready to write: the user
 * approved the save box, and either nothing exists there or they agreed to overwrite it. For an
 * event ID above zero, it reads the reference number and stored folder, which set the default file
 * name and directory. Otherwise the default directory is the working directory and the name uses
 * the reference p2p.
 */
private boolean getExportFile() throws Exception
{
  // Default save-box directory, replaced below when the event has a stored or newly chosen related
  // folder.
  File exportFileDir = new File(System.getProperty("user.dir"));
  String referenceNumber = "p2p";
  String relatedDocumentDirectory = "";
   
  // If there is an event ID then try to get the reference number
  if (eventID > 0)
  {
    // Looks up the event's reference number and stored folder by ID. If no row comes back, the p2p
    // reference and the working directory stay as defaults.
    String query = " select ReferenceNumber,\t " +
                   "    RelatedDocumentDirectory" +
                   " from   tblEvent" +
                   " where  ID = " + eventID;
    try
    {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
      if (resultSet.next())
      {
        referenceNumber = resultSet.getString(1);
        relatedDocumentDirectory = resultSet.getString(2);
        if (referenceNumber != null)
        {
          referenceNumber = referenceNumber.trim();
        }
        if (relatedDocumentDirectory != null)
        {
          relatedDocumentDirectory = relatedDocumentDirectory.trim();
        }
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      // Rewraps the SQL error into a plain Exception whose message carries the SQL state and
      // vendor error code, so the constructor's message box shows them together. The same wrapping
      // is used after every query block below.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }
    
    // If a RelatedDocumentDirectory was returned then use this as the default on the save box
    if ((relatedDocumentDirectory != null) && (!relatedDocumentDirectory.equals("")))
    {
      // The stored folder is kept relative to Params.oneDriveRoot when that root is set, so the
      // root is joined back on here. With no root, the stored value is used as it is.
      if ((Params.oneDriveRoot != null) && (!Params.oneDriveRoot.equals("")))
      {
        relatedDocumentDirectory = Params.oneDriveRoot + File.separator + relatedDocumentDirectory;
      }
      exportFileDir = new File(relatedDocumentDirectory);
    }
    else
    {
      // No stored folder: the user is offered the chance to choose one. A No answer leaves the
      // working directory as the save-box default and stores nothing.
      int option = JOptionPane.showConfirmDialog(dialog,
                                                 "Do you want to specify a related files folder for the event",
                                                 "Related Files",
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.QUESTION_MESSAGE);
      if (option == JOptionPane.YES_OPTION)
      {
        // Allow the user to choose the related folder
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A Directory");
        fc.setApproveButtonMnemonic('O');
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setMultiSelectionEnabled(false);
        // The folder chooser starts in Params.relatedFilesDirectory when that names an existing
        // directory, and in the working directory in every other case.
        if ((Params.relatedFilesDirectory != null) && (!Params.relatedFilesDirectory.equals("")))
        {
          File dir = new File(Params.relatedFilesDirectory);
          if (dir.exists())
          {
            fc.setCurrentDirectory(dir);
          }
          else
          {
            fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
          }
        }
        else
        {
          fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        }
        if (fc.showDialog(Params.frame,"Ok") == JFileChooser.APPROVE_OPTION)
        {
          File dir = fc.getSelectedFile();
          if (dir.exists())
          {
            // OK
          }
          else
          {
            // A chosen folder that does not exist yet is created with File.mkdir, which creates
            // only the last path level. If the parent is missing, this fails and the whole export
            // stops with the error message.
            if (!dir.mkdir())
            {
              throw new Exception("Unable to create folder");
            }
          }
          relatedDocumentDirectory = dir.getPath();
          if ((Params.oneDriveRoot != null) && (!Params.oneDriveRoot.equals("")))
          {
            // Strips the root prefix before storing, so the database holds a path relative to the
            // root. For example, root /data/od and chosen folder /data/od/events/e42 store
            // events/e42. A folder outside the root is stored as its full path.
            String removeChars = Params.oneDriveRoot + File.separator;
            if (relatedDocumentDirectory.startsWith(removeChars))
            {
              relatedDocumentDirectory = relatedDocumentDirectory.substring(removeChars.length());
            }
          }
          
          // Update the related document directory for the event
          String update = " update tblEvent" +
                          " set    RelatedDocumentDirectory = '" + StringManager.SQLStringFormat(relatedDocumentDirectory) + "'" +
                          " where  ID = " + eventID;
          try
          {
            DatabaseManager.executeUpdate("db_statement",update);
            DatabaseManager.commit("db");
          }
          catch (SQLException ex)
          {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
          }
          catch (Exception ex)
          {
            throw ex;
          }
          // Joins the root back on so exportFileDir is a full location again, matching how the
          // stored value is read above.
          if ((Params.oneDriveRoot != null) && (!Params.oneDriveRoot.equals("")))
          {
            relatedDocumentDirectory = Params.oneDriveRoot + File.separator + relatedDocumentDirectory;
          }
          exportFileDir = new File(relatedDocumentDirectory);
                    
          // Set the directory in the calling class
          setRelatedFilesDirectory(exportFileDir);
          
        }
      }
    }
  }
  
  // Cleared before the save box so a cancelled dialog leaves it null.
  exportFile = null;
  // Default name built from the reference. For example, reference ABC123 gives Enquiry_ABC123.xls
  // in the related or working directory.
  File defExportFile = new File(exportFileDir,"Enquiry_" + referenceNumber + ".xls");
  JFileChooser fc = new JFileChooser();
  fc.setDialogTitle(Params.licensedApplicationTitle + " - Save As");
  fc.setApproveButtonMnemonic('O');
  fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
  fc.setMultiSelectionEnabled(false);
  fc.setCurrentDirectory(exportFileDir);
  fc.setSelectedFile(defExportFile);
  if (fc.showDialog(Params.frame,"Ok") == JFileChooser.APPROVE_OPTION)
  {
    // An existing file at the chosen path is deleted only once the user agrees to overwrite it.
    exportFile = fc.getSelectedFile();
    if (exportFile.exists())
    {
      int option = JOptionPane.showConfirmDialog(dialog,
                                                "A file with this name already exists, do you want to overwrite the file",
                                                "File Already Exists",
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.QUESTION_MESSAGE);
      if (option == JOptionPane.YES_OPTION)
      {
        exportFile.delete();
        return true;
      }
      else
      {
        return false;
      }
    }
    return true;
  }
  return false;
}

/**
 * Calls parent.setRelatedFilesDirectory(File) by reflection, so parent can be any class that
 * declares that method publicly; getMethod finds public methods only. A missing or inaccessible
 * method becomes an Exception with a readable message. An exception thrown inside the caller's
 * method is unwrapped from InvocationTargetException and rethrown as itself.
 */
private void setRelatedFilesDirectory(File relatedFilesDirectory) throws Exception
{
  try
  {
    Class[] parameterTypes = new Class[1];
    Object[] arguments = new Object[1];
    parameterTypes[0] = java.io.File.class;
    arguments[0] = relatedFilesDirectory;
    Method setRelatedFilesDirectoryMethod = parent.getClass().getMethod("setRelatedFilesDirectory",parameterTypes);
    setRelatedFilesDirectoryMethod.invoke(parent,arguments);
  }
  catch (NoSuchMethodException e)
  {
    throw new Exception("No setRelatedFilesDirectory method found");
  }
  catch (IllegalAccessException e)
  {
   throw new Exception("The setRelatedFilesDirectory method could not be accessed");
  }
  catch (InvocationTargetException e)
  {
    throw (Exception)e.getCause();
  }
}

/**
 * Builds the progress dialog with a bar and a record-count label, centres it on the screen and
 * shows it. The window listener ties the worker's life to the window: opening starts the export,
 * and closing or disposing asks it to stop. The listener is attached before setVisible so the
 * opened event reaches it.
 */
private void createDialog()
{
  // Create the dialog
  dialog = new EscapeDialog(Params.frame,reportTitle,true);
  dialog.addWindowListener(new WindowAdapter()
  {
    public void windowOpened(WindowEvent e)
    {
      writeFileThread = new WriteFileThread();
      writeFileThread.start();
    }
    // Fired when the user closes the window. Cancelling lets the supplier loop stop at its next
    // check.
    public void windowClosing(WindowEvent e)
    {
      if (writeFileThread != null)
      {
        writeFileThread.cancel();
      }
    }
    // Also fired by the worker's own dispose at the end of run. By then the export has finished,
    // so clearing the flag has no further effect.
    public void windowClosed(WindowEvent e)
    {
      if (writeFileThread != null)
      {
        writeFileThread.cancel();
      }
    }
  });
    
  // Create the progress bar
  progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
  progressBar.setPreferredSize(new Dimension(560,25));
  // String painting makes the bar show the text set in setProgress, such as 38%, instead of the
  // default.
  progressBar.setStringPainted(true);

  // Create the label to display the progress
  progressLabel = new JLabel(" ");
  progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
  progressLabel.setForeground(Color.black);

  JPanel progressPanel = new JPanel();
  progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
  progressPanel.add(progressBar);

  JPanel labelPanel = new JPanel();
  labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
  labelPanel.add(progressLabel);

  // Vertical stack: a gap, the progress row, a gap, then the count label, with a small empty
  // border around them.
  Box detailBox = Box.createVerticalBox();

  Box progressBox = Box.createHorizontalBox();
  Box labelBox = Box.createHorizontalBox();
  progressBox.add(progressPanel);
  labelBox.add(labelPanel);

  detailBox.add(Box.createVerticalStrut(10));
  detailBox.add(progressBox);
  detailBox.add(Box.createVerticalStrut(10));
  detailBox.add(labelBox);
  detailBox.setBorder(new EmptyBorder(5,5,0,5));

  // Add the panels to the dialog box
  dialog.getContentPane().add(detailBox, BorderLayout.CENTER);

  // Pack the dialog
  dialog.pack();

  // Position the dialog box on the centre of the screen
  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
  // getSize returns a copy, so the clamping below only changes the numbers used to centre the
  // dialog, not its real size. For example, a 1200-high dialog on a 1080-high screen is placed as
  // if 540 high, at y = (1080 - 540) / 2 = 270.
  Dimension dialogSize = dialog.getSize();
  if (dialogSize.height > screenSize.height)
  {
    dialogSize.height = screenSize.height / 2;
  }
  if (dialogSize.width > screenSize.width)
  {
    dialogSize.width = screenSize.width;
  }
  dialog.setLocation((screenSize.width - dialogSize.width) / 2,(screenSize.height - dialogSize.height) / 2);
  // Showing the dialog fires windowOpened, which creates and starts the export thread.
  dialog.setVisible(true);
}

/**
 * Rounds recordCount / numberOfRecords to a whole percent for the bar, and writes both counts with
 * locale grouping in the label. For example, 3 of 8 gives 0.375 x 100 = 37.5, rounded to 38 and
 * shown as 38%. It is called only from the worker's supplier loop, after a supplier block is
 * written.
 */
private void setProgress()
{
  // Calculate the proportion of the records we have retrieved
  Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));
  int progress = progressPct.intValue();
  progressBar.setValue(progress);
  progressBar.setString(progress + "%");
  // The default locale format adds grouping separators; for example, 1234 shows as 1,234 in an
  // English locale.
  NumberFormat numberFormat = NumberFormat.getInstance();
  progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
}

/**
 * Hands the finished workbook to the desktop's associated program. A failure there, such as no
 * associated program or no desktop support, is shown in a message box and leaves the written file
 * in place.
 */
private void exportComplete()
{
  try
  {
    // Open the exported file in its associated application
    Desktop.getDesktop().open(exportFile);
  }
  catch (Exception ex)
  {
    JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
  } 
}

/**
 * Shows an error raised on the worker thread. invokeLater queues the message box onto the Swing
 * event thread. The progress dialog stays open in this case, because run skips its dispose when
 * init or createFile throws.
 */
public void threadException(final String exceptionMessage,final String exceptionTitle)
{
  EventQueue.invokeLater(new Runnable()
  {
    public void run()
    {
      JOptionPane.showMessageDialog(dialog,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
    }
  });
}

/**
 * Worker that builds the workbook in memory, writes it to exportFile and shares the outer progress
 * fields and dialog. run disposes the dialog after success. cancel only clears keepRunning, which
 * the supplier loop reads once per supplier and which decides whether the file is opened.
 */
class WriteFileThread extends Thread
{
  /**
   * Run flag. It starts true and only cancel clears it. Once cleared, the supplier loop breaks and
   * the finished file is not opened.
   */
  private boolean                keepRunning               = true;
  private HSSFWorkbook           workBook                  = null;
  private HSSFSheet              workSheet                 = null;
  private HSSFRow                row                       = null;
  /**
   * Fonts are created at the start of createFile. Every style built in setCellStyles takes one of
   * them, so they must exist before that call.
   */
  private HSSFFont               titleFont                 = null;
  private HSSFFont               normalFont                = null;
  private HSSFFont               boldFont                  = null;
  private HSSFFont               largeFont                 = null;
  /**
   * Title styles fill with the MAROON palette slot and the other styles with the PINK slot, both
   * recoloured in setCellStyles. Every style has thin borders on all four sides.
   */
  private HSSFCellStyle          titleStyle                = null;
  private HSSFCellStyle          titleCenterStyle          = null;
  private HSSFCellStyle          normalStyle               = null;
  private HSSFCellStyle          rightStyle                = null;
  private HSSFCellStyle          numberStyle               = null;
  private HSSFCellStyle          amountStyle               = null;
  private HSSFCellStyle          wrapStyle                 = null;
  private HSSFCellStyle          boldWrapStyle             = null;
  private HSSFCellStyle          largeStyle                = null;
  
  /**
   * Runs init, then createFile, and disposes the dialog only when both finish without throwing.
   * Any exception is passed to threadException with the title Error.
   */
  public void run()
  {
    try
    {
      init();
      createFile();
      dialog.dispose();
    }
    catch (Exception ex)
    {
      threadException(ex.getMessage(),"Error");
    }
  }
  
  /**
   * Called from the Swing thread by the dialog's close handlers. The worker notices at the end of
   * the supplier it is writing.
   */
  public void cancel()
  {
    keepRunning = false;
  } 
  
  /**
   * Creates the cell at column on row, stores the text as rich text and applies style. It is used
   * both for visible values and for blank cells that carry borders and fill across merged areas.
   */
  private HSSFCell setCell(HSSFRow row,short column,HSSFCellStyle style,String value)
  {
    HSSFCell cell = row.createCell(column);
    cell.setCellValue(new HSSFRichTextString(value));
    cell.setCellStyle(style);
    return cell;
  }
  
  /**
   * Numeric variant: stores the value as a number rather than text, so any data format on the
   * style applies to it.
   */
  private HSSFCell setCell(HSSFRow row,short column,HSSFCellStyle style,double value)
  {
    HSSFCell cell = row.createCell(column);
    cell.setCellValue(value);
    cell.setCellStyle(style);
    return cell;
  }
  
  /**
   * Boolean variant: stores a true or false cell value with the given style.
   */
  private HSSFCell setCell(HSSFRow row,short column,HSSFCellStyle style,boolean value)
  {
    HSSFCell cell = row.createCell(column);
    cell.setCellValue(value);
    cell.setCellStyle(style);
    return cell;
  }
  
  /**
   * Formula variant: the string is stored as a formula for the spreadsheet program to evaluate,
   * with the given style.
   */
  private HSSFCell setCellFormula(HSSFRow row,short column,HSSFCellStyle style,String formula)
  {
    HSSFCell cell = row.createCell(column);
    cell.setCellFormula(formula);
    cell.setCellStyle(style);
    return cell;
  }
  
  /**
   * Builds every cell style from the fonts created in createFile, so it must run after them. The
   * two palette slots are rewritten first, so the styles' fills show the configured report
   * colours.
   */
  private void setCellStyles()
  {
    // Replace the palette colours used by the styles with the report colours set in the
    // system. Each colour uses 3 bytes for Red, Green and Blue.
    HSSFPalette palette = workBook.getCustomPalette();
    palette.setColorAtIndex(HSSFColor.MAROON.index,(byte)Params.reportTitleColor.getRed(),(byte)Params.reportTitleColor.getGreen(),(byte)Params.reportTitleColor.getBlue());
    palette.setColorAtIndex(HSSFColor.PINK.index,  (byte)Params.reportDataColor.getRed(),(byte)Params.reportDataColor.getGreen(),(byte)Params.reportDataColor.getBlue());
              
    // Two decimals with thousands grouping; for example, 1234.5 shows as 1,234.50.
    String amountFormat = "#,##0.00";
    // Workbook format table. getFormat below returns the index of the pound-prefixed pattern,
    // adding it to the workbook when it is not already there.
    HSSFDataFormat amntFormat = workBook.createDataFormat();

    // Create cell styles
    titleStyle = workBook.createCellStyle();
    titleStyle.setFont(titleFont);
    titleStyle.setWrapText(true);
    titleStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
    titleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
    titleStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
    titleStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
    titleStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
    // The MAROON slot now holds the report title colour, so this solid fill shows that colour
    // rather than maroon.
    titleStyle.setFillForegroundColor(new HSSFColor.MAROON().getIndex());
    titleStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

    titleCenterStyle = workBook.createCellStyle();
    titleCenterStyle.setFont(titleFont);
    titleCenterStyle.setWrapText(true);
    titleCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
    titleCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
    titleCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
    titleCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
    titleCenterStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
    // Centred copy of the title style, used for the column headings above the supplier rows.
    titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
    titleCenterStyle.setFillForegroundColor(new HSSFColor.MAROON().getIndex());
    titleCenterStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

    normalStyle = workBook.createCellStyle();
    normalStyle.setFont(normalFont);
    normalStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
    normalStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
    normalStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
    normalStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
    normalStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
    // The PINK slot now holds the report data colour, so every data style fills with that colour.
    normalStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
    normalStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
    
    rightStyle = workBook.createCellStyle();
    rightStyle.setFont(normalFont);
    rightStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
    rightStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
    rightStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
    rightStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
    rightStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
    // Right-aligned data style. Quantities and prices are written as already formatted text, so
    // alignment is the only numeric treatment they get.
    rightStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
    rightStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
    rightStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

    numberStyle = workBook.createCellStyle();
    numberStyle.setFont(normalFont);        
    // Looks up a built-in format by its pattern, unlike amountStyle, which registers a custom
    // pattern in the workbook.
    numberStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("#,##0.00"));
    numberStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
    numberStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
    numberStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
    numberStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
    numberStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
    numberStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

    amountStyle = workBook.createCellStyle();
    amountStyle.setFont(normalFont);
    // Prefix the amount format with a pound sign
    amountStyle.setDataFormat(amntFormat.getFormat("£" + amountFormat)); 
    amountStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
    amountStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
    amountStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
    amountStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
    amountStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
    amountStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
    amountStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

    wrapStyle = workBook.createCellStyle();
    wrapStyle.setFont(normalFont);
    // Wrapping lets newline-joined values such as addresses, contact lines, room lists and times
    // show on separate lines within one cell.
    wrapStyle.setWrapText(true);
    wrapStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
    wrapStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
    wrapStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
    wrapStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
    wrapStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
    wrapStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
    wrapStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

    // Bold wrapped style, used for every cell of the brief row.
    boldWrapStyle = workBook.createCellStyle();
    boldWrapStyle.setFont(boldFont);
    boldWrapStyle.setWrapText(true);
    boldWrapStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
    boldWrapStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
    boldWrapStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
    boldWrapStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
    boldWrapStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
    boldWrapStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
    boldWrapStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
    
    // Large-font data style, used for the event date across columns 2 to 6.
    largeStyle = workBook.createCellStyle();
    largeStyle.setFont(largeFont);
    largeStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
    largeStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
    largeStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
    largeStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
    largeStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
    largeStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
    largeStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
  }
  
  private void init() throws Exception
  {
  }
  
  /**
   * Builds the sheet top to bottom, with rowId as the running row index. It writes a PO row and a
   * deposit invoice row, a blank row, the event header block, the brief row and another blank row.
   * Then come the column headings, one block per supplier, a blank row and the grand total. It
   * then sets column widths, footer and print options, writes the file, and opens it unless
   * cancelled. Columns 0 to 6 are used throughout, and merged ranges are filled with styled blank
   * cells so borders and fill cover the whole area.
   */
  private void createFile() throws Exception
  {
    String                  query                     = "";
    String                  query2                    = "";
    // Row trace for this layout: rows 0 and 1 hold the PO and deposit lines and row 2 is blank.
    // Rows 3 to 10 hold the event header, row 11 the brief, and row 12 is blank. Row 13 holds the
    // headings, so supplier data starts at row 14.
    int                     rowId                     = 0;
    int                     firstDataRow              = 0;
    
    workBook = new HSSFWorkbook();
    workSheet = workBook.createSheet();
    
    // The fonts come from the workbook itself, because HSSF styles can only reference fonts
    // registered in the same workbook.
    titleFont = workBook.createFont();
    titleFont.setFontName("Arial");
    titleFont.setFontHeightInPoints((short)10);
    titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
    
    normalFont = workBook.createFont();
    normalFont.setFontName("Arial");
    normalFont.setFontHeightInPoints((short)9);
    
    boldFont = workBook.createFont();
    boldFont.setFontName("Arial");
    boldFont.setFontHeightInPoints((short)9);
    boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
    
    largeFont = workBook.createFont();
    largeFont.setFontName("Arial");
    largeFont.setFontHeightInPoints((short)28);
    
    // Styles are built only now, because each one takes one of the fonts just created.
    setCellStyles();
    
    String purchaseOrders = "";
    String depositInvoices = "";
    // Lists the event's contracts that have a purchase order number, in number order. Each
    // non-blank one becomes a line of number then raisedFor; for example, PO1 for Hotel and PO2
    // for Band give PO1 Hotel and PO2 Band on two lines.
    query = " select PurchaseOrderNumber,\t " +
            "    RaisedFor" +
            " from   tblEventContract" +
            " where  EventID = " + eventID +
            " and    PurchaseOrderNumber is not null" +
            " order by tblEventContract.PurchaseOrderNumber";
    try
    {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
      while (resultSet.next())
      {
        String purchaseOrderNumber = resultSet.getString(1);
        String raisedFor = resultSet.getString(2);
        if (purchaseOrderNumber != null)
        {
          purchaseOrderNumber = purchaseOrderNumber.trim();
        }
        if (raisedFor != null)
        {
          raisedFor = raisedFor.trim();
        }
        if (!purchaseOrderNumber.equals(""))
        {
          // The newline goes in only between entries, so the joined text has no leading blank
          // line.
          if (!purchaseOrders.equals(""))
          {
            purchaseOrders += "\n";
          }
          purchaseOrders += purchaseOrderNumber + " " + raisedFor;
        }
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }
    
    // One amount field is reused for every row, to format each deposit with Params.amountFormat.
    LightAmountField depositPaid = new LightAmountField();
    depositPaid.setAmountFormat(Params.amountFormat);
    // Same joining scheme for deposit invoices. Each line holds the invoice number, the formatted
    // deposit amount and raisedFor, in invoice-number order.
    query = " select InvoiceNumber,\t " +
            "    DepositPaid,\t " +
            "    RaisedFor" +
            " from   tblEventContract" +
            " where  EventID = " + eventID +
            " and    InvoiceNumber is not null" +
            " order by InvoiceNumber";
    try
    {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
      while (resultSet.next())
      {
        String invoiceNumber = resultSet.getString(1);
        depositPaid.setAmount(resultSet.getFloat(2));
        String raisedFor = resultSet.getString(3);
        if (invoiceNumber != null)
        {
          invoiceNumber = invoiceNumber.trim();
        }
        if (raisedFor != null)
        {
          raisedFor = raisedFor.trim();
        }
        if (!invoiceNumber.equals(""))
        {
          if (!depositInvoices.equals(""))
          {
            depositInvoices += "\n";
          }
          depositInvoices += invoiceNumber + " " + depositPaid.getText() + " " + raisedFor;
        }
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }
    
    // Create title
    row = workSheet.createRow(rowId);
    if (!"ExampleEvents".equals("ExampleEvents"))
    {
      row.setHeight((short)(255 * 2));
    }
    // Region takes first row, first column, last row and last column. These two merges make the
    // label span columns 0 to 1 and the value span columns 2 to 6.
    workSheet.addMergedRegion(new Region(rowId,(short)0,rowId,(short)1));    
    workSheet.addMergedRegion(new Region(rowId,(short)2,rowId,(short)6));    
    setCell(row,(short)0,titleStyle,"PO number(s):");
    setCell(row,(short)1,normalStyle,"");
    // Wrapped style, so each joined purchase order shows on its own line inside the merged value
    // area.
    setCell(row,(short)2,wrapStyle,purchaseOrders);
    setCell(row,(short)3,normalStyle,"");
    setCell(row,(short)4,normalStyle,"");
    setCell(row,(short)5,normalStyle,"");
    setCell(row,(short)6,normalStyle,"");
    rowId++;
    
    // Create title
    row = workSheet.createRow(rowId);
    if (!"ExampleEvents".equals("ExampleEvents"))
    {
      row.setHeight((short)(255 * 2));
    }
    workSheet.addMergedRegion(new Region(rowId,(short)0,rowId,(short)1));    
    workSheet.addMergedRegion(new Region(rowId,(short)2,rowId,(short)6));    
    setCell(row,(short)0,titleStyle,"Deposit Invoice(s):");
    setCell(row,(short)1,normalStyle,"");
    setCell(row,(short)2,wrapStyle,depositInvoices);
    setCell(row,(short)3,normalStyle,"");
    setCell(row,(short)4,normalStyle,"");
    setCell(row,(short)5,normalStyle,"");
    setCell(row,(short)6,normalStyle,"");
    // The second increment leaves row 2 empty between the invoice rows and the event header.
    rowId++;
    rowId++;
    
    // Get the details for the header
    LightDateField eventDate = new LightDateField();
    LightDateField enquiryDate = new LightDateField();
    // Both date fields format with the application's date settings; enquiryDate's text goes
    // straight into a cell.
    eventDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
    enquiryDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
    
    LightDateTimeField accessTime = new LightDateTimeField();
    LightDateTimeField setByTime = new LightDateTimeField();
    LightDateTimeField startTime = new LightDateTimeField();
    LightDateTimeField finishTime = new LightDateTimeField();
    // dateOfEventFormat gives the full weekday, two-digit day, month name and four-digit year.
    // timeOfEventFormat gives a 12-hour time with an AM/PM marker, later lower-cased, such as 9:30
    // am in an English locale.
    SimpleDateFormat dateOfEventFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
    SimpleDateFormat timeOfEventFormat = new SimpleDateFormat("h:mm a");
    
    LightAmountField commissionRate = new LightAmountField();
    // The commission rate uses the separate rate format; a percent sign is appended when written.
    commissionRate.setAmountFormat(Params.rateFormat);

    // Header values start as empty strings, so an event with no matching row still produces a
    // header of blank cells.
    String referenceNumber       = "";  
    String eventStatus           = "";  
    String eventManager          = "";
    String occassion             = "";
    String numberOfGuests        = "";
    String venue                 = "";
    String venueAddress          = "";
    String venueRooms            = "";
    String venueContact          = "";
    String clients               = "";
    String times                 = "";
    String commissionEntity      = "";
    String style                 = "";
    String brief                 = ""; 
    String notes                 = "";
              
    // Left joins keep the event row when its venue, address, status, occasion, commission entity,
    // manager or style is missing. Those columns then come back null; most are replaced by empty
    // strings below, while reference number and status are only trimmed.
    query = " select tblEvent.EventDate,\t " +
            "    tblEvent.ReferenceNumber,\t " +
            "    tblEventStatus.Name,\t " +
            "    tblOccasion.Name,\t " +
            "    tblEvent.DateOfEnquiry,\t " +
            "    tblEvent.NumberOfGuests,\t " +
            "    tblVenue.Name," +
            "        tblAddress.Line1," +
            "        tblAddress.Line2," +
            "        tblAddress.Line3," +
            "        tblAddress.Town," +
            "        tblAddress.County," +
            "        tblAddress.Postcode," +
            "        tblAddress.Country,\t " +
            "    tblEvent.VenueContactID,\t " +
            "    tblEvent.AccessTime,\t " +
            "    tblEvent.SetByTime,\t " +
            "    tblEvent.StartTime,\t " +
            "    tblEvent.FinishTime,\t " +
            "    tblEvent.CommissionRate,\t " +
            "    tblCommissionEntity.Name,\t " +
            "    tblEventManager.Name,\t " +
            "    tblStyle.Name,\t " +
            "    tblEvent.Brief,\t " +
            "    tblEvent.Notes" +
            " from   ((((((tblEvent left join tblVenue on " +
            "    tblVenue.ID = tblEvent.VenueID) left join tblAddress on " +
            "    tblAddress.ID = tblVenue.AddressID) left join tblEventStatus on " +
            "    tblEventStatus.ID = tblEvent.EventStatusID) left join tblOccasion on " +
            "    tblOccasion.ID = tblEvent.OccasionID) left join tblCommissionEntity on " +
            "    tblCommissionEntity.ID = tblEvent.CommissionEntityID) left join tblEventManager on " +
            "    tblEventManager.ID = tblEvent.EventmanagerID) left join tblStyle on " +
            "    tblStyle.ID = tblEvent.StyleID" +
            " where  tblEvent.ID = " + eventID;
    try
    {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
      // The event ID identifies one row, and only that first row is read.
      if (resultSet.next())
      {
        eventDate.setDate(resultSet.getDate(1));
        referenceNumber = resultSet.getString(2);
        eventStatus = resultSet.getString(3);
        occassion = resultSet.getString(4);
        enquiryDate.setDate(resultSet.getDate(5));
        numberOfGuests = resultSet.getString(6);
        venue = resultSet.getString(7);
        String line1 = resultSet.getString(8);
        String line2 = resultSet.getString(9);
        String line3 = resultSet.getString(10);
        String town = resultSet.getString(11);
        String county = resultSet.getString(12);
        String postcode = resultSet.getString(13);
        String country = resultSet.getString(14);
        // Per JDBC, getLong returns 0 when the column is SQL NULL. The value is used unchanged in
        // the venue contact query below.
        long venueContactID = resultSet.getLong(15);
        accessTime.setDateTime(resultSet.getTimestamp(16));
        setByTime.setDateTime(resultSet.getTimestamp(17));
        startTime.setDateTime(resultSet.getTimestamp(18));
        finishTime.setDateTime(resultSet.getTimestamp(19));
        // getFloat likewise returns 0 for a NULL rate, which then shows as a zero rate.
        commissionRate.setAmount(resultSet.getFloat(20));
        commissionEntity = resultSet.getString(21);
        eventManager = resultSet.getString(22);
        style = resultSet.getString(23);
        brief = resultSet.getString(24);
        notes = resultSet.getString(25);
        
        if (referenceNumber != null)
        {
          referenceNumber = referenceNumber.trim();
        }
        if (eventStatus != null)
        {
          eventStatus = eventStatus.trim();
        }
        if (occassion != null)
        {
          occassion = occassion.trim();
        }
        else
        {
          occassion = "";
        }
        if (numberOfGuests != null)
        {
          numberOfGuests = numberOfGuests.trim();
        }
        else
        {
          numberOfGuests = "";
        }
        if (venue != null)
        {
          venue = venue.trim();
        }
        else
        {
          venue = "";
        }
        if (commissionEntity != null)
        {
          commissionEntity = commissionEntity.trim();
        }
        else
        {
          commissionEntity = "";
        }

        // Address parts are trimmed only when non-empty. Null parts go to Params.formatAddress as
        // null.
        if ((line1 != null) && (!line1.equals("")))
        {
          line1 = line1.trim();
        }
        if ((line2 != null) && (!line2.equals("")))
        {
          line2 = line2.trim();
        }
        if ((line3 != null) && (!line3.equals("")))
        {
          line3 = line3.trim();
        }
        if ((town != null) && (!town.equals("")))
        {
          town = town.trim();
        }
        if ((county != null) && (!county.equals("")))
        {
          county = county.trim();
        }
        if ((postcode != null) && (!postcode.equals("")))
        {
          postcode = postcode.trim();
        }
        if ((country != null) && (!country.equals("")))
        {
          country = country.trim();
        }
        
        if (eventManager != null)
        {
          eventManager = eventManager.trim();
        }
        else
        {
          eventManager = "";
        }
        if (style != null)
        {
          style = style.trim();
        }
        else
        {
          style = "";
        }
        if (brief != null)
        {
          brief = brief.trim();
        }
        else
        {
          brief = "";
        }
        if (notes != null)
        {
          notes = notes.trim();
        }
        else
        {
          notes = "";
        }
        
        venueAddress = Params.formatAddress(line1,line2,line3,town,county,postcode,country);
        
        // Each time that is set adds one line of label plus lower-cased 12-hour time; a field with
        // empty text counts as unset. For example, access and start times give Access: 8:00 am and
        // Start: 7:00 pm on two lines.
        if (!accessTime.getText().equals(""))
        {
          if (!times.equals(""))
          {
            times += "\n";
          }
          times += "Access: " +  timeOfEventFormat.format(accessTime.getDateTime().getTime()).toLowerCase();
        }
        if (!setByTime.getText().equals(""))
        {
          if (!times.equals(""))
          {
            times += "\n";
          }
          times += "Set by: " +  timeOfEventFormat.format(setByTime.getDateTime().getTime()).toLowerCase();
        }
        if (!startTime.getText().equals(""))
        {
          if (!times.equals(""))
          {
            times += "\n";
          }
          times += "Start: " +  timeOfEventFormat.format(startTime.getDateTime().getTime()).toLowerCase();
        }
        if (!finishTime.getText().equals(""))
        {
          if (!times.equals(""))
          {
            times += "\n";
          }
          times += "Finish: " +  timeOfEventFormat.format(finishTime.getDateTime().getTime()).toLowerCase();
        }
        
        // Each function room booked for the event becomes one line, with " for " plus the usage
        // appended when a usage is set. For example, Main Hall used for Dinner gives Main Hall for
        // Dinner.
        query2 = " select tblFunctionRoom.Name,\t " +
                 "tblRoomUsage.Name" +
                 " from   (tblEventVenueFunctionRoom left join tblFunctionRoom on\t " +
                 "tblEventVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID) left join tblRoomUsage on\t " +
                 "tblEventVenueFunctionRoom.RoomUsageID = tblRoomUsage.ID" +
                 " where  tblEventVenueFunctionRoom.EventID = " + eventID;
        
        // The nested queries run on the db_statement2 name while the event row from db_statement
        // is still being read.
        ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
        while (resultSet2.next())
        {
          String functionRoomName = resultSet2.getString(1);
          String roomUsage = resultSet2.getString(2);
          if (functionRoomName != null)
          {
            functionRoomName = functionRoomName.trim();
          }
          if (roomUsage != null)
          {
            roomUsage = roomUsage.trim();
          }
        
          if (!venueRooms.equals(""))
          {
            venueRooms += "\n";
          }
          venueRooms += functionRoomName;
          if ((roomUsage != null) && (!roomUsage.equals("")))
          {
            venueRooms += " for " + roomUsage;
          }
        }
        resultSet2.close();

        // Reads the venue contact whose contact ID matches the event's VenueContactID. If no row
        // matches, venueContact stays empty.
        query2 = " select tblContact.Salutation,\t " +
                 "tblContact.Forenames,\t " +
                 "tblContact.Surname,\t " +
                 "tblContact.PhoneNumber1,\t " +
                 "tblContact.MobilePhone,\t " +
                 "tblContact.EmailAddress1" +
                 " from   tblVenueContact left join tblContact on\t " +
                 "tblContact.ID = tblVenueContact.ContactID" +
                 " where  tblContact.ID = " + venueContactID;
        
        resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
        if (resultSet2.next())
        {
          String salutation = resultSet2.getString(1);
          String forenames = resultSet2.getString(2);
          String surname = resultSet2.getString(3);
          String telephone = resultSet2.getString(4);
          String mobile = resultSet2.getString(5);
          String email = resultSet2.getString(6);
        
          if (salutation != null)
          {
            salutation = salutation.trim();
          }
          else
          {
            salutation = "";
          }
          if (forenames != null)
          {
            forenames = forenames.trim();
          }
          else
          {
            forenames = "";
          }
          if (surname != null)
          {
            surname = surname.trim();
          }
          else
          {
            surname = "";
          }
          if (telephone != null)
          {
            telephone = telephone.trim();
          }
          else
          {
            telephone = "";
          }
          if (mobile != null)
          {
            mobile = mobile.trim();
          }
          else
          {
            mobile = "";
          }
        
          // The name comes from Params.formatName, followed by telephone, mobile and email, each
          // on its own prefixed line when present.
          venueContact = Params.formatName(salutation,forenames,surname);
          if ((telephone != null) && (!telephone.equals("")))
          {
            venueContact += "\nTel: " + telephone;
          }
          if ((mobile != null) && (!mobile.equals("")))
          {
            venueContact += "\nMob: " + mobile;
          }
          if ((email != null) && (!email.equals("")))
          {
            venueContact += "\n" + email;
          }
        }
        resultSet2.close();
        
        // Reads every client linked to the event, with the client's address, and builds one
        // multi-line text for all of them.
        query2 = " select tblContact.ID,\t " +
                 "tblContact.Salutation,\t " +
                 "tblContact.Forenames,\t " +
                 "tblContact.Surname,\t " +
                 "tblContact.CompanyOrganisationName," +
                 "        tblAddress.Line1," +
                 "        tblAddress.Line2," +
                 "        tblAddress.Line3," +
                 "        tblAddress.Town," +
                 "        tblAddress.County," +
                 "        tblAddress.Postcode," +
                 "        tblAddress.Country,\t " +
                 "tblContact.PhoneNumber1,\t " +
                 "tblContact.MobilePhone,\t " +
                 "tblContact.EmailAddress1" +
                 " from   (tblEventClient left join tblContact on " +
                 "    tblContact.ID = tblEventClient.ClientID) left join tblAddress on " +
                 "    tblAddress.ID = tblContact.AddressID" +
                 " where  tblEventClient.EventID = " + eventID;
        
        resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
        while (resultSet2.next())
        {
          resultSet2.getLong(1);
          String salutation = resultSet2.getString(2);
          String forenames = resultSet2.getString(3);
          String surname = resultSet2.getString(4);
          String companyOrganisationName = resultSet2.getString(5);
          String contactLine1 = resultSet2.getString(6);
          String contactLine2 = resultSet2.getString(7);
          String contactLine3 = resultSet2.getString(8);
          String contactTown = resultSet2.getString(9);
          String contactCounty = resultSet2.getString(10);
          String contactPostcode = resultSet2.getString(11);
          String contactCountry = resultSet2.getString(12);
          String telephone = resultSet2.getString(13);
          String mobile = resultSet2.getString(14);
          String email = resultSet2.getString(15);
        
          if (salutation != null)
          {
            salutation = salutation.trim();
          }
          if (forenames != null)
          {
            forenames = forenames.trim();
          }
          if (surname != null)
          {
            surname = surname.trim();
          }
          if (companyOrganisationName != null)
          {
            companyOrganisationName = companyOrganisationName.trim();
          }
          if ((contactLine1 != null) && (!contactLine1.equals("")))
          {
            contactLine1 = contactLine1.trim();
          }
          if ((contactLine2 != null) && (!contactLine2.equals("")))
          {
            contactLine2 = contactLine2.trim();
          }
          if ((contactLine3 != null) && (!contactLine3.equals("")))
          {
            contactLine3 = contactLine3.trim();
          }
          if ((contactTown != null) && (!contactTown.equals("")))
          {
            contactTown = contactTown.trim();
          }
          if ((contactCounty != null) && (!contactCounty.equals("")))
          {
            contactCounty = contactCounty.trim();
          }
          if ((contactPostcode != null) && (!contactPostcode.equals("")))
          {
            contactPostcode = contactPostcode.trim();
          }
          if ((contactCountry != null) && (!contactCountry.equals("")))
          {
            contactCountry = contactCountry.trim();
          }
          if (telephone != null)
          {
            telephone = telephone.trim();
          }
          else
          {
            telephone = "";
          }
          if (mobile != null)
          {
            mobile = mobile.trim();
          }
          else
          {
            mobile = "";
          }
        
          String contactName = Params.formatName(salutation,forenames,surname);
          String contactAddress = Params.formatAddress(contactLine1,contactLine2,contactLine3,contactTown,contactCounty,contactPostcode,contactCountry);
          
          // A company name goes on the line after the personal name, or stands alone when the
          // formatted name is empty.
          if ((companyOrganisationName != null) && (!companyOrganisationName.equals("")))
          {
            if (!contactName.equals(""))
            {
              contactName += "\n";
            }
            contactName += companyOrganisationName;
          }
          
          // The first client starts the text and later ones follow after a blank line. Each entry
          // holds name, address, then any phone, mobile and email lines.
          if (clients.equals(""))
          {
            clients = contactName + "\n" + contactAddress;
          }
          else
          {
            clients += "\n\n" + contactName + "\n" + contactAddress;
          }
          
          if ((telephone != null) && (!telephone.equals("")))
          {
            clients += "\nTel: " + telephone;
          }
          if ((mobile != null) && (!mobile.equals("")))
          {
            clients += "\nMob: " + mobile;
          }
          if ((email != null) && (!email.equals("")))
          {
            clients += "\n" + email;
          }
        }
        resultSet2.close();
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }
    
    row = workSheet.createRow(rowId);
    workSheet.addMergedRegion(new Region(rowId,(short)0,rowId,(short)1));    
    workSheet.addMergedRegion(new Region(rowId,(short)2,rowId,(short)6));    
    // The label spans columns 0 to 1, and the date spans columns 2 to 6 in the large font.
    setCell(row,(short)0,titleStyle,"Event date:");
    setCell(row,(short)1,titleStyle,"");
    // The date is formatted only when the field has text, so an event with no date gets a blank
    // large cell.
    if (!eventDate.getText().equals(""))
    {
      setCell(row,(short)2,largeStyle,dateOfEventFormat.format(eventDate.getDate().getTime()));
    }
    else
    {
      setCell(row,(short)2,largeStyle,"");
    }
    setCell(row,(short)3,largeStyle,"");
    setCell(row,(short)4,largeStyle,"");
    setCell(row,(short)5,largeStyle,"");
    setCell(row,(short)6,largeStyle,"");
    rowId++;
    
    row = workSheet.createRow(rowId);
    workSheet.addMergedRegion(new Region(rowId,(short)0,rowId,(short)1));    
    // From here, each header row holds two pairs: a label in columns 0 to 1 and its value in 2 to
    // 3, then a second label in column 4 and its value in 5 to 6.
    workSheet.addMergedRegion(new Region(rowId,(short)2,rowId,(short)3));    
    workSheet.addMergedRegion(new Region(rowId,(short)5,rowId,(short)6));    
    setCell(row,(short)0,titleStyle,"Reference:");
    setCell(row,(short)1,titleStyle,"");
    setCell(row,(short)2,normalStyle,referenceNumber);
    setCell(row,(short)3,normalStyle,"");
    setCell(row,(short)4,titleStyle,"Status:");
    setCell(row,(short)5,normalStyle,eventStatus);
    setCell(row,(short)6,normalStyle,"");
    rowId++;
    
    row = workSheet.createRow(rowId);
    workSheet.addMergedRegion(new Region(rowId,(short)0,rowId,(short)1));    
    workSheet.addMergedRegion(new Region(rowId,(short)2,rowId,(short)3));    
    workSheet.addMergedRegion(new Region(rowId,(short)5,rowId,(short)6));    
    setCell(row,(short)0,titleStyle,"Enquiry date:");
    setCell(row,(short)1,titleStyle,"");
    setCell(row,(short)2,normalStyle,enquiryDate.getText());
    setCell(row,(short)3,normalStyle,"");
    setCell(row,(short)4,titleStyle,"Commission:");
    // The formatted rate gets a percent sign; for example, rate text 12.50 becomes 12.50%.
    setCell(row,(short)5,normalStyle,commissionRate.getText() + "%");
    setCell(row,(short)6,normalStyle,"");
    rowId++;
    
    row = workSheet.createRow(rowId);
    workSheet.addMergedRegion(new Region(rowId,(short)0,rowId,(short)1));    
    workSheet.addMergedRegion(new Region(rowId,(short)2,rowId,(short)3));    
    workSheet.addMergedRegion(new Region(rowId,(short)5,rowId,(short)6));    
    setCell(row,(short)0,titleStyle,"Manager:");
    setCell(row,(short)1,titleStyle,"");
    setCell(row,(short)2,normalStyle,eventManager);
    setCell(row,(short)3,normalStyle,"");
    setCell(row,(short)4,titleStyle,"Commission to:");
    setCell(row,(short)5,normalStyle,commissionEntity);
    setCell(row,(short)6,normalStyle,"");
    rowId++;
    
    row = workSheet.createRow(rowId);
    workSheet.addMergedRegion(new Region(rowId,(short)0,rowId,(short)1));    
    workSheet.addMergedRegion(new Region(rowId,(short)2,rowId,(short)3));    
    workSheet.addMergedRegion(new Region(rowId,(short)5,rowId,(short)6));    
    setCell(row,(short)0,titleStyle,"Venue:");
    setCell(row,(short)1,titleStyle,"");
    setCell(row,(short)2,wrapStyle,venue + "\n" + venueAddress);
    setCell(row,(short)3,normalStyle,"");
    setCell(row,(short)4,titleStyle,"Occasion:");
    setCell(row,(short)5,normalStyle,occassion);
    setCell(row,(short)6,normalStyle,"");
    // Height estimate: about 20 characters per line of value, counting the joining newline. For
    // example, a venue plus address of 45 characters gives ceil(45 / 20.0) = 3, so the row becomes
    // three times its height. The taller of the venue and occasion estimates sets the factor.
    short venueRows = 1;
    short occassionRows = 1;
    if ((venue + "\n" + venueAddress).length() > 20)
    {
      Double numberOfRows = new Double(Math.ceil((venue + "\n" + venueAddress).length() / 20.0));
      venueRows = numberOfRows.shortValue();
    }
    if (occassion.length() > 20)
    {
      Double numberOfRows = new Double(Math.ceil(occassion.length() / 20.0));
      occassionRows = numberOfRows.shortValue();
    }
    short rowCount = 1;
    if (venueRows > rowCount)
    {
      rowCount = venueRows;
    }
    if (occassionRows > rowCount)
    {
      rowCount = occassionRows;
    }
    if (rowCount > 1)
    {
      // Multiplies the row's current height, so it must be applied only once per row.
      row.setHeight((short)(row.getHeight() * rowCount));
    }
    rowId++;
    
    row = workSheet.createRow(rowId);
    workSheet.addMergedRegion(new Region(rowId,(short)0,rowId,(short)1));    
    workSheet.addMergedRegion(new Region(rowId,(short)2,rowId,(short)3));    
    workSheet.addMergedRegion(new Region(rowId,(short)5,rowId,(short)6));    
    setCell(row,(short)0,titleStyle,"Rooms:");
    setCell(row,(short)1,titleStyle,"");
    setCell(row,(short)2,wrapStyle,venueRooms);
    setCell(row,(short)3,normalStyle,"");
    setCell(row,(short)4,titleStyle,"Style:");
    setCell(row,(short)5,normalStyle,style);
    setCell(row,(short)6,normalStyle,"");
    // Same 20-characters-per-line estimate for the room list and the style name.
    short venueRoomsRows = 1;
    short styleRows = 1;
    if (venueRooms.length() > 20)
    {
      Double numberOfRows = new Double(Math.ceil(venueRooms.length() / 20.0));
      venueRoomsRows = numberOfRows.shortValue();
    }
    if (style.length() > 20)
    {
      Double numberOfRows = new Double(Math.ceil(style.length() / 20.0));
      styleRows = numberOfRows.shortValue();
    }
    rowCount = 1;
    if (venueRoomsRows > rowCount)
    {
      rowCount = venueRoomsRows;
    }
    if (styleRows > rowCount)
    {
      rowCount = styleRows;
    }
    if (rowCount > 1)
    {
      row.setHeight((short)(row.getHeight() * rowCount));
    }
    rowId++;
    
    row = workSheet.createRow(rowId);
    workSheet.addMergedRegion(new Region(rowId,(short)0,rowId,(short)1));    
    workSheet.addMergedRegion(new Region(rowId,(short)2,rowId,(short)3));    
    workSheet.addMergedRegion(new Region(rowId,(short)5,rowId,(short)6));    
    setCell(row,(short)0,titleStyle,"Contact:");
    setCell(row,(short)1,titleStyle,"");
    setCell(row,(short)2,wrapStyle,venueContact);
    setCell(row,(short)3,normalStyle,"");
    setCell(row,(short)4,titleStyle,"No. of Guests:");
    setCell(row,(short)5,normalStyle,numberOfGuests);
    setCell(row,(short)6,normalStyle,"");
    // Only the venue contact can wrap in this row, so its estimate alone sets the factor.
    short venueContactRows = 1;
    if (venueContact.length() > 20)
    {
      Double numberOfRows = new Double(Math.ceil(venueContact.length() / 20.0));
      venueContactRows = numberOfRows.shortValue();
    }
    rowCount = 1;
    if (venueContactRows > rowCount)
    {
      rowCount = venueContactRows;
    }
    if (rowCount > 1)
    {
      row.setHeight((short)(row.getHeight() * rowCount));
    }
    rowId++;
    
    row = workSheet.createRow(rowId);
    workSheet.addMergedRegion(new Region(rowId,(short)0,rowId,(short)1));    
    workSheet.addMergedRegion(new Region(rowId,(short)2,rowId,(short)3));    
    workSheet.addMergedRegion(new Region(rowId,(short)5,rowId,(short)6));    
    setCell(row,(short)0,titleStyle,"Client(s):");
    setCell(row,(short)1,titleStyle,"");
    // Leading and trailing whitespace is trimmed from the clients text, and the height estimate
    // below measures the trimmed length.
    setCell(row,(short)2,wrapStyle,clients.trim());
    setCell(row,(short)3,normalStyle,"");
    setCell(row,(short)4,titleStyle,"Times:");
    // Times go in the wrapped style, one line per set time.
    setCell(row,(short)5,wrapStyle,times);
    setCell(row,(short)6,normalStyle,"");
    short clientsRows = 1;
    short timesRows = 1;
    if (clients.trim().length() > 20)
    {
      Double numberOfRows = new Double(Math.ceil(clients.trim().length() / 20.0));
      clientsRows = numberOfRows.shortValue();
    }
    if (times.length() > 20)
    {
      Double numberOfRows = new Double(Math.ceil(times.length() / 20.0));
      timesRows = numberOfRows.shortValue();
    }
    rowCount = 1;
    if (clientsRows > rowCount)
    {
      rowCount = clientsRows;
    }
    if (timesRows > rowCount)
    {
      rowCount = timesRows;
    }
    if (rowCount > 1)
    {
      row.setHeight((short)(row.getHeight() * rowCount));
    }
    rowId++;
    
    row = workSheet.createRow(rowId);
    // The brief spans all seven columns in one merged cell, prefixed with Brief/Notes:.
    workSheet.addMergedRegion(new Region(rowId,(short)0,rowId,(short)6));    
    setCell(row,(short)0,boldWrapStyle,"Brief/Notes: " + brief);
    setCell(row,(short)1,boldWrapStyle,"");
    setCell(row,(short)2,boldWrapStyle,"");
    setCell(row,(short)3,boldWrapStyle,"");
    setCell(row,(short)4,boldWrapStyle,"");
    setCell(row,(short)5,boldWrapStyle,"");
    setCell(row,(short)6,boldWrapStyle,"");
    // Line estimate for the brief, starting at 1. Each newline-separated line adds ceil(length /
    // 70.0) when over 70 characters, and 1 otherwise. For example, a 30-character line and a
    // 150-character line give 1 + 1 + 3 = 5, so the row becomes five times its height.
    // StringTokenizer skips empty lines, so blank lines add nothing.
    short briefRows = 1;
    StringTokenizer t = new StringTokenizer(brief,"\n");
    while (t.hasMoreTokens())
    {
      String s = t.nextToken();
      if (s.trim().length() > 70)
      {
        Double numberOfRows = new Double(Math.ceil(s.trim().length() / 70.0));
        briefRows += numberOfRows.shortValue();
      }
      else
      {
        briefRows ++;
      }
    }
    rowCount = 1;
    if (briefRows > rowCount)
    {
      rowCount = briefRows;
    }
    if (rowCount > 1)
    {
      row.setHeight((short)(row.getHeight() * rowCount));
    }
    rowId++;
    // Leaves one empty row between the brief and the column headings.
    rowId++;
    
    // Create headings
    row = workSheet.createRow(rowId);
    // Column headings. Columns 0 to 3 hold per-item values; columns 4 to 6 hold per-supplier
    // values merged down each supplier's block.
    setCell(row,(short)0,titleCenterStyle,"Description");
    setCell(row,(short)1,titleCenterStyle,"Qty");
    setCell(row,(short)2,titleCenterStyle,"Price In");
    setCell(row,(short)3,titleCenterStyle,"Price Out");
    setCell(row,(short)4,titleCenterStyle,"Supplier");
    setCell(row,(short)5,titleCenterStyle,"Times");
    setCell(row,(short)6,titleCenterStyle,"Status");
    rowId++;
    firstDataRow = rowId;

    // Counts the rows the supplier query below returns, using the same join and status filter, so
    // the percentage reaches 100 at the last supplier.
    query = " select count(*)" +
            " from   tblEventSupplier left join tblContact on " +
            "    tblContact.ID = tblEventSupplier.SupplierID" +
            " where  tblEventSupplier.EventID = " + eventID;
    // An empty filter string leaves the status condition out of both queries.
    if (!contractStatusIDs.equals(""))
    {
      query += " and\t tblEventSupplier.SupplierQuoteStatusID in (" + contractStatusIDs + ")";
    }
    try
    {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
      if (resultSet.next())
      {
        numberOfRecords = resultSet.getInt(1);
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }
    
    // Grand totals across all suppliers' included items, formatted with the amount format for the
    // total row.
    LightAmountField suppliersTotalPriceIn = new LightAmountField();
    LightAmountField suppliersTotalPriceOut = new LightAmountField();
    suppliersTotalPriceIn.setAmountFormat(Params.amountFormat);
    suppliersTotalPriceOut.setAmountFormat(Params.amountFormat);
    
    // One row per supplier linked to the event. The left join to the status table keeps suppliers
    // whose status is missing.
    query = " select tblEventSupplier.ID,\t " +
            "    tblContact.Salutation,\t " +
            "    tblContact.Forenames,\t " +
            "    tblContact.Surname,\t " +
            "    tblContact.CompanyOrganisationName,\t " +
            "    tblContact.PhoneNumber1,\t " +
            "    tblContact.MobilePhone,\t " +
            "    tblContact.EmailAddress1,\t " +
            "    tblEventSupplier.AccessTime,\t " +
            "    tblEventSupplier.SetByTime,\t " +
            "    tblEventSupplier.StartTime,\t " +
            "    tblEventSupplier.FinishTime,\t " +
            "    tblSupplierQuoteStatus.Name" +
            " from   (tblEventSupplier left join tblContact on " +
            "    tblContact.ID = tblEventSupplier.SupplierID) left join tblSupplierQuoteStatus on " +
            "    tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID" +
            " where  tblEventSupplier.EventID = " + eventID;
    if (!contractStatusIDs.equals(""))
    {
      query += " and\t tblEventSupplier.SupplierQuoteStatusID in (" + contractStatusIDs + ")";
    }

    try
    {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
      while (resultSet.next())
      {
        int eventSupplierID = resultSet.getInt(1);
        String salutation = resultSet.getString(2);
        String forenames = resultSet.getString(3);
        String surname = resultSet.getString(4);
        String companyOrganisationName = resultSet.getString(5);
        String telephone = resultSet.getString(6);
        String mobile = resultSet.getString(7);
        String email = resultSet.getString(8);
        accessTime.setDateTime(resultSet.getTimestamp(9));
        setByTime.setDateTime(resultSet.getTimestamp(10));
        startTime.setDateTime(resultSet.getTimestamp(11));
        finishTime.setDateTime(resultSet.getTimestamp(12));
        String status = resultSet.getString(13);
        if (salutation != null)
        {
          salutation = salutation.trim();
        }
        if (forenames != null)
        {
          forenames = forenames.trim();
        }
        if (surname != null)
        {
          surname = surname.trim();
        }
        if (companyOrganisationName != null)
        {
          companyOrganisationName = companyOrganisationName.trim();
        }
        if (telephone != null)
        {
          telephone = telephone.trim();
        }
        else
        {
          telephone = "";
        }
        if (mobile != null)
        {
          mobile = mobile.trim();
        }
        else
        {
          mobile = "";
        }
        if (status != null)
        {
          status = status.trim();
        }
        
        // Supplier cell text: the formatted name, company on the next line, then any telephone,
        // mobile and email lines.
        String supplierName = Params.formatName(salutation,forenames,surname);
        if ((companyOrganisationName != null) && (!companyOrganisationName.equals("")))
        {
          if (!supplierName.equals(""))
          {
            supplierName += "\n";
          }
          supplierName += companyOrganisationName;
        }
        if ((telephone != null) && (!telephone.equals("")))
        {
          supplierName += "\nTel: " + telephone;
        }
        if ((mobile != null) && (!mobile.equals("")))
        {
          supplierName += "\nMob: " + mobile;
        }
        if ((email != null) && (!email.equals("")))
        {
          supplierName += "\n" + email;
        }

        // Get the times
        times = "";  
        // times was reset just above, so each supplier lists only its own access, set-by, start
        // and finish times. The header's Times cell was already written and keeps the event's
        // times.
        if (!accessTime.getText().equals(""))
        {
          if (!times.equals(""))
          {
            times += "\n";
          }
          times += "Access: " +  timeOfEventFormat.format(accessTime.getDateTime().getTime()).toLowerCase();
        }
        if (!setByTime.getText().equals(""))
        {
          if (!times.equals(""))
          {
            times += "\n";
          }
          times += "Set by: " +  timeOfEventFormat.format(setByTime.getDateTime().getTime()).toLowerCase();
        }
        if (!startTime.getText().equals(""))
        {
          if (!times.equals(""))
          {
            times += "\n";
          }
          times += "Start: " +  timeOfEventFormat.format(startTime.getDateTime().getTime()).toLowerCase();
        }
        if (!finishTime.getText().equals(""))
        {
          if (!times.equals(""))
          {
            times += "\n";
          }
          times += "Finish: " +  timeOfEventFormat.format(finishTime.getDateTime().getTime()).toLowerCase();
        }
        
        // Remembers where the block starts so the merges and the rewrite of columns 4 to 6 can
        // cover exactly the rows written for this supplier.
        int firstSupplierRow = rowId;
        int supplierRows = 0;
        int supplierTotalRowHeight = 0;
        
        // Fresh formatting fields for each supplier's item rows.
        LightNumberField quantity = new LightNumberField();
        LightAmountField totalPriceIn = new LightAmountField();
        LightAmountField totalPriceOut = new LightAmountField();
        totalPriceIn.setAmountFormat(Params.amountFormat);
        totalPriceOut.setAmountFormat(Params.amountFormat);
        
        // Select the items for the current supplier
        query2 = " select Description,\t " +
                 "Quantity,\t " +
                 "TotalPriceIn,\t " +
                 "TotalPriceOut" +
                 " from\t tblEventSupplierItem" +
                 " where  EventID = " + eventID +
                 " and\t EventSupplierID = " + eventSupplierID;
        
        // Only the included items, then run the subquery
        query2 += " and\t Include = 'T'";
        // Only items flagged with Include = 'T' are read, one row each in columns 0 to 3, in the
        // order the query returns them. Quantities and prices are written as formatted text.
        ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
        while (resultSet2.next())
        {
          String description = resultSet2.getString(1);
          quantity.setNumber(resultSet2.getInt(2));
          totalPriceIn.setAmount(resultSet2.getFloat(3));
          totalPriceOut.setAmount(resultSet2.getFloat(4));
          if (description != null)
          {
            description = description.trim();
          }
          
          // Update the totals for all suppliers
          suppliersTotalPriceIn.setAmount(suppliersTotalPriceIn.getAmount() + totalPriceIn.getAmount());
          // Each item's formatted-field amounts are added to the running grand totals before the
          // row is written.
          suppliersTotalPriceOut.setAmount(suppliersTotalPriceOut.getAmount() + totalPriceOut.getAmount());
        
          row = workSheet.createRow(rowId);
          setCell(row,(short)0,wrapStyle,description);
          setCell(row,(short)1,rightStyle,quantity.getText());
          setCell(row,(short)2,rightStyle,totalPriceIn.getText());
          setCell(row,(short)3,rightStyle,totalPriceOut.getText());
          rowId++;
          supplierRows++;
          // Summed heights of the item rows. It is compared later with the height the supplier
          // name would need.
          supplierTotalRowHeight += row.getHeight();
        }
        resultSet2.close();
        
        // Pad the supplier out to at least five rows
        if (!"ExampleEvents".equals("ExampleEvents"))
        {
          if (supplierRows < 5)
          {
            for (int i = supplierRows; i < 5; i++)
            {
              row = workSheet.createRow(rowId);
              setCell(row,(short)0,wrapStyle,"");
              setCell(row,(short)1,rightStyle,"");
              setCell(row,(short)2,rightStyle,"");
              setCell(row,(short)3,rightStyle,"");
              rowId++;
              supplierRows++;
            }
          }
        }

        // A supplier with no included items still gets one blank row, so the merges below cover at
        // least one row and the supplier still appears.
        if (supplierRows == 0)
        {
          row = workSheet.createRow(rowId);
          setCell(row,(short)0,wrapStyle,"");
          setCell(row,(short)1,rightStyle,"");
          setCell(row,(short)2,rightStyle,"");
          setCell(row,(short)3,rightStyle,"");
          rowId++;
          supplierRows++;
        }

        // Merge the required cells
        workSheet.addMergedRegion(new Region(firstSupplierRow,(short)4,rowId - 1,(short)4));    
        workSheet.addMergedRegion(new Region(firstSupplierRow,(short)5,rowId - 1,(short)5));    
        workSheet.addMergedRegion(new Region(firstSupplierRow,(short)6,rowId - 1,(short)6));    

        // Revisits each row of the block. The first row gets the supplier name, times and status;
        // the rest get styled blank cells so the merged areas keep their borders and fill. rowId
        // ends one past the block again.
        int lastSupplierRow = rowId;
        rowId = firstSupplierRow;
        for (int i = firstSupplierRow;i < lastSupplierRow;i++)
        {
          row = workSheet.getRow(rowId);
          if (i == firstSupplierRow)
          {
            setCell(row,(short)4,wrapStyle,supplierName);
            setCell(row,(short)5,wrapStyle,times);
            setCell(row,(short)6,normalStyle,status);
          }
          else
          {
            setCell(row,(short)4,wrapStyle,"");
            setCell(row,(short)5,wrapStyle,"");
            setCell(row,(short)6,normalStyle,"");
          }
          rowId++;
        }
        // Line estimate for the supplier text, starting at 1. Each line adds ceil(length / 30.0)
        // when over 30 characters, and 1 otherwise. For example, three short lines give 1 + 3 = 4.
        short supplierNameRows = 1;
        StringTokenizer st = new StringTokenizer(supplierName,"\n");
        while (st.hasMoreTokens())
        {
          String s = st.nextToken();
          if (s.trim().length() > 30)
          {
            Double numberOfRows = new Double(Math.ceil(s.trim().length() / 30.0));
            supplierNameRows += numberOfRows.shortValue();
          }
          else
          {
            supplierNameRows ++;
          }
        }
        rowCount = supplierNameRows;
        if (rowCount > 1)
        {
          // After the loop, row is the last row of the block. Its height is multiplied only when
          // the result exceeds the summed item row heights. For example, a factor of 4 and a row
          // height of h gives 4h, compared with the items' total.
          short rowHeight = (short)(row.getHeight() * rowCount);
          if (rowHeight > supplierTotalRowHeight)
          {
            row.setHeight((short)(row.getHeight() * rowCount));
          }
        }
        
        // Checked once per supplier. While running, the count and bar advance and sleep(0,1)
        // pauses the thread very briefly. After cancel, the loop breaks, and the total row and
        // file are still written below.
        if (keepRunning)
        {
          recordCount++;
          setProgress();
          sleep(0,1);
        }
        else
        {
          break;
        }
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }    
    
    // Add a total row
    rowId++;
    row = workSheet.createRow(rowId);
    workSheet.addMergedRegion(new Region(rowId,(short)0,rowId,(short)1));    
    setCell(row,(short)0,normalStyle,"Total:");
    setCell(row,(short)1,normalStyle,"Total:");
    // Grand totals of price in and price out over every included item written above, as formatted
    // text.
    setCell(row,(short)2,rightStyle,suppliersTotalPriceIn.getText());
    setCell(row,(short)3,rightStyle,suppliersTotalPriceOut.getText());
    rowId++;
    
    // Set the column widths
    workSheet.setColumnWidth((short)0,(short)4608);
    workSheet.setColumnWidth((short)1,(short)1280);
    workSheet.setColumnWidth((short)2,(short)2816);
    workSheet.setColumnWidth((short)3,(short)3584);
    workSheet.setColumnWidth((short)4,(short)6144);
    workSheet.setColumnWidth((short)5,(short)3840);
    workSheet.setColumnWidth((short)6,(short)3584);

    int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
    workSheet.getFooter();
    HSSFFooter.font(Params.defaultFontFace, "Bold");
    workSheet.getFooter();
    HSSFFooter.fontSize((short) 10);
    workSheet.getFooter().setLeft("Copyright ExampleEvents " + currentYear);
    // page() and numPages() return footer field codes, which the spreadsheet program replaces with
    // the current page number and page count when printing.
    workSheet.getFooter().setRight("Page " +
                                   workSheet.getFooter().page() +
                                   " of " + workSheet.getFooter().numPages());

    // Gridlines are hidden because every written cell carries its own border. Printing uses
    // automatic page breaks and portrait orientation.
    workSheet.setDisplayGridlines(false);
    workSheet.setAutobreaks(true);
    workSheet.setFitToPage(false);
    workSheet.getPrintSetup().setFitWidth((short)1);
    workSheet.getPrintSetup().setFitHeight((short)200);
    workSheet.getPrintSetup().setLandscape(false);
    workSheet.getPrintSetup().setPaperSize((short)9);

    // Write the file to disk
    FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
    workBook.write(fileOut);
    fileOut.close();
    
    // Opening is skipped after a cancel, even though the workbook, with the suppliers written
    // before the cancel, has been saved.
    if (keepRunning)
    {
      exportComplete();
    }
  }
}
}
