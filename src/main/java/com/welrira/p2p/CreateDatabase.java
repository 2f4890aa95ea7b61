package com.welrira.p2p;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Creates the database named in Params and its tables and primary keys from the schema file
 * (database.xml, read by DatabaseParser), reporting to its parent (the set-up wizard) by
 * reflection: setProgressLabel, setProgress(Integer, Integer), processCompleted,
 * createDatabaseException and createDatabaseMessage.
 */
class CreateDatabase extends Thread
{
    /**
     * The parent is called only by reflection, through report, so any object with the named public
     * methods will do.
     */
    private Object parent;
    private String schemaPath;
    /**
     * Read between tables by createDatabase. Cancel clears it, so cancelling takes effect only
     * after the table being created is finished.
     */
    private boolean keepRunning = true;

    CreateDatabase(Object parent, String schemaPath)
    {
        this.parent = parent;
        this.schemaPath = schemaPath;
    }

    public void run()
    {
        try
        {
            createDatabase();
        }
        catch (Exception e)
        {
            // A failure ends the run here. Neither processCompleted nor the cancellation message
            // is sent after it.
            report("createDatabaseException", new Class[] {String.class, String.class}, new Object[] {e.getMessage(), "Create Database"});
            return;
        }
        // keepRunning is false only when cancel was called. The tables made before that stay,
        // because each was committed on its own.
        if (keepRunning)
            report("processCompleted", null, null);
        else
            report("createDatabaseMessage", new Class[] {String.class, String.class}, new Object[] {"The database creation has been cancelled", "Create Database"});
    }

    /**
     * Stops the creation after the table being created.
     */
    public void cancel()
    {
        this.keepRunning = false;
    }

