/*
 * Edits the set of menu items allowed for one user type, chosen in a combo box, as a list that a
 * MenuAccessAssignment dialog adds to. Items are loaded from tblMenuAccess, identified by menu
 * name plus item name, and shown as an arrow-joined path. Added items are only inserted when save
 * runs, while delete removes rows from the table at once. After a save or delete the menu bar is
 * rebuilt if the type shown is the logged-on user's own. The loadingUserTypes flag mutes the
 * combo's listener while the code itself fills or resets the box.
 */
package com.welrira.p2p;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Menu Access panel (Setup > Security > Menu access): the menu items that the users of one user
 * type may use (tblMenuAccess). Params.setupMenuItemAccess reads the rows of the logged on user's
 * type and Navigation enables only those items for any user other than SYSTEM. Add opens the
 * MenuAccessAssignment tree, which calls back accessAssigned with the items picked.
 */
class MenuAccess extends javax.swing.JPanel
{
    /**
     * Holds the user type names; userTypeIDs holds the matching IDs at the same index.
     */
    private JComboBox<String> userType = new JComboBox<String>();
    private Vector<Integer> userTypeIDs = new Vector<Integer>();
    /**
     * The user type whose items are currently loaded. It is 0 when nothing is selected, and save
     * and delete use it.
     */
    private int userTypeID = 0;
    /**
     * While true the combo's action listener returns at once, so filling or resetting the box
     * triggers no reload or save prompt.
     */
    private boolean loadingUserTypes = false;
    private MenuAccessModel menuAccessModel = new MenuAccessModel();
    private JTable menuAccessTable = new JTable(menuAccessModel);
    private JScrollPane menuAccessTableScrollPane = new JScrollPane(menuAccessTable);
    /**
     * The open assignment dialog, if any; accessAssigned reads its picks from here.
     */
    private MenuAccessAssignment currentMenuAccessAssignment = null;


