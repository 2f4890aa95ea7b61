/*
 * Swing panel for editing one venue row in tblVenue: a details form sits above tabs for contacts,
 * function rooms, outdoor spaces, directions and notes. init loads venue types into the combo box
 * and two parallel ID/name lists, then clears the form. find reads a row by venueID and then loads
 * the address and child panels. save inserts or updates depending on whether that ID already
 * exists, then saves the child panels under the same ID. modified re-reads the row and compares it
 * with the form, and the static deleteVenue removes child rows and then the venue unless an event
 * refers to it.
 */
package com.welrira.p2p;

import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

class Venue extends javax.swing.JPanel 
{
    private Object parent;
    /**
     * Key of the tblVenue row being edited. clear sets it to 0, find(long) sets it, and save
     * replaces it with a generated ID when it inserts, so later saves of the same form become
     * updates.
     */
    private long venueID;
    private TextField venueName;
    private JComboBox venueType;
    private TextField emailAddress1;
    private TextField emailAddress2;
    private PhoneNumberField phoneNumber1;
    private PhoneNumberField phoneNumber2;
    private TextField faxNumber;
    private TextField websiteURL;
    private JButton viewWebsiteURL;
    private NumberField numberOfBedrooms;
    private TextArea directions;
    private TextArea notes;
    /**
     * Address row ID read by find and passed to venueAddress.find; save uses its own local value
     * from venueAddress.save instead of this field.
     */
    private long venueAddressID;
    private AddressDetails venueAddress;
    private VenueContacts contacts;
    private VenueFunctionRooms functionRooms;
    private VenueOutdoorSpaces outdoorSpaces;
    /**
     * Set when find reads a row or save completes. modified only queries the database while it is
     * true; otherwise it compares the form against empty values.
     */
    private boolean foundVenue;
    /**
     * Kept in the same order as the combo box items, so index i in venueTypeIDs, venueTypeNames
     * and the combo all describe one type. Index 0 is the blank entry paired with ID 0.
     */
    private Vector<Integer> venueTypeIDs;
    private Vector<String> venueTypeNames;
   
