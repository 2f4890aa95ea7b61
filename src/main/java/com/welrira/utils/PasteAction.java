package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu: pastes the clipboard's text into the focused text field. The text field is the one
 * that has the focus, or had it last before the menu was opened.
 */
public class PasteAction extends TextAction
{
    public PasteAction(Icon icon)
    {
        super("Paste");
        putValue(SMALL_ICON, icon);
    }

    public void actionPerformed(ActionEvent e)
    {
        JTextComponent textComponent = getTextComponent(e);
        // Does nothing when no text field has had the focus or the focused one is read-only.
        if (textComponent != null && textComponent.isEditable()) textComponent.paste();
    }
}
