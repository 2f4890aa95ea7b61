/*
 * Stand-in for the COM connector library's FolderType, which no registry serves: Outlook's default
 * folders, each a sub-folder of the Outlook stand-in's store.
 */
package com.moyosoft.connector.ms.outlook.folder;

public enum FolderType
{
    CALENDAR("Calendar"), CONTACTS("Contacts"), OUTBOX("Outbox");

    private String folderName;

    FolderType(String folderName)
    {
        this.folderName = folderName;
    }

    /**
     * The name of the folder in the store.
     */
    public String getFolderName()
    {
        return this.folderName;
    }
}
