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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class RoomUsage extends javax.swing.JPanel {

    /** main table model */
	private RoomUsageModel roomUsageModel = new RoomUsageModel();

	/** table */
	private JTable roomUsageTable = new JTable(roomUsageModel);

	/** table scroll pane */
	private JScrollPane roomUsageTableScrollPane = new JScrollPane(roomUsageTable);

	/** navigation back button */
	private JButton navigateBack;

	/** navigation forward button */
	private JButton navigateForward;

	/** navigation label */
	private JLabel navigateLabel = new JLabel();

	/** sort column */
	private int sortColumn = 0;

	/** sort direction */
	private String sortDirection = "asc";


    /**
     * Constructor
     *
     */
	RoomUsage() {

		// Create a scrollable results table
		resultsTable();

		// Create the navigation panel
		javax.swing.JPanel navigationPanel = setupNavigationPanel();


        /*
         * tie it altogether
         */

		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		detailBox.add(roomUsageTableScrollPane);
		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		this.add(workBox);

	} // end contructor


    /**
     * Setup a scrollable results table
     *
     */
	private void resultsTable() {
		// The table shows a single column, so a fixed viewport size is enough to frame it.
		roomUsageTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
		setColumnSizes();
		setColumnCells();

		roomUsageTable.setShowHorizontalLines(false);

		/*
		 * Override the default mouse listener for the column headers
		 * to allow for column sorting
 		 */

		JTableHeader th = roomUsageTable.getTableHeader();
		// A single click on a header re-runs the query sorted by that column. Clicking the current
		// sort column flips between "asc" and "desc", and clicking any other column starts at
		// "asc". Clicks that fall outside every column give -1 and are ignored.
		th.addMouseListener(new MouseAdapter() {
		   public void mouseClicked(MouseEvent e) {
			   TableColumnModel columnModel = roomUsageTable.getColumnModel();
			   int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			   int column = roomUsageTable.convertColumnIndexToModel(viewColumn);
			   if (e.getClickCount() == 1 && column != -1) {
				   if (column == sortColumn) {
 					   if (sortDirection.equals("asc")) {
						   sortDirection = "desc";
 					   } else {
						   sortDirection = "asc";
					   }
				   } else {
					   sortDirection = "asc";
				   }
				   // This must be set after the direction check above, because that check compares
				   // the clicked column against the previous sort column.
				   sortColumn = column;
				   find(); //re-query
			   }
		   }
		});
	} // end resultsTable


    /**
     * Setup navigation panel
     *
     * @return navigation panel
     */
	private javax.swing.JPanel setupNavigationPanel() {
        
		// navigation
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		// navigation label settings
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// navigate back action
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// The model may return without changing anything, either when it is already on
					// the first set or when saveModifications declines. The button states are
					// still recomputed from the model's counters afterwards.
					roomUsageModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					// This assumes the reloaded set has at least one row.
					roomUsageTable.addRowSelectionInterval(0,0);
					roomUsageTable.requestFocus();
					// The first set always starts at row 1, so Back is disabled there. Forward
					// follows the end-of-records flag set while loading.
					if (roomUsageModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (roomUsageModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch(Exception e) {
					JOptionPane.showMessageDialog(Params.frame,
						e.getMessage(),
						"Error",
						JOptionPane.ERROR_MESSAGE);
				}
			}
		}); // end navigate back action

		// navigate forward action
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// The model may return without reloading, either when the end is already
					// reached or when saveModifications declines.
					roomUsageModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					roomUsageTable.addRowSelectionInterval(0,0);
					roomUsageTable.requestFocus();
					if (roomUsageModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (roomUsageModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch(Exception e) {
					JOptionPane.showMessageDialog(Params.frame,
						e.getMessage(),
						"Error",
						JOptionPane.ERROR_MESSAGE);
				}
			}
		}); // end navigate forward action

		// navigation panel
		javax.swing.JPanel navLabelPanel = new javax.swing.JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);
		javax.swing.JPanel navButtonPanel = new javax.swing.JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		javax.swing.JPanel navPanel = new javax.swing.JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	} // end setupNavigationPanel


    /**
     * Set column widths, etc
     *
     */
	private void setColumnSizes() {

		TableColumn column = null;
        // Only column 0 exists, because the model has a single column name.
        column = roomUsageTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);

	} // end setColumnSizes


    /**
     * Set up column cell types
     *
     */
	private void setColumnCells() {

		// set header renderer
  	    TableCellRenderer headerRenderer = roomUsageTable.getTableHeader().getDefaultRenderer();
        // The header renderer is adjusted only when it is a DefaultTableCellRenderer. Any other
        // renderer is left untouched.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
           ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Room Usages");
           ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }


		// RoomUsage column
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Room usage name");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		roomUsageTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		TextField roomUsage = new TextField();
		roomUsage.setFont(roomUsage.getFont().deriveFont(11.0F));
		CellEditor editor = new CellEditor(roomUsage);
		// Editing starts on one click rather than the default double click.
		editor.setClickCountToStart(1);
		roomUsageTable.getColumnModel().getColumn(0).setCellEditor(editor);

	} // end setColumnCells


    /**
     * Scroll a row to visible in a table
     *
     * @param row row
     */
    private void scrollRowToVisible(int row) {
		JViewport viewport = roomUsageTableScrollPane.getViewport();
		// The cell rectangle is taken with spacing included. Its top-left corner becomes the
		// viewport origin, so the row is placed at the top of the view rather than just brought
		// into view.
		Rectangle rect = roomUsageTable.getCellRect(row, 0, true);

		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	} // end scrollRowToVisible


    /**
     * Edit a cell in a row
     *
     * @param row row
     * @param col column
     */
    private void editCell(final int row, final int col) {

		// Editing is deferred to the event queue so that the new row, its selection and the scroll
		// are all in place before the editor opens. The cast assumes the column's editor is a
		// DefaultCellEditor.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				roomUsageTable.editCellAt(row, col);
				roomUsageTable.requestFocus();
				((DefaultCellEditor)roomUsageTable.getCellEditor(row, col)).getComponent().requestFocus();
			}
		});
	} // end editCell


    // Exposed Functions


	/**
	 * Initialise the table
	 *
	 */
	public void init() {
		find();
	} // end init


	/**
	 * Clear tabbed pane panel
	 */
	public void clear() {
		roomUsageModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	} // end clear


	/**
	 * Find all records that satisfy search criteria
	 *
	 */
	public void find() {
		// A wait cursor is set on the frame, this panel and the header so that further sort clicks
		// are discouraged during the query. All three are restored at the end, even when the query
		// fails, because the exception is caught here.
		Params.frame.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		roomUsageTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

		try {
			roomUsageModel.executeQuery();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(Params.frame,
				e.getMessage(),
				"Error",
				JOptionPane.ERROR_MESSAGE);
 		}

		// format the table accordingly
  		setColumnSizes();
 		setColumnCells();

		// reset the navigation buttons
	    if (roomUsageModel.getRowCount() < 1) {
  			roomUsageModel.clear();
   			roomUsageModel.clear();
   			setColumnSizes();
 			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			roomUsageTable.addRowSelectionInterval(0,0);
 			roomUsageTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A fresh query always starts on the first set, so Back is off. Forward is only
			// switched on here and is never disabled by this branch.
			navigateBack.setEnabled(false);
			if (!roomUsageModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		roomUsageTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	} // end find


	/**
	 * Add a new RoomUsage to this panel
	 *
	 */
	public void add() {
		// if edit in progress, stop
		if (roomUsageTable.isEditing()) {
			((DefaultCellEditor)roomUsageTable.getCellEditor()).stopCellEditing();
		}
 		// Get current selection row (default to row 0)
		int rowId = 0;
		// The new row goes directly below the selected row, or at the top when nothing is
		// selected.
		if (roomUsageTable.getSelectedRowCount() > 0) {
			rowId = roomUsageTable.getSelectedRow();
			rowId++;
		}
		// Add a new row
		roomUsageModel.addRow(rowId);

		// format the row accordingly
		setColumnSizes();
		setColumnCells();

		// Set it to be selected
		roomUsageTable.addRowSelectionInterval(rowId, rowId);

		// Scroll the row to a viewable position
		scrollRowToVisible(rowId);

		// Edit the first (Name) cell
		editCell(rowId, 0);
	} // end add


	/**
	 * Save the modified rows of the table
	 *
	 * @exception Exception exception
	 */
	public void save() throws Exception {

		// if edit in progress, stop
		if (roomUsageTable.isEditing()) {
			((DefaultCellEditor)roomUsageTable.getCellEditor()).stopCellEditing();
		}
		try {
			roomUsageModel.save();
		} catch (Exception e) {
			// On failure, the model keeps its modified-row list, so the same rows are tried again
			// on the next save.
			throw(e);
		}
    	setColumnSizes();
     	setColumnCells();
	} // end save


	/**
	 * Delete RoomUsage
	 *
	 * @exception Exception exception
	 */
	public void delete() throws Exception {
		// if edit in progress, stop
		if (roomUsageTable.isEditing()) {
			((DefaultCellEditor)roomUsageTable.getCellEditor()).stopCellEditing();
		}
 		// Get current selection row (default to row 0)
		int rowId = 0;
		if (roomUsageTable.getSelectedRowCount() > 0) {
			// We have selected rows
			rowId = roomUsageTable.getSelectedRow();
			// Get an array of selected rows and process
			// Do these in a reverse manner, so as to keep the
			// row ids consistent
			int[] selectRows = roomUsageTable.getSelectedRows();
			// Deleting from the highest selected index down keeps the lower indices in selectRows
			// valid, because each removal only shifts the rows below it.
			for (int i = (roomUsageTable.getSelectedRowCount()-1); i >= 0; i--) {
				rowId = selectRows[i];
				// Delete it from the model
				try {
					roomUsageModel.deleteRow(rowId);
				} catch (Exception e) {
					throw(e);
				}
				// Set focus on remaining row
				if (roomUsageModel.getRowCount() > 0) {
					roomUsageTable.clearSelection();
					// After each deletion the selection moves to the row just above the removed
					// one, or to row 0 when the first row was removed.
					if (rowId == 0) {
						roomUsageTable.addRowSelectionInterval(0,0);
					} else {
						roomUsageTable.addRowSelectionInterval(rowId-1, rowId-1);
					}
				}
			}
		} else {
			// A delete with nothing selected is reported as an error rather than ignored.
			throw(new Exception("No Row Selected"));
		}
	} // end delete


	/**
	 * Check if table is modified
	 *
	 * @return true if table has been modified.
	 */
	public boolean modified() {
		return (roomUsageModel.modified());
	} // end modified


/* ----------------------------------------------------------------------------- */


	/**
	 * Table model for Display
	 *
	 */
  	class RoomUsageModel extends AbstractTableModel {

		/** select query statement */
  		String query;

		/** count query statement */
  		String countQuery;

		/** results set */
		ResultSet resultSet;

   		/** column headers */
		String[] columnNames = { "Room Usage" };

		/** rows */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		/** keys */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

  		/** modified rows */
		Vector<Integer> modifiedRows = new Vector<Integer>();

  		/** indicates if end of records reached */
		boolean endOfRecords = false;

  		/** indicates the first row of the record set */
		int firstRecordSetRow = 1;

  		/** indicates the last row of a record set */
		int lastRecordSetRow = 0;

   		/** indicates the total number of records */
		int numRecords = 0;

  		/** indicates the number of current records */
		int numCurrentSetRows = 0;

  		/** indicates the number of records per record set */
		int numRecordSetRows = 50;


		public RoomUsageModel() {
		} // end constructor


		/**
		 * Execute the data query
		 *
		 * @exception Exception exception
		 */
		public void executeQuery() throws Exception {
			String whereClause = null;

			// Only ID and Name are read. ID goes into the hidden keys vector and Name into the
			// visible rows, at matching indices.
			query = " select ID, " +
					"       Name " +
					"from   tblRoomUsage";
			countQuery = " select count(*) " +
						 "from   tblRoomUsage";

           	// Sort on column
		   	if (sortColumn == 0) { // Name
		    	// sortDirection is only ever "asc" or "desc", set by the header listener, and it
		    	// is appended directly to the SQL.
		    	query = query + " order by Name " + sortDirection;
		  	}

			try {
				// A failed count is shown to the user but does not stop the query. The total in
				// the label then keeps its previous value.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame,
				   ex.getMessage(),
				   "Error",
				   JOptionPane.ERROR_MESSAGE);
			}

			// The paging counters must be reset before nextRecordSet. With lastRecordSetRow at 0
			// it skips nothing and loads rows 1 to 50.
			firstRecordSetRow = 1; // reset for a new query
			lastRecordSetRow = 0;// reset for a new query
			endOfRecords = false;// reset for a new query
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw(e);
			}
		} // end executequery


		/**
		 * Get the number of records satisfying the search criteria
		 */
	 	public void getNumRecords() throws Exception {

			try {
				resultSet = DatabaseManager.executeQuery("db_statement",countQuery); // execute the statement
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
  				resultSet.close();
			} catch (SQLException ex) {
			   	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
 		   	} catch (Exception ex) {
			  	throw(ex);
		   	}

		} // end getNumRecords


		/**
		 * Go to the next record set
		 *
		 */
	 	public void nextRecordSet() throws Exception {

			// if already at end, get out
			if (endOfRecords) {
				return;
 			}
			// check for any data changes and save if necessary
			if (!Params.navigation.saveModifications()) {
				return;
			}

			// reset our vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = DatabaseManager.executeQuery("db_statement",query); // execute the statement
			} catch (SQLException ex) {
			 	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
 		   	} catch (Exception ex) {
			   	throw(ex);
	  		}

			// position our resultset to the first required record
			// if we're not at the beginning
			if (lastRecordSetRow > 0) {
		  		// The result set is forward only in use here, so it is advanced past every row
		  		// already shown. When this loop ends, firstRecordSetRow is lastRecordSetRow + 1;
		  		// for example, after rows 1 to 50, it skips 50 rows and the next set starts at 51.
		  		for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow++) {
		   			resultSet.next(); // may make sense to use absolute() for a scrollable resultset
		 	  	}
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw(e);
			}

  			resultSet.close(); // close our result set
		} // end nextRecordSet


		/**
		 * Go to the previous record set
		 *
 		 */
	 	public void previousRecordSet() throws Exception {

			// if already at beginning, get out
			if (firstRecordSetRow == 1) {
				return;
 			}
			// check for any data changes and save if necessary
			if (!Params.navigation.saveModifications()) {
				return;
			}

			// reset our vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = DatabaseManager.executeQuery("db_statement",query); // execute the statement
			} catch (SQLException ex) {
			 	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
           	} catch (Exception ex) {
		       	throw(ex);
		   	}

			// position our resultset to the first required record
			// if we're not at the beginning
			if (firstRecordSetRow > 1) {
				// This is the only place that clears endOfRecords, apart from a new query.
				endOfRecords = false; // we now know we're not at the end
				firstRecordSetRow = 1;
				// The rows to skip are the current page plus one full page before it. For example,
				// showing 101 to 150 (last 150, current 50) skips 150 - 100 = 50 rows and starts
				// at 51. Showing a short final page of 101 to 120 (last 120, current 20) also
				// skips 120 - 70 = 50 rows.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next(); // may make sense to use absolute() for a scrollable resultset
					firstRecordSetRow++;
				}
				// lastRecordSetRow is rewound to the row before the new first row, because
				// loadRecordSet adds one for every row it reads. In the example above it becomes
				// 50, then 100 after loading.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			try {
  				loadRecordSet();
  			} catch (Exception e) {
	  			throw(e);
			}

  			resultSet.close(); // close our result set
		} // end previousRecordSet


		/**
		 * Load the record set data
		 *
		 */
		private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;
   			// At most numRecordSetRows rows (50) are read per page. endOfRecords is set when
   			// next() finds no row inside this loop, or when no row follows a full page.
   			for (int row = 0 ; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
		   		}
				// variable declarations
				long ID;
				String name;

				// Get object values
				ID = resultSet.getLong(1);
				// Names are trimmed on load, and a null name stays null.
				name = resultSet.getString(2); if (name != null) { name = name.trim(); }

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
   			}
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
      		try {
      			fireTableChanged(null); // notify everyone that we have a new table.
      		} catch (Exception e) {}

			// getNumRecordSetRows returns numRecords, the total from the count query, not the page
			// size.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
  		} // end loadRecordSet


		/**
		 * Clear the Table
		 *
		 */
  		public void clear() {
			// reset our vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
  			modifiedRows = new Vector<Integer>();

      		try {
      			fireTableChanged(null); // notify everyone that we have a new table.
      		} catch (Exception e) {}
		} // end clear


		/**
		 * Add rows
		 *
		 * @param rowId row id
   		 */
  		public void addRow(int rowId) {

			// check modified row vector before adding as well
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row+1),i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null); // Name
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			// A null key marks the row as never saved. checkDBRow and save use it to choose
			// between insert and update.
			newKey.addElement(null); // ID
			keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}

      		try {
      			fireTableChanged(null); // notify everyone that we have a new table.
      		} catch (Exception e) {}
		} // end addRow


		/**
		 * Delete RoomUsage
		 *
		 * @param rowId row id
   		 */
   		public void deleteRow(int rowId) throws Exception {
   			String query;
   			String delete;
			boolean assigned;

			try { // Check if we are a retrieved row
				// Rows with no stored key, or whose ID is no longer in tblRoomUsage, are removed
				// from the table only, without touching the database.
				if (checkDBRow(rowId)) {
					long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					String name = (String)getValueAt(rowId, 0); if (name != null) { name = name.trim(); }

					assigned = false;
					query = " select 0" +
							" from   tblEventVenueFunctionRoom" +
							" where  RoomUsageID = " + ID;
					try {
						resultSet = DatabaseManager.executeQuery("db_statement",query); // execute the statement
						if (resultSet.next()) {
							assigned = true;
						}
  						resultSet.close();
					} catch (SQLException ex) {
			   			throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
 		   			} catch (Exception ex) {
			   			throw(ex);
		   			}
					// A room usage still referenced by tblVenueFunctionRoom is not deleted. The
					// exception leaves both the row and modifiedRows unchanged.
					if (assigned) {
						throw new Exception("Room usage '" + name + "' has been assigned to one or more venue function room");
					}
					// delete if we get this far
					delete = " delete from tblRoomUsage where  ID = " + ID;
					try {
						DatabaseManager.executeUpdate("db_statement",delete); // execute the statement
						lastRecordSetRow--;
						numCurrentSetRows--;
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
 		   			} catch (Exception ex) {
			  			throw(ex);
		   			}
				}
			} catch (Exception e) {
				throw(e);
			}

  			// The deleted row's own entry is removed first. Then every later index moves up by one
  			// to match the removal from rows and keys.
  			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row-1),i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

   			fireTableRowsDeleted(rowId,rowId);
		} // end deleteRow


		/**
		 * Save data
		 *
   		 */
  		public void save() throws Exception {
			String saveStatement = "";
  			String name;
			long ID;

  			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				// Empty or null names stop the whole save at the first offending row. Rows saved
				// before it stay saved and remain in modifiedRows.
				if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Enter a room usage name");
				}
				name = (String)getValueAt(rowId, 0); if (name != null) { name = "'" + StringManager.SQLStringFormat(name.trim()) + "'"; }

				try {
					ID = 0;
					// A key alone does not imply a stored row. The database is checked, so a key
					// whose record has disappeared is inserted again.
					if (checkDBRow(rowId)) {
						// we're an existing row
						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
						saveStatement = " update tblRoomUsage" +
										" set    Name = " + name +
 										" where\t ID = " + ID;
						try {
 							DatabaseManager.executeUpdate("db_statement",saveStatement); // execute the statement
						} catch (SQLException ex) {
				  			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
 		  			} catch (Exception ex) {
			 				throw(ex);
		  			}
					} else {
						// we're a new row, generate the ID
						try {
							ID = IDGenerator.getID("tblRoomUsage", "ID");
							// The generated ID is stored in the key before the insert. If the
							// insert then fails, a retry sees a key and looks it up in the
							// database.
							setKeyValueAt(new Long(ID), rowId, 0);
						} catch (Exception e) {
							throw(e);
						}
 						saveStatement = " insert into tblRoomUsage" +
										"   (ID," +
										"    Name)" +
										" values (" + ID + "," +
										name + ")";

						try {
							DatabaseManager.executeUpdate("db_statement",saveStatement); // execute the statement
						} catch (SQLException ex) {
				  			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
 		  			} catch (Exception ex) {
							throw(ex);
		  				}

 					}
   				} catch(Exception e) {
 					throw(e);
				}

			} // end modified rows
			// The list is cleared only after every modified row has been written, so any exception
			// above leaves it intact.
			modifiedRows = new Vector<Integer>();
		} // end save


		/**
		 * Query the db to see if a row exists
		 *
		 * @param rowId row id
 		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;

			// A null key means the row was added locally and has no database record to look for.
			if (getKeyValueAt(rowId, 0) != null) { // if false we're an insert row
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try {
					String query = " select 0" +
							" from   tblRoomUsage" +
							" where  ID = " + ID;
					resultSet = DatabaseManager.executeQuery("db_statement",query); // execute the statement
					if (resultSet.next()) {
						DBrecord = true;
					}
  					resultSet.close();
				} catch (SQLException ex) {
			   		throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
 		   		} catch (Exception ex) {
			  		throw(ex);
		   		}
			}
			return DBrecord;
		} // end checkDBRow


		/**
		 * Return the first row of the record set
		 *
		 * @return first row of the record set
   		 */
 		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}


		/**
		 * Return the last row of the record set
		 *
		 * @return last row of the record set
   		 */
 		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}


		/**
		 * Return the number of rows in the current record set
		 *
		 * @return num of current set rows
   		 */
  		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}


		/**
		 * Return the number of rows satisfying search criteria
		 *
		 * @return num record set rows
   		 */
 		public int getNumRecordSetRows() {
			return numRecords;
		}


		/**
		 * Indicates the end of the recordset
		 *
		 * @return if end of records
   		 */
  		public boolean getEndOfRecords() {
			return endOfRecords;
		}


		/**
		 * Get column count
		 *
		 * @return column count
   		 */
		public int getColumnCount() {
			return columnNames.length;
		} // end getColumnCount


		/**
		 * Get row count
		 *
		 * @return row count
   		 */
		public int getRowCount() {
			return rows.size();
		} // end getRowCount


		/**
		 * Get column name for column
		 *
		 * @param    column	column
		 * @return column name
   		 */
		public String getColumnName(int column) {
			// A missing header name shows as an empty string rather than null.
			if (columnNames[column] != null) {
				return columnNames[column];
 			} else {
 			 	return "";
			}
		} // end getColumnName


		/**
		 * Get column type
		 *
		 * @param    column	column
		 * @return column class
   		 */
		public Class getColumnClass(int column) {
			switch (column) {
				case 0: return String.class;
				default: return Object.class;
			}
		} // end getColumnClass


		/**
		 * Is the cell editable - they all are
		 *
		 * @param 	row	row
		 * @param 	column	column
		 * @return is editable
   		 */
		public boolean isCellEditable(int row, int column) {
			return true;
    	} // end isCellEditable


		/**
		 * Get the value of a cell in the row, defined by column
		 *
		 * @param    aRow	row
		 * @param    aColumn	column
		 * @return cell value
   		 */
   		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		} // end getValueAt


		/**
		 * Get the value of a key cell in the row, defined by column
		 *
		 * @param    aRow	row
		 * @param    aColumn	column
		 * @return key value
   		 */
   		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		} // end getKeyValueAt


		/**
		 * Set the value of the cell in the row, defined by column
		 *
		 * @param    obj the value to set
		 * @param    row	row
		 * @param    column	column
   		 */
		public void setValueAt(Object obj, int row, int column) {

			// Each row index is recorded once, however many times the row is edited.
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}

	 		Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(obj, column);

			fireTableCellUpdated(row, column);
		} // end setValueAt


		/**
		 * Set the value of a key cell in the row, defined by column
		 *
		 * @param    value the value to set
		 * @param    row	row
		 * @param    column	column
 		 */
   		public void setKeyValueAt(Object value, int row, int column) {
	 		Vector<Object> keyrow = keys.elementAt(row);
			keyrow.setElementAt(value, column);
		} // end setKeyValueAt


		/**
		 * Modified
		 *
		 * @return if we've been modified
   		 */
  		public boolean modified() {
			if (!modifiedRows.isEmpty()) {
				return true;
			}
			return false;
		} // end modified

	} // end RoomUsageModel


} // end RoomUsage
