package com.welrira.p2p;

/**
 * One contact chosen for a mailshot or for address labels: the event it was chosen through (0 when
 * none), its ID, and its name, address and email address as they are to be shown.
 */
class SelectedContact
{
    private long eventID;
    private long contactID;
    private String contactName;
    private String contactAddress;
    private String contactEmailAddress;

    /**
     * Values are stored as given and not checked, so the name, address and email may be null or
     * empty.
     */
    SelectedContact(long eventID, long contactID, String contactName, String contactAddress, String contactEmailAddress)
    {
        this.eventID = eventID;
        this.contactID = contactID;
        this.contactName = contactName;
        this.contactAddress = contactAddress;
        this.contactEmailAddress = contactEmailAddress;
    }

    /**
     * Callers tell contacts chosen through an event from those chosen directly by testing this
     * against 0.
     */
    public long getEventID()
    {
        return this.eventID;
    }

    public long getContactID()
    {
        return this.contactID;
    }

    public String getContactName()
    {
        return this.contactName;
    }

    public String getContactAddress()
    {
        return this.contactAddress;
    }

    public String getContactEmailAddress()
    {
        return this.contactEmailAddress;
    }
}
