package com.welrira.p2p;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * A class which creates a window to allow the user to create, browse and
 * edit details of an Item belonging to a particular event
 */
public class EventItemDetails {

	/**
	 * Must declare a public no-argument dialogClosed() method, which is called by reflection when
	 * this window closes.
	 */
	private Object parent;
	private JFrame parentFrame;
	private long eventID;
	private JFrame dialog;
	private JButton okay = new JButton("Ok"), cancel = new JButton("Cancel");
	private EventItems eventItemDetails;
	/**
	 * Cleared once a close path has run so the closing and closed handlers do not prompt or notify
	 * the parent a second time.
	 */
	private boolean checkModified = true;

	/**
	 * Constructor to accept a parent component and an eventID
	 * 
	 * @param parent
	 *            Object
	 * @param eventID
	 *            long
	 */
	public EventItemDetails(Object parent, long eventID) {
		this.parent = parent;
		parentFrame = Params.frame;
		this.eventID = eventID;
		// dialog is still null here; the window itself is only built later in createDialog().
		eventItemDetails = new EventItems(this, dialog, this.eventID);
	}

	/**
	 * Constructor to accept a parent component, its corresponding JFrame and the
	 * given eventID
	 * 
	 * @param parent
	 *            Object
	 * @param parentFrame
	 *            JFrame
	 * @param eventID
	 *            long
	 */
	public EventItemDetails(Object parent, JFrame parentFrame, long eventID) {
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.eventID = eventID;
		eventItemDetails = new EventItems(this, dialog, this.eventID);
	}

	/**
	 * This method creates a dialog window and initialize it with the details of the
	 * item corresponding to the event corresponding to the eventID stored
	 */
	public void find() throws Exception {
		// The dialog must exist before the panel is initialised and filled, and is only shown once
		// the data has been loaded.
		createDialog();
		init();
		eventItemDetails.find();
		dialog.setVisible(true);
	}

	/**
	 * This method sets the commission rate on the event items
	 */
	public void setCommissionRate(float commissionRate) {
		eventItemDetails.setCommissionRate(commissionRate);
	}

	/**
	 * This method creates a JFrame object and it initializes the dialog i.e. it
	 * initializes the basic required parameters of the dialog to its initial values
	 * 
	 */
	private void createDialog() {
		dialog = new JFrame("Event Item Details");
		dialog.setIconImage(Images.iconImage);
		// Closing is handled in windowClosing so unsaved changes can be offered for saving before
		// the window goes away.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				eventItemDetails.requestFocus();
			}

			public void windowClosing(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						// On Yes the window is only disposed if the save succeeds; on a failed
						// save it stays open with the error shown.
						if (option == JOptionPane.YES_OPTION)
							okayAction();
						else {
							checkModified = false;
							dialogClosed();
							dialog.dispose();
						}
					} else {
						checkModified = false;
						dialogClosed();
						dialog.dispose();
					}
				}
			}

			// Repeats the closing check in case the window is disposed without passing through
			// windowClosing while checkModified is still set.
			public void windowClosed(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION)
							okayAction();
						else {
							checkModified = false;
							dialogClosed();
							dialog.dispose();
						}
					} else {
						checkModified = false;
						dialogClosed();
						dialog.dispose();
					}
				}
			}
		});
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				okayAction();
			}
		});
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (modified()) {
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION)
						okayAction();
					else {
						checkModified = false;
						dialogClosed();
						dialog.dispose();
					}
				} else {
					checkModified = false;
					dialogClosed();
					dialog.dispose();
				}
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// The item panel fills the centre and the Ok/Cancel column sits on the east side; pack()
		// must run after both are added so the sizes read below are real.
		dialog.getContentPane().add(eventItemDetails, "Center");
		dialog.getContentPane().add(controlPanel, "East");
		dialog.pack();
		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres the dialog over the parent frame, e.g. a 800x600 frame and a 400x300 dialog give
		// an offset of (200, 150) from the frame's corner.
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	/**
	 * This method initializes the eventItemDetails
	 */
	private void init() {
		eventItemDetails.init();
	}

	/**
	 * This method returns true if Items details is modified
	 * 
	 * @return boolean modified
	 */
	private boolean modified() {
		boolean modifiedFlag = false;
		if (eventItemDetails.modified())
			modifiedFlag = true;
		return modifiedFlag;
	}

	/**
	 * This method handles the action when the Ok button is clicked and also it
	 * closes the dialog after making the required handlings.
	 */
	private void okayAction() {
		try {
			save();
			checkModified = false;
			dialogClosed();
			dialog.dispose();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * This method saves the contents in EventItems and commits them to the
	 * database, rolling back on failure
	 * 
	 * @exception Exception
	 */
	private void save() throws Exception {
		try {
			eventItemDetails.save();
			// Commit happens only after every item is saved, so a failure in either step leaves
			// nothing half written.
			DatabaseManager.commit("db");
		} catch (SQLException ex) {
			// Errors from the rollback itself are swallowed so the original failure is the one
			// reported.
			try {
				DatabaseManager.rollback("db");
			} catch (Exception e) {
			}
			// SQL failures are rewrapped with their SQL state and vendor error code added to the
			// message shown to the user.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			try {
				DatabaseManager.rollback("db");
			} catch (Exception e) {
			}
			throw ex;
		}
	}

	/**
	 * The event's related files folder has been set (already stored): pass it on to the event.
	 */
	public void setRelatedFilesDirectory(java.io.File relatedFilesDirectory) throws Exception {
		parent.getClass().getMethod("setRelatedFilesDirectory", java.io.File.class).invoke(parent, relatedFilesDirectory);
	}

	/**
	 * This calls a method to inform the parent component that the dialog is being
	 * closed.
	 */
	private void dialogClosed() {
		try {
			// Null parameter types and arguments select and invoke the no-argument overload.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed",
					parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}
