/*
 * Shows client contacts (ContactType 1) from the database in a two-column table, 50 rows per page.
 * The user can narrow the list by a chosen client and by a company-name substring, sort it by
 * clicking a column header, and open a contact by double-click or Enter. For every client that
 * matches the filter, it can start an email run, a letter run or an address-label run. find()
 * drives the inner ClientsModel, which builds SQL from the panel's filter and sort fields, counts
 * the matches and loads a page. After any full model refresh, setColumnSizes and setColumnCells
 * must run again, because fireTableChanged(null) makes the JTable rebuild its columns.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Listing for Clients.
 *
 */
class Clients extends JPanel {

  // This panel's private data
  private ClientsModel clientsModel; 
  /**
   * Table over clientsModel; its columns are recreated whenever the model fires a null change
   * event, so widths, renderers and editors are set again after each one.
   */
  private JTable clientsTable;
  /**
   * Kept as a field so scrollRowToVisible can move this pane's viewport to a newly added row.
   */
  private JScrollPane clientsTableScrollPane;

  /**
   * Page buttons. find enables and disables them from the model's paging state, and they stay
   * disabled until a query returns rows.
   */
  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel;

  /**
   * Model column index that picks the ORDER BY field: 0 orders by surname, 1 by email address. It
   * is shared by ClientsModel.executeQuery and getSelectedClients, so both list clients in the
   * same order.
   */
  private int sortColumn;
  /**
   * Either "asc" or "desc". It is appended to the SQL as is, so only these two values may ever be
   * stored here.
   */
  private String sortDirection;
  
  private KeyEvent lastKeyEvent;
  /**
   * Lowest selected view row, updated by the selection listener. It is -1 when the selection is
   * empty, which contactDetails clamps to 0.
   */
  private int selectedRow;
  /**
   * The row that selectedRow held just before the latest selection change. The Enter handlers use
   * it because JTable's default Enter binding moves the selection down on key press, before
   * keyTyped arrives.
   */
  private int previousSelectedRow;
  
  // Filter data
  private TextField clientName;
  /**
   * ID of the client picked through ChooseContact. Zero means no client filter, since the queries
   * add the ID condition only when it is greater than 0.
   */
  private long clientID;
  /**
   * Opens ChooseContact. The chosen contact comes back through showContact, which sets clientName
   * and clientID and runs find.
   */
  private JButton getClient;

  /**
   * Free-text company filter, matched anywhere in CompanyOrganisationName with a LIKE '%text%'
   * condition; an empty field adds no condition.
   */
  private TextField companyOrganisationName;
  
  /**
   * Holds the most recent chooser dialog; each Browse click replaces it with a new one.
   */
  private ChooseContact chooseContact;

  // Control buttons
  private JButton emailClient;
  private JButton clientLetter;
  private JButton addressLabel;

  /**
   * Constructor
   */
  Clients() {
    // The fields must be built before the setup methods below, because those methods configure and
    // add these same components.
    super();

    // Initialise data
    clientsModel = new ClientsModel();
    clientsTable = new JTable(clientsModel);
    clientsTableScrollPane = new JScrollPane(clientsTable);
    navigateLabel = new JLabel();
    // Initial order is surname ascending, which matches sortColumn 0 in the query builders.
    sortColumn = 0;
    sortDirection = "asc";
    selectedRow = 0;
    previousSelectedRow = 0;

    // Shows the chosen client's name only; the filter itself uses clientID. It is made read-only
    // in setupFilterPanel1 so the text cannot drift from that ID.
    clientName = new TextField(25);
    clientID = 0;
    getClient = new JButton("Browse");
    companyOrganisationName = new TextField(25);
    
    emailClient = new JButton("Email");
    clientLetter = new JButton("Letter");
    addressLabel = new JButton("Labels");

    
    // Filter
    JPanel filterPanel1 = setupFilterPanel1();
    // Row one holds the client and company filter fields, row two the Email, Letter and Labels
    // buttons; a 10 pixel strut separates them.
    JPanel filterPanel2 = setupFilterPanel2();
    Box filterBox = Box.createVerticalBox();
    filterBox.add(filterPanel1);
    filterBox.add(Box.createVerticalStrut(10));
    filterBox.add(filterPanel2);
    JPanel filterPanel = new JPanel();
    // Wrapping the box in a left-aligned FlowLayout keeps it at its preferred size at the left
    // edge, rather than letting BorderLayout.NORTH stretch it across the panel.
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    filterPanel.add(filterBox);

    // Results table
    resultsTable();
    
    // Navigation buttons
    JPanel navigationPanel = setupNavigationPanel();

    // Panel layout
    setLayout(new BorderLayout(0, 10));
    // The table takes the centre, so it gets all the space left over by the filter area above and
    // the navigation bar below.
    add(filterPanel, BorderLayout.NORTH);
    add(clientsTableScrollPane, BorderLayout.CENTER);
    add(navigationPanel, BorderLayout.SOUTH);
    setBorder(new EmptyBorder(10, 5, 5, 5));

  }

  
  /**
   * Setup the filter panel. 
   */
  
