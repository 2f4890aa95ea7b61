/*
 * Stand-in for the COM connector library's ItemType, which no registry serves: the kind of an
 * Outlook item, which the Outlook stand-in keeps as the extension of the item's file.
 */
package com.moyosoft.connector.ms.outlook.item;

public enum ItemType
{
    MAIL(".mail"), CONTACT(".contact"), APPOINTMENT(".appointment");

    private String extension;

    ItemType(String extension)
    {
        this.extension = extension;
    }

    /**
     * The extension of the item's file in the store.
     */
    public String getExtension()
    {
        return this.extension;
    }

    public boolean isContact()
    {
        return this == CONTACT;
    }

    public boolean isAppointment()
    {
        return this == APPOINTMENT;
    }
}
