/*
 * Shows and edits the items one supplier provides for one event: a ten-column table over
 * tblEventSupplierItem rows, with six read-only totals beneath it. The inner model keeps formatted
 * display values in rows, database IDs in keys and the indices of changed rows in modifiedRows.
 * Every edit passes through the model's setValueAt, which validates numbers and, for numeric
 * columns, recalculates the row's totals, commission and margin before summing the ticked rows
 * again. Callers set the keys and load data with find(eventID, eventSupplierID, supplierID), then
 * use add, delete and save. Save writes only marked rows and records each description it writes in
 * tblSupplierItem, which supplies the description editor's suggestions.
 */
package com.welrira.p2p;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A panel holding the items table in a scroll pane, with the totals strip below it; the outer
 * instance owns the event, supplier and sort state that the inner model reads when it builds its
 * SQL strings.
 */
class EventSupplierItems extends javax.swing.JPanel
{
    /**
     * Holds all table data; JTable reads cells through it, and every committed edit comes back
     * through its setValueAt, which validates, recalculates and marks the row for saving.
     */
    private EventSupplierItemsModel eventSupplierItemsModel = new EventSupplierItemsModel();
    /**
     * Built on the model while the fields are initialised, before the constructor body runs, so
     * resultsTable can configure its columns straight away.
     */
    private JTable eventSupplierItemsTable = new JTable(eventSupplierItemsModel);
    private JScrollPane eventSupplierItemsTableScrollPane = new JScrollPane (eventSupplierItemsTable);
    private Object parent;
    /**
     * Keys that the model concatenates into its queries: eventID and eventSupplierID select the
     * item rows, and supplierID selects the description suggestions and the tblSupplierItem rows
     * that save adds.
     */
    private long eventID;
    private int eventSupplierID;
    private long supplierID;
    /**
     * Model column index used to pick the order by clause; the starting value 0 sorts by Include,
     * and a header click changes it.
     */
    private int sortColumn = 0;
    /**
     * Either asc or desc, appended to the order by clause; a click on the current sort column
     * toggles it, and a click on any other column resets it to asc.
     */
    private String sortDirection = "asc";
    /**
     * Lowest selected index as reported by the selection listener, or -1 when the selection is
     * empty; the double-click handlers pass it as the row for the mark-up chooser.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;
    /**
     * Shared by every Tab handler: set on each key press and cleared once a Tab has queued the
     * move, so it only lives for the press being handled.
     */
    private KeyEvent lastKeyEvent;
    /**
     * Commission rate that addRow gives each inserted row; zero until setCommissionRate is called.
     */
    private float defaultCommissionRate = 0;
    /**
     * Read-only totals under the table, filled by the model's setTotals from ticked rows only;
     * their amount format is applied in init.
     */
    private AmountField totalPriceIn = new AmountField(5);
    private AmountField totalTotalIn = new AmountField(5);
    private AmountField totalPriceOut = new AmountField(5);
    private AmountField totalTotalOut = new AmountField(5);
    private AmountField totalCommission = new AmountField(5);
    private AmountField totalMargin = new AmountField(5);
    /**
     * Choices for the description editor, empty until getSupplierDescriptions reads them from
     * tblSupplierItem; setColumnCells builds a fresh combo box from whatever this array holds at
     * the moment it runs.
     */
    private String [] supplierDescriptions = new String[0];
    /**
     * Replaced each time setColumnCells or getSupplierDescriptions builds a description editor, so
     * it refers to the most recently built one.
     */
    private AutoCompleteComboBoxEditor autoCompleteEditor;
    /**
     * Row that held the selection when the description field gained focus; focusLost stores the
     * typed text under this row even if the selection has moved on by then.
     */
    private int descriptionRow = 0;

    /**
    * eventSupplierItems
    */
    EventSupplierItems(Object parent)
    {
        this.parent = parent;

        // Setup the eventSupplierItemsTable
        resultsTable();

        // Set up the main panel with the table and the totals below it
        setLayout(new BorderLayout(0,10));
        // A 10-pixel vertical gap separates the table, which takes the stretchable centre, from
        // the totals strip in the south slot.
        add(eventSupplierItemsTableScrollPane, BorderLayout.CENTER);
    	add(totalsPanel(), BorderLayout.SOUTH);
    }

