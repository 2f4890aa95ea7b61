/*
 * Shows a modal dialog for a date range and quote statuses; on Start it runs a WriteFileThread
 * that writes supplier bookings into an Excel file. The thread checks the dates, counts the
 * matching rows to scale the progress bar, then reads the rows ordered by supplier. It writes one
 * sheet row per booking and merges each supplier's name cell down over all of its dates. Cancel,
 * or closing the dialog, clears the thread's keepRunning flag: the loop stops and the file is
 * still written, but it is listed in the exported files dialog only when the run was not
 * cancelled. The finished file and any errors are handed back to the event thread with
 * invokeLater.
 */
package com.welrira.p2p;

import com.welrira.textfields.DateField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;

import java.awt.Color;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.util.Region;

/**
 * Reports > Supplier dates: the dates that suppliers are booked for events in a period, one row
 * per booking (tblEventSupplier) grouped by supplier, written to an Excel workbook in the layout of
 * the event summary and then listed as an exported file.
 */
public class ExportSupplierDatesToExcel
{
// Dialog fields
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;

	/**
	 * Both dates are required; init parses them, and prepare binds them as the first two query
	 * parameters.
	 */
	private DateField				fromDate		= new DateField (8);
	private DateField				toDate			= new DateField (8);
	/**
	 * A multi-selection list of status names; each selected name is mapped to its ID through the
	 * parallel lists below.
	 */
	private JList					quoteStatus		= new JList ();

	private JButton	start	= new JButton ("Start");
	private JButton	cancel	= new JButton ("Cancel");

// Main report fields
	private String	reportTitle			= "Supplier Dates";
	/**
	 * A new temporary .xls file is created for each run and registered in Params.tempFiles.
	 */
	private File	exportFile			= null;
	/**
	 * The total from the count query, used as the denominator of the progress percentage.
	 */
	private int		numberOfRecords		= 0;
	private int		recordCount			= 0;

// Processing fields
	private WriteFileThread writeFileThread = null;

// LOV
// tblSupplierQuoteStatus
	private Vector<Integer> quoteStatusIDs  = new Vector<Integer>();
	private Vector<String> quoteStatusNames = new Vector<String>();


	/**
	 * Statuses are loaded before the dialog is built, so the list and its default selection exist
	 * then. A load error is shown, and the dialog still opens with an empty list.
	 */
	public ExportSupplierDatesToExcel()
	{
		try
		{
			getQuoteStatus ();
		}
		catch (Exception ex)
		{
			 JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
		}

		createDialog ();
	}


