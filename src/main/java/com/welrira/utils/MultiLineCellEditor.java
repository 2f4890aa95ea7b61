package com.welrira.utils;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

/**
 * Edits a table cell's text over several lines in a text area. The key and mouse listeners
 * that callers add go to the text area, so they hear the keys and clicks made while the cell
 * is being edited; editing starts on the first click, so a double click reaches them.
 */
public class MultiLineCellEditor extends AbstractCellEditor implements TableCellEditor
{
    /**
     * One text area serves every cell. getTableCellEditorComponent reloads it each time, so it
     * only ever holds the cell being edited.
     */
    private JTextArea textArea = new JTextArea();

    /**
     * @param owner the frame that holds the table (the editor works inside the cell and opens no window of its own)
     * @param title what the cell holds; it names the text area to accessibility tools
     * @param lineWrap long lines are wrapped at the cell's width
     * @param wrapStyleWord lines are wrapped at word boundaries rather than at any character
     */
    public MultiLineCellEditor(Frame owner, String title, boolean lineWrap, boolean wrapStyleWord)
    {
        this.textArea.setLineWrap(lineWrap);
        this.textArea.setWrapStyleWord(wrapStyleWord);
        // The same 2-pixel side margin as MultiLineCellRenderer, so the text does not shift when
        // editing starts.
        this.textArea.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        this.textArea.getAccessibleContext().setAccessibleName(title);
    }

    public void addKeyListener(KeyListener l)
    {
        this.textArea.addKeyListener(l);
    }

    public void addMouseListener(MouseListener l)
    {
        this.textArea.addMouseListener(l);
    }

    public void setFont(Font font)
    {
        this.textArea.setFont(font);
    }

    public Font getFont()
    {
        return this.textArea.getFont();
    }

    public Object getCellEditorValue()
    {
        return this.textArea.getText();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // A null value edits as empty text rather than the word null.
        this.textArea.setText(value == null ? "" : value.toString());
        // Back to the start after setText, so a long text opens at its first line.
        this.textArea.setCaretPosition(0);
        // Always drawn in the selection colours, whatever isSelected says.
        this.textArea.setForeground(table.getSelectionForeground());
        this.textArea.setBackground(table.getSelectionBackground());
        return this.textArea;
    }
}
