package com.welrira.p2p.dataxfer;

/**
 * One database table taking part in data transfer (export, import and clear down): its name, the
 * description shown while it is processed and the names of its key columns.
 */
public class DataTable
{
    private String tableName;
    private String tableDescription;
    /**
     * The names of the table's key columns.
     */
    private String[] keys;

    public DataTable( String tableName, String tableDescription, String[] keys )
    {
        this.tableName = tableName;
        this.tableDescription = tableDescription;
        // The keys array is kept as passed, not copied, and getKeys returns that same array.
        this.keys = keys;
    }

    public String getTableName()
    {
        return this.tableName;
    }

    public String getTableDescription()
    {
        return this.tableDescription;
    }

    public String[] getKeys()
    {
        return this.keys;
    }
}
