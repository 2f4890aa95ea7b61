/*
 * Shows the client type names held in tblClientType in a one-column editable table that pages
 * through the data 50 rows at a time, with back and forward buttons and a "Records x to y [of n]"
 * label. The inner model keeps the names in rows, the matching IDs in keys and the indices of
 * changed rows in modifiedRows; it reads sortColumn, sortDirection and navigateLabel from the
 * enclosing panel. find() runs executeQuery, which counts the records and loads the first page
 * through nextRecordSet. The paging buttons call nextRecordSet or previousRecordSet, each of which
 * re-runs the whole query and skips rows to reach the wanted page. add(), save() and delete()
 * first commit any open cell edit, then change the model, which writes inserts, updates and
 * deletes to the database.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ClientType extends JPanel{

	/**
	 * Field initializers run in textual order, so the model must be created before the table that
	 * wraps it, and the table before its scroll pane.
	 */
	private ClientTypeModel ClientTypeModel        = new ClientTypeModel();
	private JTable          ClientTypeTable        = new JTable(ClientTypeModel);
	private JScrollPane     ClientTypeTableScrollPane = new JScrollPane(ClientTypeTable);
	private JButton         navigateBack;
	private JButton         navigateForward;
	private JLabel          navigateLabel        = new JLabel();
	/**
	 * Column 0 is the only column, and executeQuery appends "order by Name" only when sortColumn
	 * is 0; sortDirection holds the literal "asc" or "desc" that is put into the SQL.
	 */
	private int             sortColumn       = 0;
	private String          sortDirection    = "asc";

	/**
	 * Builds the table and the navigation row, then stacks them with a 30 pixel gap above and 5
	 * pixels between; no data is loaded until init() or find() runs.
	 */
	ClientType(){

		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		Box workBox         = Box.createVerticalBox();
		Box detailBox       = Box.createHorizontalBox();
		Box navigationBox   = Box.createHorizontalBox();

		detailBox.add(ClientTypeTableScrollPane);
		navigationBox.add(navigationPanel);
		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);

}

	/**
	 * Sizes the table and adds a header click handler that chooses the sort order and reloads from
	 * the first page through find().
	 */
	private void resultsTable(){

		ClientTypeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

		setColumnSizes();
		setColumnCells();

		ClientTypeTable.setShowHorizontalLines(false);

		JTableHeader th = ClientTypeTable.getTableHeader();
		th.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				TableColumnModel columnModel = ClientTypeTable.getColumnModel();
				// Outside any column, getColumnIndexAtX gives -1 and the conversion keeps -1, so
				// the check below ignores that click.
				int viewColumn =  columnModel.getColumnIndexAtX(e.getX());
				int column = ClientTypeTable.convertColumnIndexToModel(viewColumn);
				if(e.getClickCount() == 1 && column != -1){
					// Clicking the current sort column flips the direction, e.g. asc to desc;
					// clicking another column starts it at asc.
					if (column == sortColumn)
					    if(sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					else
						sortDirection = "asc";

					sortColumn = column;
					find();
				}
			}
		});
	}

	/**
	 * Creates the back and forward buttons disabled, because find() decides whether they apply,
	 * and lays out the label on the left and the buttons on the right.
	 */
	private JPanel setupNavigationPanel(){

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

		navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
			  try{
				  navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				  ClientTypeModel.previousRecordSet();
				  navigateBack.setCursor(Cursor.getDefaultCursor());
				  setColumnSizes();
				  setColumnCells();
				  // The model's reload fired a null table event, which cleared the selection, so
				  // the first row is selected again here.
				  ClientTypeTable.addRowSelectionInterval(0,0);
				  ClientTypeTable.requestFocus();

  			  // Back is only useful when the page does not start at record 1, and forward only
  			  // while the model has not reached the end of the data.
  			  if(ClientTypeModel.getFirstRecordSetRow() == 1)
				    navigateBack.setEnabled(false);
				  else
				  	navigateBack.setEnabled(true);
				  if(ClientTypeModel.getEndOfRecords())
				    navigateForward.setEnabled(false);
				  else
				  	navigateForward.setEnabled(true);

				} catch(Exception e) {
             JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
       }
    });
		navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
			  try{
				  navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				  ClientTypeModel.nextRecordSet();
				  navigateForward.setCursor(Cursor.getDefaultCursor());
				  setColumnSizes();
				  setColumnCells();
				  ClientTypeTable.addRowSelectionInterval(0,0);
				  ClientTypeTable.requestFocus();

  				if(ClientTypeModel.getFirstRecordSetRow() == 1)
				    navigateBack.setEnabled(false);
				  else
				  	navigateBack.setEnabled(true);
				  if(ClientTypeModel.getEndOfRecords())
				    navigateForward.setEnabled(false);
				  else
				  	navigateForward.setEnabled(true);
				} catch(Exception e) {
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
	  // Two equal grid cells: the record label in the left half, the buttons pushed to the right
	  // in the right half.
	  navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;

	}

	/**
	 * Called after every full model reload, because JTable rebuilds its columns on a null change
	 * event and loses the width set here.
	 */
	private void setColumnSizes(){
		TableColumn column = null;
		column = ClientTypeTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
	}

	/**
	 * Reapplied after each full reload for the same reason as the widths: rebuilt columns drop
	 * their renderer and editor.
	 */
	private void setColumnCells(){

		TableCellRenderer headerRenderer = ClientTypeTable.getTableHeader().getDefaultRenderer();
		if(headerRenderer instanceof DefaultTableCellRenderer){
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Client Types");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Client type name");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		ClientTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		TextField TFClientType = new TextField();
		TFClientType.setFont(TFClientType.getFont().deriveFont(11.0f));
		CellEditor clientTypeEdit = new CellEditor(TFClientType);
		// A single click starts editing instead of the default two.
		clientTypeEdit.setClickCountToStart(1);
		ClientTypeTable.getColumnModel().getColumn(0).setCellEditor(clientTypeEdit);

	}

	/**
	 * Moves the viewport so that the row's top-left corner sits at its origin, which places the
	 * row at the top of the visible area.
	 */
	private void scrollRowToVisible(int row){
		JViewport viewport = ClientTypeTableScrollPane.getViewport();
		Rectangle rect = ClientTypeTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Deferred with invokeLater so that it runs after the pending events from the model change and
	 * selection have been handled. The editor is cast to DefaultCellEditor to reach its component,
	 * and focus moves there so typing goes straight into the cell.
	 */
	private void editCell(final int row, final int column){
		EventQueue.invokeLater(new Runnable(){
			public void run(){
				ClientTypeTable.editCellAt(row, column);
				ClientTypeTable.requestFocus();
 				((DefaultCellEditor)ClientTypeTable.getCellEditor(row, column)).getComponent().requestFocus();

			}
		});
	}

	public void init(){
		 find();
	}
		
	/**
	 * Empties the model and hides the navigation controls; the model's paging counters are left as
	 * they were.
	 */
	public void clear(){

		ClientTypeModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);

	}

	/**
	 * Wait cursors go on the frame, the panel and the header while the query runs. A query error
	 * is shown in a dialog, and the method then goes on with whatever rows the model holds.
	 */
	public void find(){

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
 		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
 		ClientTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try{
			 ClientTypeModel.executeQuery();
		}catch(Exception e){
           JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

 		setColumnSizes();
		setColumnCells();

		// An empty result hides the paging controls and reports "No matching entries found" in the
		// status area.
		if(ClientTypeModel.getRowCount()<1){

			ClientTypeModel.clear();
			ClientTypeModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

	 		Params.navigation.setStatus("No matching entries found");

		}else{

			ClientTypeTable.addRowSelectionInterval(0,0);
			ClientTypeTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A fresh query always starts at record 1, so back starts disabled, and forward is
			// enabled only when more records follow.
			navigateBack.setEnabled(false);
			if(!ClientTypeModel.getEndOfRecords())
		  	navigateForward.setEnabled(true);

		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
 		setCursor(Cursor.getDefaultCursor());
 		ClientTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Stops an open edit first so that the typed value reaches the model through setValueAt before
	 * rows shift.
	 */
	public void add() {

		if(ClientTypeTable.isEditing())
		  ((javax.swing.DefaultCellEditor)ClientTypeTable.getCellEditor()).stopCellEditing();

		// The new row goes just below the first selected row, e.g. selected row 3 gives row 4, or
		// at the top when nothing is selected.
		int rowId = 0;
		if(ClientTypeTable.getSelectedRowCount()>0) {
			rowId = ClientTypeTable.getSelectedRow();
			rowId++;
		}

		ClientTypeModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();

		// addRow fired a null event that cleared the selection, so the new row is selected,
		// scrolled into view and opened for editing.
		ClientTypeTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);

	}

	/**
	 * Commits any open edit, then lets the model write all modified rows; model errors reach the
	 * caller, and the column setup is redone only after a successful save.
	 */
	public void save() throws Exception{

		if(ClientTypeTable.isEditing())
		  ((javax.swing.DefaultCellEditor)ClientTypeTable.getCellEditor()).stopCellEditing();

		try{
		  ClientTypeModel.save();
		}catch(Exception e){
			throw e;
		}

		setColumnSizes();
		setColumnCells();

	}

	public void delete() throws Exception{

		if(ClientTypeTable.isEditing())
		  ((javax.swing.DefaultCellEditor)ClientTypeTable.getCellEditor()).stopCellEditing();

		int rowId = 0;
		if(ClientTypeTable.getSelectedRowCount()<1)
			throw new Exception("No Row Selected");
	
		rowId = ClientTypeTable.getSelectedRow();

		int[] selectRows = ClientTypeTable.getSelectedRows();

		// Selected rows are removed from the highest index down, so each removal leaves the lower
		// indices still to be removed unchanged. For example, with rows 2 and 5 selected, row 5
		// goes first and row 2 is still row 2.
		for(int row = ClientTypeTable.getSelectedRowCount()-1; row>=0; row--){

			rowId = selectRows[row];
	
			try{
		  	// If the model refuses a row, e.g. because it is assigned to a contact, the loop stops
		  	// and rows already deleted stay deleted.
		  	ClientTypeModel.deleteRow(rowId);
			}catch(Exception e){
				throw e;
			}

			// After each removal the selection moves to the row above the removed one, or to row 0
			// when the top row was removed.
			if(ClientTypeModel.getRowCount()>0){
		 		ClientTypeTable.clearSelection();
					if(rowId  == 0)
			 			ClientTypeTable.addRowSelectionInterval(0,0);
		 			else
			 			ClientTypeTable.addRowSelectionInterval(rowId -1,rowId -1);
			}

		}

	}

	/**
	 * True while any row has an unsaved insert or edit.
	 */
	public boolean modified(){
	  return ClientTypeModel.modified();
	}

	/**
	 * Each element of rows and of keys is a one-element Vector at the same index: the name, and
	 * its Long ID, which is null for a row not yet saved. modifiedRows holds the table indices of
	 * new or edited rows.
	 */
	class ClientTypeModel extends AbstractTableModel {

		String query;
		String countQuery;
		ResultSet resultSet;

		String[] columnNames = { "Client Type" };
		Vector<Vector<Object>>rows = new Vector<>();
		Vector<Vector<Object>>keys = new Vector<>();		
		Vector<Integer>modifiedRows = new Vector<>();

		/**
		 * Set when the last page has been read, and used to disable forward navigation.
		 */
		boolean endOfRecords = false;

		/**
		 * firstRecordSetRow is the 1-based number of the first record on the page, and
		 * lastRecordSetRow is how many records have been consumed up to the end of the page.
		 * numRecordSetRows is the page size and numRecords is the total from the count query.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50;

	    public ClientTypeModel() {
	    }

		/**
		 * Rebuilds both queries on each call, then resets the paging counters so that
		 * nextRecordSet loads records 1 to 50. A failed count is shown in a dialog and loading
		 * continues.
		 */
		public void executeQuery() throws Exception{

			String whereClause = null;

			query =  " select ID,"
             		   + "        Name"
             		   + " from   tblClientType";

			countQuery =  " select count(*)"
             		            + " from   tblClientType";

			if(sortColumn == 0)
				query = query + " order by Name " +  sortDirection;

			try{
			  getNumRecords();
			}catch(Exception ex){
           JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try{
		  	nextRecordSet();
			}catch(Exception e){
				throw e;
			}

		}

		/**
		 * Reads count(*) into numRecords; numRecords keeps its old value if no row comes back. SQL
		 * errors are rethrown with their SQL state and vendor code added.
		 */
		public void getNumRecords() throws Exception{
			try{
				resultSet =  DatabaseManager.executeQuery("db_statement", countQuery);
				if(resultSet.next())
				  numRecords = resultSet.getInt(1); 
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"  + ex.getErrorCode());
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * Does nothing at the end of the data, or when Params.navigation.saveModifications()
		 * returns false; otherwise the current page buffers are discarded.
		 */
		public void nextRecordSet() throws Exception{

			if(endOfRecords) return;

	    if(!Params.navigation.saveModifications()) return;

			rows = new Vector<>();
			keys = new Vector<>();
			modifiedRows = new Vector<>();

 			try{
		    resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (SQLException ex) {
		 			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"  + ex.getErrorCode());
		 	} catch (Exception ex) {
					throw ex;
		 	}

			// Skips the records already shown. For example, after the first page lastRecordSetRow
			// is 50, so 50 rows are skipped and firstRecordSetRow ends at 51; loadRecordSet then
			// reads records 51 to 100 and raises lastRecordSetRow to 100.
			if(lastRecordSetRow>0){
				firstRecordSetRow = 1;
				while(firstRecordSetRow<=lastRecordSetRow){
		   			resultSet.next();
					firstRecordSetRow++;
				}
			}

 			try{
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();

		}

		/**
		 * Does nothing on the first page or when pending changes are not saved; otherwise it
		 * re-runs the query and moves one page back.
		 */
		public void previousRecordSet() throws Exception{

			if(firstRecordSetRow == 1) return;
			
	    if(!Params.navigation.saveModifications()) return;

			rows = new Vector<>();
			keys = new Vector<>();
			modifiedRows = new Vector<>();

 			try{
		    resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (SQLException ex) {
		 			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"  + ex.getErrorCode());
		 	} catch (Exception ex) {
					throw ex;
		 	}

			// Skips lastRecordSetRow minus the current page size minus one page. For example,
			// showing records 101 to 120 gives 120 - (20 + 50) = 50 skipped rows, so the page
			// shown is 51 to 100; showing 51 to 100 gives 0, which returns to page 1.
			if(firstRecordSetRow > 1) {
				// Moving back means a later page exists, so the end flag is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while(firstRecordSetRow<=lastRecordSetRow-(numCurrentSetRows+numRecordSetRows)){
		   			resultSet.next();
					firstRecordSetRow++;					
				}
			lastRecordSetRow = lastRecordSetRow-(numCurrentSetRows+numRecordSetRows);
			}

 			try{
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();

		}

		/**
		 * Appends up to numRecordSetRows rows from the open resultSet and advances
		 * lastRecordSetRow for each one. A short read sets endOfRecords. After a page of exactly
		 * numRecordSetRows rows, one more row is checked, and endOfRecords is set when nothing
		 * follows.
		 */
		private void loadRecordSet() throws Exception{

		 	long ID = 0;
		 	String name = null;

		 	Vector<Object>newRow = null;
		 	Vector<Object>newKey = null;

		 	// Counts only the rows of this page, which previousRecordSet and deleteRow rely on.
		 	numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++){
		  	if(!resultSet.next()){
			  		endOfRecords = true;
					break;
		  	}
			 	ID = resultSet.getLong(1);
			 	name = resultSet.getString(2);
			 	if(name!=null) name = name.trim();

			 	newRow = new Vector<>();
			 	newRow.addElement(name);
			 	rows.addElement(newRow);

			 	newKey = new Vector<>();
			 	newKey.addElement(new Long(ID));
			 	keys.addElement(newKey);

			 	numCurrentSetRows++;
				lastRecordSetRow ++;

			}
			if(numCurrentSetRows == numRecordSetRows && !resultSet.next())
				endOfRecords = true;

	        try{
	            // A null event makes JTable rebuild its columns and clear its selection, which is
	            // why callers redo the column setup and the selection afterwards.
	            fireTableChanged(null);
	        } catch(Exception e) {

	        }
			
			// getNumRecordSetRows returns the total record count, giving text such as "Records 51
			// to 100 [of 120]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow()  + " [of " + getNumRecordSetRows() + "]");

		}

		/**
		 * Drops all buffered rows and pending changes without touching the database or the paging
		 * counters.
		 */
		public void clear(){
  		rows = new Vector<>();
			keys = new Vector<>();
 			modifiedRows = new Vector<>();
			try{
	      fireTableChanged(null);
      } catch(Exception e) {

      }
		}

		public void addRow(int rowId) {

			int row;
			// Indices at or after the insert point move up by one so that they still name the same
			// rows. For example, modifiedRows [2, 5] with an insert at 3 becomes [2, 6], and then
			// 3 is added.
			for(int i=0; i<modifiedRows.size(); i++){
		    row = modifiedRows.elementAt(i);
    		if(row >= rowId)
	  			modifiedRows.setElementAt(new Integer(row+1), i);
  		}

			Vector<Object>newRow = new Vector<>();
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			// A null key marks the row as unsaved, so checkDBRow returns false for it and save
			// inserts it instead of updating it.
			Vector<Object>newKey = new Vector<>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if(modifiedRows.indexOf(rowId)<0)
 				modifiedRows.addElement(new Integer(rowId));
 			try{
	      fireTableChanged(null);
      } catch(Exception e) {

      }

  	}

  	public void deleteRow(int rowId) throws Exception {
  	
  		ResultSet resultSet;
 		String query;
  		
 		try{
  			// Only a row whose ID exists in tblClientType is checked and deleted in the database;
  			// an unsaved row is simply dropped from the buffers.
  			if(checkDBRow(rowId)){
 				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				String name = (String)getValueAt(rowId, 0);
				
				if(name!=null)name = name.trim();

 				boolean assigned = false;
 			
 				query =  " select 0"
            	      + " from   tblContact"
            		    + " where  ClientTypeID = " + ID;

				try{
					resultSet =  DatabaseManager.executeQuery("db_statement", query);
					if(resultSet.next()) assigned = true;
					resultSet.close();
   				} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"  + ex.getErrorCode());
				} catch (Exception ex) {
					throw ex;
			 	}

				// A client type still referenced by tblContact.ClientTypeID is refused with an
				// error, and nothing is removed.
				if(assigned)
					throw new Exception("Client type '" + name + "' has been assigned to one or more client");

				String delete= " delete from tblClientType"
				             + " where  ID = " + ID;

			 	try{
				  DatabaseManager.executeUpdate("db_statement", delete);
				  // Keeps the page counters in step with the smaller data set, so the record label
				  // and paging offsets account for the removed record.
				  lastRecordSetRow--;
				  numCurrentSetRows--;
 				} catch (SQLException ex) {
		 				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"  + ex.getErrorCode());
				} catch (Exception ex) {
					throw ex;
			 	}
 			}
		}catch(Exception e){
	 			throw e;
		}

		// The index is removed by value, because remove is given an Integer object, and higher
		// indices then shift down by one to follow the removed row.
		if(modifiedRows.indexOf(rowId)>=0)
			modifiedRows.remove(new Integer(rowId));

		int row;
		for(int i=0; i<modifiedRows.size(); i++){
		  row = modifiedRows.elementAt(i);
  		if(row>rowId)
	  		modifiedRows.setElementAt(new Integer(row-1), i);
  	}

  	rows.removeElementAt(rowId);
  	keys.removeElementAt(rowId);

		// A row-deleted event, unlike a null event, leaves the table's columns and their setup in
		// place.
		fireTableRowsDeleted(rowId, rowId);

	}

 	/**
 	 * Writes each row listed in modifiedRows as an update or an insert, then clears the list. A
 	 * row with no name throws; statements already run for earlier rows stay applied, and the list
 	 * is kept.
 	 */
 	public void save() throws Exception {

		String saveStatement = new String();

		int rowId;
		for(int row=0; row<modifiedRows.size(); row++){

 		  	rowId = modifiedRows.elementAt(row);

			// Check that name has been entered.

			if(getValueAt(rowId, 0)==null || ((String)getValueAt(rowId, 0)).equals(""))
 				throw new Exception("Enter a client type name");

			String name = (String)getValueAt(rowId, 0);
			if(name!=null) name = "'" +  StringManager.SQLStringFormat(name.trim())  + "'";

 	 		long ID = 0;

			try{

				// A row whose ID is already in the table is updated in place by that ID.
				if(checkDBRow(rowId)){
					ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					saveStatement = " update tblClientType"
 				 	 		      + " set    Name = " + name
 				 	 		      + " where\t ID = " + ID;
 			 	   try{
 					  DatabaseManager.executeUpdate("db_statement", saveStatement);
					 } catch (SQLException ex) {
					 			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"  + ex.getErrorCode());
					 } catch (Exception ex) {
							throw ex;
 				   }

 				} else {

					try{
 			 			// A new row gets its ID from IDGenerator, and the ID is stored in keys
 			 			// before the insert so that later saves and deletes treat the row as a
 			 			// database row.
 			 			ID = IDGenerator.getID("tblClientType", "ID");
 			 			setKeyValueAt(new Long(ID), rowId, 0);
 			 		} catch (Exception e) {
 				 		throw e;
 			 		}

 					saveStatement =   " insert into tblClientType"
            		 	 		      + "   (ID,"
               	         + "    Name)"
            		 	 		      + " values (" + ID
		                      + "," + name
		                      + ")";

			        try{
					  DatabaseManager.executeUpdate("db_statement", saveStatement);
					 } catch (SQLException ex) {
					 			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"  + ex.getErrorCode());
					 } catch (Exception ex) {
							throw ex;
 				   }
 				}

			}catch(Exception e){
					throw e;
			}
		}

		modifiedRows = new Vector<>();

	}

	/**
	 * Returns false without querying when the key is null, as it is for rows added by addRow;
	 * otherwise it returns true only if tblClientType has that ID. It shares the resultSet field
	 * with the paging code.
	 */
	private boolean checkDBRow(int rowId) throws Exception{

		boolean DBrecord = false;

 		if(getKeyValueAt(rowId, 0)!=null) {
 		long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
 			try{
 				String query =  " select 0"
               + " from   tblClientType"
               + " where  ID = " + ID;
				resultSet =  DatabaseManager.executeQuery("db_statement", query);
				if(resultSet.next()) DBrecord = true;
				resultSet.close();
 			} catch (SQLException ex) {
		 				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"  + ex.getErrorCode());
		 	} catch (Exception ex) {
					throw ex;
		 	}
		}

		return DBrecord;

	}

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
	 * Returns numRecords, the total from the count query, which the record label shows after "of".
	 */
	public int getNumRecordSetRows(){
		return numRecords;
  	}

	public boolean getEndOfRecords(){
  	return endOfRecords;
  }
  
	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return rows.size();
	}

	public String getColumnName(int column) {
  if (columnNames[column] != null)
			return columnNames[column];
  else
    return "";
  }

 	/**
 	 * Column 0, the only column, holds names as Strings.
 	 */
 	public Class getColumnClass(int column) {

   	if(column==0)
      return String.class;
    else
      return Object.class;

 	}

	public boolean isCellEditable(int row, int column) {

    return true;

	}

	public Object getValueAt(int aRow, int aColumn) {

		Vector<Object>row = rows.elementAt(aRow);
		return row.elementAt(aColumn);

	}

	public Object getKeyValueAt(int aRow, int aColumn) {

		Vector<Object>key = keys.elementAt(aRow);
		return key.elementAt(aColumn);

	}

	/**
	 * Records the row index once in modifiedRows, then fires a single-cell update, which repaints
	 * that cell without rebuilding the columns.
	 */
	public void setValueAt(Object value, int row, int column){

		if(modifiedRows.indexOf(row)<0)
  		modifiedRows.addElement(new Integer(row));

		Vector<Object>dataRow = rows.elementAt(row);
		dataRow.setElementAt(value, column);

		fireTableCellUpdated(row, column);

	}
	
	/**
	 * Keys are not shown in the table, so no event is fired and the row is not marked as modified.
	 */
	public void setKeyValueAt(Object value, int row, int column){

		Vector<Object>keyRow = keys.elementAt(row);
		keyRow.setElementAt(value, column);

	}

	public boolean modified(){
  	if(modifiedRows.isEmpty())
    	return false;
    else
	  	return true;
  }

 }

}
