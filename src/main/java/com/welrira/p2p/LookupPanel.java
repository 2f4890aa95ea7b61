/*
 * Shows one lookup table of ID and Name rows from the database in a one-column editable JTable, up
 * to 50 names a page, and writes the user's additions, renames and deletions back through JDBC.
 * The panel handles layout, selection, header-click sorting and the Back and Forward buttons,
 * while the inner LookupModel runs the queries, holds the current page as parallel name and key
 * vectors and tracks which rows await saving. Each page step re-runs the sorted query and skips
 * the records before the page. After every model change that rebuilds the table's columns, the
 * panel applies column widths, renderers and the editor again. init loads the first page through
 * find.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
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
 * A Setup lookup panel: one table of names (ID, Name) that the user adds to, renames and deletes
 * from, 50 rows a page, sorted by name. A name still used by another table is not deleted. Each
 * lookup screen is a subclass that gives its table, labels and messages.
 */
abstract class LookupPanel extends javax.swing.JPanel
{
    /**
     * Settings supplied by the subclass. tableName, usedByTable and usedByColumn are joined into
     * SQL text, and the others feed the heading, tool tips and error messages.
     */
    private String tableName,
                   columnName,
                   headerToolTip,
                   entryName,
                   requiredMessage,
                   usedByTable,
                   usedByColumn,
                   usedByName;
    /**
     * One model serves the table for the panel's lifetime. Paging replaces the model's vectors,
     * not the model itself.
     */
    private LookupModel lookupModel;
    private JTable lookupTable;
    private JScrollPane lookupTableScrollPane;
    /**
     * They start disabled, and find and setNavigation enable them from the model's paging state.
     */
    private JButton navigateBack,
                    navigateForward;
    /**
     * loadRecordSet writes the record range and the total here.
     */
    private JLabel navigateLabel = new JLabel();
    /**
     * Sort state shared by the header listener and LookupModel.executeQuery. The direction text
     * goes straight into the order by clause.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";


    /**
     * @param tableName String - the lookup table, e.g. tblDressCode
     * @param columnName String - the column heading, e.g. Dress Code
     * @param headerToolTip String - the heading's tool tip, e.g. Dress codes
     * @param entryName String - one entry, e.g. Dress code; the cell tool tip is it plus " name"
     * @param requiredMessage String - the message when a name is blank
     * @param usedByTable String - the table whose rows may use an entry, e.g. tblEvent
     * @param usedByColumn String - its column naming the entry's ID, e.g. DressCodeID
     * @param usedByName String - what one of its rows is, e.g. event, for the message
     */
    LookupPanel(String tableName, String columnName, String headerToolTip, String entryName, String requiredMessage,
                String usedByTable, String usedByColumn, String usedByName)
    {
        // All fields must be set before the model is built below, because LookupModel reads
        // columnName for its heading when it is created.
        this.tableName = tableName;
        this.columnName = columnName;
        this.headerToolTip = headerToolTip;
        this.entryName = entryName;
        this.requiredMessage = requiredMessage;
        this.usedByTable = usedByTable;
        this.usedByColumn = usedByColumn;
        this.usedByName = usedByName;

        // The table and the scroll pane both wrap this model. resultsTable then configures the
        // table before it is placed.
        this.lookupModel = new LookupModel();
        this.lookupTable = new JTable(this.lookupModel);
        this.lookupTableScrollPane = new JScrollPane(this.lookupTable);

        this.resultsTable();

        javax.swing.JPanel navigationPanel = this.setupNavigationPanel();

        Box workBox = Box.createVerticalBox();

        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        detailBox.add(this.lookupTableScrollPane);
        navigationBox.add(navigationPanel);

        // A 30-pixel gap above the table and a 5-pixel gap between the table and the navigation
        // row.
        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        this.add(workBox);
    }


