package com.welrira.p2p;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//==========================================================================================================================================================
/**
 * <p>
 * Title: <b>P2P User Details panel</b>
 * </p>
 * Panel for viewing and maintaining user details to be used by the P2P system
 */
//==========================================================================================================================================================
class UserDetails extends JPanel {

	
	private UserDetailsModel	userDetailsModel				= new UserDetailsModel();
	private JTable				userDetailsTable				= new JTable(userDetailsModel);
	private JScrollPane			userDetailsTableScrollPane		= new JScrollPane(userDetailsTable);
	private JButton				navigateBack;
	private JButton				navigateForward;
	private JLabel				navigateLabel					= new JLabel();
	/**
	 * This is a model column index from 0 to 3, matching the order-by branches in executeQuery.
	 * Any other value adds no order clause.
	 */
	private int					sortColumn						= 0;		// column number that the found
																			// records should be sorted by
	private String				sortDirection					= "asc";	// direction (asc/desc) of sort
	private JButton				voipParameters;
	private JButton				resetPassword;
	private FormattedTextField	userID							= new FormattedTextField(10);
	private Vector<Integer>		userTypeIDs						= new Vector<Integer>();
	private Vector<String>		userTypes						= new Vector<String>();
	// last key event
	private KeyEvent			lastKeyEvent;
	
//====================================================================================================================
	/**
	 * Constructor for user details panel
	 */
//====================================================================================================================
	UserDetails() {

		// get panel component sections
		JPanel filterPanel = setupFilterPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		
		// layout the panels
		Box workBox = Box.createVerticalBox();
		Box filterBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		filterBox.add(filterPanel);
		detailBox.add(userDetailsTableScrollPane);
		navigationBox.add(navigationPanel);
		
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
		// VOIP parameters button
		voipParameters = new JButton("VOIP");
		voipParameters.setEnabled(false);
		voipParameters.setMnemonic('V');
		voipParameters.setToolTipText("User's VOIP parameters");
		voipParameters.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				try {
					voipParameters();
				}
				catch(Exception ex) {					
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}				
			}	
		});

		// reset password button
		resetPassword = new JButton("Password");
		resetPassword.setEnabled(false);
		resetPassword.setMnemonic('A');
		resetPassword.setToolTipText("Reset the user's password");
		resetPassword.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				try {
					resetPassword();
				}
				catch(Exception ex) {					
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}				
			}	
		});

		// button panel
		JPanel buttonPanel = new JPanel();
		// Two rows, so the buttons stack vertically with a 3-pixel gap.
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 3));
		buttonPanel.add(voipParameters);
		buttonPanel.add(resetPassword);

		// default layout for the panel
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(gridbag);
		
		constraints.anchor = GridBagConstraints.NORTH;
		gridbag.setConstraints(workBox, constraints);
		add(workBox);
		
		// The constraints object is reused, so the button panel keeps the NORTH anchor and adds
		// these insets. The work box above has no insets.
		constraints.insets = new Insets(40, 10, 0, 0);
		gridbag.setConstraints(buttonPanel, constraints);
		add(buttonPanel);
		
	}
	
//====================================================================================================================
	/**
	 * Filter panel
	 */
//====================================================================================================================
	private JPanel setupFilterPanel() {
		
		JPanel filterPanel = new JPanel();
		
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		filterPanel.add(new JLabel("User ID: "));
		filterPanel.add(userID);
		
		return filterPanel;
		
	} // end setupFilterPanel

//====================================================================================================================
	/**
	 * Set up the results table
	 */
//====================================================================================================================
	private void resultsTable() {
		
		// set size of table
		userDetailsTable.setPreferredScrollableViewportSize(new Dimension(700, 350));

		setColumnSizes();
		setColumnCells();

		userDetailsTable.setShowHorizontalLines(false);

		// Allow table header to be clicked on for sorting columns
		JTableHeader th = userDetailsTable.getTableHeader();

		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Obtain the column that was clicked on
				TableColumnModel columnModel = userDetailsTable.getColumnModel();
				// A click outside any column gives -1, which convertColumnIndexToModel passes
				// through. The check below ignores it.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = userDetailsTable.convertColumnIndexToModel(viewColumn);

				// If it was a single click and the not the row header then find selected data
				if (e.getClickCount() == 1 && column != -1) {
					// If the column on which the click took place is the current sort column then we need to toggle the
					// sort direction.
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
						sortDirection = "asc";

					sortColumn = column;

					// Clear existing results and find the rows for the new search parameters
					find();
				}
			}
		});

	} // end resultsTable

//====================================================================================================================
	/**
	 * Results table navigation panel
	 */
