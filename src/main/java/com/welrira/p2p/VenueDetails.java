/*
 * Runs a dialog for adding or viewing one venue, wrapping a Venue panel with Ok and Cancel
 * buttons. add() or find(rowID, venueID) sets the mode and identifiers, builds a new dialog,
 * initialises the panel, clears or loads it and shows the dialog. Ok, or a Yes to the save prompt
 * when closing with changes, saves through the panel, commits, and then reports the venue to the
 * parent by calling its venueSaved or venueAdded method through reflection. The parent must
 * declare those methods publicly with the exact wrapper parameter types used here.
 */
package com.welrira.p2p;

import com.welrira.utils.EscapeDialog;

import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

public class VenueDetails
{
	/**
	 * Mode chooses which parent callback okayAction makes after a save.
	 */
	private static final byte mode_ADD = 0;
	private static final byte mode_VIEW = 1;
  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private Object parent;
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Dialog component members
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private EscapeDialog dialog;
  /**
   * Created once and reused by every dialog that createDialog builds.
   */
  private javax.swing.JButton okay = new javax.swing.JButton("Ok");
  private javax.swing.JButton cancel = new javax.swing.JButton("Cancel");
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Component members
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private Venue venueDetails;
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Other members
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private long venueID = 0;
  /**
   * Passed unchanged to the parent's venueSaved; it is 0 in add mode.
   */
  private int rowID = 0;
	private byte mode;
  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Class constructor
   * 
   */
  public VenueDetails(Object parent)
  {
    this.parent = parent;
		// One Venue panel, given this controller, serves every dialog; each createDialog places it
		// in the new dialog's content pane.
		venueDetails = new Venue(this);
  }
  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method add
	 * 
	 * 
	 */
	public void add()
	{
    // Both identifiers are reset so values from an earlier find() do not carry over into an add.
    rowID = 0;
		venueID = 0;
		mode = mode_ADD;
		// The dialog is built before init and clear so the panel is in place, and the data is
		// ready before the dialog becomes visible.
		createDialog();
		init();
		venueDetails.clear();
		dialog.setVisible(true);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method find
	 * 
   * @param   rowID
	 * @param   venueID
	 * 
	 * @throws   Exception
	 * 
	 */
	public void find(int rowID, long venueID)
	throws Exception
	{
    this.rowID = rowID;
		this.venueID = venueID;
		mode = mode_VIEW;
		createDialog();
		init();
		// An exception from loading propagates out of find() before the dialog is shown.
		venueDetails.find(this.venueID);
		dialog.setVisible(true);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method createDialog
	 * 
	 * 
	 */
	private void createDialog()
	{
		///////////////////////////////////////////////////////////////////////////////////////////
		// Create the main dialog
		///////////////////////////////////////////////////////////////////////////////////////////
		dialog = new EscapeDialog(Params.frame, "Venue Details", false);
    // windowClosing runs when the user closes the window; windowClosed runs after any dispose,
    // such as Cancel or a completed Ok, and asks again whenever the panel still reports changes.
    dialog.addWindowListener(new java.awt.event.WindowAdapter()
																	 {	
																			public void windowOpened(WindowEvent e)
																			{
																				// Puts keyboard focus in the venue panel once the
																				// window appears.
																				venueDetails.requestFocus();
																			}
																			public void windowClosing(WindowEvent e)
																			{
																				if (modified() == true)
																				{
																					int option = JOptionPane.showConfirmDialog(dialog, 
																																										 "Do you want to save the changes made",
																																										 "Save Changes",
																																										 JOptionPane.YES_NO_OPTION,
																																										 JOptionPane.QUESTION_MESSAGE);
																					// Yes saves and disposes through okayAction; No lets
																					// the close go ahead with the changes left unsaved.
																					if (option == JOptionPane.YES_OPTION)
																						okayAction();
																				}
																			}
																			public void windowClosed(WindowEvent e)
																			{
																				if (modified() == true)
																				{
																					int option = JOptionPane.showConfirmDialog(dialog, 
																																										 "Do you want to save the changes made",
																																										 "Save Changes",
																																										 JOptionPane.YES_NO_OPTION,
																																										 JOptionPane.QUESTION_MESSAGE);
																					if (option == JOptionPane.YES_OPTION)
																						okayAction();
																				}
																			}
																 });
		///////////////////////////////////////////////////////////////////////////////////////////
		// Create the control panel buttons
		///////////////////////////////////////////////////////////////////////////////////////////
		okay.setMnemonic('O');
		okay.setPreferredSize(new java.awt.Dimension(80, 25));
		okay.addActionListener(new java.awt.event.ActionListener()
												   {
											       public void actionPerformed(java.awt.event.ActionEvent ae)
           			 							 {
														okayAction();
           			 							 }
												   });
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new java.awt.Dimension(80, 25));
		cancel.addActionListener(new java.awt.event.ActionListener()
														 {
													     public void actionPerformed(java.awt.event.ActionEvent ae)
           			          			 {
													 				// Disposes without saving; any save prompt then
													 				// comes from windowClosed.
													 				dialog.dispose();
           			          			 }
														 });
		///////////////////////////////////////////////////////////////////////////////////////////
		// Create panel of control buttons
		///////////////////////////////////////////////////////////////////////////////////////////
    javax.swing.JPanel buttonPanel = new javax.swing.JPanel();
		// Two rows with zero columns stack Ok above Cancel with a 5-pixel gap.
		buttonPanel.setLayout(new java.awt.GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		///////////////////////////////////////////////////////////////////////////////////////////
		// Create panel of controls
		///////////////////////////////////////////////////////////////////////////////////////////
    javax.swing.JPanel controlPanel = new javax.swing.JPanel();
		controlPanel.setLayout(new java.awt.BorderLayout(5, 5));
		// NORTH keeps the buttons at their preferred size at the top of the side panel.
		controlPanel.add(buttonPanel, java.awt.BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		///////////////////////////////////////////////////////////////////////////////////////////
		// Setup the dialog
		///////////////////////////////////////////////////////////////////////////////////////////
		dialog.getContentPane().add(venueDetails, java.awt.BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, java.awt.BorderLayout.EAST);
		dialog.pack();
		///////////////////////////////////////////////////////////////////////////////////////////
		//	Set the position of the dialog
		///////////////////////////////////////////////////////////////////////////////////////////
		java.awt.Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres the dialog on the frame: a frame at (100, 50) sized 800 by 600 and a dialog of
		// 400 by 300 give offsets of 200 and 150 and a position of (300, 200).
		int translateX = frameWidth/2 - dialogWidth/2;
		int translateY = frameHeight/2 - dialogHeight/2;
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method init
	 * 
	 * 
	 */
	private void init()
	{
	  venueDetails.init();
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method modified
	 * 
	 * @return modified
	 * 
	 */
	private boolean modified()
	{
		boolean modifiedFlag = false;

		// Delegates to the venue panel; the dialog tracks no changes of its own.
		if (venueDetails.modified() == true)
			modifiedFlag = true;
		return modifiedFlag;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method okayAction
	 * 
	 * 
	 */
	private void okayAction()
	{
		try
		{
			// Save and commit come first, so the parent is only told about a venue that has been
			// stored.
			save();
	    if (mode == mode_VIEW)
	      venueSaved();
	    if (mode == mode_ADD)
	      venueAdded();
			// Only reached when saving and the callback both succeed; otherwise the dialog stays
			// open with the error shown.
			dialog.dispose();
	  }
	  catch(Exception ex)
	  {
	    // A callback exception arrives after the commit, so the stored venue remains while the
	    // dialog stays open.
	    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), 
	                                  "Error",
	                                  JOptionPane.ERROR_MESSAGE);
	  }
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method save
	 * 
	 * @throws   Exception
	 * 
	 */
	private void save()
	throws Exception
	{
		try
		{
			// venueID takes the value returned by Venue.save, which the callbacks then pass to the
			// parent.
			venueID = venueDetails.save();
      DatabaseManager.commit("db");
		}
		catch(SQLException ex)
		{
      // Rollback errors are ignored so the save error is the one thrown.
      try{DatabaseManager.rollback("db");}catch(Exception ex1){}
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+
													"Database error code:"+ex.getErrorCode());
		}
		catch(Exception ex)
		{
      try{DatabaseManager.rollback("db");}catch(Exception ex1){}
			throw ex;
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method venueSaved
	 * 
	 * 
	 * @throws   Exception
	 * 
	 */
	public void venueSaved()
	throws Exception
 	{
    try
    {
      // getMethod matches these types exactly and only among public methods, so a parent declaring
      // venueSaved with int or long parameters would not be found.
      Class [] parameterTypes = {Integer.class, Long.class, Integer.class, String.class, Address.class,
                                 String.class, String.class, String.class};
      // Arguments follow the order of parameterTypes: row, venue id, type, name, address, first
      // email address, first phone number, fax number.
      Object [] arguments = {new Integer(rowID), new Long(venueID), new Integer(venueDetails.getVenueType()),
														 venueDetails.getName(), venueDetails.getAddress(), 
														 venueDetails.getEmailAddress1(), venueDetails.getPhoneNumber1(), 
														 venueDetails.getFaxNumber()};
      Method venueSavedMethod = parent.getClass().getMethod("venueSaved", parameterTypes);
      venueSavedMethod.invoke(parent, arguments);
    }
    catch(NoSuchMethodException ex)
    {
      throw new Exception("No venueSaved method found");
    }
    catch(IllegalAccessException ex)
    {
      throw new Exception("The venueSaved method could not be accessed");
    }
    catch(InvocationTargetException ex)
    {
      // Unwraps the reflection wrapper so the parent's own exception, and its message, reach
      // okayAction.
      throw (Exception)ex.getCause();
    }
 	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method venueAdded
	 * 
	 * 
	 * @throws   Exception
	 * 
	 */
	public void venueAdded()
	throws Exception
 	{
    try
    {
      // Same contract as venueSaved but without the row index, since an added venue has no row
      // yet.
      Class [] parameterTypes = {Long.class, Integer.class, String.class, Address.class, String.class, 
                                 String.class, String.class};
      Object [] arguments = {new Long(venueID), new Integer(venueDetails.getVenueType()),
														 venueDetails.getName(), venueDetails.getAddress(), 
														 venueDetails.getEmailAddress1(), venueDetails.getPhoneNumber1(), 
														 venueDetails.getFaxNumber()};
      Method venueAddedMethod = parent.getClass().getMethod("venueAdded", parameterTypes);
      venueAddedMethod.invoke(parent, arguments);
    }
    catch(NoSuchMethodException ex)
    {
      throw new Exception("No venueAdded method found");
    }
    catch(IllegalAccessException ex)
    {
      throw new Exception("The venueAdded method could not be accessed");
    }
    catch(InvocationTargetException ex)
    {
      // Rethrows the exception raised inside the parent's venueAdded.
      throw (Exception)ex.getCause();
    }
 	}
}
