/*
 * Shows and edits the supplier items of one supplier as a one-column Swing table, with add and
 * delete buttons above it and paging controls below. The panel holds the supplier ID, sort column
 * and sort direction, and the inner table model reads them when it builds its SQL, so find(long)
 * or save(long) must set the ID first. The model reads results in pages of up to 50 rows,
 * re-running the query and skipping ahead for each page, and keeps row values, key IDs and
 * edited-row indices in step. Saving writes edited rows as updates or inserts, while deleting a
 * stored row removes it from the database at once.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Callers use init, find, clear, add, save, delete and modified; before a page change the model
 * asks Params.navigation.saveModifications() and stays on the current page if it returns false.
 */
class SupplierItem extends javax.swing.JPanel {
    // SupplierItem table model
    private SupplierItemModel            supplierItemModel       = new SupplierItemModel();
    // SupplierItem table
    private JTable                       supplierItemTable       = new JTable(supplierItemModel);
    // SupplierItem table scrollpane	
    private JScrollPane                  supplierItemTableScrollPane = new JScrollPane(supplierItemTable);
    // navigation panel controls
    private JButton                      navigateBack;
    private JButton                      navigateForward;
    private JLabel                       navigateLabel = new JLabel();
    /**
     * Model column index that the next query sorts on; only index 0 adds an order by clause.
     */
    private int                          sortColumn = 0; // default sort - Description column
    /**
     * Holds "asc" or "desc", appended as is to the order by clause.
     */
    private String                       sortDirection = "asc";
    /**
     * Embedded in every select, insert, update and delete the model builds; it stays 0 until
     * find(long) or save(long) sets it.
     */
    private long                         supplierID;

    /**
     * Builds the layout only; no data is loaded until init or find runs.
     */
    SupplierItem() {
	resultsTable();
	// create the navigation panel
	javax.swing.JPanel navigationPanel = setupNavigationPanel();
	setLayout(new BorderLayout(0,5));
	add(controlPanel(),BorderLayout.NORTH);
	add(supplierItemTableScrollPane,BorderLayout.CENTER);
	add(navigationPanel,BorderLayout.SOUTH);
	setBorder(new EmptyBorder(5,5,5,5));
    }

