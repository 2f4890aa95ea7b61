/*
 * Shows, edits and pages through one supplier's mark-up rows (description, mark-up rate, fixed
 * amount) held in tblSupplierMarkUp. The inner table model keeps the current page of up to 50 rows
 * in rows, their hidden IDs in keys, and the indices of edited rows in modifiedRows. The outer
 * panel wires buttons, header clicks and cell editors to that model. find(supplierID) sets the id,
 * then executeQuery counts records, builds the ordered select and loads the first page; the back
 * and forward buttons reload neighbouring pages. The model reads the outer supplierID, sortColumn
 * and sortDirection when it builds SQL, so find(supplierID) or save(supplierID) must set the id
 * before any query or save runs.
 */
package com.welrira.p2p;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel laid out as add/delete buttons on top, the table in the centre, and the paging label and
 * buttons at the bottom.
 */
class SupplierMarkUp extends javax.swing.JPanel
{
  	private SupplierMarkUpModel supplierMarkUpModel = new SupplierMarkUpModel();
  	/**
  	 * The table is bound to the single model instance, so every model reload is reflected here.
  	 */
  	private JTable    supplierMarkUpTable = new JTable(supplierMarkUpModel);
  	/**
  	 * scrollRowToVisible moves this pane's viewport.
  	 */
  	private JScrollPane    supplierMarkUpTableScrollPane  = new JScrollPane(supplierMarkUpTable);
  	/**
  	 * Created in setupNavigationPanel; clear() and find() dereference them, so they must not run
  	 * before the constructor has built the navigation panel.
  	 */
  	private JButton    navigateBack;
  	private JButton    navigateForward;
  	private JLabel     navigateLabel  = new JLabel();

  	/**
  	 * Model column index of the last clicked header; -1 means no header was clicked yet, and the
  	 * query then orders by ID.
  	 */
  	private int sortColumn       = -1;
  	/**
  	 * Appended directly to the ORDER BY clause, so it only ever holds "asc" or "desc".
  	 */
  	private String sortDirection = "asc";

  	/**
  	 * Written by each cell editor's key listener and set back to null once a Tab has been handled.
  	 */
  	private KeyEvent lastKeyEvent;

	/**
	 * Embedded in every select, insert, update and delete the model builds.
	 */
	private long supplierID;

	SupplierMarkUp()
	{
	    // Sets column widths, renderers and editors and installs the header sort listener before
	    // the panel is assembled.
	    resultsTable();

	    // Must run before any call to clear() or find(), because it creates the paging buttons
	    // they show, hide and enable.
	    javax.swing.JPanel navigation = setupNavigationPanel();

	    // Vertical gap of 5 pixels separates the three regions.
	    setLayout(new BorderLayout(0,5));
	    add(controlPanel(), "North");
	    	add(supplierMarkUpTableScrollPane, "Center");
	    	add(navigation, "South");
	    setBorder(new EmptyBorder(5,5,5,5));

	}

