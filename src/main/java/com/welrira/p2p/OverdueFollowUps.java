/*
 * Shows every event contract whose ReturnedDate is empty and whose FollowUpDate is before today as
 * a paged table of 50 rows, with header clicks re-sorting and reloading from the first page. The
 * inner model builds the SQL from the panel's sortColumn and sortDirection fields, keeps a visible
 * row vector and a hidden key vector per row, and writes the paging text into the panel's
 * navigateLabel. A double-click or Enter opens the row's event through Params.navigation, and on
 * return only that row is refreshed. The Email button reads the selected row's keys into an email
 * dialog; sendEmail sends through Outlook and contactEmailSent records the email, its attachments,
 * a contact history entry and optionally a new event contract in one transaction.
 */
package com.welrira.p2p;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.FileManager;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Screen panel driven through ApplicationScreenInterface: the constructor builds the widgets,
 * init() and find() load data, and menuInit(), eventDeleted() and dialogClosed() react to what
 * happened on other screens.
 */
class OverdueFollowUps extends javax.swing.JPanel implements ApplicationScreenInterface
{
	
	/**
	 * The model and the table are created together at field initialisation, so every listener
	 * below sees the same model instance for the panel's lifetime.
	 */
	private OverdueFollowUpsModel overdueFollowUpsModel = new OverdueFollowUpsModel();
	private JTable overdueFollowUpsTable = new JTable(overdueFollowUpsModel);
	private JScrollPane overdueFollowUpsTablePane = new JScrollPane(overdueFollowUpsTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();	
	/**
	 * Model column index (0 to 5) that the next executeQuery sorts on; set by the header click
	 * listener.
	 */
	private int sortColumn = 0;
	/**
	 * Either "asc" or "desc", appended as-is to the SQL order by clause.
	 */
	private String sortDirection = "asc";
	/**
	 * Row index from the selection model, or -1 while nothing is selected; read by the email and
	 * event-detail handlers.
	 */
	private int selectedRow = 0;
	/**
	 * The value selectedRow held before the latest selection change, used by the Enter key
	 * handlers.
	 */
	private int previousSelectedRow = 0;
	/**
	 * Row that was opened in the event screen, so init() can refresh and reselect just that row on
	 * return.
	 */
	private int eventDetailRow = 0;
	/**
	 * True between a successful eventDetail() and the next menuInit(), eventDeleted() or clear();
	 * it makes init() refresh one row instead of reloading the whole list.
	 */
	private boolean showEvent = false;

	private JButton emailContact = new JButton("Email");
	
	OverdueFollowUps()
	{
		//Set up the email button
		emailContact.setPreferredSize(new Dimension(70,21));
		emailContact.setMnemonic('M');
		// Any failure while gathering the contact data or starting Outlook is shown as an error
		// dialog instead of propagating into the event thread.
		emailContact.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try { emailContact(); }
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame,
												  ex.getMessage(),
												  "Error",
												  JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// A left-aligned FlowLayout with zero gaps keeps the button at its preferred 70 by 21 size
		// rather than letting BorderLayout stretch it across the top.
		javax.swing.JPanel emailContactPanel = new javax.swing.JPanel();
		emailContactPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		emailContactPanel.add(emailContact);

		// resultsTable() must run before the layout is built because it installs the column
		// widths, renderers and listeners on the table placed in the centre.
		resultsTable(); //Set up the table
		// navigateBack and navigateForward are only created inside setupNavigationPanel(), so
		// clear() and find(), which use them, cannot run before this line.
		javax.swing.JPanel navigationPanel = setupNavigationPanel(); //Set up the navigation panel

		setLayout(new BorderLayout(0,10));
		add(emailContactPanel,BorderLayout.NORTH);
		add(overdueFollowUpsTablePane,BorderLayout.CENTER);
		add(navigationPanel,BorderLayout.SOUTH);

		setBorder(new EmptyBorder(10,5,5,5));
	}

	/**
	 * Configures the table's size, cell look and its three input listeners: header clicks for
	 * sorting, double-clicks and Enter for opening the event.
	 */
	private void resultsTable()
	{
		// The 800-pixel viewport width equals the sum of the six preferred column widths set in
		// setColumnSizes (80+240+100+80+150+150).
		overdueFollowUpsTable.setPreferredScrollableViewportSize(new Dimension(800,285));
		overdueFollowUpsTablePane.setPreferredSize(new Dimension(810,340));
		
		//Set column widths
		setColumnSizes();

		//Set column cells
		setColumnCells();

		overdueFollowUpsTable.setShowHorizontalLines(false);
		// Four times the default row height leaves room for the multi-line Action cell, which
		// holds the notes plus up to three contact lines.
		overdueFollowUpsTable.setRowHeight(overdueFollowUpsTable.getRowHeight()*4);

		overdueFollowUpsTable.setFont(overdueFollowUpsTable.getFont().deriveFont(11.0F));

		JTableHeader th = overdueFollowUpsTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = overdueFollowUpsTable.getColumnModel();
				// getColumnIndexAtX returns -1 when the click falls past the last column, and the
				// conversion keeps -1, which the test below ignores.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = overdueFollowUpsTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1)
				{
					// Clicking the current sort column flips its direction; clicking another
					// column always starts ascending. For example two clicks on Manager give asc
					// then desc, and a following click on Venue gives asc again.
					if (column == sortColumn)
					{ if (sortDirection.equals("asc")) sortDirection = "desc"; else sortDirection = "asc"; }
					else sortDirection = "asc";

					sortColumn = column;

					// find() re-runs the whole query with the new order, so the list returns to
					// its first page of 50.
					find();
				}
			}
		});

		overdueFollowUpsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{ previousSelectedRow = selectedRow;
			  // getMinSelectionIndex gives -1 when the selection is cleared, which happens
			  // whenever the model fires a structure change.
			  selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex(); }
		});

		// Double-click opens the event of the row the first click selected, taken from the
		// selectedRow field.
		overdueFollowUpsTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{ if (e.getClickCount() == 2)
			  { try { eventDetail(selectedRow); }
				  catch (Exception ex)
				  { JOptionPane.showMessageDialog(Params.frame,
												  ex.getMessage(),
												  "Error",
												  JOptionPane.ERROR_MESSAGE); }
			  }
			}
		});

		overdueFollowUpsTable.addKeyListener(new KeyAdapter()
		{
			// JTable's Enter binding moves the selection to the next row before keyTyped is
			// delivered, so the row that was selected when Enter was pressed is the one in
			// previousSelectedRow.
			public void keyTyped(KeyEvent ke)
			{ if (ke.getKeyChar() == '\n')
			  { try { eventDetail(previousSelectedRow); }
				catch (Exception ex)
				{ JOptionPane.showMessageDialog(Params.frame,
											  ex.getMessage(),
											  "Error",
											  JOptionPane.ERROR_MESSAGE); }
			  }
			}
		});
	}

	/**
	 * Builds the bottom bar: the paging label on the left half and the back and forward buttons on
	 * the right half; both buttons start disabled until find() knows how many rows exist.
	 */
	private javax.swing.JPanel setupNavigationPanel()
	{
		//Intialise buttons
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records"); //Set tooltip
		navigateForward.setToolTipText("Next group of records"); //Set tooltip
		navigateBack.setPreferredSize(new Dimension(22,22)); //Set button size
		navigateForward.setPreferredSize(new Dimension(22,22)); //Set button size
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		//Create listeners for buttons
		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{ //Use a wait cursor
				  // The wait cursor is set on the button itself, since the pointer is over it
				  // while the previous page is read.
				  navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				  // previousRecordSet re-runs the stored query and reloads the earlier 50 rows;
				  // its fireTableChanged(null) discards the column setup, hence the two calls that
				  // follow.
				  overdueFollowUpsModel.previousRecordSet();
				  
				  //Reset cursor
				  navigateBack.setCursor(Cursor.getDefaultCursor());

				  //Reset column sizes
				  setColumnSizes();

				  //Reset column cells
				  setColumnCells();

				  //Reset focus to first row
				  overdueFollowUpsTable.addRowSelectionInterval(0,0);
				  // Selecting row 0 and taking focus keeps keyboard navigation working after the
				  // reload cleared the selection.
				  overdueFollowUpsTable.requestFocus();

				  //Set status of the navigation buttons
				  if (overdueFollowUpsModel.getFirstRecordSetRow() == 1)
					navigateBack.setEnabled(false);
				  else navigateBack.setEnabled(true);
	  
				  // Forward stays enabled after going back unless the model still reports the end
				  // of the records.
				  if (overdueFollowUpsModel.getEndOfRecords())
					navigateForward.setEnabled(false);
				  else navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
				  JOptionPane.showMessageDialog(Params.frame,
				  								e.getMessage(),
												"Error",
												JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{ //Use a wait cursor
				  // Same sequence as the back button, but nextRecordSet skips past the rows
				  // already shown and loads the following 50.
				  navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				  overdueFollowUpsModel.nextRecordSet();

				  //Reset cursor
				  navigateForward.setCursor(Cursor.getDefaultCursor());

				  //Reset column sizes
				  setColumnSizes();

				  //Reset column cells
				  setColumnCells();
				
				  //Reset focus to first row
				  overdueFollowUpsTable.addRowSelectionInterval(0,0);
				  // Back becomes enabled here because after a forward step the first row shown is
				  // greater than 1.
				  overdueFollowUpsTable.requestFocus();
				
				  //Set status of the navigation buttons
				  if (overdueFollowUpsModel.getFirstRecordSetRow() == 1)
					navigateBack.setEnabled(false);
				  else navigateBack.setEnabled(true);
	  
				  if (overdueFollowUpsModel.getEndOfRecords())
					navigateForward.setEnabled(false);
				  else navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
				  JOptionPane.showMessageDialog(Params.frame,
				  								e.getMessage(),
												"Error",
												JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		javax.swing.JPanel navLabelPanel = new javax.swing.JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);

		javax.swing.JPanel navButtonPanel = new javax.swing.JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		javax.swing.JPanel navPanel = new javax.swing.JPanel();
		// GridLayout with zero rows and two columns splits the bar into two equal halves, the
		// label panel first and the button panel second.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
	}

	//--------------------------------------------------------------------------------

	private void setColumnSizes()
	{
		// Each model reload with fireTableChanged(null) makes JTable recreate its columns, so
		// these widths have to be set again after every load.
		TableColumn column = null;

		// Column indexes here are view indexes; with the default column order they line up with
		// the model's six columns.
		column = overdueFollowUpsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		column = overdueFollowUpsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(240);
		column = overdueFollowUpsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100);
		column = overdueFollowUpsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);
		column = overdueFollowUpsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(150);
		column = overdueFollowUpsTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(150);
	}

	/**
	 * Installs renderers on all six columns and multi-line editors on the three editable ones (1,
	 * 4 and 5); new objects are built on every call because the previous columns were discarded by
	 * the model's structure change.
	 */
	private void setColumnCells()
	{
		//Set column header
		TableCellRenderer headerRenderer = overdueFollowUpsTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{ ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Overdue Follow Ups");
		  ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER); }

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor;

		//Set the follow up cell renderer
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Follow up date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		overdueFollowUpsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		//Set the 'Action' cell renderer
		multiLineRenderer = new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Action");
		overdueFollowUpsTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

		//Set the 'Action' cell editor
		editor = new MultiLineCellEditor(Params.frame,"Action",false,false);
		editor.setFont(editor.getFont().deriveFont(11.0F));

		//Add mouse listener
		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{ if (e.getClickCount() == 2)
			  { try { eventDetail(selectedRow); }
				  catch (Exception ex)
				  { JOptionPane.showMessageDialog(Params.frame,
												  ex.getMessage(),
												  "Error",
												  JOptionPane.ERROR_MESSAGE); }
			  }
			}
		});

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{ if (ke.getKeyChar() == '\n')
			  { try { eventDetail(previousSelectedRow); }
				catch (Exception ex)
				{ JOptionPane.showMessageDialog(Params.frame,
				ex.getMessage(),
				"Error",
				JOptionPane.ERROR_MESSAGE); }
			  }
			}
		});

		// Edits made in this editor only reach the model's in-memory row through setValueAt;
		// nothing is written to the database.
		overdueFollowUpsTable.getColumnModel().getColumn(1).setCellEditor(editor);
 
		//Set the 'Event Manager' cell renderer
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Event manager");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		overdueFollowUpsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		//Set the 'Event Date' cell renderer
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Date of the event");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		overdueFollowUpsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		//Set the 'Venue' cell renderer
		multiLineRenderer = new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Venue");
		overdueFollowUpsTable.getColumnModel().getColumn(4).setCellRenderer(multiLineRenderer);

		//Set the 'Venue' cell editor
		editor = new MultiLineCellEditor(Params.frame,"Venue",false,false);
		editor.setFont(editor.getFont().deriveFont(11.0F));

		//Add mouse listener
		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{ if (e.getClickCount() == 2)
			  { try { eventDetail(selectedRow); }
				  catch (Exception ex)
				  { JOptionPane.showMessageDialog(Params.frame,
					ex.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE); }
			  }
			}
		});

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{ if (ke.getKeyChar() == '\n')
			  { try { eventDetail(previousSelectedRow); }
				catch (Exception ex)
				{ JOptionPane.showMessageDialog(Params.frame,
				ex.getMessage(),
				"Error",
				JOptionPane.ERROR_MESSAGE); }
			  }
			}
		});

		// Venue column editor, wired exactly like the Action editor.
		overdueFollowUpsTable.getColumnModel().getColumn(4).setCellEditor(editor);

		//Set the 'Client(s)' cell renderer
		multiLineRenderer = new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Client(s)");
		overdueFollowUpsTable.getColumnModel().getColumn(5).setCellRenderer(multiLineRenderer);

		//Set the 'Client(s)' cell editor
		editor = new MultiLineCellEditor(Params.frame,"Client(s)",false,false);
		editor.setFont(editor.getFont().deriveFont(11.0F));

		//Add mouse listener
		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{ if (e.getClickCount() == 2)
			  { try { eventDetail(selectedRow); }
				  catch (Exception ex)
				  { JOptionPane.showMessageDialog(Params.frame,
					ex.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE); }
			  }
			}
		});

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{ if (ke.getKeyChar() == '\n')
			  { try { eventDetail(previousSelectedRow); }
				catch (Exception ex)
				{ JOptionPane.showMessageDialog(Params.frame,
				ex.getMessage(),
				"Error",
				JOptionPane.ERROR_MESSAGE); }
			  }
			}
		});

		// Client(s) column editor, wired exactly like the other two editable columns.
		overdueFollowUpsTable.getColumnModel().getColumn(5).setCellEditor(editor);
	}

	/**
	 * Scrolls so that the top-left corner of the given row sits at the top of the viewport, then
	 * repaints the whole frame.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = overdueFollowUpsTablePane.getViewport();

		// getCellRect with includeSpacing true returns the full cell area, so the row's top edge
		// lands exactly at the viewport origin.
		Rectangle rect = overdueFollowUpsTable.getCellRect(row,0,true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	//--------------------------------------------------------------------------------

	private void eventDetail(int rowID) throws Exception
	{
		// A -1 index, which arrives when nothing is selected, is treated as the first row.
		if (rowID < 0) rowID = 0;

		// Key column 0 holds the event id as a Long, placed there by loadRecordSet.
		long eventID = ((Long)overdueFollowUpsModel.getKeyValueAt(rowID,0)).longValue();

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		//Display the selected event in the event detail screen
		try { Params.navigation.showEvent(eventID); }
		catch (Exception e)
		{ Params.frame.setCursor(Cursor.getDefaultCursor());
		  throw e; }

		// Only recorded after a successful switch, so a failed open never makes init() refresh a
		// row on return.
		eventDetailRow = rowID;
		showEvent = true;

		Params.frame.setCursor(Cursor.getDefaultCursor());
		
	}

	/**
	 * Collects the selected row's hidden key values, starts Outlook if needed, pre-fills the email
	 * dialog and opens it; no email is sent here.
	 */
	private void emailContact() throws Exception
	{
		//Get the selected contact parameters
		long eventID = ((Long)overdueFollowUpsModel.getKeyValueAt(selectedRow,0)).longValue();
		long contactID = ((Long)overdueFollowUpsModel.getKeyValueAt(selectedRow,2)).longValue();
		int contactType = ((Integer)overdueFollowUpsModel.getKeyValueAt(selectedRow,3)).intValue();
		String contactSalutation = (String)overdueFollowUpsModel.getKeyValueAt(selectedRow,4);
		String contactSurname = (String)overdueFollowUpsModel.getKeyValueAt(selectedRow,5);
		String contactEmailAddress = (String)overdueFollowUpsModel.getKeyValueAt(selectedRow,6);
		String emailName = "";
		String emailAddress = "";

		//Initialise Outlook if necessary
		try
		{ if (Params.outlookApplication == null)
		  Params.outlookApplication = new Outlook(); }
		catch (ComponentObjectModelException ex)
		{ throw new Exception(ex.getMessage() + " HResult: " + ex.getHResult()); }
		catch (Exception ex) { throw ex; }

		//Get the current user's name for the sender details
		emailName = Params.outlookApplication.getCurrentUser().getName();
		emailAddress = Params.outlookApplication.getCurrentUser().getName();

		//Construct the email salutation
		String emailMessage = "";
		// The greeting is only filled in when both parts are present, e.g. salutation "Mrs" and
		// surname "Smith" give "Dear Mrs Smith"; otherwise the message starts empty.
		if ((contactSalutation != null && !contactSalutation.equals("")) &&
			(contactSurname != null && !contactSurname.equals("")))
		  emailMessage = "Dear " + contactSalutation + " " + contactSurname;

		//Determine if the contract type should be shown
		boolean showContractType = false;
		// The contract type choice is offered only when the row carries a positive event id.
		if (eventID > 0) showContractType = true;

		//Display the email parameter dialog
		EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this,showContractType);
		emailParameterDialog.setEventID(eventID);
		// Contact type 1 is passed as a client id, 3 as a supplier id and 2 as a venue contact id;
		// any other value sets none of them.
		if (contactType == 1) emailParameterDialog.setClientID(contactID);
		if (contactType == 3) emailParameterDialog.setSupplierID(contactID);
		if (contactType == 2) emailParameterDialog.setVenueContactID(contactID);
		emailParameterDialog.setFromName(emailName);
		emailParameterDialog.setFromList(emailAddress);
		emailParameterDialog.setToList(contactEmailAddress);
		emailParameterDialog.setMessage(emailMessage);
		// The dialog is constructed with this panel as its owner.
		emailParameterDialog.getParameters();
	}
	
	/**
	 * Sends one email with the given parameters and then records it against the selected row;
	 * contractType above zero also creates an event contract record.
	 */
	public void sendEmail(SendEmailParameters parameters, Integer contractType) throws Exception
	{
		// A null parameter object sends and records nothing.
		if (parameters == null) return;

		String emailFromName = null;
		String emailFromList = null;
		String emailToList = null;
		String emailCCList = null;
		String emailBCCList = null;
		String emailSubject = null;
		String emailMessage = null;
		java.util.Vector emailAttachments = null;
		int importanceType = 0;
		String standardLetterName = "";
		Dispatch outlookAccount = null;

		emailFromName = parameters.getFromName();
		emailFromList = parameters.getFromList();
		emailToList = parameters.getToList();
		emailCCList = parameters.getCCList();
		emailBCCList = parameters.getBCCList();
		emailSubject = parameters.getSubject();
		emailMessage = parameters.getMessage();
		emailAttachments = parameters.getAttachments();
		importanceType = parameters.getImportanceType();
		standardLetterName = parameters.getStandardLetterName();
		outlookAccount = parameters.getOutlookAccount();

		//Check if null values have been returned for any of the strings
		//If null values have been specified, set the strings to an empty string
		if (emailFromName == null) emailFromName = "";
		if (emailFromList == null) emailFromList = "";
		if (emailToList == null) emailToList = "";
		if (emailCCList == null) emailCCList = "";
		if (emailBCCList == null) emailBCCList = "";
		if (emailSubject == null) emailSubject = "";
		if (emailMessage == null) emailMessage = "";

		//Send the email message (including any attachments)
		if (emailAttachments != null && !emailAttachments.isEmpty())
		{ //Send the email message including any attachments
		  SendEmail.sendOutlookMsg(emailToList,
								   emailCCList,
								   emailBCCList,
								   emailSubject,
								   emailMessage,
								   emailAttachments,
								   importanceType,
								   outlookAccount); }
		else
		{ //Send the email message
		  SendEmail.sendOutlookMsg(emailToList,
								   emailCCList,
								   emailBCCList,
								   emailSubject,
								   emailMessage,
								   importanceType,
								   outlookAccount); }

		//Update the database with the contact history information
		contactEmailSent(emailToList,
					     emailCCList,
					     emailBCCList,
					     emailFromList,
					     emailSubject,
					     emailMessage,
					     emailAttachments,
					     importanceType,
						 standardLetterName,
						 contractType);

		// This confirmation is reached only when both sending and recording succeeded, because an
		// exception from either leaves the method before it.
		JOptionPane.showMessageDialog(Params.frame,
										"The email has been sent",
										"Email",
										JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Writes the sent email, its attachments, a contact history entry and, when contractType is
	 * positive, an event contract row, then commits; any failure rolls everything back. The
	 * contact comes from selectedRow at call time, so the selection must still be the row the
	 * email was prepared for.
	 */
	public void contactEmailSent(String emailToList,
								 String emailCCList,
								 String emailBCCList,
								 String emailFromList,
								 String emailSubject,
								 String emailMessage,
								 java.util.Vector<File> emailAttachments,
								 Integer importanceType,
								 String standardLetterName,
								 Integer contractType) throws Exception
	{
		//Get the selected contact parameters
		long eventID = ((Long)overdueFollowUpsModel.getKeyValueAt(selectedRow,0)).longValue();
		long contactID = ((Long)overdueFollowUpsModel.getKeyValueAt(selectedRow,2)).longValue();
		int contactType = ((Integer)overdueFollowUpsModel.getKeyValueAt(selectedRow,3)).intValue();

		String saveStatement = null;

		// Non-null texts are escaped and wrapped in single quotes; a null stays null and appears
		// in the SQL text as null.
		if (emailFromList != null) emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
		if (emailToList != null) emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";
		if (emailCCList != null) emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";
		if (emailBCCList != null) emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";
		if (emailSubject != null) emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";
		if (emailMessage != null) emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";
		int emailImportance = importanceType.intValue();
		String attachments = "'F'";
		// The Attachments column stores 'T' when at least one file is attached and 'F' otherwise.
		if (emailAttachments != null && !emailAttachments.isEmpty()) attachments = "'T'";
		LightDateTimeField emailSentDate = new LightDateTimeField();
		emailSentDate.setDisplayFormat(Params.dateTimeFormat,
									   Params.dateDelimiter,
									   Params.timeDelimiter,
									   Params.dateTimeDBFormat);
		// The same timestamp is used for the email's SentReceivedDate and the contact history's
		// ContactDateTime.
		emailSentDate.setDateTime(Params.getCurrentTime());
		LightDateField sentDate = new LightDateField(); //Used for the event contract record
		sentDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		// The contract's SentDate is today's date without a time part.
		sentDate.setDate(Params.getCurrentDate());
		LightDateField followUpDate = new LightDateField(); //Used for the event contract record
		followUpDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		// The contract's follow-up date is seven calendar days after today; Calendar.add rolls
		// into the next month or year when needed.
		followUpDate.setDate(Params.getCurrentDate()); followUpDate.getDate().add(Calendar.DATE,7);

		try
		{
			//Generate the email id
			long emailID = IDGenerator.getID("tblEmail","ID");

			//Save the email details
			saveStatement = " insert into tblEmail" +
							"\t(ID," +
							"\t FromList," +
							"\t ToList," +
							"\t CCList," +
							"\t BCCList," +
							"\t Subject," +
							"\t SentReceivedDate," +
							"\t MessageContentType," +
							"\t Attachments," +
							"\t Importance," +
							"\t MessageText) values (" +
							emailID + "," +
							emailFromList + "," +
							emailToList + "," +
							emailCCList + "," +
							emailBCCList + "," +
							emailSubject + "," +
							emailSentDate.getDBDateTime() + "," +
							"'text/html'," +
							attachments + "," +
							emailImportance + "," +
							emailMessage + ")";

			// Nothing is committed yet; the commit at the end of the try block covers this insert
			// and every later one.
			DatabaseManager.executeUpdate("db_statement",saveStatement);

			//Save the email attachments (if any)
			if (emailAttachments != null && !emailAttachments.isEmpty())
			{
				//Create a directory for the email attachments
				File directory = new File(Params.attachmentDirectory,"" + emailID);
				// Attachments for an email are kept in a sub-directory of
				// Params.attachmentDirectory named after the new email id.
				FileManager.createDirectory(directory);
				
				for (int i = 0; i < emailAttachments.size(); i++)
				{
					//Copy the file to the directory
					File emailAttachment = (File)emailAttachments.elementAt(i);
					// The copy keeps the original file name, so two attachments with the same name
					// from different folders map to the same target path.
					File attachmentFile = new File(directory,emailAttachment.getName());
					
					// The copier is started and the loop goes straight on to record the attachment
					// row without waiting for the copy.
					CopyFileThread fileCopier = new CopyFileThread(emailAttachment,attachmentFile);
					fileCopier.start();
					
					int attachmentID = i + 1; //Attachment IDs start at 1 - NOT ZERO

					//Save the attachment details
					saveStatement = " insert into tblEmailAttachment" +
									"\t(EmailID," +
									"\t AttachmentID," +
									"\t Filename) values (" +
									emailID + "," +
									attachmentID + "," +
									"'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";
					// The stored path has its slashes converted by slashStringFormat and is then
					// escaped for SQL.
					DatabaseManager.executeUpdate("db_statement",saveStatement);
				}
			}

			//Get the contact history id
			int contactHistoryID = getContactHistoryID(contactID);

			//Get the contact name
			String contactName = "";

			// The contact's name is read again from tblContact rather than taken from the row's
			// keys, so it includes forenames.
			String query = " select Salutation," +
						   "\t     Forenames," +
						   "\t     Surname" +
						   " from   tblContact" +
						   " where  ID = " + contactID;

			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			if (resultSet.next())
			{ String salutation = resultSet.getString(1);
			  String forenames = resultSet.getString(2);
			  String surname = resultSet.getString(3);

			  //Trim whitespace from strings 
			  if (salutation != null) salutation = salutation.trim();
			  if (forenames != null) forenames = forenames.trim();
			  if (surname != null) surname = surname.trim();

			  //Create the contact name from the salutation, forenames and surname strings
			  contactName = Params.formatName(salutation,forenames,surname); }
			// When no contact row exists, contactName stays empty and the fallback below applies.
			resultSet.close();

			//Set the contact name (if necessary)
			if (contactType == 1 && contactName.equals("")) contactName = "the client";
			if (contactType == 2 && contactName.equals("")) contactName = "the contact";
			if (contactType == 3 && contactName.equals("")) contactName = "the supplier";

			//Save the contact details
			String notes = "";
			// A standard letter name prefixes the note, e.g. "Reminder" gives "Reminder email sent
			// to the client"; otherwise the note reads "Email sent to the client".
			if (standardLetterName != null && !standardLetterName.equals(""))
			notes = "'" + StringManager.SQLStringFormat(standardLetterName + " email sent to " + contactName) + "'";
			else notes = "'" + StringManager.SQLStringFormat("Email sent to " + contactName) + "'";

			// The history row is keyed by contact id plus the next per-contact id and links back
			// to the email through EmailID.
			saveStatement = " insert into tblContactHistory" +
							"\t(ContactID," +
							"\t ID," +
							"\t EventID," +
							"\t ContactDateTime," +
							"\t ContactHistoryType," +
							"\t MadeOrReceived," +
							"\t UserID," +
							"\t ContactNotes," +
							"\t EmailID) values (" +
							contactID + "," +
							contactHistoryID + "," +
							eventID + "," +
							emailSentDate.getDBDateTime() + "," +
							1 + "," +
							1 + "," +
							"'" + Params.userID + "'," +
							notes + "," +
							emailID + ")";

			// This history id is also stored on the contract row below, linking the contract to
			// this email.
			DatabaseManager.executeUpdate("db_statement",saveStatement);

			//Save the contract details (if this is an event contract)
			if (contractType.intValue() > 0)
			{ //Get the event contract id
			  // The contract row gets the next id within its event, its follow-up date a week out,
			  // and the contract type chosen in the dialog.
			  int eventContractID = getEventContractID(eventID);

			  //Create the contract entry
			  saveStatement = " insert into tblEventContract" +
							  "   (EventID," +
							  "    ID," +
							  "    ContactID," +
							  "    ContactHistoryID," +
							  "    ContractType," +
							  "    SentDate," +
							  "    FollowUpDate) values (" +
							  eventID + "," +
							  eventContractID + "," +
							  contactID + "," +
							  contactHistoryID + "," +
							  contractType.intValue() + "," +
							  sentDate.getDBDate() + "," +
							  followUpDate.getDBDate() + ")";

			  DatabaseManager.executeUpdate("db_statement",saveStatement); }

			//Commit & exit
			DatabaseManager.commit("db");
		}
		catch (SQLException ex)
		{
			// A failed rollback is ignored so that the original database error, with its SQL state
			// and vendor code, is what reaches the caller.
			try { DatabaseManager.rollback("db"); }
			catch (Exception exc) { }
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			// Non-SQL failures, such as a directory that cannot be created, also roll back before
			// being rethrown unchanged.
			try { DatabaseManager.rollback("db"); }
			catch (Exception exc) { }
			throw ex;
		}
	}

	/**
	 * Returns one more than the highest history id for the contact: a maximum of 4 gives 5, and no
	 * rows gives a null max that getInt reads as 0, giving 1.
	 */
	private int getContactHistoryID(long contactID) throws Exception
	{
		int contactHistoryID = 0;

		String query = " select max(ID) from" +
					   "\t tblContactHistory where" +
					   "\t ContactID = " + contactID;

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			if (resultSet.next())contactHistoryID = resultSet.getInt(1);
			resultSet.close();
		}
		catch (SQLException ex)
		{
			//Throw an exception with the database error details
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) { throw ex; }

		contactHistoryID++;

		return contactHistoryID;
	}

	/**
	 * Same numbering rule as getContactHistoryID, but counted within one event: a maximum contract
	 * id of 2 for the event gives 3, none gives 1.
	 */
	private int getEventContractID(long eventID) throws Exception
	{
		int eventContractID = 0;

		String query = " select max(ID) from" +
					   "\t tblEventContract where" +
					   "\t EventID = " + eventID;

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			if (resultSet.next())eventContractID = resultSet.getInt(1);
			resultSet.close();
		}
		catch (SQLException ex)
		{
			//Throw an exception with the database error details
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) { throw ex; }

		eventContractID++;

		return eventContractID;
	}

	/**
	 * Called when this screen is shown again; it only acts after an event was opened from here,
	 * refreshing that one row through init().
	 */
	public void menuInit()
	{
		if (showEvent)
		{ showEvent = false;
		  init(); }
	}

	/**
	 * Called by Navigation on return from deleting the event that was opened: every follow up of
	 * that event has gone, so the list is reloaded.
	 */
	public void eventDeleted()
	{
		showEvent = false;
		init();
	}

	/**
	 * With showEvent set it refreshes and reselects only eventDetailRow; otherwise it empties the
	 * table and reloads from the first page with the current sort.
	 */
	public void init()
	{
		if (showEvent)
		{ if (overdueFollowUpsModel.getRowCount() > 0)
		  { //Refresh the event row in case it has been updated
			// A refresh failure is ignored, leaving the row's previous text on screen.
			try { overdueFollowUpsModel.refreshRow(eventDetailRow); }
			catch (Exception e) { }
		  
			setColumnSizes();
			setColumnCells();

			// Clearing first and then adding the single interval leaves exactly the returned-to
			// row selected.
			overdueFollowUpsTable.clearSelection();
			overdueFollowUpsTable.addRowSelectionInterval(eventDetailRow,eventDetailRow);
			overdueFollowUpsTable.requestFocus(); }
		}
		else
		{ //Clear the screen and reload the results
		  // clear() also resets showEvent and hides the paging controls, which find() shows again
		  // when rows are found.
		  clear();
		  
		  find(); }
	}

	public void clearFilter()
	{
	}

	/**
	 * Empties the model, reinstalls the column setup and hides the paging buttons and label; the
	 * paging counters inside the model are left as they were until the next executeQuery.
	 */
	public void clear()
	{
		//Clear filter
		clearFilter();

		showEvent = false;

		overdueFollowUpsModel.clear();
		
		overdueFollowUpsModel.clear();

		//Set column sizes
		setColumnSizes();

		//Set column cells
		setColumnCells();

		//Set buttons invisible
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);

		//Clear navigation label
		navigateLabel.setVisible(false);
	}

	/**
	 * Runs the query for the first page and sets the paging controls from the result; errors are
	 * shown in a dialog and the method continues with whatever rows the model holds.
	 */
	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		overdueFollowUpsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{ //Perform the search
		  // executeQuery counts the matching rows, resets the paging counters and loads rows 1 to
		  // 50.
		  overdueFollowUpsModel.executeQuery();

		  //Set table column sizes
		  setColumnSizes();

		  //Set column cells
		  setColumnCells();
		}
		catch (Exception e)
		{ //Clear cursor
		  // Cursors are reset before the dialog so that the pointer is normal while the message is
		  // shown; they are reset again at the end either way.
		  Params.frame.setCursor(Cursor.getDefaultCursor());
		  this.setCursor(Cursor.getDefaultCursor());
		  overdueFollowUpsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

		  JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); }

		//Set focus to the first row (in case the focus is lost when the table is cleared)
		if (overdueFollowUpsModel.getRowCount() < 1)
		{ //Clear the table
		  // With no rows the paging controls are hidden and the status bar reports that nothing
		  // matched.
		  overdueFollowUpsModel.clear();

		  overdueFollowUpsModel.clear();

		  //Set column sizes
		  setColumnSizes();

		  //Set column cells
		  setColumnCells();

		  //Clear navigation buttons
		  navigateBack.setVisible(false);
		  navigateForward.setVisible(false);

		  //Clear navigation label
		  navigateLabel.setVisible(false);

		  //Set status message of no matching entries found
		  Params.navigation.setStatus("No matching entries found"); }
		else
		{ overdueFollowUpsTable.addRowSelectionInterval(0,0);
		  // A first page always starts at row 1, so back is disabled; forward is enabled only when
		  // more rows exist than were loaded.
		  overdueFollowUpsTable.requestFocus();

		  //Set the navigation button visible
		  navigateBack.setVisible(true);
		  navigateForward.setVisible(true);
		  navigateLabel.setVisible(true);
 
		  //Set status of the navigation buttons
		  navigateBack.setEnabled(false);
		  navigateForward.setEnabled(!overdueFollowUpsModel.getEndOfRecords()); }

		//Reset the cursors
		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		overdueFollowUpsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Added events are not acted on by this screen.
	 */
	public void eventsAdded(Vector<Long> addedEvents) throws Exception
	{
	}

	/**
	 * This screen has no add, save or delete of its own, and it never reports unsaved changes.
	 */
	public void add() { }

	public void save() throws Exception { }

	public void delete() throws Exception { }

	public boolean modified() { return false; }

	public void dialogClosed() { requestFocus(); }
	
	/**
	 * Re-reads every loaded row from the database and then reselects the row that was selected
	 * before.
	 */
	public void refreshRows() throws Exception
	{
		//Remember the selected row
		int selectedRow = this.selectedRow;

		try
		{ //Refresh the data in each row
		  // Each refreshRow call issues its own queries and fires a full table change, so a page
		  // of 50 rows means 50 rounds of this.
		  for (int i = 0; i < overdueFollowUpsModel.getRowCount(); i++)
		  overdueFollowUpsModel.refreshRow(i); }
		catch (Exception ex) { throw ex; }

		//Reset column sizes
		setColumnSizes();

		//Reset column cells
		setColumnCells();

		//Reset focus to selected row
		overdueFollowUpsTable.addRowSelectionInterval(selectedRow,selectedRow);
	}

	//--------------------------------------------------------------------------------
	
	class OverdueFollowUpsModel extends AbstractTableModel
	{
		/**
		 * Data query for the current filter and sort, rebuilt by executeQuery and re-run by every
		 * page move.
		 */
		String query;
		/**
		 * Count query with the same joins and filter, so numRecords matches what the data query
		 * can return.
		 */
		String countQuery;
		/**
		 * Cursor shared by getNumRecords, nextRecordSet, previousRecordSet and loadRecordSet; each
		 * opens it, and it is closed before the method returns normally.
		 */
		ResultSet resultSet;

		/**
		 * Six headings, in the same order as the values loadRecordSet puts in each row.
		 */
		public String columnNames[] = {	"Follow Up",
										"Action",
										"Manager",
										"Event Date",
										"Venue",
										"Client(s)" };

		/**
		 * Each visible row holds six values: follow-up date text, action with contact details,
		 * manager, event date text, venue and clients.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>(); //Show data to users
		/**
		 * Each key holds seven values: event id, event contract id, contact id, contact type,
		 * salutation, surname and email address.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>(); //data is hidden from users
		/**
		 * Set once the last counted row, or the end of the cursor, has been loaded; drives the
		 * forward button.
		 */
		boolean endOfRecords = false; //End of results set flag
		/**
		 * 1-based position of the first row shown; after a page load it equals the number of rows
		 * skipped plus one.
		 */
		int firstRecordSetRow = 1; //First row displayed in record set
		/**
		 * Count of rows up to and including the last one shown, e.g. 100 while rows 51 to 100 are
		 * displayed.
		 */
		int lastRecordSetRow = 0; //Last row displayed in record set
		int numRecords = 0; //Number of rows in the records set
		/**
		 * Rows in the page on screen, up to numRecordSetRows; previousRecordSet uses it to step
		 * back by the right amount.
		 */
		int numCurrentSetRows = 0; //Number of rows in the current set
		/**
		 * Page size; changing it changes both the forward skip and the backward arithmetic.
		 */
		int numRecordSetRows = 50; //Max number of records allowed per set

		public OverdueFollowUpsModel() { }

		/**
		 * Builds the data and count queries for today, counts the matches, resets paging to the
		 * start and loads the first page.
		 */
		public void executeQuery() throws Exception
		{
			//------------------------------------------------------------------------------------------------------------------------
			//Construct the database query
			//------------------------------------------------------------------------------------------------------------------------

			//Set the filter to today's date
			LightDateField today = new LightDateField(); 
			// Only contracts whose follow-up date is strictly before today qualify, so a contract
			// due today is not listed yet.
			today.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			// The fourteen selected columns are read by position in loadRecordSet (1 event id up
			// to 14 venue name), so any change here must be mirrored there; left joins keep
			// contracts whose contact, history, event, manager or venue is missing.
			query = " select tblEvent.ID," +
					"\t tblEventContract.ID," +
					"\t tblEventContract.FollowUpDate," +
					"\t tblContactHistory.ContactNotes," +
					"\t tblContact.ID," +
				    "\t tblContact.ContactType," +
					"\t tblContact.Salutation," +
					"\t tblContact.Surname," +
				    "\t tblContact.EmailAddress1," +
					"\t tblContact.PhoneNumber1," +
				    "\t tblContact.FaxNumber," +
					"\t tblEventManager.Name," +
					"\t tblEvent.EventDate," +
					"\t tblVenue.Name" +
					" from" +
					"\t ((((tblEventContract left join tblContact on" +
				    "     tblContact.ID = tblEventContract.ContactID) left join tblContactHistory on" +
				    "     tblContactHistory.ContactID = tblEventContract.ContactID and" +
				    "    tblContactHistory.ID = tblEventContract.ContactHistoryID) left join tblEvent on" +
				    "\t tblEvent.ID = tblEventContract.EventID) left join tblEventManager on" +
				    "\t tblEventManager.ID = tblEvent.EventManagerID) left join tblVenue on" +
				    "\t tblVenue.ID = tblEvent.VenueID" +
					" where" +
					"\t tblEventContract.ReturnedDate is null and" +
				    "\t tblEventContract.FollowUpDate < " + today.getDBQueryDate();

			//Set the count query
			countQuery = " select count(*) from" +
						 "   ((((tblEventContract left join tblContact on" +
						 "     tblContact.ID = tblEventContract.ContactID) left join tblContactHistory on" +
						 "     tblContactHistory.ContactID = tblEventContract.ContactID and" +
						 "    tblContactHistory.ID = tblEventContract.ContactHistoryID) left join tblEvent on" +
						 "     tblEvent.ID = tblEventContract.EventID) left join tblEventManager on" +
						 "     tblEventManager.ID = tblEvent.EventManagerID) left join tblVenue on" +
						 "     tblVenue.ID = tblEvent.VenueID" +
						 " where" +
						 "  tblEventContract.ReturnedDate is null and" +
						 "    tblEventContract.FollowUpDate < " + today.getDBQueryDate();

			//Set the order by statement
			if (sortColumn == 0) query += " order by tblEventContract.FollowUpDate " + sortDirection;
			// Sort columns 0 to 4 each map to an order by clause on the underlying database
			// column.
			if (sortColumn == 1) query += " order by tblContactHistory.ContactNotes " + sortDirection;
			if (sortColumn == 2) query += " order by tblEventManager.Name " + sortDirection;
			if (sortColumn == 3) query += " order by tblEvent.EventDate " + sortDirection;
			if (sortColumn == 4) query += " order by tblVenue.Name " + sortDirection;

			// Counting first gives numRecords, which loadRecordSet compares with lastRecordSetRow
			// to set endOfRecords.
			try { getNumRecords(); }
			catch(SQLException ex)
			{ JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); }

			// These resets make the following nextRecordSet call load rows 1 to 50 without
			// skipping anything.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try
			{ //Fetch the first set of records
			  nextRecordSet(); }
			catch (Exception e) { throw e; }
		}

		public void getNumRecords() throws Exception
		{
			numRecords = 0;

			try
			{ resultSet = DatabaseManager.executeQuery("db_statement",countQuery);
			  if (resultSet.next()) numRecords = resultSet.getInt(1);
			  resultSet.close(); }
			catch (SQLException ex)
			{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
			catch (Exception ex)
			{ throw ex; }
		}

		/**
		 * Loads the page after the one shown by re-running the whole query and stepping past the
		 * rows already displayed; does nothing once endOfRecords is set.
		 */
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords) return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try { resultSet = DatabaseManager.executeQuery("db_statement",query); }
			catch (SQLException ex)
			{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
			catch (Exception ex) { throw ex; }

			//Move the cursor past the rows already displayed
			if (lastRecordSetRow > 0)
			{ firstRecordSetRow = 1;
			  // For example after rows 1 to 50, lastRecordSetRow is 50, so next() is called 50
			  // times and firstRecordSetRow ends at 51 before rows 51 to 100 are loaded.
			  while (firstRecordSetRow <= lastRecordSetRow) { resultSet.next(); firstRecordSetRow++; } }

			try { loadRecordSet(); }
			catch (Exception e) { throw e; }

			resultSet.close();
		}

		/**
		 * Loads the page before the one shown by re-running the query from the start; does nothing
		 * when the first page is already displayed.
		 */
		public void previousRecordSet() throws Exception
		{
			if (firstRecordSetRow == 1) return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try { resultSet = DatabaseManager.executeQuery("db_statement",query); }
			catch (SQLException ex)
			{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
			catch (Exception ex) { throw ex; }

			//Move the cursor to the top of the previous record set
			if (firstRecordSetRow > 1)
			{ endOfRecords = false;
			  firstRecordSetRow = 1;
			  // The skip count is the last row shown minus the current page and one full page.
			  // Showing 101 to 130 gives 130 - (30 + 50) = 50 rows skipped, so rows 51 to 100 load
			  // next; showing 51 to 100 gives 0 skipped and rows 1 to 50 load.
			  while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) { resultSet.next(); firstRecordSetRow++; }
			  lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows); }

			try { loadRecordSet(); }
			catch (Exception e) { throw e; }

			//Close the results we don't need
			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the positioned cursor into fresh row and key
		 * vectors, counting each loaded row into numCurrentSetRows and lastRecordSetRow.
		 */
		private void loadRecordSet() throws Exception
		{
			LightDateField followUpDate = new LightDateField();
			LightDateField eventDate = new LightDateField();
			
			followUpDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			eventDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			
			numCurrentSetRows = 0;

			// The loop stops after a full page or when the cursor runs out, whichever comes first.
			while (numCurrentSetRows < numRecordSetRows)
			{ if (resultSet.next())
			  { long eventID = resultSet.getLong(1);
				long eventContractID = resultSet.getLong(2);
				followUpDate.setDate(resultSet.getDate(3));
				String action = resultSet.getString(4);
				long contactID = resultSet.getLong(5);
				int contactType = resultSet.getInt(6);
				String contactSalutation = resultSet.getString(7);
				String contactSurname = resultSet.getString(8);
				String emailAddress = resultSet.getString(9);
				String phoneNumber = resultSet.getString(10);
				String faxNumber = resultSet.getString(11);
				String eventManager = resultSet.getString(12);
				eventDate.setDate(resultSet.getDate(13));
				String venue = resultSet.getString(14);
				
				//Trim whitespace from strings 
				if (action != null) action = action.trim();
				if (contactSalutation != null) contactSalutation = contactSalutation.trim();
				if (contactSurname != null) contactSurname = contactSurname.trim();
				if (emailAddress != null) emailAddress = emailAddress.trim();
				if (phoneNumber != null) phoneNumber = phoneNumber.trim();
				if (faxNumber != null) faxNumber = faxNumber.trim();
				if (eventManager != null) eventManager = eventManager.trim();
				// A missing venue is shown as an empty string, while other missing texts stay
				// null.
				if (venue != null) venue = venue.trim(); else venue = "";

				//Format the contact details
				String contactDets = "";
				// Contact details are appended to the notes one line per present value, e.g. notes
				// "Chase contract" with an email address and a phone number give "Chase contract",
				// then "Email:   ..." and "Phone: ..." on the next two lines.
				if (emailAddress != null && !emailAddress.equals(""))
				{ if (!contactDets.equals("")) contactDets += "\n";
				  contactDets += "Email:   " + emailAddress; }
				if (phoneNumber != null && !phoneNumber.equals(""))
				{ if (!contactDets.equals("")) contactDets += "\n";
				  contactDets += "Phone: " + phoneNumber; }
				if (faxNumber != null && !faxNumber.equals(""))
				{ if (!contactDets.equals("")) contactDets += "\n";
				  contactDets += "Fax:     " + faxNumber; }
				if (contactDets != null && !contactDets.trim().equals(""))
				action += "\n" + contactDets;
				
				//Get the clients for the event
				String clients = null;

				//Get names of contacts
				String query2 = " select tblContact.Salutation," +
							   "\t     tblContact.Forenames," +
							   "\t     tblContact.Surname," +
								"\t     tblContact.CompanyOrganisationName" +
								" from   tblEventClient left join tblContact on" +
								"     tblContact.ID = tblEventClient.ClientID" +
								" where  tblEventClient.EventID = " + eventID;

				// Client names are read with the "db_statement2" handle rather than the
				// "db_statement" handle that the outer page cursor came from.
				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
				while (resultSet2.next())
				{ String salutation = resultSet2.getString(1);
				  String forenames = resultSet2.getString(2);
				  String surname = resultSet2.getString(3);
				  String companyOrganisationName = resultSet2.getString(4);
				  
				  //Trim whitespace from strings 
				  if (salutation != null) salutation = salutation.trim();
				  if (forenames != null) forenames = forenames.trim();
				  if (surname != null) surname = surname.trim();
				  if (companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
				  
				  //Create the client name from the salutation, forenames and surname strings
				  String contactName = Params.formatName(salutation,forenames,surname);
				  
				  //Set the contact name if a company/organisation name exists
				  if (companyOrganisationName != null && !companyOrganisationName.equals(""))
				  { if (!contactName.equals("")) contactName += "\n";
					contactName += companyOrganisationName; }
				  
				  // Clients are joined one per line, each followed by its company name on a line
				  // of its own when present; an event with no clients leaves the cell null.
				  if (clients == null) clients = contactName;
				  else clients += "\n" + contactName; }
				  
				  resultSet2.close();
				
				//Create a new row
				Vector<Object> newRow = new Vector<Object>();

				//Populate the new row
				newRow.addElement(followUpDate.getText());
				newRow.addElement(action);
				newRow.addElement(eventManager);
				newRow.addElement(eventDate.getText());
				newRow.addElement(venue);
				newRow.addElement(clients);
				
				//Add the new row to the rows vector
				rows.addElement(newRow);
		  
				//Create a new key
				Vector<Object> newKey = new Vector<Object>();

				//Populate the key

				//Primary keys
				newKey.addElement(new Long(eventID));
				// Key columns 0 and 1 identify the contract row and are what refreshRow uses to
				// re-read it.
				newKey.addElement(new Long(eventContractID));

				//Contact key
				newKey.addElement(new Long(contactID));

				//Contact type key
				newKey.addElement(new Integer(contactType));

				newKey.addElement(contactSalutation);
				newKey.addElement(contactSurname);
				newKey.addElement(emailAddress);
				
				//Add the new key to the keys vector
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;

				//Test if we are at the end of the record set
				if (lastRecordSetRow == numRecords) endOfRecords = true; }
			  else
			  { //This is the end of the record set
				endOfRecords = true;
				break; }
			 }

			// A null event makes JTable treat the change as a new structure, so it rebuilds its
			// columns; callers reapply widths and renderers afterwards. The label then reads, for
			// instance, "Records 51 to 100 [of 130]".
			try { fireTableChanged(null); }
			catch (Exception e) { }

			//Update the navigation label
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
								   getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Drops all loaded rows and keys and tells the table; the paging counters are not touched.
		 */
		public void clear()
		{ rows = new Vector<Vector<Object>>();
		  keys = new Vector<Vector<Object>>();

		  //Reset the JTable to pick up the changes
		  try { fireTableChanged(null); }
		  catch (Exception e) { }
		}

		/**
		 * Inserts an empty row at rowId with six null cells and a seven-slot null key, matching
		 * the row and key layouts loadRecordSet uses.
		 */
		public void addRow(int rowId)
		{
			//Create a new row
			Vector<Object> newRow = new Vector<Object>();

			//Populate the row
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);

			//Insert the row into the rows vector
			rows.insertElementAt(newRow,rowId);

			//Create a new key
			Vector<Object> newKey = new Vector<Object>();

			//Populate the key
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);

			//Insert the key into the keys vector
			keys.insertElementAt(newKey,rowId);

			//Reset the JTable to pick up the changes
			try { fireTableChanged(null); }
			catch (Exception e) { }
		}
		
		/**
		 * Re-reads one contract by its event and contract ids, rebuilds the row's six cells and
		 * key slots 2 to 6 the same way loadRecordSet does, and fires a full table change.
		 */
		public void refreshRow(int row) throws Exception
		{
			//Get the event and event contract ids of the specified row
			long eventID = ((Long)getKeyValueAt(row,0)).longValue();
			long eventContractID = ((Long)getKeyValueAt(row,1)).longValue();
			LightDateField followUpDate = new LightDateField();
			LightDateField eventDate = new LightDateField();

			followUpDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			eventDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

			//Declare row data holders to be used as the values to be set later
			String action = null;
			String eventManager = null;
			String venue = null;
			String clients = null;
			long contactID = 0;
			int contactType = 0;
			String contactSalutation = null;
			String contactSurname = null;
			String emailAddress = null;

			String query2 = " select tblEventContract.FollowUpDate," +
							"\t     tblContactHistory.ContactNotes," +
							"\t     tblContact.ID," +
							"\t     tblContact.ContactType," +
							"\t     tblContact.Salutation," +
							"\t     tblContact.Surname," +
							"\t     tblContact.EmailAddress1," +
							"\t     tblContact.PhoneNumber1," +
							"\t     tblContact.FaxNumber," +
							"\t     tblEventManager.Name," +
							"\t     tblEvent.EventDate," +
							"\t     tblVenue.Name" +
							" from   ((((tblEventContract left join tblContact on" +
							"     tblContact.ID = tblEventContract.ContactID) left join tblContactHistory on" +
							"     tblContactHistory.ContactID = tblEventContract.ContactID and" +
							"    tblContactHistory.ID = tblEventContract.ContactHistoryID) left join tblEvent on" +
							"     tblEvent.ID = tblEventContract.EventID) left join tblEventManager on" +
							"     tblEventManager.ID = tblEvent.EventManagerID) left join tblVenue on" +
							"     tblVenue.ID = tblEvent.VenueID" +
							" where  tblEventContract.EventID = " + eventID +
							" and    tblEventContract.ID = " + eventContractID;

			//Select the row in the database
			try
			{ ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
			  // If the contract no longer exists no value is read, so the row's cells and keys are
			  // overwritten with nulls, zeros and the unset date fields' text.
			  if (resultSet2.next())
			  { followUpDate.setDate(resultSet2.getDate(1));
				action = resultSet2.getString(2);
				contactID = resultSet2.getLong(3);
				contactType = resultSet2.getInt(4);
				contactSalutation = resultSet2.getString(5);
				contactSurname = resultSet2.getString(6);
				emailAddress = resultSet2.getString(7);
				String phoneNumber = resultSet2.getString(8);
				String faxNumber = resultSet2.getString(9);
				eventManager = resultSet2.getString(10);
				eventDate.setDate(resultSet2.getDate(11));
				venue = resultSet2.getString(12);
				
				//Trim whitespace from strings 
				if (action != null) action = action.trim();
				if (contactSalutation != null) contactSalutation = contactSalutation.trim();
				if (contactSurname != null) contactSurname = contactSurname.trim();
				if (emailAddress != null) emailAddress = emailAddress.trim();
				if (phoneNumber != null) phoneNumber = phoneNumber.trim();
				if (faxNumber != null) faxNumber = faxNumber.trim();
				if (eventManager != null) eventManager = eventManager.trim();
				if (venue != null) venue = venue.trim(); else venue = "";

				//Format the contact details
				String contactDets = "";
				if (emailAddress != null && !emailAddress.equals(""))
				{ if (!contactDets.equals("")) contactDets += "\n";
				  contactDets += "Email:   " + emailAddress; }
				if (phoneNumber != null && !phoneNumber.equals(""))
				{ if (!contactDets.equals("")) contactDets += "\n";
				  contactDets += "Phone: " + phoneNumber; }
				if (faxNumber != null && !faxNumber.equals(""))
				{ if (!contactDets.equals("")) contactDets += "\n";
				  contactDets += "Fax:     " + faxNumber; }
				if (contactDets != null && !contactDets.trim().equals(""))
				action += "\n" + contactDets;

				//Get names of contacts
				String query3 = " select tblContact.Salutation," +
							   "\t     tblContact.Forenames," +
							   "\t     tblContact.Surname," +
								"\t     tblContact.CompanyOrganisationName" +
								" from   tblEventClient left join tblContact on" +
								"     tblContact.ID = tblEventClient.ClientID" +
								" where  tblEventClient.EventID = " + eventID;

				// The client lookup uses "db_statement3" while the contract row was read through
				// "db_statement2".
				ResultSet resultSet3 = DatabaseManager.executeQuery("db_statement3",query3);
				while (resultSet3.next())
				{ String salutation = resultSet3.getString(1);
				  String forenames = resultSet3.getString(2);
				  String surname = resultSet3.getString(3);
				  String companyOrganisationName = resultSet3.getString(4);

				  //Trim whitespace from strings 
				  if (salutation != null) salutation = salutation.trim();
				  if (forenames != null) forenames = forenames.trim();
				  if (surname != null) surname = surname.trim();
				  if (companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
				  
				  //Create the client name from the salutation, forenames and surname strings
				  String contactName = Params.formatName(salutation,forenames,surname);
				  
				  //Set the contact name if a company/organisation name exists
				  if (companyOrganisationName != null && !companyOrganisationName.equals(""))
				  { if (!contactName.equals("")) contactName += "\n";
					contactName += companyOrganisationName; }
				  
				  if (clients == null) clients = contactName;
				  else clients += "\n" + contactName; }
				
				  resultSet3.close(); }
				resultSet2.close(); }
			catch (SQLException ex)
			{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
			catch (Exception ex)
			{ throw ex; }

			//Populate the row
			setValueAt(followUpDate.getText(),row,0);
			setValueAt(action,row,1);
			setValueAt(eventManager,row,2);
			setValueAt(eventDate.getText(),row,3);
			setValueAt(venue,row,4);
			setValueAt(clients,row,5);

			// Key slots 0 and 1 are left alone because they identify the row; only the contact
			// values can change.
			setKeyValueAt(new Long(contactID),row,2);
			setKeyValueAt(new Integer(contactType),row,3);
			setKeyValueAt(contactSalutation,row,4);
			setKeyValueAt(contactSurname,row,5);
			setKeyValueAt(emailAddress, row, 6);

			//Reset the JTable to pick up the changes
			try { fireTableChanged(null); }
			catch (Exception e) { }
		}

		public void deleteRow(int rowId) throws Exception
		{

		}

		public int getFirstRecordSetRow() { return firstRecordSetRow; }
		public int getLastRecordSetRow() { return lastRecordSetRow; }
		public int getNumCurrentSetRows() { return numCurrentSetRows; }
		/**
		 * Returns the total number of matching rows from the count query, not the page size.
		 */
		public int getNumRecordSetRows() { return numRecords; }
		public boolean getEndOfRecords() { return endOfRecords; }

		public int getColumnCount() { return columnNames.length; }
		public int getRowCount() { return rows.size(); }
		public String getColumnName(int column)
		{ if (columnNames[column]  != null) { return columnNames[column]; }
		else { return ""; } }

		/**
		 * Every column reports String, so JTable picks the renderer installed per column rather
		 * than a type-based one.
		 */
		public Class getColumnClass(int column)
		{ if (column == 0) { return String.class; }
		  else if (column == 1) { return String.class; }
		  else if (column == 2) { return String.class; }
		  else if (column == 3) { return String.class; }
		  else if (column == 4) { return String.class; }
		  else if (column == 5) { return String.class; }
		  else { return Object.class; } }
  
		public boolean isCellEditable(int row, int column)
		{
			// Only Action, Venue and Client(s) are editable, the three columns given multi-line
			// editors.
			if (column == 1 || column == 4 || column == 5) return true;
			return false;
		}

		/**
		 * Reads the hidden key data; column indexes follow the seven-slot key layout and a bad row
		 * or column throws ArrayIndexOutOfBoundsException from Vector.
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{ //Vectors start at zero
		  Vector key = (Vector)keys.elementAt(aRow);
		  return key.elementAt(aColumn); }

		public Object getValueAt(int aRow, int aColumn)
		{ //Vectors start at zero
		  Vector row = (Vector)rows.elementAt(aRow);
		  return row.elementAt(aColumn); }
		  
		public void setKeyValueAt(Object value,int row,int column)
		{ Vector keyRow = (Vector)keys.elementAt(row);
		  keyRow.setElementAt(value,column); }

		/**
		 * Changes only the in-memory row and fires no table event, so refreshRow fires its own
		 * change once all cells are set.
		 */
		public void setValueAt(Object value,int row,int column)
		{ //Set the value in the model
		  Vector dataRow = (Vector)rows.elementAt(row);
		  dataRow.setElementAt(value,column); }
    }
}