    /**
     * A PostgreSQL database is made on the server first, through its default "postgres"
     * database, and a MySQL database through a connection without a database, when it does not
     * exist yet. The other types create it when they connect (Derby) or need it made beforehand.
     */
    static void createServerDatabase() throws Exception
    {
        if (Params.database.equalsIgnoreCase("MYSQL"))
        {
            Class.forName("com.mysql.jdbc.Driver");
            Connection con = DriverManager.getConnection("jdbc:mysql://" + Params.db_server + "/", Params.db_username, Params.db_password);
            try
            {
                // Backticks in the name are doubled so it stays one quoted identifier. "if not
                // exists" lets this run against a database that is already there.
                con.createStatement().executeUpdate("create database if not exists `" + Params.db_name.replace("`", "``") + "`");
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            finally
            {
                con.close();
            }
            return;
        }
        if (!Params.database.equalsIgnoreCase("POSTGRESQL"))
            return;
        Class.forName("org.postgresql.Driver");
        // This connects to the "postgres" database because the one named in Params may not exist
        // yet.
        Connection con = DriverManager.getConnection("jdbc:postgresql://" + Params.db_server + ":" + Params.db_port + "/postgres", Params.db_username, Params.db_password);
        try
        {
            PreparedStatement query = con.prepareStatement("select 0 from pg_database where datname = ?");
            query.setString(1, Params.db_name);
            ResultSet resultSet = query.executeQuery();
            // Any row means the database exists. PostgreSQL's create database has no "if not
            // exists", so the check comes first.
            boolean exists = resultSet.next();
            resultSet.close();
            query.close();
            // A database name cannot be a parameter, so it is quoted as an identifier.
            if (!exists)
                con.createStatement().executeUpdate("create database \"" + Params.db_name.replace("\"", "\"\"") + "\"");
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        finally
        {
            con.close();
        }
    }

    private void createDatabase() throws Exception
    {
        report("setProgressLabel", new Class[] {String.class}, new Object[] {"Reading the database definition ..."});
        DatabaseParser parser = new DatabaseParser(schemaPath);
        Vector tables = (Vector) parser.getDatabase().getObject("tables");
        if (tables == null)
            throw new Exception("No tables found in the database definition " + schemaPath);

        report("setProgressLabel", new Class[] {String.class}, new Object[] {"Creating the database " + Params.db_name + " ..."});
        // The server database must exist before OpenDBConnections connects to it.
        createServerDatabase();
        // Connections already open are reused.
        if (DatabaseManager.db == null)
            DatabaseManager.OpenDBConnections(true);

        for (int i = 0; i < tables.size() && keepRunning; i++)
        {
            GenericObject table = (GenericObject) tables.elementAt(i);
            report("setProgressLabel", new Class[] {String.class}, new Object[] {"Creating " + table.getString("description")});
            try
            {
                // Each table is committed by itself. A later failure rolls back only that table's
                // statement and leaves the earlier tables in place.
                DatabaseManager.executeUpdate("db_statement", createTableStatement(table));
                DatabaseManager.commit("db");
            }
            catch (SQLException ex)
            {
                try { DatabaseManager.rollback("db"); } catch (Exception e) {}
                throw new Exception("Table " + table.getString("name") + ": " + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // Reports done and total, e.g. 3 and 12 after the third of twelve tables.
            report("setProgress", new Class[] {Integer.class, Integer.class}, new Object[] {Integer.valueOf(i + 1), Integer.valueOf(tables.size())});
        }
    }

    /**
     * Builds "create table name (field type [not null], ..., constraint pk primary key (...))".
     */
    static String createTableStatement(GenericObject table) throws Exception
    {
        // The table and column names go in unquoted, exactly as the schema gives them.
        String statement = " create table " + table.getString("name") + " (";
        Vector fields = (Vector) table.getObject("fields");
        for (int i = 0; i < fields.size(); i++)
        {
            GenericObject field = (GenericObject) fields.elementAt(i);
            // Each field adds e.g. "Name varchar(50)". A size is used only by text fields.
            statement += (i > 0 ? ", " : "") + field.getString("name") + " " + columnType(field.getString("type"), field.getString("size"));
            // Only "false" makes a column not null; any other value leaves it nullable.
            if (field.getString("nullable").equalsIgnoreCase("false"))
                statement += " not null";
        }
        GenericObject primarykey = table.getGenericObject("primarykey");
        if (primarykey != null)
            statement += ", constraint " + primarykey.getString("name") + " primary key (" + primarykey.getString("fields") + ")";
        return statement + ")";
    }

    /**
     * The column types are the ones that ExportDatabase accepts: text (with a size it is a
     * varchar), integer, double, date and timestamp, in each database's own words.
     */
    static String columnType(String type, String size) throws Exception
    {
        String db = Params.database.toUpperCase();
        if (type.equalsIgnoreCase("text"))
        {
            // A text field with a size is varchar(size) except on Access. Size "50" gives
            // varchar(50), or text(50) on Access.
            if (!size.equals("") && !db.equals("MSACCESS"))
                return "varchar(" + size + ")";
            // Derby's long varchar can't be compared or sorted; its varchar holds nearly as much.
            if (db.equals("DERBY"))
                return "varchar(32672)";
            if (db.equals("MSACCESS"))
                return size.equals("") ? "memo" : "text(" + size + ")";
            if (db.equals("SQLSERVER"))
                return "varchar(max)";
            // The databases not named above get text.
            return "text";
        }
        // Access's integer holds 16 bits; its long holds what the other databases' integer does
        if (type.equalsIgnoreCase("integer"))
            return db.equals("MSACCESS") ? "long" : "integer";
        if (type.equalsIgnoreCase("double"))
            return db.equals("SQLSERVER") ? "float" : (db.equals("DERBY") || db.equals("MSACCESS") || db.equals("MYSQL") ? "double" : "double precision");
        if (type.equalsIgnoreCase("date"))
            return db.equals("SQLSERVER") || db.equals("MSACCESS") ? "datetime" : "date";
        if (type.equalsIgnoreCase("timestamp"))
            return db.equals("SQLSERVER") || db.equals("MSACCESS") || db.equals("MYSQL") ? "datetime" : "timestamp";
        // An unknown type stops the whole creation, at the table that holds it.
        throw new Exception("Unsupported column type " + type + " in the database definition");
    }

    /**
     * Calls a public method of the parent by name; a missing one only prints a stack trace.
     */
    private void report(String methodName, Class[] parameterTypes, Object[] arguments)
    {
        try
        {
            // getMethod finds only public methods, and the parameter types must match exactly:
            // Integer, not int. Null types find the method with no arguments.
            Method method = parent.getClass().getMethod(methodName, parameterTypes);
            method.invoke(parent, arguments);
        }
        catch (Exception e)
        {
            // A failing call to the parent is only printed. The creation goes on.
            e.printStackTrace();
        }
    }
}
