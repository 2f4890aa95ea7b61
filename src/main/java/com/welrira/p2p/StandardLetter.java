/*
 * Builds a panel with a name filter, a one-column table backed by NameListModel over
 * tblStandardLetter, and a records label below it. find runs the model's query in the current sort
 * direction, selects the first row and gives the table focus. A double click or Enter opens
 * StandardLetterDetails for a row, and the dialog's callbacks insert or rename rows in the model
 * without a new query. delete removes the selected rows through the model, whose one delete
 * statement takes the letter's ID.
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
import java.util.Vector;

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
 * Listing for standard letters (tblStandardLetter). A letter is added or changed in the
 * StandardLetterDetails dialog, which calls back standardLetterAdded and standardLetterSaved.
 */
class StandardLetter extends JPanel
{
    /**
     * Shared with the model, which sets its text after each query.
     */
    private JLabel navigateLabel = new JLabel();
    /**
     * Only "asc" or "desc", flipped by a header click and appended to the query's order by.
     */
    private String sortDirection = "asc";
    /**
     * Both are kept by the selection listener: selectedRow is the lowest selected index, -1 when
     * nothing is selected, and previousSelectedRow the value it had before the last change.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;

    // Filter data
    private TextField standardLetterName = new TextField(25);

    /**
     * The model reads the filter field's text each time it queries, so the field needs no listener
     * of its own.
     */
    private NameListModel standardLetterModel = new NameListModel("tblStandardLetter", standardLetterName, navigateLabel, " delete from tblStandardLetter where ID = ?");
    private JTable standardLetterTable = new JTable(standardLetterModel);
    private JScrollPane standardLetterTableScrollPane = new JScrollPane(standardLetterTable);

