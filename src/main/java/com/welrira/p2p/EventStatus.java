/*
 * Shows event status rows in blocks of 50 and lets the user edit, add, delete and save them,
 * reading and writing tblEventStatus through DatabaseManager. The panel builds a JTable over the
 * inner EventStatusModel. Header clicks, the navigation buttons and the public actions call into
 * that model, then reapply column widths, renderers and editors. The model keeps the loaded block
 * as parallel vectors of cell values and database keys, plus a list of row indexes changed since
 * the last save; save turns each of those rows into an update or an insert. Paging reruns the
 * whole sorted query and skips rows to reach the wanted block, so init or find has to run first to
 * build the query strings.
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

/**
 * Event Status panel. This panel allows the definition of words or short
 * phrases used to describe the status of an event, together with an
 * associated Outlook category.
 */
class EventStatus extends javax.swing.JPanel {

    /**
     * Holds the loaded block and the pending edits; every panel action reads or changes the table
     * through this model.
     */
    private EventStatusModel eventStatusModel = new EventStatusModel();
    private JTable eventStatusTable = new JTable(eventStatusModel);

    /**
     * scrollRowToVisible moves this pane's viewport directly.
     */
    private JScrollPane eventStatusTableScrollPane = new JScrollPane(eventStatusTable);

    //navigation components.
    private JButton navigateBack;
    /**
     * Both buttons start disabled. After each load they are enabled or disabled from
     * firstRecordSetRow and endOfRecords.
     */
    private JButton navigateForward;
    /**
     * loadRecordSet sets the text, as "Records first to last [of total]".
     */
    private JLabel navigateLabel = new JLabel();

    //sorting supports
    private int sortColumn = 0;
    /**
     * executeQuery reads sortColumn and sortDirection. Column 0 orders by Name and column 1 by
     * OutlookCategory. The direction string goes straight into the order by clause, so it must
     * stay "asc" or "desc".
     */
    private String sortDirection = "asc";

    /**
     * The cell editors' key listeners set this to the latest key press and clear it once a Tab has
     * been handled.
     */
    private KeyEvent lastKeyEvent;

    /**
     * Places the table above the navigation row, with fixed struts of 30 and 5 pixels around it.
     * No data is loaded here; init or find loads it.
     */
    EventStatus() {
        resultsTable();

        javax.swing.JPanel navigationPanel = setupNavigationPanel();

        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        detailBox.add(eventStatusTableScrollPane);
        navigationBox.add(navigationPanel);

        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        add(workBox);
    }

