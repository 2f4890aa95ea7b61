/*
 * Builds a dialog that takes a date range, an optional client type and a set of event statuses,
 * then exports the matching events to a temporary .xls workbook with Apache POI and opens it with
 * the desktop's associated application. The constructor loads two lookup lists from the database
 * into parallel ID/name vectors, then builds and shows the dialog. Start launches a
 * WriteFileThread, which checks the dates, counts the matching events for the progress bar, then
 * walks the events and runs further queries per event for rooms, clients, venue contact and
 * confirmed suppliers. The thread and the dialog share exportFile, numberOfRecords and
 * recordCount. Cancel, or closing the window, clears the thread's keepRunning flag, which ends the
 * event loop after the current event. Each event gets one sheet row, or one row per confirmed
 * supplier with the event columns merged vertically when there are several.
 */
package com.welrira.p2p;

import com.welrira.textfields.DateField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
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

/**
 * Holds the parameter widgets, the lookup vectors and the export progress state. Constructing an
 * instance runs the whole interaction, because the constructor ends by building and showing the
 * dialog.
 */
public class ExportEventSummaryToExcel
{
// Dialog fields
	private EscapeDialog dialog;
	/**
	 * Created in createDialog and updated by setProgress once for each event the worker thread
	 * writes.
	 */
	private JProgressBar progressBar;
	/**
	 * Starts as a single space so the label keeps its height before the first progress text
	 * arrives.
	 */
	private JLabel progressLabel;

	/**
	 * Display and database formats are set in createDialog before use. init checks the text, and
	 * createFile turns it into a query literal with getDBQueryDate and into the title text with
	 * getText.
	 */
	private DateField				fromDate		= new DateField (8);
	private DateField				toDate			= new DateField (8);
	/**
	 * Status names, in the order getEventStatus loaded them. Each selected name is mapped back to
	 * its ID through the parallel vectors to build the EventStatusID filter, and JList's default
	 * selection mode allows several entries.
	 */
	private JList					eventStatus		= new JList ();
	/**
	 * Index 0 is the blank entry added by getClientTypes. createFile filters by client type only
	 * when the selected index is above 0.
	 */
	private JComboBox				clientType		= new JComboBox ();

	/**
	 * Start is disabled while an export runs and re-enabled when starting it fails or the thread
	 * reports an error. Cancel is enabled only once Start has been pressed.
	 */
	private JButton	start	= new JButton ("Start");
	private JButton	cancel	= new JButton ("Cancel");

// Main report fields
	private String	reportTitle			= "Event Summary";
	/**
	 * Replaced by a new temp file on each export in createFile, and opened by exportComplete when
	 * the export was not cancelled.
	 */
	private File	exportFile			= null;
	/**
	 * Total from the count query in createFile. setProgress divides recordCount by it to get the
	 * percentage.
	 */
	private int		numberOfRecords		= 0;
	/**
	 * Advanced once for each event the loop in createFile finishes writing.
	 */
	private int		recordCount			= 0;

// Processing fields
	private WriteFileThread writeFileThread = null;

// LOV
// tblEventStatus
	private Vector<Integer> eventStatusIDs  = new Vector<Integer>();
	/**
	 * Parallel to eventStatusIDs: position i in both vectors describes the same status row.
	 * Position 0 always pairs the empty name with ID 0.
	 */
	private Vector<String> eventStatusNames = new Vector<String>();


// tblClientType
	private Vector<Integer> clientTypeIDs  = new Vector<Integer>();
	/**
	 * Parallel to clientTypeIDs and to the combo box items: position i in all three describes the
	 * same client type, with position 0 the blank entry and ID 0.
	 */
	private Vector<String> clientTypeNames = new Vector<String>();


