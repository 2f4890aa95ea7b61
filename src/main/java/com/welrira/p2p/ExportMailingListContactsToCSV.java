package com.welrira.p2p;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Writes the active subscribers of one mailing list to a CSV file, showing a modal progress dialog
 * until the export finishes, fails or is cancelled.
 */
public class ExportMailingListContactsToCSV
{
	//------------------------------------------------------------------
	// Class variables
	//------------------------------------------------------------------
	// Report title
	private String reportTitle = "Exporting Contacts ...";
	
	private JFrame parentFrame;
	
	// Mailing list ID
	private long mailingListID;
	
	// Export file
	private File exportFile;
	
	// Record count
	private int numberOfRecords = 0;
	/**
	 * Rows read so far. A row is counted after it is handled, whether or not it was written.
	 */
	private int recordCount = 0;
	
	// Progress dialog variables
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;

	/** Cancel button. */
	private JButton cancel = new JButton( "Cancel" );
	
	/** Write file thread. */
	private WriteFileThread writeFileThread = null;
	
	//------------------------------------------------------------------
	// ExportMailingListContactsToCSV
	//------------------------------------------------------------------
	public ExportMailingListContactsToCSV( JFrame parentFrame,
										   long mailingListID,
										   File exportFile )
	{
		this.parentFrame = parentFrame;
		this.mailingListID = mailingListID;
		this.exportFile = exportFile;
		
		// Create the dialog
		createDialog();
	}

