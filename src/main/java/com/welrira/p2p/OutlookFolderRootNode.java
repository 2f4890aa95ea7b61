package com.welrira.p2p;

import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

/**
 * A TreeNode to represent the root node of the "Select Outlook Emailer"
 */

class OutlookFolderRootNode extends AbstractFolderTreeNode {

    ////////////////////////////////////////////
    // Private properties
    ////////////////////////////////////////////

    private FoldersCollection mFolders;

    ////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////

    public OutlookFolderRootNode(final FoldersCollection folders) {
        // The root wraps a collection rather than a folder, so it has no name of its own and
        // carries an empty label.
        super("");
        mFolders = folders;
    }

    ////////////////////////////////////////////
    // Overridden public methods
    ////////////////////////////////////////////

    @Override
    public void createChildrens() {
        // Children are built from the top-level collection handed to the constructor.
        createChildrens(mFolders);
    }

    @Override
    public OutlookFolder getFolder() {
        return null;    // Not a real folder.
    }

    @Override
    public boolean isLeaf() {
        // Always expandable, even when the collection is empty, so the tree shows an expand handle
        // on the root.
        return false;
    }
}
