package com.welrira.p2p;

import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

/**
 * A TreeNode to represent a folder node of the "Select Outlook Emailer"
 * Contains an Outlook Folder object
 */

class OutlookFolderTreeNode extends AbstractFolderTreeNode {

    ////////////////////////////////////////////
    // Private properties
    ////////////////////////////////////////////

    private OutlookFolder mFolder;

    ////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////

    public OutlookFolderTreeNode(OutlookFolder folder) {
        // The folder must not be null here because its name is read before any null check.
        super(folder.getName());
        mFolder = folder;
    }


    ////////////////////////////////////////////
    // Overridden public methods
    ////////////////////////////////////////////

    @Override
    public void createChildrens() {
        // Subfolders are only fetched when the folder reports having some, which keeps leaf
        // folders from being queried.
        if (mFolder != null && mFolder.hasChildren()) {
            createChildrens(mFolder.getFolders());
        }
    }

    @Override
    public boolean isLeaf() {
        // A node without a folder is reported as expandable rather than as a leaf.
        if (mFolder != null) {
            return !mFolder.hasChildren();
        }
        else {
            return false;
        }
    }

    @Override
    public OutlookFolder getFolder() {
        return mFolder;
    }
}
