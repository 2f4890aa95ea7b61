/*
 * Shows a non-modal dialog with a tree of the configurable menu items from
 * Params.navigation.configurableAccessMenuItems, in which the user can select many nodes at once.
 * On Ok, the parent's public no-argument accessAssigned() is invoked by reflection. The parent is
 * then expected to call getMenuAssignments(), which turns the current tree selection into
 * [menuName, menuItemName, menuPath] vectors. Unlike the accelerator dialog, Ok performs no access
 * check. The tree is built by the same path-splitting scheme, where the "|"-separated tokens
 * become nested menu nodes and the final token becomes a leaf.
 */
package com.welrira.p2p;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class MenuAccessAssignment implements KeyListener {
    private Object parent;
    private EscapeDialog dialog;
    private JButton okayButton, cancelButton;
    private JTree menuAssignmentTree;
    private DefaultMutableTreeNode rootNode;
    private DefaultTreeModel menuAssignmentTreeModel;

    /**
     * This is rebuilt from scratch on every call to getMenuAssignments, so it only ever reflects
     * the selection at the time of the most recent call.
     */
    private Vector<Object> menuAssignments;

    /**
     * The dialog is built and shown during construction and does not block, so the constructor
     * returns while the dialog is still open.
     */
    MenuAccessAssignment(Object parent) {
        this.menuAssignments = new Vector<Object>();

        this.parent = parent;
        createDialog();
    }

    private void createDialog() {
        dialog = new EscapeDialog(Params.frame, "Planned2Perfection - Menu Access Assignment", false);

        JPanel assignmentPanel = setupMenuAssignmentTree();

        JPanel controlPanel = createControlPanel();

        dialog.getContentPane().add(assignmentPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.SOUTH);

        dialog.pack();

        Point point = Params.frame.getLocation();
        int height = Params.frame.getHeight();
        int width = Params.frame.getWidth();
        int dHeight = dialog.getHeight();
        int dWidth = dialog.getWidth();

        int translateX = (width / 2) - (dWidth / 2);
        int translateY = (height / 2) - (dHeight / 2);
        point.translate(translateX, translateY);
        dialog.setLocation(point);

        dialog.setVisible(true);
    } // end of createDialog

    private JPanel setupMenuAssignmentTree() {
        rootNode = new DefaultMutableTreeNode("Planned2Perfection");
        menuAssignmentTreeModel = new DefaultTreeModel(rootNode);

        menuAssignmentTree = new JTree(menuAssignmentTreeModel);
        // Discontiguous selection lets the user pick several items with Ctrl-click in a single
        // pass.
        menuAssignmentTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        menuAssignmentTree.setShowsRootHandles(true);
        menuAssignmentTree.putClientProperty("JTree.lineStyle", "Angled");
        menuAssignmentTree.setEditable(false);

        menuAssignmentTree.addKeyListener(this);

        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setLeafIcon(null);
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        menuAssignmentTree.setCellRenderer(renderer);

        // The nodes must be added before expandRow(0), or there would be no first-level rows to
        // reveal.
        createNodes();
        menuAssignmentTree.expandRow(0);

        JScrollPane treeScroll = new JScrollPane(menuAssignmentTree);
        treeScroll.setPreferredSize(new Dimension(400, 300));

        JPanel treePanel = new JPanel();
        treePanel.add(treeScroll);

        return treePanel;
    }

    /**
     * All but the last token of each path become shared menu nodes, found through the parallel
     * menuPaths/menuNodes lists. The last token becomes a leaf under the node for the preceding
     * tokens. A path needs at least two tokens, otherwise indexOf on the empty path returns -1 and
     * elementAt throws.
     */
    private void createNodes() {
        Vector<String> menuPaths = new Vector<String>();
        Vector<DefaultMutableTreeNode> menuNodes = new Vector<DefaultMutableTreeNode>();

        for (int i = 0; i < Params.navigation.configurableAccessMenuItems.size(); i++) {
            Vector configurableAccessMenuItem = Params.navigation.configurableAccessMenuItems.elementAt(i);
            String menuItemPath = (String) configurableAccessMenuItem.elementAt(0);
            StringTokenizer menuItemPathTokenizer = new StringTokenizer(menuItemPath, "|");

            int numMenuLevels = menuItemPathTokenizer.countTokens();
            int menuLevel = 0;
            String previousPath = "", currentPath = "";

            while (menuItemPathTokenizer.hasMoreTokens()) {
                String menuItemPart = menuItemPathTokenizer.nextToken();
                menuLevel++;
                if (menuLevel < numMenuLevels) {
                    DefaultMutableTreeNode menuNode = new DefaultMutableTreeNode(menuItemPart);

                    previousPath = currentPath;
                    if (!currentPath.equals(""))
                        currentPath += "|";
                    currentPath += menuItemPart;
                    if (!menuPaths.contains(currentPath)) {
                        if (menuLevel == 1)
                            rootNode.add(menuNode);
                        else {
                            int menu = menuPaths.indexOf(previousPath);
                            DefaultMutableTreeNode parentMenuNode = menuNodes.elementAt(menu);
                            parentMenuNode.add(menuNode);
                        } // end of else

                        menuNodes.addElement(menuNode);
                        menuPaths.addElement(currentPath);
                    }
                } // end of same menu level
                else {
                    DefaultMutableTreeNode menuItemNode = new DefaultMutableTreeNode(menuItemPart);

                    int menu = menuPaths.indexOf(currentPath);
                    DefaultMutableTreeNode menuNode = menuNodes.elementAt(menu);
                    menuNode.add(menuItemNode);
                } // end of else - current menu
            }
        }
    }

    private JPanel createControlPanel() {
        okayButton = new JButton("Ok");
        okayButton.setMnemonic('O');
        okayButton.setMaximumSize(new Dimension(75, 25));
        okayButton.setPreferredSize(new Dimension(75, 25));
        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic('C');
        cancelButton.setMaximumSize(new Dimension(75, 25));
        cancelButton.setPreferredSize(new Dimension(75, 25));

        okayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The parent is notified while the tree still holds the selection, and the dialog
                // is disposed afterwards even if the reflective call failed.
                accessAssigned();
                dialog.dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dialog.dispose();
            }
        });

        okayButton.addKeyListener(this);
        cancelButton.addKeyListener(this);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 0));
        controlPanel.add(okayButton);
        controlPanel.add(cancelButton);

        return controlPanel;
    }

    // Notifies the parent through its public no-argument accessAssigned() method
    private void accessAssigned() {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            // Null parameter types select the no-argument overload. Any lookup, access or
            // invocation failure is only printed.
            Method accessAssignedMethod = parent.getClass().getMethod("accessAssigned", parameterTypes);
            accessAssignedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    } // end of accessAssigned

    /**
     * Each entry is a three-element Vector in the order name, item, path. This order differs from
     * the path, name, item order of the configuration entries.
     */
    public Vector getMenuAssignments() {
        menuAssignments = new Vector<Object>();
        TreePath[] selectedPaths = menuAssignmentTree.getSelectionPaths();
        // If nothing is selected, getSelectionPaths returns null, and the result is then an empty
        // vector rather than null.
        if (selectedPaths == null)
            return menuAssignments;

        for (int i = 0; i < selectedPaths.length; i++) {
            Object[] path = selectedPaths[i].getPath();
            String menuItemPath = "";
            // Starting at 1 skips the root label. Each node is appended through its toString,
            // which for these nodes is the user-object string. So "File" > "Export" > "PDF" yields
            // "File|Export|PDF".
            for (int j = 1; j < path.length; j++) {
                if (!menuItemPath.equals(""))
                    menuItemPath += "|";
                menuItemPath += path[j];
            }
            // A selected menu node yields nothing unless some configured entry has exactly that
            // shorter path, so in practice the selected leaves are what produce results.
            for (int k = 0; k < Params.navigation.configurableAccessMenuItems.size(); k++) {
                Vector configurableAccessMenuItem = Params.navigation.configurableAccessMenuItems.elementAt(k);
                if (((String) configurableAccessMenuItem.elementAt(0)).equals(menuItemPath)) {
                    String menuPath = (String) configurableAccessMenuItem.elementAt(0);
                    String menuName = (String) configurableAccessMenuItem.elementAt(1);
                    String menuItemName = (String) configurableAccessMenuItem.elementAt(2);

                    Vector<Object> menuAssignment = new Vector<Object>();

                    menuAssignment.addElement(menuName);
                    menuAssignment.addElement(menuItemName);
                    menuAssignment.addElement(menuPath);

                    menuAssignments.addElement(menuAssignment);
                    break;
                }
            }
        }
        return menuAssignments;
    } // end of getMenuAssignments

    public void keyPressed(KeyEvent ke) {
        // Alt+F1 opens this dialog's help page. Every other key is ignored.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
        KeyStroke ctrlH = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);

        if (keyStroke.equals(ctrlH))
            Params.navigation.showHelpPage(dialog, "MenuAccess.html");
    }

    public void keyReleased(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
    }

    /**
     * The null check allows this to be called before the dialog has been built.
     */
    public void close() {
        if (dialog != null)
            dialog.dispose();
    }
} // end of class MenuAccessAssignment
