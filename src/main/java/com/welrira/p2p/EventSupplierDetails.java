package com.welrira.p2p;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal-less dialog wrapper for one event supplier. The parent object is reached only by
 * reflection, so it must expose public methods named eventSupplierSaved, eventSupplierAdded and
 * dialogClosed with the exact boxed parameter types used below, or saving and closing fail at run
 * time.
 */
public class EventSupplierDetails
{
	// Permissible modes for window
	private static final byte mode_ADD = 0;
	private static final byte mode_VIEW = 1;
	
	private Object parent;
	private JFrame parentFrame;
	
	private long eventID;
	
	// GUI components
	private EscapeDialog dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private EventSupplier eventSupplierDetails;
	/**
	 * Zero means no supplier has been saved yet, as in add mode.
	 */
	private int eventSupplierID = 0;

	// Row ID in parent's table that details have been taken from
	// This is passed back to refresh the same table row when the data is
	// amended
	private int rowID = 0;

	// Defines the mode of this summary window
	private byte mode;

	// Indicates whether to check for modification when closing
	private boolean checkModified = true;

	
	/**
	 * Uses the application's shared Params.frame as the owner and centring reference.
	 */
	public EventSupplierDetails(Object parent, long eventID)
	{
		this.parent = parent;
		parentFrame = Params.frame;
		this.eventID = eventID;
		
		eventSupplierDetails = new EventSupplier(this, this.eventID);
	}
	
	
	public EventSupplierDetails(Object parent, JFrame parentFrame, long eventID)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.eventID = eventID;
	
