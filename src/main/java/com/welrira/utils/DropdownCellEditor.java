package com.welrira.utils;

import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * A table cell editor that offers the entries of a list in a drop-down. The drop-down shares
 * the caller's list, so entries added to that list later are offered too.
 */
public class DropdownCellEditor extends DefaultCellEditor
{
    public DropdownCellEditor(Vector items)
    {
        super(new JComboBox(items));
    }

    public void addKeyListener(KeyListener l)
    {
        // editorComponent is the combo box, so listeners hear keys while a cell is edited.
        this.editorComponent.addKeyListener(l);
    }
}
