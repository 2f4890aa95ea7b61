/*
 * Draws Boolean table cells with one centred check box that is reused for every cell. Each call
 * recolours it from the table's selection or normal colours and sets its tick from the value
 * before returning it.
 */
package com.welrira.utils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean table cell as a centred check box.
 */
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer
{
    public CheckBoxRenderer()
    {
        setHorizontalAlignment(SwingConstants.CENTER);
        // Opaque so the background set for each cell is painted.
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (isSelected)
        {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        }
        else
        {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // Null shows unticked; a value that is not a Boolean throws ClassCastException.
        setSelected(value != null && ((Boolean) value).booleanValue());
        return this;
    }
}
