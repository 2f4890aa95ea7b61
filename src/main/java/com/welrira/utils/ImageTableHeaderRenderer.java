/*
 * Renders a column header as a centred icon with no text. It takes its colours from the table's
 * header and its border from the look and feel's header border, so it matches the neighbouring
 * headers.
 */
package com.welrira.utils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table column header that shows an image instead of a name.
 */
public class ImageTableHeaderRenderer extends DefaultTableCellRenderer
{
    public ImageTableHeaderRenderer(Icon image)
    {
        setImage(image);
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public void setImage(Icon image)
    {
        setIcon(image);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // When there is no table or no header, the colours set by an earlier call are kept.
        if (table != null && table.getTableHeader() != null)
        {
            setForeground(table.getTableHeader().getForeground());
            setBackground(table.getTableHeader().getBackground());
        }
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        // The column name passed in as the value is dropped, so only the icon shows.
        setText("");
        return this;
    }
}
