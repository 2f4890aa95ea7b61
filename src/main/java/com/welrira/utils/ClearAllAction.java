package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu: clears all the text of the focused text field. The text field is the one that has
 * the focus, or had it last before the menu was opened.
 */
public class ClearAllAction extends TextAction
{
    public ClearAllAction()
    {
        super("Clear all");
    }

    public void actionPerformed(ActionEvent e)
    {
        JTextComponent textComponent = getTextComponent(e);
        // Read-only fields are left as they are. Nothing happens when no text field has had the
        // focus.
        if (textComponent != null && textComponent.isEditable()) textComponent.setText("");
    }
}
