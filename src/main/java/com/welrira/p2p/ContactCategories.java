/*
 * Swing panel that shows, edits and stores the categories linked to one contact. The outer panel
 * builds a toolbar with add and delete buttons and a one-column table whose header clicks pick the
 * sort order. The inner table model loads the rows for the current contactID by joining
 * tblContactCategories to tblContactCategory. It tracks new and edited rows by index in
 * modifiedRows and writes inserts and deletes straight through DatabaseManager. init should run
 * first so the dropdown names and the name-to-ID lookup are filled; then find(long) loads rows,
 * save(long) inserts unsaved rows and modified reports pending edits.
 */
package com.welrira.p2p;

import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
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

import javax.swing.JButton;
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

class ContactCategories extends javax.swing.JPanel
{
        private Object parent;
        /**
         * Contact whose links are shown; it is spliced into every select, insert and delete the
         * model issues. It stays 0 until find(long) or save(long) sets it.
         */
        private long contactID = (long) 0;

        /**
         * Single model shared by the table and by every panel method; the table is only a view
         * over it.
         */
        private ContactCategoriesModel contactCategoriesModel = new ContactCategoriesModel();
        private JTable contactCategoriesTable = new JTable(contactCategoriesModel);
        private JScrollPane contactCategoriesTableScrollPane =
        new JScrollPane(contactCategoriesTable);

        /**
         * Model index of the column last clicked in the header; only column 0 exists, and only 0
         * makes executeQuery add an order by clause.
         */
        private int sortColumn = 0;
        /**
         * Either "asc" or "desc", appended verbatim to the model's order by clause.
         */
        private String sortDirection = "asc";

        /**
         * Set by the dropdown editor's key listener for each key press and reset to null once a
         * Tab has been handled.
         */
        private KeyEvent lastKeyEvent;

        /**
         * Parallel to contactCategoryNames: the ID at index i belongs to the name at index i. Both
         * start with a 0 / "" pair that gives the dropdown an empty choice.
         */
        private Vector contactCategoryIDs = new Vector();
        /**
         * This same Vector object is passed to every DropdownCellEditor; getContactCategories
         * empties and refills it in place rather than replacing it.
         */
        private Vector contactCategoryNames = new Vector();

        ContactCategories(Object parent)
        {
                this.parent = parent;

                // The table is configured before the scroll pane is added, so the renderers,
                // editor and header listener exist when the panel is first shown.
                resultsTable();

                this.setLayout(new BorderLayout(0, 5));
                add(controlPanel(), BorderLayout.NORTH);
                add(contactCategoriesTableScrollPane, BorderLayout.CENTER);

                this.setBorder(new EmptyBorder(5, 5, 5, 5));
        }

        /**
         * Builds the toolbar of two 22x22 icon buttons. add cannot throw, so it is called
         * directly. delete can throw, for example "No Row Selected" when nothing is selected, so
         * its errors are shown in a dialog over Params.frame.
         */
        private javax.swing.JPanel controlPanel()
        {
                JButton add = new JButton(Images.addIcon);
                add.setToolTipText("Add record");
                add.setPreferredSize(new Dimension(22, 22));
                add.setMaximumSize(new Dimension(22, 22));
                add.addActionListener(new ActionListener()
                {
                        public void actionPerformed(ActionEvent ae)
                        {
                                add();
                        }
                });

                JButton delete = new JButton(Images.deleteIcon);
                delete.setToolTipText("Delete record");
                delete.setPreferredSize(new Dimension(22, 22));
                delete.setMaximumSize(new Dimension(22, 22));
                delete.addActionListener(new ActionListener()
                {
                        public void actionPerformed(ActionEvent ae)
                        {
                                try
                                {
                                        delete();
                                }
                                catch(Exception ex)
                                {
                                        JOptionPane.showMessageDialog(Params.frame,
                                        ex.getMessage(), "Error",
                                        JOptionPane.ERROR_MESSAGE);
                                }
                        }
                });

                javax.swing.JPanel controlPanel = new javax.swing.JPanel();
                // Left-aligned FlowLayout with zero gaps keeps both buttons flush in the top-left
                // corner.
                controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                controlPanel.add(add);
                controlPanel.add(delete);

                return controlPanel;
        }

