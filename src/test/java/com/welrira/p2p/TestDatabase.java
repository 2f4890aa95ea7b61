package com.welrira.p2p;

import com.welrira.utils.Zip;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * The shared test database: once per JVM, open() drops and creates the PostgreSQL database
 * p2p_test (or the name in the system property p2p.testdb) on 127.0.0.1:5432 through the
 * program's own CreateDatabase (schema database.xml) and ImportDatabase (the reference data),
 * reads a definition file the way the program does, and leaves DatabaseManager's connections open.
 * With the type MYSQL, MSACCESS, DERBY or SQLSERVER (the system property p2p.testdbtype, or set
 * before open) the database is on MariaDB (user p2p), a new Access file in target/, the embedded
 * Derby database in the folder target/NAME-derby or the SQL Server stand-in's H2 file
 * target/NAME-sqlserver.mv.db instead.
 */
public class TestDatabase
{
    public static final String name = System.getProperty("p2p.testdb", "p2p_test");
    /**
     * Not final, unlike name, so a test can switch the type before open runs.
     */
    public static String type = System.getProperty("p2p.testdbtype", "POSTGRESQL");
    public static final File schemaFile = new File("src/main/resources/com/welrira/p2p/files/database.xml");
    public static final File referenceDataFile = new File("src/main/reference/ReferenceData.xml");

    /**
     * Guarded by the synchronized open, so the database is built only once per JVM even with
     * several callers.
     */
    private static boolean opened = false;

    /**
     * Stands in for the set-up wizard and the import dialog: the public methods that
     * CreateDatabase, ImportDatabase, ExportDatabase and DeleteDatabase call by reflection.
     */
    public static class Parent
    {
        public String error = null;
        public String message = null;
        public boolean completed = false;
        public boolean aborted = false;
        public long count = 0;

        public void setProgressLabel(String text) {}
        /**
         * The Integer and Long overloads together mean a job reporting progress with either type
         * finds a method to call.
         */
        public void setProgress(Integer count, Integer numberOf) { this.count = count.longValue(); }
        public void setProgress(Long count, Long numberOf) { this.count = count.longValue(); }
        public void processCompleted() { completed = true; }
        public void processAborted() { aborted = true; }
        public void createDatabaseException(String text, String title) { error = text; }
        public void createDatabaseMessage(String text, String title) { message = text; }
        public void importDatabaseException(String text, String title) { error = text; }
        public void importDatabaseMessage(String text, String title) { message = text; }
        public void exportDatabaseException(String text, String title) { error = text; }
        public void deleteDatabaseException(String text, String title) { error = text; }

        /**
         * Runs a job thread to its end and fails with the error it reported.
         */
        public Parent run(Thread job) throws Exception
        {
            job.start();
            job.join();
            // Only a reported error fails the run; message and aborted are left for the caller to
            // check.
            if (error != null)
                throw new Exception(error);
            return this;
        }
    }

    public static synchronized void open() throws Exception
    {
        if (opened)
            return;
        // The definition is read before the drop, because the Access branch of dropDatabase
        // connects with Params.db_username and db_password.
        setDefinition(name);
        dropDatabase(name);
        Parent parent = new Parent();
        parent.run(new CreateDatabase(parent, schemaFile.getPath()));
        // The reference data goes in only after CreateDatabase has built the schema.
        loadReferenceData();
        Params.readParameterDetails();
        // Set last, so a failure leaves it false and the next open starts again from the drop.
        opened = true;
    }

    /**
     * Writes a definition file for a PostgreSQL database on this machine and reads it through
     * Params.OpenDefinitionFile, which also sets the date formats for PostgreSQL.
     */
    public static void setDefinition(String databaseName) throws Exception
    {
        // Each call writes a new temporary file, which is removed when the JVM exits.
        File definition = File.createTempFile("p2p", ".def");
        definition.deleteOnExit();
        PrintWriter writer = new PrintWriter(definition);
        if (type.equals("MYSQL"))
            writer.println("Database\t= MYSQL\nDBServer\t= 127.0.0.1\nDBName\t\t= " + databaseName + "\nDBUsername\t= p2p\nDBPassword\t= p2p");
        else if (type.equals("MSACCESS"))
            writer.println("Database\t= MSACCESS\nDBName\t\t= " + accessFile(databaseName).getAbsolutePath());
        else if (type.equals("DERBY"))
            writer.println("Database\t= DERBY\nDBName\t\t= target/" + databaseName + "-derby");
        else if (type.equals("SQLSERVER"))
            writer.println("Database\t= SQLSERVER\nDBServer\t= 127.0.0.1\nDBName\t\t= target/" + databaseName + "-sqlserver\nDBUsername\t= sa\nDBPassword\t= p2p");
        else
        {
            writer.println("Database\t= POSTGRESQL");
            writer.println("DBServer\t= 127.0.0.1");
            writer.println("DBPort\t\t= 5432");
            writer.println("DBName\t\t= " + databaseName);
            writer.println("DBUsername\t= postgres");
            writer.println("DBPassword\t= postgres");
        }
        // Closed before the file is read, so the written lines are flushed to it.
        writer.close();
        Params.definitionFile = definition.getPath();
        Params.OpenDefinitionFile();
    }

