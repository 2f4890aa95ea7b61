/*
 * Lets the user tick which mailing lists a contact is on and whether it has unsubscribed, and
 * writes the differences back. getMailingLists fills two parallel vectors of list IDs and names
 * whose positions are the table's rows. ContactMailingListModel keeps, for each row, the current
 * ticks beside the state last loaded or saved. find marks the stored membership, and save issues
 * an insert, update or delete only for rows whose ticks differ from the stored state, then makes
 * the two equal. modified reports whether any such row remains.
 */
package com.welrira.p2p;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The mailing lists tab of a contact: every mailing list, with whether the contact is on it and
 * whether the contact has unsubscribed from it (tblContactMailingList).
 */
class ContactMailingList extends javax.swing.JPanel
{
    private ContactMailingListModel contactMailingListModel = new ContactMailingListModel();
    private JTable contactMailingListTable = new JTable(contactMailingListModel);
    private JScrollPane contactMailingListTablePane = new JScrollPane(contactMailingListTable);
    /**
     * The ID and name of every mailing list, as loaded by init or find.
     */
    private Vector<Long> mailingListIDs = new Vector<Long>();
    /**
     * Parallel to mailingListIDs: index i in both vectors is row i of the table, so both must be
     * refilled together.
     */
    private Vector<String> mailingListNames = new Vector<String>();

    ContactMailingList(Contact contact)
    {
        contactMailingListTable.setPreferredScrollableViewportSize(new Dimension(300, 100));
        contactMailingListTable.setShowHorizontalLines(false);
        // Widens the mailing list name column.
        contactMailingListTable.getColumnModel().getColumn(0).setPreferredWidth(240);
        contactMailingListTable.getTableHeader().setReorderingAllowed(false);
        setLayout(new BorderLayout(0, 0));
        add(contactMailingListTablePane, BorderLayout.CENTER);
    }

