/*
 * Builds and shows a non-modeless Swing dialog where the user picks a configured menu item from a
 * tree, or chooses to remove an existing assignment, for the keyboard shortcut described by
 * assignKeyText. The tree is built from the "|"-separated paths in
 * Params.navigation.configurableAcceleratorMenuItems. Selecting a leaf copies that entry's path,
 * menu name and item name into fields. On Ok, the chosen item is checked against
 * Params.menuItemAccess. If the check passes, the parent's keyAssigned() is called by reflection,
 * and the parent then reads the result through getAssignmentType() and the getters. Because the
 * dialog is not modal, the constructor returns while it is still open, so the parent must wait for
 * the callback before reading anything.
 */
package com.welrira.p2p;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

class MenuAcceleratorAssignment implements KeyListener {
    /**
     * Any object will do, but it must declare a public no-argument keyAssigned() method, because
     * that method is looked up by name when Ok succeeds.
     */
    private Object parent;
    private EscapeDialog dialog;
    private ButtonGroup assignmentGroup = new ButtonGroup();
    private JRadioButton removeAssignment = new JRadioButton(" Remove current assignment", false);
    private JRadioButton makeAssignment = new JRadioButton(" Set new assignment", true);
    private JButton okayButton, cancelButton;
    private JTree menuAssignmentTree;
    private DefaultMutableTreeNode rootNode;
    private DefaultTreeModel menuAssignmentTreeModel;

    private String assignKeyText;
    /**
     * These stay null until a leaf whose path matches a configured entry is selected, and
     * selecting a menu node does not reset them.
     */
    private String menuName, menuItemName, menuItemPath;

    /**
     * The dialog is created, centered and shown before the constructor returns, so every field the
     * listeners use is set during this call.
     */
    MenuAcceleratorAssignment(Object parent, String assignKeyText) {
        this.parent = parent;
        this.assignKeyText = assignKeyText;
        createDialog();
    }

    private void createDialog() {
        dialog = new EscapeDialog(Params.frame, "Planned2Perfection - Menu Shortcut Assignment", false);

        JPanel assignmentPanel = createAssignmentPanel();

        JPanel controlPanel = createControlPanel();

        dialog.getContentPane().add(assignmentPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.SOUTH);

        dialog.pack();

        Point point = Params.frame.getLocation();
        int height = Params.frame.getHeight();
        int width = Params.frame.getWidth();
        int dHeight = dialog.getHeight();
        int dWidth = dialog.getWidth();

        // The offsets center the dialog over the main frame. For a frame at (100,50) sized 800x600
        // and a dialog sized 400x300, the offsets are (200,150), giving a location of (300,200).
        int translateX = (width / 2) - (dWidth / 2);
        int translateY = (height / 2) - (dHeight / 2);
        point.translate(translateX, translateY);
        dialog.setLocation(point);

        // The dialog is shown last, so it appears at its packed size and centered position instead
        // of moving after it is drawn.
        dialog.setVisible(true);
    }

