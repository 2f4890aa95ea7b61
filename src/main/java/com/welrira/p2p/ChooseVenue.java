package com.welrira.p2p;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ChooseVenue implements KeyListener
{
	// Parent
	private Object parent;
	
	// Dialog
	private EscapeDialog dialog;
	
	// Window layout components
	private ChooseVenueModel chooseVenueModel = new ChooseVenueModel();
	private JTable chooseVenueTable = new JTable(chooseVenueModel);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	private int sortColumn = 0;
	private String sortDirection = "asc";
	private FormattedTextField name = new FormattedTextField(10);
	private FormattedTextField postcode = new FormattedTextField(6);
	private JComboBox outdoorSpace = new JComboBox();
	private NumberField capacityForDinnerFrom = new NumberField(4);
	private NumberField capacityForDinnerTo = new NumberField(4);
	private NumberField capacityForDinnerDanceFrom = new NumberField(4);
	private NumberField capacityForDinnerDanceTo = new NumberField(4);
	private NumberField capacityForCocktailFrom = new NumberField(4);
	private NumberField capacityForCocktailTo = new NumberField(4);
	private NumberField capacityForTheatreFrom = new NumberField(4);
	private NumberField capacityForTheatreTo = new NumberField(4);
	private NumberField capacityForClassroomFrom = new NumberField(4);
	private NumberField capacityForClassroomTo = new NumberField(4);
	private NumberField capacityForBoardroomFrom = new NumberField(4);
	private NumberField capacityForBoardroomTo = new NumberField(4);
	private JButton okay;
	
	// Venue
	private long venueID;
	private String venueName;
	
	// Selected row
	private int selectedRow = 0;
	
	// Previously selected row
	private int previousSelectedRow = 0;
	
	// Outdoor space lookups
	private Vector<Integer> outdoorSpaceIDs = new Vector<Integer>();
	private Vector<String> outdoorSpaceNames = new Vector<String>();
	
	// Constructor
	ChooseVenue(Object parent)
	{
		// Get parent
		this.parent = parent;
		
		// Create dialog
		createDialog();
	}
	
	// Create dialog
	private void createDialog()
	{
		// Create dialog
		dialog = new EscapeDialog(Params.frame, "Venues", false);
		// Focus goes to the name field once the window is open, because a focus request before
		// then can be lost.
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				name.requestFocus();
			}
		});
		
		// Setup components
		JToolBar toolBar = createToolBar();
		javax.swing.JPanel filterPanel = setupFilterPanel();
		JScrollPane resultsPane = resultsTable();
		javax.swing.JPanel navigationPanel = setupNavigationPanel();
		
		// Initialise fields
		init();

		// Create boxes
		Box workBox = Box.createVerticalBox();
		Box filterBox = Box.createHorizontalBox();
		Box resultsBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		
		// Place components within boxes
		filterBox.add(filterPanel);
		resultsBox.add(resultsPane);
		navigationBox.add(navigationPanel);
		
		// Place boxes within work box
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(resultsBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
		// Work panel
		javax.swing.JPanel workPanel = new javax.swing.JPanel();
		workPanel.add(workBox);
		workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
		
		// Place component on content pane
		dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
		dialog.getContentPane().add(workPanel, BorderLayout.CENTER);

		// Determine dialog size
		dialog.pack();
		
		// Calculate dialog position
		Point point = Params.frame.getLocation();
		int frameHeight = (int) Params.frame.getHeight();
		int frameWidth = (int) Params.frame.getWidth();
		int dialogHeight = (int) dialog.getHeight();
		int dialogWidth = (int) dialog.getWidth();
		// Centres the dialog over the main frame. For example, a frame 800 wide and 600 high with
		// a dialog of 500 by 400 gives an offset of 150 across and 100 down from the frame's
		// corner.
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		point.translate(translateX, translateY);
		dialog.setLocation(point);
		
		// Make dialog visible
		dialog.setVisible(true);
	}
	
	// Create toolbar
	private JToolBar createToolBar()
	{
		// Create buttons
		JButton clearButton = new JButton(Images.clearIcon);
		clearButton.setPreferredSize(new Dimension(22, 22));
		clearButton.setToolTipText("Clear");
		clearButton.addKeyListener(this);
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clear();
			}
		});

		JButton clearFilterButton = new JButton(Images.clearFilterIcon);
		clearFilterButton.setPreferredSize(new Dimension(22, 22));
		clearFilterButton.setToolTipText("Clear filter");
		clearFilterButton.addKeyListener(this);
		clearFilterButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clearFilter();
			}
		});

		JButton findButton = new JButton(Images.findIcon);
		findButton.setPreferredSize(new Dimension(22, 22));
		findButton.setToolTipText("Find");
		findButton.addKeyListener(this);
		findButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				find();
			}
		});

		JToolBar toolBar = new JToolBar();
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		toolBar.add(clearButton);
		toolBar.add(findButton);
		toolBar.addSeparator(new Dimension(10, 0));
		toolBar.add(clearFilterButton);
		toolBar.setFloatable(false);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));

		// Return tool bar
		return toolBar;
	}

	// Setup filter panel
	private javax.swing.JPanel setupFilterPanel()
	{
		// Ok button
		okay = new JButton("Ok");
		okay.setMnemonic('O');
		okay.setEnabled(false);
		okay.setToolTipText("Accept the currently selected venue");
		okay.setPreferredSize(new Dimension(65, 25));
		okay.addKeyListener(this);
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// With no rows there is no venue to pass back, so Ok just closes the dialog.
				if (chooseVenueModel.getRowCount() > 0)
				{
					// Save venue
					venueID = chooseVenueModel.getKeyValueAt(selectedRow);
					venueName = (String)chooseVenueModel.getValueAt(selectedRow, 0);
				
					// Show venue details
					showVenue();					
				}
				
				// Close dialog
				dialog.dispose();
			}
		});
		
		// Setup outdoor space combo box
		outdoorSpace.setEditable(false);
		outdoorSpace.setPreferredSize(new Dimension(180, 21));
		outdoorSpace.setBackground(Color.white);
		outdoorSpace.setFont(outdoorSpace.getFont().deriveFont(Font.PLAIN));
		
		// Add key listeners
		name.addKeyListener(this);
		postcode.addKeyListener(this);
		outdoorSpace.addKeyListener(this);
		capacityForDinnerFrom.addKeyListener(this);
		capacityForDinnerTo.addKeyListener(this);
		capacityForDinnerDanceFrom.addKeyListener(this);
		capacityForDinnerDanceTo.addKeyListener(this);
		capacityForCocktailFrom.addKeyListener(this);
		capacityForCocktailTo.addKeyListener(this);
		capacityForTheatreFrom.addKeyListener(this);
		capacityForTheatreTo.addKeyListener(this);
		capacityForClassroomFrom.addKeyListener(this);
		capacityForClassroomTo.addKeyListener(this);
		capacityForBoardroomFrom.addKeyListener(this);
		capacityForBoardroomTo.addKeyListener(this);
		
		// Name and postcode panel
		javax.swing.JPanel filterPanel1 = new javax.swing.JPanel();
		filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel1.add(new JLabel("Name:                "));
		filterPanel1.add(name);
		filterPanel1.add(new JLabel("     Postcode:     "));
		filterPanel1.add(postcode);
		filterPanel1.add(new JLabel("          "));
		filterPanel1.add(okay);
		
		// Outdoor space panel
		javax.swing.JPanel filterPanel2 = new javax.swing.JPanel();
		filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel2.add(new JLabel("Outdoor space: "));
		filterPanel2.add(outdoorSpace);
		
		// Capacity for dinner panel
		javax.swing.JPanel capacityForDinnerPanel = new javax.swing.JPanel();
		capacityForDinnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForDinnerPanel.add(capacityForDinnerFrom);
		capacityForDinnerPanel.add(new JLabel("  to: "));
		capacityForDinnerPanel.add(capacityForDinnerTo);
		
		// Capacity for dinner dance panel
		javax.swing.JPanel capacityForDinnerDancePanel = new javax.swing.JPanel();
		capacityForDinnerDancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForDinnerDancePanel.add(capacityForDinnerDanceFrom);
		capacityForDinnerDancePanel.add(new JLabel("  to: "));
		capacityForDinnerDancePanel.add(capacityForDinnerDanceTo);
		
		// Capacity for cocktail panel
		javax.swing.JPanel capacityForCocktailPanel = new javax.swing.JPanel();
		capacityForCocktailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForCocktailPanel.add(capacityForCocktailFrom);
		capacityForCocktailPanel.add(new JLabel("  to: "));
		capacityForCocktailPanel.add(capacityForCocktailTo);
		
		// Capacity for theatre panel
		javax.swing.JPanel capacityForTheatrePanel = new javax.swing.JPanel();
		capacityForTheatrePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForTheatrePanel.add(capacityForTheatreFrom);
		capacityForTheatrePanel.add(new JLabel("  to: "));
		capacityForTheatrePanel.add(capacityForTheatreTo);
		
		// Capacity for classroom panel
		javax.swing.JPanel capacityForClassroomPanel = new javax.swing.JPanel();
		capacityForClassroomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForClassroomPanel.add(capacityForClassroomFrom);
		capacityForClassroomPanel.add(new JLabel("  to: "));
		capacityForClassroomPanel.add(capacityForClassroomTo);
		
		// Capacity for boardroom panel
		javax.swing.JPanel capacityForBoardroomPanel = new javax.swing.JPanel();
		capacityForBoardroomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForBoardroomPanel.add(capacityForBoardroomFrom);
		capacityForBoardroomPanel.add(new JLabel("  to: "));
		capacityForBoardroomPanel.add(capacityForBoardroomTo);

		// Capacity filter panel
		javax.swing.JPanel capacityFilterPanel1 = new javax.swing.JPanel();
		capacityFilterPanel1.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel1.add(new JLabel("Dinner:  "));
		capacityFilterPanel1.add(new JLabel("Theatre: "));
		
		javax.swing.JPanel capacityFilterPanel2 = new javax.swing.JPanel();
		capacityFilterPanel2.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel2.add(capacityForDinnerPanel);
		capacityFilterPanel2.add(capacityForTheatrePanel);
		
		javax.swing.JPanel capacityFilterPanel3 = new javax.swing.JPanel();
		capacityFilterPanel3.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel3.add(new JLabel("  Dinner dance:  "));
		capacityFilterPanel3.add(new JLabel("  Classroom: "));
		
		javax.swing.JPanel capacityFilterPanel4 = new javax.swing.JPanel();
		capacityFilterPanel4.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel4.add(capacityForDinnerDancePanel);
		capacityFilterPanel4.add(capacityForClassroomPanel);
		
		javax.swing.JPanel capacityFilterPanel5 = new javax.swing.JPanel();
		capacityFilterPanel5.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel5.add(new JLabel("  Cocktail:  "));
		capacityFilterPanel5.add(new JLabel("  Boardroom: "));
		
		javax.swing.JPanel capacityFilterPanel6 = new javax.swing.JPanel();
		capacityFilterPanel6.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel6.add(capacityForCocktailPanel);
		capacityFilterPanel6.add(capacityForBoardroomPanel);
		
		javax.swing.JPanel capacityFilterPanel = new javax.swing.JPanel();
		capacityFilterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		capacityFilterPanel.add(capacityFilterPanel1);
		capacityFilterPanel.add(capacityFilterPanel2);
		capacityFilterPanel.add(capacityFilterPanel3);
		capacityFilterPanel.add(capacityFilterPanel4);
		capacityFilterPanel.add(capacityFilterPanel5);
		capacityFilterPanel.add(capacityFilterPanel6);
		capacityFilterPanel.setBorder(new TitledBorder("Capacity for:"));

		// Filter box
		Box filterBox = Box.createVerticalBox();
		filterBox.add(filterPanel1);
		filterBox.add(filterPanel2);
		filterBox.add(capacityFilterPanel);
		
		// Filter panel
		javax.swing.JPanel filterPanel = new javax.swing.JPanel();
		filterPanel.add(filterBox);
				
		// Return filter panel 
		return filterPanel;
		
	}

	// Setup results table
	private JScrollPane resultsTable()
	{
		// Create scroll pane
		JScrollPane scrollpane = new JScrollPane(chooseVenueTable);

		// Set scroll pane viewport size 
		chooseVenueTable.setPreferredScrollableViewportSize(new Dimension(450, 350));

		// Set column sizes
		setColumnSizes();
		
		// Set column cells
		setColumnCells();

		// Set if horizontal grid lines are displayed
		chooseVenueTable.setShowHorizontalLines(false);

		// Set row height
		chooseVenueTable.setRowHeight(chooseVenueTable.getRowHeight() * 2);

		// Listen for mouse clicks on table header
		JTableHeader th = (JTableHeader) chooseVenueTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
		{
			// getColumnIndexAtX returns -1 for a click past the last column; the check below
			// ignores such clicks.
			public void mouseClicked(MouseEvent e)
			{
				// Get table column model
				TableColumnModel columnModel = chooseVenueTable.getColumnModel();
			
				// Get selected column in view
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		
				// Get current column to sort column model
				int column = chooseVenueTable.convertColumnIndexToModel(viewColumn);

				// Sort column selected
				if (e.getClickCount() == 1 && column != -1)
				{
					// Determine how data is to be filtered
					if (column == sortColumn)
					{
						// Clicking the column already sorted on flips the direction. Clicking a
						// different column always starts ascending.
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
					{
						sortDirection = "asc";
					}
					
					// Set sort column to this column
					sortColumn = column;
					
					// Get search results using new columnn to sort data by
					find();
				}
			}
		});
		
		// Listen for selected rows
		chooseVenueTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			// selectedRow keeps the last non-negative index, because clearing the selection
			// reports -1. The value it held before this event is kept in previousSelectedRow for
			// the Enter handling in keyTyped.
			public void valueChanged(ListSelectionEvent e) 
			{
				// Get previous selected row
				if (selectedRow < 0)
					previousSelectedRow = 0;
				else
					previousSelectedRow = selectedRow;
				
				// Get selected row
				int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
				// A cleared selection is ignored so that selectedRow always stays a usable index
				// while rows exist.
				if (row >= 0)
					selectedRow = row;
			}
		});

		// Listen for mouse events on table rows
		chooseVenueTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					// Save venue
					venueID = chooseVenueModel.getKeyValueAt(selectedRow);
					venueName = (String)chooseVenueModel.getValueAt(selectedRow, 0);
					
					// Show venue
					showVenue();
					
					// Close dialog
					dialog.dispose();					
				}
			}
		});

		// Listen for key events on table
		chooseVenueTable.addKeyListener(this);

		// Return scroll pane
		return scrollpane;
	}

	// Setup navigation panel
	private javax.swing.JPanel setupNavigationPanel()
	{
		// Create buttons
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		// Set button tooltips
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		// Set button sizes
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		// Disable buttons
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		// Set label properties
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Listen for button actions
		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Show waiting mouse pointer
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// Get previous group of records
					chooseVenueModel.previousRecordSet();
	
					// Set waiting mouse pointer to default
					navigateBack.setCursor(Cursor.getDefaultCursor());


					// Set column sizes
					setColumnSizes();

					// Set column cells
					setColumnCells();

					// Select first row in table
					chooseVenueTable.addRowSelectionInterval(0, 0);
					
					// Force focus to table
					chooseVenueTable.requestFocus();
					
					// Determine if navigate back button should be enabled
					if (chooseVenueModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					
					// Determine if navigate forward button should be enabled
					if (chooseVenueModel.getEndOfRecords())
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

		// listen for button actions
		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Show waiting mouse pointer
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// Get next group of records
					chooseVenueModel.nextRecordSet();
	
					// Set waiting mouse pointer to default
					navigateForward.setCursor(Cursor.getDefaultCursor());


					// Set column sizes
					setColumnSizes();

					// Set column cells
					setColumnCells();

					// Select first row in table
					chooseVenueTable.addRowSelectionInterval(0, 0);
					
					// Force focus to table
					chooseVenueTable.requestFocus();
					
					// Determine if navigate back button should be enabled
					if (chooseVenueModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					
					// Determine if navigate forward button should be enabled
					if (chooseVenueModel.getEndOfRecords())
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

		// Create navigate label panel
		javax.swing.JPanel navLabelPanel = new javax.swing.JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		// Create navigate button panel
		javax.swing.JPanel navButtonPanel = new javax.swing.JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		// Create navigate panel
		javax.swing.JPanel navPanel = new javax.swing.JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		// Return navigation panel 
		return navPanel;
	}

	// Set table column sizes
	private void setColumnSizes()
	{
		// Get column from table column model
		TableColumn column = null;

		// Name column
		column = chooseVenueTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(150);

		// Address column
		column = chooseVenueTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(300);
	}

	// Set table column cells
	private void setColumnCells()
	{
		// Table header renderer
		TableCellRenderer headerRenderer = chooseVenueTable.getTableHeader().getDefaultRenderer();
		// Only a DefaultTableCellRenderer header can take the tooltip and centring; other
		// renderers are left unchanged.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Venues");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// Cell renderer
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();

		// Cell editor
		MultiLineCellEditor editor = null;

		// Name column
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Venue name");
		chooseVenueTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Venue Name", false, false);
		// Cells are editable, so a double click can land in the editor rather than the table. The
		// editor therefore needs its own double-click listener to choose the venue.
		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// On double click choose the selected venue
				if (e.getClickCount() == 2)
				{
					// Save venue
					venueID = chooseVenueModel.getKeyValueAt(selectedRow);
					venueName = (String)chooseVenueModel.getValueAt(selectedRow, 0);
					
					// Show venue details
					showVenue();					
					
					// Close dialog
					dialog.dispose();					
				}
			}
		});
		// The editor passes keys here too, so Enter, Escape and the shortcuts also work while a
		// cell is being edited.
		editor.addKeyListener(this);
		chooseVenueTable.getColumnModel().getColumn(0).setCellEditor(editor);
			
		
		// Address column
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Venue address");
		chooseVenueTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Venue Address", false, false);
		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// On double click choose the selected venue
				if (e.getClickCount() == 2)
				{
					// Save venue
					venueID = chooseVenueModel.getKeyValueAt(selectedRow);
					venueName = (String)chooseVenueModel.getValueAt(selectedRow, 0);
					
					// Show venue details
					showVenue();					
					
					// Close dialog
					dialog.dispose();					
				}
			}
		});
		editor.addKeyListener(this);
		chooseVenueTable.getColumnModel().getColumn(1).setCellEditor(editor);
	}
	
	// Show venue details through the parent's showVenue method
	private void showVenue()
	{
		// The parent must declare a public showVenue(Long, String) with exactly these boxed types,
		// since getMethod matches the declared parameter types. Any failure is only printed, and
		// the dialog still closes.
		try
		{
			// Define method and parameter types
			Class[] parameterTypes = {Long.class, String.class};
			
			// Define parameters
			Object[] arguments = {new Long(venueID), venueName};
			
			// Get method of selected class
			Method showVenueMethod = parent.getClass().getMethod("showVenue", parameterTypes);
			
			// Activate method within class
			showVenueMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}			
	}
	
	// Get outdoor space name
	private String getOutdoorSpaceName(Integer outdoorSpaceID)
	{
		// Variable for outdoor space name
		String outdoorSpaceName = null;
		
		// Get index for outdoor space
		int i = outdoorSpaceIDs.indexOf(outdoorSpaceID);
		
		// Get outdoor space name
		outdoorSpaceName = outdoorSpaceNames.elementAt(i);
		
		// Return outdoor space name
		return outdoorSpaceName;
	}
	
	// Get outdoor space ID
	private int getOutdoorSpaceID(String outdoorSpaceName)
	{
		// Variable for outdoor space ID
		Integer outdoorSpaceID = null;
		
		// Get index for outdoor space name
		int i = outdoorSpaceNames.indexOf(outdoorSpaceName);
		
		// Check index found
		if (i >= 0)
		{
			// Get outdoor space ID
			outdoorSpaceID = outdoorSpaceIDs.elementAt(i);
		}
		
		// Return outdoor space ID
		return outdoorSpaceID;		
	}
	
	// Load outdoor spaces
	private void getOutdoorSpaces() throws Exception
	{
		// Remove all outdoor spaces from combo boxes
		outdoorSpace.removeAllItems();
		
		// Remove all outdoor space IDs and names
		outdoorSpaceIDs.removeAllElements();
		outdoorSpaceNames.removeAllElements();
		
		// Add an empty entry
		outdoorSpace.addItem("");
		// The empty entry with ID 0 sits at index 0 in the combo box and in both lookup vectors.
		// This keeps the three lists index-aligned, and the outdoor space filter relies on that.
		outdoorSpaceIDs.addElement(new Integer(0));
		outdoorSpaceNames.addElement("");
		
		// Query
		String query =
		" select ID,\t"+
		" Name"+
		" from\t"+
		" tblOutdoorSpace"+
		" order by Name";

		// Populate comboboxes
		try
		{
			// Variables
			int outdoorSpaceID;
			String outdoorSpaceName;

			// Get results
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			// Get results
			while (resultSet.next())
			{
				// Get values
				outdoorSpaceID = resultSet.getInt(1);
				outdoorSpaceName = resultSet.getString(2);
				
				// Remove space from end of data
				if (outdoorSpaceName != null)
					outdoorSpaceName = outdoorSpaceName.trim();
					
				// Add item to combo box
				outdoorSpace.addItem(outdoorSpaceName);
				
				// Add ID and name to lookup lists
				outdoorSpaceIDs.addElement(new Integer(outdoorSpaceID));
				// The ID and name are added in the same order as the combo item, so they share its
				// index.
				outdoorSpaceNames.addElement(outdoorSpaceName);
			}

			// Close result set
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
		
		// Set size of outdoor space combo box
		outdoorSpace.setPreferredSize(new Dimension((int)outdoorSpace.getPreferredSize().getWidth(), 21));
		
	}
	
	// Listen for pressed keys
	public void keyPressed(KeyEvent ke)
	{
		// Shortcuts are matched on key code plus modifiers in keyPressed, because keyTyped does
		// not report the key code.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
		KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK);
		KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);
		KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK);
		KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);

		if (keyStroke.equals(ctrlF)) find();
		if (keyStroke.equals(ctrlL)) clear();
		if (keyStroke.equals(ctrlG)) clearFilter();
		// Alt+F1 opens the help page for this dialog.
		if (keyStroke.equals(altF1)) Params.navigation.showHelpPage(dialog, "Venue.html");
	}

	// Listen for released keys
	public void keyReleased(KeyEvent ke)
	{}

	// Listen for typed keys
	public void keyTyped(KeyEvent ke)
	{
		// If enter pressed choose the selected venue
		if (chooseVenueModel.getRowCount() > 0)
		{
			// Row to obtain ID (the table has already moved the selection on enter)
			int rowID = selectedRow;
			// Pressing Enter in a JTable with more than one row moves the selection down a row
			// before keyTyped runs, so the row the user was on is the one stored in
			// previousSelectedRow; other components leave the selection alone and use selectedRow.
			if (ke.getSource() instanceof JTable && chooseVenueModel.getRowCount() > 1) rowID = previousSelectedRow;
			
			// Set rowID to first
			if (rowID < 0) rowID = 0;

			// Detect enter key
			if (ke.getKeyChar() == KeyEvent.VK_ENTER)
			{
				// Save venue
				venueID = chooseVenueModel.getKeyValueAt(rowID);
				venueName = (String)chooseVenueModel.getValueAt(rowID, 0);
				
				// Show venue details
				showVenue();					
				
				// Close dialog
				dialog.dispose();					
			}
		}

		// Detect escape key
		if (ke.getKeyChar() == KeyEvent.VK_ESCAPE)
		{
			dialog.dispose();
		}
	}

	// Function to initialise panel
	public void init()
	{
		// Name field
		name.setFormatStyle((byte)2);
		
		// Postcode field
		postcode.setFormatStyle((byte)0);
		
		// Get outdoor spaces
		try
		{
			getOutdoorSpaces();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		// Find data
		find();
		
		// Request focus on name field
		name.requestFocus();
	}

	// Clear filter data
	public void clearFilter()
	{
		// Clear filter
		name.setText("");
		postcode.setText("");
		outdoorSpace.setSelectedItem("");
		
		// Each field is cleared in its own try so that a failure on one does not stop the rest
		// from being cleared.
		try { capacityForDinnerFrom.setNumber(""); } catch (Exception e) {}
		try { capacityForDinnerTo.setNumber(""); } catch (Exception e) {}
		try { capacityForDinnerDanceFrom.setNumber(""); } catch (Exception e) {}
		try { capacityForDinnerDanceTo.setNumber(""); } catch (Exception e) {}
		try { capacityForCocktailFrom.setNumber(""); } catch (Exception e) {}
		try { capacityForCocktailTo.setNumber(""); } catch (Exception e) {}
		try { capacityForTheatreFrom.setNumber(""); } catch (Exception e) {}
		try { capacityForTheatreTo.setNumber(""); } catch (Exception e) {}
		try { capacityForClassroomFrom.setNumber(""); } catch (Exception e) {}
		try { capacityForClassroomTo.setNumber(""); } catch (Exception e) {}
		try { capacityForBoardroomFrom.setNumber(""); } catch (Exception e) {}
		try { capacityForBoardroomTo.setNumber(""); } catch (Exception e) {}
	}

	// Clear all data
	public void clear()
	{
		// Disable ok button
		okay.setEnabled(false);
		
		// Clear filter
		clearFilter();

		// Clear table
		chooseVenueModel.clear();
		
		// Set column sizes
		setColumnSizes();

		// Set column cells
		setColumnCells();
		
		// Hide navigation
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	// Find data
	public void find()
	{
		// Show waiting mouse pointer
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		chooseVenueTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Execute the query
		try
		{
			chooseVenueModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// Set column cells and sizes
		setColumnSizes();
		setColumnCells();

		// Determine if any entries were found
		if (chooseVenueModel.getRowCount() < 1)
		{
			// Clear table
			chooseVenueModel.clear();
			chooseVenueModel.clear();
			
			// Set column sizes
			setColumnSizes();

			// Set column cells
			setColumnCells();

			// Hide navigation
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			// Disable okay
			okay.setEnabled(false);
			
			// Show status message
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// Select first row in table
			chooseVenueTable.addRowSelectionInterval(0, 0);

			// Force focus to table
			chooseVenueTable.requestFocus();

			// Show navigation
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// Disable navigate back button
			navigateBack.setEnabled(false);

			// Determine if navigate forward button should be eneabled
			if (!chooseVenueModel.getEndOfRecords())
				navigateForward.setEnabled(true);
				
			// Enable okay button
			okay.setEnabled(true);
		}

		// Set waiting mouse pointer to default
		Params.frame.setCursor(Cursor.getDefaultCursor());
		dialog.setCursor(Cursor.getDefaultCursor());
		chooseVenueTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		
		// Pack the dialog
		dialog.pack();
	}
	
	// Close dialog
	public void close()
	{
		// close can be called safely before the dialog exists.
		if (dialog != null) dialog.dispose();
	}

	// Table model
	class ChooseVenueModel extends AbstractTableModel
	{
		// Variables
		String query;
		String countQuery;
		ResultSet resultSet;
		
		// Columns
		String[] columnNames = {"Name", "Address"};
		
		// Rows and keys
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * keys runs parallel to rows: keys[i] is the tblVenue.ID for the venue shown in row i.
		 */
		Vector<Long> keys = new Vector<Long>();
		
		// Paging
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based row numbers within the full query
		 * result; lastRecordSetRow is 0 before anything loads.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size. Both paging methods compute skips in multiples of this value.
		 */
		int numRecordSetRows = 50;
		
		// Constructor
		public ChooseVenueModel()
		{}
		
		// Run query
		public void executeQuery() throws Exception
		{
			// Query
			query =
			" select tblVenue.ID,\t"+
			"     tblVenue.Name,"+
			"        tblAddress.Line1,"+
			"        tblAddress.Line2,"+
			"        tblAddress.Line3,"+
			"        tblAddress.Town,"+
			"        tblAddress.County,"+
			"        tblAddress.Postcode,"+
			"        tblAddress.Country"+
			" from   tblVenue"+
			" left join tblAddress on"+
			"     tblVenue.AddressID = tblAddress.ID";
			
			// Count query
			countQuery =
			" select count(*)"+
			" from   tblVenue"+
			" left join tblAddress on"+
			"     tblVenue.AddressID = tblAddress.ID";

			// Variable for where clause
			String whereClause = null;

			// Check for name
			if (!name.getText().equals(""))
			{
				// whereClause stays null until the first active filter, so each filter starts with
				// "where" if it is first and "and" otherwise. Every filter must follow this
				// pattern or the SQL will be malformed.
				if (whereClause == null)
					whereClause  = " where tblVenue.Name like '%"+ StringManager.SQLStringFormat(name.getText()) + "%'";
				else
					whereClause += " and tblVenue.Name like '%"+ StringManager.SQLStringFormat(name.getText()) + "%'";
			}
			
			// Check for postcode
			if (!postcode.getText().equals(""))
			{
				if (whereClause == null)
					whereClause  = " where tblAddress.Postcode like '%" + StringManager.SQLStringFormat(postcode.getText()) + "%'";
				else
					whereClause += " and tblAddress.Postcode like '%" + StringManager.SQLStringFormat(postcode.getText()) + "%'";
			}
			
			// Check for outdoor spaces
			if (outdoorSpace.getSelectedIndex() > 0)
			{
				// Index 0 is the empty entry added in getOutdoorSpaces, so only a real outdoor
				// space choice adds this filter.
				if (whereClause == null)
					whereClause  = " where tblVenue.ID in (select VenueID from tblVenueOutdoorSpace where OutdoorSpaceID = " + getOutdoorSpaceID((String)outdoorSpace.getSelectedItem()) + ")";
				else
					whereClause += " and tblVenue.ID in (select VenueID from tblVenueOutdoorSpace where OutdoorSpaceID = " + getOutdoorSpaceID((String)outdoorSpace.getSelectedItem()) + ")";
			}
			
			// Check for capacity for dinner
			if (!capacityForDinnerFrom.getText().equals(""))
			{
				// With both bounds the filter is an inclusive between. With only "from" it is >=,
				// and with only "to" it is <=. A venue matches if any one of its function rooms
				// meets the bound.
				if (!capacityForDinnerTo.getText().equals(""))
				{
					if (whereClause == null) 
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinner between " + capacityForDinnerFrom.getNumber() + " and " + capacityForDinnerTo.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinner between " + capacityForDinnerFrom.getNumber() + " and " + capacityForDinnerTo.getNumber() + ")";					
				}
				else
				{
					if (whereClause == null)
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinner >= " + capacityForDinnerFrom.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinner >= " + capacityForDinnerFrom.getNumber() + ")";
				}
			}
			else
			{
				if (!capacityForDinnerTo.getText().equals(""))
				{
					if (whereClause == null) 
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinner <= " + capacityForDinnerTo.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinner <= " + capacityForDinnerTo.getNumber() + ")";
				}
			}
			
			// Check for capacity for dinner dance
			if (!capacityForDinnerDanceFrom.getText().equals(""))
			{
				// Each capacity type is a separate subquery, so a venue can pass two capacity
				// filters through two different rooms.
				if (!capacityForDinnerDanceTo.getText().equals(""))
				{
					if (whereClause == null) 
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinnerDance between " + capacityForDinnerDanceFrom.getNumber() + " and " + capacityForDinnerDanceTo.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinnerDance between " + capacityForDinnerDanceFrom.getNumber() + " and " + capacityForDinnerDanceTo.getNumber() + ")";					
				}
				else
				{
					if (whereClause == null)
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinnerDance >= " + capacityForDinnerDanceFrom.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinnerDance >= " + capacityForDinnerDanceFrom.getNumber() + ")";
				}
			}
			else
			{
				if (!capacityForDinnerDanceTo.getText().equals(""))
				{
					if (whereClause == null) 
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinnerDance <= " + capacityForDinnerDanceTo.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinnerDance <= " + capacityForDinnerDanceTo.getNumber() + ")";
				}
			}
			
			// Check for capacity for cocktail
			if (!capacityForCocktailFrom.getText().equals(""))
			{
				if (!capacityForCocktailTo.getText().equals(""))
				{
					if (whereClause == null) 
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForCocktail between " + capacityForCocktailFrom.getNumber() + " and " + capacityForCocktailTo.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForCocktail between " + capacityForCocktailFrom.getNumber() + " and " + capacityForCocktailTo.getNumber() + ")";					
				}
				else
				{
					if (whereClause == null)
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForCocktail >= " + capacityForCocktailFrom.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForCocktail >= " + capacityForCocktailFrom.getNumber() + ")";
				}
			}
			else
			{
				if (!capacityForCocktailTo.getText().equals(""))
				{
					if (whereClause == null) 
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForCocktail <= " + capacityForCocktailTo.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForCocktail <= " + capacityForCocktailTo.getNumber() + ")";
				}
			}
			
			// Check for capacity for theatre
			if (!capacityForTheatreFrom.getText().equals(""))
			{
				if (!capacityForTheatreTo.getText().equals(""))
				{
					if (whereClause == null) 
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForTheatre between " + capacityForTheatreFrom.getNumber() + " and " + capacityForTheatreTo.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForTheatre between " + capacityForTheatreFrom.getNumber() + " and " + capacityForTheatreTo.getNumber() + ")";					
				}
				else
				{
					if (whereClause == null)
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForTheatre >= " + capacityForTheatreFrom.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForTheatre >= " + capacityForTheatreFrom.getNumber() + ")";
				}
			}
			else
			{
				if (!capacityForTheatreTo.getText().equals(""))
				{
					if (whereClause == null) 
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForTheatre <= " + capacityForTheatreTo.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForTheatre <= " + capacityForTheatreTo.getNumber() + ")";
				}
			}

			// Check for capacity for classroom
			if (!capacityForClassroomFrom.getText().equals(""))
			{
				if (!capacityForClassroomTo.getText().equals(""))
				{
					if (whereClause == null) 
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForClassroom between " + capacityForClassroomFrom.getNumber() + " and " + capacityForClassroomTo.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForClassroom between " + capacityForClassroomFrom.getNumber() + " and " + capacityForClassroomTo.getNumber() + ")";					
				}
				else
				{
					if (whereClause == null)
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForClassroom >= " + capacityForClassroomFrom.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForClassroom >= " + capacityForClassroomFrom.getNumber() + ")";
				}
			}
			else
			{
				if (!capacityForClassroomTo.getText().equals(""))
				{
					if (whereClause == null) 
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForClassroom <= " + capacityForClassroomTo.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForClassroom <= " + capacityForClassroomTo.getNumber() + ")";
				}
			}

			// Check for capacity for boardroom
			if (!capacityForBoardroomFrom.getText().equals(""))
			{
				if (!capacityForBoardroomTo.getText().equals(""))
				{
					if (whereClause == null) 
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForBoardroom between " + capacityForBoardroomFrom.getNumber() + " and " + capacityForBoardroomTo.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForBoardroom between " + capacityForBoardroomFrom.getNumber() + " and " + capacityForBoardroomTo.getNumber() + ")";					
				}
				else
				{
					if (whereClause == null)
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForBoardroom >= " + capacityForBoardroomFrom.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForBoardroom >= " + capacityForBoardroomFrom.getNumber() + ")";
				}
			}
			else
			{
				if (!capacityForBoardroomTo.getText().equals(""))
				{
					if (whereClause == null) 
						whereClause  = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForBoardroom <= " + capacityForBoardroomTo.getNumber() + ")";
					else
						whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForBoardroom <= " + capacityForBoardroomTo.getNumber() + ")";
				}
			}

			// Add where clause to query statements
			if (whereClause != null)
			{
				// The same filter goes on both statements so the "of N" total matches the rows
				// that can be paged through.
				query      += whereClause;
				countQuery += whereClause;
			}			

			// Add order by clause
			if (sortColumn == 0)
				query += " order by tblVenue.Name "+sortDirection;
			// Only columns 0 and 1 add an order by; any other sortColumn leaves the rows in
			// database order.
			if (sortColumn == 1)
				query += " order by tblAddress.Line1 "+sortDirection;				

			// Get number of records
			try
			{
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// Reset paging
			firstRecordSetRow = 1;
			// Paging must be reset before nextRecordSet. Otherwise a new search would skip rows by
			// the count left over from the old one, or return at once if endOfRecords was still
			// set.
			lastRecordSetRow = 0;
			endOfRecords = false;

			// Get first record set
			try
			{
				// If this fails the exception goes up to find(), which reports it; the count error
				// above is only shown and does not stop the load.
				nextRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		
		// Get number of records
		public void getNumRecords() throws Exception
		{
			try
			{
				// Get results
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
	
				// Get results
				if (resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}
				
				// Close result set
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

		// Load next record set
		public void nextRecordSet() throws Exception
		{				
			// If end of records return
			if (endOfRecords)
				return;

			// Reset rows and keys
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();
			
			// Get results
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
			
			// Skip selected number of records
			if (lastRecordSetRow > 0)
			{
				// The query is run again and the rows already shown are skipped. firstRecordSetRow
				// counts up past them and ends at lastRecordSetRow + 1: after rows 1 to 50, it
				// becomes 51. On the first page lastRecordSetRow is 0, nothing is skipped, and
				// firstRecordSetRow keeps the value 1 set by executeQuery.
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			// Load record set
			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
			
			// Close result set
			resultSet.close();
		}

		// Load previous record set
		public void previousRecordSet() throws Exception
		{				
			// If first record return
			if (firstRecordSetRow == 1)
				return;

			// Reset rows and keys
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();
			
			// Get results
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
			
			// Skip selected number of records
			if (firstRecordSetRow > 1)
			{
				// Going back always leaves at least one page after this one, so forward navigation
				// is possible again.
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Steps back one full page from the end of the current one. For example, with
				// pages of 50 and rows 101 to 150 showing, lastRecordSetRow is 150 and
				// numCurrentSetRows is 50, so 150 - (50 + 50) = 50 rows are skipped and rows 51 to
				// 100 load. If the last page held only 20 rows (101 to 120), it is 120 - (20 + 50)
				// = 50, and the same page loads.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				// lastRecordSetRow is set to the number of rows skipped so that loadRecordSet,
				// which adds one per loaded row, leaves it at the number of the last row shown (50
				// + 50 = 100 in the example above).
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			// Load record set
			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
			
			// Close result set
			resultSet.close();
		}

		// Load record set
		private void loadRecordSet() throws Exception
		{
			// Clear current set rows
			numCurrentSetRows = 0;

			// Get results
			for(int row=0; row < numRecordSetRows; row++)
			{
				// Check if this is the last record
				if (!resultSet.next())
				{
					// endOfRecords is set when a read runs past the last row, or below when no
					// row follows a full page.
					endOfRecords = true;
					break;
				}

				// Get venue ID
				long venueID = resultSet.getLong(1);
				
				// Name from result set
				String name = resultSet.getString(2);
				
				// Address from result set
				String line1 = resultSet.getString(3);
				String line2 = resultSet.getString(4);
				String line3 = resultSet.getString(5);
				String town = resultSet.getString(6);
				String county = resultSet.getString(7);
				String postcode = resultSet.getString(8);
				String country = resultSet.getString(9);
				
				// Remove space from end of data
				if (name != null)
					name = name.trim();
				if (line1 != null)
					line1 = line1.trim();
				if (line2 != null)
					line2 = line2.trim();
				if (line3 != null)
					line3 = line3.trim();
				if (town != null)
					town = town.trim();
				if (county != null)
					county = county.trim();
				if (postcode != null)
					postcode = postcode.trim();
				if (country != null)
					country = country.trim();
					
				// Format the address
				String address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
				
				// Create new row and add values
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				newRow.addElement(address);
				
				// Add row to rows vector
				rows.addElement(newRow);

				// Add key
				keys.addElement(new Long(venueID));

				// Increment rows retrieved
				numCurrentSetRows++;
				// lastRecordSetRow counts every row consumed so far. After loading it is the
				// 1-based number of the last row on screen, and both paging methods rely on it.
				lastRecordSetRow++;
			}
			if (!endOfRecords && !resultSet.next())
				endOfRecords = true;
			
			// Notify that the table's data has changed
			try
			{
				// fireTableChanged(null) is wrapped so that a listener failure cannot stop the
				// label update below.
				fireTableChanged(null);
			}
			catch (Exception e)
			{}

			// Display record set details
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		// Clear table data
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();
			
			try
			{
				fireTableChanged(null);
			}
			catch (Exception e)
			{}
		}

		// Return first record set row
		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}

		// Return last record set row
		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}

		// Return current set rows
		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}

		// Return the total number of records
		public int getNumRecordSetRows()
		{
			return numRecords;
		}
		
		// Return end of records flag
		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}		

		// Returns the number of columns in the model
		public int getColumnCount()
		{
			return columnNames.length;
		}

		// Return the number of rows
		public int getRowCount()
		{
			return rows.size();
		}

		// Return the column name 
		public String getColumnName(int column)
		{
			// Returns an empty header instead of null if a column name is missing.
			if (columnNames[column] != null)
				return columnNames[column];
			else
				return "";
		}

		// Return the class of the column values 
		public Class getColumnClass(int column)
		{
			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;

			return Object.class;
		}

		// Return true if cell is editable 
		public boolean isCellEditable(int row, int column)
		{
			// Every cell is editable, which lets the multi-line editor open and show the full
			// text. Changes only reach the in-memory rows, never the database.
			return true;
		}

		// Return the value of the key for specified table row 
		public Long getKeyValueAt(int aRow)
		{
			return (Long)keys.elementAt(aRow);
		}

		// Set the value of the key for the specified table row 
		public void setKeyValueAt(Long value, int row)
		{
			keys.setElementAt(value, row); 
		}

		// Return the value at specified location in table 
		public Object getValueAt(int aRow, int aColumn)
		{
			// Row vectors hold name at index 0 and address at index 1, matching columnNames.
			Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);

			return row.elementAt(aColumn);
		}
		
		// Set the value at specified location in table
		public void setValueAt(Object value, int row, int column)
		{
			// Get row
			Vector<Object> dataRow = rows.elementAt(row);
			
			// Set data
			dataRow.setElementAt(value, column);
			
			// Notify table
			fireTableCellUpdated(row, column);
		}
	}
}
