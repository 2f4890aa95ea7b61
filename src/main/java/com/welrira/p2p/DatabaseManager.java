/*
 * Opens, holds and reopens a fixed set of six JDBC connections, each paired with one statement,
 * which the rest of the program shares through static fields. OpenDBConnections checks the
 * settings in Params and picks the driver class and URL for the database type. It then loads the
 * driver and opens every connection with auto-commit off through getDBConnection, and every
 * statement through getDBStatement, which for several database types also asks for uncommitted
 * (dirty) reads. Callers name a statement or connection by its field name as a string.
 * executeQuery, executeUpdate, commit and rollback resolve that name, check the connection, and on
 * a dropped connection run reStartDBConnections, which closes everything and reopens it after
 * asking the user. OpenDBConnections must have run before any of these calls.
 */
package com.welrira.p2p;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

public class DatabaseManager {

	/**
	 * getConnection maps the strings "db", "db2", "db3", "db4" and "nextID_db" to these fields, so
	 * renaming a field means changing that mapping too.
	 */
	public static Connection db;
	public static Connection db2;
	public static Connection db3;
	public static Connection db4;
	public static Connection nextID_db;

	/**
	 * Reachable from outside only by the name "synchronizeddb" through commit and rollback, and
	 * its statement only by "synchronizeddb_statement".
	 */
	private static Connection synchronizeddb;

	/**
	 * Each statement is created from the connection with the matching name. A reconnect assigns
	 * new objects to these fields, so code that kept an older reference still holds the closed
	 * one.
	 */
	public static Statement db_statement;
	public static Statement db_statement2;
	public static Statement db_statement3;
	public static Statement db_statement4;
	public static Statement nextID_db_statement;

	private static Statement synchronizeddb_statement;

	/**
	 * SQL Server reads SET LOCK_TIMEOUT in milliseconds, so 10000 makes a query wait at most 10
	 * seconds for a lock.
	 */
	public static final int lockTimeoutTime = 10000;

	/**
	 * Set while reStartDBConnections runs, so a second call during that time returns at once
	 * instead of opening another dialog.
	 */
	private static boolean reStartingDB = false;

	static {
		// Null marks an object not yet opened; CloseDBConnections and checkConnection test for it.
		db = null;
		db2 = null;
		db3 = null;
		db4 = null;
		nextID_db = null;
		synchronizeddb = null;
		db_statement = null;
		db_statement2 = null;
		db_statement3 = null;
		db_statement4 = null;
		nextID_db_statement = null;
		synchronizeddb_statement = null;
	}