        /**
         * Sets the viewport size, applies column settings and adds header click sorting; called
         * once from the constructor.
         */
        private void resultsTable()
        {
                contactCategoriesTable.setPreferredScrollableViewportSize(new Dimension(100, 75));
                setColumnSizes();
                setColumnCells();

                contactCategoriesTable.setShowHorizontalLines(false);

                JTableHeader th = contactCategoriesTable.getTableHeader();
                th.addMouseListener(new MouseAdapter()
                {
                        public void mouseClicked(MouseEvent e)
                        {
                                TableColumnModel columnModel =
                                contactCategoriesTable.getColumnModel();
                                // The x position is mapped to a view column and then to a model
                                // column, so sorting follows the model index even if the user
                                // drags columns. Clicks beyond the last column give -1 and are
                                // ignored.
                                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                                int column =
                                contactCategoriesTable.convertColumnIndexToModel(viewColumn);
                                
                                if(e.getClickCount() == 1 && column != -1)
                                {
                                        // Clicking the current sort column toggles its direction;
                                        // clicking another column starts it ascending. For
                                        // example, with column 0 ascending, one click makes it
                                        // descending and a second click ascending again.
                                        if(column == sortColumn)
                                        {
                                                if(sortDirection.equals("asc"))
                                                {
                                                        sortDirection = "desc";
                                                }
                                                else
                                                {
                                                        sortDirection = "asc";
                                                }
                                        }
                                        else
                                        {
                                                sortDirection = "asc";
                                        }

                                        sortColumn = column;

                                        // Sorting is done by the database: find() reissues the
                                        // query with the new order by instead of reordering rows
                                        // in memory.
                                        find();
                                }
                        }
                });
        }

        /**
         * fireTableChanged(null) makes JTable treat the change as a structure change and rebuild
         * its columns from the model. That drops this width and the renderer and editor, which is
         * why every caller that reloads, clears or inserts rows calls setColumnSizes and
         * setColumnCells again.
         */
        private void setColumnSizes()
        {
                TableColumn column = null;

                column = contactCategoriesTable.getColumnModel().getColumn(0);
                column.setPreferredWidth(100);
        }

        /**
         * Centers the shared header renderer and gives it a tooltip when it is a
         * DefaultTableCellRenderer. It then installs a left-aligned cell renderer and a fresh
         * dropdown editor over contactCategoryNames on column 0. A new editor and listener are
         * built on each call because the columns they hang on are rebuilt.
         */
        private void setColumnCells()
        {
                // header
                TableCellRenderer headerRenderer =
                contactCategoriesTable.getTableHeader().getDefaultRenderer();
                if(headerRenderer instanceof DefaultTableCellRenderer)
                {
                        ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Contact Categories");
                        ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
                }

                // cell
                MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

                renderer = new MyDefaultCellRenderer();
                renderer.setToolTipText("Contact category");
                renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
                contactCategoriesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

                DropdownCellEditor dropdownCellEditor = new DropdownCellEditor(contactCategoryNames);
                // The editor's component font is shrunk to 11 points, keeping the style of its
                // current font.
                dropdownCellEditor.getComponent().setFont(dropdownCellEditor.getComponent().getFont().deriveFont( 11f));
                // Tab is consumed so focus does not leave the table. Both Tab and Shift+Tab reopen
                // the editor on the selected row's only column.
                dropdownCellEditor.addKeyListener(new KeyAdapter()
                {
                        public void keyPressed(KeyEvent ke)
                        {
                                lastKeyEvent = ke;
                                if(ke != null && ke.getKeyChar() == '\t')
                                {
                                        ke.consume();
                                        if(lastKeyEvent.isShiftDown())
                                        {
                                                editCell(contactCategoriesTable.getSelectedRow(), 0);
                                        }
                                        else
                                        {
                                                editCell(contactCategoriesTable.getSelectedRow(), 0);
                                        }
                                        lastKeyEvent = null;
                                }
                        }
                });
                contactCategoriesTable.getColumnModel().getColumn(0).setCellEditor(dropdownCellEditor);
        }