    Venue(Object parent)
       {
       // These members are created before setupPanel runs because it places them in the layout.
       // The contacts and function rooms panels also receive this panel as an argument.
       this.venueType = new JComboBox();
       this.viewWebsiteURL = new JButton(Images.webIcon);
       this.contacts = new VenueContacts(this);
       this.functionRooms = new VenueFunctionRooms(this);
       this.outdoorSpaces = new VenueOutdoorSpaces();
       this.foundVenue = false;
       this.venueTypeIDs = new Vector<Integer>();
       this.venueTypeNames = new Vector<String>();
        
       this.parent = parent;
       setupPanel();
       }

/**
 * Builds the widgets and layout only and loads no data, so the type list stays empty until init
 * calls getVenueTypes.
 */
private void setupPanel()
    {
    venueAddress = new AddressDetails();
    venueName = new TextField(25);
    emailAddress1 = new TextField(20);
    emailAddress2 = new TextField(20);
    phoneNumber1 = new PhoneNumberField(10);
    phoneNumber2 = new PhoneNumberField(10);
    faxNumber = new TextField(10);
    websiteURL = new TextField(30);
    numberOfBedrooms = new NumberField(4);
    directions = new TextArea(5,5);
    notes = new TextArea(5,5);
    // Word wrapping on both text areas keeps long text within the scroll pane width, so only
    // vertical scrolling is needed.
    directions.setWrapStyleWord(true);
    directions.setLineWrap(true); 
    notes.setWrapStyleWord(true);
    notes.setLineWrap(true); 
    venueType.setEditable(false);
    venueType.setPreferredSize(new Dimension(180,21));
    venueType.setBackground(Color.white);
    venueType.setFont(venueType.getFont().deriveFont(Font.PLAIN));
    
    viewWebsiteURL.setPreferredSize(new Dimension(22,22));
    viewWebsiteURL.setToolTipText("View the web site");
    // The button opens the website text in the system browser; an empty field makes the click do
    // nothing.
    viewWebsiteURL.addActionListener(
        new ActionListener()
            {
            @Override
			public void actionPerformed(ActionEvent ae) 
               {
               String url;
               
               if (!websiteURL.getText().equals(""))
                  {
                  try
                     {
                     url = "";
                     if (websiteURL.getText().startsWith("http"))
                         url = websiteURL.getText();
                     else
                         url = "http://" + websiteURL.getText();
                     // Building the URL, converting it to a URI or the desktop browse call can
                     // each throw. Every exception is caught below and shown in an error dialog
                     // instead of reaching the caller.
                     Desktop.getDesktop().browse(new URL(url).toURI());
                     }
                  catch(Exception ex)
                     {
                     JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
                     }
                  }
               }
            });
    
//  Venue details
    
    JPanel venueNamePanel = new JPanel();
    // Each field sits in its own left-aligned, gap-free FlowLayout panel, so a GridLayout cell or
    // Box keeps the field at its preferred width instead of stretching it.
    venueNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    venueNamePanel.add(venueName);

    JPanel venueTypePanel = new JPanel();
    venueTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    venueTypePanel.add(venueType);
   
    JPanel emailAddress1Panel = new JPanel();
    emailAddress1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    emailAddress1Panel.add(emailAddress1); 
    
    JPanel emailAddress2Panel = new JPanel();
    emailAddress2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    emailAddress2Panel.add(emailAddress2); 

    JPanel phonePanel = new JPanel();
    phonePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    phonePanel.add(phoneNumber1); 
    phonePanel.add(new JLabel("    Telephone2: "));
    phonePanel.add(phoneNumber2);
    
    JPanel faxPanel = new JPanel();
    faxPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    faxPanel.add(faxNumber);

    JPanel websiteURLPanel = new JPanel();
    websiteURLPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    websiteURLPanel.add(websiteURL); 
    websiteURLPanel.add(new JLabel("  ")); 
    websiteURLPanel.add(viewWebsiteURL);
    
    JPanel numberOfBedroomsPanel = new JPanel();
    numberOfBedroomsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    numberOfBedroomsPanel.add(numberOfBedrooms);

    // create venue details labels display
    
    JPanel venueLabelsPanel = new JPanel();
    // The six label rows pair by position with the six rows of venueFieldsPanel, from telephone
    // down to bedrooms. Adding or reordering a row means changing both panels in step. The label
    // grid uses a 7-pixel vertical gap and the field grid a 3-pixel gap.
    venueLabelsPanel.setLayout(new GridLayout(6,0,0,7));
    venueLabelsPanel.add(new JLabel("Telephone: "));
    venueLabelsPanel.add(new JLabel("Fax: "));
    venueLabelsPanel.add(new JLabel("Email: "));
    venueLabelsPanel.add(new JLabel("Email2: "));
    venueLabelsPanel.add(new JLabel("Website: "));
    venueLabelsPanel.add(new JLabel("Bedrooms: "));
   
    // create venue detail fields display
    
    JPanel venueFieldsPanel = new JPanel();
    // The row order here must match venueLabelsPanel above, or labels will sit beside the wrong
    // fields.
    venueFieldsPanel.setLayout(new GridLayout(6,0,0,3));
    venueFieldsPanel.add(phonePanel);
    venueFieldsPanel.add(faxPanel);
    venueFieldsPanel.add(emailAddress1Panel); 
    venueFieldsPanel.add(emailAddress2Panel); 
    venueFieldsPanel.add(websiteURLPanel); 
    venueFieldsPanel.add(numberOfBedroomsPanel); 

//  create venue directions panel
    
    JPanel directionsPanel = new JPanel();
    directionsPanel.setLayout(new BorderLayout(0, 0));
    directionsPanel.add(new JScrollPane(directions), BorderLayout.CENTER);
    directionsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    
//  create venue notes panel
    
    JPanel notesPanel = new JPanel();
    notesPanel.setLayout(new BorderLayout(0, 0));
    notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
    notesPanel.setBorder(new EmptyBorder(5, 5, 5, 5)); 
    
//  set borders on the tab panels
    
    contacts.setBorder(new EmptyBorder(5, 5, 5, 5));
    functionRooms.setBorder(new EmptyBorder(5, 5, 5, 5));
    outdoorSpaces.setBorder(new EmptyBorder(5, 5, 5, 5));
    
    // Tab order is fixed by the add calls below. The child panels are the same objects that init,
    // clear, find, save and modified call, so they show whatever those calls loaded.
    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.add("Contacts", contacts);
    tabbedPane.add("Function Rooms", functionRooms);
    tabbedPane.add("Outdoor Spaces", outdoorSpaces);    
    tabbedPane.add("Directions", directionsPanel);
    tabbedPane.add("Notes", notesPanel);       
    
//  Add venue details labels and fields to venue details panel
    
    Box venueDetailsBox = Box.createVerticalBox();
    
    Box nameBox = Box.createHorizontalBox();
    Box typeBox = Box.createHorizontalBox();
    Box addressBox = Box.createHorizontalBox();
    Box detailsBox = Box.createHorizontalBox();
    
    nameBox.add(new JLabel("Name:"));
    // "Name:" and "Type:" get struts of different widths (31 and 40 pixels). Changing either label
    // text may need these values adjusted.
    nameBox.add(Box.createHorizontalStrut(31));
    nameBox.add(venueNamePanel);
    
    typeBox.add(new JLabel("Type:"));
    typeBox.add(Box.createHorizontalStrut(40));
    typeBox.add(venueTypePanel);
    
    addressBox.add(venueAddress);
    
    detailsBox.add(venueLabelsPanel);
    detailsBox.add(Box.createHorizontalStrut(4));
    detailsBox.add(venueFieldsPanel);
    
    venueDetailsBox.add(nameBox);
    venueDetailsBox.add(Box.createVerticalStrut(3));
    venueDetailsBox.add(typeBox);
    venueDetailsBox.add(Box.createVerticalStrut(3));
    venueDetailsBox.add(addressBox);
    venueDetailsBox.add(Box.createVerticalStrut(3));
    venueDetailsBox.add(detailsBox);
    
//  Add the venue details and tabbed panels to this panel
    
    setLayout(new BorderLayout(0,10));
    add(venueDetailsBox, BorderLayout.NORTH);
    add(tabbedPane, BorderLayout.CENTER);
    
    setBorder(new EmptyBorder(5, 5, 5, 5));
    }

/**
 * Finds the position of the ID in venueTypeIDs and returns the name at the same position in
 * venueTypeNames. For example, with IDs [0,3,7] and names ["","Hotel","Barn"], ID 7 is at index 2
 * and gives "Barn". indexOf compares boxed Integers by value, so a freshly boxed ID matches.
 */
private String getVenueTypeName(Integer venueTypeID)
    {
    String venueTypeName;
    int i;
    
    venueTypeName = null;
    
    i = venueTypeIDs.indexOf(venueTypeID);
    venueTypeName = venueTypeNames.elementAt(i);
    return venueTypeName;
    }

/**
 * Does the reverse lookup by exact string match. The blank selection "" is at index 0 and maps to
 * ID 0, and with the lists above "Hotel" gives 3.
 */
private int getVenueTypeID(String venueTypeName)
    {
    Integer venueTypeID;
    int i;
        
    venueTypeID = null;    
    
    i = venueTypeNames.indexOf(venueTypeName);
    if (i >= 0)
        venueTypeID = venueTypeIDs.elementAt(i);
    return venueTypeID;
    }

/**
 * Rebuilds the combo box and both lists from tblVenueType, sorted by name. All three are emptied
 * first, so calling init again does not duplicate entries. The blank item with ID 0 is added
 * before the query, so if the query fails only the blank entry remains.
 */
private void getVenueTypes() throws Exception
    {    
    ResultSet resultSet;

    String query;
    
    int venueTypeID;
    String venueTypeName;
    
    venueType.removeAllItems();
    
    venueTypeIDs.removeAllElements();
    venueTypeNames.removeAllElements();
// add blank item  
    
    venueType.addItem("");
    venueTypeIDs.addElement(new Integer(0));
    venueTypeNames.addElement("");
    
    query = " select ID," +
            "\t Name" +
            " from" +
            "\t tblVenueType" +
            " order by Name";
    
    try
        {
        resultSet = DatabaseManager.executeQuery("db_statement", query);
        
        while (resultSet.next())
           {
           venueTypeID = resultSet.getInt(1);
           venueTypeName = resultSet.getString(2);
        
           // Names are trimmed before being stored in both the combo box and venueTypeNames. The
           // exact-match lookup in getVenueTypeID depends on the two holding identical strings.
           if (venueTypeName != null)
               venueTypeName = venueTypeName.trim();
        
           venueType.addItem(venueTypeName);
           venueTypeIDs.addElement(new Integer(venueTypeID));
           venueTypeNames.addElement(venueTypeName);
           }
        
        resultSet.close();
        }
    catch(SQLException ex)
        {
        // An SQLException is rethrown as a plain Exception whose message combines the driver
        // message, SQLState and vendor error code. Callers such as init show that message in a
        // dialog.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode()); 
        }
    catch(Exception ex)
        {
        throw ex;
        }
    
    // Keeps the width the combo box computes from its loaded items but forces the height back to
    // 21 pixels.
    venueType.setPreferredSize(new Dimension((int) venueType.getPreferredSize().getWidth(), 21));
    }

// simple check - just check for venue name, everything else is optional
    
public void checkMand() throws Exception
    {
    // Only the name is checked. Focus moves to the name field before the exception is thrown, so
    // the user is placed on it when the message appears.
    if (venueName.getText().equals(""))
        {
        venueName.requestFocus();
        throw new Exception("Enter a venue name");
        }    
    }

/**
 * Types are loaded first so that clear's setSelectedItem("") finds the blank entry. A loading
 * failure is shown in a dialog and init continues. Each child panel is initialised before the
 * whole form is reset.
 */
public void init()
    {
    try
    	{
    	getVenueTypes();
    	}
    catch(Exception ex)
    	{
    	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
    	}
    venueAddress.init();
    contacts.init();
    functionRooms.init();
    outdoorSpaces.init();
    clear();
    venueName.requestFocus();
    }

public void clear()
    {
    // Resetting venueID to 0 and foundVenue to false makes the next save check for a row with ID 0
    // and makes modified compare against empty values.
    venueID = 0;
    
    venueName.setText("");
    venueType.setSelectedItem("");
    emailAddress1.setText("");
    emailAddress2.setText("");
    phoneNumber1.setText("");
    phoneNumber2.setText("");
    faxNumber.setText("");
    websiteURL.setText("");
    
    try
        {
        // Any exception from blanking the bedrooms field is caught and ignored, so the rest of the
        // reset still runs.
        numberOfBedrooms.setNumber("");
        }
    catch(Exception ex)
        {
       
        }

    directions.setText("");
    notes.setText("");
    
    venueAddressID = 0;
    venueAddress.clear();
    contacts.clear();
    functionRooms.clear();
    outdoorSpaces.clear();
    
    foundVenue = false;
    
    venueName.requestFocus();
    }

/**
 * Stores the key before delegating, because find() builds its query from the venueID field.
 */
public void find(long venueID) throws Exception
    {
    this.venueID = venueID;
    find();
    }

// find using venueID

public void find() throws Exception
    {
    ResultSet resultSet;
    String query;

    int venueTypeID;
    
    // foundVenue is reset first, so a missing row leaves it false and skips the type selection and
    // child lookups below. When no row matches, the fields are left as they were.
    foundVenue = false;
    venueTypeID = 0;
    
    query = " select Name," +
            "\t VenueTypeID," +
            "\t AddressID," +
            "\t EmailAddress1," +
            "\t EmailAddress2," +
            "\t PhoneNumber1," +
            "\t PhoneNumber2," +
            "\t FaxNumber," +
            "\t WebsiteURL," +
            "\t NumberOfBedrooms," +
            "\t Directions," +
            "\t Notes" +        
            " from" +
            "\t tblVenue" +
            " where" +
            "\t ID = " + venueID;
    
    try
        {
        resultSet = DatabaseManager.executeQuery("db_statement", query);
           
        if (resultSet.next())
            {
            venueName.setText(resultSet.getString(1));
            venueTypeID = resultSet.getInt(2);
            venueAddressID = resultSet.getLong(3);
            emailAddress1.setText(resultSet.getString(4));
            emailAddress2.setText(resultSet.getString(5));
            
            phoneNumber1.setText(resultSet.getString(6));
            phoneNumber2.setText(resultSet.getString(7));
            faxNumber.setText(resultSet.getString(8));
            websiteURL.setText(resultSet.getString(9));
            // ResultSet.getInt returns 0 for SQL NULL, so a missing bedroom count shows as 0.
            numberOfBedrooms.setNumber(resultSet.getInt(10));
                
            directions.setText(resultSet.getString(11));
            notes.setText(resultSet.getString(12));
        
            // Each non-empty value is trimmed after being put in its field. The form then holds
            // the same trimmed text that modified compares against the database.
            if (!venueName.getText().equals(""))
                venueName.setText(venueName.getText().trim());
        
            if (!emailAddress1.getText().equals(""))
                emailAddress1.setText(emailAddress1.getText().trim());
        
            if (!emailAddress2.getText().equals(""))
                emailAddress2.setText(emailAddress2.getText().trim());

            if (!phoneNumber1.getText().equals(""))
                phoneNumber1.setText(phoneNumber1.getText().trim());
        
            if (!phoneNumber2.getText().equals(""))
                phoneNumber2.setText(phoneNumber2.getText().trim());
                
            if (!faxNumber.getText().equals(""))
                faxNumber.setText(faxNumber.getText().trim());
                
            if (!websiteURL.getText().equals(""))
                websiteURL.setText(websiteURL.getText().trim());
                
            if (!directions.getText().equals(""))
                directions.setText(directions.getText().trim());
        
            if (!notes.getText().equals(""))
                notes.setText(notes.getText().trim());

            foundVenue = true;           
            }
 
        resultSet.close();
        }
    catch(SQLException ex)
        {
	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode()); 
        }
    catch(Exception ex)
        {
        throw ex;
        }
    