    private javax.swing.JPanel controlPanel() {		
	// creates the control panel - insert, delete ...
	JButton add = new JButton(Images.addIcon);
	add.setToolTipText("Add record");
	add.setPreferredSize(new Dimension(22,22));
	add.setMaximumSize(new Dimension(22,22));
	add.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    add();
		}
	    });
	JButton delete = new JButton(Images.deleteIcon);
	delete.setToolTipText("Delete record");
	delete.setPreferredSize(new Dimension(22,22));
	delete.setMaximumSize(new Dimension(22,22));
	delete.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    try { delete(); }
		    catch(Exception ex) {
			// Delete errors, including "No Row Selected" and database failures, are shown here
			// rather than passed on.
			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		    }
		}
	    });
	javax.swing.JPanel controlPanel = new javax.swing.JPanel();
	controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	controlPanel.add(add);
	controlPanel.add(delete);
	return controlPanel;
    }

    private void resultsTable() {
	supplierItemTable.setPreferredScrollableViewportSize(new Dimension(250,75));
	setColumnSizes();
	// set the column cell editors, rendereres and alignment
	setColumnCells();
	supplierItemTable.setShowHorizontalLines(false);
	// bring up sorted list
	JTableHeader th = supplierItemTable.getTableHeader();
	// Header clicks re-run the database query instead of sorting in memory, so a sort change also
	// returns to the first page.
	th.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		    TableColumnModel columnModel = supplierItemTable.getColumnModel();
		    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		    // Converted to a model index so the comparison with sortColumn holds even if columns
		    // are dragged; -1 means the click missed every column.
		    int column = supplierItemTable.convertColumnIndexToModel(viewColumn);
		    if(e.getClickCount()==1 && column!=-1) {
			if(column==sortColumn) {
			    // user has clicked on same column - toggle sort from asc to desc or desc to asc
			    if(sortDirection.equals("asc")) sortDirection = "desc";
			    else sortDirection = "asc";
			} else {
			    // user has clicked on a different column - sort ascending
			    sortDirection = "asc";			
			}
			sortColumn = column;
			find();
		    }
		}
	    });
    }

    private javax.swing.JPanel setupNavigationPanel() {
	navigateBack = new JButton(Images.backIcon);
	navigateForward = new JButton(Images.forwardIcon);
	navigateBack.setToolTipText("Previous group of records");
	navigateForward.setToolTipText("Next group of records");
	navigateBack.setPreferredSize(new Dimension(22,22));
	navigateForward.setPreferredSize(new Dimension(22,22));
	// Both start disabled; find() enables them once it knows whether more than one page exists.
	navigateBack.setEnabled(false);
	navigateForward.setEnabled(false);
	navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
	navigateLabel.setForeground(Color.black);
	navigateBack.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    try {
			// The wait cursor covers the database round trip, which re-reads every row up to the
			// target page.
			navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			supplierItemModel.previousRecordSet();
			navigateBack.setCursor(Cursor.getDefaultCursor());
			// Loading a page fires a full table change, which makes the table rebuild its columns
			// and drop the selection, so widths, renderers, editor and the first-row selection are
			// set again.
			setColumnSizes();
			setColumnCells();
			supplierItemTable.addRowSelectionInterval(0,0);
			supplierItemTable.requestFocus();
			// The first page always has firstRecordSetRow 1, so back is disabled there; forward
			// stays enabled until the model has reached the last row.
			if(supplierItemModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
			else navigateBack.setEnabled(true);
			if(supplierItemModel.getEndOfRecords()) navigateForward.setEnabled(false);
			else navigateForward.setEnabled(true);
		    }
		    catch(Exception e) {
			JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		    }
		}
	    });
	navigateForward.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    try {
			navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			supplierItemModel.nextRecordSet();
			navigateForward.setCursor(Cursor.getDefaultCursor());
			// Same column and selection rebuild as for the back button.
			setColumnSizes();
			setColumnCells();
			supplierItemTable.addRowSelectionInterval(0,0);
			supplierItemTable.requestFocus();
			if(supplierItemModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
			else navigateBack.setEnabled(true);
			if(supplierItemModel.getEndOfRecords()) navigateForward.setEnabled(false);
			else navigateForward.setEnabled(true);
		    }
		    catch(Exception e) {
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
	// Two equal cells: page label on the left, buttons on the right.
	navPanel.setLayout(new GridLayout(0,2,0,0));
	navPanel.add(navLabelPanel);
	navPanel.add(navButtonPanel);
	return navPanel;
    }

    /**
     * Must be repeated after every full table change, because the rebuilt columns lose their
     * width.
     */
    private void setColumnSizes() {
	TableColumn column = null;
	// set column sizes
	column = supplierItemTable.getColumnModel().getColumn(0);
	column.setPreferredWidth(250);
    }
	
    private void setColumnCells() {
	// The header renderer is shared by all header cells, so this tooltip and centring apply to the
	// whole header.
	TableCellRenderer headerRenderer = supplierItemTable.getTableHeader().getDefaultRenderer();
	if(headerRenderer instanceof DefaultTableCellRenderer) {
	    ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Supplier Items");
	    ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
	}
	// column 0 cells - supplier item
	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Supplier item");
	renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
	supplierItemTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
	// A fresh text field and editor are made on each call; editing starts on a single click.
	TextField supplierItem = new TextField();
	supplierItem.setFont(supplierItem.getFont().deriveFont((float)11));
	CellEditor editor = new CellEditor(supplierItem);
	editor.setClickCountToStart(1);
	supplierItemTable.getColumnModel().getColumn(0).setCellEditor(editor);
    }

    private void scrollRowToVisible(int row) {
	JViewport viewport = supplierItemTableScrollPane.getViewport();
	// Moving the viewport to the cell's top-left corner puts the row at the top of the visible
	// area, unless the view is too short to scroll that far.
	Rectangle rect = supplierItemTable.getCellRect(row,0,true);
	viewport.setViewPosition(rect.getLocation());
	Params.frame.repaint();
    }
	
    private void editCell(final int row, final int column) {
	// Deferred so editing starts after the table has handled the insert, selection and scroll made
	// just before; focusing the editor's own component sends typing straight into the cell.
	EventQueue.invokeLater(new Runnable() {
		public void run() {
		    supplierItemTable.editCellAt(row,column);
		    supplierItemTable.requestFocus();
		    ((DefaultCellEditor)supplierItemTable.getCellEditor(row,column)).getComponent().requestFocus();
		}
	    });
    }

    public void init() {
	// Uses whatever supplier ID is already held, which is 0 until find(long) or save(long) sets
	// it.
	find();
    }

    public void clear() {
	// Empties the model and hides the paging controls without touching the database or the stored
	// supplier ID.
	supplierItemModel.clear();
	setColumnSizes();
	setColumnCells();
	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);
    }

    public void find(long supplierID) {
	this.supplierID = supplierID;
	find();
    }

    private void find() {
	Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	supplierItemTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	// Errors are reported here and not rethrown, so the rest of the method still runs and the row
	// count test below decides what is shown.
	try { supplierItemModel.executeQuery(); }
	catch(Exception e) {
	    JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
	}
	setColumnSizes();
	setColumnCells();
	// make sure that some data is returned
	if(supplierItemModel.getRowCount()<1) {
	    supplierItemModel.clear();
	    supplierItemModel.clear();
	    setColumnSizes();
	    setColumnCells();
	    navigateBack.setVisible(false);
	    navigateForward.setVisible(false);
	    navigateLabel.setVisible(false);
	    Params.navigation.setStatus("No matching entries found");
	} else {
	    // Selecting row 0 gives add() an anchor, so a new row goes after it.
	    supplierItemTable.addRowSelectionInterval(0,0);
	    supplierItemTable.requestFocus();
	    navigateBack.setVisible(true);
	    navigateForward.setVisible(true);
	    navigateLabel.setVisible(true);
	    // A fresh query always starts on the first page, so back is disabled.
	    navigateBack.setEnabled(false);
	    if(!supplierItemModel.getEndOfRecords()) navigateForward.setEnabled(true);		
	}
	// return the cursor to the default setting
	Params.frame.setCursor(Cursor.getDefaultCursor());
	setCursor(Cursor.getDefaultCursor());
	supplierItemTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    public void add() {
	// Committing an open edit first stores its value through setValueAt before rows shift, so it
	// lands on the right row and is marked modified.
	if(supplierItemTable.isEditing()) ((DefaultCellEditor)supplierItemTable.getCellEditor()).stopCellEditing();
	int rowId = 0;
	// if there are selected rows insert the additional row after the first selected row
	// otherwise add the row to the start of the table
	if(supplierItemTable.getSelectedRowCount()>0) {
	    rowId = supplierItemTable.getSelectedRow();
	    // Example: with row 4 selected the new row becomes row 5; with no selection it becomes row
	    // 0.
	    rowId++;
	}
	supplierItemModel.addRow(rowId);
	// addRow fires a full table change, so columns are set up again and the cleared selection is
	// restored on the new row.
	setColumnSizes();
	setColumnCells();
	supplierItemTable.addRowSelectionInterval(rowId,rowId);
	scrollRowToVisible(rowId);
	// edit the first column of the new row
	editCell(rowId,0);
    }

    public void save(long supplierID) throws Exception {
	// Set before the model runs, because inserts, updates and the max(ID) lookup all read it.
	this.supplierID = supplierID;
	if(supplierItemTable.isEditing()) ((DefaultCellEditor)supplierItemTable.getCellEditor()).stopCellEditing();
	// Exceptions go to the caller; edited rows then stay marked, since the model clears them only
	// after every row succeeds.
	try { supplierItemModel.save(); }
	catch(Exception e) { throw e; }
	setColumnSizes();
	setColumnCells();
    }
	
    public void delete() throws Exception {
	// Stopping the edit first keeps a pending value from being written into a row index that
	// shifts during deletion.
	if(supplierItemTable.isEditing()) ((DefaultCellEditor)supplierItemTable.getCellEditor()).stopCellEditing();
	int rowId = 0;
	// make sure that some rows are selected
	if(supplierItemTable.getSelectedRowCount()>0) {
	    rowId = supplierItemTable.getSelectedRow();
	    int [] selectRows = supplierItemTable.getSelectedRows();
	    // Rows are removed from the highest selected index down, so indices still to be deleted do
	    // not shift. Example: with rows 2 and 5 selected, row 5 goes first, then row 2.
	    for(int i=supplierItemTable.getSelectedRowCount()-1;i>=0;i--) {
		rowId = selectRows[i];
		// A database error stops the loop; rows already deleted stay deleted in both the table and
		// the database.
		try { supplierItemModel.deleteRow(rowId); }
		catch(Exception e) { throw e; }
		// After each removal the row above the deleted one, or row 0, is selected; the next pass
		// uses the saved index array, not this selection.
		if(supplierItemModel.getRowCount()>0) {
		    supplierItemTable.clearSelection();
		    if(rowId==0) supplierItemTable.addRowSelectionInterval(0,0);
		    else supplierItemTable.addRowSelectionInterval(rowId-1,rowId-1);
		}
	    }
	} else throw new Exception("No Row Selected"); // nothing to delete
    }
	
    public boolean modified() {
	return supplierItemModel.modified();
    }

    /**
     * rows, keys and modifiedRows are indexed by table row: rows holds the Description, keys the
     * ID (null until the row is first saved), and modifiedRows the indices added or edited since
     * the last page load or save.
     */
    class SupplierItemModel extends AbstractTableModel {
	// table model for tblSupplierItem data
	String query,countQuery;
	/**
	 * One result set field reused by the count, page and existence queries; each user closes it
	 * after reading.
	 */
	ResultSet resultSet;
	// column heading labels
	String [] columnNames = {"Supplier Item"};
	// actual row data in order of columns
	Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	// key data in order of key columns	
	Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
	// rowIds of rows that have been modified
	Vector<Integer> modifiedRows = new Vector<Integer>();
	boolean endOfRecords = false;
	/**
	 * firstRecordSetRow is the 1-based position of the first shown row, lastRecordSetRow the
	 * position of the last row read, numRecords the count-query total, numCurrentSetRows the rows
	 * on this page, and numRecordSetRows the page size.
	 */
	int firstRecordSetRow = 1,lastRecordSetRow = 0,numRecords = 0,numCurrentSetRows = 0,numRecordSetRows = 50;

	public SupplierItemModel() {
	}

	public void executeQuery() throws Exception {
	    // build the list of SQL columns to retrieve
	    query = " select ID,"
		+ "        Description"
		+ " from   tblSupplierItem"
		+ " where  SupplierID = " + supplierID;
	    countQuery = " select count(*)"
		+ " from   tblSupplierItem"
		+ " where  SupplierID = " + supplierID;
	    if(sortColumn==0) query = query + " order by " + "Description" + " " + sortDirection;
	    // A failed count is reported but paging still goes ahead; numRecords then keeps its
	    // previous value.
	    try { getNumRecords(); }
	    catch(Exception ex) {
		JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
	    }
	    // Resetting the counters makes nextRecordSet skip nothing and load the first page.
	    firstRecordSetRow = 1;
	    lastRecordSetRow = 0;
	    endOfRecords = false;
	    try { nextRecordSet(); }
	    catch(Exception e) { throw e; }
	}

	public void getNumRecords() throws Exception {
	    try {
		resultSet = DatabaseManager.executeQuery("db_statement",countQuery);
		if(resultSet.next()) numRecords = resultSet.getInt(1);
		resultSet.close();
	    } catch(SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    } catch(Exception ex) { throw ex; }
	}
		
	public void nextRecordSet() throws Exception {
	    // if there are no more records to display - ignore next record set
	    if(endOfRecords) return;
	    // if the existing record set has not been saved do so now	
	    if(!Params.navigation.saveModifications()) return;
	    // The page buffers are replaced only after saveModifications agrees, so a refusal keeps
	    // the current page and its edits.
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    modifiedRows = new Vector<Integer>();
	    try { resultSet = DatabaseManager.executeQuery("db_statement",query); }
	    catch(SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    } catch(Exception ex) { throw ex; }
	    // read forward to the next set of results
	    if(lastRecordSetRow>0) {
		firstRecordSetRow = 1;
		while(firstRecordSetRow<=lastRecordSetRow) {
		    resultSet.next();
		    firstRecordSetRow++;
		}
	    }
	    try { loadRecordSet(); }
	    catch(Exception e) { throw e; }
	    resultSet.close();
	}
	    
	public void previousRecordSet() throws Exception {
	    // if this is the first results set do nothing
	    if(firstRecordSetRow==1) return;
	    // if the existing record set has not been saved do so now	
	    if(!Params.navigation.saveModifications()) return;
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    modifiedRows = new Vector<Integer>();
	    try { resultSet = DatabaseManager.executeQuery("db_statement",query); }
	    catch(SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    } catch(Exception ex) { throw ex; }
	    // move back to the previous results set
	    if(firstRecordSetRow>1) {
		// Any earlier page has rows after it, so the end flag is cleared for the forward button.
		endOfRecords = false;
		firstRecordSetRow = 1;
		// read forward to the new first results set
		while(firstRecordSetRow<=lastRecordSetRow-(numCurrentSetRows+numRecordSetRows)) {
		    resultSet.next();
		    firstRecordSetRow++;
		}
		lastRecordSetRow = lastRecordSetRow-(numCurrentSetRows+numRecordSetRows);
	    }
	    try { loadRecordSet(); }
	    catch(Exception e) { throw e; }
	    resultSet.close();
	}
	
	/**
	 * Reads at most numRecordSetRows (50) rows from the current cursor position. lastRecordSetRow
	 * rises by one per row read, and endOfRecords is set when the cursor runs out before 50 rows
	 * or no row follows them.
	 */
	private void loadRecordSet() throws Exception {
	    numCurrentSetRows = 0;
	    for(int row = 0; row<numRecordSetRows; row++)
		if(resultSet.next()) {
		    // read the supplier item data
		    int ID = resultSet.getInt(1);
		    String description = resultSet.getString(2);
		    // A null description stays null; save() rejects such a row if it is ever marked
		    // modified.
		    if(description!=null) description = description.trim();
		    Vector<Object> newRow = new Vector<Object>();
		    newRow.addElement(description);
		    rows.addElement(newRow);
		    Vector<Object> newKey = new Vector<Object>();
		    newKey.addElement(new Integer(ID));
		    keys.addElement(newKey);
		    numCurrentSetRows++;
		    lastRecordSetRow++;
		} else {
		    endOfRecords = true;
		    break;
		}
	    // Example: with exactly 50 rows left the loop never meets the end, so this extra read
	    // finds none and forward paging stops; with 51 left the 51st is read and dropped, but the
	    // next page re-runs the query anyway.
	    if(!endOfRecords && !resultSet.next()) endOfRecords = true;
	    // A null event makes a JTable listener rebuild its columns and clear its selection, which
	    // is why callers reapply column setup and selection afterwards.
	    try { fireTableChanged(null); } // notify everyone that the table data has changed
	    catch(Exception e) { }
	    // The bracketed figure is the count-query total. Example: "Records 51 to 100 [of 130]".
	    navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " ["
				  + "of " + getNumRecordSetRows() + "]");
	}
	
	public void clear() {
	    // Only the page buffers are reset; paging counters and stored queries keep their values.
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    modifiedRows = new Vector<Integer>();
	    try { fireTableChanged(null); } // notify everyone that the table data has changed
	    catch(Exception e) { }
	}
	
	public void addRow(int rowId) {
	    // Edited indices at or after the insert point move down one so they keep pointing at the
	    // same rows. Example: modified [2,5] with an insert at 3 becomes [2,6], then 3 is added.
	    for(int i = 0; i<modifiedRows.size(); i++) {
		int row = ((Integer)modifiedRows.elementAt(i)).intValue();
		if(row>=rowId) modifiedRows.setElementAt(new Integer(row+1),i);
	    }
	    Vector<Object> newRow = new Vector<Object>();
	    // A null key marks a row never stored; checkDBRow then answers false without querying, and
	    // save inserts it.
	    newRow.addElement(null);
	    rows.insertElementAt(newRow,rowId);
	    Vector<Object> newKey = new Vector<Object>();
	    newKey.addElement(null);
	    keys.insertElementAt(newKey,rowId);
	    // add the rowId to the modified rows vector unless it is already in the vector
	    if(modifiedRows.indexOf(new Integer(rowId))<0) modifiedRows.addElement(new Integer(rowId));
	    try { fireTableChanged(null); } // notify everyone that the table data has changed
	    catch(Exception e) { }
	}
	
	public void deleteRow(int rowId) throws Exception {
	    // delete the row from the database if it exists there
	    try {
		// Unsaved rows only leave the in-memory lists; stored rows are deleted from the database
		// straight away, not at save.
		if(checkDBRow(rowId)) {
		    int ID = (Integer)getKeyValueAt(rowId,0);
		    String delete = " delete from tblSupplierItem"
			+ " where  SupplierID = " + supplierID
			+ " and    ID = " + ID;
		    try { DatabaseManager.executeUpdate("db_statement",delete); }
		    catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		    } catch(Exception ex) { throw ex; }
		} }
	    catch(Exception e) { throw e; }
	    // remove the rowId from the modified rows vector if it is present
	    if(modifiedRows.indexOf(new Integer(rowId))>=0) modifiedRows.remove(new Integer(rowId));
	    // decrement any rowId's in the modified rows vector that are > the deleted row
	    for(int i = 0; i<modifiedRows.size(); i++) {
		int row = ((Integer)modifiedRows.elementAt(i)).intValue();
		if(row>rowId) modifiedRows.setElementAt(new Integer(row-1),i);
	    }
	    rows.removeElementAt(rowId);
	    keys.removeElementAt(rowId);
	    // notify everyone that the table data has changed
	    fireTableRowsDeleted(rowId,rowId);
	}

	public void save() throws Exception {
	    int ID;
	    String description,saveStatement = "";
	    // format the modified row data for saving
	    for(int row = 0; row<modifiedRows.size(); row++) {
		int rowId = ((Integer)modifiedRows.elementAt(row)).intValue();
		// Description is a required field
		if((String)getValueAt(rowId,0)==null || ((String)getValueAt(rowId,0)).equals("")) throw new Exception("Enter a supplier item");
		description = (String)getValueAt(rowId,0);
		// The trimmed text goes through StringManager.SQLStringFormat and is wrapped in quotes to
		// form the SQL literal.
		if(description!=null) description = "'" + StringManager.SQLStringFormat(description.trim()) + "'";
		ID = 0;
		// table fields SupplierID, ID, Description
		try {
		    if(checkDBRow(rowId)) {
			// if the row exists use an SQL update statement
			ID = (Integer)getKeyValueAt(rowId,0);
			saveStatement = " update tblSupplierItem"
			    + " set    Description = " + description
			    + " where" +
			    "\t SupplierID = " + supplierID +
			    " and    ID = " + ID;
			// execute the update
			try { DatabaseManager.executeUpdate("db_statement",saveStatement); }
			catch(SQLException ex) {
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			} catch(Exception ex) { throw ex; }
		    } else {
			// if the row does not exist use an SQL insert statement
			// to insert it. First obtain the next sequence ID value
			try { ID = getSupplierItemID();
			      // Storing the new ID in the key at once makes later saves or deletes treat this
			      // row as stored.
			      setKeyValueAt(new Integer(ID),rowId,0); }
			catch(Exception e) { throw e; }
			// construct the insert statement
			saveStatement = " insert into tblSupplierItem"
			    + "   (SupplierID," +
			    "    ID," +
			    "    Description) values (" + supplierID + ","
			    + ID + "," +
			    description + ")";
			// execute the insert
			try { DatabaseManager.executeUpdate("db_statement",saveStatement); }
			catch(SQLException ex) {
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception ex) { throw ex; }
		    } }
		catch(Exception e) { throw e; }
	    }
	    // Cleared only after every modified row was written.
	    modifiedRows = new Vector<Integer>();
	}

	/**
	 * IDs are numbered per supplier. Example: a max of 7 gives 8; with no rows max(ID) is SQL
	 * NULL, getInt gives 0, and the first ID is 1.
	 */
	private int getSupplierItemID() throws Exception {
	    int SupplierItemID = 0;
	    String query = " select max(ID)"
		+ " from   tblSupplierItem"
		+ " where  SupplierID = " + supplierID;
	    try {
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
		if(resultSet.next()) SupplierItemID = resultSet.getInt(1); // returns 0 if null
		resultSet.close();
	    } catch(SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    } catch(Exception ex) { throw ex; }
	    return ++SupplierItemID;
	}
	
	/**
	 * True only if the row has a key and a record with this supplier and ID is found; a null key
	 * skips the query.
	 */
	private boolean checkDBRow(int rowId) throws Exception {
	    boolean DBrecord = false;
	    if(getKeyValueAt(rowId,0)!=null) {
		int ID = (Integer)getKeyValueAt(rowId,0);
		try {
		    String query = " select 0"					
			+ " from   tblSupplierItem"
			+ " where  SupplierID = " + supplierID
			+ " and    ID = " + ID;
		    resultSet = DatabaseManager.executeQuery("db_statement",query);
		    if(resultSet.next()) DBrecord = true;
		    resultSet.close();
		} catch(SQLException ex) {
		    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch(Exception ex) { throw ex; }
	    }
	    return DBrecord;
	}
	
	public int getFirstRecordSetRow() { return firstRecordSetRow; }
	public int getLastRecordSetRow() { return lastRecordSetRow; }
	public int getNumCurrentSetRows() { return numCurrentSetRows; }
	/**
	 * Returns the count-query total, not the page size.
	 */
	public int getNumRecordSetRows() { return numRecords; }
	public boolean getEndOfRecords() { return endOfRecords; }
	public int getColumnCount() { return columnNames.length; }
	public int getRowCount() { return rows.size(); }

	public String getColumnName(int column) {
	    if(columnNames[column] != null) return columnNames[column];
	    else return "";
	}

	public Class getColumnClass(int column) {
	    if(column==0) return String.class;
	    return Object.class; // default
	}

	/**
	 * Every cell is editable, so a single click on any row starts the editor.
	 */
	public boolean isCellEditable(int row,int column) {
	    return true;
	}

	public Object getValueAt(int aRow,int aColumn) {
	    Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
	    return row.elementAt(aColumn);
	}

	public Object getKeyValueAt(int aRow,int aColumn) {
	    Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
	    return key.elementAt(aColumn);
	}

	public void setValueAt(Object value,int row,int column) {
	    // add the rowId to the modified rows vector unless it is already in the vector
	    if(modifiedRows.indexOf(new Integer(row))<0) modifiedRows.addElement(new Integer(row));
	    Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
	    dataRow.setElementAt(value,column);
	    fireTableCellUpdated(row,column);
	}

	/**
	 * Keys are not displayed, so no change event is fired.
	 */
	public void setKeyValueAt(Object value,int row,int column) {
	    Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
	    keyRow.setElementAt(value,column);
	}

	/**
	 * True while any row is added or edited and not yet saved; deletes are written at once and do
	 * not count.
	 */
	public boolean modified() {
	    if(modifiedRows.isEmpty()) return false;
	    else return true;
	}
    } // end of TableModel class
} // end of table panel class
