/*
 * Loads an export file into the open database on its own thread. The zip's first entry is parsed
 * twice with SAX. The first pass only counts rec elements so progress can be shown as a fraction.
 * The second inserts each rec as a row, committing whenever the table changes and once more at the
 * end. Progress, completion, cancellation and errors go to the parent through report. On error or
 * cancel, run rolls back what the current table has not yet committed.
 */
package com.welrira.p2p;

import com.welrira.p2p.dataxfer.DataTable;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads a file that ExportDatabase wrote (a zip holding one XML file of rec elements, each with
 * key and fld elements giving a column's name, type code and value) into the open database, one
 * row per rec, committing table by table. Reports to its parent (ImportDatabaseDialog or the set-up
 * wizard) by reflection: setProgressLabel, setProgress(Long, Long), processCompleted,
 * processAborted and importDatabaseException.
 */
class ImportDatabase extends Thread
{
    /**
     * Any object will do; report finds its public methods by name and parameter types at run time.
     */
    private Object parent;
    private File importFile;
    private boolean keepRunning = true;
    /**
     * Total rec count from the counting pass, against which recordCount is shown as progress, for
     * example 250 of 1000.
     */
    private long numberOfRecords = 0;
    private long recordCount = 0;
    private LightDateField columnValueDate = new LightDateField();
    private LightDateTimeField columnValueDateTime = new LightDateTimeField();

    ImportDatabase(Object parent, File importFile)
    {
        this.parent = parent;
        this.importFile = importFile;
        // The format codes are passed to the fields as they stand; setValue uses these fields to
        // read date and date-time values of the file.
        this.columnValueDate.setDisplayFormat((byte) 5);
        this.columnValueDateTime.setDisplayFormat((byte) 11);
    }

    public void run()
    {
        try
        {
            report("setProgressLabel", new Class[] {String.class}, new Object[] {"Preparing ..."});
            importFile();
        }
        catch (Exception e)
        {
            // Only the uncommitted rows of the table being loaded are undone. Tables committed by
            // endTable stay in the database.
            try { DatabaseManager.rollback("db"); } catch (Exception rx) {}
            report("importDatabaseException", new Class[] {String.class, String.class}, new Object[] {e.getMessage(), Params.productName + " - Import Database"});
            return;
        }
        // keepRunning is false here only after cancel, whose SAXException parse swallowed.
        if (keepRunning)
            report("processCompleted", null, null);
        else
        {
            try { DatabaseManager.rollback("db"); } catch (Exception rx) {}
            report("processAborted", null, null);
        }
    }

    /**
     * Stops the import after the current row; the rows of the table being loaded are rolled
     * back, the tables already loaded stay.
     */
    public void cancel()
    {
        this.keepRunning = false;
    }

    private void importFile() throws Exception
    {
        if (!importFile.exists())
            throw new Exception("The import file " + importFile.getPath() + " does not exist");
        ZipFile zipFile = new ZipFile(importFile);
        try
        {
            // Only the first entry of the zip is read. An empty zip makes nextElement throw, which
            // run reports as an error.
            ZipEntry entry = zipFile.entries().nextElement();
            // The first pass only counts the rows, for the progress bar.
            RecordHandler handler = new RecordHandler(false);
            // Each pass opens a fresh stream on the same entry, and parse closes it.
            parse(zipFile.getInputStream(entry), handler);
            numberOfRecords = handler.count;
            handler = new RecordHandler(true);
            parse(zipFile.getInputStream(entry), handler);
            // No table change follows the last rec, so its table is committed here. After a
            // cancel, endTable skips the commit and run rolls it back.
            handler.endTable();
        }
        finally
        {
            zipFile.close();
        }
    }

    private void parse(InputStream input, RecordHandler handler) throws Exception
    {
        try
        {
            // The handler does the work in its element callbacks. Errors there reach this point
            // wrapped in a SAXException.
            SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
        }
        catch (SAXException e)
        {
            // A cancel stops the parse by throwing; anything else is an error in the file.
            if (keepRunning)
                throw new Exception((e.getException() != null ? e.getException() : e).getMessage());
        }
        finally
        {
            input.close();
        }
    }

    /**
     * Inserts one row with its values as parameters. The names come from the file and are
     * checked against the known table list before use.
     */
    private void insertRecord(String tableName, Vector<String[]> columns) throws Exception
    {
        // For columns ID and Name, the loops build insert into tblX (ID, Name) values (?, ?), with
        // one placeholder per column filled by setValue.
        String names = "", values = "";
        for (int i = 0; i < columns.size(); i++)
        {
            String name = columns.elementAt(i)[0];
            if (!name.matches("\\w+"))
                throw new Exception("Invalid column name " + name + " in table " + tableName);
            names += (i > 0 ? ", " : "") + name;
            values += (i > 0 ? ", " : "") + "?";
        }
        PreparedStatement insert = DatabaseManager.db.prepareStatement(" insert into " + tableName + " (" + names + ") values (" + values + ")");
        try
        {
            for (int i = 0; i < columns.size(); i++)
            {
                String[] column = columns.elementAt(i);
                // Parameter indices are 1-based, hence i + 1. The table-qualified column name is
                // passed only for error messages.
                setValue(insert, i + 1, column[1], column[2], tableName + "." + column[0]);
            }
            insert.executeUpdate();
        }
        catch (SQLException ex)
        {
            throw new Exception("Table:" + tableName + "\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        finally
        {
            insert.close();
        }
    }

    /**
     * Type codes as ExportDatabase writes them (Params.DataType_...): 0 integer, 1 long, 2 text,
     * 3 double, 4 date, 5 date-time. The text NULL is an SQL null.
     */
    private void setValue(PreparedStatement insert, int index, String type, String value, String column) throws Exception
    {
        // A missing val attribute and the literal text NULL both become an SQL null.
        boolean isNull = value == null || value.equals("NULL");
        try
        {
            if (type.equals(Params.DataType_INTEGER))
            {
                if (isNull) insert.setNull(index, Types.INTEGER); else insert.setInt(index, Integer.parseInt(value));
            }
            else if (type.equals(Params.DataType_LONG))
            {
                if (isNull) insert.setNull(index, Types.BIGINT); else insert.setLong(index, Long.parseLong(value));
            }
            else if (type.equals(Params.DataType_STRING))
            {
                if (isNull) insert.setNull(index, Types.VARCHAR); else insert.setString(index, value);
            }
            else if (type.equals(Params.DataType_DOUBLE))
            {
                if (isNull) insert.setNull(index, Types.DOUBLE); else insert.setDouble(index, Double.parseDouble(value));
            }
            else if (type.equals(Params.DataType_DATE))
            {
                // A null value is passed as an empty string. When the field then yields no date,
                // the parameter is set to SQL null.
                columnValueDate.setDate(isNull ? "" : value);
                if (columnValueDate.getDate() == null) insert.setNull(index, Types.DATE);
                else insert.setDate(index, new java.sql.Date(columnValueDate.getDate().getTimeInMillis()));
            }
            else if (type.equals(Params.DataType_DATETIME))
            {
                columnValueDateTime.setDateTime(isNull ? "" : value);
                if (columnValueDateTime.getDateTime() == null) insert.setNull(index, Types.TIMESTAMP);
                else insert.setTimestamp(index, new java.sql.Timestamp(columnValueDateTime.getDateTime().getTimeInMillis()));
            }
            else
                throw new Exception("Unrecognised column type [" + type + "]");
        }
        catch (NumberFormatException e)
        {
            throw new Exception("Column:" + column + " invalid value " + value);
        }
    }

    /**
     * Reads the rec elements; with insert false it only counts them.
     */
    private class RecordHandler extends DefaultHandler
    {
        private boolean insert;
        private long count = 0;
        /**
         * tableName is the table of the rec being read. currentTable is the one whose rows are
         * inserted but not yet committed, null before the first insert.
         */
        private String tableName = null;
        private String currentTable = null;
        private Vector<String[]> columns = new Vector<String[]>();
        /**
         * Lower-cased table names, kept parallel to descriptions, so one indexOf gives both the
         * check and the label.
         */
        private Vector<String> knownTables = new Vector<String>();
        private Vector<String> descriptions = new Vector<String>();

        RecordHandler(boolean insert)
        {
            this.insert = insert;
            Vector<DataTable> tables = Params.getDataTables();
            for (int i = 0; i < tables.size(); i++)
            {
                knownTables.addElement(tables.elementAt(i).getTableName().toLowerCase());
                descriptions.addElement(tables.elementAt(i).getTableDescription());
            }
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            if (qName.equals("rec"))
            {
                tableName = attributes.getValue("tbl");
                // The same vector is reused for every rec, so it is emptied at each rec start.
                columns.removeAllElements();
            }
            else if (qName.equals("key") || qName.equals("fld"))
                columns.addElement(new String[] {attributes.getValue("nam"), attributes.getValue("typ"), attributes.getValue("val")});
        }

        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            if (!qName.equals("rec"))
                return;
            // Counted in both passes, so the first pass's total matches the rows the second pass
            // inserts.
            count++;
            if (!insert)
                return;
            try
            {
                if (!tableName.equals(currentTable))
                {
                    // The previous table is committed before switching. Rows of one table split by
                    // another table are therefore committed in separate batches.
                    endTable();
                    // The lookup ignores case, and an unknown name stops the import before any of
                    // its rows are inserted.
                    int table = knownTables.indexOf(tableName.toLowerCase());
                    if (table < 0)
                        throw new Exception("Unknown table " + tableName + " in the import file");
                    currentTable = tableName;
                    report("setProgressLabel", new Class[] {String.class}, new Object[] {"Importing " + descriptions.elementAt(table)});
                }
                insertRecord(tableName, columns);
                recordCount++;
                // The parent's setProgress must declare Long parameters, not long, because
                // getMethod matches the classes exactly.
                report("setProgress", new Class[] {Long.class, Long.class}, new Object[] {Long.valueOf(recordCount), Long.valueOf(numberOfRecords)});
            }
            catch (Exception e)
            {
                // Wrapping lets the exception leave a SAX callback, which may only throw
                // SAXException.
                throw new SAXException(e);
            }
            // Checked after each inserted row. Throwing is the only way to stop the SAX parser
            // early, and parse swallows this exception when keepRunning is false.
            if (!keepRunning)
                throw new SAXException("Import cancelled");
        }

        /**
         * Commits the rows of the table just loaded.
         */
        void endTable() throws Exception
        {
            // Skipped after a cancel, so run's rollback removes the rows of the interrupted table.
            if (currentTable != null && keepRunning)
                DatabaseManager.commit("db");
        }
    }

    /**
     * Calls a public method of the parent by name; a missing one only prints a stack trace.
     */
    private void report(String methodName, Class[] parameterTypes, Object[] arguments)
    {
        try
        {
            // getMethod finds public methods only, inherited ones included. A null parameterTypes
            // means a method with no parameters.
            Method method = parent.getClass().getMethod(methodName, parameterTypes);
            method.invoke(parent, arguments);
        }
        catch (Exception e)
        {
            // Exceptions thrown inside the parent's method also end here, so a failing report
            // never stops the import.
            e.printStackTrace();
        }
    }
}
