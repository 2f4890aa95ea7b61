/*
 * Lists the logon records of tblUserActivity joined to user names and lets selected records be
 * deleted. find reloads the model from the database, sorted by the column last clicked in the
 * header, and selects the first row. delete removes the selected records from both the database
 * and the model. The model keeps each row's key (user ID and logon time), which deleteRow uses to
 * find the database row to remove.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Logged On Users panel (Setup > Security > Logged on users): the users that the logon has
 * recorded as signed on (tblUserActivity, one row per logon, removed again at log out). Deleting a
 * row lets a user whose program ended without logging out sign on again, since Logon refuses a
 * user who is still recorded.
 */
class LoggedOnUsers extends javax.swing.JPanel
{
    private LoggedOnUsersModel loggedOnUsersModel = new LoggedOnUsersModel();
    private JTable loggedOnUsersTable = new JTable(loggedOnUsersModel);
    private JScrollPane loggedOnUsersTableScrollPane = new JScrollPane(loggedOnUsersTable);
    /**
     * Index into the model's sortColumns. Starts on the logon time, ascending.
     */
    private int sortColumn = 2;
    private String sortDirection = "asc";


    LoggedOnUsers()
    {
        this.loggedOnUsersTable.setPreferredScrollableViewportSize(new Dimension(450, 370));
        this.loggedOnUsersTable.setShowHorizontalLines(false);
        this.setColumnCells();

        // Clicking the sorted column toggles its direction. A new column starts ascending.
        this.loggedOnUsersTable.getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Clicking right of the last header gives -1, which convertColumnIndexToModel
                // passes through and the check below ignores.
                int viewColumn = loggedOnUsersTable.getColumnModel().getColumnIndexAtX(e.getX());
                int column = loggedOnUsersTable.convertColumnIndexToModel(viewColumn);

                if (e.getClickCount() == 1 && column != -1)
                {
                    // Clicking User Name while sorted by logon time gives User Name ascending. A
                    // second click gives descending, and a third gives ascending again.
                    if (column == sortColumn && sortDirection.equals("asc"))
                        sortDirection = "desc";
                    else
                        sortDirection = "asc";

                    sortColumn = column;

                    // Sorting is done by requerying with a new order by, not in memory.
                    find();
                }
            }
        });

        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();

        detailBox.add(this.loggedOnUsersTableScrollPane);

        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);

        this.add(workBox);
    }


    /**
     * Needed after every reload because fireTableChanged(null) makes JTable rebuild its columns
     * from the model, which drops the renderers and widths set here.
     */
    private void setColumnCells()
    {
        TableCellRenderer headerRenderer = this.loggedOnUsersTable.getTableHeader().getDefaultRenderer();

        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Logged on users");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        // Both arrays must have one entry per model column, three here.
        String[] toolTips = { "User ID", "User name", "Date and time of logon" };
        int[] widths = { 100, 200, 150 };
        for (int column = 0;column < toolTips.length;column++)
        {
            MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
            renderer.setToolTipText(toolTips[column]);
            renderer.setHorizontalAlignment(JLabel.LEFT);
            this.loggedOnUsersTable.getColumnModel().getColumn(column).setCellRenderer(renderer);
            this.loggedOnUsersTable.getColumnModel().getColumn(column).setPreferredWidth(widths[column]);
        }
    }


    public void init()
    {
        this.find(); // autoload records
    }


    public void clear()
    {
        this.loggedOnUsersModel.clear();
        this.setColumnCells();
    }


    public void find()
    {
        // The wait cursor is always reset at the end, because query errors are caught below.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            this.loggedOnUsersModel.executeQuery();
        }
        catch (Exception e)
        {
            // Emptying the model keeps rows from the previous sort from showing after a failed
            // query.
            this.loggedOnUsersModel.clear();
            javax.swing.JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
        }

        this.setColumnCells();

        if (this.loggedOnUsersModel.getRowCount() < 1)
            Params.navigation.setStatus("No matching entries found");
        else
            this.loggedOnUsersTable.addRowSelectionInterval(0, 0);

        Params.frame.setCursor(Cursor.getDefaultCursor());
    }


    public void delete() throws Exception
    {
        if (this.loggedOnUsersTable.getSelectedRowCount() < 1)
            throw new Exception("No Row Selected");

        int[] selectRows = this.loggedOnUsersTable.getSelectedRows();
        // delete selected rows from last to first
        for (int i = selectRows.length - 1;i >= 0;i--)
            this.loggedOnUsersModel.deleteRow(selectRows[i]);

        if (this.loggedOnUsersModel.getRowCount() > 0)
        {
            // The row just before the first deleted one is selected, or row 0. Deleting rows 2 and
            // 3 of five selects row 1. Every row above the first deleted remains, so the index is
            // always in range.
            int rowId = Math.max(0, selectRows[0] - 1);
            this.loggedOnUsersTable.clearSelection();
            this.loggedOnUsersTable.addRowSelectionInterval(rowId, rowId);
        }
    }


    class LoggedOnUsersModel extends AbstractTableModel
    {
        String columnNames[] =
        {
            "User ID", "User Name", "Logged On"
        };

        /**
         * Parallel to columnNames. The order by text is built only from this array and the words
         * asc and desc.
         */
        String sortColumns[] =
        {
            "tblUserActivity.UserID", "tblUser.UserName", "tblUserActivity.Logon"
        };

        // keys hold [UserID, Logon], the key of the tblUserActivity row
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>(),
                               keys = new Vector<Vector<Object>>();


        public void executeQuery() throws Exception
        {
            this.clear();

            LightDateTimeField logon = new LightDateTimeField();
            logon.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

            // The left join keeps logon records whose user is missing from tblUser; their name
            // shows as null.
            String query = " select tblUserActivity.UserID," +
                           "        tblUser.UserName," +
                           "        tblUserActivity.Logon" +
                           " from   tblUserActivity" +
                           " left join tblUser on" +
                           "        tblUser.UserID = tblUserActivity.UserID" +
                           " order by " + this.sortColumns[sortColumn] + " " + sortDirection;

            try
            {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

                while (resultSet.next())
                {
                    String userID = resultSet.getString(1);
                    String userName = resultSet.getString(2);
                    Timestamp logonTime = resultSet.getTimestamp(3);

                    // Trimming is for display only. The key below reads the ID again untrimmed so
                    // that the delete's where clause compares with the stored value.
                    if (userID != null)
                        userID = userID.trim();
                    if (userName != null)
                        userName = userName.trim();
                    // The formatted text goes into the row. The raw Timestamp is kept in the key
                    // for an exact match in deleteRow.
                    logon.setDateTime(logonTime);

                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(userID);
                    newRow.addElement(userName);
                    newRow.addElement(logon.getText());
                    this.rows.addElement(newRow);

                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(resultSet.getString(1));
                    newKey.addElement(logonTime);
                    this.keys.addElement(newKey);
                }

                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // A null event makes JTable treat this as a structure change, which is why find and
            // clear call setColumnCells afterwards.
            this.fireTableChanged(null); // notify listeners
        }


        public void clear()
        {
            this.rows = new Vector<Vector<Object>>();
            this.keys = new Vector<Vector<Object>>();

            this.fireTableChanged(null); // notify listeners
        }


        /**
         * The database row is deleted first. The model drops the row only if that succeeds, so a
         * failed delete leaves it shown.
         */
        public void deleteRow(int rowId) throws Exception
        {
            try
            {
                PreparedStatement statement = DatabaseManager.db.prepareStatement(
                    " delete from tblUserActivity" +
                    " where  UserID = ?" +
                    " and    Logon = ?");
                statement.setString(1, (String)this.keys.elementAt(rowId).elementAt(0));
                statement.setTimestamp(2, (Timestamp)this.keys.elementAt(rowId).elementAt(1));
                statement.executeUpdate();
                statement.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            this.rows.removeElementAt(rowId);
            this.keys.removeElementAt(rowId);
            // Unlike fireTableChanged(null), this keeps the columns and their renderers.
            this.fireTableRowsDeleted(rowId, rowId);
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
            // Every cell is a String, including the logon time, which is already formatted as
            // text.
            return String.class;
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            return rows.elementAt(aRow).elementAt(aColumn);
        }
    }
}