	/**
	 * Create the dialog to display the progress bar.
	 * 
	 * @return Nothing.
	 */
	private void createDialog()
	{
		// Create the dialog
		dialog = new EscapeDialog( parentFrame, reportTitle, true );

		dialog.addWindowListener( new WindowAdapter()
		{
		    // The export thread starts only once the modal dialog is on screen. setVisible(true)
		    // in createDialog blocks the constructor until the dialog closes, so the work cannot
		    // start before that call.
		    public void windowOpened( WindowEvent e )
		    {
				try
				{
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
					cancel.setEnabled( true );
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog( parentFrame,
												   ex.getMessage(),
												   "Error",
												   JOptionPane.ERROR_MESSAGE );
				}
		    }

		    // Closing the window only sets the cancel flag. The worker sees it after finishing the
		    // row it is on.
		    public void windowClosing( WindowEvent e )
		    {
				if ( writeFileThread != null )
					// Cancel the write file thread
					writeFileThread.cancel();
			}
			
			// The worker disposes the dialog when it finishes, which also lands here. Cancelling
			// then has no effect, because createFile has already finished.
			public void windowClosed( WindowEvent e )
			{
				if ( writeFileThread != null )
					// Cancel the write file thread
					writeFileThread.cancel();
			}
		});

		// Progress bar
		progressBar = new JProgressBar( 0, 0, 100 );
		progressBar.setPreferredSize( new Dimension( 400, 25 ) );
		progressBar.setStringPainted( true );

		// Progress label
		progressLabel = new JLabel( " " );
		progressLabel.setFont( progressLabel.getFont().deriveFont( Font.PLAIN ) );
		progressLabel.setForeground( Color.black );

		cancel.setEnabled( false );
		
		// Cancel button
		cancel.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent ae )
			{
				// Cancel the write file thread
				writeFileThread.cancel();
			}
		});

		// Progress panel
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 5 ) );
		progressPanel.add( progressBar );
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		labelPanel.add( progressLabel );

		// Detail box
		Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		progressBox.add( progressPanel );
		labelBox.add( labelPanel );
		detailBox.add( Box.createVerticalStrut( 10 ) );
		detailBox.add( progressBox );
		detailBox.add( Box.createVerticalStrut( 10 ) );
		detailBox.add( labelBox );
		detailBox.setBorder( new EmptyBorder( 5, 5, 0, 5 ) );

		// Create the control panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		controlPanel.add( cancel );
		controlPanel.setBorder( new EmptyBorder( 10, 0, 10, 5 ) );

		// Add objects to the content pane
		dialog.getContentPane().add( detailBox, BorderLayout.CENTER );
		dialog.getContentPane().add( controlPanel, BorderLayout.EAST );
		
		// Calculate the dialog size
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// Only the values used for centring are adjusted here; the dialog itself is not resized.
		// For example, a 1200 pixel tall dialog on a 1080 pixel screen is treated as 540 tall,
		// which gives y = 270.
		if ( dialogSize.height > screenSize.height )
		{
			dialogSize.height = screenSize.height / 2;
		}
		if ( dialogSize.width > screenSize.width )
		{
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation( ( screenSize.width - dialogSize.width ) / 2,
				( screenSize.height - dialogSize.height ) / 2 );

		// Display the dialog
		dialog.setVisible( true );
	}
	
	/**
	 * Updates the bar and the "n records exported" label from recordCount and numberOfRecords.
	 */
	private void setProgress()
	{
		// Calculate progress bar total
		Double progressPct = new Double( Math.round( (double)recordCount / numberOfRecords * 100.0 ) );
		int progress = progressPct.intValue();
		progressBar.setValue( progress );
		progressBar.setString( progress + "%" );
		
		// Display record count
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " +
							  numberFormat.format(recordCount) + " records exported [out of " +
		numberFormat.format(numberOfRecords) + "]" );
	}

	// Export complete
	private void exportComplete()
	{
		// Open the Exported File List dialog
		new ExportedFileList( parentFrame, exportFile );
	}
	
	public void threadException( final String exceptionMessage,
		   						 final String exceptionTitle )
	{
		// This is called from the worker thread, so the message box is handed to the event
		// dispatch thread.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog( parentFrame,
											   exceptionMessage,
											   exceptionTitle,
											   JOptionPane.ERROR_MESSAGE );
			}
		});
	}
	
	//------------------------------------------------------------------
	// WriteFileThread - thread that writes the export file
	//------------------------------------------------------------------
	class WriteFileThread extends Thread
	{
		/** True to continue running the thread. */
		private boolean keepRunning = true;
		
		/** File writer. */
		private PrintWriter fileWriter = null;
		
		// run
		public void run()
		{
			try
			{
				// Initialize the file export
				init();
				
				// Create the file
				createFile();
				
				// Close the export dialog
				dialog.dispose();
			}
			catch (Exception e)
			{
				// Display error message
				threadException( e.getMessage(),
								 "Error" );
			}
		}
		
		// cancel
		/**
		 * Cancels the populate file.
		 * 
		 * @return Nothing.
		 */
		public void cancel()
		{
			// Set the flag so we quit writing the data file
			keepRunning = false;
		}
		
		// init
		/**
		 * Initializes the export.  Retrieves the number of records to export.
		 * 
		 * @return Nothing.
		 * @exception Database exception.
		 */
		private void init() throws Exception
		{
			// The from and where clauses must match the export query in createFile.
			// numberOfRecords is the denominator of the percentage, so the two must count the same
			// rows.
			String countQuery = " select count(*)" +
								" from   tblContactMailingList" +
										" left join tblContact on" +
										"     tblContact.ID = tblContactMailingList.ContactID" +
								" where  tblContactMailingList.MailingListID = " + mailingListID +
								" and    tblContactMailingList.UnSubscribed = 'F'";
			
			try
			{
				// Execute a count(*) of the query
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement",
																	countQuery );
				if ( resultSet.next() )
				{
					numberOfRecords = resultSet.getInt( 1 );
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				// The SQL state and vendor error code are folded into the message text, because
				// only the message reaches the error dialog.
				throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
			}
			catch (Exception ex)
			{
				throw ex;
			}
			
			// Check for a no data
			if ( numberOfRecords == 0 )
			{
				// Zero rows raises an error before any file is opened or deleted. It also
				// guarantees setProgress never divides by zero.
				throw new Exception( "No matching records found" );
			}
		}
		
		// createFile
		/**
		 * Write the mailing list contact details to the output file.
		 * 
		 * @return Nothing.
		 * @exception Database exception.
		 */
		private void createFile() throws Exception
		{
			try
			{
				// Check if file already exists
				if ( exportFile.exists() )
				{
					// Delete file
					exportFile.delete();
				}
				  
				// Open the file for output
				fileWriter = new PrintWriter( new BufferedWriter( new FileWriter( exportFile ) ) );
			}
			catch (IOException e)
			{
				throw e;
			}
			
        	// Write out headings
			fileWriter.println( "\"Forename\",\"Surname\",\"Company Name\",\"Email Address\"," );
			
		    try
			{
				// Mailing list query
		    	String query = " select tblContact.Salutation," +
							   "\t tblContact.Forenames," + 
							   "\t tblContact.Surname," + 
							   "\t tblContact.CompanyOrganisationName," +
							   "\t tblContact.EmailAddress1," +
							   "\t tblContactMailingList.UnSubscribed" +
						 	   " from   tblContactMailingList" +
									" left join tblContact on" +
									"     tblContact.ID = tblContactMailingList.ContactID" +
							   " where  tblContactMailingList.MailingListID = " + mailingListID +
							   " and    tblContactMailingList.UnSubscribed = 'F'" +
							   " order by tblContact.Surname";
		    	
				// Execute the Mailing list query
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement",
																	query );
				
				// Loop for each record
			    while ( resultSet.next() )
				{
			    	String salutation = resultSet.getString( 1 );
			    	String forenames = resultSet.getString( 2 );
			    	String surname = resultSet.getString( 3 );
			    	String companyOrganisationName = resultSet.getString( 4 );
			    	String emailAddress = resultSet.getString( 5 );
			    	
			    	if ( salutation != null )
			    	{
			    		salutation = salutation.trim();
			    	}
			    	else
			    	{
			    		salutation = "";
			    	}
			    	
			    	if ( forenames != null )
			    	{
			    		forenames = forenames.trim();
			    	}
			    	else
			    	{
			    		forenames = "";
			    	}
			    	
			    	if ( surname != null )
			    	{
			    		surname = surname.trim();
			    	}
			    	else
			    	{
			    		surname = "";
			    	}
			    	
			    	if ( companyOrganisationName != null )
			    	{
			    		companyOrganisationName = companyOrganisationName.trim();
			    	}
			    	else
			    	{
			    		companyOrganisationName = "";
			    	}
			    	
			    	// A null or empty address becomes "". The test below depends on this to decide
			    	// whether the row is written.
			    	if ( ( emailAddress != null ) && ( ! emailAddress.equals( "" ) ) )
			    	{
			    		emailAddress = emailAddress.trim();
			    	}
			    	else
			    	{
			    		emailAddress = "";
			    	}
			    	
					Params.formatName( salutation, forenames, surname);
					
					// Contacts with no email address are left out of the file. They still count
					// towards recordCount, so the percentage can reach 100% even when fewer lines
					// are written.
					if ( ( emailAddress != null ) && ( !emailAddress.equals( "" ) ) )
					{
						// Write out name
						fileWriter.println( "\"" + forenames + "\"," +
											  "\"" + surname + "\"," +
											  "\"" + companyOrganisationName + "\"," +
											  "\"" + emailAddress + "\"," );
					}
					
					// The flag is checked after the row has been written. On cancel, the current
					// row is in the file but is not counted.
					if ( ! keepRunning )
						break;
					
					recordCount++;
					
					// Update the progress bar
					EventQueue.invokeLater( new Runnable()
					{
						public void run()
						{
							setProgress();
						}
					});
					
					// Sleep for a bit
					sleep( 0L, 1 );
				}
				resultSet.close();
			}
		    catch (SQLException ex)
		    {
				throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
		    }
		    catch (Exception e)
		    {
				throw e;
			}
			
		    // Close file
			fileWriter.close();
			
			// Check if cancelled
			if ( keepRunning )
			{
				// Export complete
				EventQueue.invokeLater( new Runnable()
				{
					public void run()
					{
						exportComplete();
					}
				});
			}
		}
	}
}
