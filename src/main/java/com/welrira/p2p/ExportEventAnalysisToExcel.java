/*
 * Exports the events that match a caller-supplied SQL where clause and order-by clause to a
 * temporary Excel workbook, showing progress in a dialog and opening the finished file.
 * Constructing the object builds and shows the dialog. Its window-opened handler starts a
 * WriteFileThread, which counts the matching rows and then reads each event with a client type
 * lookup. For each event it writes one styled sheet row and advances the shared recordCount, which
 * setProgress turns into a percentage. Cancel, closing the window or disposing it clears the
 * thread's run flag, which ends the row loop early; the workbook is still written, but it is
 * opened only if the flag is still set afterwards.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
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
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;

public class ExportEventAnalysisToExcel {
  private String reportTitle = "Event Analysis";
  private String whereClause;
  private String orderBy;
  /**
   * Row total from the count query; the divisor for the progress percentage.
   */
  private int numberOfRecords = 0;
  /**
   * Rows exported so far, advanced by the worker thread only after a row passes its cancellation
   * check, so a row written just before a cancel is not counted here.
   */
  private int recordCount = 0;
  private EscapeDialog dialog;
  private JProgressBar progressBar;
  private JLabel progressLabel;
  private JButton cancel = new JButton("Cancel");
  /**
   * Temporary .xls file created by the worker thread and opened by exportComplete once writing
   * finishes.
   */
  private File exportFile = null;
  /**
   * Created only when the dialog first opens; the window handlers and the Cancel button call
   * cancel on it.
   */
  private WriteFileThread writeFileThread = null;

// Constructor

  public ExportEventAnalysisToExcel(String whereClause, String orderBy) {
    // Both clauses are appended verbatim to the SQL text, so each must carry its own leading space
    // and keyword.
    this.whereClause = whereClause;
    this.orderBy = orderBy;

  // Create the dialog

    createDialog();
  }

// Initialise the dialog

  private void createDialog() {
    dialog = new EscapeDialog(Params.frame, reportTitle, false);
    // The export is driven by window events: the worker starts only when the dialog first opens,
    // so the setVisible call at the end of this method is what begins the work.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        try {
        // Start the export thread

          cancel.setEnabled(true);
          // Cancel is enabled before the thread starts so the export can be stopped from its first
          // row; if starting fails the button is disabled again and the error is shown.
          writeFileThread = new WriteFileThread();
          writeFileThread.start();
        } catch (Exception ex) {
          cancel.setEnabled(false);
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }

      // Closing the window only clears the run flag: the worker finishes its current row, still
      // writes the partial workbook and skips opening it.
      public void windowClosing(WindowEvent e) {
        if (writeFileThread != null) writeFileThread.cancel();
      }

      // Also fires when the worker disposes the dialog after a finished export; by then createFile
      // has returned, so clearing the flag has no effect.
      public void windowClosed(WindowEvent e) {
        if (writeFileThread != null) writeFileThread.cancel();
      }
    });

    // The 0 to 100 range matches the whole-number percentage computed in setProgress.
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setPreferredSize(new Dimension(560, 25));
    progressBar.setStringPainted(true);

    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    cancel.setMnemonic('C');
    // Stays disabled until windowOpened has created the worker thread that this listener calls.
    cancel.setEnabled(false);
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        writeFileThread.cancel();
      }
    });

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    progressPanel.add(progressBar);

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    labelPanel.add(progressLabel);

    Box detailBox = Box.createVerticalBox();
    Box progressBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();

    progressBox.add(progressPanel);
    labelBox.add(labelPanel);

    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);
    detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(20, 0, 20, 5));

    dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    dialog.pack();

    // Centres the dialog: a 600 by 120 dialog on a 1920 by 1080 screen is placed at (660, 480). A
    // dialog wider than the screen is clamped to the screen width. One taller than the screen is
    // treated as half the screen height, but only for positioning, since the adjusted size is
    // never set on the dialog.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();

    if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
    if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;

    dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    dialog.setVisible(true);
  }

  /**
   * Called from the worker thread after each counted row. Divides recordCount by numberOfRecords
   * and rounds to a whole percentage: 37 of 150 gives 24.67, which rounds to 25 and shows as
   * "25%". The label formats both counts with the default locale's grouping, e.g. "1,234".
   */
  private void setProgress() {
  // Set the progress bar

    Double progressPct = new Double(Math.round((double) recordCount / numberOfRecords * 100));
    // intValue truncates, but the value is already rounded, so no fraction is lost here.
    int progress = progressPct.intValue();

    progressBar.setValue(progress);
    progressBar.setString(progress + "%");

    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(this.numberOfRecords) + "]");
  }

