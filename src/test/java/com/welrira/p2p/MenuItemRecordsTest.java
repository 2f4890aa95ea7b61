/*
 * Checks how Params loads menu shortcuts and menu access from the database. Each test inserts rows
 * for two users or user types, sets Params.userID and Params.userTypeID, calls the matching setup
 * method and then inspects the resulting vectors. The rows are never committed. After each test
 * the "db" connection is rolled back and the logged-on user is reset, so no test sees another's
 * rows and they can run in any order.
 */
package com.welrira.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shortcut and access records that Params reads for the logged on user and Navigation puts on
 * the menu items.
 */
public class MenuItemRecordsTest
{
    /**
     * The database is opened once for the whole class, because each test cleans up by rollback
     * rather than by reopening it.
     */
    @BeforeClass
    public static void openDatabase() throws Exception
    {
        TestDatabase.open();
    }

    @After
    public void dropRows() throws Exception
    {
        DatabaseManager.rollback("db");
        // The Params fields are static, so without this reset the user of one test would carry
        // into the next.
        Params.userID = "";
        Params.userTypeID = 0;
    }

    @Test
    public void theUsersOwnShortcutsAreReadWithTheirKeys() throws Exception
    {
        String shortcut = "insert into tblMenuShortcuts (UserID, AcceleratorKey, MenuItemPath, MenuName, MenuItemName) values (?, ?, ?, ?, ?)";
        // ANN's path and names end in spaces, and the assertions below expect them trimmed; BOB's
        // row must be left out, since only the logged-on user's shortcuts are expected back.
        TestDatabase.execute(shortcut, "ANN", 14, "Events|Clients ", "Events ", "Clients ");
        TestDatabase.execute(shortcut, "BOB", 1, "Events|Events", "Events", "Events");
        Params.userID = "ANN";

        Params.setupMenuItemAccelerators();

        assertEquals(1, Params.menuItemAccelerators.size());
        MenuItemAccelerator accelerator = Params.menuItemAccelerators.elementAt(0);
        assertEquals("Events", accelerator.getMenuName());
        assertEquals("Clients", accelerator.getMenuItemName());
        // The stored key value 14 is expected to come back as this key stroke.
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.CTRL_DOWN_MASK), accelerator.getKeyStroke());
    }

    @Test
    public void theMenuItemsOfTheUsersTypeAreReadAsAccess() throws Exception
    {
        String access = "insert into tblMenuAccess (UserType, MenuItemPath, MenuName, MenuItemName) values (?, ?, ?, ?)";
        // Only type 7 matches the user type set below, so exactly one of the two access rows is
        // expected.
        TestDatabase.execute(access, 7, "Setup|Styles", "Setup", "Styles");
        TestDatabase.execute(access, 8, "Setup|Occasions", "Setup", "Occasions");
        Params.userID = "ANN";
        Params.userTypeID = 7;

        Params.setupMenuItemAccess();

        assertEquals(1, Params.menuItemAccess.size());
        assertEquals("Setup", Params.menuItemAccess.elementAt(0).getMenuName());
        assertEquals("Styles", Params.menuItemAccess.elementAt(0).getMenuItemName());
    }

    @Test
    public void noUserLoggedOnReadsNoShortcutsOrAccess() throws Exception
    {
        // A shortcut row with an empty user ID exists, yet the test expects an empty Params.userID
        // to read no shortcuts and no access at all.
        TestDatabase.execute("insert into tblMenuShortcuts (UserID, AcceleratorKey, MenuItemPath, MenuName, MenuItemName) values (?, ?, ?, ?, ?)", "", 2, "Events|Events", "Events", "Events");
        Params.userID = "";

        Params.setupMenuItemAccelerators();
        Params.setupMenuItemAccess();

        assertTrue(Params.menuItemAccelerators.isEmpty());
        assertTrue(Params.menuItemAccess.isEmpty());
    }
}
