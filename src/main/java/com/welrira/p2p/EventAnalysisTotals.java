/*
 * Shows a line of event-analysis totals using only a table header. The model has zero rows and its
 * column names are the formatted amounts, so the JTable draws just the header strip. setTotals
 * stores four amounts in LightAmountField instances, which serve only as formatters, and derives a
 * margin percentage. It then fires a structure change so the header reads the new names, and
 * reapplies column widths and header alignment. init applies Params.amountFormat to the four
 * amount fields and should run before the first setTotals for those amounts to use that format.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightAmountField;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class EventAnalysisTotals
    extends javax.swing.JPanel {
    private Object parent;
    /**
     * The model and table are created before the amount fields below, which is why getColumnName
     * checks each field for null.
     */
    private EventAnalysisTotalsModel eventAnalysisTotalsModel = new EventAnalysisTotalsModel();
    private JTable eventAnalysisTotalsTable = new JTable(eventAnalysisTotalsModel);
    private JScrollPane eventAnalysisTotalsTableScrollPane = new JScrollPane(eventAnalysisTotalsTable);
    /**
     * These fields are never added to the panel; each one turns a float into display text that
     * getColumnName reads back.
     */
    private LightAmountField totalPriceOut = new LightAmountField();
    private LightAmountField totalPriceIn = new LightAmountField();
    private LightAmountField totalCommission = new LightAmountField();
    private LightAmountField totalMargin = new LightAmountField();
    private LightAmountField totalMarginPercentage = new LightAmountField();


    EventAnalysisTotals(Object parent) {
        this.parent = parent;
        resultsTable();
        eventAnalysisTotalsTableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        setLayout(new BorderLayout(0, 0));
        add(eventAnalysisTotalsTableScrollPane, BorderLayout.CENTER);
        setBorder(new EmptyBorder(0, 0, 0, 18));
    }


    private void resultsTable() {
        // A viewport height of 0 leaves only the header visible, which is all this table shows.
        eventAnalysisTotalsTable.setPreferredScrollableViewportSize(new Dimension(890, 0));
        setColumnSizes();
        setColumnCells();
        eventAnalysisTotalsTable.setShowHorizontalLines(false);
        eventAnalysisTotalsTable.setFont(eventAnalysisTotalsTable.getFont().deriveFont(11f));
    }


    private void setColumnSizes() {
        TableColumn column = null;
        column = eventAnalysisTotalsTable.getColumnModel().getColumn(0);
        // These are preferred widths only; the table's resize mode scales them to fit, so column 0
        // takes the largest share as the label column.
        column.setPreferredWidth(1020);
        column = eventAnalysisTotalsTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(90);
        column = eventAnalysisTotalsTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(90);
        column = eventAnalysisTotalsTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(90);
        column = eventAnalysisTotalsTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(90);
        column = eventAnalysisTotalsTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(80);
    }


    private void setColumnCells() {
        // The header's default renderer is shared by all columns, so right alignment and the
        // tooltip apply to every header cell, including "Total: ".
        TableCellRenderer headerRenderer = eventAnalysisTotalsTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Event Analysis Totals");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.RIGHT);
        }
    }


    public void init() {
        totalPriceOut.setAmountFormat(Params.amountFormat);
        totalPriceIn.setAmountFormat(Params.amountFormat);
        totalCommission.setAmountFormat(Params.amountFormat);
        totalMargin.setAmountFormat(Params.amountFormat);
    }


    /**
     *  Sets the totals shown in the column headers.
     **/
    public void setTotals(float totalPriceOut, float totalPriceIn, float totalCommission, float totalMargin) {
        this.totalPriceOut.setAmount(totalPriceOut);
        this.totalPriceIn.setAmount(totalPriceIn);
        this.totalCommission.setAmount(totalCommission);
        this.totalMargin.setAmount(totalMargin);
        // Reset first so that a zero price-out leaves the percentage at 0 instead of dividing by
        // zero; e.g. a margin of 25 on a price out of 200 gives 25 / 200 * 100 = 12.5.
        totalMarginPercentage.setAmount(0.0);
        if (this.totalPriceOut.getAmount() != 0) {
            totalMarginPercentage.setAmount(Params.round(this.totalMargin.getAmount() / this.totalPriceOut.getAmount() * 100.0, 2));
        }
        try {
            // A null event makes JTable treat the change as a full structure change and rebuild
            // its columns from the model, which discards the widths; any exception here is ignored
            // so the widths and header setup below are still reapplied.
            eventAnalysisTotalsModel.fireTableChanged(null);
        }
        catch (Exception e) {
        }
        setColumnSizes();
        setColumnCells();
    }


    /**
     *  Table model without rows; the totals are shown as column names.
     **/
    class EventAnalysisTotalsModel
        extends AbstractTableModel {
        public EventAnalysisTotalsModel() {
        }


        public int getColumnCount() {
            // Six columns, matching indices 0 to 5 in setColumnSizes.
            return 6;
        }


        public int getRowCount() {
            return 0;
        }


        /**
         * The JTable constructor asks for column names before the amount fields are assigned, so
         * each field is checked for null and an empty string is used meanwhile.
         */
        public String getColumnName(int column) {
            String totalPriceOutAmnt = "";
            if (totalPriceOut != null) {
                totalPriceOutAmnt = totalPriceOut.getText();
            }
            String totalPriceInAmnt = "";
            if (totalPriceIn != null) {
                totalPriceInAmnt = totalPriceIn.getText();
            }
            String totalCommissionAmnt = "";
            if (totalCommission != null) {
                totalCommissionAmnt = totalCommission.getText();
            }
            String totalMarginAmnt = "";
            if (totalMargin != null) {
                totalMarginAmnt = totalMargin.getText();
            }
            String totalMarginPercentageAmnt = "";
            if (totalMarginPercentage != null) {
                totalMarginPercentageAmnt = totalMarginPercentage.getText();
            }
            if (column == 0) {
                return "Total: ";
            }
            else if (column == 1) {
                // The trailing space keeps the right-aligned amount one character away from the
                // column edge.
                return totalPriceOutAmnt + " ";
            }
            else if (column == 2) {
                return totalPriceInAmnt + " ";
            }
            else if (column == 3) {
                return totalCommissionAmnt + " ";
            }
            else if (column == 4) {
                return totalMarginAmnt + " ";
            }
            else if (column == 5) {
                return totalMarginPercentageAmnt + " ";
            }
            else {
                return "";
            }
        }


        public Object getValueAt(int aRow, int aColumn) {
            // No cell is ever requested because the model reports zero rows.
            return null;
        }

    }
}
