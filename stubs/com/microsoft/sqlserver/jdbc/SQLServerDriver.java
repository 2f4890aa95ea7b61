/*
 * Stand-in for Microsoft SQL Server and its JDBC driver (no SQL Server runs on these machines):
 * a JDBC driver for the URL jdbc:sqlserver://<server>;databaseName=<name> that opens the database
 * <name> as an H2 file in the working folder (<name>.mv.db), in H2's SQL Server compatibility mode,
 * with names, and texts as under SQL Server's default collation, compared without regard to case
 * (a search for "smi" finds "Smith", as the program expects). The server name is not
 * used; the user and password are the database's own (H2 makes the database, with them, on the
 * first connection). It registers itself so that Class.forName loads it.
 */
package com.microsoft.sqlserver.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver
{
    private static final String PREFIX = "jdbc:sqlserver://";

    private final Driver h2 = new org.h2.Driver();

    static
    {
        try
        {
            DriverManager.registerDriver(new SQLServerDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;
        int start = url.toLowerCase().indexOf(";databasename=");
        // Without databaseName this fails; the real driver uses the login's default database.
        if (start < 0)
            throw new SQLException("No databaseName=<name> in " + url);
        String name = url.substring(start + ";databaseName=".length());
        if (name.indexOf(';') >= 0)
            name = name.substring(0, name.indexOf(';'));
        return h2.connect("jdbc:h2:" + new File(name).getAbsolutePath() + ";MODE=MSSQLServer;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE", info);
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        // Lists no properties; the real driver describes those it accepts.
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return h2.getMajorVersion();
    }

    public int getMinorVersion()
    {
        return h2.getMinorVersion();
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
