package com.welrira.p2p;

/**
 * Commission Entities panel (Setup > Commission entities): who an event's commission is paid to
 * (tblCommissionEntity).
 */
class CommissionEntity extends LookupPanel
{
    CommissionEntity()
    {
        // Events name the entity their commission is paid to through tblEvent.CommissionEntityID.
        super("tblCommissionEntity", "Commission Entity", "Commission entities",
              "Commission entity", "Enter a commission entity name",
              "tblEvent", "CommissionEntityID", "event");
    }
}
