package com.welrira.p2p;

import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node of the Outlook folder tree. Its children, one node per sub-folder, are made the first
 * time the tree asks for them, so only the folders the user opens are read.
 */
abstract class AbstractFolderTreeNode extends DefaultMutableTreeNode implements FolderTreeNode
{
    /**
     * False until the children have been read, and again after refresh.
     */
    private boolean childrenCreated = false;

    AbstractFolderTreeNode(String name)
    {
        super(name);
    }

    public abstract void createChildrens();

    public abstract OutlookFolder getFolder();

    /**
     * Adds a node for each folder of the collection.
     */
    protected void createChildrens(FoldersCollection folders)
    {
        Iterator<OutlookFolder> iterator = folders.iterator();
        while (iterator.hasNext())
        {
            // Each child is itself lazy, so its own sub-folders are not read yet.
            add(new OutlookFolderTreeNode(iterator.next()));
        }
    }

    /**
     * Drops the children, so that they are read again the next time the tree asks for them.
     */
    public void refresh()
    {
        // The flag is cleared only after the old children are gone, so the next count reads the
        // folders again.
        removeAllChildren();
        childrenCreated = false;
    }

    public int getChildCount()
    {
        // The flag is set first, because adding a child asks for the child count again.
        if (!childrenCreated)
        {
            childrenCreated = true;
            createChildrens();
        }
        return super.getChildCount();
    }

    public TreeNode getChildAt(int index)
    {
        // Makes sure the children exist before one is fetched by index.
        getChildCount();
        return super.getChildAt(index);
    }
}