		eventSupplierDetails = new EventSupplier(this, this.eventID);
	}

	
	/**
	 * Initiate and display the summary window in add new layout.
	 */
	public void add() throws Exception
	{
		rowID = 0;
		eventSupplierID = 0;
		mode = mode_ADD;

		// Create and initialise the dialog
		createDialog();
		init();

		// The fields are cleared after init so that the defaults read from tblEvent below are not
		// wiped out.
		eventSupplierDetails.clear();

		// Times and commission rate of the event
		LightDateTimeField accessTime = new LightDateTimeField();
		LightDateTimeField setByTime = new LightDateTimeField();
		LightDateTimeField startTime = new LightDateTimeField();
		LightDateTimeField finishTime = new LightDateTimeField();
		float commissionRate;

		// eventID is concatenated into the SQL. It is a long, so only digits, possibly with a
		// minus sign, can appear.
		String query = " select" +
						" AccessTime," +
						"\t SetByTime," +
						"\t StartTime," +
						"\t FinishTime," +
						"\t CommissionRate" +
						" from" +
						"\t tblEvent" +
						" where" +
						"\t ID = " + eventID;
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					
			// With no row for eventID, nothing is set from the database and the dialog opens with
			// cleared fields.
			if (resultSet.next())
			{
				accessTime.setDateTime(resultSet.getTimestamp(1));
				setByTime.setDateTime(resultSet.getTimestamp(2));
				startTime.setDateTime(resultSet.getTimestamp(3));
				finishTime.setDateTime(resultSet.getTimestamp(4));
				commissionRate = resultSet.getFloat(5);
				
				// An empty text means the column was null, and the matching time is left unset.
				// Otherwise the time is shown as zero-padded HH:mm, for example 9:05 becomes
				// "09:05".
				if (!accessTime.getText().equals(""))
				{
					eventSupplierDetails.setAccessTime(StringManager.padStringLeft("" + accessTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + accessTime.getDateTime().get(Calendar.MINUTE), 2, '0'));
				}
				
				if (!setByTime.getText().equals(""))
				{
					eventSupplierDetails.setSetByTime(StringManager.padStringLeft("" + setByTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + setByTime.getDateTime().get(Calendar.MINUTE), 2, '0'));
				}
				
				if (!startTime.getText().equals(""))
				{
					eventSupplierDetails.setStartTime(StringManager.padStringLeft("" + startTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + startTime.getDateTime().get(Calendar.MINUTE), 2, '0'));
				}
				
				if (!finishTime.getText().equals(""))
				{
					eventSupplierDetails.setFinishTime(StringManager.padStringLeft("" + finishTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + finishTime.getDateTime().get(Calendar.MINUTE), 2, '0'));
				}

				eventSupplierDetails.setCommissionRate(commissionRate);				
			}
			
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// The SQL state and vendor error code are folded into the message because callers only
			// display getMessage.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// Show the dialog
		dialog.setVisible(true);
	}// add()


	/**
	 * Initiate and display the summary window in view/edit layout
	 */
	public void find(int rowID, int eventSupplierID) throws Exception
	{
		this.rowID = rowID;
		this.eventSupplierID = eventSupplierID;
		mode = mode_VIEW;

		// Commission rate
		float commissionRate;

		// Only the commission rate is read here. The other details come from
		// eventSupplierDetails.find below.
		String query = " select" +
						" CommissionRate" +
						" from" +
						"\t tblEvent" +
						" where" +
						"\t ID = " + eventID;
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					
			if (resultSet.next())
			{
				commissionRate = resultSet.getFloat(1);

				eventSupplierDetails.setCommissionRate(commissionRate);				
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
		
		// Create and initialise the dialog
		createDialog();
		init();

		eventSupplierDetails.find(this.eventSupplierID);
		
		// Show the dialog
		dialog.setVisible(true);
	}// find()
	
	
	/**
	 * Create the dialog containing the event supplier details and on the
	 * right of the details display the OK and Cancel buttons
	 */
	private void createDialog()
	{
		// Built fresh on every add or find. Because the OK and Cancel buttons are fields, each
		// call adds another listener to them.
		dialog = new EscapeDialog(parentFrame, "Event Supplier Details", false);

		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				eventSupplierDetails.requestFocus();
			}

			/**
			 * Check for modification and ask for any outstanding changes to
			 * be saved before closing
			 */
			public void windowClosing(WindowEvent e)
			{
                // With checkModified false the close request is ignored, so the window only goes
                // away through one of the dispose calls below.
                if (checkModified)
				{
					if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    
                        if (option == JOptionPane.YES_OPTION)
                        {
                            // Save the changes
                            okayAction(true);
                        }// if
                        else
                        {
            				// Roll back any changes made to the database
            				try
            				{
            					// A failed rollback is ignored so the window can still close.
            					DatabaseManager.rollback("db");
            				}
            				catch (Exception ex)
            				{
            					// Do nothing
            				}

							// Cleared before dispose so that windowClosed, which fires as a result
							// of dispose, does not prompt a second time.
							checkModified = false;
							dialog.dispose();
        					dialogClosed();
                        }// else
                    }
                    else
                    {
						checkModified = false;
						dialog.dispose();
                        dialogClosed();
                    }// else
                }// if
            }// windowClosing()

			/**
			 * The window has closed and action may be needed
			 */
			public void windowClosed(WindowEvent e)
			{
                // This repeats the windowClosing check. Every close path sets checkModified to
                // false before dispose, so it only acts when the window is closed without passing
                // through one of them, and dialogClosed is then still reported.
                if (checkModified)
                {
                	if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    
                        if (option == JOptionPane.YES_OPTION)
                        {
                            // Save the changes
                            okayAction(true);
                        }// if
                        else
                        {
            				// Roll back any changes made to the database
            				try
            				{
            					DatabaseManager.rollback("db");
            				}
            				catch (Exception ex)
            				{
            					// Do nothing
            				}

							checkModified = false;
							dialog.dispose();
        					dialogClosed();
                        }// else
                    }
                    else
                    {
						checkModified = false;
						dialog.dispose();
                        dialogClosed();
                    }// else
                }// if
			}// windowClosed()
		});


		// OK button
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Save the changes and dispose of the window
				okayAction(true);
			}
		});

		// Cancel button
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (checkModified)
				{
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

						if (option == JOptionPane.YES_OPTION)
						{
							// Save the changes
							okayAction(true);
						}// if
						else
						{
							// Roll back any changes made to the database
							try
							{
								DatabaseManager.rollback("db");
							}
							catch (Exception ex)
							{
								// Do nothing
							}

							checkModified = false;
							dialog.dispose();
							dialogClosed();
						}// else
					}
					else
					{
						checkModified = false;
						dialog.dispose();
						dialogClosed();
					}// else
				}// if	
			}// actionPerformed()
		});

		// Layout the button panel
		JPanel buttonPanel = new JPanel();
		// Two rows with five pixels of vertical gap stack OK above Cancel.
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);

		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Layout the dialog
		dialog.getContentPane().add(eventSupplierDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// pack must come before the dialog's size is read for centring, since width and height are
		// zero until then.
		dialog.pack();

		// Centre the dialog over the parent frame
		Point point = parentFrame.getLocation();
		int h = parentFrame.getHeight();
		int w = parentFrame.getWidth();
		int dh = dialog.getHeight();
		int dw = dialog.getWidth();
		int dx = w/2 - dw/2;
		int dy = h/2 - dh/2;

		point.translate(dx, dy);
		dialog.setLocation(point);
	}// createDialog()
	
	
	private void init()
	{
		eventSupplierDetails.init();
	}// init()


	private boolean modified()
	{
		boolean modifiedFlag = false;
		
		if (eventSupplierDetails.modified())
		{
			modifiedFlag = true;
		}// if
		
		return modifiedFlag;
	}// modified()


	/**
	 * Public entry point callable by reflection with a boxed flag. It forwards to the private
	 * overload before updating the event ID, so the save runs first.
	 */
	public void okayAction(Boolean dispose)
	{
		okayAction(dispose.booleanValue());
		eventSupplierDetails.setEventID(eventID);
	}

	
	/**
	 * Save the changes and either dispose of the dialog or switch to view
	 * mode.
	 */
	private void okayAction(boolean dispose)
	{
		try
		{
			save();
			
			// These two checks are separate ifs, not else-if, but since mode is only changed after
			// both have run, exactly one of them fires per save.
			if (mode == mode_VIEW)
			{
				eventSupplierSaved();
			}// if
			
			// After the first save in add mode, a call with dispose false switches to view mode,
			// so a second save goes through eventSupplierSaved with the rowID returned here rather
			// than adding another row.
			if (mode == mode_ADD)
			{
				rowID = eventSupplierAdded();
			}
			
			if (dispose)
			{
				dialog.dispose();
			}// if
			else
			{
				mode = mode_VIEW;
			}// else
		}// try
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}// catch
	}// okayAction()


	private void save() throws Exception
	{
		try
		{
			// The ID returned by the panel's save replaces the stored one, so in add mode it holds
			// the new key before the parent is notified.
			eventSupplierID = eventSupplierDetails.save();
		}// try 
		catch (SQLException ex)
		{
			// Roll back any changes made to the database
			try
			{
				// Any failure rolls back on the "db" connection before the exception is passed on,
				// so no partial supplier row is left behind.
				DatabaseManager.rollback("db");
			}// try 
			catch (Exception e)
			{
				// Do nothing
			}// catch

			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}// catch 
		catch (Exception ex)
		{
			// Roll back any changes made to the database
			try
			{
				DatabaseManager.rollback("db");
			}// try 
			catch (Exception e)
			{
				// Do nothing
			}// catch

			throw ex;
		}// catch
	}// save()
	
	
	/**
	 * Use reflection to notify the parent that the event supplier has been
	 * saved and its summary table needs to be refreshed
	 */
	public void eventSupplierSaved() throws Exception
	{
		try
		{
			Class[] parameterTypes = {Integer.class, Integer.class, String.class, String.class, String.class, Integer.class, String.class};
			Object[] arguments = {new Integer(rowID), new Integer(eventSupplierID), 
				eventSupplierDetails.getDescription(),
				eventSupplierDetails.getSupplier().getName(), 
				eventSupplierDetails.getSupplier().getCompanyOrganisationName(), 
				new Integer(eventSupplierDetails.getSupplierQuoteStatusID()),
				eventSupplierDetails.getSupplierQuoteStatusName()};

			Method eventSupplierSavedMethod = parent.getClass().getMethod("eventSupplierSaved", parameterTypes);

			eventSupplierSavedMethod.invoke(parent, arguments);
		}// try
		catch (NoSuchMethodException e)
		{
			throw new Exception("No eventSupplierSaved method found");
		}// catch
		catch (IllegalAccessException e)
		{
			throw new Exception("The eventSupplierSaved method could not be accessed");
		}// catch
		catch (InvocationTargetException e)
		{
			// The cause is cast to Exception, so an Error or other non-Exception throwable raised
			// inside the parent's method turns into a ClassCastException instead of being passed
			// on unchanged.
			throw (Exception) e.getCause();
		}// catch
	}// eventSupplierSaved()
	
	
	/**
	 * Use reflection to notify the parent that the event supplier has been
	 * added and its summary table needs to be refreshed
	 */
	public int eventSupplierAdded() throws Exception
	{
		try
		{
			Class[] parameterTypes = {Integer.class, String.class, String.class, String.class, Integer.class, String.class};
			Object[] arguments = {new Integer(eventSupplierID), 
				eventSupplierDetails.getDescription(),
				eventSupplierDetails.getSupplier().getName(), 
				eventSupplierDetails.getSupplier().getCompanyOrganisationName(), 
				new Integer(eventSupplierDetails.getSupplierQuoteStatusID()),
				eventSupplierDetails.getSupplierQuoteStatusName()};

			Method eventSupplierAddedMethod = parent.getClass().getMethod("eventSupplierAdded", parameterTypes);

			// The parent returns the table row of the new entry as an Integer; it becomes rowID so
			// later saves refresh that same row. A null return would throw here and the failure
			// would be reported through okayAction's error message.
			return ((Integer) eventSupplierAddedMethod.invoke(parent, arguments)).intValue();
		}// try
		catch (NoSuchMethodException e)
		{
			throw new Exception("No eventSupplierAdded method found");
		}// catch
		catch (IllegalAccessException e)
		{
			throw new Exception("The eventSupplierAdded method could not be accessed");
		}// catch
		catch (InvocationTargetException e)
		{
			throw (Exception) e.getCause();
		}// catch
	}// eventSupplierAdded()
	
	
	/**
	 * Use reflection to notify the parent that the contracts need to be
	 * refreshed
	 */
	public void refreshContracts() throws Exception
	{
		try
		{
			// Null parameter types and arguments select and call the no-argument method.
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method refreshContractsMethod = parent.getClass().getMethod("refreshContracts", parameterTypes);

			refreshContractsMethod.invoke(parent, arguments);
		}// try
		catch (NoSuchMethodException e)
		{
			throw new Exception("No refreshContracts method found");
		}// catch
		catch (IllegalAccessException e)
		{
			throw new Exception("The refreshContracts method could not be accessed");
		}// catch
		catch (InvocationTargetException e)
		{
			throw (Exception) e.getCause();
		}// catch
	}// refreshContracts()
	
	
	/**
	 * Use reflection to notify the parent that the related files need to be
	 * refreshed
	 */
	public void refreshRelatedFiles() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
				
			Method refreshRelatedFilesMethod = parent.getClass().getMethod("refreshRelatedFiles", parameterTypes);
	
			refreshRelatedFilesMethod.invoke(parent, arguments);
		}// try
		catch (NoSuchMethodException e)
		{
			throw new Exception("No refreshRelatedFiles method found");
		}// catch
		catch (IllegalAccessException e)
		{
			throw new Exception("The refreshRelatedFiles method could not be accessed");
		}// catch
		catch (InvocationTargetException e)
		{
			throw (Exception) e.getCause();
		}// catch
	}// refreshRelatedFiles()
	
	
	/**
	 * Use reflection to pass the related files directory to the parent
	 */
	public void setRelatedFilesDirectory(File relatedFilesDirectory) throws Exception
	{
		try
		{
			Class[] parameterTypes = {File.class};
			Object[] arguments = {relatedFilesDirectory};

			Method setRelatedFilesDirectoryMethod = parent.getClass().getMethod("setRelatedFilesDirectory", parameterTypes);

			setRelatedFilesDirectoryMethod.invoke(parent, arguments);
		}// try
		catch (NoSuchMethodException e)
		{
			throw new Exception("No setRelatedFilesDirectory method found");
		}// catch
		catch (IllegalAccessException e)
		{
			throw new Exception("The setRelatedFilesDirectory method could not be accessed");
		}// catch
		catch (InvocationTargetException e)
		{
			throw (Exception) e.getCause();
		}// catch
	}// setRelatedFilesDirectory()


	/**
	 * Use reflection to notify the parent that the caller's window has
	 * been closed
	 */
	private void dialogClosed()
	{
		// Failures are only printed here, because this runs from window and button events where
		// there is no caller to report them to.
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
				
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
	
			dialogClosedMethod.invoke(parent, arguments);
		}// try
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}// catch
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}// catch
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}// catch
	}// dialogClosed()
}// EventSupplierDetails