  	private javax.swing.JPanel controlPanel()
  	{
	    JButton add = new JButton(Images.addIcon);
	    	add.setToolTipText("Add record");
		    add.setPreferredSize(new Dimension(22, 22));
		    add.setMaximumSize(new Dimension(22, 22));
	    	// Clicking the button runs add(), which inserts an empty row and opens its Description
	    	// cell.
	    	add.addActionListener(new ActionListener()
	        { public void actionPerformed(ActionEvent ae) { add(); } });

	    JButton delete = new JButton(Images.deleteIcon);
	    	delete.setToolTipText("Delete record");
		    delete.setPreferredSize(new Dimension(22, 22));
		    delete.setMaximumSize(new Dimension(22, 22));
	    	// Errors from delete(), such as "No Row Selected" or a database failure, are shown in
	    	// a dialog instead of being passed on.
	    	delete.addActionListener(new ActionListener()
	        { public void actionPerformed(ActionEvent ae)
			{
				try { delete(); }
				catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
			});

	    javax.swing.JPanel controlPanel = new javax.swing.JPanel();
	    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    controlPanel.add(add);
	    controlPanel.add(delete);

	    return controlPanel;
	}

	private void resultsTable()
	{
		// Preferred viewport of 500 by 75 pixels sets the initial visible height of the table.
		supplierMarkUpTable.setPreferredScrollableViewportSize(new Dimension(500, 75));
		setColumnSizes();
		setColumnCells();
	  	supplierMarkUpTable.setShowHorizontalLines(false);

		JTableHeader th = supplierMarkUpTable.getTableHeader();
		// A single click on a header chooses the sort column and direction and reloads the first
		// page.
		th.addMouseListener(new MouseAdapter()
	    {
			public void mouseClicked(MouseEvent e)
			{
		    	TableColumnModel columnModel = supplierMarkUpTable.getColumnModel();
		    	int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		    	// Converting the view index to a model index keeps the SQL column correct if the
		    	// user has dragged columns; a click outside any column gives -1 and is ignored
		    	// below.
		    	int column = supplierMarkUpTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1)
				{
					// Example: first click on Description sets column 0 ascending, a second click
					// on it switches to descending, and a click on Mark Up Rate then starts again
					// at ascending.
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

					// Re-runs the query from the first page with the new ORDER BY clause.
					find();
				}
			}
		});
	}