    // The type selection and child lookups run only after the result set is closed and only when a
    // row was found. The address is located by the AddressID read from the row, while the child
    // panels use venueID.
    if (foundVenue)
        {
        // The stored type ID is converted back to its name, because the combo box items are names
        // rather than IDs.
        venueType.setSelectedItem(getVenueTypeName(new Integer(venueTypeID)));
        
        try
            {
            venueAddress.find(venueAddressID);
            contacts.find(venueID);
            functionRooms.find(venueID);
            outdoorSpaces.find(venueID);
            }
        catch(Exception ex)
            {
	    throw ex;
            }
        }
    
    venueName.requestFocus();
    }

// save venue - returns venueID
    
public long save() throws Exception
    {                          
    String select;
    
    String saveStatement;
    
    ResultSet resultSet;
    
    boolean insert;

    long venueAddressID;
    
    String venueName;
    String emailAddress1;
    String emailAddress2;
    String phoneNumber1;
    String phoneNumber2;
    String faxNumber;
    String websiteURL;
    String directions;
    String notes;
    
    // insert starts true and becomes false only if a row with the current venueID exists. After
    // clear, venueID is 0, so a new ID is generated unless a row with ID 0 is present.
    insert = true;
    
    try
        {
        checkMand();
        }
    catch(Exception me)
        {
        throw me;
        }
    
    select = "select 0 from tblVenue where ID = " + venueID;
    
    try
        {
        resultSet = DatabaseManager.executeQuery("db_statement", select);
        
        if (resultSet.next())
            insert = false;
            
        resultSet.close();
        } 
    catch(SQLException ex)
        {
	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode()); 
        }
    catch(Exception ex)
        {
	throw ex;
        }
    
    // These locals hide the fields of the same names. A null local is concatenated into the SQL as
    // the text null, so an empty field is written as NULL. A non-empty value is passed through
    // SQLStringFormat and wrapped in single quotes, so "Main Hall" becomes 'Main Hall'.
    venueName = null;
    emailAddress1 = null;
    emailAddress2 = null;
    phoneNumber1 = null;
    phoneNumber2 = null;
    faxNumber = null;
    websiteURL = null;
    
    directions = null;
    notes = null;
    
    venueAddressID = 0;
    
    if (!this.venueName.getText().equals(""))
        venueName = "'" + StringManager.SQLStringFormat(this.venueName.getText()) + "'";
    
    if (!this.emailAddress1.getText().equals(""))
        emailAddress1 = "'" + StringManager.SQLStringFormat(this.emailAddress1.getText()) + "'";
    
    if (!this.emailAddress2.getText().equals(""))
        emailAddress2 = "'" + StringManager.SQLStringFormat(this.emailAddress2.getText()) + "'";
    
    if (!this.phoneNumber1.getText().equals(""))
        phoneNumber1 = "'" + StringManager.SQLStringFormat(this.phoneNumber1.getText()) + "'";
    
    if (!this.phoneNumber2.getText().equals(""))
        phoneNumber2 = "'" + StringManager.SQLStringFormat(this.phoneNumber2.getText()) + "'";
        
    if (!this.faxNumber.getText().equals(""))
        faxNumber = "'" + StringManager.SQLStringFormat(this.faxNumber.getText()) + "'";
    
    if (!this.websiteURL.getText().equals(""))
        websiteURL = "'" + StringManager.SQLStringFormat(this.websiteURL.getText()) + "'";
    
    if (!this.directions.getText().equals(""))
        directions = "'" + StringManager.SQLStringFormat(this.directions.getText()) + "'";
    
    if (!this.notes.getText().equals(""))
        notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
            
    saveStatement = "";
    