        /**
         * Moves the viewport so the top-left corner of the row's first cell becomes the top of the
         * visible area, then repaints the whole frame.
         */
        private void scrollRowToVisible(int row)
        {
                JViewport viewport =
                (JViewport) contactCategoriesTableScrollPane.getViewport();
                Rectangle rect = contactCategoriesTable.getCellRect(row, 0, true);
                viewport.setViewPosition(rect.getLocation());
                Params.frame.repaint();
        }

        /**
         * Deferred with invokeLater so it runs after the current event, such as the key press or
         * the insertion in add, has finished. It then selects only the given row, starts editing
         * it and moves focus into the dropdown component. The cast relies on the column's editor
         * being the DropdownCellEditor installed by setColumnCells.
         */
        private void editCell(final int row, final int column)
        {
                EventQueue.invokeLater(new Runnable()
                {
                        public void run()
                        {
                                contactCategoriesTable.clearSelection();
                                contactCategoriesTable.addRowSelectionInterval(row, row);
                                contactCategoriesTable.editCellAt(row, column);
                                contactCategoriesTable.requestFocus();
                                ((DropdownCellEditor) contactCategoriesTable.getCellEditor(row, column)).getComponent().requestFocus();
                        }
                });
        }

        /**
         * Reverse of getContactCategoryID: finds the ID's index in contactCategoryIDs and returns
         * the name at the same index.
         */
        private String getContactCategoryName(Integer contactCategoryID)
        {
                String contactCategoryName = null;
                int i = contactCategoryIDs.indexOf(contactCategoryID);
                contactCategoryName = (String) contactCategoryNames.elementAt(i);
                return contactCategoryName;
        }

        /**
         * Turns a name chosen in the dropdown into its ID through the parallel lists. For example,
         * with IDs [0, 7, 3] and names ["", "Family", "Work"], "Work" is at index 2 and yields 3.
         * save uses this to get the key it inserts.
         */
        private int getContactCategoryID(String contactCategoryName)
        {
                Integer contactCategoryID = null;
                int i = contactCategoryNames.indexOf(contactCategoryName);
                if(i >= 0)
                {
                        contactCategoryID = (Integer) contactCategoryIDs.elementAt(i);
                }
                return contactCategoryID.intValue();
        }

