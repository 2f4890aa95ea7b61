package com.welrira.p2p;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * User Types panel (Setup > Security > User types): the types that System Users gives each user
 * and that Menu Access gives menu items to (tblUserType).
 */
class UserType extends LookupPanel
{
    UserType()
    {
        super("tblUserType", "User Type", "User types",
              "User type", "Enter a user type name",
              "tblUser", "UserTypeID", "user");
    }


    /**
     * The user type's menu access goes with it.
     */
    void deleteUses(long ID) throws SQLException
    {
        // Every tblMenuAccess row of this type is deleted; a type with no menu access changes
        // nothing.
        PreparedStatement statement = DatabaseManager.db.prepareStatement(
            " delete from tblMenuAccess" +
            " where  UserType = ?");
        statement.setLong(1, ID);
        statement.executeUpdate();
        statement.close();
    }
}