//  save address
    
    try
        {
        // The address is saved before the venue row so that the ID it returns can be written into
        // AddressID.
        venueAddressID = venueAddress.save();
        }
    catch(Exception ex)
        {
        throw ex; 
        }
    
    if (insert)
        {        
        try
            {
            // The generated key is stored in the field, so the same ID goes into the insert, into
            // the child saves and into the return value.
            venueID = IDGenerator.getID("tblVenue", "ID");
            }
        catch(Exception ex)
            {
            throw ex;
            }

        // Column names and values are listed in the same order; adding a column means adding its
        // value at the matching position. The type ID comes from the current combo selection.
        saveStatement = " insert into tblVenue" +            
                    "\t(ID," + 
                    "\t Name," + 
                    "\t VenueTypeID," + 
                    "\t AddressID," + 
                    "\t EmailAddress1," + 
                    "\t EmailAddress2," + 
                    "\t PhoneNumber1," + 
                    "\t PhoneNumber2," + 
                    "\t FaxNumber," +
                    "\t WebsiteURL," + 
                    "\t NumberOfBedrooms," + 
                    "\t Directions," + 
                    "\t Notes)" +     
                    " values (" +
                    venueID + "," +
                    venueName + "," +
                    getVenueTypeID((String) venueType.getSelectedItem()) + "," +
                    venueAddressID + "," +
                    emailAddress1 + "," +
                    emailAddress2 + "," +
                    phoneNumber1 + "," +
                    phoneNumber2 + "," +                
                    faxNumber + "," +
                    websiteURL + "," +                
                    numberOfBedrooms.getNumber() + "," +                
                    directions + "," +                
                    notes + ")";
                
        }
        else
        {
        // The update sets the same columns as the insert except ID, using the same quoted-or-null
        // values.
        saveStatement = " update tblVenue" +
                    " set" +
                    "    Name = " + venueName + "," +
                    "\t     VenueTypeID = " + getVenueTypeID((String) venueType.getSelectedItem()) + "," +
                    "\t     AddressID = " + venueAddressID + "," +
                    "\t     EmailAddress1 = " + emailAddress1 + "," +
                    "\t     EmailAddress2 = " + emailAddress2 + "," +
                    "\t     PhoneNumber1 = " + phoneNumber1 + "," +
                    "\t     PhoneNumber2 = " + phoneNumber2 + "," +
                    "\t     FaxNumber = " + faxNumber + "," +
                    "\t     WebsiteURL = " + websiteURL + "," +
                    "\t     NumberOfBedrooms = " + numberOfBedrooms.getNumber() + "," +
                    "\t     Directions = " + directions + "," +
                    "\t     Notes = " + notes +
                    " where " +
                    " ID = " + venueID;
        }
    
    try
        {
        // The venue row is written before the child panels are saved, each under venueID. They run
        // in sequence, and an exception from any step stops the remaining ones and reaches the
        // caller.
        DatabaseManager.executeUpdate("db_statement", saveStatement);
        
// save contacts, function rooms, outdoor spaces 
        
        contacts.save(venueID);
        functionRooms.save(venueID);
        outdoorSpaces.save(venueID);
        }
    catch(SQLException ex)
        {
	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode()); 
        }
    catch(Exception ex)
        {
	throw ex;
        }
     
    // After a successful save, modified compares the form against the stored row rather than
    // against empty values.
    foundVenue = true;
    
    return venueID;
    }

