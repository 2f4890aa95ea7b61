/*
 * Shows venues from the database in a Swing table, at most fifty rows a page, under filter
 * controls for venue type, outdoor space, one chosen venue and from–to ranges for six kinds of
 * room capacity. init fills the two combo boxes and calls find, which tidies the capacity fields
 * and has the inner VenuesModel build a filtered, sorted SQL query, count its matches and load the
 * first page; the back and forward buttons then page through that same query. VenuesModel reads
 * the panel's filter controls, sortColumn and sortDirection directly and writes the page position
 * into navigateLabel, so the two classes share that state. The email, letter and label actions
 * rerun the same filter as a separate query and pass the matching venues to the mailing or label
 * classes. Detail dialogs report back through venueAdded and venueSaved, which build one table row
 * in place without reloading the page.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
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
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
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

class Venues extends javax.swing.JPanel {
	
	/**
	 * Model for the current page only; as an inner class its query builder reads the filter fields
	 * and sort state declared below.
	 */
	private VenuesModel venuesModel = new VenuesModel();
	/**
	 * No row sorter is installed, so a row index taken from the table's selection is also a model
	 * row index; venueDetails, delete and venueAdded pass selection indexes straight to
	 * venuesModel on that basis.
	 */
	private JTable venuesTable = new JTable(venuesModel);
	private JScrollPane venuesTableScrollPane = new JScrollPane(venuesTable);
	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column and direction used for the ORDER BY clause, changed by clicks on the table
	 * header; columns 0, 1 and 2 map to type name, venue name and first email address, and
	 * sortDirection is appended to the SQL as asc or desc.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	private KeyEvent lastKeyEvent;
	/**
	 * Kept by the selection listener: selectedRow is the lowest selected row after the latest
	 * change (-1 when nothing is selected) and previousSelectedRow the value it had just before.
	 * Double-click opens selectedRow, while Enter opens previousSelectedRow because JTable's own
	 * Enter action moves the selection to the next row before keyTyped is delivered.
	 */
	private int selectedRow = 0, previousSelectedRow = 0;
	
	/**
	 * Filter combo whose items stay in the same order as venueTypeIDs and venueTypeNames; index 0
	 * is a blank entry meaning no type filter.
	 */
	private JComboBox venueType = new JComboBox();
	private TextField venueName = new TextField(15);
	/**
	 * Single-venue filter: 0 means none, and a positive ID limits both the page query and the
	 * mailing query to that venue. Set by showVenue and reset by clearFilter, with the read-only
	 * venueName field showing its name.
	 */
	private long venueID = 0;
	private JButton getVenue = new JButton("Browse");
	private JComboBox outdoorSpace = new JComboBox();
	/**
	 * Six from/to pairs, one per room layout. A blank field adds no condition; the query builders
	 * turn each pair into a between, >= or <= test.
	 */
	private NumberField capacityForDinnerFrom = new NumberField(4),
										 capacityForDinnerTo = new NumberField(4),
										 capacityForDinnerDanceFrom = new NumberField(4),
										 capacityForDinnerDanceTo = new NumberField(4),
										 capacityForCocktailFrom = new NumberField(4),
										 capacityForCocktailTo = new NumberField(4),
										 capacityForTheatreFrom = new NumberField(4),
										 capacityForTheatreTo = new NumberField(4),
										 capacityForClassroomFrom = new NumberField(4),
										 capacityForClassroomTo = new NumberField(4),
										 capacityForBoardroomFrom = new NumberField(4),
										 capacityForBoardroomTo = new NumberField(4);
	/**
	 * Parallel lists: position i in an ID vector, position i in its name vector and position i in
	 * the matching combo box all describe the same row. getVenueTypes and getOutdoorSpaces rebuild
	 * all three together.
	 */
	private Vector<Integer> venueTypeIDs = new Vector<Integer>(); private Vector<String> venueTypeNames = new Vector<String>();
	private Vector<Integer> outdoorSpaceIDs = new Vector<Integer>(); private Vector<String> outdoorSpaceNames = new Vector<String>();
	/**
	 * Holds the venue chooser opened by the Browse button; a new one is created on each click.
	 */
	private ChooseVenue chooseVenue;
	private JButton emailVenue = new JButton("Email");
	private JButton venueLetter = new JButton("Letter");
	private JButton addressLabel = new JButton("Labels");
	
	/**
	 * Builds controls and layout only; no data is read here, so init has to run before the combo
	 * boxes have entries or the table has rows.
	 */
	Venues() {
	
		javax.swing.JPanel filterPanel1 = setupFilterPanel1();
		javax.swing.JPanel filterPanel2 = setupFilterPanel2();
		javax.swing.JPanel filterPanel3 = setupFilterPanel3();
		// The three filter rows are stacked with small gaps and then wrapped in a left-aligned
		// FlowLayout panel, so the box keeps its preferred width instead of being stretched across
		// the BorderLayout north area.
		Box filterBox = Box.createVerticalBox();
		filterBox.add(filterPanel1);
		filterBox.add(Box.createVerticalStrut(5));
		filterBox.add(filterPanel2);
		filterBox.add(Box.createVerticalStrut(10));
		filterBox.add(filterPanel3);
		
		javax.swing.JPanel filterPanel = new javax.swing.JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		filterPanel.add(filterBox);
	
		resultsTable();
		javax.swing.JPanel navigationPanel = setupNavigationPanel();
		// The table in the centre takes any spare height; filters stay at the top and the paging
		// label and buttons at the bottom.
		setLayout(new BorderLayout(0,10));
		add(filterPanel, BorderLayout.NORTH);
		add(venuesTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10,5,5,5));
		
	}
	
	/**
	 * First filter row: type combo, outdoor space combo and the read-only name of a venue picked
	 * through Browse. Both combos are empty until getVenueTypes and getOutdoorSpaces fill them.
	 */
	private javax.swing.JPanel setupFilterPanel1() {

		venueType.setEditable(false);
		venueType.setBackground(Color.white);
		venueType.setFont(venueType.getFont().deriveFont(java.awt.Font.PLAIN));						
		venueType.setPreferredSize(new Dimension(180,21));
		
		// Not typed into: its text is set only by showVenue and cleared by clearFilter, which
		// keeps it in step with venueID.
		venueName.setEditable(false);
		
		getVenue.setPreferredSize(new Dimension(80,22));
		getVenue.setMnemonic('R');
		getVenue.setToolTipText("Select a venue");				
		// Browse only opens the chooser; the venue filter changes when showVenue is later called
		// with an ID and name.
		getVenue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { chooseAVenue(); }
		});
		
		outdoorSpace.setEditable(false);
		outdoorSpace.setPreferredSize(new Dimension(180,21));
		outdoorSpace.setBackground(Color.white);
		outdoorSpace.setFont(outdoorSpace.getFont().deriveFont(java.awt.Font.PLAIN));
		outdoorSpace.setPreferredSize(new Dimension(180,21));
		
		javax.swing.JPanel filterPanel = new javax.swing.JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		filterPanel.add(new JLabel("Type:"));
		filterPanel.add(venueType);
		filterPanel.add(new JLabel("    Outdoor space:"));
		filterPanel.add(outdoorSpace);
		filterPanel.add(new JLabel("    Venue:"));
		filterPanel.add(venueName);
		filterPanel.add(getVenue);
		
		return filterPanel;
	
	}
	
	/**
	 * Second filter row: a titled box of six from/to capacity pairs laid out as three label grids
	 * alternating with three field grids, each two rows high, giving Dinner above Theatre, Dinner
	 * dance above Classroom and Cocktail above Boardroom.
	 */
	private javax.swing.JPanel setupFilterPanel2() {
		
		javax.swing.JPanel capacityForDinnerPanel = new javax.swing.JPanel();
		capacityForDinnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		capacityForDinnerPanel.add(capacityForDinnerFrom);
		capacityForDinnerPanel.add(new JLabel("  to: "));
		capacityForDinnerPanel.add(capacityForDinnerTo);
		
		javax.swing.JPanel capacityForDinnerDancePanel = new javax.swing.JPanel();
		capacityForDinnerDancePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		capacityForDinnerDancePanel.add(capacityForDinnerDanceFrom);
		capacityForDinnerDancePanel.add(new JLabel("  to: "));
		capacityForDinnerDancePanel.add(capacityForDinnerDanceTo);
		
		javax.swing.JPanel capacityForCocktailPanel = new javax.swing.JPanel();
		capacityForCocktailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		capacityForCocktailPanel.add(capacityForCocktailFrom);
		capacityForCocktailPanel.add(new JLabel("  to: "));
		capacityForCocktailPanel.add(capacityForCocktailTo);
		
		javax.swing.JPanel capacityForTheatrePanel = new javax.swing.JPanel();
		capacityForTheatrePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		capacityForTheatrePanel.add(capacityForTheatreFrom);
		capacityForTheatrePanel.add(new JLabel("  to: "));
		capacityForTheatrePanel.add(capacityForTheatreTo);
		
		javax.swing.JPanel capacityForClassroomPanel = new javax.swing.JPanel();
		capacityForClassroomPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		capacityForClassroomPanel.add(capacityForClassroomFrom);
		capacityForClassroomPanel.add(new JLabel("  to: "));
		capacityForClassroomPanel.add(capacityForClassroomTo);
		
		javax.swing.JPanel capacityForBoardroomPanel = new javax.swing.JPanel();
		capacityForBoardroomPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		capacityForBoardroomPanel.add(capacityForBoardroomFrom);
		capacityForBoardroomPanel.add(new JLabel("  to: "));
		capacityForBoardroomPanel.add(capacityForBoardroomTo);
		
		javax.swing.JPanel capacityFilterPanel1 = new javax.swing.JPanel();
		// Two rows and as many columns as needed, with 3 pixels between rows, so each label lines
		// up with the field pair in the grid beside it.
		capacityFilterPanel1.setLayout(new GridLayout(2,0,0,3));
		capacityFilterPanel1.add(new JLabel("Dinner:  "));
		capacityFilterPanel1.add(new JLabel("Theatre: "));
		
		javax.swing.JPanel capacityFilterPanel2 = new javax.swing.JPanel();
		capacityFilterPanel2.setLayout(new GridLayout(2,0,0,3));
		capacityFilterPanel2.add(capacityForDinnerPanel);
		capacityFilterPanel2.add(capacityForTheatrePanel);
		
		javax.swing.JPanel capacityFilterPanel3 = new javax.swing.JPanel();
		capacityFilterPanel3.setLayout(new GridLayout(2,0,0,3));
		capacityFilterPanel3.add(new JLabel("  Dinner dance:  "));
		capacityFilterPanel3.add(new JLabel("  Classroom: "));
		
		javax.swing.JPanel capacityFilterPanel4 = new javax.swing.JPanel();
		capacityFilterPanel4.setLayout(new GridLayout(2,0,0,3));
		capacityFilterPanel4.add(capacityForDinnerDancePanel);
		capacityFilterPanel4.add(capacityForClassroomPanel);
		
		javax.swing.JPanel capacityFilterPanel5 = new javax.swing.JPanel();
		capacityFilterPanel5.setLayout(new GridLayout(2,0,0,3));
		capacityFilterPanel5.add(new JLabel("  Cocktail:  "));
		capacityFilterPanel5.add(new JLabel("  Boardroom: "));
		
		javax.swing.JPanel capacityFilterPanel6 = new javax.swing.JPanel();
		capacityFilterPanel6.setLayout(new GridLayout(2,0,0,3));
		capacityFilterPanel6.add(capacityForCocktailPanel);
		capacityFilterPanel6.add(capacityForBoardroomPanel);
		
		javax.swing.JPanel capacityFilterPanel = new javax.swing.JPanel();
		capacityFilterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		capacityFilterPanel.add(capacityFilterPanel1);
		capacityFilterPanel.add(capacityFilterPanel2);
		capacityFilterPanel.add(capacityFilterPanel3);
		capacityFilterPanel.add(capacityFilterPanel4);
		capacityFilterPanel.add(capacityFilterPanel5);
		capacityFilterPanel.add(capacityFilterPanel6);
		capacityFilterPanel.setBorder(new TitledBorder("Capacity for:"));
		
		javax.swing.JPanel filterPanel = new javax.swing.JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		filterPanel.add(capacityFilterPanel);
		
		return filterPanel;
	
	}
	
	/**
	 * Third row: buttons for email, letter and address labels. Each handler shows any exception in
	 * an error dialog on Params.frame, so a failed query or a failure in the mailing classes does
	 * not escape the event thread.
	 */
	private javax.swing.JPanel setupFilterPanel3() {
		
		emailVenue.setPreferredSize(new Dimension(70,21));
		emailVenue.setMnemonic('M');
		emailVenue.setToolTipText("Email the selected venues");				
		emailVenue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try { emailVenue(); } catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),
							"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
									
		venueLetter.setPreferredSize(new Dimension(70,21));
		venueLetter.setMnemonic('T');
		venueLetter.setToolTipText("Write a letter to the selected venues");				
		venueLetter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try { venueLetter(); } catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),
							"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		addressLabel.setPreferredSize(new Dimension(80,22));
		addressLabel.setMnemonic('L');
		addressLabel.setToolTipText("Print address labels for the selected venues");		
		addressLabel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try { addressLabels(); } catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		javax.swing.JPanel filterPanel = new javax.swing.JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		filterPanel.add(emailVenue);
		filterPanel.add(venueLetter);
		filterPanel.add(addressLabel);
		
		return filterPanel;
	
	}
	
	/**
	 * Sets the table's size and look and wires the user actions on it: header clicks re-sort,
	 * selection changes are tracked, and double-click or Enter opens the details dialog for a row.
	 */
	private void resultsTable() {
	
		venuesTable.setPreferredScrollableViewportSize(new Dimension(710,225));
		venuesTableScrollPane.setPreferredSize(new Dimension(720,280));
		setColumnSizes();
		setColumnCells();
		venuesTable.setShowHorizontalLines(false);
		// Rows are four times the default height so the multi-line cells, such as name plus
		// address or several contact lines, show more than one line.
		venuesTable.setRowHeight(venuesTable.getRowHeight() * 4);
		
		JTableHeader th = venuesTable.getTableHeader();
		// A single click on a header picks the sort. Clicking the current sort column flips asc
		// and desc; clicking another column sorts it ascending. With Name sorted asc, a click on
		// Name gives desc and a following click on Type gives column 0 asc. Either way find reruns
		// the query from page one.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = venuesTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = venuesTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX returns -1 to the right of the last column and
				// convertColumnIndexToModel passes a negative index through, so such clicks are
				// ignored.
				if(e.getClickCount() == 1 && column != -1) {
					if(column == sortColumn) {
						if(sortDirection.equals("asc")) sortDirection = "desc"; else sortDirection = "asc";
					} else sortDirection = "asc";
					sortColumn = column;
					find();
				}
			}
		});
		
		// getMinSelectionIndex is -1 when the selection is cleared, which also happens whenever
		// the model fires a whole-table change; venueDetails turns a negative row into 0.
		venuesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});
		
		// Double-click opens the details for the row the selection listener recorded last; errors
		// from loading the venue appear in a dialog.
		venuesTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
		        if(e.getClickCount() == 2) {
		        	try { venueDetails(selectedRow); } catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
		        }
			}
		});
		
		venuesTable.addKeyListener(new KeyAdapter() {
	    	public void keyTyped(KeyEvent ke) {
	    		// Enter uses previousSelectedRow: by the time keyTyped runs, the table's Enter
	    		// action has already moved the selection down, so the row the user was on is the
	    		// one recorded before that move.
	    		if(ke.getKeyChar() == '\n') {
		        	try { venueDetails(previousSelectedRow); } catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
		        }
		    }
		});
				
	}
	
	/**
	 * Builds the paging strip of record label and back/forward buttons. Both buttons start
	 * disabled and find sets their state after each search.
	 */
	private javax.swing.JPanel setupNavigationPanel() {
	
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(java.awt.Font.PLAIN));
		navigateLabel.setForeground(Color.black);  
		
		// Loads the previous page of the same query. A whole-table change makes the table rebuild
		// its columns and clear its selection, so column sizes and cell renderers are reapplied
		// and row 0 reselected afterwards.
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					venuesModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					venuesTable.addRowSelectionInterval(0,0);
					venuesTable.requestFocus();
					// Back is usable unless the page starts at record 1; forward is usable until
					// the model has read the last record.
					if(venuesModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);
					if(venuesModel.getEndOfRecords()) navigateForward.setEnabled(false);
					else navigateForward.setEnabled(true);
				} catch(Exception e) {
					JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Same steps as the back button, but for the page starting just after the last record now
		// shown.
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					venuesModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					venuesTable.addRowSelectionInterval(0,0);
					venuesTable.requestFocus();
					if(venuesModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);
					if(venuesModel.getEndOfRecords()) navigateForward.setEnabled(false);
					else navigateForward.setEnabled(true);
				} catch(Exception e) {
					JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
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
		// Two equal columns: the record label on the left and the buttons pushed to the right of
		// the other half.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
	
	}
	
	/**
	 * Preferred widths for the four model columns, 50, 200, 240 and 220 pixels. They live on
	 * TableColumn objects that the table recreates whenever the model fires a change with a null
	 * event, which is why every reload calls this again.
	 */
	private void setColumnSizes() {
	
		TableColumn column = null;
		
		//  Venue type
		column = venuesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(50);
		
		//  Venue name & address
		column = venuesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(200);
		
		//  Venue contact details
		column = venuesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(240);
		
		//  Venue contacts
		column = venuesTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(220);
	
	}
	
	/**
	 * Centres the header and puts a multi-line renderer and editor on each of the four columns.
	 * Like setColumnSizes, it must run after each whole-table change because the recreated columns
	 * start with default renderers and editors.
	 */
	private void setColumnCells() {
		
		//  Column headers
		TableCellRenderer headerRenderer = venuesTable.getTableHeader().getDefaultRenderer();
		// The header renderer is only adjusted when it is a DefaultTableCellRenderer; any other
		// renderer keeps its own tooltip and alignment.
		if(headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Venues");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		//  Column cells
		new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;
		
		//  Venue type
		multiLineRenderer = new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Venue type");
		venuesTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame,"Venue Type",false,false);
		// While a cell is being edited the editor receives the mouse instead of the table, so the
		// same double-click handling is attached here and still opens the venue details.
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
		        if(e.getClickCount() == 2) {
		        	try { venueDetails(selectedRow); } catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
		        }
			}
		});
		// Enter inside an editor follows the table's rule and opens previousSelectedRow.
		editor.addKeyListener(new KeyAdapter() {
	    	public void keyTyped(KeyEvent ke) {
	    		if(ke.getKeyChar() == '\n') {
		        	try { venueDetails(previousSelectedRow); } catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
		        }
		    }
		});
		venuesTable.getColumnModel().getColumn(0).setCellEditor(editor);
	
		//  Venue name & address
		multiLineRenderer = new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Venue name and address");
		venuesTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame,"Venue Name & Address",false,false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
		        if(e.getClickCount() == 2) {
		        	try { venueDetails(selectedRow); } catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
		        }
			}
		});
		editor.addKeyListener(new KeyAdapter() {
	    	public void keyTyped(KeyEvent ke) {
	    		if(ke.getKeyChar() == '\n') {
		        	try { venueDetails(previousSelectedRow); } catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
		        }
		    }
		});
		venuesTable.getColumnModel().getColumn(1).setCellEditor(editor);
		
		//  Venue contact details
		multiLineRenderer = new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Venue contact details");
		venuesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame,"Venue Contact Details",false,false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
		        if(e.getClickCount() == 2) {
		        	try { venueDetails(selectedRow); } catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
		        }
			}
		});
		editor.addKeyListener(new KeyAdapter() {
	    	public void keyTyped(KeyEvent ke) {
	    		if(ke.getKeyChar() == '\n') {
		        	try { venueDetails(previousSelectedRow); } catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
		        }
		    }
		});
		venuesTable.getColumnModel().getColumn(2).setCellEditor(editor);
		
		//  Venue contacts
		multiLineRenderer = new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Venue contacts");
		venuesTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame,"Venue Contacts",false,false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
		        if(e.getClickCount() == 2) {
		        	try { venueDetails(selectedRow); } catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
		        }
			}
		});
		editor.addKeyListener(new KeyAdapter() {
	    	public void keyTyped(KeyEvent ke) {
	    		if(ke.getKeyChar() == '\n') {
		        	try { venueDetails(previousSelectedRow); } catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
		        }
		    }
		});
		venuesTable.getColumnModel().getColumn(3).setCellEditor(editor);
		
	}
	
	/**
	 * Moves the viewport so the row's top-left corner is at the top-left of the view, which puts
	 * the row at the top as far as the table's height allows, then repaints the main frame.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = (JViewport)venuesTableScrollPane.getViewport();
		Rectangle rect = venuesTable.getCellRect(row,0,true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	
	/**
	 * Looks up a type name by ID through the parallel vectors; ID 0 gives the blank entry. The ID
	 * must be present, since indexOf gives -1 for an unknown ID and elementAt(-1) then throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getVenueTypeName(Integer venueTypeID) {
		
		String venueTypeName = null;
		
		int i = venueTypeIDs.indexOf(venueTypeID);
		venueTypeName = (String)venueTypeNames.elementAt(i);
		
		return venueTypeName;
		
	}
	
	/**
	 * Reverse lookup from the displayed name. Callers pass the combo's selected item, and the
	 * combo is filled by the same loop that fills venueTypeNames, so the name is found there; if
	 * two types share a name, indexOf returns the first one's ID.
	 */
	private int getVenueTypeID(String venueTypeName) {
		
		Integer venueTypeID = null;
		
		int i = venueTypeNames.indexOf(venueTypeName);
		if(i >= 0) venueTypeID = (Integer)venueTypeIDs.elementAt(i);
		
		return venueTypeID;
		
	}
	
	/**
	 * Rebuilds the type combo and both lookup vectors from tblVenueType in name order. All three
	 * are emptied first and refilled in one loop, so they keep the same length and order and a
	 * second call does not duplicate entries.
	 */
	private void getVenueTypes() throws Exception {
		
		venueType.removeAllItems();
		venueTypeIDs.removeAllElements();
		venueTypeNames.removeAllElements();
		// Position 0 is a blank choice with ID 0 in all three lists; the query builders treat
		// selected index 0 as no filter.
		venueType.addItem("");
		venueTypeIDs.addElement(new Integer(0));
		venueTypeNames.addElement("");
		
		String query = " select ID,"+
									 "\t Name "+
									 "from"+
									 "\t tblVenueType "+
									 "order by Name";
		
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			while(resultSet.next()) {
				int venueTypeID = resultSet.getInt(1);
				// Names are trimmed before being stored, so the combo text and the stored name
				// compare equal in getVenueTypeID.
				String venueTypeName = resultSet.getString(2); if(venueTypeName != null) venueTypeName = venueTypeName.trim();
				venueType.addItem(venueTypeName);
				venueTypeIDs.addElement(new Integer(venueTypeID));
				venueTypeNames.addElement(venueTypeName);
			}
			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+
										 "Database error code:"+ex.getErrorCode());
		} catch(Exception ex) {
			throw ex;
		}
		
	}
	
	/**
	 * Outdoor-space counterpart of getVenueTypeName with the same rule: an ID missing from
	 * outdoorSpaceIDs makes elementAt(-1) throw.
	 */
	private String getOutdoorSpaceName(Integer outdoorSpaceID) {
		
		String outdoorSpaceName = null;
		
		int i = outdoorSpaceIDs.indexOf(outdoorSpaceID);
		outdoorSpaceName = (String)outdoorSpaceNames.elementAt(i);
		
		return outdoorSpaceName;
		
	}
	
	/**
	 * Outdoor-space counterpart of getVenueTypeID, fed with the outdoor space combo's selected
	 * item.
	 */
	private int getOutdoorSpaceID(String outdoorSpaceName) {
		
		Integer outdoorSpaceID = null;
		
		int i = outdoorSpaceNames.indexOf(outdoorSpaceName);
		if(i >= 0) outdoorSpaceID = (Integer)outdoorSpaceIDs.elementAt(i);
		
		return outdoorSpaceID;
		
	}
	
	/**
	 * Rebuilds the outdoor space combo and its ID and name vectors from tblOutdoorSpace in name
	 * order, the same way getVenueTypes does, with a blank ID 0 entry first.
	 */
	private void getOutdoorSpaces() throws Exception {
		
		outdoorSpace.removeAllItems();
		outdoorSpaceIDs.removeAllElements();
		outdoorSpaceNames.removeAllElements();
		outdoorSpace.addItem("");
		outdoorSpaceIDs.addElement(new Integer(0));
		outdoorSpaceNames.addElement("");
		
		String query = " select ID,"+
									 "\t Name "+
									 "from"+
									 "\t tblOutdoorSpace "+
									 "order by Name";
		
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			while(resultSet.next()) {
				int outdoorSpaceID = resultSet.getInt(1);
				String outdoorSpaceName = resultSet.getString(2); if(outdoorSpaceName != null) outdoorSpaceName = outdoorSpaceName.trim();
				outdoorSpace.addItem(outdoorSpaceName);
				outdoorSpaceIDs.addElement(new Integer(outdoorSpaceID));
				outdoorSpaceNames.addElement(outdoorSpaceName);
			}
			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+
										 "Database error code:"+ex.getErrorCode());
		} catch(Exception ex) {
			throw ex;
		}
		
	}
	
	/**
	 * Opens a venue chooser owned by this panel; no filter changes until showVenue applies a
	 * choice.
	 */
	private void chooseAVenue() {
		
		chooseVenue = new ChooseVenue(this);
		
	}
	
	/**
	 * Opens the details dialog for one row. A negative row (no selection) becomes row 0, and the
	 * venue ID comes from that row's key, so an empty table or a row from addRow that has no key
	 * yet ends in an exception that the callers show in a dialog.
	 */
	private void venueDetails(int rowID) throws Exception {
		
		//  Default to the first row if no row is selected
		if(rowID < 0) rowID = 0;
		
		//  Get the venue's ID
		long venueID = ((Long)venuesModel.getKeyValueAt(rowID,0)).longValue();
		
		//  Instantiate the VenueDetails class and find the venue
		try {
			// The row index is passed along with the ID; venueSaved expects a row index in the
			// same numbering.
			VenueDetails venueDetails = new VenueDetails(this);
			venueDetails.find(rowID, venueID);
		} catch(Exception e) {
			throw e;
		}
		
	}
	
	/**
	 * Collects the venues matching the current filter controls across every page, not the table's
	 * selected rows or visible page. It rebuilds the same WHERE clause as VenuesModel.executeQuery
	 * with its own column list, no paging and no blank-row skip, and returns one SelectedVenue per
	 * result row with name, address text and first email address.
	 */
	private Vector<SelectedVenue> getSelectedVenues() throws Exception {
		
		Vector<SelectedVenue> selectedVenues = new Vector<SelectedVenue>();
		
		//  Main query
		String query = " select tblVenue.ID,"+
									 "\t tblVenueType.Name,"+
									 "\t tblVenue.Name,"+
									 "        tblAddress.Line1,"+
									 "        tblAddress.Line2,"+
									 "        tblAddress.Line3,"+
									 "        tblAddress.Town,"+
									 "        tblAddress.County,"+
									 "        tblAddress.Postcode,"+
									 "        tblAddress.Country,"+
									 "\t tblVenue.EmailAddress1 "+
									 "from "+
									 "  (tblVenue left join tblAddress on "+
									 "    tblAddress.ID = tblVenue.AddressID) left join tblVenueType on"+
									 "\t tblVenueType.ID = tblVenue.VenueTypeID";
		
		//  Filter details
		String whereClause = null;
		
		//  Venue ID
		if(this.venueID > 0) {
			// Conditions are chained the same way throughout: the first one found opens the clause
			// with where, each later one is appended with and. With a venue chosen and a type
			// selected, the clause reads where tblVenue.ID = that ID and tblVenue.VenueTypeID =
			// that type's ID.
			if(whereClause == null) whereClause = " where\t tblVenue.ID = "+this.venueID;
			else whereClause += " and    tblVenue.ID = "+this.venueID;
		}
		
		//  Venue type
		if(venueType.getSelectedIndex() > 0) {
			// Index 0 is the blank entry, so only a real type adds a condition; its name is turned
			// back into an ID through the parallel vectors.
			if(whereClause == null) whereClause = " where\t tblVenue.VenueTypeID = "+getVenueTypeID((String)venueType.getSelectedItem());
			else whereClause += " and    tblVenue.VenueTypeID = "+getVenueTypeID((String)venueType.getSelectedItem());
		}
		
		//  Outdoor space
		if(outdoorSpace.getSelectedIndex() > 0) {
			// Outdoor spaces are linked through tblVenueOutdoorSpace, so a venue qualifies when a
			// link row with the chosen space exists for it.
			if(whereClause == null) whereClause = " where tblVenue.ID in (select VenueID from tblVenueOutdoorSpace where OutdoorSpaceID = "+
																						getOutdoorSpaceID((String)outdoorSpace.getSelectedItem())+")";
			else whereClause += " and tblVenue.ID in (select VenueID from tblVenueOutdoorSpace where OutdoorSpaceID = "+
													getOutdoorSpaceID((String)outdoorSpace.getSelectedItem())+")";
		}
		
		//  Capacity for dinners
		if(!capacityForDinnerFrom.getText().equals("")) {
			// Each capacity pair yields one of three conditions: both fields filled gives between
			// from and to, only from gives >=, only to gives <=, and two blanks add nothing. The
			// field text decides the case, while getNumber supplies the value written into the
			// SQL.
			if(!capacityForDinnerTo.getText().equals("")) {
				// SQL between includes both ends: from 100 and to 200 keep a venue with a room
				// seating exactly 100 or exactly 200 for dinner. If from is larger than to, no
				// room can satisfy the range and no venue is returned.
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForDinner between "+
																							capacityForDinnerFrom.getNumber()+" and "+capacityForDinnerTo.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForDinner between "+
														capacityForDinnerFrom.getNumber()+" and "+capacityForDinnerTo.getNumber()+")";
			} else {
				// Only a lower bound: from 150 keeps venues with at least one room whose dinner
				// capacity is 150 or more.
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForDinner >= "+capacityForDinnerFrom.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForDinner >= "+capacityForDinnerFrom.getNumber()+")";
			}
		} else {
			// Only an upper bound. A venue with no linked function rooms matches no capacity
			// condition at all, because each one requires a linked room.
			if(!capacityForDinnerTo.getText().equals("")) {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForDinner <= "+capacityForDinnerTo.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForDinner <= "+capacityForDinnerTo.getNumber()+")";
			}
		}
		
		//  Capacity for dinner dances
		if(!capacityForDinnerDanceFrom.getText().equals("")) {
			// Each capacity type is its own IN subquery, so with dinner and theatre both set, one
			// room of a venue may meet the dinner range while a different room of the same venue
			// meets the theatre range.
			if(!capacityForDinnerDanceTo.getText().equals("")) {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForDinnerDance between "+
																							capacityForDinnerDanceFrom.getNumber()+" and "+capacityForDinnerDanceTo.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForDinnerDance between "+
														capacityForDinnerDanceFrom.getNumber()+" and "+capacityForDinnerDanceTo.getNumber()+")";
			} else {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForDinnerDance >= "+capacityForDinnerDanceFrom.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForDinnerDance >= "+capacityForDinnerDanceFrom.getNumber()+")";
			}
		} else {
			if(!capacityForDinnerDanceTo.getText().equals("")) {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForDinnerDance <= "+capacityForDinnerDanceTo.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForDinnerDance <= "+capacityForDinnerDanceTo.getNumber()+")";
			}
		}
		
		//  Capacity for cocktails
		if(!capacityForCocktailFrom.getText().equals("")) {
			if(!capacityForCocktailTo.getText().equals("")) {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForCocktail between "+
																							capacityForCocktailFrom.getNumber()+" and "+capacityForCocktailTo.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForCocktail between "+
														capacityForCocktailFrom.getNumber()+" and "+capacityForCocktailTo.getNumber()+")";
			} else {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForCocktail >= "+capacityForCocktailFrom.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForCocktail >= "+capacityForCocktailFrom.getNumber()+")";
			}
		} else {
			if(!capacityForCocktailTo.getText().equals("")) {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForCocktail <= "+capacityForCocktailTo.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForCocktail <= "+capacityForCocktailTo.getNumber()+")";
			}
		}
		
		//  Capacity for theatre
		if(!capacityForTheatreFrom.getText().equals("")) {
			if(!capacityForTheatreTo.getText().equals("")) {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForTheatre between "+
																							capacityForTheatreFrom.getNumber()+" and "+capacityForTheatreTo.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForTheatre between "+
														capacityForTheatreFrom.getNumber()+" and "+capacityForTheatreTo.getNumber()+")";
			} else {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForTheatre >= "+capacityForTheatreFrom.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForTheatre >= "+capacityForTheatreFrom.getNumber()+")";
			}
		} else {
			if(!capacityForTheatreTo.getText().equals("")) {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForTheatre <= "+capacityForTheatreTo.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForTheatre <= "+capacityForTheatreTo.getNumber()+")";
			}
		}
		
		//  Capacity for classroom
		if(!capacityForClassroomFrom.getText().equals("")) {
			if(!capacityForClassroomTo.getText().equals("")) {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForClassroom between "+
																							capacityForClassroomFrom.getNumber()+" and "+capacityForClassroomTo.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForClassroom between "+
														capacityForClassroomFrom.getNumber()+" and "+capacityForClassroomTo.getNumber()+")";
			} else {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForClassroom >= "+capacityForClassroomFrom.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForClassroom >= "+capacityForClassroomFrom.getNumber()+")";
			}
		} else {
			if(!capacityForClassroomTo.getText().equals("")) {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForClassroom <= "+capacityForClassroomTo.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForClassroom <= "+capacityForClassroomTo.getNumber()+")";
			}
		}
		
		//  Capacity for boardroom
		if(!capacityForBoardroomFrom.getText().equals("")) {
			if(!capacityForBoardroomTo.getText().equals("")) {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForBoardroom between "+
																							capacityForBoardroomFrom.getNumber()+" and "+capacityForBoardroomTo.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForBoardroom between "+
														capacityForBoardroomFrom.getNumber()+" and "+capacityForBoardroomTo.getNumber()+")";
			} else {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForBoardroom >= "+capacityForBoardroomFrom.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForBoardroom >= "+capacityForBoardroomFrom.getNumber()+")";
			}
		} else {
			if(!capacityForBoardroomTo.getText().equals("")) {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																							"from tblVenueFunctionRoom, tblFunctionRoom where "+
																							"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																							"tblFunctionRoom.CapacityForBoardroom <= "+capacityForBoardroomTo.getNumber()+")";
				else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
														"from tblVenueFunctionRoom, tblFunctionRoom where "+
														"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
														"tblFunctionRoom.CapacityForBoardroom <= "+capacityForBoardroomTo.getNumber()+")";
			}
		}
		
		//  Append filter clause
		if(whereClause != null) query += whereClause;
		
		//  Order by clause
		if(sortColumn == 0) query += " order by tblVenueType.Name "+sortDirection;
		// Only model columns 0 to 2 have a sort key; after a click on column 3 (contacts) no ORDER
		// BY is added and rows arrive in whatever order the database returns them.
		if(sortColumn == 1) query += " order by tblVenue.Name "+sortDirection;
		if(sortColumn == 2) query += " order by tblVenue.EmailAddress1 "+sortDirection;
		
		//  Execute query
		ResultSet resultSet = null;
		long venueID;
		String venueTypeName, venueName, venueAddress, venueEmailAddress, line1, line2, line3, town, county, postcode, country;
		try {
			
			// The whole match list is read in one pass, so unlike the table it is not limited to
			// fifty rows.
			resultSet = DatabaseManager.executeQuery("db_statement",query);
				
			while(resultSet.next()) {
			
				// Column positions follow the select list: 1 ID, 2 type name, 3 venue name, 4 to
				// 10 the address parts, 11 the first email address.
				venueID = resultSet.getLong(1);
				venueTypeName = resultSet.getString(2);
				venueName = resultSet.getString(3);
				line1 = resultSet.getString(4);
				line2 = resultSet.getString(5);
				line3 = resultSet.getString(6);
				town = resultSet.getString(7);
				county = resultSet.getString(8);
				postcode = resultSet.getString(9);
				country = resultSet.getString(10);
				venueEmailAddress = resultSet.getString(11);
				
				if(venueName != null) venueName = venueName.trim();
				if(venueTypeName != null) venueTypeName = venueTypeName.trim();
				if(line1 != null && !line1.equals("")) line1 = line1.trim();
				// Each non-empty part after Line1 gets a leading newline here, so the values given
				// to Params.formatAddress already carry their line breaks; loadRecordSet passes
				// its parts trimmed and without newlines.
				if(line2 != null && !line2.equals("")) line2 = "\n"+line2.trim();
				if(line3 != null && !line3.equals("")) line3 = "\n"+line3.trim();
				if(town != null && !town.equals("")) town = "\n"+town.trim();
				if(county != null && !county.equals("")) county = "\n"+county.trim();
				if(postcode != null && !postcode.equals("")) postcode = "\n"+postcode.trim();
				if(country != null && !country.equals("")) country = "\n"+country.trim();
				if(venueEmailAddress != null && !venueEmailAddress.equals("")) venueEmailAddress = venueEmailAddress.trim();
				
				venueAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
				
				// A SelectedVenue carries the ID, name, formatted address and email; the three
				// mailing actions read only those.
				selectedVenues.addElement(new SelectedVenue(venueID,venueName,venueAddress,venueEmailAddress));
				
			}
			
			resultSet.close();
			
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+
										 "Database error code:"+ex.getErrorCode());
		} catch(Exception ex) {
			throw ex;
		}
		
		return selectedVenues;
		
	}
	
	/**
	 * Builds a mailshot list from every venue matching the filter that has a non-empty email
	 * address and opens Mailshot with it. Venues without an address are dropped without notice, so
	 * the list may be shorter than the match count, or empty.
	 */
	private void emailVenue() throws Exception {
		
		//  Details of the selected items
		Vector<Vector<Object>> venueDetails = new Vector<Vector<Object>>();
		Vector<Object> venueDetail;
		
		//  Get the selected venues
		Vector<SelectedVenue> selectedVenues = getSelectedVenues();
		
		//  Build the details of each selected venue
		for(int i = 0; i < selectedVenues.size(); i++) {
			
			//  Venue details
			SelectedVenue venue = selectedVenues.elementAt(i);
			
			long venueID = venue.getVenueID();
			String venueName = venue.getVenueName();
			String venueEmailAddress = venue.getVenueEmailAddress();
			// The event, client, supplier and venue-contact IDs are all 0 here; only the venue ID
			// in the fifth position identifies a record.
			long eventID = 0;
			long clientID = 0;
			long supplierID = 0;
			long venueContactID = 0;
			
			//  Only send email if the venue has an email address
			if(venueEmailAddress != null && !venueEmailAddress.equals("")) {
				
				//  Add the venues details to the 'venueDetails' vector
				venueDetail = new Vector<Object>();
				// Each entry has seven elements in a fixed order: the four IDs above, the venue
				// ID, a two-line text of name and email, and a byte 2 that venueLetter puts in the
				// same place. Mailshot receives the list as built.
				venueDetail.addElement(eventID);
				venueDetail.addElement(clientID);
				venueDetail.addElement(supplierID);
				venueDetail.addElement(venueContactID);
				venueDetail.addElement(venueID);
				venueDetail.addElement(venueName+"\n"+venueEmailAddress);
				venueDetail.addElement((byte)2);
				venueDetails.addElement(venueDetail);
				
			}
			
		}
		
		//  Instantiate the Mailshot class
		new Mailshot(this, (byte)0, (byte)1, venueDetails);
		
	}
	
	/**
	 * Works like emailVenue, but a venue qualifies when it has a name or an address, the text is
	 * name then address, and Mailshot's second argument is 1 where emailVenue passes 0.
	 */
	private void venueLetter() throws Exception {
		
		//  Details of the selected items
		Vector<Vector<Object>> venueDetails = new Vector<Vector<Object>>();
		Vector<Object> venueDetail;
		
		//  Get the selected venues
		Vector<SelectedVenue> selectedVenues = getSelectedVenues();
		
		//  Build the details of each selected venue
		for(int i = 0; i < selectedVenues.size(); i++) {
			
			//  Venue details
			SelectedVenue venue = selectedVenues.elementAt(i);
			
			long venueID = venue.getVenueID();
			String venueName = venue.getVenueName();
			String venueAddress = venue.getVenueAddress();
			long eventID = 0;
			long clientID = 0;
			long supplierID = 0;
			long venueContactID = 0;
			
			//  Only send letter if the venue has a name or address
			if((venueName != null && !venueName.equals("")) || (venueAddress != null && !venueAddress.equals(""))) {
				
				//  Add the venues details to the 'venueDetails' vector
				venueDetail = new Vector<Object>();
				venueDetail.addElement(eventID);
				venueDetail.addElement(clientID);
				venueDetail.addElement(supplierID);
				venueDetail.addElement(venueContactID);
				venueDetail.addElement(venueID);
				// Java string concatenation turns a null name or address into the text null, so a
				// venue with only an address gets that word on its first line.
				venueDetail.addElement(venueName+"\n"+venueAddress);
				venueDetail.addElement((byte)2);
				venueDetails.addElement(venueDetail);
				
			}
			
		}
		
		//  Instantiate the Mailshot class
		new Mailshot(this, (byte)1, (byte)1, venueDetails);
		
	}
	
	/**
	 * Produces one label text per matching venue that has a name or an address and passes the list
	 * to AddressLabel together with this panel.
	 */
	private void addressLabels() throws Exception {
		
		//  Details of the selected items
		Vector<String> labelDetails = new Vector<String>();
		
		//  Get the selected venues
		Vector<SelectedVenue> selectedVenues = getSelectedVenues();
		
		//  Build the label of each selected venue
		for(int i = 0; i < selectedVenues.size(); i++) {
			
			//  Venue details
			SelectedVenue venue = selectedVenues.elementAt(i);
			
			String venueName = venue.getVenueName();
			String venueAddress = venue.getVenueAddress();
			
			//  Only add if the venue has a name or address
			if((venueName != null && !venueName.equals("")) || (venueAddress != null && !venueAddress.equals(""))) {
			
				// Label text is the name on the first line followed by the formatted address
				// lines.
				labelDetails.addElement(venueName+"\n"+venueAddress);
				
			}
			
		}
		
		//  Instantiate the AddressLabel class
		new AddressLabel(labelDetails, this);
		
	}
	
	/**
	 * Feeds each capacity field's own text back into it through setNumber, so the number getNumber
	 * later returns reflects what was typed. Each call is wrapped on its own and any exception is
	 * discarded, so one field that setNumber rejects does not stop the others or the search.
	 */
	private void checkFilter() throws Exception {
		
		//  Check the capacity fields
		try { capacityForDinnerFrom.setNumber(capacityForDinnerFrom.getText()); } catch(Exception e) {}
		try { capacityForDinnerTo.setNumber(capacityForDinnerTo.getText()); } catch(Exception e) {}
		try { capacityForDinnerDanceFrom.setNumber(capacityForDinnerDanceFrom.getText()); } catch(Exception e) {}
		try { capacityForDinnerDanceTo.setNumber(capacityForDinnerDanceTo.getText()); } catch(Exception e) {}
		try { capacityForCocktailFrom.setNumber(capacityForCocktailFrom.getText()); } catch(Exception e) {}
		try { capacityForCocktailTo.setNumber(capacityForCocktailTo.getText()); } catch(Exception e) {}
		try { capacityForTheatreFrom.setNumber(capacityForTheatreFrom.getText()); } catch(Exception e) {}
		try { capacityForTheatreTo.setNumber(capacityForTheatreTo.getText()); } catch(Exception e) {}
		try { capacityForClassroomFrom.setNumber(capacityForClassroomFrom.getText()); } catch(Exception e) {}
		try { capacityForClassroomTo.setNumber(capacityForClassroomTo.getText()); } catch(Exception e) {}
		try { capacityForBoardroomFrom.setNumber(capacityForBoardroomFrom.getText()); } catch(Exception e) {}
		try { capacityForBoardroomTo.setNumber(capacityForBoardroomTo.getText()); } catch(Exception e) {}
		
	}
	
	/**
	 * Called with a newly created venue: formats its address, builds contact details from email,
	 * phone and fax, reads its active contacts, then inserts and fills a row in the current page.
	 * No reload happens, so the row stays where it was inserted until the next find re-sorts the
	 * list.
	 */
	public void venueAdded(Long venueID, Integer venueTypeID, String venueName, Address venueAddress,
												 String venueEmailAddress, String venuePhoneNumber, String venueFaxNumber) throws Exception {
		
		//  Format the venue address
		String address = Params.formatAddress(venueAddress.getLine1(), venueAddress.getLine2(), venueAddress.getLine3(),
																					venueAddress.getTown(), venueAddress.getCounty(), venueAddress.getPostcode(),
																					venueAddress.getCountry());
		
		// Build the venue's contact details
		String contactDets = "";
		// Contact details are built item by item with a newline only between items. With phone and
		// fax but no email the text is Phone: and the number, a line break, then Fax: and its
		// number; the padded labels line the values up in the cell.
		if(venueEmailAddress != null && !venueEmailAddress.equals("")) {
			if(!contactDets.equals("")) contactDets += "\n";
			contactDets += "Email:   "+venueEmailAddress;
		}
		if(venuePhoneNumber != null && !venuePhoneNumber.equals("")) {
			if(!contactDets.equals("")) contactDets += "\n";
			contactDets += "Phone: "+venuePhoneNumber;
		}
		if(venueFaxNumber != null && !venueFaxNumber.equals("")) {
			if(!contactDets.equals("")) contactDets += "\n";
			contactDets += "Fax:     "+venueFaxNumber;
		}
		
		// Build the venue's contacts
		String contacts = "";
		// Only contact links flagged Active = 'T' are listed. The venue ID is a number, so it is
		// written straight into the SQL.
		String query = " select tblContact.Salutation,"+
									 "\t tblContact.Forenames,"+
									 "\t tblContact.Surname,"+
									 "\t tblContact.JobTitle "+
									 "from "+
									 "  tblVenueContact,"+
									 "\t tblContact "+
									 "where "+
									 " tblVenueContact.ContactID = tblContact.ID and "+
									 "   tblVenueContact.VenueID = "+venueID.longValue()+" and"+
									 "\t tblVenueContact.Active = 'T'";
		try {
			
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			while(resultSet.next()) {
				String salutation = resultSet.getString(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				String jobTitle = resultSet.getString(4);
				if(salutation != null) salutation = salutation.trim();
				if(forenames != null) forenames = forenames.trim();
				if(surname != null) surname = surname.trim();
				if(jobTitle != null) jobTitle = jobTitle.trim();
				// Each contact becomes one line: the name from Params.formatName, then a comma and
				// the job title when one is set.
				String contactName = Params.formatName(salutation, forenames, surname);
				if(!contacts.equals("")) contacts += "\n";
				contacts += contactName;
				if(jobTitle != null && !jobTitle.equals("")) contacts += ", "+jobTitle;
			}
			resultSet.close();
			
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+
					 							"Database error code:"+ex.getErrorCode());
		} catch(Exception ex) {
			throw ex;
		}

		//  Insert a new row below the selected row
		//  At next find these will be repositioned by the sort
		int rowId = 0;
		// The new row goes directly below the first selected row, or at the top when nothing is
		// selected. With row 4 selected it is inserted at index 5 and rows from 5 onward move down
		// one.
		if(venuesTable.getSelectedRowCount() > 0) {
			rowId = venuesTable.getSelectedRow();
			rowId++;
		}
		// addRow fires a whole-table change, which makes the table rebuild its columns, so sizes
		// and renderers are restored before values are set.
		venuesModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		
		//  Populate the new row with the venues details
		venuesModel.setKeyValueAt(venueID, rowId, 0);
		// The key was set first without any event; each setValueAt here repaints its cell.
		// getVenueTypeName needs venueTypeID to be one of the loaded type IDs.
		venuesModel.setValueAt(getVenueTypeName(venueTypeID),rowId,0);
		venuesModel.setValueAt(venueName+"\n"+address,rowId,1);
		venuesModel.setValueAt(contactDets,rowId,2);
		venuesModel.setValueAt(contacts,rowId,3);
		
		//  Select the new row and make sure it's visible
		venuesTable.addRowSelectionInterval(rowId, rowId);
		// addRowSelectionInterval adds to any existing selection instead of replacing it; the row
		// is then scrolled toward the top of the view.
		scrollRowToVisible(rowId);
		
		save();
		
	}
	
	/**
	 * Refreshes an existing row after its venue was edited. rowId is a model row in the current
	 * page; the text is rebuilt as in venueAdded, including a fresh read of active contacts, and
	 * written cell by cell so only that row repaints.
	 */
	public void venueSaved(Integer rowId, Long venueID, Integer venueTypeID, String venueName, Address venueAddress,
												 String venueEmailAddress, String venuePhoneNumber, String venueFaxNumber) throws Exception {
		
		// Format the venue address
		String address = Params.formatAddress(venueAddress.getLine1(), venueAddress.getLine2(), venueAddress.getLine3(),
																		 			venueAddress.getTown(), venueAddress.getCounty(), venueAddress.getPostcode(),
																		 			venueAddress.getCountry());
		
		// Build the venue's contact details
		String contactDets = "";
		if(venueEmailAddress != null && !venueEmailAddress.equals("")) {
			if(!contactDets.equals("")) contactDets += "\n";
			contactDets += "Email:   "+venueEmailAddress;
		}
		if(venuePhoneNumber != null && !venuePhoneNumber.equals("")) {
			if(!contactDets.equals("")) contactDets += "\n";
			contactDets += "Phone: "+venuePhoneNumber;
		}
		if(venueFaxNumber != null && !venueFaxNumber.equals("")) {
			if(!contactDets.equals("")) contactDets += "\n";
			contactDets += "Fax:     "+venueFaxNumber;
		}
		
		// Build the venue's contacts
		String contacts = "";
		String query = " select tblContact.Salutation,"+
									 "\t tblContact.Forenames,"+
									 "\t tblContact.Surname,"+
									 "\t tblContact.JobTitle "+
									 "from "+
									 "  tblVenueContact,"+
									 "\t tblContact "+
									 "where "+
									 " tblVenueContact.ContactID = tblContact.ID and "+
									 "   tblVenueContact.VenueID = "+venueID.longValue()+" and"+
									 "\t tblVenueContact.Active = 'T'";
		try {
			
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			while(resultSet.next()) {
				String salutation = resultSet.getString(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				String jobTitle = resultSet.getString(4);
				if(salutation != null) salutation = salutation.trim();
				if(forenames != null) forenames = forenames.trim();
				if(surname != null) surname = surname.trim();
				if(jobTitle != null) jobTitle = jobTitle.trim();
				String contactName = Params.formatName(salutation, forenames, surname);
				if(!contacts.equals("")) contacts += "\n";
				contacts += contactName;
				if(jobTitle != null && !jobTitle.equals("")) contacts += ", "+jobTitle;
			}
			resultSet.close();
			
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+
					 							"Database error code:"+ex.getErrorCode());
		} catch(Exception ex) {
			throw ex;
		}

		//  Update the row with amended details
		venuesModel.setValueAt(getVenueTypeName(venueTypeID),rowId,0);
		// Name on the first line and formatted address below, the same layout loadRecordSet uses
		// for column 1.
		venuesModel.setValueAt(venueName+"\n"+address,rowId,1);
		venuesModel.setValueAt(contactDets,rowId,2);
		venuesModel.setValueAt(contacts,rowId,3);
		
		save();
		
	}
	
	/**
	 * Applies a chosen venue as a filter: its name is shown, its ID stored in venueID and the
	 * search rerun, so the table and the mailing actions now cover that venue within any other
	 * filters that are set.
	 */
	public void showVenue(Long venueID, String venueName) {
	
		this.venueName.setText(venueName);
		this.venueID = venueID.longValue();
		find();
		
	}
	
	/**
	 * Loads both combo lists before the first search; if either load fails the error is shown and
	 * the search still runs with whatever the combos hold.
	 */
	public void init() {
		
		//  Get the venue types and outdoor spaces
		try {
			getVenueTypes();
			getOutdoorSpaces();
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		find();
		
	}
	
	/**
	 * Resets every filter without searching again: index 0 and the blank item are the no-filter
	 * entries of the two combos, the venue filter returns to ID 0, and each capacity field is
	 * emptied, with any exception ignored.
	 */
	public void clearFilter() {
		
		venueType.setSelectedIndex(0);
		venueName.setText("");
		venueID = 0;
		outdoorSpace.setSelectedItem("");
		
		try { capacityForDinnerFrom.setNumber(""); } catch(Exception e) {}
		try { capacityForDinnerTo.setNumber(""); } catch(Exception e) {}
		try { capacityForDinnerDanceFrom.setNumber(""); } catch(Exception e) {}
		try { capacityForDinnerDanceTo.setNumber(""); } catch(Exception e) {}
		try { capacityForCocktailFrom.setNumber(""); } catch(Exception e) {}
		try { capacityForCocktailTo.setNumber(""); } catch(Exception e) {}
		try { capacityForTheatreFrom.setNumber(""); } catch(Exception e) {}
		try { capacityForTheatreTo.setNumber(""); } catch(Exception e) {}
		try { capacityForClassroomFrom.setNumber(""); } catch(Exception e) {}
		try { capacityForClassroomTo.setNumber(""); } catch(Exception e) {}
		try { capacityForBoardroomFrom.setNumber(""); } catch(Exception e) {}
		try { capacityForBoardroomTo.setNumber(""); } catch(Exception e) {}
		
	}
	
	/**
	 * Empties the filters and the table and hides the paging controls; find shows them again once
	 * it has rows.
	 */
	public void clear() {
		
		clearFilter();
		venuesModel.clear();
		setColumnSizes();
		setColumnCells();
		
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
		
	}
	
	/**
	 * Runs a search from page one. Wait cursors are set on the frame, this panel and the table
	 * header and restored at the end; a failure is shown in a dialog and the method carries on
	 * with whatever rows the model then holds.
	 */
	public void find() {
		
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		venuesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		//  Check filter details
		try {
			
			// checkFilter runs first so executeQuery reads capacity values that match the current
			// text.
			checkFilter();
			venuesModel.executeQuery();
			
		} catch(Exception e) {
			JOptionPane.showMessageDialog(Params.frame,e.getMessage(),
												  "Error",JOptionPane.ERROR_MESSAGE);
		}
		
		// executeQuery ends in a whole-table change, so widths, renderers and editors are applied
		// again here.
		setColumnSizes();
		setColumnCells();
		// No rows: the paging controls are hidden and Params.navigation reports that nothing
		// matched.
		if(venuesModel.getRowCount() < 1) {
		
			venuesModel.clear();
			venuesModel.clear();
			setColumnSizes();
			setColumnCells();
			
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			
			Params.navigation.setStatus("No matching entries found");
			
		} else {
			
			// The first row is selected and focused. Back stays disabled because a new search
			// starts at record 1, and forward is enabled only while records remain, so a result
			// that fits on one page leaves it disabled.
			venuesTable.addRowSelectionInterval(0,0);
			venuesTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			navigateForward.setEnabled(!venuesModel.getEndOfRecords());
			
		}
	
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		venuesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		
	}
	
	/**
	 * Starts the add-venue dialog. Any cell edit in progress is stopped first so the editor hands
	 * its value to the model before the dialog opens.
	 */
	public void add() {
	
		//  Stop any editing
		if(venuesTable.isEditing()) {
			// Both editor types are checked because these columns use MultiLineCellEditor while
			// other editors may be DefaultCellEditor.
			if(venuesTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)venuesTable.getCellEditor()).stopCellEditing();
			if(venuesTable.getCellEditor() instanceof MultiLineCellEditor)
				((MultiLineCellEditor)venuesTable.getCellEditor()).stopCellEditing();
		}
	
		//  Instantiate the VenueDetails class and add a venue
		VenueDetails venueDetails = new VenueDetails(this);
		venueDetails.add();
		
	}
	
	/**
	 * Selects one row, starts editing one of its cells and gives keyboard focus to the editor's
	 * component. The cast requires that cell's editor to be a DefaultCellEditor.
	 */
	private void editCell(final int row, final int column) {
	
		// Posted to the event queue so it runs after the event being handled has finished and its
		// own selection and focus changes are done.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				venuesTable.clearSelection();
				venuesTable.addRowSelectionInterval(row, row);
				venuesTable.editCellAt(row,column);
				venuesTable.requestFocus();
				((DefaultCellEditor)venuesTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
		});

	}

	public void save() throws Exception {
	}
	
	/**
	 * Deletes every selected row, removing the venue from the database through the model when its
	 * key exists there, and throws when nothing is selected.
	 */
	public void delete() throws Exception {
	
		//  Stop any editing
		if(venuesTable.isEditing()) {
			if(venuesTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)venuesTable.getCellEditor()).stopCellEditing();
			if(venuesTable.getCellEditor() instanceof MultiLineCellEditor)
				((MultiLineCellEditor)venuesTable.getCellEditor()).stopCellEditing();
		}
		
		//  Get the selected row
		int rowId = 0;
		if(venuesTable.getSelectedRowCount() > 0) {
			rowId = venuesTable.getSelectedRow();
		} else {
			throw new Exception("No Row Selected");
		}
		
		//  Delete the selected rows, starting from the last one
		int[] selectRows = venuesTable.getSelectedRows();
		// The selected indexes are captured once and processed from last to first, so removing a
		// row never shifts the index of one still waiting. With rows 2 and 5 selected, row 5 goes
		// first, then row 2, and the selection ends on row 1.
		for(int i = venuesTable.getSelectedRowCount()-1; i >= 0; i--) {
			rowId = selectRows[i];
			try {
				venuesModel.deleteRow(rowId);
			} catch(Exception e) {
				throw e;
			}
			//  Select the previous row unless the current row is zero
			if(venuesModel.getRowCount() > 0) {
				// After each removal the selection moves to the row above the deleted one, or to
				// row 0 when the first row went, provided rows remain.
				venuesTable.clearSelection();
				if(rowId == 0) venuesTable.addRowSelectionInterval(0,0);
				else venuesTable.addRowSelectionInterval(rowId - 1, rowId - 1);
			}
		}
		
	}
	
	public boolean modified() {
	
		return false;
		
	}
	
	/**
	 * Returns keyboard focus to this panel.
	 */
	public void dialogClosed() {
	
		requestFocus();
		
	}
	
	public void refreshRows() throws Exception {
		
	}
	
	/**
	 * Table model for one page of the venue search. rows holds the text of the four columns and
	 * keys holds, at the same index, a one-element vector with the venue ID; both are replaced on
	 * each page load and changed together by addRow and deleteRow. Paging reruns the full query
	 * and steps forward to the wanted page rather than holding a cursor open between pages.
	 */
	class VenuesModel extends AbstractTableModel {
	
		/**
		 * Page query with ORDER BY and the matching count query without it; executeQuery rebuilds
		 * both, and the paging methods reuse them until the next search.
		 */
		String query, countQuery;
		/**
		 * Shared by the count, paging and existence-check queries; each closes it after a normal
		 * run.
		 */
		ResultSet resultSet;
		String[] columnNames = { "Type", "Name & Address", "Contact Details", "Contacts" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		boolean endOfRecords = false;
		/**
		 * One-based positions in the full result: firstRecordSetRow is where the page on screen
		 * starts and lastRecordSetRow where it ends, 0 before any page is read.
		 */
		int firstRecordSetRow = 1, lastRecordSetRow = 0;
		/**
		 * numRecords is the total from countQuery less any blank rows skipped; numCurrentSetRows
		 * counts the rows on the current page; numRecordSetRows is the page size of 50.
		 */
		int numRecords = 0, numCurrentSetRows = 0, numRecordSetRows = 50;
			
		public VenuesModel() {
			
		}
			
		/**
		 * Builds a fourteen-column page query (ID, type ID, type name, venue name, seven address
		 * parts, email, phone, fax) and a count query from the panel's filter controls and sort
		 * state, counts the matches, resets the paging position and loads page one.
		 */
		public void executeQuery() throws Exception {
			
			//  Main query
			query = " select tblVenue.ID,"+
							"\t     tblVenue.VenueTypeID,"+
							"\t     tblVenueType.Name,"+
							"\t     tblVenue.Name,"+
							"        tblAddress.Line1,"+
							"        tblAddress.Line2,"+
							"        tblAddress.Line3,"+
							"        tblAddress.Town,"+
							"        tblAddress.County,"+
							"        tblAddress.Postcode,"+
							"        tblAddress.Country,"+
							"\t     tblVenue.EmailAddress1,"+
							"\t     tblVenue.PhoneNumber1,"+
							"\t     tblVenue.FaxNumber "+
							"from   (tblVenue left join tblAddress on "+
							"    tblAddress.ID = tblVenue.AddressID) left join tblVenueType on"+
							"\t tblVenueType.ID = tblVenue.VenueTypeID";
			
			//  Query for the number of records
			countQuery = " select count(*) "+
										"from   (tblVenue left join tblAddress on "+
										"    tblAddress.ID = tblVenue.AddressID) left join tblVenueType on "+
										"    tblVenueType.ID = tblVenue.VenueTypeID";
			
			//  Filter details
			String whereClause = null;
			
			//  Venue ID
			if(venueID > 0) {
				// These conditions are built exactly as in getSelectedVenues; a change to one
				// needs the same change to the other so the table and the mailing actions keep
				// selecting the same venues.
				if(whereClause == null) whereClause = " where\t tblVenue.ID = "+venueID;
				else whereClause += " and    tblVenue.ID = "+venueID;
			}
			
			//  Venue type
			if(venueType.getSelectedIndex() > 0) {
				if(whereClause == null) whereClause = " where\t tblVenue.VenueTypeID = "+getVenueTypeID((String)venueType.getSelectedItem());
				else whereClause += " and    tblVenue.VenueTypeID = "+getVenueTypeID((String)venueType.getSelectedItem());
			}
			
			//  Outdoor space
			if(outdoorSpace.getSelectedIndex() > 0) {
				if(whereClause == null) whereClause = " where tblVenue.ID in (select VenueID from tblVenueOutdoorSpace where OutdoorSpaceID = "+
																							getOutdoorSpaceID((String)outdoorSpace.getSelectedItem())+")";
				else whereClause += " and tblVenue.ID in (select VenueID from tblVenueOutdoorSpace where OutdoorSpaceID = "+
														getOutdoorSpaceID((String)outdoorSpace.getSelectedItem())+")";
			}
			
			//  Capacity for dinners
			if(!capacityForDinnerFrom.getText().equals("")) {
				if(!capacityForDinnerTo.getText().equals("")) {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForDinner between "+
																								capacityForDinnerFrom.getNumber()+" and "+capacityForDinnerTo.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForDinner between "+
															capacityForDinnerFrom.getNumber()+" and "+capacityForDinnerTo.getNumber()+")";
				} else {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForDinner >= "+capacityForDinnerFrom.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForDinner >= "+capacityForDinnerFrom.getNumber()+")";
				}
			} else {
				if(!capacityForDinnerTo.getText().equals("")) {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForDinner <= "+capacityForDinnerTo.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForDinner <= "+capacityForDinnerTo.getNumber()+")";
				}
			}
			
			//  Capacity for dinner dances
			if(!capacityForDinnerDanceFrom.getText().equals("")) {
				if(!capacityForDinnerDanceTo.getText().equals("")) {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForDinnerDance between "+
																								capacityForDinnerDanceFrom.getNumber()+" and "+capacityForDinnerDanceTo.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForDinnerDance between "+
															capacityForDinnerDanceFrom.getNumber()+" and "+capacityForDinnerDanceTo.getNumber()+")";
				} else {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForDinnerDance >= "+capacityForDinnerDanceFrom.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForDinnerDance >= "+capacityForDinnerDanceFrom.getNumber()+")";
				}
			} else {
				if(!capacityForDinnerDanceTo.getText().equals("")) {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForDinnerDance <= "+capacityForDinnerDanceTo.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForDinnerDance <= "+capacityForDinnerDanceTo.getNumber()+")";
				}
			}
			
			//  Capacity for cocktails
			if(!capacityForCocktailFrom.getText().equals("")) {
				if(!capacityForCocktailTo.getText().equals("")) {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForCocktail between "+
																								capacityForCocktailFrom.getNumber()+" and "+capacityForCocktailTo.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForCocktail between "+
															capacityForCocktailFrom.getNumber()+" and "+capacityForCocktailTo.getNumber()+")";
				} else {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForCocktail >= "+capacityForCocktailFrom.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForCocktail >= "+capacityForCocktailFrom.getNumber()+")";
				}
			} else {
				if(!capacityForCocktailTo.getText().equals("")) {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForCocktail <= "+capacityForCocktailTo.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForCocktail <= "+capacityForCocktailTo.getNumber()+")";
				}
			}
			
			//  Capacity for theatre
			if(!capacityForTheatreFrom.getText().equals("")) {
				if(!capacityForTheatreTo.getText().equals("")) {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForTheatre between "+
																								capacityForTheatreFrom.getNumber()+" and "+capacityForTheatreTo.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForTheatre between "+
															capacityForTheatreFrom.getNumber()+" and "+capacityForTheatreTo.getNumber()+")";
				} else {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForTheatre >= "+capacityForTheatreFrom.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForTheatre >= "+capacityForTheatreFrom.getNumber()+")";
				}
			} else {
				if(!capacityForTheatreTo.getText().equals("")) {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForTheatre <= "+capacityForTheatreTo.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForTheatre <= "+capacityForTheatreTo.getNumber()+")";
				}
			}
			
			//  Capacity for classroom
			if(!capacityForClassroomFrom.getText().equals("")) {
				if(!capacityForClassroomTo.getText().equals("")) {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForClassroom between "+
																								capacityForClassroomFrom.getNumber()+" and "+capacityForClassroomTo.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForClassroom between "+
															capacityForClassroomFrom.getNumber()+" and "+capacityForClassroomTo.getNumber()+")";
				} else {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForClassroom >= "+capacityForClassroomFrom.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForClassroom >= "+capacityForClassroomFrom.getNumber()+")";
				}
			} else {
				if(!capacityForClassroomTo.getText().equals("")) {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForClassroom <= "+capacityForClassroomTo.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForClassroom <= "+capacityForClassroomTo.getNumber()+")";
				}
			}
			
			//  Capacity for boardroom
			if(!capacityForBoardroomFrom.getText().equals("")) {
				if(!capacityForBoardroomTo.getText().equals("")) {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForBoardroom between "+
																								capacityForBoardroomFrom.getNumber()+" and "+capacityForBoardroomTo.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForBoardroom between "+
															capacityForBoardroomFrom.getNumber()+" and "+capacityForBoardroomTo.getNumber()+")";
				} else {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForBoardroom >= "+capacityForBoardroomFrom.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForBoardroom >= "+capacityForBoardroomFrom.getNumber()+")";
				}
			} else {
				if(!capacityForBoardroomTo.getText().equals("")) {
					if(whereClause == null) whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
																								"from tblVenueFunctionRoom, tblFunctionRoom where "+
																								"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
																								"tblFunctionRoom.CapacityForBoardroom <= "+capacityForBoardroomTo.getNumber()+")";
					else whereClause += " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID "+
															"from tblVenueFunctionRoom, tblFunctionRoom where "+
															"tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
															"tblFunctionRoom.CapacityForBoardroom <= "+capacityForBoardroomTo.getNumber()+")";
				}
			}
			
			//  Append filter clause
			if(whereClause != null) {
				// The WHERE clause goes on both queries so the count covers the same rows the page
				// query returns; ORDER BY goes only on the page query.
				query += whereClause;
				countQuery += whereClause;
			}
			
			//  Order by clause
			if(sortColumn == 0) query += " order by tblVenueType.Name "+sortDirection;
			if(sortColumn == 1) query += " order by tblVenue.Name "+sortDirection;
			if(sortColumn == 2) query += " order by tblVenue.EmailAddress1 "+sortDirection;
				
			//  Find the number of records for this query
			try { getNumRecords(); } catch(Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			//  Reset navigation details for this query
			firstRecordSetRow = 1;
			// Starting at record 1 with nothing read makes nextRecordSet skip no rows and read the
			// first page.
			lastRecordSetRow = 0;
			endOfRecords = false;
			
			//  Retrieve the first set of records
			try { nextRecordSet(); } catch(Exception e) { throw e; }
			
		}
			
		/**
		 * Runs countQuery and stores its single value in numRecords; when the query returns no
		 * row, numRecords is left as it was.
		 */
		public void getNumRecords() throws Exception {
			
			try {			
				
				resultSet = DatabaseManager.executeQuery("db_statement",countQuery);
					
				if(resultSet.next()) numRecords = resultSet.getInt(1);
					
				resultSet.close();
			
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+
											"Database error code:"+ex.getErrorCode());
			} catch(Exception ex) {
				throw ex;
			}
			
		}
			
		/**
		 * Loads the page after the current one. It returns with nothing changed once the last
		 * record has been read or when Params.navigation.saveModifications reports false;
		 * otherwise it empties rows and keys, reruns the full query, steps past the records
		 * already shown and reads up to one page.
		 */
		public void nextRecordSet() throws Exception {
			
			//  Return if already retrieved all records
			if(endOfRecords) return;
		
			//  Check whether previous modifications were successfully saved
			if(!Params.navigation.saveModifications()) return;
			
			//  Initialise rows and keys
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			//  Execute the SQL for the navigation set
			try { resultSet = DatabaseManager.executeQuery("db_statement",query); }
			catch(SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+
												"Database error code:"+ex.getErrorCode());
			} catch(Exception ex) {
				throw ex;
			}
			
			//  Skip records already retrieved
			if(lastRecordSetRow > 0) {
				// The skip counts firstRecordSetRow up from 1, so it finishes one past
				// lastRecordSetRow, which is where the new page starts. With records 1 to 50 on
				// screen the loop calls next 50 times and leaves firstRecordSetRow at 51.
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			
			//  Retrieve the next set of records
			try { loadRecordSet(); } catch(Exception e) { throw e; }
			
			// Closed here after a normal load; loadRecordSet reads from the result set but leaves
			// it open.
			resultSet.close();
		
		}
		
		/**
		 * Loads the page before the current one by rerunning the query and skipping to that page's
		 * start. It returns with nothing changed when the current page starts at record 1 or when
		 * saveModifications reports false.
		 */
		public void previousRecordSet() throws Exception {
			
			//  Return if already at the first set
			if(firstRecordSetRow == 1) return;
		
			//  Check whether previous modifications were successfully saved
			if(!Params.navigation.saveModifications()) return;
			
			//  Initialise rows and keys
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			//  Execute the SQL for the navigation set
			try { resultSet = DatabaseManager.executeQuery("db_statement",query);	}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+
												"Database error code:"+ex.getErrorCode());
			} catch(Exception ex) {
				throw ex;
			}
			
			//  Skip records before the previous set
			if(firstRecordSetRow > 1) {
				// Going back means later records exist, so the end flag is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				// The rows to skip are lastRecordSetRow less the current page's size less one full
				// page. With 120 matches and records 101 to 120 shown, 120 - (20 + 50) = 50 rows
				// are skipped, firstRecordSetRow ends at 51 and lastRecordSetRow drops to 50
				// before records 51 to 100 are read.
				while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			
			//  Retrieve the previous set of records
			try { loadRecordSet(); } catch(Exception e) { throw e; }
			
			resultSet.close();
		
		}
		
		/**
		 * Reads up to fifty rows from resultSet, which must already sit just before the page's
		 * first record, builds the display text for each, then tells the table the data changed
		 * and updates navigateLabel, for example to Records 51 to 100 [of 120].
		 */
		private void loadRecordSet() throws Exception {
		
			//  Set date formatting
			LightDateField dateAdded = new LightDateField();
			dateAdded.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			
			numCurrentSetRows = 0;
			// The page is counted in kept rows, so blank rows skipped below do not shorten it.
			while(numCurrentSetRows < numRecordSetRows) {
				
				// Running out of rows ends the page and sets the end flag, which disables the
				// forward button.
				if(!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				
				long ID = resultSet.getLong(1);
				resultSet.getInt(2);
				String venueType = resultSet.getString(3);
				String venueName = resultSet.getString(4);
				String line1 = resultSet.getString(5);
				String line2 = resultSet.getString(6);
				String line3 = resultSet.getString(7);
				String town = resultSet.getString(8);
				String county = resultSet.getString(9);
				String postcode = resultSet.getString(10);
				String country = resultSet.getString(11);
				String emailAddress = resultSet.getString(12);
				String phoneNumber = resultSet.getString(13);
				String faxNumber = resultSet.getString(14);
				
				// Name and type default to an empty string so the blank-row test below can trim
				// them; missing address parts stay null and go to Params.formatAddress as they
				// are.
				if(venueName != null) venueName = venueName.trim();
				else venueName = "";
				if(venueType != null) venueType = venueType.trim();
				else venueType = "";
				if(line1 != null && !line1.equals("")) line1 = line1.trim();
				if(line2 != null && !line2.equals("")) line2 = line2.trim();
				if(line3 != null && !line3.equals("")) line3 = line3.trim();
				if(town != null && !town.equals("")) town = town.trim();
				if(county != null && !county.equals("")) county = county.trim();
				if(postcode != null && !postcode.equals("")) postcode = postcode.trim();
				if(country != null && !country.equals("")) country = country.trim();
				if(emailAddress != null) emailAddress = emailAddress.trim();
				if(phoneNumber != null) phoneNumber = phoneNumber.trim();
				if(faxNumber != null) faxNumber = faxNumber.trim();
				
				// Format the venue address
				String venueAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
				
				// Build the venue's contact details
				String contactDets = "";
				// Same layout as in venueAdded and venueSaved, so a row refreshed by those methods
				// matches one loaded here.
				if(emailAddress != null && !emailAddress.equals("")) {
					if(!contactDets.equals("")) contactDets += "\n";
					contactDets += "Email:   "+emailAddress;
				}
				if(phoneNumber != null && !phoneNumber.equals("")) {
					if(!contactDets.equals("")) contactDets += "\n";
					contactDets += "Phone: "+phoneNumber;
				}
				if(faxNumber != null && !faxNumber.equals("")) {
					if(!contactDets.equals("")) contactDets += "\n";
					contactDets += "Fax:     "+faxNumber;
				}
				
				// Build the venue's contacts
				String contacts = "";
				String query = " select tblContact.Salutation,"+
											 "\t     tblContact.Forenames,"+
											 "\t     tblContact.Surname,"+
											 "\t     tblContact.JobTitle "+
											 "from "+
											 "  tblVenueContact,"+
											 "\t     tblContact "+
											 "where "+
											 " tblVenueContact.ContactID = tblContact.ID and "+
											 "   tblVenueContact.VenueID = "+ID+" and "+
											 "   tblVenueContact.Active = 'T'";
				// The contacts lookup runs under db_statement2 while the outer venue result set
				// from db_statement is still being read.
				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2",query);
				while(resultSet2.next()) {
					String salutation = resultSet2.getString(1);
					String forenames = resultSet2.getString(2);
					String surname = resultSet2.getString(3);
					String jobTitle = resultSet2.getString(4);
					if(salutation != null) salutation = salutation.trim();
					if(forenames != null) forenames = forenames.trim();
					if(surname != null) surname = surname.trim();
					if(jobTitle != null) jobTitle = jobTitle.trim();
					String contactName = Params.formatName(salutation, forenames, surname);
					if(!contacts.equals("")) contacts += "\n";
					contacts += contactName;
					if(jobTitle != null && !jobTitle.equals("")) contacts += ", "+jobTitle;
				}
				resultSet2.close();
				
				//  For added records ignore and amend the number of records
				if(venueType.trim().equals("") && venueName.trim().equals("") && venueAddress.trim().equals("") && contactDets.trim().equals("") && contacts.trim().equals("")) { numRecords--; continue; }
				
				// Only rows with some text in the type, name and address, contact details or
				// contacts get here; a row with all of them blank is dropped and numRecords
				// reduced by one, so the label's total and the end test leave it out.
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(venueType);
				newRow.addElement(venueName+"\n"+venueAddress);
				newRow.addElement(contactDets);
				newRow.addElement(contacts);
				rows.addElement(newRow);
				
				// The key vector holds the venue ID at the same index as the display row;
				// getKeyValueAt(row, 0) reads it back for details, deletion and existence checks.
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				
				numCurrentSetRows++;
				
				// lastRecordSetRow rises with each kept row, so reaching numRecords marks the end
				// even before next reports no more rows. With 100 matches the 100th kept row sets
				// the flag and forward is disabled without another query.
				lastRecordSetRow++;
				if(lastRecordSetRow == numRecords) endOfRecords = true;
				
			}
			
			//  Notify any listeners of a change in the data
			try { fireTableChanged(null); }	catch(Exception e) {}
			
			//  Set navigation display details
			navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()
														+" [of "+getNumRecordSetRows()+"]");
			
		}
		
		/**
		 * Drops every row and key and notifies the table; the paging counters keep their values.
		 */
		public void clear() {
		
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			//  Notify any listeners of a change in the data
			try { fireTableChanged(null);	}	catch(Exception e) {}
		
		}
		
		/**
		 * Inserts an empty row at rowId with a null key, shifting later rows down; rowId may equal
		 * the row count to append. The null key makes checkDBRow report no database record, so
		 * deleting such a row only removes it from the table.
		 */
		public void addRow(int rowId) {
				
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow,rowId);
			
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey,rowId);
			
			//  Notify any listeners of a change in the data
			try { fireTableChanged(null);	}	catch(Exception e) {}
			
		}
		
		/**
		 * Removes one row from the page, first deleting the venue from the database when
		 * checkDBRow finds it there. If that delete throws, the row stays in the table.
		 */
		public void deleteRow(int rowId) throws Exception {
			
			boolean DBrecord = false;
			
			//  Check if the row exists in the database
			try { DBrecord = checkDBRow(rowId); } catch(Exception e) { throw e; }
			
			//  If the row exists in the database then delete it
			if(DBrecord) {
				
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				
				try { Venue.deleteVenue(ID); }
				catch(Exception ex) {
					throw ex;
				}
				
			}
			
			//  Remove the row from the local vectors
			rows.removeElementAt(rowId);
			// rows and keys are cut at the same index so they stay aligned; the event names only
			// that row, so the table keeps its columns and nothing has to be reapplied.
			keys.removeElementAt(rowId);
			
			//  Notify any listeners of a change in the data
			fireTableRowsDeleted(rowId, rowId);

		}
		
		/**
		 * True only when the row has a key and tblVenue holds a row with that ID; a null key
		 * returns false without a query.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			
			boolean DBrecord = false;
			
			if(getKeyValueAt(rowId, 0) != null) {
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try {
					String query = " select 0 from   tblVenue where  ID = "+ID;
					resultSet = DatabaseManager.executeQuery("db_statement",query);
					if(resultSet.next()) DBrecord = true;
					resultSet.close();
				} catch(SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+
					 				  				"Database error code:"+ex.getErrorCode());
				}
			}
			
			return DBrecord;
			
		}
		
		/**
		 * Page position values read by the paging buttons and the record label.
		 */
		public int getFirstRecordSetRow() { return firstRecordSetRow;	}
		public int getLastRecordSetRow() { return lastRecordSetRow; }
		public int getNumCurrentSetRows() {	return numCurrentSetRows; }
		/**
		 * Returns the total number of matching records, not the page size held in
		 * numRecordSetRows; the label shows it after of.
		 */
		public int getNumRecordSetRows() { return numRecords; }
		public boolean getEndOfRecords() { return endOfRecords; }
		public int getColumnCount() { return columnNames.length;	}
		/**
		 * Row count of the current page, which is what the table displays and what find checks to
		 * decide whether anything matched.
		 */
		public int getRowCount() { return rows.size(); }
		
		public String getColumnName(int column) {
			if(columnNames[column] != null) return columnNames[column];
			return "";
		}
		
		/**
		 * Every displayed column holds text.
		 */
		public Class getColumnClass(int column) {
			if(column == 0) return String.class;
			if(column == 1) return String.class;
			if(column == 2) return String.class;
			if(column == 3) return String.class;
			return Object.class;
		}
		
		//  Only the name & address, contact details and contacts columns are editable
		public boolean isCellEditable(int row, int column) {
			// Edits made in these columns pass through setValueAt into the in-memory row only.
			if(column == 1 || column == 2 || column == 3) return true;
			else return false;
		}
		
		/**
		 * Key lookup by row and key column; column 0 is the only key column and holds the venue ID
		 * as a Long, or null for a row not yet given one.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		/**
		 * Changes the hidden key without firing an event, since no column displays it.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}
		
		/**
		 * Writes one display cell and fires a single-cell update, which repaints that cell without
		 * rebuilding the table's columns.
		 */
		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	
	}
	
}
