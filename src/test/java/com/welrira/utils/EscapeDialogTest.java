/*
 * Checks that Escape closes an EscapeDialog by way of its window listeners: the test reads the
 * action bound to Escape in the root pane's focused-window input map and runs it directly, then
 * expects exactly one windowClosing call. It is skipped where the environment is headless.
 */
package com.welrira.utils;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.junit.Assume;
import org.junit.Test;

public class EscapeDialogTest
{
    @Test
    public void escapeClosesTheDialogThroughItsWindowListeners()
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        EscapeDialog dialog = new EscapeDialog(null, "Test", false);
        // An array, so that the anonymous listener can add to the count.
        final int[] closing = {0};
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                closing[0]++;
            }
        });

        Object key = dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        dialog.getRootPane().getActionMap().get(key).actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, null));

        assertEquals(1, closing[0]);
        dialog.dispose();
    }
}