	private javax.swing.JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both stay disabled until find() shows a page and knows whether more records follow.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		navigateBack.addActionListener(new ActionListener()
        {
         public void actionPerformed(ActionEvent ae)
         {
			try
			{
				navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Does nothing if already on the first page or if the pending changes are not
				// saved.
				supplierMarkUpModel.previousRecordSet();
				navigateBack.setCursor(Cursor.getDefaultCursor());
				// Each page load fires a full structure change, which rebuilds the columns, so
				// widths, renderers and editors are applied again.
				setColumnSizes();
				setColumnCells();
				// The structure change also clears the selection, so the first row is selected
				// again.
				supplierMarkUpTable.addRowSelectionInterval(0,0);
				supplierMarkUpTable.requestFocus();
				// Back stays available unless the loaded page starts at record 1.
				if (supplierMarkUpModel.getFirstRecordSetRow() == 1)
					navigateBack.setEnabled(false);
				else
					navigateBack.setEnabled(true);
				// Forward is disabled once the model found no row after the current page.
				if (supplierMarkUpModel.getEndOfRecords())
					navigateForward.setEnabled(false);
				else
					navigateForward.setEnabled(true);
			}
	        catch(Exception e)
	        { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
	     }
	    });
		navigateForward.addActionListener(new ActionListener()
        {
         public void actionPerformed(ActionEvent ae)
         {
			try
			{
				navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Reloads the query and skips the rows of every page already passed.
				supplierMarkUpModel.nextRecordSet();
				navigateForward.setCursor(Cursor.getDefaultCursor());
				setColumnSizes();
				setColumnCells();
				supplierMarkUpTable.addRowSelectionInterval(0,0);
				supplierMarkUpTable.requestFocus();
				if (supplierMarkUpModel.getFirstRecordSetRow() == 1)
					navigateBack.setEnabled(false);
				else
					navigateBack.setEnabled(true);
				if (supplierMarkUpModel.getEndOfRecords())
					navigateForward.setEnabled(false);
				else
					navigateForward.setEnabled(true);
			}
	        catch(Exception e)
	        { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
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
		// Two equal grid cells: the record count label on the left and the paging buttons on the
		// right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

  	/**
  	 * Widths are 300, 100 and 100 pixels for the three model columns; these indices assume exactly
  	 * three columns.
  	 */
  	private void setColumnSizes()
	{
	    TableColumn column = null;
	    column = supplierMarkUpTable.getColumnModel().getColumn(0);
	    column.setPreferredWidth(300);
	    column = supplierMarkUpTable.getColumnModel().getColumn(1);
	    column.setPreferredWidth(100);
	    column = supplierMarkUpTable.getColumnModel().getColumn(2);
	    column.setPreferredWidth(100);
	}

	private void setColumnCells()
	{
		//set the header properties
	    TableCellRenderer headerRenderer = supplierMarkUpTable.getTableHeader().getDefaultRenderer();
	    // Header centring and tooltip are applied only when the look-and-feel header renderer is a
	    // DefaultTableCellRenderer.
	    if (headerRenderer instanceof DefaultTableCellRenderer)
	    {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Supplier Mark Up");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JTextField.CENTER);
		}

		//set the cell properties - for the description column
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Description");
		renderer.setHorizontalAlignment(JTextField.LEFT);
		supplierMarkUpTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		TextField description  = new TextField();
			description.setFont(description.getFont().deriveFont(11.0f));
	    // Editing starts on a single click rather than the default double click.
	    final CellEditor editor = new CellEditor(description);
	    editor.setClickCountToStart(1);
	    // Tab moves to Mark Up Rate (column 1) and Shift+Tab wraps round to Fixed Amount (column
	    // 2).
	    editor.addKeyListener(new KeyAdapter()
	    {
			public void keyPressed(KeyEvent ke)
            {
				lastKeyEvent = ke;
				if (ke != null && (ke.getKeyChar() == KeyEvent.VK_TAB))
				{
					// Consuming the key stops the normal focus traversal, so only editCell decides
					// where focus goes.
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(supplierMarkUpTable.getSelectedRow(), 2);
					else
						editCell(supplierMarkUpTable.getSelectedRow(), 1);
					lastKeyEvent = null;
				}
			}
   		});
		supplierMarkUpTable.getColumnModel().getColumn(0).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Mark up rate");
		renderer.setHorizontalAlignment(JTextField.RIGHT);
		supplierMarkUpTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// Rate values are formatted with Params.rateFormat, the same format the model uses when it
		// loads and stores rates.
		final AmountField markUpRate = new AmountField();
			markUpRate.setAmountFormat(Params.rateFormat);
			markUpRate.setFont(markUpRate.getFont().deriveFont(11.0f));
	    // Selecting all text on focus lets typing replace the old value.
	    markUpRate.addFocusListener(new FocusAdapter()
   		{
        public void focusGained(FocusEvent e)
        { markUpRate.selectAll(); }
   		});
	    final CellEditor markUpRateEditor = new CellEditor(markUpRate);
	    markUpRateEditor.setClickCountToStart(1);
	    // From Mark Up Rate, Tab goes to Fixed Amount and Shift+Tab back to Description.
	    markUpRateEditor.addKeyListener(new KeyAdapter()
	    {
			public void keyPressed(KeyEvent ke)
            {
				lastKeyEvent = ke;
				if (ke != null && (ke.getKeyChar() == KeyEvent.VK_TAB))
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(supplierMarkUpTable.getSelectedRow(), 0);
					else
						editCell(supplierMarkUpTable.getSelectedRow(), 2);
					lastKeyEvent = null;
				}
			}
   		});
		supplierMarkUpTable.getColumnModel().getColumn(1).setCellEditor(markUpRateEditor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Fixed amount");
		renderer.setHorizontalAlignment(JTextField.RIGHT);
		supplierMarkUpTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		// Fixed amounts use Params.amountFormat, matching the model's load and store format.
		final AmountField fixedAmount = new AmountField();
			fixedAmount.setAmountFormat(Params.amountFormat);
			fixedAmount.setFont(fixedAmount.getFont().deriveFont(11.0f));
	    fixedAmount.addFocusListener(new FocusAdapter()
   		{
        public void focusGained(FocusEvent e)
        { fixedAmount.selectAll(); }
   		});
	    final CellEditor fixedAmountEditor = new CellEditor(fixedAmount);
	    fixedAmountEditor.setClickCountToStart(1);
	    // From Fixed Amount, Tab wraps round to Description and Shift+Tab goes back to Mark Up
	    // Rate.
	    fixedAmountEditor.addKeyListener(new KeyAdapter()
	    {
			public void keyPressed(KeyEvent ke)
            {
				lastKeyEvent = ke;
				if (ke != null && (ke.getKeyChar() == KeyEvent.VK_TAB))
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(supplierMarkUpTable.getSelectedRow(), 1);
					else
						editCell(supplierMarkUpTable.getSelectedRow(), 0);
					lastKeyEvent = null;
				}
			}
   		});
		supplierMarkUpTable.getColumnModel().getColumn(2).setCellEditor(fixedAmountEditor);
    }

    private void scrollRowToVisible(int row)
	{
		JViewport viewport = supplierMarkUpTableScrollPane.getViewport();
		// Taking the rectangle of column 0, including spacing, and moving the viewport to its
		// top-left corner places the row at the top of the visible area.
		Rectangle rect = supplierMarkUpTable.getCellRect(row, 0, true);
		//scroll the viewport to our object's cell
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
  	}

	private void editCell(final int row, final int column)
	{
		// Deferred with invokeLater so editing starts only after the current event (a Tab key or
		// an edit being stopped) has finished; the cast requires the column's editor to be a
		// DefaultCellEditor.
		EventQueue.invokeLater(new Runnable()
        {
			public void run()
			{
				supplierMarkUpTable.editCellAt(row, column);
				supplierMarkUpTable.requestFocus();
				((DefaultCellEditor)supplierMarkUpTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	/**
	 * Reloads using the supplier id and sort order already held by the panel.
	 */
	public void init()
	{
		find();
	}

	/**
	 * Empties the model and hides the paging controls; supplierID and sort settings are kept.
	 */
	public void clear()
	{
		supplierMarkUpModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	public void find(long supplierID)
	{
		this.supplierID = supplierID;
		find();
	}

	/**
	 * Wait cursors go on the frame, the panel and the header while the query runs; a failed query
	 * is reported and the table is still redrawn from whatever the model holds.
	 */
	private void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		supplierMarkUpTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{ supplierMarkUpModel.executeQuery(); }
		catch(Exception e)
		{ JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		setColumnSizes();
		setColumnCells();
		// With no rows the paging controls are hidden and the status bar reports that nothing
		// matched.
		if (supplierMarkUpModel.getRowCount() < 1)
		{
			supplierMarkUpModel.clear();
			supplierMarkUpModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// The first page is showing, so Back is disabled and Forward is enabled only when more
			// records follow.
			supplierMarkUpTable.addRowSelectionInterval(0,0);
			supplierMarkUpTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (! supplierMarkUpModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		supplierMarkUpTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void add()
	{
  		// Stopping the edit first commits the editor's value through setValueAt before row indices
  		// shift.
  		if (supplierMarkUpTable.isEditing())
      ((DefaultCellEditor)supplierMarkUpTable.getCellEditor()).stopCellEditing();

    	//insert the new row after the selected row, or at the top if none is selected
  		int rowId = 0;
		if (supplierMarkUpTable.getSelectedRowCount() > 0)
		{
			rowId = supplierMarkUpTable.getSelectedRow();
			rowId++;
		}

		supplierMarkUpModel.addRow(rowId);
	    // addRow fires a full structure change, so columns are set up again and the new row is
	    // reselected.
	    setColumnSizes();
		setColumnCells();
		supplierMarkUpTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	public void save(long supplierID) throws Exception
	{
		// Set before the model saves, because every insert and update statement embeds it.
		this.supplierID = supplierID;
  		// Commits a value still open in an editor so it is part of modifiedRows before saving.
  		if (supplierMarkUpTable.isEditing())
      ((DefaultCellEditor)supplierMarkUpTable.getCellEditor()).stopCellEditing();

		try
		{ supplierMarkUpModel.save(); }
		catch (Exception e)
		{ throw e; }

	    setColumnSizes();
		setColumnCells();
	}

	public void delete() throws Exception
	{
  		if (supplierMarkUpTable.isEditing())
      ((DefaultCellEditor)supplierMarkUpTable.getCellEditor()).stopCellEditing();

    	int rowId = 0;

		// Example: with rows 1 and 3 selected, row 3 is deleted first, so index 1 still points at
		// the intended row. After each deletion the row above is selected, or row 0 if the deleted
		// row was the first.
		if (supplierMarkUpTable.getSelectedRowCount() > 0)
		{
			rowId = supplierMarkUpTable.getSelectedRow();
			int[] selectRows = supplierMarkUpTable.getSelectedRows();
			//delete from bottom up so that row indices are kept in sync
			for (int i = supplierMarkUpTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];
				try
				{ supplierMarkUpModel.deleteRow(rowId); }
				catch(Exception e)
				{ throw e; }
				if (supplierMarkUpModel.getRowCount() > 0)
				{
					supplierMarkUpTable.clearSelection();
					if (rowId == 0)
						supplierMarkUpTable.addRowSelectionInterval(0,0);
					else
						supplierMarkUpTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		}
		else
			throw new Exception("No Row Selected");
	}

  	/**
  	 * True when at least one row index is waiting in modifiedRows.
  	 */
  	public boolean modified() { return supplierMarkUpModel.modified(); }


	class SupplierMarkUpModel extends AbstractTableModel
	{
	    /**
	     * query is reused unchanged by every page move; countQuery gives the total shown in the
	     * paging label.
	     */
	    String query, countQuery;
	    /**
	     * A field shared by the paging, count and row-check methods; each one reassigns it before
	     * use.
	     */
	    ResultSet resultSet;

	    String[] columnNames = {"Description", "Mark Up Rate", "Fixed Amount"};

	    //the 'rows' vector holds the data rows returned by the db
	    //the 'keys' vector holds the table key ids, which are hidden from the user
	    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
	    /**
	     * Holds row indices within the current page rather than IDs, which is why addRow and
	     * deleteRow shift them.
	     */
	    Vector<Integer> modifiedRows = new Vector<Integer>();

	    //records keep track of the navigation place holders
	    boolean endOfRecords = false;
	    /**
	     * One-based position of the first loaded row within the full query result.
	     */
	    int firstRecordSetRow = 1;       //first record set row
	    /**
	     * One-based position of the last loaded row; 0 before any page is loaded.
	     */
	    int lastRecordSetRow = 0;        //last record set row
	    int numRecords = 0;              //total number of records for query
	    int numCurrentSetRows = 0;     //number of rows in set (if last set then records left)
	    /**
	     * Page size: at most 50 rows are loaded at a time.
	     */
	    int numRecordSetRows = 50;

	    public SupplierMarkUpModel() {}

	    /**
	     * Rebuilds both SQL strings, refreshes the total count, resets the paging position and
	     * loads the first page; a failed count is shown in a dialog, while a failed page load is
	     * thrown.
	     */
	    public void executeQuery() throws Exception
	    {
			query = " select ID," +
				    "        Description," +
				    "        MarkUpRate," +
				    "        FixedAmount" +
					" from   tblSupplierMarkUp" +
					" where  SupplierID = " + supplierID;

			countQuery = " select count(*)" +
						 " from   tblSupplierMarkUp" +
						 " where  SupplierID = " + supplierID;

			// Example: sortColumn 1 with "desc" appends "order by MarkUpRate desc".
			if (sortColumn == -1)
				query += " order by ID " + sortDirection;
			if (sortColumn == 0)
				query += " order by Description " + sortDirection;
			if (sortColumn == 1)
				query += " order by MarkUpRate " + sortDirection;
			if (sortColumn == 2)
				query += " order by FixedAmount " + sortDirection;

			try
			{ getNumRecords(); }
			catch(Exception ex)
			{ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			// Resetting to 0 makes nextRecordSet skip nothing, so the first page is loaded.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try
			{ nextRecordSet(); }
			catch(Exception e)
			{ throw e; }
	    }

          /**
           * If the count query yields no row, numRecords keeps its earlier value.
           */
          public void getNumRecords() throws Exception
          {
                try
                {
                        resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
                        if (resultSet.next())
                                numRecords = resultSet.getInt(1);
                        resultSet.close();
                }
                catch(SQLException ex)
                { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
                catch (Exception ex)
                { throw ex; }
         }

	    /**
	     * Re-runs the whole query and advances the cursor past rows already shown. Example: after
	     * the first page lastRecordSetRow is 50, so the cursor is advanced 50 times,
	     * firstRecordSetRow ends at 51, and loading rows 51 to 100 raises lastRecordSetRow to 100.
	     */
	    public void nextRecordSet() throws Exception
	    {
			if (endOfRecords)
				return;
			// If the pending changes are not saved, the current page is left as it is.
			if (! Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{ resultSet = DatabaseManager.executeQuery("db_statement", query); }
			catch (SQLException ex)
			{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
			catch (Exception ex)
			{ throw ex; }

			// On the first load lastRecordSetRow is 0, so nothing is skipped and firstRecordSetRow
			// stays 1.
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
			{ loadRecordSet(); }
			catch(Exception e)
			{ throw e; }

			resultSet.close();
	    }

	    /**
	     * Moves back one page by re-running the query and skipping to its start. Example: on a
	     * third page of 20 rows (first 101, last 120), 120 - (20 + 50) = 50 rows are skipped,
	     * firstRecordSetRow becomes 51, lastRecordSetRow becomes 50, and loading 50 rows brings it
	     * to 100.
	     */
	    public void previousRecordSet() throws Exception
	    {
			if (firstRecordSetRow == 1)
				return;
			if (! Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{ resultSet = DatabaseManager.executeQuery("db_statement", query); }
			catch (SQLException ex)
			{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
			catch (Exception ex)
			{ throw ex; }

			if (firstRecordSetRow > 1)
			{
				// Any earlier page has rows after it, so the end flag is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}

				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			try
			{ loadRecordSet(); }
			catch(Exception e)
			{ throw e; }

			resultSet.close();
	    }

	    private void loadRecordSet() throws Exception
	    {
			int ID;
			String description;
			// These fields turn the raw database floats into formatted text, so the table stores
			// the same strings the editors produce.
			LightAmountField markUpRate  = new LightAmountField();
				markUpRate.setAmountFormat(Params.rateFormat);
			LightAmountField fixedAmount  = new LightAmountField();
				fixedAmount.setAmountFormat(Params.amountFormat);
			Vector<Object> newRow, newKey;

			// lastRecordSetRow is not reset here; callers set it to the number of rows skipped,
			// and each loaded row adds one. endOfRecords becomes true when the cursor runs out
			// inside a page, or when no row follows a full page.
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (! resultSet.next())
				{
					endOfRecords = true;
					break;
				}

				ID = resultSet.getInt(1);
				description = resultSet.getString(2);
				markUpRate.setAmount(resultSet.getFloat(3));
				fixedAmount.setAmount(resultSet.getFloat(4));

				// Trimmed to drop padding; a null description stays null.
				if (description != null)
					description = description.trim();

				newRow = new Vector<Object>();
				newRow.addElement(description);
				newRow.addElement(markUpRate.getText());
				newRow.addElement(fixedAmount.getText());
				rows.addElement(newRow);

				newKey = new Vector<Object>();
				// The database ID is kept in keys, outside the visible columns, so deletes and
				// updates can target the row.
				newKey.addElement(new Integer(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// Example: with exactly 50 records the page fills, the extra next() finds nothing, and
			// Forward is disabled.
			if (!endOfRecords && !resultSet.next())
				endOfRecords = true;

	        // JTable treats a null event as a full structure change: it rebuilds the columns and
	        // clears the selection, which is why the panel sets up columns and reselects a row
	        // after every load.
	        try
	        { fireTableChanged(null); }
	        catch (Exception e) {   }

			// The bracketed number is the total record count, for example "Records 51 to 100 [of
			// 120]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
	    }

	    /**
	     * Only the data and pending edits are dropped; the paging counters are left as they are.
	     */
	    public void clear()
	    { 
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
	        try
	        { fireTableChanged(null); }
	        catch (Exception e) {   }
	    }
	
	    /**
	     * Example: with modifiedRows {2, 5}, inserting at 3 gives {2, 6}, and then 3 is added for
	     * the new row.
	     */
	    public void addRow(int rowId)
	    {
			int row;

			//adjust modified rows to account for new row added in midpoint or start                              
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				row = (modifiedRows.elementAt(i)).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);   //Description
			newRow.addElement(null);   //mark up rate
			newRow.addElement(null);   //fixed amount
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			// A null key marks a row not yet in the database, so checkDBRow returns false and save
			// inserts it.
			newKey.addElement(null);   //supplierMarkUpID
			keys.insertElementAt(newKey,rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

	        try
	        { fireTableChanged(null); }
	        catch (Exception e) {   }
	    }

	    /**
	     * The database delete runs only when the row has a key and a matching record exists, and
	     * the page counters are decreased only in that case. Then the row's index leaves
	     * modifiedRows and later indices move down, for example {1, 4} after deleting row 1
	     * becomes {3}.
	     */
	    public void deleteRow(int rowId) throws Exception
	    {
			//if row corresponds to record in database, remove it
			try
			{
				if (checkDBRow(rowId))
				{
					int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
					String delete = " delete from tblSupplierMarkUp" +
									" where  SupplierID = " + supplierID +
									" and    ID = " + ID;
					try
					{ DatabaseManager.executeUpdate("db_statement", delete); lastRecordSetRow--; numCurrentSetRows--; }
					catch (SQLException ex)
					{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
					catch (Exception ex)
					{ throw ex; }
				}
			}
			catch(Exception e)
			{ throw e; }

			//adjust modifiedRows
			//remove row if it is in modifiedRows
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));
			int row;
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				row = (modifiedRows.elementAt(i)).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			// A rows-deleted event keeps the existing columns, so no column set-up is needed after
			// a delete.
			fireTableRowsDeleted(rowId, rowId);
	    }

	    /**
	     * Writes each row listed in modifiedRows, updating those already stored and inserting the
	     * rest.
	     */
	    public void save() throws Exception
	    {
			int rowId;
			String description, saveStatement = "";

			LightAmountField markUpRate  = new LightAmountField();
				markUpRate.setAmountFormat(Params.rateFormat);
			LightAmountField fixedAmount  = new LightAmountField();
				fixedAmount.setAmountFormat(Params.amountFormat);

			for (int row = 0; row < modifiedRows.size(); row++) //iterate thru modifiedRows
			{
				rowId = ((Integer)modifiedRows.elementAt(row)).intValue();
				// A null or empty description stops the save with an exception; rows handled
				// earlier in the loop stay written and modifiedRows is not cleared.
				if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
					throw new Exception("Enter a description");
				description = (String)getValueAt(rowId, 0);
				// An unparseable amount is ignored here and the field is replaced with a fresh
				// one, so no value carries over from the previous row.
				try
				{ markUpRate.setAmount((String)getValueAt(rowId, 1)); }
				catch(Exception e)
				{ markUpRate = new LightAmountField();
				  markUpRate.setAmountFormat(Params.rateFormat); }
				try
				{ fixedAmount.setAmount((String)getValueAt(rowId, 2)); }
				catch(Exception e)
				{ fixedAmount = new LightAmountField();
				  fixedAmount.setAmountFormat(Params.amountFormat); }

				// The description is quoted and passed through StringManager.SQLStringFormat
				// before being placed in the statement.
				if (description != null)
					description = "'" + StringManager.SQLStringFormat(description.trim()) + "'";

				int ID = 0;
				try 
				{
					//check if row exists on db
					if (checkDBRow(rowId))
					{
						//update database row
						ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
						saveStatement = " update tblSupplierMarkUp" +
										" set    Description = " + description + "," +
										"        MarkUpRate = " + markUpRate.getAmount() + "," +
										"        FixedAmount = " + fixedAmount.getAmount() +
									    " where\t SupplierID = " + supplierID +
									    " and    ID = " + ID;
						try
						{ DatabaseManager.executeUpdate("db_statement", saveStatement); }
						catch (SQLException ex)
						{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
						catch (Exception ex)
						{ throw ex; }
					}
					else
					{
						//insert database row
						try
						{ ID = getSupplierMarkUpID();
						  setKeyValueAt(new Integer(ID), rowId, 0); }
						catch(Exception e)
						{ throw e; }
						saveStatement = " insert into tblSupplierMarkUp" +
									    "   (SupplierID," +
									    "    ID," +
									    "    Description," +
									    "    MarkUpRate," +
									    "    FixedAmount)" +
										" values" +
									    " (" + supplierID + "," +
									    ID + "," +
									    description + "," +
									    markUpRate.getAmount() + "," +
									    fixedAmount.getAmount() + ")";
						try
						{ DatabaseManager.executeUpdate("db_statement", saveStatement); }
						catch (SQLException ex)
						{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
						catch (Exception ex)
						{ throw ex; }
					}
				}
				catch(Exception e)
				{ throw e; }
			}
			// Cleared only after every listed row was written without an exception.
			modifiedRows = new Vector<Integer>();    //reset modifiedRows
	    }

		/**
		 * Returns one more than the supplier's highest ID. Example: a maximum of 7 gives 8; with
		 * no rows the maximum is SQL NULL, getInt reads it as 0, and the first ID is 1.
		 */
		private int getSupplierMarkUpID() throws Exception
		{
			int supplierMarkUpID = 0;

			String query = " select max(ID)" +
							" from   tblSupplierMarkUp" +
							" where  SupplierID = " + supplierID;
			try
			{ 
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if (resultSet.next())
					supplierMarkUpID = resultSet.getInt(1);
				resultSet.close();
			}
			catch(SQLException ex)
			{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
			catch (Exception ex)
			{ throw ex; }

			supplierMarkUpID += 1;

			return supplierMarkUpID;
		}

	    /**
	     * A row with a null key returns false without querying; otherwise the result depends on
	     * whether a record with this supplier and ID exists.
	     */
	    private boolean checkDBRow(int rowId) throws Exception
	    {
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null)
			{
				int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
				try 
				{
					String query = " select 0" +
								   " from   tblSupplierMarkUp" +
								   " where  SupplierID = " + supplierID +
								   " and    ID = " + ID;
					resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next())
						DBrecord = true;
					resultSet.close();
				}
				catch(SQLException ex)
				{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
				catch (Exception ex)
				{ throw ex; }
			}
			return DBrecord;
	    }

	    public int getFirstRecordSetRow() { return firstRecordSetRow; }
	    public int getLastRecordSetRow() { return lastRecordSetRow; }
	    public int getNumCurrentSetRows() { return numCurrentSetRows; }
	    /**
	     * Returns the total record count from the count query, not the page size of 50.
	     */
	    public int getNumRecordSetRows() { return numRecords; }
	    public boolean getEndOfRecords() { return endOfRecords; }

	    public int getColumnCount() { return columnNames.length; }
	    public int getRowCount() { return rows.size(); }
		public String getColumnName(int column)
		{
			if (columnNames[column] != null)
				return columnNames[column];
			else
				return "";
		}
		/**
		 * All three columns hold strings, because amounts are kept as formatted text.
		 */
		public Class getColumnClass(int column)
		{
			if (column == 0)
				return String.class;
			else if (column == 1)
				return String.class;
			else if (column == 2)
				return String.class;
			else
	        	return Object.class;
		}
		public boolean isCellEditable(int row, int column) { return true; }
	
		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		/**
		 * The row is recorded as modified before validation, so it stays listed even if the amount
		 * parse fails.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			if (column == 1 || column == 2)
			{
				LightAmountField amnt = new LightAmountField();
				if (column == 1)
					amnt.setAmountFormat(Params.rateFormat);
				else
					amnt.setAmountFormat(Params.amountFormat);

				// Amounts are parsed and re-rendered in their column's format, so the stored text
				// matches what loadRecordSet produces.
				try
				{ amnt.setAmount((String)value);
				  value = amnt.getText(); }
				catch(Exception ex)
				{ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				  // On a parse error the old value stays and the editor is reopened after the
				  // current event finishes.
				  editCell(row, column);
				  return; }
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);

			fireTableCellUpdated(row, column);
		}
		/**
		 * Fires no event, because keys are never shown in the table.
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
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
