/*
 * Stand-in for the COM connector library's OutlookItem, which no registry serves: one item of an
 * Outlook stand-in folder, kept as a properties file (UTF-8) named "<n>.contact",
 * "<n>.appointment" or "<n>.mail" whose keys are Outlook's property names (Subject, Body, ...).
 */
package com.moyosoft.connector.ms.outlook.item;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.ms.outlook.appointment.OutlookAppointment;
import com.moyosoft.connector.ms.outlook.contact.OutlookContact;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class OutlookItem
{
    protected OutlookFolder folder;
    protected File file;
    private ItemType type;
    private Properties properties = new Properties();

    /**
     * An item of the folder read from its file, or a new one (file null) that saving writes.
     */
    protected OutlookItem(OutlookFolder folder, File file, ItemType type)
    {
        this.folder = folder;
        this.file = file;
        this.type = type;
        if (file != null)
        {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
            {
                this.properties.load(reader);
            }
            catch (Exception ex)
            {
                throw new ComponentObjectModelException("Outlook cannot read " + file.getPath() + ": " + ex.getMessage(), 0x80004005);
            }
        }
    }

    /**
     * The item that a file of the folder holds, or null when the file is no item.
     */
    public static OutlookItem open(OutlookFolder folder, File file)
    {
        String name = file.getName();
        if (name.endsWith(ItemType.MAIL.getExtension()))
        {
            return new OutlookMail(folder, file);
        }
        if (name.endsWith(ItemType.CONTACT.getExtension()))
        {
            return new OutlookContact(folder, file);
        }
        if (name.endsWith(ItemType.APPOINTMENT.getExtension()))
        {
            return new OutlookAppointment(folder, file);
        }
        return null;
    }

    public ItemType getType()
    {
        return this.type;
    }

    /**
     * The value of an Outlook property, or null when the item does not have it.
     */
    public String getProperty(String name)
    {
        return this.properties.getProperty(name);
    }

    /**
     * Sets an Outlook property; null removes it.
     */
    protected void setProperty(String name, String value)
    {
        if (value == null)
        {
            this.properties.remove(name);
        }
        else
        {
            this.properties.setProperty(name, value);
        }
    }

    /**
     * Writes the item to its file; a new item takes the first free number of its folder.
     */
    public void save()
    {
        if (this.file == null)
        {
            File directory = this.folder.getDirectory();
            int n = 1;
            while (new File(directory, n + this.type.getExtension()).exists() || new File(directory, n + ".attachments").exists())
            {
                n++;
            }
            this.file = new File(directory, n + this.type.getExtension());
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(this.file), StandardCharsets.UTF_8))
        {
            this.properties.store(writer, null);
        }
        catch (Exception ex)
        {
            throw new ComponentObjectModelException("Outlook cannot write " + this.file.getPath() + ": " + ex.getMessage(), 0x80004005);
        }
    }

    public void delete()
    {
        // The file is removed outright, whereas Outlook's Delete moves the item to the Deleted
        // Items folder.
        if (this.file != null && !this.file.delete())
        {
            throw new ComponentObjectModelException("Outlook cannot delete " + this.file.getPath(), 0x80004005);
        }
        this.file = null;
    }
}
