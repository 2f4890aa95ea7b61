package com.welrira.p2p;

/**
 * Budgets panel (Setup > Budgets): the budgets that an event may name (tblBudget).
 */
class Budget extends LookupPanel
{
    Budget()
    {
        // Events name a budget through tblEvent.BudgetID.
        super("tblBudget", "Budget", "Budgets",
              "Budget", "Enter a budget name",
              "tblEvent", "BudgetID", "event");
    }
}