//====================================================================================================================
	private JPanel setupNavigationPanel() {

		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Navigate back through the record sets
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					userDetailsModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					// Paging fires a structure change that clears the selection, so the first row
					// is selected again for the user actions.
					userDetailsTable.addRowSelectionInterval(0, 0);
					userDetailsTable.requestFocus();
					// firstRecordSetRow is 1 only on the first page, so that alone decides the
					// back button.
					if (userDetailsModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (userDetailsModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Navigate forward through the record sets
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					userDetailsModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					userDetailsTable.addRowSelectionInterval(0, 0);
					userDetailsTable.requestFocus();
					if (userDetailsModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (userDetailsModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}

			}
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
		
	} // end setupNavigationPanel

//====================================================================================================================
	/**
	 * Set the columns sizes of the various supporting tables
	 */
//====================================================================================================================
	private void setColumnSizes() {
		
		TableColumn column = null;

		// user ID
		column = userDetailsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);

		// user name
		column = userDetailsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(220);

		// user type
		column = userDetailsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100);

		// One drive root folder for user
		column = userDetailsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(300);

	} // end setColumnSizes

//====================================================================================================================
	/**
	 * Set the cell renderers/editors/tooltips of the various columns to be displayed in the results table
	 */
//====================================================================================================================
	private void setColumnCells() {

		// set up the table header
		TableCellRenderer headerRenderer = userDetailsTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("User Details");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		// user ID
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User ID");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		userDetailsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		TextField userID = new TextField();
		userID.setFont(userID.getFont().deriveFont(11.0f));
		CellEditor editor = new CellEditor(userID);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null)
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						// Consuming Tab stops the table's own Tab handling. The editor then moves
						// to the next column, 0 to 1 to 2 to 3 and back to 0, or backwards with
						// Shift.
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							// edit the previous cell
							editCell(userDetailsTable.getSelectedRow(), 3);
						}
						else {
							// edit the next cell
							editCell(userDetailsTable.getSelectedRow(), 1);
						}
						lastKeyEvent = null;
					}
			}
		});
		userDetailsTable.getColumnModel().getColumn(0).setCellEditor(editor);
		
		// user name
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User name");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		userDetailsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		
		TextField userName = new TextField();
		userName.setFont(userName.getFont().deriveFont(11.0f));
		editor = new CellEditor(userName);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null)
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							// edit the previous cell
							editCell(userDetailsTable.getSelectedRow(), 0);
						}
						else {
							// edit the next cell
							editCell(userDetailsTable.getSelectedRow(), 2);
						}
						lastKeyEvent = null;
					}
			}
		});
		userDetailsTable.getColumnModel().getColumn(1).setCellEditor(editor);
		
		// user type
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User type");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		userDetailsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		
		DropdownCellEditor dropdownCellEditor = new DropdownCellEditor(userTypes);
		dropdownCellEditor.getComponent().setFont(dropdownCellEditor.getComponent().getFont().deriveFont(11.0f));
		dropdownCellEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null)
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							// edit the previous cell
							editCell(userDetailsTable.getSelectedRow(), 1);
						}
						else {
							// edit the next cell
							editCell(userDetailsTable.getSelectedRow(), 3);
						}
						lastKeyEvent = null;
					}
			}
		});
		userDetailsTable.getColumnModel().getColumn(2).setCellEditor(dropdownCellEditor);
		
		// One drive root folder for user
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("One drive root folder");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		userDetailsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		
		TextField oneDriveRoot = new TextField();
		oneDriveRoot.setFont(oneDriveRoot.getFont().deriveFont(11.0f));
		editor = new CellEditor(oneDriveRoot);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null)
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							// edit the previous cell
							editCell(userDetailsTable.getSelectedRow(), 2);
						}
						else {
							// edit the next cell
							editCell(userDetailsTable.getSelectedRow(), 0);
						}
						lastKeyEvent = null;
					}
			}
		});
		userDetailsTable.getColumnModel().getColumn(3).setCellEditor(editor);
		
	} // end setColumnCells

//====================================================================================================================
	/**
	 * Scroll to a given row within a table
	 * <ul>
	 * <li>
	 * <b>row</b>: row to be shown: <i>integer</i>
	 * </ul>
	 */
//====================================================================================================================
	private void scrollRowToVisible(int row) {
		
		JViewport viewport = userDetailsTableScrollPane.getViewport();
		Rectangle rect = userDetailsTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
		
	} // end scrollRowToVisible

//====================================================================================================================
	/**
	 * Start editing on a cell of the table
	 * <ul>
	 * <li>
	 * <b>row</b>: row to be edited: <i>integer</i>
	 * <li>
	 * <b>column</b>: column to be edited: <i>integer</i>
	 * </ul>
	 */
//====================================================================================================================
	private void editCell(final int row, final int column) {
		
		// Runs later on the event queue, so the current key event and the ending edit finish
		// before the new cell starts editing.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				userDetailsTable.clearSelection();
				userDetailsTable.addRowSelectionInterval(row, row);
				userDetailsTable.editCellAt(row, column);
				userDetailsTable.requestFocus();
				// Column 2 holds a DropdownCellEditor. The cast for every other column expects its
				// editor to be a DefaultCellEditor.
				if (column == 2)
					((DropdownCellEditor)userDetailsTable.getCellEditor(row, column)).getComponent().requestFocus();
				else
					((DefaultCellEditor)userDetailsTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});

	} // end editCell
	
//====================================================================================================================
	/**
	 * Display the user's VOIP parameters in the open dialog
	 */
