/*
 * Provides a non-modal dialog that rewrites stored directory prefixes in contact and event
 * records. Pressing Start launches a worker thread that checks the inputs and counts the rows it
 * will visit. It then walks the tblContact rows with ContactType 3 and then every tblEvent row,
 * replacing the old path with the new one where a trimmed value starts with it, and writes each
 * visited row back. The worker advances shared progress counters, which setProgress turns into the
 * bar and label. It commits once at the end unless stopped, and rolls back on cancel or failure;
 * Cancel and closing the window set its stop flag.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Utility to change directory/file paths in the database
 * 
 */
public class ChangeFilepaths {
	/**
	 * Total rows the run expects to visit, summed from the two counts taken at the start of
	 * changeFilepaths; it is the divisor in setProgress.
	 */
	private int numberOfRecords = 0;
	/**
	 * Rows updated so far; the worker increments it after each row update, as long as it has not
	 * been told to stop.
	 */
	private int recordCount = 0;
	
	// GUI variables
	private EscapeDialog		dialog;
	private JProgressBar		progressBar;
	private JLabel				progressLabel;
	/**
	 * Each of these four boxes selects one stored column to rewrite; init refuses to start when
	 * none is ticked.
	 */
	private JCheckBox			contactRepertoire = new JCheckBox(" Contact repertoires", false);
	private JCheckBox			contactBiography = new JCheckBox(" Contact biographies", false);
	private JCheckBox			contactRider = new JCheckBox(" Contact riders", false);
	private JCheckBox			eventRelatedDocument = new JCheckBox(" Event related documents", false);
	/**
	 * The prefix to look for and its replacement; init requires both to be non-empty.
	 */
	private TextField			oldPath = new TextField(40);
	private TextField			newPath = new TextField(40);
	
	// buttons
	private JButton 			start = new JButton("Start");
	/**
	 * Starts disabled; Start enables it, and completion or a worker error disables it again.
	 */
	private JButton 			cancel = new JButton("Cancel");
	
	// threads
	private ChangeFilepathsThread		changeFilepathsThread = null;
	
	/** constructor method */
	public ChangeFilepaths() {
		//create the dialog
		createDialog();
	}
	