    /**
    * resultsTable
    */
    private void resultsTable()
    {
        // Setup the table column sizes and cells
        eventSupplierItemsTable.setPreferredScrollableViewportSize(new Dimension(788, 100));
        eventSupplierItemsTableScrollPane.setPreferredSize(new Dimension(848, 100));
        // Widths, renderers and editors live on TableColumn objects, which JTable discards and
        // rebuilds whenever the model reports a structure change, so these two calls are repeated
        // after each such change elsewhere in this class.
        setColumnSizes();
        setColumnCells();

        // Hide the horizontal grid lines
        eventSupplierItemsTable.setShowHorizontalLines(false);

        // Setup sort
        JTableHeader th = eventSupplierItemsTable.getTableHeader();
        // Sorting is done by the database rather than the table: each header click only updates
        // sortColumn and sortDirection, then find() runs the query again with the new order by.
        th.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = eventSupplierItemsTable.getColumnModel();
                // The click's x position gives a view column, converted to the model index so a
                // dragged column still sorts by its own data; a click beyond the last column
                // yields -1 and is ignored.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = eventSupplierItemsTable.convertColumnIndexToModel(viewColumn);

                if  (e.getClickCount() == 1 && column != -1)
                    {
                    // Example: with column 3 sorted asc, a click on column 3 gives desc and
                    // another click asc again, while a click on column 5 gives column 5 asc.
                    if (column == sortColumn)
                        {
                        if (sortDirection.equals("asc"))
                            sortDirection = "desc";
                        else
                            sortDirection = "asc";
                        }
                    else
                        sortDirection = "asc";
                    sortColumn = column;
                    // The no-argument find keeps the current event and supplier keys and reloads
                    // only the rows, not the description suggestions.
                    find();
                    }
            }
        });
    
        // Use listener to track selected row
        eventSupplierItemsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // getMinSelectionIndex returns -1 once the selection is cleared, as editCell and
                // delete do before reselecting, so selectedRow passes through -1 during those
                // steps.
                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });
        
        // A double click in the table body opens the mark-up chooser for the selected row; any
        // exception from it is shown in an error dialog instead of escaping into the event thread.
        eventSupplierItemsTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if  (e.getClickCount() == 2)
                    {
                    try {chooseSupplierMarkUp(selectedRow);}
                    catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}
                    }
            }
        });
    
    } // resultsTable

    /**
    * setColumnSizes
    */
    private void setColumnSizes()
    {
        // Preferred widths are set by view position, which matches model order right after JTable
        // has rebuilt its columns from the model.
        TableColumn column = null;

        column = eventSupplierItemsTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(40);

        column = eventSupplierItemsTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(300);

        column = eventSupplierItemsTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(50);

        column = eventSupplierItemsTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(64);

        column = eventSupplierItemsTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(64);

        column = eventSupplierItemsTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(64);

        column = eventSupplierItemsTable.getColumnModel().getColumn(6);
        column.setPreferredWidth(64);

        column = eventSupplierItemsTable.getColumnModel().getColumn(7);
        column.setPreferredWidth(64);

        column = eventSupplierItemsTable.getColumnModel().getColumn(8);
        column.setPreferredWidth(64);

        column = eventSupplierItemsTable.getColumnModel().getColumn(9);
        column.setPreferredWidth(64);
    } // setColumnSizes

    /**
    * setColumnCells
    */
    private void setColumnCells()
    {
        // Headers justified to centre
        TableCellRenderer headerRenderer = eventSupplierItemsTable.getTableHeader().getDefaultRenderer();
        // The header renderer is shared by every column, so the tooltip and centre alignment (0 is
        // SwingConstants.CENTER) apply to all headers; a renderer that is not a
        // DefaultTableCellRenderer is left as it is.
        if (headerRenderer instanceof DefaultTableCellRenderer)
            {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Event Supplier Items");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(0);
            }

        // editor and renderer are scratch variables: each column gets newly built instances before
        // they are installed, so no two columns share a renderer or editor.
        CellEditor editor = null;
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

        // Checkbox
        CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
        checkBoxRenderer.setToolTipText("Include item");
        eventSupplierItemsTable.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);

        // The checkbox editor wraps its own JCheckBox, centred horizontally in the cell.
        JCheckBox includeItem = new JCheckBox();
        includeItem.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(includeItem);
        // Tab navigation wraps around the row: Shift+Tab from this first column jumps to column 9,
        // Tab goes to column 1. Comparing getKeyChar with VK_TAB works because VK_TAB has the tab
        // character's code, and consuming the event keeps JTable's own Tab handling from also
        // moving the cell.
        checkBoxEditor.addKeyListener(new KeyAdapter()
        {
            // Tab moves to the next cell, shift tab to the previous one
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                if  (ke != null)
                    {
                    if ((ke.getKeyChar() == KeyEvent.VK_TAB))
                        {ke.consume();
                        if (lastKeyEvent.isShiftDown())
                            editCell(eventSupplierItemsTable.getSelectedRow(), 9);
                        else
                            editCell(eventSupplierItemsTable.getSelectedRow(), 1);
                        // Cleared once the move has been queued through editCell, so no earlier
                        // Tab is seen by the next press.
                        lastKeyEvent = null;}
                    else
                        {}
                    }
            }
        });
        eventSupplierItemsTable.getColumnModel().getColumn(0).setCellEditor(checkBoxEditor);

        // Description
        renderer = new MyDefaultCellRenderer();
        // Each column gets its own renderer instance so its tooltip and alignment stay with that
        // column only.
        renderer.setToolTipText("Description");
        eventSupplierItemsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        // TextFieldList supplies the auto-complete text field; the combo box lists the same
        // description array, and AutoCompleteComboBoxEditor puts that field in place as the
        // combo's editor.
        TextFieldList<String> list = new TextFieldList<String>(supplierDescriptions);
        JComboBox comboBox = new JComboBox<String>(supplierDescriptions);
        autoCompleteEditor = new AutoCompleteComboBoxEditor(list, comboBox);
        comboBox.setEditor(autoCompleteEditor);
        // Editable so a description that is not in the list can be typed; such descriptions are
        // added to tblSupplierItem when their row is saved.
        comboBox.setEditable(true);
        final ComboBoxCellEditor cbCellEditor = new ComboBoxCellEditor(comboBox);
        autoCompleteEditor.addKeyListener(new KeyAdapter()
        {
                public void keyPressed(KeyEvent ke)
                {
                lastKeyEvent = ke;
                if  (ke != null)
                    {
                    if ((ke.getKeyChar() == KeyEvent.VK_TAB))
                        {
                        // The typed text is read before stopCellEditing ends the edit and is then
                        // written straight into the model for the selected row, so column 1 holds
                        // the typed text whatever value stopCellEditing committed.
                        String val = (String) comboBox.getEditor().getItem();
                        cbCellEditor.stopCellEditing();
                        ke.consume();
                        eventSupplierItemsModel.setValueAt(val, 
                                                          eventSupplierItemsTable.getSelectedRow(), 
                                                          1);
                        // Shift+Tab goes back to the checkbox in column 0, Tab goes forward to the
                        // quantity in column 2.
                        if (lastKeyEvent.isShiftDown())
                            editCell(eventSupplierItemsTable.getSelectedRow(), 0);
                        else
                            editCell(eventSupplierItemsTable.getSelectedRow(), 2);
                        lastKeyEvent = null;
                        }
                    else
                        {}
                    }
            }
        });
        
        // Remember the row being edited and store the value when focus leaves
        autoCompleteEditor.getEditorComponent().addFocusListener(new FocusAdapter()
        {
                public void focusGained(FocusEvent fe)
                {
                // Captured on arrival because, by the time focus leaves, a click elsewhere may
                // already have changed the selected row.
                descriptionRow = eventSupplierItemsTable.getSelectedRow();
                }
            
                public void focusLost(FocusEvent fe)
                {
                // If moved to different column, get value when moving
                if (eventSupplierItemsTable.getEditingColumn() != 1)
                    {
                    String val = (String) comboBox.getEditor().getItem();
                    cbCellEditor.stopCellEditing();
                    // Stored under descriptionRow rather than the current selection. Example:
                    // typing in row 2 and then clicking a price cell in row 5 puts the text in row
                    // 2 and marks row 2 as modified.
                    eventSupplierItemsModel.setValueAt(val, descriptionRow, 1);
                    }
                }
            });
        
        eventSupplierItemsTable.getColumnModel().getColumn(1).setCellEditor(cbCellEditor);

        // Quantity
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Quantity");
        // Numeric columns 2 to 9 are right-aligned so their digits line up.
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        eventSupplierItemsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        final NumberField quantity = new NumberField();
        quantity.setFont(quantity.getFont().deriveFont(11.0F));
        // Selecting all on focus means the first keystroke replaces the old quantity rather than
        // adding to it; the same is done for every amount editor below.
        quantity.addFocusListener(new FocusAdapter()
        {
                public void focusGained(FocusEvent e)
                {
                quantity.selectAll();
                }
            });
        // One click starts editing; the text typed is validated and reformatted by the model's
        // setValueAt, not by this field.
        editor = new CellEditor(quantity);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
        {
            // Tab moves to the next cell, shift tab to the previous one
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                if  (ke != null)
                    {
                    // Quantity sits between description and price in: Shift+Tab returns to column
                    // 1, Tab goes on to column 3.
                    if ((ke.getKeyChar() == KeyEvent.VK_TAB))
                        {ke.consume();
                        if (lastKeyEvent.isShiftDown())
                            editCell(eventSupplierItemsTable.getSelectedRow(), 1);
                        else
                            editCell(eventSupplierItemsTable.getSelectedRow(), 3);
                        lastKeyEvent = null;}
                    else
                        {}
                    }
            }
        });
        eventSupplierItemsTable.getColumnModel().getColumn(2).setCellEditor(editor);

        // Price in
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Price in");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        eventSupplierItemsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        // Price in uses Params.amountFormat; the commission rate editor further on is the only one
        // given Params.rateFormat, matching the model, which parses column 7 with the rate format.
        final AmountField priceIn = new AmountField();
        priceIn.setAmountFormat(Params.amountFormat);
        priceIn.setFont(priceIn.getFont().deriveFont(11.0F));
        priceIn.addFocusListener(new FocusAdapter()
        {
                public void focusGained(FocusEvent e)
                {
                priceIn.selectAll();
                }
            });
        editor = new CellEditor(priceIn);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
        {
            // Tab moves to the next cell, shift tab to the previous one
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                if  (ke != null)
                    {
                    if ((ke.getKeyChar() == KeyEvent.VK_TAB))
                        {ke.consume();
                        if (lastKeyEvent.isShiftDown())
                            editCell(eventSupplierItemsTable.getSelectedRow(), 2);
                        else
                            editCell(eventSupplierItemsTable.getSelectedRow(), 4);
                        lastKeyEvent = null;}
                    else
                        {}
                    }
            }
        });
        eventSupplierItemsTable.getColumnModel().getColumn(3).setCellEditor(editor);

        // Total price in
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Total price in");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        eventSupplierItemsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

        // This local shadows the outer totalPriceIn field: it is only the editor for column 4, and
        // the read-only total under the table is not touched here.
        final AmountField totalPriceIn = new AmountField();
        totalPriceIn.setAmountFormat(Params.amountFormat);
        totalPriceIn.setFont(totalPriceIn.getFont().deriveFont(11.0F));
        totalPriceIn.addFocusListener(new FocusAdapter()
        {
                public void focusGained(FocusEvent e)
                {
                totalPriceIn.selectAll();
                }
            });
        editor = new CellEditor(totalPriceIn);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
        {
            // Tab moves to the next cell, shift tab to the previous one
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                if  (ke != null)
                    {
                    if ((ke.getKeyChar() == KeyEvent.VK_TAB))
                        {ke.consume();
                        if (lastKeyEvent.isShiftDown())
                            editCell(eventSupplierItemsTable.getSelectedRow(), 3);
                        else
                            editCell(eventSupplierItemsTable.getSelectedRow(), 5);
                        lastKeyEvent = null;}
                    else
                        {}
                    }
            }
        });
        eventSupplierItemsTable.getColumnModel().getColumn(4).setCellEditor(editor);

        // Price out
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Price out");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        eventSupplierItemsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

        final AmountField priceOut = new AmountField();
        priceOut.setAmountFormat(Params.amountFormat);
        priceOut.setFont(priceOut.getFont().deriveFont(11.0F));
        priceOut.addFocusListener(new FocusAdapter()
        {
                public void focusGained(FocusEvent e)
                {
                priceOut.selectAll();
                }
            });
        editor = new CellEditor(priceOut);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
        {
            // Tab moves to the next cell, shift tab to the previous one
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                if  (ke != null)
                    {
                    if ((ke.getKeyChar() == KeyEvent.VK_TAB))
                        {ke.consume();
                        if (lastKeyEvent.isShiftDown())
                            editCell(eventSupplierItemsTable.getSelectedRow(), 4);
                        else
                            editCell(eventSupplierItemsTable.getSelectedRow(), 6);
                        lastKeyEvent = null;}
                    else
                        {}
                    }
            }
        });
        // A double click in the price-out editor also opens the mark-up chooser for the selected
        // row, the same action as a double click on the table body.
        editor.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if  (e.getClickCount() == 2)
                    {
                    try {chooseSupplierMarkUp(selectedRow);}
                    catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}
                    }
            }
        });
        eventSupplierItemsTable.getColumnModel().getColumn(5).setCellEditor(editor);

        // Total price out
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Total price out");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        eventSupplierItemsTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

        // Another shadowing local: the editor for column 6, not the total-price-out field in the
        // totals strip.
        final AmountField totalPriceOut = new AmountField();
        totalPriceOut.setAmountFormat(Params.amountFormat);
        totalPriceOut.setFont(totalPriceOut.getFont().deriveFont(11.0F));
        totalPriceOut.addFocusListener(new FocusAdapter()
        {
                public void focusGained(FocusEvent e)
                {
                totalPriceOut.selectAll();
                }
            });
        editor = new CellEditor(totalPriceOut);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
        {
            // Tab moves to the next cell, shift tab to the previous one
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                if  (ke != null)
                    {
                    if ((ke.getKeyChar() == KeyEvent.VK_TAB))
                        {ke.consume();
                        if (lastKeyEvent.isShiftDown())
                            editCell(eventSupplierItemsTable.getSelectedRow(), 5);
                        else
                            editCell(eventSupplierItemsTable.getSelectedRow(), 7);
                        lastKeyEvent = null;}
                    else
                        {}
                    }
            }
        });
        eventSupplierItemsTable.getColumnModel().getColumn(6).setCellEditor(editor);

        // Commission rate
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Commission rate");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        eventSupplierItemsTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

        final AmountField commissionRate = new AmountField();
        // Commission rate text is parsed and shown with Params.rateFormat rather than the amount
        // format used by every other numeric editor.
        commissionRate.setAmountFormat(Params.rateFormat);
        commissionRate.setFont(commissionRate.getFont().deriveFont(11.0F));
        commissionRate.addFocusListener(new FocusAdapter()
        {
                public void focusGained(FocusEvent e)
                {
                commissionRate.selectAll();
                }
            });
        editor = new CellEditor(commissionRate);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
        {
            // Tab moves to the next cell, shift tab to the previous one
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                if  (ke != null)
                    {
                    if ((ke.getKeyChar() == KeyEvent.VK_TAB))
                        {ke.consume();
                        if (lastKeyEvent.isShiftDown())
                            editCell(eventSupplierItemsTable.getSelectedRow(), 6);
                        else
                            editCell(eventSupplierItemsTable.getSelectedRow(), 8);
                        lastKeyEvent = null;}
                    else
                        {}
                    }
            }
        });
        eventSupplierItemsTable.getColumnModel().getColumn(7).setCellEditor(editor);

        // Commission
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Commission amount");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        eventSupplierItemsTable.getColumnModel().getColumn(8).setCellRenderer(renderer);

        final AmountField commissionAmount = new AmountField();
        commissionAmount.setAmountFormat(Params.amountFormat);
        commissionAmount.setFont(commissionAmount.getFont().deriveFont(11.0F));
        commissionAmount.addFocusListener(new FocusAdapter()
        {
                public void focusGained(FocusEvent e)
                {
                commissionAmount.selectAll();
                }
            });
        editor = new CellEditor(commissionAmount);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
        {
            // Tab moves to the next cell, shift tab to the previous one
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                if  (ke != null)
                    {
                    if ((ke.getKeyChar() == KeyEvent.VK_TAB))
                        {ke.consume();
                        // From commission amount, Tab moves on to margin and Shift+Tab goes back
                        // to the rate.
                        if (lastKeyEvent.isShiftDown())
                            editCell(eventSupplierItemsTable.getSelectedRow(), 7);
                        else
                            editCell(eventSupplierItemsTable.getSelectedRow(), 9);
                        lastKeyEvent = null;}
                    else
                        {}
                    }
            }
        });
        eventSupplierItemsTable.getColumnModel().getColumn(8).setCellEditor(editor);

        // Margin
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Margin");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        eventSupplierItemsTable.getColumnModel().getColumn(9).setCellRenderer(renderer);

        final AmountField margin = new AmountField();
        margin.setAmountFormat(Params.amountFormat);
        margin.setFont(margin.getFont().deriveFont(11.0F));
        margin.addFocusListener(new FocusAdapter()
        {
                public void focusGained(FocusEvent e)
                {
                margin.selectAll();
                }
            });
        editor = new CellEditor(margin);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
        {
            // Tab moves to the next cell, shift tab to the previous one
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                if  (ke != null)
                    {
                    if ((ke.getKeyChar() == KeyEvent.VK_TAB))
                        {ke.consume();
                        // Tab from the last column wraps to column 0 of the same row; it does not
                        // move down to the next row.
                        if (lastKeyEvent.isShiftDown())
                            editCell(eventSupplierItemsTable.getSelectedRow(), 8);
                        else
                            editCell(eventSupplierItemsTable.getSelectedRow(), 0);
                        lastKeyEvent = null;}
                    else
                        {}
                    }
            }
        });
        eventSupplierItemsTable.getColumnModel().getColumn(9).setCellEditor(editor);

    } // setColumnCells

    private javax.swing.JPanel totalsPanel()
    {
    	// The six totals are for display: they cannot be typed into and get the no-edit
    	// background, and their values are set only by the model's setTotals.
    	totalPriceIn.setEditable(false);
    	totalTotalIn.setEditable(false);
    	totalPriceOut.setEditable(false);
    	totalTotalOut.setEditable(false);
    	totalCommission.setEditable(false);
    	totalMargin.setEditable(false);

    	totalPriceIn.setBackground(Params.noEditColour);
    	totalTotalIn.setBackground(Params.noEditColour);
    	totalPriceOut.setBackground(Params.noEditColour);
    	totalTotalOut.setBackground(Params.noEditColour);
    	totalCommission.setBackground(Params.noEditColour);
    	totalMargin.setBackground(Params.noEditColour);
    	
    	javax.swing.JPanel totalsPanel = new javax.swing.JPanel();
    	// Seven cells in one row for table columns 3 to 9; the blank label fills the slot under
    	// Comm %, because rates are not summed.
    	totalsPanel.setLayout(new GridLayout(0,7,0,0));
    	totalsPanel.add(totalPriceIn);
    	totalsPanel.add(totalTotalIn);
    	totalsPanel.add(totalPriceOut);
    	totalsPanel.add(totalTotalOut);
    	totalsPanel.add(new JLabel(""));
    	totalsPanel.add(totalCommission);
    	totalsPanel.add(totalMargin);
    	
    	javax.swing.JPanel panel = new javax.swing.JPanel();
    	// A right-aligned FlowLayout keeps the strip at its preferred width against the right
    	// edge, under the numeric columns, instead of stretching it across the panel.
    	panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    	panel.add(totalsPanel);

    	return panel;
    }

    /**
    * scrollRowToVisible
    */
    private void scrollRowToVisible(int row)
    {
        // Moves the viewport so the row's top edge is at the top of the visible area; using column
        // 0's rectangle also scrolls fully to the left.
        JViewport viewport = eventSupplierItemsTableScrollPane.getViewport();
        Rectangle rect = eventSupplierItemsTable.getCellRect (row, 0, true);
        viewport.setViewPosition(rect.getLocation());

        Params.frame.repaint();
    } // scrollRowToVisible

    /**
    * getSupplierDescriptions
    */
    private void getSupplierDescriptions() throws Exception
    {
        // Suggestions start with a blank entry, followed by each distinct description stored for
        // supplierID ordered by Description, trimmed; a null description is added as null.
        Vector<String> descriptions = new Vector<String>();
        descriptions.addElement("");

        String query;
        ResultSet resultSet;

        query =       " select DISTINCT Description from"
                    + "\t tblSupplierItem where "
                    + " SupplierID = " + supplierID
                    + " order by Description";

        try
            {
            // Every query and update in this class goes through DatabaseManager with the statement
            // name db_statement.
            resultSet = DatabaseManager.executeQuery("db_statement", query);
            while (resultSet.next())
                {
                String description = resultSet.getString(1);
                if  (description != null)
                    description = description.trim();
                descriptions.addElement(description);
                }
            resultSet.close();
            }
		catch (SQLException ex)
            {
            // SQL errors are rethrown as a plain Exception whose message adds the SQLState and
            // vendor error code; find and setSupplierID show that message in an error dialog.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
		catch (Exception ex)
            {
            throw ex;
            }

        if  (descriptions.isEmpty())
            supplierDescriptions = new String[0];
        else
            {
            // Copies the vector into the array field that setColumnCells reads the next time it
            // builds the description editor.
            supplierDescriptions = new String[descriptions.size()];
            for (int i = 0; i < descriptions.size(); i++)
                supplierDescriptions[i] = (String)descriptions.elementAt(i);
            }

        // Builds and installs a description editor from the new list straight away, so the
        // suggestions change even when no other rebuild follows; the next setColumnCells call,
        // made by find, add, save and clear, replaces it with its own version.
        TextFieldList<String> list = new TextFieldList<String>(supplierDescriptions);
        JComboBox comboBox = new JComboBox<String>(supplierDescriptions);
        autoCompleteEditor = new AutoCompleteComboBoxEditor(list, comboBox);
        comboBox.setEditor(autoCompleteEditor);
        comboBox.setEditable(true);
        final ComboBoxCellEditor cbCellEditor = new ComboBoxCellEditor(comboBox);
        autoCompleteEditor.addKeyListener(new KeyAdapter()
        {
           public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                if  (ke != null)
                    {
                    // Unlike the handler built in setColumnCells, Tab here moves editing without
                    // first storing the typed text into column 1, and any other key opens the
                    // combo box popup so the list shows while typing.
                    if ((ke.getKeyChar() == KeyEvent.VK_TAB))
                        {ke.consume();
                        if (lastKeyEvent.isShiftDown())
                            editCell(eventSupplierItemsTable.getSelectedRow(), 0);
                        else
                            editCell(eventSupplierItemsTable.getSelectedRow(), 2);
                        lastKeyEvent = null;}
                    else
                        comboBox.setPopupVisible(true);
                    }
            }
        });
        
        eventSupplierItemsTable.getColumnModel().getColumn(1).setCellEditor(cbCellEditor);
    } // getSupplierDescriptions

    /**
    * chooseSupplierMarkUp
    */
    private void chooseSupplierMarkUp(int rowId) throws Exception
    {
    	// Ends any edit in progress so the typed value reaches the model before the chooser reads
    	// the row; the active editor must be a DefaultCellEditor for the cast to succeed.
    	if (eventSupplierItemsTable.isEditing())
    	    {
    		((javax.swing.DefaultCellEditor)eventSupplierItemsTable.getCellEditor()).stopCellEditing();
    	    }
        
        // ChooseSupplierMarkUp receives this panel, the supplier and the row index;
        // setSupplierMarkUp below takes the same row index together with a mark-up rate and a
        // fixed amount.
        new ChooseSupplierMarkUp(this, supplierID, rowId);
    } // chooseSupplierMarkUp

    /**
    * setSupplierMarkUp
    */
    public void setSupplierMarkUp(Integer rowId, Float markUpRate, Float fixedAmount)
    {
        // Get the unit price in
        LightAmountField unitPriceIn = new LightAmountField();
        unitPriceIn.setAmountFormat(Params.amountFormat);
        try {
            // If column 3 is empty or does not parse, the exception is ignored and unitPriceIn
            // keeps whatever a new LightAmountField starts with.
            unitPriceIn.setAmount((String) eventSupplierItemsModel.getValueAt(rowId.intValue(), 3));
            }
        catch (Exception e) {}

        // set the unit price out
        LightAmountField unitPriceOut = new LightAmountField();
        unitPriceOut.setAmountFormat(Params.amountFormat);
        // A non-zero fixed amount takes precedence over the rate; when both are null or zero,
        // unitPriceOut is written back without having been given an amount.
        if  (fixedAmount != null && fixedAmount != 0)
            {
            // A fixed amount is a flat charge
        	unitPriceOut.setAmount(fixedAmount.floatValue());
            }
        else if (markUpRate != null && markUpRate != 0)
            {
            // Calculate marked up price, rounded up to a multiple of 5 from 50 upwards
            float markedUpPrice = 0;
       		// The threshold tests the price in, not the marked-up result. Example: price in 40 at
       		// rate 1.3 gives 52, unrounded; price in 60 at 1.3 gives 78, 78 / 5 = 15.6, ceil 16,
       		// so 80. Because of the absolute value, a negative product in the upper branch comes
       		// out positive.
       		if  (unitPriceIn.getAmount() < 50)
       			markedUpPrice = (float)(unitPriceIn.getAmount() * markUpRate);
       		else
    			markedUpPrice = (float)5 * (float)java.lang.Math.ceil(java.lang.Math.abs(unitPriceIn.getAmount() * markUpRate / 5));
       		
            unitPriceOut.setAmount(markedUpPrice);
            }

        // Writing through setValueAt validates column 5, marks the row as modified and
        // recalculates total out, commission and margin from the new price out.
        eventSupplierItemsModel.setValueAt(unitPriceOut.getText(), rowId, 5);
    } // setSupplierMarkUp

    /**
    * init
    */
    public void init()
    {
    	// The totals fields are created without an amount format; this gives all six
    	// Params.amountFormat, the format the model uses for its money columns.
    	totalPriceIn.setAmountFormat(Params.amountFormat);
    	totalTotalIn.setAmountFormat(Params.amountFormat);
    	totalPriceOut.setAmountFormat(Params.amountFormat);
    	totalTotalOut.setAmountFormat(Params.amountFormat);
    	totalCommission.setAmountFormat(Params.amountFormat);
    	totalMargin.setAmountFormat(Params.amountFormat);
    } // init
    
    /**
    * clear
    */
    public void clear()
    {
        // Emptying the model signals a structure change, so JTable rebuilds its columns; the two
        // calls after it put widths, renderers and editors back.
        eventSupplierItemsModel.clear();
        setColumnSizes();
        setColumnCells();
    } // clear

    /**
    * find
    */
    public void find(long eventID, int eventSupplierID, long supplierID)
    {
        // The three keys are stored first because getSupplierDescriptions and the model's query
        // both read them from these fields. A failure while loading descriptions is shown in a
        // dialog, and the rows are still loaded.
        this.eventID = eventID;
        this.eventSupplierID = eventSupplierID;
        this.supplierID = supplierID;

        try {getSupplierDescriptions();}
        catch (Exception e) {JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}
        find();
    } // find

    /**
    * find
    */
    private void find()
    {
        // Query errors are shown in a dialog; the column setup below still runs either way.
        try {eventSupplierItemsModel.executeQuery();}
        catch (Exception e) {JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}

        // executeQuery ends with a structure change, so widths, renderers and editors have to be
        // put back here.
        setColumnSizes();
        setColumnCells();

        // With no rows the model is cleared and the columns set up again; otherwise the first row
        // is selected and the table takes focus, so keyboard navigation starts at the top.
        if  (eventSupplierItemsModel.getRowCount()<1)
            {
            // No items yet
            eventSupplierItemsModel.clear();
            eventSupplierItemsModel.clear();
            setColumnSizes();
            setColumnCells();
            }
        else
            {
            eventSupplierItemsTable.addRowSelectionInterval(0, 0);
            eventSupplierItemsTable.requestFocus();
            }
    } // find

    /**
    * add
    */
    public void add()
    {
    	// An edit in progress is stopped first so its value is stored in its own row before the
    	// rows below shift down.
    	if (eventSupplierItemsTable.isEditing())
    	    {
    		if (eventSupplierItemsTable.getCellEditor() instanceof javax.swing.DefaultCellEditor)
    			((javax.swing.DefaultCellEditor)eventSupplierItemsTable.getCellEditor()).stopCellEditing();
            if (eventSupplierItemsTable.getCellEditor() instanceof AutoCompleteCellEditor)
                ((AutoCompleteCellEditor)eventSupplierItemsTable.getCellEditor()).stopCellEditing();
    	    }
        
        int rowId = 0;

        // Example: with row 3 selected the new row goes in at index 4, just below it; with nothing
        // selected it goes in at index 0, the top.
        if  (eventSupplierItemsTable.getSelectedRowCount() > 0)
            {
            // A row is selected, insert below
            rowId = eventSupplierItemsTable.getSelectedRow();
            rowId++;
            }
        eventSupplierItemsModel.addRow(rowId);
        
        // addRow fires a structure change, which also clears the selection, so the column setup is
        // redone and the new row is then selected explicitly.
        setColumnSizes();
        setColumnCells();
        eventSupplierItemsTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);

        // Put focus on the description cell
        editCell(rowId, 1);
    } // add

    /**
    * editCell
    */
    private void editCell(final int row, final int column)
    {
        // Deferred with invokeLater so it runs after the current event, such as the Tab key press
        // or a setValueAt that is still returning, has finished and any editor being stopped has
        // released the table.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
            // The row is selected on its own, editing starts at the cell, and focus goes to the
            // table and then to the editor's own component so typing lands in the editor.
            eventSupplierItemsTable.clearSelection();
            eventSupplierItemsTable.addRowSelectionInterval(row, row);
            eventSupplierItemsTable.editCellAt(row, column);
            eventSupplierItemsTable.requestFocus();

            // Column one is a combobox which is handled differently
            if  (column == 1)
                ((ComboBoxCellEditor)eventSupplierItemsTable.getCellEditor(row, column)).getComponent().requestFocus();
            else
                ((javax.swing.DefaultCellEditor)eventSupplierItemsTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    } // editCell

    /**
    * save
    */
    public void save(long eventID, int eventSupplierID) throws Exception
    {
        // These keys may differ from those given to find; supplierID is not passed and keeps the
        // value set by find or setSupplierID, which updateSupplierItem uses.
        this.eventID = eventID;
        this.eventSupplierID = eventSupplierID;
        save();
    } // save

    /**
    * save
    */
    private void save() throws Exception
    {
    	// Stopping the edit first puts the value still in the editor into the model before the
    	// rows are checked and written.
    	if (eventSupplierItemsTable.isEditing())
    	    {
    		if (eventSupplierItemsTable.getCellEditor() instanceof javax.swing.DefaultCellEditor)
    			((javax.swing.DefaultCellEditor)eventSupplierItemsTable.getCellEditor()).stopCellEditing();
            if (eventSupplierItemsTable.getCellEditor() instanceof AutoCompleteCellEditor)
                ((AutoCompleteCellEditor)eventSupplierItemsTable.getCellEditor()).stopCellEditing();
    	    }
    	
    	// On failure the exception reaches the caller and the column setup below is skipped.
    	try {eventSupplierItemsModel.save();}
    	catch (Exception e)     {throw e;}

        setColumnSizes();
        setColumnCells();
    } // save

    /**
    * delete
    */
    public void delete() throws Exception
    {
    	// Stopping the edit first commits the edited value while its row still exists.
    	if (eventSupplierItemsTable.isEditing())
    	    {
    		if (eventSupplierItemsTable.getCellEditor() instanceof javax.swing.DefaultCellEditor)
    			((javax.swing.DefaultCellEditor)eventSupplierItemsTable.getCellEditor()).stopCellEditing();
            if (eventSupplierItemsTable.getCellEditor() instanceof AutoCompleteCellEditor)
                ((AutoCompleteCellEditor)eventSupplierItemsTable.getCellEditor()).stopCellEditing();
    	    }
    	
        int rowId = 0;

        // Throws when nothing is selected; confirmation is asked once for all selected rows, and
        // No or closing the dialog returns without deleting anything.
        if  (eventSupplierItemsTable.getSelectedRowCount()<=0)
            throw new Exception ("No Row Selected");
        
        rowId = eventSupplierItemsTable.getSelectedRow();

        int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (option == JOptionPane.NO_OPTION || option == JOptionPane.CLOSED_OPTION)
            return;

        // The selected indices are read once and deleted from last to first, so removing a later
        // row never shifts an earlier one still to be deleted. Example: with rows 1 and 3
        // selected, row 3 goes first, then row 1. The loop start uses the selection count taken
        // before any deletion.
        int[] selectRows = eventSupplierItemsTable.getSelectedRows();
        for (int i=(eventSupplierItemsTable.getSelectedRowCount()-1); i>=0; i--)
            {
            rowId = selectRows[i];
            
            try {eventSupplierItemsModel.deleteRow(rowId);}
            catch (Exception e) {throw e;}
             
            // After each delete the row above the removed one is selected, or row 0 when the
            // removed row was the first; once the table is empty nothing is selected.
            if  (eventSupplierItemsModel.getRowCount() > 0)
                {
                // There is at least one record left after the delete
                eventSupplierItemsTable.clearSelection();
                if  (rowId == 0)
                    eventSupplierItemsTable.addRowSelectionInterval(0, 0);
                else
                    eventSupplierItemsTable.addRowSelectionInterval(rowId-1, rowId-1);
                }
            }
    } // delete

    /**
    * modified
    */
    public boolean modified()
    {
        // True while any row is marked as changed; the model clears the marks only after every
        // marked row has been written.
        return eventSupplierItemsModel.modified();
    } // modified

    /**
    * setSupplierID
    */
    public void setSupplierID(long supplierID)
    {
        // Changes the supplier without reloading the rows: only the description suggestions are
        // read again, and later saves add new descriptions under this supplier.
        this.supplierID = supplierID;
        try {getSupplierDescriptions();}
        catch (Exception e) {JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}
    } // setSupplierID

    /**
    * setCommissionRate
    */
    public void setCommissionRate(float commissionRate)
    {
        // Only rows inserted after this call get the new rate; existing rows keep their own.
        defaultCommissionRate = commissionRate;
    } // setCommissionRate

    /**
    * getDescriptions
    */
    public String getDescriptions()
    {
        // The model joins the descriptions in table order, one per line.
        return eventSupplierItemsModel.getDescriptions();
    } // getDescriptions

    /**
     * Table model for the items: rows holds ten display values per row in column order, keys holds
     * the matching database ID in a one-element vector, and modifiedRows holds row indices that
     * save must write. Every method that adds, inserts or removes a row does so in both rows and
     * keys, so the two stay the same length.
     */
    class EventSupplierItemsModel extends AbstractTableModel
    {
        /**
         * query and resultSet are fields shared by executeQuery and checkDBRow; other methods
         * declare locals with the same names.
         */
        String query;
        ResultSet resultSet;

        String [] columnNames = {
                                "Inc",
                                "Description",
                                "Qty",
                                "Price In",
                                "Total In",
                                "Price Out",
                                "Total Out",
                                "Comm %",
                                "Comm",
                                "Margin"};

        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Stores row indices, not IDs, so addRow and deleteRow shift the stored indices whenever
         * rows move.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        /**
         * True only while calculateAmounts writes its results back, which stops setValueAt from
         * starting another recalculation for each of those writes.
         */
        private boolean calcAmounts = false;

        /**
        * EventSupplierItemsModel
        */
        public EventSupplierItemsModel() {}

        /**
        * executeQuery
        */
        public void executeQuery() throws Exception
        {
            // Starts from empty vectors, so a reload drops any unsaved edits together with their
            // marks.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            // These formatters are reused for every result row: each value is set from the
            // database and its formatted text is stored, so the table holds text rather than
            // numbers.
            LightNumberField quantity = new LightNumberField();
            LightAmountField unitPriceIn = new LightAmountField();
            LightAmountField totalPriceIn = new LightAmountField();
            LightAmountField unitPriceOut = new LightAmountField();
            LightAmountField totalPriceOut = new LightAmountField();
            LightAmountField commissionRate = new LightAmountField();
            LightAmountField commissionAmount = new LightAmountField();
            LightAmountField margin = new LightAmountField();

            unitPriceIn.setAmountFormat(Params.amountFormat);
            totalPriceIn.setAmountFormat(Params.amountFormat);
            unitPriceOut.setAmountFormat(Params.amountFormat);
            totalPriceOut.setAmountFormat(Params.amountFormat);
            commissionRate.setAmountFormat(Params.rateFormat);
            commissionAmount.setAmountFormat(Params.amountFormat);
            margin.setAmountFormat(Params.amountFormat);

            // The select list follows the table's column order after the leading ID, so result
            // index n + 2 feeds model column n; for example, index 4, Quantity, fills column 2.
            // Without a sortColumn from 0 to 9, no order by is added.
            query =       " select ID,"
            			+ "\t     Include,"
            			+ "\t     Description,"
            			+ "\t     Quantity,"
            			+ "\t     UnitPriceIn,"
            			+ "\t     TotalPriceIn,"
            			+ "\t     UnitPriceOut,"
            			+ "\t     TotalPriceOut,"
            			+ "\t     CommissionRate,"
            			+ "\t     CommissionAmount,"
            			+ "\t     Margin"
                        + " from   tblEventSupplierItem"
                        + " where  EventID = " + eventID
                        + " and    EventSupplierID = " + eventSupplierID;

            // Apply sort
            if  (sortColumn==0) query += " order by Include " + sortDirection;
            if  (sortColumn==1) query += " order by Description " + sortDirection;
            if  (sortColumn==2) query += " order by Quantity " + sortDirection;
            if  (sortColumn==3) query += " order by UnitPriceIn " + sortDirection;
            if  (sortColumn==4) query += " order by TotalPriceIn " + sortDirection;
            if  (sortColumn==5) query += " order by UnitPriceOut " + sortDirection;
            if  (sortColumn==6) query += " order by TotalPriceOut " + sortDirection;
            if  (sortColumn==7) query += " order by CommissionRate " + sortDirection;
            if  (sortColumn==8) query += " order by CommissionAmount " + sortDirection;
            if  (sortColumn==9) query += " order by Margin " + sortDirection;

            try
                {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
                while (resultSet.next())
                    {
                    // The ID goes only into keys; the row vector holds just the ten displayed
                    // values.
                    int eventSupplierItemID = resultSet.getInt(1);
                    String inclItem = resultSet.getString(2);
                	String description = resultSet.getString(3);
                    quantity.setNumber(resultSet.getInt(4));
                    unitPriceIn.setAmount(resultSet.getDouble(5));
                    totalPriceIn.setAmount(resultSet.getDouble(6));
                    unitPriceOut.setAmount(resultSet.getDouble(7));
                    totalPriceOut.setAmount(resultSet.getDouble(8));
                    commissionRate.setAmount(resultSet.getDouble(9));
                    commissionAmount.setAmount(resultSet.getDouble(10));
                    margin.setAmount(resultSet.getDouble(11));
                    
                    boolean includeItem = false;
                    // Only the string T counts as included; F, any other value or null gives an
                    // unticked box.
                    if  (inclItem != null && inclItem.equals("T"))
                        includeItem = true;
                    if  (description != null)
                        description = description.trim();
                    
                    Vector<Object> newRow = new Vector<Object>();

                    newRow.addElement(new Boolean(includeItem));
                    newRow.addElement(description);
                    newRow.addElement(quantity.getText());
                    newRow.addElement(unitPriceIn.getText());
                    newRow.addElement(totalPriceIn.getText());
                    newRow.addElement(unitPriceOut.getText());
                    newRow.addElement(totalPriceOut.getText());
                    newRow.addElement(commissionRate.getText());
                    newRow.addElement(commissionAmount.getText());
                    newRow.addElement(margin.getText());

                    rows.addElement(newRow);

                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(new Integer(eventSupplierItemID));

                    keys.addElement(newKey);
                    }

                resultSet.close();
                
                // Totals are recomputed from the freshly read rows before JTable is told that the
                // whole structure changed.
                setTotals();

                // JTable takes a null event as a structure change and rebuilds its columns;
                // exceptions thrown by listeners are swallowed here.
                try {fireTableChanged(null);}
                catch (Exception e) {}
                }
            catch (SQLException ex)
                {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            catch (Exception ex)
                {
                throw ex;
                }
        } // executeQuery

    	/**
        * clear
        */
        public void clear()
        {
            // Drops rows, keys and the change marks together, so save has nothing left to write.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {fireTableChanged(null);}
            catch (Exception e) {}
        } // clear

        /**
        * addRow
        */
        public void addRow(int rowId)
        {
            // Because a row has been added, adjust the modified rows vector
            for (int i=0; i<modifiedRows.size(); i++)
                {
                // Example: marks at rows 2 and 5 with a new row inserted at 3 become 2 and 6; a
                // mark at the insert index itself also moves, since that row now sits one lower.
                int row = ((Integer)modifiedRows.elementAt(i)).intValue();
                if  (row >= rowId)
                    modifiedRows.setElementAt(new Integer(row+1), i);
                }

            LightAmountField commissionRate = new LightAmountField();
            commissionRate.setAmountFormat(Params.rateFormat);
            commissionRate.setAmount(defaultCommissionRate);

            // The new row starts ticked, with the default commission rate formatted as a rate and
            // every other value null; save refuses it until columns 1 to 9 are all filled.
            Vector<Object> newRow = new Vector<Object>();

            newRow.addElement(new Boolean(true));
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(commissionRate.getText());
            newRow.addElement(null);
            newRow.addElement(null);

            rows.insertElementAt(newRow, rowId);

            // A null key marks the row as not yet in the database, so checkDBRow returns false for
            // it and save inserts it.
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            // Mark the new row as edited.
            if  (modifiedRows.indexOf(new Integer(rowId))<0)
                modifiedRows.addElement(new Integer(rowId));

            try {fireTableChanged(null);}
            catch (Exception e) {}
        } // addRow

        /**
        * deleteRow
        */
        public void deleteRow(int rowId) throws Exception
        {
            // If the row exists on the database, remove it
            try
                {
            	// Only rows whose key still exists in tblEventSupplierItem are deleted there; a
            	// row added since the last save is just dropped from memory. The database delete
            	// runs before the removal in memory, so a database error leaves the row in the
            	// table.
            	if (checkDBRow(rowId))
                    {
                    int eventSupplierItemID = (Integer)getKeyValueAt(rowId, 0);

                    try
                        {
                        String delete =      " delete from tblEventSupplierItem"
                                            + " where  EventID = " + eventID
                                            + " and    EventSupplierID = " + eventSupplierID
                                            + " and\t ID = " + eventSupplierItemID;

                        DatabaseManager.executeUpdate("db_statement", delete);
                        }
                    catch (Exception ex)
                        {
                        throw ex;
                        }
                    }
                }
            catch (Exception e)
                {
                throw e;
                }

            // The row may be marked as modified, if so, remove it
            if  (modifiedRows.indexOf(new Integer(rowId))>=0)
                modifiedRows.remove(new Integer(rowId));
            
            // Because a row has been deleted, adjust the modified rows vector
            for (int i=0; i<modifiedRows.size(); i++)
                {
                // Example: marks 1, 4 and 6 with row 4 deleted; the mark for 4 was removed above,
                // where passing an Integer object selects Vector.remove(Object) and removes that
                // value rather than the element at index 4, and here 6 becomes 5 while 1 stays.
                int row = ((Integer)modifiedRows.elementAt(i)).intValue();
                if  (row > rowId)
                    modifiedRows.setElementAt(new Integer(row-1), i);
                }
            
            // rows and keys are removed at the same index so they stay aligned; JTable is told
            // about this one row, and the totals are recomputed without it.
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);

            // Tell JTable it has been deleted
            fireTableRowsDeleted(rowId, rowId);
            setTotals();
        } // deleteRow

        /**
        * save
        */
        public void save() throws Exception
        {
        	// Marked rows are checked and written one at a time, in the order they were marked.
        	// Nothing is rolled back: if a later row fails, rows already written stay in the
        	// database and every mark remains for the next attempt.
        	String saveStatement = "";

            // Scratch formatters, reused for each row to turn the stored text back into numbers
            // for the SQL.
            LightNumberField quantity = new LightNumberField();
            LightAmountField unitPriceIn = new LightAmountField();
            LightAmountField totalPriceIn = new LightAmountField();
            LightAmountField unitPriceOut = new LightAmountField();
            LightAmountField totalPriceOut = new LightAmountField();
            LightAmountField commissionRate = new LightAmountField();
            LightAmountField commissionAmount = new LightAmountField();
            LightAmountField margin = new LightAmountField();

            unitPriceIn.setAmountFormat(Params.amountFormat);
            totalPriceIn.setAmountFormat(Params.amountFormat);
            unitPriceOut.setAmountFormat(Params.amountFormat);
            totalPriceOut.setAmountFormat(Params.amountFormat);
            commissionRate.setAmountFormat(Params.rateFormat);
            commissionAmount.setAmountFormat(Params.amountFormat);
            margin.setAmountFormat(Params.amountFormat);

            // Update or insert each modified row
            for (int row = 0; row < modifiedRows.size(); row++)
                {
                // Each of columns 1 to 9 must hold text, computed ones included; the first empty
                // one stops the whole save with a message naming that field.
                int rowId = ((Integer)modifiedRows.elementAt(row)).intValue();

                // Minimum checks before updating
                if  ((String)getValueAt(rowId, 1)==null || ((String)getValueAt(rowId, 1)).equals(""))
                    {throw new Exception ("Enter a description");}
                if  ((String)getValueAt(rowId, 2)==null || ((String)getValueAt(rowId, 2)).equals(""))
                    {throw new Exception ("Enter a quantity");}
                if  ((String)getValueAt(rowId, 3)==null || ((String)getValueAt(rowId, 3)).equals(""))
                    {throw new Exception ("Enter a price in");}
                if  ((String)getValueAt(rowId, 4)==null || ((String)getValueAt(rowId, 4)).equals(""))
                    {throw new Exception ("Enter a total price in");}
                if  ((String)getValueAt(rowId, 5)==null || ((String)getValueAt(rowId, 5)).equals(""))
                    {throw new Exception ("Enter a price out");}
                if  ((String)getValueAt(rowId, 6)==null || ((String)getValueAt(rowId, 6)).equals(""))
                    {throw new Exception ("Enter a total price out");}
                if  ((String)getValueAt(rowId, 7)==null || ((String)getValueAt(rowId, 7)).equals(""))
                    {throw new Exception ("Enter a commission rate");}
                if  ((String)getValueAt(rowId, 8)==null || ((String)getValueAt(rowId, 8)).equals(""))
                    {throw new Exception ("Enter a commission amount");}
                if  ((String)getValueAt(rowId, 9)==null || ((String)getValueAt(rowId, 9)).equals(""))
                    {throw new Exception ("Enter a margin");}

                // Get attributes from the JTable
                boolean inclItem = ((Boolean)getValueAt(rowId, 0)).booleanValue();
                String description = (String)getValueAt(rowId, 1);
                // Parse failures are ignored here because setValueAt does not store text it cannot
                // parse.
                try {quantity.setNumber((String)getValueAt(rowId, 2));}
                catch (Exception e) {}
                try {unitPriceIn.setAmount((String)getValueAt(rowId, 3));}
                catch (Exception e) {}
                try {totalPriceIn.setAmount((String)getValueAt(rowId, 4));}
                catch (Exception e) {}
                try {unitPriceOut.setAmount((String)getValueAt(rowId, 5));}
                catch (Exception e) {}
                try {totalPriceOut.setAmount((String)getValueAt(rowId, 6));}
                catch (Exception e) {}
                try {commissionRate.setAmount((String)getValueAt(rowId, 7));}
                catch (Exception e) {}
                try {commissionAmount.setAmount((String)getValueAt(rowId, 8));}
                catch (Exception e) {}
                try {margin.setAmount((String)getValueAt(rowId, 9));}
                catch (Exception e) {}
                
            	// Include is stored as the quoted string T or F, the values executeQuery reads
            	// back.
            	String includeItem = "'F'";
                if  (inclItem)
                    includeItem = "'T'";
                // The description goes into the SQL inside single quotes after
                // StringManager.SQLStringFormat; this quoted form is also what updateSupplierItem
                // receives.
                if  (description != null)
                    description = "'" + StringManager.SQLStringFormat(description) + "'";

                int eventSupplierItemID = 0;
                try
                    {
                    // Does this row exist?
                    if  (checkDBRow(rowId))
                        {
                        eventSupplierItemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
                        
                        saveStatement =    " update tblEventSupplierItem set"
                                            + "\t Include = " + includeItem
                                            + ",\t Description = " + description
                                            + ",\t Quantity = " + quantity.getNumber()
                                            + ",\t UnitPriceIn = " + unitPriceIn.getAmount()
                                            + ",\t TotalPriceIn = " + totalPriceIn.getAmount()
                                            + ",\t UnitPriceOut = " + unitPriceOut.getAmount()
                                            + ",\t TotalPriceOut = " + totalPriceOut.getAmount()
                                            + ",\t CommissionRate = " + commissionRate.getAmount()
                                            + ",\t CommissionAmount = " + commissionAmount.getAmount()
                                            + ",\t Margin = " + margin.getAmount()
                                            + " where\t EventID = " + eventID
                                            + " and\t EventSupplierID = " + eventSupplierID
                                            + " and\t ID = " + eventSupplierItemID;
                        
                        try
                            {
                            DatabaseManager.executeUpdate("db_statement", saveStatement);
                            }
                        catch (SQLException ex)
                            {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                            }
                        catch (Exception ex)
                            {
                            throw ex;
                            }
                        }
                    else
                        {
                        // The new ID is one more than the highest ID already stored for this event
                        // and event supplier.
                        eventSupplierItemID = getEventSupplierItemID();
                        
                        saveStatement =    " insert into tblEventSupplierItem"
                                            + "   (EventID,"
                                            + "    EventSupplierID,"
                                            + "    ID,"
                                            + "    Include,"
                                            + "    Description,"
                                            + "    Quantity,"
                                            + "    UnitPriceIn,"
                                            + "    TotalPriceIn,"
                                            + "    UnitPriceOut,"
                                            + "    TotalPriceOut,"
                                            + "    CommissionRate,"
                                            + "    CommissionAmount,"
                                            + "    Margin)"
                                            + " values ("
                                            + eventID + ","
                                            + eventSupplierID + ","
                                            + eventSupplierItemID + ","
                                            + includeItem + ","
                                            + description + ","
                                            + quantity.getNumber() + ","
                                            + unitPriceIn.getAmount() + ","
                                            + totalPriceIn.getAmount() + ","
                                            + unitPriceOut.getAmount() + ","
                                            + totalPriceOut.getAmount() + ","
                                            + commissionRate.getAmount() + ","
                                            + commissionAmount.getAmount() + ","
                                            + margin.getAmount() + ")";

                        try
                            {
                            DatabaseManager.executeUpdate("db_statement", saveStatement);
                            }
                        catch (SQLException ex)
                            {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                            }
                        catch (Exception ex)
                            {
                            throw ex;
                            }

                        }
                    
                    // Storing the key straight after the write means that, if a later row fails
                    // and save is retried, this row is updated rather than inserted a second time.
                    setKeyValueAt(new Integer(eventSupplierItemID), rowId, 0);
                    // Runs for every row saved, inserted or updated, so each description written
                    // ends up in tblSupplierItem for the supplier.
                    updateSupplierItem(description);
                    }

                catch (Exception e)
                    {
                    throw e;
                    }
                }

            // The updates were successful so clear the vector
            // holding the rows that have been modified.
            modifiedRows = new Vector<Integer>();
        } // save

        /**
        * updateSupplierItem
        */
        private void updateSupplierItem(String description) throws Exception
        {
            // description arrives already quoted, so it is compared and inserted as a literal; the
            // lookup uses supplierID from the outer panel.
            boolean exists = false;
            
            String query =  " select 0 from   tblSupplierItem"
                          + " where  SupplierID = " + supplierID
                          + " and    Description = " + description;
    
            try
                {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                if (resultSet.next())
                    exists = true;
                resultSet.close();
                }
    		catch (SQLException ex)
                {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
    		catch (Exception ex)
                {
                throw ex;
                }        
            
            // Inserts only when no row for this supplier has exactly this description; the new
            // suggestion shows in the editor only after getSupplierDescriptions runs again.
            if  (!exists)
                {
                // Add this item for future use
                try
                    {
                	int ID = getSupplierItemID();
                    
                	String saveStatement =
                        " insert into tblSupplierItem" +
                                  "   (SupplierID," +
                                  "    ID," +
                                  "    Description)" +
                                  " values (" +
                                  supplierID + "," +
                                  ID + "," +
                                  description + ")";

                    DatabaseManager.executeUpdate("db_statement", saveStatement);
                    }
        		catch (SQLException ex)
                    {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }
        		catch (Exception ex)
                    {
                    throw ex;
                    }                
                }
        } // updateSupplierItem

        /**
        * getEventSupplierItemID
    	*/
        private int getEventSupplierItemID() throws Exception
        {
        	// Returns max(ID) over this event supplier's items, plus one. Example: IDs 1, 2 and 5
        	// give 6; with no rows max is SQL NULL, getInt returns 0, and the first ID is 1.
        	int eventSupplierItemID = 0;
    	
        	String query =       " select max(ID)"
                               + " from   tblEventSupplierItem"
                               + " where  EventID = " + eventID
                               + " and    EventSupplierID = " + eventSupplierID;

        	try
                {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                if (resultSet.next())
                    eventSupplierItemID = resultSet.getInt(1);
                resultSet.close();
                }
    		catch (SQLException ex)
                {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
    		catch (Exception ex)
                {
                throw ex;
                }
            eventSupplierItemID++;

            return eventSupplierItemID;
        } // getEventSupplierItemID

        /**
        * getSupplierItemID
    	*/
        private int getSupplierItemID() throws Exception
        {
        	// Same scheme over the supplier's saved descriptions: highest ID plus one, or 1 for a
        	// supplier that has none.
        	int supplierItemID = 0;
    	
        	String query =       " select max(ID)"
                               + " from   tblSupplierItem"
                               + " where  SupplierID = " + supplierID;

        	try
                {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                if (resultSet.next())
                    supplierItemID = resultSet.getInt(1);
                resultSet.close();
                }
    		catch (SQLException ex)
                {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
    		catch (Exception ex)
                {
                throw ex;
                }
            supplierItemID++;

            return supplierItemID;
        } // getSupplierItemID

        /**
        * checkDBRow
        */
        private boolean checkDBRow(int rowId) throws Exception
        {
            // A null key gives false without a query; otherwise the row counts as stored only if
            // its ID still exists for the current event and event supplier.
            boolean DBrecord = false;
    
            if  (getKeyValueAt(rowId, 0) != null)
                {
                int eventSupplierItemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
                
                try
                    {
                    String query =  " select 0 from   tblEventSupplierItem"
                                      + " where  EventID = " + eventID
                                      + " and    EventSupplierID = " + eventSupplierID
                                      + " and    ID = " + eventSupplierItemID;
            
                    // Uses the model's shared resultSet field, the same one executeQuery reads its
                    // results through.
                    resultSet = DatabaseManager.executeQuery("db_statement", query);
                    if (resultSet.next())
                        DBrecord = true;
                    resultSet.close();
                    }
        		catch (SQLException ex)
                    {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }
        		catch (Exception ex)
                    {
                    throw ex;
                    }        
                }
        
            return DBrecord;
        } // checkDBRow

/*
**          Table model methods.
*/

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        {
            return rows.size();
        }

        /**
         * A null entry gives an empty header; an index outside the array throws.
         */
        public String getColumnName(int column)
        {
            if (columnNames[column] != null)
                return columnNames[column];
            else
                return "";
        }

        /**
         * Column 0 holds Boolean values for the include checkbox; columns 1 to 9 hold text, the
         * numbers included, stored already formatted.
         */
        public Class getColumnClass(int column)
        {
            if (column == 0) return Boolean.class;
            if (column == 1) return String.class;
            if (column == 2) return String.class;
            if (column == 3) return String.class;
            if (column == 4) return String.class;
            if (column == 5) return String.class;
            if (column == 6) return String.class;
            if (column == 7) return String.class;
            if (column == 8) return String.class;
            if (column == 9) return String.class;

            return Object.class;
        }

        /**
         * Every cell is editable, including the computed totals, commission and margin; when one
         * of those is overwritten, calculateAmounts works from the typed value.
         */
        public boolean isCellEditable(int row, int column)
        {
            return true;
        }

        /**
         * Column 0 is the only key column and holds the database ID, or null for a row not yet
         * saved.
         */
        public Object getKeyValueAt(int aRow, int aColumn)
        {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            Vector<Object> row = (Vector<Object>) rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * save uses this to record the ID of a row it has just inserted.
         */
        public void setKeyValueAt(Object value, int row, int column)
        {
            Vector<Object> keyRow = (Vector<Object>) keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * The single path for edits, whether from JTable, the Tab and focus handlers,
         * setSupplierMarkUp or calculateAmounts: numbers are validated and reformatted, the row is
         * marked, the value stored, then derived amounts and totals are updated.
         */
        public void setValueAt(Object value, int row, int column)
        {
            // Check quantity
            if  (column == 2)
                {
        	    // A quantity that LightNumberField cannot parse is not stored: an error dialog is
        	    // shown, the cell is reopened through editCell, and the old value stays.
        	    LightNumberField num = new LightNumberField();
                try
                    {
                    num.setNumber((String) value);
                    value = num.getText();
                    }
        		catch (Exception ex) 
                    {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);
                    return;
                    }
                }

            // Check amount fields
            if  (column == 3 || column == 4 || column == 5 || column == 6 || column == 7 || column == 8 || column == 9)
                {
        	    LightAmountField amnt = new LightAmountField ();
        	    // Column 7 is a rate and is parsed with the rate format; columns 3 to 6, 8 and 9
        	    // use the amount format. The formatted text of the field, not the raw input, is
        	    // what gets stored.
        	    if  (column == 7)
        	    	amnt.setAmountFormat(Params.rateFormat);
        	    else
        	    	amnt.setAmountFormat(Params.amountFormat);
                try
                    {
                    amnt.setAmount((String) value);
                    value = amnt.getText();
                    }
        		catch (Exception ex) 
                    {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);
                    return;
                    }
                }

            // Do not mark row as edited while amounts are being recalculated
            if  (!calcAmounts)
                {            
            	// Mark the row as edited.
        		if (modifiedRows.indexOf(new Integer(row))<0)
                    modifiedRows.addElement(new Integer(row));
                }

            // Columns 0 and 1 are stored exactly as given; numeric columns reach here only after
            // passing the checks above.
            Vector<Object> dataRow = (Vector<Object>) rows.elementAt(row);
            dataRow.setElementAt(value, column);

            // After the cell update, a change to column 0 only refreshes the totals, a change to
            // any of columns 2 to 9 reruns the row calculation, which refreshes the totals too,
            // and a description change triggers neither.
            fireTableCellUpdated(row, column);
            
            // Amounts may need to be recalculated.
            if  (column == 0)
            	setTotals();
            if  (column == 2 || column == 3 || column == 4 || column == 5 || column == 6 || column == 7 || column == 8 || column == 9)
                {            
                    if  (!calcAmounts)
        	            {
                        // The flag is set around the call because calculateAmounts writes its
                        // results through setValueAt; without it, each of those writes would start
                        // another recalculation.
                        calcAmounts = true;
                        calculateAmounts(row, column);
                        calcAmounts = false;
                        }
                }
         } // setValueAt

        /**
         * Reads the whole row into formatters, recomputes only the values that depend on the
         * edited column, and writes all eight numeric columns back. A cell that fails to parse is
         * skipped, leaving that formatter as newly created.
         */
        private void calculateAmounts(int rowId, int column)
        {
            LightNumberField quantity = new LightNumberField();
            LightAmountField unitPriceIn = new LightAmountField();
            LightAmountField totalPriceIn = new LightAmountField();
            LightAmountField unitPriceOut = new LightAmountField();
            LightAmountField totalPriceOut = new LightAmountField();
            LightAmountField commissionRate = new LightAmountField();
            LightAmountField commissionAmount = new LightAmountField();
            LightAmountField margin = new LightAmountField();

            unitPriceIn.setAmountFormat(Params.amountFormat);
            totalPriceIn.setAmountFormat(Params.amountFormat);
            unitPriceOut.setAmountFormat(Params.amountFormat);
            totalPriceOut.setAmountFormat(Params.amountFormat);
            commissionRate.setAmountFormat(Params.rateFormat);
            commissionAmount.setAmountFormat(Params.amountFormat);
            margin.setAmountFormat(Params.amountFormat);

            try {quantity.setNumber((String)getValueAt(rowId, 2));}
            catch (Exception e) {}
            try {unitPriceIn.setAmount((String)getValueAt(rowId, 3));}
            catch (Exception e) {}
            try {totalPriceIn.setAmount((String)getValueAt(rowId, 4));}
            catch (Exception e) {}
            try {unitPriceOut.setAmount((String)getValueAt(rowId, 5));}
            catch (Exception e) {}
            try {totalPriceOut.setAmount((String)getValueAt(rowId, 6));}
            catch (Exception e) {}
            try {commissionRate.setAmount((String)getValueAt(rowId, 7));}
            catch (Exception e) {}
            try {commissionAmount.setAmount((String)getValueAt(rowId, 8));}
            catch (Exception e) {}
            try {margin.setAmount((String)getValueAt(rowId, 9));}
            catch (Exception e) {}

            // Process the amounts
            if  (column == 2)
                {
                // changed quantity
                totalPriceIn.setAmount(quantity.getNumber()*unitPriceIn.getAmount());
                // Example: quantity 3, price in 10, price out 15 and rate 10 give total in 30,
                // total out 45, commission 45 × 10 / 100 = 4.5 and margin 45 − 30 − 4.5 = 10.5.
                totalPriceOut.setAmount(quantity.getNumber()*unitPriceOut.getAmount());
                commissionAmount.setAmount((totalPriceOut.getAmount() * commissionRate.getAmount())/100);
                margin.setAmount(totalPriceOut.getAmount() - totalPriceIn.getAmount() - commissionAmount.getAmount());
                }
            // A new price in changes only the cost side, total in and margin; the commission stays
            // tied to total out.
            if  (column == 3)
                {
                // changed price in
                totalPriceIn.setAmount(quantity.getNumber()*unitPriceIn.getAmount());
                margin.setAmount(totalPriceOut.getAmount() - totalPriceIn.getAmount() - commissionAmount.getAmount());
                }
            // An edited total in is kept as typed, even if it no longer equals quantity times
            // price in; only the margin follows it. Columns 6 and 8 keep their typed values in the
            // same way.
            if  (column == 4)
                {
                // changed total price in
                margin.setAmount(totalPriceOut.getAmount() - totalPriceIn.getAmount() - commissionAmount.getAmount());
                }
            // Price out drives total out, then the commission on it, then the margin, in that
            // order, since each step reads the result of the one before.
            if  (column == 5)
                {
                // changed price out
                totalPriceOut.setAmount(quantity.getNumber()*unitPriceOut.getAmount());
                commissionAmount.setAmount((totalPriceOut.getAmount() * commissionRate.getAmount())/100);
                margin.setAmount(totalPriceOut.getAmount() - totalPriceIn.getAmount() - commissionAmount.getAmount());
                }
            if  (column == 6)
                {
                // changed total price out
                commissionAmount.setAmount((totalPriceOut.getAmount() * commissionRate.getAmount())/100);
                margin.setAmount(totalPriceOut.getAmount() - totalPriceIn.getAmount() - commissionAmount.getAmount());
                }
            if  (column == 7)
                {
                // changed commission rate
                commissionAmount.setAmount((totalPriceOut.getAmount() * commissionRate.getAmount())/100);
                margin.setAmount(totalPriceOut.getAmount() - totalPriceIn.getAmount() - commissionAmount.getAmount());
                }
            // An edited commission amount is kept and only the margin follows; an edited margin in
            // column 9 matches no branch and is written back unchanged.
            if  (column == 8)
                {
                // changed commission amount
                margin.setAmount(totalPriceOut.getAmount() - totalPriceIn.getAmount() - commissionAmount.getAmount());
                }
            
            // Update all of the amounts
            setValueAt(quantity.getText(),          rowId, 2);
            // These writes run with calcAmounts set, so each value is reformatted and stored
            // without another recalculation; the row is already marked by the edit that started
            // this, and setTotals then refreshes the strip.
            setValueAt(unitPriceIn.getText(),       rowId, 3);
            setValueAt(totalPriceIn.getText(),      rowId, 4);
            setValueAt(unitPriceOut.getText(),      rowId, 5);
            setValueAt(totalPriceOut.getText(),     rowId, 6);
            setValueAt(commissionRate.getText(),    rowId, 7);
            setValueAt(commissionAmount.getText(),  rowId, 8);
            setValueAt(margin.getText(),            rowId, 9);

            setTotals();
        } // calculateAmounts

        /**
        * setTotals
        */
        private void setTotals()
        {
        	// All six totals start from zero and each ticked row's values are added. Example: two
        	// ticked rows with total in 30 and 20 and an unticked one with 100 give a total in of
        	// 50.
        	EventSupplierItems.this.totalPriceIn.setAmount(0.0);
        	EventSupplierItems.this.totalTotalIn.setAmount(0.0);
        	EventSupplierItems.this.totalPriceOut.setAmount(0.0);
        	EventSupplierItems.this.totalTotalOut.setAmount(0.0);
        	EventSupplierItems.this.totalCommission.setAmount(0.0);
        	EventSupplierItems.this.totalMargin.setAmount(0.0);

        	 // The unit price columns are summed as well as the row totals, while the commission
        	 // rate is not summed at all.
        	 LightAmountField unitPriceIn = new LightAmountField();
             LightAmountField totalIn = new LightAmountField();
             LightAmountField unitPriceOut = new LightAmountField();
             LightAmountField totalOut = new LightAmountField();
             LightAmountField commissionAmount = new LightAmountField();
             LightAmountField margin = new LightAmountField();

             unitPriceIn.setAmountFormat(Params.amountFormat);
             totalIn.setAmountFormat(Params.amountFormat);
             unitPriceOut.setAmountFormat(Params.amountFormat);
             totalOut.setAmountFormat(Params.amountFormat);
             commissionAmount.setAmountFormat(Params.amountFormat);
             margin.setAmountFormat(Params.amountFormat);
             
             for (int row = 0; row < rows.size(); row++)
                 {
            	 // All of a row's cells are parsed before the tick is checked, so a row with a
            	 // cell that fails to parse is left out by the catch, ticked or not.
            	 try
                     {
                     boolean inclItem = ((Boolean)getValueAt(row, 0)).booleanValue();
                     unitPriceIn.setAmount((String)getValueAt(row, 3));
                     totalIn.setAmount((String)getValueAt(row, 4));
                     unitPriceOut.setAmount((String)getValueAt(row, 5));
                     totalOut.setAmount((String)getValueAt(row, 6));
                     commissionAmount.setAmount((String)getValueAt(row, 8));
                     margin.setAmount((String)getValueAt(row, 9));

                     if  (inclItem)
                         {
                         EventSupplierItems.this.totalPriceIn.setAmount(EventSupplierItems.this.totalPriceIn.getAmount() + unitPriceIn.getAmount());
                    	 EventSupplierItems.this.totalTotalIn.setAmount(EventSupplierItems.this.totalTotalIn.getAmount() + totalIn.getAmount());
                    	 EventSupplierItems.this.totalPriceOut.setAmount(EventSupplierItems.this.totalPriceOut.getAmount() + unitPriceOut.getAmount());
                    	 EventSupplierItems.this.totalTotalOut.setAmount(EventSupplierItems.this.totalTotalOut.getAmount() + totalOut.getAmount());
                    	 EventSupplierItems.this.totalCommission.setAmount(EventSupplierItems.this.totalCommission.getAmount() + commissionAmount.getAmount());
                    	 EventSupplierItems.this.totalMargin.setAmount(EventSupplierItems.this.totalMargin.getAmount() + margin.getAmount());
                         }
                     }
        		 catch (Exception e) {}
                 }
        } // setTotals

        /**
        * modified()
        */
        public boolean modified()
        {
            if (modifiedRows.isEmpty())
                return false;
            return true;
        } // modified

        /**
        * getDescriptions
        */
        public String getDescriptions()
        {
        	// Example: rows holding A, null, a blank description and B give A and B on two lines,
        	// with no trailing newline.
        	String descriptions = "";
        	
            for (int i = 0; i < rows.size(); i++)
                {
            	String description = (String)getValueAt(i, 1);
                if  (description != null && !description.equals(""))
                    {
                    if  (!descriptions.equals(""))
                    	descriptions += "\n";
                    descriptions += description;
                    }
                }
            
            return descriptions;
        } // getDescriptions

    } // EventSupplierItemsModel

    /**
     * A DefaultCellEditor whose component is the auto-complete field of a TextFieldList; mouse and
     * key listeners and the font are passed to that field, so callers can handle it like the other
     * cell editors, and add, save and delete stop it when it is the active editor.
     */
    class AutoCompleteCellEditor extends DefaultCellEditor
    {
        private TextFieldList list;
     
        public AutoCompleteCellEditor(TextFieldList list)
        {
            super(list.getAutoCompleteField());
            this.list = list;
            // Made opaque so the field paints its own background when shown in a table cell.
            this.list.getAutoCompleteField().setOpaque(true);
            this.list.getAutoCompleteField().addFocusListener(new FocusAdapter()
            {
                public void focusLost(FocusEvent fe)
                {
                focusLostAction();
                }
            });
        }
       
       private void focusLostAction()
       {
            // Lose focus and stay editing
       }
       
       public void addMouseListener(MouseListener l)
       {
           list.getAutoCompleteField().addMouseListener(l);
       }
       
       public void addKeyListener(KeyListener l)
       {
           list.getAutoCompleteField().addKeyListener(l);
       }
       
       public Font getFont()
       {
           return list.getAutoCompleteField().getFont();
       }
       
       public void setFont(Font f)
       {
           list.getAutoCompleteField().setFont(f);
       }
    } // AutoCompleteCellEditor

    /**
     * Lets a JComboBox use the TextFieldList's auto-complete field as its editor: the combo box
     * shows that field, and setItem and getItem carry the text in and out of it as a String.
     */
    class AutoCompleteComboBoxEditor implements ComboBoxEditor
    {
        private TextFieldList list;
        private JComboBox cb;
    
        AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox)
        {
            list = lst;
            cb = chkbox;

            list.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                // lose selection but stay editing
                }
            });
        }
    
        public Component getEditorComponent()
        {
            return list.getAutoCompleteField();
        }
    
        public void addActionListener(ActionListener l)
        {
            list.getAutoCompleteField().addActionListener(l);
        }
       
        /**
         * Key listeners go on the text field itself, so the Tab handlers added by setColumnCells
         * and getSupplierDescriptions see keys typed into the description.
         */
        public void addKeyListener(KeyListener l)
        {
            list.getAutoCompleteField().addKeyListener(l);
        }
       
        public void removeActionListener(ActionListener l)
        {
        }
    
        public void selectAll()
        {
        }
    
        /**
         * Items must be Strings or null, which holds here because every combo box built in this
         * panel is filled from a String array.
         */
        public void setItem(Object item)
        {
            list.getAutoCompleteField().setText((String)item);
        }
    
        /**
         * Returns the field's current text rather than a list entry, which is how the Tab and
         * focus handlers pick up a description that was typed and never chosen from the list.
         */
        public Object getItem()
        {
            return (Object)list.getAutoCompleteField().getText();
        }
       
        public Font getFont()
        {
           return list.getAutoCompleteField().getFont();
        }
       
        public void setFont(Font f)
        {
           list.getAutoCompleteField().setFont(f);
        }
    } // AutoCompleteComboBoxEditor

} // EventSupplierItems
