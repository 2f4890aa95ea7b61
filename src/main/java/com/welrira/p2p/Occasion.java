/*
 * Shows the rows of tblOccasion in a one-column editable Swing table, 50 at a time, and writes
 * additions, edits and deletions back through DatabaseManager. The outer panel handles layout,
 * header-click sorting, the paging buttons and the add, save and delete actions. The inner
 * OccasionModel holds the current page: parallel rows and keys vectors, plus modifiedRows, the
 * indices of rows still to be saved. Paging re-runs the full query and calls next() to skip to the
 * wanted start, tracked by firstRecordSetRow and lastRecordSetRow. The model fires table-changed
 * events with a null event, which makes JTable rebuild its columns, so widths, renderers and
 * editors are re-applied after each reload.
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

class Occasion
extends javax.swing.JPanel
{
	private OccasionModel
		occasionModel = new OccasionModel();
	private JTable
		occasionTable = new JTable(occasionModel);
	private JScrollPane 
		occasionTableScrollPane = new JScrollPane(occasionTable);
	private JButton
		navigateBack,
		navigateForward;
	private JLabel
		navigateLabel = new JLabel();
	/**
	 * Model index of the column to sort by; the table has one column, so executeQuery adds an
	 * ORDER BY only when this is 0.
	 */
	private int
		sortColumn = 0;
	/**
	 * Appended as-is to the ORDER BY clause, so it must stay "asc" or "desc"; the header listener
	 * switches between the two.
	 */
	private String
		sortDirection = "asc";

	/**
	 * Builds the table first, then the navigation panel, which creates navigateBack and
	 * navigateForward; clear() and find() use those buttons, so they rely on the constructor
	 * having run. The struts leave 30 pixels above the table and 5 between the table and the
	 * paging row.
	 */
	Occasion()
	{
		resultsTable();
		JPanel
			navigationPanel = setupNavigationPanel();
		Box
			workBox = Box.createVerticalBox(),
			detailBox = Box.createHorizontalBox(),
			navigationBox = Box.createHorizontalBox();

		detailBox.add(occasionTableScrollPane);
		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
		add(workBox);
	}

	private void resultsTable()
	{
		occasionTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

		setColumnSizes();
		setColumnCells();

		occasionTable.setShowHorizontalLines(false);

		JTableHeader
			header = occasionTable.getTableHeader();

		// A single click on the header re-sorts. Clicking the same column flips between asc and
		// desc, while a different column starts at asc, and find() then reloads from the first
		// page. Clicks outside any column give -1 and are ignored.
		header.addMouseListener(new MouseAdapter() 
		{
			public void  mouseClicked(MouseEvent	e) 
			{
				TableColumnModel
					columnModel = occasionTable.getColumnModel();

				int
					viewColumn = columnModel.getColumnIndexAtX(e.getX()),
					column = occasionTable.convertColumnIndexToModel(viewColumn);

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
						sortDirection = "asc";

					sortColumn = column;

					find();
				}
			}
		});
	}

	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Loads the page before the current one; previousRecordSet returns without change on the
		// first page, or when Params.navigation.saveModifications() returns false. Afterwards row
		// 0 is selected and each button is enabled by position: back only when the page does not
		// start at record 1, forward only while more records remain.
		navigateBack.addActionListener(new ActionListener() 	
		{
			public void actionPerformed(ActionEvent	ae)
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					occasionModel.previousRecordSet();

					navigateBack.setCursor(Cursor.getDefaultCursor());

					// Reloading fired a structure change that rebuilt the columns, so the width,
					// renderers and editor must be set again.
					setColumnSizes();
					setColumnCells();
					occasionTable.addRowSelectionInterval(0, 0);
					occasionTable.requestFocus();

					if (occasionModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (occasionModel.getEndOfRecords())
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

		// Same steps as the back button, but it loads the next page; nextRecordSet does nothing
		// once endOfRecords is set.
		navigateForward.addActionListener(new ActionListener() 	
		{
			public void actionPerformed(ActionEvent	ae)
			{
				try
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					occasionModel.nextRecordSet();

					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					occasionTable.addRowSelectionInterval(0, 0);
					occasionTable.requestFocus();

					if (occasionModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (occasionModel.getEndOfRecords())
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

		JPanel
			navLabelPanel = new JPanel();

		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		navLabelPanel.add(navigateLabel);

		JPanel
			navButtonPanel = new JPanel();

		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel
			navPanel = new JPanel();

		// Two equal cells: the record-range label on the left and the arrow buttons right-aligned
		// on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));

		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Only column 0 exists; its preferred width matches the 250-pixel viewport width set in
	 * resultsTable.
	 */
	private void setColumnSizes()
	{
		TableColumn
			column = null;

		column = occasionTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
	}

	/**
	 * The header's default renderer serves every column, so its tooltip and centring apply to the
	 * whole header. The editor starts on one click, so any click on a cell begins editing the
	 * name.
	 */
	private void setColumnCells()
	{
		TableCellRenderer
			headerRenderer = occasionTable.getTableHeader().getDefaultRenderer();

		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Occasions");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		MyDefaultCellRenderer
			renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Occasion name");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		occasionTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		TextField
			occasion = new TextField();
		occasion.setFont(occasion.getFont().deriveFont(11f));
		CellEditor
			editor = new CellEditor(occasion);
		editor.setClickCountToStart(1);

		occasionTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	/**
	 * Moves the viewport so the row's top-left corner sits at the top of the visible area, rather
	 * than just scrolling it into view, then repaints the frame.
	 */
	private void scrollRowToVisible(int	row)
	{
		JViewport
			viewport = occasionTableScrollPane.getViewport();

		Rectangle
			rect = occasionTable.getCellRect(row, 0, true);

		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	/**
	 * Deferred with invokeLater so editing starts only after the current event handler, including
	 * the row insert and selection done in add(), has returned. Focus then goes to the editor's
	 * own component, so typing lands in the text field at once.
	 */
	private void editCell(final int row, final int column)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				occasionTable.editCellAt(row, column);
				occasionTable.requestFocus();
				((DefaultCellEditor)occasionTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	public void init()
	{
		find();
	}

	public void clear()
	{
		occasionModel.clear();

		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Reloads from the first page with the current sort, showing wait cursors on the frame, panel
	 * and header until the end. Query errors are shown in a dialog and the method carries on with
	 * whatever the model holds. An empty result hides the paging controls and reports it in the
	 * status line. Otherwise row 0 is selected and back is disabled, because the first page starts
	 * at record 1.
	 */
	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		occasionTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			occasionModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		if (occasionModel.getRowCount() < 1)
		{
			occasionModel.clear();
			occasionModel.clear();

			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			occasionTable.addRowSelectionInterval(0, 0);
			occasionTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);

			if (!occasionModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		occasionTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Stops any edit first so the typed value is stored in the model before rows shift. The new
	 * row goes just below the selected row, or at index 0 with no selection; for example, a
	 * selection on row 4 inserts at 5. The new row is then selected, scrolled to the top and
	 * opened for editing.
	 */
	public void add()
	{
		if (occasionTable.isEditing())
			((DefaultCellEditor)occasionTable.getCellEditor()).stopCellEditing();

		int
			rowId = 0;

		if (occasionTable.getSelectedRowCount() > 0)
		{
			rowId = occasionTable.getSelectedRow();
			rowId++;
		}

		occasionModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();

		occasionTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	/**
	 * Commits any open edit so the model sees it before writing the modified rows; failures from
	 * the model reach the caller unchanged.
	 */
	public void save() throws Exception
	{
		if (occasionTable.isEditing())
			((DefaultCellEditor)occasionTable.getCellEditor()).stopCellEditing();

		try
		{
			occasionModel.save();
		}
		catch (Exception e)
		{
			throw e;
		}

		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Removes every selected row, working from the highest index down so the remaining indices
	 * still point at the same rows after each removal. While rows remain, the row above the
	 * deleted one, or row 0, is selected after each removal. The first failure, such as an
	 * occasion still used by an event, stops the loop and is thrown, and rows already removed stay
	 * removed. With no selection it throws "No Row Selected".
	 */
	public void delete() throws Exception
	{
		if (occasionTable.isEditing())
			((DefaultCellEditor)occasionTable.getCellEditor()).stopCellEditing();

		int
			rowId = 0;

		if (occasionTable.getSelectedRowCount() > 0)
		{
			rowId = occasionTable.getSelectedRow();

			int
				[] selectRows = occasionTable.getSelectedRows();

			for (int i = occasionTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];

				try
				{
					occasionModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}

				if (occasionModel.getRowCount() > 0)
				{
					occasionTable.clearSelection();

					if (rowId == 0)
						occasionTable.addRowSelectionInterval(0, 0);
					else
						occasionTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		}
		else
			throw new Exception("No Row Selected");
	}

	/**
	 * True while any row of the current page has unsaved changes.
	 */
	public boolean modified()
	{
		return occasionModel.modified();
	}

	/**
	 * Holds one page of at most numRecordSetRows rows. The rows and keys vectors are kept
	 * parallel: at index i, rows holds the trimmed name and keys holds its database ID as a Long,
	 * or null for a row not yet inserted.
	 */
	class OccasionModel
	extends AbstractTableModel
	{		
		String
			query,
			countQuery;
		ResultSet
			resultSet;
		String
			[] columnNames = {"Occasion"};
		Vector<Vector<Object>>
			rows = new Vector<Vector<Object>>(),
			keys = new Vector<Vector<Object>>();
		/**
		 * Indices within the current page of rows added or edited since the last load or save;
		 * addRow and deleteRow shift them so they keep pointing at the same rows.
		 */
		Vector<Integer>
			modifiedRows = new Vector<Integer>();
		boolean
			endOfRecords = false;
		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based positions of the page's first and
		 * last row in the full query result. numCurrentSetRows is the size of the page,
		 * numRecordSetRows the page size and numRecords the total from the count query. With 120
		 * records, the third page has first 101, last 120 and current 20.
		 */
		int
			firstRecordSetRow = 1,
			lastRecordSetRow = 0,
			numRecords = 0,
			numCurrentSetRows = 0, 
			numRecordSetRows = 50;

		public OccasionModel() {}

		/**
		 * Builds the page and count queries, refreshes the total, resets paging to before the
		 * first record and loads the first page. endOfRecords must be cleared before
		 * nextRecordSet, which otherwise returns at once, and lastRecordSetRow 0 means no rows are
		 * skipped. A failed count is only shown in a dialog, so numRecords keeps its old value
		 * while the page still loads.
		 */
		public void executeQuery() throws Exception
		{
			String
				whereClause = null;

			query = " select ID, " +
					"       Name " +
					"from   tblOccasion";
			
			countQuery = " select count(*) " +
						 "from   tblOccasion";

			if (sortColumn == 0)
				query += " order by Name " + sortDirection;

			try
			{
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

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
		 * Reads the total row count into numRecords for the navigation label; if the count query
		 * returns no row, the value is left unchanged. SQL errors are rethrown with their state
		 * and error code in the message.
		 */
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);

				if (resultSet.next())
				{
					numRecords = resultSet.getInt(1);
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
		}

		/**
		 * Loads the page after the current one by re-running the query and calling next()
		 * lastRecordSetRow times, which leaves firstRecordSetRow one past the skipped rows. For
		 * example, after the first page (last 50) it skips 50 rows, sets first to 51, and
		 * loadRecordSet reads rows 51 to 100. If saveModifications() returns false, the current
		 * page and its edits are kept. The page vectors are replaced before the query runs, so a
		 * failing query leaves an empty page.
		 */
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords)
				return;

			if (!Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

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

			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;

				while (firstRecordSetRow <= lastRecordSetRow)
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
		 * Goes back one page by subtracting the current page size plus one full page from
		 * lastRecordSetRow, skipping to that point and reloading. For example, when showing 101 to
		 * 120 (current 20), 120 - (20 + 50) = 50, so 50 rows are skipped, first becomes 51, last
		 * becomes 50, and the load raises last to 100, showing 51 to 100. endOfRecords is cleared
		 * because a later page exists again.
		 */
		public void previousRecordSet() throws Exception
		{
			if (firstRecordSetRow == 1)
				return;

			if (!Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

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
				endOfRecords = false;

				firstRecordSetRow = 1;

				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();

					firstRecordSetRow++;
				}

				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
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
		 * Appends up to numRecordSetRows rows from the cursor's current position, adding one to
		 * lastRecordSetRow per row. A short page sets endOfRecords at once. A full page calls
		 * next() once more to learn whether another page exists, so forward is not enabled when
		 * nothing follows. It then notifies the table and updates the label, for example "Records
		 * 51 to 100 [of 120]".
		 */
		private void loadRecordSet() throws Exception
		{
			numCurrentSetRows = 0;

			for (int row=0; row < numRecordSetRows; row++)
			{
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}

				long
					ID = resultSet.getLong(1);
				String
					name = resultSet.getString(2);

				// Names are trimmed on load, so stored values padded with blanks show without
				// them.
				if (name != null)
					name = name.trim();

				Vector<Object>
					newRow = new Vector<Object>();

				newRow.addElement(name);

				rows.addElement(newRow);

				Vector<Object>
					newKey = new Vector<Object>();

				newKey.addElement(new Long(ID));

				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow += 1;
			}

			if (!endOfRecords && !resultSet.next())
				endOfRecords = true;

			try {fireTableChanged(null);} catch (Exception e) {}

			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Empties the page and drops pending changes without touching the paging counters or the
		 * database.
		 */
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {fireTableChanged(null);} catch (Exception e) {}
		}

		/**
		 * Inserts a blank row with a null key at rowId and marks it modified, so save() will
		 * insert it. Modified indices at or above rowId first move up by one: with {2, 5} and
		 * rowId 3, the list becomes {2, 6, 3}.
		 */
		public void addRow(int rowId)
		{
			for (int i=0; i < modifiedRows.size(); i++)
			{
				int
					row = ((Integer)modifiedRows.elementAt(i)).intValue();

				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}

			Vector<Object>
				newRow = new Vector<Object>();

			newRow.addElement(null);

			rows.insertElementAt(newRow, rowId);

			Vector<Object>
				newKey = new Vector<Object>();

			newKey.addElement(null);

			keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			try {fireTableChanged(null);} catch (Exception e) {}
		}

		/**
		 * A row that exists in tblOccasion is deleted from the database only when no tblEvent row
		 * refers to its ID; otherwise an exception naming the occasion is thrown and nothing
		 * changes. A database delete also lowers lastRecordSetRow and numCurrentSetRows so the
		 * label and paging stay aligned. Unsaved rows are only dropped from the page. The row then
		 * leaves modifiedRows and higher indices move down by one; for example, {2, 6} with rowId
		 * 2 becomes {5}.
		 */
		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				if (checkDBRow(rowId))
				{
					long
						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					String
						name = (String)getValueAt(rowId, 0);

					if (name != null)
						name = name.trim();

					boolean
						assigned = false;

					String
						query = " select 0 " +
								"from   tblEvent " +
								"where  OccasionID = " + ID;

					try
					{
						ResultSet
							resultSet = DatabaseManager.executeQuery("db_statement", query);

						if (resultSet.next())
							assigned = true;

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

					if (assigned)
						throw new Exception("Occasion '" + name + "' has been assigned to one or more event");

					String
							delete = " delete from tblOccasion " +
									 "where  ID = " + ID;

					try
					{
						DatabaseManager.executeUpdate("db_statement", delete);
						lastRecordSetRow--;
						numCurrentSetRows--;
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
			}
			catch (Exception e)
			{
				throw e;
			}

			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			for (int i=0; i < modifiedRows.size(); i++)
			{
				int
					row = ((Integer)modifiedRows.elementAt(i)).intValue();

				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes each row listed in modifiedRows; a null or empty name stops the save with "Enter
		 * an occasion name". A row that checkDBRow finds gets an UPDATE of its name. Any other row
		 * gets a new ID from IDGenerator, stored in keys before the INSERT. The name is trimmed,
		 * passed through StringManager.SQLStringFormat and quoted. The list is cleared only after
		 * every row succeeds; on a failure it is kept, and rows already inserted now have keys, so
		 * a retry updates them rather than inserting them again.
		 */
		public void save() throws Exception
		{
			String
				saveStatement = "";

			for (int row=0; row < modifiedRows.size(); row++)
			{
				int
					rowId = ((Integer)modifiedRows.elementAt(row)).intValue();

				if ((String) getValueAt(rowId, 0) == null ||
					((String) getValueAt(rowId, 0)).equals(""))
					throw new Exception("Enter an occasion name");

				String
					name = (String)getValueAt(rowId, 0);

				if (name != null)
					name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";

				long
					ID = 0;

				try
				{
					if (checkDBRow(rowId))
					{
						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

						saveStatement = " update tblOccasion " +
										"set    Name = " + name + " " +
										"where\t ID = " + ID;

						try
						{
							DatabaseManager.executeUpdate("db_statement", saveStatement);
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
					else
					{
						try
						{
							ID = IDGenerator.getID("tblOccasion", "ID");

							setKeyValueAt(new Long(ID), rowId, 0);
						}
						catch (Exception e)
						{
							throw e;
						}

						saveStatement = " insert into tblOccasion " +
										"  (ID, " +
										"   Name) " +
										"values (" +
										ID + "," +
										name + ")";

						try
						{
							DatabaseManager.executeUpdate("db_statement", saveStatement);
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
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True only when the row has a key and a tblOccasion row with that ID still exists; a new
		 * row with a null key gives false without a query. It reuses the model's resultSet field,
		 * so it must not run while a page is being read from that field.
		 */
		private boolean checkDBRow(int	rowId) throws Exception
		{
			boolean
				DBrecord = false;

			if (getKeyValueAt(rowId, 0) != null)
			{
				long
					ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

				try
				{
					String
						query = " select 0 " +
								"from   tblOccasion " +
								"where  ID = " + ID;

					resultSet = DatabaseManager.executeQuery("db_statement", query);

					if (resultSet.next())
						DBrecord = true;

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

			return (DBrecord);
		}

		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}

		/**
		 * Returns the total from the count query, not the page size.
		 */
		public int getNumRecordSetRows()
		{
			return numRecords;
		}

		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public int getRowCount()
		{
			return rows.size();
		}

		public String getColumnName(int column)
		{
			if (columnNames[column] != null)
				return columnNames[column];
			else
				return "";
		}

		public Class getColumnClass(int	column)
		{
			if (column == 0)
				return String.class;
			else
				return Object.class;
		}

		/**
		 * Every cell is editable, which lets the one-click editor open on any row.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return true;
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object>
				row = (Vector<Object>)rows.elementAt(aRow);

			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object>
				key = (Vector<Object>)keys.elementAt(aRow);

			return key.elementAt(aColumn);
		}

		/**
		 * Marks the row for saving on any edit, even when the value is unchanged, then stores the
		 * value and repaints that cell.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			Vector<Object>
				dataRow = (Vector<Object>)rows.elementAt(row);

			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		/**
		 * Changes only the key, without marking the row modified or notifying the table; save()
		 * uses it to record a newly generated ID.
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object>
				keyRow = (Vector<Object>)keys.elementAt(row);

			keyRow.setElementAt(value, column);
		}

		public boolean modified()
		{
			if (modifiedRows.isEmpty())
				return false;
			else
				return true;
		}
	}
}
