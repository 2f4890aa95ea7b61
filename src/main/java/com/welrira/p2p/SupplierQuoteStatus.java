package com.welrira.p2p;

/**
 * Supplier Quote Status panel (Setup > Supplier quote status): the status of a supplier's quote
 * for an event (tblSupplierQuoteStatus). The items and exports count only suppliers whose
 * status is named 'Confirmed'.
 */
class SupplierQuoteStatus extends LookupPanel
{
    SupplierQuoteStatus()
    {
        // tblEventSupplier.SupplierQuoteStatusID refers to these rows; renaming 'Confirmed'
        // changes what the items and exports count.
        super("tblSupplierQuoteStatus", "Supplier Quote Status", "Supplier quote status",
              "Supplier quote status", "Enter a supplier quote status",
              "tblEventSupplier", "SupplierQuoteStatusID", "event supplier");
    }
}