	/**
	 * createDB only adds create=true for Derby, and for MySQL and PostgreSQL it runs
	 * CreateDatabase.createServerDatabase before any connection is opened; reconnects pass false.
	 */
	public static void OpenDBConnections(boolean createDB) throws Exception
	{
		if(Params.database == null)
		{
			throw new Exception("No database type found in the definition file");
		}
		// Both SQL Server and PostgreSQL need a server name, only PostgreSQL needs a port, and
		// every type needs a database name.
		if( Params.database.equalsIgnoreCase("SQLSERVER") || Params.database.equalsIgnoreCase("POSTGRESQL") )
		{
			if( Params.db_server == null )
			{
				throw new Exception("No server name found in the definition file");
			}
		}
		if( Params.database.equalsIgnoreCase("POSTGRESQL") )
		{
			if( Params.db_port == null )
			{
				throw new Exception("No port number found in the definition file");
			}
		}
		if( Params.db_name == null )
		{
			throw new Exception("No database name found in the definition file");
		}
		// Arrays.binarySearch needs a sorted array, so a sorted copy is searched and the shared
		// list keeps the wizard's order; the type is upper-cased because the search is
		// case-sensitive, so the list entries are expected in upper case.
		String[] sortedDatabases = Params.supportedDatabases.clone();
		Arrays.sort(sortedDatabases);
		if( Arrays.binarySearch(sortedDatabases, Params.database.toUpperCase()) < 0 )
		{
			throw new Exception("Un-supported database type: " + Params.database + " found in the definition file");
		}
		if( Params.database.equalsIgnoreCase("DERBY") )
		{
			Params.driver = "org.apache.derby.jdbc.EmbeddedDriver";
			// The embedded database is the folder db_name in the working folder.
			Params.db_url = "jdbc:derby:" + Params.db_name + ";user=APP;password=APP";
			// Derby's create=true makes the embedded database if it does not exist yet.
			if(createDB)
				Params.db_url += ";create=true";
		}
		else if( Params.database.equalsIgnoreCase("SQLSERVER") )
		{
			Params.driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			Params.db_url = "jdbc:sqlserver://" + Params.db_server + ";databaseName=" + Params.db_name;
		}
		else if( Params.database.equalsIgnoreCase("MSACCESS") )
		{
			Params.driver = "sun.jdbc.odbc.JdbcOdbcDriver";
			// Uses the JDBC-ODBC bridge; DBQ takes the path of the .mdb file, given here as
			// db_name.
			Params.db_url = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=" + Params.db_name;
		}
		else if( Params.database.equalsIgnoreCase("MYSQL") )
		{
			Params.driver = "com.mysql.jdbc.Driver";
			Params.db_url = "jdbc:mysql://" + Params.db_server + "/" + Params.db_name;
			if(createDB)
				CreateDatabase.createServerDatabase();
		}
		else if( Params.database.equalsIgnoreCase("POSTGRESQL") )
		{
			Params.driver = "org.postgresql.Driver";
			Params.db_url = "jdbc:postgresql://" + Params.db_server + ":" + Params.db_port + "/" + Params.db_name;
			if(createDB)
				CreateDatabase.createServerDatabase();
		}
		try
		{
			// Loading the class registers the driver with DriverManager. The six connections are
			// opened before any statement, and a failure part way leaves the ones opened so far in
			// their fields.
			Class.forName(Params.driver);
			db = getDBConnection();
			db2 = getDBConnection();
			db3 = getDBConnection();
			db4 = getDBConnection();
			nextID_db = getDBConnection();
			synchronizeddb = getDBConnection();
			db_statement = getDBStatement(db);
			db_statement2 = getDBStatement(db2);
			db_statement3 = getDBStatement(db3);
			db_statement4 = getDBStatement(db4);
			nextID_db_statement = getDBStatement(nextID_db);
			synchronizeddb_statement = getDBStatement(synchronizeddb);
			return;
		}
		catch( ClassNotFoundException e)
		{
			throw e;
		}
		catch(SQLException ex)
		{
			// The message takes the form "<message> [<SQL state>] Database error code:<vendor
			// code>".
			throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	}

	/**
	 * Statements are closed first, then each connection is rolled back and closed, so uncommitted
	 * work is discarded. The fields keep their closed objects, which checkConnection detects
	 * through isClosed. Any SQLException ends the method silently and leaves the remaining objects
	 * as they are.
	 */
	public static void CloseDBConnections()
	{
		try
		{
			if (db_statement != null)
				db_statement.close();
			if (db_statement2 != null)
				db_statement2.close();
			if (db_statement3 != null)
				db_statement3.close();
			if (db_statement4 != null)
				db_statement4.close();
			if (nextID_db_statement != null)
				nextID_db_statement.close();
			if (synchronizeddb_statement != null)
				synchronizeddb_statement.close();
			if (db != null)
			{
				db.rollback();
				db.close();
			}
			if (db2 != null)
			{
				db2.rollback();
				db2.close();
			}
			if (db3 != null)
			{
				db3.rollback();
				db3.close();
			}
			if (db4 != null)
			{
				db4.rollback();
				db4.close();
			}
			if (nextID_db != null)
			{
				nextID_db.rollback();
				nextID_db.close();
			}
			if (synchronizeddb != null)
			{
				synchronizeddb.rollback();
				synchronizeddb.close();
			}
		}
		catch(SQLException ignore) {}
	}
	
	private static void reStartDBConnections() throws Exception
	{
		if(reStartingDB)
			return;
		reStartingDB = true;
		// Only Cancel exits. OK, or closing the dialog, goes on to reconnect.
		int option = JOptionPane.showConfirmDialog(Params.frame, 
				"The database connections are closed, please check your internet connection.\nPress Ok to retry or Cancel to close", "Database Connections Closed", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
		if(option == JOptionPane.CANCEL_OPTION)
			Params.navigation.AppExit(false);
		System.out.println("Re-connecting to the database");
		Params.navigation.statusMessage.setText(" Re-connecting to the database ...");
		// CloseDBConnections handles SQLException itself; this catch takes anything else.
		try {CloseDBConnections();} catch(Exception ignore) {}
		// Each failed attempt sleeps one second. After the fifth failure the user is asked again,
		// and OK resets the count to 0 for five more tries, so one round lasts about five seconds
		// plus connect time.
		int attempt = 0;
		TimeUnit time = TimeUnit.SECONDS;
		while(true)
		{
			attempt++;
			System.out.println("Attempt to re-connect: " + attempt);
			try
			{
				// Passing false keeps Derby from being asked to create the database and skips
				// CreateDatabase.
				OpenDBConnections(false);
				Params.navigation.statusMessage.setText("");
				reStartingDB = false;
				break;
			}
			catch(Exception e)
			{
				if(attempt == 5)
				{
					option = JOptionPane.showConfirmDialog(Params.frame, 
							"The database connections are closed and can't be re-opened, please check your internet connection.\nPress Ok to retry or Cancel to close", "Database Connections Closed", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
					if(option == JOptionPane.OK_OPTION)
						attempt = 0;
					else
						Params.navigation.AppExit(false);
				}
				// The sleep can throw InterruptedException, which leaves the method.
				time.sleep(1);
			}
		} // end while true
		JOptionPane.showMessageDialog(Params.frame, "Database connections re-established", "Database Connections Re-Opened", JOptionPane.WARNING_MESSAGE);
	}
	
	public static Connection getDBConnection() throws Exception
	{
		Connection con = null;
		try
		{
			// The MySQL URL carries the user and password as query parameters; the other drivers
			// take them as arguments. MySQL reads a backslash in a quoted text as an escape unless
			// its session is in NO_BACKSLASH_ESCAPES mode, set at connect so the driver knows it.
			if( Params.database.equalsIgnoreCase("MYSQL") )
				con = DriverManager.getConnection(Params.db_url + "?user="+ Params.db_username + "&password=" + Params.db_password + "&sessionVariables=sql_mode=CONCAT(@@sql_mode,',NO_BACKSLASH_ESCAPES')");
			else
				con = DriverManager.getConnection(Params.db_url, Params.db_username, Params.db_password);
			// With auto-commit off, every change waits for commit or rollback by connection name.
			// A reconnect rolls back whatever is still pending.
			con.setAutoCommit(false);
			return con;
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	}
	
	/**
	 * The isolation is set once, on the new statement's own connection. MS Access gets no setting.
	 */
	public static Statement getDBStatement(Connection con) throws Exception
	{
		Statement statement = null;
		try {
			statement = con.createStatement();
			if( Params.database.equalsIgnoreCase("SQLSERVER") )
			{
				statement.execute("SET LOCK_TIMEOUT "+lockTimeoutTime);
				statement.execute("SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
				// setQueryTimeout takes seconds, so 600 allows 10 minutes per SQL Server query.
				statement.setQueryTimeout(600);
			}
			if( Params.database.equalsIgnoreCase("INFORMIX") )
				statement.execute("set isolation to dirty read");
			if( Params.database.equalsIgnoreCase("DERBY") )
				statement.execute("set current isolation dirty read");
			if( Params.database.equalsIgnoreCase("POSTGRESQL") )
				statement.execute("SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
			// MySQL keeps a level set without SESSION for the next transaction only.
			if( Params.database.equalsIgnoreCase("MYSQL") )
				statement.execute("SET SESSION TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
			return statement;
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	}

	/**
	 * statementName must equal one of the six statement field names exactly; any other name
	 * resolves to null. Errors are sorted by the start of their message.
	 */
	public static ResultSet executeQuery(String statementName, String query) throws SQLException, Exception
	{
		ResultSet resultset = null;
		try
		{
			// The statement is looked up again after checkConnection because a reconnect puts new
			// statements in the fields.
			checkConnection(getStatement(statementName));
			resultset = getStatement(statementName).executeQuery(query);
		}
		catch (SQLException ex)
		{
			if(ex.getMessage().startsWith("Connection reset by peer") || ex.getMessage().startsWith("The connection is closed")) 
			{
				System.out.println("Could not connect to the database: " + ex.getMessage());
				reStartDBConnections();
				resultset = getStatement(statementName).executeQuery(query);
			}
			else if(ex.getMessage().startsWith("Read timed out"))
			{
				System.out.println("Could not connect to the database: " + ex.getMessage() + ", re-trying");
				try
				{
					checkConnection(getStatement(statementName));
					resultset = getStatement(statementName).executeQuery(query);
				}
				catch (SQLException ex2)
				{
					if(ex2.getMessage().startsWith("Connection reset by peer") || ex2.getMessage().startsWith("The connection is closed") || ex2.getMessage().startsWith("Read timed out"))
					{
						System.out.println("Could not connect to the database: " + ex2.getMessage());
						reStartDBConnections();
						resultset = getStatement(statementName).executeQuery(query);
					}
					else
						throw ex2;
				}
			}
			else
				throw ex;
		}
		return resultset;
	}
	
	/**
	 * Unlike executeQuery there is no branch for "Read timed out", so a timed-out update is
	 * rethrown.
	 */
	public static void executeUpdate(String statementName, String update) throws SQLException, Exception
	{
		try
		{
			checkConnection(getStatement(statementName));
			getStatement(statementName).executeUpdate(update);
		}
		catch (SQLException ex)
		{
			// Only a dropped connection is retried, once, after a reconnect; any other error is
			// rethrown.
			if(ex.getMessage().startsWith("Connection reset by peer") || ex.getMessage().startsWith("The connection is closed")) 
			{
				System.out.println("Could not connect to the database: " + ex.getMessage());
				// The reconnect rolled back earlier uncommitted work on this connection, so the
				// retried update runs alone in a fresh transaction.
				reStartDBConnections();
				getStatement(statementName).executeUpdate(update);
			}
			else
				throw ex;
		}
	}
	
	/**
	 * Takes a connection name such as "db", not a statement name. If checkConnection reconnects,
	 * the commit goes to a new connection with nothing pending.
	 */
	public static void commit(String connectionName) throws SQLException, Exception
	{
		checkConnection(getConnection(connectionName));
		getConnection(connectionName).commit();
	}
	
	public static void rollback(String connectionName) throws SQLException, Exception
	{
		checkConnection(getConnection(connectionName));
		getConnection(connectionName).rollback();
	}
	
	
	/**
	 * A null statement counts as closed; otherwise the check falls through to its connection.
	 */
	private static void checkConnection(Statement statement) throws Exception
	{
		if(statement == null)
		{
			System.out.println("Database statement has been closed");
			reStartDBConnections();
		}
		else
			checkConnection(statement.getConnection()); 
	}

	private static void checkConnection(Connection connection) throws Exception
	{
		// isClosed reports only a closed connection, not whether the server is still reachable, so
		// a dropped link is caught later by the message checks in executeQuery and executeUpdate.
		if(connection == null || connection.isClosed())
		{
			System.out.println("Database connection has been closed");
			reStartDBConnections();
		}
	}
	
	/**
	 * Returns the current field value, so calls after a reconnect get the new statement; the match
	 * is case-sensitive.
	 */
	private static Statement getStatement(String statementName)
	{
		Statement statement = null;
		if(statementName.equals("db_statement"))
			statement = db_statement;
		else if(statementName.equals("db_statement2"))
			statement = db_statement2;
		else if(statementName.equals("db_statement3"))
			statement = db_statement3;
		else if(statementName.equals("db_statement4"))
			statement = db_statement4;
		else if(statementName.equals("nextID_db_statement"))
			statement = nextID_db_statement;
		else if(statementName.equals("synchronizeddb_statement"))
			statement = synchronizeddb_statement;
		return statement;
	}
	
	/**
	 * Same case-sensitive lookup as getStatement, over the six connection fields.
	 */
	private static Connection getConnection(String connectionName)
	{
		Connection connection = null;
		if(connectionName.equals("db"))
			connection = db;
		else if(connectionName.equals("db2"))
			connection = db2;
		else if(connectionName.equals("db3"))
			connection = db3;
		else if(connectionName.equals("db4"))
			connection = db4;
		else if(connectionName.equals("nextID_db"))
			connection = nextID_db;
		else if(connectionName.equals("synchronizeddb"))
			connection = synchronizeddb;
		return connection;
	}
	
}
