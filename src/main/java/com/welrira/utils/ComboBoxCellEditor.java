package com.welrira.utils;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * A table cell editor on a combo box, which may be editable; its value is the combo box's item.
 */
public class ComboBoxCellEditor extends DefaultCellEditor
{
    public ComboBoxCellEditor(JComboBox comboBox)
    {
        super(comboBox);
        // Opaque so the combo box fills the cell with its background.
        comboBox.setOpaque(true);
    }
}