// Execute once export is complete

  private void exportComplete() {
  // Open the export document

    try {
      // Desktop.open hands the file to the platform's default application for its type; any
      // failure, such as having no associated application, is reported in the dialog.
      Desktop.getDesktop().open(exportFile);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Worker-thread errors are reported here. invokeLater moves the message box onto the Swing event
   * thread. The parameters are final so that the anonymous Runnable can capture them.
   */
  public void threadException(final String exceptionMessage, final String exceptionTitle) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(dialog, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
      }
    });
  }

// Write file thread

  class WriteFileThread extends Thread {
    /**
     * Cleared by cancel from the event thread; checked after each written row and again before the
     * finished file is opened.
     */
    private boolean keepRunning = true;
    /**
     * The workbook, sheet, current row, fonts and styles are created once per export in createFile
     * and setCellStyles, then shared by every cell that uses them.
     */
    private HSSFWorkbook workBook = null;
    private HSSFSheet workSheet = null;
    private HSSFRow row = null;
    private HSSFFont titleFont = null;
    private HSSFFont normalFont = null;
    private HSSFFont boldFont = null;
    private HSSFCellStyle titleStyle = null;
    private HSSFCellStyle titleCenterStyle = null;
    private HSSFCellStyle normalStyle = null;
    private HSSFCellStyle normalCenterStyle = null;
    private HSSFCellStyle wrapStyle = null;
    private HSSFCellStyle amountStyle = null;

    /**
     * On success the dialog is disposed only after createFile has written the file and, unless
     * cancelled, opened it. On failure Cancel is disabled, the dialog stays open and
     * threadException shows the message.
     */
    public void run() {
      try {
        init();

      // Create the file

        createFile();

      // Tidy up

        dialog.dispose();
      } catch (Exception ex) {
        cancel.setEnabled(false);
        threadException(ex.getMessage(), "Error");
      }
    }

    /**
     * Only sets the flag; the thread is not interrupted and stops at its next check.
     */
    public void cancel() {
      this.keepRunning = false;
    }

    /**
     * Each setCell overload creates a new cell at the given column of the row, then sets its value
     * and style and returns the cell; string values are wrapped in HSSFRichTextString.
     */
    private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style, String value) {
      HSSFCell cell = row.createCell(column);
      cell.setCellValue(new HSSFRichTextString(value));
      cell.setCellStyle(style);
      return cell;
    }

    private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style, double value) {
      HSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);
      return cell;
    }

    private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style, boolean value) {
      HSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);
      return cell;
    }

    /**
     * The formula text is given without a leading equals sign, as in "SUM(H5:H7)".
     */
    private HSSFCell setCellFormula(HSSFRow row, short column, HSSFCellStyle style, String formula) {
      HSSFCell cell = row.createCell(column);
      cell.setCellFormula(formula);
      cell.setCellStyle(style);
      return cell;
    }

    private void setCellStyles() {
      // Thousands grouping and two decimals; the pound sign is prefixed below, so 1234.5 displays
      // as £1,234.50.
      String amountFormat = "#,##0.00";

    // Colour palette

      HSSFPalette palette = workBook.getCustomPalette();
      // Overwrites two slots of the workbook's custom palette with the configured title and data
      // colours. Styles refer to colours by palette index, so a fill using either index shows
      // these colours. The casts fit each 0 to 255 component into the byte parameters.
      palette.setColorAtIndex((short) 25, (byte) Params.reportTitleColor.getRed(), (byte) Params.reportTitleColor.getGreen(), (byte) Params.reportTitleColor.getBlue());
      palette.setColorAtIndex((short) 14, (byte) Params.reportDataColor.getRed(), (byte) Params.reportDataColor.getGreen(), (byte) Params.reportDataColor.getBlue());

    // Currency format

      HSSFDataFormat amntFormat = workBook.createDataFormat();

    // Title style

      titleStyle = workBook.createCellStyle();
      // Title cells use a bold font, text wrapping, thin borders on all four sides, top alignment
      // and a solid fill from the MAROON palette entry.
      titleStyle.setFont(titleFont);
      titleStyle.setWrapText(true);
      titleStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      titleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      titleStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      titleStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      titleStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
      titleStyle.setFillForegroundColor(new HSSFColor.MAROON().getIndex());
      titleStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

      // Same as titleStyle but centred horizontally; used for the column headings.
      titleCenterStyle = workBook.createCellStyle();
      titleCenterStyle.setFont(titleFont);
      titleCenterStyle.setWrapText(true);
      titleCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
      titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      titleCenterStyle.setFillForegroundColor(new HSSFColor.MAROON().getIndex());
      titleCenterStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

    // Normal style

      normalStyle = workBook.createCellStyle();
      normalStyle.setFont(normalFont);
      normalStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
      normalStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
      normalStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

      // Data style with centring; used for the reference number and formatted date columns.
      normalCenterStyle = workBook.createCellStyle();
      normalCenterStyle.setFont(normalFont);
      normalCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
      normalCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      normalCenterStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
      normalCenterStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

      // Wrapping variant for the free-text columns, so long names wrap within the column width.
      wrapStyle = workBook.createCellStyle();
      wrapStyle.setFont(normalFont);
      wrapStyle.setWrapText(true);
      wrapStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      wrapStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      wrapStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      wrapStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      wrapStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
      wrapStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
      wrapStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

      amountStyle = workBook.createCellStyle();
      amountStyle.setFont(normalFont);
      // getFormat returns the index for this pattern, adding the pattern to the workbook if it is
      // not already there.
      amountStyle.setDataFormat(amntFormat.getFormat("\u00A3" + amountFormat));
      amountStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      amountStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      amountStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      amountStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      amountStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
      amountStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      amountStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
    }

    private void init() throws Exception {
    }

