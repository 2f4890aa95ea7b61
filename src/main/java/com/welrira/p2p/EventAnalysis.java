package com.welrira.p2p;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.DateField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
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
 * Class used to display and analyse event data.
 */
class EventAnalysis extends javax.swing.JPanel implements ApplicationScreenInterface
{
	private EventAnalysisModel eventAnalysisModel;		        	// Event details table model
	private JTable eventAnalysisTable;		        	// Event details table
	private JScrollPane eventAnalysisTablePane;	        	// Event details table scroll pane
	private JButton navigateBack, navigateForward;		        // Navigation Buttons
	private JLabel navigateLabel; 							// Navigation button instructions
	private int sortColumn;									// column number to sort by
	private String sortDirection;							// sort direction
	private int selectedRow;								// Currently selected row
	private int previousSelectedRow;						// Previously selected row
	private int eventDetailRow;								// Selected row
	private boolean showEvent;								// Event details being shown?
	private boolean addEvent;								// Event being added?
	private TextField referenceNumber;						// Reference number text field
	private JComboBox eventManager;							// Event manager list
	private JComboBox clientType;							// Client type list
	private JComboBox occasion;								// Occasion list
	private DateField eventDateFrom, eventDateTo;			// Event date from, to
	private TextField venueName;			                // Venue name field
	private long venueID;				                	// Venue ID
	private JButton getVenue;								// Button to display the Select Venue dialog
	private DateField dateOfEnquiryFrom, dateOfEnquiryTo;	// Date of equiry from, to
	private JComboBox eventStatus;							// Event status list
	private AmountField marginFrom, marginTo;				// Margin from, to
	private AmountField marginPercentageFrom, marginPercentageTo;	// Margin Percentage from, to
	private JButton exportToExcel;							// Export to Excel button
	private Vector<Integer> eventManagerIDs;				// Event manager IDs
	private Vector<String> eventManagerNames;				// Event manager names
	private Vector<Integer> clientTypeIDs;					// Client Type IDs
	private Vector<String> clientTypeNames;					// Client type names
	private Vector<Integer> occasionIDs;					// Occasion IDs
	private Vector<String> occasionNames;					// Occasion names
	private Vector<Integer> eventStatusIDs;					// Event Status IDs
	private Vector<String> eventStatusNames;				// Event Status names
	private ChooseVenue chooseVenue;						// Choose Venue dialog
	private EventAnalysisTotals totals;						// Totals panel
																					  
	/**
	 * EventAnalysis constructor.
	 */
	EventAnalysis()
	{
		eventAnalysisModel = new EventAnalysisModel();
		eventAnalysisTable = new JTable(eventAnalysisModel);
		eventAnalysisTablePane = new JScrollPane(eventAnalysisTable);
		navigateLabel = new JLabel();
		sortColumn = 0;
		sortDirection = "asc";
		selectedRow = 0;
		previousSelectedRow = 0;
		eventDetailRow = 0;
		showEvent = false;
		addEvent = false;
		referenceNumber = new TextField(5);
		eventManager = new JComboBox();
		clientType = new JComboBox();
		occasion = new JComboBox();
		eventDateFrom = new DateField(8);
		eventDateTo = new DateField(8);
		venueName = new TextField(15);
		venueID = 0;
		getVenue = new JButton("Venue");
		dateOfEnquiryFrom = new DateField(8);
		dateOfEnquiryTo = new DateField(8);
		eventStatus = new JComboBox();
		marginFrom = new AmountField(5);
		marginTo = new AmountField(5);
		marginPercentageFrom = new AmountField(5);
		marginPercentageTo = new AmountField(5);
		exportToExcel = new JButton("Export", Images.excelIcon);
		eventManagerIDs = new Vector<Integer>();
		eventManagerNames = new Vector<String>();
		clientTypeIDs = new Vector<Integer>();
		clientTypeNames = new Vector<String>();
		occasionIDs = new Vector<Integer>();
		occasionNames = new Vector<String>();
		eventStatusIDs = new Vector<Integer>();
		eventStatusNames = new Vector<String>();
		totals = new EventAnalysisTotals(this);

	    JPanel filterPanel1 = setupFilterPanel1();
	    JPanel filterPanel2 = setupFilterPanel2();
	    JPanel filterPanel3 = setupFilterPanel3();
	    JPanel filterPanel4 = setupFilterPanel4();
	        
	    Box filterBox = Box.createVerticalBox();
		filterBox.add(filterPanel1);
		filterBox.add(Box.createVerticalStrut(3));
		filterBox.add(filterPanel2);
		filterBox.add(Box.createVerticalStrut(3));
		filterBox.add(filterPanel3);
		filterBox.add(Box.createVerticalStrut(3));
		filterBox.add(filterPanel4);
		
	    resultsTable();
	    JPanel navigationPanel = setupNavigationPanel();
	    
	    JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout(0, 10));
		tablePanel.add(eventAnalysisTablePane, BorderLayout.CENTER);
		tablePanel.add(navigationPanel, BorderLayout.SOUTH);
	    