// this uses a find operation on the same database to see if there are any differences between the details on the
// display and in the database
    
public boolean modified()
    {
    boolean modifiedFlag;
    String query;
    
    ResultSet resultSet;

    String venueName;
    String emailAddress1;
    String emailAddress2;
    String phoneNumber1;
    String phoneNumber2;
    String faxNumber;
    String websiteURL;
    int numberOfBedrooms;
    String directions;
    String notes;
    int venueTypeID;
    
    // The database values start as empty strings and 0. When foundVenue is false they stay that
    // way, so a blank form counts as unmodified and any entered text counts as a change.
    modifiedFlag = false;
                
    venueName = "";
    venueTypeID = 0;
    emailAddress1 = "";
    emailAddress2 = "";
    phoneNumber1 = "";
    phoneNumber2 = "";
    faxNumber = "";
    websiteURL = "";
    numberOfBedrooms = 0;
    directions = "";
    notes = "";
    
//  get from the database 
    
    if (foundVenue)
        {
        query = " select Name," +
                "\t     VenueTypeID," +
                "\t     EmailAddress1," +
                "\t     EmailAddress2," +
                "\t     PhoneNumber1," +
                "\t     PhoneNumber2," +
                "\t     FaxNumber," +
                "\t     WebsiteURL," +
                "\t     NumberOfBedrooms," +
                "\t     Directions," +
                "\t     Notes" +
                " from" +
                "   tblVenue" +
                " where" +
                "  ID = " + venueID;
        
        try
            {
            resultSet = DatabaseManager.executeQuery("db_statement", query);
        
            if (resultSet.next())
                {
                venueName = resultSet.getString(1);
                venueTypeID = resultSet.getInt(2);
                emailAddress1 = resultSet.getString(3);
                emailAddress2 = resultSet.getString(4);
                phoneNumber1 = resultSet.getString(5);
                phoneNumber2 = resultSet.getString(6);
                faxNumber = resultSet.getString(7);
                websiteURL = resultSet.getString(8);
                numberOfBedrooms = resultSet.getInt(9);
                directions = resultSet.getString(10);
                notes = resultSet.getString(11);
            
                // Null columns become "" and other values are trimmed, matching the trimmed form
                // text used in the comparisons below.
                if (venueName != null)
                     venueName = venueName.trim();
                else
                     venueName = "";
          
                if (emailAddress1 != null)
                     emailAddress1 = emailAddress1.trim();
                else
                     emailAddress1 = "";
                
                if (emailAddress2 != null)
                     emailAddress2 = emailAddress2.trim();
                else
                     emailAddress2 = "";
                
                if (phoneNumber1 != null)
                     phoneNumber1 = phoneNumber1.trim();
                else
                     phoneNumber1 = "";
                
                if (phoneNumber2 != null)
                     phoneNumber2 = phoneNumber2.trim();
                else
                     phoneNumber2 = "";    
                
                if (faxNumber != null)
                     faxNumber = faxNumber.trim();
                else
                     faxNumber = "";
                
                if (websiteURL != null)
                     websiteURL = websiteURL.trim();
                else
                     websiteURL = "";    
                
                if (directions != null)
                     directions = directions.trim();
                else
                     directions = "";
                
                if (notes != null)
                     notes = notes.trim();
                else
                     notes = "";
                }
        
            resultSet.close(); 
            }
        catch(Exception ex)
            {
            // Any failure while reading returns false at once, so the child panels are not checked
            // in that case.
            return false;
            }
        }
    
// compare venue details    
    
    if (!venueName.equals(this.venueName.getText().trim()))
        modifiedFlag = true;
    
    // A blank selection maps to ID 0, which matches a stored type of 0 or SQL NULL, since getInt
    // returns 0 for NULL.
    if (venueTypeID != getVenueTypeID((String) venueType.getSelectedItem()))
        modifiedFlag = true;
    
    if (!emailAddress1.equals(this.emailAddress1.getText().trim()))
        modifiedFlag = true;
    
    if (!emailAddress2.equals(this.emailAddress2.getText().trim()))
        modifiedFlag = true;
    
    if (!phoneNumber1.equals(this.phoneNumber1.getText().trim()))
        modifiedFlag = true;
    
    if (!phoneNumber2.equals(this.phoneNumber2.getText().trim()))
        modifiedFlag = true;
    
    if (!faxNumber.equals(this.faxNumber.getText().trim()))
        modifiedFlag = true;
        
    if (!websiteURL.equals(this.websiteURL.getText().trim()))
        modifiedFlag = true;

    // Compares the stored integer with the field's numeric value; a NULL column reads as 0.
    if (numberOfBedrooms != this.numberOfBedrooms.getNumber())
        modifiedFlag = true;
        
    if (!directions.equals(this.directions.getText().trim()))
        modifiedFlag = true;
    
    if (!notes.equals(this.notes.getText().trim()))
        modifiedFlag = true;
    
// compare address details   
    
    if (venueAddress.modified())
        modifiedFlag = true;
    
    // Every child check runs even after a difference has been found, because the flag only ever
    // changes from false to true.
    if (contacts.modified())
        modifiedFlag = true;
    
    if (functionRooms.modified())
        modifiedFlag = true;
    
    if (outdoorSpaces.modified())
        modifiedFlag = true;
    
    return modifiedFlag;
    }    

