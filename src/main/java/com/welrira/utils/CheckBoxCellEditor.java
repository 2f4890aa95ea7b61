package com.welrira.utils;

import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

/**
 * A table cell editor on a check box, whose key listeners go to the check box.
 */
public class CheckBoxCellEditor extends DefaultCellEditor
{
    public CheckBoxCellEditor(JCheckBox checkBox)
    {
        super(checkBox);
    }

    public void addKeyListener(KeyListener l)
    {
        // editorComponent is the check box given to the constructor, which gets the keys while the
        // cell is edited.
        this.editorComponent.addKeyListener(l);
    }
}
