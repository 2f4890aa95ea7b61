/*
 * Shows the PowerPoint files found in the folder named by Params.proposalTemplateFolder as a
 * read-only table of name, size and modification date, and opens a file in its desktop application
 * on double-click or Enter. The table stays empty until find runs, which asks the inner model to
 * list, sort and rebuild its rows, then reapplies column widths and renderers. Sorting state lives
 * in sortColumn and sortDirection on the outer panel, is changed by header clicks, and is read by
 * the model during each query. The model keeps display rows and File objects in two vectors at
 * matching indexes, so a row number maps straight to its file.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.FileManager;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ProposalTemplateFiles extends javax.swing.JPanel {
    private ProposalTemplateFilesModel proposalTemplateFilesModel = new ProposalTemplateFilesModel();
    private JTable proposalTemplateFilesTable = new JTable(proposalTemplateFilesModel);
    private JScrollPane proposalTemplateFilesTableScrollPane = new JScrollPane(proposalTemplateFilesTable);

    /**
     * Model column index to sort by and "asc" or "desc"; the table starts sorted by filename
     * ascending.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";
    /**
     * selectedRow follows the lowest selected row; previousSelectedRow holds the value it had
     * before the latest selection event, which the Enter key relies on.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;

    ProposalTemplateFiles () {
        resultsTable();
        setLayout(new BorderLayout(0, 0));
        add(proposalTemplateFilesTableScrollPane, BorderLayout.CENTER);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    private void resultsTable () {
        proposalTemplateFilesTable.setPreferredScrollableViewportSize(new Dimension(480, 150));
        setColumnSizes();
        setColumnCells();
        proposalTemplateFilesTable.setShowHorizontalLines(false);

        // Add mouse event listener to the table header
        JTableHeader th = proposalTemplateFilesTable.getTableHeader();
        th.addMouseListener(new MouseAdapter () {
             @Override
             public void mouseClicked(MouseEvent e) {
                 TableColumnModel columnModel = proposalTemplateFilesTable.getColumnModel();
                 // The click position is turned into a model column, so sorting follows the data
                 // column even after columns are dragged; -1 means the click missed every column.
                 int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                 int column = proposalTemplateFilesTable.convertColumnIndexToModel(viewColumn);
                 if (e.getClickCount() == 1 && column != -1) {
                     // Clicking Size twice gives column 1 "asc", then "desc"; clicking Filename
                     // afterwards switches column and resets to "asc".
                     if (column == sortColumn) {
                         if (sortDirection.equals("asc")) {
                             sortDirection = "desc";
                         }
                         else {
                             sortDirection = "asc";
                         }
                     }
                     else {
                         sortDirection = "asc";
                     }
                     sortColumn = column;
                     // The folder is listed again and re-sorted rather than reordering the rows
                     // already shown.
                     find();
                 }
             }});

        // Add listener for the row selector
        proposalTemplateFilesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener () {
             @Override
             public void valueChanged(ListSelectionEvent e) {
                 if (selectedRow < 0) {
                     previousSelectedRow = 0;
                 }
                 else {
                     previousSelectedRow = selectedRow;
                 }
                 // An empty selection gives -1, in which case selectedRow keeps its last value so
                 // a cleared selection still points at a row.
                 int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
                 if (row >= 0) {
                     selectedRow = row;
                 }
             }});

        // Add listener for double mouse click
        proposalTemplateFilesTable.addMouseListener(new MouseAdapter () {
             @Override
             public void mouseClicked(MouseEvent e) {
                 if (e.getClickCount() == 2) {
                     // Double-click opens the row the first click selected.
                     try {openFile(selectedRow);} catch (Exception ex) {
                         JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                     }
                 }
         }});
        // Add listener for enter key on the table
        proposalTemplateFilesTable.addKeyListener(new KeyAdapter() {
             @Override
             public void keyTyped(KeyEvent ke) {
                 // The table's default Enter binding moves the selection to the next row before
                 // keyTyped runs, so the row selected before that move is opened, and openFile
                 // reselects it.
                 if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                     try {openFile(previousSelectedRow);} catch (Exception ex) {
                         JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                     }
                 }
             }});
    }

    // Set the column widths
    private void setColumnSizes() {
        // Preferred widths 290 + 80 + 110 add up to 480, the viewport width set in resultsTable.
        TableColumn column = null;
        // Filename
        column = proposalTemplateFilesTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(290);
        // Size
        column = proposalTemplateFilesTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(80);
        // Date Modified
        column = proposalTemplateFilesTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(110);
    }

    // Set the column alignment and tooltips
    private void setColumnCells() {
        TableCellRenderer headerRenderer = proposalTemplateFilesTable.getTableHeader().getDefaultRenderer();
        // Header tooltip and centring are applied only when the header uses a
        // DefaultTableCellRenderer; the tooltip is shared by all three headers.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Proposal Template Files");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        }
        // Each column gets its own renderer because tooltip and alignment are properties of the
        // renderer instance; one shared instance would carry the last settings into every column.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        // Filename
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Filename");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        proposalTemplateFilesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        // Size
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("File size");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        proposalTemplateFilesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        // Date Modified
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Date modified");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        proposalTemplateFilesTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    }

    // Scroll the table so that the given row is visible
    private void scrollRowToVisible(int row) {
        JViewport viewport = proposalTemplateFilesTableScrollPane.getViewport();
        // The row's rectangle, spacing included, is moved to the top of the viewport, then the
        // main frame is repainted.
        Rectangle rect = proposalTemplateFilesTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
     }

    // Open the selected file
    private void openFile(int rowId) throws Exception {
        // Reselecting the row highlights the file being opened and, through the selection
        // listener, sets selectedRow to rowId.
        if (proposalTemplateFilesModel.getRowCount() > 0) {
            proposalTemplateFilesTable.clearSelection();
            proposalTemplateFilesTable.addRowSelectionInterval(rowId, rowId);
        }
        // With no rows, or an index past the end, this lookup throws and the calling listener
        // shows the message.
        File f = proposalTemplateFilesModel.getKeyValueAt(rowId);
        try {
            // Desktop.open launches whatever application the system associates with the file; a
            // listed folder opens in the file browser.
            Desktop.getDesktop().open(f);
        }
        catch (Exception e) {
            throw e;
        }
    }

    // Implement the init function
    public void init() {};

    // Implement the clear function
    public void clear() {
        // The model signals a full structure change, after which the table rebuilds its columns,
        // so widths and renderers must be set again.
        proposalTemplateFilesModel.clear();
        setColumnSizes();
        setColumnCells();
    }

    // Implement the find function to search the file system
    public void find() {
        try {
            proposalTemplateFilesModel.executeQuery();
            // Reapplied for the same reason as in clear, since the query rebuild also discards
            // column settings.
            setColumnSizes();
            setColumnCells();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // The first row is selected whenever rows exist, even if the query threw and the previous
        // rows remain.
        if (proposalTemplateFilesModel.getRowCount() > 0) {
            proposalTemplateFilesTable.addRowSelectionInterval(0, 0);
        }
    }

    // Implement the addKeyListener function to add key listener to the contained table
    @Override
    public void addKeyListener(KeyListener l) {
        // Listeners go to the table, which takes keyboard focus, so keys typed in it reach the
        // caller's listener.
        proposalTemplateFilesTable.addKeyListener(l);
    }

    // Return the currently selected file
    public File getSelectedFile() {
        // Returns the File at the last selected row; this may be a directory, or null for a row
        // inserted by addRow.
        File f = proposalTemplateFilesModel.getKeyValueAt(selectedRow);
        return f;
    }

    ////////////////////////////////////////////////////////////////////////////////////

    class PowerpointFileFilter implements FileFilter {
        @Override
        public boolean accept(File f) {
            // Directories are accepted, so subfolders of the template folder appear as rows
            // alongside the decks.
            if (f.isDirectory()) {
                return true;
            }
            String extension = getExtension(f);
            if (extension != null) {
                if (extension.equals("ppt") || extension.equals("pptx")) {
                    return true;
                }
                else {
                    return false;
                }
            }
            return false;
        }
        public String getDescription() {
            return "Powerpoint Files (*.ppt, *.pptx)";
        }
        public String getExtension(File f) {
            String ext = null;
            String s = f.getName();
            // "Deck.PPTX" gives i = 4 and extension "pptx", which is accepted; ".pptx" (i = 0) and
            // "Deck." (dot at the end) both give null and are rejected.
            int i = s.lastIndexOf('.');

            if (i > 0 &&  i < s.length() - 1) {
                ext = s.substring(i+1).toLowerCase();
            }
            return ext;
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////
    class ProposalTemplateFilesModel extends AbstractTableModel {
        /**
         * Three names fix the column count, and every row vector holds exactly three values in
         * this order.
         */
        String[] columnNames = {"Filename", "Size", "Date Modified"};

        /**
         * rows holds the displayed values and keys the matching File at the same index; every add,
         * insert and delete touches both.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<File> keys = new Vector<File>();

        public ProposalTemplateFilesModel () {
        }

        // Search the file system and list all file information
        public void executeQuery() throws Exception {
            try {
                // Files are listed fresh on each call, so additions and deletions in the folder
                // show up after the next find.
                Vector<File> matchingFiles = getMatchingFiles();

                // Sort using the Array class
                File[] files = matchingFiles.toArray(new File[matchingFiles.size()]);

                // Filename
                if (sortColumn == 0) {
                    // String.compareTo is case-sensitive, so under "asc" "Zeta.pptx" sorts before
                    // "alpha.pptx".
                    if (sortDirection.equals("asc")) {
                        Arrays.sort(files, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {return ((File)o1).getName().compareTo(((File)o2).getName());}});
                    }
                    else {
                        Arrays.sort(files, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {return -(((File)o1).getName().compareTo(((File)o2).getName()));}});
                    }
                }
                // Size
                if (sortColumn == 1) {
                    // Here "asc" returns -1 when the first file is longer, so a 2000-byte file
                    // sorts ahead of a 500-byte one; "desc" reverses that.
                    if (sortDirection.equals("asc")) {
                        Arrays.sort(files, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {if (((File)o1).length() > ((File)o2).length()) return -1; if (((File)o1).length() < ((File)o2).length()) return 1; return 0;}});
                    }
                    else {
                        Arrays.sort(files, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {if (((File)o1).length() > ((File)o2).length()) return 1; if (((File)o1).length() < ((File)o2).length()) return -1; return 0;}});
                    }
                }
                // Date Modified
                if (sortColumn == 2) {
                    // Under "asc" the file with the larger lastModified value, the more recent
                    // one, sorts first; "desc" reverses that.
                    if (sortDirection.equals("asc")) {
                        Arrays.sort(files, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {if (((File)o1).lastModified() > ((File)o2).lastModified()) return -1; if (((File)o1).lastModified() < ((File)o2).lastModified()) return 1; return 0;}});
                    }
                    else {
                        Arrays.sort(files, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {if (((File)o1).lastModified() > ((File)o2).lastModified()) return 1; if (((File)o1).lastModified() < ((File)o2).lastModified()) return -1; return 0;}});
                    }
                }

                // One date field is reused for every row; its text is read right after each
                // setDateTime, so each row still gets its own string.
                LightDateTimeField modifiedDate = new LightDateTimeField();
                modifiedDate.setDisplayFormat((byte) 2, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

                // Reinitialise the table and populate it
                rows = new Vector<Vector<Object>>();
                // New vectors replace the old ones, so the table switches to the new data at once
                // when the change event fires.
                keys = new Vector<File>();

                // For each matching file
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    String filename = file.getName();
                    String size = FileManager.getSize(file);
                    modifiedDate.setDateTime(new Date(file.lastModified()));

                    // Create the row and add it to the table
                    if (filename != null) {
                        filename = filename.trim();
                    }
                    Vector<Object> newRow = new Vector<Object>();
                    // The name shown is the file's own name; the trimmed copy in filename does not
                    // reach the row.
                    newRow.addElement(file.getName());
                    newRow.addElement(size);
                    newRow.addElement(modifiedDate.getText());
                    rows.addElement(newRow);
                    keys.addElement(file);
                }
                // A null event makes JTable treat the whole structure as changed and recreate its
                // columns, which is why find reapplies widths and renderers.
                try {fireTableChanged(null);} catch (Exception e) {}
            }
            catch (Exception ex) {
                throw ex;
            }
        }

        // List the Powerpoint files in the proposal template folder
        private Vector<File> getMatchingFiles() throws Exception {
            Vector<File> matchingFiles = new Vector<File>();
            // A missing or empty folder setting, or a folder that does not exist, yields an empty
            // list and an empty table rather than an error.
            if (Params.proposalTemplateFolder != null && !Params.proposalTemplateFolder.equals("")) {
                File directory = new File(Params.proposalTemplateFolder);
                if (directory.exists()) {
                    File[] files = directory.listFiles(new PowerpointFileFilter ());
                    for (int i = 0; i < files.length; i++) {
                        matchingFiles.addElement(files[i]);
                    }
                }
            }
            return matchingFiles;
        }

        // Clear the table
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<File>();
        	try {fireTableChanged(null);} catch (Exception e) {}
        }

        // Add an empty row to the table at the given rowId
        public void addRow (int rowId) {
            // Inserts a placeholder of three nulls and a null key at rowId; rows at and after
            // rowId move down by one in both vectors.
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            keys.insertElementAt(null, rowId);
        	try {fireTableChanged(null);} catch (Exception e) {}
        }

        // Delete row
        public void deleteRow (int rowId) throws Exception {
            // Removes the row from both vectors; an out-of-range rowId throws. Unlike clear, a
            // row-deleted event keeps the existing columns and their renderers.
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            fireTableRowsDeleted(rowId, rowId);
        }

        public int getColumnCount () {
            return columnNames.length;
        }

        public int getRowCount () {
            return rows.size();
        }

        /**
         * Valid column indexes are 0 to 2; a null entry would be shown as an empty header.
         */
        public String getColumnName (int column) {
            if (columnNames[column] != null)
                return columnNames[column];
            else
                return "";
        }

        /**
         * Every column holds preformatted text, so all three report String and render as plain
         * strings.
         */
        public Class getColumnClass (int column) {
            if (column == 0)return java.lang.String.class;
            else if (column == 1)return java.lang.String.class;
            else if (column == 2)return java.lang.String.class;
            else return java.lang.Object.class;
        }

        /**
         * Cells are read-only; files are opened by double-click or Enter instead of editing.
         */
        public boolean isCellEditable (int row, int column) {
            return false;
        }

        // File key
        public File getKeyValueAt (int aRow) {
            // Maps a table row to its File through the parallel keys vector.
            return (File)(keys.elementAt(aRow));
        }

        public Object getValueAt (int aRow, int aColumn) {
            Vector<Object> row = (Vector<Object>)(rows.elementAt(aRow));
            return row.elementAt(aColumn);
        }

        /**
         * This setter and setValueAt change stored data without firing a table event, so the table
         * shows the change only when it next repaints.
         */
        public void setKeyValueAt (File value, int row) {
            keys.setElementAt(value, row);
        }

        public void setValueAt (Object value, int row, int column) {
            Vector<Object> dataRow = (Vector<Object>)(rows.elementAt(row));
            dataRow.setElementAt(value, column);
        }
    }   // ProposalTemplateFilesModel
}   // ProposalTemplateFiles
