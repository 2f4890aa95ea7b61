package com.welrira.utils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * A dialog that the Escape key closes. Escape closes it as the window's close button does, so
 * the window listeners and the default close operation that the caller set take effect.
 */
public class EscapeDialog extends JDialog
{
    public EscapeDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }

    protected JRootPane createRootPane()
    {
        // The JDialog constructor calls this, so it must not rely on fields of this class.
        JRootPane rootPane = super.createRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has the
        // focus.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escapeDialog");
        rootPane.getActionMap().put("escapeDialog", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A closing event is sent instead of disposing, so the caller's close operation
                // and listeners decide what happens.
                EscapeDialog.this.dispatchEvent(new WindowEvent(EscapeDialog.this, WindowEvent.WINDOW_CLOSING));
            }
        });
        return rootPane;
    }
}
