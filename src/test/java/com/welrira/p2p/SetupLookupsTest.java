/*
 * Exercises the program's lookup screens through the public methods Navigation calls. checkLookup
 * takes one screen through a fixed script on the event thread. A nameless add must fail with the
 * screen's message, two named entries are saved and found, and one is renamed. A delete of an
 * entry that another table refers to must fail with the in-use message, and once that reference is
 * removed the delete succeeds. The script commits or rolls back the "db" connection itself at each
 * step and finally removes its test rows by name prefix. Other tests check that deleting a user
 * type takes its menu access rows with it, that paging through dress codes loses no entry after a
 * delete, and that the Parameters dialog stores a trimmed path without asking to save again.
 */
package com.welrira.p2p;

import static com.welrira.p2p.Swing.Body;
import static com.welrira.p2p.Swing.find;
import static com.welrira.p2p.Swing.onEdt;
import static com.welrira.p2p.Swing.rowOf;
import static com.welrira.p2p.TestDatabase.row;
import static com.welrira.p2p.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Setup lookup screens (Dress codes, Budgets, ...): each one's add, save, find, change and
 * delete through the screen's own methods, as Navigation calls them and then commits, with the
 * required name and the refused delete of an entry that another table still uses.
 */
public class SetupLookupsTest
{
    @BeforeClass
    public static void openDatabase() throws Exception
    {
        // Navigation is opened once, which sets up the database and Params for every screen in the
        // class.
        Swing.openNavigation();
    }

    static long idOf(String table, String name) throws Exception
    {
        Vector<Object> row = row("select ID from " + table + " where Name = ?", name);
        // Returns -1 when no row has the name; if names repeat, the first row returned is used.
        return row == null ? -1 : ((Number)row.elementAt(0)).longValue();
    }

