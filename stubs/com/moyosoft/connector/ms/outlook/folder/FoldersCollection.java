/*
 * Stand-in for the COM connector library's FoldersCollection, which no registry serves: the
 * sub-folders of a folder of the Outlook stand-in's store, in name order.
 */
package com.moyosoft.connector.ms.outlook.folder;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

public class FoldersCollection implements Iterable<OutlookFolder>
{
    private Vector<OutlookFolder> folders = new Vector<OutlookFolder>();

    public FoldersCollection(File directory)
    {
        File[] files = directory.listFiles();
        if (files == null)
        {
            return;
        }
        Arrays.sort(files);
        for (File file : files)
        {
            // A mail's attachments folder belongs to the mail, not to the folder tree
            if (file.isDirectory() && !file.getName().endsWith(".attachments"))
            {
                this.folders.addElement(new OutlookFolder(file));
            }
        }
    }

    public int size()
    {
        return this.folders.size();
    }

    public Iterator<OutlookFolder> iterator()
    {
        return this.folders.iterator();
    }
}
