package com.welrira.p2p;

/**
 * Outdoor Spaces panel (Setup > Outdoor spaces): the outdoor spaces that a venue may offer
 * (tblOutdoorSpace).
 */
class OutdoorSpace extends LookupPanel
{
    OutdoorSpace()
    {
        // tblVenueOutdoorSpace.OutdoorSpaceID refers to these rows, and "venue" names what refers
        // to them.
        super("tblOutdoorSpace", "Outdoor Space", "Outdoor spaces",
              "Outdoor space", "Enter an outdoor space name",
              "tblVenueOutdoorSpace", "OutdoorSpaceID", "venue");
    }
}
