package com.welrira.utils;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * A table cell editor on a text field, whose key and mouse listeners go to that field.
 */
public class CellEditor extends DefaultCellEditor
{
    public CellEditor(JTextField textField)
    {
        super(textField);
    }

    public void addKeyListener(KeyListener l)
    {
        // editorComponent is the text field given to the constructor, so listeners hear keys typed
        // while a cell is edited.
        this.editorComponent.addKeyListener(l);
    }

    public void addMouseListener(MouseListener l)
    {
        this.editorComponent.addMouseListener(l);
    }
}
