/*
 * Mutable Swing tree node that wraps an OutlookFolder, refreshes itself and builds its child nodes
 * on request.
 */
package com.welrira.p2p;

import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

import javax.swing.tree.MutableTreeNode;

public interface FolderTreeNode extends MutableTreeNode {

    public void refresh();

    public OutlookFolder getFolder();

    public void createChildrens();
}
