/*
 * Stand-in for the COM connector library's ItemsIterator, which no registry serves: walks the items
 * of an Outlook stand-in folder.
 */
package com.moyosoft.connector.ms.outlook.item;

import java.util.Vector;

public class ItemsIterator
{
    private Vector<OutlookItem> items;
    private int next = 0;

    public ItemsIterator(Vector<OutlookItem> items)
    {
        this.items = items;
    }

    public boolean hasNext()
    {
        return this.next < this.items.size();
    }

    public OutlookItem nextItem()
    {
        return this.items.elementAt(this.next++);
    }
}
