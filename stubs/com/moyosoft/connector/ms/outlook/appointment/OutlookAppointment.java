/*
 * Stand-in for the COM connector library's OutlookAppointment, which no registry serves: an
 * appointment of the Outlook stand-in, a "<n>.appointment" properties file with the keys Subject,
 * Start and End ("yyyy-MM-dd HH:mm"), Location, Body and Categories.
 */
package com.moyosoft.connector.ms.outlook.appointment;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OutlookAppointment extends OutlookItem
{
    /**
     * A new appointment in the default Calendar folder, written when it is saved.
     */
    public OutlookAppointment(Outlook outlook)
    {
        this(outlook.getDefaultFolder(FolderType.CALENDAR), null);
    }

    public OutlookAppointment(OutlookFolder folder, File file)
    {
        super(folder, file, ItemType.APPOINTMENT);
    }

    public String getSubject()
    {
        return this.getProperty("Subject");
    }

    public void setSubject(String subject)
    {
        this.setProperty("Subject", subject);
    }

    public void setStart(Date start)
    {
        this.setProperty("Start", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(start));
    }

    public void setEnd(Date end)
    {
        this.setProperty("End", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(end));
    }

    public void setLocation(String location)
    {
        this.setProperty("Location", location);
    }

    public void setBody(String body)
    {
        this.setProperty("Body", body);
    }

    public void setCategories(String categories)
    {
        this.setProperty("Categories", categories);
    }
}