//====================================================================================================================
	private void voipParameters() throws Exception {

		// get user's ID
		final String userID = (String)userDetailsModel.getValueAt(userDetailsTable.getSelectedRow(), 0);

		// create dialog
		final EscapeDialog dialog = new EscapeDialog(Params.frame, "User VOIP Parameters", true);

		// create vars panel for user's parameters
		final UserVOIPParameters userVOIPParameters = new UserVOIPParameters(this, dialog);
		
		// load user's vars into panel
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e)	{
				try {
					// Loaded once the dialog window opens, so errors are shown over a visible
					// dialog.
					userVOIPParameters.find(userID);
				}
				catch (Exception ex) {					
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}				
			}
			public void windowClosing(WindowEvent e) {}
			public void windowClosed(WindowEvent e) {}
		});
		
		// dialog button controls
		JButton okay = new JButton("Okay");
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					userVOIPParameters.save(userID);
					// The dialog closes only after a successful save. On failure it stays open
					// with the edits.
					dialog.dispose();
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}	
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (userVOIPParameters.modified()) {
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION) {
						try {
							userVOIPParameters.save(userID);
							dialog.dispose();
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}	
					}
					else {
						// re-load vars from database
						userVOIPParameters.find(userID);
						dialog.dispose();
					}
				}
				else {
					// re-load vars from database
					userVOIPParameters.find(userID);
					dialog.dispose();
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(0, 0));

		controlPanel.add(buttonPanel, BorderLayout.NORTH);

		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout(0, 0));
		detailPanel.add(userVOIPParameters, BorderLayout.CENTER);
		detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// add panels to frame
		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		
		// size the dialog
		dialog.pack();
		
		// position dialog in the middle of the parent panel
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres the dialog on the frame. A 1000 by 800 frame at (100, 50) with a 400 by 300
		// dialog shifts by (300, 250) to (400, 300).
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		point.translate(translateX, translateY);
		dialog.setLocation(point);
		
		// show dialog
		dialog.setVisible(true);
		
	} // end voipParameters
	
//====================================================================================================================
	/**
	 * Reset the password for the selected user
	 */
//====================================================================================================================
	private void resetPassword() throws Exception {

		// encrypt the password for storage in the DB
		char[] encryptedPassword = Logon.encryptPassword("PASSWORD");
		// The encrypted value is wrapped in quotes for the update statement.
		String password = "'" + new String(encryptedPassword, 0, encryptedPassword.length) + "'";
		
		// get the user row ID and user's name
		String userID = (String) userDetailsModel.getValueAt(userDetailsTable.getSelectedRow(), 0);
		String userName = (String) userDetailsModel.getValueAt(userDetailsTable.getSelectedRow(), 1);
		if (userID != null)
			userID = StringManager.SQLStringFormat(userID);

		// create the SQL statement
		String update = " update tblUser set" + "    Password = " + password + " where" + "\t UserID = '"
				+ userID + "'";
	
		// do the update
		try {
			// do the update
			DatabaseManager.executeUpdate("db_statement", update);
			
			// commit the database changes
			DatabaseManager.commit("db");
		}
		catch (SQLException ex) {
			// roll back the database changes
			try {
				DatabaseManager.rollback("db");
			}
			catch (Exception e) {}
			
			// Adds the SQL state and vendor error code to the message shown to the user.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) {
			// roll back the database changes
			try {
				DatabaseManager.rollback("db");
			}
			catch (Exception e) {}
			
			throw ex;
		}
	    
		// build confirmation message
		JOptionPane.showMessageDialog(Params.frame, "The password for " + userName + 
				" has been reset to " + "PASSWORD", "Reset Password", JOptionPane.INFORMATION_MESSAGE);
		
	} // end resetPassword
	
//====================================================================================================================
	/**
	 * Load the vector used to hold the user types
	 */
//====================================================================================================================
	private void getUserTypes() throws Exception {

		// New vectors are created on each load. Holders of the old vectors, such as an earlier
		// dropdown editor, keep the old contents.
		userTypeIDs = new Vector<Integer>();
		userTypes = new Vector<String>();

		// Create the SQL statement
		String query = " select ID," + "\t Name from" + "\t tblUserType";

		try {
			// get the user types
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			while (resultSet.next()) {
				int userTypeID = resultSet.getInt(1);
				String userTypeName = resultSet.getString(2);
				if (userTypeName != null)
					userTypeName = userTypeName.trim();

				// add user type to vector
				userTypeIDs.addElement(new Integer(userTypeID));
				// IDs and names are kept in parallel, so index i of userTypeIDs belongs to index i
				// of userTypes. getUserTypeID depends on this order.
				userTypes.addElement(userTypeName);
			}

			// close the result set
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) {
			throw ex;
		}

	} // end getUserTypes

	//====================================================================================================================
	/**
	 * Get the user type ID for the given name
	 * @param userTypeName - string - name of the required user type
	 * @return int - user type ID if found or zero if not
	 */
	private int getUserTypeID(String userTypeName) {
		int userTypeID = 0;
		// Returns the ID of the first matching name, or 0 if none matches. The caller must pass a
		// non-null name; save checks this before calling.
		for (int i=0; i<userTypes.size(); i++)
			if (userTypeName.equals(userTypes.elementAt(i))) {
				userTypeID = ((Integer)userTypeIDs.elementAt(i)).intValue();
				break;
			}
		
		return userTypeID;
		
	}	// getUserTypeID
	
