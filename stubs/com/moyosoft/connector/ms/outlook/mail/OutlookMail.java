/*
 * Stand-in for the COM connector library's OutlookMail, which no registry serves: a mail of the
 * Outlook stand-in. Sending writes it to its folder (the Outbox: nothing is delivered) as
 * "<n>.mail", a properties file with the keys To, CC, BCC, Subject, HTMLBody, Importance,
 * SendUsingAccount ("name <address>", when an account was chosen), Sent ("yyyy-MM-dd HH:mm:ss")
 * and Attachment.1, Attachment.2, ... (file names); the attached files are copied into the folder
 * "<n>.attachments" beside it.
 */
package com.moyosoft.connector.ms.outlook.mail;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class OutlookMail extends OutlookItem
{
    private Dispatch dispatch = new Dispatch();
    private Vector<File> attachments = new Vector<File>();

    public OutlookMail(OutlookFolder folder, File file)
    {
        super(folder, file, ItemType.MAIL);
        if (file == null)
        {
            this.setProperty("Importance", ImportanceType.NORMAL.getName());
        }
    }

    /**
     * The mail as a late-bound object; its SendUsingAccount call picks the sending account.
     */
    public Dispatch getDispatch()
    {
        return this.dispatch;
    }

    public void createAttachment(File file, AttachmentType type)
    {
        if (!file.isFile())
        {
            throw new ComponentObjectModelException("Cannot find this file. Verify the path and file name are correct: " + file.getPath(), 0x80070002);
        }
        this.attachments.addElement(file);
    }

    public void setTo(String to)
    {
        this.setProperty("To", to);
    }

    public void setCC(String cc)
    {
        this.setProperty("CC", cc);
    }

    public void setBCC(String bcc)
    {
        this.setProperty("BCC", bcc);
    }

    public void setSubject(String subject)
    {
        this.setProperty("Subject", subject);
    }

    public void setHTMLBody(String body)
    {
        this.setProperty("HTMLBody", body);
    }

    public void setImportance(ImportanceType importance)
    {
        this.setProperty("Importance", importance.getName());
    }

    /**
     * Writes the mail and copies its attachments beside it.
     */
    public void send()
    {
        Object account = this.dispatch.getProperty("SendUsingAccount");
        if (account instanceof Dispatch)
        {
            Dispatch accountDispatch = (Dispatch)account;
            this.setProperty("SendUsingAccount", accountDispatch.getProperty("DisplayName") + " <" + accountDispatch.getProperty("SmtpAddress") + ">");
        }
        this.setProperty("Sent", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (int i = 0; i < this.attachments.size(); i++)
        {
            this.setProperty("Attachment." + (i + 1), this.attachments.elementAt(i).getName());
        }
        this.save();

        if (this.attachments.size() > 0)
        {
            String name = this.file.getName();
            File directory = new File(this.file.getParentFile(), name.substring(0, name.length() - ItemType.MAIL.getExtension().length()) + ".attachments");
            directory.mkdirs();
            try
            {
                for (File attachment : this.attachments)
                {
                    Files.copy(attachment.toPath(), new File(directory, attachment.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            catch (Exception ex)
            {
                throw new ComponentObjectModelException("Outlook cannot copy the attachments of " + this.file.getPath() + ": " + ex.getMessage(), 0x80004005);
            }
        }
    }
}