	/**
	 * Builds the dialog, wires the buttons and window events, lays out the check boxes, path
	 * fields, progress bar and buttons, then centres and shows it; the constructor calls it once.
	 */
	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, "Change Filepaths", false);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
			}
			// Closing and closed both ask a running worker to stop, so a run does not keep writing
			// after the window goes away; the null check covers a window closed before Start was
			// ever pressed.
			public void windowClosing(WindowEvent e) {
				if (changeFilepathsThread != null) {
					changeFilepathsThread.cancel();
				}
			}
			public void windowClosed(WindowEvent e) {
				if (changeFilepathsThread != null) {
					changeFilepathsThread.cancel();
				}
			}
		});
		//progressBar
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new Dimension(560, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		//start button
		start.setMnemonic('S');
		start.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent ae) {
				try {
					// The buttons are switched before the thread starts, so a second Start cannot
					// launch another worker while this one runs.
					start.setEnabled(false);
					cancel.setEnabled(true);
					//create thread to change filepaths
					changeFilepathsThread = new ChangeFilepathsThread();
					changeFilepathsThread.start();
				} catch (Exception ex) {
					// Only a failure to create or start the thread lands here; input errors are
					// raised inside the worker and reported through threadException.
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		//cancel button
		cancel.setMnemonic('C');
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent ae) {
				// The button is enabled only after Start has assigned a worker, so the field is
				// set here; this only raises the stop flag, which the worker reads after its next
				// row update.
				changeFilepathsThread.cancel();
			}
		});
		// create panels
		JPanel paramPanel = new JPanel();
		// A GridLayout with 4 rows and 0 columns stacks the four check boxes vertically.
		paramPanel.setLayout(new GridLayout(4, 0, 0, 2));
		paramPanel.add(contactRepertoire);
		paramPanel.add(contactBiography);
		paramPanel.add(contactRider);
		paramPanel.add(eventRelatedDocument);
		JPanel pathLabelsPanel = new JPanel();
		pathLabelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		pathLabelsPanel.add(new JLabel(" Old path: "));
		pathLabelsPanel.add(new JLabel(" New path: "));
		JPanel pathFieldsPanel = new JPanel();
		pathFieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		pathFieldsPanel.add(oldPath);
		pathFieldsPanel.add(newPath);
		JPanel pathsPanel = new JPanel();
		pathsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pathsPanel.add(pathLabelsPanel);
		pathsPanel.add(pathFieldsPanel);
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);
		//create boxes
		Box detailBox = Box.createVerticalBox();
		Box paramBox = Box.createHorizontalBox();
		Box pathsBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		paramBox.add(paramPanel);
		pathsBox.add(pathsPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(paramBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(pathsBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));
		//controlPanel and control box
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2, 0, 0, 15));
		controlPanel.add(start);
		controlPanel.add(cancel);
		// The 140-pixel top inset moves the two buttons down within the east region.
		controlPanel.setBorder(new EmptyBorder(140, 0, 30, 5));
		//add components to dialog
		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		//check screen size
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// The adjusted sizes feed only the centring calculation below; setSize is never called, so
		// the dialog keeps its packed size.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		//set dialog location
		dialog.setLocation(((screenSize.width - dialogSize.width) / 2), 
           (screenSize.height - dialogSize.height) / 2);
		// Shown only after layout and placement are finished.
		dialog.setVisible(true);
	}
	
	/**
	 * Set the progress bar and associated message
	 * 
	 */
	private void setProgress() {
		// The ratio is rounded to a whole percentage: 37 of 120 rows gives 30.83, shown as 31%.
		Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		// NumberFormat adds locale grouping, so 1234 rows appear as 1,234 in an English locale.
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records updated [out of " + numberFormat.format(numberOfRecords) + "]");
	}
	
	/**
	 * Change filepaths complete
	 * 
	 */
	private void changeComplete() {
		// Posted to the event thread because the worker calls it; Start is enabled again so
		// another run can begin.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				start.setEnabled(true);
				cancel.setEnabled(false);
				JOptionPane.showMessageDialog(dialog, "Update Complete", "Change Filepaths", JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}
	
	/**
	 * Handle filepath change thread exceptions
	 * 
	 * @param	exceptionMessage	The exception message text 
	 * @param	exceptionTitle		The exception title
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		// Called from the worker thread, so the message dialog is posted to the event thread
		// rather than shown directly.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(dialog, exceptionMessage, exceptionTitle,
					JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Class to change filepaths on a thread
	 * 
	 * @see			Thread
	 */
	class ChangeFilepathsThread extends Thread {
		/**
		 * Stop flag set by cancel from the event thread and read by the worker between rows.
		 */
		private boolean keepRunning = true;
	
		public ChangeFilepathsThread () {
		}
	
		/**
		 * Validation runs before any database work, so an input error is reported without counting
		 * or updating anything.
		 */
		public void run () {
			try {
				init();
				changeFilepaths();
			} catch (Exception e) {
				start.setEnabled(true);
				cancel.setEnabled(false);
				//report the exception
				threadException(e.getMessage(), "Error");
			}
		}
	
		public void cancel () {
			keepRunning = false;
		}
	
		/**
		 * Throws on the first unmet requirement in this order: a box ticked, then an old path,
		 * then a new path; the message becomes the error dialog's text.
		 */
		private void init()  throws Exception {
			if (!contactRepertoire.isSelected() && !contactBiography.isSelected() && 
				!contactRider.isSelected() && !eventRelatedDocument.isSelected()) {
				throw new Exception("Select one or more paths to change");
			} else if (oldPath.getText().equals("")) {
				throw new Exception("Enter an old path to change");
			} else if (newPath.getText().equals("")) {
				throw new Exception("Enter a new path to change to");
			}
		}
	    
		/**
		 * Change filepaths
		 * 
		 * @throws	Exception	Query exception occurred
		 */
		private void changeFilepaths() throws Exception {
			// Works in three phases: count the rows both loops will visit, rewrite and write back
			// each contact and then each event row, and finally commit once or roll back. The
			// row-reading queries use db_statement2, while the counts and updates use
			// db_statement.
			String query = "";
			
			//get number of records
			numberOfRecords = 0;
			recordCount = 0;
			// Contacts are counted once if any of the three contact boxes is ticked, matching the
			// single pass below that visits each such contact once.
			if (contactRepertoire.isSelected() || contactBiography.isSelected() || 
				contactRider.isSelected()) {
				//count contacts
				query = " select count(*)" +
						" from   tblContact" +
						" where  ContactType = 3";
				try {
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next()) {
						int num = resultSet.getInt(1);
						numberOfRecords = numberOfRecords + num;
					}
					resultSet.close();
				} catch (SQLException ex) {			
					// SQL failures are rewrapped with the SQL state and vendor error code added to
					// the message the user sees.
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				} catch (Exception ex) {
					throw ex;
				}
			}
			// Every event row is counted, because the event pass below visits all of them.
			if (eventRelatedDocument.isSelected()) {
				//count events
				query = " select count(*)" +
						" from   tblEvent";
				try {
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next()) {
						int num = resultSet.getInt(1);
						numberOfRecords = numberOfRecords + num;
					}
					resultSet.close();
				} catch (SQLException ex) {			
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				} catch (Exception ex) {
					throw ex;
				}
			}
			//process contact repertoires, biographies and riders
			if (contactRepertoire.isSelected() || contactBiography.isSelected() || 
				contactRider.isSelected()) {
				// The tabs after the column names are only whitespace inside the SQL text.
				query = " select ID,\t" +
						" Repertoire,\t" +
						" Biography,\t" +
						" Rider" +
						" from   tblContact" +
						" where  ContactType = 3";
				try {
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
					// Every contact row is written back even if nothing matched, so unticked or
					// non-matching columns are stored again as their trimmed values.
					while (resultSet.next()) {
						long contactID = resultSet.getLong(1);
						String repertoire = resultSet.getString(2);
						String biography = resultSet.getString(3);
						String rider = resultSet.getString(4);
						//strip out leading and trailing white spaces
						if (repertoire != null) {
							repertoire = repertoire.trim();
						}
						if (biography != null) {
							biography = biography.trim();
						}
						if (rider != null) {
							rider = rider.trim();
						}
						// The prefix test runs on the trimmed value, so leading spaces in the
						// stored text do not block a match, and a value that trims to empty is
						// left as is.
						if (contactRepertoire.isSelected() && repertoire != null && !repertoire.equals("") &&
							repertoire.startsWith(oldPath.getText())) {
							repertoire = StringManager.replaceString(repertoire, oldPath.getText(), newPath.getText());
						}
						if (contactBiography.isSelected() && biography != null && !biography.equals("") &&
							biography.startsWith(oldPath.getText())) {
							biography = StringManager.replaceString(biography, oldPath.getText(), newPath.getText());
						}
						if (contactRider.isSelected() && rider != null && !rider.equals("") &&
							rider.startsWith(oldPath.getText())) {
							rider = StringManager.replaceString(rider, oldPath.getText(), newPath.getText());
						}
						// Non-null values are formatted by SQLStringFormat and quoted; a null
						// value stays null, and concatenating it produces the bare word null, so
						// that column is set to SQL NULL.
						if (repertoire != null) {
							repertoire = "'" + StringManager.SQLStringFormat(repertoire) + "'";
						}
						if (biography != null) {
							biography = "'" + StringManager.SQLStringFormat(biography) + "'";
						}
						if (rider != null) {
							rider = "'" + StringManager.SQLStringFormat(rider) + "'";
						}
						//update contact record
						String update = " update tblContact" +
								 		" set    Repertoire = " + repertoire + "," +
								 		"        Biography = " + biography + "," +
								 		"        Rider = " + rider + 
								 		" where  ID = " + contactID;
						// The update runs before the stop check, so the row in hand when Cancel is
						// pressed is written but not counted.
						DatabaseManager.executeUpdate("db_statement", update);
						//stop running?
						if (!keepRunning) {
							break;
						}
						// The count and bar are advanced only for rows processed while the flag
						// was still set.
						recordCount++;
						setProgress();
						// sleep(0, 1) pauses the worker for a very short time between rows, giving
						// other threads a chance to run.
						ChangeFilepathsThread.sleep(0, 1);
					}
					resultSet.close();
				} catch (SQLException ex) {	
					//roll back
					try {
						// A failure during rollback is ignored, so the error reported is the one
						// that caused it.
						DatabaseManager.rollback("db");
					} catch (Exception exception) {
					}
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				} catch (Exception ex) {
					//roll back
					try {
						DatabaseManager.rollback("db");
					} catch (Exception exception) {
					}
					throw ex;
				}
			}
			//process event related documents
			if (eventRelatedDocument.isSelected() && keepRunning == true) {
				query = " select ID," +
						"        RelatedDocumentDirectory" +
						" from   tblEvent";
				try {
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
					while (resultSet.next()) {
						long eventID = resultSet.getLong(1);
						String relatedDocumentDirectory = resultSet.getString(2);
						//strip out leading and trailing white spaces
						if (relatedDocumentDirectory != null) {
							relatedDocumentDirectory = relatedDocumentDirectory.trim();
						}
						if (eventRelatedDocument.isSelected() && relatedDocumentDirectory != null && !relatedDocumentDirectory.equals("") &&
							relatedDocumentDirectory.startsWith(oldPath.getText())) {
							relatedDocumentDirectory = StringManager.replaceString(relatedDocumentDirectory, oldPath.getText(), newPath.getText());
						}
						if (relatedDocumentDirectory != null) {
							relatedDocumentDirectory = "'" + StringManager.SQLStringFormat(relatedDocumentDirectory) + "'";
						}
						//update event record
						String update = " update tblEvent" +
								 		" set    RelatedDocumentDirectory = " + relatedDocumentDirectory + 
								 		" where  ID = " + eventID;
						// As in the contact pass, each event row is written back whether or not
						// its directory changed.
						DatabaseManager.executeUpdate("db_statement", update);
						//stop running?
						if (!keepRunning) {
							break;
						}
						recordCount++;
						setProgress();
						ChangeFilepathsThread.sleep(0, 1);
					}
					resultSet.close();
				} catch (SQLException ex) {	
					//roll back
					try {
						DatabaseManager.rollback("db");
					} catch (Exception exception) {
					}
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				} catch (Exception ex) {
					//roll back
					try {
						DatabaseManager.rollback("db");
					} catch (Exception exception) {
					}
					throw ex;
				}
			}
			// The commit runs only when neither pass was stopped, and changeComplete is reached
			// only on this path.
			if (keepRunning == true) {
				//commit
				try {
					DatabaseManager.commit("db");
				} catch (SQLException ex) {	
					//rollback
					try {
						DatabaseManager.rollback("db");
					} catch (Exception exception) {
					}
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				} catch (Exception ex) {
					//roll back
					try {
						DatabaseManager.rollback("db");
					} catch (Exception exception) {
					}
					throw ex;
				}
				changeComplete();
			} else {
				// A cancelled run rolls back the updates issued since the last commit and shows no
				// completion message.
				try {
					//roll back
					DatabaseManager.rollback("db");
				} catch (Exception e) {
				}
			}
		}
	}
}