    MenuAccess()
    {
        this.menuAccessTable.setPreferredScrollableViewportSize(new Dimension(400, 370));
        this.menuAccessTable.setShowHorizontalLines(false);
        this.setColumnCells();

        this.userType.setPreferredSize(new Dimension(200, 22));
        this.userType.setToolTipText("User type");
        // Choosing another type first offers to save the changes to the one shown.
        this.userType.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                if (loadingUserTypes)
                    return;

                // When the save prompt is refused or fails, the combo goes back to the type still
                // loaded. If that type is no longer in the list, indexOf gives -1 and the box
                // shows no selection.
                if (!Params.navigation.saveModifications())
                {
                    loadingUserTypes = true;
                    userType.setSelectedIndex(userTypeIDs.indexOf(Integer.valueOf(userTypeID)));
                    loadingUserTypes = false;
                    return;
                }

                find();
            }
        });

        javax.swing.JPanel userTypePanel = new javax.swing.JPanel();
        userTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        userTypePanel.add(new JLabel("User type"));
        userTypePanel.add(this.userType);

        Box workBox = Box.createVerticalBox();

        Box userTypeBox = Box.createHorizontalBox();
        Box detailBox = Box.createHorizontalBox();

        userTypeBox.add(userTypePanel);
        detailBox.add(this.menuAccessTableScrollPane);

        workBox.add(Box.createVerticalStrut(30));
        workBox.add(userTypeBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(detailBox);

        this.add(workBox);
    }


    /**
     * Rerun after each load, clear and add, because the model fires a null change event. JTable
     * treats that as a structure change, rebuilding its columns and dropping the custom renderer
     * and width.
     */
    private void setColumnCells()
    {
        TableCellRenderer headerRenderer = this.menuAccessTable.getTableHeader().getDefaultRenderer();

        // Only a default header renderer can take a tooltip and alignment; any other kind is left
        // untouched.
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Menu items the user type may use");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Menu item");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        this.menuAccessTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        this.menuAccessTable.getColumnModel().getColumn(0).setPreferredWidth(400);
    }


    /**
     * Reloads the user types, keeping the one shown when it is still there, then its menu items.
     */
    public void init()
    {
        try
        {
            // If loading the types fails, the error is shown and find still runs on whatever the
            // combo holds.
            this.getUserTypes();
        }
        catch (Exception e)
        {
            javax.swing.JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
        }

        this.find();
    }


    private void getUserTypes() throws Exception
    {
        // Removing and adding items fires the combo's action events, which the flag suppresses.
        this.loadingUserTypes = true;
        this.userType.removeAllItems();
        this.userTypeIDs.removeAllElements();

        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", " select ID, Name from tblUserType order by Name");

            while (resultSet.next())
            {
                String name = resultSet.getString(2);
                // A null name is shown as an empty entry so the names stay aligned with the ID
                // vector.
                this.userType.addItem(name == null ? "" : name.trim());
                this.userTypeIDs.addElement(Integer.valueOf(resultSet.getInt(1)));
            }

            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        finally
        {
            // Runs even after a database error. It reselects the previously loaded type if it
            // still exists, else the first type, else index -1 when there are none.
            int i = this.userTypeIDs.indexOf(Integer.valueOf(this.userTypeID));
            if (i < 0 && this.userTypeIDs.size() > 0)
                i = 0;
            this.userType.setSelectedIndex(i);
            this.loadingUserTypes = false;
        }
    }


    /**
     * Empties the list. Any open assignment dialog is closed, because it would otherwise add its
     * items to a list that has just been reset.
     */
    public void clear()
    {
        this.menuAccessModel.clear();
        this.setColumnCells();

        if (this.currentMenuAccessAssignment != null)
            this.currentMenuAccessAssignment.close();
    }


    /**
     * Reloads the items of the type selected in the combo. Any open assignment dialog is closed
     * first because clear runs at the start.
     */
    public void find()
    {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        this.clear();

        int i = this.userType.getSelectedIndex();
        // Adopting the combo's type here is what makes later saves and deletes apply to it.
        this.userTypeID = i < 0 ? 0 : this.userTypeIDs.elementAt(i).intValue();

        try
        {
            this.menuAccessModel.executeQuery(this.userTypeID);
        }
        catch (Exception e)
        {
            javax.swing.JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
        }

        this.setColumnCells();

        // The null change event also clears the table's selection, so the first row is selected
        // again explicitly.
        if (this.menuAccessModel.getRowCount() < 1)
            Params.navigation.setStatus("No matching entries found");
        else
            this.menuAccessTable.addRowSelectionInterval(0, 0);

        Params.frame.setCursor(Cursor.getDefaultCursor());
    }


    /**
     * Opens the menu tree to pick the items to give to the user type shown.
     */
    public void add() throws Exception
    {
        if (this.userType.getSelectedIndex() < 0)
            throw new Exception("Select a user type");

        // Only one dialog is kept open; a new Add replaces the earlier one.
        if (this.currentMenuAccessAssignment != null)
            this.currentMenuAccessAssignment.close();

        this.currentMenuAccessAssignment = new MenuAccessAssignment(this);
    }


    /**
     * Called back by MenuAccessAssignment on Ok. Each entry is [menuName, menuItemName, menuPath];
     * items already in the list are left out.
     */
    public void accessAssigned()
    {
        Vector menuAssignments = this.currentMenuAccessAssignment.getMenuAssignments();

        for (int i = 0;i < menuAssignments.size();i++)
        {
            Vector menuAssignment = (Vector)menuAssignments.elementAt(i);

            // The entry's path, menu name and item name sit at indexes 2, 0 and 1, so they are
            // reordered to match addRow's parameters.
            this.menuAccessModel.addRow((String)menuAssignment.elementAt(2), (String)menuAssignment.elementAt(0), (String)menuAssignment.elementAt(1));
        }

        this.setColumnCells();
    }


    public void save() throws Exception
    {
        // Writes only the items added since the last load or save; deletions were already applied
        // to the table.
        this.menuAccessModel.save(this.userTypeID);

        this.refreshMenuBar();
    }


    public void delete() throws Exception
    {
        if (this.menuAccessTable.getSelectedRowCount() < 1)
            throw new Exception("No Row Selected");

        // Each deleteRow removes the row from tblMenuAccess straight away, and going from the last
        // index to the first keeps the remaining indexes valid.
        int[] selectRows = this.menuAccessTable.getSelectedRows();
        // delete selected rows from last to first
        for (int i = selectRows.length - 1;i >= 0;i--)
            this.menuAccessModel.deleteRow(selectRows[i], this.userTypeID);

        if (this.menuAccessModel.getRowCount() > 0)
        {
            // Selects the row above the first deleted one, or row 0. Every row above it survives,
            // so the index is always in range; deleting rows 0 and 3 of 5 selects row 0.
            int rowId = Math.max(0, selectRows[0] - 1);
            this.menuAccessTable.clearSelection();
            this.menuAccessTable.addRowSelectionInterval(rowId, rowId);
        }

        this.refreshMenuBar();
    }


    /**
     * When the logged on user has the type shown, the menu bar is built again (as Menu
     * Accelerators does) so the change takes effect at once.
     */
    private void refreshMenuBar()
    {
        // Other user types' changes do not affect the menus of the session running now.
        if (this.userTypeID != Params.userTypeID)
            return;

        Params.navigation.createMenuBar();
        Params.navigation.refreshEnabledActions();

        Params.frame.setJMenuBar(Params.navigation.getMenuBar());
        Params.frame.setVisible(true);
    }


    public boolean modified()
    {
        return this.menuAccessModel.modified();
    }


    class MenuAccessModel extends AbstractTableModel
    {
        /**
         * A single column showing the formatted menu path.
         */
        String columnNames[] =
        {
            "Menu Item"
        };

        // rows hold the path as shown, keys hold [menuItemPath, menuName, menuItemName]
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>(),
                               keys = new Vector<Vector<Object>>();
        /**
         * Indexes of rows added since the last load or save, which save inserts; modified reports
         * true while it is not empty.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();


        public void executeQuery(int userTypeID) throws Exception
        {
            // Clearing fires a change event before the query runs, so the table is empty during
            // the load.
            this.clear();

            try
            {
                PreparedStatement statement = DatabaseManager.db.prepareStatement(
                    " select MenuItemPath," +
                    "        MenuName," +
                    "        MenuItemName" +
                    " from   tblMenuAccess" +
                    " where  UserType = ?" +
                    " order by MenuItemPath");
                statement.setInt(1, userTypeID);
                ResultSet resultSet = statement.executeQuery();

                while (resultSet.next())
                {
                    Vector<Object> newKey = new Vector<Object>();
                    for (int column = 1;column <= 3;column++)
                    {
                        String value = resultSet.getString(column);
                        // Each key column is trimmed, and a null stays null.
                        newKey.addElement(value == null ? null : value.trim());
                    }
                    this.keys.addElement(newKey);

                    Vector<Object> newRow = new Vector<Object>();
                    // A null path shows as an empty string.
                    newRow.addElement(this.formatMenuPath((String)newKey.elementAt(0)));
                    this.rows.addElement(newRow);
                }

                resultSet.close();
                statement.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // The null event makes the JTable rebuild its columns, so the caller must reapply
            // setColumnCells.
            this.fireTableChanged(null); // notify listeners
        }


        /**
         * Shows a stored path "Setup|Security|Menu access" as "Setup->Security->Menu access".
         */
        private String formatMenuPath(String menuItemPath)
        {
            String formattedPath = "";
            if (menuItemPath != null)
            {
                // StringTokenizer skips empty pieces, so "Setup||Users|" becomes "Setup->Users".
                StringTokenizer menuItemPathTokenizer = new StringTokenizer(menuItemPath, "|");
                while (menuItemPathTokenizer.hasMoreTokens())
                {
                    if (!formattedPath.equals(""))
                        formattedPath = formattedPath + "->";
                    formattedPath = formattedPath + menuItemPathTokenizer.nextToken();
                }
            }
            return formattedPath;
        }


        public void clear()
        {
            // New vectors are made, so unsaved additions are dropped and modified turns false.
            this.rows = new Vector<Vector<Object>>();
            this.keys = new Vector<Vector<Object>>();
            this.modifiedRows = new Vector<Integer>();

            this.fireTableChanged(null); // notify listeners
        }


        /**
         * Adds a picked item at the end unless the list already has it. The menu name and item name
         * are the key that Navigation matches, so they decide what is a duplicate.
         */
        public void addRow(String menuItemPath, String menuName, String menuItemName)
        {
            for (int row = 0;row < this.keys.size();row++)
            {
                // The path is not compared; the same item under a different path still counts as a
                // duplicate.
                if (menuName.equals(this.getKeyValueAt(row, 1)) && menuItemName.equals(this.getKeyValueAt(row, 2)))
                    return;
            }

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(menuItemPath);
            newKey.addElement(menuName);
            newKey.addElement(menuItemName);
            this.keys.addElement(newKey);

            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(this.formatMenuPath(menuItemPath));
            this.rows.addElement(newRow);

            // The appended row's index is recorded for save; with 3 existing rows the new one is
            // recorded as 3.
            this.modifiedRows.addElement(Integer.valueOf(this.rows.size() - 1));

            this.fireTableChanged(null); // notify listeners
        }


        public void deleteRow(int rowId, int userTypeID) throws Exception
        {
            try
            {
                // Also runs for rows not yet saved; the delete then matches nothing and only the
                // in-memory row goes.
                PreparedStatement statement = DatabaseManager.db.prepareStatement(
                    " delete from tblMenuAccess" +
                    " where  UserType = ?" +
                    " and    MenuName = ?" +
                    " and    MenuItemName = ?");
                statement.setInt(1, userTypeID);
                statement.setString(2, (String)this.getKeyValueAt(rowId, 1));
                statement.setString(3, (String)this.getKeyValueAt(rowId, 2));
                statement.executeUpdate();
                statement.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Drop this row's pending entry and shift later indexes down by one.
            this.modifiedRows.remove(Integer.valueOf(rowId));
            // For example, pending rows [2, 5, 7] become [2, 6] after row 5 is deleted.
            for (int i = 0;i < this.modifiedRows.size();i++)
            {
                int row = this.modifiedRows.elementAt(i).intValue();
                if (row > rowId)
                    this.modifiedRows.setElementAt(Integer.valueOf(row - 1), i);
            }

            this.rows.removeElementAt(rowId);
            this.keys.removeElementAt(rowId);
            // A row deletion event keeps the table's columns, so no renderer reset is needed here.
            this.fireTableRowsDeleted(rowId, rowId);
        }


        /**
         * Inserts the items added since the last save. An item that the type already has (added
         * again after Clear) is left as it is.
         */
        public void save(int userTypeID) throws Exception
        {
            for (int row = 0;row < this.modifiedRows.size();row++)
            {
                // Indexes here are still valid because deleteRow shifts them whenever an earlier
                // row goes.
                int rowId = this.modifiedRows.elementAt(row).intValue();

                try
                {
                    PreparedStatement statement = DatabaseManager.db.prepareStatement(
                        " select 0" +
                        " from   tblMenuAccess" +
                        " where  UserType = ?" +
                        " and    MenuName = ?" +
                        " and    MenuItemName = ?");
                    statement.setInt(1, userTypeID);
                    statement.setString(2, (String)this.getKeyValueAt(rowId, 1));
                    statement.setString(3, (String)this.getKeyValueAt(rowId, 2));
                    ResultSet resultSet = statement.executeQuery();
                    boolean exists = resultSet.next();
                    resultSet.close();
                    statement.close();

                    // The check makes save repeatable. If an insert fails, the exception stops the
                    // loop and keeps modifiedRows, and a retry skips rows that were already
                    // inserted.
                    if (exists)
                        continue;

                    statement = DatabaseManager.db.prepareStatement(
                        " insert into tblMenuAccess" +
                        "   (UserType" +
                        ",    MenuItemPath" +
                        ",    MenuName" +
                        ",    MenuItemName)" +
                        " values (?, ?, ?, ?)");
                    statement.setInt(1, userTypeID);
                    statement.setString(2, (String)this.getKeyValueAt(rowId, 0));
                    statement.setString(3, (String)this.getKeyValueAt(rowId, 1));
                    statement.setString(4, (String)this.getKeyValueAt(rowId, 2));
                    statement.executeUpdate();
                    statement.close();
                }
                catch (SQLException ex)
                {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }

            // Reached only when every pending row is inserted or found, and it turns modified
            // false.
            this.modifiedRows = new Vector<Integer>();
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

        public Object getValueAt(int aRow, int aColumn)
        {
            return rows.elementAt(aRow).elementAt(aColumn);
        }

        /**
         * Column 0 is the stored path, 1 the menu name and 2 the item name.
         */
        public Object getKeyValueAt(int aRow, int aColumn)
        {
            return keys.elementAt(aRow).elementAt(aColumn);
        }

        public boolean modified()
        {
            return !this.modifiedRows.isEmpty();
        }
    }
}
