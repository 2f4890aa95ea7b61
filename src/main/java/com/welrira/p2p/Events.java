/*
 * Builds the event search screen of the main browser: filter controls on top, a paged and sortable
 * table of events in the middle, and a record counter with back and forward buttons at the bottom.
 * init fills the five lookup combo boxes from the database, clears the filters and calls find.
 * find checks the date fields, then has the inner EventsModel build SQL from the filter fields and
 * sort column, count the matches and load a first page of 50 rows. Header clicks, paging, the
 * chooser callbacks and returns from the detail screen all go back through find, the model's page
 * methods or refreshRow.
 */
package com.welrira.p2p;

import com.welrira.textfields.DateField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
 *   Search for Events<br>
 *   [Events panel in <b>Main browser</b>, which lists/filters all the events in the database]
 */

class Events extends javax.swing.JPanel implements ApplicationScreenInterface
{
  /**
   * Inner model holding only the loaded page. Each fireTableChanged(null) it sends makes JTable
   * clear its selection and rebuild its columns from the model. That is why every reload is
   * followed by setColumnSizes, setColumnCells and a fresh row selection.
   */
  private EventsModel eventsModel = new EventsModel();
  private JTable eventsTable = new JTable(eventsModel);
  private JScrollPane eventsTablePane = new JScrollPane(eventsTable);
  private JButton navigateBack;
  private JButton navigateForward;
  /**
   * Shows "Records first to last [of total]". The model rewrites it after every page load, row
   * insert and row delete.
   */
  private JLabel navigateLabel = new JLabel();
  /**
   * Model index of the column the results are ordered by, starting at 0 (reference number). Only
   * 0, 1, 2, 3 and 5 add an order by clause. Sorting on column 4 (clients) therefore leaves the
   * row order to the database.
   */
  private int sortColumn = 0;
  /**
   * Holds either "asc" or "desc" and is appended as-is to the order by clause. The header listener
   * flips it when the same column is clicked again.
   */
  private String sortDirection = "asc";
  /**
   * Lowest selected row index, as reported by the selection listener. It becomes -1 whenever a
   * reload clears the selection, and eventDetail maps that -1 to row 0.
   */
  private int selectedRow = 0;
  /**
   * Row that was selected before the latest selection change. Enter uses it because JTable's own
   * Enter key binding moves the selection down one row before the keyTyped listener runs.
   */
  private int previousSelectedRow = 0;
  /**
   * Row that was open in the detail screen, or that was selected when adding began. init refreshes
   * and reselects this row when the user comes back.
   */
  private int eventDetailRow = 0;
  /**
   * Set by eventDetail only after the detail screen opened. init reads it to refresh the row, and
   * menuInit reads it to decide whether to reset the whole screen.
   */
  private boolean showEvent = false;
  /**
   * Set by add and cleared by init, eventsAdded, menuInit and clear.
   */
  private boolean addEvent = false;
  private TextField referenceNumber = new TextField(5);
  private JComboBox eventManager = new JComboBox();
  private TextField clientName = new TextField(15);
  /**
   * ID of the client picked through the chooser. 0 means no client filter, because the filter is
   * only added when the value is above 0; the name field is for display only.
   */
  private long clientID = 0;
  private JButton getClient = new JButton("Client");
  private JComboBox clientType = new JComboBox();
  private JComboBox occasion = new JComboBox();
  private JComboBox style = new JComboBox();
  private DateField eventDateFrom = new DateField(8);
  private DateField eventDateTo = new DateField(8);
  private TextField venueName = new TextField(15);
  /**
   * Venue picked through ChooseVenue. 0 switches the venue filter off.
   */
  private long venueID = 0;
  private JButton getVenue = new JButton("Venue");
  private TextField supplierName = new TextField(30);
  /**
   * Supplier picked through the contact chooser with type 3. 0 switches the supplier filter off.
   */
  private long supplierID = 0;
  private JButton getSupplier = new JButton("Browse");
  private DateField dateOfEnquiryFrom = new DateField(8);
  private DateField dateOfEnquiryTo = new DateField(8);
  private JComboBox eventStatus = new JComboBox();
  /**
   * When ticked, keeps only events that have an unreturned contract whose follow-up date is before
   * today.
   */
  private JCheckBox overdueFollowUp = new JCheckBox(" Over due follow up", false);
  /**
   * Parallel to eventManagerNames: the name at index i belongs to the ID at index i, and both
   * match the combo box item at index i. Index 0 is the blank entry with ID 0, which
   * getEventManagers adds before it queries.
   */
  private Vector<Integer> eventManagerIDs = new Vector<Integer>();
  private Vector<String> eventManagerNames = new Vector<String>();
  /**
   * Same parallel layout as the event manager lists, filled by getClientTypes.
   */
  private Vector<Integer> clientTypeIDs = new Vector<Integer>();
  private Vector<String> clientTypeNames = new Vector<String>();
  /**
   * Same parallel layout, filled by getOccasions.
   */
  private Vector<Integer> occasionIDs = new Vector<Integer>();
  private Vector<String> occasionNames = new Vector<String>();
  /**
   * Same parallel layout, filled by getStyles.
   */
  private Vector<Integer> styleIDs = new Vector<Integer>();
  private Vector<String> styleNames = new Vector<String>();
  /**
   * Same parallel layout, filled by getEventStatus.
   */
  private Vector<Integer> eventStatusIDs = new Vector<Integer>();
  private Vector<String> eventStatusNames = new Vector<String>();
  /**
   * The email, letter and label buttons stay disabled until find has loaded at least one row.
   */
  private JButton emailContact = new JButton("Email");
  private JButton contactLetter = new JButton("Letter");
  private JButton addressLabel = new JButton("Labels");
  /**
   * Most recently opened contact chooser. showContact handles the type bytes 1 and 3 that
   * chooseAClient and chooseASupplier pass when they create it.
   */
  private ChooseContact chooseContact;
  private ChooseVenue chooseVenue;

  /*
  ||
  ||  Constructor
  ||
  */
  Events()
  {
    // Each setup method configures its own controls and returns a panel. The combo boxes are still
    // empty at this point and are filled by init. The navigation buttons start disabled.
    JPanel filterPanel1;
    JPanel filterPanel2;
    JPanel filterPanel3;
    JPanel filterPanel4;
    JPanel filterPanel5;
    JPanel filterPanel6;
    JPanel navigationPanel;

    filterPanel1 = setupFilterPanel1();
    filterPanel2 = setupFilterPanel2();
    filterPanel3 = setupFilterPanel3();
    filterPanel4 = setupFilterPanel4();
    filterPanel5 = setupFilterPanel5();
    filterPanel6 = setupFilterPanel6();

    // Filter rows are stacked with 3-pixel gaps. A wider 10-pixel gap sets off the row of Email,
    // Letter and Labels buttons.
    Box filterBox = Box.createVerticalBox();
    filterBox.add(filterPanel1);
    filterBox.add(Box.createVerticalStrut(3));
    filterBox.add(filterPanel2);
    filterBox.add(Box.createVerticalStrut(3));
    filterBox.add(filterPanel3);
    filterBox.add(Box.createVerticalStrut(3));
    filterBox.add(filterPanel4);
    filterBox.add(Box.createVerticalStrut(3));
    filterBox.add(filterPanel5);
    filterBox.add(Box.createVerticalStrut(10));
    filterBox.add(filterPanel6);

    // Sizes the table, installs the column renderers and editors, and wires the header, selection,
    // mouse and key listeners.
    resultsTable();

    navigationPanel = setupNavigationPanel();

    // Filters sit at the top and the table fills the centre, with navigation at the bottom and a
    // 10-pixel vertical gap between the three parts.
    setLayout(new BorderLayout(0,10));
    add(filterBox,"North");
    add(eventsTablePane,"Center");
    add(navigationPanel,"South");
    setBorder(new EmptyBorder(10,5,5,5));
  }

