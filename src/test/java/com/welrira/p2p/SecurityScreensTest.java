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
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Menu Access (the items a user type may use, read back by Params.setupMenuItemAccess and applied
 * to the menus by Navigation) and Logged On Users.
 */
public class SecurityScreensTest
{
    @BeforeClass
    public static void openDatabase() throws Exception
    {
        SetupLookupsTest.openDatabase();
    }

    /** Selects the node of a stored menu path ("Setup|Budgets") in the assignment tree. */
    private static void select(JTree tree, String menuItemPath)
    {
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
        for (java.awt.Component child : container.getComponents())
        {
            if (child instanceof JButton && text.equals(((JButton)child).getText()))
                return (JButton)child;
            if (child instanceof java.awt.Container && button((java.awt.Container)child, text) != null)
                return button((java.awt.Container)child, text);
        }
        return null;
    }

    private static boolean hasAccess(String menuName, String menuItemName)
    {
        for (MenuItemAccess access : Params.menuItemAccess)
            if (access.getMenuName().equals(menuName) && access.getMenuItemName().equals(menuItemName))
                return true;
        return false;
    }

    private static JMenuItem menuItem(JMenuBar menuBar, String menuName, String menuItemName)
    {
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
        SetupLookupsTest.update("insert into tblUserType (ID, Name) values (990101, 'Test access type')");

        SetupLookupsTest.onEdt(new SetupLookupsTest.Body()
        {
            public void run() throws Exception
            {
                MenuAccess screen = new MenuAccess();
                screen.init();
                SetupLookupsTest.find(screen, JComboBox.class).setSelectedItem("Test access type");

                // pick two items in the assignment tree, Budgets twice over, and Ok
                for (int pass = 0;pass < 2;pass++)
                {
                    screen.add();
                    JDialog dialog = null;
                    for (Window window : Window.getWindows())
                        if (window.isShowing() && window instanceof JDialog && ((JDialog)window).getTitle().endsWith("Menu Access Assignment"))
                            dialog = (JDialog)window;
                    JTree tree = SetupLookupsTest.find(dialog, JTree.class);
                    select(tree, "Setup|Budgets");
                    if (pass == 0)
                        select(tree, "Setup|Security|Menu access");
                    button(dialog.getContentPane(), "Ok").doClick();
                }
                JTable grid = SetupLookupsTest.find(screen, JTable.class);
                assertEquals(2, grid.getRowCount());
                assertTrue(screen.modified());
                screen.save();
                DatabaseManager.commit("db");
                assertFalse(screen.modified());

                String userID = Params.userID;
                int userTypeID = Params.userTypeID;
                try
                {
                    Params.userID = "LKACCESS";
                    Params.userTypeID = 990101;
                    Params.setupMenuItemAccess();
                    assertEquals(2, Params.menuItemAccess.size());
                    assertTrue(hasAccess("Setup", "Budgets"));
                    assertTrue(hasAccess("Security", "Menu access"));

                    // Navigation enables only those items for a user of the type
                    Params.navigation.createMenuBar();
                    assertTrue(menuItem(Params.navigation.getMenuBar(), "Setup", "Budgets").isEnabled());
                    assertFalse(menuItem(Params.navigation.getMenuBar(), "Setup", "Dress codes").isEnabled());

                    // delete one
                    grid.setRowSelectionInterval(SetupLookupsTest.rowOf(grid, 0, "Setup->Budgets"), SetupLookupsTest.rowOf(grid, 0, "Setup->Budgets"));
                    screen.delete();
                    DatabaseManager.commit("db");
                    Params.setupMenuItemAccess();
                    assertFalse(hasAccess("Setup", "Budgets"));
                    assertTrue(hasAccess("Security", "Menu access"));
                }
                finally
                {
                    Params.userID = userID;
                    Params.userTypeID = userTypeID;
                    Params.navigation.createMenuBar();
                    SetupLookupsTest.update("delete from tblMenuAccess where UserType = 990101");
                    SetupLookupsTest.update("delete from tblUserType where ID = 990101");
                }
            }
        });
    }

    @Test
    public void loggedOnUserIsDeleted() throws Exception
    {
        final Timestamp logon = new Timestamp(System.currentTimeMillis());
        SetupLookupsTest.update("insert into tblUser (UserID, UserName) values ('LKLOG1', 'Logged Tester')");
        SetupLookupsTest.update("insert into tblUserActivity (UserID, Logon) values ('LKLOG1', ?)", logon);
        SetupLookupsTest.update("insert into tblUserActivity (UserID, Logon) values ('LKLOG2', ?)", logon);

        SetupLookupsTest.onEdt(new SetupLookupsTest.Body()
        {
            public void run() throws Exception
            {
                LoggedOnUsers screen = new LoggedOnUsers();
                screen.init();
                JTable grid = SetupLookupsTest.find(screen, JTable.class);
                int row = SetupLookupsTest.rowOf(grid, 0, "LKLOG1");
                assertEquals("Logged Tester", grid.getValueAt(row, 1));
                assertFalse("".equals(grid.getValueAt(row, 2)));

                grid.setRowSelectionInterval(row, row);
                screen.delete();
                DatabaseManager.commit("db");

                screen.find();
                assertEquals(-1, SetupLookupsTest.rowOf(grid, 0, "LKLOG1"));
                assertTrue(SetupLookupsTest.rowOf(grid, 0, "LKLOG2") >= 0);

                SetupLookupsTest.update("delete from tblUserActivity where UserID in ('LKLOG1', 'LKLOG2')");
                SetupLookupsTest.update("delete from tblUser where UserID = 'LKLOG1'");
            }
        });
    }
}
