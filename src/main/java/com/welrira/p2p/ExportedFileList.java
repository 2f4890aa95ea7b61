/*
 * Shows a list of files in a dialog table with each file's name and rounded-up size, and opens the
 * selected file from a toolbar button or a double-click. Either constructor builds and shows the
 * dialog straight away, so creating the object is all a caller needs to do. createDialog builds
 * the toolbar and table, then init() fills the model through find(), and only then is the dialog
 * packed, centred on the parent frame and made visible. The inner model keeps two index-aligned
 * vectors: the displayed rows and a hidden key per row holding the File. open() uses the key
 * vector to map the selected table row back to its File.
 */
package com.welrira.p2p;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.OpenFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class ExportedFileList {

    /**
     * Assigned in createDialog before init() runs, which matters because find() calls pack() on
     * it.
     */
    private EscapeDialog dialog;
    private ExportedFileListModel exportedFileListModel = new ExportedFileListModel();
    private JTable exportedFileListTable = new JTable(exportedFileListModel);
    private JFrame parentFrame;
    /**
     * Holds the caller's vector by reference; listFiles() reads it in order to build the rows.
     */
    private Vector<File> fileList;

    ExportedFileList(JFrame parentFrame, Vector<File> fileList) {
        this.parentFrame = parentFrame;
        this.fileList = fileList;

        createDialog();
    }

    /**
     * Single-file form: wraps the file in a new one-element vector so listFiles() handles both
     * constructors alike.
     */
    ExportedFileList(JFrame parentFrame, File file) {
        this.parentFrame = parentFrame;
        fileList = new Vector<File>();
        fileList.addElement(file);

        createDialog();
    }

    /**
     * Order matters here: the table is filled before pack() so the dialog sizes to the populated
     * table, and the location is worked out from that packed size.
     */
    private void createDialog() {
        dialog = new EscapeDialog(parentFrame, "Exported Files", true);
        // Gives the table keyboard focus once the dialog is shown, so the first-row selection made
        // in find() can be moved with the keys straight away.
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                exportedFileListTable.requestFocus();
            }

        });

        JToolBar toolbar = createToolBar();
        JScrollPane resultsPane = resultsTable();

        init();

        dialog.getContentPane().add(toolbar, BorderLayout.NORTH);
        dialog.getContentPane().add(resultsPane, BorderLayout.CENTER);

        dialog.pack();

        Point point = parentFrame.getLocation();
        int frameHeight = parentFrame.getHeight();
        int frameWidth = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();

        // Centres the dialog over the parent. For example, an 800x600 frame and a 500x400 dialog
        // give offsets of 150 and 100 from the frame's top-left corner; a dialog larger than the
        // frame gets negative offsets.
        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);
        point.translate(translateX, translateY);

        dialog.setLocation(point);
        dialog.setVisible(true);
    }

    private JToolBar createToolBar() {
        JButton openButton = new JButton(Images.openIcon);
        openButton.setMaximumSize(new Dimension(22, 22));
        openButton.setPreferredSize(new Dimension(22, 22));
        openButton.setToolTipText("Open");
        openButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Errors from opening are shown in a message box rather than propagated, so the
                // dialog stays open.
                try {
                    open();
                }
                catch (IOException ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
                catch (InterruptedException ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }

        });

        JToolBar toolBar = new JToolBar();
        toolBar.addSeparator(new Dimension(5, 0));
        toolBar.add(openButton);

        toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
        toolBar.setFloatable(false);

        return toolBar;
    }

    private JScrollPane resultsTable() {
        JScrollPane scrollpane = new JScrollPane(exportedFileListTable);
        // 480 wide matches the 400 + 80 preferred column widths set just below.
        exportedFileListTable.setPreferredScrollableViewportSize(new Dimension(480, 350));

        // Widths and renderers belong to the table's column model, which is why find() and clear()
        // apply them again after each model change.
        setColumnSizes();
        setColumnCells();

        exportedFileListTable.setShowHorizontalLines(false);
        exportedFileListTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double-click opens the file; a single click just selects the row through
                // the table's default handling.
                if (e.getClickCount() == 2) {
                    try {
                        open();
                    }
                    catch (IOException ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                    catch (InterruptedException ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        return scrollpane;
    }

    /**
     * Assumes the model reports two columns; getColumn throws if there are fewer.
     */
    private void setColumnSizes() {
        TableColumn column = null;

        column = exportedFileListTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(400);

        column = exportedFileListTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(80);
    }

    private void setColumnCells() {
        // Set the tooltip for the column headers
        TableCellRenderer headerRenderer = exportedFileListTable.getTableHeader().getDefaultRenderer();
        // Only the default renderer type offers setToolTipText, so a header renderer of any other
        // type keeps no tooltip.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Exported Files");
        }

        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();

        // file name
        renderer = new DefaultTableCellRenderer();
        renderer.setToolTipText("Exported file name");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        exportedFileListTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // size
        renderer = new DefaultTableCellRenderer();
        renderer.setToolTipText("File size");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        exportedFileListTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    }

    private void open() throws IOException, InterruptedException {
        // The selected view row indexes straight into the key vector, whose column 0 holds that
        // row's File. This works because no row sorter is installed, so view rows and model rows
        // coincide.
        File exportFile = (File) exportedFileListModel.getKeyValueAt(exportedFileListTable.getSelectedRow(), 0); // the key is the file
        try {
            OpenFile.open(exportFile);
        }
        catch (java.io.IOException ex) {
            throw ex;
        }
        catch (java.lang.InterruptedException ex) {
            throw ex;
        }
    }

    public void init() {
        find();
    }

    /**
     * Empties the model and then reapplies the column setup, because the model change rebuilds the
     * table's columns.
     */
    public void clear() {
        exportedFileListModel.clear();

        setColumnSizes();
        setColumnCells();
    }

    public void find() {
        /*
         * Populate the table model with the exported files
         */

        try {
            // A failure is reported in a message box and the method carries on, so the table shows
            // whatever rows were added before the error.
            exportedFileListModel.listFiles();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // fireTableChanged(null) makes the JTable rebuild its columns from the model, which drops
        // the widths and renderers, so they are set again here.
        setColumnSizes();
        setColumnCells();

        // Check to see if any rows were returned
        if (exportedFileListModel.getRowCount() < 1) {
            exportedFileListModel.clear();
            exportedFileListModel.clear();
            setColumnSizes();
            setColumnCells();

            Params.navigation.setStatus("No matching entries found");
        }
        else {
            // Highlight the first row
            exportedFileListTable.addRowSelectionInterval(0, 0);
            exportedFileListTable.requestFocus();
        }

        // Repacks so the dialog fits the table after it has been refilled.
        dialog.pack();
    }

    /**
     * Table model backed by two index-aligned vectors: rows holds the displayed name and size
     * strings, and keys holds the File for the row at the same index.
     */
    class ExportedFileListModel extends AbstractTableModel {

        String[] columnNames = {"Filename", "Size"};
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

        public ExportedFileListModel() {
            super();

        }

        /**
         * Appends one row per file to the existing vectors, so calling it again without clear()
         * lists every file twice.
         */
        public void listFiles() throws Exception {
            String size = null;
            double fsize = 0;
            for (int row = 0; row < fileList.size(); row++) {
                File exportFile = fileList.elementAt(row);

                String filename = exportFile.getName();
                // File.length() returns 0 for a file that does not exist, so such a file shows a
                // size of 0.
                long fileSize = exportFile.length();

                // Sizes are rounded up at each step. For example, 1023 bytes shows as 1023 with no
                // unit; 1500 bytes is 1.46, rounded up to 2KB; 2,000,000 bytes is 1953.1KB,
                // rounded up to 1954, which is not under 1024, so it goes on to 1.91, rounded up
                // to 2MB.
                if (fileSize < 1024) {
                    size = "" + fileSize; // bytes
                }
                else {
                    fsize = fileSize / 1024.0; //kb
                    fileSize = (long) Math.ceil(fsize);

                    // The rounded KB value is tested, so 1,048,000 bytes (1023.4KB, rounded up to
                    // 1024) moves on to MB and shows as 1MB.
                    if (fileSize < 1024) {
                        size = fileSize + "KB";
                    }
                    else {
                        // Divides the unrounded KB figure, so rounding is applied only once to the
                        // MB value.
                        fsize = fsize / 1024.0;
                        fileSize = (long) Math.ceil(fsize);

                        size = fileSize + "MB";
                    }
                }

                // add a row to the model

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(filename);
                newRow.addElement(size);

                rows.addElement(newRow);

                // keep the file itself as the hidden key of the row
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(exportFile);

                keys.add(newKey);
            }

            try {
                // JTable treats a null event as a change to everything, so it repaints all rows
                // and rebuilds its columns.
                fireTableChanged(null);
            }
            catch (Exception e) {
            }
        }

        /**
         * Replaces the vectors rather than emptying them, then notifies listeners the same way
         * listFiles() does.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try {
                fireTableChanged(null);
            }
            catch (Exception e) {
            }
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return rows.size();
        }

        @Override
        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            }
            return "";
        }

        @Override
        public Class getColumnClass(int column) {
            if (column == 0) { // filename
                return String.class;
            }
            else if (column == 1) { // size
                return String.class;
            }
            return Object.class;
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        /**
         * Each key vector holds only column 0, the File. Vector.elementAt throws
         * ArrayIndexOutOfBoundsException for an out-of-range row.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * Changes only the displayed value; the key for that row is left as it was.
         */
        public void setValueAt(Object value, int row, int column) {
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
    }
}
