package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu: copies the selected text of the focused text field to the clipboard. The text field
 * is the one that has the focus, or had it last before the menu was opened.
 */
public class CopyAction extends TextAction
{
    public CopyAction(Icon icon)
    {
        super("Copy");
        putValue(SMALL_ICON, icon);
    }

    public void actionPerformed(ActionEvent e)
    {
        JTextComponent textComponent = getTextComponent(e);
        // getTextComponent gives null when no text field has had the focus, and then nothing is
        // copied.
        if (textComponent != null) textComponent.copy();
    }
}
