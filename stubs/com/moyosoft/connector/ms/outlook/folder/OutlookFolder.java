/*
 * Stand-in for the COM connector library's OutlookFolder, which no registry serves: one folder of
 * the Outlook stand-in's store, a directory whose item files are its items and whose
 * sub-directories are its sub-folders.
 */
package com.moyosoft.connector.ms.outlook.folder;

import com.moyosoft.connector.ms.outlook.appointment.OutlookAppointment;
import com.moyosoft.connector.ms.outlook.contact.OutlookContact;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.ItemsCollection;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;

import java.io.File;

public class OutlookFolder
{
    private File directory;

    public OutlookFolder(File directory)
    {
        this.directory = directory;
    }

    /**
     * The directory that holds the folder.
     */
    public File getDirectory()
    {
        return this.directory;
    }

    public String getName()
    {
        return this.directory.getName();
    }

    public ItemsCollection getItems()
    {
        return new ItemsCollection(this);
    }

    /**
     * A new item of the type in this folder; it is written when it is saved or sent.
     */
    public OutlookItem createItem(ItemType type)
    {
        if (type == ItemType.MAIL)
        {
            return new OutlookMail(this, null);
        }
        if (type == ItemType.CONTACT)
        {
            return new OutlookContact(this, null);
        }
        return new OutlookAppointment(this, null);
    }

    public boolean hasChildren()
    {
        return this.getFolders().size() > 0;
    }

    public FoldersCollection getFolders()
    {
        return new FoldersCollection(this.directory);
    }
}
