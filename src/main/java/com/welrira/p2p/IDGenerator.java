package com.welrira.p2p;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Hands out the keys of new rows from tblNextID (TableName, FieldName, NextID), the table that
 * CheckKeys keeps in step with the data. It works on its own connection (nextID_db) and commits
 * at once, so a key is never handed out twice even when the caller's insert is rolled back.
 */
class IDGenerator
{
    /**
     * Returns the next key of a table's field and moves NextID on by one. The update comes first,
     * so the row stays locked until the commit and two users never read the same NextID. A
     * table with no tblNextID row gets one, starting after the highest key already in the table.
     */
    public static synchronized long getID(String tableName, String fieldName) throws Exception
    {
        // Stays 0 if the select returns no row.
        long ID = 0;

        try
        {
            PreparedStatement update = DatabaseManager.nextID_db.prepareStatement(
                    " update tblNextID set NextID = NextID + 1 where TableName = ? and FieldName = ?");
            update.setString(1, tableName);
            update.setString(2, fieldName);
            int updated = update.executeUpdate();
            update.close();

            // No row updated means this table and field have no tblNextID row yet.
            if (updated > 0)
            {
                PreparedStatement query = DatabaseManager.nextID_db.prepareStatement(
                        " select NextID - 1 from tblNextID where TableName = ? and FieldName = ?");
                query.setString(1, tableName);
                query.setString(2, fieldName);
                ResultSet resultSet = query.executeQuery();
                if (resultSet.next())
                    ID = resultSet.getLong(1);
                resultSet.close();
                query.close();
            }
            else
            {
                // The names come from the program's own code, never from the user.
                ResultSet resultSet = DatabaseManager.nextID_db.createStatement().executeQuery(
                        " select MAX(" + fieldName + ") from " + tableName);
                // MAX of an empty table is SQL null, which reads as 0, so the first key is 1. With
                // MAX 17 the key is 18 and NextID is stored as 19.
                if (resultSet.next())
                    ID = resultSet.getLong(1) + 1;
                resultSet.close();

                PreparedStatement insert = DatabaseManager.nextID_db.prepareStatement(
                        " insert into tblNextID (TableName, FieldName, NextID) values (?, ?, ?)");
                insert.setString(1, tableName);
                insert.setString(2, fieldName);
                insert.setLong(3, ID + 1);
                insert.executeUpdate();
                insert.close();
            }
            DatabaseManager.commit("nextID_db");
        }
        catch (SQLException ex)
        {
            // A failed rollback is ignored, so the SQL error is the one thrown.
            try { DatabaseManager.rollback("nextID_db"); } catch (Exception e) {}
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        return ID;
    }
}
