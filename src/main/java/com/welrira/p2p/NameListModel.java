/*
 * Keeps two parallel vectors, the names shown in the table's one column and the matching entry
 * IDs, so that index i of each describes the same entry. executeQuery refills both from the
 * database and updates the records label, while addRow, deleteRow and setValueAt change them in
 * place so a list can follow a details dialog without querying again. deleteRow runs the database
 * deletes before it touches the vectors, so a row leaves the list only after all its deletes have
 * run without an error.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

/**
 * The rows of the lists of named entries (MailingLists, StandardLetter): the ID and name of each
 * entry of a table whose name holds the filter's text, ordered by name. deleteRow deletes an
 * entry with the delete statements given, each taking the entry's ID as its one parameter.
 */
class NameListModel extends AbstractTableModel
{
    /**
     * A single column, so getValueAt ignores its column argument.
     */
    String[] columnNames = {"Name"};
    /**
     * rows and keys change together at the same index in every method that inserts or removes,
     * which is what lets getID(row) return the ID of the name shown in that row.
     */
    Vector<String> rows = new Vector<String>();
    Vector<Long> keys = new Vector<Long>();
    private String table;
    private TextField filter;
    private JLabel navigateLabel;
    /**
     * Run in array order by deleteRow, each with the entry's ID bound to parameter 1; with an
     * empty array deleteRow changes nothing in the database but still removes the row.
     */
    private String[] deletes;

    NameListModel(String table, TextField filter, JLabel navigateLabel, String... deletes)
    {
        this.table = table;
        this.filter = filter;
        this.navigateLabel = navigateLabel;
        this.deletes = deletes;
    }

    public void executeQuery(String sortDirection) throws Exception
    {
        // Both vectors are replaced before the query runs; on a database error the exception
        // leaves the method before fireTableDataChanged and before the label is updated.
        rows = new Vector<String>();
        keys = new Vector<Long>();
        String query = " select ID, Name from " + table;
        // The same test is made again before binding, so the placeholder and its value always go
        // together; the filter text "ann" is bound as "%ann%".
        if (!filter.getText().equals(""))
        {
            query += " where Name like ?";
        }
        // sortDirection is appended as text, so callers pass "asc" or "desc", as StandardLetter
        // does.
        query += " order by Name " + sortDirection;
        try
        {
            PreparedStatement statement = DatabaseManager.db.prepareStatement(query);
            if (!filter.getText().equals(""))
            {
                statement.setString(1, "%" + filter.getText() + "%");
            }
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next())
            {
                String name = resultSet.getString(2);
                keys.addElement(new Long(resultSet.getLong(1)));
                // A null name is stored as an empty string and any other is trimmed, so a queried
                // row never shows null.
                rows.addElement((name == null) ? "" : name.trim());
            }
            resultSet.close();
            statement.close();
        }
        catch (SQLException ex)
        {
            // The SQL state and vendor error code are folded into the message, which callers show
            // in an error dialog.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        fireTableDataChanged();
        // All matching rows are loaded at once, so with 7 rows the label reads "Records 1 to 7 [of
        // 7]"; an empty result clears it.
        navigateLabel.setText(rows.isEmpty() ? "" : "Records 1 to " + rows.size() + " [of " + rows.size() + "]");
    }

    public void clear()
    {
        rows = new Vector<String>();
        keys = new Vector<Long>();
        fireTableDataChanged();
    }

    /**
     * rowId must lie between 0 and getRowCount(), or Vector throws; the name is stored as given,
     * untrimmed, and nothing is written to the database.
     */
    public void addRow(int rowId, long ID, String name)
    {
        rows.insertElementAt(name, rowId);
        keys.insertElementAt(new Long(ID), rowId);
        fireTableDataChanged();
    }

    /**
     * If a later delete statement fails, the earlier ones have already run while the row stays
     * listed; the wrapped exception leaves the vectors unchanged.
     */
    public void deleteRow(int rowId) throws Exception
    {
        try
        {
            for (int i = 0; i < deletes.length; i++)
            {
                PreparedStatement delete = DatabaseManager.db.prepareStatement(deletes[i]);
                delete.setLong(1, getID(rowId));
                delete.executeUpdate();
                delete.close();
            }
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        rows.removeElementAt(rowId);
        keys.removeElementAt(rowId);
        fireTableRowsDeleted(rowId, rowId);
    }

    public long getID(int row)
    {
        return keys.elementAt(row).longValue();
    }

    /**
     * Returns -1 when no row holds the ID; Long.equals compares values, so a new Long matches the
     * stored one.
     */
    public int indexOf(long ID)
    {
        return keys.indexOf(new Long(ID));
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
        return columnNames[column];
    }

    public Class getColumnClass(int column)
    {
        return String.class;
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    public Object getValueAt(int row, int column)
    {
        return rows.elementAt(row);
    }

    /**
     * Only the shown name changes; the key stays the same and nothing is written to the database.
     */
    public void setValueAt(Object value, int row, int column)
    {
        rows.setElementAt((String)value, row);
        fireTableCellUpdated(row, column);
    }
}
