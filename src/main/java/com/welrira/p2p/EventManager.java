/*
 * Shows the rows of tblEventManager in an editable two-column table, a name and an Active flag,
 * loaded fifty rows at a time, with header clicks re-sorting and Back/Forward buttons paging. The
 * outer panel owns the widgets, and the inner table model owns the current page, a parallel list
 * of database IDs and the row indexes edited since the last load or save. Loading, clearing and
 * inserting fire a null table-changed event, which makes the JTable rebuild its columns, so each
 * caller re-applies widths, renderers and editors afterwards. Edits stay in memory until save()
 * writes them as inserts or updates, while delete() removes database rows at once.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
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
import javax.swing.JCheckBox;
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

/**
 * Of the public methods init, find, add, save, delete, clear and modified, the three that change
 * data (add, save and delete) first end any cell edit in progress so its value reaches the model.
 */
class EventManager extends javax.swing.JPanel {

    /**
     * The model reads sortColumn and sortDirection from this panel and writes navigateLabel, so it
     * works only as an inner object of this instance.
     */
    private EventManagerModel eventManagerModel = new EventManagerModel();

    private JTable eventManagerTable = new JTable(eventManagerModel);

    private JScrollPane eventManagerTableScrollPane = new JScrollPane(eventManagerTable);

    private JButton navigateBack;

    private JButton navigateForward;

    /**
     * Shows "Records first to last [of total]", and is set by the model on every page load.
     */
    private JLabel navigateLabel = new JLabel();

    /**
     * Model column used for ORDER BY: 0 sorts by Name, 1 by Active, and any other value adds no
     * ORDER BY.
     */
    private int sortColumn = 0;

    /**
     * Appended to the SQL text as is; the header handler only ever sets "asc" or "desc".
     */
    private String sortDirection = "asc";

    /**
     * Holds the key event an editor listener is handling, and is reset to null once a Tab has been
     * handled.
     */
    private KeyEvent lastKeyEvent;

    /**
     * Builds the table and the navigation row before laying them out; the 30-pixel strut leaves
     * space above the table and the 5-pixel strut separates it from the navigation row.
     */
    EventManager() {
        resultsTable();

        javax.swing.JPanel navigationPanel = setupNavigationPanel();

        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        detailBox.add(eventManagerTableScrollPane);
        navigationBox.add(navigationPanel);

        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        add(workBox);
    }

