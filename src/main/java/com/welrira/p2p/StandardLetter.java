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
import javax.swing.table.AbstractTableModel;

/**
 * Listing for standard letters (tblStandardLetter). A letter is added or changed in the
 * StandardLetterDetails dialog, which calls back standardLetterAdded and standardLetterSaved.
 */
class StandardLetter extends JPanel
{
    private StandardLetterModel standardLetterModel = new StandardLetterModel();
    private JTable standardLetterTable = new JTable(standardLetterModel);
    private JScrollPane standardLetterTableScrollPane = new JScrollPane(standardLetterTable);
    private JLabel navigateLabel = new JLabel();
    private String sortDirection = "asc";
    private int selectedRow = 0;
    private int previousSelectedRow = 0;

    // Filter data
    private TextField standardLetterName = new TextField(25);

    StandardLetter()
    {
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel.add(new JLabel("Name: "));
        filterPanel.add(standardLetterName);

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
                find();
            }
        });
        standardLetterTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Enter moves the selection down before keyTyped, so Enter opens the previous row.
                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });
        standardLetterTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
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

    public void init()
    {
        find();
    }

    public void clear()
    {
        standardLetterName.setText("");
        standardLetterModel.clear();
        navigateLabel.setText("");
    }

    public void find()
    {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            standardLetterModel.executeQuery();
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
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
        int[] selectRows = standardLetterTable.getSelectedRows();
        if (selectRows.length == 0)
        {
            throw new Exception("No Row Selected");
        }
        for (int i = selectRows.length - 1; i >= 0; i--)
        {
            standardLetterModel.deleteRow(selectRows[i]);
        }
        if (standardLetterModel.getRowCount() > 0)
        {
            int rowId = Math.max(0, Math.min(selectRows[0] - 1, standardLetterModel.getRowCount() - 1));
            standardLetterTable.addRowSelectionInterval(rowId, rowId);
        }
    }

    public boolean modified()
    {
        return false;
    }

    /**
     * Each [ID, name] entry is a letter the dialog inserted; one already listed is not added again.
     */
    public void standardLetterAdded(Vector standardLettersAdded) throws Exception
    {
        int rowId = standardLetterModel.getRowCount();
        if (standardLetterTable.getSelectedRowCount() > 0)
        {
            rowId = standardLetterTable.getSelectedRow() + 1;
        }
        for (int i = 0; i < standardLettersAdded.size(); i++)
        {
            Vector standardLetterAdded = (Vector)standardLettersAdded.elementAt(i);
            Long standardLetterID = (Long)standardLetterAdded.elementAt(0);
            if (standardLetterModel.indexOf(standardLetterID.longValue()) < 0)
            {
                standardLetterModel.addRow(rowId, standardLetterID.longValue(), (String)standardLetterAdded.elementAt(1));
                standardLetterTable.clearSelection();
                standardLetterTable.addRowSelectionInterval(rowId, rowId);
                rowId++;
            }
        }
    }

    public void standardLetterSaved(Integer rowId, Long standardLetterID, String standardLetterName) throws Exception
    {
        int row = standardLetterModel.indexOf(standardLetterID.longValue());
        if (row >= 0)
        {
            standardLetterModel.setValueAt(standardLetterName, row, 0);
        }
    }

    public void dialogClosed()
    {
        standardLetterTable.requestFocus();
    }

    class StandardLetterModel extends AbstractTableModel
    {
        String[] columnNames = {"Name"};
        Vector<String> rows = new Vector<String>();
        Vector<Long> keys = new Vector<Long>();

        public void executeQuery() throws Exception
        {
            rows = new Vector<String>();
            keys = new Vector<Long>();
            String query = " select ID, Name from tblStandardLetter";
            if (!standardLetterName.getText().equals(""))
            {
                query += " where Name like ?";
            }
            query += " order by Name " + sortDirection;
            try
            {
                PreparedStatement statement = DatabaseManager.db.prepareStatement(query);
                if (!standardLetterName.getText().equals(""))
                {
                    statement.setString(1, "%" + standardLetterName.getText() + "%");
                }
                ResultSet resultSet = statement.executeQuery();
                while (resultSet.next())
                {
                    String name = resultSet.getString(2);
                    keys.addElement(new Long(resultSet.getLong(1)));
                    rows.addElement((name == null) ? "" : name.trim());
                }
                resultSet.close();
                statement.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            fireTableDataChanged();
            navigateLabel.setText(rows.isEmpty() ? "" : "Records 1 to " + rows.size() + " [of " + rows.size() + "]");
        }

        public void clear()
        {
            rows = new Vector<String>();
            keys = new Vector<Long>();
            fireTableDataChanged();
        }

        public void addRow(int rowId, long standardLetterID, String name)
        {
            rows.insertElementAt(name, rowId);
            keys.insertElementAt(new Long(standardLetterID), rowId);
            fireTableDataChanged();
        }

        public void deleteRow(int rowId) throws Exception
        {
            try
            {
                PreparedStatement delete = DatabaseManager.db.prepareStatement(" delete from tblStandardLetter where ID = ?");
                delete.setLong(1, getID(rowId));
                delete.executeUpdate();
                delete.close();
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

        public int indexOf(long standardLetterID)
        {
            return keys.indexOf(new Long(standardLetterID));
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

        public void setValueAt(Object value, int row, int column)
        {
            rows.setElementAt((String)value, row);
            fireTableCellUpdated(row, column);
        }
    }
}
