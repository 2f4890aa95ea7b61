/*
 * Shows a modal dialog in which the user picks one supplier category, or the blank entry for all
 * categories, and starts an export. A background thread then reads the supplier contacts and each
 * contact's category names and writes them into an Excel worksheet one row per supplier, updating
 * a progress bar as it goes. The category combo box and two parallel vectors are filled once at
 * construction, and the selected index picks the ID used to filter the SQL. The dialog and the
 * worker share the counters, the export file and the Start and Cancel buttons. Closing the window
 * or pressing Cancel calls the thread's cancel. After the worker finishes the dialog is disposed,
 * and a run that was not stopped lists its file in the exported-files dialog.
 */
package com.welrira.p2p;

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
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.util.Region;

/**
 * Reports > Supplier directory: every supplier (tblContact.ContactType 3), or those of one
 * category, with their contact details and categories, written to an Excel workbook in the
 * layout of the event summary and then listed as an exported file.
 */
public class ExportSupplierDirectoryToExcel
{
// Dialog fields
	private EscapeDialog dialog;
	/**
	 * Has a range of 0 to 100; setProgress sets it to a whole percentage after each supplier row
	 * is written.
	 */
	private JProgressBar progressBar;
	private JLabel progressLabel;

	/**
	 * Non-editable list whose indexes line up with supplierCategoryIDs and supplierCategoryNames;
	 * index 0 is the blank entry.
	 */
	private JComboBox				supplierCategory	= new JComboBox ();

	/**
	 * Start is turned back on only if the export thread fails, so that the user can try again.
	 */
	private JButton	start	= new JButton ("Start");
	private JButton	cancel	= new JButton ("Cancel");

// Main report fields
	private String	reportTitle			= "Supplier Directory";
	/**
	 * Set by createFile to a new temporary .xls file and read later by exportComplete on the event
	 * thread.
	 */
	private File	exportFile			= null;
	/**
	 * Filled from the count query before any rows are written; it is the denominator of the
	 * progress percentage.
	 */
	private int		numberOfRecords		= 0;
	/**
	 * Incremented once for each supplier row written and not stopped; together with
	 * numberOfRecords it drives the bar and label.
	 */
	private int		recordCount			= 0;

// Processing fields
	private WriteFileThread writeFileThread = null;

// LOV
// tblContactCategory
	private Vector<Integer> supplierCategoryIDs  = new Vector<Integer>();
	/**
	 * Parallel to supplierCategoryIDs; the selected name is appended to the sheet title.
	 */
	private Vector<String> supplierCategoryNames = new Vector<String>();


	/**
	 * A failure while loading categories is reported, but the dialog still opens, with whatever
	 * entries were added before the failure (at least the blank one).
	 */
	public ExportSupplierDirectoryToExcel()
	{
		try
		{
			getSupplierCategories ();
		}
		catch (Exception ex)
		{
			 JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
		}

		createDialog ();
	}