/**
 * Instead of registering on this panel, the listener is attached to each editable field and child
 * panel, so key presses in any of them reach it.
 */
@Override
public void addKeyListener(KeyListener l)
    {
    venueName.addKeyListener(l);
    venueType.addKeyListener(l);
    emailAddress1.addKeyListener(l);
    emailAddress2.addKeyListener(l);
    phoneNumber1.addKeyListener(l);
    phoneNumber2.addKeyListener(l);
    faxNumber.addKeyListener(l);
    websiteURL.addKeyListener(l);
    numberOfBedrooms.addKeyListener(l);
    directions.addKeyListener(l);
    notes.addKeyListener(l);
    venueAddress.addKeyListener(l);
    contacts.addKeyListener(l);
    functionRooms.addKeyListener(l);
    outdoorSpaces.addKeyListener(l);
    }

/**
 * Returns the ID of the selected type, which is 0 for the blank entry.
 */
public int getVenueType()
    {
    return getVenueTypeID((String) venueType.getSelectedItem());
    }

/**
 * Overrides Component.getName to return the venue name text rather than the component's own name.
 */
@Override
public String getName()
    {
    return venueName.getText();
    }

public Address getAddress()
    {
    return venueAddress.getAddress();
    }

public String getPhoneNumber1()
    {
    return phoneNumber1.getText();
    }