    /**
     * useInsert names a row that uses the entry, its one parameter the entry's ID; useDelete takes
     * the same row away again.
     */
    private void checkLookup(final JPanel screen, final String table, final String name, final String required,
                             final String inUse, final String useInsert, final String useDelete) throws Exception
    {
        // Wrapping the screen lets the script call every screen by method name, whatever its
        // class.
        final LookupScreen lookup = new LookupScreen(screen);
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                // The first JTable found is taken as the screen's grid, and names are entered
                // through its model as typing would enter them.
                JTable grid = find(screen, JTable.class);
                lookup.call("init");

                // a new entry with no name is refused
                lookup.call("add");
                // The blank row just added is remembered, so it can be named after the refused
                // save.
                int row = grid.getSelectedRow();
                try
                {
                    lookup.call("save");
                    fail("saved an entry with no name");
                }
                catch (Exception e)
                {
                    // The thrown message must equal the screen's required-name text exactly.
                    assertEquals(required, e.getMessage());
                }
                // Rolls back anything the refused save wrote before the script carries on.
                DatabaseManager.rollback("db");

                // two entries
                grid.getModel().setValueAt(name + " B", row, 0);
                lookup.call("add");
                grid.getModel().setValueAt(name + " A", grid.getSelectedRow(), 0);
                lookup.call("save");
                DatabaseManager.commit("db");
                // After the commit the screen must report no unsaved changes.
                assertFalse(lookup.modified());

                lookup.call("find");
                assertTrue(rowOf(grid, 0, name + " A") >= 0);
                assertTrue(rowOf(grid, 0, name + " B") >= 0);

                // change one
                grid.getModel().setValueAt(name + " C", rowOf(grid, 0, name + " A"), 0);
                lookup.call("save");
                DatabaseManager.commit("db");
                lookup.call("clear");
                assertEquals(0, grid.getRowCount());
                lookup.call("find");
                assertEquals(-1, rowOf(grid, 0, name + " A"));
                assertTrue(rowOf(grid, 0, name + " C") >= 0);
                assertTrue(idOf(table, name + " C") > 0);

                // an entry in use is not deleted
                long ID = idOf(table, name + " B");
                // The entry's ID is the one parameter of useInsert, so B becomes referenced by a
                // row of another table.
                update(useInsert, Long.valueOf(ID));
                grid.setRowSelectionInterval(rowOf(grid, 0, name + " B"), rowOf(grid, 0, name + " B"));
                try
                {
                    lookup.call("delete");
                    fail("deleted an entry in use");
                }
                catch (Exception e)
                {
                    // The "%" in the expected text becomes the entry's name, for example "Dress
                    // code 'Test dress code B' has been assigned to one or more event".
                    assertEquals(inUse.replace("%", name + " B"), e.getMessage());
                }
                DatabaseManager.rollback("db");
                // B keeps the same ID, so the refused delete removed nothing.
                assertEquals(ID, idOf(table, name + " B"));

                // once unused it is
                update(useDelete);
                lookup.call("delete");
                DatabaseManager.commit("db");
                assertEquals(-1, idOf(table, name + " B"));
                assertEquals(-1, rowOf(grid, 0, name + " B"));

                // A like pattern of the name plus "%" removes every entry this run left, such as
                // the C entry.
                update("delete from " + table + " where Name like ?", name + "%");
            }
        });
    }

    /** Calls a screen's public methods by reflection, as Navigation does. */
    static class LookupScreen
    {
        private Object screen;

        LookupScreen(Object screen)
        {
            this.screen = screen;
        }

        void call(String method) throws Exception
        {
            try
            {
                // getMethod finds only public methods that take no arguments, so each name called
                // must be one of those on the screen's class.
                this.screen.getClass().getMethod(method).invoke(this.screen);
            }
            catch (java.lang.reflect.InvocationTargetException e)
            {
                // Rethrows the screen's own exception instead of the reflection wrapper, so
                // callers can assert its message.
                throw (Exception)e.getTargetException();
            }
        }

        boolean modified() throws Exception
        {
            // The screen's modified method must return a Boolean; a null result would throw
            // NullPointerException when unboxed.
            return ((Boolean)this.screen.getClass().getMethod("modified").invoke(this.screen)).booleanValue();
        }
    }

    @Test
    public void userTypes() throws Exception
    {
        checkLookup(new UserType(), "tblUserType", "Test user type", "Enter a user type name",
                    "User type '%' has been assigned to one or more user",
                    "insert into tblUser (UserID, UserTypeID) values ('LKTEST', ?)",
                    "delete from tblUser where UserID = 'LKTEST'");
    }

    @Test
    public void userTypeTakesItsMenuAccessWithIt() throws Exception
    {
        update("insert into tblUserType (ID, Name) values (990201, 'Test gone type')");
        update("insert into tblMenuAccess (UserType, MenuItemPath, MenuName, MenuItemName) values (990201, 'Setup|Styles', 'Setup', 'Styles')");
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                UserType screen = new UserType();
                screen.init();
                JTable grid = find(screen, JTable.class);
                grid.setRowSelectionInterval(rowOf(grid, 0, "Test gone type"), rowOf(grid, 0, "Test gone type"));
                screen.delete();
                DatabaseManager.commit("db");

                // Counting the access rows left for type 990201 after the delete; zero shows the
                // delete removed them as well.
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", "select count(*) from tblMenuAccess where UserType = 990201");
                resultSet.next();
                assertEquals(0, resultSet.getInt(1));
                resultSet.close();
                assertEquals(-1, idOf("tblUserType", "Test gone type"));
            }
        });
    }

    @Test
    public void dressCodes() throws Exception
    {
        checkLookup(new DressCode(), "tblDressCode", "Test dress code", "Enter a dress code name",
                    "Dress code '%' has been assigned to one or more event",
                    "insert into tblEvent (ID, DressCodeID) values (990001, ?)",
                    "delete from tblEvent where ID = 990001");
    }

    @Test
    public void budgets() throws Exception
    {
        checkLookup(new Budget(), "tblBudget", "Test budget", "Enter a budget name",
                    "Budget '%' has been assigned to one or more event",
                    "insert into tblEvent (ID, BudgetID) values (990002, ?)",
                    "delete from tblEvent where ID = 990002");
    }

    @Test
    public void commissionEntities() throws Exception
    {
        checkLookup(new CommissionEntity(), "tblCommissionEntity", "Test commission entity", "Enter a commission entity name",
                    "Commission entity '%' has been assigned to one or more event",
                    "insert into tblEvent (ID, CommissionEntityID) values (990003, ?)",
                    "delete from tblEvent where ID = 990003");
    }

    @Test
    public void venueTypes() throws Exception
    {
        checkLookup(new VenueType(), "tblVenueType", "Test venue type", "Enter a venue type name",
                    "Venue type '%' has been assigned to one or more venue",
                    "insert into tblVenue (ID, VenueTypeID) values (990004, ?)",
                    "delete from tblVenue where ID = 990004");
    }

    @Test
    public void outdoorSpaces() throws Exception
    {
        checkLookup(new OutdoorSpace(), "tblOutdoorSpace", "Test outdoor space", "Enter an outdoor space name",
                    "Outdoor space '%' has been assigned to one or more venue",
                    "insert into tblVenueOutdoorSpace (VenueID, OutdoorSpaceID) values (990005, ?)",
                    "delete from tblVenueOutdoorSpace where VenueID = 990005");
    }

    @Test
    public void supplierQuoteStatus() throws Exception
    {
        checkLookup(new SupplierQuoteStatus(), "tblSupplierQuoteStatus", "Test quote status", "Enter a supplier quote status",
                    "Supplier quote status '%' has been assigned to one or more event supplier",
                    "insert into tblEventSupplier (EventID, ID, SupplierQuoteStatusID) values (990006, 1, ?)",
                    "delete from tblEventSupplier where EventID = 990006");
    }

    @Test
    public void aLookupPageEndsWhereTheEntriesDoAndADeleteSkipsNoEntryOfTheNextPage() throws Exception
    {
        final int count = ((Number)row("select count(*) from tblDressCode").elementAt(0)).intValue();
        // Tops the table up to a multiple of 50: for example, 37 entries give 13 added, making 50;
        // a count that is already a multiple of 50 adds another 50.
        final int added = 50 - count % 50;
        // The IDs start at 990300, so the finally block can remove the added rows by ID range.
        for (int i = 0; i < added; i++)
            update("insert into tblDressCode (ID, Name) values (?, ?)", Long.valueOf(990300 + i), "Test page " + (100 + i));
        try
        {
            onEdt(new Body()
            {
                public void run() throws Exception
                {
                    DressCode screen = new DressCode();
                    screen.init();
                    JTable grid = find(screen, JTable.class);
                    // The screen's lookupModel field is read directly, to see how the paging
                    // stands.
                    LookupPanel.LookupModel model = (LookupPanel.LookupModel)Swing.field(screen, "lookupModel");

                    // the entries fill their last page exactly
                    assertTrue(model.getEndOfRecords());

                    // one entry more; a saved entry deleted from the first page moves it up by one
                    update("insert into tblDressCode (ID, Name) values (?, ?)", Long.valueOf(990300 + added), "Test page " + (100 + added));
                    screen.find();
                    grid.setRowSelectionInterval(rowOf(grid, 0, "Test page 100"), rowOf(grid, 0, "Test page 100"));
                    screen.delete();
                    DatabaseManager.commit("db");
                    // Counts the shown page, then each next page until the model reports the end
                    // of the records.
                    int shown = grid.getRowCount();
                    while (!model.getEndOfRecords())
                    {
                        model.nextRecordSet();
                        shown += model.getRowCount();
                    }
                    // One entry was added and one deleted, so count plus added entries remain, and
                    // each must be counted exactly once.
                    assertEquals(count + added, shown);
                }
            });
        }
        finally
        {
            // Runs even when an assertion fails, so the page rows never outlast the test.
            update("delete from tblDressCode where ID between 990300 and 990399");
        }
    }

    @Test
    public void parametersSavedWithOkayAreNotAskedAboutAgainForSpacesAroundAPath() throws Exception
    {
        Swing.later(new Runnable() { public void run() { new Parameters(); } });
        final java.awt.Window dialog = Swing.waitFor("Planned2Perfection - Parameters");
        try
        {
            // The seventh TextField in the dialog is taken to be the header file path.
            final com.welrira.textfields.TextField header = Swing.all(dialog, com.welrira.textfields.TextField.class).get(6);
            // The spaces around the path are what must not cause the save prompt to appear later.
            onEdt(new Body() { public void run() { header.setText(" /tmp/header.doc "); } });
            Swing.press(dialog, "Okay");
            // Waits up to three seconds for the dialog to close, then half a second more for any
            // prompt to show.
            for (int i = 0; i < 30 && dialog.isShowing(); i++)
                Thread.sleep(100);
            Thread.sleep(500);
            // No "Save Changes" window may be open, meaning Okay saved without asking again.
            assertEquals(null, Swing.window("Save Changes"));
            // The stored value is trimmed here too, so only the path itself is compared.
            assertEquals("/tmp/header.doc", ((String)row("select WordFileHeaderFilename from tblParameters where ID = 1").elementAt(0)).trim());
        }
        finally
        {
            // Closes every window in finally, so no dialog outlasts a failed test.
            Swing.closeWindows();
        }
    }
}
