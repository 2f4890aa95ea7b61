/*
 * Shows the Outlook folders as a tree in a dialog and hands back the one the user picks. The
 * static open builds a chooser, makes its dialog visible and then reads chosenFolder. That field
 * is set only by okayAction, which runs on a double-click or on Ok and needs a selected row.
 * Cancel and closing the window dispose the dialog without setting it.
 */
package com.welrira.p2p;

import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A dialog showing the Outlook folders as a tree, from which one folder is picked.
 */
class FolderChooser
{
    private EscapeDialog dialog;
    private JTree tree;
    /**
     * Stays null unless okayAction finds a selected node, so every way of closing other than a
     * confirmed selection makes open return null.
     */
    private OutlookFolder chosenFolder = null;

    private FolderChooser(JFrame parentFrame, FoldersCollection folders)
    {
        tree = new JTree(new OutlookFolderRootNode(folders));
        // Hiding the root lets the top-level folders show as the first rows, and the root handles
        // let them still be expanded.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Single selection means getSelectionPath in okayAction names exactly one folder.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // getPathForLocation is null over empty space below the rows, so a double-click
                // there does nothing. On a row, the first click of the pair has already selected
                // it, so okayAction picks that row.
                if (e.getClickCount() == 2 && tree.getPathForLocation(e.getX(), e.getY()) != null)
                {
                    okayAction();
                }
            }
        });
        JScrollPane treePane = new JScrollPane(tree);
        treePane.setPreferredSize(new Dimension(250, 300));

        JButton okay = new JButton("Ok");
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                okayAction();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // chosenFolder is left untouched, so open returns null.
                dialog.dispose();
            }
        });
        JPanel buttonPanel = new JPanel();
        // Two rows with the column count derived from them and a 5-pixel vertical gap put Ok above
        // Cancel.
        buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
        buttonPanel.add(okay);
        buttonPanel.add(cancel);
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout());
        // Placing the buttons NORTH keeps them at their preferred height at the top of the east
        // strip instead of stretching down its whole length.
        controlPanel.add(buttonPanel, BorderLayout.NORTH);

        // The listeners above read the dialog field only when clicked, so creating it after them
        // is fine.
        dialog = new EscapeDialog(parentFrame, "Choose An Outlook Folder", true);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        panel.add(treePane, BorderLayout.CENTER);
        panel.add(controlPanel, BorderLayout.EAST);
        panel.setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
        dialog.getContentPane().add(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(parentFrame);
    }

    /**
     * The folder of the selected node; nothing is chosen while no folder is selected.
     */
    private void okayAction()
    {
        TreePath path = tree.getSelectionPath();
        if (path != null)
        {
            // The cast needs every selectable node to be a FolderTreeNode. The hidden root can't
            // be clicked.
            chosenFolder = ((FolderTreeNode)path.getLastPathComponent()).getFolder();
            dialog.dispose();
        }
    }

    /**
     * Shows the folders and waits for a choice. Returns the chosen folder, or null when the dialog
     * is cancelled.
     */
    public static OutlookFolder open(JFrame parentFrame, FoldersCollection folders)
    {
        FolderChooser folderChooser = new FolderChooser(parentFrame, folders);
        // open reads chosenFolder once setVisible returns, after okayAction or Cancel has disposed
        // the dialog.
        folderChooser.dialog.setVisible(true);
        return folderChooser.chosenFolder;
    }
}
