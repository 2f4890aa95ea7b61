package com.welrira.p2p;

import com.welrira.p2p.dataxfer.DataTable;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.StringManager;
import com.welrira.utils.StripControl;
import com.welrira.utils.Zip;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

class ExportDatabase extends Thread {

    private Object parent;
    private File exportFile;
    private File compressedExportFile;
    private boolean compressExportFile = false;
    private boolean keepRunning = true;
    private int sleepTime = 1;
    private long numberOfRecords = 0;
    private long recordCount = 0;
    private long fileRecordCount = 0;
    PrintWriter fileWriter = null;
    private boolean abort = false;
    private LightDateField columnValueDate = new LightDateField();
    private LightDateTimeField columnValueDateTime = new LightDateTimeField();

    /**
     * Class constructor
     *
     * @param parent  the tasks parent object
     * @param exportFile the file to contain the exports records
     */
    ExportDatabase(Object parent, File exportFile) {
        this.parent  = parent;
        this.exportFile = exportFile;
        this.compressExportFile = false;
        this.columnValueDate.setDisplayFormat((byte) 5);
        this.columnValueDateTime.setDisplayFormat((byte) 11);
    }

    /**
     * Class constructor
     *
     * @param parent  the tasks parent object
     * @param exportFile the file to contain the exported records
     * @param compressedExportFile the export file compressed
     */
    ExportDatabase(Object parent, File exportFile, File compressedExportFile) {
        this.parent  = parent;
        this.exportFile = exportFile;
        this.compressedExportFile = compressedExportFile;
        this.compressExportFile = true;
        this.columnValueDate.setDisplayFormat((byte) 5);
        this.columnValueDateTime.setDisplayFormat((byte) 11);
    }

    /**
     * Perform the run operation
     */
    public void run() {
        try {
            init();
        }
        catch (Exception e) {
            exportDatabaseException(e.getMessage(), "Planned2Perfection - Export Database");
            return;
        }

        try {
            createExportFile();
        }
        catch (Exception e) {
            exportDatabaseException(e.getMessage(), "Planned2Perfection - Export Database");
            return;
        }

        // abort is set only by processAborted, so a cancelled run reports once as aborted rather
        // than also as completed.
        if (!abort) {
            processCompleted();
        }
    }

    /**
     * <P>Cancel the exportation process</P>
     */
    public void cancel() {
        // Only clears a flag; the export loops check it after each record and each table, so the
        // current record is always finished before stopping.
        this.keepRunning = false;
    }

    /**
     * <P>Initialise the export process</P>
     * @throws java.lang.Exception program exception
     */
    private void init() throws Exception {
        setProgressLabel("Preparing ...");
    }