    public void init()
    {
        try
        {
            // Loads only the lists; the table has no rows until clear or find builds one per list.
            // Errors are shown here rather than thrown.
            getMailingLists();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shows every mailing list with the contact on none of them.
     */
    public void clear()
    {
        // Uses the lists from the last init or find; they are not reloaded here.
        contactMailingListModel.clear();
    }

    public void find(long contactID) throws Exception
    {
        // Reloading first picks up lists added or removed since, and clear then sizes the rows to
        // them.
        getMailingLists();
        contactMailingListModel.clear();
        try
        {
            PreparedStatement query = DatabaseManager.db.prepareStatement(" select MailingListID, UnSubscribed from tblContactMailingList where ContactID = ?");
            query.setLong(1, contactID);
            ResultSet resultSet = query.executeQuery();
            while (resultSet.next())
            {
                // indexOf matches by Long value. A membership of a list that is no longer in
                // tblMailingList gives -1 and is skipped.
                int row = mailingListIDs.indexOf(new Long(resultSet.getLong(1)));
                String unSubscribed = resultSet.getString(2);
                if (row >= 0)
                {
                    // Only a trimmed T counts as unsubscribed; NULL or any other value reads as
                    // subscribed. Current and stored state are both set, so the row starts
                    // unmodified.
                    contactMailingListModel.setStored(row, true, unSubscribed != null && unSubscribed.trim().equals("T"));
                }
            }
            resultSet.close();
            query.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Adds, changes and removes the contact's tblContactMailingList rows to match the tab.
     */
    public void save(long contactID) throws Exception
    {
        if (contactMailingListTable.isEditing())
        {
            // Commits a tick still held in its editor so that it gets saved.
            contactMailingListTable.getCellEditor().stopCellEditing();
        }
        try
        {
            for (int row = 0; row < contactMailingListModel.getRowCount(); row++)
            {
                boolean member = contactMailingListModel.isMember(row);
                boolean unSubscribed = contactMailingListModel.isUnSubscribed(row);
                PreparedStatement saveStatement = null;
                // Example: a newly ticked list gets an insert, a list still ticked whose
                // unsubscribed flag changed gets an update, an unticked list that was stored gets
                // a delete, and an unchanged row gets no statement.
                if (member && !contactMailingListModel.wasMember(row))
                {
                    saveStatement = DatabaseManager.db.prepareStatement(" insert into tblContactMailingList (UnSubscribed, ContactID, MailingListID) values (?, ?, ?)");
                }
                else if (member && unSubscribed != contactMailingListModel.wasUnSubscribed(row))
                {
                    saveStatement = DatabaseManager.db.prepareStatement(" update tblContactMailingList set UnSubscribed = ? where ContactID = ? and MailingListID = ?");
                }
                else if (!member && contactMailingListModel.wasMember(row))
                {
                    saveStatement = DatabaseManager.db.prepareStatement(" delete from tblContactMailingList where ContactID = ? and MailingListID = ?");
                }
                if (saveStatement != null)
                {
                    // Insert and update both start with UnSubscribed, and all three statements end
                    // with ContactID then MailingListID. So the flag is bound only for a member:
                    // an insert binds F or T, contactID and listID, while a delete binds just
                    // contactID and listID.
                    int parameter = 1;
                    if (member)
                    {
                        saveStatement.setString(parameter++, unSubscribed ? "T" : "F");
                    }
                    saveStatement.setLong(parameter++, contactID);
                    saveStatement.setLong(parameter, mailingListIDs.elementAt(row).longValue());
                    saveStatement.executeUpdate();
                    saveStatement.close();
                }
            }
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Stored state is set to the ticks only after every statement succeeds, which makes
        // modified return false.
        for (int row = 0; row < contactMailingListModel.getRowCount(); row++)
        {
            contactMailingListModel.setStored(row, contactMailingListModel.isMember(row), contactMailingListModel.isUnSubscribed(row));
        }
    }

    public boolean modified()
    {
        for (int row = 0; row < contactMailingListModel.getRowCount(); row++)
        {
            if (contactMailingListModel.isMember(row) != contactMailingListModel.wasMember(row))
            {
                return true;
            }
            // An unsubscribed difference counts only for a member, since a non-member's flag is
            // never written.
            if (contactMailingListModel.isMember(row) && contactMailingListModel.isUnSubscribed(row) != contactMailingListModel.wasUnSubscribed(row))
            {
                return true;
            }
        }
        return false;
    }

    public void addKeyListener(KeyListener l)
    {
        contactMailingListTable.addKeyListener(l);
    }

    private void getMailingLists() throws Exception
    {
        // Both vectors are emptied together so that their indexes stay aligned.
        mailingListIDs.removeAllElements();
        mailingListNames.removeAllElements();
        try
        {
            PreparedStatement query = DatabaseManager.db.prepareStatement(" select ID, Name from tblMailingList order by Name");
            ResultSet resultSet = query.executeQuery();
            while (resultSet.next())
            {
                String name = resultSet.getString(2);
                mailingListIDs.addElement(new Long(resultSet.getLong(1)));
                // A NULL name shows as an empty cell.
                mailingListNames.addElement(name == null ? "" : name.trim());
            }
            resultSet.close();
            query.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * One row per mailing list: name, on the list, unsubscribed. The stored state of each row is
     * kept beside it so that save and modified can compare.
     */
    class ContactMailingListModel extends AbstractTableModel
    {
        String[] columnNames = {"Mailing List", "Member", "Unsubscribed"};
        /**
         * Each array holds current member, current unsubscribed, stored member and stored
         * unsubscribed, in that order.
         */
        Vector<boolean[]> rows = new Vector<boolean[]>();

        public void clear()
        {
            rows = new Vector<boolean[]>();
            for (int i = 0; i < mailingListIDs.size(); i++)
            {
                // Nothing is ticked and nothing is stored, so a save from here inserts only what
                // the user ticks.
                rows.addElement(new boolean[] {false, false, false, false});
            }
            fireTableDataChanged();
        }

        public void setStored(int row, boolean member, boolean unSubscribed)
        {
            rows.setElementAt(new boolean[] {member, unSubscribed, member, unSubscribed}, row);
            fireTableRowsUpdated(row, row);
        }

        public boolean isMember(int row)
        {
            return rows.elementAt(row)[0];
        }

        public boolean isUnSubscribed(int row)
        {
            return rows.elementAt(row)[1];
        }

        public boolean wasMember(int row)
        {
            return rows.elementAt(row)[2];
        }

        public boolean wasUnSubscribed(int row)
        {
            return rows.elementAt(row)[3];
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
            if (column == 0)
            {
                return String.class;
            }
            // Boolean columns make JTable show and edit them as check boxes.
            return Boolean.class;
        }

        /**
         * Unsubscribed can only be ticked for a list the contact is on.
         */
        public boolean isCellEditable(int row, int column)
        {
            return column == 1 || (column == 2 && isMember(row));
        }

        public Object getValueAt(int row, int column)
        {
            if (column == 0)
            {
                return mailingListNames.elementAt(row);
            }
            // Column 1 reads index 0 of the row's array and column 2 reads index 1.
            return new Boolean(rows.elementAt(row)[column - 1]);
        }

        public void setValueAt(Object value, int row, int column)
        {
            rows.elementAt(row)[column - 1] = ((Boolean)value).booleanValue();
            // Unticking Member also clears Unsubscribed, so no hidden flag stays on a list the
            // contact has left.
            if (column == 1 && !isMember(row))
            {
                rows.elementAt(row)[1] = false;
            }
            fireTableRowsUpdated(row, row);
        }
    }
}