  // Setup the filter panel
  private JPanel setupFilterPanel1() {

    // Client
    clientName.setEditable(false);
    // The mnemonic makes Alt+C press Browse.
    getClient.setPreferredSize(new Dimension(80, 22));
    getClient.setMnemonic('C');
    getClient.setToolTipText("Select a client");
    // The chooser is built with this panel so it can call showContact back when a contact is
    // picked.
    getClient.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chooseAContact();
      }
    });

    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    filterPanel.add(new JLabel("Client:   "));
    filterPanel.add(clientName);
    filterPanel.add(getClient);
    filterPanel.add(new JLabel("     Company: "));
    filterPanel.add(companyOrganisationName);

    // Return the filter panel
    return filterPanel;

  }

 
  // Setup the filter panel
  private JPanel setupFilterPanel2() {
    
    // Email client button
    emailClient.setPreferredSize(new Dimension(70, 21));
    emailClient.setMnemonic('M');
    emailClient.setToolTipText("Email the selected clients");
    // Each of the three actions works on every client that matches the current filter, re-queried
    // from the database, not on the rows highlighted in the table. Any failure is shown in an
    // error dialog.
    emailClient.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          emailClient();
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);          
        }
      }
    });
    
    // Client letter button
    clientLetter.setPreferredSize(new Dimension(70, 21));
    clientLetter.setMnemonic('T');
    clientLetter.setToolTipText("Write a letter to the selected clients");
    // Same pattern as Email: the letter run covers every client that matches the filter.
    clientLetter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          clientLetter();
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);          
        }
      }
    });
    
    // Address label button
    addressLabel.setPreferredSize(new Dimension(80, 22));
    addressLabel.setMnemonic('L');
    addressLabel.setToolTipText("Print address labels for the selected clients");
    // Labels are built for the whole filtered set as well, through getSelectedClients.
    addressLabel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          addressLabels();
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);          
        }
      }
    });
    
    
    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    filterPanel.add(emailClient);
    filterPanel.add(clientLetter);
    filterPanel.add(addressLabel);

    // Return the filter panel
    return filterPanel;

  }

 
  /**
   * Set up the results table.
   */
  
  // Results table
  private void resultsTable() {

    // Configure the table
    clientsTable.setPreferredScrollableViewportSize(new Dimension(460, 295));
    // The scroll pane is 10 pixels wider than the 460 pixel viewport, which in turn matches the
    // 200 + 260 column widths in setColumnSizes.
    clientsTableScrollPane.setPreferredSize(new Dimension(470, 350));
    setColumnSizes();
    setColumnCells();
    clientsTable.setShowHorizontalLines(false);
    // Rows are four default heights tall so the multi-line name, address and contact cells show
    // several lines without being clipped.
    clientsTable.setRowHeight(clientsTable.getRowHeight() * 4);

    // Sort on the selected column when any header button is clicked
    JTableHeader th = clientsTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = clientsTable.getColumnModel();
        // getColumnIndexAtX gives -1 when the click falls to the right of the last column, and
        // converting -1 to a model index keeps it -1, which the test below rejects.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = clientsTable.convertColumnIndexToModel(viewColumn);
        if (e.getClickCount() == 1 && column != -1) {
          // Clicking the sorted column toggles its direction; clicking another column starts it
          // ascending. For example, with surname ascending, a click on column 0 gives surname
          // descending, and a following click on column 1 gives email ascending.
          if (column == sortColumn) {
            if (sortDirection.equals("asc")) {
              sortDirection = "desc";
            }
            else {
              sortDirection = "asc";
            }
          }
          else {
            sortDirection = "asc";
          }
          sortColumn = column;
          // The query is rebuilt with the new ORDER BY and paging restarts at the first page.
          find();
        }
      }
    });

    // Track the current and previous selected rows
    clientsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        previousSelectedRow = selectedRow;
        // The first click of a double-click has already updated selectedRow by the time the
        // double-click handler below runs, so that handler opens the row under the pointer.
        selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
      }
    });

    // Open a contact when the table is double-left-clicked
    clientsTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
            contactDetails(selectedRow);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);          
          }
        }
      }
    });

    // Open a contact when the table is selected and the Enter key is pressed
    clientsTable.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        // Enter arrives as keyTyped with the newline character. By then the default Enter binding
        // has moved the selection down one row, so the row the user was on is previousSelectedRow.
        if (ke.getKeyChar() == '\n') {
          try {
            contactDetails(previousSelectedRow);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);          
          }
        }
      }
    });

  }

  // Setup the navigation panel
  private JPanel setupNavigationPanel() {

    // Navigation buttons
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    // Both buttons start disabled and only find or a page move enables them, based on the model's
    // position.
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);

    // Navigation status label
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    // Navigate back button action
    navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // The wait cursor covers the database round trip that re-runs the whole query for the
          // new page.
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          clientsModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          // previousRecordSet ends with fireTableChanged(null), which rebuilds the columns and
          // clears the selection. So the widths and renderers are applied again, and the first row
          // is reselected so Enter and the detail actions have a target.
          setColumnSizes();
          setColumnCells();
          clientsTable.addRowSelectionInterval(0, 0);
          clientsTable.requestFocus();
          // Back stays enabled only while the page does not start at record 1, and Forward only
          // while loadRecordSet has not reached the end of the results.
          if (clientsModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          }
          else {
            navigateBack.setEnabled(true);
          }
          if (clientsModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          }
          else {
            navigateForward.setEnabled(true);
          }
        } 
        catch (Exception e) {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Navigate forward button action
    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // nextRecordSet returns without changing anything when the end is already reached or
          // when Params.navigation.saveModifications declines. In that case the page stays as it
          // was, but the steps below still run.
          clientsModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          clientsTable.addRowSelectionInterval(0, 0);
          clientsTable.requestFocus();
          // After stepping from records 1–50 to 51–100, firstRecordSetRow is 51, so Back becomes
          // enabled.
          if (clientsModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          }
          else {
            navigateBack.setEnabled(true);
          }
          if (clientsModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          }
          else {
            navigateForward.setEnabled(true);
          }
        } 
        catch (Exception e) {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Set up the navigation label panel
    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    navLabelPanel.add(navigateLabel);

    // Set up the navigation button panel
    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);

    // Set up the navigation panel
    JPanel navPanel = new JPanel();
    // Zero rows with two columns gives two equal cells: the status label on the left and the
    // right-aligned buttons on the right.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;

  }

  /**
   * Must run after every full model refresh, because JTable recreates its TableColumn objects on a
   * null change event and drops the previous preferred widths.
   */
  private void setColumnSizes() {
    TableColumn column = null;
    column = clientsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(200);
    column = clientsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(260);
  }

  /**
   * Also runs after every full refresh, for the same reason: the recreated columns carry no custom
   * renderer or editor until these are set again.
   */
  private void setColumnCells() {
    // Header
    TableCellRenderer headerRenderer = clientsTable.getTableHeader().getDefaultRenderer();
    // The header renderer is configured only when it is a DefaultTableCellRenderer, since the
    // tooltip and alignment setters exist only on that type.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Clients");
      ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }
    // Columns
    new MyDefaultCellRenderer();
    MultiLineCellRenderer renderer = new MultiLineCellRenderer();
    MultiLineCellEditor multiLineEditor = null;
    // Name & address
    renderer = new MultiLineCellRenderer(false, false);
    renderer.setToolTipText("Client name and address");
    clientsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    // Both columns are editable, so clicks and keys can reach the editor rather than the table.
    // These listeners repeat the table's double-click and Enter behaviour there.
    multiLineEditor = new MultiLineCellEditor(Params.frame, "Client Name & Address", false, false);
    multiLineEditor.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
            contactDetails(selectedRow);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);          
          }
        }
      }
    });
    multiLineEditor.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == '\n') {
          try {
            // Uses previousSelectedRow, as the table's Enter handler does, so both paths open the
            // same row.
            contactDetails(previousSelectedRow);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);          
          }
        }
      }
    });
    clientsTable.getColumnModel().getColumn(0).setCellEditor(multiLineEditor);
    // Contact details
    renderer = new MultiLineCellRenderer(false, false);
    renderer.setToolTipText("Contact details");
    clientsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    multiLineEditor = new MultiLineCellEditor(Params.frame, "Contact Details", false, false);
    multiLineEditor.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
            contactDetails(selectedRow);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);          
          }
        }
      }
    });
    multiLineEditor.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == '\n') {
          try {
            contactDetails(previousSelectedRow);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);          
          }
        }
      }
    });
    clientsTable.getColumnModel().getColumn(1).setCellEditor(multiLineEditor);
  }

  private void scrollRowToVisible(int row) {
    JViewport viewport = clientsTableScrollPane.getViewport();
    // The cell rectangle, spacing included, gives the row's top-left in table coordinates; moving
    // the viewport there puts the row at the top of the visible area.
    Rectangle rect = clientsTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    // The whole frame is repainted so the moved viewport and the new selection are drawn at once.
    Params.frame.repaint();
  }

  
  /**
   * Actions
   */
  
  // Choose a contact
  private void chooseAContact() {
    // The byte 1 is the same value used as ContactType in this panel's queries and in the keys
    // stored for each row.
    chooseContact = new ChooseContact((byte) 1, this);
  }

  // View contact details
  private void contactDetails(int rowID) throws Exception {
    // A selection of -1 (nothing selected) is treated as the first row.
    if (rowID < 0) {
      rowID = 0;
    }
    // The key vector for each row holds the contact ID as a Long at index 0 and the contact type
    // as a Byte at index 1, both set by loadRecordSet or contactAdded.
    long clientID = ((Long) clientsModel.getKeyValueAt(rowID, 0)).longValue();
    byte contactType = ((Byte) clientsModel.getKeyValueAt(rowID, 1)).byteValue();
    try {
      // The row index is passed to the dialog so it can later call contactSaved with the same row,
      // and that row's cells are refreshed in place.
      ContactDetails contactDetails = new ContactDetails(contactType, this);
      contactDetails.find(rowID, clientID);
    }
    catch (Exception e) {
      throw e;
    }
  }
  
  // Fill in the selected clients vector
  private Vector<SelectedContact> getSelectedClients() throws Exception {
    // Builds one SelectedContact for every client that matches the current filter. This is a
    // separate, unpaged query, so it covers all matches, not just the visible page.
    Vector<SelectedContact> selectedClients = new Vector<SelectedContact>();
    String clientName = "";
    String clientAddress = "";
    String clientEmailAddress = "";
    // The columns are read by position below (1 to 13); adding or reordering a select column means
    // renumbering those reads.
    String query = " select tblContact.ID," +
                   "\t tblContact.Salutation," +
                   "\t tblContact.Forenames," +
                   "\t tblContact.Surname," +
                   "\t tblContact.CompanyOrganisationName," +
                   "        tblAddress.Line1," +
                   "        tblAddress.Line2," +
                   "        tblAddress.Line3," +
                   "        tblAddress.Town," +
                   "        tblAddress.County," +
                   "        tblAddress.Postcode," +
                   "        tblAddress.Country," +
                   "\t tblContact.EmailAddress1" +
                   " from   tblContact" +
                   " left join tblAddress on     tblAddress.ID = tblContact.AddressID";
    // The contact-type condition is always present, so the ID and company conditions are always
    // joined on with "and".
    String whereClause = " where\t tblContact.ContactType = 1";
    if (clientID > 0) {
      if (whereClause == null) {
        whereClause = " where\t tblContact.ID = " + clientID;
      }
      else {
        whereClause += " and    tblContact.ID = " + clientID;
      }
    }
    // The company text passes through StringManager.SQLStringFormat before it is placed between
    // the % wildcards.
    if (!companyOrganisationName.getText().equals("")) {
      if (whereClause == null) {
        whereClause = " where\t tblContact.CompanyOrganisationName like '%" + StringManager.SQLStringFormat(companyOrganisationName.getText()) + "%'";
      }
      else {
        whereClause += " and    tblContact.CompanyOrganisationName like '%" + StringManager.SQLStringFormat(companyOrganisationName.getText()) + "%'";
      }
    }
    if (whereClause != null) {
      query += whereClause;
    }
    // Uses the same sortColumn and sortDirection as the table, so the mailshot and label order
    // matches the on-screen order.
    if (sortColumn == 0) {
      query += " order by tblContact.Surname " + sortDirection;
    }
    if (sortColumn == 1) {
      query += " order by tblContact.EmailAddress1 " + sortDirection;
    }
    try {
      // Reads every matching row; there is no paging here.
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
      while (resultSet.next()) {
        long clientID = resultSet.getLong(1);
        String salutation = resultSet.getString(2);
        String forenames = resultSet.getString(3);
        String surname = resultSet.getString(4);
        String companyOrganisationName = resultSet.getString(5);
        String line1 = resultSet.getString(6);
        String line2 = resultSet.getString(7);
        String line3 = resultSet.getString(8);
        String town = resultSet.getString(9);
        String county = resultSet.getString(10);
        String postcode = resultSet.getString(11);
        String country = resultSet.getString(12);
        clientEmailAddress = resultSet.getString(13);
        
        if (salutation != null) {
          salutation = salutation.trim();
        }
        if (forenames != null) {
          forenames = forenames.trim();
        }
        if (surname != null) {
          surname = surname.trim();
        }
        if (companyOrganisationName != null) {
          companyOrganisationName = companyOrganisationName.trim();
        }
        // Line1 is only trimmed, while each later address part is trimmed and given a leading
        // newline before it reaches Params.formatAddress. For example, Line1 "1 High St" and Town
        // " Leeds" become "1 High St" and "\nLeeds".
        if (line1 != null && !line1.equals("")) {
          line1 = line1.trim();
        }
        if (line2 != null && !line2.equals("")) {
          line2 = '\n' + line2.trim();
        }
        if (line3 != null && !line3.equals("")) {
          line3 = '\n' + line3.trim();
        }
        if (town != null && !town.equals("")) {
          town = '\n' + town.trim();
        }
        if (county != null && !county.equals("")) {
          county = '\n' + county.trim();
        }
        if (postcode != null && !postcode.equals("")) {
          postcode = '\n' + postcode.trim();
        }
        if (country != null && !country.equals("")) {
          country = '\n' + country.trim();
        }
        // The email is kept in the outer clientEmailAddress variable, which each row overwrites
        // before it is used.
        if (clientEmailAddress != null && !clientEmailAddress.equals("")) {
          clientEmailAddress = clientEmailAddress.trim();
        }
        
        clientName = Params.formatName(salutation, forenames, surname);
        clientAddress = Params.formatAddress(line1,
                                             line2,
                                             line3,
                                             town,
                                             county,
                                             postcode,
                                             country);
        // The company name goes on its own line under the person's name. If the formatted name is
        // empty, it stands alone with no leading newline.
        if (companyOrganisationName != null && !companyOrganisationName.equals("")) {
          if (!clientName.equals("")) {
            clientName += '\n';
          }
          clientName += companyOrganisationName;
        }
        // The client ID, display name, address and email are carried in a SelectedContact for the
        // mailshot and label builders.
        selectedClients.addElement(new SelectedContact(0, clientID, clientName, clientAddress, clientEmailAddress));
      }
      resultSet.close();
      return selectedClients;
    }
    catch(SQLException ex) {
      // The database error is rewrapped as a plain Exception whose message carries the SQL state
      // and vendor error code for the dialog shown by the button handler.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch(Exception ex) {
      throw ex;
    }
  }
  
  // Email a client
  private void emailClient() throws Exception {
    // Each entry is a seven-element vector: event ID, client ID, supplier ID, venue contact ID and
    // venue ID (all zero here except the client ID), then the display text, then the byte 1.
    Vector<Vector<Object>> clientDetails = new Vector<Vector<Object>>();
    Vector<SelectedContact> selectedClients = getSelectedClients();
    // Populate the contact details data
    for (int i = 0; i < selectedClients.size(); i++) {
      SelectedContact client = (SelectedContact)selectedClients.elementAt(i);
      long clientID = client.getContactID();
      String clientName = client.getContactName();
      String clientEmailAddress = client.getContactEmailAddress();
      long eventID = 0;
      long supplierID = 0;
      long venueContactID = 0;
      long venueID = 0;
      // Clients with no email address are left out, so an empty result gives Mailshot an empty
      // vector.
      if (clientEmailAddress != null && !clientEmailAddress.equals("")) {
        Vector<Object> clientDetail = new Vector<Object>();
        clientDetail.addElement(eventID);
        clientDetail.addElement(clientID);
        clientDetail.addElement(supplierID);
        clientDetail.addElement(venueContactID);
        clientDetail.addElement(venueID);
        // The display text is the multi-line name followed by the email on the next line.
        clientDetail.addElement(clientName + "\n" + clientEmailAddress);
        clientDetail.addElement((byte) 1);
        clientDetails.addElement(clientDetail);
      }
    }
    // Differs from clientLetter only in the second argument, 0 here and 1 there, and in the text
    // carried in each entry.
    new Mailshot(this, (byte) 0, (byte) 0, clientDetails);
  }

  // Write a letter to a client
  private void clientLetter() throws Exception {
    Vector<Vector<Object>> clientDetails = new Vector<Vector<Object>>();
    Vector<SelectedContact> selectedClients = getSelectedClients();
    // Populate the contact details data
    for (int i = 0; i < selectedClients.size(); i++) {
      SelectedContact client = (SelectedContact)selectedClients.elementAt(i);
      long clientID = client.getContactID();
      String clientName = client.getContactName();
      String clientAddress = client.getContactAddress();
      long eventID = 0;
      long supplierID = 0;
      long venueContactID = 0;
      long venueID = 0;
      // A client is kept when either the name or the address is non-empty, since a letter needs
      // something to address.
      if ((clientName != null && !clientName.equals("")) || (clientAddress != null && !clientAddress.equals(""))) {
        Vector<Object> clientDetail = new Vector<Object>();
        clientDetail.addElement(eventID);
        clientDetail.addElement(clientID);
        clientDetail.addElement(supplierID);
        clientDetail.addElement(venueContactID);
        clientDetail.addElement(venueID);
        // The display text is the name block followed by the address block.
        clientDetail.addElement(clientName + "\n" + clientAddress);
        clientDetail.addElement((byte) 1);
        clientDetails.addElement(clientDetail);
      }
    }
    // Same entry layout as emailClient, but the address replaces the email in the display text.
    new Mailshot(this, (byte) 1, (byte) 0, clientDetails);
  }

  // Print labels for selected clients
  private void addressLabels() throws Exception {
    // One string per label: name block, newline, address block.
    Vector<String> labelDetails = new Vector<String>();
    Vector<SelectedContact> selectedClients = getSelectedClients();
    // Populate the contact details data
    for (int i = 0; i < selectedClients.size(); i++) {
      SelectedContact client = (SelectedContact)selectedClients.elementAt(i);
      String clientName = client.getContactName();
      String clientAddress = client.getContactAddress();
      // Clients with neither a name nor an address would give a blank label and are skipped.
      if ((clientName != null && !clientName.equals("")) || (clientAddress != null && !clientAddress.equals(""))) {
        labelDetails.addElement(clientName + "\n" + clientAddress);
      }
    }
    // The label window receives this panel along with the prepared strings.
    new AddressLabel(labelDetails, this);
  }

  private void checkFilter() throws Exception {
    
  }

  /**
   * Called by ContactDetails after a new client is created. It builds the same two cell texts that
   * loadRecordSet builds, inserts a row for the new client and then commits.
   */
  public void contactAdded(Long clientID, Byte contactType, String clientName, String companyOrganisationName, String jobTitle, Address clientAddress, String clientEmailAddress, String clientPhoneNumber, String clientMobilePhone) throws Exception {
    if (companyOrganisationName != null && !companyOrganisationName.equals("")) {
      if (!clientName.equals("")) {
        clientName += '\n';
      }
      clientName += companyOrganisationName;
    }
    String address = Params.formatAddress(clientAddress.getLine1(), clientAddress.getLine2(), clientAddress.getLine3(), clientAddress.getTown(), clientAddress.getCounty(), clientAddress.getPostcode(), clientAddress.getCountry());
    String contactDets = "";
    // Contact lines are joined by newlines with no leading newline. For example, with only an
    // email and a mobile present, the cell reads "Email:   x" then "Mobile: y".
    if (clientEmailAddress != null && !clientEmailAddress.equals("")) {
      if (!contactDets.equals("")) {
        contactDets += '\n';
      }
      contactDets += "Email:   " + clientEmailAddress;
    }
    if (clientPhoneNumber != null && !clientPhoneNumber.equals("")) {
      if (!contactDets.equals("")) {
        contactDets += '\n';
      }
      contactDets += "Phone: " + clientPhoneNumber;
    }
    if (clientMobilePhone != null && !clientMobilePhone.equals("")) {
      if (!contactDets.equals("")) {
        contactDets += '\n';
      }
      contactDets += "Mobile: " + clientMobilePhone;
    }
    // The new row goes just below the current selection, or at the top when nothing is selected.
    // For example, with row 4 selected it is inserted at index 5.
    int rowId = 0;
    if (clientsTable.getSelectedRowCount() > 0) {
      rowId = clientsTable.getSelectedRow();
      rowId++;
    }
    // addRow fires a null change event, which rebuilds the columns and clears the selection; hence
    // the width and renderer calls straight after.
    clientsModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();
    // Keys are written directly and fire no event, because they are never displayed. The two
    // display cells below fire cell updates through setValueAt.
    clientsModel.setKeyValueAt(clientID, rowId, 0);
    clientsModel.setKeyValueAt(contactType, rowId, 1);
    clientsModel.setValueAt(clientName + "\n" + address, rowId, 0);
    clientsModel.setValueAt(contactDets, rowId, 1);
    // The selection was cleared by the model refresh, so adding this interval leaves only the new
    // row selected.
    clientsTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId);
    // Commits the new contact through save; on failure, save rolls back and rethrows to the dialog
    // that called this method.
    save();
  }
  
  /**
   * Called by ContactDetails after an edit. rowId is the row index that contactDetails passed to
   * the dialog, so only that row's two display cells change. The keys stay as they are.
   */
  public void contactSaved(Integer rowId, Long clientID, Byte contactType, String clientName, String companyOrganisationName, String jobTitle, Address clientAddress, String clientEmailAddress, String clientPhoneNumber, String clientMobilePhone) throws Exception {
    if (companyOrganisationName != null && !companyOrganisationName.equals("")) {
      if (!clientName.equals("")) {
        clientName += '\n';
      }
      clientName += companyOrganisationName;
    }
    String address = Params.formatAddress(clientAddress.getLine1(), clientAddress.getLine2(), clientAddress.getLine3(), clientAddress.getTown(), clientAddress.getCounty(), clientAddress.getPostcode(), clientAddress.getCountry());
    String contactDets = "";
    if (clientEmailAddress != null && !clientEmailAddress.equals("")) {
      if (!contactDets.equals("")) {
        contactDets += '\n';
      }
      contactDets += "Email:   " + clientEmailAddress;
    }
    if (clientPhoneNumber != null && !clientPhoneNumber.equals("")) {
      if (!contactDets.equals("")) {
        contactDets += '\n';
      }
      contactDets += "Phone: " + clientPhoneNumber;
    }
    if (clientMobilePhone != null && !clientMobilePhone.equals("")) {
      if (!contactDets.equals("")) {
        contactDets += '\n';
      }
      contactDets += "Mobile: " + clientMobilePhone;
    }
    // setValueAt fires cell-level updates only, so the columns are not rebuilt and no width or
    // renderer reset is needed here.
    clientsModel.setValueAt(clientName + "\n" + address, rowId, 0);
    clientsModel.setValueAt(contactDets, rowId, 1);
    // Commits the edit on the "db" connection, rolling back if the commit fails.
    save();
  }
  
  public void showContact(Byte contactType, Long clientID, String clientName) {
    // The name is for display; the stored ID is what the queries filter on.
    this.clientName.setText(clientName);
    this.clientID = clientID;
    find();
  }
  
  public void init() {
    // The first load uses whatever filter and sort state the fields hold at that moment.
    find();
  }
  
  // Clear the filter
  public void clearFilter() {
    // Only resets the filter fields; the table keeps its rows until find or clear runs.
    clientName.setText("");
    clientID = 0;
    companyOrganisationName.setText("");
  }
  
  // Clear the form
  public void clear() {
    clearFilter();
    // Emptying the model fires a null change event, so the columns are set up again and the
    // navigation bar is hidden until the next successful find.
    clientsModel.clear();
    setColumnSizes();
    setColumnCells();
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  // Find clients
  public void find() {
    // The wait cursor is set on the frame, the panel and the header, so it shows wherever the
    // pointer is during the query.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    clientsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      checkFilter();
      // A failure is shown in a dialog rather than rethrown, so the steps below still reset the
      // table, the navigation bar and the cursors.
      clientsModel.executeQuery();
    } 
    catch(Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();
    // With no rows, the navigation bar is hidden and the application status line reports that
    // nothing matched.
    if (clientsModel.getRowCount() < 1) {
      clientsModel.clear();
      clientsModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
      Params.navigation.setStatus("No matching entries found");
    }
    else {
      // Selects the first row so Enter and the detail actions have a target.
      clientsTable.addRowSelectionInterval(0, 0);
      clientsTable.requestFocus();
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      // Back starts disabled because executeQuery always restarts at record 1. Forward is enabled
      // only if loadRecordSet has not reached the end of the results, so it stays off when
      // everything fits on one page.
      navigateBack.setEnabled(false);
      navigateForward.setEnabled(!clientsModel.getEndOfRecords());
    }
    // Restored unconditionally, because the catch above does not leave the method.
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    clientsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

  public void add() {
    // Stop any current editing
    if (clientsTable.isEditing()) {
      // Any open editor is stopped first so a pending value is written to the model before the
      // new-contact dialog takes focus; both editor types used in this table are handled.
      if (clientsTable.getCellEditor() instanceof DefaultCellEditor) {
        ((DefaultCellEditor)clientsTable.getCellEditor()).stopCellEditing();
      } 
      if (clientsTable.getCellEditor() instanceof MultiLineCellEditor) {
        ((MultiLineCellEditor)clientsTable.getCellEditor()).stopCellEditing();
      }
    }
    // Open the new contact dialog
    ContactDetails contactDetails = new ContactDetails((byte) 1, this);
    // On completion the dialog calls contactAdded, which inserts and commits the new row.
    contactDetails.add();
  }

  private void editCell(final int row, final int column) {
    // Deferred with invokeLater so the selection, editing and focus changes happen after the
    // current event has finished processing.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        clientsTable.clearSelection();
        clientsTable.addRowSelectionInterval(row, row);
        clientsTable.editCellAt(row, column);
        clientsTable.requestFocus();
        ((DefaultCellEditor)clientsTable.getCellEditor(row, column)).getComponent().requestFocus();
      }
    });
  }

  public void save() throws Exception {
    try {
      // Commits all pending work on the "db" connection.
      DatabaseManager.commit("db");
    }
    catch (SQLException ex) {
      // Roll back all insert/deletes/updates performed since last commit
      try {
        // The rollback's own failure is swallowed so that the original commit error, with its SQL
        // state and code, is what reaches the caller.
        DatabaseManager.rollback("db");
      } 
      catch (Exception e) {}
      // Throw exception to caller
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex) {
      // Roll back all insert/delete/updates performed since last commit
      try {
        // Same rollback for non-SQL failures, after which the original exception is rethrown
        // unchanged.
        DatabaseManager.rollback("db");
      } 
      catch (Exception e) {}
      // Throw exception to caller
      throw ex;
    }
  }

  public void delete() throws Exception {
    // An open editor is stopped before rows are removed, so it does not write into a row that has
    // gone.
    if (clientsTable.isEditing()) {
      if (clientsTable.getCellEditor() instanceof DefaultCellEditor) {
        ((DefaultCellEditor)clientsTable.getCellEditor()).stopCellEditing();
      }
      if (clientsTable.getCellEditor() instanceof MultiLineCellEditor) {
        ((MultiLineCellEditor)clientsTable.getCellEditor()).stopCellEditing();
      }
    }
    int rowId = 0;
    if (clientsTable.getSelectedRowCount() > 0) {
      rowId = clientsTable.getSelectedRow();
      int[] selectRows = clientsTable.getSelectedRows();
      // Selected rows are removed from the highest index down so the lower indexes stay valid. For
      // rows 2 and 5, removing 5 first leaves 2 in place, whereas removing 2 first would shift 5
      // to index 4.
      for (int i = clientsTable.getSelectedRowCount() - 1; i >= 0; i--) {
        rowId = selectRows[i];
        try {
          // deleteRow deletes the database record only when the row's ID is found in tblContact;
          // an error stops the loop and rows already removed stay removed.
          clientsModel.deleteRow(rowId);
        }
        catch (Exception e) {
          throw e;
        }
        // After each removal, the selection moves to the row above the deleted one, or to row 0,
        // while any rows remain.
        if (clientsModel.getRowCount() > 0) {
          clientsTable.clearSelection();
          if (rowId == 0) {
            clientsTable.addRowSelectionInterval(0, 0);
          }
          else {
            clientsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
          }
        }
      }
    }
    else {
      // With nothing selected, the caller gets an exception instead of a silent no-op.
      throw new Exception("No Row Selected");
    }
  }

  public boolean modified() {
    return false;
  }
  
  public void dialogClosed() {
    // Gives keyboard focus back to this panel.
    this.requestFocus();
  }
  
  public void refreshRows() throws Exception {
    
  }

  
  // Queries the database and creates a table model
  class ClientsModel extends AbstractTableModel {
    /**
     * Full select text built by executeQuery. nextRecordSet and previousRecordSet run it again for
     * every page move.
     */
    String query;
    /**
     * Shares the FROM, join and WHERE text of query, so the count matches the number of rows
     * paging can reach.
     */
    String countQuery;
    /**
     * Shared cursor: each page move, count and existence check assigns its own result here and
     * closes it when done.
     */
    ResultSet resultSet;
    String[] columnNames = {"Name & Address",
                            "Contact Details"};
    /**
     * One two-element vector per table row: the name-and-address text and the contact-details
     * text.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    /**
     * Parallel to rows, index for index, holding [Long ID, Byte contact type]. addRow, deleteRow,
     * clear and the page loaders change both vectors together so the indexes stay aligned.
     */
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    /**
     * Set when the last loaded row equals the total count or the cursor runs out; it stops
     * nextRecordSet and disables Forward.
     */
    boolean endOfRecords = false;
    /**
     * 1-based number of the first record on the current page. It is left over from the skip loops,
     * so after skipping 50 rows it is 51.
     */
    int firstRecordSetRow = 1;
    /**
     * 1-based number of the last record loaded; 0 before the first page.
     */
    int lastRecordSetRow = 0;
    /**
     * Total number of matches from the count query, shown in the label as the "of" figure.
     */
    int numRecords = 0;
    /**
     * Rows actually loaded into the current page. It can be below 50 on the last page, and
     * previousRecordSet uses it to step back.
     */
    int numCurrentSetRows = 0;
    /**
     * Page size: loadRecordSet stops after this many rows.
     */
    int numRecordSetRows = 50;

    // Constructor
    public ClientsModel() {
      super();
    }

    // Execute the query
    public void executeQuery() throws Exception {
      // loadRecordSet reads the result by position 1 to 16 in this order, so any change to the
      // select list needs the same change there.
      query = " select tblContact.ID," +
	 	     "\t     tblContact.ContactType," +
	 	     "\t     tblContact.Salutation," +
	 	     "\t     tblContact.Forenames," +
	 	     "\t     tblContact.Surname," +
		     "\t     tblContact.CompanyOrganisationName," +
	         "        tblAddress.Line1," +
	         "        tblAddress.Line2," +
	         "        tblAddress.Line3," +
	         "        tblAddress.Town," +
	         "        tblAddress.County," +
	         "        tblAddress.Postcode," +
	         "        tblAddress.Country," +
		     "\t     tblContact.EmailAddress1," +
		     "\t     tblContact.PhoneNumber1," +
		     "\t     tblContact.MobilePhone" +
		     " from   tblContact" +
		     " left join tblAddress on     tblAddress.ID = tblContact.AddressID";
      countQuery = " select count(*)" +
                   " from   tblContact" +
                   " left join tblAddress on     tblAddress.ID = tblContact.AddressID";
      // Restricts every query to contact type 1. Further conditions are appended with "and".
      String whereClause = " where\t tblContact.ContactType = 1";
      if (clientID > 0) {
        if (whereClause == null) {
          whereClause = " where\t tblContact.ID = " + clientID;
        }
        else {
          whereClause += " and    tblContact.ID = " + clientID;
        }
      }
      if (!companyOrganisationName.getText().equals("")) {
        if (whereClause == null) {
          whereClause = " where\t tblContact.CompanyOrganisationName like '%" + StringManager.SQLStringFormat(companyOrganisationName.getText()) + "%'";
        }
        else {
          whereClause += " and    tblContact.CompanyOrganisationName like '%" + StringManager.SQLStringFormat(companyOrganisationName.getText()) + "%'";
        }
      }
      if (whereClause != null) {
        query += whereClause;
        countQuery += whereClause;
      }
      // The header's model column index picks the sort field. Column 1 orders by
      // the email address that the select reads.
      if (sortColumn == 0) {
        query += " order by tblContact.Surname " + sortDirection;
      }
      if (sortColumn == 1) {
        query += " order by tblContact.EmailAddress1 " + sortDirection;
      }

      // Get number of records
      try {
        // A failed count is reported but paging still runs, using whatever numRecords held before.
        getNumRecords();
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);          
      }
      // Resets to the state before the first page so that the following nextRecordSet skips
      // nothing and loads records 1 to 50.
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      try {
        nextRecordSet();
      }
      catch (Exception e) {
        throw e;
      }

    }

    // Get number of records
    public void getNumRecords() throws Exception {
      try {
        resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
        // A count(*) query yields a single row, whose first column is the total.
        if (resultSet.next()) {
          numRecords = resultSet.getInt(1);
        }
        resultSet.close();
      }
      catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch(Exception ex) {
        throw ex;
      }
    }

    // Navigate the recordset
    public void nextRecordSet() throws Exception {
      // Past the last page this is a no-op, so the Forward handler leaves the current rows as they
      // are.
      if (endOfRecords) {
        return;
      }
      // When pending changes are not saved, the page move is abandoned before anything is cleared.
      if (!Params.navigation.saveModifications()) {
        return;
      }
      // Fresh vectors replace the old page, so rows and keys describe only the page that
      // loadRecordSet is about to read.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      try {
        // The whole query runs again for each page, and rows before the page are skipped on the
        // client side.
        resultSet = DatabaseManager.executeQuery("db_statement", query);
      }
      catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch(Exception ex) {
        throw ex;
      }
      if (lastRecordSetRow > 0) {
        // Skips the lastRecordSetRow rows already shown and leaves firstRecordSetRow one past
        // them. For example, with records 1–50 loaded, it skips 50 rows and ends at 51, and
        // loadRecordSet then reads records 51 to 100.
        for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow++) {
          resultSet.next();
        }
      }
      try {
        loadRecordSet();
      }
      catch (Exception e) {
        throw e;
      }
      resultSet.close();
    }

    // Navigate the recordset
    public void previousRecordSet() throws Exception {
      // Already on the first page, so there is nothing to go back to.
      if (firstRecordSetRow == 1) {
        return;
      }
      if (!Params.navigation.saveModifications()) {
        return;
      }
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      try {
        resultSet = DatabaseManager.executeQuery("db_statement", query);
      }
      catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch(Exception ex) {
        throw ex;
      }
      if (firstRecordSetRow > 1) {
        endOfRecords = false;
        // The number of rows to skip is the last row minus the current page's size minus one full
        // page. From records 101–120 (20 rows), that is 120 - (20 + 50) = 50, so the page shows
        // 51–100. From 51–100 it is 0, so the page shows 1–50.
        for (firstRecordSetRow = 1; firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)); firstRecordSetRow++) {
          resultSet.next();
        }
        // Rewinds lastRecordSetRow to the skipped count so that loadRecordSet's increments end at
        // the new page's last record.
        lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
      }
      try {
        loadRecordSet();
      }
      catch (Exception e) {
        throw e;
      }
      resultSet.close();
    }

    // Load the next record set
    private void loadRecordSet() throws Exception {
      // Reads up to numRecordSetRows rows from the cursor's current position, updating the
      // position counters as it goes.
      numCurrentSetRows = 0;
      while (numCurrentSetRows < numRecordSetRows) {
        if (resultSet.next()) {
          long ID = resultSet.getLong(1);
          byte contactType = resultSet.getByte(2);
          String salutation = resultSet.getString(3);
          String forenames = resultSet.getString(4);
          String surname = resultSet.getString(5);
          String companyOrganisationName = resultSet.getString(6);
          String line1 = resultSet.getString(7);
          String line2 = resultSet.getString(8);
          String line3 = resultSet.getString(9);
          String town = resultSet.getString(10);
          String county = resultSet.getString(11);
          String postcode = resultSet.getString(12);
          String country = resultSet.getString(13);
          String emailAddress = resultSet.getString(14);
          String phoneNumber = resultSet.getString(15);
          String mobilePhone  = resultSet.getString(16);
          
          if (salutation != null) {
            salutation = salutation.trim();
          }
          if (forenames != null) {
            forenames = forenames.trim();
          }
          if (surname != null) {
            surname = surname.trim();
          }
          if (companyOrganisationName != null) {
            companyOrganisationName = companyOrganisationName.trim();
          }
          // Address parts are only trimmed here. getSelectedClients also adds newline prefixes
          // before calling formatAddress, so the two callers pass different strings.
          if (line1 != null && !line1.equals("")) {
            line1 = line1.trim();
          }
          if (line2 != null && !line2.equals("")) {
            line2 = line2.trim();
          }
          if (line3 != null && !line3.equals("")) {
            line3 = line3.trim();
          }
          if (town != null && !town.equals("")) {
            town = town.trim();
          }
          if (county != null && !county.equals("")) {
            county = county.trim();
          }
          if (postcode != null && !postcode.equals("")) {
            postcode = postcode.trim();
          }
          if (country != null && !country.equals("")) {
            country = country.trim();
          }
          if (emailAddress != null) {
            emailAddress = emailAddress.trim();
          }
          if (phoneNumber != null) {
            phoneNumber = phoneNumber.trim();
          }
          if (mobilePhone != null) {
            mobilePhone = mobilePhone.trim();
          }
          
          String clientName = Params.formatName(salutation, forenames, surname);
          String clientAddress = Params.formatAddress(line1,
                                                      line2,
                                                      line3,
                                                      town,
                                                      county,
                                                      postcode,
                                                      country);
          // As in getSelectedClients, the company name goes on its own line, with a newline only
          // when a personal name precedes it.
          if (companyOrganisationName != null && !companyOrganisationName.equals("")) {
            if (!clientName.equals("")) {
              clientName += '\n';
            }
            clientName += companyOrganisationName;
          }
          // Labelled lines for whichever of email, phone and mobile are non-empty, joined by
          // newlines. With none present the cell is an empty string.
          String contactDets = "";
          if (emailAddress != null && !emailAddress.equals("")) {
            if (!contactDets.equals("")) {
              contactDets += '\n';
            }
            contactDets += "Email:   " + emailAddress;
          }
          if (phoneNumber != null && !phoneNumber.equals("")) {
            if (!contactDets.equals("")) {
              contactDets += '\n';
            }
            contactDets += "Phone: " + phoneNumber;
          }
          if (mobilePhone  != null && !mobilePhone .equals("")) {
            if (!contactDets.equals("")) {
              contactDets += '\n';
            }
            contactDets += "Mobile: " + mobilePhone ;
          }
          
          Vector<Object> newRow = new Vector<Object>();
          // Column 0 always has a newline between the name block and the address block, even when
          // one of them is empty.
          newRow.addElement(clientName + "\n" + clientAddress);
          newRow.addElement(contactDets);
          rows.addElement(newRow);
    
          Vector<Object> newKey = new Vector<Object>();
          // The ID and contact type are kept out of the visible cells but are needed to open,
          // delete or check the contact.
          newKey.addElement(new Long(ID));
          newKey.addElement(new Byte(contactType));
          keys.addElement(newKey);
    
          numCurrentSetRows++;
          lastRecordSetRow++;
          // Reaching the counted total marks the end straight away. With exactly 100 matches,
          // loading records 51–100 disables Forward without an empty third page.
          if (lastRecordSetRow == numRecords) {
            endOfRecords = true;
          }
        }
        else {
          // The cursor ran out before the counted total was reached, so the end is marked here
          // instead.
          endOfRecords = true;
          break;
        }
      }
      try {
        // A null event tells JTable the whole structure changed: it recreates the columns and
        // clears the selection, which is why the callers set widths, renderers and the selection
        // again afterwards.
        fireTableChanged(null);
      } 
      catch (Exception e) {}
      // For example, the second page of 120 matches reads "Records 51 to 100 [of 120]".
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    }

    // Clear the recordset
    public void clear() {
      // Both vectors are replaced together so the keys stay aligned with the rows; the paging
      // counters are not reset here.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      try {
        fireTableChanged(null);
      }
      catch (Exception e) {}
    }

    // Add a new row to the recordset
    public void addRow(int rowId) {
      // Inserts a blank row and a key row with null entries at the same index. contactAdded fills
      // both straight after.
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(null);
      newRow.addElement(null);
      rows.insertElementAt(newRow, rowId);

      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);

      try {
        fireTableChanged(null);
      } 
      catch (Exception e) {}
    }

    // Delete the selected row from the recordset
    public void deleteRow(int rowId) throws Exception {
      try {
        // Only rows that exist in tblContact are deleted from the database; a row whose key is
        // still null is just dropped from the vectors.
        if (checkDBRow(rowId)) {
          long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
          ((Byte) getKeyValueAt(rowId, 1)).byteValue();
          try {
            Contact.deleteContact(ID);
          }
          catch (Exception ex) {
            throw ex;
          }
        }
      }
      catch (Exception e) {
        throw e;
      }
      // fireTableRowsDeleted is a row-level event, so the table keeps its columns, widths and
      // renderers.
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId, rowId);
    }

    // Check the selected row has been saved to the database
    private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord = false;
      // A null ID means the key row has not been filled yet, so the row cannot be in the database.
      if (getKeyValueAt(rowId, 0) != null) {
        long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
        try {
          // Any returned row is enough to prove the ID exists; the selected value itself is not
          // read.
          String query = " select 0" +
                               " from   tblContact" +
              " where  ID = " + ID;
          resultSet = DatabaseManager.executeQuery("db_statement", query);
          if (resultSet.next()) {
            DBrecord = true;
          }
          resultSet.close();
        }
        catch(SQLException ex) {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex) {
          throw ex;
        }
      }
      return DBrecord;
    }

    // Get the first record set row number
    public int getFirstRecordSetRow() {
      // The Back button is enabled only when this is above 1.
      return firstRecordSetRow;
    }

    // Get the last record set row number
    public int getLastRecordSetRow() {
      return lastRecordSetRow;
    }

    // Get the number of rows in the current record set
    public int getNumCurrentSetRows() {
      return numCurrentSetRows;
    }

    // Get the total number of rows in the recordset
    public int getNumRecordSetRows() {
      // Returns the total match count from getNumRecords, not the page size.
      return numRecords;
    }

    // Is this the end of the records
    public boolean getEndOfRecords() {
      // True once the last counted row is loaded or the cursor is exhausted; reset by executeQuery
      // and previousRecordSet.
      return endOfRecords;
    }

    // Get the number of columns
    public int getColumnCount() {
      // Two columns, fixed by columnNames.
      return columnNames.length;
    }

    // Get the number of rows
    public int getRowCount() {
      return rows.size();
    }

    // Get the column name
    public String getColumnName(int column) {
      if (columnNames[column] != null) {
        return columnNames[column];
      }
      else {
        return "";
      }
    }

    // Get the class for a column
    public Class getColumnClass(int column) {
      // Both columns hold strings; any other index falls back to Object.
      if (column == 0) {
        return String.class;
      }
      else if (column == 1) {
        return String.class;
      }
      else {
        return Object.class;
      }
    }

    // Is the cell editable
    public boolean isCellEditable(int row, int column) {
      // Both columns are editable so the multi-line editors attached in setColumnCells can open
      // and pass on their double-click and Enter events.
      if (column == 0) {
        return true;
      }
      else if (column == 1) {
        return true;
      }
      else {
        return false;
      }
    }

    // Get the value of a cell from the keys vector
    public Object getKeyValueAt(int aRow, int aColumn) {
      // Reads from the hidden keys vector, which has the same row indexes as the visible rows.
      Vector<Object> key = (Vector<Object>) keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    // Get the value of a cell from the rows vector
    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = (Vector<Object>) rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    // Set the value of a cell in the keys vector
    public void setKeyValueAt(Object value, int row, int column) {
      // Fires no event, because the keys are never drawn.
      Vector<Object> keyRow = (Vector<Object>) keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    // Set the value of a cell in the rows vector
    public void setValueAt(Object value, int row, int column) {
      // JTable also calls this when an editor stops editing. It changes only the in-memory row and
      // fires a single-cell update, leaving the column setup intact.
      Vector<Object> dataRow = (Vector<Object>) rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }

  }
  
}