    private JPanel createAssignmentPanel() {
        // Putting both buttons in one ButtonGroup keeps them mutually exclusive, so exactly one
        // mode is selected, starting with "Set new assignment".
        assignmentGroup.add(removeAssignment);
        assignmentGroup.add(makeAssignment);

        removeAssignment.setMnemonic('R');
        makeAssignment.setMnemonic('S');
        // In remove mode no item needs choosing, so the tree is disabled. Switching back to set
        // mode enables it again.
        removeAssignment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                menuAssignmentTree.setEnabled(false);
            }
        });
        makeAssignment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                menuAssignmentTree.setEnabled(true);
            }
        });
        // Every focusable control in the dialog registers this object so that Alt+F1 opens help
        // wherever the focus is.
        removeAssignment.addKeyListener(this);
        makeAssignment.addKeyListener(this);

        JLabel assignKeyLabel = new JLabel(assignKeyText);
        assignKeyLabel.setFont(assignKeyLabel.getFont().deriveFont(16.0F));

        JPanel selectionPanel = new JPanel();
        selectionPanel.setLayout(new GridLayout(3, 0, 0, 0));
        selectionPanel.add(assignKeyLabel);
        selectionPanel.add(removeAssignment);
        selectionPanel.add(makeAssignment);

        JPanel menuAssignmentTreePanel = setupMenuAssignmentTree();
        JPanel panel = new JPanel();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        panel.setLayout(layout);

        // RELATIVE followed by REMAINDER puts the radio-button column and the tree side by side in
        // one row, both pinned to the top-left.
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(0, 5, 0, 0);
        layout.setConstraints(selectionPanel, constraints);
        panel.add(selectionPanel);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        layout.setConstraints(menuAssignmentTreePanel, constraints);
        panel.add(menuAssignmentTreePanel);

        return panel;
    } // end of createAssignmentPanel

    private JPanel setupMenuAssignmentTree() {
        rootNode = new DefaultMutableTreeNode("Planned2Perfection");
        menuAssignmentTreeModel = new DefaultTreeModel(rootNode);

        menuAssignmentTree = new JTree(menuAssignmentTreeModel);
        menuAssignmentTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        menuAssignmentTree.setShowsRootHandles(true);
        menuAssignmentTree.putClientProperty("JTree.lineStyle", "Angled");
        menuAssignmentTree.setEditable(false);

        menuAssignmentTree.addKeyListener(this);

        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setLeafIcon(null);
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        menuAssignmentTree.setCellRenderer(renderer);

        // Only leaves, which are the actual menu items, update the selection fields. A null node,
        // such as after the selection is cleared, is ignored.
        menuAssignmentTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent tse) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) menuAssignmentTree.getLastSelectedPathComponent();
                if (node == null) {
                    return;
                } else if (node.isLeaf()) {
                    getMenuItem(node);
                }
            }
        });

        createNodes();
        // Row 0 is the root, so expanding it shows the top-level menus while deeper menus stay
        // collapsed.
        menuAssignmentTree.expandRow(0);

        JScrollPane treeScroll = new JScrollPane(menuAssignmentTree);
        treeScroll.setPreferredSize(new Dimension(400, 300));

        JPanel treePanel = new JPanel();
        treePanel.add(treeScroll);
        return treePanel;
    }

    /**
     * Builds the menu hierarchy from the configured paths. Every token but the last becomes a
     * shared menu node, and the last becomes a leaf item. For example, "File|Export|PDF" adds File
     * under the root, Export under File, and PDF as a leaf under Export. A later "File|Export|CSV"
     * reuses both menu nodes.
     */
    private void createNodes() {
        // These are parallel lists: menuNodes holds the node for the cumulative path stored at the
        // same index in menuPaths, so indexOf on a path finds its node.
        Vector<String> menuPaths = new Vector<String>();
        Vector<DefaultMutableTreeNode> menuNodes = new Vector<DefaultMutableTreeNode>();

        for (int i = 0; i < Params.navigation.configurableAcceleratorMenuItems.size(); i++) {
            Vector configurableAcceleratorMenuItem = (Vector) Params.navigation.configurableAcceleratorMenuItems.elementAt(i);
            String menuItemPath = (String) configurableAcceleratorMenuItem.elementAt(0);
            StringTokenizer menuItemPathTokenizer = new StringTokenizer(menuItemPath, "|");

            int numMenuLevels = menuItemPathTokenizer.countTokens();
            int menuLevel = 0;
            String previousPath = "", currentPath = "";

            while (menuItemPathTokenizer.hasMoreTokens()) {
                String menuItemPart = menuItemPathTokenizer.nextToken();
                menuLevel++;
                // StringTokenizer drops empty tokens, so "A||B" counts as two levels.
                if (menuLevel < numMenuLevels) {
                    DefaultMutableTreeNode menuNode = new DefaultMutableTreeNode(menuItemPart);

                    previousPath = currentPath;
                    if (!currentPath.equals(""))
                        currentPath += "|";
                    currentPath += menuItemPart;
                    // Menu nodes are created only the first time a cumulative path is seen. The
                    // parent lookup below works because the shorter prefix path was registered
                    // earlier in this same loop.
                    if (!menuPaths.contains(currentPath)) {
                        if (menuLevel == 1)
                            rootNode.add(menuNode);
                        else {
                            int menu = menuPaths.indexOf(previousPath);
                            DefaultMutableTreeNode parentMenuNode = menuNodes.elementAt(menu);
                            parentMenuNode.add(menuNode);
                        }

                        menuNodes.addElement(menuNode);
                        menuPaths.addElement(currentPath);
                    }
                }
                else {
                    DefaultMutableTreeNode menuItemNode = new DefaultMutableTreeNode(menuItemPart);

                    // currentPath now holds every token except the last. A one-token path would
                    // leave it empty, indexOf would return -1 and elementAt would throw, so each
                    // configured path needs at least two parts. Leaves are not de-duplicated.
                    int menu = menuPaths.indexOf(currentPath);
                    DefaultMutableTreeNode menuNode = menuNodes.elementAt(menu);
                    menuNode.add(menuItemNode);
                } // end of else - current menu
            } // end of while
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
                // The parent is notified before the dialog is disposed. When access is refused,
                // the dialog stays open so the user can pick another item.
                if (checkMenuItemAccess()) {
                    keyAssigned();
                    dialog.dispose();
                } else
                    JOptionPane.showMessageDialog(Params.frame, "You do not have access to this menu item", "Error", JOptionPane.ERROR_MESSAGE);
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

    private boolean checkMenuItemAccess() {
        // The user "SYSTEM" skips the access list entirely.
        if (Params.userID.equals("SYSTEM"))
            return true;

        boolean menuItemEnabled = false;
        // Nothing selected, or remove mode, so there is no item to check.
        if (menuItemName == null || removeAssignment.isSelected())
            return true;

        MenuItemAccess menuItemAccess = null;
        // This is a linear scan that needs both the menu name and the item name to match. With no
        // match the result is false and Ok shows an error.
        for (int i = 0; i < Params.menuItemAccess.size(); i++) {
            menuItemAccess = Params.menuItemAccess.elementAt(i);
            if (menuItemAccess.getMenuName().equals(menuName) && menuItemAccess.getMenuItemName().equals(menuItemName)) {
                menuItemEnabled = true;
                break;
            }
        }
        return menuItemEnabled;
    }

    // Notifies the parent through its public no-argument keyAssigned() method
    private void keyAssigned() {
        // Passing null parameter types and null arguments finds and invokes the no-argument
        // overload. Failures are only printed, and Ok still disposes the dialog afterwards.
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method keyAssignedMethod = parent.getClass().getMethod("keyAssigned", parameterTypes);
            keyAssignedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    } // end of keyAssigned

    private void getMenuItem(DefaultMutableTreeNode node) {
        String menuItemPath = "";
        // Index 0 of the user-object path is the root label, so it is skipped. This rebuilds the
        // same "|" form that createNodes split apart.
        for (int i = 1; i < node.getUserObjectPath().length; i++) {
            if (!menuItemPath.equals(""))
                menuItemPath += "|";
            menuItemPath += (String) node.getUserObjectPath()[i];
        }
        // The first configured entry with an identical path wins. If none matches, the three
        // fields keep whatever they held before.
        for (int i = 0; i < Params.navigation.configurableAcceleratorMenuItems.size(); i++) {
            Vector configurableAcceleratorMenuItem = (Vector) Params.navigation.configurableAcceleratorMenuItems.elementAt(i);
            if (((String) configurableAcceleratorMenuItem.elementAt(0)).equals(menuItemPath)) {
                this.menuItemPath = (String) configurableAcceleratorMenuItem.elementAt(0);
                this.menuName = (String) configurableAcceleratorMenuItem.elementAt(1);
                this.menuItemName = (String) configurableAcceleratorMenuItem.elementAt(2);
                break;
            }
        }
    }

    public void keyPressed(KeyEvent ke) {
        // Alt+F1 is the only key handled. Every other key passes through untouched.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
        KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);

        if (keyStroke.equals(altF1))
            Params.navigation.showHelpPage(dialog, "MenuAccelerators.html");
    }

    public void keyReleased(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
    }

    // 0 = none, 1 = remove current assignment, 2 = set new assignment
    public int getAssignmentType() {
        int assignmentType = 0;
        if (removeAssignment.isSelected())
            assignmentType = 1;

        // These checks run in order, so if both buttons were somehow selected the later one, set
        // mode, would win.
        if (makeAssignment.isSelected())
            assignmentType = 2;
        return assignmentType;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuItemName() {
        return menuItemName;
    }

    public String getMenuItemPath() {
        return menuItemPath;
    }

    /**
     * This lets the parent dismiss the dialog from outside, for example when its own window
     * closes.
     */
    public void close() {
        if (dialog != null)
            dialog.dispose();
    }
} // end of class MenuAcceleratorAssignment
