/*
 * Stand-in for the COM connector library's ImportanceType, which no registry serves: the importance
 * of an Outlook mail, written by the Outlook stand-in as "Importance=Normal|High|Low".
 */
package com.moyosoft.connector.ms.outlook.item;

public enum ImportanceType
{
    NORMAL("Normal"), HIGH("High"), LOW("Low");

    private String name;

    ImportanceType(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }
}