    private void resultsTable() {
        // Requests a 300 by 370 pixel viewport, which fits the 250 + 50 preferred column widths
        // set below.
        eventManagerTable.setPreferredScrollableViewportSize(new Dimension(300, 370));

        setColumnSizes();

        setColumnCells();

        eventManagerTable.setShowHorizontalLines(false);

        JTableHeader tableHeader = eventManagerTable.getTableHeader();
        
        // A single header click toggles the direction when that column is already the sort column,
        // and otherwise switches to it in ascending order, then reruns the query from the first
        // page; for example Name asc, a click on Name gives Name desc, and a click on Active then
        // gives Active asc.
        tableHeader.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = eventManagerTable.getColumnModel();
                // getColumnIndexAtX gives -1 for a click to the right of the last column, and
                // convertColumnIndexToModel passes negative values through, so the check below
                // ignores such clicks.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = eventManagerTable.convertColumnIndexToModel(viewColumn);
                // A double click delivers clickCount 1 and then 2, so only its first half changes
                // the sort.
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
                    find();
                }
            }
        });
    }

    /**
     * Both buttons start disabled; find() and the page handlers enable them according to where the
     * model's page lies.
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

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.
                            WAIT_CURSOR));
                    eventManagerModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The reload fired a structure change, which replaced the columns and cleared
                    // the selection, so widths, renderers, editors and the first-row selection are
                    // applied again.
                    setColumnSizes();
                    setColumnCells();
                    eventManagerTable.addRowSelectionInterval(0,0);
                    eventManagerTable.requestFocus();
                    // Back is available only when the page does not start at record 1, and Forward
                    // only while the model has not reached the end of the result.
                    if (eventManagerModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (eventManagerModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    // Database and model errors are shown in a dialog instead of being thrown out
                    // of the event handler.
                    JOptionPane.showMessageDialog(Params.frame,e.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.
                            WAIT_CURSOR));
                    // Same sequence as Back but for the next fifty rows; nextRecordSet returns
                    // without changing anything when endOfRecords is set or the pending-edit
                    // prompt declines.
                    eventManagerModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    eventManagerTable.addRowSelectionInterval(0,0);
                    eventManagerTable.requestFocus();
                    if (eventManagerModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (eventManagerModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame,e.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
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
        // Zero rows and two columns split the row into equal halves: the page label on the left
        // and the right-aligned buttons on the right.
        navPanel.setLayout(new GridLayout(0,2,0,0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Widths go by view column position, so they apply to whatever columns sit at positions 0 and
     * 1 after the JTable rebuilt them.
     */
    private void setColumnSizes () {
        TableColumn column = null;
        column = eventManagerTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
        column = eventManagerTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(50);
    }

    /**
     * Renderers and editors are created afresh on each call because every structure change
     * replaces the TableColumn objects that held the previous ones.
     */
    private void setColumnCells () {
        TableCellRenderer headerRenderer = eventManagerTable.
                getTableHeader().getDefaultRenderer();
        // The header default renderer is shared by all header cells, so the tooltip and centring
        // apply to both columns; any other renderer type is left unchanged.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).
                    setToolTipText("Event Managers");
            ((DefaultTableCellRenderer)headerRenderer).
                    setHorizontalAlignment(SwingConstants.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Event manager name");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        eventManagerTable.getColumnModel().getColumn(0).
                setCellRenderer(renderer);

        TextField eventManager = new TextField();
        eventManager.setFont(eventManager.getFont().deriveFont(11f));
        CellEditor editor = new CellEditor(eventManager);
        // Editing of a name starts on a single click.
        editor.setClickCountToStart(1);
        // Tab inside the name editor is consumed and editing moves to the Active cell of the
        // selected row; both branches target column 1, the only other column, so Shift+Tab lands
        // there too.
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(eventManagerTable.getSelectedRow(), 1);
                    } else {
                        editCell(eventManagerTable.getSelectedRow(), 1);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        eventManagerTable.getColumnModel().getColumn(0).setCellEditor(editor);

        CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
        checkBoxRenderer.setToolTipText("Active");
        eventManagerTable.getColumnModel().getColumn(1).
                setCellRenderer(checkBoxRenderer);

        JCheckBox active = new JCheckBox();
        active.setHorizontalAlignment(SwingConstants.CENTER);
        CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(active);
        // Tab in the Active editor moves editing back to the name cell of the same row, whichever
        // direction is pressed.
        checkBoxEditor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(eventManagerTable.getSelectedRow(), 0);
                    } else {
                        editCell(eventManagerTable.getSelectedRow(), 0);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        eventManagerTable.getColumnModel().getColumn(1).setCellEditor(checkBoxEditor);
    }

    /**
     * Sets the view position to the top-left corner of the row's first cell, so the row is placed
     * at the top of the viewport as far as the scroll range allows.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = eventManagerTableScrollPane.getViewport();
        Rectangle rect = eventManagerTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    private void editCell(final int row, final int column) {
        // Deferred with invokeLater so it runs after the current event, such as the key press or
        // the edit just stopped, has finished; the cast requires the column's editor to be a
        // DefaultCellEditor, and focusing its component lets typing go straight into the editor.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                eventManagerTable.editCellAt(row,column);
                eventManagerTable.requestFocus();
                ((DefaultCellEditor)eventManagerTable.getCellEditor(row,column)).getComponent().requestFocus();
            }
        });
    }

    /**
     * Loads the first page with the current sort.
     */
    public void init() {
        find();
    }

    /**
     * Empties the model and hides the paging controls; the columns are re-applied because the
     * model's clear() fires a structure change.
     */
    public void clear() {
        eventManagerModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    public void find() {
        // The wait cursor is set on the frame, this panel and the header, so a header click during
        // the query shows the busy state too.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        eventManagerTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // A failed query is reported but the method carries on, so the table shows whatever
            // rows the model holds afterwards, and the empty branch below may run.
            eventManagerModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame,e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();

        // With no rows the paging controls are hidden and the status line says so; otherwise the
        // first row is selected and Back is disabled, because a fresh query always starts at
        // record 1.
        if (eventManagerModel.getRowCount() < 1) {
            eventManagerModel.clear();
            eventManagerModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
            eventManagerTable.addRowSelectionInterval(0,0);
            eventManagerTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            // Forward is enabled only when more rows follow the first page.
            if (!eventManagerModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }

        // The cursors are restored on every path, since the errors above are caught rather than
        // thrown.
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        eventManagerTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    public void add() {
        // An open edit is stopped first so its value goes through setValueAt and is recorded in
        // modifiedRows before addRow shifts the indexes.
        if (eventManagerTable.isEditing()) {
            ((DefaultCellEditor)eventManagerTable.getCellEditor()).stopCellEditing();
        }

        // The new row goes just below the lowest selected row, or at the top when nothing is
        // selected; with row 4 selected it becomes row 5.
        int rowId = 0;
        if (eventManagerTable.getSelectedRowCount() > 0) {
            rowId = eventManagerTable.getSelectedRow();
            rowId++;
        }

        eventManagerModel.addRow(rowId);
        // addRow fired a structure change that cleared the selection, so the columns and the
        // selection are rebuilt before the new row is scrolled into view and its name cell opened.
        setColumnSizes();
        setColumnCells();
        eventManagerTable.addRowSelectionInterval(rowId,rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    }

    public void save() throws Exception {
        if (eventManagerTable.isEditing()) {
            ((DefaultCellEditor)eventManagerTable.getCellEditor()).stopCellEditing();
        }

        // Model errors reach the caller unchanged; the column setup is re-applied only after a
        // successful save.
        try {
            eventManagerModel.save();
        } catch (Exception e) {
            throw e;
        }

        setColumnSizes();
        setColumnCells();
    }

    public void delete() throws Exception {
        if (eventManagerTable.isEditing()) {
            ((DefaultCellEditor)eventManagerTable.getCellEditor()).stopCellEditing();
        }

        int rowId = 0;
        if (eventManagerTable.getSelectedRowCount() > 0) {
            rowId = eventManagerTable.getSelectedRow();

            // Selected rows are deleted from the highest index down, so each removal shifts only
            // rows already handled; with rows 2 and 5 selected, 5 goes first and index 2 still
            // names the same row.
            int[] selectRows = eventManagerTable.getSelectedRows();
            for (int i = eventManagerTable.getSelectedRowCount()-1; i >= 0; i--) {
                rowId = selectRows[i];

                try {
                    // An exception, such as a manager still used by an event, stops the loop; rows
                    // with higher indexes are already gone, and the caller gets the message.
                    eventManagerModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }

                // After each removal, as long as rows remain, the selection moves to the row above
                // the deleted one, or to row 0 when the first row went; the loop keeps using the
                // indexes captured before it started.
                if (eventManagerModel.getRowCount() > 0) {
                    eventManagerTable.clearSelection();
                    if (rowId == 0) {
                        eventManagerTable.addRowSelectionInterval(0, 0);
                    } else {
                        eventManagerTable.addRowSelectionInterval(rowId-1, rowId-1);
                    }
                }
            }
        } else {
            // Having nothing selected is reported to the caller as an error.
            throw new Exception("No Row Selected");
        }
    }

    /**
     * True while any row has edits that are not yet saved.
     */
    public boolean modified() {
        return eventManagerModel.modified();
    }

    /**
     * Holds the current page as parallel vectors: rows[i] is [name, Boolean active] as shown, and
     * keys[i] is [Long ID], or [null] for a row not yet inserted.
     */
    class EventManagerModel extends AbstractTableModel {

        /**
         * Page query including ORDER BY; executeQuery rebuilds it, and every page change runs it
         * again.
         */
        String query;

        String countQuery;

        /**
         * Shared by the count, page and existence queries, each of which closes it before
         * returning successfully.
         */
        ResultSet resultSet;

        String[] columnNames = {"Event Manager",
                "Active"
        };

        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

        /**
         * Indexes of edited or inserted rows, each kept once; addRow and deleteRow shift them so
         * they keep pointing at the same rows.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        /**
         * Set once a page load finds no further row; nextRecordSet and the Forward button check
         * it.
         */
        boolean endOfRecords = false;

        /**
         * 1-based position, in the full ordered result, of the first row on the current page.
         */
        int firstRecordSetRow = 1;

        /**
         * 1-based position of the last row loaded, 0 before any load; deleting a database row
         * lowers it by one.
         */
        int lastRecordSetRow = 0;

        /**
         * Total row count from the count query, shown in the label.
         */
        int numRecords = 0;

        /**
         * Number of rows read into the current page.
         */
        int numCurrentSetRows = 0;

        /**
         * Page size.
         */
        int numRecordSetRows = 50;

        public EventManagerModel() {
        }

        public void executeQuery() throws Exception {
            String whereClause = null;

            query  = " select ID,"
                   + "        Name,"
                   + "        Active"
                   + " from   tblEventManager";

            countQuery = " select count(*)"
                   + " from   tblEventManager";

            // Only the direction set by the header click is appended, so Name and Active are the
            // only sort keys.
            if (sortColumn == 0) {
                query += " order by Name " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by Active " + sortDirection;
            }

            // A failed count is shown but does not stop the load, and numRecords then keeps its
            // previous value.
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Resetting these makes the nextRecordSet call below start from the first row without
            // skipping any.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;

            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * Reads count(*) into numRecords; an SQLException is rethrown as a plain Exception whose
         * message adds the SQL state and the vendor error code, the same wrapping every query in
         * this model uses.
         */
        public void getNumRecords() throws Exception {
            try {
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"]"+" Database error code:"+ex.getErrorCode());
            } catch (Exception ex) {
                throw ex;
            }
        }

        /**
         * Runs the whole query again and skips the rows already paged past, since no cursor is
         * kept between pages.
         */
        public void nextRecordSet() throws Exception {
            if (endOfRecords) {
                return;
            }

            // If Params.navigation.saveModifications() returns false, the page is left untouched,
            // including its unsaved edits.
            if (!Params.navigation.saveModifications()) {
                return;
            }

            // The new vectors drop the old page, its keys and its pending edit indexes.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"]"+" Database error code:"+ex.getErrorCode());
            } catch (Exception ex) {
                throw ex;
            }

            // Advancing the cursor lastRecordSetRow times leaves it before the next unseen row and
            // sets firstRecordSetRow to lastRecordSetRow + 1; after a first page of 50 it skips 50
            // rows and the new page starts at 51.
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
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
            // Already on the first page, so there is nothing to do.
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
                throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"]"+" Database error code:"+ex.getErrorCode());
            } catch (Exception ex) {
                throw ex;
            }

            // The previous page starts after lastRecordSetRow - (numCurrentSetRows + 50) rows:
            // showing 101 to 120 gives 120 - (20 + 50) = 50 skipped rows and a page starting at
            // 51, and showing 51 to 100 gives 0 and a page starting at 1. lastRecordSetRow is set
            // to that skip count so loadRecordSet can count up from it.
            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }

            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            resultSet.close();
        }

        /**
         * Reads at most numRecordSetRows (50) rows from the current cursor position. It sets
         * endOfRecords when next() fails, and after a full page it reads one row ahead, so a page
         * of exactly 50 rows that ends the data also disables Next.
         */
        private void loadRecordSet() throws Exception {
            numCurrentSetRows = 0;
            for (int row=0; row<numRecordSetRows; row++) {
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
                // Columns are read by position in the select list: ID, Name, Active.
                long ID = resultSet.getLong(1);
                String name = resultSet.getString(2);
                String activeStr = resultSet.getString(3);

                if (name != null) {
                    name = name.trim();
                }
                boolean active = false;
                // Only the exact string T counts as active; null or any other value shows as
                // unchecked.
                if (activeStr != null && activeStr.equals("T")) {
                    active = true;
                }

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(name);
                newRow.addElement(new Boolean(active));
                rows.addElement(newRow);

                // The key vector is filled in step with the row vector so both share each index.
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Long(ID));
                keys.addElement(newKey);
                
                numCurrentSetRows++;
                // lastRecordSetRow counts on across pages, so after the loop it is the 1-based
                // position of the last row on this page.
                lastRecordSetRow++;
             }

             if (numCurrentSetRows == numRecordSetRows && !resultSet.next()) {
                 endOfRecords = true;
             }
             
             try {
                 // A null event makes the JTable treat the whole model as changed, rebuild its
                 // columns and clear its selection; any exception from the listeners is ignored.
                 fireTableChanged(null);
             } catch (Exception e) {}

             // The bracketed figure is numRecords, the total count, because getNumRecordSetRows
             // returns that rather than the page size.
             navigateLabel.setText("Records "+getFirstRecordSetRow()
                     +" to "+ getLastRecordSetRow()
                     +" [of "+getNumRecordSetRows()+"]");
        }

        /**
         * Drops all rows, keys and pending edits, without touching the database or the paging
         * counters.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {}
        }

        /**
         * Inserts an empty row at rowId, which may equal the row count to append. Stored indexes
         * at or after rowId move down one first, so pending rows {2, 5} with an insert at 3 become
         * {2, 6}, and then 3 is added.
         */
        public void addRow(int rowId) {

            for (int i = 0; i < modifiedRows.size(); i++) {
                 int row = modifiedRows.elementAt(i).intValue();
                 if (row >= rowId) {
                     modifiedRows.setElementAt(new Integer(row+1),i);
                 }
            }

            Vector<Object> newRow = new Vector<Object>();
            // A null name and false Active; the null key marks the row for insertion by save().
            newRow.addElement(null);
            newRow.addElement(new Boolean(false));
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            // The new row is recorded as pending even if it is never edited, so save() then stops
            // on its empty name.
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }

            try {
                fireTableChanged(null);
            } catch (Exception e) {}
        }

        /**
         * A row that exists in the database is first checked against tblEvent and refused with a
         * message if any event refers to its ID; otherwise its database row is deleted. A row
         * never inserted is only removed locally.
         */
        public void deleteRow(int rowId) throws Exception  {
            try {
                if (checkDBRow(rowId)) {
                    long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
                    String name = (String)getValueAt(rowId,0);
                    if (name != null) {
                        name = name.trim();
                    }

                    boolean assigned = false;
                    String query = " select 0"
                         +" from   tblEvent"
                         +" where  EventManagerID = "+ ID;

                    try {
                        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                        if (resultSet.next()) {
                            assigned = true;
                        }
                        resultSet.close();
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"]"+" Database error code:"+ex.getErrorCode());
                    } catch (Exception ex) {
                        throw ex;
                    }
                    if (assigned) {
                        throw new Exception("Manager '"+ name
                            +"' has been assigned to one or more event");
                    }

                    String delete = " delete from tblEventManager"
                            +" where  ID = "+ ID;

                    try {
                        DatabaseManager.executeUpdate("db_statement", delete);
                        // The page counters drop by one so the previous-page arithmetic stays
                        // aligned with the rows still in the table.
                        lastRecordSetRow--;
                        numCurrentSetRows--;
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"]"+" Database error code:"+ex.getErrorCode());
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            } catch (Exception e) {
                throw e;
            }

            // Passing an Integer selects Vector.remove(Object), which removes that index value
            // rather than the element at that position.
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                modifiedRows.remove(new Integer(rowId));
            }

            // Stored indexes above the removed row move up one; with {2, 6} and row 3 removed they
            // become {2, 5}.
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row-1),i);
                }
            }
            
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);

            // A rows-deleted event, unlike the null event, leaves the JTable's columns in place.
            fireTableRowsDeleted(rowId,rowId);
        }

        public void save() throws Exception {
            String saveStatement = "";
            // Rows are written in the order they were recorded. An empty name stops the loop with
            // an error; rows already written stay in the database and modifiedRows is kept, so the
            // next save writes them again as updates.
            for (int row = 0; row <  modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row).intValue();

                if ((String)getValueAt(rowId,0) == null
                        || ((String)getValueAt(rowId,0)).equals("")) {
                    throw new Exception("Enter a manager name");
                }

                String name = (String)getValueAt(rowId,0);
                boolean activeVal = ((Boolean)getValueAt(rowId,1)).booleanValue();

                if (name != null) {
                    // The trimmed name is passed through StringManager.SQLStringFormat and wrapped
                    // in single quotes for the SQL text.
                    name = "'"+StringManager.SQLStringFormat(name.trim())+"'";
                }
                // Active is stored as 'T' or 'F', the values loadRecordSet reads back.
                String active = "'F'";
                if (activeVal) {
                    active = "'T'";
                }

                long ID = 0;
                
                try {
                    // A key that matches a database row means update; a null key, or one whose row
                    // is not found, means insert with a fresh ID.
                    if (checkDBRow(rowId)) {
                        ID = ((Long)getKeyValueAt(rowId,0)).longValue();

                        saveStatement = " update tblEventManager"
                          +" set    Name = "+name+","
                          +"        Active = "+active
                          +" where"+"\t"+" ID = "+ID;

                        try {
                            DatabaseManager.executeUpdate("db_statement",saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"]"+" Database error code:"+ex.getErrorCode());
                        } catch (Exception ex) {
                            throw ex;
                        }
                    } else {
                        try {
                            // The new ID goes into the key before the insert runs, so once the
                            // insert succeeds, later saves and deletes treat the row as existing.
                            ID = IDGenerator.getID("tblEventManager", "ID");
                            setKeyValueAt(new Long(ID),rowId,0);
                        } catch (Exception e) {
                            throw e;
                        }

                        saveStatement = " insert into tblEventManager"
                           + "   (ID,"
                           + "    Name,"
                           + "    Active)"
                           + " values"
                           + " ("+ID+","
                           + name+","
                           + active+")";

                        try {
                            DatabaseManager.executeUpdate("db_statement", saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"]"+" Database error code:"+ex.getErrorCode());
                        } catch (Exception ex) {
                            throw ex;
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            // Pending edits are cleared only after every recorded row was written.
            modifiedRows = new Vector<Integer>();
        }

        /**
         * True only when the row has a key and a row with that ID is still in tblEventManager;
         * this database check, not the key alone, decides between update and insert.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;

            if (getKeyValueAt(rowId,0) != null) {
                long ID = ((Long)getKeyValueAt(rowId,0)).longValue();

                String query = " select 0"
                   +" from   tblEventManager"
                   +" where  ID = "+ ID;

                try {
                    resultSet = DatabaseManager.executeQuery("db_statement", query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"]"+" Database error code:"+ex.getErrorCode());
                } catch (Exception ex) {
                    throw ex;
                }
            }

            return DBrecord;
        }

        public int getFirstRecordSetRow() {
            return firstRecordSetRow;
        }

        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        }

        public int getNumCurrentSetRows() {
            return numCurrentSetRows;
        }

        /**
         * Returns the total count from getNumRecords, not the page size.
         */
        public int getNumRecordSetRows() {
            return numRecords;
        }

        public boolean getEndOfRecords() {
            return endOfRecords;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Counts only the rows of the current page.
         */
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

        /**
         * The String and Boolean column classes match the name and Active values held in each row.
         */
        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            } else if (column == 1) {
                return Boolean.class;
            } else {
                return Object.class;
            }
        }

        /**
         * Every cell can be edited, including the name of a row already in the database.
         */
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        /**
         * Records the row as pending before storing the value, and the duplicate check keeps each
         * index in modifiedRows a single time.
         */
        public void setValueAt(Object value, int row, int column) {
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }

            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Changes only the key vector: it fires no event and does not mark the row as modified.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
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