// Create the export file

    private void createFile() throws Exception {
      String query = "";
      // Row indexes are zero-based: the title goes in row 0, the headings in row 2, and data
      // starts at row 4, which Excel shows as row 5.
      int rowId = 0, firstRow = 0;

    // Set up the export file

      exportFile = File.createTempFile("ExampleEvents", ".xls");
      // Added to the shared list of temporary files kept in Params.
      Params.tempFiles.addElement(exportFile);

    // Set up the Excel worksheet

      workBook = new HSSFWorkbook();
      workSheet = workBook.createSheet();

    // Create the fonts

      titleFont = workBook.createFont();
      // The fonts must exist before setCellStyles runs, because it attaches them to the styles.
      titleFont.setFontName("Tahoma");
      titleFont.setFontHeightInPoints((short) 10);
      titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

      normalFont = workBook.createFont();
      normalFont.setFontName("Tahoma");
      normalFont.setFontHeightInPoints((short) 10);

      boldFont = workBook.createFont();
      boldFont.setFontName("Tahoma");
      boldFont.setFontHeightInPoints((short) 10);
      boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

    // Initialise cell styles

      setCellStyles();

    // Report title

      row = workSheet.createRow(rowId);

      // Merges columns A and B of row 0 for the title; the empty cell in column B gets the same
      // style so the border and fill cover the whole merged area.
      workSheet.addMergedRegion(new Region(rowId, (short) 0, rowId, (short) 1));
      setCell(row, (short) 0, titleStyle, reportTitle);
      setCell(row, (short) 1, titleStyle, "");

      // Two increments leave row 1 blank between the title and the headings.
      ++rowId;
      ++rowId;

    // Field titles

      row = workSheet.createRow(rowId);

      setCell(row, (short) 0, titleCenterStyle, "Ref. No.");
      setCell(row, (short) 1, titleCenterStyle, "Manager");
      setCell(row, (short) 2, titleCenterStyle, "Event Date");
      setCell(row, (short) 3, titleCenterStyle, "Occasion");
      setCell(row, (short) 4, titleCenterStyle, "Venue");
      setCell(row, (short) 5, titleCenterStyle, "Client Type");
      setCell(row, (short) 6, titleCenterStyle, "Status");
      // Column H, "Total Fee", holds TotalPriceOut and column I, "Total Cost", holds TotalPriceIn;
      // the totals formulas refer to the columns by these letters.
      setCell(row, (short) 7, titleCenterStyle, "Total Fee");
      setCell(row, (short) 8, titleCenterStyle, "Total Cost");
      setCell(row, (short) 9, titleCenterStyle, "Commission");
      setCell(row, (short) 10, titleCenterStyle, "Margin");
      setCell(row, (short) 11, titleCenterStyle, "Margin %");

      ++rowId;

    // Get the number of records

      ++rowId;

      // A second increment after the heading row leaves row 3 blank, so firstRow is 4, the first
      // data row.
      firstRow = rowId;

      // Uses the same left-joined tables and the same where clause as the detail query, so the
      // count matches the rows the loop will read. Left joins keep events that have no manager,
      // occasion, venue or status.
      query = " select count(*)" +
              " from   (((tblEvent left join tblEventManager on" +
              "     tblEventManager.ID = tblEvent.EventManagerID) left join tblOccasion on" +
              "     tblEvent.OccasionID = tblOccasion.ID) left join tblVenue on" +
              "     tblVenue.ID = tblEvent.VenueID) left join tblEventStatus on" +
              "     tblEventStatus.ID = tblEvent.EventStatusID";

      // Appended straight after the last join condition, so the clause must begin with a space.
      if (whereClause != null) query += whereClause;

      try {
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

        // If the count query returns no row, numberOfRecords stays at 0.
        if (resultSet.next()) {
          numberOfRecords = resultSet.getInt(1);
        }
        resultSet.close();
      } catch (SQLException ex) {
        // SQL errors are rethrown as a plain Exception whose message carries the SQL state and
        // vendor error code, so run can show them together.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      } catch (Exception ex) {
        throw ex;
      }

      // These fields act only as converters reused for every row: each row's date and amounts are
      // set into them and read back as display text or amounts.
      LightDateField eventDate = new LightDateField();
      eventDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      LightAmountField totalPriceOut = new LightAmountField();
      LightAmountField totalPriceIn = new LightAmountField();
      LightAmountField margin = new LightAmountField();
      LightAmountField marginPercentage = new LightAmountField();
      LightAmountField totalCommission = new LightAmountField();

      totalPriceOut.setAmountFormat(Params.amountFormat);
      totalPriceIn.setAmountFormat(Params.amountFormat);
      margin.setAmountFormat(Params.amountFormat);
      totalCommission.setAmountFormat(Params.amountFormat);

      // The loop reads columns 1 to 12 of this select by position, so any change to the select
      // list needs matching changes to those getter calls.
      query = " select tblEvent.ID," +
              "        tblEvent.ReferenceNumber," +
              "        tblEventManager.Name," +
              "        tblEvent.EventDate," +
              "        tblOccasion.Name," +
              "        tblVenue.Name," +
              "        tblEventStatus.Name," +
              "        tblEvent.TotalPriceOut," +
              "        tblEvent.TotalPriceIn," +
              "        tblEvent.TotalCommission," +
              "        tblEvent.Margin," +
              "        tblEvent.MarginPercentage" +
              " from   (((tblEvent left join tblEventManager on" +
              "     tblEventManager.ID = tblEvent.EventManagerID) left join tblOccasion on" +
              "     tblEvent.OccasionID = tblOccasion.ID) left join tblVenue on" +
              "     tblVenue.ID = tblEvent.VenueID) left join tblEventStatus on" +
              "     tblEventStatus.ID = tblEvent.EventStatusID";

      if (whereClause != null) query += whereClause;
      // Ordering is applied only here; the count query needs none.
      if (orderBy != null) query += orderBy;

      try {
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

        while (resultSet.next()) {
          // The event ID is never written to the sheet; it keys the client type lookup below.
          long eventID = resultSet.getLong(1);
          String referenceNumber = resultSet.getString(2);
          String eventManager = resultSet.getString(3);
          eventDate.setDate(resultSet.getDate(4));
          String occasion = resultSet.getString(5);
          String venue = resultSet.getString(6);
          String status = resultSet.getString(7);

          // getFloat returns 0 for SQL NULL, so missing amounts export as zero.
          totalPriceOut.setAmount(resultSet.getFloat(8));
          totalPriceIn.setAmount(resultSet.getFloat(9));
          totalCommission.setAmount(resultSet.getFloat(10));
          margin.setAmount(resultSet.getFloat(11));
          marginPercentage.setAmount(resultSet.getFloat(12));

          String clientType = "";
          // Finds the client type through the event's client contacts. If an event has several
          // clients, only the first row returned is used; if it has none, the column stays empty.
          String query2 = " select tblClientType.Name" +
                          " from   tblEventClient," +
                          "        tblContact," +
                          "        tblClientType" +
                          " where  tblContact.ID = tblEventClient.ClientID and" +
                          "    tblClientType.ID = tblContact.ClientTypeID and" +
                          "    tblEventClient.EventID = " + eventID;

          // Uses a separate statement key from the outer query, whose result set is still being
          // read.
          ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

          if (resultSet2.next()) {
            clientType = resultSet2.getString(1);
          }
          resultSet2.close();

          // getString returns null for SQL NULL, hence the checks before trimming surrounding
          // spaces.
          if (referenceNumber != null) referenceNumber = referenceNumber.trim();
          if (eventManager != null) eventManager = eventManager.trim();
          if (occasion != null) occasion = occasion.trim();
          if (venue != null) venue = venue.trim();
          if (clientType != null) clientType = clientType.trim();
          if (status != null) status = status.trim();

        // Set the export record

          row = workSheet.createRow(rowId);

          setCell(row, (short) 0, normalCenterStyle, referenceNumber);
          setCell(row, (short) 1, wrapStyle, eventManager);
          // getText gives the date in the configured display format, and it is stored as text
          // rather than as a date value.
          setCell(row, (short) 2, normalCenterStyle, eventDate.getText());
          setCell(row, (short) 3, wrapStyle, occasion);
          setCell(row, (short) 4, wrapStyle, venue);
          setCell(row, (short) 5, wrapStyle, clientType);
          setCell(row, (short) 6, wrapStyle, status);
          // Amounts are stored as numbers, not text, so the SUM formulas in the totals row can add
          // them.
          setCell(row, (short) 7, amountStyle, Params.round(totalPriceOut.getAmount(), 2));
          setCell(row, (short) 8, amountStyle, Params.round(totalPriceIn.getAmount(), 2));
          setCell(row, (short) 9, amountStyle, Params.round(totalCommission.getAmount(), 2));
          setCell(row, (short) 10, amountStyle, Params.round(margin.getAmount(), 2));
          setCell(row, (short) 11, amountStyle, Params.round(marginPercentage.getAmount(), 2));

          // rowId advances before the cancel check, so after a cancel the row just written is kept
          // and the totals still include it.
          ++rowId;

        // Check for cancellation

          if (!keepRunning) break;

        // Set the record count and progress bar

          ++recordCount;
          // Updates the progress bar and label from this worker thread after each counted row.
          setProgress();

          // A minimal pause after each row that lets other threads run between rows.
          sleep(0, 1);
        }
        resultSet.close();
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      } catch (Exception ex) {
        throw ex;
      }

    // Totals

      ++rowId;

      // The row index was advanced once more above, so one blank row separates the data from the
      // totals.
      row = workSheet.createRow(rowId);

      // Excel rows are one-based, hence the +1 on firstRow. Worked example with 3 events: data
      // fills indexes 4 to 6 (Excel rows 5 to 7), and rowId ends at 7 and is then advanced to 8.
      // The totals therefore land in Excel row 9, and each sum covers rows 5 to 7, as in
      // SUM(H5:H7).
      setCellFormula(row, (short) 7, amountStyle, "SUM(H" + (firstRow + 1) + ":H" + (rowId - 1) + ")");
      setCellFormula(row, (short) 8, amountStyle, "SUM(I" + (firstRow + 1) + ":I" + (rowId - 1) + ")");
      setCellFormula(row, (short) 9, amountStyle, "SUM(J" + (firstRow + 1) + ":J" + (rowId - 1) + ")");
      setCellFormula(row, (short) 10, amountStyle, "SUM(K" + (firstRow + 1) + ":K" + (rowId - 1) + ")");
      // Margin % in the totals row is computed from this row's own summed margin and fee,
      // (K9/H9)*100 in the 3-event example, rather than by adding the per-event percentages.
      setCellFormula(row, (short) 11, amountStyle, "(K" + (rowId + 1) + "/H" + (rowId + 1) + ")*100");

    // Set column widths

      workSheet.setColumnWidth((short) 0, (short) (12 * 256)); // Reference Number
      // Widths are in units of 1/256 of a character width, so each multiplier is the column width
      // in characters.
      workSheet.setColumnWidth((short) 1, (short) (20 * 256)); // Manager
      workSheet.setColumnWidth((short) 2, (short) (12 * 256)); // Event Date
      workSheet.setColumnWidth((short) 3, (short) (20 * 256)); // Occasion
      workSheet.setColumnWidth((short) 4, (short) (30 * 256)); // Venue
      workSheet.setColumnWidth((short) 5, (short) (20 * 256)); // Client Type
      workSheet.setColumnWidth((short) 6, (short) (15 * 256)); // Status
      workSheet.setColumnWidth((short) 7, (short) (12 * 256)); // Total Fee
      workSheet.setColumnWidth((short) 8, (short) (12 * 256)); // Total Cost
      workSheet.setColumnWidth((short) 9, (short) (12 * 256)); // Commission
      workSheet.setColumnWidth((short) 10, (short) (12 * 256)); // Margin
      workSheet.setColumnWidth((short) 11, (short) (12 * 256)); // Margin %

    // Set page footer

      int currentYear = Params.getCurrentDate().get(Calendar.YEAR);

      // The footer year comes from Params.getCurrentDate when the file is generated, not when it
      // is printed.
      workSheet.getFooter().font(Params.defaultFontFace, "Bold");
      workSheet.getFooter().fontSize((short) 10);
      workSheet.getFooter().setLeft("Copyright ExampleEvents " + currentYear);
      // page() and numPages() return footer field codes that the spreadsheet program replaces with
      // the current page number and the page count when printing.
      workSheet.getFooter().setRight("Page " + workSheet.getFooter().page() + " of " + workSheet.getFooter().numPages());

    // Set report options

      workSheet.setDisplayGridlines(false);

      // Prints in portrait on A4 with automatic page breaks; fit-to-page is switched off, so the
      // stored fit width of 1 and height of 200 pages take effect only if fit-to-page is turned
      // on.
      workSheet.setAutobreaks(true);
      workSheet.setFitToPage(false);
      workSheet.getPrintSetup().setFitWidth((short) 1);
      workSheet.getPrintSetup().setFitHeight((short) 200);
      workSheet.getPrintSetup().setLandscape(false);
      workSheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);

    // Write out the spreadsheet

      FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
      // The workbook exists only in memory until this write, which happens after a cancel too, so
      // the temporary file holds whatever rows were exported.
      workBook.write(fileOut);
      fileOut.close();

    // When complete

      if (keepRunning) exportComplete();
    }
  }
}
