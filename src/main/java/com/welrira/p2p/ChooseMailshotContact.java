/*
 * Builds and shows a non-modal Swing dialog that searches contact records by name, postcode,
 * email, company, category and contact type, shows the matches fifty at a time, and hands the
 * chosen contact or contacts back to the object that opened it. Construction creates the table
 * model, lays out the widgets, loads the category list and runs a first search before the dialog
 * is made visible. The inner table model reads the outer filter widgets and sort fields, builds
 * SQL text, counts the matches, then reruns the query for every page and skips forward to that
 * page's first record. A double-click, Enter or the Ok button passes the pick to a public
 * showContact or showContacts method found on the parent by reflection, then disposes the dialog.
 */
package com.welrira.p2p;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// Dialog for choosing mailshot contacts
class ChooseMailshotContact implements KeyListener {

 /**
  * Receiver of the chosen contacts; its runtime class is searched with getMethod, so it only needs
  * public showContact(Byte, Long, String, String) and showContacts(Vector) methods.
  */
 private Object                  parent;
 /**
  * Owner of the dialog; also used to centre it, to parent every error message box and to show the
  * wait cursor during a search.
  */
 private JFrame                  parentFrame;

 private EscapeDialog            dialog;
 /**
  * Shares its state with the outer class: the model reads the filter widgets and sort fields
  * directly and writes the navigation label after each page load.
  */
 private ChooseMailshotContactModel            chooseMailshotContactModel;
 private JTable                  chooseMailshotContactTable;
 private JButton                 navigateBack;
 private JButton                 navigateForward;
 private JLabel                  navigateLabel = new JLabel();

 /**
  * Model column index of the current sort (0 name, 1 email, 2 type); the direction is appended
  * as-is to the order by clause, so it has to stay either "asc" or "desc".
  */
 private int                     sortColumn = 0;
 private String                  sortDirection = "asc";

 private FormattedTextField      forenames = new FormattedTextField(10);
 private FormattedTextField      surname = new FormattedTextField(10);
 private FormattedTextField      postcode = new FormattedTextField(6);
 private TextField               emailAddress = new TextField(15);
 private TextField               companyOrganisationName = new TextField(25);
 /**
  * Multi-select list of category names; executeQuery maps each selected name back to its ID
  * through the two parallel vectors below.
  */
 private JList                   supplierCategory = new JList();
 /**
  * All three boxes start ticked; each ticked box adds one type code to the query's in-list, and
  * changing any of them reruns the search straight away.
  */
 private JCheckBox               showSuppliers = new JCheckBox(" Suppliers", true);
 private JCheckBox               showVenueContacts = new JCheckBox(" Venue contact", true);
 private JCheckBox               showClients = new JCheckBox(" Clients", true);

 private JButton                 okay;
 
 /**
  * The single contact last picked, copied from the model just before showContact passes these
  * fields to the parent.
  */
 private long                    contactID;
 private String                  contactName;
 private String                  contactEmailAddress;
 
 private byte    				contactType;
 
 /**
  * selectedRow follows the lowest selected table row; previousSelectedRow keeps the value it had
  * before the latest change, because JTable's default Enter action moves the selection on to the
  * next row before keyTyped runs, so the previous value still names the row the user was on.
  */
 private int                     selectedRow = 0;
 private int                     previousSelectedRow = 0;

 /**
  * Parallel vectors: the ID at index i belongs to the name at index i; index 0 holds a blank name
  * with ID 0 added by getSupplierCategories.
  */
 private Vector<Integer>                 	supplierCategoryIDs = new Vector<Integer>();
 private Vector<String>                   supplierCategoryNames = new Vector<String>();


 ChooseMailshotContact(Object parent, JFrame parentFrame) {

 	this.parent = parent;
 	this.parentFrame = parentFrame;

 	// The model and table have to exist before createDialog, since the toolbar, results pane, init
 	// and the first find all use them.
 	chooseMailshotContactModel = new ChooseMailshotContactModel();
 	chooseMailshotContactTable = new JTable(chooseMailshotContactModel);
 	
 	// setVisible on this non-modal dialog does not block, so the constructor returns as soon as
 	// the dialog is shown.
 	createDialog();

 }

