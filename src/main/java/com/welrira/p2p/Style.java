/*
 * Shows the rows of the tblStyle table as one editable column of style names, loaded 50 rows at a
 * time, with back and forward buttons and a header click that flips the sort order. The inner
 * StyleModel holds the current page in two parallel vectors, one of names and one of IDs, plus a
 * list of edited or inserted row indexes that save() writes back as updates or inserts. The panel
 * and the model share state: the model reads the panel's sort fields when it builds its query and
 * writes the panel's record-range label. Moving between pages re-runs the whole query and skips
 * rows to reach the page start, after first asking Params.navigation.saveModifications(). Every
 * model change that sends a null change event makes the panel re-apply column widths, renderers
 * and editors, because JTable rebuilds its columns from the model on such an event.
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
 * The panel and the non-static StyleModel read and write each other's fields directly, so they
 * must be used as a pair.
 */
class Style extends javax.swing.JPanel
{
    /**
     * An inner instance, so it can read sortColumn and sortDirection and set navigateLabel's text
     * after each page load.
     */
    private StyleModel styleModel = new StyleModel();
    private JTable styleTable = new JTable(styleModel);
    private JScrollPane styleTableScrollPane = new JScrollPane(styleTable);
    /**
     * These stay null until setupNavigationPanel runs in the constructor; find() and clear() use
     * them without a null check.
     */
    private JButton navigateBack,
                    navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column index of the sort key, and "asc" or "desc"; the header listener changes both
     * and StyleModel.executeQuery appends them to its ORDER BY.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";


    Style()
    {
        // Builds the table's size, renderers and header listener before the layout adds the scroll
        // pane around it.
        this.resultsTable();

        javax.swing.JPanel navigationPanel = this.setupNavigationPanel();

        Box workBox = Box.createVerticalBox();

        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        detailBox.add(this.styleTableScrollPane);
        navigationBox.add(navigationPanel);

        // A 30-pixel gap above the table and a 5-pixel gap between the table and the navigation
        // row.
        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        this.add(workBox);
    }


