/*
 * Stand-in for the JDBC-ODBC bridge, which left Java after version 7 (and the ODBC Access driver
 * is Windows-only): a JDBC driver for the URL jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=<file>
 * that opens the Access file named by DBQ through UCanAccess (jdbc:ucanaccess://<file>), which
 * reads and writes Access files in Java. It registers itself so that Class.forName loads it.
 */
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import net.ucanaccess.jdbc.UcanaccessDriver;

public class JdbcOdbcDriver implements Driver
{
    private static final String PREFIX = "jdbc:odbc:";

    private final Driver ucanaccess = new UcanaccessDriver();

    static
    {
        try
        {
            DriverManager.registerDriver(new JdbcOdbcDriver());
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
        // Unlike the real bridge, which hands the whole string to ODBC, this uses only the DBQ
        // file; a bare data source name throws.
        int start = url.toUpperCase().indexOf("DBQ=");
        if (start < 0)
            throw new SQLException("No DBQ=<file> in " + url);
        String file = url.substring(start + 4);
        if (file.indexOf(';') >= 0)
            file = file.substring(0, file.indexOf(';'));
        return ucanaccess.connect("jdbc:ucanaccess://" + file, info);
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return ucanaccess.getMajorVersion();
    }

    public int getMinorVersion()
    {
        return ucanaccess.getMinorVersion();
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
