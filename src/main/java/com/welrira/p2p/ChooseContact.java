package com.welrira.p2p;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;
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
import java.awt.event.InputEvent;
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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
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
 * Implements KeyListener so that one instance can be attached to every field, button, table and
 * cell editor, giving the same shortcuts wherever focus is.
 */
class ChooseContact implements KeyListener{
	
	/**
	 * 1, 2 or 3; it picks titles, tooltips and layout, adds a third Categories column for 3, and
	 * is written into the SQL as the ContactType value.
	 */
	private byte contactType;
	/**
	 * Receives the choice; its class must have a public method showContact(Byte, Long, String),
	 * which is looked up by reflection at choice time.
	 */
	private Object parent;
	
	private EscapeDialog dialog;
	
	/**
	 * Created in the constructor before the JTable, because the table, the layout code and init
	 * all read it.
	 */
	private ChooseContactModel chooseContactModel;
	private JTable chooseContactTable;
	private JButton navigateBack, navigateForward;
	/**
	 * Shows the "Records x to y [of n]" text that loadRecordSet writes after each page load.
	 */
	private JLabel navigateLabel = new JLabel();
	
	/**
	 * Model index of the last clicked header column: 0 orders by surname then forenames, 1 by
	 * email, and any other value leaves the query unordered.
	 */
	private int sortColumn = 0;
	/**
	 * Holds "asc" or "desc" and is pasted straight into the order by clause.
	 */
	private String sortDirection = "asc";

	/**
	 * The number passed to each field is its width in columns, which sets its preferred width in
	 * the flow layout.
	 */
	private FormattedTextField forenames = new FormattedTextField(10);
	private FormattedTextField surname = new FormattedTextField(10);
	private FormattedTextField postcode = new FormattedTextField(6);
	private TextField emailAddress = new TextField(15);
	private TextField companyOrganisationName = new TextField(25);
	/**
	 * Multi-select list of category names; the query turns the selected names back into IDs
	 * through the parallel vectors below.
	 */
	private JList supplierCategory = new JList();
	
	/**
	 * Left disabled until find returns at least one row.
	 */
	private JButton okay;
	
	/**
	 * Filled from the model keys just before each showContact call, which reads these fields
	 * rather than taking arguments.
	 */
	private long contactID;
	private String contactName;
	
	/**
	 * Row indices within the current page; previousSelectedRow keeps the value from before the
	 * latest selection change for use by Enter in the table.
	 */
	private int selectedRow = 0, previousSelectedRow = 0;
	
	/**
	 * Index-aligned with supplierCategoryNames, so position i in both refers to one category;
	 * index 0 holds ID 0 with an empty name.
	 */
	private Vector<Integer> supplierCategoryIDs = new Vector<Integer>();
	private Vector<String> supplierCategoryNames = new Vector<String>();
	
	/**
	 * createDialog also shows the dialog, and because it is non-modal the constructor returns as
	 * soon as it is visible.
	 */
	ChooseContact(byte contactType, Object parent){
		this.contactType = contactType;
		this.parent = parent;
		chooseContactModel = new ChooseContactModel();
		chooseContactTable = new JTable(chooseContactModel);
		createDialog();
	}