		setLayout(new BorderLayout(0, 10));
		add(filterBox, BorderLayout.NORTH);
		add(tablePanel, BorderLayout.CENTER);
		add(totals, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 5, 5, 5));
    }
    
    /**
     * Set up the filter panel 1.
     * @return The filter panel.
     */
    private JPanel setupFilterPanel1()
    {
		eventManager.setEditable(false);
		eventManager.setBackground(Color.white);
		eventManager.setFont(eventManager.getFont().deriveFont(Font.PLAIN));
		eventManager.setPreferredSize(new Dimension(160, 21));
		clientType.setEditable(false);
		clientType.setBackground(Color.white);
		clientType.setFont(clientType.getFont().deriveFont(Font.PLAIN));
		occasion.setEditable(false);
		occasion.setBackground(Color.white);
		occasion.setFont(occasion.getFont().deriveFont(Font.PLAIN));

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(new JLabel("Reference number:   "));
		filterPanel.add(referenceNumber);
		filterPanel.add(new JLabel("    Event manager:"));
		filterPanel.add(eventManager);
		filterPanel.add(new JLabel("    Client type: "));
		filterPanel.add(clientType);
		filterPanel.add(new JLabel("    Occasion: "));
		filterPanel.add(occasion);

		return filterPanel;
    }
    
    /**
     * Set up the filter panel 2.
     * @return The filter panel.
     */
    private JPanel setupFilterPanel2()
    {
		venueName.setEditable(false);
		getVenue.setPreferredSize(new Dimension(80, 22));
		getVenue.setToolTipText("Select a venue");
		getVenue.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					chooseAVenue();
				}
			});

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(new JLabel("Date of event from:    "));
		filterPanel.add(eventDateFrom);
		filterPanel.add(new JLabel("  to:"));
		filterPanel.add(eventDateTo);
		filterPanel.add(new JLabel("  Venue:"));
		filterPanel.add(venueName);
		filterPanel.add(getVenue);

		return filterPanel;
    }
    
    /**
     * Set up the filter panel 3.
     * @return The filter panel.
     */
    private JPanel setupFilterPanel3()
    {
		eventStatus.setEditable(false);
		eventStatus.setBackground(Color.white);
		eventStatus.setFont(eventStatus.getFont().deriveFont(Font.PLAIN));
		eventStatus.setPreferredSize(new Dimension(164, 21));

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(new JLabel("Date of enquiry from: "));
		filterPanel.add(dateOfEnquiryFrom);
		filterPanel.add(new JLabel("  to:"));
		filterPanel.add(dateOfEnquiryTo);
		filterPanel.add(new JLabel("  Status:"));
		filterPanel.add(eventStatus);
		
		return filterPanel;
    }
    
    /**
     * Set up the filter panel 4.
     * @return The filter panel.
     */
    private JPanel setupFilterPanel4()
    {
		exportToExcel.setPreferredSize(new Dimension(90, 22));
		exportToExcel.setToolTipText("Export the analysis detail to Excel");
		exportToExcel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					exportToExcel();
				}
			}); 

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(new JLabel("Margin from:                "));
		filterPanel.add(marginFrom);
		filterPanel.add(new JLabel("  to:"));
		filterPanel.add(marginTo);
		filterPanel.add(new JLabel("     Margin % from: "));
		filterPanel.add(marginPercentageFrom);
		filterPanel.add(new JLabel("  to:"));
		filterPanel.add(marginPercentageTo);
		filterPanel.add(new JLabel("          "));
		filterPanel.add(exportToExcel);
		
		return filterPanel;
    }
    
	/**
	 * Sets up the event details table.
	 */
	private void resultsTable()
	{
		eventAnalysisTable.setPreferredScrollableViewportSize(new Dimension(890, 285));
		eventAnalysisTablePane.setPreferredSize(new Dimension(900, 340));
		// Table resizing and cell renderers
		setColumnSizes();
		setColumnCells();
		// Table features
		eventAnalysisTable.setShowHorizontalLines(false);
		eventAnalysisTable.setFont(eventAnalysisTable.getFont().deriveFont(11f));
		// Set up sorting
		JTableHeader th = eventAnalysisTable.getTableHeader();
		// Clicking the column already sorted flips the direction. A new column always starts
		// ascending. Each click runs the query again from page one.
		th.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					TableColumnModel columnModel = eventAnalysisTable.getColumnModel();
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int column = eventAnalysisTable.convertColumnIndexToModel(viewColumn);
					// getColumnIndexAtX returns -1 for a click beyond the last column, and that
					// click is ignored.
					if (e.getClickCount() == 1 && column != -1)
					{
						if (column == sortColumn)
						{
							if (sortDirection.equals("asc"))
								sortDirection = "desc";
							else
								sortDirection = "asc";
						}
						else
						{
							sortDirection = "asc";
						}
						sortColumn = column;
						find();
					}
				}
			});
		eventAnalysisTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					// Keeps the row selected before the latest change. The Enter handler needs it
					// because JTable moves the selection down on Enter before keyTyped arrives.
					previousSelectedRow = selectedRow;
					selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
				}
			});
		eventAnalysisTable.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
					{
						try
						{
							// selectedRow is -1 when nothing is selected. eventDetail clamps it to
							// 0.
							eventDetail(selectedRow);
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		eventAnalysisTable.addKeyListener(new KeyAdapter()
			{
				public void keyTyped(KeyEvent ke)
				{
					if (ke.getKeyChar() == KeyEvent.VK_ENTER) 
					{
						try
						{
							// Uses the row the user was on before Enter moved the selection.
							eventDetail(previousSelectedRow);
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
    }
    
	/**
	 * Set up the navigation panel.
	 * @return The navigation panel.
	 */
	private JPanel setupNavigationPanel()
	{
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
		// Navigation
		navigateBack.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						// The cursor is restored only if loading succeeds. A failure leaves the
						// wait cursor on this button.
						navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						eventAnalysisModel.previousRecordSet();
						navigateBack.setCursor(Cursor.getDefaultCursor());
						// The model fires a structure change, so widths and renderers must be
						// reapplied after each page load.
						setColumnSizes();
						setColumnCells();
						eventAnalysisTable.addRowSelectionInterval(0, 0);
						eventAnalysisTable.requestFocus();
						// Back is possible only when the page does not start at row 1, and forward
						// only until the end is reached.
						if (eventAnalysisModel.getFirstRecordSetRow() == 1)
							navigateBack.setEnabled(false);
						else
							navigateBack.setEnabled(true);
						if (eventAnalysisModel.getEndOfRecords())
							navigateForward.setEnabled(false);
						else
							navigateForward.setEnabled(true);
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		navigateForward.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						eventAnalysisModel.nextRecordSet();
						navigateForward.setCursor(Cursor.getDefaultCursor());
						setColumnSizes();
						setColumnCells();
						eventAnalysisTable.addRowSelectionInterval(0, 0);
						eventAnalysisTable.requestFocus();
						if (eventAnalysisModel.getFirstRecordSetRow() == 1)
							navigateBack.setEnabled(false);
						else
							navigateBack.setEnabled(true);
						if (eventAnalysisModel.getEndOfRecords())
							navigateForward.setEnabled(false);
						else
							navigateForward.setEnabled(true);
					}
					catch (Exception e)
					{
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
	}

	/**
	 * Sets the event details column sizes.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		column = eventAnalysisTable.getColumnModel().getColumn(0);	// Reference Number	
		column.setPreferredWidth(80);
		column = eventAnalysisTable.getColumnModel().getColumn(1);	// Event Manager Name
		column.setPreferredWidth(110);
		column = eventAnalysisTable.getColumnModel().getColumn(2);	// Event Date
		column.setPreferredWidth(100);
		column = eventAnalysisTable.getColumnModel().getColumn(3);	// Occasion Name
		column.setPreferredWidth(180);
		column = eventAnalysisTable.getColumnModel().getColumn(4);	// Venue Name
		column.setPreferredWidth(180);
		column = eventAnalysisTable.getColumnModel().getColumn(5);	// Client Type Name
		column.setPreferredWidth(180);
		column = eventAnalysisTable.getColumnModel().getColumn(6);	// Event Status Name
		column.setPreferredWidth(150);
		column = eventAnalysisTable.getColumnModel().getColumn(7);	// Total Price Out
		column.setPreferredWidth(90);
		column = eventAnalysisTable.getColumnModel().getColumn(8);	// Total Price In
		column.setPreferredWidth(90);
		column = eventAnalysisTable.getColumnModel().getColumn(9);	// Total Commission
		column.setPreferredWidth(90);
		column = eventAnalysisTable.getColumnModel().getColumn(10);	// Margin
		column.setPreferredWidth(90);
		column = eventAnalysisTable.getColumnModel().getColumn(11);	// Margin Percentage
		column.setPreferredWidth(80);
    }

	/**
	 * Sets the event details column cell renderers.
	 */
	private void setColumnCells()
	{
		TableCellRenderer headerRenderer = eventAnalysisTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Event Analysis");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor multiLineEditor = null;

		// Reference Number
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Event reference number");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		eventAnalysisTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Event Manager Name
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Event manager");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		eventAnalysisTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// Event Date
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Date of the event");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		eventAnalysisTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		// Occasion Name
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Occasion");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		eventAnalysisTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		// Venue Name
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Venue name");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		eventAnalysisTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

		// Client Type
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Client type");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		eventAnalysisTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

		// Event Status
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Event status");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		eventAnalysisTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

		// Total Price Out
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total fee to client");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		eventAnalysisTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

		// Total Price In
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total cost");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		eventAnalysisTable.getColumnModel().getColumn(8).setCellRenderer(renderer);

		// Total Commission
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Commission payable");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		eventAnalysisTable.getColumnModel().getColumn(9).setCellRenderer(renderer);

		// Margin
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Margin");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		eventAnalysisTable.getColumnModel().getColumn(10).setCellRenderer(renderer);

		// Margin Percentage
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Margin percentage");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		eventAnalysisTable.getColumnModel().getColumn(11).setCellRenderer(renderer);
	}

	/**
	 * Scroll to specified row and make visible.
	 * @param row The table row number to highlight.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = eventAnalysisTablePane.getViewport();
		// Uses the cell rectangle including spacing, so the row is placed at the top of the
		// viewport.
		Rectangle rect = eventAnalysisTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
			
	/**
	 * Get the name of an event manager given the ID.
	 * @eventManagerID The event manager ID.
     * @return The name of the event manager.
	 */
	private String getEventManagerName(Integer eventManagerID)
	{
		String eventManagerName = null;
			
        // Assumes the ID is in the list. indexOf gives -1 otherwise, and elementAt then throws.
        int i = eventManagerIDs.indexOf(eventManagerID);
        eventManagerName = (String)eventManagerNames.elementAt(i);
        
        return eventManagerName;
	}

	/**
	 * Get the ID of an event manager given the name.
	 * @eventManagerName The event manager name.
     * @return The ID of the event manager.
	 */
	private int getEventManagerID(String eventManagerName)
	{
		Integer eventManagerID = null;
			
        // Lookup is by name, so two entries with the same name always resolve to the first one's
        // ID.
        int i = eventManagerNames.indexOf(eventManagerName);
        if (i >= 0)
        	eventManagerID = (Integer)eventManagerIDs.elementAt(i);
        
        return eventManagerID;
	}
    
    /**
     * Get the event managers.
     */
    private void getEventManagers() throws Exception
    {
    	// Item 0 of the combo and element 0 of both vectors is a blank entry with ID 0. This keeps
    	// the combo index equal to the vector index and lets index 0 mean no filter.
    	eventManager.removeAllItems();
    	eventManagerIDs.removeAllElements();
    	eventManagerNames.removeAllElements();
    	eventManager.addItem("");
    	eventManagerIDs.addElement(new Integer(0));
    	eventManagerNames.addElement("");
    	
		String query = " select ID," +
					   "\t Name" +
					   " from" +
					   "\t tblEventManager" +
					   " where " +
					   " Active = 'T'" +
					   " order by" +
					   " Name";
				
		try
		{		
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next())
			{
				int eventManagerID = resultSet.getInt(1);
				String eventManagerName = resultSet.getString(2);
				// Names are trimmed so name-to-ID lookups compare equal with the combo items.
				if (eventManagerName != null) eventManagerName = eventManagerName.trim();
				
				eventManager.addItem(eventManagerName);
		    	eventManagerIDs.addElement(new Integer(eventManagerID));
		    	eventManagerNames.addElement(eventManagerName);
			}
			resultSet.close();		
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch(Exception ex)
		{
			throw ex;
		}

		// Keeps the width from the new items and fixes the height at 21.
		eventManager.setPreferredSize(new Dimension((int)eventManager.getPreferredSize().getWidth(), 21));
    }
	
	/**
	 * Get the name of a client type given the ID.
	 * @clientTypeID The client type ID.
     * @return The name of the client type.
	 */
	private String getClientTypeName(Integer clientTypeID)
	{
		String clientTypeName = null;
			
        int i = clientTypeIDs.indexOf(clientTypeID);
        clientTypeName = (String)clientTypeNames.elementAt(i);
        
        return clientTypeName;
	}

	/**
	 * Get the ID of a client type given the name.
	 * @clientTypeName The client type name.
     * @return The ID of the client type.
	 */
	private int getClientTypeID(String clientTypeName)
	{
		Integer clientTypeID = null;
			
        int i = clientTypeNames.indexOf(clientTypeName);
        if (i >= 0)
        	clientTypeID = (Integer)clientTypeIDs.elementAt(i);
        
        return clientTypeID;
	}
    
    /**
     * Get the client types.
     */
    private void getClientTypes() throws Exception
    {
    	clientType.removeAllItems();
    	clientTypeIDs.removeAllElements();
    	clientTypeNames.removeAllElements();
    	clientType.addItem("");
    	clientTypeIDs.addElement(new Integer(0));
    	clientTypeNames.addElement("");
    	
		String query = " select ID," +
					   "\t Name" +
					   " from" +
					   "\t tblClientType" +
					   " order by" +
					   " Name";
				
		try
		{		
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next())
			{
				int clientTypeID = resultSet.getInt(1);
				String clientTypeName = resultSet.getString(2);
				if (clientTypeName != null) clientTypeName = clientTypeName.trim();
				
				clientType.addItem(clientTypeName);
		    	clientTypeIDs.addElement(new Integer(clientTypeID));
		    	clientTypeNames.addElement(clientTypeName);
			}
			resultSet.close();		
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch(Exception ex)
		{
			throw ex;
		}

		clientType.setPreferredSize(new Dimension((int)clientType.getPreferredSize().getWidth(), 21));
    }
	
	/**
	 * Get the name of an occasion given the ID.
	 * @occasionID The occasion ID.
     * @return The name of the occasion.
	 */
	private String getOccasionName(Integer occasionID)
	{
		String occasionName = null;
			
        int i = occasionIDs.indexOf(occasionID);
        occasionName = (String)occasionNames.elementAt(i);
        
        return occasionName;
	}

	/**
	 * Get the ID of a occasion given the name.
	 * @occasionName The occasion name.
     * @return The ID of the occasion.
	 */
	private int getOccasionID(String occasionName)
	{
		Integer occasionID = null;
			
        int i = occasionNames.indexOf(occasionName);
        if (i >= 0)
        	occasionID = (Integer)occasionIDs.elementAt(i);
        
        return occasionID;
	}
    
    /**
     * Get the occasions.
     */
    private void getOccasions() throws Exception
    {
    	occasion.removeAllItems();
    	occasionIDs.removeAllElements();
    	occasionNames.removeAllElements();
    	occasion.addItem("");
    	occasionIDs.addElement(new Integer(0));
    	occasionNames.addElement("");
    	
		String query = " select ID," +
					   "\t Name" +
					   " from" +
					   "\t tblOccasion" +
					   " order by" +
					   " Name";
				
		try
		{		
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next())
			{
				int occasionID = resultSet.getInt(1);
				String occasionName = resultSet.getString(2);
				if (occasionName != null) occasionName = occasionName.trim();
				
				occasion.addItem(occasionName);
		    	occasionIDs.addElement(new Integer(occasionID));
		    	occasionNames.addElement(occasionName);
			}
			resultSet.close();		
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch(Exception ex)
		{
			throw ex;
		}

		occasion.setPreferredSize(new Dimension((int)occasion.getPreferredSize().getWidth(), 21));
    }
	
	/**
	 * Get the name of an event status given the ID.
	 * @eventStatusID The event status ID.
     * @return The name of the event status.
	 */
	private String getEventStatusName(Integer eventStatusID)
	{
		String eventStatusName = null;
			
        int i = eventStatusIDs.indexOf(eventStatusID);
        eventStatusName = (String)eventStatusNames.elementAt(i);
        
        return eventStatusName;
	}

	/**
	 * Get the ID of an event status given the name.
	 * @eventStatusName The event status name.
     * @return The ID of the event status.
	 */
	private int getEventStatusID(String eventStatusName)
	{
		Integer eventStatusID = null;
			
        int i = eventStatusNames.indexOf(eventStatusName);
        if (i >= 0)
        	eventStatusID = (Integer)eventStatusIDs.elementAt(i);
        
        return eventStatusID;
	}
    
    /**
     * Get the event status values.
     */
    private void getEventStatus() throws Exception
    {
    	eventStatus.removeAllItems();
    	eventStatusIDs.removeAllElements();
    	eventStatusNames.removeAllElements();
    	eventStatus.addItem("");
    	eventStatusIDs.addElement(new Integer(0));
    	eventStatusNames.addElement("");
    	
		String query = " select ID," +
					   "\t Name" +
					   " from" +
					   "\t tblEventStatus" +
					   " order by" +
					   " Name";
				
		try
		{		
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next())
			{
				int eventStatusID = resultSet.getInt(1);
				String eventStatusName = resultSet.getString(2);
				if (eventStatusName != null) eventStatusName = eventStatusName.trim();
				
				eventStatus.addItem(eventStatusName);
		    	eventStatusIDs.addElement(new Integer(eventStatusID));
		    	eventStatusNames.addElement(eventStatusName);
			}
			resultSet.close();		
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch(Exception ex)
		{
			throw ex;
		}

		eventStatus.setPreferredSize(new Dimension((int)eventStatus.getPreferredSize().getWidth(), 21));
    }

	/**
	 * Choose a venue.
	 */
	private void chooseAVenue()
	{
		chooseVenue = new ChooseVenue(this);
	}

	/**
	 * Display details of the specified event.
	 * @param rowID The row number of the event.
	 */
	private void eventDetail(int rowID) throws Exception
	{
		// getMinSelectionIndex gives -1 with no selection, so fall back to the first row.
		if (rowID < 0) rowID = 0;
		
		long eventID = ((Long)eventAnalysisModel.getKeyValueAt(rowID, 0)).longValue();
		
		// Block a specific user from a specific record
		String referenceNumber = (String)eventAnalysisModel.getValueAt(rowID, 0);
		if (referenceNumber != null && referenceNumber.equals("P2P002661") &&
			Params.userID != null && Params.userID.equals("JDOE"))
			throw new Exception("You are not authorised to access this record");
		
		// The wait cursor is reset on failure before rethrowing, so it never stays stuck.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			Params.navigation.showEvent(eventID);
		}
		catch (Exception e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw e;
		}
		// Remembered so init can refresh and reselect this row when the detail screen is left.
		eventDetailRow = rowID;
		showEvent = true;
		Params.frame.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Export the event analysis to Excel.
	 */
	private void exportToExcel()
	{
		String whereClause = null;

		// Reference Number
		if (!referenceNumber.getText().equals(""))
		{
			// Each condition starts with " where" if it is the first, and " and" otherwise.
			if (whereClause == null)
				whereClause = " where" + 
				              "\t tblEvent.ReferenceNumber like '%" + referenceNumber.getText().replace("'", "''") + "%'";
			else
				whereClause = whereClause + 
			              	  " and    tblEvent.ReferenceNumber like '%" + referenceNumber.getText().replace("'", "''") + "%'";
		}

		// Event Manager
		if (eventManager.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where" + 
				              "\t tblEvent.EventManagerID = " + getEventManagerID((String)eventManager.getSelectedItem());
			else
				whereClause = whereClause + 
			              	  " and    tblEvent.EventManagerID = " + getEventManagerID((String)eventManager.getSelectedItem());
		}

		// Client Type
		if (clientType.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where" + 
			    			  "\t tblEvent.ID in (select tblEventClient.EventID from tblEventClient,tblContact where tblEventClient.ClientID = tblContact.ID and tblContact.ClientTypeID = " + getClientTypeID((String)clientType.getSelectedItem()) + ")";
			else
				whereClause = whereClause +
			              	  " and    tblEvent.ID in (select tblEventClient.EventID from tblEventClient,tblContact where tblEventClient.ClientID = tblContact.ID and tblContact.ClientTypeID = " + getClientTypeID((String)clientType.getSelectedItem()) + ")";
		}

		// Occasion
		if (occasion.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where" + 
				              "\t tblEvent.OccasionID = " + getOccasionID((String)occasion.getSelectedItem());
			else
				whereClause = whereClause + 
			              	  " and    tblEvent.OccasionID = " + getOccasionID((String)occasion.getSelectedItem());
		}

		// Event Status
		if (eventStatus.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where" + 
				              "\t tblEvent.EventStatusID = " + getEventStatusID((String)eventStatus.getSelectedItem());
			else
				whereClause = whereClause + 
			              	  " and    tblEvent.EventStatusID = " + getEventStatusID((String)eventStatus.getSelectedItem());
		}

		// Event Date
		if (!eventDateFrom.getText().equals(""))
		{
			if (!eventDateTo.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where" + 
				          		  "\t tblEvent.EventDate between " + eventDateFrom.getDBQueryDate() + 
				          		  "                           and " + eventDateTo.getDBQueryDate();
				else
					whereClause = whereClause + 
				          		  " and    tblEvent.EventDate between " + eventDateFrom.getDBQueryDate() +
				          		  "\t\t\t        and " + eventDateTo.getDBQueryDate();
			}
			else
			{
				if (whereClause == null)
					whereClause = " where" + 
				          		  "\t tblEvent.EventDate >= " + eventDateFrom.getDBQueryDate();
				else
					whereClause = whereClause + 
				          		  " and    tblEvent.EventDate >= " + eventDateFrom.getDBQueryDate();
			}
		}
		else
		{
			if (!eventDateTo.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where" + 
				          		  "\t tblEvent.EventDate <= " + eventDateTo.getDBQueryDate();
				else
					whereClause = whereClause + 
				          		  " and    tblEvent.EventDate <= " + eventDateTo.getDBQueryDate();
			}
		}

		// Venue
		if (venueID > 0)
		{
			if (whereClause == null)
				whereClause = " where" + 
							  "\t tblEvent.VenueID  = " + venueID;
			else
				whereClause = whereClause + 
						  	  " and    tblEvent.VenueID  = " + venueID;
		}

		// Date of Enquiry
		if (!dateOfEnquiryFrom.getText().equals(""))
		{
			if (!dateOfEnquiryTo.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where" + 
				          		  "\t tblEvent.DateOfEnquiry between " + dateOfEnquiryFrom.getDBQueryDate() + 
				          		  "\t\t\t        and " + dateOfEnquiryTo.getDBQueryDate();
				else
					whereClause = whereClause + 
				          		  " and    tblEvent.DateOfEnquiry between " + dateOfEnquiryFrom.getDBQueryDate() +
              				      "\t\t\t\t    and " + dateOfEnquiryTo.getDBQueryDate();
			}
			else
			{
				if (whereClause == null)
					whereClause = " where" + 
				          		  "\t tblEvent.DateOfEnquiry >= " + dateOfEnquiryFrom.getDBQueryDate();
				else
					whereClause = whereClause + 
		          		  		  " and    tblEvent.DateOfEnquiry >= " + dateOfEnquiryFrom.getDBQueryDate();
			}
		}
		else
		{
			if (!dateOfEnquiryTo.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where" + 
				          		  "\t tblEvent.DateOfEnquiry <= " + dateOfEnquiryTo.getDBQueryDate();
				else
					whereClause = whereClause + 
		          		  		  " and    tblEvent.DateOfEnquiry <= " + dateOfEnquiryTo.getDBQueryDate();
			}
		}

		// Margin
		if (!marginFrom.getText().equals(""))
		{
			if (!marginTo.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where" + 
				          		  "\t tblEvent.Margin between " + marginFrom.getAmount() +
				          		  "\t\t         and " + marginTo.getAmount();
				else
					whereClause = whereClause + 
				          		  " and    tblEvent.Margin between " + marginFrom.getAmount() +
				          		  "\t\t\t     and " + marginTo.getAmount();
			}
			else
			{
				if (whereClause == null)
					whereClause = " where" + 
				          		  "\t tblEvent.Margin >= " + marginFrom.getAmount();
				else
					whereClause = whereClause + 
				          		  " and    tblEvent.Margin >= " + marginFrom.getAmount();
			}
		}
		else
		{
			if (!marginTo.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where" + 
				          		  "\t tblEvent.Margin <= " + marginTo.getAmount();
				else
					whereClause = whereClause + 
				          		  " and    tblEvent.Margin <= " + marginTo.getAmount();
			}
		}

		// Margin Percentage
		if (!marginPercentageFrom.getText().equals(""))
		{
			if (!marginPercentageTo.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where" + 
				          		  "\t tblEvent.MarginPercentage between " + marginPercentageFrom.getAmount() +
				          		  "                                  and " + marginPercentageTo.getAmount();
				else
					whereClause = whereClause + 
				          		  " and    tblEvent.MarginPercentage between " + marginPercentageFrom.getAmount() +
			          		  	  "                                  and " + marginPercentageTo.getAmount();
			}
			else
			{
				if (whereClause == null)
					whereClause = " where" + 
				          		  "\t tblEvent.MarginPercentage >= " + marginPercentageFrom.getAmount();
				else
					whereClause = whereClause + 
				          		  " and    tblEvent.MarginPercentage >= " + marginPercentageFrom.getAmount();
			}
		}
		else
		{
			if (!marginPercentageTo.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where" + 
				          		  "\t tblEvent.MarginPercentage <= " + marginPercentageTo.getAmount();
				else
					whereClause = whereClause + 
				          		  " and    tblEvent.MarginPercentage <= " + marginPercentageTo.getAmount();
			}
		}

		// Sort order
		String orderBy = null;
		// The sort column and direction are the same as the table's. Column 5 yields a null
		// orderBy.
		if (sortColumn == 0)
			orderBy = " order by tblEvent.ReferenceNumber " + sortDirection;
		if (sortColumn == 1)
			orderBy = " order by tblEventManager.Name " + sortDirection;
		if (sortColumn == 2)
			orderBy = " order by tblEvent.EventDate " + sortDirection;
		if (sortColumn == 3)
			orderBy = " order by tblOccasion.Name " + sortDirection;
		if (sortColumn == 4)
			orderBy = " order by tblVenue.Name " + sortDirection;
		if (sortColumn == 6)
			orderBy = " order by tblEventStatus.Name " + sortDirection;
		if (sortColumn == 7)
			orderBy = " order by tblEvent.TotalPriceOut " + sortDirection;
		if (sortColumn == 8)
			orderBy = " order by tblEvent.TotalPriceIn " + sortDirection;
		if (sortColumn == 9)
			orderBy = " order by tblEvent.TotalCommission " + sortDirection;
		if (sortColumn == 10)
			orderBy = " order by tblEvent.Margin " + sortDirection;
		if (sortColumn == 11)
			orderBy = " order by tblEvent.MarginPercentage " + sortDirection;
	
		// A null whereClause or orderBy means no filter or no ordering.
		new ExportEventAnalysisToExcel(whereClause, orderBy);
	}

	/**
	 * Check the filter to ensure all is ok.
	 */
	private void checkFilter() throws Exception
	{
		// Setting a date field from its own text re-parses it, so bad input throws and stops the
		// search.
		if (!eventDateFrom.getText().equals(""))
		{
			try
			{
				eventDateFrom.setDate(eventDateFrom.getText());
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		if (!eventDateTo.getText().equals(""))
		{
			try
			{
				eventDateTo.setDate(eventDateTo.getText());
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		if (!dateOfEnquiryFrom.getText().equals(""))
		{
			try
			{
				dateOfEnquiryFrom.setDate(dateOfEnquiryFrom.getText());
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		if (!dateOfEnquiryTo.getText().equals(""))
		{
			try
			{
				dateOfEnquiryTo.setDate(dateOfEnquiryTo.getText());
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
	}
	
	/**
	 * Display the specified venue.
	 * @param venueID The ID of the venue to show.
	 * @param venueName The name of the venue to display.
	 */
	public void showVenue(Long venueID, String venueName)
	{
		// A venue ID above 0 turns on the venue filter. Choosing one runs the search at once.
		this.venueName.setText(venueName);
		this.venueID = venueID.longValue();
		find();
	}
	
	/**
	 * Menu has changed (Event Analysis is now the active menu).
	 */
	public void menuInit()
	{
		// Reload only when returning from event detail or add. Otherwise the current results and
		// page stay as they are.
		if (showEvent || addEvent)
		{
			showEvent = false;
			addEvent = false;
			init();
		}
	}

	/**
	 * Initialise the control.
	 */
	@Override
	public void init()
	{
		// Returning from event detail refreshes only the viewed row, keeping the current page and
		// filters.
		if (showEvent)
		{
			if (eventAnalysisModel.getRowCount() > 0)
			{
				try
				{
					// A refresh failure is ignored, and the row keeps its previous values.
					eventAnalysisModel.refreshRow(eventDetailRow);
					eventAnalysisModel.getTotals();
				}
				catch (Exception e)
				{
					// Ignore; the row is left as it was
				}
				setColumnSizes();
				setColumnCells();
				eventAnalysisTable.clearSelection();
				// Assumes the page still has at least eventDetailRow + 1 rows.
				eventAnalysisTable.addRowSelectionInterval(eventDetailRow, eventDetailRow);
				eventAnalysisTable.requestFocus();
			}
		}
		else if (addEvent)
		{
			addEvent = false;
		}
		else
		{
			// Display formats are set here rather than in the constructor, so they follow the
			// current Params.
			eventDateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			eventDateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateOfEnquiryFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateOfEnquiryTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			marginFrom.setAmountFormat(Params.amountFormat);
			marginTo.setAmountFormat(Params.amountFormat);
			try
			{
				// Lookup lists are reloaded before clear() selects index 0 in each combo. A load
				// failure is reported and the screen carries on.
				getEventManagers();
				getClientTypes();
				getOccasions();
				getEventStatus();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			totals.init();
			clear();
			find();
		}
	}

	/**
	 * Clear the control filter.
	 */
	@Override
	public void clearFilter()
	{
		referenceNumber.setText("");
		eventManager.setSelectedIndex(0);
		clientType.setSelectedIndex(0);
		occasion.setSelectedIndex(0);
		// Clearing with an empty string is not expected to fail. Any exception is ignored so the
		// rest of the filter still clears.
		try{eventDateFrom.setDate("");}catch(Exception e){}
		try{eventDateTo.setDate("");}catch(Exception e){}
		venueName.setText("");
		venueID = 0;
		try{dateOfEnquiryFrom.setDate("");}catch(Exception e){}
		try{dateOfEnquiryTo.setDate("");}catch(Exception e){}
		eventStatus.setSelectedIndex(0);
		try{marginFrom.setAmount("");}catch(Exception e){}
		try{marginTo.setAmount("");}catch(Exception e){}
		try{marginPercentageFrom.setAmount("");}catch(Exception e){}
		try{marginPercentageTo.setAmount("");}catch(Exception e){}
	}

	/**
	 * Clear the control.
	 */
	@Override
	public void clear()
	{
		// Also blanks the results, hides navigation and zeroes the totals.
		clearFilter();
		showEvent = false;
		addEvent = false;
		eventAnalysisModel.clear();
		eventAnalysisModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
		totals.setTotals(0, 0, 0, 0);
	}
	
	/**
	 * Find/filter and display the requested details.
	 */
	@Override
	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		eventAnalysisTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
		try
		{
			// Invalid filter dates throw here, before any query is built.
			checkFilter();
			eventAnalysisModel.executeQuery();
			setColumnSizes();
			setColumnCells();
		}
		catch (Exception e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			setCursor(Cursor.getDefaultCursor());
			eventAnalysisTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	
		// If no records to show then display message; else navigate to first row and display the details
		if (eventAnalysisModel.getRowCount() < 1)
		{
			eventAnalysisModel.clear();
			eventAnalysisModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			eventAnalysisTable.addRowSelectionInterval(0, 0);
			eventAnalysisTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A fresh query always shows the first page, so back starts disabled.
			navigateBack.setEnabled(false);
			navigateForward.setEnabled(!eventAnalysisModel.getEndOfRecords());
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		eventAnalysisTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Add an event.
	 */
	@Override
	public void add()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			Params.navigation.addEvent();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// The selected row is remembered before the add screen opens. eventsAdded inserts after
		// the current selection.
		eventDetailRow = selectedRow;
		addEvent = true;
		Params.frame.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * The specified events have been added to the database.
	 * @param addedEvents The IDs of the added events.
	 */
	public void eventsAdded(Vector<Long> addedEvents) throws Exception
	{
		if (!addedEvents.isEmpty())
		{
			// New events go just after the selected row, or at the top when nothing is selected.
			// Several added events occupy consecutive rows.
			int rowId = 0;
			if (eventAnalysisTable.getSelectedRowCount() > 0)
			{
				rowId = eventAnalysisTable.getSelectedRow();
				rowId++;
			}
			// For each new event add to table model
			for (int i = 0; i < addedEvents.size(); i++)
			{
				Long eventID = (Long)addedEvents.elementAt(i);
				if (i > 0) rowId++;
				eventAnalysisModel.addRow(rowId);
				// The key must be set before refreshRow, which reads the event ID from it.
				eventAnalysisModel.setKeyValueAt(eventID, rowId, 0);
				try
				{
					eventAnalysisModel.refreshRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			setColumnSizes();
			setColumnCells();
			eventAnalysisTable.clearSelection();
			// The last inserted row is selected and scrolled into view.
			eventAnalysisTable.addRowSelectionInterval(rowId, rowId);
			scrollRowToVisible(rowId);
			eventAnalysisTable.requestFocus();
		}
		addEvent = false;
	}

	/**
	 * Save the current table data.
	 */
	@Override
	public void save() throws Exception
	{
	}

	/**
	 * delete the current row(s).
	 */
	@Override
	public void delete() throws Exception
	{
		int rowId = 0;
		// If rows selected
		if (eventAnalysisTable.getSelectedRowCount() > 0)
		{
			rowId = eventAnalysisTable.getSelectedRow();
			// Get the currently selected rows
			int[] selectRows = eventAnalysisTable.getSelectedRows();	
			// For each selected row
			for (int i = eventAnalysisTable.getSelectedRowCount()-1; i >= 0; i--)
			{
				// Get the row number of the selected event
				rowId = selectRows[i];
				// Delete row from table model
				try
				{
					eventAnalysisModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}
				// If some rows still remain then get row ID to highlight
				if (eventAnalysisModel.getRowCount() > 0)
				{
					eventAnalysisTable.clearSelection();
					// After a delete, the row above is selected, or row 0 when the first row was
					// deleted.
					if (rowId == 0)
						eventAnalysisTable.addRowSelectionInterval(0, 0);
					else
						eventAnalysisTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}
			eventAnalysisModel.getTotals();
		}
		else
		{
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * The currently selected event has been deleted from the database.
	 */
	public void eventDeleted() throws Exception
	{
		// Relies on selectedRow still pointing at the event that was open when it was deleted.
		int rowId = selectedRow;
		eventAnalysisModel.eventDeleted(rowId);
		eventAnalysisModel.getTotals();
		// If some rows still remain then highlight the previous row
		if (eventAnalysisModel.getRowCount() > 0)
		{
			eventAnalysisTable.clearSelection();
			if (rowId == 0)
				eventAnalysisTable.addRowSelectionInterval(0, 0);
			else
				eventAnalysisTable.addRowSelectionInterval(rowId-1, rowId-1);
		}
	}

	/**
	 * Has the current data been changed.
	 * @return boolean value indicating whether table has been modified.
	 */
	@Override
	public boolean modified()
	{
		return false;
	}

	/**
	 * Called when the current dialog is closed.
	 */
	public void dialogClosed()
	{
		requestFocus();
	}

	/**
	 * Refresh the currently displayed row details for any changes.
	 */
	public void refreshRows() throws Exception
	{
		// Remember currently selected row
		int selectedRow = this.selectedRow;
		// Refresh rows
		try
		{
			for (int i = 0; i < eventAnalysisModel.getRowCount(); i++)
				eventAnalysisModel.refreshRow(i);
		}
		catch (Exception ex)
		{
			throw ex;
		}
		// Set table size and renderers and re-select the row
		setColumnSizes();
		setColumnCells();
		// Assumes the remembered row still exists after the refresh.
		eventAnalysisTable.addRowSelectionInterval(selectedRow, selectedRow);
	}

	
	/**
	 * Table model for the event details table.
	 */
	class EventAnalysisModel extends AbstractTableModel
	{
		/**
		 * The event details column names.
		 */
		public String[] columnNames =
		{
			"Ref No.",
			"Manager",
			"Event Date",
			"Occasion",
			"Venue",
			"Client Type",
			"Status",
			"Total Fee",
			"Total Cost",
			"Commission",
			"Margin",
			"Margin %"
		};

		/**
		 * The main listing query, rebuilt by each executeQuery and run again on every page move.
		 * The page is found by skipping rows, not by a database-side offset.
		 */
		String query;											// Query to populate data
		/**
		 * Uses the same joins and where clause as query, so the count covers every matching event,
		 * not just the current page.
		 */
		String countQuery;										// Query to determine number of records
		/**
		 * Uses the same joins and where clause as query, so the totals panel sums every matching
		 * event, not just the 50 rows on screen.
		 */
		String totalQuery;										// Query to sum totals
		ResultSet resultSet;									// Result set containing data
		/**
		 * Row i of rows and row i of keys always describe the same event. Every insert and remove
		 * must touch both vectors at the same index.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();	// Vector of rows where each row contains cell data
		/**
		 * Each key row holds one element, the event ID as a Long. Detail, refresh and delete all
		 * read it.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();	// Vector of rows where each row contains cell keys (IDs - excluded from view)
		boolean endOfRecords = false;							// Is end of the result set
		/**
		 * One-based position in the full result of the first row on screen. A value of 1 means the
		 * first page, which disables the back button.
		 */
		int firstRecordSetRow = 1;								// Current first row of the record set displayed
		/**
		 * One-based position of the last row loaded so far. It is 0 before any page loads, and the
		 * next page starts after it.
		 */
		int lastRecordSetRow = 0;								// Current last row of the record set displayed
		int numRecords = 0;										// Total number of records in set
		int numCurrentSetRows = 0;								// Number of rows currently being displayed
		/**
		 * Page size. previousRecordSet relies on every page before the last being exactly this
		 * long.
		 */
		int numRecordSetRows = 50;								// Max number of rows to be displayed in a record set
																						
		/**
		 * Event details table constructor.
		 */
		public EventAnalysisModel()
		{
		}
		
		/**
		 * Form a query and execute it and load the results into the vector.
		 */
		public void executeQuery() throws Exception
		{
			// The date value prepared here is not used by the query below.
			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());
			// Get Event the details
			query = " select tblEvent.ID," +
					"\t tblEvent.ReferenceNumber," +
					"\t tblEventManager.Name," +
					"\t tblEvent.EventDate," +
					"\t tblOccasion.Name," +
					"\t tblVenue.Name," +
					"\t tblEventStatus.Name," +
                    "        tblEvent.TotalPriceOut," +
                    "        tblEvent.TotalPriceIn," +
                    "        tblEvent.TotalCommission," +
                    "        tblEvent.Margin," +
                    "        tblEvent.MarginPercentage" +
					" from   (((tblEvent" +
					" left join tblEventManager on" +
					"\t tblEventManager.ID = tblEvent.EventManagerID)" +
					" left join tblOccasion on" +
					"     tblEvent.OccasionID = tblOccasion.ID)" +
					" left join tblVenue on" +
					"\t tblVenue.ID = tblEvent.VenueID)" +
					" left join tblEventStatus on" +
					"\t tblEventStatus.ID = tblEvent.EventStatusID";
			
			countQuery = " select count(*)" +
						 " from   (((tblEvent" +
						 " left join tblEventManager on" +
						 "     tblEventManager.ID = tblEvent.EventManagerID)" +
						 " left join tblOccasion on" +
						 "     tblEvent.OccasionID = tblOccasion.ID)" +
						 " left join tblVenue on" +
						 "     tblVenue.ID = tblEvent.VenueID)" +
						 " left join tblEventStatus on" +
						 "     tblEventStatus.ID = tblEvent.EventStatusID";

			totalQuery = " select SUM(tblEvent.TotalPriceOut)," +
                         "        SUM(tblEvent.TotalPriceIn)," +
                         "        SUM(tblEvent.TotalCommission)," +
                         "        SUM(tblEvent.Margin)" +
			             " from   (((tblEvent" +
			             " left join tblEventManager on" +
			             "     tblEventManager.ID = tblEvent.EventManagerID)" +
			             " left join tblOccasion on" +
			             "     tblEvent.OccasionID = tblOccasion.ID)" +
			             " left join tblVenue on" +
			             "     tblVenue.ID = tblEvent.VenueID)" +
			             " left join tblEventStatus on" +
			             "     tblEventStatus.ID = tblEvent.EventStatusID";

			String whereClause = null;

			// Reference Number
			if (!referenceNumber.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where" + 
					              "\t tblEvent.ReferenceNumber like '%" + referenceNumber.getText().replace("'", "''") + "%'";
				else
					whereClause = whereClause + 
				              	  " and    tblEvent.ReferenceNumber like '%" + referenceNumber.getText().replace("'", "''") + "%'";
			}
	
			// Event Manager
			if (eventManager.getSelectedIndex() > 0)
			{
				if (whereClause == null)
					whereClause = " where" + 
					              "\t tblEvent.EventManagerID = " + getEventManagerID((String)eventManager.getSelectedItem());
				else
					whereClause = whereClause + 
				              	  " and    tblEvent.EventManagerID = " + getEventManagerID((String)eventManager.getSelectedItem());
			}
	
			// Client Type
			if (clientType.getSelectedIndex() > 0)
			{
				if (whereClause == null)
					whereClause = " where" + 
				    			  "\t tblEvent.ID in (select tblEventClient.EventID from tblEventClient,tblContact where tblEventClient.ClientID = tblContact.ID and tblContact.ClientTypeID = " + getClientTypeID((String)clientType.getSelectedItem()) + ")";
				else
					whereClause = whereClause +
				              	  " and    tblEvent.ID in (select tblEventClient.EventID from tblEventClient,tblContact where tblEventClient.ClientID = tblContact.ID and tblContact.ClientTypeID = " + getClientTypeID((String)clientType.getSelectedItem()) + ")";
			}
	
			// Occasion
			if (occasion.getSelectedIndex() > 0)
			{
				if (whereClause == null)
					whereClause = " where" + 
					              "\t tblEvent.OccasionID = " + getOccasionID((String)occasion.getSelectedItem());
				else
					whereClause = whereClause + 
				              	  " and    tblEvent.OccasionID = " + getOccasionID((String)occasion.getSelectedItem());
			}
	
			// Event Status
			if (eventStatus.getSelectedIndex() > 0)
			{
				if (whereClause == null)
					whereClause = " where" + 
					              "\t tblEvent.EventStatusID = " + getEventStatusID((String)eventStatus.getSelectedItem());
				else
					whereClause = whereClause + 
				              	  " and    tblEvent.EventStatusID = " + getEventStatusID((String)eventStatus.getSelectedItem());
			}
	
			// Event Date
			if (!eventDateFrom.getText().equals(""))
			{
				if (!eventDateTo.getText().equals(""))
				{
					if (whereClause == null)
						whereClause = " where" + 
					          		  "\t tblEvent.EventDate between " + eventDateFrom.getDBQueryDate() + 
					          		  "\t\t\t\t    and " + eventDateTo.getDBQueryDate();
					else
						whereClause = whereClause + 
					          		  " and    tblEvent.EventDate between " + eventDateFrom.getDBQueryDate() +
                                      "\t\t\t    and " + eventDateTo.getDBQueryDate();
				}
				else
				{
					if (whereClause == null)
						whereClause = " where" + 
					          		  "\t tblEvent.EventDate >= " + eventDateFrom.getDBQueryDate();
					else
						whereClause = whereClause + 
					          		  " and    tblEvent.EventDate >= " + eventDateFrom.getDBQueryDate();
				}
			}
			else
			{
				if (!eventDateTo.getText().equals(""))
				{
					if (whereClause == null)
						whereClause = " where" + 
					          		  "\t tblEvent.EventDate <= " + eventDateTo.getDBQueryDate();
					else
						whereClause = whereClause + 
					          		  " and    tblEvent.EventDate <= " + eventDateTo.getDBQueryDate();
				}
			}
	
			// Venue
			if (venueID > 0)
			{
				if (whereClause == null)
					whereClause = " where" + 
					              "\t tblEvent.VenueID  = " + venueID;
				else
					whereClause = whereClause + 
					              " and    tblEvent.VenueID  = " + venueID;
			}
	
			// Date of Enquiry
			if (!dateOfEnquiryFrom.getText().equals(""))
			{
				if (!dateOfEnquiryTo.getText().equals(""))
				{
					if (whereClause == null)
						whereClause = " where" + 
					          		  "\t tblEvent.DateOfEnquiry between " + dateOfEnquiryFrom.getDBQueryDate() + 
					          		  "\t\t\t\t\t  and " + dateOfEnquiryTo.getDBQueryDate();
					else
						whereClause = whereClause + 
					          		  " and    tblEvent.DateOfEnquiry between " + dateOfEnquiryFrom.getDBQueryDate() +
                  				      "\t\t\t\t  and " + dateOfEnquiryTo.getDBQueryDate();
				}
				else
				{
					if (whereClause == null)
						whereClause = " where" + 
					          		  "\t tblEvent.DateOfEnquiry >= " + dateOfEnquiryFrom.getDBQueryDate();
					else
						whereClause = whereClause + 
			          		  		  " and    tblEvent.DateOfEnquiry >= " + dateOfEnquiryFrom.getDBQueryDate();
				}
			}
			else
			{
				if (!dateOfEnquiryTo.getText().equals(""))
				{
					if (whereClause == null)
						whereClause = " where" + 
					          		  "\t tblEvent.DateOfEnquiry <= " + dateOfEnquiryTo.getDBQueryDate();
					else
						whereClause = whereClause + 
			          		  		  " and    tblEvent.DateOfEnquiry <= " + dateOfEnquiryTo.getDBQueryDate();
				}
			}
	
			// Margin
			if (!marginFrom.getText().equals(""))
			{
				if (!marginTo.getText().equals(""))
				{
					if (whereClause == null)
						whereClause = " where" + 
					          		  "\t tblEvent.Margin between " + marginFrom.getAmount() +
					          		  "\t\t\t\t and " + marginTo.getAmount();
					else
						whereClause = whereClause + 
					          		  " and    tblEvent.Margin between " + marginFrom.getAmount() +
					          		  "\t\t\t and " + marginTo.getAmount();
				}
				else
				{
					if (whereClause == null)
						whereClause = " where" + 
					          		  "\t tblEvent.Margin >= " + marginFrom.getAmount();
					else
						whereClause = whereClause + 
					          		  " and    tblEvent.Margin >= " + marginFrom.getAmount();
				}
			}
			else
			{
				if (!marginTo.getText().equals(""))
				{
					if (whereClause == null)
						whereClause = " where" + 
					          		  "\t tblEvent.Margin <= " + marginTo.getAmount();
					else
						whereClause = whereClause + 
					          		  " and    tblEvent.Margin <= " + marginTo.getAmount();
				}
			}
	
			// Margin Percentage
			if (!marginPercentageFrom.getText().equals(""))
			{
				if (!marginPercentageTo.getText().equals(""))
				{
					if (whereClause == null)
						whereClause = " where" + 
					          		  "\t tblEvent.MarginPercentage between " + marginPercentageFrom.getAmount() +
					          		  "                                      and " + marginPercentageTo.getAmount();
					else
						whereClause = whereClause + 
					          		  " and    tblEvent.MarginPercentage between " + marginPercentageFrom.getAmount() +
				          		  	  "                                  and " + marginPercentageTo.getAmount();
				}
				else
				{
					if (whereClause == null)
						whereClause = " where" + 
					          		  "\t tblEvent.MarginPercentage >= " + marginPercentageFrom.getAmount();
					else
						whereClause = whereClause + 
					          		  " and    tblEvent.MarginPercentage >= " + marginPercentageFrom.getAmount();
				}
			}
			else
			{
				if (!marginPercentageTo.getText().equals(""))
				{
					if (whereClause == null)
						whereClause = " where" + 
					          		  "\t tblEvent.MarginPercentage <= " + marginPercentageTo.getAmount();
					else
						whereClause = whereClause + 
					          		  " and    tblEvent.MarginPercentage <= " + marginPercentageTo.getAmount();
				}
			}
	
			// if a selection has been made then add to query
			if (whereClause != null)
			{
				query = query + whereClause;
				countQuery = countQuery + whereClause;
				totalQuery = totalQuery + whereClause;
			}
	
			// Column 5 (client type) adds no order clause because client type is not a column of
			// the main query. Sorting on it leaves the order to the database.
			if (sortColumn == 0)
				query = query + " order by tblEvent.ReferenceNumber " + sortDirection;
			if (sortColumn == 1)
				query = query + " order by tblEventManager.Name " + sortDirection;
			if (sortColumn == 2)
				query = query + " order by tblEvent.EventDate " + sortDirection;
			if (sortColumn == 3)
				query = query + " order by tblOccasion.Name " + sortDirection;
			if (sortColumn == 4)
				query = query + " order by tblVenue.Name " + sortDirection;
			if (sortColumn == 6)
				query = query + " order by tblEventStatus.Name " + sortDirection;
			if (sortColumn == 7)
				query = query + " order by tblEvent.TotalPriceOut " + sortDirection;
			if (sortColumn == 8)
				query = query + " order by tblEvent.TotalPriceIn " + sortDirection;
			if (sortColumn == 9)
				query = query + " order by tblEvent.TotalCommission " + sortDirection;
			if (sortColumn == 10)
				query = query + " order by tblEvent.Margin " + sortDirection;
			if (sortColumn == 11)
				query = query + " order by tblEvent.MarginPercentage " + sortDirection;

			// A count or totals failure is only reported, not rethrown. The page still loads, with
			// numRecords left at 0.
			try
			{
				getNumRecords();
				getTotals();
			}
			catch (SQLException ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// Reset paging so nextRecordSet starts from the first row of the new query.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			
			// Populate table model
			try
			{
				nextRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
		}

		/**
		 * Get the number of records to be displayed.
		 */
		public void getNumRecords() throws Exception
		{
			numRecords = 0;
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);	
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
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
		}

		/**
		 * Get the totals.
		 */
		public void getTotals() throws Exception
		{
			LightAmountField totalPriceOut = new LightAmountField();
			LightAmountField totalPriceIn = new LightAmountField();
			LightAmountField totalCommission = new LightAmountField();
			LightAmountField margin = new LightAmountField();
			
			totalPriceOut.setAmountFormat(Params.amountFormat);
			totalPriceIn.setAmountFormat(Params.amountFormat);
			totalCommission.setAmountFormat(Params.amountFormat);
			margin.setAmountFormat(Params.amountFormat);
			
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", totalQuery);	
				if (resultSet.next())
				{
					// getFloat returns 0 for an SQL NULL, so SUM over no matching rows shows zero
					// totals.
					totalPriceOut.setAmount(resultSet.getFloat(1));
					totalPriceIn.setAmount(resultSet.getFloat(2));
					totalCommission.setAmount(resultSet.getFloat(3));
					margin.setAmount(resultSet.getFloat(4));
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
			
			totals.setTotals((float)totalPriceOut.getAmount(), (float)totalPriceIn.getAmount(), (float)totalCommission.getAmount(), (float)margin.getAmount());
		}

		/**
		 * Cause the next set of records to be loaded (if the last set was not at the end of the result set).
		 */
		public void nextRecordSet() throws Exception
		{
			// Already at the end, so the current page is kept.
			if (endOfRecords) return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);	
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());	
			}
			catch (Exception ex)
			{
				throw ex;
			}
			// Re-running the query starts the cursor before row 1. Skip the rows already shown to
			// reach the next page. Example: after rows 1 to 50, lastRecordSetRow is 50, so 50 rows
			// are skipped and firstRecordSetRow ends at 51.
			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
			resultSet.close();
		}
		
		/**
		 * Cause the previous set of records to be displayed (if the current set was not the first).
		 */
		public void previousRecordSet() throws Exception
		{
			// Already on the first page, so nothing is reloaded.
			if (firstRecordSetRow == 1) return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);	
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());	
			}
			catch (Exception ex)
			{
				throw ex;
			}
			if (firstRecordSetRow > 1)
			{
				// Going back always leaves rows after the page shown, so forward navigation must
				// be possible again.
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Step back one full page from the start of the current one. Example: showing 101
				// to 150 gives 150 - (50 + 50) = 50 rows skipped, so 51 to 100 loads next. On a
				// short last page showing 101 to 120, 120 - (20 + 50) = 50 gives the same result.
				while(firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				// Rewind lastRecordSetRow to the row before the new page. loadRecordSet then adds
				// one per loaded row, bringing it back to the page end.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Populate Vector with rows of data.
		 */
		private void loadRecordSet() throws Exception
		{
			LightDateField eventDate = new LightDateField();
			eventDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightAmountField totalPriceOut = new LightAmountField();
			LightAmountField totalPriceIn = new LightAmountField();
			LightAmountField totalCommission = new LightAmountField();
			LightAmountField margin = new LightAmountField();
			LightAmountField marginPercentage = new LightAmountField();

			totalPriceOut.setAmountFormat(Params.amountFormat);
			totalPriceIn.setAmountFormat(Params.amountFormat);
			totalCommission.setAmountFormat(Params.amountFormat);
			margin.setAmountFormat(Params.amountFormat);
			
			// Counts only this page's rows. previousRecordSet uses it to work out how far a short
			// last page reaches.
			numCurrentSetRows = 0;
			// for each row in record set or max number to display
			while (numCurrentSetRows < numRecordSetRows)
			{
				// if not last row
				if (resultSet.next())
				{
					// get the event values
					long eventID = resultSet.getLong(1);
					String referenceNumber = resultSet.getString(2);
					String eventManager = resultSet.getString(3);
					eventDate.setDate(resultSet.getDate(4));
					String occasion = resultSet.getString(5);
					String venue = resultSet.getString(6);
					String status = resultSet.getString(7);
					totalPriceOut.setAmount(resultSet.getFloat(8));
					totalPriceIn.setAmount(resultSet.getFloat(9));
					totalCommission.setAmount(resultSet.getFloat(10));
					margin.setAmount(resultSet.getFloat(11));
					marginPercentage.setAmount(resultSet.getFloat(12));

					// Get the client type of the first client for the event
					String clientType = "";
					String query2 = " select tblClientType.Name" +
							   		" from   tblEventClient," +
							   		"        tblContact," +
							   		"        tblClientType" +
							   		" where  tblContact.ID = tblEventClient.ClientID" +
							   		" and    tblClientType.ID = tblContact.ClientTypeID" +
							   		" and    tblEventClient.EventID = " + eventID;
					// Runs on its own statement name. This keeps the open outer listing result set
					// from being closed while it is still being read.
					ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
					// Only the first client's type is shown. Events with no clients show an empty
					// string.
					if (resultSet2.next())
					{
						clientType = resultSet2.getString(1);
					}
					resultSet2.close();
					
					if (referenceNumber != null) referenceNumber = referenceNumber.trim();
					if (eventManager != null) eventManager = eventManager.trim();
					if (occasion != null) occasion = occasion.trim();
					if (venue != null) venue = venue.trim();
					if (clientType != null) clientType = clientType.trim();
					if (status != null) status = status.trim();
					
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(referenceNumber);
					newRow.addElement(eventManager);
					newRow.addElement(eventDate.getText());
					newRow.addElement(occasion);
					newRow.addElement(venue);
					newRow.addElement(clientType);
					newRow.addElement(status);
					newRow.addElement(totalPriceOut.getText());
					newRow.addElement(totalPriceIn.getText());
					newRow.addElement(totalCommission.getText());
					newRow.addElement(margin.getText());
					newRow.addElement(marginPercentage.getText());
					rows.addElement(newRow);
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Long(eventID));
					keys.addElement(newKey);
					numCurrentSetRows++;
					lastRecordSetRow++;
					// Stop paging as soon as the counted total is reached, so the forward button
					// is disabled without an extra empty page. If the count failed and stayed 0,
					// the end is found only when next() returns false.
					if (lastRecordSetRow == numRecords)
					{
						endOfRecords = true;
					}
				}
				else
				{
					endOfRecords = true;
					break;
				}
			}
			try
			{
				// A null event is treated by JTable as a structure change, which rebuilds the
				// columns. That is why callers reapply column widths and renderers afterwards.
				fireTableChanged(null);
			}
			catch(Exception e){}	
			
			// The "of" figure is numRecords, the total number of matching events, not the page
			// size.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Clear all rows and cause the table to be refreshed.
		 */
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e){}
		}

		/**
		 * Add a new row with default values and cause the table to be refreshed.
		 * @param rowId The number of the data row to add (can be anywhere between 0 and the current number of rows).
		 */
		public void addRow(int rowId)
		{
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e){}
		}

		/**
		 * Refresh the specified table row from the DB.
		 * @param row Number of a data row (0 ... getRowCount()). 
		 */
		public void refreshRow(int row) throws Exception
		{
			// Throws if the row has no key yet. eventsAdded must set the key before calling this.
			long eventID = ((Long)getKeyValueAt(row, 0)).longValue();
			LightDateField eventDate = new LightDateField();
			eventDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			String referenceNumber = null;
			String eventManager = null;
			String occasion = null;
			String venue = null;
			String clientType = null;
			String status = null;
			LightAmountField totalPriceOut = new LightAmountField();
			LightAmountField totalPriceIn = new LightAmountField();
			LightAmountField totalCommission = new LightAmountField();
			LightAmountField margin = new LightAmountField();
			LightAmountField marginPercentage = new LightAmountField();

			totalPriceOut.setAmountFormat(Params.amountFormat);
			totalPriceIn.setAmountFormat(Params.amountFormat);
			totalCommission.setAmountFormat(Params.amountFormat);
			margin.setAmountFormat(Params.amountFormat);
			
			String query2 = " select tblEvent.ReferenceNumber," +
            				"\t     tblEventManager.Name," +
            				"\t     tblEvent.EventDate," +
            				"\t     tblOccasion.Name," +
            				"\t     tblVenue.Name," +
            				"\t     tblEventStatus.Name," +
                            "        tblEvent.TotalPriceOut," +
                            "        tblEvent.TotalPriceIn," +
                            "        tblEvent.TotalCommission," +
                            "        tblEvent.Margin," +
                            "        tblEvent.MarginPercentage" +
            				" from   (((tblEvent" +
            				" left join tblEventManager on" +
            				"     tblEventManager.ID = tblEvent.EventManagerID)" +
            				" left join tblOccasion on" +
            				"     tblEvent.OccasionID = tblOccasion.ID)" +
            				" left join tblVenue on" +
            				"     tblVenue.ID = tblEvent.VenueID)" +
            				" left join tblEventStatus on" +
            				"     tblEventStatus.ID = tblEvent.EventStatusID" +
							" where  tblEvent.ID = " + eventID;
			
			try
			{
				// Separate statement names (2 and 3) let the client type query run while the row
				// result set is still open.
				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
				// If the event no longer exists, every field is written back as null or empty,
				// which blanks the row.
				if (resultSet2.next())
				{	
					referenceNumber = resultSet2.getString(1);
					eventManager = resultSet2.getString(2);
					eventDate.setDate(resultSet2.getDate(3));
					occasion = resultSet2.getString(4);
					venue = resultSet2.getString(5);
					status = resultSet2.getString(6);				
					totalPriceOut.setAmount(resultSet2.getFloat(7));
					totalPriceIn.setAmount(resultSet2.getFloat(8));
					totalCommission.setAmount(resultSet2.getFloat(9));
					margin.setAmount(resultSet2.getFloat(10));
					marginPercentage.setAmount(resultSet2.getFloat(11));

					// Get the client type of the first client for the event
					String query3 = " select tblClientType.Name" +
							   		" from   tblEventClient," +
							   		"        tblContact," +
							   		"        tblClientType" +
							   		" where  tblContact.ID = tblEventClient.ClientID" +
							   		" and    tblClientType.ID = tblContact.ClientTypeID" +
							   		" and    tblEventClient.EventID = " + eventID;
					// Only the first client's type is used, matching loadRecordSet.
					ResultSet resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);
					if (resultSet3.next())
					{
						clientType = resultSet3.getString(1);
					}
					resultSet3.close();
					
					if (referenceNumber != null) referenceNumber = referenceNumber.trim();
					if (eventManager != null) eventManager = eventManager.trim();
					if (occasion != null) occasion = occasion.trim();
					if (venue != null) venue = venue.trim();
					if (clientType != null) clientType = clientType.trim();
					if (status != null) status = status.trim();
				}
				resultSet2.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());	
			}
			catch (Exception ex)
			{
				throw ex;
			}
			setValueAt(referenceNumber, row, 0);
			setValueAt(eventManager, row, 1);
			setValueAt(eventDate.getText(), row, 2);
			setValueAt(occasion, row, 3);
			setValueAt(venue, row, 4);
			setValueAt(clientType, row, 5);
			setValueAt(status, row, 6);
			setValueAt(totalPriceOut.getText(), row, 7);
			setValueAt(totalPriceIn.getText(), row, 8);
			setValueAt(totalCommission.getText(), row, 9);
			setValueAt(margin.getText(), row, 10);
			setValueAt(marginPercentage.getText(), row, 11);
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e){}
		}

		/**
		 * Delete a row from the table and the database.
		 * @param rowId Number of a data row (0 ... getRowCount()). 
		 */
		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				long eventID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				EventDetails.deleteEvent(eventID);
			}
			catch (Exception e)
			{
				// Failed to delete from DB
				throw e;
			}
			// Remove row from table model
			// The row is removed from the model only after the database delete succeeds, so a
			// failure leaves the table unchanged.
			eventDeleted(rowId);
		}

		/**
		 * Simply delete a row from the table.
		 * @param rowId Number of a data row (0 ... getRowCount()). 
		 */
		public void eventDeleted(int rowId)
		{
			// Remove row from table model
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
			// The page and the count lose the row, so the next page starts at the right row.
			lastRecordSetRow--;
			numCurrentSetRows--;
			numRecords--;
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Get the index of the first record set row.
		 * @return the index of the first row in the current record set.
		 */
		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}

		/**
		 * Get the index of the last record set row.
		 * @return the index of the last row in the current record set.
		 */
		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}

		/**
		 * Get the number of rows in the current record set.
		 * @return the number of rows in the current record set.
		 */
		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}

		/**
		 * Get the number of rows overall in the currently specified query.
		 * @return the number of rows overall in the currently specified query.
		 */
		public int getNumRecordSetRows()
		{
			return numRecords;
		}

		/**
		 * Is the end of the records.
		 * @return Is the end of the records.
		 */
		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}

		/**
		 * Get the number of table columns.
		 * @return the number of columns specified for the table.
		 */
		public int getColumnCount()
		{
			return columnNames.length;
		}

		/**
		 * Get the number of current table rows.
		 * @return the current number of rows.
		 */
		public int getRowCount()
		{
			return rows.size();
		}

		/**
		 * Get the name of the specified column.
		 * @param column Number of a table column (0 ... getColumnCount()).
		 * @return the name of the column.
		 */
		public String getColumnName(int column)
		{
			if (columnNames[column] != null)
			{
				return columnNames[column];
			}
			else
			{
				return "";
			}
		}

		/**
		 * Get the class of the specified column (used for default rendering and editing).
		 * @param column Number of a table column (0 ... getColumnCount()). 
		 * @return the class of the column values.
		 */
		public Class getColumnClass(int column)
		{
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 3) return String.class;
			if (column == 4) return String.class;
			if (column == 5) return String.class;
			if (column == 6) return String.class;
			if (column == 7) return String.class;
			if (column == 8) return String.class;
			if (column == 9) return String.class;
			if (column == 10) return String.class;
			if (column == 11) return String.class;
			return Object.class;
		}
		
		/**
		 * Can cell be modified. Table editing is not being used so this is always false.
		 * @param row Number of a data row (0 ... getRowCount()). 
		 * @param column Number of a table column (0 ... getColumnCount()). 
		 */
		public boolean isCellEditable(int row, int column)
		{
			// The table is read-only. Changes happen only through refreshRow and the add and
			// delete paths.
			return false;
		}
			
		/**
		 * Get the key value of the specified cell.
		 * @param row Number of a data row (0 ... getRowCount()). 
		 * @param column Number of a key column. 
		 * @return the key value of the specified cell.
		 */
		public Object getKeyValueAt(int row, int column)
		{
			Vector<Object> key = (Vector<Object>)keys.elementAt(row);
			return key.elementAt(column);
		}
			
		/**
		 * Get the value of the specified cell.
		 * @param row Number of a data row (0 ... getRowCount()).
		 * @param column Number of a table column (0 ... getColumnCount()). 
		 * @return the value of the specified cell.
		 */
		public Object getValueAt(int row, int column)
		{
			Vector<Object> row2 = (Vector<Object>)rows.elementAt(row);
			return row2.elementAt(column);
		}
		
		/**
		 * Set the key value for the specified cell.
		 * @param obj Value to set.
		 * @param row Number of a data row (0 ... getRowCount()).
		 * @param column Number of a key column. 
		 */
		public void setKeyValueAt(Object obj, int row, int column)
		{
			Vector<Object> row2 = (Vector<Object>)keys.elementAt(row);
			row2.setElementAt(obj, column);
		}
		
		/**
		 * Set the value for the specified cell.
		 * @param obj Value to set.
		 * @param row Number of a data row (0 ... getRowCount()).
		 * @param column Number of a table column (0 ... getColumnCount()). 
		 */
		public void setValueAt(Object obj, int row, int column)
		{
			Vector<Object> row2 = (Vector<Object>)rows.elementAt(row);
			row2.setElementAt(obj, column);
		}
	}

}