    /**
     * Set up the result table used to show the sorted event statuses.
     * Clicking a column header sorts by that column, toggling the direction.
     */
    private void resultsTable() {
        eventStatusTable.setPreferredScrollableViewportSize(new Dimension(450, 370));
        setColumnSizes();

        //set renderers
        setColumnCells();
        eventStatusTable.setShowHorizontalLines(false);

        // A header click chooses the sort column and direction, then reloads from the first block.
        JTableHeader th = eventStatusTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = eventStatusTable.getColumnModel();
                // getColumnIndexAtX gives -1 for a click past the last column, and converting -1
                // keeps it -1, so the check below ignores such clicks.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = eventStatusTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // Clicking the current column toggles its direction, and a new column starts
                    // ascending. Example: the start state is column 0 "asc", so a first click on
                    // Event Status gives "desc"; a click on Outlook Category then gives column 1
                    // "asc".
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
                    // find reruns the query, so every sort returns the user to the first block.
                    find();
                }
            }
        });
    }

    /**
     * Set up the navigation panel used for scrolling. At startup, both
     * scroll forward and scroll previous are disabled.
     */
    private javax.swing.JPanel setupNavigationPanel() {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        // Disabled until find has loaded data and can tell whether more blocks exist.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);


        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // The wait cursor shows on the button while the model reruns the query and
                    // reloads the block.
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    eventStatusModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    // The model's null change event clears the selection, so row 0 is selected
                    // again and focus goes back to the table.
                    eventStatusTable.addRowSelectionInterval(0, 0);
                    eventStatusTable.requestFocus();
                    // Back stays enabled unless the block starts at record 1, and forward stays
                    // enabled until the model reports endOfRecords.
                    if (eventStatusModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (eventStatusModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    // Model errors, including wrapped SQL errors, reach the user only as this
                    // dialog.
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Mirrors the back button but loads the next block; the model returns at once when
        // endOfRecords is already set.
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    eventStatusModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    eventStatusTable.addRowSelectionInterval(0, 0);
                    eventStatusTable.requestFocus();
                    if (eventStatusModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (eventStatusModel.getEndOfRecords()) {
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
        // Two equal grid cells: the record label on the left, the buttons on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Set the preferred width of the columns.
     */
    private void setColumnSizes() {
        // Called after every null change event from the model, because the JTable then rebuilds
        // its columns and drops the earlier widths.
        TableColumn column = null;

        //name
        column = eventStatusTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
        //category
        column = eventStatusTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(200);
    }

    /**
     * Set column renderers and editors.
     */
    private void setColumnCells() {
        // The header renderer is shared by all columns. Only a DefaultTableCellRenderer offers the
        // tooltip and alignment setters used here.
        TableCellRenderer headerRenderer = eventStatusTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Event Status");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        // A new renderer and editor are made for each call, since the rebuilt columns have none.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Event status");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        eventStatusTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        TextField eventStatus = new TextField();
        eventStatus.setFont(eventStatus.getFont().deriveFont((float) 11.0));
        CellEditor editor = new CellEditor(eventStatus);
        // A single click starts editing a cell.
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;

                // Tab in the name column moves editing to the Outlook Category cell of the
                // selected row. Consuming the event keeps the table from handling the Tab as well.
                // Shift-Tab goes to the same cell.
                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(eventStatusTable.getSelectedRow(), 1);
                    } else {
                        editCell(eventStatusTable.getSelectedRow(), 1);
                    }
                    // Clearing the stored event means the next key starts from nothing.
                    lastKeyEvent = null;
                }
            }
        });
        eventStatusTable.getColumnModel().getColumn(0).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Outlook category");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        eventStatusTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        TextField outlookCategory = new TextField();
        outlookCategory.setFont(outlookCategory.getFont().deriveFont((float) 11.0));
        editor = new CellEditor(outlookCategory);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;

                // Tab in the category column moves back to the name cell of the same row, so Tab
                // cycles between the two cells of one row.
                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(eventStatusTable.getSelectedRow(), 0);
                    } else {
                        editCell(eventStatusTable.getSelectedRow(), 0);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        eventStatusTable.getColumnModel().getColumn(1).setCellEditor(editor);
    }

    /**
     * Scroll the visible part of the table to show the current row
     */
    private void scrollRowToVisible(int row) {

        // Moves the top-left corner of the row's first cell to the viewport origin, so the row
        // becomes the top visible row when the table is long enough.
        JViewport viewport = eventStatusTableScrollPane.getViewport();
        Rectangle rect = eventStatusTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * <b>editCell</b> triggers editing in the specified cell.
     * @param row	the row of the cell to be edited
     * @param column    the column of the cell to be edited
     */
    private void editCell(final int row, final int column) {
        // Deferred with invokeLater so editing starts after the current event has finished, for
        // example after the consumed Tab. Focus then moves to the editor's component so typing
        // goes into the text field.
        EventQueue.invokeLater(new Runnable() {
                public void run() {
                    eventStatusTable.editCellAt(row, column);
                    eventStatusTable.requestFocus();
                    ((DefaultCellEditor) eventStatusTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
            });
    }

    /**
     * First loading entry point; it simply runs find with the current sort.
     */
    public void init() {
        find();
    }

    /**
     * Clear the active event status instance. Forward and back navigation are hidden
     * and any residual entries removed.
     */
    public void clear() {
        // Empties the rows but keeps the model's paging counters; the next find resets them.
        eventStatusModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Run the query and show the first block of event statuses.
     */
    public void find() {
        // The wait cursor is set on the frame, the panel and the header for the length of the
        // query, and all three are reset at the end.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        eventStatusTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            eventStatusModel.executeQuery();
        } catch (Exception e) {
            // A failed query is reported, and the method still goes on with whatever rows the
            // model holds.
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // Reapplied because the model's null change event rebuilt the table columns.
        setColumnSizes();
        setColumnCells();

        // With no rows, the navigation controls are hidden and the status line tells the user.
        if (eventStatusModel.getRowCount() < 1) {
            eventStatusModel.clear();
            eventStatusModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
            eventStatusTable.addRowSelectionInterval(0, 0);
            eventStatusTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // The first block is showing, so back is disabled; forward is enabled while more
            // records remain.
            navigateBack.setEnabled(false);
            if (!eventStatusModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        eventStatusTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Insert an empty row after the selected one and start editing it.
     */
    public void add() {
        // Stopping the edit first commits the typed text through setValueAt, so the value is kept
        // and its row is marked before the rows shift.
        if (eventStatusTable.isEditing()) {
            ((DefaultCellEditor) eventStatusTable.getCellEditor()).stopCellEditing();
        }

        int rowId = 0;

        // The new row goes just after the selected row. Example: with row 3 selected it goes in at
        // 4; with nothing selected it goes in at 0, the top.
        if (eventStatusTable.getSelectedRowCount() > 0) {
            rowId = eventStatusTable.getSelectedRow();
            rowId++;
        }

        eventStatusModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        // The insert's null change event has cleared the selection, so only the new row ends up
        // selected. The method then scrolls to it and starts editing its name cell.
        eventStatusTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    }

    /**
     * Write all modified rows to the database.
     */
    public void save() throws Exception {
        // Commits any open edit so the last typed value is saved.
        if (eventStatusTable.isEditing()) {
            ((DefaultCellEditor) eventStatusTable.getCellEditor()).stopCellEditing();
        }

        try {
            // Exceptions go to the caller, and the column setup below runs only after a successful
            // save.
            eventStatusModel.save();
        } catch (Exception e) {
            throw e;
        }

        setColumnSizes();
        setColumnCells();
    }

    /**
     * Delete the selected rows, last first.
     */
    public void delete() throws Exception {
        // Commits any open edit before rows are removed.
        if (eventStatusTable.isEditing()) {
            ((DefaultCellEditor) eventStatusTable.getCellEditor()).stopCellEditing();
        }

        int rowId = 0;

        if (eventStatusTable.getSelectedRowCount() > 0) {
            rowId = eventStatusTable.getSelectedRow();
            // getSelectedRows returns ascending indexes. Walking them from the end means each
            // deletion leaves the indexes still to be processed unchanged. Example: with rows 2
            // and 5 selected, row 5 goes first, then row 2.
            int[] selectRows = eventStatusTable.getSelectedRows();

            for (int i = eventStatusTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    // An exception, such as a status still in use, stops the loop. Rows deleted
                    // before it stay deleted.
                    eventStatusModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }

                // While rows remain, the row above the deleted index is selected, or row 0 when
                // the top row went.
                if (eventStatusModel.getRowCount() > 0) {
                    eventStatusTable.clearSelection();
                    if (rowId == 0) {
                        eventStatusTable.addRowSelectionInterval(0, 0);
                    } else {
                        eventStatusTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
        } else {
            // Reported to the caller when nothing is selected.
            throw new Exception("No Row Selected");
        }
    }

    /**
     * The modified flag indicates the content of the instance has been
     * changed even if no save has been performed.
     */
    public boolean modified() {
        // True while any added or edited row is waiting to be saved.
        return eventStatusModel.modified();
    }

    /**
     * Data model to handle retrieving, storing, updating and deleting rows
     * from the data source.
     */
    class EventStatusModel extends AbstractTableModel {

        /**
         * executeQuery builds query and countQuery. The resultSet field is shared by the count,
         * the block loads and checkDBRow, and each of them closes it after use.
         */
        String query;
        String countQuery;
        ResultSet resultSet;
        /**
         * Header titles, also used for the column count.
         */
        String[] columnNames = {"Event Status", "Outlook Category"};
        /**
         * Each element holds [Name, OutlookCategory] for one displayed row.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        /**
         * Parallel to rows: each element holds one Long database ID, or null for a row not yet
         * inserted.
         */
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Indexes into rows of added or edited rows. addRow and deleteRow shift them so they keep
         * pointing at the same rows, and a full save empties the list.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        //record navigation data
        boolean endOfRecords = false;
        /**
         * firstRecordSetRow is the 1-based record number of the block's first row.
         * lastRecordSetRow counts records up to and including the block's last row, and is 0
         * before any load.
         */
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        /**
         * Total matched records; shown in the label as the "of" figure.
         */
        int numRecords = 0;		//number of records in query
        int numCurrentSetRows = 0;	//number of rows in current set
        /**
         * Block size used by loadRecordSet and by the back-paging arithmetic.
         */
        int numRecordSetRows = 50;	//rows in block

        public EventStatusModel() {
        }

        /**
         * Build the sorted query, count its records and load the first block.
         */
        public void executeQuery() throws Exception {
            String whereClause = null;
            query = " select ID, " +
                "       Name, " +
                "       OutlookCategory" +
                " from   tblEventStatus";
            countQuery = " select count(*)" +
                " from   tblEventStatus";

            // The order by column follows the header choice. The direction string is added as it
            // stands.
            if (sortColumn == 0) {
                query += " order by Name " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by OutlookCategory " + sortDirection;
            }

            //get total number of records for the current query
            try {
                // A failed count is shown but loading goes on, so the label may show an earlier
                // total.
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            // Resetting these makes nextRecordSet read from record 1. endOfRecords must be false
            // here, or nextRecordSet would return at once.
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
         * Count the records matched by the current query.
         */
        public void getNumRecords() throws Exception {
            try {
                // numRecords stays unchanged if the count query returns no row.
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() +
                                    " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception ex) {
                throw ex;
            }
        }

        /**
         * Load the next block of records.
         */
        public void nextRecordSet() throws Exception {

            // At the last block there is nothing further to load.
            if (endOfRecords) return;

            //save any outstanding modifications
            if (!Params.navigation.saveModifications()) return;

            // Fresh vectors drop the current block before the query reruns.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            //execute the query with the current query
            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() +
                                    " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception ex) {
                throw ex;
            }

            //scroll forward to the first row of the next block
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

            //load the designated rows
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            // The result set is closed after each load; the next move reruns the query.
            resultSet.close();
        }

        /**
         * Load the previous block of records.
         */
        public void previousRecordSet() throws Exception {

            // The first block is already showing, so there is no earlier block.
            if (firstRecordSetRow == 1) return;

            //save any outstanding modifications
            if (!Params.navigation.saveModifications()) return;

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            //execute the query with the current query
            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() +
                                    " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception ex) {
                throw ex;
            }

            //scroll forward to the first row of the previous block
            if (firstRecordSetRow > 1) {
                // Moving back always leaves later records, so endOfRecords is cleared.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // The rows to skip are lastRecordSetRow minus the current block and one full
                // block. Example: block 51-100 gives 100-(50+50)=0, so nothing is skipped,
                // firstRecordSetRow stays 1, lastRecordSetRow becomes 0, and records 1-50 reload.
                // A last block 101-120 with 20 rows gives 120-(20+50)=50, so 50 rows are skipped
                // and records 51-100 load.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }

            //load the designated rows
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Read up to one block of rows from the result set.
         */
        private void loadRecordSet() throws Exception {

            // Counts the rows of this block only. lastRecordSetRow keeps rising from the position
            // already reached.
            numCurrentSetRows = 0;

            for (int row = 0; row < numRecordSetRows; row++) {
                // A short block means the query has no more rows.
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }

                long ID = resultSet.getLong(1);
                String name = resultSet.getString(2);
                String outlookCategory = resultSet.getString(3);

                // Values are trimmed as they load, so padded database text shows without trailing
                // spaces.
                if (name != null) name = name.trim();
                if (outlookCategory != null) outlookCategory = outlookCategory.trim();

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(name);
                newRow.addElement(outlookCategory);
                rows.addElement(newRow);

                Vector<Object> newKey = new Vector<Object>();
                // The ID is kept apart from the cells so the table shows only the two text
                // columns.
                newKey.addElement(new Long(ID));
                keys.addElement(newKey);

                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // After a full block, one more row is probed to tell whether another block exists.
            // Example: with exactly 50 records the first load sets endOfRecords, so forward stays
            // disabled. The probed row is not kept.
            if (numCurrentSetRows == numRecordSetRows && !resultSet.next()) {
                endOfRecords = true;
            }

            try {
                // JTable treats a null event as a structure change: it rebuilds its columns and
                // clears the selection. That is why the panel reapplies sizes, renderers and
                // editors after loads.
                fireTableChanged(null);
            } catch (Exception e) {
                // do nothing
            }
            // Example: "Records 51 to 100 [of 120]". getNumRecordSetRows returns numRecords, the
            // total from the count query.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() +
                                  " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Empties the block and pending changes without touching the paging counters.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
                // do nothing
            }
        }

        /**
         * Insert an empty row at rowId and mark it as modified.
         */
        public void addRow(int rowId) {
            // Moves existing marks at or after the insert point down one row. Example: with marks
            // {2,4}, an insert at 3 gives {2,5}, and 3 is then added.
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = ((Integer) modifiedRows.elementAt(i)).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            Vector<Object> newRow = new Vector<Object>();
            // Both cells start null, and the null key makes save insert the row.
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            // The new row counts as modified, so it is written by the next save even if left
            // unedited; save then rejects it while its name is empty.
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }
            try {
                fireTableChanged(null);
            } catch (Exception e) {
                // do nothing
            }
        }

        /**
         * Delete a row, refusing if the status is assigned to an event.
         */
        public void deleteRow(int rowId) throws Exception {

            //check design object and delete if necessary
            try {
                // Rows with a null key, or whose ID is no longer in the table, skip the database
                // steps and are only removed locally.
                if (checkDBRow(rowId)) {

                    long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                    String name = (String) getValueAt(rowId, 0);
                    if (name != null) name = name.trim();

                    boolean assigned = false;
                    // Any tblEvent row that refers to this ID blocks the deletion.
                    String query = " select 0 from   tblEvent where  EventStatusID = " + ID;
                    try {
                        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                        if (resultSet.next()) assigned = true;
                        resultSet.close();
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() +
                                            " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    } catch (Exception ex) {
                        throw ex;
                    }
                    if (assigned) throw new Exception("Event status '" + name + "' has been assigned to one or more event");

                    String delete = " delete from tblEventStatus where  ID = " + ID;
                    try {
                        DatabaseManager.executeUpdate("db_statement", delete);
                        // Lowered only after the database delete succeeds, so the label counts and
                        // the back-paging arithmetic match the removed record.
                        lastRecordSetRow--;
                        numCurrentSetRows--;
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() +
                                            " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            } catch (Exception e) {
                throw e;
            }

            //remove the row from the instance.
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                modifiedRows.remove(new Integer(rowId));
            }

            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = ((Integer) modifiedRows.elementAt(i)).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // A rows-deleted event, unlike the null event, keeps the existing columns.
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Update or insert every modified row.
         */
        public void save() throws Exception {
            String saveStatement = new String();

            //write any modified rows.
            for (int row = 0; row < modifiedRows.size(); row++) {
                int rowId = ((Integer) modifiedRows.elementAt(row)).intValue();

                //check for null values
                if ((String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals("")) {
                    throw new Exception("Enter an event status");
                }

                String name = (String) getValueAt(rowId, 0);
                String outlookCategory = (String) getValueAt(rowId, 1);

                // Values are quoted after StringManager.SQLStringFormat. A null category stays
                // null, and string concatenation then writes the word null into the statement,
                // which SQL reads as NULL.
                if (name != null) name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
                if (outlookCategory != null) outlookCategory = "'" + StringManager.SQLStringFormat(outlookCategory.trim()) + "'";

                //check if db record needs updating or creating
                long ID = 0;

                try {
                    // An existing database row is updated; otherwise a new one is inserted.
                    if (checkDBRow(rowId)) {	//update

                        ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                        saveStatement = " update tblEventStatus set " +
                            "   Name = " + name + ", " +
                            "       OutlookCategory = " + outlookCategory + " where\t ID = " + ID;
                        try {
                            DatabaseManager.executeUpdate("db_statement", saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() +
                                                " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        } catch (Exception ex) {
                            throw ex;
                        }

                    } else {					//insert
                        try {
                            // A fresh ID from IDGenerator is stored as the row's key, so later
                            // saves and deletes find the inserted record.
                            ID = IDGenerator.getID("tblEventStatus", "ID");
                            setKeyValueAt(new Long(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }

                        saveStatement = " insert into tblEventStatus " +
                            "  (ID, " +
                            "   Name, " +
                            "   OutlookCategory)" +
                            " values (" +
                            ID + "," +
                            name + "," +
                            outlookCategory + ")";
                        try {
                            DatabaseManager.executeUpdate("db_statement", saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() +
                                                " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        } catch (Exception ex) {
                            throw ex;
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            // The marks are cleared only after every modified row has been written.
            modifiedRows = new Vector<Integer>();
        }

        /**
         * Return true if the row's key exists in the database.
         */
        private boolean checkDBRow(int rowId) throws Exception {

            boolean DBrecord = false;

            //a null key means the row has not been inserted yet
            if (getKeyValueAt(rowId, 0) != null) {

                long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();

                try {
                    String query = " select 0 from   tblEventStatus where  ID = " + ID;
                    resultSet = DatabaseManager.executeQuery("db_statement", query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() +
                                        " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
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
         * Returns numRecords, the total count, not the block size.
         */
        public int getNumRecordSetRows() {
            return numRecords;
        }

        public boolean getEndOfRecords() {
            return endOfRecords;
        }

        // table model methods

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * The loaded block plus any rows added since.
         */
        public int getRowCount() {
            return rows.size();
        }

        public String getColumnName(int column) {
            // A null title shows as an empty header.
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        public Class getColumnClass(int column) {
            if (column == 0) return String.class;
            if (column == 1) return String.class;
            return Object.class;
        }

        /**
         * Every cell can be edited, so one click on any cell opens its text editor.
         */
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        /**
         * Column 0 is Name and column 1 is OutlookCategory, in the order loadRecordSet stores
         * them.
         */
        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = (Vector<Object>) rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * Key vectors have only column 0, the ID.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = (Vector<Object>) keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        /**
         * Each edit marks its row once; the indexOf check keeps duplicates out, so save writes
         * each row once.
         */
        public void setValueAt(Object value, int row, int column) {
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }
            Vector<Object> dataRow = (Vector<Object>) rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Fires no event and marks nothing; save uses it to record a newly generated ID.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = (Vector<Object>) keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public boolean modified() {
            if (modifiedRows.isEmpty()) return false;
            else return true;
        }
    }
}
