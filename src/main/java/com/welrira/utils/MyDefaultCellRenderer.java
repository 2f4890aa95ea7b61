/*
 * Each cell the table draws goes through getTableCellRendererComponent, which colours label and
 * labelPanel from the table and returns the panel. The margin therefore comes from the panel's
 * border, while alignment and tooltips set on the renderer are passed on to the label.
 */
package com.welrira.utils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a table cell's value as text in a label, inset by a small margin on a panel in the
 * table's colours. Subclasses may style the label and labelPanel themselves.
 */
public class MyDefaultCellRenderer extends DefaultTableCellRenderer
{
    protected JLabel label = new JLabel();
    protected JPanel labelPanel = new JPanel(new BorderLayout());

    public MyDefaultCellRenderer()
    {
        this.label.setOpaque(true);
        // Copies the alignment the superclass gave this renderer, which the override could not
        // pass on while label was still null.
        this.label.setHorizontalAlignment(getHorizontalAlignment());
        this.labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        this.labelPanel.add(this.label, BorderLayout.CENTER);
    }

    public void setHorizontalAlignment(int alignment)
    {
        super.setHorizontalAlignment(alignment);
        // Called by the superclass constructor before the label exists
        if (this.label != null) this.label.setHorizontalAlignment(alignment);
    }

    public void setToolTipText(String text)
    {
        super.setToolTipText(text);
        // Checking labelPanel covers label too, since label is initialised first.
        if (this.labelPanel != null)
        {
            this.labelPanel.setToolTipText(text);
            this.label.setToolTipText(text);
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // A cell that has the focus gets the selection colours even when it is not selected.
        if (isSelected || hasFocus)
        {
            this.label.setForeground(table.getSelectionForeground());
            this.label.setBackground(table.getSelectionBackground());
            this.labelPanel.setBackground(table.getSelectionBackground());
        }
        else
        {
            this.label.setForeground(table.getForeground());
            this.label.setBackground(table.getBackground());
            this.labelPanel.setBackground(table.getBackground());
        }
        this.label.setFont(table.getFont());
        this.label.setText(value == null ? "" : value.toString());
        // The table paints the panel rather than this renderer.
        return this.labelPanel;
    }
}
