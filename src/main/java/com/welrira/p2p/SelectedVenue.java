package com.welrira.p2p;

/**
 * One venue chosen for a mailshot or for address labels: its ID, and its name, address and email
 * address as they are to be shown.
 */
class SelectedVenue
{
    private long venueID;
    private String venueName;
    private String venueAddress;
    private String venueEmailAddress;

    /**
     * Values are stored as given with no checks: the strings may be null or empty, and the ID is
     * not looked up.
     */
    SelectedVenue(long venueID, String venueName, String venueAddress, String venueEmailAddress)
    {
        this.venueID = venueID;
        this.venueName = venueName;
        this.venueAddress = venueAddress;
        this.venueEmailAddress = venueEmailAddress;
    }

    public long getVenueID()
    {
        return this.venueID;
    }

    public String getVenueName()
    {
        return this.venueName;
    }

    public String getVenueAddress()
    {
        return this.venueAddress;
    }

    public String getVenueEmailAddress()
    {
        return this.venueEmailAddress;
    }
}
