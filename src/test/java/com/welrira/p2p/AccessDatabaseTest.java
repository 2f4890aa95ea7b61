package com.welrira.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import io.github.spannm.jackcess.Database;
import io.github.spannm.jackcess.DatabaseBuilder;
import io.github.spannm.jackcess.Row;

import org.junit.Test;

/**
 * The set-up wizard's create and load on a Microsoft Access file (the JDBC-ODBC bridge stand-in
 * handing on to UCanAccess): a dress code saved through its screen is read back from the file
 * after the program's connections are closed.
 */
public class AccessDatabaseTest
{
    @Test
    public void createLoadSaveAndReadBack() throws Exception
    {
        // Set before the navigation opens, so the program works on an Access file.
        TestDatabase.type = "MSACCESS";
        Swing.openNavigation();
        assertNotNull(TestDatabase.row("select ID from tblSupplierQuoteStatus where Name = 'Confirmed'"));
        Swing.saveDressCode("Access black tie");
        // Closed first, so what was saved is in the file before it is opened read-only below.
        DatabaseManager.CloseDBConnections();
        // read from the file itself
        Database file = new DatabaseBuilder(TestDatabase.accessFile(TestDatabase.name)).withReadOnly(true).open();
        int found = 0;
        // Counted rather than found, so a name saved twice fails as well as one not saved.
        for (Row row : file.getTable("tblDressCode"))
            found += "Access black tie".equals(row.get("Name")) ? 1 : 0;
        file.close();
        assertEquals(1, found);
    }
}