 /**
  * The builder methods run before init because find, reached through init, uses the table, the
  * navigation buttons, the label and the Ok button they create.
  */
 private void createDialog() {

 // Create the dialog
 dialog = new EscapeDialog(parentFrame, "Contacts", false);

 // Add the window listener
 dialog.addWindowListener(new WindowAdapter() {
  // A focus request only takes effect once the window is showing, so the forename field is asked
  // for focus again when the window opens.
  public void windowOpened(WindowEvent e) {
   forenames.requestFocus();
  }
 });

 // Setup the toolbar
 JToolBar toolBar = createToolBar();

 // Setup the filter panel
 JPanel filterPanel = setupFilterPanel();

 // Setup the table
 JScrollPane resultsPane = resultsTable();

 // Setup the navigation panel
 JPanel navigationPanel = setupNavigationPanel();

 // Initialise the dialog
 init();

 // Layout the dialog
 Box workBox = Box.createVerticalBox();
 Box filterBox = Box.createHorizontalBox();
 Box resultsBox = Box.createHorizontalBox();
 Box navigationBox = Box.createHorizontalBox();

 filterBox.add(filterPanel);
 resultsBox.add(resultsPane);
 navigationBox.add(navigationPanel);
	
 workBox.add(filterBox);
 workBox.add(Box.createVerticalStrut(10));
 workBox.add(resultsBox);
 workBox.add(Box.createVerticalStrut(5));
 workBox.add(navigationBox);

 JPanel workPanel = new JPanel();

 workPanel.add(workBox);
 
 workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));

 // Setup the dialog content pane
 dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
 dialog.getContentPane().add(workPanel, BorderLayout.CENTER);

 // Size the dialog
 dialog.pack();

 // Set the dialog position
 Point point = parentFrame.getLocation();
 int frameHeight = parentFrame.getHeight();
 int frameWidth = parentFrame.getWidth();
 int dialogHeight = dialog.getHeight();
 int dialogWidth = dialog.getWidth();

 // Centres the dialog over the parent, e.g. a 1000x800 frame at (100,50) and a 700x500 dialog give
 // offsets 150 and 150, placing the dialog at (250,200); a dialog larger than the frame gets
 // negative offsets and sits above or left of the frame's corner.
 int translateX = frameWidth/2 - dialogWidth/2;
 int translateY = frameHeight/2 - dialogHeight/2;

 point.translate(translateX, translateY);

 dialog.setLocation(point);

 // Open the dialog
 dialog.setVisible(true);

 }

 /**
  * Three 22-pixel icon buttons call clear, find and clearFilter.
  */
 private JToolBar createToolBar() {

 JButton clearButton = new JButton(Images.clearIcon);
   clearButton.setPreferredSize(new Dimension(22, 22));
 clearButton.setToolTipText("Clear");
 // Each button shares the dialog's key listener, so the Ctrl shortcuts, Enter and Escape still
 // work while it has focus.
 clearButton.addKeyListener(this);
 clearButton.addActionListener(new ActionListener() {
  public void actionPerformed(ActionEvent e) {
   clear();
  }
 });

 JButton clearFilterButton = new JButton(Images.clearFilterIcon);
   clearFilterButton.setPreferredSize(new Dimension(22, 22));
 clearFilterButton.setToolTipText("Clear filter");
 clearFilterButton.addKeyListener(this);
 clearFilterButton.addActionListener(new ActionListener() {
  public void actionPerformed(ActionEvent e) {
   clearFilter();
  }
 });

 JButton findButton = new JButton(Images.findIcon);
 findButton.setPreferredSize(new Dimension(22, 22));
 findButton.setToolTipText("Find");
 findButton.addKeyListener(this);
 findButton.addActionListener(new ActionListener() {
  public void actionPerformed(ActionEvent e) {
   find();
  }
 });

 JToolBar toolBar = new JToolBar();

 toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
 toolBar.add(clearButton);
 toolBar.add(findButton);
 toolBar.addSeparator(new Dimension(10, 0));
 toolBar.add(clearFilterButton);
 toolBar.setFloatable(false);
 toolBar.setBorder(new BevelBorder(0));

 return toolBar;

 }

 private JPanel setupFilterPanel() {

 // The scroll pane's fixed 180x80 size decides the visible height of the list, not this row count.
 supplierCategory.setVisibleRowCount(5);
 JScrollPane supplierCategoriesPane = new JScrollPane(supplierCategory);
 supplierCategoriesPane.setPreferredSize(new Dimension(180, 80));
 
 // Unticking suppliers clears and disables the category list, so no category condition is left in
 // the next query; ticking it again enables the list but restores no earlier selection.
 showSuppliers.addActionListener(new ActionListener() {
  public void actionPerformed(ActionEvent e) {
   if (showSuppliers.isSelected())
   supplierCategory.setEnabled(true);
   else {
   supplierCategory.clearSelection();
   supplierCategory.setEnabled(false);
   }
  find();
  }
 });
 showVenueContacts.addActionListener(new ActionListener() {
  public void actionPerformed(ActionEvent e) {
   find();
  }
 });
 showClients.addActionListener(new ActionListener() {
  public void actionPerformed(ActionEvent e) {
   find();
  }
 });
 
 okay = new JButton("Ok");
 okay.setMnemonic('O');
 okay.setEnabled(false);
 okay.setToolTipText("Accept the currently selected contact(s)");
 okay.setPreferredSize(new Dimension(65, 25));
 okay.addKeyListener(this);
 // With rows present, every selected row goes to the parent through showContacts; the dialog is
 // disposed whatever the row count.
 okay.addActionListener(new ActionListener() {
 public void actionPerformed(ActionEvent e) {
  if (chooseMailshotContactModel.getRowCount() > 0)
  showContacts();
  dialog.dispose();
 }
 });
 
 // Every filter widget shares this key listener, so Enter typed in any of them picks the currently
 // selected table row through keyTyped.
 forenames.addKeyListener(this);
 surname.addKeyListener(this);
 postcode.addKeyListener(this);
 emailAddress.addKeyListener(this);
 companyOrganisationName.addKeyListener(this);
 supplierCategory.addKeyListener(this);
 showSuppliers.addKeyListener(this);
 showVenueContacts.addKeyListener(this);
 showClients.addKeyListener(this);
 
 // Forenames / surname / okay panel
 JPanel filterPanel1 = new JPanel();
 filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
 filterPanel1.add(new JLabel("Forenames: "));
 filterPanel1.add(forenames);
 filterPanel1.add(new JLabel("     Surname: "));
 filterPanel1.add(surname);
 // The blank labels only pad the first row so that the Ok button sits towards its right end.
 filterPanel1.add(new JLabel("               "));
 filterPanel1.add(new JLabel("                                                       "));
 filterPanel1.add(okay);
 
 // Postcode / email panel
 JPanel filterPanel2 = new JPanel();
 filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
 filterPanel2.add(new JLabel("Postcode:     "));
 filterPanel2.add(postcode);
 filterPanel2.add(new JLabel("        Email: "));
 filterPanel2.add(emailAddress);
  
 // Company panel
 JPanel filterPanel3 = new JPanel();
 filterPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
 filterPanel3.add(new JLabel("Company:     "));
 filterPanel3.add(companyOrganisationName);
  
 JPanel topPanel = new JPanel();
 // Three equal-height rows, one for each of the sub-panels above.
 topPanel.setLayout(new GridLayout(3, 0, 0, 0));
 topPanel.add(filterPanel1);
 topPanel.add(filterPanel2);
 topPanel.add(filterPanel3);
 
 // Categories panel
 JPanel categoriesPanel = new JPanel();
 categoriesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
 categoriesPanel.add(new JLabel("Categories:  "));
 categoriesPanel.add(supplierCategoriesPane);
 
 // Contact type panel
 JPanel contactTypePanel = new JPanel();
 contactTypePanel.setLayout(new GridLayout(3, 0, 0, 0));
 contactTypePanel.add(showSuppliers);
 contactTypePanel.add(showVenueContacts);
 contactTypePanel.add(showClients);
 
 // Bottom panel
 JPanel bottomPanel = new JPanel();
 bottomPanel.setLayout(new BorderLayout(0, 0));
 bottomPanel.add(categoriesPanel, BorderLayout.WEST);
 bottomPanel.add(contactTypePanel, BorderLayout.EAST);
 
 // Overall panel
 JPanel filterPanel = new JPanel();
 filterPanel.setLayout(new BorderLayout());
 filterPanel.add(topPanel, BorderLayout.NORTH);
 filterPanel.add(bottomPanel, BorderLayout.CENTER);
  
 return filterPanel;

 }

 private JScrollPane resultsTable() {

 JScrollPane scrollpane = new JScrollPane(chooseMailshotContactTable);
 
 // The 640-pixel preferred width matches the sum of the column widths set in setColumnSizes.
 chooseMailshotContactTable.setPreferredScrollableViewportSize(new Dimension(640, 350));
 setColumnSizes();
 setColumnCells();
 chooseMailshotContactTable.setShowHorizontalLines(false);
 // Doubled height lets a name cell show a second line, which loadRecordSet uses for the company
 // name.
 chooseMailshotContactTable.setRowHeight(chooseMailshotContactTable.getRowHeight() * 2);
 
 // Define column heading mouse listener
 JTableHeader th = chooseMailshotContactTable.getTableHeader();
 // A header click maps the x position to a model column; clicking the current sort column flips
 // asc and desc, any other column starts at asc, and the whole search reruns from the first page.
 // A click beyond the last column gives -1 and is ignored.
 th.addMouseListener(new MouseAdapter() {
  public void mouseClicked(MouseEvent e) {
   TableColumnModel columnModel = chooseMailshotContactTable.getColumnModel();
   int viewColumn = columnModel.getColumnIndexAtX(e.getX());
   int column = chooseMailshotContactTable.convertColumnIndexToModel(viewColumn);
   if(e.getClickCount() == 1 && column != -1) {
    if (column == sortColumn) {
     if (sortDirection.equals("asc")) sortDirection = "desc";
     else sortDirection = "asc";
    }
    else sortDirection = "asc";
    sortColumn = column;
    find();
   }
  }
 });
 chooseMailshotContactTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
  public void valueChanged(ListSelectionEvent e) {
   if(selectedRow < 0) previousSelectedRow = 0;
   else previousSelectedRow = selectedRow;
   // getMinSelectionIndex gives -1 when the selection becomes empty; selectedRow then keeps its
   // old value.
   int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
   if(row >= 0) selectedRow = row;
  }
 });
 // A double-click anywhere on the table picks the row in selectedRow, which the first click of the
 // double-click has already set.
 chooseMailshotContactTable.addMouseListener(new MouseAdapter() {
  public void mouseClicked(MouseEvent e) {
   if (e.getClickCount() == 2) {
    contactID = (Long)chooseMailshotContactModel.getKeyValueAt(selectedRow, 0);
    contactType = (Byte)chooseMailshotContactModel.getKeyValueAt(selectedRow, 1);
    contactName = (String)chooseMailshotContactModel.getKeyValueAt(selectedRow, 2);
    // The email address is not held in the key row, so it is read from display column 1.
    contactEmailAddress = (String)chooseMailshotContactModel.getValueAt(selectedRow, 1);
    showContact();
    dialog.dispose();
   }
  }
 });
 
 // Registering on the table lets Enter, Escape and the shortcuts work while the results have
 // focus.
 chooseMailshotContactTable.addKeyListener(this);
  
 return scrollpane;

 }

 private JPanel setupNavigationPanel() {

 navigateBack = new JButton(Images.backIcon);
 navigateForward = new JButton(Images.forwardIcon);

 navigateBack.setToolTipText("Previous group of records");
 navigateForward.setToolTipText("Next group of records");

 navigateBack.setPreferredSize(new Dimension(22, 22));
 navigateForward.setPreferredSize(new Dimension(22, 22));

 // Both buttons start disabled; find and the buttons' own handlers enable them to match the
 // current page.
 navigateBack.setEnabled(false);
 navigateForward.setEnabled(false);

 navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
 navigateLabel.setForeground(Color.black);
 
 // Loads the previous page, reapplies column widths and renderers, selects its first row, then
 // enables Back only when the page does not start at record 1 and Forward only while records
 // remain after it; any failure is shown in an error box.
 navigateBack.addActionListener(new ActionListener() {
  public void actionPerformed(ActionEvent ae) {
   try {
    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
    chooseMailshotContactModel.previousRecordSet();
    navigateBack.setCursor(Cursor.getDefaultCursor());
    setColumnSizes();
    setColumnCells();
    // Loading a page fires a structure change that clears the table selection, so row 0 is
    // selected again here.
    chooseMailshotContactTable.addRowSelectionInterval(0, 0);
    chooseMailshotContactTable.requestFocus();
    if (chooseMailshotContactModel.getFirstRecordSetRow() == 1)
    navigateBack.setEnabled(false);
    else
    navigateBack.setEnabled(true);
    if (chooseMailshotContactModel.getEndOfRecords())
    navigateForward.setEnabled(false);
    else
    navigateForward.setEnabled(true);
   } catch (Exception e) {
    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",
    JOptionPane.ERROR_MESSAGE);
   }
  }
 });

 // Same steps as Back, using the next page; nextRecordSet does nothing once the last page has been
 // loaded.
 navigateForward.addActionListener(new ActionListener() {
  public void actionPerformed(ActionEvent ae) {
   try {
    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
    chooseMailshotContactModel.nextRecordSet();
    navigateForward.setCursor(Cursor.getDefaultCursor());
    setColumnSizes();
    setColumnCells();
    chooseMailshotContactTable.addRowSelectionInterval(0, 0);
    chooseMailshotContactTable.requestFocus();
    if (chooseMailshotContactModel.getFirstRecordSetRow() == 1)
    navigateBack.setEnabled(false);
    else
    navigateBack.setEnabled(true);
    if (chooseMailshotContactModel.getEndOfRecords())
    navigateForward.setEnabled(false);
    else
    navigateForward.setEnabled(true);
   } catch (Exception e) {
    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);
   }
  }
 });

 JPanel navLabelPanel = new JPanel();
 navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
 navLabelPanel.add(navigateLabel);
 
 JPanel navButtonPanel = new JPanel();
 navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
 navButtonPanel.add(navigateBack);
 navButtonPanel.add(navigateForward);

 JPanel navPanel = new JPanel();
 // Two equal columns: the record count label on the left and the paging buttons on the right.
 navPanel.setLayout(new GridLayout(0,2, 0, 0));
 navPanel.add(navLabelPanel);
 navPanel.add(navButtonPanel);
  
 return navPanel;

 }

 /**
  * Preferred widths 250, 290 and 100 for name, email and type. The model fires
  * fireTableChanged(null), which JTable treats as a structure change and rebuilds its columns, so
  * widths and renderers are lost and must be set again after each load or clear.
  */
 private void setColumnSizes() {

 TableColumn column = null;
 
 column = chooseMailshotContactTable.getColumnModel().getColumn(0);
 column.setPreferredWidth(250);

 column = chooseMailshotContactTable.getColumnModel().getColumn(1);
 column.setPreferredWidth(290);
 
 column = chooseMailshotContactTable.getColumnModel().getColumn(2);
 column.setPreferredWidth(100);

 }

 private void setColumnCells() {

 // Set the header cell renderer
 TableCellRenderer headerRenderer = chooseMailshotContactTable.getTableHeader().getDefaultRenderer();
 // The header's default renderer is shared by every column, so its tooltip and centring apply to
 // all headings.
 if (headerRenderer instanceof DefaultTableCellRenderer) {
  ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Contacts");
  ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
 }

 MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
 MultiLineCellEditor editor = null;

 // Set column 0 to a multiLineRenderer (name)
 multiLineRenderer = new MultiLineCellRenderer(false, false);
 multiLineRenderer.setToolTipText("Contact name");
 // Column 0 is the only editable column, so it gets both a multi-line renderer and a multi-line
 // editor.
 chooseMailshotContactTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
 
 // Once editing starts the editor covers the name cell and receives the mouse clicks, so the
 // double-click pick is repeated on it below.
 editor = new MultiLineCellEditor(parentFrame, "Contact Name", false, false);
 editor.addMouseListener(new MouseAdapter() {
  public void mouseClicked(MouseEvent e) {
   if (e.getClickCount() == 2) {
    contactID = (Long)chooseMailshotContactModel.getKeyValueAt(selectedRow, 0);
    contactType = (Byte)chooseMailshotContactModel.getKeyValueAt(selectedRow, 1);
    contactName = (String)chooseMailshotContactModel.getKeyValueAt(selectedRow, 2);
    contactEmailAddress = (String)chooseMailshotContactModel.getValueAt(selectedRow, 1);
    showContact();
    dialog.dispose();
   }
  }
 });
 editor.addKeyListener(this);
 chooseMailshotContactTable.getColumnModel().getColumn(0).setCellEditor(editor);

 // Set column 1 cell renderer (email addresss)
 MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
 renderer.setToolTipText("Email address");
 // Columns 1 and 2 are display-only and get a fresh renderer each with its own tooltip.
 chooseMailshotContactTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

 // Set column 2 to a default renderer (contact type)
 renderer = new MyDefaultCellRenderer();
 renderer.setToolTipText("Contact type");
 chooseMailshotContactTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
  
 }

 /**
  * Finds public showContact on the parent's runtime class and invokes it with the stored contact;
  * a missing method, an access failure or an exception thrown inside the parent's method (wrapped
  * in InvocationTargetException) is printed and swallowed, so callers still dispose the dialog.
  */
 private void showContact () {
 
 // Show the selected contact
 Method showContactMethod;

 try {
  // The parameter order is type, ID, name, email, which differs from the ID, type, name order of
  // the key row.
  Class[] parameterTypes = {Byte.class,  Long.class, String.class, String.class};
  Object[] arguments = {new Byte(contactType), new Long(contactID), contactName, contactEmailAddress};
   showContactMethod = parent.getClass().getMethod("showContact", parameterTypes);
   showContactMethod.invoke(parent, arguments);
  } catch (NoSuchMethodException e) {
   e.printStackTrace();
  } catch (IllegalAccessException e) {
   e.printStackTrace();
  } catch (InvocationTargetException e) {
   e.printStackTrace();
  }
  
  }

 /**
  * Collects every selected row into a vector of four-item vectors in ID, type, name, email order
  * and passes it to the parent's public showContacts; reflection failures are printed and
  * swallowed.
  */
 private void showContacts () {

 // Show the selected contacts
 Method showContactsMethod;

 // Setup contact vector of vectors
 Vector<Vector<Object>> contacts = new Vector<Vector<Object>>();
 Vector<Object> contact;
 // getSelectedRows gives view indexes in ascending order; they are used directly as model indexes,
 // since the table installs no row sorter.
 for (int i = 0; i < chooseMailshotContactTable.getSelectedRowCount(); i++) {
  int rowId = chooseMailshotContactTable.getSelectedRows()[i];
  Long contactID = (Long)chooseMailshotContactModel.getKeyValueAt(rowId, 0);
  Byte contactType = (Byte)chooseMailshotContactModel.getKeyValueAt(rowId, 1);
  String contactName = (String)chooseMailshotContactModel.getKeyValueAt(rowId, 2);
  String contactEmailAddress = (String)chooseMailshotContactModel.getValueAt(rowId, 1);
  contact = new Vector<Object>();
  contact.addElement(contactID);
  contact.addElement(contactType);
  contact.addElement(contactName);
  contact.addElement(contactEmailAddress);
  contacts.addElement(contact);
 }
  
 // Check if there are some contacts
 if (contacts.isEmpty()) return;

 // Only reached with at least one selected row, so the parent never receives an empty vector.
 try {
  Class[] parameterTypes = {Vector.class};
  Object[] arguments = {contacts};
  showContactsMethod = parent.getClass().getMethod("showContacts", parameterTypes);
  showContactsMethod.invoke(parent, arguments);
 } catch (NoSuchMethodException e) {
   e.printStackTrace();
 } catch (IllegalAccessException e) {
  e.printStackTrace();
 } catch (InvocationTargetException e) {
  e.printStackTrace();
 }
 
 }

 /**
  * Finds the first position of the ID with Integer.equals and returns the name at that same
  * position of the parallel vector.
  */
 private String getSupplierCategoryName(Integer supplierCategoryID) {

 // Get the supplier category name from the category ID
 String supplierCategoryName = null;
 int i = supplierCategoryIDs.indexOf(supplierCategoryID);
 supplierCategoryName = (String)supplierCategoryNames.elementAt(i);

 return supplierCategoryName;

 }
 
 /**
  * Returns the ID at the first position holding an equal name, so duplicate names resolve to the
  * first; the blank entry maps to 0. Callers pass names taken from the list, which shows this same
  * vector.
  */
 private int getSupplierCategoryID(String supplierCategoryName) {

 // Get the supplier category ID from the category name
 Integer supplierCategoryID = null;
 int i = supplierCategoryNames.indexOf(supplierCategoryName);
 if (i >= 0) supplierCategoryID = (Integer)supplierCategoryIDs.elementAt(i);

 return supplierCategoryID;

 }

 /**
  * Rebuilds both vectors from the category table and shows the names in the list; a database error
  * is rethrown with its SQL state and vendor code, leaving the vectors holding only the blank
  * entry and the list untouched.
  */
 private void getSupplierCategories() throws Exception {

 supplierCategoryIDs.removeAllElements();
 supplierCategoryNames.removeAllElements();
 // The blank first entry gives the list a selectable empty choice; selecting it adds ID 0 to the
 // category condition.
 supplierCategoryIDs.addElement(new Integer(0));
 supplierCategoryNames.addElement("");

 String query = " select ID,"
    + "\t Name"
    + " from"
    + "\t tblContactCategory"
    + " order by Name";
 
 try {
  ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
  while (resultSet.next()) {
   int supplierCategoryID = resultSet.getInt(1);
   String supplierCategoryName = resultSet.getString(2);
   // Names are trimmed before storing, so list text and lookups use the trimmed form; a null name
   // is stored as null.
   if (supplierCategoryName != null) supplierCategoryName = supplierCategoryName.trim();
   supplierCategoryIDs.addElement(new Integer(supplierCategoryID));
   supplierCategoryNames.addElement(supplierCategoryName);
   }
  resultSet.close();
 } catch (SQLException ex) {  
  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
     + ex.getErrorCode());
 } catch (Exception ex) {
  throw ex;
 }
 
 supplierCategory.setListData(supplierCategoryNames);
 supplierCategory.setVisibleRowCount(4);
  
 }

 public void keyPressed(KeyEvent ke) {

 // Rebuilds a KeyStroke from the key code and modifiers so it can be compared with the four
 // shortcuts; the checks are independent and each matching one runs.
 KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
 
 KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK);
 KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);
 KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK);
   KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);

 // Ctrl-F (find)
 if (keyStroke.equals(ctrlF) )
  find();

 // Ctrl-L (clear)
 if (keyStroke.equals(ctrlL) )
  clear();

 // Ctrl-G (clear filter)
 if (keyStroke.equals(ctrlG) )
  clearFilter();

 // Alt-F1 (help)
 if (keyStroke.equals(altF1) )
  Params.navigation.showHelpPage(dialog, "Contact.html");

 }

 public void keyReleased(KeyEvent ke) {
 }

 /**
  * Enter with rows present picks one contact and closes the dialog; Escape closes it from any
  * component that has this listener.
  */
 public void keyTyped(KeyEvent ke) {

 // Check if row is selected on pressing <return>
 if (chooseMailshotContactModel.getRowCount() > 0) {
  // From a table with two or more rows, previousSelectedRow is used because the table's Enter
  // action has already moved the selection, e.g. with row 2 selected Enter moves to row 3, the
  // listener stores previous 2, and row 2 is picked; from the last row the selection wraps to 0
  // and the previous value still gives the last row. With one row the selection does not change,
  // so selectedRow is used.
  int rowID = selectedRow;
  if (ke.getSource() instanceof JTable && chooseMailshotContactModel.getRowCount() > 1)
     rowID = previousSelectedRow;
  // Guards against a negative index reaching the model's vectors.
  if (rowID < 0) rowID = 0;
  // getKeyChar for Enter is the newline character, which equals VK_ENTER, so this compare works on
  // typed characters.
  if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
    contactID = (Long)chooseMailshotContactModel.getKeyValueAt(rowID, 0);
    contactType = (Byte)chooseMailshotContactModel.getKeyValueAt(rowID, 1);
    contactName = (String)chooseMailshotContactModel.getKeyValueAt(rowID, 2);
    contactEmailAddress = (String)chooseMailshotContactModel.getValueAt(rowID, 1);
    showContact();
    dialog.dispose();
  }
 }
 
 // Check if <escape> is pressed
 if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
  dialog.dispose();
 }
   
 }

 public void init() {
 
 // Applies the text field format styles; the postcode field gets a different style from the two
 // name fields.
 forenames.setFormatStyle((byte) 2);
 surname.setFormatStyle((byte) 2);
 postcode.setFormatStyle((byte) 0);
 
 // A category load failure is reported but the first search still runs.
 try {
  getSupplierCategories();
 } catch (Exception ex) {
  JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
 }
  
 find();
 
 // Set the focus on the find fields
 forenames.requestFocus();
  
 }

 /**
  * Resets every filter to its starting state; setSelected called in code fires no action events,
  * so no search runs and the table keeps its current rows.
  */
 public void clearFilter() {

 forenames.setText("");
 surname.setText("");
 postcode.setText("");
 emailAddress.setText("");
 companyOrganisationName.setText("");
 supplierCategory.clearSelection();
 showSuppliers.setSelected(true);
 showVenueContacts.setSelected(true);
 showClients.setSelected(true);
  
 }

 /**
  * Empties the table without querying, hides the paging controls and disables Ok until the next
  * successful find.
  */
 public void clear() {

 okay.setEnabled(false);

 clearFilter();

 chooseMailshotContactModel.clear();
 setColumnSizes();
 setColumnCells();
  
 navigateBack.setVisible(false);
 navigateForward.setVisible(false);
 navigateLabel.setVisible(false);
 
 }

 /**
  * Runs a fresh search from the first page and sets the controls to match. A query failure is
  * shown in an error box and the method carries on with whatever rows the model holds.
  */
 public void find() {

 // Set the cursor to the hourglass cursor
 parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
 // The table header gets its own wait cursor because it does not inherit the dialog's cursor.
 dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
 chooseMailshotContactTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  
 // Search the database for matching records
 try {
  chooseMailshotContactModel.executeQuery();
 } catch (Exception e) {
  JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
 }
 // The model has just fired a structure change, so widths and renderers are reapplied.
 setColumnSizes();
 setColumnCells();
 
 // With no matches, the paging controls are hidden, Ok is disabled and a status message goes to
 // the shared navigation object.
 if (chooseMailshotContactModel.getRowCount() < 1) {
  chooseMailshotContactModel.clear();
  chooseMailshotContactModel.clear();
  setColumnSizes();
  setColumnCells();
  navigateBack.setVisible(false);
  navigateForward.setVisible(false);
  navigateLabel.setVisible(false);
  okay.setEnabled(false);
  Params.navigation.setStatus("No matching entries found");
 }
  
 else {
  // Selecting row 0 gives Ok, Enter and double-click a row to act on straight away.
  chooseMailshotContactTable.addRowSelectionInterval(0, 0);
  chooseMailshotContactTable.requestFocus();
  navigateBack.setVisible(true);
  navigateForward.setVisible(true);
  navigateLabel.setVisible(true);
  // A new search always starts on the first page, so Back is disabled; Forward is enabled only
  // when more records follow this page.
  navigateBack.setEnabled(false);
  if (!chooseMailshotContactModel.getEndOfRecords())
  navigateForward.setEnabled(true);
  okay.setEnabled(true);
 }
  
 // Set the cursor back to default
 parentFrame.setCursor(Cursor.getDefaultCursor());
 dialog.setCursor(Cursor.getDefaultCursor());
 chooseMailshotContactTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  
 // Pack the dialog
 dialog.pack();
  
 }

 public void close() {

 // Safe to call before the dialog exists, since dispose only runs once it has been created.
 if (dialog != null) dialog.dispose();

 }

 /**
  * Table model holding one page of contacts: rows keeps the display values (name, email, type
  * label) and keys keeps, at the same index, the contact ID, type code and formatted name.
  */
 class ChooseMailshotContactModel extends AbstractTableModel {

 /**
  * Page query and count query share the same from and where text; only the page query is ordered.
  */
 String query;
 String countQuery;
 ResultSet resultSet;
 /**
  * Three fixed columns; getColumnClass reports String for each.
  */
 String[] columnNames = {"Name",
          "Email Address",
       "Type"};
 Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
 Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
 /**
  * Set once the result set has no row beyond the current page; stops nextRecordSet and disables
  * the Forward button.
  */
 boolean endOfRecords = false;
 /**
  * 1-based record numbers of the first and last rows on the current page; lastRecordSetRow also
  * tells nextRecordSet how many rows to skip, e.g. 50 after the first page.
  */
 int firstRecordSetRow = 1;
 int lastRecordSetRow = 0;
 /**
  * numRecords is the total from the count query; numCurrentSetRows is the size of the current
  * page, 50 or fewer on the last page.
  */
 int numRecords = 0;
 int numCurrentSetRows = 0;
 
 // Number of records to retrieve per record set
 int numRecordSetRows = 50;

 public ChooseMailshotContactModel() {
 }

 /**
  * Builds the page and count queries from the filters, reads the total, resets paging to record 1
  * and loads the first page. A failed count is shown in an error box and paging goes on with the
  * previous total; a failed page query is thrown to the caller.
  */
 public void executeQuery() throws Exception {

 query = " select tblContact.ID,"
    + "\t     tblContact.ContactType,"
    + "\t     tblContact.Salutation,"
    + "\t     tblContact.Forenames,"
    + "\t     tblContact.Surname,"
    + "\t     tblContact.CompanyOrganisationName,"
    + "\t     tblContact.EmailAddress1"
    + " from"
    + "   tblContact left join tblAddress"
    + " on"
    + "     tblContact.AddressID = tblAddress.ID";
 
 countQuery = " select count(*)"
     + " from"
     + "   tblContact left join tblAddress"
     + " on"
     + "     tblContact.AddressID = tblAddress.ID";

 // Only return the table records matching those specified
 String whereClause = null;
 
 // Add contact types
 String contactTypes = "";
 // Ticked boxes add type codes 3, 2 and 1, e.g. suppliers and clients ticked give " where
 // tblContact.ContactType in (3,1)". With no box ticked no type condition is added, so every type
 // is returned.
 if (showSuppliers.isSelected()) {
  if (!contactTypes.equals("")) contactTypes += ",";
   contactTypes += 3;
 }
 if (showVenueContacts.isSelected()) {
  if (!contactTypes.equals("")) contactTypes += ",";
  contactTypes += 2;
 }
 if (showClients.isSelected()) {
  if (!contactTypes.equals("")) contactTypes += ",";
  contactTypes += 1;
 }
 if (!contactTypes.equals("")) {
    if (whereClause == null)
    whereClause = " where tblContact.ContactType in (" + contactTypes + ")";
    else
    whereClause += " and tblContact.ContactType in (" + contactTypes + ")";
 }

  // Each non-empty text filter adds a contains match through like with % on both sides, joined by
  // "and" to any earlier condition.
  if (!forenames.getText().equals("") ) {
   if (whereClause == null)
   whereClause = " where tblContact.Forenames like '%"
     + StringManager.SQLStringFormat(forenames.getText()) + "%'";
   else
   whereClause += " and tblContact.Forenames like '%"
     + StringManager.SQLStringFormat(forenames.getText()) + "%'";
  }
 
 if (!surname.getText().equals("") ) {
   if (whereClause == null)
   whereClause = " where tblContact.Surname like '%"
     + StringManager.SQLStringFormat(surname.getText()) + "%'";
   else
   whereClause += " and tblContact.Surname like '%"
     + StringManager.SQLStringFormat(surname.getText()) + "%'";
  }
 
 if (!postcode.getText().equals("") ) {
   if (whereClause == null)
   whereClause = " where tblAddress.Postcode like '%"
     + StringManager.SQLStringFormat(postcode.getText()) + "%'";
   else
   whereClause += " and tblAddress.Postcode like '%"
     + StringManager.SQLStringFormat(postcode.getText()) + "%'";
 }
 
 if (!emailAddress.getText().equals("") ) {
   if (whereClause == null)
   whereClause = " where tblContact.EmailAddress1 like '%"
     + StringManager.SQLStringFormat(emailAddress.getText()) + "%'";
   else
   whereClause += " and tblContact.EmailAddress1 like '%"
     + StringManager.SQLStringFormat(emailAddress.getText()) + "%'";
 }

 if (!companyOrganisationName.getText().equals("") ) {
   if (whereClause == null)
   whereClause = " where tblContact.CompanyOrganisationName like '%"
     + StringManager.SQLStringFormat(companyOrganisationName.getText()) + "%'";
   else
   whereClause += " and tblContact.CompanyOrganisationName like '%"
     + StringManager.SQLStringFormat(companyOrganisationName.getText()) + "%'";
  }
  
 // Add supplier categories
 String selectedSupplierCategories = "";
 // Selected category names become their IDs, e.g. two categories with IDs 4 and 7 give
 // "ContactCategoryID in (4,7)", keeping contacts linked to any of them through
 // tblContactCategories.
 for (int i=0; i<supplierCategory.getSelectedValues().length; i++) {
  if (i>0) selectedSupplierCategories += ",";
  selectedSupplierCategories += getSupplierCategoryID(((String)supplierCategory.getSelectedValues()[i]));
 }
 if (!selectedSupplierCategories.equals("")) {
  if (whereClause == null)
  whereClause = " where"
   + "\t tblContact.ID in"
   + " (select ContactID from tblContactCategories where"
   + " ContactCategoryID in (" + selectedSupplierCategories + "))";
   else
  whereClause += " and"
   + "    tblContact.ID in"
   + " (select ContactID from tblContactCategories where"
   + " ContactCategoryID in (" + selectedSupplierCategories + "))";
 }
  
 // Add the whereClause to the query statement(s)
 if (whereClause != null)  {
  // The same where clause goes into both statements, so the total counts exactly the records the
  // pages show. Sort column 0 orders by surname then forenames, not by the formatted name shown.
  query += whereClause;
  countQuery += whereClause;
 }
 
 // Results to be ordered as requested
 if (sortColumn == 0)
 query += " order by tblContact.Surname " + sortDirection
  + ", tblContact.Forenames " + sortDirection;

 if (sortColumn == 1)
 query += " order by tblContact.EmailAddress1 " + sortDirection;

 if (sortColumn == 2)
 query += " order by tblContact.ContactType "  + sortDirection;
 
 // Get the total number of records
 try {
  // Counted before the first page loads, so the navigation label shows the new total.
  getNumRecords();
 } catch (Exception ex) {
   JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
 }

 // Initialise the first and last row
 firstRecordSetRow = 1;
 // Resetting these makes nextRecordSet start at the first record and load whatever it finds.
 lastRecordSetRow = 0;
 endOfRecords = false;
  
 // Execute the query
 try {
  // Get the next set of records
  nextRecordSet();
 } catch (Exception e) {
  throw e;
 }
 
 }

 /**
  * Runs the count query and stores its single value in numRecords; without a result row the old
  * total stays.
  */
 public void getNumRecords() throws Exception {

 try {
   resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
   if (resultSet.next()) {
    numRecords = resultSet.getInt(1);
   }

   resultSet.close();
  } catch (SQLException ex) {
   throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
        + ex.getErrorCode());
  } catch (Exception ex) {
   throw ex;
  }

 }
 
 /**
  * Loads the page after the current one by rerunning the full query and stepping the cursor past
  * the lastRecordSetRow rows already shown; does nothing once endOfRecords is set.
  */
 public void nextRecordSet() throws Exception {

 if (endOfRecords) return;

 // Fresh vectors replace the old page, so rows from an earlier page are never mixed in.
 rows = new Vector<Vector<Object>>();
 keys = new Vector<Vector<Object>>();

  try {
   resultSet = DatabaseManager.executeQuery("db_statement", query);
  } catch (SQLException ex) {
   throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
        + ex.getErrorCode());
  } catch (Exception ex) {
   throw ex;
  }

 // Position to the first row of the record set
 if (lastRecordSetRow > 0) {
  // Counts from 1 while stepping, so firstRecordSetRow ends one past lastRecordSetRow, e.g. after
  // records 1 to 50 it becomes 51.
  firstRecordSetRow = 1;
  while (firstRecordSetRow <= lastRecordSetRow) {
   resultSet.next();
   firstRecordSetRow++;
  }
 }

 // Load the record set
 try {
  loadRecordSet();
 } catch (Exception e) {
  throw e;
 }
 
 // The result set is closed once its page is copied into rows and keys.
 resultSet.close();

 }
 
 /**
  * Loads the page before the current one by rerunning the query and stepping to its start; does
  * nothing on the first page.
  */
 public void previousRecordSet() throws Exception {

 if (firstRecordSetRow == 1) return;

 rows = new Vector<Vector<Object>>();
 keys = new Vector<Vector<Object>>();

  try {
   resultSet = DatabaseManager.executeQuery("db_statement", query);
  } catch (SQLException ex) {
   throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
        + ex.getErrorCode());
  } catch (Exception ex) {
   throw ex;
  }

 // Position to the first row of the previous record set
 if (firstRecordSetRow > 1) {
  endOfRecords = false;
  firstRecordSetRow = 1;
  // Skips to the end of the page before the previous one, e.g. showing 101 to 120 (20 rows, page
  // size 50): 120 - 70 = 50 rows are skipped, firstRecordSetRow becomes 51, and loading 50 rows
  // ends on 100. From 51 to 100 nothing is skipped and the page reloads as 1 to 50.
  while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows+numRecordSetRows)) {
   resultSet.next();
   firstRecordSetRow++;
  }
  // lastRecordSetRow now names the last record before the target page; loadRecordSet adds each row
  // it loads back to it.
  lastRecordSetRow -= (numCurrentSetRows+numRecordSetRows);
 }

 // Load the record set
 try {
  loadRecordSet();
 } catch (Exception e) {
  throw e;
 }
 
 resultSet.close();

 }
 
 /**
  * Copies up to numRecordSetRows rows from the positioned result set into rows and keys, then
  * notifies the table and rewrites the navigation label, e.g. "Records 51 to 100 [of 173]".
  */
 private void loadRecordSet() throws Exception {

 // Counted afresh for each page, so previousRecordSet knows how far back the current page began.
 numCurrentSetRows = 0;

 for (int row = 0; row < numRecordSetRows; row++) {

  // Move the result set cursor to the next row
  if (!resultSet.next()) {
   // Running out of rows mid-page marks this as the last page.
   endOfRecords = true;
   break;
  }

  // Get the result set columns
  long contactID = resultSet.getLong(1);
  byte contactType = resultSet.getByte(2);
  String salutation = resultSet.getString(3);
  String forenames = resultSet.getString(4);
  String surname = resultSet.getString(5);
  String companyOrganisationName = resultSet.getString(6);
  String emailAddress = resultSet.getString(7);

  // Trim the strings
  if (salutation != null) salutation = salutation.trim();
  if (forenames != null) forenames = forenames.trim();
  if (surname != null) surname = surname.trim();
  if (companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
  if (emailAddress != null) emailAddress = emailAddress.trim();
  
  // Format the name
  String name = Params.formatName(salutation, forenames, surname);
  
  // Add the organisation name if applicable
  if (companyOrganisationName != null && !companyOrganisationName.equals("")) {
   // Company names go on a second line under a personal name, or stand alone when the formatted
   // name is empty; the doubled row height leaves room for both lines.
   if (!name.equals("")) {
   name += "\n";
   }
  name += companyOrganisationName;
  }
  
  // Get the row data and add it to the display rows
  Vector<Object> newRow = new Vector<Object>();
  newRow.addElement(name);
  newRow.addElement(emailAddress);
  // The type code read from the database is used as the index into Contact.contactTypes to get the
  // label shown in column 2.
  newRow.addElement(Contact.contactTypes[contactType]);
  rows.addElement(newRow);
  
  // Store the key fields
  Vector<Object> newKey = new Vector<Object>();
  // The key row keeps the raw ID and type code, which the pick handlers cast back to Long and
  // Byte.
  newKey.addElement(new Long(contactID));
  newKey.addElement(new Byte(contactType));
  newKey.addElement(name);
  keys.addElement(newKey);

  // Increment the number of records processed
  numCurrentSetRows++;
  lastRecordSetRow++;
 }
 // After a full page one extra row is read to tell whether another page exists, e.g. with exactly
 // 50 matches the peek fails and Forward stays disabled.
 if (!endOfRecords && !resultSet.next())
  endOfRecords = true;

 try {
  // A null event makes JTable treat this as a structure change, rebuilding columns and clearing
  // the selection, which the callers then restore.
  fireTableChanged(null);
    } catch (Exception e) {
    }

 // Update the navigation label
 navigateLabel.setText("Records " + getFirstRecordSetRow()
           + " to " + getLastRecordSetRow()
           + " [of "
           + getNumRecordSetRows() + "]");

 }

 /**
  * Empties both vectors and notifies the table; the paging counters and the total keep their
  * values.
  */
 public void clear() {
 rows = new Vector<Vector<Object>>();
 keys = new Vector<Vector<Object>>();
 try {
  fireTableChanged(null);
    } catch (Exception e) {
    }
 }

 public int getFirstRecordSetRow() {
 return firstRecordSetRow;
 }

 public int getLastRecordSetRow() {
 return lastRecordSetRow;
 }

 public int getNumCurrentSetRows() {
 return numCurrentSetRows;
 }

 /**
  * Returns the total from the count query, not the page size.
  */
 public int getNumRecordSetRows() {
 return numRecords;
 }

 public boolean getEndOfRecords() {
 return endOfRecords;
 }

 public int getColumnCount() {
  return columnNames.length;
 }

 public int getRowCount() {
 return rows.size();
 }

 public String getColumnName(int column) {
 if (columnNames[column] != null) {
  return columnNames[column];
 } else {
   return "";
 }
 }

 public Class getColumnClass(int column) {
 if (column == 0) return String.class;
 if (column == 1) return String.class;
 if (column == 2) return String.class;
 return Object.class;
 }

 /**
  * Only the name column opens the multi-line editor, which also carries the double-click pick.
  */
 public boolean isCellEditable(int row, int column) {
  // Only first column is editable
  if (column == 0) return true;
  return false;
  }

 /**
  * Key column 0 is the Long ID, 1 the Byte type code and 2 the formatted name; callers cast to
  * those types.
  */
 public Object getKeyValueAt(int aRow, int aColumn) {
  Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
  return key.elementAt(aColumn);
 }

 /**
  * Changes a key value in place without notifying the table, since keys are never displayed.
  */
 public void setKeyValueAt(Object value, int row, int column) {
  Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
  keyRow.setElementAt(value, column);
  }

 /**
  * Display column 0 is the formatted name, 1 the email address (may be null) and 2 the type label.
  */
 public Object getValueAt(int aRow, int aColumn) {
  Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
  return row.elementAt(aColumn);
 }

 /**
  * Writes into the display row only, leaving the key row as loaded, then repaints just that cell.
  */
 public void setValueAt(Object value, int row, int column) {
  Vector<Object> dataRow = rows.elementAt(row);
  dataRow.setElementAt(value, column);
  fireTableCellUpdated(row, column);
 }

 }

}
