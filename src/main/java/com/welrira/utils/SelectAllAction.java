package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu: selects all the text of the focused text field. The text field is the one that has
 * the focus, or had it last before the menu was opened.
 */
public class SelectAllAction extends TextAction
{
    public SelectAllAction()
    {
        super("Select all");
    }

    public void actionPerformed(ActionEvent e)
    {
        JTextComponent textComponent = getTextComponent(e);
        // Does nothing when no text field has had the focus.
        if (textComponent != null) textComponent.selectAll();
    }
}
