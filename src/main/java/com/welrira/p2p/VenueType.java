package com.welrira.p2p;

/**
 * Venue Types panel (Setup > Venue types): the types that a venue may have (tblVenueType).
 */
class VenueType extends LookupPanel
{
    VenueType()
    {
        // Venue types are held in tblVenueType, and tblVenue.VenueTypeID refers to them.
        super("tblVenueType", "Venue Type", "Venue types",
              "Venue type", "Enter a venue type name",
              "tblVenue", "VenueTypeID", "venue");
    }
}
