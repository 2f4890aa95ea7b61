/*
 * Brings each key counter in tblNextID ahead of the highest key actually stored in its table. The
 * constructor counts the tblNextID rows, then opens a modal progress dialog, and opening that
 * dialog starts a worker thread. For each TableName, FieldName and NextID row, the worker queries
 * MAX of that field in that table; when NextID is not greater, it sets NextID to the maximum plus
 * one and commits. The worker disposes of the dialog when it finishes, or reports the error and
 * then disposes of it; closing the window sets a stop flag that is checked after each row.
 */
package com.welrira.p2p;

import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Check keys in the database tables in sync with NextID table
 * 
 */
class CheckKeys {
	
	// record counts
	private int numberOfRecords = 0;
	/**
	 * Rows of tblNextID processed so far, together with numberOfRecords, feed setProgress.
	 */
	private int recordCount = 0;
	
	// number of records to commit each time
	private int commitRate = 100;
	
	// threads
	private CheckKeysThread	checkKeysThread = null;
	
	// progress dialog GUI variables
	private EscapeDialog		dialog;
	private JProgressBar		progressBar;
	private JLabel				progressLabel;

	/** constructor method */
	CheckKeys() throws Exception {
		// initialise the process
		try {
			// Counting happens before any dialog exists, so a query failure propagates out of the
			// constructor and no dialog is shown.
			init();
		} catch (Exception e) {
			throw e;
		}

		// display check progress dialog
		progressDialog();
	}

	/**
	 * Initialise
	 * 
	 * @throws		Exception	Query or update exception occurred
	 */
	private void init() throws Exception {
		// Reset first so a failed or empty count leaves the total at zero.
		numberOfRecords = 0;
		String query = " select count(*)" +
		               " from\t tblNextID";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next()) {
				int numRecords = resultSet.getInt(1);
				numberOfRecords = numRecords;
			}
			resultSet.close();
		} catch (SQLException ex) {			
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Create the progress dialog
	 * 
	 */
	private void progressDialog() {
		// Modal, with the worker started in windowOpened so it begins only once the dialog is on
		// screen.
		dialog = new EscapeDialog(Params.frame, "Checking Table Keys", true);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				//create checkKeys thread
				checkKeysThread = new CheckKeysThread();
				checkKeysThread.start();
			}
			public void windowClosing(WindowEvent e) {
				if (checkKeysThread != null) {
					checkKeysThread.cancel();
				}
			}
		});
		//progressBar
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		//progress and label panels
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);
		//create boxes
		Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		//add components to dialog
		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(detailBox);
		dialog.pack();
		//check screen size
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		//set dialog location
		dialog.setLocation(((screenSize.width - dialogSize.width) / 2), 
           (screenSize.height - dialogSize.height) / 2);
		// The dialog is modal, so this call and the constructor do not return until the worker or
		// an error handler disposes of the dialog.
		dialog.setVisible(true);
	}

	/**
	 * Set the progress bar and associated message
	 * 
	 */
	private void setProgress() {
		// Rounded to a whole percentage: 7 of 9 rows gives 77.78, shown as 78%.
		Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records processed [out of " + numberFormat.format(numberOfRecords) + "]");
	}

	//exceptions handler
	private void checkKeysException(final String exceptionMessage, final String exceptionTitle) {
		// The message is owned by the main frame because the progress dialog is disposed right
		// after it.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				dialog.dispose();
			}
		});
	}

	/**
	 * Class to check keys on a separate thread
	 * 
	 * @see			Thread
	 */
	class CheckKeysThread extends Thread {
		private boolean keepRunning = true;

		/**
		 * On success the worker disposes of the dialog itself, which releases the modal wait in
		 * the constructor.
		 */
		public void run() {
			try {
				checkKeys();
				//close dialog
				dialog.dispose();
			} catch (Exception e) {
				//report the exception
				checkKeysException(e.getMessage(), "Error");
			}
		}

		public void cancel() {
			keepRunning = false;
		}

		/**
		 * Check keys
		 * 
		 * @throws		Exception	Query or update exception occurred
		 */
		private void checkKeys() throws Exception {
			String tableName;
			String fieldName;
			long nextID;
			long maxID;
			
			try {
				String query = " select TableName," +
				               "        FieldName," +
				               "        NextID" +
				               " from   tblNextID";
				// The outer loop reads from db_statement2, while the MAX queries use db_statement3
				// and the updates use db_statement.
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
				while (resultSet.next()) {
					//get nextID record
					tableName = resultSet.getString(1);
					fieldName = resultSet.getString(2);
					nextID = resultSet.getLong(3);
					// Reset for each row; for an empty table MAX returns SQL NULL, which getLong
					// reads as 0, so any NextID of 1 or more is left alone.
					maxID = 0;
					//get last ID for this table
					String query2 = " select MAX(" + fieldName + ")" +
					                " from   " + tableName;
					ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement3", query2);
					if (resultSet2.next()) {
						maxID = resultSet2.getLong(1);
					}
					resultSet2.close();
					//check NextID is greater than maxID
					if (nextID <= maxID) {
						//update NextID record
						String update = " update tblNextID" +
									 	" set    NextID = " + (maxID + 1) +
									 	" where  TableName = '" + tableName + "' and" +
									 	"    FieldName = '" + fieldName + "'";
						// Example: NextID 50 with MAX 57 is set to 58, while NextID 58 with MAX 57
						// stays unchanged. Each correction is committed on its own, so earlier
						// rows keep their fixes even if a later row fails.
						DatabaseManager.executeUpdate("db_statement", update);
						DatabaseManager.commit("db");
					}
					// The row is counted before the stop check, so a cancelled run still shows the
					// row it finished.
					recordCount++;
					setProgress();
					//stop running?
					if (!keepRunning) {
						break;
					}
					CheckKeysThread.sleep(0, 1);
				}
				resultSet.close();
			} catch (SQLException ex) {	
				//roll back
				try {
					// A failure during rollback is ignored, so the error reported is the one that
					// caused it.
					DatabaseManager.rollback("db");
				} catch (Exception e) {
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
						"] Database error code:" + ex.getErrorCode());
			} catch (Exception ex) {
				//roll back
				try {
					DatabaseManager.rollback("db");
				} catch (Exception e) {
				}
				throw ex;
			}
		}
	}
}