    /**
     * Sets the viewport to 250 by 370 pixels, installs the column setup and adds a header mouse
     * listener that re-sorts and reloads on a single click.
     */
    private void resultsTable()
    {
        this.styleTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

        this.setColumnSizes();
        this.setColumnCells();

        this.styleTable.setShowHorizontalLines(false);
        
        JTableHeader th = styleTable.getTableHeader();
        th.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = styleTable.getColumnModel();
                // getColumnIndexAtX gives -1 when the click is past the last column, and
                // convertColumnIndexToModel passes a negative index through, so the -1 check below
                // skips such clicks.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = styleTable.convertColumnIndexToModel(viewColumn);
               
                if (e.getClickCount() == 1 && column != -1)
                {
                    // A click on the current sort column flips the direction; a click on another
                    // column starts at ascending. The state starts as column 0, "asc", so the
                    // first click on the Style header gives "desc" and a second click gives "asc"
                    // again.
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
                    
                    // Re-queries from the first page, so the user always lands on records 1 to 50
                    // in the new order.
                    find();
                }
            }
        });
    }


    /**
     * Builds the two 22-by-22 arrow buttons and the record-range label, wires the buttons to the
     * model's page methods, and returns a panel with the label on the left and the buttons on the
     * right.
     */
    private javax.swing.JPanel setupNavigationPanel()
    {
        this.navigateBack = new JButton(Images.backIcon);
        this.navigateForward = new JButton(Images.forwardIcon);

        this.navigateBack.setToolTipText("Previous group of records");
        this.navigateForward.setToolTipText("Next group of records");

        this.navigateBack.setPreferredSize(new Dimension(22, 22));
        this.navigateForward.setPreferredSize(new Dimension(22, 22));

        // Both start disabled; find() turns them on once a query returns rows.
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
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // May return without changing the page, either when already on the first page
                    // or when saveModifications() declines.
                    styleModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The model's null change event makes JTable rebuild its columns, which drops
                    // the width, renderer and editor set earlier, so they are applied again here.
                    setColumnSizes();
                    setColumnCells();
                    // Rebuilding the columns also clears the selection, so the first row is
                    // selected again to give add() and delete() a starting point.
                    styleTable.addRowSelectionInterval(0, 0);
                    styleTable.requestFocus();
                    // firstRecordSetRow is 1 only on the first page, so back is enabled on every
                    // later page.
                    if (styleModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);

                    // endOfRecords is set by loadRecordSet when the result set runs out, so
                    // forward stays off on the last page.
                    if (styleModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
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
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Skips the rows already shown and loads the next 50, unless endOfRecords is
                    // set or saveModifications() declines.
                    styleModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    styleTable.addRowSelectionInterval(0, 0);
                    styleTable.requestFocus();
                    if (styleModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);

                    if (styleModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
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
        // Zero rows and two columns gives two equal halves side by side, whatever the number of
        // components added.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }


    /**
     * Only column 0 exists, so only its preferred width is set; the width must be set again after
     * every column rebuild.
     */
    private void setColumnSizes()
    {
        TableColumn column = null;

        column = this.styleTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
    }


    private void setColumnCells()
    {
        // This is the header's shared default renderer, so the tooltip and centring apply to every
        // header cell.
        TableCellRenderer headerRenderer = this.styleTable.getTableHeader().getDefaultRenderer();

        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Styles");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Style name");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        // Cells use a MyDefaultCellRenderer that is left aligned and has a "Style name" tooltip.
        this.styleTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        TextField style = new TextField();
        style.setFont(style.getFont().deriveFont(11.0f));
        CellEditor editor = new CellEditor(style);
        // One click on a cell starts editing in an 11-point TextField.
        editor.setClickCountToStart(1);
        this.styleTable.getColumnModel().getColumn(0).setCellEditor(editor);
    }


    /**
     * Scrolls so that the row's top-left corner is at the top of the viewport, as far as the
     * scroll pane allows, then repaints the main frame.
     */
    private void scrollRowToVisible(int row)
    {
        JViewport viewport = this.styleTableScrollPane.getViewport();

        Rectangle rect = this.styleTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());

        Params.frame.repaint();
    }


    private void editCell(final int row, final int column)
    {
        // Deferred to the event queue so the edit starts after the table has handled the rebuild
        // and selection changes queued by add().
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                // Starts editing and then moves focus into the editor component. The cast needs
                // the column editor to be a DefaultCellEditor, which setColumnCells installs.
                styleTable.editCellAt(row, column);
                styleTable.requestFocus();

                ((DefaultCellEditor)styleTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }


    /**
     * Loads the first page as soon as the panel is initialised.
     */
    public void init()
    {
        this.find(); // autoload records
    }


    /**
     * Empties the model and hides the navigation controls; the column setup is re-applied because
     * the model's clear() fires a null change event.
     */
    public void clear()
    {
        this.styleModel.clear();
        this.setColumnSizes();
        this.setColumnCells();

        this.navigateBack.setVisible(false);
        this.navigateForward.setVisible(false);
        this.navigateLabel.setVisible(false);
    }


    public void find()
    {
        // The wait cursor is set on the frame, the panel and the header, and all three are reset
        // at the end; a query error is caught below, so the reset still runs.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.styleTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            // Counts the rows, resets the page counters and loads the first 50. A failure is shown
            // in a dialog, and the code goes on to treat the empty model as "no entries".
            this.styleModel.executeQuery();
        }
        catch (Exception e)
        {
            javax.swing.JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
        }

        this.setColumnSizes();
        this.setColumnCells();

        // Nothing loaded: the navigation controls are hidden and the main status line reports that
        // no entries matched.
        if (this.styleModel.getRowCount() < 1)
        {
            this.styleModel.clear();
            this.styleModel.clear();
            this.setColumnSizes();
            this.setColumnCells();

            this.navigateBack.setVisible(false);
            this.navigateForward.setVisible(false);
            this.navigateLabel.setVisible(false);

            Params.navigation.setStatus("No matching entries found");
        }
        else
        {
            // Selects the first row so that add() inserts after it and delete() has a target.
            this.styleTable.addRowSelectionInterval(0, 0);
            this.styleTable.requestFocus();            

            this.navigateBack.setVisible(true);
            this.navigateForward.setVisible(true);
            this.navigateLabel.setVisible(true);

            // Back is always off on the first page; forward is enabled only when more rows remain.
            this.navigateBack.setEnabled(false);
            if (!this.styleModel.getEndOfRecords())
                this.navigateForward.setEnabled(true);
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        this.setCursor(Cursor.getDefaultCursor());
        this.styleTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }


    public void add()
    {
        // Ends any open edit first so the typed text reaches setValueAt, and the row is marked
        // modified before indexes shift.
        if (this.styleTable.isEditing())
            ((DefaultCellEditor)this.styleTable.getCellEditor()).stopCellEditing();

        int rowId = 0;
        // getSelectedRow returns the lowest selected index, so with rows 3 and 7 selected the new
        // row goes in at 4; with no selection it goes in at 0.
        if (this.styleTable.getSelectedRowCount() > 0)
        {
            // insert new row after first selected
            rowId = this.styleTable.getSelectedRow();
            rowId++;
        }

        // Inserts a blank name with a null ID and marks it modified, so save() will insert it.
        this.styleModel.addRow(rowId);
        this.setColumnSizes();
        this.setColumnCells();

        // The null change event cleared the selection, so the new row is selected here.
        this.styleTable.addRowSelectionInterval(rowId, rowId);

        this.scrollRowToVisible(rowId);
        // Opens the new row's name cell for typing at once.
        this.editCell(rowId, 0);
    }


    public void save() throws Exception
    {
        // Commits any open edit so save() sees the latest value.
        if (this.styleTable.isEditing())
            ((DefaultCellEditor)this.styleTable.getCellEditor()).stopCellEditing();

        try
        {
            // On error, the exception passes to the caller and the column setup below is skipped.
            this.styleModel.save();
        }
        catch (Exception e)
        {
            throw e;
        }

        this.setColumnSizes();
        this.setColumnCells();
    }


    public void delete() throws Exception
    {
        if (this.styleTable.isEditing())
            ((DefaultCellEditor)this.styleTable.getCellEditor()).stopCellEditing();

        int rowId = 0;
        // Deletion needs a selection; with none, the "No Row Selected" exception below is thrown.
        if (this.styleTable.getSelectedRowCount() > 0)
        {
            rowId = this.styleTable.getSelectedRow();
            // The indexes are captured up front because the loop changes the selection after each
            // delete.
            int[] selectRows = this.styleTable.getSelectedRows();
            // delete selected rows from last to first
            for (int i = this.styleTable.getSelectedRowCount() - 1;i >= 0;i--)
            {
                // Rows go from the highest index to the lowest, so removing one row never shifts
                // the indexes still waiting. With rows 2 and 5 selected, row 5 goes first and then
                // row 2.
                rowId = selectRows[i];

                try
                {
                    // A style used by an event throws here and stops the loop; rows already
                    // deleted stay deleted.
                    this.styleModel.deleteRow(rowId);
                }
                catch (Exception e)
                {
                    throw e;
                }

                // After each delete the row before it is selected, or row 0 when the first row was
                // removed; no row is selected once the page is empty.
                if (this.styleModel.getRowCount() > 0)
                {
                    this.styleTable.clearSelection();
                    // select the previous row, or the first row
                    if (rowId == 0)
                        this.styleTable.addRowSelectionInterval(0, 0);
                    else
                        this.styleTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                }
            }
        }
        else
        {
            throw new Exception("No Row Selected");
        }
    }


    /**
     * True while any row on the current page has edits or inserts that are not saved.
     */
    public boolean modified()
    {
        return this.styleModel.modified();
    }


    /**
     * Table model for one page of tblStyle. rows holds the name in each row's single cell, keys
     * holds the matching ID or null for a row not yet saved, and modifiedRows lists the model
     * indexes save() must write.
     */
    class StyleModel extends AbstractTableModel
    {
        /**
         * Built by executeQuery and reused by every later page move, so a page move keeps the
         * current sort.
         */
        String query,
               countQuery;

        /**
         * One shared result set for the count query, the page queries and checkDBRow, each of
         * which closes it when done.
         */
        ResultSet resultSet;

        String columnNames[] =
        {
            "Style"
        };

        /**
         * Index i in rows and keys always refers to the same table row; addRow and deleteRow
         * insert and remove in both.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>(),
                               keys = new Vector<Vector<Object>>();
        /**
         * Model row indexes, without duplicates. addRow and deleteRow shift the entries so they
         * keep pointing at the same rows.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        boolean endOfRecords = false;

        /**
         * firstRecordSetRow and lastRecordSetRow are the 1-based query positions of the first and
         * last rows on the page, with 0 meaning nothing loaded yet. numRecords is the total count,
         * numCurrentSetRows is the number of rows on this page, and numRecordSetRows is the page
         * size.
         */
        int firstRecordSetRow = 1,
            lastRecordSetRow = 0,
            numRecords = 0,
            numCurrentSetRows = 0,
            numRecordSetRows = 50;


        public StyleModel()
        {
        }


        /**
         * Builds the select and count queries, loads the total count, resets the counters to
         * "nothing loaded", and loads the first page through nextRecordSet.
         */
        public void executeQuery() throws Exception
        {
            String whereClause = null;

            this.query = " select ID" +
                         ",        Name" +
                         " from   tblStyle";

            this.countQuery = " select count(*)" +
                              " from   tblStyle";

            // Column 0 is the only column, so every query is ordered by Name in the current
            // direction.
            if (sortColumn == 0)
                query += " order by Name " + sortDirection;

            try
            {
                // A failed count is shown in a dialog but does not stop the page load; numRecords
                // keeps its previous value.
                this.getNumRecords();
            }
            catch (Exception ex)
            {
                javax.swing.JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
            }

            // Resetting the counters makes nextRecordSet skip nothing and start at the first row.
            this.firstRecordSetRow = 1;
            this.lastRecordSetRow = 0;
            this.endOfRecords = false;

            try
            {
                this.nextRecordSet();
            }
            catch (Exception e)
            {
                throw e;
            }
        }


        /**
         * Runs the count query and stores the single value in numRecords; with no result row,
         * numRecords is left as it was.
         */
        public void getNumRecords() throws Exception
        {
            try
            {
                this.resultSet = DatabaseManager.executeQuery("db_statement", this.countQuery);

                if (resultSet.next())
                    this.numRecords = resultSet.getInt(1);

                resultSet.close();
            }
            catch (SQLException ex)
            {
                // SQL errors are re-thrown as a plain Exception whose message adds the SQL state
                // and vendor error code.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }


        /**
         * Moves forward one page: it re-runs the query, skips every row shown so far and loads up
         * to 50 more.
         */
        public void nextRecordSet() throws Exception
        {
            // Already past the last row, so there is nothing to load.
            if (this.endOfRecords)
                return;

            // save modifications
            if (!Params.navigation.saveModifications())
                return;

            // Pending modification indexes are dropped because they point into the page being
            // replaced.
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
            catch (Exception ex)
            {
                throw ex;
            }

            // Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them. From a page
            // showing 1 to 50, it skips 50 rows and the new page starts at 51.
            if (this.lastRecordSetRow > 0)
            {
                this.firstRecordSetRow = 1;
                while (this.firstRecordSetRow <= this.lastRecordSetRow)
                {
                    resultSet.next();
                    this.firstRecordSetRow++;
                }
            }

            try
            {
                this.loadRecordSet();
            }
            catch (Exception e)
            {
                throw e;
            }
            this.resultSet.close();
        }


        /**
         * Moves back one page by re-running the query and skipping to the start of the page before
         * the current one.
         */
        public void previousRecordSet() throws Exception
        {
            // On the first page there is nothing earlier to load.
            if (this.firstRecordSetRow == 1)
                return;

            // save modifications
            if (!Params.navigation.saveModifications())
                return;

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
            catch (Exception ex)
            {
                throw ex;
            }

            if (firstRecordSetRow > 1)
            {
                this.endOfRecords = false;
                this.firstRecordSetRow = 1;
                // The target start is one page plus the current page before lastRecordSetRow. On
                // page 3 with rows 101 to 120, that is 120 - (20 + 50) = 50 rows skipped, so the
                // page starts at 51. From page 2 (51 to 100) the limit is 0, nothing is skipped,
                // and the page starts at 1.
                while (this.firstRecordSetRow <= this.lastRecordSetRow - (this.numCurrentSetRows + this.numRecordSetRows))
                {
                    this.resultSet.next();
                    this.firstRecordSetRow++;
                }
                // Moves the end counter back to just before the new page; loadRecordSet then adds
                // one per row read, for example 50 + 50 = 100.
                this.lastRecordSetRow = this.lastRecordSetRow - (this.numCurrentSetRows + this.numRecordSetRows);
            }

            try
            {
                this.loadRecordSet();
            }
            catch (Exception e)
            {
                throw e;
            }
            this.resultSet.close();
        }


        /**
         * Appends each row's trimmed name to rows and its ID as a Long to keys, counting every row
         * into both numCurrentSetRows and lastRecordSetRow, then refreshes the table and the range
         * label.
         */
        private void loadRecordSet() throws Exception
        {
            // Reads at most numRecordSetRows (50) rows. Running out of rows sets endOfRecords,
            // which disables forward navigation and makes nextRecordSet a no-op. A page of exactly
            // 50 rows checks for one more row, so it sets it too when it ends the table.
            this.numCurrentSetRows = 0;
            for (int row = 0;row < this.numRecordSetRows;row++)
            {
                if (!this.resultSet.next())
                {
                    this.endOfRecords = true;
                    break;
                }

                // get data from result set
                long ID = this.resultSet.getLong(1);
                String name = resultSet.getString(2);
                // Names are trimmed on load, so padding stored in the column does not show in the
                // table.
                if (name != null)
                    name = name.trim();

                // assign data to model row
                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(name);
                this.rows.addElement(newRow);

                // assign key to model row
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Long(ID));
                this.keys.addElement(newKey);

                this.numCurrentSetRows++;
                this.lastRecordSetRow++;
            }
            if (!this.endOfRecords && !this.resultSet.next())
                this.endOfRecords = true;

            try
            {
                // A null event asks listeners for a full refresh; JTable rebuilds its columns,
                // which is why the panel re-applies column setup after each load.
                this.fireTableChanged(null); // notify listeners
            }
            catch (Exception e)
            {}

            // The count shown after "of" is the total from the count query. For the second page of
            // 120 rows the label reads "Records 51 to 100 [of 120]".
            navigateLabel.setText("Records " + this.getFirstRecordSetRow() + " to " + this.getLastRecordSetRow() + " [of " + this.getNumRecordSetRows() + "]");
        }


        /**
         * Empties the page and its modification list without touching the paging counters or the
         * database.
         */
        public void clear()
        {
            this.rows = new Vector<Vector<Object>>();
            this.keys = new Vector<Vector<Object>>();
            this.modifiedRows = new Vector<Integer>();

            try
            {
                this.fireTableChanged(null); // notify listeners
            }
            catch (Exception e)
            {}
        }


        public void addRow(int rowId)
        {
            // Every modified index at or after the insert point moves down one. Inserting at 4
            // turns a pending 4 into 5 and a pending 7 into 8, and leaves 2 alone.
            for (int i = 0;i < this.modifiedRows.size();i++)
            {
                int row = ((Integer)this.modifiedRows.elementAt(i)).intValue();
                if (row >= rowId)
                    this.modifiedRows.setElementAt(new Integer(row + 1), i);
            }

            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            this.rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            this.keys.insertElementAt(newKey, rowId);

            // The new row is marked modified so that save() inserts it even if the user never
            // types into it.
            if (this.modifiedRows.indexOf(new Integer(rowId)) < 0)
                this.modifiedRows.addElement(new Integer(rowId));

            try
            {
                this.fireTableChanged(null); // notify listeners
            }
            catch (Exception e)
            {}
        }


        /**
         * Deletes the given row
         */
        public void deleteRow(int rowId) throws Exception
        {
            // Only rows whose ID still exists in tblStyle reach the database; an unsaved row is
            // just removed from the page.
            try
            {
                if (this.checkDBRow(rowId))
                {
                    long ID = ((Long)this.getKeyValueAt(rowId, 0)).longValue();

                    // get the style name
                    String name = (String)this.getValueAt(rowId, 0);
                    if (name != null)
                        name = name.trim();

                    // see if the style has been assigned to one or more event
                    boolean assigned = false;
                    // Any tblEvent row with this StyleID is enough to refuse the delete and leave
                    // both the database and the page unchanged.
                    String query = " select 0" +
                                   " from   tblEvent" +
                                   " where  StyleID = " + ID;
                    try
                    {
                        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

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
                        throw new Exception("Style '" + name + "' has been assigned to one or more event");

                    String delete = " delete from tblStyle" +
                                    " where  ID = " + ID;

                    try
                    {
                        DatabaseManager.executeUpdate("db_statement", delete);
                        // Keeps the page counters in step with the shortened page so that the next
                        // page move skips one row fewer.
                        this.lastRecordSetRow--;
                        this.numCurrentSetRows--;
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

            // Drops the deleted row's own pending entry before shifting the others, so no index
            // points at the removed row.
            if (this.modifiedRows.indexOf(new Integer(rowId)) >= 0)
                modifiedRows.remove(new Integer(rowId));
          
            // Indexes after the removed row move up one. Deleting row 3 turns a pending 5 into 4
            // and leaves 1 alone.
            for (int i = 0;i < this.modifiedRows.size();i++)
            {
                int row = ((Integer)this.modifiedRows.elementAt(i)).intValue();
                if (row > rowId)
                    this.modifiedRows.setElementAt(new Integer(row - 1), i);
            }

            // Removed from both vectors so the index pairing stays aligned, then only that row is
            // reported deleted, which keeps JTable's columns as they are.
            this.rows.removeElementAt(rowId);
            this.keys.removeElementAt(rowId);
            this.fireTableRowsDeleted(rowId, rowId);
        }


        /**
         * Saves the modified rows to the database
         */
        public void save() throws Exception
        {
            // Writes each modified row in list order and clears the list only when all of them
            // succeed. On an error, rows already written stay written and the whole list remains,
            // so a later save writes them again.
            String saveStatement = "";

            for (int row = 0;row < this.modifiedRows.size();row++)
            {
                int rowId = ((Integer)this.modifiedRows.elementAt(row)).intValue();

                // A null or empty name stops the whole save with a prompt to enter a name.
                if ((String)this.getValueAt(rowId, 0) == null || ((String)this.getValueAt(rowId, 0)).equals(""))
                    throw new Exception("Enter a style name");
                // The trimmed name is passed through StringManager.SQLStringFormat and wrapped in
                // single quotes to form the SQL string literal.
                String name = (String)this.getValueAt(rowId, 0);
                if (name != null)
                    name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";

                long ID = 0;
                try
                {
                    // A row with an ID that still exists is updated. A row without an ID, or whose
                    // ID has vanished from the table, is inserted with a fresh ID.
                    if (this.checkDBRow(rowId))
                    {
                        ID = ((Long)this.getKeyValueAt(rowId, 0)).longValue();

                        saveStatement = " update tblStyle" +
                                        " set    Name = " + name +
                                        " where	 ID = " + ID;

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
                            ID = IDGenerator.getID("tblStyle", "ID");
                            // The new ID is stored in the row's key before the insert, so the next
                            // save finds it and updates the row instead of inserting it again.
                            this.setKeyValueAt(new Long(ID), rowId, 0);
                        }
                        catch (Exception e)
                        {
                            throw e;
                        }

                        saveStatement = " insert into tblStyle" +
                                        "   (ID" +
                                        ",    Name)" +
                                        " values" +
                                        " (" + ID +
                                        "," + name + ")";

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

            // A new list rather than a cleared one, so the indexes already processed are not kept.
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
            // False for a null key, meaning a row added locally, and false for a key whose ID no
            // longer has a row in tblStyle.
            boolean DBrecord = false;
        
            if (this.getKeyValueAt(rowId, 0) != null)
            {
                long ID = ((Long)this.getKeyValueAt(rowId, 0)).longValue();

                try
                {
                    String query = " select 0" +
                                   " from   tblStyle" +
                                   " where  ID = " + ID;

                    // This reuses the model's shared resultSet field, so it must not run while a
                    // page query is still being read.
                    this.resultSet = DatabaseManager.executeQuery("db_statement", query);

                    if (resultSet.next())
                        DBrecord = true;

                    this.resultSet.close();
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

        public int getNumCurrentSetRows()
        {
            return this.numCurrentSetRows;
        }

        /**
         * Returns the total row count from the count query, which the label shows after "of".
         */
        public int getNumRecordSetRows()
        {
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
            // Falls back to an empty header label when the name slot is null.
            if (this.columnNames[column] != null)
                return this.columnNames[column];
            else
                return "";
        }

        public Class getColumnClass(int column)
        {
            if (column == 0)
                return String.class;
            else
                return Object.class;
        }

        public boolean isCellEditable(int row, int column)
        {
            return true;
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            // Reads straight from the page vectors; an index outside the current page throws
            // ArrayIndexOutOfBoundsException.
            Vector<Object> row = (Vector)rows.elementAt(aRow);

            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn)
        {
            Vector<Object> key = (Vector)keys.elementAt(aRow);

            return key.elementAt(aColumn);
        }

        public void setValueAt(Object value, int row, int column)
        {
            // Any committed edit marks the row, even one that leaves the text unchanged, and a row
            // is recorded only once.
            if (this.modifiedRows.indexOf(new Integer(row)) < 0)
                this.modifiedRows.addElement(new Integer(row));

            Vector dataRow = (Vector)rows.elementAt(row);
            dataRow.setElementAt(value, column);
            this.fireTableCellUpdated(row, column);
        }

        /**
         * Keys are not shown in the table, so no change event is fired.
         */
        public void setKeyValueAt(Object value, int row, int column)
        {
            Vector keyRow = (Vector)keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public boolean modified()
        {
            // An entry in modifiedRows is the only sign of unsaved work; a save that succeeds
            // empties the list.
            if (this.modifiedRows.isEmpty())
                return false;
            else
                return true;
        }

    }
}
