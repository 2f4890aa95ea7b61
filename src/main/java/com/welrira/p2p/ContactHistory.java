/*
 * Shows a contact's history as a table and keeps the user's call edits in memory until save writes
 * them. find loads every tblContactHistory row of the contact into ContactHistoryModel. add,
 * delete and cell edits change that model, which tracks new or edited rows by index in
 * modifiedRows and removed saved calls by ID in deletedIDs. save turns those two lists into
 * deletes, inserts and updates and then empties them, and modified reports whether either list
 * holds anything. Every action first ends any open cell edit, so the typed value reaches the model
 * before rows move or are written.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * The history tab of a contact (tblContactHistory): the calls recorded by hand and the emails,
 * letters and proposals sent. Calls are added, changed and deleted here and stored by save; the
 * other entries are written when they are sent, and opening one shows the email, letter or
 * proposal.
 */
class ContactHistory extends javax.swing.JPanel
{
    /**
     * ContactHistoryType values; the index is the stored value.
     */
    public static final String[] contactHistoryTypes = {"Call", "Email", "Letter", "Proposal"};
    /**
     * These are the stored ContactHistoryType numbers; each one is also the index of its name in
     * contactHistoryTypes, which addRow uses to show the type.
     */
    public static final byte contactHistoryType_CALL = 0;
    public static final byte contactHistoryType_EMAIL = 1;
    public static final byte contactHistoryType_LETTER = 2;
    public static final byte contactHistoryType_PROPOSAL = 3;
    /**
     * MadeOrReceived values; the index is the stored value.
     */
    public static final String[] madeOrReceivedTypes = {"", "Made", "Received"};

    /**
     * Holds the rows and the pending-change lists that save writes; the table below reads it
     * directly, and every other method works on its rows by index.
     */
    private ContactHistoryModel contactHistoryModel = new ContactHistoryModel();
    private JTable contactHistoryTable = new JTable(contactHistoryModel);
    private JScrollPane contactHistoryTablePane = new JScrollPane(contactHistoryTable);
    /**
     * Never placed on the panel; addRow uses it only as a formatter that turns a Timestamp into
     * the user's display format.
     */
    private LightDateTimeField dateTime = new LightDateTimeField();