    /**
     * <P>Create the export file</P>
     * @throws java.lang.Exception program exception
     */
    private void createExportFile() throws Exception {

        // Create the export file
        try {
            if (exportFile.exists()) {
                exportFile.delete();
            }
            if (compressExportFile && compressedExportFile.exists()) {
                compressedExportFile.delete();
            }
            fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(exportFile)));
        }
        catch (IOException e) {
            throw e;
        }

        // Add the XML header information to the exported file
        fileWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        fileWriter.println("<database>");
        fileRecordCount++;

        try {
            exportTables();
        }
        catch (Exception e) {
            throw e;
        }

        // A cancel leaves the document without its closing tag; the partial file is closed but not
        // stripped or compressed, and processCompleted is suppressed through the abort flag.
        if (!keepRunning) {
            processAborted();
            return;
        }

        fileWriter.println("</database>");
        fileRecordCount++;
        // The writer must be closed before the file is stripped and replaced, otherwise buffered
        // output would be lost or the file still held open.
        fileWriter.close();
        if (fileWriter.checkError()) {
            throw new IOException("Error writing the export file " + exportFile.getPath());
        }

        setProgressLabel("Removing any unprintable characters ...");

        // Strip unprintable characters from the export file via a temporary copy
        try {
            // Stripping reads the finished export and writes a filtered copy; the original is then
            // deleted and the copy renamed into its place, so the final file keeps the path the
            // caller supplied.
            File tempFile = File.createTempFile("tmp", ".xml", exportFile.getAbsoluteFile().getParentFile());
            StripControl.file(exportFile.getPath(), tempFile.getPath());
            String fileName = exportFile.getPath();
            exportFile.delete();
            if (!tempFile.renameTo(new File(fileName))) {
                throw new IOException("Unable to rename " + tempFile.getPath() + " to " + fileName);
            }
        }
        catch (Exception e) {
            throw e;
        }

        if (compressExportFile) {
            setProgressLabel("Compressing the file ...");
            try {
                // The zip is built from the stripped file, so compression must follow the strip
                // step; the plain XML is removed afterwards and only the zip remains.
                Zip.zipFiles(compressedExportFile, new File[]{exportFile}, false);
                exportFile.delete();
            }
            catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Set the progress of the transaction as a label
     *
     * @param text the current task
     */
    private void setProgressLabel(String text) {
        try {
            Class[] parameterTypes = {String.class};
            Object[] arguments = {text};
            // The parent is called by method name through reflection, so it must expose a public
            // setProgressLabel(String); a missing method only prints a stack trace and the export
            // continues.
            Method setProgressLabelMethod = parent.getClass().getMethod("setProgressLabel", parameterTypes);
            setProgressLabelMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the progress of the export operation
     *
     * @param itemCountParam    Current progress
     * @param numberOfItemsParam   Total number of exported items
     */
    private void setProgress(long itemCountParam, long numberOfItemsParam) {
        Long itemCount = new Long(itemCountParam);
        Long numberOfItems = new Long(numberOfItemsParam);

        try {
            // The parameter types must be the boxed Long classes, matching the parent's
            // setProgress(Long, Long) signature exactly, or getMethod fails.
            Class[] parameterTypes = {Long.class, Long.class};
            Object[] arguments = {itemCount, numberOfItems};
            Method setProgressMethod = parent.getClass().getMethod("setProgress", parameterTypes);
            setProgressMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Process aborted
     */
    private void processAborted() {
        if (fileWriter != null) {
            fileWriter.close();
        }

        abort = true;

        try {
            // Null parameter types and arguments select and invoke the no-argument processAborted
            // method.
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method processAbortedMethod = parent.getClass().getMethod("processAborted", parameterTypes);
            processAbortedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Process completed
     */
    private void processCompleted() {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method processCompletedMethod = parent.getClass().getMethod("processCompleted", parameterTypes);
            processCompletedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Process an exception
     *
     * @param exceptionMessage  exception message
     * @param exceptionTitle  exception title
     */
    private void exportDatabaseException(String exceptionMessage, String exceptionTitle) {
        // Closing here flushes whatever has been written so far before the parent is told of the
        // failure.
        if (fileWriter != null) {
            fileWriter.close();
        }

        try {
            Class[] parameterTypes = {String.class, String.class};
            Object[] arguments = {exceptionMessage, exceptionTitle};
            Method exportDatabaseExceptionMethod = parent.getClass().getMethod("exportDatabaseException", parameterTypes);
            exportDatabaseExceptionMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * <P>Export all database tables except the database version table</P>
     * @throws java.lang.Exception program exception
     */
    private void exportTables() throws Exception {
        String tableName = null;
        String tableDescription = null;
        String[] keys = null;
        setProgressLabel("Exporting database tables");

        Vector exportTables = Params.getDataTables();
        for (int table = 0; table < exportTables.size(); table++) {

            DataTable exportTable = (DataTable) exportTables.elementAt(table);
            tableName = exportTable.getTableName();
            tableDescription = exportTable.getTableDescription();
            keys = exportTable.getKeys();

            // The database version table is never exported.
            if (!tableName.equalsIgnoreCase("tblDatabaseVersion")) {
                try {
                    exportTable(tableName, tableDescription, keys);
                }
                catch (Exception ex) {
                    throw ex;
                }
                if (!keepRunning) {
                    return;
                }
            }
        }
    }

    /**
     * Gets the number of records in a table
     *
     * @param tableName  name of the database table to be exported
     * @return the number of records in the table
     * @throws Exception program exception
     */
    private long getNumberOfRecords(String tableName) throws Exception {
        long numberOfRecords = 0;

        // The row count is taken before the data query so progress can be shown as a share of the
        // table; rows added in between can push progress above the count.
        String query = " select count(*) from\t " + tableName;

        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            if (resultSet.next()) {
                numberOfRecords = resultSet.getLong(1);
            }
            resultSet.close();
        }
        catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex) {
            throw ex;
        }

        return numberOfRecords;
    }

    /**
     * Export the information in a table
     *
     * @param tableName  name of the database table to be exported
     * @param tableDescription  description of the database table to be exported
     * @param keys  keys of the database table to be exported
     * @throws Exception program exception
     */
    private void exportTable(String tableName, String tableDescription, String[] keys) throws Exception {
        setProgressLabel("Exporting " + tableDescription);
        recordCount = 0;
        numberOfRecords = getNumberOfRecords(tableName);

        // The table name is concatenated straight into the SQL, so it must come from the known
        // table list.
        String query = " select * from\t " + tableName;

        try {
            // A second statement name is used so this result set stays open independently of the
            // count query's.
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

            while (resultSet.next()) {
                fileWriter.println("<rec tbl=\"" + tableName + "\">");
                fileRecordCount++;

                // Export the table
                exportTableData(tableName, resultSet, resultSetMetaData, keys);

                fileWriter.println("</rec>");
                fileRecordCount++;

                // The record is closed before the cancel check so the file never stops inside a
                // rec element.
                if (!keepRunning) {
                    break;
                }

                try {
                    // Pauses for 0 ms and sleepTime nanoseconds between records to yield the
                    // thread to the user interface.
                    sleep(0, sleepTime);
                }
                catch (Exception e) {
                    throw e;
                }
            }
            resultSet.close();
        }
        catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * <P>Export the information in a table</P>
     * @param tableName  name of the database table to be exported
     * @param resultSet database result set
     * @param resultSetMetaData database result set meta data
     * @param keys keys of the database table to be exported
     * @throws java.lang.Exception program exception
     */
    private void exportTableData(String tableName, ResultSet resultSet,
            ResultSetMetaData resultSetMetaData, String[] keys) throws Exception {

        // Get all columns in the table
        int numberOfColumns = resultSetMetaData.getColumnCount();
        String columnName = null;
        int columnType = 0;
        String columnDataType = null;
        String columnValue = null;

        for (int column = 1; column <= numberOfColumns; column++) {
            columnName = resultSetMetaData.getColumnName(column);
            columnType = resultSetMetaData.getColumnType(column);

            try {
                columnDataType = getColumnDataType(resultSet, column, columnType);
                columnValue = getColumnValue(resultSet, column, columnType);
            }
            catch (Exception e) {
                throw new Exception("Table:" + tableName + " Column:" + columnName + "\n" + e.getMessage());
            }

            // Write the field to file
            boolean keyField = false;
            // A column matching any key name case-insensitively is written as a key element
            // instead of a fld element.
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equalsIgnoreCase(columnName)) {
                    fileWriter.println("<key nam=\"" + columnName + "\" typ=\"" + columnDataType + "\" val=\"" + nlStringFormat(StringManager.XMLStringFormat(columnValue)) + "\"></key>");
                    fileRecordCount++;
                    keyField = true;
                }
            }
            if (!keyField) {
                fileWriter.println("<fld nam=\"" + columnName + "\" typ=\"" + columnDataType + "\" val=\"" + nlStringFormat(StringManager.XMLStringFormat(columnValue)) + "\"></fld>");
                fileRecordCount++;
            }
        }

        recordCount++;

        setProgress(recordCount, numberOfRecords);
    }

    /**
     * Get the column data type
     *
     * @param resultSet database result set
     * @param column the column to process
     * @param columnType the column type
     * @return the column data type
     * @throws Exception program exception
     */
    private String getColumnDataType(ResultSet resultSet, int column, int columnType) throws Exception {
        String columnDataType = null;

        // Codes written as typ: text "2", whole integers "0", NUMERIC "1", floating and decimal
        // "3", DATE "4", TIMESTAMP "5". Any other column type aborts the whole export with the
        // table and column named.
        switch (columnType) {
            // -10 is also accepted as a text type alongside the named Types constants.
            case -10:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                columnDataType = "2";
                break;

            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                columnDataType = "0";
                break;

            case Types.NUMERIC:
                columnDataType = "1";
                break;

            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                columnDataType = "3";
                break;

            case Types.DATE:
                columnDataType = "4";
                break;

            case Types.TIMESTAMP:
                columnDataType = "5";
                break;

            default:
                throw new Exception("Unrecognised column type [" + columnType + "]");
        }

        return columnDataType;
    }

    /**
     * Get the column value
     *
     * @param resultSet database result set
     * @param column the column to process
     * @param columnType the column type
     * @return the column value
     * @throws Exception program exception
     */
    private String getColumnValue(ResultSet resultSet, int column, int columnType) throws Exception {
        String columnValue = null;

        switch (columnType) {
            case -10:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                columnValue = resultSet.getString(column);
                break;

            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                columnValue = "" + resultSet.getInt(column);
                break;

            // NUMERIC is read with getLong, so any fractional part is not kept.
            case Types.NUMERIC:
                columnValue = "" + resultSet.getLong(column);
                break;

            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                columnValue = "" + resultSet.getDouble(column);
                break;

            case Types.DATE:
                columnValueDate.setDate(resultSet.getDate(column));
                columnValue = columnValueDate.getText();
                break;

            case Types.TIMESTAMP:
                columnValueDateTime.setDateTime(resultSet.getTimestamp(column));
                columnValue = columnValueDateTime.getText();
                break;

            default:
                throw new Exception("Unrecognised column type [" + columnType + "]");
        }

        // SQL null text becomes the literal NULL, so an actual text value "NULL" cannot be told
        // apart; non-null values are trimmed.
        if (resultSet.wasNull()) columnValue = null;
        if (columnValue == null) {
            columnValue = "NULL";
        }
        else {
            columnValue = columnValue.trim();
        }

        return columnValue;
    }
    
    /**
     * Encodes newlines as the character reference &#xa; so they survive inside an attribute value;
     * for example "a\nb" becomes "a&#xa;b". A null argument throws.
     */
    private String nlStringFormat(String s) {
        String retvalue = s;
        StringBuffer hold = new StringBuffer();
        
        for (int i = 0; i < s.length(); ++i){
            char c;
            
            if((c = s.charAt(i)) == '\n') {
                hold.append("&#xa;");
            } 
            else {
                hold.append(c);
            }
            
        }
        
        retvalue = hold.toString();
        
        return retvalue;
    }
}
