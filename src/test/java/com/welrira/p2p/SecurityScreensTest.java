/*
 * Tests the security screens: Menu Access grants, Logged On Users, deleting a user, enabling
 * security, reading the security parameter, and the logon dialog flow. Work on screens runs on the
 * event thread through Swing.onEdt. Modal dialogs opened from another thread are found with dialog
 * and filled and clicked with enter, so the test thread never blocks on them. Tests that change
 * Params fields or the menu bar restore them in finally blocks, and tests that insert rows under
 * fixed IDs delete them again, so the next test starts from the same state.
 */
package com.welrira.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.sql.Timestamp;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Menu Access (the items a user type may use, read back by Params.setupMenuItemAccess and applied
 * to the menus by Navigation), Logged On Users, enabling security and the logon.
 */
public class SecurityScreensTest
{
    @BeforeClass
    public static void openDatabase() throws Exception
    {
        // Runs once before all tests. Later tests read Params.navigation and its menu bar, which
        // this setup is relied on to create.
        Swing.openNavigation();
    }

    /** Selects the node of a stored menu path ("Setup|Budgets") in the assignment tree. */
    private static void select(JTree tree, String menuItemPath)
    {
        // The root's own name is skipped, so the path starts at i = 1; root → Setup → Budgets
        // gives "Setup|Budgets". Each match is added to the selection, so successive calls pick
        // several nodes.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
        for (Enumeration nodes = root.depthFirstEnumeration();nodes.hasMoreElements();)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
            Object[] path = node.getUserObjectPath();
            String nodePath = "";
            for (int i = 1;i < path.length;i++)
                nodePath += (i > 1 ? "|" : "") + path[i];
            if (nodePath.equals(menuItemPath))
                tree.addSelectionPath(new TreePath(node.getPath()));
        }
    }

    private static JButton button(java.awt.Container container, String text)
    {
        // Returns the first JButton with exactly this text, or null if there is none.
        for (JButton button : Swing.all(container, JButton.class))
            if (text.equals(button.getText()))
                return button;
        return null;
    }

    private static boolean hasAccess(String menuName, String menuItemName)
    {
        // True if any loaded access entry matches both the menu name and the item name.
        for (MenuItemAccess access : Params.menuItemAccess)
            if (access.getMenuName().equals(menuName) && access.getMenuItemName().equals(menuItemName))
                return true;
        return false;
    }

    private static JMenuItem menuItem(JMenuBar menuBar, String menuName, String menuItemName)
    {
        // Only the direct items of top-level menus are searched. getItem gives null for
        // separators, hence the null checks. A submenu such as Security is returned as its JMenu.
        for (int i = 0;i < menuBar.getMenuCount();i++)
        {
            JMenu menu = menuBar.getMenu(i);
            if (menu != null && menu.getText().equals(menuName))
                for (int j = 0;j < menu.getItemCount();j++)
                    if (menu.getItem(j) != null && menuItemName.equals(menu.getItem(j).getText()))
                        return menu.getItem(j);
        }
        return null;
    }

    @Test
    public void menuAccessIsReadBackAndApplied() throws Exception
    {
        // The fixed ID 990101 lets the finally block remove the type and its access rows.
        TestDatabase.update("insert into tblUserType (ID, Name) values (990101, 'Test access type')");

        Swing.onEdt(new Swing.Body()
        {
            public void run() throws Exception
            {
                MenuAccess screen = new MenuAccess();
                screen.init();
                Swing.find(screen, JComboBox.class).setSelectedItem("Test access type");

                // pick two items in the assignment tree, Budgets twice over, and Ok
                for (int pass = 0;pass < 2;pass++)
                {
                    // add opens the assignment dialog. It is found among the showing windows by
                    // its title suffix, and the last match is used.
                    screen.add();
                    JDialog dialog = null;
                    for (Window window : Window.getWindows())
                        if (window.isShowing() && window instanceof JDialog && ((JDialog)window).getTitle().endsWith("Menu Access Assignment"))
                            dialog = (JDialog)window;
                    JTree tree = Swing.find(dialog, JTree.class);
                    // Budgets is chosen on both passes, and the grid still ends with two rows. The
                    // second pass adds nothing new.
                    select(tree, "Setup|Budgets");
                    if (pass == 0)
                        select(tree, "Setup|Security|Menu access");
                    button(dialog.getContentPane(), "Ok").doClick();
                }
                JTable grid = Swing.find(screen, JTable.class);
                assertEquals(2, grid.getRowCount());
                // The screen counts as modified until save and commit.
                assertTrue(screen.modified());
                screen.save();
                DatabaseManager.commit("db");
                assertFalse(screen.modified());

                String userID = Params.userID;
                int userTypeID = Params.userTypeID;
                try
                {
                    Params.userID = "LKACCESS";
                    // Acts as a user of the new type, so setupMenuItemAccess loads that type's
                    // grants.
                    Params.userTypeID = 990101;
                    Params.setupMenuItemAccess();
                    assertEquals(2, Params.menuItemAccess.size());
                    assertTrue(hasAccess("Setup", "Budgets"));
                    // The tree path "Setup|Security|Menu access" is read back under the menu
                    // "Security", not "Setup".
                    assertTrue(hasAccess("Security", "Menu access"));

                    // Navigation enables only those items for a user of the type
                    Params.navigation.createMenuBar();
                    assertTrue(menuItem(Params.navigation.getMenuBar(), "Setup", "Budgets").isEnabled());
                    assertFalse(menuItem(Params.navigation.getMenuBar(), "Setup", "Dress codes").isEnabled());

                    // delete one
                    grid.setRowSelectionInterval(Swing.rowOf(grid, 0, "Setup->Budgets"), Swing.rowOf(grid, 0, "Setup->Budgets"));
                    screen.delete();
                    DatabaseManager.commit("db");
                    Params.setupMenuItemAccess();
                    assertFalse(hasAccess("Setup", "Budgets"));
                    assertTrue(hasAccess("Security", "Menu access"));
                }
                finally
                {
                    // Restoring the user and rebuilding the menu bar gives later tests the
                    // original access.
                    Params.userID = userID;
                    Params.userTypeID = userTypeID;
                    Params.navigation.createMenuBar();
                    TestDatabase.update("delete from tblMenuAccess where UserType = 990101");
                    TestDatabase.update("delete from tblUserType where ID = 990101");
                }
            }
        });
    }

    @Test
    public void loggedOnUserIsDeleted() throws Exception
    {
        final Timestamp logon = new Timestamp(System.currentTimeMillis());
        TestDatabase.update("insert into tblUser (UserID, UserName) values ('LKLOG1', 'Logged Tester')");
        TestDatabase.update("insert into tblUserActivity (UserID, Logon) values ('LKLOG1', ?)", logon);
        // LKLOG2 has activity but no tblUser row, and must survive the delete of LKLOG1.
        TestDatabase.update("insert into tblUserActivity (UserID, Logon) values ('LKLOG2', ?)", logon);

        Swing.onEdt(new Swing.Body()
        {
            public void run() throws Exception
            {
                LoggedOnUsers screen = new LoggedOnUsers();
                screen.init();
                JTable grid = Swing.find(screen, JTable.class);
                int row = Swing.rowOf(grid, 0, "LKLOG1");
                assertEquals("Logged Tester", grid.getValueAt(row, 1));
                // Column 2 must hold a value, filled from the logon time inserted above.
                assertFalse("".equals(grid.getValueAt(row, 2)));

                grid.setRowSelectionInterval(row, row);
                screen.delete();
                DatabaseManager.commit("db");

                screen.find();
                // rowOf gives -1 when no row holds the value.
                assertEquals(-1, Swing.rowOf(grid, 0, "LKLOG1"));
                assertTrue(Swing.rowOf(grid, 0, "LKLOG2") >= 0);

                TestDatabase.update("delete from tblUserActivity where UserID in ('LKLOG1', 'LKLOG2')");
                TestDatabase.update("delete from tblUser where UserID = 'LKLOG1'");
            }
        });
    }

    @Test
    public void deletedUserTakesItsVoipParametersAndMenuShortcutsWithIt() throws Exception
    {
        // The user has a VOIP row and a menu shortcut row, and deleting the user must remove both.
        TestDatabase.update("insert into tblUser (UserID, UserName, UserTypeID) values ('LKDEL1', 'Deleted Tester', 1)");
        TestDatabase.update("insert into tblUserVOIP (UserID, Account, Password) values ('LKDEL1', 'acct', 'secret')");
        TestDatabase.update("insert into tblMenuShortcuts (UserID, AcceleratorKey) values ('LKDEL1', 1)");

        Swing.onEdt(new Swing.Body()
        {
            public void run() throws Exception
            {
                UserDetails screen = new UserDetails();
                screen.init();
                JTable grid = Swing.find(screen, JTable.class);
                int row = Swing.rowOf(grid, 0, "LKDEL1");
                grid.setRowSelectionInterval(row, row);
                screen.delete();
                DatabaseManager.commit("db");
            }
        });
        assertEquals(null, TestDatabase.row("select 0 from tblUser where UserID = 'LKDEL1'"));
        assertEquals(null, TestDatabase.row("select 0 from tblUserVOIP where UserID = 'LKDEL1'"));
        assertEquals(null, TestDatabase.row("select 0 from tblMenuShortcuts where UserID = 'LKDEL1'"));
    }

    /** Waits for a visible dialog with the title, as the modal dialogs open on other threads. */
    private static JDialog dialog(String title) throws Exception
    {
        return (JDialog)Swing.waitFor(title);
    }

    /** Types the texts into the dialog's text fields in order and clicks the button. */
    private static void enter(final JDialog dialog, final String button, final String... texts) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // Fields are taken in component order, and only the first texts.length of them are
                // set.
                java.util.List<JTextComponent> fields = Swing.all(dialog.getContentPane(), JTextComponent.class);
                for (int i = 0;i < texts.length;i++)
                    fields.get(i).setText(texts[i]);
            }
        });
        final JButton b = button(dialog.getContentPane(), button);
        // The click is queued, not waited for, because it may open another modal dialog, which
        // would hold up a waiting thread.
        SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
    }

    @Test
    public void enablingSecurityWithNoUsersIsRefused() throws Exception
    {
        // the users are deleted only in the open transaction that the check reads through; the rollback brings them back
        java.sql.Statement statement = DatabaseManager.db.createStatement();
        // These run on DatabaseManager.db inside the open transaction, which the security check
        // reads through.
        statement.executeUpdate("delete from tblUserActivity");
        statement.executeUpdate("delete from tblUser");
        final String userID = Params.userID;
        try
        {
            // with security off the program runs as SYSTEM, who may use every menu item
            Params.userID = "SYSTEM";
            Swing.onEdt(new Swing.Body() { public void run() { Params.navigation.createMenuBar(); } });
            // Security is a submenu under Setup; its first item is the "Enable security" check
            // item.
            JMenu security = (JMenu)menuItem(Params.navigation.getMenuBar(), "Setup", "Security");
            final JMenuItem enable = security.getItem(0);
            assertEquals("Enable security", enable.getText());
            assertFalse(enable.isSelected());
            // Queued, since the error dialog is modal and the test thread must stay free to read
            // it.
            SwingUtilities.invokeLater(new Runnable() { public void run() { enable.doClick(); } });

            assertEquals("No users have been setup", Swing.message("Error"));
            // Lets the event thread finish handling the click before the check item's state is
            // read.
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
            assertFalse(enable.isSelected());
            assertFalse(Params.securityEnabled);
        }
        finally
        {
            // The rollback brings back the deleted users and activity rows.
            DatabaseManager.rollback("db");
            statement.close();
            Params.userID = userID;
            Swing.onEdt(new Swing.Body() { public void run() { Params.navigation.createMenuBar(); } });
        }
    }

    @Test
    public void securityIsOnWhenItsParameterCannotBeRead() throws Exception
    {
        java.sql.Statement statement = DatabaseManager.db_statement;
        // A statement closed before use replaces db_statement, so readParameterDetails cannot read
        // the parameter and must turn security on.
        DatabaseManager.db_statement = DatabaseManager.db.createStatement();
        DatabaseManager.db_statement.close();
        try
        {
            Params.securityEnabled = false;
            Params.readParameterDetails();
            assertTrue(Params.securityEnabled);
        }
        finally
        {
            DatabaseManager.db_statement = statement;
            Params.securityEnabled = false;
        }
    }

    @Test
    public void logonRefusesAWrongPasswordAndANewUserSetsOne() throws Exception
    {
        // The password is stored as the encrypted form of "PASSWORD", which starts the new-user
        // flow.
        TestDatabase.update("insert into tblUser (UserID, UserName, Password, UserTypeID) values ('LKLOGON', 'Logon Tester', ?, 2)",
                                new String(Logon.encryptPassword("PASSWORD")));
        final int[] result = {-1};
        // logonUser waits on modal dialogs, so it runs on its own thread. result starts at -1 and
        // is set when logonUser returns.
        Thread logon = new Thread()
        {
            public void run()
            {
                result[0] = new Logon(Params.frame).logonUser();
            }
        };
        // Saved because a successful logon changes these Params fields; the finally block puts
        // them back.
        String userID = Params.userID, userName = Params.userName, userType = Params.userType;
        int userTypeID = Params.userTypeID;
        try
        {
            logon.start();
            enter(dialog("Logon"), "Login", "LKLOGON", "WRONG");
            assertEquals("Invalid Password", Swing.message("Login Error"));

            // no new password: the user is not left signed on, so the next logon asks again
            enter(dialog("Logon"), "Login", "LKLOGON", "PASSWORD");
            assertEquals("Setup A New Password", Swing.message("New User"));
            enter(dialog("Change Password"), "Cancel");
            assertEquals("A New Password Must Be Setup", Swing.message("Login Error"));

            // the first logon with PASSWORD asks for a new one, which must be confirmed
            enter(dialog("Logon"), "Login", "LKLOGON", "PASSWORD");
            assertEquals("Setup A New Password", Swing.message("New User"));
            // Texts go to the three fields in order: old password, new password, confirmation.
            // Here the two new ones differ.
            enter(dialog("Change Password"), "Ok", "PASSWORD", "secret1", "secret2");
            assertEquals("The passwords do not match", Swing.message("Error"));
            enter(dialog("Change Password"), "Ok", "PASSWORD", "secret1", "secret1");
            // Waits up to ten seconds. A result of 1 is taken as a successful logon.
            logon.join(10000);
            assertEquals(1, result[0]);

            java.sql.ResultSet resultSet = DatabaseManager.executeQuery("db_statement",
                " select tblUser.Password, tblUserActivity.UserID from tblUser left join tblUserActivity on tblUserActivity.UserID = tblUser.UserID where tblUser.UserID = 'LKLOGON'");
            assertTrue(resultSet.next());
            // The stored password decrypts to the new one. It is compared in upper case, and the
            // activity row shows the user signed on.
            assertEquals("SECRET1", new String(Logon.decryptPassword(resultSet.getString(1).trim())).toUpperCase());
            assertEquals("LKLOGON", resultSet.getString(2).trim());
            resultSet.close();

            // signed on already: a second logon of a user who is not a Manager is refused
            logon = new Thread()
            {
                public void run()
                {
                    result[0] = new Logon(Params.frame).logonUser();
                }
            };
            logon.start();
            // The user has type ID 2 and already has an activity row, so this second logon is
            // refused. Exit then ends logonUser with 0.
            enter(dialog("Logon"), "Login", "LKLOGON", "secret1");
            assertEquals("User LKLOGON Is Already Logged On", Swing.message("Login Error"));
            enter(dialog("Logon"), "Exit");
            logon.join(10000);
            assertEquals(0, result[0]);
        }
        finally
        {
            Params.userID = userID;
            Params.userName = userName;
            Params.userType = userType;
            Params.userTypeID = userTypeID;
            // Removes the activity and user rows whether or not the test passed.
            TestDatabase.update("delete from tblUserActivity where UserID = 'LKLOGON'");
            TestDatabase.update("delete from tblUser where UserID = 'LKLOGON'");
        }
    }
}
