/*
 * Stand-in for the COM connector library's ItemsCollection, which no registry serves: the items of
 * an Outlook stand-in folder, read from its item files in name order.
 */
package com.moyosoft.connector.ms.outlook.item;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemsCollection
{
    private Vector<OutlookItem> items = new Vector<OutlookItem>();

    public ItemsCollection(OutlookFolder folder)
    {
        File[] files = folder.getDirectory().listFiles();
        if (files == null)
        {
            return;
        }
        Arrays.sort(files);
        for (File file : files)
        {
            OutlookItem item = file.isFile() ? OutlookItem.open(folder, file) : null;
            if (item != null)
            {
                this.items.addElement(item);
            }
        }
    }

    public ItemsIterator iterator()
    {
        return new ItemsIterator(this.items);
    }

    /**
     * The items that match a filter of the form [Property] = 'value' (compared, as Outlook does,
     * without regard to case). The stand-in gives every match whatever the flag.
     */
    public ItemsIterator findItems(String filter, boolean restrict)
    {
        // Only one [Property] = 'value' comparison parses here; Outlook's filters also accept AND,
        // OR, NOT and operators such as <> or >, which this stub rejects.
        Matcher matcher = Pattern.compile("\\s*\\[(\\w+)\\]\\s*=\\s*'(.*)'\\s*").matcher(filter);
        if (!matcher.matches())
        {
            throw new ComponentObjectModelException("Cannot parse condition: " + filter, 0x80020009);
        }
        Vector<OutlookItem> found = new Vector<OutlookItem>();
        for (OutlookItem item : this.items)
        {
            if (matcher.group(2).equalsIgnoreCase(item.getProperty(matcher.group(1))))
            {
                found.addElement(item);
            }
        }
        return new ItemsIterator(found);
    }
}
