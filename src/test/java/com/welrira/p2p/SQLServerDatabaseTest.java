package com.welrira.p2p;

import static com.welrira.p2p.TestDatabase.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The set-up wizard's create and load on Microsoft SQL Server (the driver's stand-in, an H2 file in
 * SQL Server mode): a dress code saved through its screen is read back after the program's
 * connections are closed and opened again, and the server's GETDATE() gives the current time.
 */
public class SQLServerDatabaseTest
{
    @Test(timeout = 120000)
    public void createLoadSaveAndReadBack() throws Exception
    {
        // The type has to be set before the wizard opens, so that the create and load go to the
        // SQL Server database file checked next.
        TestDatabase.type = "SQLSERVER";
        Swing.openNavigation();
        assertTrue(new File("target/" + TestDatabase.name + "-sqlserver.mv.db").exists());
        assertEquals(1, ((Number)row("select count(*) from tblSupplierQuoteStatus where Name = 'Confirmed'").elementAt(0)).intValue());
        Swing.saveDressCode("Lounge suit");
        // Closing and reopening makes the read back go through new connections.
        DatabaseManager.CloseDBConnections();
        DatabaseManager.OpenDBConnections(false);
        assertEquals("Lounge suit", row("select Name from tblDressCode where Name = ?", "Lounge suit").elementAt(0));
        // GETDATE() may differ from the local clock by under a minute.
        assertTrue(Math.abs(Params.getCurrentTime().getTimeInMillis() - System.currentTimeMillis()) < 60000);
    }
}