        /**
         * Rebuilds the lookup lists from tblContactCategory, sorted by name, after the leading 0 /
         * "" pair. Names are trimmed, like the names executeQuery loads, so a name shown in a row
         * can be found by indexOf in contactCategoryNames.
         */
        private void getContactCategories()
        throws Exception
        {
                contactCategoryIDs.removeAllElements();
                contactCategoryNames.removeAllElements();
                // Blank first entry: choosing it leaves the cell empty, which save rejects with
                // "Select a contact category".
                contactCategoryIDs.addElement(new Integer(0));
                contactCategoryNames.addElement("");


                String query =
                " select ID,\t Name" +
                " from\t tblContactCategory" +
                " order by Name";

                // execute query
                try
                {      
                        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                        while(resultSet.next())
                        {
                                int contactCategoryID = resultSet.getInt(1);
                       
                                String contactCategoryName = resultSet.getString(2);
                                if(contactCategoryName != null)
                                {
                                        contactCategoryName = contactCategoryName.trim();
                                }

                                contactCategoryIDs.addElement(new Integer(contactCategoryID));
                                contactCategoryNames.addElement(contactCategoryName);
                        }
                        resultSet.close();
                }
                catch(SQLException ex)
                {
                        // Rewraps the SQLException as a plain Exception whose message carries the
                        // SQL state and vendor error code, so callers can show a single message.
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
                catch(Exception ex)
                {
                        throw ex;
                }
        }

        /**
         * Loads the lookup lists used by the dropdown and by save. A failure is shown in a dialog
         * rather than thrown; the lists then keep the blank entry plus any rows read before the
         * error.
         */
        public void init()
        {
                try
                {
                        getContactCategories();
                }
                catch(Exception ex)
                {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
                }
        }

        /**
         * Empties the grid without touching the database. The model's structure change means the
         * column settings must be reapplied.
         */
        public void clear()
        {
                contactCategoriesModel.clear();
                
                setColumnSizes();
                setColumnCells();
        }

        /**
         * Switches the panel to another contact and reloads its rows; later save(long) and delete
         * calls act on this contact.
         */
        public void find(long contactID)
        {
                this.contactID = contactID;

                find();
        }

        /**
         * Reloads the model for the current contactID and sortColumn/sortDirection. A wait cursor
         * is shown on the frame, the panel and the header until the end. A query error is shown in
         * a dialog and the method carries on with whatever rows were read before the failure,
         * since executeQuery empties the model first.
         */
        private void find()
        {
                Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                contactCategoriesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                try
                {
                        contactCategoriesModel.executeQuery();
                }
                catch(Exception e)
                {
                        JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
                }

                // The reload was a structure change, so the width, renderer and editor are
                // restored here.
                setColumnSizes();
                setColumnCells();

                // No rows: the model is emptied and the columns restored. Otherwise the first row
                // is selected and the table gets focus, so keyboard use starts at the top.
                if(contactCategoriesModel.getRowCount() < 1) 
                {             
                        contactCategoriesModel.clear();       
                        contactCategoriesModel.clear();
                        
                        setColumnSizes();
                        setColumnCells();
                }
                else
                {
                        contactCategoriesTable.addRowSelectionInterval(0, 0);
                        contactCategoriesTable.requestFocus();
                }

                Params.frame.setCursor(Cursor.getDefaultCursor());
                setCursor(Cursor.getDefaultCursor());
                contactCategoriesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
        }

        /**
         * Inserts a blank row just below the selected row, or at the top when nothing is selected.
         * For example, with row 2 selected the new row goes to index 3. The new row is selected,
         * scrolled into view and opened for editing.
         */
        public void add()
        {
                // Any open edit is committed first, through setValueAt, so its value lands on the
                // right row before later indexes shift.
                if(contactCategoriesTable.isEditing())
                {
                        ((DropdownCellEditor) contactCategoriesTable.getCellEditor()).stopCellEditing();
                }

                int rowID = 0;
                if(contactCategoriesTable.getSelectedRowCount() > 0)
                {
                        rowID = contactCategoriesTable.getSelectedRow();
                        rowID++;  
                }
                
                contactCategoriesModel.addRow(rowID);
                setColumnSizes();
                setColumnCells();

                contactCategoriesTable.addRowSelectionInterval(rowID, rowID);
                scrollRowToVisible(rowID);
                editCell(rowID, 0);
        }
        
        /**
         * Stores the contact ID, commits any open edit and lets the model insert every new row.
         * Model errors, including a blank row, reach the caller; modifiedRows is then left as it
         * was so a retry covers the same rows.
         */
        public void save(long contactID)
        throws Exception
        {
                this.contactID = contactID;


                if(contactCategoriesTable.isEditing())
                {
                        ((DropdownCellEditor) contactCategoriesTable.getCellEditor()).stopCellEditing();
                }

                try
                {
                        contactCategoriesModel.save();
                }
                catch(Exception e)
                {
                        throw e;
                }

                setColumnSizes();
                setColumnCells();
        }

        /**
         * Deletes every selected row, both from the database and from the grid. The selected
         * indexes are captured once and walked from highest to lowest, so removing one row never
         * shifts the index of a row still waiting. For example, a selection of [1, 3] deletes 3
         * and then 1.
         */
        public void delete()
        throws Exception
        {
                if(contactCategoriesTable.isEditing())
                {
                        ((DropdownCellEditor) contactCategoriesTable.getCellEditor()).stopCellEditing();
                }

                int rowID = 0;
                if(contactCategoriesTable.getSelectedRowCount() > 0)
                {
                        rowID = contactCategoriesTable.getSelectedRow();

                        int[] selectRows = contactCategoriesTable.getSelectedRows();
                        for(int i = contactCategoriesTable.getSelectedRowCount() - 1; i >= 0; i--)
                        {
                                rowID = selectRows[i];

                                try
                                {
                                        contactCategoriesModel.deleteRow(rowID);
                                }
                                catch(Exception e)
                                {
                                        throw e;
                                }

                                // After each removal the selection moves to the row above the
                                // deleted one, or to row 0 when the first row was removed; nothing
                                // is selected once the grid is empty.
                                if(contactCategoriesModel.getRowCount() > 0)
                                {
                                        contactCategoriesTable.clearSelection();
                                        if(rowID == 0)
                                        {
                                                contactCategoriesTable.addRowSelectionInterval(0, 0);
                                        }
                                        else
                                        {
                                                contactCategoriesTable.addRowSelectionInterval(rowID - 1, rowID - 1);
                                        }
                                }
                        }
                }
                else
                {
                        throw new Exception("No Row Selected");
                }
        }

        /**
         * True while any row has been added or edited and not yet saved; callers can use it to ask
         * before leaving the contact.
         */
        public boolean modified()
        {
                return contactCategoriesModel.modified();
        }

        /**
         * Table model holding the contact's links. Each element of rows is a one-element Vector
         * holding the displayed name. keys is parallel to it, holding the category ID as an
         * Integer, or null for a row never saved. modifiedRows lists the indexes of new or edited
         * rows, and addRow and deleteRow keep these indexes in step as rows move.
         */
        class ContactCategoriesModel extends AbstractTableModel
        {
                /**
                 * Text of the last select built by executeQuery.
                 */
                String query;

                String[] columnNames = {"Contact Category"};

                Vector rows = new Vector();
                Vector keys = new Vector();
                Vector modifiedRows = new Vector();

                public ContactCategoriesModel()
                {

                }

                /**
                 * Replaces all three vectors, so pending edits are discarded. It then loads the
                 * joined category ID and name for each link of the current contactID. The sort
                 * only applies when sortColumn is 0, and a null table event tells the JTable to
                 * rebuild from scratch.
                 */
                public void executeQuery()
                throws Exception
                {
                        rows = new Vector();
                        keys = new Vector();
                        modifiedRows = new Vector();

                        query =
                        " select tblContactCategories.ContactCategoryID,\t" +
                        " tblContactCategory.Name" +
                        " from   tblContactCategories,\t tblContactCategory" +
                        " where\t tblContactCategory.ID = tblContactCategories.ContactCategoryID and\t" +
                        " tblContactCategories.ContactID = "+contactID;
                        if(sortColumn == 0)
                        {
                                query += " order by tblContactCategory.Name " + sortDirection;
                        }

                        // execute query
                        try
                        {
                                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                                while(resultSet.next())
                                {
                                        int contactCategoryID = resultSet.getInt(1);                                        
                                        String contactCategoryName = resultSet.getString(2);
                                        if(contactCategoryName != null)
                                        {
                                                contactCategoryName = contactCategoryName.trim();
                                        }

                                        // Name and key go into separate one-element row Vectors at
                                        // the same index, keeping rows and keys aligned.
                                        Vector newRow = new Vector();
                                        newRow.addElement(contactCategoryName);
                                        rows.addElement(newRow);

                                        Vector newKey = new Vector();
                                        newKey.addElement(new Integer(contactCategoryID));
                                        keys.addElement(newKey);
                                        
                                }
                                resultSet.close();
                        }
                        catch(SQLException ex)
                        {
                                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                        catch(Exception ex)
                        {
                                throw ex;
                        }

                        try
                        {
                                // Exceptions thrown by listeners during the notification are
                                // ignored here.
                                fireTableChanged(null);
                        }
                        catch(Exception e) {}
                }

                /**
                 * Drops all rows, keys and pending edits in memory; nothing is deleted from the
                 * database.
                 */
                public void clear()
                {
                        rows = new Vector();
                        keys = new Vector();
                        modifiedRows = new Vector();

                        try
                        {
                                fireTableChanged(null);
                        }
                        catch(Exception e) {}
                }

                /**
                 * Inserts a blank row with a null key at rowID and records it as modified.
                 * Recorded indexes at or after the insertion point first move up by one. For
                 * example, modifiedRows [2, 5] with an insert at 3 becomes [2, 6, 3].
                 */
                public void addRow(int rowID)
                {
                        for(int i = 0; i < modifiedRows.size(); i++)
                        {
                                int row = ((Integer) modifiedRows.elementAt(i)).intValue();       
                                if(row >= rowID)
                                {
                                        modifiedRows.setElementAt(new Integer(row + 1), i);
                                }
                        }
                
                        Vector newRow = new Vector();       
                        newRow.addElement(null);
                        rows.insertElementAt(newRow, rowID);

                        Vector newKey = new Vector();
                        newKey.addElement(null);
                        keys.insertElementAt(newKey, rowID);
                 
                        if(modifiedRows.indexOf(new Integer(rowID)) < 0)
                        {
                                modifiedRows.addElement(new Integer(rowID));
                        }

                        try
                        {
                                fireTableChanged(null);
                        }
                        catch(Exception e) {}
                }

                /**
                 * If the row exists in the database, deletes its link for the current contact
                 * first. If that delete throws, the row stays in the grid untouched. Afterwards
                 * the row leaves modifiedRows and higher recorded indexes move down one; for
                 * example [1, 4, 6] minus row 4 becomes [1, 5].
                 */
                public void deleteRow(int rowID)
                throws Exception
                {
                        try
                        {
                                if(checkDBRow(rowID))
                                {
                                        int contactCategoryID = ((Integer) getKeyValueAt(rowID, 0)).intValue();
                              
                                        String delete =
                                        " delete from tblContactCategories" +
                                        " where  ContactID = "+contactID +
                                        " and    ContactCategoryID = "+contactCategoryID;
                              
                                        try
                                        {
                                                DatabaseManager.executeUpdate("db_statement", delete);
                                        }
                                        catch(SQLException ex)
                                        {
                                                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                                        }
                                        catch(Exception ex)
                                        {
                                                throw ex;
                                        }
                                }
                        }
                        catch(Exception e)
                        {
                                throw e;
                        }
                        
                        if(modifiedRows.indexOf(new Integer(rowID)) >= 0)
                        {
                                // The Integer object is passed, so Vector.remove(Object) removes
                                // the matching value rather than the element at that position.
                                modifiedRows.remove(new Integer(rowID));
                        }

                        for(int i = 0; i < modifiedRows.size(); i++)
                        {
                                int row = ((Integer) modifiedRows.elementAt(i)).intValue();       
                                if(row > rowID)
                                {
                                        modifiedRows.setElementAt(new Integer(row - 1), i);
                                }
                        }

                        rows.removeElementAt(rowID);
                        keys.removeElementAt(rowID);

                        fireTableRowsDeleted(rowID, rowID);
                }

                /**
                 * Walks the recorded rows and inserts a link for each one not yet in the database.
                 * A blank row stops the walk with an exception. Rows already stored are skipped;
                 * isCellEditable keeps such rows read-only. modifiedRows is cleared only after
                 * every recorded row has passed.
                 */
                public void save()
                throws Exception
                {
                        String saveStatement = "";

                        for(int row = 0; row < modifiedRows.size(); row++)
                        {
                                int rowID = ((Integer) modifiedRows.elementAt(row)).intValue();
                         
                                if(getValueAt(rowID, 0) == null || ((String) getValueAt(rowID, 0)).equals(""))
                                {
                                        throw new Exception("Select a contact category");
                                }
                                  
                                try
                                {
                                        if(!checkDBRow(rowID))
                                        {
                                                // The key is stored on the row before the insert. If
                                                // a later row fails, a retry finds this row through
                                                // checkDBRow and does not insert it again.
                                                int contactCategoryID = getContactCategoryID((String) getValueAt(rowID, 0));
                                                setKeyValueAt(new Integer(contactCategoryID), rowID, 0);
                        
                                                saveStatement =
                                                " insert into tblContactCategories" +
                                                "   (ContactID," +
                                                "    ContactCategoryID)" +
                                                " values (" +
                                                contactID + "," +
                                                contactCategoryID + ")";

                                                try
                                                {
                                                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                                                }
                                                catch(SQLException ex)
                                                {
                                                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                                                }
                                                catch(Exception ex)
                                                {
                                                        throw ex;
                                                }
                                        }
                                }
                                catch(Exception e)
                                {
                                        throw e;
                                }
                        }
                        modifiedRows = new Vector();
                }

                /**
                 * Tells whether the row's link already exists in tblContactCategories for the
                 * current contact. A row with a null key has never been saved, so it returns false
                 * without querying. Otherwise it checks for a row matching both contactID and the
                 * stored category ID.
                 */
                private boolean checkDBRow(int rowID)
                throws Exception
                {
                        boolean DBrecord = false;
                
                        if(getKeyValueAt(rowID, 0) != null)
                        {
                                int contactCategoryID = ((Integer) getKeyValueAt(rowID, 0)).intValue();

                                try
                                {
                                        String query =
                                        " select 0" +
                                        " from   tblContactCategories" +
                                        " where  ContactID = "+contactID +
                                        " and    ContactCategoryID = "+contactCategoryID;
                                 
                                        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                                        if(resultSet.next())
                                        {
                                                DBrecord = true;
                                        }
                                        resultSet.close();
                                }
                                catch(SQLException ex)
                                {
                                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                                }
                                catch(Exception ex)
                                {
                                        throw ex;
                                }
                        }

                        return DBrecord;
                }

                /**
                 * Always 1, the length of columnNames.
                 */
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
                        if(columnNames[column] != null)
                        {
                                return columnNames[column];
                        }
                        else
                        {
                                return "";
                        }
                }

                /**
                 * Column 0 holds names as String; any other index falls back to Object.
                 */
                public Class getColumnClass(int column)
                {
                        if(column == 0)
                        {
                                return String.class;
                        }

                        return Object.class;
                }

                /**
                 * Only rows not yet in the database can be edited, so a saved link can be deleted
                 * but not changed. The check queries the database each time JTable asks. On a
                 * query error the message is shown and the row is treated as read-only.
                 */
                public boolean isCellEditable(int row, int column)
                {
                        try
                        {
                                if(!checkDBRow(row))
                                {
                                        return true;
                                }
                                else
                                {
                                        return false;
                                }
                        }
                        catch(Exception ex)
                        {
                                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                "Error", JOptionPane.ERROR_MESSAGE);
                                return false;
                        }
                }

                /**
                 * Reads the hidden key for a cell; with one key per row, aColumn is 0 in every
                 * call here.
                 */
                public Object getKeyValueAt(int aRow, int aColumn) 
                {
                        Vector key = (Vector) keys.elementAt(aRow);
                        return key.elementAt(aColumn);
                }

                public Object getValueAt(int aRow, int aColumn) 
                {
                        Vector row = (Vector) rows.elementAt(aRow);
                        return row.elementAt(aColumn);
                }

                /**
                 * Writes the hidden key without firing any event, since keys are not displayed.
                 */
                public void setKeyValueAt(Object value, int row, int column) 
                {
                        Vector keyRow = (Vector) keys.elementAt(row);
                        keyRow.setElementAt(value, column);
                }

                /**
                 * Called by JTable when the dropdown edit is committed. It records the row once in
                 * modifiedRows, since the indexOf check avoids duplicates, stores the value and
                 * fires a cell update. A cell update, unlike a null event, leaves the columns in
                 * place.
                 */
                public void setValueAt(Object value, int row, int column) 
                {
                        if(modifiedRows.indexOf(new Integer(row)) < 0)
                        {
                                modifiedRows.addElement(new Integer(row));
                        }

                        Vector dataRow = (Vector) rows.elementAt(row);
                        dataRow.setElementAt(value, column);
                        fireTableCellUpdated(row, column);
                }

                /**
                 * True while modifiedRows holds any index; executeQuery, clear and a successful
                 * save empty it.
                 */
                public boolean modified()
                {
                        if(modifiedRows.isEmpty())
                        {
                                return false;
                        }
                        return true;
                }
    }
}