  /*
  ||  Filter Panel 1
  */
  private JPanel setupFilterPanel1()
  {
    // The box is not editable, so only names loaded by getEventManagers can be chosen, and
    // getEventManagerID can always map them back through the name list.
    eventManager.setEditable(false);
    eventManager.setBackground(Color.white);
    eventManager.setFont(eventManager.getFont().deriveFont(Font.PLAIN));
    eventManager.setPreferredSize(new Dimension(160,21));
    // Read-only because the client filter uses clientID. showContact sets the name and the ID
    // together.
    clientName.setEditable(false);
    getClient.setPreferredSize(new Dimension(80,22));
    getClient.setToolTipText("Select a client");
    // The Client button opens a contact chooser of type 1, and the pick comes back through
    // showContact.
    getClient.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e) {chooseAClient();}
      }
    );

    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    // Trailing spaces pad the first label of each row so the fields of the stacked rows start at
    // about the same position.
    filterPanel.add(new JLabel("Reference number:   "));
    filterPanel.add(referenceNumber);
    filterPanel.add(new JLabel("  Event manager:"));
    filterPanel.add(eventManager);
    filterPanel.add(new JLabel("  Client:"));
    filterPanel.add(clientName);
    filterPanel.add(getClient);

    return filterPanel;
  }

  /*
  ||  Filter Panel 2
  */
  private JPanel setupFilterPanel2()
  {
    // All three lookups are chosen from lists only. Only style gets a fixed width here; the others
    // take their width from their items once loaded.
    clientType.setEditable(false);
    clientType.setBackground(Color.white);
    clientType.setFont(clientType.getFont().deriveFont(Font.PLAIN));
    occasion.setEditable(false);
    occasion.setBackground(Color.white);
    occasion.setFont(occasion.getFont().deriveFont(Font.PLAIN));
    style.setEditable(false);
    style.setBackground(Color.white);
    style.setFont(style.getFont().deriveFont(Font.PLAIN));
    style.setPreferredSize(new Dimension(164,21));

    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    filterPanel.add(new JLabel("Client type:                  "));
    filterPanel.add(clientType);
    filterPanel.add(new JLabel("     Occasion: "));
    filterPanel.add(occasion);
    filterPanel.add(new JLabel("     Style: "));
    filterPanel.add(style);

    return filterPanel;
  }

  /*
  ||  Filter Panel 3
  */
  private JPanel setupFilterPanel3()
  {
    // Display only: the venue filter uses venueID, which showVenue sets together with this text.
    venueName.setEditable(false);
    getVenue.setPreferredSize(new Dimension(80,22));
    getVenue.setToolTipText("Select a venue");
    // The Venue button opens a ChooseVenue chooser, and its pick comes back through showVenue.
    getVenue.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e) {chooseAVenue();}
      }
    );

    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    filterPanel.add(new JLabel("Date of event from:    "));
    filterPanel.add(eventDateFrom);
    filterPanel.add(new JLabel("  to:"));
    filterPanel.add(eventDateTo);
    filterPanel.add(new JLabel("  Venue:"));
    filterPanel.add(venueName);
    filterPanel.add(getVenue);

    return filterPanel;
  }

  /*
  ||  Filter Panel 4
  */
  private JPanel setupFilterPanel4()
  {
    eventStatus.setEditable(false);
    eventStatus.setBackground(Color.white);
    eventStatus.setFont(eventStatus.getFont().deriveFont(Font.PLAIN));
    // The width is fixed here, and getEventStatus later keeps it while resetting the height to 21.
    eventStatus.setPreferredSize(new Dimension(164,21));

    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    filterPanel.add(new JLabel("Date of enquiry from: "));
    filterPanel.add(dateOfEnquiryFrom);
    filterPanel.add(new JLabel("  to:"));
    filterPanel.add(dateOfEnquiryTo);
    filterPanel.add(new JLabel("  Status:"));
    filterPanel.add(eventStatus);
    filterPanel.add(new JLabel("  "));
    // The checkbox adds the overdue follow-up condition to the query the next time find runs;
    // ticking it does not search by itself.
    filterPanel.add(overdueFollowUp);

    return filterPanel;
  }

  /*
  ||  Filter Panel 5
  */
  private JPanel setupFilterPanel5()
  {
    // Display only: the supplier filter uses supplierID, set by showContact for type 3.
    supplierName.setEditable(false);
    getSupplier.setPreferredSize(new Dimension(80,22));
    getSupplier.setMnemonic('R');
    getSupplier.setToolTipText("Select a supplier");
    // The Browse button opens a contact chooser of type 3.
    getSupplier.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e) {chooseASupplier();}
      }
    );

    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    filterPanel.add(new JLabel("Supplier:                      "));
    filterPanel.add(supplierName);
    filterPanel.add(getSupplier);

    return filterPanel;
  }

  /*
  ||  Filter Panel 6
  */
  private JPanel setupFilterPanel6()
  {
    // Each of the three buttons makes getSelectedContacts rebuild the filtered query when clicked.
    // The output therefore covers every matching event, not just the page on screen. Any exception
    // ends up as an error dialog.
    emailContact.setPreferredSize(new Dimension(70,21));
    emailContact.setMnemonic('M');
    emailContact.setToolTipText("Email the clients/contacts");
    emailContact.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            emailContact();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    );

    // Like Email, but every contact is passed on, with its postal address.
    contactLetter.setPreferredSize(new Dimension(70,21));
    contactLetter.setMnemonic('T');
    contactLetter.setToolTipText("Write a letter to the clients/contacts");
    contactLetter.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            contactLetter();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    );

    // The contact list is gathered the same way and passed to AddressLabel as plain text lines.
    addressLabel.setPreferredSize(new Dimension(80,22));
    addressLabel.setMnemonic('L');
    addressLabel.setToolTipText("Print address labels for all selected clients/contacts");
    addressLabel.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          try
          {
            addressLabels();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    );

    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    filterPanel.add(emailContact);
    filterPanel.add(contactLetter);
    filterPanel.add(addressLabel);

    return filterPanel;
  }

  /*
  ||  Table
  */
  private void resultsTable()
  {
    JTableHeader th;

    // The viewport is 285 pixels high while each row is four standard heights tall, so only a few
    // events show at once.
    eventsTable.setPreferredScrollableViewportSize(new Dimension(800,285));
    eventsTablePane.setPreferredSize(new Dimension(810,340));
    setColumnSizes();
    setColumnCells();
    eventsTable.setShowHorizontalLines(false);
    // Four times the default row height leaves room for the multi-line venue and client cells.
    eventsTable.setRowHeight(eventsTable.getRowHeight() * 4);
    th = eventsTable.getTableHeader();
    // A single click on a header sorts by that column and reruns the search.
    th.addMouseListener
    (
      new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          int viewColumn;
          int column;
          TableColumnModel columnModel = eventsTable.getColumnModel();

          // Converting from the view index to the model index keeps sortColumn correct even after
          // the user drags columns into a new order.
          viewColumn = columnModel.getColumnIndexAtX(e.getX());
          column = eventsTable.convertColumnIndexToModel(viewColumn);
          // A column of -1 means the click landed past the last column. Example: clicking Ref No.
          // while it is sorted asc switches to desc; clicking Manager afterwards resets to asc on
          // column 1.
          if (e.getClickCount() == 1 && column != -1)
          {
            if (column == sortColumn)
            {
              if (sortDirection.equals("asc"))
                sortDirection = "desc";
              else
                sortDirection = "asc";
            }
            else
              sortDirection = "asc";
            sortColumn = column;

            // find reruns the whole search, so the new order starts again from the first page.
            find();
          }
        }
      }
    );

    eventsTable.getSelectionModel().addListSelectionListener
    (
      new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          // getMinSelectionIndex returns -1 when the selection is empty, which happens after every
          // fireTableChanged(null) reload.
          previousSelectedRow = selectedRow;
          selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
        }
      }
    );

    eventsTable.addMouseListener
    (
      new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          // A double click opens the row picked by the first click, since the selection listener
          // has already stored it in selectedRow.
          if (e.getClickCount() == 2)
          {
            try
            {
              eventDetail(selectedRow);
            }
            catch (Exception ex)
            {
              JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
    );

    eventsTable.addKeyListener
    (
      new KeyAdapter()
      {
        public void keyTyped(KeyEvent ke)
        {
          // By the time keyTyped fires, the table's built-in Enter action has moved the selection
          // to the next row. The row the user was on is therefore previousSelectedRow.
          if (ke.getKeyChar() == KeyEvent.VK_ENTER)
          {
            try
            {
              eventDetail(previousSelectedRow);
            }
            catch (Exception ex)
            {
              JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
    );
  }

  /*
  ||  Navigation Panel
  */
  private JPanel setupNavigationPanel()
  {
    // Buttons
    navigateBack = new JButton(Images.backIcon);
    // Both buttons start disabled. find and the two page actions enable them according to the
    // model's position.
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22,22));
    navigateForward.setPreferredSize(new Dimension(22,22));
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);

    // Labels
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    // Panels
    navigateBack.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          try
          {
            // The wait cursor is shown only over the button while the page reloads.
            navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Reruns the query and stops one page earlier. The reload clears the table's columns
            // and selection, so the steps that follow restore them.
            eventsModel.previousRecordSet();
            navigateBack.setCursor(Cursor.getDefaultCursor());

            setColumnSizes();
            setColumnCells();
            // Reselects the first row of the new page, because the reload left nothing selected.
            eventsTable.addRowSelectionInterval(0,0);
            eventsTable.requestFocus();

            // A firstRecordSetRow of 1 means this is the first page, so there is nothing to go
            // back to.
            if (eventsModel.getFirstRecordSetRow() == 1)
              navigateBack.setEnabled(false);
            else
              navigateBack.setEnabled(true);

            // The end flag is set once the last matching row has been loaded. Going back clears
            // it, so forward becomes enabled again.
            if (eventsModel.getEndOfRecords())
              navigateForward.setEnabled(false);
            else
              navigateForward.setEnabled(true);
          }
          catch (Exception e)
          {
            JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    );

    navigateForward.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          try
          {
            navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Loads the next page by rerunning the query and skipping the rows already shown.
            eventsModel.nextRecordSet();
            navigateForward.setCursor(Cursor.getDefaultCursor());

            setColumnSizes();
            setColumnCells();
            eventsTable.addRowSelectionInterval(0,0);
            eventsTable.requestFocus();

            if (eventsModel.getFirstRecordSetRow() == 1)
              navigateBack.setEnabled(false);
            else
              navigateBack.setEnabled(true);

            if (eventsModel.getEndOfRecords())
              navigateForward.setEnabled(false);
            else
              navigateForward.setEnabled(true);
          }
          catch (Exception e)
          {
            JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    );

    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    navLabelPanel.add(navigateLabel);

    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);

    // Panel
    JPanel navPanel = new JPanel();
    // Two equal cells: the record counter on the left and the right-aligned back and forward
    // buttons on the right.
    navPanel.setLayout(new GridLayout(0,2,0,0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;
  }

  /*
  ||
  ||  Gui Methods
  ||
  */
  /*
  ||  Set column sizes
  */
  private void setColumnSizes()
  {
    TableColumn column = null;

    // These are preferred widths only. The six columns add up to 930 pixels against an 800-pixel
    // viewport, so JTable's default resize mode scales them to fit in roughly these proportions.
    // The method runs after every reload because the rebuilt columns lose their widths.
    column = eventsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(70);
    column = eventsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(110);
    column = eventsTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(100);
    column = eventsTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(250);
    column = eventsTable.getColumnModel().getColumn(4);
    column.setPreferredWidth(250);
    column = eventsTable.getColumnModel().getColumn(5);
    column.setPreferredWidth(150);
  }

  /*
  ||  Set column cells
  */
  private void setColumnCells()
  {
    // The header renderer is shared by all columns, so the tooltip and centring apply to every
    // header. The cast is made only when the renderer really is a DefaultTableCellRenderer.
    TableCellRenderer headerRenderer = eventsTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer)
    {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Events");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    }

    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
    MultiLineCellEditor editor = null;

    // A new renderer per column, because each carries its own tooltip and alignment.
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Event reference number");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    eventsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Event manager");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    eventsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Date of the event");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    eventsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

    // Venue column: multi-line rendering shows the venue name and its address lines in one cell.
    multiLineRenderer = new MultiLineCellRenderer(false,false);
    multiLineRenderer.setToolTipText("Venue address");
    eventsTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
    // Columns 3 and 4 are the only editable ones (see isCellEditable). Their editors get the same
    // double-click and Enter handlers as the table, so the event detail still opens from those
    // columns.
    editor = new MultiLineCellEditor(Params.frame,"Venue Address",false,false);
    editor.addMouseListener
    (
      new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          if (e.getClickCount() == 2)
          {
            try
            {
              eventDetail(selectedRow);
            }
            catch (Exception ex)
            {
              JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
    );

    editor.addKeyListener
    (
      new KeyAdapter()
      {
        public void keyTyped(KeyEvent ke)
        {
          if (ke.getKeyChar() == KeyEvent.VK_ENTER)
          {
            try
            {
              eventDetail(previousSelectedRow);
            }
            catch (Exception ex)
            {
              JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
    );

    // Installed last so the editor carries both listeners. It has to be reinstalled after each
    // reload because the rebuilt columns lose it.
    eventsTable.getColumnModel().getColumn(3).setCellEditor(editor);

    // Client column: one cell can list several clients, each with an address.
    multiLineRenderer = new MultiLineCellRenderer(false,false);
    multiLineRenderer.setToolTipText("Client(s)");
    eventsTable.getColumnModel().getColumn(4).setCellRenderer(multiLineRenderer);
    editor = new MultiLineCellEditor(Params.frame,"Client",false,false);
    editor.addMouseListener
    (
      new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          if (e.getClickCount() == 2)
          {
            try
            {
              eventDetail(selectedRow);
            }
            catch (Exception ex)
            {
              JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
    );

    editor.addKeyListener
    (
      new KeyAdapter()
      {
        public void keyTyped(KeyEvent ke)
        {
          if (ke.getKeyChar() == KeyEvent.VK_ENTER)
          {
            try
            {
              eventDetail(previousSelectedRow);
            }
            catch (Exception ex)
            {
              JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
    );

    eventsTable.getColumnModel().getColumn(4).setCellEditor(editor);

    // The status column is a plain single-line text cell.
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Event status");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    eventsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
  }

  /*
  ||  Scroll row to visible
  */
  private void scrollRowToVisible(int row)
  {
    // Moves the viewport so the row's top-left corner becomes its top-left corner. The row ends up
    // first in view rather than merely somewhere visible.
    JViewport viewport = eventsTablePane.getViewport();
    Rectangle rect = eventsTable.getCellRect(row,0,true);
    viewport.setViewPosition(rect.getLocation());

    // Repaints the whole frame after the jump.
    Params.frame.repaint();
  }

  /*
  ||
  ||  Database lookup methods
  ||
  */

  /*
  ||  getEventManager
  */
  private String getEventManagerName(Integer eventManagerID)
  {
    String eventManagerName = null;

    // Finds the ID in the parallel list and returns the name at the same index. ID 0 gives the
    // blank entry.
    int i = eventManagerIDs.indexOf(eventManagerID);
    eventManagerName = (String) eventManagerNames.elementAt(i);

    return eventManagerName;
  }

  /*
  ||  getEventManagerID
  */
  private int getEventManagerID(String eventManagerName)
  {
    Integer eventManagerID = null;

    // Reverse lookup of the name shown in the box. With duplicate names, indexOf finds the first
    // one, so the first ID loaded under that name wins.
    int i = eventManagerNames.indexOf(eventManagerName);
    if (i >= 0)
      eventManagerID = (Integer) eventManagerIDs.elementAt(i);

    return eventManagerID;
  }

  /*
  ||  getEventManagers
  */
  private void getEventManagers() throws Exception
  {
    ResultSet resultSet;
    String query;
    int eventManagerID;
    String eventManagerName;

    // Clears the box and both lists together so their indexes stay aligned. It then adds the blank
    // item that switches the filter off and that clearFilter selects as index 0; this item is in
    // place even if the query below fails.
    eventManager.removeAllItems();
    eventManagerIDs.removeAllElements();
    eventManagerNames.removeAllElements();

    eventManager.addItem("");
    eventManagerIDs.addElement(new Integer(0));
    eventManagerNames.addElement("");

    // Only active managers (Active = 'T') are loaded, sorted by name, so the box is alphabetical
    // after the blank first item.
    query = " select ID,"+
        "\t Name from"+
        "\t tblEventManager where  Active = 'T' order by Name";

    try
    {
      // Each row adds the same trimmed name to the box and to the name list, and its ID to the ID
      // list, keeping all three at the same index.
      resultSet = DatabaseManager.executeQuery("db_statement",query);
      while (resultSet.next())
      {
        eventManagerID = resultSet.getInt(1);
        eventManagerName = resultSet.getString(2);

        if (eventManagerName != null)
          eventManagerName = eventManagerName.trim();

        eventManager.addItem(eventManagerName);
        eventManagerIDs.addElement(new Integer(eventManagerID));
        eventManagerNames.addElement(eventManagerName);
      }

      // After the try, the box keeps its preferred width and its height is set to 21. For this box
      // that width is the 160 fixed in setupFilterPanel1.
      resultSet.close();
    }
    catch (SQLException ex)
    {
      // A SQLException is rewrapped with its SQL state and vendor error code in the message, which
      // is what the callers' error dialogs show. Other exceptions pass through unchanged.
      throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }

    // Resize field
    eventManager.setPreferredSize(new Dimension((int) eventManager.getPreferredSize().getWidth(),21));
  }

  /*
  ||  getClientType
  */
  private String getClientTypeName(Integer clientTypeID)
  {
    String clientTypeName = null;

    // Same lookup as getEventManagerName, over the client type lists.
    int i = clientTypeIDs.indexOf(clientTypeID);
    clientTypeName = (String) clientTypeNames.elementAt(i);

    return clientTypeName;
  }

  /*
  ||  getClientTypeID
  */
  private int getClientTypeID(String clientTypeName)
  {
    Integer clientTypeID = null;

    // Duplicate names resolve to the first matching ID.
    int i = clientTypeNames.indexOf(clientTypeName);
    if (i >= 0)
      clientTypeID = (Integer) clientTypeIDs.elementAt(i);

    return clientTypeID;
  }

  /*
  ||  getClientTypes
  */
  private void getClientTypes() throws Exception
  {
    ResultSet resultSet;
    String query;
    int clientTypeID;
    String clientTypeName;

    // The lists are rebuilt from scratch with the blank entry first, as for event managers. No
    // Active condition is applied, so every client type is loaded.
    clientType.removeAllItems();
    clientTypeIDs.removeAllElements();
    clientTypeNames.removeAllElements();

    clientType.addItem("");
    clientTypeIDs.addElement(new Integer(0));
    clientTypeNames.addElement("");

    query = " select ID,"+
        "\t Name from"+
        "\t tblClientType order by Name";

    try
    {
      resultSet = DatabaseManager.executeQuery("db_statement",query);
      while (resultSet.next())
      {
        clientTypeID = resultSet.getInt(1);
        clientTypeName = resultSet.getString(2);

        if (clientTypeName != null)
          clientTypeName = clientTypeName.trim();

        clientType.addItem(clientTypeName);
        clientTypeIDs.addElement(new Integer(clientTypeID));
        clientTypeNames.addElement(clientTypeName);
      }

      // This box has no fixed size, so the width kept by the resize after the try comes from its
      // longest loaded name, and the height becomes 21.
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }

    // Resize field
    clientType.setPreferredSize(new Dimension((int) clientType.getPreferredSize().getWidth(),21));
  }

  /*
  ||  getOccasionName
  */
  private String getOccasionName(Integer occasionID)
  {
    String occasionName = null;

    // Same lookup, over the occasion lists.
    int i = occasionIDs.indexOf(occasionID);
    occasionName = (String) occasionNames.elementAt(i);

    return occasionName;
  }

  /*
  ||  getOccasionID
  */
  private int getOccasionID(String occasionName)
  {
    Integer occasionID = null;

    // The occasion filter passes the selected name here to get the ID placed in the where clause.
    int i = occasionNames.indexOf(occasionName);
    if (i >= 0)
      occasionID = (Integer) occasionIDs.elementAt(i);

    return occasionID;
  }

  /*
  ||  getOccasions
  */
  private void getOccasions() throws Exception
  {
    ResultSet resultSet;
    String query;
    int occasionID;
    String occasionName;

    // The blank first entry is what lets the occasion filter be switched off.
    occasion.removeAllItems();
    occasionIDs.removeAllElements();
    occasionNames.removeAllElements();

    occasion.addItem("");
    occasionIDs.addElement(new Integer(0));
    occasionNames.addElement("");

    query = " select ID,"+
        "\t Name from"+
        "\t tblOccasion order by Name";

    try
    {
      resultSet = DatabaseManager.executeQuery("db_statement",query);
      while (resultSet.next())
      {
        occasionID = resultSet.getInt(1);
        occasionName = resultSet.getString(2);

        if (occasionName != null)
          occasionName = occasionName.trim();

        occasion.addItem(occasionName);
        occasionIDs.addElement(new Integer(occasionID));
        occasionNames.addElement(occasionName);
      }

      // As with client types, the width kept afterwards is whatever the loaded occasion names
      // need.
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }

    // Resize field
    occasion.setPreferredSize(new Dimension((int) occasion.getPreferredSize().getWidth(),21));
  }

  /*
  ||  getStyleName
  */
  private String getStyleName(Integer styleID)
  {
    String styleName = null;

    // Same lookup, over the style lists.
    int i = styleIDs.indexOf(styleID);
    styleName = (String) styleNames.elementAt(i);

    return styleName;
  }

  /*
  ||  getStyleID
  */
  private int getStyleID(String styleName)
  {
    Integer styleID = null;

    // Returns the ID at the name's index in the parallel lists.
    int i = styleNames.indexOf(styleName);
    if (i >= 0)
      styleID = (Integer) styleIDs.elementAt(i);

    return styleID;
  }

  /*
  ||  getStyles
  */
  private void getStyles() throws Exception
  {
    ResultSet resultSet;
    String query;
    int styleID;
    String styleName;

    // The box, the ID list and the name list are rebuilt together with the blank entry at index 0.
    style.removeAllItems();
    styleIDs.removeAllElements();
    styleNames.removeAllElements();

    style.addItem("");
    styleIDs.addElement(new Integer(0));
    styleNames.addElement("");

    query = " select ID,"+
        "\t Name from"+
        "\t tblStyle order by Name";

    try
    {
      resultSet = DatabaseManager.executeQuery("db_statement",query);
      while (resultSet.next())
      {
        styleID = resultSet.getInt(1);
        styleName = resultSet.getString(2);

        if (styleName != null)
          styleName = styleName.trim();

        style.addItem(styleName);
        styleIDs.addElement(new Integer(styleID));
        styleNames.addElement(styleName);
      }

      // For style, the width kept afterwards is the 164 fixed in setupFilterPanel2.
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }

    // Resize field
    style.setPreferredSize(new Dimension((int) style.getPreferredSize().getWidth(),21));
  }

  /*
  ||  getEventStatusName
  */
  private String getEventStatusName(Integer eventStatusID)
  {
    String eventStatusName = null;

    // Same lookup, over the status lists.
    int i = eventStatusIDs.indexOf(eventStatusID);
    eventStatusName = (String) eventStatusNames.elementAt(i);

    return eventStatusName;
  }

  /*
  ||  getEventStatusID
  */
  private int getEventStatusID(String eventStatusName)
  {
    Integer eventStatusID = null;

    // Returns the ID used by the status filter in both query builders.
    int i = eventStatusNames.indexOf(eventStatusName);
    if (i >= 0)
      eventStatusID = (Integer) eventStatusIDs.elementAt(i);

    return eventStatusID;
  }

  /*
  ||  getEventStatus
  */
  private void getEventStatus() throws Exception
  {
    ResultSet resultSet;
    String query;
    int eventStatusID;
    String eventStatusName;

    // Rebuilt from scratch on every full init, blank entry first.
    eventStatus.removeAllItems();
    eventStatusIDs.removeAllElements();
    eventStatusNames.removeAllElements();

    eventStatus.addItem("");
    eventStatusIDs.addElement(new Integer(0));
    eventStatusNames.addElement("");

    query = " select ID,"+
        "\t Name from"+
        "\t tblEventStatus order by Name";

    try
    {
      resultSet = DatabaseManager.executeQuery("db_statement",query);
      while (resultSet.next())
      {
        eventStatusID = resultSet.getInt(1);
        eventStatusName = resultSet.getString(2);

        if (eventStatusName != null)
          eventStatusName = eventStatusName.trim();

        eventStatus.addItem(eventStatusName);
        eventStatusIDs.addElement(new Integer(eventStatusID));
        eventStatusNames.addElement(eventStatusName);
      }

      // The status box also keeps the 164 width fixed in setupFilterPanel4.
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }

    // Resize field
    eventStatus.setPreferredSize(new Dimension((int) eventStatus.getPreferredSize().getWidth(),21));
  }

  /*
  ||
  ||  Button methods
  ||
  */
  /*
  ||  Choose a client
  */
  private void chooseAClient()
  {
    // Browse for clients
    chooseContact = new ChooseContact((byte) 1,this);
  }

  /*
  ||  Choose a venue
  */
  private void chooseAVenue()
  {
    // Browse for venues
    chooseVenue = new ChooseVenue(this);
  }

  /*
  ||  Choose a supplier
  */
  private void chooseASupplier()
  {
    // Browse for suppliers
    chooseContact = new ChooseContact((byte) 3,this);
  }

  /*
  ||
  ||  Menu methods
  ||
  */
  /*
  ||  Event detail
  */
  private void eventDetail(int rowID) throws Exception
  {
    // Opens the detail screen for the event on the given table row.
    long eventID;

    // A negative row, such as the -1 the selection listener records after a reload, is treated as
    // row 0.
    if (rowID < 0)
      rowID = 0;
    // The event ID comes from the model's key vector (column 0), not from the visible reference
    // number.
    eventID = ((Long) eventsModel.getKeyValueAt(rowID,0)).longValue();
    // The visible reference number is read only for the check below.
    String referenceNumber = (String) eventsModel.getValueAt(rowID,0);

    // Restrict one user's access to a single event
    if (referenceNumber != null && referenceNumber.equals("P2P002661"))
    {
      // The check compares Params.userID with a fixed value. On a match the method throws before
      // the wait cursor is set, and the caller shows the message.
      if (Params.userID != null && Params.userID.equals("EXAMPLEUSER"))
        throw new Exception("You are not authorised to access this record");
    }

    // Wait cursor over the whole frame while the detail screen loads.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      // On failure the cursor is restored before rethrowing, so the wait cursor does not stay on
      // screen.
      Params.navigation.showEvent(eventID);
    }
    catch (Exception e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      throw e;
    }
    // These are recorded only after showEvent returns, so init refreshes and reselects this row on
    // the way back.
    eventDetailRow = rowID;
    showEvent = true;
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /*
  ||  Get selected contacts
  */
  private Vector<SelectedContact> getSelectedContacts() throws Exception
  {
    // Runs the same filter as EventsModel.executeQuery, but without paging, to list every client
    // of every matching event. It first selects the event IDs, then queries the clients of each
    // one.
    ResultSet resultSet;
    String query;
    String query2;
    String whereClause;
    Vector<SelectedContact> selectedContacts = new Vector<SelectedContact>();

    // Address variables:
    long eventID;
    long contactID;
    String contactName = "";
    String contactAddress = "";
    String contactEmailAddress = "";

    // Date management
    LightDateField today = new LightDateField();
    // today is used only by the overdue follow-up filter and is formatted the same way as the date
    // fields.
    today.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
    today.setDate(Params.getCurrentDate());

    // The joins match the table query, so the sort clauses, which order by joined names, also work
    // here.
    query = " select tblEvent.ID"+
        " from   (((tblEvent"+
        " left join tblEventManager on"+
        "\t tblEventManager.ID = tblEvent.EventManagerID)"+
        " left join tblVenue on"+
        "\t tblVenue.ID = tblEvent.VenueID)"+
        " left join tblAddress on"+
        "\t tblAddress.ID = tblVenue.AddressID)"+
        " left join tblEventStatus on"+
        "\t tblEventStatus.ID = tblEvent.EventStatusID";

    // whereClause stays null until the first active filter, which opens with where. Every later
    // filter is appended with and, so the filters combine.
    whereClause = null;

    // Reference Number filter
    if (!referenceNumber.getText().equals(""))
    {
      // Matches the text anywhere in the reference. Single quotes are doubled, so typing A'B
      // becomes '%A''B%' in the query.
      if (whereClause == null)
        whereClause = " where\t tblEvent.ReferenceNumber like '%"+referenceNumber.getText().replace("'","''")+"%'";
      else
        whereClause += " and    tblEvent.ReferenceNumber like '%"+referenceNumber.getText().replace("'","''")+"%'";
    }

    // Event Manager filter
    if (eventManager.getSelectedIndex() > 0)
    {
      // Index 0 is the blank entry, so only a real pick (index above 0) filters. The ID is
      // recovered from the selected name.
      if (whereClause == null)
        whereClause = " where\t tblEvent.EventManagerID = "+getEventManagerID((String) eventManager.getSelectedItem());
      else
        whereClause += " and    tblEvent.EventManagerID = "+getEventManagerID((String) eventManager.getSelectedItem());
    }

    // ClientType filter
    if (clientType.getSelectedIndex() > 0)
    {
      // Keeps events that have at least one client whose contact type is the chosen one.
      if (whereClause == null)
        whereClause = " where\t tblEvent.ID in" +
                      " (select tblEventClient.EventID"+
                      " from tblEventClient,tblContact"+
                      " where tblEventClient.ClientID = tblContact.ID"+
                      " and tblContact.ClientTypeID = "+getClientTypeID((String)clientType.getSelectedItem())+")";
      else
        whereClause += " and    tblEvent.ID in" +
                       " (select tblEventClient.EventID"+
                       " from tblEventClient,tblContact"+
                       " where tblEventClient.ClientID = tblContact.ID"+
                       " and tblContact.ClientTypeID = "+getClientTypeID((String)clientType.getSelectedItem())+")";
    }

    // Occasion filter
    if (occasion.getSelectedIndex() > 0)
    {
      // Exact match on the event's occasion ID.
      if (whereClause == null)
        whereClause = " where\t tblEvent.OccasionID = "+getOccasionID((String) occasion.getSelectedItem());
      else
        whereClause += " and    tblEvent.OccasionID = "+getOccasionID((String) occasion.getSelectedItem());
    }

    // Style filter
    if (style.getSelectedIndex() > 0)
    {
      // Exact match on the event's style ID.
      if (whereClause == null)
        whereClause = " where\t tblEvent.StyleID = "+getStyleID((String) style.getSelectedItem());
      else
        whereClause += " and    tblEvent.StyleID = "+getStyleID((String) style.getSelectedItem());
    }

    // Event Status filter
    if (eventStatus.getSelectedIndex() > 0)
    {
      // Exact match on the event's status ID.
      if (whereClause == null)
        whereClause = " where\t tblEvent.EventStatusID = "+getEventStatusID((String) eventStatus.getSelectedItem());
      else
        whereClause += " and    tblEvent.EventStatusID = "+getEventStatusID((String) eventStatus.getSelectedItem());
    }

    // Client filter
    if (clientID > 0)
    {
      // Keeps events linked to the picked client through tblEventClient.
      if (whereClause == null)
        whereClause = " where\t tblEvent.ID in (select EventID from tblEventClient where ClientID = "+clientID+")";
      else
        whereClause += " and    tblEvent.ID in (select EventID from tblEventClient where ClientID = "+clientID+")";
    }

    // Supplier filter
    if (supplierID > 0)
    {
      // Keeps events linked to the picked supplier through tblEventSupplier.
      if (whereClause == null)
        whereClause = " where\t tblEvent.ID in (select EventID from tblEventSupplier where SupplierID = "+supplierID+")";
      else
        whereClause += " and    tblEvent.ID in (select EventID from tblEventSupplier where SupplierID = "+supplierID+")";
    }

    // Event Date from filter
    if (!eventDateFrom.getText().equals(""))
    {
      // Both dates give an inclusive between range, a from date alone gives >=, a to date alone
      // gives <=, and neither adds no date condition. The tab characters only pad the SQL text.
      if (!eventDateTo.getText().equals(""))
      {
        if (whereClause == null)
          whereClause = " where\t tblEvent.EventDate between "+
                                eventDateFrom.getDBQueryDate()+"\t\t\t    and "+
                                eventDateTo.getDBQueryDate();
        else
          whereClause += " and    tblEvent.EventDate between "+
                               eventDateFrom.getDBQueryDate()+"\t\t\t        and "+
                               eventDateTo.getDBQueryDate();
      }
      else
      {
        if (whereClause == null)
          whereClause = " where\t tblEvent.EventDate >= "+eventDateFrom.getDBQueryDate();
        else
          whereClause += " and    tblEvent.EventDate >= "+eventDateFrom.getDBQueryDate();
      }
    }
    // Event Date to filter
    else
    {
      if (!eventDateTo.getText().equals(""))
      {
        if (whereClause == null)
          whereClause = " where\t tblEvent.EventDate <= "+eventDateTo.getDBQueryDate();
        else
          whereClause += " and    tblEvent.EventDate <= "+eventDateTo.getDBQueryDate();
      }
    }

    // Venue filter
    if (venueID > 0)
    {
      // Exact match on the venue picked through showVenue.
      if (whereClause == null)
        whereClause = " where\t tblEvent.VenueID  = "+venueID;
      else
        whereClause += " and    tblEvent.VenueID  = "+venueID;
    }

    // Date of Enquiry from filter
    if (!dateOfEnquiryFrom.getText().equals(""))
    {
      // Enquiry dates follow the same rules as event dates: between, >= or <=, depending on which
      // fields are filled.
      if (!dateOfEnquiryTo.getText().equals(""))
      {
        if (whereClause == null)
          whereClause = " where\t tblEvent.DateOfEnquiry between "+
                                dateOfEnquiryFrom.getDBQueryDate()+"\t\t\t\t      and "+
                                dateOfEnquiryTo.getDBQueryDate();
        else
          whereClause += " and    tblEvent.DateOfEnquiry between "+
                               dateOfEnquiryFrom.getDBQueryDate()+"\t\t\t\t\t  and "+
                               dateOfEnquiryTo.getDBQueryDate();
      }
      else
      {
        if (whereClause == null)
          whereClause = " where\t tblEvent.DateOfEnquiry >= "+dateOfEnquiryFrom.getDBQueryDate();
        else
          whereClause += " and    tblEvent.DateOfEnquiry >= "+dateOfEnquiryFrom.getDBQueryDate();
      }
    }
    // Date of Enquiry to filter
    else
    {
      if (!dateOfEnquiryTo.getText().equals(""))
      {
        if (whereClause == null)
          whereClause = " where\t tblEvent.DateOfEnquiry <= "+dateOfEnquiryTo.getDBQueryDate();
        else
          whereClause += " and    tblEvent.DateOfEnquiry <= "+dateOfEnquiryTo.getDBQueryDate();
      }
    }

    // Follow up filter
    if (overdueFollowUp.isSelected())
    {
      // Keeps events with at least one contract that has no returned date and a follow-up date
      // earlier than today.
      if (whereClause == null)
        whereClause = " where\t tblEvent.ID in (select EventID from tblEventContract where ReturnedDate is null and FollowUpDate < "+today.getDBQueryDate()+")";
      else
        whereClause += " and    tblEvent.ID in (select EventID from tblEventContract where ReturnedDate is null and FollowUpDate < "+today.getDBQueryDate()+")";
    }

    // With no active filter, every event is selected.
    if (whereClause != null)
    {
      query += whereClause;
    }

    // Sort order
    if (sortColumn == 0) // Ref
      query += " order by tblEvent.ReferenceNumber "+sortDirection;

    // One clause applies for sortColumn 0, 1, 2, 3 or 5, and column 4 adds none. Here the order
    // only decides the order of the contact list.
    if (sortColumn == 1) // Manager
      query += " order by tblEventManager.Name "+sortDirection;

    if (sortColumn == 2) // Date
      query += " order by tblEvent.EventDate "+sortDirection;

    if (sortColumn == 3) // Venue
      query += " order by tblVenue.Name "+sortDirection;

    if (sortColumn == 5) // Status
      query += " order by tblEventStatus.Name "+sortDirection;

    try
    {
      // The outer result stays open on db_statement while each event's clients are read on
      // db_statement2.
      resultSet = DatabaseManager.executeQuery("db_statement",query);
      while (resultSet.next())
      {
        eventID = resultSet.getLong(1);

        String clients = null;

        // Get client details
        query2 =
            " select tblContact.ID,"+
            "\t tblContact.Salutation,"+
            "\t tblContact.Forenames,"+
            "\t tblContact.Surname,"+
            "\t tblContact.CompanyOrganisationName,"+
            "        tblAddress.Line1,"+
            "        tblAddress.Line2,"+
            "        tblAddress.Line3,"+
            "        tblAddress.Town,"+
            "        tblAddress.County,"+
            "        tblAddress.Postcode,"+
            "        tblAddress.Country,"+
            "\t tblContact.EmailAddress1"+
            " from   (tblEventClient"+
            " left join tblContact on"+
            "     tblContact.ID = tblEventClient.ClientID)"+
            " left join tblAddress on"+
            "     tblAddress.ID = tblContact.AddressID"+
            " where  tblEventClient.EventID = "+eventID;

        // The left joins keep a client link even when its contact or address row is missing. Those
        // columns then come back null, which the trimming below allows for.
        ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
        while (resultSet2.next())
        {
          contactID = resultSet2.getLong(1);
          String salutation = resultSet2.getString(2);
          String forenames = resultSet2.getString(3);
          String surname = resultSet2.getString(4);
          String companyOrganisationName = resultSet2.getString(5);
          String contactLine1 = resultSet2.getString(6);
          String contactLine2 = resultSet2.getString(7);
          String contactLine3 = resultSet2.getString(8);
          String contactTown = resultSet2.getString(9);
          String contactCounty = resultSet2.getString(10);
          String contactPostcode = resultSet2.getString(11);
          String contactCountry = resultSet2.getString(12);
          contactEmailAddress = resultSet2.getString(13);

          if (salutation != null) salutation = salutation.trim();
          if (forenames != null) forenames = forenames.trim();
          if (surname != null) surname = surname.trim();
          if (companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
          // Unlike the table model, each address line after the first gets a leading newline
          // before Params.formatAddress is called.
          if (contactLine1 != null && !contactLine1.equals("")) contactLine1 = contactLine1.trim();
          if (contactLine2 != null && !contactLine2.equals("")) contactLine2 = "\n"+contactLine2.trim();
          if (contactLine3 != null && !contactLine3.equals("")) contactLine3 = "\n"+contactLine3.trim();
          if (contactTown != null && !contactTown.equals("")) contactTown = "\n"+contactTown.trim();
          if (contactCounty != null && !contactCounty.equals("")) contactCounty = "\n"+contactCounty.trim();
          if (contactPostcode != null && !contactPostcode.equals("")) contactPostcode = "\n"+contactPostcode.trim();
          if (contactCountry != null && !contactCountry.equals("")) contactCountry = "\n"+contactCountry.trim();

          // Name and address are built from the trimmed parts. Params.formatName and
          // Params.formatAddress decide how nulls and empties are shown.
          contactName = Params.formatName(salutation,forenames,surname);
          contactAddress = Params.formatAddress(contactLine1,contactLine2,contactLine3,contactTown,contactCounty,contactPostcode,contactCountry);
          // A company or organisation name goes on its own line after the person's name, or stands
          // alone when the formatted name is empty.
          if (companyOrganisationName != null && !companyOrganisationName.equals(""))
          {
            if (!contactName.equals(""))
              contactName+="\n";
            contactName+=companyOrganisationName;
          }

          // One entry per event-and-client pair, so a contact linked to two matching events
          // appears twice.
          selectedContacts.addElement
          (
            new SelectedContact(eventID,contactID,contactName,contactAddress,contactEmailAddress)
          );
        }
        // The client result is closed before the outer loop moves to the next event.
        resultSet2.close();
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }

    return selectedContacts;
  }

  /*
  ||  Email contact
  */
  private void emailContact() throws Exception
  {
    // Each detail vector holds seven elements in this order: event ID, contact ID, three zero IDs,
    // the display text and a byte 1. The list goes to Mailshot together with the two leading
    // bytes.
    Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
    // Runs the full filtered query again, so contacts reflect the current filters rather than the
    // page on screen.
    Vector<SelectedContact> selectedContacts =  getSelectedContacts();
    SelectedContact contact;
    long eventID;
    long contactID;
    long supplierID;
    long venueContactID;
    long venueID;
    String contactName;
    String contactEmailAddress;

    for (int i = 0; i < selectedContacts.size(); i++)
    {
      contact = (SelectedContact) selectedContacts.elementAt(i);

      // Get the contact data
      eventID = contact.getEventID();
      contactID = contact.getContactID();
      contactName = contact.getContactName();
      contactEmailAddress = contact.getContactEmailAddress();
      // Supplier, venue contact and venue IDs are 0 because every entry here is an event client.
      supplierID = 0;
      venueContactID = 0;
      venueID = 0;

      // Contacts with a null or empty email are left out, so Mailshot may get fewer entries than
      // getSelectedContacts returned, or none.
      if (contactEmailAddress != null && !contactEmailAddress.equals(""))
      {
        Vector<Object> contactDetail = new Vector<Object>();
        contactDetail.addElement(new Long(eventID));
        contactDetail.addElement(new Long(contactID));
        contactDetail.addElement(new Long(supplierID));
        contactDetail.addElement(new Long(venueContactID));
        contactDetail.addElement(new Long(venueID));
        // The display text is the name lines, with the email address as the last line.
        contactDetail.addElement(contactName+"\n"+contactEmailAddress);
        contactDetail.addElement(new Byte((byte) 1));
        contactDetails.addElement(contactDetail);
      }
    }

    // Create the mail shot form
    new Mailshot(this,(byte) 0,(byte) 0,contactDetails);
  }

  /*
  ||  Contact letter
  */
  private void contactLetter() throws Exception
  {
    Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
    // Same gathering as emailContact. Only the first byte given to Mailshot and the text part of
    // each entry differ.
    Vector<SelectedContact> selectedContacts = getSelectedContacts();
    SelectedContact contact;
    long eventID;
    long contactID;
    long supplierID;
    long venueContactID;
    long venueID;
    String contactName;
    String contactAddress;

    for (int i = 0; i < selectedContacts.size(); i++)
    {
      contact = (SelectedContact) selectedContacts.elementAt(i);

      // Get the contact data
      eventID = contact.getEventID();
      contactID = contact.getContactID();
      contactName = contact.getContactName();
      contactAddress = contact.getContactAddress();
      supplierID = 0;
      venueContactID = 0;
      venueID = 0;

      // Unlike emailContact, every contact is included, whether or not it has an address.
      Vector<Object> contactDetail = new Vector<Object>();
      contactDetail.addElement(new Long(eventID));
      contactDetail.addElement(new Long(contactID));
      contactDetail.addElement(new Long(supplierID));
      contactDetail.addElement(new Long(venueContactID));
      contactDetail.addElement(new Long(venueID));
      // The text is the name lines followed by the postal address.
      contactDetail.addElement(contactName+"\n"+contactAddress);
      contactDetail.addElement(new Byte((byte) 1));
      contactDetails.addElement(contactDetail);
    }

    // Create the mail shot form
    new Mailshot(this,(byte) 1,(byte) 0,contactDetails);
  }

  /*
  ||  Address labels
  */
  private void addressLabels() throws Exception
  {
    Vector<String> labelDetails = new Vector<String>();
    // Only text goes to AddressLabel. No event or contact IDs travel with the labels.
    Vector<SelectedContact> selectedContacts = getSelectedContacts();
    SelectedContact contact;
    String contactName;
    String contactAddress;

    for (int i = 0; i < selectedContacts.size(); i++)
    {
      contact = (SelectedContact) selectedContacts.elementAt(i);

      // Get the contact data
      contactName = contact.getContactName();
      contactAddress = contact.getContactAddress();

      // Each label is the name lines, a newline, then the address lines.
      labelDetails.addElement(contactName+"\n"+contactAddress);
    }

    // Create the address labels form
    new AddressLabel(labelDetails,this);
  }

  /*
  ||
  ||  General methods
  ||
  */
  /*
  ||  Check filter
  */
  private void checkFilter() throws Exception
  {
    // Passes each non-empty date field its own text back through setDate. An exception from
    // setDate propagates to find, which shows it and skips the query. Empty fields mean no date
    // limit and are left alone.
    if (!eventDateFrom.getText().equals(""))
    {
      try
      {
        eventDateFrom.setDate(eventDateFrom.getText());
      }
      catch (Exception ex)
      {
        throw ex;
      }
    }

    if (!eventDateTo.getText().equals(""))
    {
      try
      {
        eventDateTo.setDate(eventDateTo.getText());
      }
      catch (Exception ex)
      {
        throw ex;
      }
    }

    if (!dateOfEnquiryFrom.getText().equals(""))
    {
      try
      {
        dateOfEnquiryFrom.setDate(dateOfEnquiryFrom.getText());
      }
      catch (Exception ex)
      {
        throw ex;
      }
    }

    if (!dateOfEnquiryTo.getText().equals(""))
    {
      try
      {
        dateOfEnquiryTo.setDate(dateOfEnquiryTo.getText());
      }
      catch (Exception ex)
      {
        throw ex;
      }
    }
  }

  /*
  ||  Show contact
  */
  public void showContact(Byte contactType, Long contactID, String contactName)
  {
    // Type 1 sets the client filter and type 3 the supplier filter. Any other type changes nothing
    // but still reruns find.
    if (contactType.byteValue() == 1)
    {
      clientName.setText(contactName);
      clientID = contactID.longValue();
    }
    if (contactType.byteValue() == 3)
    {
      supplierName.setText(contactName);
      supplierID = contactID.longValue();
    }

    // Rerunning find applies the new pick at once, starting from the first page.
    find();
  }

  /*
  ||  Show venue
  */
  public void showVenue(Long venueID, String venueName)
  {
    // The parameters shadow the fields, hence the this. prefix.
    this.venueName.setText(venueName);
    this.venueID = venueID.longValue();

    // The venue filter takes effect at once, from page one.
    find();
  }

  /*
  ||
  ||  ApplicationScreenInterface methods
  ||
  */
  public void menuInit()
  {
    // Clears both flags before calling init, so init takes its last branch: the combo boxes are
    // reloaded, the filters cleared and the search rerun. With neither flag set, nothing happens
    // and the screen keeps its state.
    if (showEvent || addEvent)
    {
      showEvent = false;
      addEvent = false;
      init();
    }
  }

  /**
   * Has three cases: back from the detail screen (showEvent), back from adding (addEvent), or a
   * full start. showEvent is not cleared in its branch, so later calls keep refreshing until
   * menuInit or clear resets it.
   */
  public void init()
  {
    if (showEvent)
    {
      // With an empty table there is no row to refresh, so only the buttons are switched off.
      if (eventsModel.getRowCount() > 0)
      {
        // Refresh the record row
        try
        {
          // Re-reads the event on eventDetailRow so that changes made in the detail screen show
          // up. Any error is ignored and the old cell values stay.
          eventsModel.refreshRow(eventDetailRow);
        }
        catch (Exception e) {}

        // refreshRow fired a full table change, so the columns are set up again and the row
        // reselected.
        setColumnSizes();
        setColumnCells();
        eventsTable.clearSelection();
        eventsTable.addRowSelectionInterval(eventDetailRow,eventDetailRow);
        eventsTable.requestFocus();
        emailContact.setEnabled(true);
        contactLetter.setEnabled(true);
        addressLabel.setEnabled(true);
      }
      else
      {
        emailContact.setEnabled(false);
        contactLetter.setEnabled(false);
        addressLabel.setEnabled(false);
      }
    }
    else if (addEvent)
    {
      // Only the flag is cleared here; eventsAdded places any new rows.
      addEvent = false;
    }
    else
    {
      // Init the date fields - set the format for the DateFields
      eventDateFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      // All four date fields get the same display format, delimiter and database format as the
      // today fields built inside the queries.
      eventDateTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      dateOfEnquiryFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      dateOfEnquiryTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

      // Populate comboboxes
      try
      {
        // Filled before clear, which selects index 0 of every box. A failed lookup shows its
        // message, and the lookups after it in this block are not run.
        getEventManagers();
        getClientTypes();
        getOccasions();
        getStyles();
        getEventStatus();
      }
      catch (Exception ex)
      {
        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }

      // Set default values
      clear();
      // A full start always ends with a search on the empty filter, which lists every event from
      // page one.
      find();
    }
  }

  /**
   * Resets every filter to its off state without searching. A combo box set to index 0 lands on
   * the blank entry, so the boxes must already be filled.
   */
  public void clearFilter()
  {
    // Reference Number filter
    referenceNumber.setText("");
    // Event Manager filter
    eventManager.setSelectedIndex(0);
    // Client filter
    clientName.setText("");
    // Resetting the ID to 0 is what removes the client filter; the text alone would not.
    clientID = 0;
    // Client Type filter
    clientType.setSelectedIndex(0);
    // Occasion filter
    occasion.setSelectedIndex(0);
    // Style filter
    style.setSelectedIndex(0);
    // Event Date from filter
    try
    {
      // An empty string clears the date. Any exception from setDate is ignored.
      eventDateFrom.setDate("");
    }
    catch (Exception e) {}
    // Event Date to filter
    try
    {
      eventDateTo.setDate("");
    }
    catch (Exception e) {}
    // Venue filter
    venueName.setText("");
    // Setting venueID to 0 is what switches the venue filter off.
    venueID = 0;
    // Supplier filter
    supplierName.setText("");
    // Setting supplierID to 0 is what switches the supplier filter off.
    supplierID = 0;
    // Date of Enquiry from filter
    try
    {
      // Each date field is cleared separately, so a failure in one does not stop the others.
      dateOfEnquiryFrom.setDate("");
    }
    catch (Exception e) {}
    // Date of Enquiry to filter
    try
    {
      // Cleared the same way, with any exception ignored.
      dateOfEnquiryTo.setDate("");
    }
    catch (Exception e) {}
    // Event Status filter
    eventStatus.setSelectedIndex(0);
    // Follow up filter
    overdueFollowUp.setSelected(false);
  }

  /**
   * Resets the filters, the screen flags and the table without querying. find must run afterwards
   * to show any events.
   */
  public void clear()
  {
    // Clear filter
    clearFilter();

    // Screen state
    showEvent = false;
    // With both flags cleared, a later init takes the full reset branch.
    addEvent = false;

    // Table
    eventsModel.clear();
    eventsModel.clear();
    // The empty model has still sent a full table change, so the columns need their widths and
    // renderers again.
    setColumnSizes();
    setColumnCells();

    // Navigation
    navigateBack.setVisible(false);
    // Navigation stays hidden and the mail, letter and label buttons stay disabled until find
    // loads rows.
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);

    // Buttons
    emailContact.setEnabled(false);
    contactLetter.setEnabled(false);
    addressLabel.setEnabled(false);
  }

  /*
  ||  Find
  */
  public void find()
  {
    // Set the cursor to wait while searching
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The wait cursor goes on the frame, this panel and the table header, so a header click during
    // the search also shows it.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // Header clicks start a new find, so the header shows the wait cursor too.
    eventsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // Find events
    try
    {
      // Check filter criteria
      checkFilter();

      // Builds the query from the filters, counts the matches and loads page one.
      eventsModel.executeQuery();
      setColumnSizes();
      setColumnCells();
    }
    catch (Exception e)
    {
      // Restore the cursor to its default
      Params.frame.setCursor(Cursor.getDefaultCursor());
      // On failure the cursors are reset and the message is shown. The row-count check below still
      // runs.
      setCursor(Cursor.getDefaultCursor());
      eventsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }

    // Highlight the first row
    if (eventsModel.getRowCount() < 1)
    {
      // No matching rows: the table is emptied, navigation hidden and the status line updated.
      eventsModel.clear();
      eventsModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
      // The message goes to the shared navigation status line, not to a dialog.
      Params.navigation.setStatus("No matching entries found");
      // Disable mail shot, letter and address label functions
      emailContact.setEnabled(false);
      contactLetter.setEnabled(false);
      addressLabel.setEnabled(false);
    }
    else
    {
      // Selects the first row. Back stays disabled because this is page one, and forward is
      // enabled only when more rows remain. Example: with 120 matches the first page ends at row
      // 50 and forward is enabled; with 30 matches it is not.
      eventsTable.addRowSelectionInterval(0,0);
      eventsTable.requestFocus();

      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      // find always shows page one, so there is nothing to go back to.
      navigateBack.setEnabled(false);
      navigateForward.setEnabled(!eventsModel.getEndOfRecords());

      // Enable mail shot, letter and address label functions
      emailContact.setEnabled(true);
      contactLetter.setEnabled(true);
      addressLabel.setEnabled(true);
    }

    // Return the cursor to normal
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    eventsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

  /*
  ||  Add an event
  */
  public void add()
  {
    // Asks the navigation to open the add-event screen and marks the screen so init knows it is
    // returning from an add.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Params.navigation.addEvent();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }
    // The flags are set even when addEvent reported an error. eventsAdded places the new rows
    // using the live table selection.
    eventDetailRow = selectedRow;
    addEvent = true;
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /*
  ||  Events added
  */
  public void eventsAdded(Vector<Long> addedEvents) throws Exception
  {
    // Inserts one table row per new event ID, fills it from the database and selects the last one.
    // Example: with row 4 selected and two IDs, rows 5 and 6 are inserted and row 6 ends up
    // selected. With nothing selected, the rows go to 0 and 1.
    if (!addedEvents.isEmpty())
    {
      int rowID = 0;

      if (eventsTable.getSelectedRowCount() > 0)
      {
        rowID = eventsTable.getSelectedRow();
        rowID++; // New rows should be inserted below the selected one
      }

      for (int i = 0; i < addedEvents.size(); i++)
      {
        Long eventID = (Long) addedEvents.elementAt(i);
        // Each further ID goes directly below the one inserted before it.
        if (i > 0)
          rowID++;

        // addRow places an empty row and key at rowID and raises the record counts.
        eventsModel.addRow(rowID);
        // The key must be set before refreshRow, which reads the event ID from it.
        eventsModel.setKeyValueAt(eventID,rowID,0);

        try
        {
          // An error here stops the loop, leaving any rows inserted so far in the table.
          eventsModel.refreshRow(rowID);
        }
        catch (Exception e)
        {
          throw e;
        }
      }
      // The refreshRow calls fired full table changes, so the columns and selection are restored.
      setColumnSizes();
      setColumnCells();
      eventsTable.clearSelection();
      eventsTable.addRowSelectionInterval(rowID,rowID);
      // Brings the last inserted row to the top of the view.
      scrollRowToVisible(rowID);
      eventsTable.requestFocus();
      emailContact.setEnabled(true);
      contactLetter.setEnabled(true);
      addressLabel.setEnabled(true);
    }
    // Cleared even for an empty list, so the next init is not treated as a return from adding.
    addEvent = false;
  }

  /**
   * Empty body: nothing is saved from this screen.
   */
  public void save() throws Exception
  {
  }

  /**
   * Deletes every selected event from the database and from the table. It works from the highest
   * selected index down, so removing one row does not shift the indexes still to come. Example:
   * with rows 2 and 5 selected, row 5 goes first, then row 2.
   */
  public void delete() throws Exception
  {
    int rowID = 0;

    // Ensure only current rows are selected
    if (eventsTable.getSelectedRowCount() > 0)
    {
      rowID = eventsTable.getSelectedRow();
      // The indexes are captured before any deletion, because each deletion resets the selection.
      int[] selectRows = eventsTable.getSelectedRows();
      for (int i = eventsTable.getSelectedRowCount()-1; i >= 0; i--)
      {
        rowID = selectRows[i];
        try
        {
          // If a database delete throws, the loop stops; rows already deleted stay gone.
          eventsModel.deleteRow(rowID);
        }
        catch (Exception e)
        {
          throw e;
        }

        // Selects the row above the deleted one, or row 0 when the first row went, so a row stays
        // selected while any remain.
        if (eventsModel.getRowCount() > 0)
        {
          eventsTable.clearSelection();
          if (rowID == 0)
            eventsTable.addRowSelectionInterval(0,0);
          else
            eventsTable.addRowSelectionInterval(rowID - 1, rowID - 1);
        }
      }
    }
    else
      throw new Exception("No Row Selected");
  }

  /**
   * Removes the row at selectedRow from the table and the page counters. Unlike delete, it makes
   * no database call.
   */
  public void eventDeleted() throws Exception
  {
    int rowID = selectedRow;

    // Delete the row from the table
    eventsModel.eventDeleted(rowID);

    // Selects the row above the removed one, or row 0 when the first row was removed.
    if (eventsModel.getRowCount() > 0)
    {
      eventsTable.clearSelection();
      if (rowID == 0)
        eventsTable.addRowSelectionInterval(0,0);
      else
        eventsTable.addRowSelectionInterval(rowID - 1, rowID - 1);
    }
  }

  /**
   * Always reports no unsaved changes.
   */
  public boolean modified()
  {
    return false;
  }

  /**
   * Returns keyboard focus to this panel.
   */
  public void dialogClosed()
  {
    requestFocus();
  }

  /*
  ||  Refresh row
  */
  public void refreshRows() throws Exception
  {
    // Save the current selected row
    int selectedRow = this.selectedRow;

    // Refresh all rows in the table
    try
    {
      // Every loaded row is re-read, with one event query and one client query per row. The index
      // was saved first because each refreshRow clears the selection, which sets the field to -1.
      for (int i = 0; i < eventsModel.getRowCount(); i++)
      {
        eventsModel.refreshRow(i);
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }
    // The full table changes dropped the column settings and the selection, so both are restored
    // after the loop.
    setColumnSizes();
    setColumnCells();

    // Reselect the same row
    eventsTable.addRowSelectionInterval(selectedRow,selectedRow);
  }

  /*
  ||
  ||                  **** TABLE MODEL ****
  ||
  */
  class EventsModel extends AbstractTableModel
  {
    // Table model variables
    String query;
    /**
     * query holds the full select with filters and order by. countQuery has the same joins and
     * where clause but counts rows, giving the total for the label and the end-of-records test.
     */
    String countQuery;
    /**
     * Result of the query currently being read, shared by getNumRecords, nextRecordSet,
     * previousRecordSet and loadRecordSet.
     */
    ResultSet resultSet;
    /**
     * Six headers; getColumnCount uses this length.
     */
    public String columnNames[] =
    {
      "Ref No.",
      "Manager",
      "Event Date",
      "Venue",
      "Client(s)",
      "Status"
    };
    /**
     * rows holds the displayed cells of the current page. keys holds, at the same index, a
     * one-element vector with the event ID. The two are inserted and removed together.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    /**
     * Set once the last matching row is loaded, either because the counter reached the total or
     * because the result ran out.
     */
    boolean endOfRecords = false;
    // Surrounding record selection variables
    int firstRecordSetRow = 1;
    /**
     * firstRecordSetRow and lastRecordSetRow are 1-based positions, in the full ordered result, of
     * the first and last rows on the page. lastRecordSetRow is 0 before anything is loaded.
     */
    int lastRecordSetRow = 0;
    /**
     * Total matches from countQuery. addRow and eventDeleted adjust it.
     */
    int numRecords = 0;
    /**
     * Number of rows on the current page. previousRecordSet uses it to work out where the page
     * before starts.
     */
    int numCurrentSetRows = 0;
    /**
     * Page size: each load reads at most 50 rows.
     */
    int numRecordSetRows = 50;

    /*
    ||  Constructor
    */
    public EventsModel() {}

    /*
    ||  Execute query
    */
    public void executeQuery() throws Exception
    {
      // Builds query and countQuery from the screen's filter fields with the same rules as
      // getSelectedContacts. It then counts the matches, resets the paging position and loads the
      // first page.
      String whereClause;

      // Date management
      LightDateField today = new LightDateField();
      // today feeds the overdue follow-up condition.
      today.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      today.setDate(Params.getCurrentDate());

      // loadRecordSet reads the columns by position in this order: ID, reference, manager, date,
      // venue name, seven address parts, status.
      query = " select tblEvent.ID,"+
          "\t tblEvent.ReferenceNumber,"+
          "\t tblEventManager.Name,"+
          "\t tblEvent.EventDate,"+
          "\t tblVenue.Name,"+
          "        tblAddress.Line1,"+
          "        tblAddress.Line2,"+
          "        tblAddress.Line3,"+
          "        tblAddress.Town,"+
          "        tblAddress.County,"+
          "        tblAddress.Postcode,"+
          "        tblAddress.Country,"+
          "\t tblEventStatus.Name"+
          " from   (((tblEvent"+
          " left join tblEventManager on"+
          "\t tblEventManager.ID = tblEvent.EventManagerID)"+
          " left join tblVenue on"+
          "\t tblVenue.ID = tblEvent.VenueID)"+
          " left join tblAddress on"+
          "\t tblAddress.ID = tblVenue.AddressID)"+
          " left join tblEventStatus on"+
          "\t tblEventStatus.ID = tblEvent.EventStatusID";

      // Same joins as query, so the where clause fits both and the count matches the rows paged
      // through.
      countQuery = " select count(*)"+
          " from   (((tblEvent"+
          " left join tblEventManager on"+
          "     tblEventManager.ID = tblEvent.EventManagerID)"+
          " left join tblVenue on"+
          "     tblVenue.ID = tblEvent.VenueID)"+
          " left join tblAddress on"+
          "     tblAddress.ID = tblVenue.AddressID)"+
          " left join tblEventStatus on"+
          "     tblEventStatus.ID = tblEvent.EventStatusID";

      // whereClause stays null until the first active filter. That filter opens with where, and
      // every later one is appended with and.
      whereClause = null;

      // Reference Number filter
      if (!referenceNumber.getText().equals(""))
      {
        // Substring match on the reference, with single quotes doubled inside the literal.
        if (whereClause == null)
          whereClause = " where\t tblEvent.ReferenceNumber like '%"+referenceNumber.getText().replace("'","''")+"%'";
        else
          whereClause += " and    tblEvent.ReferenceNumber like '%"+referenceNumber.getText().replace("'","''")+"%'";
      }

      // Event Manager filter
      if (eventManager.getSelectedIndex() > 0)
      {
        // Only an index above 0 filters, since 0 is the blank entry.
        if (whereClause == null)
          whereClause = " where\t tblEvent.EventManagerID = "+getEventManagerID((String) eventManager.getSelectedItem());
        else
          whereClause += " and    tblEvent.EventManagerID = "+getEventManagerID((String) eventManager.getSelectedItem());
      }

      // ClientType filter
      if (clientType.getSelectedIndex() > 0)
      {
        // Keeps events that have a client of the chosen contact type.
        if (whereClause == null)
          whereClause = " where\t tblEvent.ID in" +
                        " (select tblEventClient.EventID"+
                        " from tblEventClient,tblContact"+
                        " where tblEventClient.ClientID = tblContact.ID"+
                        " and tblContact.ClientTypeID = "+getClientTypeID((String)clientType.getSelectedItem())+")";
        else
          whereClause += " and    tblEvent.ID in" +
                         " (select tblEventClient.EventID"+
                         " from tblEventClient,tblContact"+
                         " where tblEventClient.ClientID = tblContact.ID"+
                         " and tblContact.ClientTypeID = "+getClientTypeID((String)clientType.getSelectedItem())+")";
      }

      // Occasion filter
      if (occasion.getSelectedIndex() > 0)
      {
        if (whereClause == null)
          whereClause = " where\t tblEvent.OccasionID = "+getOccasionID((String) occasion.getSelectedItem());
        else
          whereClause += " and    tblEvent.OccasionID = "+getOccasionID((String) occasion.getSelectedItem());
      }

      // Style filter
      if (style.getSelectedIndex() > 0)
      {
        if (whereClause == null)
          whereClause = " where\t tblEvent.StyleID = "+getStyleID((String) style.getSelectedItem());
        else
          whereClause += " and    tblEvent.StyleID = "+getStyleID((String) style.getSelectedItem());
      }

      // Event Status filter
      if (eventStatus.getSelectedIndex() > 0)
      {
        if (whereClause == null)
          whereClause = " where\t tblEvent.EventStatusID = "+getEventStatusID((String) eventStatus.getSelectedItem());
        else
          whereClause += " and    tblEvent.EventStatusID = "+getEventStatusID((String) eventStatus.getSelectedItem());
      }

      // Client filter
      if (clientID > 0)
      {
        // Keeps events linked to the picked client.
        if (whereClause == null)
          whereClause = " where\t tblEvent.ID in (select EventID from tblEventClient where ClientID = "+clientID+")";
        else
          whereClause += " and    tblEvent.ID in (select EventID from tblEventClient where ClientID = "+clientID+")";
      }

      // Supplier filter
      if (supplierID > 0)
      {
        // Keeps events linked to the picked supplier.
        if (whereClause == null)
          whereClause = " where\t tblEvent.ID in (select EventID from tblEventSupplier where SupplierID = "+supplierID+")";
        else
          whereClause += " and    tblEvent.ID in (select EventID from tblEventSupplier where SupplierID = "+supplierID+")";
      }

      // Event Date from filter
      if (!eventDateFrom.getText().equals(""))
      {
        // Both dates give a between range, one alone gives >= or <=, and neither gives no
        // condition.
        if (!eventDateTo.getText().equals(""))
        {
          if (whereClause == null)
            whereClause = " where\t tblEvent.EventDate between "+
                                 eventDateFrom.getDBQueryDate()+"\t\t\t\t    and "+
                                 eventDateTo.getDBQueryDate();
          else
            whereClause += " and    tblEvent.EventDate between "+
                                eventDateFrom.getDBQueryDate()+"\t\t\t    and "+
                                eventDateTo.getDBQueryDate();
        }
        else
        {
          if (whereClause == null)
            whereClause = " where\t tblEvent.EventDate >= "+eventDateFrom.getDBQueryDate();
          else
            whereClause += " and    tblEvent.EventDate >= "+eventDateFrom.getDBQueryDate();
        }
      }
      // Event Date to filter
      else
      {
        if (!eventDateTo.getText().equals(""))
        {
          if (whereClause == null)
            whereClause = " where\t tblEvent.EventDate <= "+eventDateTo.getDBQueryDate();
          else
            whereClause += " and    tblEvent.EventDate <= "+eventDateTo.getDBQueryDate();
        }
      }

      // Venue filter
      if (venueID > 0)
      {
        // Exact venue match when a venue was picked.
        if (whereClause == null)
          whereClause = " where\t tblEvent.VenueID  = "+venueID;
        else
          whereClause += " and    tblEvent.VenueID  = "+venueID;
      }

      // Date of Enquiry from filter
      if (!dateOfEnquiryFrom.getText().equals(""))
      {
        // Enquiry dates use the same three-way rule as event dates.
        if (!dateOfEnquiryTo.getText().equals(""))
        {
          if (whereClause == null)
            whereClause = " where\t tblEvent.DateOfEnquiry between "+
                                 dateOfEnquiryFrom.getDBQueryDate()+"\t\t\t\t\t  and "+
                                 dateOfEnquiryTo.getDBQueryDate();
          else
            whereClause += " and    tblEvent.DateOfEnquiry between "+
                                dateOfEnquiryFrom.getDBQueryDate()+"\t\t\t\t  and "+
                                dateOfEnquiryTo.getDBQueryDate();
        }
        else
        {
          if (whereClause == null)
            whereClause = " where\t tblEvent.DateOfEnquiry >= "+dateOfEnquiryFrom.getDBQueryDate();
          else
            whereClause += " and    tblEvent.DateOfEnquiry >= "+dateOfEnquiryFrom.getDBQueryDate();
        }
      }
      // Date of Enquiry to filter
      else
      {
        if (!dateOfEnquiryTo.getText().equals(""))
        {
          if (whereClause == null)
            whereClause = " where\t tblEvent.DateOfEnquiry <= "+dateOfEnquiryTo.getDBQueryDate();
          else
            whereClause += " and    tblEvent.DateOfEnquiry <= "+dateOfEnquiryTo.getDBQueryDate();
        }
      }

      // Follow up filter
      if (overdueFollowUp.isSelected())
      {
        // Keeps events with an unreturned contract whose follow-up date is before today.
        if (whereClause == null)
          whereClause = " where\t tblEvent.ID in (select EventID from tblEventContract where ReturnedDate is null and FollowUpDate < "+today.getDBQueryDate()+")";
        else
          whereClause += " and    tblEvent.ID in (select EventID from tblEventContract where ReturnedDate is null and FollowUpDate < "+today.getDBQueryDate()+")";
      }

      // The same where clause goes onto both queries. Only query gets the order by, which the
      // count does not need.
      if (whereClause != null)
      {
        query += whereClause;
        countQuery += whereClause;
      }

      // Sort order
      if (sortColumn == 0) // Ref
        query += " order by tblEvent.ReferenceNumber "+sortDirection;

      // Header clicks change sortColumn and sortDirection; column 4 adds no clause.
      if (sortColumn == 1) // Manager
        query += " order by tblEventManager.Name "+sortDirection;

      if (sortColumn == 2) // Date
        query += " order by tblEvent.EventDate "+sortDirection;

      if (sortColumn == 3) // Venue
        query += " order by tblVenue.Name "+sortDirection;

      if (sortColumn == 5) // Status
        query += " order by tblEventStatus.Name "+sortDirection;

      try
      {
        // The count must come before the page load, because loadRecordSet compares
        // lastRecordSetRow with numRecords to set endOfRecords.
        getNumRecords();
      }
      catch (SQLException ex)
      {
        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }

      // Load the first record set
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      try
      {
        nextRecordSet();
      }
      catch (Exception e)
      {
        throw e;
      }
    }

    /*
    ||  Get number of records
    */
    public void getNumRecords() throws Exception
    {
      // Reset first, so an empty result leaves a total of 0.
      numRecords = 0;

      try
      {
        // A count query always returns one row; the if only guards the read.
        resultSet = DatabaseManager.executeQuery("db_statement",countQuery);
        if (resultSet.next())
          numRecords = resultSet.getInt(1);
        resultSet.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      catch (Exception ex)
      {
        throw ex;
      }
    }

    /*
    ||  Next record set
    */
    public void nextRecordSet() throws Exception
    {
      // Pages by rerunning the full query and stepping past the rows already shown, rather than
      // keeping a cursor open between pages. Returns at once once the last page is loaded.
      if (endOfRecords)
        return;

      // Make new vectors for the table data
      rows = new Vector<Vector<Object>>();
      // New vectors replace the old page before the query runs.
      keys = new Vector<Vector<Object>>();

      // Run the query
      try
      {
        resultSet = DatabaseManager.executeQuery("db_statement",query);
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      catch (Exception ex)
      {
        throw ex;
      }

      // Skip all rows up to and including the last row of the last set
      if (lastRecordSetRow > 0)
      {
        // Steps past result rows 1 to lastRecordSetRow, leaving firstRecordSetRow one beyond them.
        // Example: after page one (last 50) the loop calls next 50 times and first becomes 51.
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= lastRecordSetRow)
        {
          resultSet.next();
          firstRecordSetRow++;
        }
      }

      try
      {
        // Reads from the current cursor position and advances lastRecordSetRow for each row added.
        loadRecordSet();
      }
      catch (Exception e)
      {
        throw e;
      }
      resultSet.close();
    }

    /*
    ||  Previous record set
    */
    public void previousRecordSet() throws Exception
    {
      // Already on the first page, so there is nothing to load.
      if (firstRecordSetRow == 1)
        return;

      // Make new vectors for the table data
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();

      // Run the query
      try
      {
        resultSet = DatabaseManager.executeQuery("db_statement",query);
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      catch (Exception ex)
      {
        throw ex;
      }

      // Skip all rows before the first row of the previous set
      if (firstRecordSetRow > 1)
      {
        // Moving back always leaves rows after the page, so the end flag is cleared.
        endOfRecords = false;
        firstRecordSetRow = 1;
        // The new start is lastRecordSetRow minus the current page's rows minus one page size.
        // Example: showing 101 to 130 (30 rows) gives 130 - (30 + 50) = 50 skips, so the page
        // reloads as 51 to 100. Showing 51 to 100 gives 0 skips and reloads 1 to 50.
        while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
        {
          resultSet.next();
          firstRecordSetRow++;
        }
        // lastRecordSetRow now equals the number of skipped rows, so loadRecordSet counts on from
        // there.
        lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
      }

      try
      {
        loadRecordSet();
      }
      catch (Exception e)
      {
        throw e;
      }
      resultSet.close();
    }

    /*
    ||  Load record set
    */
    private void loadRecordSet() throws Exception
    {
      ResultSet resultSet2;
      String query2;
      // One date field is reused for every row, and its text gives the display form of each event
      // date.
      LightDateField eventDate = new LightDateField();
      eventDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

      // Add up to numRecordSetRows rows
      numCurrentSetRows = 0;
      // Reads up to numRecordSetRows rows from the cursor. Running out of rows also marks the end.
      while (numCurrentSetRows < numRecordSetRows)
      {
        if (!resultSet.next())
        {
          endOfRecords = true;
          break;
        }

        // Columns are read by position in the order of query's select list.
        long eventID = resultSet.getLong(1);
        String referenceNumber = resultSet.getString(2);
        String eventManager = resultSet.getString(3);
        eventDate.setDate(resultSet.getDate(4));
        String venue = resultSet.getString(5);
        String line1 = resultSet.getString(6);
        String line2 = resultSet.getString(7);
        String line3 = resultSet.getString(8);
        String town = resultSet.getString(9);
        String county = resultSet.getString(10);
        String postcode = resultSet.getString(11);
        String country = resultSet.getString(12);
        String status = resultSet.getString(13);

        if (referenceNumber != null) referenceNumber = referenceNumber.trim();
        if (eventManager != null) eventManager = eventManager.trim();
        // A missing venue becomes an empty string, so the cell does not start with the text null
        // when joined below.
        if (venue != null) venue = venue.trim();
        else venue = "";
        if (line1 != null && !line1.equals("")) line1 = line1.trim();
        if (line2 != null && !line2.equals("")) line2 = line2.trim();
        if (line3 != null && !line3.equals("")) line3 = line3.trim();
        if (town != null && !town.equals("")) town = town.trim();
        if (county != null && !county.equals("")) county = county.trim();
        if (postcode != null && !postcode.equals("")) postcode = postcode.trim();
        if (country != null && !country.equals("")) country = country.trim();
        if (status != null && !status.equals("")) status = status.trim();

        // The venue address comes from the trimmed parts through Params.formatAddress, with no
        // extra newlines added here.
        String venueAddress = Params.formatAddress(line1,line2,line3,town,county,postcode,country);

        // Get client details
        String clients = null;
        // Clients of this event, read on db_statement2 while the page result on db_statement is
        // still open.
        query2 =
            " select tblContact.ID,"+
            "\t     tblContact.Salutation,"+
            "\t     tblContact.Forenames,"+
            "\t     tblContact.Surname,"+
            "\t     tblContact.CompanyOrganisationName,"+
            "        tblAddress.Line1,"+
            "        tblAddress.Line2,"+
            "        tblAddress.Line3,"+
            "        tblAddress.Town,"+
            "        tblAddress.County,"+
            "        tblAddress.Postcode,"+
            "        tblAddress.Country"+
            " from   (tblEventClient"+
            " left join tblContact on"+
            "     tblContact.ID = tblEventClient.ClientID)"+
            " left join tblAddress on"+
            "     tblAddress.ID = tblContact.AddressID"+
            " where  tblEventClient.EventID = "+eventID;

        resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
        while (resultSet2.next())
        {
          resultSet2.getLong(1);
          String salutation = resultSet2.getString(2);
          String forenames = resultSet2.getString(3);
          String surname = resultSet2.getString(4);
          String companyOrganisationName = resultSet2.getString(5);
          String contactLine1 = resultSet2.getString(6);
          String contactLine2 = resultSet2.getString(7);
          String contactLine3 = resultSet2.getString(8);
          String contactTown = resultSet2.getString(9);
          String contactCounty = resultSet2.getString(10);
          String contactPostcode = resultSet2.getString(11);
          String contactCountry = resultSet2.getString(12);

          if (salutation != null) salutation = salutation.trim();
          if (forenames != null) forenames = forenames.trim();
          if (surname != null) surname = surname.trim();
          if (companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
          if (contactLine1 != null && !contactLine1.equals("")) contactLine1 = contactLine1.trim();
          if (contactLine2 != null && !contactLine2.equals("")) contactLine2 = contactLine2.trim();
          if (contactLine3 != null && !contactLine3.equals("")) contactLine3 = contactLine3.trim();
          if (contactTown != null && !contactTown.equals("")) contactTown = contactTown.trim();
          if (contactCounty != null && !contactCounty.equals("")) contactCounty = contactCounty.trim();
          if (contactPostcode != null && !contactPostcode.equals("")) contactPostcode = contactPostcode.trim();
          if (contactCountry != null && !contactCountry.equals("")) contactCountry = contactCountry.trim();

          String contactName = Params.formatName(salutation,forenames,surname);
          String contactAddress = Params.formatAddress(contactLine1,contactLine2,contactLine3,contactTown,contactCounty,contactPostcode,contactCountry);
          // A company or organisation name goes on its own line after the person's name, or stands
          // alone when the name is empty.
          if (companyOrganisationName != null && !companyOrganisationName.equals(""))
          {
            if (!contactName.equals(""))
              contactName+="\n";
            contactName+=companyOrganisationName;
          }

          // All clients of an event share one cell: each is name lines then address, with a blank
          // line between clients. The cell stays null for an event without clients.
          if (clients == null)
            clients = contactName + "\n" + contactAddress;
          else
            clients += "\n\n" + contactName + "\n" + contactAddress;
        }
        resultSet2.close();

        // Insert details in table
        Vector<Object> newRow = new Vector<Object>();
        // Cell order matches columnNames: reference, manager, date text, venue name with address,
        // clients, status.
        newRow.addElement(referenceNumber);
        newRow.addElement(eventManager);
        newRow.addElement(eventDate.getText());
        newRow.addElement(venue + "\n" + venueAddress);
        newRow.addElement(clients);
        newRow.addElement(status);
        rows.addElement(newRow);
        // The key vector keeps the event ID at the same index as the row.
        Vector<Object> newKey = new Vector<Object>();
        newKey.addElement(new Long(eventID));
        keys.addElement(newKey);
        // Both counters move with each row. When lastRecordSetRow reaches the total, the end flag
        // is set without needing another next() to fail. Example: with 120 matches, the third page
        // loads rows 101 to 120 and stops at 120.
        numCurrentSetRows++;
        lastRecordSetRow++;
        if (lastRecordSetRow == numRecords)
          endOfRecords = true;
      }

      // Display details on screen
      try
      {
        // JTable treats a null event as a full structure change, which clears its selection and
        // rebuilds its columns.
        fireTableChanged(null);
      }
      catch (Exception e) { }

      // Display number of records on screen
      navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");
    }

    /*
    ||  Clear table
    */
    public void clear()
    {
      // Empties the page but leaves the paging counters and the label as they are.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();

      try
      {
        fireTableChanged(null);
      }
      catch (Exception e) {}
    }

    /*
    ||  Add row
    */
    public void addRow(int rowID)
    {
      // Builds a row of null cells and an empty key, inserted at rowID so that later rows move
      // down one place.
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);

      rows.insertElementAt(newRow,rowID);

      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      // The key stays null until the caller sets the event ID with setKeyValueAt.
      keys.insertElementAt(newKey,rowID);
      // The page and the count gain the row, as eventDeleted takes it off.
      lastRecordSetRow++;
      numCurrentSetRows++;
      numRecords++;
      // The label is updated with the raised counts at once.
      navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");

      try
      {
        fireTableChanged(null);
      }
      catch (Exception e) {}
    }

    /*
    ||  Refresh row
    */
    public void refreshRow(int row) throws Exception
    {
      ResultSet resultSet2;
      String query2;
      String query3;
      // Reads the event ID from the key vector, so the key must already be set, as eventsAdded
      // does before calling here.
      long eventID = (Long) getKeyValueAt(row,0);
      LightDateField eventDate = new LightDateField();
      eventDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

      // These defaults apply when the event is not found: the row is then overwritten with null
      // cells and an empty venue.
      String referenceNumber = null;
      String eventManager = null;
      String venue = "";
      String venueAddress = "";
      String clients = null;
      String status = null;

      // Same joins and columns as the table query, narrowed to one event ID.
      query2 =
          " select tblEvent.ReferenceNumber,"+
          "\t     tblEventManager.Name,"+
          "\t     tblEvent.EventDate,"+
          "\t     tblVenue.Name,"+
          "        tblAddress.Line1,"+
          "        tblAddress.Line2,"+
          "        tblAddress.Line3,"+
          "        tblAddress.Town,"+
          "        tblAddress.County,"+
          "        tblAddress.Postcode,"+
          "        tblAddress.Country,"+
          "\t     tblEventStatus.Name"+
          " from   (((tblEvent"+
          " left join tblEventManager on"+
          "     tblEventManager.ID = tblEvent.EventManagerID)"+
          " left join tblVenue on"+
          "     tblVenue.ID = tblEvent.VenueID)"+
          " left join tblAddress on"+
          "     tblAddress.ID = tblVenue.AddressID)"+
          " left join tblEventStatus on"+
          "     tblEventStatus.ID = tblEvent.EventStatusID"+
          " where  tblEvent.ID = "+eventID;
      try
      {
        // Uses db_statement2, separate from db_statement, which a page load reads from.
        resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
        // An event that no longer exists leaves the defaults above in place.
        if (resultSet2.next())
        {
          referenceNumber = resultSet2.getString(1);
          eventManager = resultSet2.getString(2);
          eventDate.setDate(resultSet2.getDate(3));
          venue = resultSet2.getString(4);
          String line1 = resultSet2.getString(5);
          String line2 = resultSet2.getString(6);
          String line3 = resultSet2.getString(7);
          String town = resultSet2.getString(8);
          String county = resultSet2.getString(9);
          String postcode = resultSet2.getString(10);
          String country = resultSet2.getString(11);
          status = resultSet2.getString(12);

          if (referenceNumber != null) referenceNumber = referenceNumber.trim();
          if (eventManager != null) eventManager = eventManager.trim();
          if (venue != null) venue = venue.trim();
          else venue = "";
          if (line1 != null && !line1.equals("")) line1 = line1.trim();
          if (line2 != null && !line2.equals("")) line2 = line2.trim();
          if (line3 != null && !line3.equals("")) line3 = line3.trim();
          if (town != null && !town.equals("")) town = town.trim();
          if (county != null && !county.equals("")) county = county.trim();
          if (postcode != null && !postcode.equals("")) postcode = postcode.trim();
          if (country != null && !country.equals("")) country = country.trim();
          if (status != null && !status.equals("")) status = status.trim();

          // Same venue address building as loadRecordSet.
          venueAddress = Params.formatAddress(line1,line2,line3,town,county,postcode,country);

          // Get client details
          query3 =
              " select tblContact.Salutation,"+
              "\t     tblContact.Forenames,"+
              "\t     tblContact.Surname,"+
              "\t     tblContact.CompanyOrganisationName,"+
              "        tblAddress.Line1,"+
              "        tblAddress.Line2,"+
              "        tblAddress.Line3,"+
              "        tblAddress.Town,"+
              "        tblAddress.County,"+
              "        tblAddress.Postcode,"+
              "        tblAddress.Country"+
              " from   (tblEventClient"+
              " left join tblContact on"+
              "     tblContact.ID = tblEventClient.ClientID)"+
              " left join tblAddress on"+
              "     tblAddress.ID = tblContact.AddressID"+
              " where  tblEventClient.EventID = "+eventID;

          // Clients come from a third statement name, since db_statement2 still holds the event
          // result.
          ResultSet resultSet3 = DatabaseManager.executeQuery("db_statement3",query3);
          while (resultSet3.next())
          {
            String salutation = resultSet3.getString(1);
            String forenames = resultSet3.getString(2);
            String surname = resultSet3.getString(3);
            String companyOrganisationName = resultSet3.getString(4);
            String contactLine1 = resultSet3.getString(5);
            String contactLine2 = resultSet3.getString(6);
            String contactLine3 = resultSet3.getString(7);
            String contactTown = resultSet3.getString(8);
            String contactCounty = resultSet3.getString(9);
            String contactPostcode = resultSet3.getString(10);
            String contactCountry = resultSet3.getString(11);

            if (salutation != null) salutation = salutation.trim();
            if (forenames != null) forenames = forenames.trim();
            if (surname != null) surname = surname.trim();
            if (companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
            if (contactLine1 != null && !contactLine1.equals("")) contactLine1 = contactLine1.trim();
            if (contactLine2 != null && !contactLine2.equals("")) contactLine2 = contactLine2.trim();
            if (contactLine3 != null && !contactLine3.equals("")) contactLine3 = contactLine3.trim();
            if (contactTown != null && !contactTown.equals("")) contactTown = contactTown.trim();
            if (contactCounty != null && !contactCounty.equals("")) contactCounty = contactCounty.trim();
            if (contactPostcode != null && !contactPostcode.equals("")) contactPostcode = contactPostcode.trim();
            if (contactCountry != null && !contactCountry.equals("")) contactCountry = contactCountry.trim();

            String contactName = Params.formatName(salutation,forenames,surname);
            String contactAddress = Params.formatAddress(contactLine1,contactLine2,contactLine3,contactTown,contactCounty,contactPostcode,contactCountry);
            if (companyOrganisationName != null && !companyOrganisationName.equals(""))
            {
              if (!contactName.equals(""))
                contactName+="\n";
              contactName+=companyOrganisationName;
            }

            // Clients are joined into one cell as in loadRecordSet, with a blank line between
            // them.
            if (clients == null)
              clients = contactName + "\n" + contactAddress;
            else
              clients += "\n\n" + contactName + "\n" + contactAddress;
          }
          resultSet3.close();
        }
        resultSet2.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      catch (Exception ex)
      {
        throw ex;
      }

      // Insert details into table
      setValueAt(referenceNumber,row,0);
      // Values are written straight into the row vector through setValueAt, which sends no event.
      // The single fireTableChanged below updates the view.
      setValueAt(eventManager,row,1);
      setValueAt(eventDate.getText(),row,2);
      setValueAt(venue + "\n" + venueAddress,row,3);
      setValueAt(clients,row,4);
      setValueAt(status,row,5);

      try
      {
        // A full table change, so callers set up the columns and selection again afterwards.
        fireTableChanged(null);
      }
      catch (Exception e) {}
    }

    /*
    ||  Delete selected row
    */
    public void deleteRow(int rowID) throws Exception
    {
      // The database delete runs first. If it throws, the table row is kept.
      try
      {
        // Delete the event
        long eventID = (Long) getKeyValueAt(rowID,0);
        // EventDetails.deleteEvent removes the event by its ID.
        EventDetails.deleteEvent(eventID);
      }
      catch (Exception e)
      {
        throw e;
      }

      // Delete the row from the table
      eventDeleted(rowID);
    }

    /*
    ||  Event deleted
    */
    public void eventDeleted(int rowID)
    {
      // Delete the row from the table
      rows.removeElementAt(rowID);
      // Row and key are removed together so their indexes stay aligned.
      keys.removeElementAt(rowID);
      // A rows-deleted event rather than a full change, so the columns and renderers survive.
      fireTableRowsDeleted(rowID,rowID);
      // The page and the count lose the row, so the next page starts at the right row.
      lastRecordSetRow--;
      // Keeps the page size and the total in step with the removed row for the label and the next
      // page load.
      numCurrentSetRows--;
      numRecords--;
      navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");
    }

    /*
    ||  Get first record set row
    */
    public int getFirstRecordSetRow()
    {
      // 1-based result position of the first row on the page. A value of 1 means the first page.
      return firstRecordSetRow;
    }

    /*
    ||  Get last record set row
    */
    public int getLastRecordSetRow()
    {
      // Result position of the last row loaded so far.
      return lastRecordSetRow;
    }

    /*
    ||  Get number of current set of rows
    */
    public int getNumCurrentSetRows()
    {
      // Number of rows on the current page.
      return numCurrentSetRows;
    }

    /*
    ||  Get total number of records
    */
    public int getNumRecordSetRows()
    {
      // Returns numRecords, the total number of matches, not the page size.
      return numRecords;
    }

    /*
    ||  Get end of record flag
    */
    public boolean getEndOfRecords()
    {
      // True once the last matching row is on screen, which disables the forward button.
      return endOfRecords;
    }

    /*
    ||  getColumnCount
    */
    public int getColumnCount()
    {
      // Six columns, as listed in columnNames.
      return columnNames.length;
    }

    /*
    ||  getRowCount
    */
    public int getRowCount()
    {
      // Rows on the current page only, not the total match count.
      return rows.size();
    }

    /*
    ||  Get column name
    */
    public String getColumnName(int column)
    {
      // A null header name is shown as an empty string.
      if (columnNames[column] != null)
        return columnNames[column];
      else
        return "";
    }

    /*
    ||  Get column class
    */
    public Class getColumnClass(int column)
    {
      // Indexes 0 to 6 report String and anything else Object. The renderers set in setColumnCells
      // decide how each column is drawn.
      if (column == 0)
        return String.class;

      if (column == 1)
        return String.class;

      if (column == 2)
        return String.class;

      if (column == 3)
        return String.class;

      if (column == 4)
        return String.class;

      if (column == 5)
        return String.class;

      if (column == 6)
        return String.class;

      return Object.class;
    }

    /*
    ||  Is cell editable
    */
    public boolean isCellEditable(int row, int column)
    {
      // Only the venue and client cells are editable, so the multi-line editors installed in
      // setColumnCells can open on them.
      if (column == 3 || column == 4)
        return true;

      return false;
    }

    /*
    ||  Get key value
    */
    public Object getKeyValueAt(int aRow, int aColumn)
    {
      // Returns the element at aColumn of the key vector for aRow. Column 0 holds the event ID.
      Vector<Object> key = (Vector<Object>) keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    /*
    ||  Get value at
    */
    public Object getValueAt(int aRow, int aColumn)
    {
      // Reads straight from the current page's row vectors.
      Vector<Object> row = (Vector<Object>) rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    /*
    ||  Set key value at
    */
    public void setKeyValueAt(Object value, int row, int column)
    {
      // Changes the stored key without sending a table event.
      Vector<Object> keyRow = (Vector<Object>) keys.elementAt(row);
      keyRow.setElementAt(value,column);
    }

    /*
    ||  Set value at
    */
    public void setValueAt(Object value, int row, int column)
    {
      // Changes the stored cell without sending a table event; callers send the change themselves.
      Vector<Object> dataRow = (Vector<Object>) rows.elementAt(row);
      dataRow.setElementAt(value,column);
    }
  }
}