	/**
	 * Loads both lookup lists before building the dialog so the list and combo box are filled when
	 * it appears. If getEventStatus throws, getClientTypes is skipped. Either way the message is
	 * shown and createDialog still runs, with the lists holding whatever was loaded before the
	 * failure.
	 */
	public ExportEventSummaryToExcel()
	{
		try
		{
			getEventStatus ();
			getClientTypes ();
		}
		catch (Exception ex)
		{
			 JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// createDialog ends with setVisible(true), so showing the dialog is part of construction.
		createDialog ();
	}


	/**
	 * Wires the window listeners and buttons and lays out the parameter, progress and count rows
	 * in a vertical box, with a two-button column to its right. It then packs, centres and shows
	 * the dialog. Must run after the lookup loaders, because it selects a status by name and
	 * relies on the list already being filled.
	 */
	private void createDialog ()
	{
		dialog = new EscapeDialog (Params.frame, reportTitle, true);

		// Both closing routes ask a running export to stop. The thread only tests its flag between
		// events, so the event being written at that moment is finished first.
		dialog.addWindowListener (new WindowAdapter()
		{
			public void windowOpened (WindowEvent e)
			{
				// Puts the caret in the first date field as soon as the dialog opens.
				fromDate.requestFocus ();
			}

			public void windowClosing (WindowEvent e)
			{
				// The null check covers a window closed before Start was ever pressed, when no
				// thread exists yet.
				if (writeFileThread != null)
					writeFileThread.cancel ();
			}

			public void windowClosed (WindowEvent e)
			{
				if (writeFileThread != null)
					writeFileThread.cancel ();
			}
		});

		// Screen components
		fromDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		toDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		// Runs after getEventStatus, so this value of 5 replaces the 4 set there.
		eventStatus.setVisibleRowCount (5);
		JScrollPane eventStatusPane = new JScrollPane (eventStatus);
		eventStatusPane.setPreferredSize (new Dimension (180, 100));
		// Preselects the status named Confirmed if getEventStatus loaded it. If no entry has that
		// name, nothing is selected and createFile applies no status filter.
		eventStatus.setSelectedValue ("Confirmed", true);

		// The combo only offers the loaded client types, so createFile can map the selected text
		// back to an ID.
		clientType.setEditable (false);
		clientType.setBackground (Color.white);
		clientType.setFont (clientType.getFont().deriveFont (Font.PLAIN));

		// Orientation 0 is SwingConstants.HORIZONTAL. The 0 to 100 range matches the whole-number
		// percentage that setProgress computes.
		progressBar = new JProgressBar (0, 0, 100);
		progressBar.setPreferredSize (new Dimension (560, 25));
		progressBar.setStringPainted (true);

		progressLabel = new JLabel (" ");
		progressLabel.setFont (progressLabel.getFont().deriveFont (Font.PLAIN));
		progressLabel.setForeground (Color.black);

		// Buttons
		start.setMnemonic ('S');
		// Start is disabled and Cancel enabled before the thread starts, so only one export runs
		// at a time. The catch restores both buttons if creating or starting the thread throws.
		// Errors raised inside the thread are handled in its own run method.
		start.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent ae)
			{
				try
				{
					start.setEnabled (false);
					cancel.setEnabled (true);
					writeFileThread = new WriteFileThread ();
					writeFileThread.start ();
				}
				catch (Exception ex)
				{
					start.setEnabled (true);
					cancel.setEnabled (false);
					JOptionPane.showMessageDialog (dialog, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Cancel starts disabled, so writeFileThread has always been created by Start before this
		// listener can run.
		cancel.setMnemonic ('C');
		cancel.setEnabled (false);
		cancel.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent ae)
			{
				// Only clears the thread's keepRunning flag. The loop in createFile breaks at its
				// next check, and the partial workbook is still written to disk.
				writeFileThread.cancel ();
			}
		});

		// Layout
		JPanel datePanel = new JPanel ();
		// Each parameter row is a left-aligned flow panel with no gaps. The trailing spaces in the
		// label texts roughly line the inputs up under one another.
		datePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		datePanel.add (new JLabel ("Date from:  "));
		datePanel.add (fromDate);
		datePanel.add (new JLabel ("  to: "));
		datePanel.add (toDate);

		JPanel clientTypePanel = new JPanel ();
		clientTypePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		clientTypePanel.add (new JLabel ("Client type: "));
		clientTypePanel.add (clientType);

		JPanel statusPanel = new JPanel ();
		statusPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		statusPanel.add (new JLabel ("Status:        "));
		statusPanel.add (eventStatusPane);

		// Stacks the date, client type and status rows with 5-pixel gaps between them.
		Box paramsBox = Box.createVerticalBox ();
		paramsBox.add (datePanel);
		paramsBox.add (Box.createVerticalStrut (5));
		paramsBox.add (clientTypePanel);
		paramsBox.add (Box.createVerticalStrut (5));
		paramsBox.add (statusPanel);

		JPanel paramPanel = new JPanel ();
		paramPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		paramPanel.add (paramsBox);

		JPanel progressPanel = new JPanel ();
		progressPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 5, 5));
		progressPanel.add (progressBar);

		JPanel labelPanel = new JPanel ();
		labelPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		labelPanel.add (progressLabel);

		// Parameters, progress bar and record count label are stacked top to bottom with 10-pixel
		// gaps. Each is wrapped in its own horizontal box so it keeps its left-aligned flow
		// layout.
		Box detailBox = Box.createVerticalBox ();
		Box paramBox = Box.createHorizontalBox ();
		Box progressBox = Box.createHorizontalBox ();
		Box labelBox = Box.createHorizontalBox ();
		paramBox.add (paramPanel);
		progressBox.add (progressPanel);
		labelBox.add (labelPanel);
		detailBox.add (Box.createVerticalStrut (10));
		detailBox.add (paramBox);
		detailBox.add (Box.createVerticalStrut (10));
		detailBox.add (progressBox);
		detailBox.add (Box.createVerticalStrut (10));
		detailBox.add (labelBox);
		detailBox.setBorder (new EmptyBorder (5, 5, 0, 5));

		JPanel controlPanel = new JPanel ();
		// Two rows and as many columns as needed, with a 15-pixel vertical gap. The 150-pixel top
		// border pushes the buttons down beside the progress area.
		controlPanel.setLayout (new GridLayout (2, 0, 0, 15));
		controlPanel.add (start);
		controlPanel.add (cancel);
		controlPanel.setBorder (new EmptyBorder (150, 0, 40, 5));

		// Build dialog
		dialog.getContentPane ().add (detailBox, "Center");
		// The strings Center and East are BorderLayout constraint names.
		dialog.getContentPane ().add (controlPanel, "East");

		dialog.pack ();
		// Only the location uses these adjusted numbers; the dialog's own size is left as packed.
		// A dialog taller than the screen is centred as if it were half the screen height, and one
		// wider than the screen as if it were exactly the screen width.
		Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
		Dimension dialogSize = dialog.getSize ();
		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		// Example: a 600x400 dialog on a 1280x1024 screen goes to (340, 312).
		dialog.setLocation ((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		dialog.setVisible (true);
	}


	/**
	 * Reverse lookup through the parallel vectors. An ID not in eventStatusIDs gives index -1, and
	 * elementAt(-1) throws ArrayIndexOutOfBoundsException.
	 */
	private String getEventStatusName (Integer eventStatusID)
	{
		String eventStatusName = null;
		int i = eventStatusIDs.indexOf (eventStatusID);
		eventStatusName = eventStatusNames.elementAt (i);
		return eventStatusName;
	}


	/**
	 * Maps a list entry back to its database ID by its position in eventStatusNames, so the blank
	 * entry maps to 0. indexOf uses equals, so if two statuses share a name the first one loaded
	 * wins.
	 */
	private int getEventStatusID (String eventStatusName)
	{
		Integer eventStatusID = null;
		int i = eventStatusNames.indexOf (eventStatusName);
		if (i >= 0)
			eventStatusID = eventStatusIDs.elementAt (i);
		return eventStatusID;
	}


	/**
	 * Rebuilds both vectors from scratch, seeds them with the blank/0 pair, then appends the rows
	 * in Name order with the names trimmed. The JList gets its data only after the query loop ends
	 * without error.
	 */
	private void getEventStatus () throws Exception
	{
		eventStatusIDs.removeAllElements ();
		eventStatusNames.removeAllElements ();

  		// Seeding the blank/0 pair first keeps list position i and vector position i in step for
  		// every loaded row.
  		eventStatusIDs.addElement (new Integer (0));
  		eventStatusNames.addElement ("");

		String query =      " select ID," +
					        "\t Name" +
					        " from" +
					        "\t tblEventStatus" +
					        " order by Name";

      	try
		{
  	    	// Runs on the DatabaseManager statement named db_statement. The nested queries in
  	    	// createFile use other statement names while an outer result set is still being read.
  	    	ResultSet resultSet = DatabaseManager.executeQuery ("db_statement", query);
			while (resultSet.next())
		    {
		      	int eventStatusID = resultSet.getInt (1);
		      	String eventStatusName = resultSet.getString (2);
		      	// A null name is stored as null, so the vectors keep one entry per row.
		      	if (eventStatusName != null)
		      		eventStatusName = eventStatusName.trim ();

		      	eventStatusIDs.addElement (new Integer (eventStatusID));
				eventStatusNames.addElement (eventStatusName);
			}
			resultSet.close ();
		}	
		catch (SQLException ex)
		{
			// SQL errors are rethrown as a plain Exception whose message carries the SQLState and
			// the vendor error code. The constructor shows that message in an error box.
			throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
	    }	 
		catch (Exception ex)
		{
			throw ex;
	    }

	    eventStatus.setListData (eventStatusNames);
	    eventStatus.setVisibleRowCount (4);
	}


	/**
	 * Reverse lookup like getEventStatusName: an ID not in clientTypeIDs gives index -1 and
	 * elementAt throws.
	 */
	private String getClientTypeName (Integer clientTypeID)
	{
		String clientTypeName = null;

		int i = clientTypeIDs.indexOf (clientTypeID);
		clientTypeName = clientTypeNames.elementAt (i);
		return clientTypeName;
	}


	/**
	 * Maps the combo's selected text back to its ID by position in clientTypeNames. With duplicate
	 * names the first match wins.
	 */
	private int getClientTypeID (String clientTypeName)
	{
		Integer clientTypeID = null;

		int i = clientTypeNames.indexOf (clientTypeName);
		if (i >= 0)
			clientTypeID = clientTypeIDs.elementAt (i);
		return clientTypeID;
	}


	/**
	 * Fills the combo box and both vectors in step: every row adds one item to each, so combo
	 * index i and vector index i describe the same client type. Index 0 is the blank "no filter"
	 * entry.
	 */
	private void getClientTypes () throws Exception
	{
		// Clearing the combo as well as the vectors keeps all three the same length on a reload.
		clientType.removeAllItems ();

		clientTypeIDs.removeAllElements ();
		clientTypeNames.removeAllElements ();

		clientType.addItem ("");
		clientTypeIDs.addElement (new Integer (0));
		clientTypeNames.addElement ("");

		String query =          " select ID," +
				                "\t Name" +
				                " from" +
				                "\t tblClientType" +
				                " order by Name";

      	try
		{
  	    	ResultSet resultSet = DatabaseManager.executeQuery ("db_statement", query);
			while (resultSet.next ())
		    {
		      	int clientTypeID = resultSet.getInt (1);
		      	String clientTypeName = resultSet.getString (2);
		      	if (clientTypeName != null)
		      		clientTypeName = clientTypeName.trim ();

		      	clientType.addItem (clientTypeName);
		      	clientTypeIDs.addElement (new Integer (clientTypeID));
				clientTypeNames.addElement (clientTypeName);
			}
			resultSet.close ();
		}	
		catch (SQLException ex)
		{
			throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
	    }	 
		catch (Exception ex)
		{
			throw ex;
	    }

	    // Keeps the width the combo computed from its longest item but fixes its height at 21
	    // pixels, to match the other input rows.
	    clientType.setPreferredSize (new Dimension ((int) clientType.getPreferredSize ().getWidth (), 21));
	}


	/**
	 * Works the percentage out in doubles and rounds it to a whole number. For example, 37 of 120
	 * events gives 30.83, shown as 31% on the bar. The label shows both counts with locale digit
	 * grouping, such as 1,234 in an English locale.
	 */
	private void setProgress ()
	{
		// With a zero total the double division cannot throw: Math.round maps NaN to 0, and an
		// infinite ratio caps at Integer.MAX_VALUE after intValue.
		Double progressPct = new Double (Math.round ((double) recordCount / (double) numberOfRecords * 100));
		int progress = progressPct.intValue ();
		progressBar.setValue (progress);
		progressBar.setString (progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance ();
		progressLabel.setText ("    " + numberFormat.format (recordCount) + 
			" records exported [out of " + numberFormat.format (numberOfRecords) + "]");
	}


	/**
	 * Opens the written workbook with the application the desktop associates with .xls files. Any
	 * failure, including a platform where Desktop is unsupported, becomes an error message instead
	 * of reaching the worker thread's catch.
	 */
	private void exportComplete ()
	{
		try
		{
			Desktop.getDesktop ().open (exportFile);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog (dialog, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Lets the worker thread report an error. The message box is queued onto the event dispatch
	 * thread with invokeLater, and the parameters are final so the anonymous Runnable can capture
	 * them.
	 */
	public void threadException (final String exceptionMessage, final String exceptionTitle)
	{
		EventQueue.invokeLater (new Runnable ()
		{
			public void run ()
			{
				JOptionPane.showMessageDialog (dialog, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}


	/**
	 * Runs one export off the event dispatch thread. run checks the dates with init, builds and
	 * saves the workbook with createFile, then disposes the dialog. The POI workbook, fonts and
	 * styles are created afresh inside createFile, because each Start builds a new thread.
	 */
	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel from the window or Cancel button and read once per event in
		 * createFile. It also decides whether the finished file is opened.
		 */
		private boolean	keepRunning		= true;
		private HSSFWorkbook	workBook	= null;
		private HSSFSheet		workSheet	= null;
		/**
		 * The sheet row being written. createFile points it at the title row, the header row, each
		 * event row and any extra supplier rows in turn.
		 */
		private HSSFRow row = null;
		/**
		 * Fonts and styles belong to the workbook that created them, so setCellStyles rebuilds
		 * them for each new workbook. The styles must exist before any setCell call.
		 */
		private HSSFFont titleFont		= null;
		private HSSFFont normalFont		= null;
		private HSSFFont boldFont		= null;
		private HSSFCellStyle titleStyle		= null;
		private HSSFCellStyle titleCenterStyle	= null;
		private HSSFCellStyle normalStyle		= null;
		private HSSFCellStyle normalCenterStyle	= null;
		private HSSFCellStyle wrapStyle			= null;


		/**
		 * Any exception, from a date check in init or a database or file error in createFile,
		 * resets the buttons and shows the message, so the user can correct the input and press
		 * Start again. dispose runs whenever createFile returns normally, including after a
		 * cancel.
		 */
		public void run ()
		{
			try
			{
				init ();

				createFile ();

				dialog.dispose ();
			}
			catch (Exception e)
			{
				start.setEnabled (true);
				cancel.setEnabled (false);
				threadException (e.getMessage (), "Error");
			}
		}


		/**
		 * Only flips the flag; the thread notices it at the end of the event it is writing.
		 */
		public void cancel ()
		{
			keepRunning = false;
		}


		/**
		 * Creates the cell at the given column of the given row, stores the text as a rich text
		 * string and applies the style. The overloads below differ only in the type of value
		 * stored.
		 */
		private HSSFCell setCell (HSSFRow row, short column, HSSFCellStyle style, String value)
		{
			HSSFCell cell = row.createCell (column);
			cell.setCellValue (new HSSFRichTextString (value));
			cell.setCellStyle (style);
		
			return cell;
		}


		private HSSFCell setCell (HSSFRow row, short column, HSSFCellStyle style, double value)
		{
			HSSFCell cell = row.createCell (column);
			cell.setCellValue (value);
			cell.setCellStyle (style);
		
			return cell;
		}


		private HSSFCell setCell (HSSFRow row, short column, HSSFCellStyle style, boolean value)
		{
			HSSFCell cell = row.createCell (column);
			cell.setCellValue (value);
			cell.setCellStyle (style);
		
			return cell;
		}


		/**
		 * Stores a formula instead of a value. POI expects the formula text without a leading
		 * equals sign.
		 */
		private HSSFCell setCellFormula (HSSFRow row, short column, HSSFCellStyle style, String formula)
		{
			HSSFCell cell = row.createCell (column);
			cell.setCellFormula (formula);
			cell.setCellStyle (style);
			
			return cell;
		}


		/**
		 * Must run after createFile has made titleFont and normalFont, because every style points
		 * at one of them. All five styles share thin borders on every side and top vertical
		 * alignment. They differ in font, fill colour, centring and wrapping.
		 */
		private void setCellStyles ()
		{
			// Redefine the maroon and pink palette entries used as title and data fills
			HSSFPalette palette = workBook.getCustomPalette ();
			// HSSF colours are palette indexes, so the configured title and data colours overwrite
			// the MAROON and PINK slots of this workbook's palette. Components above 127 become
			// negative bytes when cast, and HSSF reads each byte as an unsigned 0 to 255 value.
			palette.setColorAtIndex (HSSFColor.MAROON.index, (byte) Params.reportTitleColor.getRed (),
				(byte) Params.reportTitleColor.getGreen (), (byte) Params.reportTitleColor.getBlue ());
			palette.setColorAtIndex (HSSFColor.PINK.index, (byte) Params.reportDataColor.getRed (),
				(byte) Params.reportDataColor.getGreen (), (byte) Params.reportDataColor.getBlue ());

			// Used for the merged title row in row 0. Wrapping lets a long title run onto more
			// lines within the merged width.
			titleStyle = workBook.createCellStyle ();
			titleStyle.setFont (titleFont);
			titleStyle.setWrapText (true);
			titleStyle.setBorderTop (HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderBottom (HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderLeft (HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderRight (HSSFCellStyle.BORDER_THIN);
			titleStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP );
			titleStyle.setFillForegroundColor (new HSSFColor.MAROON ().getIndex ());
			titleStyle.setFillPattern (HSSFCellStyle.SOLID_FOREGROUND );

			// Header cells: the title look, centred over each column.
			titleCenterStyle = workBook.createCellStyle ();
			titleCenterStyle.setFont (titleFont);
			titleCenterStyle.setWrapText (true);
			titleCenterStyle.setBorderTop (HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom (HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft (HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight (HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP );
			titleCenterStyle.setAlignment (HSSFCellStyle.ALIGN_CENTER);
			titleCenterStyle.setFillForegroundColor (new HSSFColor.MAROON ().getIndex ());
			titleCenterStyle.setFillPattern (HSSFCellStyle.SOLID_FOREGROUND );

			// Single-line data cells for the date, reference and manager columns.
			normalStyle = workBook.createCellStyle ();
			normalStyle.setFont (normalFont);
			normalStyle.setBorderTop (HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderBottom (HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderLeft (HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderRight (HSSFCellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP );
			normalStyle.setFillForegroundColor (new HSSFColor.PINK ().getIndex ());
			normalStyle.setFillPattern (HSSFCellStyle.SOLID_FOREGROUND );

			// Centred single-line data style, built alongside the others but not applied by any
			// cell that createFile writes.
			normalCenterStyle = workBook.createCellStyle ();
			normalCenterStyle.setFont (normalFont);
			normalCenterStyle.setBorderTop (HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom (HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft (HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight (HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP );
			normalCenterStyle.setAlignment (HSSFCellStyle.ALIGN_CENTER);
			normalCenterStyle.setFillForegroundColor (new HSSFColor.PINK ().getIndex ());
			normalCenterStyle.setFillPattern (HSSFCellStyle.SOLID_FOREGROUND );

			// Needed for the multi-line columns, whose values are joined with newline characters.
			// Without wrapping those newlines would not break the text inside the cell.
			wrapStyle = workBook.createCellStyle ();
			wrapStyle.setFont (normalFont);
			wrapStyle.setWrapText (true);
			wrapStyle.setBorderTop (HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom (HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft (HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderRight (HSSFCellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP );
			wrapStyle.setFillForegroundColor (new HSSFColor.PINK ().getIndex ());
			wrapStyle.setFillPattern (HSSFCellStyle.SOLID_FOREGROUND );
		}


		/**
		 * Checks the from date and then the to date: each must be non-empty and must be accepted
		 * by setDate on its own text. On any failure, focus moves to the field concerned and the
		 * exception goes to run, so no query is sent and no file is created.
		 */
		private void init () throws Exception
		{
			if (fromDate.getText ().equals (""))
			{
				fromDate.requestFocus ();
				throw new Exception ("Enter a from date");
			}
			try
			{
				fromDate.setDate (fromDate.getText ());
			}
			catch (Exception ex)
			{
				fromDate.requestFocus ();
				throw ex;
			}

			if (toDate.getText ().equals (""))
			{
				toDate.requestFocus ();
				throw new Exception ("Enter a to date");
			}
			try
			{
				toDate.setDate (toDate.getText ());
			}
			catch (Exception ex)
			{
				toDate.requestFocus ();
				throw ex;
			}
		}


		/**
		 * Creates the temp file and workbook, then writes the title and header rows. Next it
		 * builds one WHERE clause shared by a count query and the detail query, and writes each
		 * event with its own lookups. Last it sets column widths and print options, saves the file
		 * and opens it unless cancelled. Rows are numbered by rowId, which always points at the
		 * next free row.
		 */
		private void createFile () throws Exception
		{
			String query		= "";
			String query2		= "";
			int rowId = 0;
			short firstRow = 0;

			// Added to Params.tempFiles as soon as it exists, before any row is written, so the
			// file is recorded even if the export fails later.
			exportFile = File.createTempFile ("AcmeEvents", ".xls");
			Params.tempFiles.addElement (exportFile);

			workBook = new HSSFWorkbook ();
			workSheet = workBook.createSheet ();

			// All three fonts share one face and 8-point size; only the weight differs.
			titleFont = workBook.createFont ();
			titleFont.setFontName ("Tahoma");
			titleFont.setFontHeightInPoints ((short) 8); 
			titleFont.setBoldweight (HSSFFont.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont ();
			normalFont.setFontName ("Tahoma");
			normalFont.setFontHeightInPoints ((short) 8); 

			boldFont = workBook.createFont ();
			boldFont.setFontName ("Tahoma");
			boldFont.setFontHeightInPoints ((short) 8); 
			boldFont.setBoldweight (HSSFFont.BOLDWEIGHT_BOLD);

			setCellStyles ();

			row = workSheet.createRow (rowId);

			// Row 0, columns 0 to 8 form one merged title cell. The empty styled cells in columns
			// 1 to 8 give the whole merged area the title fill and borders. The title text is the
			// report title followed by the two date fields exactly as typed.
			workSheet.addMergedRegion (new Region (rowId, firstRow, rowId, (short) 8));
			setCell (row, (short) (firstRow), titleStyle, reportTitle + " from " +
				fromDate.getText () + " to " + toDate.getText ());
			setCell (row, (short) (firstRow + 1), titleStyle, "");
			setCell (row, (short) (firstRow + 2), titleStyle, "");
			setCell (row, (short) (firstRow + 3), titleStyle, "");
			setCell (row, (short) (firstRow + 4), titleStyle, "");
			setCell (row, (short) (firstRow + 5), titleStyle, "");
			setCell (row, (short) (firstRow + 6), titleStyle, "");
			setCell (row, (short) (firstRow + 7), titleStyle, "");
			setCell (row, (short) (firstRow + 8), titleStyle, "");

			// The two increments leave row 1 blank, so the headers land in row 2 and the first
			// event in row 3.
			rowId++;
			rowId++;


			int i;

			row = workSheet.createRow (rowId);

			// Column headers
			setCell (row, (short) (firstRow), titleCenterStyle, ("Date"));
			setCell (row, (short) (firstRow + 1), titleCenterStyle, ("Reference"));
			setCell (row, (short) (firstRow + 2), titleCenterStyle, ("Manager"));
			setCell (row, (short) (firstRow + 3), titleCenterStyle, ("Venue"));
			setCell (row, (short) (firstRow + 4), titleCenterStyle, ("Room(s)"));
			setCell (row, (short) (firstRow + 5), titleCenterStyle, ("Times"));
			setCell (row, (short) (firstRow + 6), titleCenterStyle, ("Client(s)"));
			setCell (row, (short) (firstRow + 7), titleCenterStyle, ("Venue Contact"));
			setCell (row, (short) (firstRow + 8), titleCenterStyle, ("Supplier(s)"));

			rowId++;


			// Comma-separated IDs of the selected statuses, in list order. Selecting two statuses
			// with IDs 3 and 5 gives "3,5". An empty selection leaves the string empty, which
			// drops the status condition.
			String selectedEventStatus	= "";
			for (i = 0; i < eventStatus.getSelectedValues ().length; i++)
			{
				if (i > 0)
					selectedEventStatus += ",";
				selectedEventStatus += getEventStatusID ((String) eventStatus.getSelectedValues ()[i]);
			}

			// Always starts with the date range, both ends inclusive under SQL between. The client
			// type and status conditions are then added with and.
			String whereClause	= " where  tblEvent.EventDate between " +
						fromDate.getDBQueryDate () + "\t\t\t        and " +
						toDate.getDBQueryDate ();

			// Keeps only events linked to at least one contact with ContactType 1 and the chosen
			// ClientTypeID. The ID comes from the selected combo text through getClientTypeID.
			if (clientType.getSelectedIndex () > 0)
			{
				if (whereClause == null)
					whereClause =
				        " where\t tblEvent.ID in (select DISTINCT(" +
				        "tblEventClient.EventID) from " +
				        "tblEventClient left join tblContact on " +
				        "tblEventClient.ClientID = tblContact.ID " +
				        "where tblContact.ContactType = 1 and " +
				        "tblContact.ClientTypeID = " + getClientTypeID ((String) clientType.getSelectedItem ()) + ")";
				else
					whereClause +=
				        " and    tblEvent.ID in (select DISTINCT(" +
				        "tblEventClient.EventID) from " +
				        "tblEventClient left join tblContact on " +
				        "tblEventClient.ClientID = tblContact.ID " +
				        "where tblContact.ContactType = 1 and " +
				        "tblContact.ClientTypeID = " + getClientTypeID ((String) clientType.getSelectedItem ()) + ")";
			}

			// Adds "EventStatusID in (...)" only when something is selected; SQL rejects an empty
			// in list.
			if (! selectedEventStatus.equals (""))
			{
				if (whereClause == null)
					whereClause = " where\t tblEvent.EventStatusID in (" + selectedEventStatus + ")";
				else
					whereClause += " and    tblEvent.EventStatusID in (" + selectedEventStatus + ")";
			}


			// Uses the same joins and WHERE clause as the detail query below, so the count and the
			// rows the loop visits describe the same set of events. The count is the 100% mark for
			// setProgress.
			query =             " select count(*) from" +
			        		    "   ((tblEvent" +
		            		    " left join tblEventManager on" +
		            		    "     tblEventManager.ID = tblEvent.EventManagerID)" +
		            		    " left join tblVenue on" +
		            		    "     tblVenue.ID = tblEvent.VenueID)" +
		            		    " left join tblAddress on" +
		            		    "     tblAddress.ID = tblVenue.AddressID";

	    	if (whereClause != null)
	    		query += whereClause;

	      	try
			{
				// If the count query returns no row, numberOfRecords keeps its previous value.
				ResultSet resultSet = DatabaseManager.executeQuery ("db_statement", query);
				if (resultSet.next())
			    	numberOfRecords = resultSet.getInt (1);
				resultSet.close ();
			}
			catch (SQLException ex)
			{
				throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
		    }	 
			catch (Exception ex)
			{
				throw ex;
		    }

			// One set of formatting fields serves every event: each pass through the loop
			// overwrites them with setDate or setDateTime before reading them.
			LightDateField eventDate = new LightDateField ();
			eventDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateTimeField accessTime		= new LightDateTimeField ();
			LightDateTimeField setByTime		= new LightDateTimeField ();
			LightDateTimeField startTime		= new LightDateTimeField ();
			LightDateTimeField finishTime		= new LightDateTimeField ();
			// Times are shown in 12-hour form and lowercased later. A 19:05 start becomes "7:05
			// pm".
			SimpleDateFormat timeOfEventFormat	= new SimpleDateFormat ("h:mm a");			

			// The column order here is the order read by index below (1 = event ID through 17 =
			// finish time). Any change to the select list must move those getXxx indexes with it.
			// Ordering by date and then reference lists the events chronologically in the sheet.
			query =             " select tblEvent.ID," +
			                    "\t     tblEvent.EventDate," +
			                    "\t     tblEvent.ReferenceNumber," +
			                    "        tblEventManager.Name," +
			                    "\t     tblVenue.Name," +
			                    "        tblAddress.Line1," +
			                    "        tblAddress.Line2," +
			                    "        tblAddress.Line3," +
			                    "        tblAddress.Town," +
			                    "        tblAddress.County," +
			                    "        tblAddress.Postcode," +
			                    "        tblAddress.Country," +
			                    "\t     tblEvent.VenueContactID," +
			                    "\t     tblEvent.AccessTime," +
			                    "\t     tblEvent.SetByTime," +
			                    "\t     tblEvent.StartTime," +
			                    "\t     tblEvent.FinishTime" +
			                    " from" +
			                    "   ((tblEvent" +
		            		    " left join tblEventManager on" +
		            		    "     tblEventManager.ID = tblEvent.EventManagerID)" +
		            		    " left join tblVenue on" +
		            		    "     tblVenue.ID = tblEvent.VenueID)" +
		            		    " left join tblAddress on" +
		            		    "     tblAddress.ID = tblVenue.AddressID";

	    	if (whereClause != null)
	    		query += whereClause;

	    	query += " order by tblEvent.EventDate," +
	        	     "\t        tblEvent.ReferenceNumber";

	      	try
			{
				// The outer result set stays open on db_statement while the rooms, clients, venue
				// contact and supplier lookups run on db_statement2 and the supplier items on
				// db_statement3.
				ResultSet resultSet = DatabaseManager.executeQuery ("db_statement", query);
				while (resultSet.next())
			    {
			    	long eventID = resultSet.getLong (1);
			      	eventDate.setDate (resultSet.getDate (2));
			      	String referenceNumber = resultSet.getString (3);
			      	String eventManager = resultSet.getString (4);
			      	String venue = resultSet.getString (5);
			      	String line1 = resultSet.getString (6);
			      	String line2 = resultSet.getString (7);
			      	String line3 = resultSet.getString (8);
			      	String town = resultSet.getString (9);
			      	String county = resultSet.getString (10);
			      	String postcode = resultSet.getString (11);
			      	String country = resultSet.getString (12);
			      	// getLong returns 0 for a NULL VenueContactID, and the venue contact query
			      	// then runs with ID 0.
			      	long venueContactID = resultSet.getLong (13);
			      	accessTime.setDateTime (resultSet.getTimestamp (14));
			      	setByTime.setDateTime (resultSet.getTimestamp (15));
			      	startTime.setDateTime (resultSet.getTimestamp (16));
			      	finishTime.setDateTime (resultSet.getTimestamp (17));

			      	if (referenceNumber != null)
			      		referenceNumber = referenceNumber.trim ();

			      	// A missing manager or venue becomes an empty string so later concatenation
			      	// does not insert the word null.
			      	if (eventManager != null)
			      		eventManager = eventManager.trim ();
			      	else
			      		eventManager = "";

			      	if (venue != null)
			      		venue = venue.trim ();
			      	else
			      		venue = "";

			      	// Address parts are trimmed only when present. Nulls pass through unchanged to
			      	// formatAddress.
			      	if (line1 != null && ! line1.equals (""))
			      		line1 = line1.trim ();
			      	if (line2 != null && ! line2.equals (""))
			      		line2 = line2.trim ();
			      	if (line3 != null && ! line3.equals (""))
			      		line3 = line3.trim ();
			      	if (town != null && ! town.equals (""))
			      		town = town.trim ();
			      	if (county != null && ! county.equals (""))
			      		county = county.trim ();
			      	if (postcode != null && ! postcode.equals (""))
			      		postcode = postcode.trim ();
			      	if (country != null && ! country.equals (""))
			      		country = country.trim ();
			      	String venueAddress = Params.formatAddress (line1, line2, line3, town, county, postcode, country);

			      	String venueRooms	= "";
			      	String times		= "";
			      	String clients		= "";

			      	String venueContact	= "";

			      	// Each time that is present adds a line, in the order Access, Set by, Start,
			      	// Finish, with a newline only between lines. An event with just a 19:00 start
			      	// and a 23:30 finish gives "Start: 7:00 pm\nFinish: 11:30 pm". A field whose
			      	// getText is empty is skipped.
			      	if (! accessTime.getText ().equals (""))
			      	{
			      		if (! times.equals (""))
			      			times += "\n";
			      		times += "Access: " + timeOfEventFormat.format (accessTime.getDateTime ().getTime ()).toLowerCase ();
			      	}
			      	if (! setByTime.getText ().equals (""))
			      	{
						if (! times.equals (""))
			      			times += "\n";
			      		times += "Set by: " + timeOfEventFormat.format (setByTime.getDateTime ().getTime ()).toLowerCase ();
			      	}
			      	if (! startTime.getText ().equals (""))
			      	{
						if (! times.equals (""))
			      			times += "\n";
			      		times += "Start: " + timeOfEventFormat.format (startTime.getDateTime ().getTime ()).toLowerCase ();
			      	}
			      	if (! finishTime.getText ().equals (""))
			      	{
						if (! times.equals (""))
			      			times += "\n";
			      		times += "Finish: " + timeOfEventFormat.format (finishTime.getDateTime ().getTime ()).toLowerCase ();
			      	}

			      	// Rooms booked for this event, with their usage. Left joins keep a booking row
			      	// even when the room or usage lookup is missing, so its name or usage may be
			      	// null.
			      	query2 = " select tblFunctionRoom.Name," +
								 "\t tblRoomUsage.Name" +
								 " from" +
								 "   (tblEventVenueFunctionRoom" +
							 	 " left join tblFunctionRoom on" +
								 "\t tblEventVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID)" +
								 " left join tblRoomUsage on" +
								 "\t tblEventVenueFunctionRoom.RoomUsageID = tblRoomUsage.ID" +
								 " where " +
								 " tblEventVenueFunctionRoom.EventID = " + eventID;

			      	ResultSet resultSet2 = DatabaseManager.executeQuery ("db_statement2", query2);
					while (resultSet2.next ())
			    	{
			      		String functionRoomName = resultSet2.getString (1);
			      		String roomUsage = resultSet2.getString (2);
			      		if (functionRoomName != null)
			      			functionRoomName = functionRoomName.trim ();
			      		if (roomUsage != null)
			      			roomUsage = roomUsage.trim ();

			      		// One line per room: "Room" or "Room for Usage" when a usage name is
			      		// present.
			      		if (! venueRooms.equals (""))
			      			venueRooms += "\n";
			      		venueRooms += functionRoomName;
			      		if (roomUsage != null && ! roomUsage.equals (""))
			      			venueRooms += " for " + roomUsage;
			      	}
			      	resultSet2.close ();

			      	// All clients linked to the event, with their address and phone numbers. The
			      	// left joins keep a link row even when the contact or address is missing.
			      	query2 = " select tblContact.ID," +
							 "\t tblContact.Salutation," +
							 "\t tblContact.Forenames," +
							 "\t tblContact.Surname," +
							 "\t tblContact.CompanyOrganisationName," +
							 "        tblAddress.Line1," +
							 "        tblAddress.Line2," +
							 "        tblAddress.Line3," +
							 "        tblAddress.Town," +
							 "        tblAddress.County," +
							 "        tblAddress.Postcode," +
							 "        tblAddress.Country," +
							 "\t tblContact.PhoneNumber1," +
							 "\t tblContact.MobilePhone" +
							 " from" +
							 "   (tblEventClient" +
				         	 " left join tblContact on" +
				         	 "     tblContact.ID = tblEventClient.ClientID)" +
				         	 " left join tblAddress on" +
				         	 "     tblAddress.ID = tblContact.AddressID" +
				            " where " +
							" tblEventClient.EventID = " + eventID;

			        resultSet2 = DatabaseManager.executeQuery ("db_statement2", query2);
					while (resultSet2.next ())
					{
						long contactID = resultSet2.getLong (1);
						String salutation = resultSet2.getString (2);
			      		String forenames = resultSet2.getString (3);
			      		String surname = resultSet2.getString (4);
			      		String companyOrganisationName = resultSet2.getString (5);

			      		String contactLine1 = resultSet2.getString (6);
			      		String contactLine2 = resultSet2.getString (7);
			      		String contactLine3 = resultSet2.getString (8);
			      		String contactTown = resultSet2.getString (9);
			      		String contactCounty = resultSet2.getString (10);
			      		String contactPostcode = resultSet2.getString (11);
			      		String contactCountry = resultSet2.getString (12);
			      		String telephone = resultSet2.getString (13);
			      		String mobile = resultSet2.getString (14);

			      		if (salutation != null)
			      			salutation = salutation.trim ();
			      		if (forenames != null)
			      			forenames = forenames.trim ();
			      		if (surname != null)
			      			surname = surname.trim ();
			      		if (companyOrganisationName != null)
			      			companyOrganisationName = companyOrganisationName.trim ();

			      		if (contactLine1 != null && ! contactLine1.equals (""))
				      		contactLine1 = contactLine1.trim ();
				      	if (contactLine2 != null && ! contactLine2.equals (""))
				      		contactLine2 = contactLine2.trim ();
				      	if (contactLine3 != null && ! contactLine3.equals (""))
				      		contactLine3 = contactLine3.trim ();
				      	if (contactTown != null && ! contactTown.equals (""))
				      		contactTown = contactTown.trim ();
				      	if (contactCounty != null && ! contactCounty.equals (""))
				      		contactCounty = contactCounty.trim ();
				      	if (contactPostcode != null && ! contactPostcode.equals (""))
				      		contactPostcode = contactPostcode.trim ();
				      	if (contactCountry != null && ! contactCountry.equals (""))
				      		contactCountry = contactCountry.trim ();
				      	// Missing phone numbers become empty strings, so the Tel and Mob tests
				      	// further down only need the empty check.
				      	if (telephone != null)
			      			telephone = telephone.trim ();
			      		else
			      			telephone = "";
			      		if (mobile != null)
			      			mobile = mobile.trim ();
			      		else
			      			mobile = "";

			      		String contactName = Params.formatName (salutation, forenames, surname);
			      		String contactAddress = Params.formatAddress (contactLine1, contactLine2, contactLine3,
			      			contactTown, contactCounty, contactPostcode, contactCountry);

						// A company name goes on its own line under the person's name, or stands
						// alone when the formatted name is empty.
						if (companyOrganisationName != null && ! companyOrganisationName.equals (""))
			      		{
							if (! contactName.equals (""))
								contactName += "\n";
							contactName += companyOrganisationName;
			      		}

				      	// Clients are separated by a blank line. Two clients give
				      	// "NameA\nAddrA\n\nNameB\nAddrB", and each client's Tel and Mob lines
				      	// follow that client's address.
				      	if (clients.equals (""))
				      	{
				      		clients = contactName + "\n" + contactAddress;
				      	}
				      	else
				      	{
				      		clients += "\n\n" +
				      				contactName + "\n" + contactAddress;
				      	}
				      	if (telephone != null && ! telephone.equals (""))
						{
	                		clients += "\nTel: " + telephone;
	                	}
	                	if (mobile != null && ! mobile.equals (""))
						{
	                		clients += "\nMob: " + mobile;
	                	}
			      	}
			      	resultSet2.close ();

			      	// The contact for the event's VenueContactID, if that contact appears in
			      	// tblVenueContact. Only the first row is read.
			      	query2 = " select tblContact.Salutation," +
							 "\t tblContact.Forenames," +
							 "\t tblContact.Surname," +
							 "\t tblContact.PhoneNumber1," +
							 "\t tblContact.MobilePhone" +
							 " from" +
							 "   tblVenueContact" +
							 " left join tblContact on" +
							 "\t tblContact.ID = tblVenueContact.ContactID" +
							 " where " +
							 " tblContact.ID = " + venueContactID;

			      	resultSet2 = DatabaseManager.executeQuery ("db_statement2", query2);
					if (resultSet2.next ())
			    	{
						String salutation = resultSet2.getString (1);
			      		String forenames = resultSet2.getString (2);
			      		String surname = resultSet2.getString (3);
			      		String telephone = resultSet2.getString (4);
			      		String mobile = resultSet2.getString (5);

			      		// Nulls become empty strings before formatName, unlike the client lookup
			      		// above, which passes them through.
			      		if (salutation != null)
			      			salutation = salutation.trim ();
			      		else
			      			salutation = "";
			      		if (forenames != null)
			      			forenames = forenames.trim ();
			      		else
			      			forenames = "";
			      		if (surname != null)
			      			surname = surname.trim ();
			      		else
			      			surname = "";
			      		if (telephone != null)
			      			telephone = telephone.trim ();
			      		else
			      			telephone = "";
			      		if (mobile != null)
			      			mobile = mobile.trim ();
			      		else
			      			mobile = "";

			      		// Name first, then optional "Tel:" and "Mob:" lines. With no matching row
			      		// the venue contact cell stays empty.
			      		venueContact = Params.formatName (salutation, forenames, surname);
			      		if (telephone != null && ! telephone.equals (""))
			      			venueContact += "\nTel: " + telephone;
			      		if (mobile != null && ! mobile.equals (""))
			      			venueContact += "\nMob: " + mobile;
			      	}
					resultSet2.close ();


			      	int eventSupplierID;
			      	String description = "";
			      	String supplier = "";

				    // Reused for every supplier of this event; each supplier row overwrites all
				    // four before they are read.
				    LightDateTimeField supplierAccessTime		= new LightDateTimeField ();
					LightDateTimeField supplierSetByTime		= new LightDateTimeField ();
					LightDateTimeField supplierStartTime		= new LightDateTimeField ();
					LightDateTimeField supplierFinishTime		= new LightDateTimeField ();

			      	// The event's own columns go in the row at rowId. Column 8 is filled in the
			      	// supplier loop, in this same row for the first confirmed supplier.
			      	row = workSheet.createRow (rowId);

			      	setCell (row, (short) (firstRow), normalStyle, eventDate.getText ());
			      	setCell (row, (short) (firstRow + 1), normalStyle, referenceNumber);
			      	setCell (row, (short) (firstRow + 2), normalStyle, eventManager);
			      	// Venue name on the first line and the formatted address below it.
			      	setCell (row, (short) (firstRow + 3), wrapStyle, venue + "\n" + venueAddress);
			      	setCell (row, (short) (firstRow + 4), wrapStyle, venueRooms);
			      	setCell (row, (short) (firstRow + 5), wrapStyle, times);
			      	setCell (row, (short) (firstRow + 6), wrapStyle, clients);
			      	setCell (row, (short) (firstRow + 7), wrapStyle, venueContact);

			      	// Counts the confirmed suppliers written for this event. It decides whether
			      	// extra rows are created, how far rowId moves and whether columns 0 to 7 are
			      	// merged.
			      	int numSuppliers = 0;

			      	// Only suppliers whose quote status is named Confirmed are listed. That
			      	// condition on the left-joined status table drops suppliers with no status as
			      	// well.
			      	query2 =             " select tblEventSupplier.ID," +
								         "\t tblContact.Salutation," +
								         "\t tblContact.Forenames," +
								         "\t tblContact.Surname," +
								         "\t tblContact.CompanyOrganisationName," +
								         "\t tblContact.PhoneNumber1," +
								         "\t tblContact.MobilePhone," +
								         "\t tblEventSupplier.AccessTime," +
								         "\t tblEventSupplier.SetByTime," +
								         "\t tblEventSupplier.StartTime," +
								         "\t tblEventSupplier.FinishTime" +
								         " from" +
								         "   (tblEventSupplier" +
								         " left join tblContact on" +
								         "     tblContact.ID = tblEventSupplier.SupplierID)" +
								         " left join tblSupplierQuoteStatus on" +
								         "\t tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID" +
								         " where" +
								         "  tblEventSupplier.EventID = " + eventID +
								         " and    tblSupplierQuoteStatus.Name = 'Confirmed'";

		      		resultSet2 = DatabaseManager.executeQuery ("db_statement2", query2);
					while (resultSet2.next())
					{
						eventSupplierID = resultSet2.getInt (1);
						String salutation = resultSet2.getString (2);
			      		String forenames = resultSet2.getString (3);
			      		String surname = resultSet2.getString (4);
			      		String companyName = resultSet2.getString (5);
			      		String telephone = resultSet2.getString (6);
			      		String mobile = resultSet2.getString (7);
			      		supplierAccessTime.setDateTime (resultSet2.getTimestamp (8));
			      		supplierSetByTime.setDateTime (resultSet2.getTimestamp (9));
			      		supplierStartTime.setDateTime (resultSet2.getTimestamp (10));
			      		supplierFinishTime.setDateTime (resultSet2.getTimestamp (11));

			      		if (salutation != null)
			      			salutation = salutation.trim ();
			      		else
			      			salutation = "";
			      		if (forenames != null)
			      			forenames = forenames.trim ();
			      		else
			      			forenames = "";
			      		if (surname != null)
			      			surname = surname.trim ();
			      		else
			      			surname = "";
			      		if (companyName != null)
			      			companyName = companyName.trim ();
			      		else
			      			companyName = "";
			      		if (telephone != null)
			      			telephone = telephone.trim ();
			      		else
			      			telephone = "";
			      		if (mobile != null)
			      			mobile = mobile.trim ();
			      		else
			      			mobile = "";

			      		// Formats each item quantity for the description text.
			      		LightNumberField quantity = new LightNumberField ();

			      		description = "";

			      		// Items of this supplier on this event with Include = 'T'. Each becomes a
			      		// line "Description x quantity", and items with no description are left
			      		// out.
			      		String query3 = " select Description," +
			      		                "\t Quantity" +
			      		                " from" +
			      		                "\t tblEventSupplierItem" +
			      		                " where" +
							 		    "  EventID = " + eventID +
							 		    " and\t EventSupplierID = " + eventSupplierID +
							 		    " and\t Include = 'T'";

						ResultSet resultSet3 = DatabaseManager.executeQuery ("db_statement3", query3);
						while (resultSet3.next ())
				    	{
				    		String desc = resultSet3.getString (1);
							quantity.setNumber (resultSet3.getInt (2));

							if (desc != null)
				    		{
								if (! description.equals (""))
									description += "\n";
				    			description += desc.trim () + " x " + quantity.getText ();
				    		}
				    	}
					    resultSet3.close ();

					    // Built as company (if any), then name, optional Tel and Mob lines, then
					    // one line for each supplier time that is present. The string is never
					    // empty at this point, so each time line can start with a newline without
					    // a check.
					    supplier = "";
					    if (companyName != null && ! companyName.equals (""))
							supplier = companyName + "\n" + Params.formatName (salutation, forenames, surname);
						else
							supplier = Params.formatName (salutation, forenames, surname);

	                	if (telephone != null && ! telephone.equals (""))
						{
	                		supplier += "\nTel: " + telephone;
	                	}
	                	if (mobile != null && ! mobile.equals (""))
						{
	                		supplier += "\nMob: " + mobile;
	                	}

	                	if (! supplierAccessTime.getText ().equals (""))
			      		{
			      			supplier += "\nAccess: " + timeOfEventFormat.format (supplierAccessTime.getDateTime ().getTime ()).toLowerCase ();
			      		}
			      		if (! supplierSetByTime.getText ().equals (""))
			      		{
			      			supplier += "\nSet by: " + timeOfEventFormat.format (supplierSetByTime.getDateTime ().getTime ()).toLowerCase ();
			      		}
			      		if (! supplierStartTime.getText ().equals (""))
			      		{
			      			supplier += "\nStart: " + timeOfEventFormat.format (supplierStartTime.getDateTime ().getTime ()).toLowerCase ();
			      		}
			      		if (! supplierFinishTime.getText ().equals (""))
			      		{
			      			supplier += "\nFinish: " + timeOfEventFormat.format (supplierFinishTime.getDateTime ().getTime ()).toLowerCase ();
			      		}

			      		numSuppliers++;
			      		// After the first supplier, rowId already points past the event row, so
			      		// each further supplier gets a new row. Columns 0 to 7 are filled with
			      		// empty styled cells so the merged areas below keep their borders and
			      		// fill.
			      		if (numSuppliers > 1)
			      		{
			      			// New row as not the first supplier
			      			row = workSheet.createRow (rowId);

			      			setCell (row, (short) (firstRow), normalStyle, "");
					      	setCell (row, (short) (firstRow + 1), normalStyle, "");
					      	setCell (row, (short) (firstRow + 2), normalStyle, "");
					      	setCell (row, (short) (firstRow + 3), wrapStyle, "");
					      	setCell (row, (short) (firstRow + 4), wrapStyle, "");
					      	setCell (row, (short) (firstRow + 5), wrapStyle, "");
					      	setCell (row, (short) (firstRow + 6), wrapStyle, "");
					      	setCell (row, (short) (firstRow + 7), wrapStyle, "");
			      		}

					    // Items first, then the supplier details. When no item is included, the
					    // cell starts with an empty line.
					    setCell (row, (short) (firstRow + 8), wrapStyle,
					    	description + "\n" + supplier);

				    	// One row for each confirmed supplier. The first of them shares the event
				    	// row.
				    	rowId++;
					}
					resultSet2.close ();

					// With no confirmed supplier the event still used one row, so rowId advances
					// once here. Otherwise the loop has already advanced it once per supplier.
					if (numSuppliers == 0)
			      		rowId++;
				    // Merges columns 0 to 7 over the event's supplier rows. Example: an event
				    // starting at row 3 with three suppliers leaves rowId at 6, so each column is
				    // merged from row 3 (6 - 3) to row 5 (6 - 1).
				    if (numSuppliers > 1)
				    {
				    	// Merge other columns
				    	workSheet.addMergedRegion (new Region (
				    		rowId - numSuppliers, firstRow, rowId - 1, firstRow));
				    	workSheet.addMergedRegion (new Region (
				    		rowId - numSuppliers, (short) (firstRow + 1), rowId - 1, (short) (firstRow + 1)));
				    	workSheet.addMergedRegion (new Region (
				    		rowId - numSuppliers, (short) (firstRow + 2), rowId - 1, (short) (firstRow + 2)));
				    	workSheet.addMergedRegion (new Region (
				    		rowId - numSuppliers, (short) (firstRow + 3), rowId - 1, (short) (firstRow + 3)));
				    	workSheet.addMergedRegion (new Region (
				    		rowId - numSuppliers, (short) (firstRow + 4), rowId - 1, (short) (firstRow + 4)));
				    	workSheet.addMergedRegion (new Region (
				    		rowId - numSuppliers, (short) (firstRow + 5), rowId - 1, (short) (firstRow + 5)));
				    	workSheet.addMergedRegion (new Region (
				    		rowId - numSuppliers, (short) (firstRow + 6), rowId - 1, (short) (firstRow + 6)));
				    	workSheet.addMergedRegion (new Region (
				    		rowId - numSuppliers, (short) (firstRow + 7), rowId - 1, (short) (firstRow + 7)));
				    }

				    // Checked only after the current event's rows are complete. Breaking here
				    // skips the count and progress update for that event, and the file is still
				    // saved below.
				    if (! keepRunning)
				    	break;

		            recordCount++;
		            setProgress ();
			        // Pauses the worker very briefly after each event. An InterruptedException
			        // from sleep goes to the generic catch below and ends the export.
			        sleep (0, 1);
			    }
				resultSet.close ();
			}
			catch (SQLException ex)
			{
				// Database errors from any of the nested queries end the whole export through
				// run's error handling.
				throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
		    }	 
			catch (Exception ex)
			{
				throw ex;
		    }

		    // Widths are in 1/256 of a character width: 2560 is about 10 characters, 3840 is 15,
		    // 5120 is 20 and 7680 is 30.
		    workSheet.setColumnWidth ((short) (firstRow), (short) 2560);
		    workSheet.setColumnWidth ((short) (firstRow + 1), (short) 2560);
		    workSheet.setColumnWidth ((short) (firstRow + 2), (short) 3840);
		    workSheet.setColumnWidth ((short) (firstRow + 3), (short) 7680);
		    workSheet.setColumnWidth ((short) (firstRow + 4), (short) 5120);
		    workSheet.setColumnWidth ((short) (firstRow + 5), (short) 3840);
		    workSheet.setColumnWidth ((short) (firstRow + 6), (short) 7680);
		    workSheet.setColumnWidth ((short) (firstRow + 7), (short) 5120);
		    workSheet.setColumnWidth ((short) (firstRow + 8), (short) 7680);



			// Landscape footers
			int currentYear = Params.getCurrentDate ().get (Calendar.YEAR);
			workSheet.getFooter ().font (Params.defaultFontFace, "Bold");
			workSheet.getFooter ().fontSize ((short) 10);
			workSheet.getFooter ().setLeft ("Copyright AcmeEvents " + currentYear );
			workSheet.getFooter ().setRight ("Page " + HSSFFooter.page () + " of " + HSSFFooter.numPages () );

			// Automatic page breaks, landscape A4, no gridlines. With fitToPage off, the stored
			// fit width and height do not scale the printout.
			workSheet.setDisplayGridlines (false);
			workSheet.setAutobreaks (true);
			workSheet.setFitToPage (false);
			workSheet.getPrintSetup ().setFitWidth ((short) 1);
			workSheet.getPrintSetup ().setFitHeight ((short) 200);
			workSheet.getPrintSetup ().setLandscape (true);
			workSheet.getPrintSetup ().setPaperSize (HSSFPrintSetup.A4_PAPERSIZE);

			// The workbook is built in memory and written in one step here, after the event loop,
			// so a cancelled export still produces a file holding the events written so far.
			FileOutputStream fileOut = new FileOutputStream (exportFile.getPath ());
			workBook.write (fileOut);
			fileOut.close ();

			// The file is opened only when the export was not cancelled; run disposes the dialog
			// either way.
			if (keepRunning)
				exportComplete ();
		}
	}
}
