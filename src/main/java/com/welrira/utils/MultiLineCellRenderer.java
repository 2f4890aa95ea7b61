package com.welrira.utils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell's text over several lines, one line for each line of the text, and
 * wrapping long lines as the constructor asks.
 */
public class MultiLineCellRenderer extends JTextArea implements TableCellRenderer
{
    /**
     * Wraps long lines, at word boundaries.
     */
    public MultiLineCellRenderer()
    {
        this(true, true);
    }

    /**
     * @param lineWrap long lines are wrapped at the cell's width
     * @param wrapStyleWord lines are wrapped at word boundaries rather than at any character
     */
    public MultiLineCellRenderer(boolean lineWrap, boolean wrapStyleWord)
    {
        setLineWrap(lineWrap);
        setWrapStyleWord(wrapStyleWord);
        // Opaque so the background colour set for each cell is painted.
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // This one component draws every cell, so both colours and the font are set on each call;
        // anything left unset would carry over from the last cell drawn.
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
        setFont(table.getFont());
        setText(value == null ? "" : value.toString());
        return this;
    }
}