	private void createDialog ()
	{
		// Created with its modal flag set and owned by the main application frame.
		dialog = new EscapeDialog (Params.frame, reportTitle, true);

		// Both the closing and closed events ask a running export to stop; the null check covers a
		// window closed before Start was ever pressed.
		dialog.addWindowListener (new WindowAdapter()
		{
			public void windowOpened (WindowEvent e)
			{
				supplierCategory.requestFocus ();
			}

			public void windowClosing (WindowEvent e)
			{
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
		supplierCategory.setEditable (false);
		supplierCategory.setBackground (Color.white);
		supplierCategory.setFont (supplierCategory.getFont().deriveFont (Font.PLAIN));

		// Orientation 0 is horizontal, and the range is 0 to 100, so the value shown is a
		// percentage.
		progressBar = new JProgressBar (0, 0, 100);
		progressBar.setPreferredSize (new Dimension (560, 25));
		progressBar.setStringPainted (true);

		progressLabel = new JLabel (" ");
		progressLabel.setFont (progressLabel.getFont().deriveFont (Font.PLAIN));
		progressLabel.setForeground (Color.black);

		// Buttons
		start.setMnemonic ('S');
		// Start is disabled before the thread is created, so a second click cannot launch another
		// worker that would share the same fields; the catch puts the buttons back if the thread
		// cannot be created or started.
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

		cancel.setMnemonic ('C');
		// Cancel stays disabled until Start has assigned writeFileThread, which is why its
		// listener needs no null check.
		cancel.setEnabled (false);
		cancel.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent ae)
			{
				writeFileThread.cancel ();
			}
		});

		// Layout
		JPanel categoryPanel = new JPanel ();
		categoryPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		categoryPanel.add (new JLabel ("Category: "));
		categoryPanel.add (supplierCategory);

		JPanel paramPanel = new JPanel ();
		paramPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		paramPanel.add (categoryPanel);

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
		// Two rows with a 15-pixel gap, Start above Cancel.
		controlPanel.setLayout (new GridLayout (2, 0, 0, 15));
		controlPanel.add (start);
		controlPanel.add (cancel);
		controlPanel.setBorder (new EmptyBorder (10, 0, 10, 5));

		// Build dialog
		dialog.getContentPane ().add (detailBox, "Center");
		dialog.getContentPane ().add (controlPanel, "East");

		dialog.pack ();
		// Centres the packed dialog. Example: a 600×180 dialog on a 1280×1024 screen is placed at
		// (340, 422); the clamped size only changes the computed location.
		Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
		Dimension dialogSize = dialog.getSize ();
		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		dialog.setLocation ((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		dialog.setVisible (true);
	}


	/**
	 * The combo box, supplierCategoryIDs and supplierCategoryNames are filled in step, with a
	 * blank entry (all categories) paired with ID 0 at index 0.
	 */
	private void getSupplierCategories () throws Exception
	{
		// Clearing all three lists first lets the method run again without duplicate or misaligned
		// entries.
		supplierCategory.removeAllItems ();

		supplierCategoryIDs.removeAllElements ();
		supplierCategoryNames.removeAllElements ();

		// The blank entry is paired with ID 0 before the query rows are added, so that every later
		// index points to the same category in all three lists.
		supplierCategory.addItem ("");
		supplierCategoryIDs.addElement (new Integer (0));
		supplierCategoryNames.addElement ("");

		String query =          " select ID," +
				                "\t Name" +
				                " from" +
				                "\t tblContactCategory" +
				                " order by Name";

      	try
		{
  	    	ResultSet resultSet = DatabaseManager.executeQuery ("db_statement", query);
			while (resultSet.next ())
		    {
		      	int supplierCategoryID = resultSet.getInt (1);
		      	String supplierCategoryName = resultSet.getString (2);
		      	// A null name is still added, so the three lists keep the same length.
		      	if (supplierCategoryName != null)
		      		supplierCategoryName = supplierCategoryName.trim ();

		      	supplierCategory.addItem (supplierCategoryName);
		      	supplierCategoryIDs.addElement (new Integer (supplierCategoryID));
				supplierCategoryNames.addElement (supplierCategoryName);
			}
			resultSet.close ();
		}
		catch (SQLException ex)
		{
			// SQL errors are rethrown as a plain Exception whose message has the form "message
			// [SQLState] Database error code:n"; the constructor shows it.
			throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
	    }

	    // Keeps the combo box's computed width but fixes its height at 21 pixels.
	    supplierCategory.setPreferredSize (new Dimension ((int) supplierCategory.getPreferredSize ().getWidth (), 21));
	}


	private void setProgress ()
	{
		// Example: 37 of 120 suppliers gives 30.83, which rounds to 31%. The method is called only
		// from the row loop, after at least one row has been counted.
		Double progressPct = new Double (Math.round ((double) recordCount / (double) numberOfRecords * 100));
		int progress = progressPct.intValue ();
		progressBar.setValue (progress);
		progressBar.setString (progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance ();
		// The default-locale NumberFormat groups digits, so 1234 appears as "1,234" in an English
		// locale.
		progressLabel.setText ("    " + numberFormat.format (recordCount) +
			" suppliers exported [out of " + numberFormat.format (numberOfRecords) + "]");
	}


	/**
	 * The finished workbook is listed in the exported files dialog, from which it can be opened.
	 */
	private void exportComplete ()
	{
		// Called at the end of the worker thread; the ExportedFileList is built later on the event
		// dispatch thread.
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
		// Lets the worker report an error: the message box is shown on the event dispatch thread,
		// with the dialog as its parent.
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
				createFile ();

				// Also reached when a run is stopped early, because createFile then returns
				// normally; disposing fires windowClosed, which calls cancel again.
				dialog.dispose ();
			}
			catch (Exception e)
			{
				// On failure the dialog stays open and the buttons return to their idle state, so
				// the export can be started again.
				start.setEnabled (true);
				cancel.setEnabled (false);
				threadException (e.getMessage (), "Error");
			}
		}


		private void createFile () throws Exception
		{
			int rowId = 0;
			short firstRow = 0;

			// Produces a name such as SupplierDirectory<random>.xls in the system temp folder and
			// records it in Params.tempFiles.
			exportFile = File.createTempFile ("SupplierDirectory", ".xls");
			Params.tempFiles.addElement (exportFile);

			createWorkBook ();

			// Index 0 is the blank entry: every category
			int categoryIndex = supplierCategory.getSelectedIndex ();
			// Index 0, the blank entry, and -1, nothing selected, both give ID 0, which means no
			// category filter.
			int categoryID = categoryIndex > 0 ? supplierCategoryIDs.elementAt (categoryIndex).intValue () : 0;

			// row is an inherited field that is replaced for each new row; firstRow is 0 and is
			// added to every column index.
			row = workSheet.createRow (rowId);

			// The title row merges columns 0 to 8
			workSheet.addMergedRegion (new Region (rowId, firstRow, rowId, (short) 8));
			setCell (row, (short) (firstRow), titleStyle, reportTitle +
				(categoryIndex > 0 ? " - " + supplierCategoryNames.elementAt (categoryIndex) : ""));
			// The blank cells in columns 1 to 8 carry the title style, so the whole merged area is
			// styled the same.
			for (int i = 1; i <= 8; i++)
				setCell (row, (short) (firstRow + i), titleStyle, "");

			// The two increments leave row 1 empty: the headers go in row 2 and the data starts at
			// row 3.
			rowId++;
			rowId++;

			row = workSheet.createRow (rowId);

			// Column headers
			setCell (row, (short) (firstRow), titleCenterStyle, ("Supplier"));
			setCell (row, (short) (firstRow + 1), titleCenterStyle, ("Contact"));
			setCell (row, (short) (firstRow + 2), titleCenterStyle, ("Address"));
			setCell (row, (short) (firstRow + 3), titleCenterStyle, ("Telephone"));
			setCell (row, (short) (firstRow + 4), titleCenterStyle, ("Mobile"));
			setCell (row, (short) (firstRow + 5), titleCenterStyle, ("Fax"));
			setCell (row, (short) (firstRow + 6), titleCenterStyle, ("Email"));
			setCell (row, (short) (firstRow + 7), titleCenterStyle, ("Website"));
			setCell (row, (short) (firstRow + 8), titleCenterStyle, ("Categories"));

			rowId++;

			// The count query and the data query share this clause, so the total matches the rows
			// exported, and each has its single ? at index 1.
			String whereClause = " where  tblContact.ContactType = 3";
			if (categoryID > 0)
				whereClause += " and    tblContact.ID in (select ContactID from tblContactCategories" +
				               " where ContactCategoryID = ?)";

			PreparedStatement statement = DatabaseManager.db.prepareStatement (" select count(*)" +
				" from   tblContact" + whereClause);
			try
			{
				if (categoryID > 0)
					statement.setInt (1, categoryID);
				ResultSet resultSet = statement.executeQuery ();
				// If the count returns no row, numberOfRecords keeps its previous value.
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
				// The statement is closed in finally, so it is also closed when the wrapped
				// exception is thrown.
				statement.close ();
			}

			// The left join keeps suppliers that have no address row; their seven address columns
			// then come back null.
			String query =      " select tblContact.ID," +
			                    "\t     tblContact.Salutation," +
			                    "\t     tblContact.Forenames," +
			                    "\t     tblContact.Surname," +
			                    "\t     tblContact.CompanyOrganisationName," +
			                    "        tblAddress.Line1," +
			                    "        tblAddress.Line2," +
			                    "        tblAddress.Line3," +
			                    "        tblAddress.Town," +
			                    "        tblAddress.County," +
			                    "        tblAddress.Postcode," +
			                    "        tblAddress.Country," +
			                    "\t     tblContact.PhoneNumber1," +
			                    "\t     tblContact.MobilePhone," +
			                    "\t     tblContact.FaxNumber," +
			                    "\t     tblContact.EmailAddress1," +
			                    "\t     tblContact.WebsiteURL" +
			                    " from   tblContact left join tblAddress" +
			                    " on     tblAddress.ID = tblContact.AddressID" +
			                    whereClause +
			                    " order by tblContact.CompanyOrganisationName," +
			                    "\t        tblContact.Surname," +
			                    "\t        tblContact.Forenames";

			// Run once per supplier with that supplier's ID; the names come back in alphabetical
			// order.
			String query2 =     " select tblContactCategory.Name" +
			                    " from   tblContactCategories," +
			                    "\t tblContactCategory" +
			                    " where  tblContactCategory.ID = tblContactCategories.ContactCategoryID" +
			                    " and    tblContactCategories.ContactID = ?" +
			                    " order by tblContactCategory.Name";

			statement = DatabaseManager.db.prepareStatement (query);
			// statement2 is prepared on DatabaseManager.db2, and it runs while the outer result
			// set from db is still open inside the loop.
			PreparedStatement statement2 = DatabaseManager.db2.prepareStatement (query2);
			try
			{
				if (categoryID > 0)
					statement.setInt (1, categoryID);
				ResultSet resultSet = statement.executeQuery ();
				while (resultSet.next())
			    {
			    	long supplierID = resultSet.getLong (1);
			    	// Columns 2 to 4 (salutation, forenames, surname) are combined into one name
			    	// by Params.formatName.
			    	String contactName = Params.formatName (trim (resultSet.getString (2)),
			    		trim (resultSet.getString (3)), trim (resultSet.getString (4)));
			    	String companyName = trim (resultSet.getString (5));
			    	String address = Params.formatAddress (trim (resultSet.getString (6)), trim (resultSet.getString (7)),
			    		trim (resultSet.getString (8)), trim (resultSet.getString (9)), trim (resultSet.getString (10)),
			    		trim (resultSet.getString (11)), trim (resultSet.getString (12)));
			    	String telephone = trim (resultSet.getString (13));
			    	String mobile = trim (resultSet.getString (14));
			    	String fax = trim (resultSet.getString (15));
			    	String email = trim (resultSet.getString (16));
			    	String website = trim (resultSet.getString (17));

			    	// Each category on its own line
			    	String categories = "";
			    	statement2.setLong (1, supplierID);
			    	ResultSet resultSet2 = statement2.executeQuery ();
			    	while (resultSet2.next ())
			    	{
			    		if (! categories.equals (""))
			    			categories += "\n";
			    		categories += trim (resultSet2.getString (1));
			    	}
			    	resultSet2.close ();

			    	row = workSheet.createRow (rowId);

			    	setCell (row, (short) (firstRow), wrapStyle, companyName);
			    	setCell (row, (short) (firstRow + 1), wrapStyle, contactName);
			    	setCell (row, (short) (firstRow + 2), wrapStyle, address);
			    	setCell (row, (short) (firstRow + 3), normalStyle, telephone);
			    	setCell (row, (short) (firstRow + 4), normalStyle, mobile);
			    	setCell (row, (short) (firstRow + 5), normalStyle, fax);
			    	setCell (row, (short) (firstRow + 6), normalStyle, email);
			    	setCell (row, (short) (firstRow + 7), normalStyle, website);
			    	setCell (row, (short) (firstRow + 8), wrapStyle, categories);

			    	rowId++;

				    // keepRunning is checked after the row is written, so a stopped run keeps that
				    // last row but does not count it; break goes on to close the result set.
				    if (! keepRunning)
				    	break;

		            recordCount++;
		            setProgress ();
			        // Calls sleep(0, 1), a minimal pause after each row.
			        sleep (0, 1);
			    }
				resultSet.close ();
			}
			catch (SQLException ex)
			{
				throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
		    }
			finally
			{
				// Both statements are closed even when the loop ends with a wrapped exception.
				statement.close ();
				statement2.close ();
			}

		    // Column widths are in 1/256ths of a character.
		    workSheet.setColumnWidth ((short) (firstRow), (short) 6400);
		    workSheet.setColumnWidth ((short) (firstRow + 1), (short) 5120);
		    workSheet.setColumnWidth ((short) (firstRow + 2), (short) 7680);
		    workSheet.setColumnWidth ((short) (firstRow + 3), (short) 3840);
		    workSheet.setColumnWidth ((short) (firstRow + 4), (short) 3840);
		    workSheet.setColumnWidth ((short) (firstRow + 5), (short) 3840);
		    workSheet.setColumnWidth ((short) (firstRow + 6), (short) 6400);
		    workSheet.setColumnWidth ((short) (firstRow + 7), (short) 6400);
		    workSheet.setColumnWidth ((short) (firstRow + 8), (short) 5120);

			// The workbook is written even after a stop, with the rows done so far; only a run
			// still marked keepRunning is passed to exportComplete.
			writeWorkBook (exportFile);

			if (keepRunning)
				exportComplete ();
		}
	}
}