//====================================================================================================================
	/**
	 * Initialise the panel
	 */
//====================================================================================================================
	public void init() {

		userID.setFormatStyle((byte) 0);

		try {
			// populate user types
			getUserTypes();
			// getUserTypes replaces the userTypes vector, so the dropdown editor built in the
			// constructor still holds the old empty list. The editor is rebuilt here with the
			// loaded types.
			DropdownCellEditor dropdownCellEditor = new DropdownCellEditor(userTypes);
			dropdownCellEditor.getComponent().setFont(dropdownCellEditor.getComponent().getFont().deriveFont(11.0f));
			dropdownCellEditor.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					lastKeyEvent = ke;
					if (ke != null)
						if (ke.getKeyChar() == KeyEvent.VK_TAB) {
							ke.consume();
							if (lastKeyEvent.isShiftDown()) {
								// edit the previous cell
								editCell(userDetailsTable.getSelectedRow(), 1);
							}
							else {
								// edit the next cell
								editCell(userDetailsTable.getSelectedRow(), 3);
							}
							lastKeyEvent = null;
						}
				}
			});
			userDetailsTable.getColumnModel().getColumn(2).setCellEditor(dropdownCellEditor);
		}
		catch (Exception ex) {					
			// If the types fail to load, the failure is shown but the search still runs.
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		find();
		
	} // end init
	
//====================================================================================================================
	/**
	 * Clear the filter panel
	 */
//====================================================================================================================
	public void clearFilter() {

		userID.setText("");
		
	} // end clearFilter

//====================================================================================================================
	/**
	 * Clear filters, result lists, and selected record details
	 */
//====================================================================================================================
	public void clear() {

		clearFilter();
		voipParameters.setEnabled(false);
		resetPassword.setEnabled(false);

		userDetailsModel.clear();
		
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
		
	} // end clear

//====================================================================================================================
	/**
	 * Find the users that match the filter criteria specified
	 * 
	 */
