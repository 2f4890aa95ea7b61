/*
 * Shows a filterable, sortable table of mailing lists and opens the chosen one in a
 * MailingListDetails window on double-click or Enter. A selection listener keeps both the current
 * and the previous selected row, because Enter has already moved the selection when the key event
 * arrives. The details window reports back through mailingListAdded, mailingListSaved,
 * previousRecord and nextRecord. Those calls insert or rename rows in place, or commit and move
 * the selection. Deleting runs through the shared list model row by row, from the bottom up.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listing for mailing lists (tblMailingList). A list and its contacts are added or changed in the
 * MailingListDetails window, which calls back mailingListAdded and mailingListSaved and steps
 * through this listing with previousRecord and nextRecord.
 */
class MailingLists extends JPanel
{
    private JLabel navigateLabel = new JLabel();
    /**
     * Passed to the model's query on each find; a header click flips it between "asc" and "desc".
     */
    private String sortDirection = "asc";
    /**
     * Set from the selection model's lowest selected index, so it becomes -1 when the selection is
     * cleared; mailingListDetails treats that as row 0.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;

    // Filter data
    private TextField mailingListName = new TextField(25);

    /**
     * Model over tblMailingList, given the name filter field, the navigation label and two
     * parameterised deletes. The first delete removes the list's contact memberships and the
     * second removes the list row itself.
     */
    private NameListModel mailingListsModel = new NameListModel("tblMailingList", mailingListName, navigateLabel,
        " delete from tblContactMailingList where MailingListID = ?", " delete from tblMailingList where ID = ?");
    private JTable mailingListsTable = new JTable(mailingListsModel);
    private JScrollPane mailingListsTableScrollPane = new JScrollPane(mailingListsTable);

