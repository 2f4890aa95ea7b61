package com.welrira.p2p;

/**
 * Dress Codes panel (Setup > Dress codes): the dress codes that an event may name (tblDressCode).
 */
class DressCode extends LookupPanel
{
    DressCode()
    {
        // tblEvent.DressCodeID holds the ID of a tblDressCode row, as EventDetails stores it.
        super("tblDressCode", "Dress Code", "Dress codes",
              "Dress code", "Enter a dress code name",
              "tblEvent", "DressCodeID", "event");
    }
}
