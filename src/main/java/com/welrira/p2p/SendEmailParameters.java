/*
 * Mutable holder for everything one email send needs: sender name and list, recipient lists,
 * subject, message, optional attachments, an importance code, a standard letter name and an
 * Outlook account. It can be filled all at once through either constructor or piece by piece
 * through setters. Getters return the stored references as they are, so a Vector passed in and
 * changed later is seen through getAttachments.
 */
package com.welrira.p2p;

import com.moyosoft.connector.com.Dispatch;

import java.util.Vector;

/**
 * Holds the parameters needed to send an email.
 */
class SendEmailParameters
{
    private String fromName = null;
    private String fromList = null;
    private String toList = null;
    private String ccList = null;
    private String bccList = null;
    private String subject = null;
    private String message = null;
    /**
     * Stays null unless the attachment-taking constructor or setAttachments supplies a list;
     * SendEmail.send treats null as no attachments.
     */
    private Vector attachments = null;
    /**
     * Defaults to 0; SendEmail.send gives meaning only to 1 (high) and 2 (low).
     */
    private int importanceType = 0;
    private String standardLetterName = null;
    /**
     * COM handle of the account to send from; null means SendEmail.send sets no account.
     */
    private Dispatch outlookAccount = null;

    /**
     * Leaves every field at its default, so the setters must fill whatever the caller needs.
     */
    public SendEmailParameters()
    {
    }

    /**
     * Same as the fuller constructor but without attachments, which stay null.
     */
    public SendEmailParameters(String fromName,
            String fromList, String toList, String ccList,
            String bccList, String subject, String message, int importanceType,
            String standardLetterName, Dispatch outlookAccount)
    {
        this.fromName = fromName;
        this.fromList = fromList;
        this.toList = toList;
        this.ccList = ccList;
        this.bccList = bccList;
        this.subject = subject;
        this.message = message;
        this.importanceType = importanceType;
        this.standardLetterName = standardLetterName;
        this.outlookAccount = outlookAccount;
    }

    /**
     * Stores the attachments Vector itself, as the plain assignment shows, not a copy.
     */
    public SendEmailParameters(String fromName,
            String fromList, String toList, String ccList,
            String bccList, String subject, String message, Vector attachments, int importanceType,
            String standardLetterName, Dispatch outlookAccount)
    {
        this.fromName = fromName;
        this.fromList = fromList;
        this.toList = toList;
        this.ccList = ccList;
        this.bccList = bccList;
        this.subject = subject;
        this.message = message;
        this.attachments = attachments;
        this.importanceType = importanceType;
        this.standardLetterName = standardLetterName;
        this.outlookAccount = outlookAccount;
    }

    public void setFromName(String name)
    {
        fromName = name;
    }

    public void setFromList(String list)
    {
        fromList = list;
    }

    public void setToList(String list)
    {
        toList = list;
    }

    public void setCCList(String list)
    {
        ccList = list;
    }

    public void setBCCList(String list)
    {
        bccList = list;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setAttachments(Vector attachments)
    {
        this.attachments = attachments;
    }

    public void setImportanceType(int importanceType)
    {
        this.importanceType = importanceType;
    }

    public void setStandardLetterName(String name)
    {
        standardLetterName = name;
    }

    public void setOutlookAccount(Dispatch account)
    {
        outlookAccount = account;
    }

    public String getFromName()
    {
        return fromName;
    }

    public String getFromList()
    {
        return fromList;
    }

    public String getToList()
    {
        return toList;
    }

    public String getCCList()
    {
        return ccList;
    }

    public String getBCCList()
    {
        return bccList;
    }

    public String getSubject()
    {
        return subject;
    }

    public String getMessage()
    {
        return message;
    }

    public Vector getAttachments()
    {
        return attachments;
    }

    public int getImportanceType()
    {
        return importanceType;
    }

    public String getStandardLetterName()
    {
        return standardLetterName;
    }

    public Dispatch getOutlookAccount()
    {
        return outlookAccount;
    }
}