    /**
     * Drops a database on the local server, closing the program's connections first.
     */
    public static void dropDatabase(String databaseName) throws Exception
    {
        // The program's connections are closed and db is cleared first, so nothing keeps using the
        // database that is dropped or deleted.
        DatabaseManager.CloseDBConnections();
        DatabaseManager.db = null;
        if (type.equals("MYSQL"))
        {
            Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1/?user=p2p&password=p2p");
            // The name is concatenated into the statement because JDBC cannot bind an identifier
            // as a parameter.
            con.createStatement().executeUpdate("drop database if exists `" + databaseName + "`");
            con.close();
            return;
        }
        if (type.equals("MSACCESS"))
        {
            // a new empty Access file, made by UCanAccess with the program's user (UCanAccess
            // keeps the file in memory for a while and then takes no other user)
            accessFile(databaseName).delete();
            // Opening this URL creates the file; the connection is closed at once.
            DriverManager.getConnection("jdbc:ucanaccess://" + accessFile(databaseName).getAbsolutePath() + ";newDatabaseVersion=V2000", Params.db_username, Params.db_password).close();
            return;
        }
        if (type.equals("DERBY"))
        {
            // A Derby shutdown reports through an SQLException even when it succeeds, so the
            // exception is ignored. The shutdown frees the folder so it can be deleted.
            try { DriverManager.getConnection("jdbc:derby:target/" + databaseName + "-derby;shutdown=true"); } catch (java.sql.SQLException shutDown) {}
            File folder = new File("target/" + databaseName + "-derby");
            if (folder.exists())
                java.nio.file.Files.walk(folder.toPath()).sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            return;
        }
        if (type.equals("SQLSERVER"))
        {
            new File("target/" + databaseName + "-sqlserver.mv.db").delete();
            return;
        }
        Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "postgres");
        // Issued from the postgres database, because the database in use on a connection cannot be
        // dropped. with (force) ends the other sessions on it.
        con.createStatement().executeUpdate("drop database if exists \"" + databaseName + "\" with (force)");
        con.close();
    }

    /**
     * The Access file of a test database, in the build's target folder.
     */
    public static File accessFile(String databaseName)
    {
        return new File("target", databaseName + ".mdb");
    }

    /**
     * Zips the reference data as the build does and loads it through ImportDatabase.
     */
    public static void loadReferenceData() throws Exception
    {
        // The file name includes the database name, so runs with different p2p.testdb values do
        // not share the zip.
        File zip = new File(System.getProperty("java.io.tmpdir"), "p2p_" + name + "_ReferenceData.zip");
        Zip.zipFiles(zip, new File[] {referenceDataFile}, false);
        Parent parent = new Parent();
        parent.run(new ImportDatabase(parent, zip));
        zip.delete();
    }

    /**
     * Runs an insert, update or delete with its values as parameters, in the open transaction.
     */
    public static void execute(String sql, Object... values) throws Exception
    {
        // Uses the shared db connection and does not commit; parameters are numbered from 1.
        PreparedStatement statement = DatabaseManager.db.prepareStatement(sql);
        for (int i = 0; i < values.length; i++)
            statement.setObject(i + 1, values[i]);
        statement.executeUpdate();
        statement.close();
    }

    /**
     * Runs an insert, update or delete with its values as parameters and commits it.
     */
    public static void update(String sql, Object... values) throws Exception
    {
        execute(sql, values);
        DatabaseManager.commit("db");
    }

    /**
     * The first row that a query with its values as parameters reads, or null.
     */
    public static Vector<Object> row(String sql, Object... values) throws Exception
    {
        PreparedStatement statement = DatabaseManager.db.prepareStatement(sql);
        for (int i = 0; i < values.length; i++)
            statement.setObject(i + 1, values[i]);
        ResultSet resultSet = statement.executeQuery();
        Vector<Object> row = null;
        // Only the first row is read. With no rows the result is null, which differs from a row of
        // nulls.
        if (resultSet.next())
        {
            row = new Vector<Object>();
            for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++)
                row.addElement(resultSet.getObject(i));
        }
        resultSet.close();
        statement.close();
        return row;
    }
}
