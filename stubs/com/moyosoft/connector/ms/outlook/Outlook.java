/*
 * Stand-in for the COM connector library's Outlook application, which no registry serves. Outlook
 * is a host program and is not rebuilt: this stand-in keeps the mail store in a folder on disk
 * named by the system property p2p.outlook.dir (default: "Outlook" in the user's home folder).
 * Each sub-folder is an Outlook folder (Contacts, Calendar, Outbox and any others, nested as
 * wanted); each item is a small properties file in it (*.contact, *.appointment, *.mail), and a
 * sent mail's attachments are copied into the folder "<n>.attachments" beside its "<n>.mail".
 * The optional file profile.properties in the store holds the current user (CurrentUser=name) and
 * the e-mail accounts (Account.1.DisplayName, Account.1.SmtpAddress, Account.1.UserName, then
 * Account.2..., numbered from 1 without gaps).
 */
package com.moyosoft.connector.ms.outlook;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Vector;

public class Outlook
{
    private File directory;
    private Properties profile = new Properties();
    private Dispatch application = new Dispatch();

    /**
     * Opens the store, making it and its default folders when they are missing.
     */
    public Outlook()
    {
        this.directory = new File(System.getProperty("p2p.outlook.dir", new File(System.getProperty("user.home"), "Outlook").getPath()));
        for (FolderType type : FolderType.values())
        {
            File folder = new File(this.directory, type.getFolderName());
            folder.mkdirs();
            if (!folder.isDirectory())
            {
                throw new ComponentObjectModelException("Outlook cannot open its folder " + folder.getPath(), 0x80004005);
            }
        }
        File profileFile = new File(this.directory, "profile.properties");
        if (profileFile.exists())
        {
            try (Reader reader = new InputStreamReader(new FileInputStream(profileFile), StandardCharsets.UTF_8))
            {
                this.profile.load(reader);
            }
            catch (Exception ex)
            {
                throw new ComponentObjectModelException("Outlook cannot read " + profileFile.getPath() + ": " + ex.getMessage(), 0x80004005);
            }
        }

        // Application.Session.Accounts, each account with DisplayName, SmtpAddress and UserName
        Vector<Dispatch> accounts = new Vector<Dispatch>();
        // The list stops at the first number with no DisplayName; Outlook itself lists every
        // account the profile holds.
        for (int i = 1; this.profile.getProperty("Account." + i + ".DisplayName") != null; i++)
        {
            Dispatch account = new Dispatch();
            account.setProperty("DisplayName", this.profile.getProperty("Account." + i + ".DisplayName"));
            account.setProperty("SmtpAddress", this.profile.getProperty("Account." + i + ".SmtpAddress", ""));
            account.setProperty("UserName", this.profile.getProperty("Account." + i + ".UserName", ""));
            accounts.addElement(account);
        }
        Dispatch accountsDispatch = new Dispatch();
        accountsDispatch.setProperty("Count", Integer.valueOf(accounts.size()));
        accountsDispatch.setProperty("Item", accounts);
        Dispatch session = new Dispatch();
        session.setProperty("Accounts", accountsDispatch);
        this.application.setProperty("Session", session);
    }

    public Dispatch getApplicationDispatch()
    {
        return this.application;
    }

    public Recipient getCurrentUser()
    {
        // Without CurrentUser this is the system login name, where Outlook gives the user of its
        // own profile.
        return new Recipient(this.profile.getProperty("CurrentUser", System.getProperty("user.name")));
    }

    public OutlookFolder getDefaultFolder(FolderType type)
    {
        return new OutlookFolder(new File(this.directory, type.getFolderName()));
    }

    /**
     * The folders at the top of the store.
     */
    public FoldersCollection getFolders()
    {
        return new FoldersCollection(this.directory);
    }

    /**
     * The user that Outlook runs for.
     */
    public static class Recipient
    {
        private String name;

        Recipient(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return this.name;
        }
    }
}
