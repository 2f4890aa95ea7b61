package com.welrira.p2p;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * A user's shortcut for one menu item (a row of tblMenuShortcuts). The accelerator key is the
 * code that MenuAccelerators stores: 0-11 are F1-F12, 12-23 Ctrl-F1-F12, 24-35 Shift-F1-F12 and
 * 36-47 Alt-F1-F12.
 */
public class MenuItemAccelerator
{
    /**
     * Ordered to match the four groups of twelve codes.
     */
    private static final int[] modifiers = { 0, InputEvent.CTRL_DOWN_MASK, InputEvent.SHIFT_DOWN_MASK, InputEvent.ALT_DOWN_MASK };

    private String menuName;
    private String menuItemName;
    private int    acceleratorKey;

    /**
     * menuItemPath is accepted but not kept.
     */
    public MenuItemAccelerator(String menuItemPath, String menuName, String menuItemName, int acceleratorKey)
    {
        this.menuName = menuName;
        this.menuItemName = menuItemName;
        this.acceleratorKey = acceleratorKey;
    }

    public String getMenuName()
    {
        return this.menuName;
    }

    public String getMenuItemName()
    {
        return this.menuItemName;
    }

    /**
     * The key stroke of the stored code, or null (no accelerator) for a code outside 0..47.
     */
    public KeyStroke getKeyStroke()
    {
        if (this.acceleratorKey < 0 || this.acceleratorKey > 47)
        {
            return null;
        }

        // The code modulo 12 picks the F key and the code divided by 12 picks the modifier. Code
        // 25 gives F2 with Shift, that is Shift-F2.
        return KeyStroke.getKeyStroke(KeyEvent.VK_F1 + this.acceleratorKey % 12, modifiers[this.acceleratorKey / 12]);
    }
}