    MailingLists()
    {
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel.add(new JLabel("Name: "));
        filterPanel.add(mailingListName);

        mailingListsTable.setPreferredScrollableViewportSize(new Dimension(460, 295));
        mailingListsTableScrollPane.setPreferredSize(new Dimension(470, 350));
        mailingListsTable.setShowHorizontalLines(false);
        mailingListsTable.getTableHeader().setReorderingAllowed(false);
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Mailing list name");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        mailingListsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // Clicking the header reverses the order of the names
        mailingListsTable.getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Re-querying, rather than sorting the rows in memory, keeps the name filter
                // applied to the reversed order.
                sortDirection = sortDirection.equals("asc") ? "desc" : "asc";
                find();
            }
        });
        mailingListsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Enter moves the selection down before keyTyped, so Enter opens the previous row.
                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });
        mailingListsTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // The first click of a double-click has already updated selectedRow, so the row
                // under the pointer is opened.
                if (e.getClickCount() == 2)
                {
                    mailingListDetails(selectedRow);
                }
            }
        });
        mailingListsTable.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent ke)
            {
                if (ke.getKeyChar() == '\n')
                {
                    mailingListDetails(previousSelectedRow);
                }
            }
        });

        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navigationPanel.add(navigateLabel);

        setLayout(new BorderLayout(0, 10));
        add(filterPanel, BorderLayout.NORTH);
        add(mailingListsTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);
        setBorder(new EmptyBorder(10, 5, 5, 5));
    }

    private void mailingListDetails(int rowID)
    {
        // With no selection the row index arrives as -1; it falls back to the first row.
        if (rowID < 0)
        {
            rowID = 0;
        }
        // An empty table ends here too, since row 0 is then not below the row count of 0.
        if (rowID >= mailingListsModel.getRowCount())
        {
            return;
        }
        try
        {
            // The last two arguments say whether a row exists above and below, for example false
            // and true for row 0 of 5 rows.
            new MailingListDetails(this).find(rowID, mailingListsModel.getID(rowID), rowID > 0, rowID < mailingListsModel.getRowCount() - 1);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void init()
    {
        find();
    }

    public void clear()
    {
        mailingListName.setText("");
        mailingListsModel.clear();
        navigateLabel.setText("");
    }

    public void find()
    {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            mailingListsModel.executeQuery(sortDirection);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // A failed query is reported and then falls through here, so the status or the first-row
        // selection still reflects whatever the model now holds.
        if (mailingListsModel.getRowCount() < 1)
        {
            Params.navigation.setStatus("No matching entries found");
        }
        else
        {
            mailingListsTable.addRowSelectionInterval(0, 0);
            mailingListsTable.requestFocus();
        }
        Params.frame.setCursor(Cursor.getDefaultCursor());
    }

    public void add()
    {
        new MailingListDetails(this).add();
    }

    /**
     * Deletes the selected mailing lists with their contacts' membership. Navigation has asked for
     * confirmation and commits afterwards.
     */
    public void delete() throws Exception
    {
        int[] selectRows = mailingListsTable.getSelectedRows();
        if (selectRows.length == 0)
        {
            throw new Exception("No Row Selected");
        }
        // Deleting from the highest index down keeps the lower selected indexes pointing at the
        // same rows.
        for (int i = selectRows.length - 1; i >= 0; i--)
        {
            mailingListsModel.deleteRow(selectRows[i]);
        }
        if (mailingListsModel.getRowCount() > 0)
        {
            // Selects the row above the first one deleted, kept within the rows left. For example,
            // deleting rows 2 and 5 of 8 leaves 6 rows and selects row 1.
            int rowId = Math.max(0, Math.min(selectRows[0] - 1, mailingListsModel.getRowCount() - 1));
            mailingListsTable.addRowSelectionInterval(rowId, rowId);
        }
    }

    public boolean modified()
    {
        // The listing itself never holds pending edits.
        return false;
    }

    public void mailingListAdded(Long mailingListID, String mailingListName) throws Exception
    {
        // With nothing selected the new list goes at the end; otherwise it goes just below the
        // selected row.
        int rowId = mailingListsModel.getRowCount();
        if (mailingListsTable.getSelectedRowCount() > 0)
        {
            rowId = mailingListsTable.getSelectedRow() + 1;
        }
        mailingListsModel.addRow(rowId, mailingListID.longValue(), mailingListName);
        mailingListsTable.clearSelection();
        mailingListsTable.addRowSelectionInterval(rowId, rowId);
    }

    public void mailingListSaved(Integer rowId, Long mailingListID, String mailingListName) throws Exception
    {
        // The row is found by the list's ID rather than by position, since rows may have moved
        // since the window opened.
        int row = mailingListsModel.indexOf(mailingListID.longValue());
        if (row >= 0)
        {
            mailingListsModel.setValueAt(mailingListName, row, 0);
        }
    }

    /**
     * The window has saved its list before moving on; that is committed, the row's name brought
     * up to date, and the list in the row above shown in the same window.
     */
    public void previousRecord(MailingListDetails mailingListDetails, Integer rowId) throws Exception
    {
        showRecord(mailingListDetails, rowId.intValue(), rowId.intValue() - 1);
    }

    public void nextRecord(MailingListDetails mailingListDetails, Integer rowId) throws Exception
    {
        showRecord(mailingListDetails, rowId.intValue(), rowId.intValue() + 1);
    }

    private void showRecord(MailingListDetails mailingListDetails, int rowId, int newRowId) throws Exception
    {
        // Commits what the window just saved before reading the name back.
        DatabaseManager.commit("db");
        try
        {
            PreparedStatement query = DatabaseManager.db.prepareStatement(" select Name from tblMailingList where ID = ?");
            query.setLong(1, mailingListsModel.getID(rowId));
            ResultSet resultSet = query.executeQuery();
            if (resultSet.next() && resultSet.getString(1) != null)
            {
                // Only the row being left is refreshed; a missing or null name leaves the old text
                // in place.
                mailingListsModel.setValueAt(resultSet.getString(1).trim(), rowId, 0);
            }
            resultSet.close();
            query.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // At either end of the table the target index is out of range, so the selection and the
        // window stay on the current list.
        if (newRowId >= 0 && newRowId < mailingListsModel.getRowCount())
        {
            mailingListsTable.clearSelection();
            mailingListsTable.addRowSelectionInterval(newRowId, newRowId);
            mailingListDetails.find(newRowId, mailingListsModel.getID(newRowId), newRowId > 0, newRowId < mailingListsModel.getRowCount() - 1);
        }
    }

    public void dialogClosed()
    {
        mailingListsTable.requestFocus();
    }
}
