/*
 * Shows the rows of tblContactCategory in a one-column editable JTable, loaded fifty at a time
 * with back and forward buttons and a "Records x to y [of n]" label, and writes added, edited and
 * deleted rows back to the database. The panel's public methods drive the inner table model, which
 * holds the current set of names, a parallel list of database IDs and the indexes of rows awaiting
 * save. Header clicks change the sort fields that the model reads when it builds its query. The
 * panel re-applies column width, renderer and editor after each call that can replace the model's
 * data.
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ContactCategory extends javax.swing.JPanel {

	private ContactCategoryModel contactCategoryModel = new ContactCategoryModel();
	private JTable contactCategoryTable = new JTable(contactCategoryModel);
	private JScrollPane contactCategoryTableScrollPane = new JScrollPane(contactCategoryTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column last used for ordering; the model has a single column, so header clicks can
	 * only set it to 0, which executeQuery turns into an order by on Name.
	 */
	private int sortColumn = 0;
	/**
	 * Either "asc" or "desc"; executeQuery appends it as it stands to the order-by clause.
	 */
	private String sortDirection = "asc";

	ContactCategory() {
		resultsTable();

		javax.swing.JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		detailBox.add(contactCategoryTableScrollPane);
		navigationBox.add(navigationPanel);
		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);
	}

	private void resultsTable() {
		contactCategoryTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
		setColumnSizes();
		setColumnCells();
		contactCategoryTable.setShowHorizontalLines(false);
		JTableHeader th = contactCategoryTable.getTableHeader();
		// A single click toggles the direction when it hits the current sort column and otherwise
		// restarts at ascending, then reloads. Example: with sortColumn 0 and "asc", the first
		// click on the header gives "desc" and a second gives "asc" again.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = contactCategoryTable.getColumnModel();
				// A click past the last column gives -1, which convertColumnIndexToModel passes
				// through, so the check below ignores it.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = contactCategoryTable.convertColumnIndexToModel(viewColumn);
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
					sortColumn = column;
					// find re-runs the query from the first record, so the paging position is lost
					// on each sort change.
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
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both buttons start disabled; find and the paging handlers enable them from the model's
		// position.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// The wait cursor is set on the button only and is reset once the model call
					// returns.
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					contactCategoryModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// Loading a set fires a full table change, which makes JTable rebuild its
					// columns and drop its selection, so width, renderer, editor and the first-row
					// selection are applied again here.
					setColumnSizes();
					setColumnCells();
					contactCategoryTable.addRowSelectionInterval(0, 0);
					contactCategoryTable.requestFocus();
					// firstRecordSetRow is 1 only when the loaded set begins at the first record,
					// so back stays disabled there.
					if (contactCategoryModel.getFirstRecordSetRow() == 1) {// first records
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (contactCategoryModel.getEndOfRecords()) {// last records
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Same sequence as the back handler, but advancing; if nextRecordSet returns
					// early because the end was reached or saving was declined, the current rows
					// stay and only the selection and buttons are recomputed.
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					contactCategoryModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					contactCategoryTable.addRowSelectionInterval(0, 0);
					contactCategoryTable.requestFocus();
					if (contactCategoryModel.getFirstRecordSetRow() == 1) {// first records
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (contactCategoryModel.getEndOfRecords()) {// last records
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		javax.swing.JPanel navLabelPanel = new javax.swing.JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);
		javax.swing.JPanel navButtonPanel = new javax.swing.JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		javax.swing.JPanel navPanel = new javax.swing.JPanel();
		// Two equal grid cells put the record label in the left half and the buttons in the right
		// half.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	private void setColumnSizes() {
		TableColumn column = null;
		column = contactCategoryTable.getColumnModel().getColumn(0); // Category
		column.setPreferredWidth(250);
	}

	private void setColumnCells() {
		// The header renderer is shared by all header cells; the instanceof guard skips styling
		// when the look and feel supplies another renderer type.
		TableCellRenderer headerRenderer = contactCategoryTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Supplier Categories");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Supplier category");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		contactCategoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// A fresh text field and editor are built on each call because the column they attach to
		// is recreated whenever the model fires a full table change.
		TextField contactCategory = new TextField();
		contactCategory.setFont(contactCategory.getFont().deriveFont(11f));
		CellEditor editor = new CellEditor(contactCategory);
		// One click starts editing instead of the default double click.
		editor.setClickCountToStart(1);
		contactCategoryTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	private void scrollRowToVisible(int row) {
		// Scrolls by placing the row's cell rectangle origin at the viewport's top-left, then
		// repaints the main frame.
		JViewport viewport = contactCategoryTableScrollPane.getViewport();
		Rectangle rect = contactCategoryTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	private void editCell(int row, int column) {
		// The edit starts on a later event-queue turn, after the selection and scroll made by add
		// are in place; focus then goes to the editor component so typing goes straight into the
		// cell.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				contactCategoryTable.editCellAt(row, column);
				contactCategoryTable.requestFocus();
				((DefaultCellEditor) contactCategoryTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	public void init() {
		find();
	}

	public void clear() {
		// Empties the model and hides the navigation controls; the model's paging counters are
		// left as they are until the next find.
		contactCategoryModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	public void find() {
		// Wait cursors go on the frame, panel and header and are reset at the end even when the
		// query fails, because that failure is caught and shown rather than rethrown.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		contactCategoryTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			contactCategoryModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// An empty result or a failed query leaves no rows, so the navigation is hidden and a
		// status message is shown instead.
		if (contactCategoryModel.getRowCount() < 1) {
			contactCategoryModel.clear();
			contactCategoryModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			// Selection is set after the column setup because the model's full table change clears
			// it.
			contactCategoryTable.addRowSelectionInterval(0, 0);
			contactCategoryTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// find starts from the first record, so back is disabled; forward is enabled only when
			// the model saw more rows past this set.
			navigateBack.setEnabled(false);
			if (!contactCategoryModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		contactCategoryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void add() {
		// Any open edit is committed first so its value reaches the model's setValueAt before row
		// indexes shift.
		if (contactCategoryTable.isEditing()) {
			((DefaultCellEditor) contactCategoryTable.getCellEditor()).stopCellEditing();
		}
		// The new row goes just below the selected row, or at the top when nothing is selected.
		// Example: with row 4 selected, the blank row is inserted at index 5 and edited there.
		int rowId = 0;
		if (contactCategoryTable.getSelectedRowCount() > 0) {
			rowId = contactCategoryTable.getSelectedRow();
			rowId++;
		}
		contactCategoryModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		contactCategoryTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	public void save() throws Exception {
		// A pending edit is committed first so the typed value is part of the save; model errors
		// pass to the caller.
		if (contactCategoryTable.isEditing()) {
			((DefaultCellEditor) contactCategoryTable.getCellEditor()).stopCellEditing();
		}
		try {
			contactCategoryModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	public void delete() throws Exception {
		if (contactCategoryTable.isEditing()) {
			((DefaultCellEditor) contactCategoryTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if (contactCategoryTable.getSelectedRowCount() > 0) {
			rowId = contactCategoryTable.getSelectedRow();
			// Selected rows are removed from the highest index down so each lower index stays
			// valid after earlier removals. Example: with rows 1 and 3 selected, row 3 is deleted,
			// then row 1.
			int[] selectRows = contactCategoryTable.getSelectedRows();
			for (int i = contactCategoryTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				// A failure stops the loop and propagates; rows already deleted stay deleted.
				try {
					contactCategoryModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each removal the row above the deleted one is selected, or row 0 when the
				// first row went; with no rows left nothing is selected.
				if (contactCategoryModel.getRowCount() > 0) {
					contactCategoryTable.clearSelection();
					if (rowId == 0) {
						contactCategoryTable.addRowSelectionInterval(0, 0);
					} else {
						contactCategoryTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		} else {
			// With no selection, delete reports an error rather than doing nothing.
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified() {
		return contactCategoryModel.modified();
	}

	/**
	 * Holds one page of the query result: rows carries the displayed names and keys the matching
	 * database IDs at the same indexes, while modifiedRows lists indexes of rows added or edited
	 * since the last load or save.
	 */
	class ContactCategoryModel extends AbstractTableModel {
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames = { "Supplier Category" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * 1-based position of the first record in the current set; lastRecordSetRow is the
		 * position of the last record loaded, so the second full set reads 51 to 100.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		/**
		 * Total row count from countQuery, shown as the [of n] part of the label.
		 */
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size: at most this many rows are read per set.
		 */
		int numRecordSetRows = 50;

		public ContactCategoryModel() {
		}

		public void executeQuery() throws Exception {
			String whereClause = null;

			// The query lists every row of the table; paging is done in the client by skipping
			// rows of the result set.
			query = " select ID," + "        Name" + " from   tblContactCategory";

			countQuery = " select count(*)" + " from   tblContactCategory";

			if (sortColumn == 0) {
				query += " order by Name " + sortDirection;
			}

			try {
				// A failed count is shown but does not stop loading; numRecords keeps its previous
				// value.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Reset record set counters
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try {
				// With lastRecordSetRow reset to 0, nextRecordSet skips nothing and loads the
				// first set.
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		public void getNumRecords() throws Exception {
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
			} catch (Exception ex) {
				throw ex;
			}
		}

		public void nextRecordSet() throws Exception {
			if (endOfRecords) {
				return;
			}

			// Pending edits are offered for saving first; when that call returns false the current
			// set stays loaded and nothing is re-queried.
			if (!Params.navigation.saveModifications()) {
				return;
			}

			// The row, key and pending lists are replaced before reading, so any pending edits
			// still held are discarded.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
			} catch (Exception ex) {
				throw ex;
			}

			// Skip the rows already shown
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				// Each call re-runs the full query and steps past the lastRecordSetRow records
				// already shown, leaving firstRecordSetRow one past them. Example: after the first
				// set of 50, next is called 50 times and firstRecordSetRow ends at 51.
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) {
				return;
			}

			if (!Params.navigation.saveModifications()) {
				return;
			}

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
			} catch (Exception ex) {
				throw ex;
			}

			// Position to the start of the previous set
			if (firstRecordSetRow > 1) {
				// Stepping back means more records follow, so the end flag is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				// The target is the previous set's start: the current set's size and one page are
				// taken off lastRecordSetRow. Example: showing 51 to 80 (lastRecordSetRow 80,
				// numCurrentSetRows 30), 80 - (30 + 50) = 0, so nothing is skipped,
				// firstRecordSetRow stays 1 and lastRecordSetRow becomes 0 before records 1 to 50
				// reload.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		private void loadRecordSet() throws Exception {
			// numCurrentSetRows counts only this set, while lastRecordSetRow keeps counting on
			// from where the caller positioned it.
			numCurrentSetRows = 0;

			// Reads at most numRecordSetRows rows. endOfRecords is set when next finds no further
			// row, and a full set checks for one more row, so a set that ends exactly on the last
			// record sets it too.
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				// Column 1 is ID and column 2 is Name, matching the select list built in
				// executeQuery.
				long ID = resultSet.getLong(1);
				String name = resultSet.getString(2);
				if (name != null) {
					name = name.trim();
				}
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				// Each key row holds the ID as a Long, which checkDBRow, deleteRow and save cast
				// back.
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// JTable treats a null event as a full change: it clears the selection and, since
				// its columns are auto-created from the model, rebuilds them; exceptions from
				// listeners are swallowed.
				fireTableChanged(null); // Tell the listeners a new table has arrived.
			} catch (Exception e) {
			}
			// Example: the second full set of 120 records reads "Records 51 to 100 [of 120]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		public void clear() {
			// Clearing leaves the paging counters and endOfRecords unchanged.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null); // Tell the listeners a new table has arrived.
			} catch (Exception e) {
			}
		}

		public void addRow(int rowId) {
			// Pending indexes at or after the insertion point move down by one to follow their
			// rows. Example: pending {2, 5} with an insert at 3 gives {2, 6}, and then 3 is added
			// for the new row.
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = ((Integer) modifiedRows.elementAt(i)).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			Vector<Object> newRow = new Vector<Object>();
			// The blank row has a null name and a null key; the null key makes checkDBRow return
			// false, so save inserts it with a new ID.
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}


			try {
				fireTableChanged(null); // Tell the listeners a new table has arrived.
			} catch (Exception e) {
			}
		}

		public void deleteRow(int rowId) throws Exception {
			try {
				// Only rows found in the database are checked and deleted there; a row with no
				// key, or whose ID is no longer stored, is just dropped from the model.
				if (checkDBRow(rowId)) {
					long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
					String name = (String) getValueAt(rowId, 0);
					if (name != null) {
						name = name.trim();
					}

					// check that no supplier uses this category
					boolean assigned = false;
					// Any row in tblContactCategories that refers to this ID blocks the delete
					// with an error naming the category.
					String query = " select 0" + " from   tblContactCategories" + " where  ContactCategoryID = " + ID;
					try {
						ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
					} catch (Exception ex) {
						throw ex;
					}
					if (assigned) {
						throw new Exception("Supplier category '" + name + "' has been assigned to one or more supplier");
					}

					String delete = " delete from tblContactCategory" + " where  ID = " + ID;
					try {
						DatabaseManager.executeUpdate("db_statement", delete);
						// Counters shrink only for rows removed from the database, which keeps the
						// label range and later paging in line with the stored rows.
						lastRecordSetRow--;
						numCurrentSetRows--;
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
					} catch (Exception ex) {
						throw ex;
					}
				}
			} catch (Exception e) {
				throw e;
			}
			// The boxed Integer makes remove match by value rather than treat rowId as a position.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			// Higher pending indexes shift up by one to match the removal. Example: pending {2, 6,
			// 3} with row 3 deleted becomes {2, 5}.
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = ((Integer) modifiedRows.elementAt(i)).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A rows-deleted event does not rebuild the table columns, so no column setup is
			// re-applied after deletes.
			fireTableRowsDeleted(rowId, rowId);
		}

		public void save() throws Exception {
			String saveStatement = new String();

			// Rows are written in the order they were marked; a blank name stops the loop with an
			// error, leaving earlier rows written and the pending list intact.
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = ((Integer) modifiedRows.elementAt(row)).intValue();

				if (((String) getValueAt(rowId, 0)) == null || ((String) getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Enter an supplier category");
				}

				String name = (String) getValueAt(rowId, 0);
				if (name != null) {
					// The trimmed name goes through SQLStringFormat and is wrapped in single
					// quotes before it is placed in the statement.
					name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
				}
				long ID = 0;
				try {
					// A row found in the database is updated by ID; any other row gets an ID from
					// IDGenerator, stored in its key first so a later save of the same row becomes
					// an update.
					if (checkDBRow(rowId)) {
						ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
						saveStatement = " update tblContactCategory" + " set    Name = " + name + " where	 ID = " + ID;
						try {
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
						} catch (Exception ex) {
							throw ex;
						}
					} else {
						try {
							ID = IDGenerator.getID("tblContactCategory", "ID");
							setKeyValueAt(new Long(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
						saveStatement = " insert into tblContactCategory" + "   (ID," + "    Name)" + " values (" + ID + "," + name + ")";
						try {
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
						} catch (Exception ex) {
							throw ex;
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
			// The pending list is cleared only after every marked row was written.
			modifiedRows = new Vector<Integer>();
		}

		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			// A null key means the row was added in the view and never saved, so no query is run.
			if (getKeyValueAt(rowId, 0) != null) {
				long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
				try {
					String query = " select 0" + " from   tblContactCategory" + " where  ID = " + ID;
					resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
				} catch (Exception ex) {
					throw ex;
				}
			}
			return DBrecord;
		}

		public int getFirstRecordSetRow() {
			return this.firstRecordSetRow;
		}

		public int getLastRecordSetRow() {
			return this.lastRecordSetRow;
		}

		public int getNumCurrentSetRows() {
			return this.numCurrentSetRows;
		}

		public int getNumRecordSetRows() {
			// Returns the total count from countQuery, not the page size.
			return this.numRecords;
		}

		public boolean getEndOfRecords() {
			return this.endOfRecords;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			} else {
				return Object.class;
			}
		}

		public boolean isCellEditable(int row, int column) {
			return true;
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = (Vector<Object>) rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = (Vector<Object>) keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public void setValueAt(Object value, int row, int column) {
			// The row index is recorded once, however often the row is edited, marking it for the
			// next save.
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = (Vector<Object>) rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = (Vector<Object>) keys.elementAt(row);
			// Key changes fire no table event, since keys are not displayed.
			keyRow.setElementAt(value, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
	}
}