	//==============================================================================================
	// Creats the dialog to hold the chooseContact screen
	//==============================================================================================
	private void createDialog(){
		// Type 1 is titled Clients, 2 Venue Contacts and 3 Suppliers; the false argument makes the
		// dialog non-modal.
		if(contactType == 1){
			dialog = new EscapeDialog(Params.frame, "Clients", false);
		}else if(contactType == 2){
			dialog = new EscapeDialog(Params.frame, "Venue Contacts", false);
		}else if(contactType == 3){
			dialog = new EscapeDialog(Params.frame, "Suppliers", false);
		}

		// Puts the cursor in the forenames field once the window first opens, so the user can
		// start typing a filter.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				forenames.requestFocus();
			}
		});
		
		// Each panel is built before init because init calls find, which touches the Ok button,
		// the paging buttons and the table columns.
		JToolBar toolBar = createToolBar();
		JPanel filterPanel = setupFilterPanel();
		JScrollPane resultsPane = resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		// The first search runs here, before pack, so the first size of the dialog already fits
		// the loaded rows.
		init();
		
		// Stacks the filter, results and paging rows vertically with 10 and 5 pixel gaps between
		// them.
		Box workBox = Box.createVerticalBox();
		
		Box filterBox = Box.createHorizontalBox();
		Box resultsBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		
		filterBox.add(filterPanel);
		resultsBox.add(resultsPane);
		navigationBox.add(navigationPanel);
		
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(resultsBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
    	JPanel workPanel = new JPanel();
    	workPanel.add(workBox);
    	// Ten-pixel margins on the left and right only.
    	workPanel.setBorder(new EmptyBorder(0,10,0,10));
		
    	dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
		dialog.getContentPane().add(workPanel, BorderLayout.CENTER);
		
		// Pack first so the dialog's width and height are known for the centring step below.
		dialog.pack();
		
		Point point = Params.frame.getLocation();
		
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight =  dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres the dialog over the frame: with a 1000x800 frame at (100,50) and a 600x500
		// dialog, the offsets are 200 and 150, so the dialog is placed at (300,200).
		int translateX = (frameWidth/2) - (dialogWidth/2);
		int translateY = (frameHeight/2) - (dialogHeight/2);
		
		point.translate(translateX, translateY);
		
		dialog.setLocation(point);
		
		// Shows the dialog; being non-modal, this does not block the caller.
		dialog.setVisible(true);
	}

	//==============================================================================================
	// Toolbar buttons
	//==============================================================================================
	private JToolBar createToolBar(){

		//-------------------------------------
		// Clear form button
		//-------------------------------------
		JButton clearButton = new JButton(Images.clearIcon);
		// Icon-only buttons fixed at 22 by 22 pixels.
		clearButton.setPreferredSize(new Dimension(22, 22));
		clearButton.setToolTipText("Clear");
		// Lets Ctrl+F, Ctrl+L, Ctrl+G and Alt+F1 work while this button has focus.
		clearButton.addKeyListener(this);
		clearButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
                // Clear empties both the filter fields and the result table, and hides the paging
                // controls.
                clear();
			}
		});

		//-------------------------------------
		// Clear filter button
		//-------------------------------------
		JButton clearFilterButton = new JButton(Images.clearFilterIcon);
		clearFilterButton.setPreferredSize(new Dimension(22, 22));
		clearFilterButton.setToolTipText("Clear filter");
		clearFilterButton.addKeyListener(this);
		clearFilterButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
                // Only the filter fields are emptied; the current results stay until the next
                // find.
                clearFilter();
			}
		});

		//-------------------------------------
		// Find button
		//-------------------------------------
		JButton findButton = new JButton(Images.findIcon);
		findButton.setPreferredSize(new Dimension(22, 22));
		findButton.setToolTipText("Find");
		findButton.addKeyListener(this);
		findButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
                find();
			}
		});

		//-------------------------------------
		// Toolbar
		//-------------------------------------
		JToolBar toolBar = new JToolBar();
		// Left-aligned with no gaps, with a 10-pixel separator between the clear/find pair and the
		// clear-filter button.
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		toolBar.add(clearButton);
		toolBar.add(findButton);
		toolBar.addSeparator(new Dimension(10, 0));
		toolBar.add(clearFilterButton);
		toolBar.setFloatable(false);
		toolBar.setBorder(new BevelBorder(0));
		return toolBar;
	}

	//==============================================================================================
	// Setup the search fields
	//==============================================================================================
	private JPanel setupFilterPanel(){
		
		//-------------------------------------
		// Supplier Categories Panel
		//-------------------------------------
		supplierCategory.setVisibleRowCount(5);
		// The scroll pane's fixed 180x80 size decides how much of the category list shows.
		JScrollPane supplierCategoriesPane = new JScrollPane(supplierCategory);
		supplierCategoriesPane.setPreferredSize(new Dimension(180, 80));
		
		//-------------------------------------
		// Okay button
		//-------------------------------------
		okay = new JButton("Ok");
		okay.setMnemonic(KeyEvent.VK_O);
		// Enabled by find once there is at least one row, and disabled again by clear or by an
		// empty search.
		okay.setEnabled(false);

		if(contactType == 1){
			okay.setToolTipText("Accept the currently selected client");
		}else if(contactType == 2){
			okay.setToolTipText("Accept the currently selected contact");
		}else if(contactType == 3){
			okay.setToolTipText("Accept the currently selected supplier");
		}
		okay.setPreferredSize(new Dimension(65, 25));
		okay.addKeyListener(this);
		okay.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// With no rows there are no keys to read, so the dialog is closed without calling
				// the parent.
				if(chooseContactModel.getRowCount() > 0){
					// selectedRow indexes the current page only, matching the page-local keys
					// vector.
					contactID = ((Long)(chooseContactModel.getKeyValueAt(selectedRow, 0))).longValue();
					contactName = (String)(chooseContactModel.getKeyValueAt(selectedRow, 1));
					showContact();
				}
				dialog.dispose();
			}
		});
		
		//-------------------------------------
		// Set keyListeners on components
		//-------------------------------------
		forenames.addKeyListener(this);
		// Every filter input shares the key listener, so the shortcuts and Enter-to-choose work
		// from any of them.
		surname.addKeyListener(this);
		postcode.addKeyListener(this);		

		emailAddress.addKeyListener(this);
		companyOrganisationName.addKeyListener(this);
		
		supplierCategory.addKeyListener(this);
		
		//-------------------------------------
		// Top panels
		//-------------------------------------
		JPanel filterPanel1 = new JPanel();
		filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel1.add(new JLabel("Forenames: "));
		filterPanel1.add(forenames);
		filterPanel1.add(new JLabel("     Surname: "));
		filterPanel1.add(surname);
		// Blank labels act as spacers that push Ok to the right; suppliers get extra padding
		// because their table is 140 pixels wider.
		filterPanel1.add(new JLabel("               "));
		if(contactType == 3){
			filterPanel1.add(new JLabel("                                        "));
		}
		filterPanel1.add(okay);
		
		JPanel filterPanel2 = new JPanel();
		filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel2.add(new JLabel("Postcode:     "));
		filterPanel2.add(postcode);
		filterPanel2.add(new JLabel("        Email: "));
		filterPanel2.add(emailAddress);
		
		JPanel filterPanel3 = new JPanel();
		filterPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel3.add(new JLabel("Company:     "));
		filterPanel3.add(companyOrganisationName);
		
		JPanel topPanel = new JPanel();
		// Clients and suppliers get a third row for the company field; venue contacts get only two
		// rows, so that field is not shown for them.
		if(contactType == 1 || contactType == 3){
			topPanel.setLayout(new GridLayout(3, 0, 0, 0));
		}else{
			topPanel.setLayout(new GridLayout(2, 0, 0, 0));
		}
		topPanel.add(filterPanel1);
		topPanel.add(filterPanel2);
		if(contactType == 1 || contactType == 3){
			topPanel.add(filterPanel3);
		}
	
		//-------------------------------------
		// Bottom panel (for suppliers only)
		//-------------------------------------
		JPanel bottomPanel = new JPanel();
		// Built for every type but added below only for suppliers, although the category list is
		// loaded for every type in init.
		bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		bottomPanel.add(new JLabel("Categories:  "));
		bottomPanel.add(supplierCategoriesPane);

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new BorderLayout());
		
		filterPanel.add(topPanel, BorderLayout.NORTH);
		if(contactType == 3){
			filterPanel.add(bottomPanel, BorderLayout.CENTER);
		}
		
		return filterPanel;
	}

	//==============================================================================================
	// Setup results table
	//==============================================================================================
	private JScrollPane resultsTable(){
		JScrollPane scrollpane = new JScrollPane(chooseContactTable);
		if(contactType == 3){
			// Suppliers need 640 pixels for three columns (250+250+140); the others need 500 for
			// two (250+250).
			chooseContactTable.setPreferredScrollableViewportSize(new Dimension(640, 350));
		}else{
			chooseContactTable.setPreferredScrollableViewportSize(new Dimension(500, 350));
		}
		// Column widths, renderers and editors can only be set once the table has created columns
		// from the model.
		setColumnSizes();
		setColumnCells();	
		
		chooseContactTable.setShowHorizontalLines(false);

		// Four times the default row height leaves room for the multi-line name, address and
		// contact text.
		chooseContactTable.setRowHeight(chooseContactTable.getRowHeight() * 4);

		JTableHeader th = chooseContactTable.getTableHeader();
		// Clicking a header sorts by that column and searches again from the first page.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = chooseContactTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = chooseContactTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX gives -1 for a click past the last column, and
				// convertColumnIndexToModel passes that -1 through, so such clicks are ignored.
				if (e.getClickCount() == 1 && column != -1) {
					// A second click on the same column flips the direction; a new column starts
					// at "asc", so clicking column 1 after column 0 gives email ascending.
					if(column == sortColumn){
						if(sortDirection.equals("asc")){
							sortDirection = "desc";
						}else{
							sortDirection = "asc";
						}
					}else{
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});
		
		chooseContactTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
		    public void valueChanged(ListSelectionEvent e){
		        
		    	// The old row is saved before being overwritten, with a negative value stored as
		    	// 0.
		    	if(selectedRow < 0){
		    		previousSelectedRow = 0;
		    	} else{
		    		previousSelectedRow = selectedRow;
		    	}
		    	
		    	// When the selection is cleared the index is -1, and selectedRow keeps its last
		    	// valid value.
		    	int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
		    	if(row >= 0){
		    		selectedRow = row;
		    	}
		    }
		});

		// Double-clicking a row chooses it straight away, in the same way as Ok.
		chooseContactTable.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if(e.getClickCount() == 2){
					contactID = ((Long)(chooseContactModel.getKeyValueAt(selectedRow, 0))).longValue();
					contactName = (String)(chooseContactModel.getKeyValueAt(selectedRow, 1));
					showContact();
					dialog.dispose();
				}
			}
		});
		
		// The table also gets the key listener, so Enter, Escape and the shortcuts work while it
		// has focus.
		chooseContactTable.addKeyListener(this);
		
		return scrollpane;
	}

	//==============================================================================================
	// Setup the navigation panel
	//==============================================================================================
	private JPanel setupNavigationPanel(){
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both stay disabled until find shows a page and knows whether more rows follow.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		// Drops the bold default label font and uses black text for the record range.
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				try{
		    		// Shows a wait cursor on the button while the page query runs.
		    		navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// The model empties its rows and fires a table change with a null event, which
					// JTable treats as a structure change and rebuilds its columns, so the widths,
					// renderers and editors are set again after it.
					chooseContactModel.previousRecordSet();
		    		navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					// Selects the first row of the new page so Ok and Enter have a row to act on.
					chooseContactTable.addRowSelectionInterval(0, 0);
					chooseContactTable.requestFocus();
					// Back is enabled whenever the page does not start at record 1, and forward
					// whenever the model has not reached the end of the results.
					if(chooseContactModel.getFirstRecordSetRow() == 1){
						navigateBack.setEnabled(false);
					}else{
						navigateBack.setEnabled(true);
					}
					if(chooseContactModel.getEndOfRecords()){
						navigateForward.setEnabled(false);
					}else{
						navigateForward.setEnabled(true);
					}
				}catch(Exception e){
		            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				try{
		    		navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Moves to the following 50 rows; the model does nothing if it has already
					// reached the end.
					chooseContactModel.nextRecordSet();
		    		navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					chooseContactTable.addRowSelectionInterval(0, 0);
					chooseContactTable.requestFocus();
					if(chooseContactModel.getFirstRecordSetRow() == 1){
						navigateBack.setEnabled(false);
					}else{
						navigateBack.setEnabled(true);
					}
					if(chooseContactModel.getEndOfRecords()){
						navigateForward.setEnabled(false);
					}else{
						navigateForward.setEnabled(true);
					}
				}catch(Exception e){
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
		// Two equal columns: the record label on the left and the paging buttons on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	//==============================================================================================
    // Sets the sizes for table columns.
	//==============================================================================================
    private void setColumnSizes(){
        TableColumn column = null;
        // Called after each reload, because rebuilding the columns resets their widths.
        column = chooseContactTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
        column = chooseContactTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(250);
        // Only suppliers have a third, Categories column to size.
        if(contactType == 3){
	        column = chooseContactTable.getColumnModel().getColumn(2);
	        column.setPreferredWidth(140);
        }
    }

	//==============================================================================================
    // Sets the cell editors/renderers for table columns.
	//==============================================================================================
    private void setColumnCells(){
    	// The shared header renderer gets one tooltip naming the contact type, and its text is
    	// centred.
    	TableCellRenderer headerRenderer = chooseContactTable.getTableHeader().getDefaultRenderer();
    	if (headerRenderer instanceof DefaultTableCellRenderer) {
	    	if(contactType == 1){
	    		((DefaultTableCellRenderer)headerRenderer).setToolTipText("Clients");
	    	}else if(contactType == 2){
	    		((DefaultTableCellRenderer)headerRenderer).setToolTipText("Venue Contacts");
	    	}else if(contactType == 3){
	    		((DefaultTableCellRenderer)headerRenderer).setToolTipText("Suppliers");
	    	}
	    	((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    	}
    	
    	MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
        MultiLineCellEditor editor = null;

        // One new renderer is created for each column so each column can have its own tooltip.
        multiLineRenderer = new MultiLineCellRenderer(false, false); // Column 1
        if(contactType == 1){
        	multiLineRenderer.setToolTipText("Client name & address");
        }else if(contactType == 2){
        	multiLineRenderer.setToolTipText("Contact name & address");
        }else if(contactType == 3){
        	multiLineRenderer.setToolTipText("Supplier name & address");
        }
        // Column 0 shows the name, company and address text built in loadRecordSet.
        chooseContactTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
        if(contactType == 1){
        	editor = new MultiLineCellEditor(Params.frame, "Client Name & Address", false, false);
        }else if(contactType == 2){
        	editor = new MultiLineCellEditor(Params.frame, "Contact Name & Address", false, false);
        }else if(contactType == 3){
        	editor = new MultiLineCellEditor(Params.frame, "Supplier Name & Address", false, false);
        }
        
		// Every cell is editable in the model, so the editor gets the same double-click choice
		// handler and key listener as the table, letting a row be chosen while a cell is being
		// edited.
		editor.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if(e.getClickCount() == 2){
					contactID = ((Long)(chooseContactModel.getKeyValueAt(selectedRow, 0))).longValue();
					contactName = (String)(chooseContactModel.getKeyValueAt(selectedRow, 1));
					showContact();
					dialog.dispose();
				}
			}
		});
        editor.addKeyListener(this);
        chooseContactTable.getColumnModel().getColumn(0).setCellEditor(editor);

        // Column 1 holds the email, phone and mobile lines.
        multiLineRenderer = new MultiLineCellRenderer(false, false); // Column 2
        if(contactType == 1){
        	multiLineRenderer.setToolTipText("Client contact details");
        }else if(contactType == 2){
        	multiLineRenderer.setToolTipText("Contact details");
        }else if(contactType == 3){
        	multiLineRenderer.setToolTipText("Supplier contact details");
        }
        chooseContactTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
        if(contactType == 1){
        	editor = new MultiLineCellEditor(Params.frame, "Client Contact Details", false, false);
        }else if(contactType == 2){
        	editor = new MultiLineCellEditor(Params.frame, "Contact Details", false, false);
        }else if(contactType == 3){
        	editor = new MultiLineCellEditor(Params.frame, "Supplier Contact Details", false, false);
        }
        
		editor.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if(e.getClickCount() == 2){
					contactID = ((Long)(chooseContactModel.getKeyValueAt(selectedRow, 0))).longValue();
					contactName = (String)(chooseContactModel.getKeyValueAt(selectedRow, 1));
					showContact();
					dialog.dispose();
				}
			}
		});
        editor.addKeyListener(this);
        chooseContactTable.getColumnModel().getColumn(1).setCellEditor(editor);
        
        // Suppliers alone get the Categories column, with the same renderer, editor and handler
        // setup as the first two columns.
        if(contactType == 3){

        	multiLineRenderer = new MultiLineCellRenderer(false, false); // Column 3
        	multiLineRenderer.setToolTipText("Supplier categories");
        	chooseContactTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
            editor = new MultiLineCellEditor(Params.frame, "Supplier Categories", false, false);
	        
			editor.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e){
					if(e.getClickCount() == 2){
						contactID = ((Long)(chooseContactModel.getKeyValueAt(selectedRow, 0))).longValue();
						contactName = (String)(chooseContactModel.getKeyValueAt(selectedRow, 1));
						showContact();
						dialog.dispose();
					}
				}
			});
	        editor.addKeyListener(this);
	        chooseContactTable.getColumnModel().getColumn(2).setCellEditor(editor);
        }
    }
    
	//==============================================================================================
	// Calls and returns the data back to the parent
	//==============================================================================================
	private void showContact(){
	    // The parent is found by reflection, so any class that has a public showContact(Byte,
	    // Long, String) can receive the choice, whatever its type.
	    try{
	        Class[] parameterTypes = new Class[3];
	        parameterTypes[0] = Byte.class;
	        parameterTypes[1] = Long.class;
	        parameterTypes[2] = String.class;
	        
	        Object[] arguments = new Object[3];
	        // The values are boxed because getMethod matches the exact Byte, Long and String
	        // parameter types, not the primitive ones.
	        arguments[0] = new Byte(contactType);
	        arguments[1] = new Long(contactID);
	        arguments[2] = contactName;
	        
	        // getMethod looks only at public methods, including inherited ones, so a non-public
	        // showContact on the parent raises NoSuchMethodException.
	        Method showContactMethod = parent.getClass().getMethod("showContact", parameterTypes);
	        showContactMethod.invoke(parent, arguments);
	
	    }catch(NoSuchMethodException e){
		    e.printStackTrace();
	    }catch(IllegalAccessException e){
		    e.printStackTrace();
	    }catch(InvocationTargetException e){
		    e.printStackTrace();
	    }
	}
    
	//==============================================================================================
	// Returns the supplier category name based on structure stored IDs
	//==============================================================================================
	private String getSupplierCategoryName(Integer supplierCategoryID){
		// Relies on the two vectors being index-aligned: the position of the ID in one gives the
		// name at that position in the other.
		String supplierCategoryName = null;
		int i = supplierCategoryIDs.indexOf(supplierCategoryID);
		supplierCategoryName = supplierCategoryNames.elementAt(i);
		return supplierCategoryName;
	}

	//==============================================================================================
	// Returns the supplier category ID based on structure stored names
	//==============================================================================================
	private int getSupplierCategoryID(String supplierCategoryName){
		Integer supplierCategoryID = null;
		// The first match wins; with IDs [0, 7, 3] and names ["", "Caterers", "Florists"],
		// "Florists" is at index 2 and gives ID 3.
		int i = supplierCategoryNames.indexOf(supplierCategoryName);
		if(i >= 0){
			supplierCategoryID = supplierCategoryIDs.elementAt(i);
		}
		return supplierCategoryID;
	}
        
	//==============================================================================================
    // Popultes arrays of supplier category IDs and names and updates the supplier category list box. 
	//==============================================================================================
	private void getSupplierCategories()throws Exception{
		// Both vectors are rebuilt from scratch each time so they stay aligned.
		supplierCategoryIDs.removeAllElements();
		supplierCategoryNames.removeAllElements();
		// The blank first entry, with ID 0, is the first item of the list; selecting it adds 0 to
		// the category filter.
		supplierCategoryIDs.addElement(new Integer(0));
		supplierCategoryNames.addElement("");
		
		// Categories are read in name order, which is the order the list shows them in.
		String query = 
			" select ID,	" +
			" 		 Name " +
			" from	 tblContactCategory " +
			" order by Name";
		
		try{
	        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
	
			while(resultSet.next()){
				int supplierCategoryID = resultSet.getInt(1);
				String supplierCategoryName = resultSet.getString(2);
				// Names are trimmed so that the text shown in the list is the same string
				// getSupplierCategoryID later compares against.
				if(supplierCategoryName != null) supplierCategoryName = supplierCategoryName.trim();
				supplierCategoryIDs.addElement(new Integer(supplierCategoryID));
				supplierCategoryNames.addElement(supplierCategoryName);
			}
	        resultSet.close();
		}catch(SQLException ex){
			// SQL errors are rethrown as a plain Exception whose message includes the SQL state
			// and vendor error code, so init can show it in one dialog.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}catch(Exception ex){
			throw ex;
		}
	
		// Gives the name vector to the list; the IDs stay in supplierCategoryIDs for lookup.
		supplierCategory.setListData(supplierCategoryNames);
		supplierCategory.setVisibleRowCount(4);
	}

	//==============================================================================================
	// Event listener
	//==============================================================================================
	public void keyPressed(KeyEvent ke){
		
		// Builds a keystroke from the pressed key and its modifiers and compares it with each
		// shortcut; the match is exact, so Ctrl+Shift+F does not trigger find.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
		KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK);
		KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK);
		KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK);
		KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK);

		// Ctrl+F runs the search, Ctrl+L clears everything, Ctrl+G clears only the filter and
		// Alt+F1 opens the contact help page.
		if(keyStroke.equals(ctrlF)){
			find();
		}
		
		if(keyStroke.equals(ctrlL)){
			clear();
		}
		
		if(keyStroke.equals(ctrlG)){
			clearFilter();
		}
		
		if(keyStroke.equals(altF1)){
			Params.navigation.showHelpPage(dialog, "Contact.html");
		
		}
	}

	public void keyReleased(KeyEvent ke){
	}

	/**
	 * Enter and Escape are handled here, from the typed character, rather than in keyPressed.
	 */
	public void keyTyped(KeyEvent ke){
		if(chooseContactModel.getRowCount() > 0){
			int rowID = selectedRow;
			
			// In the table, Enter's own handling can move the selection down before this runs, so
			// the row from before that move is used; with one row there is nowhere to move.
			if(ke.getSource() instanceof JTable && chooseContactModel.getRowCount() > 1){
				rowID = previousSelectedRow;
			}
			
			// The page's first row is used when no valid index has been recorded.
			if(rowID < 0){
				rowID = 0;
			}
			
			// The row passed back is the rowID worked out above.
			if(ke.getKeyChar() == '\n'){ // Enter key
				contactID = ((Long)(chooseContactModel.getKeyValueAt(rowID, 0))).longValue();
				contactName = (String)(chooseContactModel.getKeyValueAt(rowID, 1));
				showContact();
				dialog.dispose();
			}
		}

		// The Escape character has the same value as VK_ESCAPE, so this closes the dialog even
		// when there are no results.
		if(ke.getKeyChar() == KeyEvent.VK_ESCAPE){
			dialog.dispose();
		}
	}
	
	
	//==============================================================================================
	// Other methods
	//==============================================================================================
	public void init(){
		// Sets the format styles of the name and postcode fields before any text is entered.
		forenames.setFormatStyle((byte) 2);
		surname.setFormatStyle((byte) 2);
		postcode.setFormatStyle((byte) 0);

		// A failure to load categories is reported but does not stop the first search.
		try{
			getSupplierCategories();
		}catch(Exception ex){
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		find();
		forenames.requestFocus();
	}

	/**
	 * The fields are only emptied; no new query runs until find is called.
	 */
	public void clearFilter(){
		forenames.setText("");
		surname.setText("");
		postcode.setText("");
		emailAddress.setText("");
		companyOrganisationName.setText("");
		supplierCategory.clearSelection();
	}

	/**
	 * Empties the results and hides the paging controls; the model's paging counters stay until
	 * the next find resets them.
	 */
	public void clear(){
		okay.setEnabled(false);
		clearFilter();
		chooseContactModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	public void find(){
		// Wait cursors on the frame, the dialog and the header show that a query is running and
		// are reset at the end.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    chooseContactTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try{
			// An error is shown but the code below still runs, so the table and buttons match
			// whatever rows the model holds.
			chooseContactModel.executeQuery();
		}catch(Exception e){
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		setColumnSizes();
		setColumnCells();

        // With no matches, the table is emptied, paging is hidden, Ok is disabled and a status
        // message reports the empty search.
        if(chooseContactModel.getRowCount() < 1){
        	chooseContactModel.clear();
        	chooseContactModel.clear();
    		setColumnSizes();
    		setColumnCells();
    		navigateBack.setVisible(false);
    		navigateForward.setVisible(false);
    		navigateLabel.setVisible(false);
    		okay.setEnabled(false);
    		Params.navigation.setStatus("No matching entries found");
        }else{
    		// Selects row 0 so that Ok and Enter act on the first result.
    		chooseContactTable.addRowSelectionInterval(0, 0);
    		chooseContactTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A new search always starts on page one, so there is nothing to go back to.
			navigateBack.setEnabled(false);
			if(!chooseContactModel.getEndOfRecords()){
				navigateForward.setEnabled(true);
			}
			// Ok becomes usable only on this path, where at least one row exists.
			okay.setEnabled(true);
        }
        Params.frame.setCursor(Cursor.getDefaultCursor());	
        dialog.setCursor(Cursor.getDefaultCursor());
        chooseContactTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
        // Re-packs so the dialog fits the new results and the shown or hidden paging row.
        dialog.pack();
	}
		
    public void close(){
		// Guards against being called before a dialog was created.
		if(dialog != null){
			dialog.dispose();
		}
    }
    
    //==============================================================================================
	// Table model for the contact search results.
	//==============================================================================================
	class ChooseContactModel extends AbstractTableModel{

        /**
         * Built by executeQuery and reused unchanged by every page move until the next search.
         */
        String query;
        String countQuery;
        /**
         * Shared by the count and page loads; each method opens it, reads it and closes it before
         * returning.
         */
        ResultSet resultSet;

    	String[] columnNames = new String[]{
    			"Name & Address", 
    			"Contact Details"
			};
        
		/**
		 * rows holds the display text of each row; keys holds, at the same index, the contact ID
		 * as a Long and the formatted name.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    	Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        
    	boolean endOfRecords = false;
    	/**
    	 * Paging state: firstRecordSetRow and lastRecordSetRow are 1-based positions in the full
    	 * result, numCurrentSetRows counts the rows on this page, numRecordSetRows is the page
    	 * size of 50, and numRecords is the total from the count query.
    	 */
    	int firstRecordSetRow = 1, lastRecordSetRow = 0, numRecords = 0, numCurrentSetRows = 0, numRecordSetRows = 50;

    	public ChooseContactModel(){
    		// contactType is read from the outer instance, which sets it before creating this
    		// model, so suppliers get the third heading.
    		if(contactType == 3){
    	    	columnNames = new String[]{
    	    			"Name & Address", 
    	    			"Contact Details", 
    	    			"Categories",
    				};
    		}
    	}

    	//==============================================================================================
		// Returns the contacts based on the search criteria
		//==============================================================================================
    	public void executeQuery() throws Exception{
            // A left join keeps contacts without an address, whose address columns then come back
            // null.
            query = 
                " select tblContact.ID, " +
                "	     tblContact.Salutation, " +
                "		 tblContact.Forenames, " +
                "		 tblContact.Surname, " +
                "		 tblContact.CompanyOrganisationName, " +
                "        tblAddress.Line1, " +
                "        tblAddress.Line2, " +
                "        tblAddress.Line3, " +
                "        tblAddress.Town, " +
                "        tblAddress.County, " +
                "        tblAddress.Postcode, " +
                "        tblAddress.Country, " +
                "		 tblContact.EmailAddress1, " +
                "		 tblContact.PhoneNumber1, " +
                "		 tblContact.MobilePhone " +
                "from   tblContact left join tblAddress on " +
                "    	tblContact.AddressID = tblAddress.ID";

            // Uses the same join and, below, the same where clause, so the count matches the rows
            // the page query can return.
            countQuery = 
                " select count(*) " +
                "from   tblContact left join tblAddress on " +
                "    	tblContact.AddressID = tblAddress.ID";
            
            String whereClause = null;

            // The ContactType condition comes first; each non-empty filter below adds an "and ...
            // like '%text%'" condition, so fields match on any substring.
            if(whereClause == null){
        		whereClause = " where tblContact.ContactType = " + contactType;
        	}else{
        		whereClause = whereClause + " and tblContact.ContactType = " + contactType;
        	}
            
            // Filter text goes through StringManager.SQLStringFormat before it is placed between
            // the quotes.
            if(!forenames.getText().equals("")){
            	if(whereClause == null){
            		whereClause = " where tblContact.Forenames like '%" + StringManager.SQLStringFormat(forenames.getText()) + "%'";
            	}else{
            		whereClause = whereClause + " and tblContact.Forenames like '%" + StringManager.SQLStringFormat(forenames.getText()) + "%'";
            	}
            }
            
            if(!surname.getText().equals("")){
            	if(whereClause == null){
            		whereClause = " where tblContact.Surname like '%" + StringManager.SQLStringFormat(surname.getText()) + "%'";
            	}else{
            		whereClause = whereClause + " and tblContact.Surname like '%" + StringManager.SQLStringFormat(surname.getText()) + "%'";
            	}
            }
            
            if(!postcode.getText().equals("")){
            	if(whereClause == null){
            		whereClause = " where tblAddress.Postcode like '%" + StringManager.SQLStringFormat(postcode.getText()) + "%'";
            	}else{
            		whereClause = whereClause + " and tblAddress.Postcode like '%" + StringManager.SQLStringFormat(postcode.getText()) + "%'";
            	}
            }
            
            if(!emailAddress.getText().equals("")){
            	if(whereClause == null){
            		whereClause = " where tblContact.EmailAddress1 like '%" + StringManager.SQLStringFormat(emailAddress.getText()) + "%'";
            	}else{
            		whereClause = whereClause + " and tblContact.EmailAddress1 like '%" + StringManager.SQLStringFormat(emailAddress.getText()) + "%'";
            	}
            }
            
            if(!companyOrganisationName.getText().equals("")){
            	if(whereClause == null){
            		whereClause = " where tblContact.CompanyOrganisationName like '%" + StringManager.SQLStringFormat(companyOrganisationName.getText()) + "%'";
            	}else{
            		whereClause = whereClause + " and tblContact.CompanyOrganisationName like '%" + StringManager.SQLStringFormat(companyOrganisationName.getText()) + "%'";
            	}
            }
            
            String selectedSupplierCategories = "";
			// Joins the IDs of the selected names with commas; selecting categories with IDs 7 and
			// 3 gives "7,3", which matches contacts linked to either of them.
			for(int i = 0; i < supplierCategory.getSelectedValues().length; i++){
				if(i > 0){
					selectedSupplierCategories = selectedSupplierCategories + ",";
				}
				selectedSupplierCategories = selectedSupplierCategories + getSupplierCategoryID((String)(supplierCategory.getSelectedValues()[i]));
			}
            if(!selectedSupplierCategories.equals("")){
	        	if(whereClause == null){
	        		whereClause = " where	tblContact.ID in (select ContactID from tblContactCategories where ContactCategoryID in (" + selectedSupplierCategories + "))";
	        	}else{
	        		whereClause = whereClause + " and	tblContact.ID in (select ContactID from tblContactCategories where ContactCategoryID in (" + selectedSupplierCategories + "))";
	        	}
            }

            // The where clause is added to both queries so the count and the pages agree.
            if(whereClause != null){
            	query = query + whereClause;
            	countQuery = countQuery + whereClause;
            }
            
            // Only columns 0 and 1 add an order by; a click on the Categories column gives an
            // unordered query.
            if(sortColumn == 0){
            	query = query + " order by tblContact.Surname " + sortDirection + ", tblContact.Forenames " + sortDirection;
            }
            if(sortColumn == 1){
            	query = query + " order by tblContact.EmailAddress1 " + sortDirection;
            }

    		// GET THE NUMBER OF RECORDS
            try{
    			// A failed count is shown here and not rethrown, so paging goes on with the
    			// previous total.
    			getNumRecords();
    		}catch(Exception ex){
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    		}
            
	        // Resets paging so that nextRecordSet skips no rows and loads from the first match.
	        firstRecordSetRow = 1; lastRecordSetRow = 0;
	        endOfRecords = false;
    		// GET THE FIRST RECORD SET
    	    try{
    	    	nextRecordSet();
    		}catch(Exception e){
    			throw e;
    		}
    	}

    	//==============================================================================================
		// Get the number of records
		//==============================================================================================
    	public void getNumRecords()throws Exception{
        	try{
	    		// The count is read from the first column of the first row; if there is no row,
	    		// numRecords keeps its old value.
	    		resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
	        	if(resultSet.next()){
	        		numRecords = resultSet.getInt(1);
	        	}
        		resultSet.close();
        	}catch(SQLException ex){
    			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    		}catch(Exception ex){
    			throw ex;
    		}
    	}

    	//==============================================================================================
		// Navigate to next set of records
		//==============================================================================================
    	public void nextRecordSet()throws Exception{

    		// At the end of the results the current page is left as it is.
    		if(endOfRecords){
    			return;
    		}
    		
			// New vectors replace the old ones, so the previous page's rows are dropped.
			rows = new Vector<Vector<Object>>();
	    	keys = new Vector<Vector<Object>>();
	    	
        	try{
	    		// Each page re-runs the full query and steps forward to the page's start, rather
	    		// than holding a cursor open between pages.
	    		resultSet = DatabaseManager.executeQuery("db_statement", query);
	        }catch(SQLException ex){
    			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    		}catch(Exception ex){
    			throw ex;
    		}

        	// Skips the rows already shown: after a first page, lastRecordSetRow is 50, so 50 rows
        	// are skipped and firstRecordSetRow ends at 51.
        	if(lastRecordSetRow > 0){
	        	firstRecordSetRow = 1;
	        	while(firstRecordSetRow <= lastRecordSetRow){
	        		resultSet.next();
	        		firstRecordSetRow++;
	        	}
        	}
        	
    		try{
    			loadRecordSet();
    		}catch(Exception e){
    			throw e;
    		}

    		resultSet.close();
    	}

    	//==============================================================================================
		// Navigate to previous set of records
		//==============================================================================================
    	public void previousRecordSet()throws Exception{

    		// On the first page there is nothing before it, so nothing changes.
    		if(firstRecordSetRow == 1){
    			return;
    		}
    		
			rows = new Vector<Vector<Object>>();
	    	keys = new Vector<Vector<Object>>();
	    	
        	try{
	    		resultSet = DatabaseManager.executeQuery("db_statement", query);
	        }catch(SQLException ex){
    			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    		}catch(Exception ex){
    			throw ex;
    		}

        	if(firstRecordSetRow > 1){
        		// Moving back means there are rows after the new page, so the end flag is cleared.
        		endOfRecords = false;
	        	firstRecordSetRow = 1;
	        	// Rewinds by this page's rows plus a full page: showing 101 to 150 skips
	        	// 150-(50+50)=50 rows to reload 51 to 100, and a short page of 101 to 120 skips
	        	// 120-(20+50)=50 rows too.
	        	while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))){
	        		resultSet.next();
	        		firstRecordSetRow++;
	        	}
	        	// Sets lastRecordSetRow to the row before the new page; loadRecordSet then counts
	        	// it up as rows are read.
	        	lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
        	}
        	
    		try{
    			loadRecordSet();
    		}catch(Exception e){
    			throw e;
    		}

    		resultSet.close();
    	}

    	//==============================================================================================
		// Loads a set of records
		//==============================================================================================
    	private void loadRecordSet()throws Exception{

        	// Reads up to numRecordSetRows rows from the current position and sets endOfRecords if
        	// the result set runs out first.
        	numCurrentSetRows = 0;
        	for(int row = 0; row < numRecordSetRows; row++){
	    		if(!resultSet.next()){
	    			endOfRecords = true;
	    		    break;
	    		}
	    		// Column positions match the select list in executeQuery, with 1 the contact ID
	    		// and 15 the mobile number.
	    		long contactID = resultSet.getLong(1);
	            String salutation = resultSet.getString(2);
	    		String forenames = resultSet.getString(3);
	            String surname = resultSet.getString(4);
	    		String companyOrganisationName = resultSet.getString(5);
	    		String line1 = resultSet.getString(6);
	    		String line2 = resultSet.getString(7);
	    		String line3 = resultSet.getString(8);
	    		String town = resultSet.getString(9);
	    		String county = resultSet.getString(10);
	    		String postcode = resultSet.getString(11);
	    		String country = resultSet.getString(12);
	    		String emailAddress = resultSet.getString(13);
	    		String phoneNumber = resultSet.getString(14);
	    		String mobilePhone = resultSet.getString(15);
	
	    		// Each non-null text value is trimmed before formatting.
	    		if(salutation != null) salutation = salutation.trim();
	    		if(forenames != null) forenames = forenames.trim();
	    		if(surname != null) surname = surname.trim();
	    		if(companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
	    		if(line1 != null) line1 = line1.trim();
	    		if(line2 != null) line2 = line2.trim();
	    		if(line3 != null) line3 = line3.trim();
	    		if(town != null) town = town.trim();
	    		if(county != null) county = county.trim();
	    		if(postcode != null) postcode = postcode.trim();
	    		if(country != null) country = country.trim();
	    		if(emailAddress != null) emailAddress = emailAddress.trim();
	    		if(phoneNumber != null) phoneNumber = phoneNumber.trim();
	    		if(mobilePhone != null) mobilePhone = mobilePhone.trim();
	
	    		// Params formats the name and address from their parts.
	    		String name = Params.formatName(salutation, forenames, surname);
	    		String address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
	
	    		// The company goes on its own line under the personal name, or stands alone when
	    		// that name is empty.
	    		if(companyOrganisationName != null && !companyOrganisationName.equals("")){
	    			if(!name.equals("")) name = name + "\n";
	    			name = name + companyOrganisationName;
	    		}
	    		
	    		// Builds up to three labelled lines, adding a newline before each line that is not
	    		// the first.
	    		String contactDets = "";
	    		if(emailAddress != null && !emailAddress.equals("")){
	    			if(!contactDets.equals("")) contactDets = contactDets + "\n";
	    			contactDets = contactDets + "Email:   " + emailAddress;
	    		}
	    		if(phoneNumber != null && !phoneNumber.equals("")){
	    			if(!contactDets.equals("")) contactDets = contactDets + "\n";
	    			contactDets = contactDets + "Phone: " + phoneNumber;
	    		}
	    		if(mobilePhone != null && !mobilePhone.equals("")){
	    			if(!contactDets.equals("")) contactDets = contactDets + "\n";
	    			contactDets = contactDets + "Mobile: " + mobilePhone;
	    		}
	    		
				String supplierCategories = "";
				
				// For suppliers, each row's category names are read with a separate query and
				// joined by a comma and newline.
				if(contactType == 3){
					String query2 = 
		                " select tblContactCategory.Name " +
		                " from   tblContactCategories, " +
		                "		 tblContactCategory " +
		                " where  tblContactCategory.ID = tblContactCategories.ContactCategoryID " +
		                " and    tblContactCategories.ContactID = " + contactID;
		            // This query runs under a different statement name from the page query, whose
		            // result set is still being read in this loop.
		            ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
					while(resultSet2.next()){
						String supplierCategory = resultSet2.getString(1);
						if(!supplierCategories.equals("")){
							supplierCategories = supplierCategories + ",\n";
						}
						supplierCategories = supplierCategories + supplierCategory;
					}
			        resultSet2.close();
				}
				
	    		Vector<Object> newRow = new Vector<Object>();
	    		// The first cell joins name and address with a newline, to match the multi-line
	    		// renderer.
	    		newRow.addElement(name + "\n" + address);
	    		newRow.addElement(contactDets);
	    		if(contactType == 3){
	    			newRow.addElement(supplierCategories);
	    		}
	    		rows.addElement(newRow);
	    		
	    		Vector<Object> newKey = new Vector<Object>();
	    		newKey.addElement(new Long(contactID));
	    		// The key stores the formatted name (with the company line) that is passed to the
	    		// parent as the contact name.
	    		newKey.addElement(name);
	    		keys.addElement(newKey);
	    		numCurrentSetRows++;
	    		// lastRecordSetRow counts up across pages, so after 51 to 100 it holds 100.
	    		lastRecordSetRow++;
        	}
        	// A full page may also be the last one, so check whether any row follows it.
        	if(!endOfRecords && !resultSet.next()){
        		// With exactly 50 matches, the first page fills, this extra read finds nothing,
        		// and the forward button is disabled.
        		endOfRecords = true;
        	}

        	try{
        		// A null event makes JTable rebuild its columns; exceptions from the listeners are
        		// ignored.
        		fireTableChanged(null);
    		}catch(Exception e){
    		}
        	
    		// Writes text such as "Records 51 to 100 [of 137]", where the last number is the total
    		// match count.
    		navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    	}
    	
    	//==============================================================================================
		// Clears the table data
		//==============================================================================================
    	public void clear(){
    		// Empties both vectors but leaves the paging counters and the label text unchanged.
    		rows = new Vector<Vector<Object>>();
	    	keys = new Vector<Vector<Object>>();
			try{
				fireTableChanged(null);
			}catch(Exception e){
			}
		}
    
    	//==============================================================================================
		// Getters
		//==============================================================================================
    	public int getFirstRecordSetRow(){
    		return firstRecordSetRow;
    	}

    	public int getLastRecordSetRow(){
    		return lastRecordSetRow;
    	}

    	public int getNumCurrentSetRows(){
    		return numCurrentSetRows;
    	}

    	/**
    	 * Returns the total match count from the count query, not the page size.
    	 */
    	public int getNumRecordSetRows(){
    		return numRecords;
    	}

    	public boolean getEndOfRecords(){
    		return endOfRecords;
    	}

    	//==============================================================================================
		// AbstractTableModel methods
		//==============================================================================================
    	public int getColumnCount(){
    		// Two columns, or three for suppliers.
    		return columnNames.length;
    	}

    	public int getRowCount(){
    		return rows.size();
    	}

    	public String getColumnName(int column){
    		// A null heading is shown as an empty string.
    		if (columnNames[column] != null){
    			return columnNames[column];
    		}else{
    			return "";
    		}
    	}

    	/**
    	 * Columns 0 to 2 are declared as String so the table treats them as text.
    	 */
    	public Class getColumnClass(int column){
    		if(column == 0){
        		return String.class;	
        	}else if(column == 1){
        		return String.class;	
        	}else if(column == 2){
        		return String.class;	
        	}
        	return Object.class;
        }

    	/**
    	 * Every cell is reported as editable, which is what lets the multi-line editors open on a
    	 * cell.
    	 */
    	public boolean isCellEditable(int row, int column){
    		return true;
    	}

    	/**
    	 * Column 0 returns the contact ID as a Long and column 1 the formatted name; the row index
    	 * is page-local.
    	 */
    	public Object getKeyValueAt(int aRow, int aColumn){
    		Vector<?> key = (Vector<?>)keys.elementAt(aRow);
    		return key.elementAt(aColumn);
    	}

    	public void setKeyValueAt(Object value, int row, int column){
    		Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
    		keyRow.setElementAt(value, column);
    	}

    	public Object getValueAt(int aRow, int aColumn){
    		Vector<?> row = (Vector<?>)rows.elementAt(aRow);
    		return row.elementAt(aColumn);
    	}

    	/**
    	 * Changes only the in-memory page row and then repaints that one cell.
    	 */
    	public void setValueAt(Object value, int row, int column){
    		Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
    		dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
    }
}