//====================================================================================================================
	public void find() {

		// The wait cursor is set on the frame, the panel and the header, and all three are
		// restored at the end even when the query fails.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		userDetailsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Execute the query
		try {
			userDetailsModel.executeQuery();
		}
		catch (Exception e) {
			// On a query failure the user actions are disabled. Whatever rows the model still
			// holds are then laid out as usual.
			voipParameters.setEnabled(false);
			resetPassword.setEnabled(false);
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// If no rows were found then reset the table and the navigation panel
		if (userDetailsModel.getRowCount() < 1) {
			userDetailsModel.clear();

			userDetailsModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			voipParameters.setEnabled(false);
			resetPassword.setEnabled(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else {
			// select first row of the data table
			userDetailsTable.addRowSelectionInterval(0, 0);
			userDetailsTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// No previous record set when on the first one
			navigateBack.setEnabled(false);

			if (!userDetailsModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
			
			voipParameters.setEnabled(true);
			resetPassword.setEnabled(true);
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		userDetailsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

	} // end find

//====================================================================================================================
	/**
	 * Add a row to the results table
	 */
//====================================================================================================================
	public void add() {

		// You have to terminate the editing cell before manipulating the editor model or you'll get a null pointer
		// exception when you try to edit the model
		if (userDetailsTable.isEditing()) {
			if (userDetailsTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
			if (userDetailsTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
		}

		// The new row goes after the selected row, or at the top when nothing is selected.
		int rowId = 0;
		if (userDetailsTable.getSelectedRowCount() > 0) {
			// insert the new row after the currently selected row
			rowId = userDetailsTable.getSelectedRow();
			rowId++;
		}
		userDetailsModel.addRow(rowId);
		// addRow fires a structure change, so sizes, editors and the selection are set again.
		setColumnSizes();
		setColumnCells();
		userDetailsTable.addRowSelectionInterval(rowId, rowId);

		scrollRowToVisible(rowId);
		editCell(rowId, 0);
		
	} // end add

//====================================================================================================================
	/**
	 * Save modifications made to the rows of the results table
	 */
//====================================================================================================================
	public void save() throws Exception {

		// You have to terminate the editing cell before manipulating the editor model or you'll get a null pointer
		// exception when you try to edit the model
		if (userDetailsTable.isEditing()) {
			if (userDetailsTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
			if (userDetailsTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
		}

		// Save the results table
		try {
			userDetailsModel.save();
			voipParameters.setEnabled(true);
			resetPassword.setEnabled(true);
		}
		catch (Exception e) {
			throw e;
		}
		
		setColumnSizes();
		setColumnCells();
		
		// refresh user's filepaths in case any were added
		try {
			// Runs after the rows are stored, so newly added folders are included.
			Params.setUserFilepaths();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
	} // end save

//====================================================================================================================
	/**
	 * Delete rows from the results table
	 * 
	 */
//====================================================================================================================
	public void delete() throws Exception {

		// You have to terminate the editing cell before manipulating the editor model or you'll get a null pointer
		// exception when you try to edit the model
		if (userDetailsTable.isEditing()) {
			if (userDetailsTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
			if (userDetailsTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;
		if (userDetailsTable.getSelectedRowCount() > 0) {
			rowId = userDetailsTable.getSelectedRow();

			// The selected rows are captured before the loop because the loop clears and resets
			// the selection after each delete.
			int[] selectRows = userDetailsTable.getSelectedRows();

			// delete rows starting at the highest selected row then subsequently in descending order
			for (int i = userDetailsTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];

				try {
					userDetailsModel.deleteRow(rowId);
				}
				catch (Exception e) {
					throw e;
				}

				// After each delete the row above is selected, or row 0 if the top row went.
				// Deleting row 4 selects row 3.
				if (userDetailsModel.getRowCount() > 0) {
					userDetailsTable.clearSelection();
					if (rowId == 0)
						userDetailsTable.addRowSelectionInterval(0, 0);
					else
						userDetailsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					
				}
			}
		}
		else
			throw new Exception("No Row Selected");
		
	} // end delete

//====================================================================================================================
	/**
	 * Checks if there are any modifications to save
	 * 
	 * @return <b>true</b> if there are modifications to save in the data table, otherwise <b>false</b>
	 */
//====================================================================================================================
	public boolean modified() {

		return userDetailsModel.modified();
		
	} // end modified

//====================================================================================================================
	/**
	 * Data table containing user details
	 */
//====================================================================================================================
	class UserDetailsModel extends AbstractTableModel {
		
		String				query;						// query to be used to access required records
		String				countQuery;					// query to count the number of records available
		ResultSet			resultSet;					// resultSet information
		/**
		 * The column order must match the select list in executeQuery and the indices used by
		 * getValueAt, save and setColumnSizes.
		 */
		String[]			columnNames		= { "User ID", "User Name", "Type", "One Drive Root Folder" };
		Vector<Vector<Object>>	rows			= new Vector<Vector<Object>>();
		/**
		 * Holds indices into rows, not user IDs, so inserts and deletes must renumber them.
		 */
		Vector<Integer>		modifiedRows	= new Vector<Integer>();
		boolean				endOfRecords	= false;
		/**
		 * This row number is 1-based. lastRecordSetRow counts every result row read up to the end
		 * of the current page.
		 */
		int					firstRecordSetRow	= 1;	// the first row number in the resultset that is on this page
		int					lastRecordSetRow	= 0;	// the last row number in the resultset that is on this page
		int					numRecords		= 0;		// the total number of rows returned in the resultset
		int					numCurrentSetRows	= 0;	// the number of rows in this record set
		/**
		 * Page size. It is also the step used when moving back a page.
		 */
		int					numRecordSetRows	= 50;	// max rows per record set

		public UserDetailsModel() {
			super();
		}

//====================================================================================================================
		/**
		 * Execute a query to find required record set
		 */
//====================================================================================================================
		public void executeQuery() throws Exception {

			// where Clause starting conditions
			String whereClause = null;

			// Select Statement
			query = " select tblUser.UserID," + "        tblUser.UserName," + "\t tblUserType.Name," + "        tblUser.OneDriveRoot"
					+ " from" + "   tblUser" + " left join tblUserType on" + "\t tblUserType.ID = tblUser.UserTypeID";

			// Select Statement (Count) query
			countQuery = " select count(*)" + " from" + "   tblUser" + " left join tblUserType on"
					+ "     tblUserType.ID = tblUser.UserTypeID";

			// From the user input find out what selection criterea has been requested
			if (!userID.getText().equals("")) {
				// Built as a chain so further filter conditions can be joined with and.
				if (whereClause == null)
					whereClause = " where tblUser.UserID = '" + StringManager.SQLStringFormat(userID.getText()) + "'";
				else
					whereClause += " and tblUser.UserID = '" + StringManager.SQLStringFormat(userID.getText()) + "'";
			}

			// Add the selection criteria onto the query string
			if (whereClause != null) {
				// The count uses the same filter without the order clause, so the total matches
				// the rows paged through.
				query += whereClause;
				countQuery += whereClause;
			}

			// Add the sort direction onto the end of the query according to what field was selected
			// Sort on user ID
			if (sortColumn == 0) {
				query += " order by tblUser.UserID " + sortDirection;
			}

			// Sort on user name
			if (sortColumn == 1) {
				query += " order by tblUser.UserName " + sortDirection;
			}

			// Sort on user type
			if (sortColumn == 2) {
				query += " order by tblUserType.Name " + sortDirection;
			}

			// Sort on one drive root folder
			if (sortColumn == 3) {
				query += " order by tblUser.OneDriveRoot " + sortDirection;
			}

			// get the number of records matching the query executed
			try {
				// A failed count is shown but does not stop the query. numRecords keeps its
				// earlier value, and it also stays unchanged if the count returns no row.
				getNumRecords();
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// get the first record set matching the query executed
			// first row displayed is number 1
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try {
				nextRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
			
		} // end executeQuery

//====================================================================================================================
		/**
		 * Get the Number of records found by the query
		 */
//====================================================================================================================
		public void getNumRecords() throws Exception {

			try {
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);

				// close the result set
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex) {
				throw ex;
			}
			
		} // end getNumRecords

//====================================================================================================================
		/**
		 * Get the next set of records matching the user selection parameters
		 */
//====================================================================================================================
		public void nextRecordSet() throws Exception {

			// if at end of records then return
			if (endOfRecords)
				return;
			
			// check if updates to the current record set need to be saved
			if (!Params.navigation.saveModifications())
				return;

			// create a new data table
			rows = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// load the query to get the required data
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex) {
				throw ex;
			}

			// check if the starting row has been defined - if so then move to first record of requested set
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
			
			// close the result set
			resultSet.close();
			
		}	// end nextRecordSet

//====================================================================================================================
		/**
		 * Get the previous set of records matching the user selection parameters
		 */
//====================================================================================================================
		public void previousRecordSet() throws Exception {
			
			// if we are on the first page then just return
			if (firstRecordSetRow == 1)
				return;

			// check if updates to the current record set need to be saved
			if (!Params.navigation.saveModifications())
				return;
			
			// create a new data table
			rows = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// load the query to get the required data
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex) {
				throw ex;
			}

			// Always true here, because the first-page case returned above. Going back always
			// leaves a later page, so endOfRecords is cleared.
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Steps back one page by rewinding to the row before the previous page.
				// lastRecordSetRow is the last row shown, so subtracting this page's rows and one
				// full page gives the rows to skip. With 50 per page on rows 101 to 120 (last 120,
				// current 20), it skips 120 - (20 + 50) = 50 rows and reloads rows 51 to 100. On
				// rows 51 to 100 it skips 100 - 100 = 0 and reloads rows 1 to 50.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// lastRecordSetRow must equal the rows skipped, because loadRecordSet adds one per
				// row it reads. In the example above it becomes 50 and then ends at 100.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
			
			// close the result set
			resultSet.close();
			
		} // end previousRecordSet

//====================================================================================================================
		/**
		 * Load the required number of records
		 */
//====================================================================================================================
		private void loadRecordSet() throws Exception {

			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);
				String userTypeName = resultSet.getString(3);
				String oneDriveRoot = resultSet.getString(4);
				
				if (userID != null)
					userID = userID.trim();
				if (userName != null)
					userName = userName.trim();
				if (userTypeName != null)
					userTypeName = userTypeName.trim();
				if (oneDriveRoot != null)
					oneDriveRoot = oneDriveRoot.trim();

				// Add row data to vectors
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(userID);
				newRow.addElement(userName);
				newRow.addElement(userTypeName);
				newRow.addElement(oneDriveRoot);

				// Add vector to list of rows
				rows.addElement(newRow);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// Reads one row past a full page so forward navigation stops when the remaining rows
			// exactly fill the page. With 100 records, the page of rows 51 to 100 finds no further
			// row and sets endOfRecords. The row this read consumes is never used, because the
			// result set is closed straight after.
			if (!endOfRecords && !resultSet.next())
				endOfRecords = true;

			try {
				// A null event makes JTable treat the model as changed in structure. JTable
				// rebuilds its columns and clears the selection, so callers must re-apply
				// setColumnSizes, setColumnCells and the row selection afterwards.
				fireTableChanged(null);
			}
			catch (Exception e) {}
			// Update the navigation label available to the user
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
			
		}	// end loadRecordSet

//====================================================================================================================
		/**
		 * Clear the data table
		 */
//====================================================================================================================
			public void clear() {

			// Clear existing table data
			rows = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			}
			catch (Exception e) {}
			
		} // end clear

//====================================================================================================================
		/**
		 * Adds a row to the table
		 * 
		 * @param rowId
		 *            : row no to update <i>(integer)</i>
		 */
//====================================================================================================================
		public void addRow(int rowId) {

			// Adjust any previously modified rows where the row position has changed
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = ((Integer)(modifiedRows.elementAt(i))).intValue();
				if (row >= rowId) {
					// Inserting shifts every later data row down by one. Modified indices at or
					// after the insert point move with their rows. For example, {2, 5} with an
					// insert at 3 becomes {2, 6}, and then 3 is added.
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			Vector<Object> newRow = new Vector<Object>();

			// One null per column. A null user ID makes checkDBRow treat the row as new.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);

			rows.insertElementAt(newRow, rowId);

			// Flag this row as modified
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			try {
				fireTableChanged(null);
			}
			catch (Exception e) {}
			
		} // end addRow

//====================================================================================================================
		/**
		 * Delete a row from the table
		 * 
		 * @param rowId
		 *            : row no to delete <i>(integer)</i>
		 */
//====================================================================================================================
		public void deleteRow(int rowId) throws Exception {

			// Need to first check if the row already exists in the database or if it has just been added during this
			// session
			try {
				// Only rows whose user ID is already stored are deleted in the database. Rows
				// added in this session are only removed from memory.
				if (checkDBRow(rowId)) {
					String userID = (String) getValueAt(rowId, 0);

					String delete = " delete from tblUser" + " where" + "  UserID = '" + StringManager.SQLStringFormat(userID) + "'";

					// do the delete
					try {
						// The user row is deleted first and then the rows keyed by the same UserID
						// in the listed tables. If any statement throws, the row stays in the
						// table and modifiedRows is unchanged.
						DatabaseManager.executeUpdate("db_statement", delete);
						// the user's VOIP parameters and menu shortcuts go with the user
						for (String table : new String[] {"tblUserVOIP", "tblMenuShortcuts"}) {
							PreparedStatement deleteUses = DatabaseManager.db.prepareStatement(" delete from " + table + " where UserID = ?");
							deleteUses.setString(1, userID);
							deleteUses.executeUpdate();
							deleteUses.close();
						}
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					catch (Exception ex) {
						throw ex;
					}
				}
			}
			// if there is a problem then re-throw the exception
			catch (Exception e) {
				throw e;
			}

			// Adjust any previously modified rows where the row position has changed
			// Remove modified rows already if modified as row no longer exists
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				// delete row
				modifiedRows.remove(new Integer(rowId));
			}

			// Deleting moves later rows up by one, so modified indices above the deleted row drop
			// by one. For example, {2, 6} with row 4 deleted becomes {2, 5}.
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = ((Integer)(modifiedRows.elementAt(i))).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			// The in-memory row is removed only after the database delete succeeds, so a failure
			// leaves the table and the database consistent for that row.
			rows.removeElementAt(rowId);

			// A row-deleted event keeps the column setup, so delete() does not need to re-apply
			// renderers and editors.
			fireTableRowsDeleted(rowId, rowId);
			
		} // end deleteRow

//====================================================================================================================
		/**
		 * Save modified rows of data
		 */
//====================================================================================================================
		public void save() throws Exception {

			String saveStatement = "";

			// Loop through all rows and update those that have been modified
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = ((Integer)(modifiedRows.elementAt(row))).intValue();

				// check mandatory fields have been completed
				if (((String) getValueAt(rowId, 0)) == null || ((String) getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Enter a user id");
				}
				
				if (((String) getValueAt(rowId, 1)) == null || ((String) getValueAt(rowId, 1)).equals("")) {
					throw new Exception("Enter a user name");
				}
				
				if (((String) getValueAt(rowId, 2)) == null || ((String) getValueAt(rowId, 2)).equals("")) {
					throw new Exception("Select a user type");
				}
				
				// get table column values
				String userID = (String) getValueAt(rowId, 0);
				String userName = (String) getValueAt(rowId, 1);
				// A type name not found in the loaded list gives 0, which is then stored as
				// UserTypeID.
				int userTypeID = getUserTypeID((String) getValueAt(rowId, 2));
				String oneDriveRoot = (String) getValueAt(rowId, 3);
				
				if (userID != null)
					userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
				if (userName != null)
					userName = "'" + StringManager.SQLStringFormat(userName.trim()) + "'";
				// A null folder stays unquoted and concatenates as the text null. The statement
				// therefore stores SQL NULL, not a string.
				if (oneDriveRoot != null)
					oneDriveRoot = "'" + StringManager.SQLStringFormat(oneDriveRoot.trim()) + "'";
				
				try {
					// check if the record exists in the database or if it needs to be added
					if (checkDBRow(rowId)) {
						saveStatement = " update tblUser set" + "    UserName = " + userName + "," + "\t UserTypeID = "
								+ userTypeID + "," + "        OneDriveRoot = " + oneDriveRoot + " where" + "\t UserID = " + userID;

						// do the update
						try {
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						catch (Exception ex) {
							throw ex;
						}
					}
					else {
						// create/add a row in the database
						// encrypt the password for storage in the DB
						char[] encryptedPassword = Logon.encryptPassword("PASSWORD");
						String password = "'" + new String(encryptedPassword, 0, encryptedPassword.length) + "'";
						
						saveStatement = " insert into tblUser" + "\t(UserID," + "\t UserName," + "\t Password," + "\t UserTypeID," + "        OneDriveRoot) values ("
								+ userID + "," + userName + "," + password + "," + userTypeID + "," + oneDriveRoot + ")";

						// do the update
						try {
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						catch (Exception ex) {
							throw ex;
						}
					}
				}
				// if there is a problem then re-throw the exception
				catch (Exception e) {
					throw e;
				}
			}

			// Clear list of modified rows
			modifiedRows = new Vector<Integer>();
			
		} // end save

//====================================================================================================================
		/**
		 * Check if a row needs to be added to the database
		 * <p>
		 * Checks on modified rows only. If the user ID exists in the database then the record can just be updated
		 * otherwise a new row must be added to the database.
		 * 
		 * @param rowId
		 *            : row no to save <i>(integer)</i>
		 * @return <b>true</b> or <b>false</b> depending on whether row exists in database or not
		 */
//====================================================================================================================
		private boolean checkDBRow(int rowId) throws Exception {

			// A row with no user ID counts as not stored, so new blank rows are inserted on save.
			boolean DBrecord = false;

			if (getValueAt(rowId, 0) != null) {
				String userID = (String) getValueAt(rowId, 0);

				try {
					String query = " select 0 from" + "   tblUser" + " where" + "  UserID = '" + StringManager.SQLStringFormat(userID) + "'";

					// This reuses the model's resultSet field, which paging also reads. It must
					// not run while a page is being loaded from that field.
					resultSet = DatabaseManager.executeQuery("db_statement", query);

					if (resultSet.next())
						DBrecord = true;

					// close the result set
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch (Exception ex) {
					throw ex;
				}
			}
			
			return DBrecord;
			
		} // end checkDBRow

//====================================================================================================================
		/**
		 * Gets the first row number in the query record set
		 * 
		 * @return <i>(integer)</i> row no
		 */
//====================================================================================================================
		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

//====================================================================================================================
		/**
		 * Gets the last row number in the query record set
		 * 
		 * @return <i>(integer)</i> row no
		 */
//====================================================================================================================
		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

//====================================================================================================================
		/**
		 * Gets the number of rows in the query record set
		 * 
		 * @return <i>(integer)</i> row no
		 */
//====================================================================================================================
		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

//====================================================================================================================
		/**
		 * Gets the total number of records found by the query
		 * 
		 * @return <i>(integer)</i> number of records
		 */
//====================================================================================================================
		public int getNumRecordSetRows() {
			return numRecords;
		}

//====================================================================================================================
		/**
		 * Gets whether the end of records has been reached for the current query
		 * 
		 * @return <i>(boolean)</i>
		 */
//====================================================================================================================
		public boolean getEndOfRecords() {
			return endOfRecords;
		}

//====================================================================================================================
		/**
		 * Returns the number of columns in the table.
		 * 
		 * @return <i>(integer)</i> column count
		 */
//====================================================================================================================
		public int getColumnCount() {
			return columnNames.length;
		}

//====================================================================================================================
		/**
		 * Returns the number of row in the Row Table.
		 * 
		 * @return <i>(integer)</i> row no
		 */
//====================================================================================================================
		public int getRowCount() {
			return rows.size();
		}

//====================================================================================================================
		/**
		 * Returns the column name of the column
		 * 
		 * @param column
		 *            : Column Number <i>(Integer)</i>
		 * @return
		 */
//====================================================================================================================
		public String getColumnName(int column) {
			// A column without a name shows a blank header.
			if (columnNames[column] != null) {
				return columnNames[column];
			}
			else {
				return "";
			}
		}

//====================================================================================================================
		/**
		 * Returns the Class of the specified Column to help define the column renderer. The column class should be one
		 * of Boolean, Number, Double, Date, String, Object
		 * 
		 * @param column
		 *            number <i>(integer)</i>
		 * @return Object <b>Class</b>
		 */
//====================================================================================================================
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}
			if (column == 1) {
				return String.class;
			}
			if (column == 2) {
				return String.class;
			}
			if (column == 3) {
				return String.class;
			}
			return Object.class;
		}

//====================================================================================================================
		/**
		 * Used to determine which cells are editable, must be set to true to allow editing for these columns.
		 * 
		 * @param row
		 *            <i>(integer)</i>
		 * @param column
		 *            <i>(integer)</i>
		 * @return <b>true</b>
		 */
//====================================================================================================================
		public boolean isCellEditable(int row, int column) {
			try {
				// existing rows cannot have their identifier changed
				if (checkDBRow(row) && column == 0)
					return false;
				return true;
			}
			catch (Exception e) {
				return false;
			}
		}

//====================================================================================================================
		/**
		 * Returns the value of the required cell
		 * 
		 * @param aRow
		 *            <i>(integer)</i>
		 * @param aColumn
		 *            <i>(integer)</i>
		 */
//====================================================================================================================
		public Object getValueAt(int aRow, int aColumn) {
			// There is no range check. An index outside rows throws.
			Vector<?> row = (Vector<?>)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

//====================================================================================================================
		/**
		 * Checks whether any changes have been made and notifies the change to the listener
		 */
//====================================================================================================================
		public void setValueAt(Object value, int row, int column) {
			// Check if row already exists in Modified Row Vector or not
			// If not then add to vector and then update data vector
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				// Any edit marks the row, even when the value is unchanged. Each row is listed at
				// most once.
				modifiedRows.addElement(new Integer(row));
			}

			// convert user ID to upper case
			if (column == 0)
				value = ((String)value).toUpperCase();
			
			Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

//====================================================================================================================
		/**
		 * Checks if there are any modifications to the data table that have not been saved to the database
		 * 
		 * @return <b>true</b> if modifications exist, otherwise, <b>false</b>
		 */
//====================================================================================================================
		public boolean modified() {

			if (modifiedRows.isEmpty())
				return false;

			return true;
			
		} // end modified
		
	} // end UserDetailsModel subclass

} // end UserDetails class