    StandardLetter()
    {
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel.add(new JLabel("Name: "));
        filterPanel.add(standardLetterName);

        // The viewport asks for 460 by 295 pixels inside a 470 by 350 scroll pane.
        standardLetterTable.setPreferredScrollableViewportSize(new Dimension(460, 295));
        standardLetterTableScrollPane.setPreferredSize(new Dimension(470, 350));
        standardLetterTable.setShowHorizontalLines(false);
        standardLetterTable.getTableHeader().setReorderingAllowed(false);
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Standard letter name");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        standardLetterTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // Clicking the header reverses the order of the names
        standardLetterTable.getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                sortDirection = sortDirection.equals("asc") ? "desc" : "asc";
                // The list is queried again rather than sorted in memory, so the filter text in
                // the field at the time of the click also applies.
                find();
            }
        });
        standardLetterTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Enter moves the selection down before keyTyped, so Enter opens the previous row.
                previousSelectedRow = selectedRow;
                // An emptied selection gives -1 here, which standardLetterDetails turns into row
                // 0.
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });
        standardLetterTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // The first click of the pair has already moved the selection, so selectedRow is
                // the clicked row.
                if (e.getClickCount() == 2)
                {
                    standardLetterDetails(selectedRow);
                }
            }
        });
        standardLetterTable.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent ke)
            {
                if (ke.getKeyChar() == '\n')
                {
                    standardLetterDetails(previousSelectedRow);
                }
            }
        });

        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navigationPanel.add(navigateLabel);

        setLayout(new BorderLayout(0, 10));
        add(filterPanel, BorderLayout.NORTH);
        add(standardLetterTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);
        setBorder(new EmptyBorder(10, 5, 5, 5));
    }

    /**
     * A negative row, as when nothing is selected, opens the first letter; a row past the end,
     * which is every row of an empty list, opens nothing. The dialog is given the row and the
     * letter's ID, and find loads the letter by that ID.
     */
    private void standardLetterDetails(int rowID)
    {
        if (rowID < 0)
        {
            rowID = 0;
        }
        if (rowID >= standardLetterModel.getRowCount())
        {
            return;
        }
        try
        {
            new StandardLetterDetails(this).find(rowID, standardLetterModel.getID(rowID));
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Lists every letter whose name holds the filter text, which is empty at first.
     */
    public void init()
    {
        find();
    }

    /**
     * No query runs here; because the filter is emptied, the next find lists every letter.
     */
    public void clear()
    {
        standardLetterName.setText("");
        standardLetterModel.clear();
        navigateLabel.setText("");
    }

    public void find()
    {
        // The cursor is set back at the end whether or not the query failed, since the exception
        // is caught and shown here.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            standardLetterModel.executeQuery(sortDirection);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // JTable drops its selection when the model fires a data change, so an empty result only
        // sets the status line, and otherwise row 0 becomes the one selected row, which also
        // updates selectedRow through the listener; focus moves to the table so Enter works at
        // once.
        if (standardLetterModel.getRowCount() < 1)
        {
            Params.navigation.setStatus("No matching entries found");
        }
        else
        {
            standardLetterTable.addRowSelectionInterval(0, 0);
            standardLetterTable.requestFocus();
        }
        Params.frame.setCursor(Cursor.getDefaultCursor());
    }

    public void add()
    {
        new StandardLetterDetails(this).add();
    }

    /**
     * Deletes the selected letters. Navigation has asked for confirmation and commits afterwards.
     */
    public void delete() throws Exception
    {
        // getSelectedRows returns the indices in ascending order, which the loop below relies on.
        int[] selectRows = standardLetterTable.getSelectedRows();
        if (selectRows.length == 0)
        {
            throw new Exception("No Row Selected");
        }
        // Working from the last selected row down, each removal leaves the lower indices still on
        // their letters; with rows 2 and 5 selected, row 5 goes first and then row 2.
        for (int i = selectRows.length - 1; i >= 0; i--)
        {
            // A failing delete throws out of the loop, and the rows deleted before it stay removed
            // from the list.
            standardLetterModel.deleteRow(selectRows[i]);
        }
        if (standardLetterModel.getRowCount() > 0)
        {
            // Selects the row above the first deleted one, kept within the list: deleting rows 3
            // and 4 of 6 leaves 4 rows and selects row 2, and deleting row 0 selects the new row
            // 0.
            int rowId = Math.max(0, Math.min(selectRows[0] - 1, standardLetterModel.getRowCount() - 1));
            standardLetterTable.addRowSelectionInterval(rowId, rowId);
        }
    }

    public boolean modified()
    {
        // Letters are stored by their dialog, so this list never holds unsaved changes.
        return false;
    }

    /**
     * Each [ID, name] entry is a letter the dialog inserted; one already listed is not added again.
     */
    public void standardLetterAdded(Vector standardLettersAdded) throws Exception
    {
        // New rows go below the selected row, or at the end when nothing is selected; with row 2
        // selected, two new letters become rows 3 and 4.
        int rowId = standardLetterModel.getRowCount();
        if (standardLetterTable.getSelectedRowCount() > 0)
        {
            rowId = standardLetterTable.getSelectedRow() + 1;
        }
        for (int i = 0; i < standardLettersAdded.size(); i++)
        {
            // Each entry is a Vector holding the ID as a Long at index 0 and the name as a String
            // at index 1; any other type fails the casts.
            Vector standardLetterAdded = (Vector)standardLettersAdded.elementAt(i);
            Long standardLetterID = (Long)standardLetterAdded.elementAt(0);
            if (standardLetterModel.indexOf(standardLetterID.longValue()) < 0)
            {
                standardLetterModel.addRow(rowId, standardLetterID.longValue(), (String)standardLetterAdded.elementAt(1));
                // The selection follows each insert, so the last letter inserted ends up as the
                // only one selected.
                standardLetterTable.clearSelection();
                standardLetterTable.addRowSelectionInterval(rowId, rowId);
                rowId++;
            }
        }
    }

    public void standardLetterSaved(Integer rowId, Long standardLetterID, String standardLetterName) throws Exception
    {
        // The row is found by the letter's ID, so the new name goes to whichever row shows that
        // letter now; if no row shows it, for example after a later find has filtered it out,
        // nothing changes.
        int row = standardLetterModel.indexOf(standardLetterID.longValue());
        if (row >= 0)
        {
            standardLetterModel.setValueAt(standardLetterName, row, 0);
        }
    }
}
