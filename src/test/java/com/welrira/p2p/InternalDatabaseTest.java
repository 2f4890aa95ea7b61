package com.welrira.p2p;

import static com.welrira.p2p.TestDatabase.row;
import static org.junit.Assert.assertEquals;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

/**
 * The Internal database (embedded Derby): created and loaded as the set-up wizard does, a dress
 * code saved through its screen, and read back after the database is shut down and opened again.
 */
public class InternalDatabaseTest
{
    @Test(timeout = 120000)
    public void createdLoadedAndASavedRecordReadBack() throws Exception
    {
        // Set before the navigation opens, so that the set-up wizard builds the embedded Derby
        // database rather than another type.
        TestDatabase.type = "DERBY";
        Swing.openNavigation();
        assertEquals("Apache Derby", DatabaseManager.db.getMetaData().getDatabaseProductName());
        assertEquals(1, ((Number)row("select count(*) from tblSupplierQuoteStatus where Name = ?", "Confirmed").elementAt(0)).intValue());
        Swing.saveDressCode("Derby tie");
        DatabaseManager.CloseDBConnections();
        // Derby reports a completed shutdown as an SQLException, so it is ignored. Reopening after
        // it makes the saved dress code come back from the stored database.
        try { DriverManager.getConnection("jdbc:derby:" + Params.db_name + ";shutdown=true"); } catch (SQLException shutDown) {}
        DatabaseManager.OpenDBConnections(false);
        assertEquals("Derby tie", row("select Name from tblDressCode where Name = ?", "Derby tie").elementAt(0));
    }
}