    ContactHistory(byte contactType)
    {

        // Icon-only buttons kept at 22 by 22 pixels; the tooltip names the contact type from
        // Contact.contactTypes, so contactType must be a valid index there.
        JButton addButton = new JButton(Images.addIcon);
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Record a call with this " + Contact.contactTypes[contactType].toLowerCase());
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Errors from add cannot leave the listener, so they are shown as a message on the
                // main frame.
                try
                {
                    add();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        JButton deleteButton = new JButton(Images.deleteIcon);
        deleteButton.setMaximumSize(new Dimension(22, 22));
        deleteButton.setPreferredSize(new Dimension(22, 22));
        deleteButton.setToolTipText("Delete the selected call");
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // This also shows delete's refusals, such as an empty selection or a selection
                // holding something other than a call.
                try
                {
                    delete();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        controlPanel.add(addButton);
        controlPanel.add(deleteButton);

        contactHistoryTable.setPreferredScrollableViewportSize(new Dimension(400, 100));
        contactHistoryTable.setShowHorizontalLines(false);
        contactHistoryTable.getTableHeader().setReorderingAllowed(false);
        contactHistoryTable.getColumnModel().getColumn(0).setPreferredWidth(120);
        contactHistoryTable.getColumnModel().getColumn(1).setPreferredWidth(60);
        contactHistoryTable.getColumnModel().getColumn(2).setPreferredWidth(65);
        contactHistoryTable.getColumnModel().getColumn(3).setPreferredWidth(65);
        contactHistoryTable.getColumnModel().getColumn(4).setPreferredWidth(240);
        // The editor offers the same labels that getMadeOrReceived maps back to stored numbers, so
        // any pick saves as 0, 1 or 2.
        JComboBox madeOrReceived = new JComboBox(madeOrReceivedTypes);
        contactHistoryTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(madeOrReceived));
        contactHistoryTable.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(new JTextField()));
        contactHistoryTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // rowAtPoint gives -1 for a click below the last row, and the check below ignores
                // that.
                int row = contactHistoryTable.rowAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && row >= 0)
                {
                    try
                    {
                        // A call has nothing to open, so double-clicking one does nothing; other
                        // failures are shown as a message.
                        open(row);
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        setLayout(new BorderLayout(0, 5));
        add(controlPanel, BorderLayout.NORTH);
        add(contactHistoryTablePane, BorderLayout.CENTER);
        setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
    }

    public void init()
    {
    }

    public void clear()
    {
        // Ends any open edit first; otherwise the editor could later write its value into a row
        // index of the emptied list.
        stopEditing();
        contactHistoryModel.clear();
    }

    /**
     * Shows every history entry of the contact, the latest first. Calls added but not saved are
     * dropped.
     */
    public void find(long contactID, long eventID) throws Exception
    {
        // Dropping the model discards pending deletes and edits as well, not only new calls.
        clear();
        try
        {
            PreparedStatement query = DatabaseManager.db.prepareStatement(
                " select ID, ContactDateTime, ContactHistoryType, MadeOrReceived, UserID, ContactNotes, EmailID, LetterID, Filename" +
                " from tblContactHistory where ContactID = ? order by ContactDateTime desc, ID desc");
            query.setLong(1, contactID);
            ResultSet resultSet = query.executeQuery();
            while (resultSet.next())
            {
                // A NULL MadeOrReceived reads as 0, and any number outside 0 to 2 is also shown as
                // the empty label.
                int madeOrReceived = resultSet.getInt(4);
                if (madeOrReceived < 0 || madeOrReceived >= madeOrReceivedTypes.length)
                {
                    madeOrReceived = 0;
                }
                // Rows are appended in query order, so the table stays latest-first, with equal
                // times in descending ID order. Every loaded row has an ID, so addRow marks none
                // of them modified.
                contactHistoryModel.addRow(contactHistoryModel.getRowCount(), new Integer(resultSet.getInt(1)), resultSet.getTimestamp(2), resultSet.getInt(3), madeOrReceivedTypes[madeOrReceived], trim(resultSet.getString(5)), trim(resultSet.getString(6)), resultSet.getLong(7), resultSet.getLong(8), trim(resultSet.getString(9)));
            }
            resultSet.close();
            query.close();
        }
        catch (SQLException ex)
        {
            // Folds the SQL state and vendor error code into the message of a plain Exception.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Leaves the tab reporting unmodified right after loading.
        contactHistoryModel.modifiedRows.removeAllElements();
    }

    /**
     * Stores the calls added, changed or deleted since the last find or save. New calls are
     * numbered on from the contact's highest history ID and carry the event they were made for.
     */
    public void save(long contactID, long eventID) throws Exception
    {
        // Commits an open notes or made/received edit so that it is part of what gets written.
        stopEditing();
        try
        {
            // Deletes run before inserts and updates. The type condition lets a delete remove only
            // a call, never an email, letter or proposal entry.
            for (int i = 0; i < contactHistoryModel.deletedIDs.size(); i++)
            {
                PreparedStatement delete = DatabaseManager.db.prepareStatement(" delete from tblContactHistory where ContactID = ? and ID = ? and ContactHistoryType = ?");
                delete.setLong(1, contactID);
                delete.setInt(2, contactHistoryModel.deletedIDs.elementAt(i).intValue());
                delete.setInt(3, contactHistoryType_CALL);
                delete.executeUpdate();
                delete.close();
            }
            // modifiedRows holds row indexes, not IDs, and they need not be in order. For example,
            // after two adds it is [1, 0], so the older new call is inserted first.
            for (int i = 0; i < contactHistoryModel.modifiedRows.size(); i++)
            {
                int row = contactHistoryModel.modifiedRows.elementAt(i).intValue();
                Vector<Object> rowData = contactHistoryModel.rows.elementAt(row);
                // Blank notes are stored as NULL rather than as spaces.
                String notes = (String)rowData.elementAt(4);
                if (notes != null && notes.trim().equals(""))
                {
                    notes = null;
                }
                PreparedStatement saveStatement;
                Integer ID = contactHistoryModel.getID(row);
                // A null ID marks a call not yet inserted. Example: with history IDs 1 to 4
                // stored, the first new call gets 5 and is inserted before the next getNextID,
                // which then returns 6.
                if (ID == null)
                {
                    ID = new Integer(getNextID(contactID));
                    saveStatement = DatabaseManager.db.prepareStatement(
                        " insert into tblContactHistory (MadeOrReceived, ContactNotes, ContactID, ID, EventID, ContactDateTime, ContactHistoryType, UserID)" +
                        " values (?, ?, ?, ?, ?, ?, ?, ?)");
                    // Event, time, type and user are written only on insert; after that, only made
                    // or received and notes can change.
                    saveStatement.setLong(5, eventID);
                    saveStatement.setTimestamp(6, (Timestamp)rowData.elementAt(5));
                    saveStatement.setInt(7, contactHistoryType_CALL);
                    saveStatement.setString(8, (String)rowData.elementAt(3));
                }
                else
                {
                    saveStatement = DatabaseManager.db.prepareStatement(" update tblContactHistory set MadeOrReceived = ?, ContactNotes = ? where ContactID = ? and ID = ?");
                }
                // Parameters 1 to 4 are shared because both statements list MadeOrReceived,
                // ContactNotes, ContactID and ID in that order.
                saveStatement.setInt(1, getMadeOrReceived((String)rowData.elementAt(2)));
                saveStatement.setString(2, notes);
                saveStatement.setLong(3, contactID);
                saveStatement.setInt(4, ID.intValue());
                saveStatement.executeUpdate();
                // Writing the new ID into the row makes a later save update this call instead of
                // inserting it again.
                rowData.setElementAt(ID, 6);
                saveStatement.close();
            }
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // The lists are emptied only after every statement succeeds, so a failure leaves the
        // changes pending. Rows inserted before the failure already hold their ID.
        contactHistoryModel.modifiedRows.removeAllElements();
        contactHistoryModel.deletedIDs.removeAllElements();
    }

    public boolean modified()
    {
        // True while any new, edited or deleted call has not been saved.
        return !contactHistoryModel.modifiedRows.isEmpty() || !contactHistoryModel.deletedIDs.isEmpty();
    }

    public void addKeyListener(KeyListener l)
    {
        // Registers on the table rather than the panel, so keys typed while the table has focus
        // reach the listener.
        contactHistoryTable.addKeyListener(l);
    }

    /**
     * Adds a call made now by the logged on user at the top of the list, ready for its notes.
     */
    private void add() throws Exception
    {
        // Ends the open edit before row 0 is inserted and the other rows move down.
        stopEditing();
        Timestamp now = new Timestamp(Params.getCurrentTime().getTimeInMillis());
        // A null ID makes addRow mark the row as new. The call is Made, dated now, owned by
        // Params.userID, and has no email, letter or file.
        contactHistoryModel.addRow(0, null, now, contactHistoryType_CALL, madeOrReceivedTypes[1], Params.userID, "", 0, 0, null);
        contactHistoryTable.clearSelection();
        // Selects the new row and opens its notes cell so the user can type at once.
        contactHistoryTable.addRowSelectionInterval(0, 0);
        contactHistoryTable.editCellAt(0, 4);
        contactHistoryTable.requestFocus();
    }

    /**
     * Only calls are deleted; the entries for what was sent stay as its record.
     */
    private void delete() throws Exception
    {
        stopEditing();
        int[] selectedRows = contactHistoryTable.getSelectedRows();
        if (selectedRows.length == 0)
        {
            throw new Exception("No Row Selected");
        }
        // Every selected row is checked before any is removed, so a selection that mixes calls
        // with other entries removes nothing.
        for (int i = 0; i < selectedRows.length; i++)
        {
            if (contactHistoryModel.getType(selectedRows[i]) != contactHistoryType_CALL)
            {
                throw new Exception("Only calls can be deleted");
            }
        }
        // Removing from the highest index down keeps the lower indexes valid. With rows 1 and 3
        // selected, row 3 goes first; removing row 1 first would move row 3 to 2.
        for (int i = selectedRows.length - 1; i >= 0; i--)
        {
            contactHistoryModel.deleteRow(selectedRows[i]);
        }
    }

    /**
     * Shows the email of an email entry, or opens the file of a letter or proposal. A letter whose
     * file is gone is shown from its stored text.
     */
    private void open(int row) throws Exception
    {
        // Elements 8 to 10 are the email ID, letter ID and file name that addRow stored after the
        // shown columns.
        Vector<Object> rowData = contactHistoryModel.rows.elementAt(row);
        int type = contactHistoryModel.getType(row);
        long emailID = ((Long)rowData.elementAt(8)).longValue();
        long letterID = ((Long)rowData.elementAt(9)).longValue();
        String filename = (String)rowData.elementAt(10);
        // The checks run in order: a stored email, then an existing file of any non-call entry,
        // then a letter's stored text. Example: a proposal whose file was moved reaches the last
        // branch and raises the error, while a call matches none and does nothing.
        if (type == contactHistoryType_EMAIL && emailID > 0)
        {
            EmailReadingPane emailReadingPane = new EmailReadingPane();
            emailReadingPane.init();
            emailReadingPane.readEmail(emailID);
            showDialog("Email", emailReadingPane);
        }
        else if (type != contactHistoryType_CALL && filename != null && new File(filename).exists())
        {
            Desktop.getDesktop().open(new File(filename));
        }
        else if (type == contactHistoryType_LETTER && letterID > 0)
        {
            JEditorPane letter = new JEditorPane();
            letter.setContentType("text/html");
            // The letter text is rendered as HTML; it is empty when tblLetter has no text for the
            // ID.
            letter.setText(getLetterText(letterID));
            letter.setEditable(false);
            // Puts the caret at the start so the view opens at the top of the letter.
            letter.setCaretPosition(0);
            showDialog("Letter", new JScrollPane(letter));
        }
        else if (type != contactHistoryType_CALL)
        {
            throw new Exception("The file of this entry could not be found");
        }
    }

    private void showDialog(String title, java.awt.Component content)
    {
        // Each opened entry gets its own 700 by 500 window, centred on the main frame.
        EscapeDialog dialog = new EscapeDialog(Params.frame, title, false);
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        dialog.setSize(700, 500);
        dialog.setLocationRelativeTo(Params.frame);
        dialog.setVisible(true);
    }

    private static String getLetterText(long letterID) throws Exception
    {
        String letterText = "";
        try
        {
            PreparedStatement query = DatabaseManager.db.prepareStatement(" select LetterText from tblLetter where ID = ?");
            query.setLong(1, letterID);
            ResultSet resultSet = query.executeQuery();
            // No row, or a NULL text, leaves the result as an empty string rather than null.
            if (resultSet.next() && resultSet.getString(1) != null)
            {
                letterText = resultSet.getString(1);
            }
            resultSet.close();
            query.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        return letterText;
    }

    /**
     * One more than the contact's highest history ID, as the email and letter entries are numbered.
     */
    private static int getNextID(long contactID) throws Exception
    {
        int ID = 0;
        PreparedStatement query = DatabaseManager.db.prepareStatement(" select max(ID) from tblContactHistory where ContactID = ?");
        query.setLong(1, contactID);
        ResultSet resultSet = query.executeQuery();
        // max(ID) is NULL for a contact with no history, which getInt reads as 0, so the first ID
        // is 1.
        if (resultSet.next())
        {
            ID = resultSet.getInt(1);
        }
        resultSet.close();
        query.close();
        return ID + 1;
    }

    /**
     * Maps a label back to its index, for example Received to 2; an unknown label gives 0, the
     * same as the empty label.
     */
    private static int getMadeOrReceived(String madeOrReceived)
    {
        for (int i = 0; i < madeOrReceivedTypes.length; i++)
        {
            if (madeOrReceivedTypes[i].equals(madeOrReceived))
            {
                return i;
            }
        }
        return 0;
    }

    private static String trim(String text)
    {
        // Keeps null out of the cells, so every loaded string can be used without a null check.
        return (text == null) ? "" : text.trim();
    }

    private void stopEditing()
    {
        if (contactHistoryTable.isEditing())
        {
            // Stopping the editor calls setValueAt, which stores the typed value and marks the row
            // modified.
            contactHistoryTable.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Each row holds the five columns shown (date, type, made or received, user, notes) followed
     * by the timestamp, the history ID (null until saved), the type number, the email ID, the
     * letter ID and the file name.
     */
    class ContactHistoryModel extends AbstractTableModel
    {
        /**
         * Only these five columns are shown. getValueAt reads the same indexes from each row, so
         * elements 5 to 10 stay hidden.
         */
        String[] columnNames = {"Date", "Type", "Made/Received", "User", "Notes"};
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        /**
         * Indexes of rows to write on save, each listed once. They must be shifted whenever a row
         * is inserted or removed above them.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        /**
         * IDs of saved calls removed from the table, to be deleted on save; unsaved calls are
         * never listed.
         */
        Vector<Integer> deletedIDs = new Vector<Integer>();

        public void clear()
        {
            rows = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            deletedIDs = new Vector<Integer>();
            fireTableDataChanged();
        }

        public void addRow(int row, Integer ID, Timestamp contactDateTime, int type, String madeOrReceived, String userID, String notes, long emailID, long letterID, String filename)
        {
            String shownDateTime = "";
            if (contactDateTime != null)
            {
                // The shared date-time field formats the timestamp; a null timestamp shows as an
                // empty cell.
                dateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
                dateTime.setDateTime(contactDateTime);
                shownDateTime = dateTime.getText();
            }
            // A stored type outside 0 to 3 shows an empty type name.
            String typeName = (type >= 0 && type < contactHistoryTypes.length) ? contactHistoryTypes[type] : "";
            Vector<Object> rowData = new Vector<Object>();
            rowData.addElement(shownDateTime);
            rowData.addElement(typeName);
            rowData.addElement(madeOrReceived);
            rowData.addElement(userID);
            rowData.addElement(notes);
            rowData.addElement(contactDateTime);
            rowData.addElement(ID);
            rowData.addElement(new Integer(type));
            rowData.addElement(new Long(emailID));
            rowData.addElement(new Long(letterID));
            rowData.addElement(filename);
            rows.insertElementAt(rowData, row);
            // Rows at or after the insert point move down one, so their pending indexes go up.
            // Inserting at 0 turns [0, 2] into [1, 3].
            for (int i = 0; i < modifiedRows.size(); i++)
            {
                if (modifiedRows.elementAt(i).intValue() >= row)
                {
                    modifiedRows.setElementAt(new Integer(modifiedRows.elementAt(i).intValue() + 1), i);
                }
            }
            // A row without an ID is new and must be written on save even if the user never edits
            // it.
            if (ID == null)
            {
                modifiedRows.addElement(new Integer(row));
            }
            fireTableDataChanged();
        }

        public void deleteRow(int row)
        {
            // Only a saved call needs a delete; an unsaved one simply vanishes with its row.
            if (getID(row) != null)
            {
                deletedIDs.addElement(getID(row));
            }
            // The Integer argument selects Vector.remove(Object), which drops the entry equal to
            // this row number rather than the element at that position.
            modifiedRows.remove(new Integer(row));
            // Indexes above the removed row move up one: deleting row 1 turns [0, 3] into [0, 2].
            for (int i = 0; i < modifiedRows.size(); i++)
            {
                if (modifiedRows.elementAt(i).intValue() > row)
                {
                    modifiedRows.setElementAt(new Integer(modifiedRows.elementAt(i).intValue() - 1), i);
                }
            }
            rows.removeElementAt(row);
            fireTableRowsDeleted(row, row);
        }

        public Integer getID(int row)
        {
            return (Integer)rows.elementAt(row).elementAt(6);
        }

        public int getType(int row)
        {
            return ((Integer)rows.elementAt(row).elementAt(7)).intValue();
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

        /**
         * Only a call's made or received and notes are changed here.
         */
        public boolean isCellEditable(int row, int column)
        {
            return (column == 2 || column == 4) && getType(row) == contactHistoryType_CALL;
        }

        public Object getValueAt(int row, int column)
        {
            return rows.elementAt(row).elementAt(column);
        }

        public void setValueAt(Object value, int row, int column)
        {
            rows.elementAt(row).setElementAt(value, column);
            // Listing a row once is enough, because save writes the whole row.
            if (modifiedRows.indexOf(new Integer(row)) < 0)
            {
                modifiedRows.addElement(new Integer(row));
            }
            fireTableCellUpdated(row, column);
        }
    }
}