	private void createDialog ()
	{
		// The dialog is modal, so the setVisible call at the end blocks until it is closed, and
		// the constructor returns only then.
		dialog = new EscapeDialog (Params.frame, reportTitle, true);

		dialog.addWindowListener (new WindowAdapter()
		{
			public void windowOpened (WindowEvent e)
			{
				fromDate.requestFocus ();
			}

			public void windowClosing (WindowEvent e)
			{
				// Both closing through the window control and the dispose after a run end here;
				// cancelling stops a running thread's loop at its next row.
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

		// Overrides the four visible rows set by getQuoteStatus, which runs earlier.
		quoteStatus.setVisibleRowCount (5);
		JScrollPane quoteStatusPane = new JScrollPane (quoteStatus);
		quoteStatusPane.setPreferredSize (new Dimension (180, 100));
		// Bookings of every status are listed when none is chosen.
		quoteStatus.setSelectedValue ("Confirmed", true);

		// A horizontal bar from 0 to 100, matching the percentage from setProgress.
		progressBar = new JProgressBar (0, 0, 100);
		progressBar.setPreferredSize (new Dimension (560, 25));
		progressBar.setStringPainted (true);

		progressLabel = new JLabel (" ");
		progressLabel.setFont (progressLabel.getFont().deriveFont (Font.PLAIN));
		progressLabel.setForeground (Color.black);

		// Buttons
		start.setMnemonic ('S');
		start.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent ae)
			{
				try
				{
					// Start stays disabled while the thread runs. The thread re-enables it only on
					// error, because a successful run disposes the dialog.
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

		cancel.setMnemonic ('C');
		cancel.setEnabled (false);
		cancel.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent ae)
			{
				// Only sets the flag; the thread ends after writing the rows it has already read.
				writeFileThread.cancel ();
			}
		});

		// Layout
		JPanel datePanel = new JPanel ();
		datePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		datePanel.add (new JLabel ("Date from:  "));
		datePanel.add (fromDate);
		datePanel.add (new JLabel ("  to: "));
		datePanel.add (toDate);

		JPanel statusPanel = new JPanel ();
		statusPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		statusPanel.add (new JLabel ("Status:        "));
		statusPanel.add (quoteStatusPane);

		Box paramsBox = Box.createVerticalBox ();
		paramsBox.add (datePanel);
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
		controlPanel.setLayout (new GridLayout (2, 0, 0, 15));
		controlPanel.add (start);
		controlPanel.add (cancel);
		controlPanel.setBorder (new EmptyBorder (100, 0, 40, 5));

		// Build dialog
		dialog.getContentPane ().add (detailBox, "Center");
		dialog.getContentPane ().add (controlPanel, "East");

		dialog.pack ();
		Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
		Dimension dialogSize = dialog.getSize ();
		// A dialog taller than the screen is cut to half the screen height, one wider than the
		// screen to the screen width, and then it is centred.
		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		dialog.setLocation ((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		dialog.setVisible (true);
	}


	private int getQuoteStatusID (String quoteStatusName)
	{
		// A name that is not in the list gives index -1, and elementAt then throws; only names
		// taken from the list itself are passed here.
		return quoteStatusIDs.elementAt (quoteStatusNames.indexOf (quoteStatusName));
	}


	private void getQuoteStatus () throws Exception
	{
		quoteStatusIDs.removeAllElements ();
		quoteStatusNames.removeAllElements ();

		String query =      " select ID," +
					        "\t Name" +
					        " from" +
					        "\t tblSupplierQuoteStatus" +
					        " order by Name";

      	try
		{
  	    	// Rows are read through DatabaseManager's helper, and the result set is closed here.
  	    	ResultSet resultSet = DatabaseManager.executeQuery ("db_statement", query);
			while (resultSet.next())
		    {
		      	int quoteStatusID = resultSet.getInt (1);
		      	String quoteStatusName = resultSet.getString (2);
		      	// Null names stay null in the list.
		      	if (quoteStatusName != null)
		      		quoteStatusName = quoteStatusName.trim ();

		      	quoteStatusIDs.addElement (new Integer (quoteStatusID));
				quoteStatusNames.addElement (quoteStatusName);
			}
			resultSet.close ();
		}
		catch (SQLException ex)
		{
			throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
	    }

	    // The list shows the names in the query's name order, and the IDs stay aligned with them
	    // by index.
	    quoteStatus.setListData (quoteStatusNames);
	    quoteStatus.setVisibleRowCount (4);
	}


	private void setProgress ()
	{
		// The percentage is rounded to a whole number: 37 of 120 records gives 30.83, shown as
		// 31%.
		Double progressPct = new Double (Math.round ((double) recordCount / (double) numberOfRecords * 100));
		int progress = progressPct.intValue ();
		progressBar.setValue (progress);
		progressBar.setString (progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance ();
		progressLabel.setText ("    " + numberFormat.format (recordCount) +
			" records exported [out of " + numberFormat.format (numberOfRecords) + "]");
	}


	/**
	 * The finished workbook is listed in the exported files dialog, from which it can be opened.
	 */
	private void exportComplete ()
	{
		// Called from the worker thread, so the dialog is opened on the event thread.
		EventQueue.invokeLater (new Runnable ()
		{
			public void run ()
			{
				new ExportedFileList (Params.frame, exportFile);
			}
		});
	}


	public void threadException (final String exceptionMessage, final String exceptionTitle)
	{
		// Called from the worker thread, so the message box is shown on the event thread.
		EventQueue.invokeLater (new Runnable ()
		{
			public void run ()
			{
				JOptionPane.showMessageDialog (dialog, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}


	class WriteFileThread extends ExcelReportThread
	{
		public void run ()
		{
			try
			{
				// The dates are checked before any file is made, so a bad date leaves no temporary
				// file.
				init ();

				createFile ();

				// Also reached after a cancel, because createFile then returns normally.
				dialog.dispose ();
			}
			catch (Exception e)
			{
				// The buttons are reset so the user can correct the input and start again.
				start.setEnabled (true);
				cancel.setEnabled (false);
				threadException (e.getMessage (), "Error");
			}
		}


		/**
		 * Both dates must be given and be dates; the first that is not gets the focus.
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
				// setDate parses the text; if it fails, the exception is passed on after the focus
				// moves to the field.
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
		 * The from and to dates, then the chosen quote status IDs, are the statement's parameters.
		 */
		private PreparedStatement prepare (String query, Vector<Integer> statusIDs) throws Exception
		{
			// One date field parses both texts in turn; each result becomes a java.sql.Date built
			// from its time in milliseconds.
			LightDateField date = new LightDateField ();
			PreparedStatement statement = DatabaseManager.db.prepareStatement (query);
			date.setDate (fromDate.getText ());
			statement.setDate (1, new java.sql.Date (date.getDate ().getTimeInMillis ()));
			date.setDate (toDate.getText ());
			statement.setDate (2, new java.sql.Date (date.getDate ().getTimeInMillis ()));
			// The status IDs follow the two dates: with two statuses chosen, they fill parameters
			// 3 and 4, matching the "?,?" list built in createFile.
			for (int i = 0; i < statusIDs.size (); i++)
				statement.setInt (i + 3, statusIDs.elementAt (i).intValue ());
			return statement;
		}


		private void createFile () throws Exception
		{
			int rowId = 0;
			short firstRow = 0;

			// Registered in Params.tempFiles; each run gets a new temporary file.
			exportFile = File.createTempFile ("SupplierDates", ".xls");
			Params.tempFiles.addElement (exportFile);

			createWorkBook ();

			row = workSheet.createRow (rowId);

			// The title row merges columns 0 to 6
			workSheet.addMergedRegion (new Region (rowId, firstRow, rowId, (short) 6));
			setCell (row, (short) (firstRow), titleStyle, reportTitle + " from " +
				fromDate.getText () + " to " + toDate.getText ());
			// Empty styled cells fill the rest of the merged title, so its fill and borders cover
			// all seven columns.
			for (int i = 1; i <= 6; i++)
				setCell (row, (short) (firstRow + i), titleStyle, "");

			// The two increments leave row 1 blank between the title and the headers.
			rowId++;
			rowId++;

			row = workSheet.createRow (rowId);

			// Column headers
			setCell (row, (short) (firstRow), titleCenterStyle, ("Supplier"));
			setCell (row, (short) (firstRow + 1), titleCenterStyle, ("Date"));
			setCell (row, (short) (firstRow + 2), titleCenterStyle, ("Reference"));
			setCell (row, (short) (firstRow + 3), titleCenterStyle, ("Manager"));
			setCell (row, (short) (firstRow + 4), titleCenterStyle, ("Venue"));
			setCell (row, (short) (firstRow + 5), titleCenterStyle, ("Times"));
			setCell (row, (short) (firstRow + 6), titleCenterStyle, ("Status"));

			// Data rows start at row 3.
			rowId++;

			// Chosen statuses; none chosen lists bookings of every status
			Vector<Integer> statusIDs = new Vector<Integer>();
			String statusList = "";
			Object[] selectedStatus = quoteStatus.getSelectedValues ();
			for (int i = 0; i < selectedStatus.length; i++)
			{
				statusIDs.addElement (new Integer (getQuoteStatusID ((String) selectedStatus[i])));
				// Builds one placeholder per status, comma separated: three statuses give "?,?,?".
				statusList += (i > 0 ? "," : "") + "?";
			}

			String fromClause = " from" +
			                    "   ((((tblEventSupplier" +
			                    " left join tblEvent on" +
			                    "     tblEvent.ID = tblEventSupplier.EventID)" +
			                    " left join tblContact on" +
			                    "     tblContact.ID = tblEventSupplier.SupplierID)" +
			                    " left join tblSupplierQuoteStatus on" +
			                    "\t tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID)" +
			                    " left join tblEventManager on" +
			                    "     tblEventManager.ID = tblEvent.EventManagerID)" +
			                    " left join tblVenue on" +
			                    "     tblVenue.ID = tblEvent.VenueID" +
			                    " where  tblEvent.EventDate between ? and ?";
			// The in clause is added only when statuses are chosen, so an empty selection means no
			// status filter.
			if (statusIDs.size () > 0)
				fromClause += " and    tblEventSupplier.SupplierQuoteStatusID in (" + statusList + ")";

			// The count uses the same from clause and parameters as the main query, so
			// numberOfRecords matches the number of rows read.
			PreparedStatement statement = prepare (" select count(*)" + fromClause, statusIDs);
			try
			{
				ResultSet resultSet = statement.executeQuery ();
				if (resultSet.next())
			    	numberOfRecords = resultSet.getInt (1);
				resultSet.close ();
			}
			catch (SQLException ex)
			{
				throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
		    }
			finally
			{
				statement.close ();
			}

			LightDateField eventDate = new LightDateField ();
			// Event dates are shown in the user's display format; the times use timeOfEventFormat.
			eventDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateTimeField accessTime		= new LightDateTimeField ();
			LightDateTimeField setByTime		= new LightDateTimeField ();
			LightDateTimeField startTime		= new LightDateTimeField ();
			LightDateTimeField finishTime		= new LightDateTimeField ();
			SimpleDateFormat timeOfEventFormat	= new SimpleDateFormat ("h:mm a");

			// Rows are ordered by company, surname and then supplier ID, so each supplier's rows
			// come together, which the merging below relies on. Within a supplier, the rows follow
			// event date, then reference.
			String query =      " select tblEventSupplier.SupplierID," +
			                    "\t     tblContact.Salutation," +
			                    "\t     tblContact.Forenames," +
			                    "\t     tblContact.Surname," +
			                    "\t     tblContact.CompanyOrganisationName," +
			                    "\t     tblContact.PhoneNumber1," +
			                    "\t     tblContact.MobilePhone," +
			                    "\t     tblEvent.EventDate," +
			                    "\t     tblEvent.ReferenceNumber," +
			                    "        tblEventManager.Name," +
			                    "\t     tblVenue.Name," +
			                    "\t     tblEventSupplier.AccessTime," +
			                    "\t     tblEventSupplier.SetByTime," +
			                    "\t     tblEventSupplier.StartTime," +
			                    "\t     tblEventSupplier.FinishTime," +
			                    "\t     tblSupplierQuoteStatus.Name" +
			                    fromClause +
			                    " order by tblContact.CompanyOrganisationName," +
			                    "\t        tblContact.Surname," +
			                    "\t        tblEventSupplier.SupplierID," +
			                    "\t        tblEvent.EventDate," +
			                    "\t        tblEvent.ReferenceNumber";

			statement = prepare (query, statusIDs);
			try
			{
				long previousSupplierID = -1;
				int numDates = 0;

				ResultSet resultSet = statement.executeQuery ();
				while (resultSet.next())
			    {
			    	long supplierID = resultSet.getLong (1);
			    	String salutation = trim (resultSet.getString (2));
			    	String forenames = trim (resultSet.getString (3));
			    	String surname = trim (resultSet.getString (4));
			    	String companyName = trim (resultSet.getString (5));
			    	String telephone = trim (resultSet.getString (6));
			    	String mobile = trim (resultSet.getString (7));
			    	eventDate.setDate (resultSet.getDate (8));
			    	String referenceNumber = trim (resultSet.getString (9));
			    	String eventManager = trim (resultSet.getString (10));
			    	String venue = trim (resultSet.getString (11));
			    	accessTime.setDateTime (resultSet.getTimestamp (12));
			    	setByTime.setDateTime (resultSet.getTimestamp (13));
			    	startTime.setDateTime (resultSet.getTimestamp (14));
			    	finishTime.setDateTime (resultSet.getTimestamp (15));
			    	String status = trim (resultSet.getString (16));

			    	// A supplier's later dates go on rows of their own under the first; its
			    	// column is merged down them once the next supplier starts.
			    	if (supplierID != previousSupplierID)
			    	{
			    		// Merges the previous supplier's rows; on the first row numDates is 0, so
			    		// nothing is merged.
			    		mergeSupplier (rowId, numDates);
			    		numDates = 0;
			    		previousSupplierID = supplierID;
			    	}

			    	// The supplier cell has the company (if any), then the formatted name, then
			    	// Tel and Mob lines for the numbers that are present.
			    	String supplier = "";
			    	if (! companyName.equals (""))
			    		supplier = companyName + "\n" + Params.formatName (salutation, forenames, surname);
			    	else
			    		supplier = Params.formatName (salutation, forenames, surname);
			    	if (! telephone.equals (""))
			    		supplier += "\nTel: " + telephone;
			    	if (! mobile.equals (""))
			    		supplier += "\nMob: " + mobile;

			    	// Each time that is set adds a labelled line; unset times are left out.
			    	String times = "";
			    	times = addTime (times, "Access: ", accessTime, timeOfEventFormat);
			    	times = addTime (times, "Set by: ", setByTime, timeOfEventFormat);
			    	times = addTime (times, "Start: ", startTime, timeOfEventFormat);
			    	times = addTime (times, "Finish: ", finishTime, timeOfEventFormat);

			    	row = workSheet.createRow (rowId);

			    	// Only a supplier's first row carries its text; later rows get an empty cell
			    	// that the merge covers.
			    	setCell (row, (short) (firstRow), wrapStyle, numDates == 0 ? supplier : "");
			    	setCell (row, (short) (firstRow + 1), normalStyle, eventDate.getText ());
			    	setCell (row, (short) (firstRow + 2), normalStyle, referenceNumber);
			    	setCell (row, (short) (firstRow + 3), normalStyle, eventManager);
			    	setCell (row, (short) (firstRow + 4), wrapStyle, venue);
			    	setCell (row, (short) (firstRow + 5), wrapStyle, times);
			    	setCell (row, (short) (firstRow + 6), normalStyle, status);

			    	rowId++;
			    	numDates++;

				    // Checked after the row is written, so a cancelled run keeps that row but does
				    // not count it.
				    if (! keepRunning)
				    	break;

		            recordCount++;
		            setProgress ();
			        // Briefly pauses the worker between rows.
			        sleep (0, 1);
			    }
				resultSet.close ();

				// Merges the last supplier's rows, since no later change of supplier triggers it.
				mergeSupplier (rowId, numDates);
			}
			catch (SQLException ex)
			{
				throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
		    }
			finally
			{
				statement.close ();
			}

		    // Column widths are in 1/256ths of a character.
		    workSheet.setColumnWidth ((short) (firstRow), (short) 7680);
		    workSheet.setColumnWidth ((short) (firstRow + 1), (short) 2560);
		    workSheet.setColumnWidth ((short) (firstRow + 2), (short) 2560);
		    workSheet.setColumnWidth ((short) (firstRow + 3), (short) 3840);
		    workSheet.setColumnWidth ((short) (firstRow + 4), (short) 5120);
		    workSheet.setColumnWidth ((short) (firstRow + 5), (short) 3840);
		    workSheet.setColumnWidth ((short) (firstRow + 6), (short) 3840);

			// The workbook is written even after a cancel and holds the rows read so far.
			writeWorkBook (exportFile);

			// Only a run that was not cancelled is offered in the exported files list.
			if (keepRunning)
				exportComplete ();
		}


		/**
		 * Merges the supplier column over the numDates rows above rowId when there is more than one.
		 */
		private void mergeSupplier (int rowId, int numDates)
		{
			// For rowId 7 and numDates 3, the merge covers rows 4 to 6 of column 0; a supplier
			// with a single date needs no merge.
			if (numDates > 1)
				workSheet.addMergedRegion (new Region (rowId - numDates, (short) 0, rowId - 1, (short) 0));
		}


		/**
		 * Adds a line such as "Start: 7:30 pm" when the time is set.
		 */
		private String addTime (String times, String label, LightDateTimeField time, SimpleDateFormat timeOfEventFormat)
		{
			// An unset time has empty text and adds nothing.
			if (time.getText ().equals (""))
				return times;
			// Lines after the first are separated by newlines, which the wrap style shows inside
			// the cell.
			if (! times.equals (""))
				times += "\n";
			return times + label + timeOfEventFormat.format (time.getDateTime ().getTime ()).toLowerCase ();
		}
	}
}