public String getPhoneNumber2()
    {
    return phoneNumber2.getText();
    }

public String getFaxNumber()
    {
    return faxNumber.getText();
    }

public String getEmailAddress1()
    {
    return emailAddress1.getText();
    }

public String getEmailAddress2()
    {
    return emailAddress2.getText();
    }

public void setAddress(Address address)
    {
    venueAddress.setAddress(address);
    }

/**
 * Works only through the database and needs no panel instance. It first reads the name for the
 * error message, then refuses to proceed if tblEvent refers to the venue. It then deletes function
 * rooms with their photos and links, the address, the contacts and their links, the outdoor
 * spaces, and finally the venue row.
 */
public static void deleteVenue(long venueID) throws Exception 
    {
    int i;
    
    long addressID;
    long contactID;
    int functionRoomID;
    
    String query;
    String query2;
    String query3;
    String delete;
    
    ResultSet resultSet;
    ResultSet resultSet2;
    ResultSet resultSet3;     
    
    String venueName;
    
    boolean assigned;
    
    Vector<Long> venueContacts;
    
    query = "";
    query2 = "";
    query3 = "";
    
    delete = "";
    
//  get the venue name
    
    venueName = "";
    
    query = " select Name" +
               " from" +
               "\t tblVenue" +
               " where" +
               "  ID = " + venueID;

    try
        {
        resultSet = DatabaseManager.executeQuery("db_statement", query);  
       
        if (resultSet.next())
            {
            venueName = resultSet.getString(1);
            
            if (venueName != null)
                venueName = venueName.trim();
            }
        
        resultSet.close();
        }
    catch(SQLException ex)
        {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode()); 
        }
    catch(Exception ex)
        {
        throw ex;
        }

