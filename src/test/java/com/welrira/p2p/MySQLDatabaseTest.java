package com.welrira.p2p;

import static com.welrira.p2p.TestDatabase.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The set-up wizard's create and load (CreateDatabase, then ImportDatabase of the reference data)
 * on MySQL, which runs here as MariaDB on 127.0.0.1 with the user p2p, and a dress code saved
 * through its screen and read back.
 */
public class MySQLDatabaseTest
{
    @Test
    public void createLoadSaveAndReadBack() throws Exception
    {
        // Set before the navigation opens, so that the wizard creates and loads the database on
        // MySQL.
        TestDatabase.type = "MYSQL";
        Swing.openNavigation();
        assertTrue(DatabaseManager.db.getMetaData().getURL().startsWith("jdbc:mysql://127.0.0.1/"));
        // The loaded reference data sets the database version.
        assertEquals(21, ((Number)row("select Version from tblDatabaseVersion where ID = 1").elementAt(0)).intValue());
        assertNotNull(row("select ID from tblSupplierQuoteStatus where Name = 'Confirmed'"));
        // Java's \\ saves one backslash in the name, which the query below must find.
        Swing.saveDressCode("Black tie \\ lounge suit");
        // A backslash in a quoted text is the character itself, as in the program's own SQL.
        assertNotNull(row("select ID from tblDressCode where Name = 'Black tie \\ lounge suit'"));
    }
}