    private void resultsTable()
    {
        // The 250-pixel width matches the width setColumnSizes gives the only column.
        this.lookupTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

        this.setColumnSizes();
        this.setColumnCells();

        this.lookupTable.setShowHorizontalLines(false);

        JTableHeader th = lookupTable.getTableHeader();
        th.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = lookupTable.getColumnModel();
                // getColumnIndexAtX gives -1 for a click right of the last column, and
                // convertColumnIndexToModel passes negative indexes through, so the -1 test below
                // ignores such clicks.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = lookupTable.convertColumnIndexToModel(viewColumn);

                // Clicking the sorted column toggles its direction. A new column starts ascending.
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

                    // Example: with column 0 sorted ascending, one click on it gives descending
                    // and the next click gives ascending again. Because the model has one column,
                    // sortColumn only ever holds 0.
                    sortColumn = column;

                    // find reloads from page one in the new order.
                    find();
                }
            }
        });
    }


    private javax.swing.JPanel setupNavigationPanel()
    {
        this.navigateBack = new JButton(Images.backIcon);
        this.navigateForward = new JButton(Images.forwardIcon);

        this.navigateBack.setToolTipText("Previous group of records");
        this.navigateForward.setToolTipText("Next group of records");

        this.navigateBack.setPreferredSize(new Dimension(22, 22));
        this.navigateForward.setPreferredSize(new Dimension(22, 22));

        // Nothing is loaded yet, so there is nowhere to page to.
        this.navigateBack.setEnabled(false);
        this.navigateForward.setEnabled(false);

        this.navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        this.navigateLabel.setForeground(Color.black);

        navigateBack.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // If previousRecordSet throws, a dialog shows the message and setNavigation is
                    // skipped, so the buttons keep their earlier state.
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    lookupModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    setNavigation();
                }
                catch (Exception e)
                {
                    javax.swing.JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Forward works like Back: an exception goes to a dialog and setNavigation is
                    // skipped.
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    lookupModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setNavigation();
                }
                catch (Exception e)
                {
                    javax.swing.JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        javax.swing.JPanel navLabelPanel = new javax.swing.JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(this.navigateLabel);

        javax.swing.JPanel navButtonPanel = new javax.swing.JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(this.navigateBack);
        navButtonPanel.add(this.navigateForward);

        javax.swing.JPanel navPanel = new javax.swing.JPanel();
        // A GridLayout with 0 rows and 2 columns splits the row into equal halves: the record
        // label on the left and the right-aligned buttons on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }


    /**
     * After a page step: selects the first row and enables Back unless the page starts at record
     * 1, and Forward until the end of the records has been read.
     */
    private void setNavigation()
    {
        // loadRecordSet fires a null table event, which makes JTable rebuild its columns from the
        // model and clear the selection. That is why widths, renderer, editor and the row
        // selection are set again here.
        this.setColumnSizes();
        this.setColumnCells();
        this.lookupTable.addRowSelectionInterval(0, 0);
        this.lookupTable.requestFocus();

        // Example: from the first page of 120 records, Forward shows records 51 to 100. Back is
        // enabled because the first record is 51, and Forward stays enabled because records remain
        // after 100.
        this.navigateBack.setEnabled(this.lookupModel.getFirstRecordSetRow() != 1);
        this.navigateForward.setEnabled(!this.lookupModel.getEndOfRecords());
    }


    private void setColumnSizes()
    {
        TableColumn column = null;

        // The model has only this one column.
        column = this.lookupTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
    }


    private void setColumnCells()
    {
        // The header's default renderer draws every heading cell. It is changed only when it is a
        // DefaultTableCellRenderer; otherwise the heading keeps its default look.
        TableCellRenderer headerRenderer = this.lookupTable.getTableHeader().getDefaultRenderer();

        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText(this.headerToolTip);
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText(this.entryName + " name");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        this.lookupTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // A new text field and editor are made on each call because every column rebuild drops the
        // old ones. The editor opens on one click, and editCell, add, save and delete cast the
        // table's editor to DefaultCellEditor.
        TextField name = new TextField();
        name.setFont(name.getFont().deriveFont(11.0f));
        CellEditor editor = new CellEditor(name);
        editor.setClickCountToStart(1);
        this.lookupTable.getColumnModel().getColumn(0).setCellEditor(editor);
    }


    private void scrollRowToVisible(int row)
    {
        // Puts the row's top-left corner at the top of the visible area, as far as the scroll
        // range allows. With JTable's default 16-pixel rows, row 10 goes to y 160.
        JViewport viewport = this.lookupTableScrollPane.getViewport();

        Rectangle rect = this.lookupTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());

        Params.frame.repaint();
    }


    private void editCell(final int row, final int column)
    {
        // invokeLater defers this until the events already queued are handled, which includes the
        // insert and reselection made in add. editCellAt then opens the editor, and focus moves to
        // the editor's component so typing goes into the new cell.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                lookupTable.editCellAt(row, column);
                lookupTable.requestFocus();

                ((DefaultCellEditor)lookupTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }


    public void init()
    {
        // The first page loads in the current sort order.
        this.find(); // autoload records
    }


    public void clear()
    {
        // The model's clear fires a null event that rebuilds the columns, so the column setup is
        // applied again.
        this.lookupModel.clear();
        this.setColumnSizes();
        this.setColumnCells();

        // The controls are hidden rather than disabled, so an empty result shows no paging
        // controls. find makes them visible again when rows come back.
        this.navigateBack.setVisible(false);
        this.navigateForward.setVisible(false);
        this.navigateLabel.setVisible(false);
    }


    public void find()
    {
        // The wait cursors are reset at the end of find in every case, because query errors are
        // caught below.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.lookupTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            // A failure is shown in a dialog, and find carries on with whatever rows the model
            // then holds.
            this.lookupModel.executeQuery();
        }
        catch (Exception e)
        {
            javax.swing.JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
        }

        this.setColumnSizes();
        this.setColumnCells();

        // With no rows, the panel empties and the status line reports it.
        if (this.lookupModel.getRowCount() < 1)
        {
            this.clear();

            Params.navigation.setStatus("No matching entries found");
        }
        else
        {
            // The null event from loading cleared the selection, so the first row is selected
            // again.
            this.lookupTable.addRowSelectionInterval(0, 0);
            this.lookupTable.requestFocus();

            this.navigateBack.setVisible(true);
            this.navigateForward.setVisible(true);
            this.navigateLabel.setVisible(true);

            // A fresh search always starts on page one.
            this.navigateBack.setEnabled(false);
            // Example: 30 records fit in one short page, so endOfRecords is set and Forward stays
            // disabled. With 51 records, one is left for a second page, so Forward is enabled.
            this.navigateForward.setEnabled(!this.lookupModel.getEndOfRecords());
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        this.setCursor(Cursor.getDefaultCursor());
        this.lookupTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }


    public void add()
    {
        // Commit the cell being edited first, so the typed value reaches the model.
        if (this.lookupTable.isEditing())
            ((DefaultCellEditor)this.lookupTable.getCellEditor()).stopCellEditing();

        // With no selection the new row goes to the top, otherwise after the first selected row.
        int rowId = 0;
        if (this.lookupTable.getSelectedRowCount() > 0)
            rowId = this.lookupTable.getSelectedRow() + 1;

        // addRow fires a null event that rebuilds the columns and clears the selection, so the
        // column setup and the new row's selection come after it. Example: with five rows and row
        // 2 selected, the new row goes in at 3, and the old rows 3 and 4 become 4 and 5.
        this.lookupModel.addRow(rowId);
        this.setColumnSizes();
        this.setColumnCells();

        this.lookupTable.addRowSelectionInterval(rowId, rowId);

        // The table scrolls to the new row before its editor opens.
        this.scrollRowToVisible(rowId);
        this.editCell(rowId, 0);
    }


    public void save() throws Exception
    {
        if (this.lookupTable.isEditing())
            ((DefaultCellEditor)this.lookupTable.getCellEditor()).stopCellEditing();

        // An exception from the model, for a blank name or a database error, goes to the caller
        // and skips the column setup after it.
        this.lookupModel.save();

        this.setColumnSizes();
        this.setColumnCells();
    }


    public void delete() throws Exception
    {
        if (this.lookupTable.isEditing())
            ((DefaultCellEditor)this.lookupTable.getCellEditor()).stopCellEditing();

        // The caller has to report this.
        if (this.lookupTable.getSelectedRowCount() < 1)
            throw new Exception("No Row Selected");

        // The indexes are read once, before any deletion. Going from the highest index down means
        // each deletion only shifts rows after it, so the indexes still to delete stay valid.
        // Example: with {2, 5} selected, row 5 goes first, then row 2.
        int[] selectRows = this.lookupTable.getSelectedRows();
        // delete selected rows from last to first
        for (int i = selectRows.length - 1;i >= 0;i--)
        {
            int rowId = selectRows[i];

            // If deleteRow throws, for an entry still in use or a database error, the loop stops
            // there. Rows with higher indexes that are already deleted stay deleted.
            this.lookupModel.deleteRow(rowId);

            // select the previous row, or the first row
            if (this.lookupModel.getRowCount() > 0)
            {
                // Clearing the selection does not affect the loop, which reads the indexes copied
                // into selectRows.
                this.lookupTable.clearSelection();
                if (rowId == 0)
                    this.lookupTable.addRowSelectionInterval(0, 0);
                else
                    this.lookupTable.addRowSelectionInterval(rowId - 1, rowId - 1);
            }
        }
    }


    public boolean modified()
    {
        // True while any row awaits saving, until save succeeds or the page is reloaded or
        // cleared.
        return this.lookupModel.modified();
    }


    /**
     * Deletes the rows that go with an entry being deleted, once no usedByTable row names it.
     * None by default.
     */
    void deleteUses(long ID) throws SQLException
    {
    }


    /**
     * Holds the current page only. rows keeps each row's name, keys keeps the matching ID at the
     * same index (null for a row not yet saved) and modifiedRows keeps the indexes of rows to
     * write. It reads the panel's settings and sort state and writes the panel's record label.
     */
    class LookupModel extends AbstractTableModel
    {
        /**
         * Built in executeQuery and reused by paging, so every page keeps the sort order that was
         * set when the search ran.
         */
        String query,
               countQuery;

        /**
         * Opened by openRecordSet, read by the skip loops and loadRecordSet, and closed by
         * nextRecordSet or previousRecordSet.
         */
        ResultSet resultSet;

        String columnNames[] =
        {
            columnName
        };

        Vector<Vector<Object>> rows = new Vector<Vector<Object>>(),
                               keys = new Vector<Vector<Object>>();
        Vector<Integer> modifiedRows = new Vector<Integer>();

        boolean endOfRecords = false;

        /**
         * 1-based record numbers: firstRecordSetRow and lastRecordSetRow bound the page shown,
         * numRecords is the count query's total, numCurrentSetRows is the rows on this page and
         * numRecordSetRows is the page size. A lastRecordSetRow of 0 means no page has been read
         * since the search.
         */
        int firstRecordSetRow = 1,
            lastRecordSetRow = 0,
            numRecords = 0,
            numCurrentSetRows = 0,
            numRecordSetRows = 50;


        public LookupModel()
        {
        }


        public void executeQuery() throws Exception
        {
            this.query = " select ID" +
                         ",        Name" +
                         " from   " + tableName;

            this.countQuery = " select count(*)" +
                              " from   " + tableName;

            // sortColumn is always 0 here, so the name order is added on each search.
            if (sortColumn == 0)
                query += " order by Name " + sortDirection;

            try
            {
                // A failed count is shown but the page still loads, and the label keeps the
                // previous numRecords.
                this.getNumRecords();
            }
            catch (Exception ex)
            {
                javax.swing.JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
            }

            // Start again at page one.
            this.firstRecordSetRow = 1;
            this.lastRecordSetRow = 0;
            this.endOfRecords = false;

            // Reads the first page. The reset just above makes nextRecordSet skip nothing.
            this.nextRecordSet();
        }


        public void getNumRecords() throws Exception
        {
            try
            {
                // If the count returns no row, numRecords keeps its previous value.
                this.resultSet = DatabaseManager.executeQuery("db_statement", this.countQuery);

                if (resultSet.next())
                    this.numRecords = resultSet.getInt(1);

                resultSet.close();
            }
            catch (SQLException ex)
            {
                // Each SQLException in the model is rethrown as a plain Exception, with its state
                // and vendor code added to the message.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }


        public void nextRecordSet() throws Exception
        {
            // At the end there is nothing more to read. When saveModifications below returns
            // false, the page stays as it is.
            if (this.endOfRecords)
                return;

            // save modifications
            if (!Params.navigation.saveModifications())
                return;

            // openRecordSet throws away the page, including edits not saved, which is why the save
            // check comes first.
            this.openRecordSet();

            // Paging re-runs the query and skips the rows already shown.
            if (this.lastRecordSetRow > 0)
            {
                this.firstRecordSetRow = 1;
                // Skips the records already passed. The loop leaves firstRecordSetRow at
                // lastRecordSetRow + 1. Example: with last at 50, there are 50 next() calls, first
                // becomes 51, and a full page then raises last to 100.
                while (this.firstRecordSetRow <= this.lastRecordSetRow)
                {
                    resultSet.next();
                    this.firstRecordSetRow++;
                }
            }

            this.loadRecordSet();
            this.resultSet.close();
        }


        public void previousRecordSet() throws Exception
        {
            // The first page has nothing before it.
            if (this.firstRecordSetRow == 1)
                return;

            // save modifications
            if (!Params.navigation.saveModifications())
                return;

            this.openRecordSet();

            // Rewind by the current page plus one full page, then skip to that point.
            this.endOfRecords = false;
            // endOfRecords was cleared just above because the page being left still follows.
            // Counting restarts at 1 for the skip loop.
            this.firstRecordSetRow = 1;
            // Example: on records 101 to 120 (20 rows), 120 - (20 + 50) = 50, so 50 records are
            // skipped, first ends at 51 and loading makes last 100. From records 51 to 100 the
            // result is 0, nothing is skipped and the first page is read again.
            this.lastRecordSetRow = this.lastRecordSetRow - (this.numCurrentSetRows + this.numRecordSetRows);
            while (this.firstRecordSetRow <= this.lastRecordSetRow)
            {
                this.resultSet.next();
                this.firstRecordSetRow++;
            }

            this.loadRecordSet();
            this.resultSet.close();
        }


        private void openRecordSet() throws Exception
        {
            this.rows = new Vector<Vector<Object>>();
            this.keys = new Vector<Vector<Object>>();
            this.modifiedRows = new Vector<Integer>();

            try
            {
                this.resultSet = DatabaseManager.executeQuery("db_statement", this.query);
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }


        private void loadRecordSet() throws Exception
        {
            // Reads at most numRecordSetRows rows. Running out of rows sets endOfRecords.
            this.numCurrentSetRows = 0;
            for (int row = 0;row < this.numRecordSetRows;row++)
            {
                if (!this.resultSet.next())
                {
                    this.endOfRecords = true;
                    break;
                }

                // Column 1 is ID and column 2 is Name, in the order of the select. Names are
                // trimmed, and a null name stays null.
                long ID = this.resultSet.getLong(1);
                String name = resultSet.getString(2);
                if (name != null)
                    name = name.trim();

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(name);
                this.rows.addElement(newRow);

                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(Long.valueOf(ID));
                this.keys.addElement(newKey);

                // lastRecordSetRow grows by one for each row read, so after the loop it holds the
                // number of the page's last record.
                this.numCurrentSetRows++;
                this.lastRecordSetRow++;
            }

            // After a full page, one more row is read to learn whether any remain. That row is not
            // kept, since the next page re-runs the query. Example: with exactly 50 records, the
            // page fills, this read finds nothing and Forward is disabled.
            if (!this.endOfRecords && !this.resultSet.next())
                this.endOfRecords = true;

            // The null event makes JTable rebuild its columns, which is why the panel applies its
            // column settings again after paging.
            this.fireTableChanged(null); // notify listeners

            // For example "Records 51 to 100 [of 120]". The total comes from numRecords through
            // getNumRecordSetRows.
            navigateLabel.setText("Records " + this.getFirstRecordSetRow() + " to " + this.getLastRecordSetRow() + " [of " + this.getNumRecordSetRows() + "]");
        }


        public void clear()
        {
            // The paging counters are left unchanged. The next executeQuery resets them.
            this.rows = new Vector<Vector<Object>>();
            this.keys = new Vector<Vector<Object>>();
            this.modifiedRows = new Vector<Integer>();

            this.fireTableChanged(null); // notify listeners
        }


        public void addRow(int rowId)
        {
            // Pending row indexes at or after the insert point move up by one.
            for (int i = 0;i < this.modifiedRows.size();i++)
            {
                // Example: with pending {1, 4} and an insert at 2, 4 becomes 5 and 1 stays, then 2
                // is added below.
                int row = this.modifiedRows.elementAt(i).intValue();
                if (row >= rowId)
                    this.modifiedRows.setElementAt(Integer.valueOf(row + 1), i);
            }

            // A null key marks a row not yet in the database.
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            this.rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            this.keys.insertElementAt(newKey, rowId);

            // Listing the new row makes save insert it. The paging counters and the label are not
            // changed here.
            this.modifiedRows.addElement(Integer.valueOf(rowId));

            this.fireTableChanged(null); // notify listeners
        }


        /**
         * Deletes the given row, refusing if a usedByTable row names it.
         */
        public void deleteRow(int rowId) throws Exception
        {
            // A row whose key is null, or whose ID is no longer in tableName, skips the database
            // and is only removed from the page.
            if (this.checkDBRow(rowId))
            {
                long ID = ((Long)this.getKeyValueAt(rowId, 0)).longValue();

                String name = (String)this.getValueAt(rowId, 0);
                if (name != null)
                    name = name.trim();

                try
                {
                    // see if the entry has been assigned to one or more usedByTable row
                    PreparedStatement statement = DatabaseManager.db.prepareStatement(
                        " select 0" +
                        " from   " + usedByTable +
                        " where  " + usedByColumn + " = ?");
                    statement.setLong(1, ID);
                    ResultSet resultSet = statement.executeQuery();
                    // Any matching row counts as assigned.
                    boolean assigned = resultSet.next();
                    resultSet.close();
                    statement.close();

                    // The exception leaves the row, its key and its pending entry in place.
                    if (assigned)
                        throw new Exception(entryName + " '" + name + "' has been assigned to one or more " + usedByName);

                    // The subclass hook runs after the usage check passes and before the entry
                    // itself is deleted.
                    deleteUses(ID);

                    statement = DatabaseManager.db.prepareStatement(
                        " delete from " + tableName +
                        " where  ID = ?");
                    statement.setLong(1, ID);
                    statement.executeUpdate();
                    // The page now holds one record fewer. numRecords, shown as the total, is left
                    // as it was.
                    this.lastRecordSetRow--;
                    this.numCurrentSetRows--;
                    statement.close();
                }
                catch (SQLException ex)
                {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }

            // Drop this row's pending entry and shift later indexes down by one.
            this.modifiedRows.remove(Integer.valueOf(rowId));
            // The remove above takes an Integer, so it drops the value rowId, not the element at
            // that index. Example: with pending {1, 3, 6} and row 3 deleted, 3 is dropped and 6
            // becomes 5.
            for (int i = 0;i < this.modifiedRows.size();i++)
            {
                int row = this.modifiedRows.elementAt(i).intValue();
                if (row > rowId)
                    this.modifiedRows.setElementAt(Integer.valueOf(row - 1), i);
            }

            this.rows.removeElementAt(rowId);
            this.keys.removeElementAt(rowId);
            // A row event, unlike the null events elsewhere, keeps the columns and the rest of the
            // selection.
            this.fireTableRowsDeleted(rowId, rowId);
        }


        /**
         * Saves the modified rows to the database. Saving stops at the first blank name and keeps
         * modifiedRows, so all rows are retried.
         */
        public void save() throws Exception
        {
            // Rows are written in the order they were first edited or added.
            for (int row = 0;row < this.modifiedRows.size();row++)
            {
                int rowId = this.modifiedRows.elementAt(row).intValue();

                String name = (String)this.getValueAt(rowId, 0);
                if (name == null || name.trim().equals(""))
                    throw new Exception(requiredMessage);
                name = name.trim();

                try
                {
                    PreparedStatement statement = null;

                    // A row whose ID is still in the table is updated. Otherwise a new ID is taken
                    // and stored in the key at once, so a save retried after a successful insert
                    // updates that row instead of inserting it again.
                    if (this.checkDBRow(rowId))
                    {
                        long ID = ((Long)this.getKeyValueAt(rowId, 0)).longValue();

                        statement = DatabaseManager.db.prepareStatement(
                            " update " + tableName +
                            " set    Name = ?" +
                            " where  ID = ?");
                        statement.setString(1, name);
                        statement.setLong(2, ID);
                    }
                    else
                    {
                        long ID = IDGenerator.getID(tableName, "ID");
                        this.setKeyValueAt(Long.valueOf(ID), rowId, 0);

                        statement = DatabaseManager.db.prepareStatement(
                            " insert into " + tableName +
                            "   (ID" +
                            ",    Name)" +
                            " values (?, ?)");
                        statement.setLong(1, ID);
                        statement.setString(2, name);
                    }

                    // An SQL error stops the loop. Rows written before it stay written, and
                    // modifiedRows still lists them.
                    statement.executeUpdate();
                    statement.close();
                }
                catch (SQLException ex)
                {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }

            // The list is cleared only after every pending row has been written.
            this.modifiedRows = new Vector<Integer>();
        }


        /**
         * Checks if a row already exists in the database
         *
         * @param rowId int - the model row
         *
         * @return boolean - true if the row does exist in the database
         */
        private boolean checkDBRow(int rowId) throws Exception
        {
            boolean DBrecord = false;

            // A null key marks a row added on this page and never saved, and it is answered
            // without a query.
            if (this.getKeyValueAt(rowId, 0) != null)
            {
                try
                {
                    PreparedStatement statement = DatabaseManager.db.prepareStatement(
                        " select 0" +
                        " from   " + tableName +
                        " where  ID = ?");
                    // Keys hold Long values, set by loadRecordSet or by save.
                    statement.setLong(1, ((Long)this.getKeyValueAt(rowId, 0)).longValue());
                    ResultSet resultSet = statement.executeQuery();

                    if (resultSet.next())
                        DBrecord = true;

                    resultSet.close();
                    statement.close();
                }
                catch (SQLException ex)
                {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }

            return DBrecord;
        }


        public int getFirstRecordSetRow()
        {
            return this.firstRecordSetRow;
        }

        public int getLastRecordSetRow()
        {
            return this.lastRecordSetRow;
        }

        public int getNumRecordSetRows()
        {
            // This returns the total record count from the count query, not the page size.
            return this.numRecords;
        }

        public boolean getEndOfRecords()
        {
            return this.endOfRecords;
        }

        public int getColumnCount()
        {
            return this.columnNames.length;
        }

        public int getRowCount()
        {
            return rows.size();
        }

        public String getColumnName(int column)
        {
            return this.columnNames[column];
        }

        public Class getColumnClass(int column)
        {
            return String.class;
        }

        public boolean isCellEditable(int row, int column)
        {
            // Every name is editable, and each edit goes through setValueAt, which marks the row
            // for saving.
            return true;
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            return rows.elementAt(aRow).elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn)
        {
            return keys.elementAt(aRow).elementAt(aColumn);
        }

        public void setValueAt(Object value, int row, int column)
        {
            // A row is listed once, however often it is edited.
            if (this.modifiedRows.indexOf(Integer.valueOf(row)) < 0)
                this.modifiedRows.addElement(Integer.valueOf(row));

            rows.elementAt(row).setElementAt(value, column);
            // A cell event keeps the columns and selection, unlike a null event.
            this.fireTableCellUpdated(row, column);
        }

        public void setKeyValueAt(Object value, int row, int column)
        {
            // No event is fired because keys are never displayed.
            keys.elementAt(row).setElementAt(value, column);
        }

        public boolean modified()
        {
            return !this.modifiedRows.isEmpty();
        }
    }
}
