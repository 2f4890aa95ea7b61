/*
 * Runs the database jobs against one shared database that TestDatabase.open sets up before any
 * test. Statements go through DatabaseManager on "db_statement" and are committed or rolled back
 * on the "db" connection. A test that changes data or Params puts it back before it ends. Export,
 * clear down and import run in that order within one test, because import reads the zip that
 * export wrote. Each job runs through a fresh TestDatabase.Parent whose completed flag reports
 * success. The query helper returns a result set already on its first row, and count builds on it.
 */
package com.welrira.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrira.p2p.dataxfer.DataTable;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database jobs (set-up's create and load, export, clear down, import, check keys and new
 * keys) run through the program's own classes against PostgreSQL on this machine.
 */
public class DatabaseJobsTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        // Runs once for the class, so every test below sees the same data and connections.
        TestDatabase.open();
    }

    /**
     * Moves to the first row before returning, failing with the SQL text as the message when there
     * is none, so callers read columns directly.
     */
    private static ResultSet query(String sql) throws Exception
    {
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", sql);
        assertTrue(sql, resultSet.next());
        return resultSet;
    }

    private static long count(String table) throws Exception
    {
        // The table name is pasted into the SQL, so callers may append a where clause, as the
        // check on the Confirmed quote status does.
        return query("select count(*) from " + table).getLong(1);
    }

    @Test
    public void createdAndLoadedAtVersion21() throws Exception
    {
        // Every table that export, import and clear down walk exists.
        Vector<DataTable> tables = Params.getDataTables();
        // Only the select matters here; the counts are discarded.
        for (int i = 0; i < tables.size(); i++)
            count(tables.elementAt(i).getTableName());
        assertEquals(21, query("select Version from tblDatabaseVersion where ID = 1").getInt(1));
        // The version check that Application runs finds nothing to upgrade.
        DatabaseVersion.checkVersion();
        assertEquals(21, query("select Version from tblDatabaseVersion where ID = 1").getInt(1));
        assertEquals(1, count("tblSupplierQuoteStatus where Name = 'Confirmed'"));
        assertEquals(2, Params.amountDecimalPlaces);
        assertFalse(Params.securityEnabled);
    }

    @Test
    public void exportClearDownAndImport() throws Exception
    {
        // The values cover XML special characters (<, & and a quote), a date, a timestamp, a
        // decimal, an embedded newline and a null, so the round trip checks each; the row is
        // deleted at the end of the test.
        DatabaseManager.executeUpdate("db_statement", " insert into tblEvent (ID, ReferenceNumber, EventDate, AccessTime, TotalPriceIn, Notes, NumberOfGuests)"
                + " values (900, 'R<&\"1', DATE '2026-06-13', TIMESTAMP '2026-06-13 14:30:00', 1234.5, 'Line 1\nLine 2', NULL)");
        DatabaseManager.commit("db");
        // Taken before the clear down so the import can be checked to restore the same number of
        // rows.
        long occasions = count("tblOccasion");
        File xml = File.createTempFile("export", ".xml");
        // The zip sits beside the temporary XML, so export123.xml gives export123.zip.
        File zip = new File(xml.getPath().replace(".xml", ".zip"));

        TestDatabase.Parent parent = new TestDatabase.Parent();
        parent.run(new ExportDatabase(parent, xml, zip));
        // On success only the zip is left; the XML file is gone.
        assertTrue(parent.completed && zip.exists() && !xml.exists());

        parent = new TestDatabase.Parent();
        parent.run(new DeleteDatabase(parent));
        assertTrue(parent.completed);
        assertEquals(0, count("tblEvent"));
        assertEquals(0, count("tblOccasion"));
        // Clear down empties the data tables but keeps the one row of tblDatabaseVersion.
        assertEquals(1, count("tblDatabaseVersion"));

        parent = new TestDatabase.Parent();
        parent.run(new ImportDatabase(parent, zip));
        assertTrue(parent.completed);
        assertEquals(occasions, count("tblOccasion"));
        ResultSet resultSet = query("select ReferenceNumber, EventDate, AccessTime, TotalPriceIn, Notes, NumberOfGuests from tblEvent where ID = 900");
        // Each column is compared after the round trip: the special characters and the newline
        // come back unchanged and the null stays null.
        assertEquals("R<&\"1", resultSet.getString(1));
        assertEquals("2026-06-13", resultSet.getDate(2).toString());
        assertEquals("2026-06-13 14:30:00.0", resultSet.getTimestamp(3).toString());
        assertEquals(1234.5, resultSet.getDouble(4), 0.001);
        assertEquals("Line 1\nLine 2", resultSet.getString(5));
        assertNull(resultSet.getString(6));
        // The test row and the zip are removed so the shared database is left as it was found.
        DatabaseManager.executeUpdate("db_statement", " delete from tblEvent where ID = 900");
        DatabaseManager.commit("db");
        zip.delete();
    }

    @Test
    public void importOfAMissingFileIsReported() throws Exception
    {
        TestDatabase.Parent parent = new TestDatabase.Parent();
        try
        {
            parent.run(new ImportDatabase(parent, new File("no-such-export.zip")));
            // fail throws an AssertionError, which is not an Exception, so the catch below cannot
            // swallow it.
            fail("import of a missing file");
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
        }
    }

    @Test
    public void idGeneratorHandsOutConsecutiveKeys() throws Exception
    {
        // Each call moves the stored counter on by one: if first is 50, second is 51 and tblNextID
        // then holds 52.
        long first = IDGenerator.getID("tblOccasion", "ID");
        long second = IDGenerator.getID("tblOccasion", "ID");
        assertEquals(first + 1, second);
        // The keys handed out are above every key already in the table.
        assertTrue(first > query("select max(ID) from tblOccasion").getLong(1));
        assertEquals(second + 1, query("select NextID from tblNextID where TableName = 'tblOccasion' and FieldName = 'ID'").getLong(1));
        // A key with no tblNextID row starts after the table's highest key.
        DatabaseManager.executeUpdate("db_statement", " delete from tblNextID where TableName = 'tblStyle'");
        DatabaseManager.commit("db");
        // With no counter row, the next key is max(ID) + 1, so 7 when the highest style key is 6.
        assertEquals(query("select max(ID) from tblStyle").getLong(1) + 1, IDGenerator.getID("tblStyle", "ID"));
    }

    /**
     * The timeout stops the test if CheckKeys runs on without end.
     */
    @Test(timeout = 60000)
    public void checkKeysMovesNextIDPastTheHighestKey() throws Exception
    {
        // Resetting the counter to 1 gives CheckKeys something to move when the table holds keys.
        DatabaseManager.executeUpdate("db_statement", " update tblNextID set NextID = 1 where TableName = 'tblDressCode'");
        DatabaseManager.commit("db");
        // Constructing CheckKeys runs the check.
        new CheckKeys();
        assertEquals(query("select max(ID) from tblDressCode").getLong(1) + 1,
                query("select NextID from tblNextID where TableName = 'tblDressCode'").getLong(1));
    }

    @Test
    public void executeUpdateRethrowsAFailedStatement() throws Exception
    {
        try
        {
            // Row ID 1 already exists, so this insert breaks the key and must throw.
            DatabaseManager.executeUpdate("db_statement", " insert into tblDatabaseVersion (ID, Version) values (1, 21)");
            fail("a duplicate key was taken as saved");
        }
        catch (SQLException e)
        {
            // PostgreSQL aborts the transaction after a failed statement, so it is rolled back
            // before later tests use the connection.
            DatabaseManager.rollback("db");
        }
    }

    @Test
    public void exportRejectsAColumnTypeItDoesNotKnow() throws Exception
    {
        // Called before the alter table and again in finally before the column is dropped.
        endReads();
        // Adds a boolean column and one row holding a value in it, so the export meets that type.
        DatabaseManager.executeUpdate("db_statement", " alter table tblAddressLabel add Flag boolean");
        DatabaseManager.executeUpdate("db_statement", " insert into tblAddressLabel (ID, Flag) values (99, true)");
        DatabaseManager.commit("db");
        TestDatabase.Parent parent = new TestDatabase.Parent();
        File xml = File.createTempFile("export", ".xml");
        try
        {
            parent.run(new ExportDatabase(parent, xml));
            fail("a boolean column was exported");
        }
        catch (Exception e)
        {
            // The column appears as flag because PostgreSQL folds unquoted names to lower case.
            assertTrue(e.getMessage(), e.getMessage().contains("Table:tblAddressLabel Column:flag") && e.getMessage().contains("Unrecognised column type"));
        }
        finally
        {
            // Cleanup runs whether or not the export threw, so the table gets its original columns
            // back.
            endReads();
            DatabaseManager.executeUpdate("db_statement", " delete from tblAddressLabel where ID = 99");
            DatabaseManager.executeUpdate("db_statement", " alter table tblAddressLabel drop column Flag");
            DatabaseManager.commit("db");
            xml.delete();
        }
    }

    /**
     * Reads left open on the other connections would hold a table against a change to it.
     */
    private static void endReads() throws Exception
    {
        // Rolling back each of these connections ends whatever read it had open.
        String[] connections = {"db", "db2", "db3", "db4", "nextID_db", "synchronizeddb"};
        for (int i = 0; i < connections.length; i++)
            DatabaseManager.rollback(connections[i]);
    }

    @Test
    public void openDBConnectionsChecksTheDefinition() throws Exception
    {
        // Both values are saved so finally restores them even when an assertion fails.
        String name = Params.db_name, database = Params.database;
        try
        {
            Params.db_name = null;
            assertOpenFails("No database name found in the definition file");
            Params.db_name = name;
            Params.database = "ORACLE";
            assertOpenFails("Un-supported database type: ORACLE found in the definition file");
        }
        finally
        {
            Params.db_name = name;
            Params.database = database;
        }
    }

    @Test
    public void wizardChoiceKeepsItsDatabaseAfterAFailedConnection() throws Exception
    {
        // Only the port is changed; the server is saved as well and both are restored in finally.
        String server = Params.db_server, port = Params.db_port;
        try
        {
            Params.db_port = "1";
            DatabaseManager.OpenDBConnections(false);
            fail("connected to port 1");
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Connection to 127.0.0.1:1 refused"));
        }
        finally
        {
            Params.db_server = server;
            Params.db_port = port;
        }
        Swing.onEdt(new Swing.Body()
        {
            public void run() throws Exception
            {
                // The wizard's private combo is reached through Swing.field; selecting each of its
                // five entries shows which database type it writes to Params.database.
                JComboBox database = (JComboBox) Swing.field(new SetupWizard(new JFrame()), "database");
                String[] chosen = new String[5];
                for (int i = 0; i < chosen.length; i++)
                {
                    database.setSelectedIndex(i);
                    chosen[i] = Params.database;
                }
                assertEquals("[DERBY, MSACCESS, SQLSERVER, MYSQL, POSTGRESQL]", Arrays.toString(chosen));
                // Puts back the type the rest of the tests run against.
                Params.database = "POSTGRESQL";
            }
        });
    }

    private static void assertOpenFails(String message)
    {
        try
        {
            // Both outcomes fail the test: no exception, or one whose message differs from the
            // expected text.
            DatabaseManager.OpenDBConnections(false);
            fail(message);
        }
        catch (Exception e)
        {
            assertEquals(message, e.getMessage());
        }
    }
}