// check venue is assigned - Event table

    assigned = false;
    
    query = " select 0" +
            " from" +
            "   tblEvent" +
            " where" +
            "  VenueID = " + venueID;
    
    try
        {
        resultSet = DatabaseManager.executeQuery("db_statement", query); 
        
        if (resultSet.next())
            assigned = true;
                         
        resultSet.close();
        }
    catch(SQLException ex)
        {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode()); 
        }
    catch(Exception ex)
        {
        throw ex;
        }
    
    // The event check runs before any delete, so a venue used by an event is left unchanged and
    // the message names it.
    if (assigned)
        throw new Exception("Venue '" + venueName + "' has been assigned to one or more event");

    venueContacts = new Vector<Long>();
    
    try
        {
// get function rooms
        
        query3 = " select FunctionRoomID" +
                 " from" +
                 "   tblVenueFunctionRoom" +
                 " where" +
                 "  VenueID = " + venueID;
        // The function room cursor is read through "db_statement3", while the deletes inside the
        // loop go through "db_statement".
        resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);
            
        while (resultSet3.next())
            {
            functionRoomID = resultSet3.getInt(1);
            
// delete function rooms, photos associated with function room
            
            delete = " delete from tblFunctionRoomPhoto" +
                     " where" +
                     "  FunctionRoomID = " + functionRoomID;

            DatabaseManager.executeUpdate("db_statement", delete);
            
            delete = " delete from tblFunctionRoom" +
                     " where" +
                     "  ID = " + functionRoomID;

            DatabaseManager.executeUpdate("db_statement", delete);
            
            delete = " delete from tblVenueFunctionRoom" +
                     " where" +
                     "  VenueID = " + venueID +
                     " and" +
                     "    FunctionRoomID = " + functionRoomID;
            
            DatabaseManager.executeUpdate("db_statement", delete);          
            }

        resultSet3.close();

// delete address associated with venue
        
        addressID = 0;
        
        // The address ID is read from the venue row before that row is deleted. If no row exists,
        // addressID stays 0 and the delete targets ID 0.
        query2 = " select AddressID" +
                 " from" +
                 "\t tblVenue" +
                 " where" +
                 "\t ID = " + venueID;

        resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

        if (resultSet2.next())
            addressID = resultSet2.getLong(1);
           
        resultSet2.close();
        
        delete = " delete from tblAddress" +
                 " where" +
                 "  ID = " + addressID;
        
        DatabaseManager.executeUpdate("db_statement", delete);

// get contacts associated with venue, delete them and delete them from tblVenueContact
        
        query3 = " select ContactID" +
                 " from" +
                 "   tblVenueContact" +
                 " where" +
                 "  VenueID = " + venueID;
        
        resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);
        
        // Contact IDs are collected into a list and the result set is closed before
        // Contact.deleteContact runs for each one.
        while (resultSet3.next())
            {
            contactID = resultSet3.getLong(1);
            venueContacts.addElement(new Long(contactID));
            }

        resultSet3.close();

        for (i = 0; i < venueContacts.size(); i++)
           {
           contactID = venueContacts.elementAt(i).longValue();
           Contact.deleteContact(contactID);
           }
        
        // The link rows are removed after the contacts themselves have been deleted.
        delete = " delete from tblVenueContact" +
                 " where" +
                 "  VenueID = " + venueID;
        
        DatabaseManager.executeUpdate("db_statement", delete);
        
//      delete outdoor spaces
        
        delete = " delete from tblVenueOutdoorSpace" +
                 " where" +
                 "  VenueID = " + venueID;
        
        DatabaseManager.executeUpdate("db_statement", delete);
        
//  delete venue

        delete = " delete from tblVenue" +
                 " where" +
                 "  ID = " + venueID;

        // The venue row is deleted last, after every row that refers to it.
        DatabaseManager.executeUpdate("db_statement", delete);
        }
    catch(SQLException ex)
        {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode()); 
        }
    catch(Exception e)
        {
        throw e;
        }
    }

public void dialogClosed()
    {
    // Calls the overridden requestFocus, so focus returns to the name field when a dialog closes.
    requestFocus();
    }

@Override
public void requestFocus()
    {
    // Focus requests for the panel are redirected to the name field.
    venueName.requestFocus();
    }

}
