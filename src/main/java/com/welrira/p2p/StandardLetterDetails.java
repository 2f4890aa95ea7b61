/*
 * Edits stored letter templates in a Swing dialog, and fills those templates with event, client,
 * venue, supplier and mailing-list data. An instance is opened with add() for a new row or with
 * find() for an existing one. Both build a fresh dialog, and find() then loads the row from
 * tblStandardLetter. Buttons insert @-tags into the HTML editor, and OK or Copy write the row
 * through save(); the owning object is then told through reflection by standardLetterSaved or
 * standardLetterAdded. The static getStandardLetterText overloads read a letter's text, and the
 * longer form replaces each tag with values queried from the database.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Holds one dialog at a time. The fields mode, standardLetterID and rowID decide whether save()
 * inserts or updates, and which callback on the parent runs afterwards.
 */
public class StandardLetterDetails {
  
  /**
   * Receives the callbacks through reflection. Its class must declare public methods
   * standardLetterSaved(Integer, Long, String) and standardLetterAdded(Vector) with exactly those
   * boxed parameter types, because getMethod matches types exactly. A missing method shows up as
   * an Exception only when that callback is attempted.
   */
  private Object parent;
  
  /**
   * Replaced on every createDialog() call. The window listener and the button actions read this
   * field when they run, so they act on the newest dialog.
   */
  private EscapeDialog dialog;
  
  /**
   * Created once per instance and reused by each createDialog(), which sets their size and adds
   * their action listeners.
   */
  private JButton okay = new JButton("Ok");
  private JButton cancel = new JButton("Cancel");
  
  /**
   * Created anew by createDialog(), so they are null until add() or find() has run. checkMand,
   * modified and save all read them.
   */
  private TextField standardLetterName;
  private HTMLEditor standardLetterText;
  
  private JButton copy = new JButton("Copy");
  
  /**
   * Each button in this group and in the four groups below inserts one @-tag into the editor. The
   * tag spelling set in variablePanel() must match the spelling getStandardLetterText replaces, or
   * the tag stays in the merged letter as typed.
   */
  private JButton referenceNumber = new JButton("Ref No");
  private JButton todaysDate = new JButton("Today's Date");
  private JButton eventManager = new JButton("Manager");
  private JButton dateOfEvent = new JButton("Date of event");
  private JButton occasion = new JButton("Occasion");
  private JButton dressCode = new JButton("Dress Code");
  private JButton eventAccessTime = new JButton("Access Time");
  private JButton eventSetByTime = new JButton("Set By Time");
  private JButton eventStartTime = new JButton("Start Time");
  private JButton eventFinishTime = new JButton("Finish Time");
  private JButton numberOfGuests = new JButton("No. of guests");
  private JButton toProvide = new JButton("To Provide");
  private JButton suppliers = new JButton("Suppliers");
  private JButton totalFee = new JButton("Fee");
  private JButton eventNotes = new JButton("Event Notes");
  
  /**
   * The client, venue, supplier and mailing-list groups reuse captions such as Name and Address.
   * Only the tab they sit on in variablePanel() tells them apart.
   */
  private JButton clientName = new JButton("Name");
  private JButton clientCompanyName = new JButton("Company Name");
  private JButton clientSalutation = new JButton("Salutation");
  private JButton clientForename = new JButton("Forename");
  private JButton clientAddress = new JButton("Address");
  private JButton clientTelephone = new JButton("Telephone");
  private JButton clientMobile = new JButton("Mobile");
  
  /**
   * Venue tags are filled in the merge from the event's venue when an event ID is given, and
   * otherwise from venueContactID and venueID.
   */
  private JButton venueName = new JButton("Name");
  private JButton venueAddress = new JButton("Address");
  private JButton venueContact = new JButton("Contact");
  private JButton venueContactSalutation = new JButton("Contact Salutation");
  private JButton venueContactForename = new JButton("Contact Forename");
  private JButton venueContactTelephone = new JButton("Contact Telephone");
  private JButton venueContactMobile = new JButton("Contact Mobile");
  private JButton venueContactJobTitle = new JButton("Contact Job Title");
  private JButton venueRooms = new JButton("Rooms");
  private JButton venueDirections = new JButton("Directions");
  
  private JButton supplierName = new JButton("Name");
  private JButton supplierCompanyName = new JButton("Company Name");
  private JButton supplierSalutation = new JButton("Salutation");
  private JButton supplierForename = new JButton("Forename");
  private JButton supplierAddress = new JButton("Address");
  private JButton supplierTelephone = new JButton("Telephone");
  private JButton supplierMobile = new JButton("Mobile");
  private JButton supplierFee = new JButton("Fee");
  
  /**
   * Mailing-list tags are filled from mailingListContactID alone, whether or not an event ID is
   * given.
   */
  private JButton mailingListContactName = new JButton("Name");
  private JButton mailingListContactCompanyName = new JButton("Company Name");
  private JButton mailingListContactSalutation = new JButton("Salutation");
  private JButton mailingListContactForename = new JButton("Forename");
  private JButton mailingListContactAddress = new JButton("Address");
  private JButton mailingListContactTelephone = new JButton("Telephone");
  private JButton mailingListContactMobile = new JButton("Mobile");
  
  /**
   * Zero means the letter has no row yet, so save() inserts. Any other value is the ID that save()
   * updates. copy() sets it back to zero so that the next save writes a new row.
   */
  private long standardLetterID = 0;
  /**
   * Value supplied by the caller of find() and passed back unchanged as the first argument of
   * standardLetterSaved. add() sets it to zero.
   */
  private int rowID = 0;
  /**
   * Set by add(), find() and copy(); okayAction() reads it to choose which parent callback follows
   * a save.
   */
  private byte mode;
  
  /**
   * Baselines for modified(). They are set after loading in find(), reset after each successful
   * save(), and cleared to empty by copy().
   */
  private String origName = ""; 
  private String origLetterText = ""; 

  /**
   * Gets one entry for every insert made by save(): a Vector holding the new ID as a Long and then
   * the name as shown in the field. The list is never cleared, so standardLetterAdded passes on
   * every insert made through this instance. For example, Copy followed by OK on a new letter
   * leaves two entries.
   */
  private Vector<Vector<Object>> standardLettersAdded = new Vector<Vector<Object>>();
  
  /**
   * Values for mode. okayAction() calls standardLetterSaved in VIEW mode and standardLetterAdded
   * in ADD mode.
   */
  private static final byte mode_ADD = 0;
  private static final byte mode_VIEW = 1;
  
  /**
   * Only stores the callback target. No Swing components exist until add() or find() builds them.
   */
  public StandardLetterDetails(Object parent) {
    this.parent = parent;
  }
  
  /**
   * Zeroing both IDs makes the first save() an insert and makes OK report a new letter. The dialog
   * then opens with empty fields.
   */
  public void add() {
    rowID = 0;
    standardLetterID = 0;
    mode = mode_ADD;
    createDialog();
    init();
    dialog.setVisible(true);
  }	
  
  /**
   * The fields are set before createDialog() so the dialog starts in VIEW mode with the right ID.
   * The row is read only after createDialog(), because that call creates the components the data
   * is written into. If no row has this ID, the fields stay empty and the dialog still opens. A
   * database failure is thrown before the dialog is shown.
   */
  public void find(int rowID, long standardLetterID) throws Exception {
    
    this.rowID = rowID;
    this.standardLetterID = standardLetterID;
    mode = mode_VIEW;
    
    createDialog();
    init();
    
    // The ID is a long, so it is joined into the statement as plain digits.
    String query = " select Name, "+ 
                   "        LetterText "+ 
                   " from   tblStandardLetter "+ 
                   " where  ID = " + standardLetterID;

    try {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

      // Only the first row is read, with ID taken as identifying one letter.
      if(resultSet.next()) {

        standardLetterName.setText(resultSet.getString(1));
        standardLetterText.setText(resultSet.getString(2));

        // Values are trimmed. The baselines are then read back from the components rather than
        // from the result set, so modified() compares like with like. A letter that is opened and
        // closed without edits is therefore not reported as changed.
        if(!standardLetterName.getText().equals("")) standardLetterName.setText(standardLetterName.getText().trim()); 
        if(!standardLetterText.getText().equals("")) standardLetterText.setText(standardLetterText.getText().trim()); 
        origName = standardLetterName.getText();
        origLetterText = standardLetterText.getText();        
      }
      resultSet.close();
    } 
    catch(SQLException ex) {
      // Wraps the driver error in a plain Exception. Its message carries the driver text, the SQL
      // state in brackets and the vendor error code.
      throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());		
    }
    catch(Exception ex) {
      throw ex;
    }
    
    // Puts the caret at the start of the text so that the letter opens at its first line.
    standardLetterText.setCaretPosition(0);
    
    dialog.setVisible(true);
  }

  /**
   * Builds new name and text components and a new dialog each time it runs, lays them out, and
   * centres the dialog over Params.frame. It must run before init(), before the loading in find(),
   * and before any method that reads the text components.
   */
  private void createDialog() {
    
    standardLetterName = new TextField(30);
    standardLetterText = new HTMLEditor(Params.frame);

    // Fixes the editor's preferred size before pack(), so the packed dialog is sized around an 800
    // by 550 editor.
    standardLetterText.setPreferredSize(new Dimension(800, 550));

    // Owned by Params.frame, the same frame used below for centring and for the error messages.
    dialog = new EscapeDialog(Params.frame, "Standard Letter", false);
    
    // windowOpened puts focus in the name field. windowClosing and windowClosed both offer to save
    // when modified() reports a change. After a successful save the baselines match the fields, so
    // the prompt does not come back when okayAction() disposes the dialog.
    dialog.addWindowListener(new WindowAdapter() {

      public void windowOpened(WindowEvent e) {
        standardLetterName.requestFocus();
      }

      // Choosing Yes runs the same validation, save and callback as OK. If validation fails or the
      // save throws, the user sees the matching message instead.
      public void windowClosing(WindowEvent e){
        
        if(modified()) {
        
          int option = javax.swing.JOptionPane.showConfirmDialog(dialog, 
                                                                 "Do you want to save the changes made",
                                                                 "Save Changes",
                                                                 javax.swing.JOptionPane.YES_NO_OPTION,
                                                                 javax.swing.JOptionPane.QUESTION_MESSAGE);
          if(option == javax.swing.JOptionPane.YES_OPTION){
            okayAction();
          }
        }
      }
      
      // Runs after dispose(), which Cancel calls, so cancelling an edited letter also reaches this
      // prompt.
      public void windowClosed(WindowEvent e){
      
        if(modified()) {
        
          int option = javax.swing.JOptionPane.showConfirmDialog(dialog, 
                                                                 "Do you want to save the changes made",
                                                                 "Save Changes",
                                                                 javax.swing.JOptionPane.YES_NO_OPTION,
                                                                 javax.swing.JOptionPane.QUESTION_MESSAGE);
          if(option == javax.swing.JOptionPane.YES_OPTION){
            okayAction();
          }
        }
      }
      
    });
    
    // Alt+Y triggers Copy.
    copy.setMnemonic('Y');
    copy.setPreferredSize(new Dimension(80, 25));
    copy.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        copy();
      }
    });

    // OK and Cancel share the 80 by 25 size, so the two-row grid below lines them up.
    okay.setPreferredSize(new Dimension(80, 25));
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        okayAction();
      }
    });
    
    cancel.setPreferredSize(new Dimension(80, 25));
    // Closes without saving here. Any save prompt comes from the windowClosed handler.
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        dialog.dispose();
      }
    });
    
    JPanel buttonDetailPanel = new JPanel();
    // Two rows with as many columns as needed puts OK above Cancel, with 3 pixels between them.
    buttonDetailPanel.setLayout(new GridLayout(2, 0, 0, 3));
    buttonDetailPanel.add(okay); 
    buttonDetailPanel.add(cancel);
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonDetailPanel, BorderLayout.EAST);
    
    // Stacks the buttons above the tag tabs with a 10-pixel gap. Placing the box at NORTH of
    // controlPanel keeps it at its preferred height.
    Box controlBox = Box.createVerticalBox();
    controlBox.add(buttonPanel);
    controlBox.add(Box.createVerticalStrut(10));
    controlBox.add(variablePanel());
    
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5,5));
    controlPanel.add(controlBox, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5,5,5,5));
    
    JPanel namePanel = new JPanel();
    // Left-aligned with no gaps. The two-space label below is what separates the name field from
    // Copy.
    namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    namePanel.add(new JLabel("Standard letter name: "));
    namePanel.add(standardLetterName);
    namePanel.add(new JLabel("  "));
    namePanel.add(copy);
    
    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new BorderLayout(5,5));
    detailPanel.add(namePanel, BorderLayout.NORTH);
    // The editor sits in a scroll pane at CENTER, so it takes any extra space when the dialog
    // grows.
    detailPanel.add(new JScrollPane(standardLetterText), BorderLayout.CENTER);
    detailPanel.setBorder(new EmptyBorder(5,5,5,5));
    
    dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        
    // pack() must come first, because the centring below uses the packed size.
    dialog.pack();

    Point point = Params.frame.getLocation();
    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    // Offsets that put the dialog's centre on the frame's centre. A 1000 by 800 frame and a 900 by
    // 600 dialog give 500-450 = 50 and 400-300 = 100, added to the frame's top-left corner. A
    // dialog larger than the frame gets negative offsets and starts above or left of it.
    int translateX = frameWidth/2 - dialogWidth/2;
    int translateY = frameHeight/2 - dialogHeight/2;
    
    point.translate(translateX, translateY);
    
    dialog.setLocation(point);
  }
  
  /**
   * Wires every tag button, sorts the buttons into five panels, and returns those panels as tabs.
   * Each action inserts its tag through the editor's insertString. It then hands focus back to the
   * editor so the user can keep typing where the tag went in.
   */
  private JTabbedPane variablePanel() {
    
    referenceNumber.setToolTipText("Add the event reference number");
    referenceNumber.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // @ReferenceNumber is replaced in the merge by tblEvent.ReferenceNumber, trimmed.
          standardLetterText.insertString("@ReferenceNumber");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    todaysDate.setToolTipText("Add the current date");
    todaysDate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // @Today becomes the date from Params.getCurrentDate(), formatted as a two-digit day,
          // the full month name and a four-digit year.
          standardLetterText.insertString("@Today");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    eventManager.setToolTipText("Add the event manager");
    eventManager.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@EventManager");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    dateOfEvent.setToolTipText("Add the date of event");
    dateOfEvent.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // @EventDate uses the same date parts, preceded by the full weekday name and a comma.
          standardLetterText.insertString("@EventDate");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    occasion.setToolTipText("Add the event occasion");
    occasion.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@Occasion");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    dressCode.setToolTipText("Add the event dress code");
    dressCode.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@DressCode");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    eventAccessTime.setToolTipText("Add the access time of event");
    eventAccessTime.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // The four time tags are formatted in twelve-hour form and lowered, so a 14:05 value
          // gives 2:05 pm.
          standardLetterText.insertString("@AccessTime");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    eventSetByTime.setToolTipText("Add the set by time of event");
    eventSetByTime.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@SetByTime");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    eventStartTime.setToolTipText("Add the start time of event");
    eventStartTime.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@StartTime");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    eventFinishTime.setToolTipText("Add the finish time of event");
    eventFinishTime.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@FinishTime");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    numberOfGuests.setToolTipText("Add the number of guests");
    numberOfGuests.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // @NumGuests is the NumberOfGuests column read as a trimmed string, so it appears
          // exactly as the database returns it.
          standardLetterText.insertString("@NumGuests");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    toProvide.setToolTipText("Add the to provide details");
    toProvide.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // @ToProvide becomes the included item descriptions, one per <br> line. Which supplier's
          // items appear depends on whether a supplier ID is passed to the merge.
          standardLetterText.insertString("@ToProvide");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    suppliers.setToolTipText("Add the supplier details");
    suppliers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // @Suppliers lists every confirmed supplier of the event, one per <br> line. It is
          // filled only when no supplier ID is given.
          standardLetterText.insertString("@Suppliers");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
		
    totalFee.setToolTipText("Add the total fee");
    totalFee.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // @TotalFee is the sum of TotalPriceOut over the included items of confirmed suppliers,
          // shown in Params.amountFormat. When a supplier ID is given it keeps the amount field's
          // starting value.
          standardLetterText.insertString("@TotalFee");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    clientName.setToolTipText("Add the client name");
    clientName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Client tags come from clientID. When that is zero and an event is given, the event's
          // first client is used instead.
          standardLetterText.insertString("@ClientName");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    clientCompanyName.setToolTipText("Add the company name");
    clientCompanyName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@ClientCompanyName");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    clientSalutation.setToolTipText("Add the client salutation");
    clientSalutation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@ClientSalutation");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    clientForename.setToolTipText("Add the client forename");
    clientForename.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@ClientForename");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    clientAddress.setToolTipText("Add the client address");
    clientAddress.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@ClientAddress");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    clientTelephone.setToolTipText("Add the client telephone number");
    clientTelephone.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@ClientTelephone");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    clientMobile.setToolTipText("Add the client mobile number");
    clientMobile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@ClientMobile");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    venueName.setToolTipText("Add the venue name");
    venueName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@VenueName");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    venueAddress.setToolTipText("Add the venue address");
    venueAddress.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@VenueAddress");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    venueContact.setToolTipText("Add the venue contact");
    venueContact.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // @VenueContact is the name built by Params.formatName from the contact's salutation,
          // forenames and surname.
          standardLetterText.insertString("@VenueContact");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    venueContactSalutation.setToolTipText("Add the venue contact salutation");
    venueContactSalutation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // This button inserts @ContactSalutation rather than a venue-prefixed tag. The merge
          // uses the same spelling and gives the salutation and surname joined by a space.
          standardLetterText.insertString("@ContactSalutation");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    venueContactForename.setToolTipText("Add the venue contact forename");
    venueContactForename.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@ContactForename");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    venueContactTelephone.setToolTipText("Add the venue contact telephone number");
    venueContactTelephone.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@ContactTelephone");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    venueContactMobile.setToolTipText("Add the venue contact mobile number");
    venueContactMobile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@ContactMobile");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    venueContactJobTitle.setToolTipText("Add the venue contact job title");
    venueContactJobTitle.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@ContactJobTitle");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    venueRooms.setToolTipText("Add the venue room(s)");
    venueRooms.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // @VenueRooms becomes the event's function room names joined with a comma and a space.
          standardLetterText.insertString("@VenueRooms");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    venueDirections.setToolTipText("Add the venue directions");
    venueDirections.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@VenueDirections");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    eventNotes.setToolTipText("Add the event notes");
    eventNotes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@EventNotes");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    supplierName.setToolTipText("Add the supplier name");
    supplierName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@SupplierName");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    supplierCompanyName.setToolTipText("Add the company name");
    supplierCompanyName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@SupplierCompanyName");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    supplierSalutation.setToolTipText("Add the supplier salutation");
    supplierSalutation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@SupplierSalutation");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    supplierForename.setToolTipText("Add the supplier forename");
    supplierForename.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@SupplierForename");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    supplierAddress.setToolTipText("Add the supplier address");
    supplierAddress.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@SupplierAddress");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    supplierTelephone.setToolTipText("Add the supplier telephone number");
    supplierTelephone.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@SupplierTelephone");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    supplierMobile.setToolTipText("Add the supplier mobile number");
    supplierMobile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@SupplierMobile");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    supplierFee.setToolTipText("Add the supplier fee");
    supplierFee.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // @SupplierFee is the sum of TotalPriceIn over the supplier's included items. It is
          // filled only when the merge gets both an event ID and a supplier ID.
          standardLetterText.insertString("@SupplierFee");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    mailingListContactName.setToolTipText("Add the mailing list contact name");
    mailingListContactName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // The mailing-list tags carry the word Mailing, so they never collide with the client or
          // supplier tags in the merge.
          standardLetterText.insertString("@MailingContactName");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    mailingListContactCompanyName.setToolTipText("Add the mailing list contact company name");
    mailingListContactCompanyName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@MailingContactCompanyName");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    mailingListContactSalutation.setToolTipText("Add the mailing list contact salutation");
    mailingListContactSalutation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@MailingContactSalutation");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    mailingListContactForename.setToolTipText("Add the mailing list contact forename");
    mailingListContactForename.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@MailingContactForename");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    mailingListContactAddress.setToolTipText("Add the mailing list contact address");
    mailingListContactAddress.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@MailingContactAddress");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    mailingListContactTelephone.setToolTipText("Add the mailing list contact telephone number");
    mailingListContactTelephone.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@MailingContactTelephone");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    mailingListContactMobile.setToolTipText("Add the mailing list contact mobile number");
    mailingListContactMobile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          standardLetterText.insertString("@MailingContactMobile");
          standardLetterText.requestFocus();
        }
        catch(Exception ex) {
        }
      }
    });
    
    JPanel eventPanel = new JPanel();
    // Fifteen rows, one for each event tag. The other tabs are padded with empty labels to fifteen
    // cells, so their buttons keep the same height as the buttons here.
    eventPanel.setLayout(new GridLayout(15, 0, 0, 2));
    eventPanel.add(referenceNumber);
    eventPanel.add(todaysDate);
    eventPanel.add(eventManager);
    eventPanel.add(dateOfEvent);
    eventPanel.add(occasion);
    eventPanel.add(dressCode);
    eventPanel.add(eventAccessTime);
    eventPanel.add(eventSetByTime);
    eventPanel.add(eventStartTime);
    eventPanel.add(eventFinishTime);
    eventPanel.add(numberOfGuests);
    eventPanel.add(toProvide);
    eventPanel.add(suppliers);
    eventPanel.add(totalFee);
    eventPanel.add(eventNotes);
    
    JPanel clientPanel = new JPanel();
    clientPanel.setLayout(new GridLayout(15, 0, 0, 2));
    clientPanel.add(clientName);
    clientPanel.add(clientCompanyName);
    clientPanel.add(clientSalutation);
    clientPanel.add(clientForename);
    clientPanel.add(clientAddress);
    clientPanel.add(clientTelephone);
    clientPanel.add(clientMobile);
    // Eight blank labels pad the seven client buttons to fifteen cells.
    clientPanel.add(new JLabel());
    clientPanel.add(new JLabel());
    clientPanel.add(new JLabel());
    clientPanel.add(new JLabel());
    clientPanel.add(new JLabel());
    clientPanel.add(new JLabel());
    clientPanel.add(new JLabel());
    clientPanel.add(new JLabel());
    
    JPanel venuePanel = new JPanel();
    venuePanel.setLayout(new GridLayout(15, 0, 0, 2));
    venuePanel.add(venueName);
    venuePanel.add(venueAddress);
    venuePanel.add(venueContact);
    venuePanel.add(venueContactJobTitle);
    venuePanel.add(venueContactSalutation);
    venuePanel.add(venueContactForename);
    venuePanel.add(venueRooms);
    venuePanel.add(venueContactTelephone);
    venuePanel.add(venueContactMobile);
    venuePanel.add(venueDirections);
    // Five blank labels pad the ten venue buttons to fifteen cells.
    venuePanel.add(new JLabel());
    venuePanel.add(new JLabel());
    venuePanel.add(new JLabel());
    venuePanel.add(new JLabel());
    venuePanel.add(new JLabel());
    
    JPanel supplierPanel = new JPanel();
    supplierPanel.setLayout(new GridLayout(15, 0, 0, 2));
    supplierPanel.add(supplierName);
    supplierPanel.add(supplierCompanyName);
    supplierPanel.add(supplierSalutation);
    supplierPanel.add(supplierForename);
    supplierPanel.add(supplierAddress);
    supplierPanel.add(supplierTelephone);
    supplierPanel.add(supplierMobile);
    supplierPanel.add(supplierFee);
    // Seven blank labels pad the eight supplier buttons to fifteen cells.
    supplierPanel.add(new JLabel());
    supplierPanel.add(new JLabel());
    supplierPanel.add(new JLabel());
    supplierPanel.add(new JLabel());
    supplierPanel.add(new JLabel());
    supplierPanel.add(new JLabel());
    supplierPanel.add(new JLabel());
    
    JPanel mailingListContactPanel = new JPanel();
    mailingListContactPanel.setLayout(new GridLayout(15, 0, 0, 2));
    mailingListContactPanel.add(mailingListContactName);
    mailingListContactPanel.add(mailingListContactCompanyName);
    mailingListContactPanel.add(mailingListContactSalutation);
    mailingListContactPanel.add(mailingListContactForename);
    mailingListContactPanel.add(mailingListContactAddress);
    mailingListContactPanel.add(mailingListContactTelephone);
    mailingListContactPanel.add(mailingListContactMobile);
    // Eight blank labels pad the seven mailing-list buttons to fifteen cells.
    mailingListContactPanel.add(new JLabel());
    mailingListContactPanel.add(new JLabel());
    mailingListContactPanel.add(new JLabel());
    mailingListContactPanel.add(new JLabel());
    mailingListContactPanel.add(new JLabel());
    mailingListContactPanel.add(new JLabel());
    mailingListContactPanel.add(new JLabel());
    mailingListContactPanel.add(new JLabel());
    
    JTabbedPane variablePanel = new JTabbedPane();
    // Puts the tab titles down the right-hand edge of the pane.
    variablePanel.setTabPlacement(JTabbedPane.RIGHT);
    variablePanel.add("Event", eventPanel);
    variablePanel.add("Client", clientPanel);
    variablePanel.add("Venue", venuePanel);
    variablePanel.add("Supplier", supplierPanel);
    variablePanel.add("Contact", mailingListContactPanel);
    
    return variablePanel;
    
  }
  
  private void init() {
    
  }
    
  /**
   * Only an exactly empty string fails, so a name made only of spaces passes. The name is checked
   * first, and focus moves to the failing field before the message appears. The method returns at
   * the first gap, so at most one message is shown.
   */
  private boolean checkMand() {
    if(standardLetterName.getText().equals("")) {
      standardLetterName.requestFocus();
      JOptionPane.showMessageDialog(Params.frame, "Enter a standard letter name", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if(standardLetterText.getText().equals("")) {
      standardLetterText.requestFocus();
      JOptionPane.showMessageDialog(Params.frame, "Enter a standard letter text", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }
  
  /**
   * True when either the name or the text differs from its baseline. Editing the name and then
   * typing it back exactly as before counts as unchanged.
   */
  private boolean modified() {
    
    boolean modifiedFlag = false;
    
    if(!standardLetterName.getText().equals(origName)) {
      modifiedFlag = true;
    }
    if(!standardLetterText.getText().equals(origLetterText)) {
      modifiedFlag = true;
    }
    
    return modifiedFlag;
  }
  
  /**
   * Validates, saves, notifies the parent according to mode, then closes. If save or the callback
   * throws, the message is shown and the dialog stays open with the user's text. A save that
   * succeeded before a failing callback has already updated the baselines and, for an insert,
   * standardLetterID.
   */
  private void okayAction() {
    
    if(checkMand()) {
      try {
        save();
        // save() runs first, so standardLetterID and standardLettersAdded already hold the new row
        // by the time the parent is called.
        if(mode == mode_VIEW) standardLetterSaved();
        if(mode == mode_ADD) standardLetterAdded();
        dialog.dispose();
      }
      catch(Exception ex) {
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  
  /**
   * Saves the letter as it stands, then turns the dialog into an unsaved duplicate: ID zero, name
   * prefixed, baselines cleared and ADD mode. The next OK therefore inserts a new row, and closing
   * offers to save. With the name Menu, the dialog then shows Copy of Menu. A failed check or save
   * leaves all of this unchanged.
   */
  private void copy() {
    
    // Only the Copy button shows the wait cursor. It is reset on both paths, and in the catch it
    // is reset before the modal message box blocks.
    copy.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    if(checkMand()) {
      try {
        save();
        // In VIEW mode the parent hears about the update at once. In ADD mode the insert just
        // recorded in standardLettersAdded is reported when a later OK calls standardLetterAdded.
        if(mode == mode_VIEW) { 
          standardLetterSaved();
        }
        standardLetterID = 0;
        standardLetterName.setText("Copy of "+standardLetterName.getText());
        // Empty baselines make modified() true for the copy, because checkMand has just ensured
        // the name and text are non-empty.
        origName = "";
        origLetterText = "";
        mode = mode_ADD;
      }
      catch(Exception ex) {
        copy.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    
    copy.setCursor(Cursor.getDefaultCursor());
        
  }  
  
  /**
   * Builds an insert when standardLetterID is zero and an update otherwise, runs it and commits,
   * then records any new row and resets the baselines. Any exception triggers a rollback and is
   * rethrown. A failing rollback is ignored, so the first error is the one reported.
   */
  private void save() throws Exception {
    
    String saveStatement = "";
    
    String standardLetterName = null;
    // Text goes through StringManager.SQLStringFormat and is wrapped in single quotes. An empty
    // field keeps the Java null, and joining a null reference into a String writes the word null,
    // so the value would reach the database as SQL NULL. checkMand() normally stops empty values
    // before this point.
    if(!this.standardLetterName.getText().equals("")) standardLetterName = "'"+StringManager.SQLStringFormat(this.standardLetterName.getText())+"'";
    
    String standardLetterText = null;
    if(!this.standardLetterText.getText().equals("")) standardLetterText = "'"+StringManager.SQLStringFormat(this.standardLetterText.getText())+"'";
    
    // Stays zero on the update path, which is how the code after the commit tells an insert from
    // an update.
    long newStandardLetterID = 0;
    
    try {
      if(standardLetterID == 0) {
        // The new ID is kept locally and adopted only once the insert has been committed, so a
        // failed insert is retried as an insert on the next save.
        newStandardLetterID = IDGenerator.getID("tblStandardLetter", "ID");
        
        saveStatement = " insert into tblStandardLetter "+
                        "   (ID, "+
                        "    Name, "+
                        "    LetterText) " +
                        " values " +
                        "   ("+newStandardLetterID+","+
                        "   "+standardLetterName+","+
                        "   "+standardLetterText+")";
      }
      else {
        saveStatement = " update tblStandardLetter "+
                        " set    Name = "+standardLetterName+","+
                        "\t LetterText = "+standardLetterText+" "+
                        " where  ID = "+standardLetterID;
      }

      // The commit comes before any change to this object's state. A failure here therefore leaves
      // standardLetterID, the added list and the baselines untouched.
      DatabaseManager.executeUpdate("db_statement", saveStatement);
      DatabaseManager.commit("db");
      
      if(newStandardLetterID != 0) {
        standardLetterID = newStandardLetterID;

        // Entry layout read by the parent: element 0 is the new ID as a Long, and element 1 is the
        // name from the field.
        Vector<Object> addedLetter = new Vector<Object>();
        addedLetter.addElement(new Long(standardLetterID));
        addedLetter.addElement(this.standardLetterName.getText());
        standardLettersAdded.addElement(addedLetter);
      }
      
      // Resetting the baselines after a good save makes modified() false, so the close handlers do
      // not ask again.
      origName = this.standardLetterName.getText();
      origLetterText = this.standardLetterText.getText();
    } 
    catch(SQLException ex) {
      // Undoes the uncommitted statement before the error is passed up.
      try {
        DatabaseManager.rollback("db");
      }
      catch(Exception ex1) {}
      throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
    catch(Exception ex) {
      try {
        DatabaseManager.rollback("db");
      }
      catch(Exception ex1) {}
      throw ex;
    }
    
  } 
  
  /**
   * Looks up the parent's public standardLetterSaved(Integer, Long, String) and calls it with
   * rowID, standardLetterID and the current name. getMethod needs the boxed types given here, so a
   * parent method declared with int and long is not found. An exception thrown inside the parent's
   * method is unwrapped from InvocationTargetException and rethrown as itself.
   */
  public void standardLetterSaved() throws Exception {
    try {
      
      Class[] parameterTypes = new Class[3];
      parameterTypes[0] = Integer.class;
      parameterTypes[1] = Long.class;
      parameterTypes[2] = String.class;
      
      Object[] arguments = new Object[3];
      arguments[0] = new Integer(rowID);
      arguments[1] = new Long(standardLetterID);
      arguments[2] = standardLetterName.getText();
      
      Method standardLetterSavedMethod = parent.getClass().getMethod("standardLetterSaved", parameterTypes);
      
      standardLetterSavedMethod.invoke(parent, arguments);
    }
    catch(NoSuchMethodException e) {
      throw new Exception("No standardLetterSaved method found");  
    }
    catch(IllegalAccessException e) {
      throw new Exception("The standardLetterSaved method could not be accessed"); 
    }
    catch(InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }		  
  
  /**
   * Passes the whole standardLettersAdded Vector, not only the latest insert, to a public
   * standardLetterAdded(Vector) on the parent. A failed lookup or access becomes an Exception with
   * a fixed message, and an exception from the parent's method is unwrapped and rethrown.
   */
  public void standardLetterAdded() throws Exception {
    try {
      
      Class[] parameterTypes = new Class[1];
      parameterTypes[0] = Vector.class;
      
      Object[] arguments = new Object[1];
      arguments[0] = standardLettersAdded;
      
      Method standardLetterAddedMethod = parent.getClass().getMethod("standardLetterAdded", parameterTypes);
      
      standardLetterAddedMethod.invoke(parent, arguments);
    }
    catch(NoSuchMethodException e) {
      throw new Exception("No standardLetterAdded method found");  
    }
    catch(IllegalAccessException e) {
      throw new Exception("The standardLetterAdded method could not be accessed"); 
    }
    catch(InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }		  
  
  /**
   * Returns the letter text for the input standard letter id
   */
  public static String getStandardLetterText(long standardLetterID) throws Exception {
    
    // Stays empty when no row has the ID. A row whose LetterText is null makes the method return
    // null, since only non-null text is trimmed.
    String standardLetterText = "";
    
    try {
      String query = " select LetterText "+
                     " from   tblStandardLetter "+
                     " where  ID = "+standardLetterID;

      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

      if(resultSet.next()) {

        standardLetterText = resultSet.getString(1);
        if(standardLetterText != null) standardLetterText = standardLetterText.trim(); 
      }

      resultSet.close();
      
      return standardLetterText;
    } 
    catch(SQLException ex) {
      throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());		
    }
    catch(Exception ex) {
      throw ex;
    }	
    
  }
  
  public static String getStandardLetterText(long standardLetterID,
                                             long eventID,
                                             long clientID,
                                             long supplierID,
                                             long venueContactID,
                                             long venueID,
                                             long mailingListContactID) throws Exception {
    
    // Each String value starts empty, so a tag whose data is not read is replaced by nothing
    // rather than left in the letter.
    String standardLetterText = "";
    
    String referenceNumber = "";
    String today = "";
    String eventManager = "";
    String occasion = "";
    String dressCode = "";
    // These date and time fields hold the raw database values. Their text is tested for emptiness
    // before formatting, and the String versions declared below are what the tags receive.
    LightDateField eventDate = new LightDateField();
    LightDateTimeField eventAccessTime = new LightDateTimeField();
    LightDateTimeField eventSetByTime = new LightDateTimeField();
    LightDateTimeField eventStartTime = new LightDateTimeField();
    LightDateTimeField eventFinishTime = new LightDateTimeField();
    String dateOfEvent = "";
    String eventAccessTimeOfEvent = "";
    String eventSetByTimeOfEvent = "";
    String eventStartTimeOfEvent = "";
    String eventFinishTimeOfEvent = "";
    String numberOfGuests = "";
    String toProvide = "";
    String suppliers = "";
    // The two amount fields serve as running totals in the item loops. Their text, in
    // Params.amountFormat, is what @TotalFee and @SupplierFee receive.
    LightAmountField totalFee = new LightAmountField();
    String eventNotes = "";
    
    String clientName = "";
    String clientCompanyName = "";
    String clientSalutation = "";
    String clientForename = "";
    String clientAddress = "";
    String clientTelephone = "";
    String clientMobile = "";
    
    String venueName = "";
    String venueAddress = "";
    String venueContact = "";
    String venueContactSalutation = "";
    String venueContactForename = "";
    String venueContactTelephone = "";
    String venueContactMobile = "";
    String venueContactJobTitle = "";
    String venueRooms = "";
    String venueDirections = "";
    
    String supplierName = "";
    String supplierCompanyName = "";
    String supplierSalutation = "";
    String supplierForename = "";
    String supplierAddress = "";
    String supplierTelephone = "";
    String supplierMobile = "";
    LightAmountField supplierFee = new LightAmountField();
    
    String mailingListContactName = "";
    String mailingListContactCompanyName = "";
    String mailingListContactSalutation = "";
    String mailingListContactForename = "";
    String mailingListContactAddress = "";
    String mailingListContactTelephone = "";
    String mailingListContactMobile = "";
    
    // No Locale is passed, so month names, weekday names and the AM/PM marker follow the default
    // locale. The time marker is lowered later, giving for example 2:05 pm.
    SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
    SimpleDateFormat dateOfEventFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
    SimpleDateFormat timeOfEventFormat = new SimpleDateFormat("h:mm a");
    
    totalFee.setAmountFormat(Params.amountFormat);
    supplierFee.setAmountFormat(Params.amountFormat);
    
    try {
      
      // @Today is taken from Params.getCurrentDate(), not read from the clock here.
      today = todayFormat.format(Params.getCurrentDate().getTime());
      
      String query = " select LetterText "+
                     " from   tblStandardLetter "+
                     " where  ID = "+standardLetterID;

      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

      if(resultSet.next()) {

        standardLetterText = resultSet.getString(1);
        if(standardLetterText != null) standardLetterText = standardLetterText.trim(); 
      }

      resultSet.close();
      
      // Everything that depends on the event sits inside this block, including the supplier item
      // lists and the rooms.
      if(eventID > 0) {
        
        // Left joins keep the event row when a manager, venue, address, contact, occasion or dress
        // code is missing. Those columns then come back null and are turned into empty strings
        // below. The venue contact comes from tblEvent.VenueContactID, so venueContactID is not
        // used on this path.
        query = " select tblEvent.ReferenceNumber, "+
                "\t tblEventManager.Name, "+
                "\t tblEvent.EventDate, "+
                "\t tblEvent.AccessTime, "+
                "\t tblEvent.SetByTime, "+
                "\t tblEvent.StartTime, "+
                "\t tblEvent.FinishTime, "+
                "\t tblEvent.NumberOfGuests, "+
                "\t tblVenue.Name, "+
                "       tblAddress.Line1, "+
                "       tblAddress.Line2, "+
                "       tblAddress.Line3, "+
                "       tblAddress.Town, "+
                "       tblAddress.County, "+
                "       tblAddress.Postcode, "+
                "       tblAddress.Country, "+
                "\t tblContact.Salutation, "+
                "\t tblContact.Forenames, "+
                "\t tblContact.Surname, "+
                "\t tblContact.PhoneNumber1, "+
                "\t tblContact.MobilePhone, "+
                "\t tblContact.JobTitle, "+
                "\t tblOccasion.Name, "+
                "\t tblDressCode.Name, "+
                "\t tblVenue.Directions, "+
                "\t tblEvent.Notes "+
                " from   (((((tblEvent "+
                "            left join tblEventManager on "+
                "                tblEventManager.ID = tblEvent.EventManagerID) "+
                "            left join tblVenue on "+
                "                tblVenue.ID = tblEvent.VenueID) "+
                "            left join tblAddress on "+
                "                tblAddress.ID = tblVenue.AddressID) "+
                "            left join tblContact on "+
                "                tblContact.ID =tblEvent.VenueContactID) "+
                "            left join tblOccasion on "+
                "                tblOccasion.ID = tblEvent.OccasionID) "+
                "            left join tblDressCode on "+
                "                tblDressCode.ID = tblEvent.DressCodeID "+
                " where  tblEvent.ID = "+eventID;

        resultSet = DatabaseManager.executeQuery("db_statement", query);

        // The column numbers below follow the select list exactly. Adding a column in the middle
        // shifts every later index.
        if(resultSet.next()) {

          referenceNumber = resultSet.getString(1);
          eventManager = resultSet.getString(2);
          eventDate.setDate(resultSet.getDate(3));
          eventAccessTime.setDateTime(resultSet.getTimestamp(4));
          eventSetByTime.setDateTime(resultSet.getTimestamp(5));
          eventStartTime.setDateTime(resultSet.getTimestamp(6));
          eventFinishTime.setDateTime(resultSet.getTimestamp(7));
          numberOfGuests = resultSet.getString(8);
          venueName = resultSet.getString(9);
          
          String line1 = resultSet.getString(10);
          String line2 = resultSet.getString(11);
          String line3 = resultSet.getString(12);
          String town = resultSet.getString(13);
          String county = resultSet.getString(14);
          String postcode = resultSet.getString(15);
          String country = resultSet.getString(16);
          
          String salutation = resultSet.getString(17);
          venueContactForename = resultSet.getString(18);
          String surname = resultSet.getString(19);
          venueContactTelephone = resultSet.getString(20);
          venueContactMobile = resultSet.getString(21);
          venueContactJobTitle = resultSet.getString(22);
          occasion = resultSet.getString(23);
          dressCode = resultSet.getString(24);
          venueDirections = resultSet.getString(25);
          eventNotes = resultSet.getString(26);
          
          if(referenceNumber != null) referenceNumber = referenceNumber.trim(); else referenceNumber = "";
          if(eventManager != null) eventManager = eventManager.trim(); else eventManager = "";
          if(numberOfGuests != null) numberOfGuests = numberOfGuests.trim(); else numberOfGuests = "";
          if(venueName != null) venueName = venueName.trim(); else venueName = "";
          if(line1 != null) line1 = line1.trim();
          if(line2 != null) line2 = "<br>"+line2.trim();
          if(line3 != null) line3 = "<br>"+line3.trim();
          if(town != null) town = "<br>"+town.trim();
          if(county != null) county = "<br>"+county.trim();
          if(postcode != null) postcode = "<br>"+postcode.trim();
          if(country != null) country = "<br>"+country.trim();
          
          if(salutation != null) salutation = salutation.trim(); else salutation = "";
          if(venueContactForename != null) venueContactForename = venueContactForename.trim(); else venueContactForename = "";
          if(surname != null) surname = surname.trim(); else surname = "";
          if(venueContactTelephone != null) venueContactTelephone = venueContactTelephone.trim(); else venueContactTelephone = "";
          if(venueContactMobile != null) venueContactMobile = venueContactMobile.trim(); else venueContactMobile = "";
          if(venueContactJobTitle != null) venueContactJobTitle = venueContactJobTitle.trim(); else venueContactJobTitle = "";
          if(occasion != null) occasion = occasion.trim(); else occasion = "";
          if(dressCode != null) dressCode = dressCode.trim(); else dressCode = "";
          if(venueDirections != null) venueDirections = venueDirections.trim(); else venueDirections = "";
          if(eventNotes != null) eventNotes = eventNotes.trim(); else eventNotes = "";
          
          venueAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
          venueContact = Params.formatName(salutation, venueContactForename, surname);
          // Salutation and surname are joined by one space, so Ms and X give Ms X. An empty
          // salutation leaves a leading space.
          venueContactSalutation = salutation+" "+surname;
          
          // A date or time is formatted only when its field shows text, so a null column leaves
          // the tag empty.
          if(!eventDate.getText().equals("")) {
            dateOfEvent = dateOfEventFormat.format(eventDate.getDate().getTime());
          }
          if(!eventAccessTime.getText().equals("")) {
            eventAccessTimeOfEvent = timeOfEventFormat.format(eventAccessTime.getDateTime().getTime()).toLowerCase();
          }
          if(!eventSetByTime.getText().equals("")) {
            eventSetByTimeOfEvent = timeOfEventFormat.format(eventSetByTime.getDateTime().getTime()).toLowerCase();
          }
          if(!eventStartTime.getText().equals("")) {
            eventStartTimeOfEvent = timeOfEventFormat.format(eventStartTime.getDateTime().getTime()).toLowerCase();
          }
          if(!eventFinishTime.getText().equals("")) {
            eventFinishTimeOfEvent = timeOfEventFormat.format(eventFinishTime.getDateTime().getTime()).toLowerCase();
          }
        }
        resultSet.close();

        // When no client is given, the first tblEventClient row for the event supplies one. With
        // several rows only the first is used. With none, clientID stays zero and the client tags
        // become empty.
        if(clientID == 0) {
          
          query = " select ClientID "+ 
                  " from   tblEventClient "+ 
                  " where  EventID = "+eventID;

          resultSet = DatabaseManager.executeQuery("db_statement", query);

          if(resultSet.next()) {
            clientID = resultSet.getLong(1);
          }
          
          resultSet.close();
        }
        
        // Room names for the event are joined with a comma and a space, so rooms A and B give A,
        // B.
        query = " select tblFunctionRoom.Name, "+
                "\t tblRoomUsage.Name "+
                " from   (tblEventVenueFunctionRoom "+
                "            left join tblFunctionRoom on "+
                "\t tblEventVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID) "+
                "            left join tblRoomUsage on "+
                "\t tblEventVenueFunctionRoom.RoomUsageID = tblRoomUsage.ID "+
                " where  tblEventVenueFunctionRoom.EventID = "+eventID;

        resultSet = DatabaseManager.executeQuery("db_statement", query);

        while(resultSet.next()) {

          String functionRoomName = resultSet.getString(1);
          String roomUsage = resultSet.getString(2);
          
          if(functionRoomName != null) functionRoomName = functionRoomName.trim();
          if(roomUsage != null) roomUsage = roomUsage.trim();
          
          if(!venueRooms.equals("")) venueRooms = venueRooms+", ";
          
          venueRooms = venueRooms+functionRoomName;
        }
        resultSet.close();
        
        // With a supplier, only that supplier's confirmed booking for the event is read. Its times
        // replace the event's formatted times, and its included items fill @ToProvide and
        // @SupplierFee from TotalPriceIn. @Suppliers and @TotalFee are not filled on this path.
        if(supplierID > 0) {
          
          query = " select tblEventSupplier.ID, "+
                  "\t     tblEventSupplier.AccessTime, "+
                  "\t     tblEventSupplier.SetByTime, "+
                  "\t     tblEventSupplier.StartTime, "+
                  "\t     tblEventSupplier.FinishTime "+
                  " from   tblEventSupplier, "+
                  "\t     tblSupplierQuoteStatus "+
                  " where  tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID and "+ 
                  "    tblEventSupplier.EventID = "+eventID+" and "+
                  "    tblEventSupplier.SupplierID = "+supplierID+" and "+
                  "    tblSupplierQuoteStatus.Name = 'Confirmed'";

          resultSet = DatabaseManager.executeQuery("db_statement", query);

          // Only the first confirmed booking for this supplier and event is used.
          if(resultSet.next()) {
            
            int eventSupplierID = resultSet.getInt(1);
              
            // get event supplier details
            eventAccessTime.setDateTime(resultSet.getTimestamp(2));
            eventSetByTime.setDateTime(resultSet.getTimestamp(3));
            eventStartTime.setDateTime(resultSet.getTimestamp(4));
            eventFinishTime.setDateTime(resultSet.getTimestamp(5));

            // A time string is overwritten only when the supplier's field shows text. Otherwise
            // the time formatted earlier from the event stays.
            if(!eventAccessTime.getText().equals("")) {
              eventAccessTimeOfEvent = timeOfEventFormat.format(eventAccessTime.getDateTime().getTime()).toLowerCase();
            }
            if(!eventSetByTime.getText().equals("")) {
              eventSetByTimeOfEvent = timeOfEventFormat.format(eventSetByTime.getDateTime().getTime()).toLowerCase();
            }
            if(!eventStartTime.getText().equals("")) {
              eventStartTimeOfEvent = timeOfEventFormat.format(eventStartTime.getDateTime().getTime()).toLowerCase();
            }
            if(!eventFinishTime.getText().equals("")) {
              eventFinishTimeOfEvent = timeOfEventFormat.format(eventFinishTime.getDateTime().getTime()).toLowerCase();
            }
            
            String query2 = " select Description, "+
                            "\t TotalPriceIn "+
                            " from\t tblEventSupplierItem "+
                            " where  EventID = "+eventID+" and"+
                            "\t EventSupplierID = "+eventSupplierID+" and"+
                            "\t Include = 'T'";

            // The item query runs under a different statement name from the outer query, whose
            // result set is still open.
            ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

            // get items for this supplier
            while(resultSet2.next()) {
              
              String description = resultSet2.getString(1);
              // TotalPriceIn is read as a float and added to the running amount, so items priced
              // 100 and 50.5 give 150.5. Their descriptions are joined by <br>. getFloat returns 0
              // for a SQL NULL, so such an item adds nothing to the total.
              float fee = resultSet2.getFloat(2);
              
              if(!toProvide.equals("")) toProvide = toProvide+"<br>";
              
              toProvide = toProvide+description;
              
              supplierFee.setAmount(supplierFee.getAmount()+fee);
            }
            resultSet2.close();
          }
          resultSet.close();
          
        }
        else {
        
          // Without a supplier, every confirmed supplier of the event is listed. Names go to
          // @Suppliers, all their included items go to @ToProvide, and the TotalPriceOut values
          // are summed into @TotalFee. The status test in the where clause still requires a
          // matching row named Confirmed.
          query = " select tblEventSupplier.ID, "+
                  "\t     tblContact.Salutation, "+
                  "\t     tblContact.Forenames, "+
                  "\t     tblContact.Surname, "+
                  "\t     tblContact.CompanyOrganisationName "+
                  " from   (tblEventSupplier "+
                  "            left join tblContact on "+
                  "                tblContact.ID = tblEventSupplier.SupplierID) "+
                  "            left join tblSupplierQuoteStatus on "+
                  "                tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID "+
                  " where  tblEventSupplier.EventID = "+eventID+" and "+
                  "    tblSupplierQuoteStatus.Name = 'Confirmed'";

          resultSet = DatabaseManager.executeQuery("db_statement", query);

          // get suppliers
          while(resultSet.next()) {
            
            int eventSupplierID = resultSet.getInt(1);
              
            String salutation = resultSet.getString(2);
            String forenames = resultSet.getString(3);
            String surname = resultSet.getString(4);
            String companyName = resultSet.getString(5);

            if(salutation != null) salutation = salutation.trim(); else salutation = "";
            if(forenames != null) forenames = forenames.trim(); else forenames = "";
            if(surname != null) surname = surname.trim(); else surname = "";
            if(companyName != null) companyName = companyName.trim(); else companyName = "";

            String supplier = "";

            // A non-empty company name is used. Otherwise the name is built by Params.formatName
            // from salutation, forenames and surname.
            if(companyName != null && !companyName.equals("")) {
              supplier = companyName;
            }
            else {
              supplier = Params.formatName(salutation, forenames, surname);
            }

            // get items for this supplier
            String query2 = " select Description, "+
                            "\t TotalPriceOut "+
                            " from\t tblEventSupplierItem "+
                            " where  EventID = "+eventID+" and"+
                            "\t EventSupplierID = "+eventSupplierID+" and"+
                            "\t Include = 'T'";

            ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

            while(resultSet2.next()) {
              
              String description = resultSet2.getString(1);
              float fee = resultSet2.getFloat(2);
              
              if(!toProvide.equals("")) toProvide = toProvide+"<br>";
              
              toProvide = toProvide+description;
              
              // This path sums TotalPriceOut into totalFee, while the single-supplier path sums
              // TotalPriceIn into supplierFee.
              totalFee.setAmount(totalFee.getAmount()+fee);
            }
            resultSet2.close();
            
            // Suppliers are joined with <br>, so two suppliers A and B give A<br>B.
            if(!suppliers.equals("")) suppliers = suppliers+"<br>";
            suppliers = suppliers+supplier;
          }
          resultSet.close();
        }
      }
      
      // Runs whenever clientID is positive, whether it was passed in or found through
      // tblEventClient above. The left join keeps a contact with no address, whose address parts
      // then stay null.
      if(clientID > 0) {
        
        query = " select tblContact.Salutation, "+
                "\t tblContact.Forenames, "+
                "\t tblContact.Surname, "+
                "\t tblContact.CompanyOrganisationName, "+
                "       tblAddress.Line1, "+
                "       tblAddress.Line2, "+
                "       tblAddress.Line3, "+
                "       tblAddress.Town, "+
                "       tblAddress.County, "+
                "       tblAddress.Postcode, "+
                "       tblAddress.Country, "+
                "\t tblContact.PhoneNumber1, "+
                "\t tblContact.MobilePhone "+
                " from   tblContact "+
                "            left join tblAddress on "+
                "    tblContact.AddressID = tblAddress.ID "+
                " where  tblContact.ID = "+clientID;

        resultSet = DatabaseManager.executeQuery("db_statement", query);

        if(resultSet.next()) {

          String salutation = resultSet.getString(1);
          clientForename = resultSet.getString(2);
          String surname = resultSet.getString(3);
          clientCompanyName = resultSet.getString(4);
          String line1 = resultSet.getString(5);
          String line2 = resultSet.getString(6);
          String line3 = resultSet.getString(7);
          String town = resultSet.getString(8);
          String county = resultSet.getString(9);
          String postcode = resultSet.getString(10);
          String country = resultSet.getString(11);
          clientTelephone = resultSet.getString(12);
          clientMobile = resultSet.getString(13);
          
          if(salutation != null) salutation = salutation.trim(); else salutation = "";
          if(clientForename != null) clientForename = clientForename.trim(); else clientForename = "";
          if(surname != null) surname = surname.trim(); else surname = "";
          if(clientCompanyName != null) clientCompanyName = clientCompanyName.trim(); else clientCompanyName = "";
          if(line1 != null) line1 = line1.trim();
          if(line2 != null) line2 = "<br>"+line2.trim();
          if(line3 != null) line3 = "<br>"+line3.trim();
          if(town != null) town = "<br>"+town.trim();
          if(county != null) county = "<br>"+county.trim();
          if(postcode != null) postcode = "<br>"+postcode.trim();
          if(country != null) country = "<br>"+country.trim();
          if(clientTelephone != null) clientTelephone = clientTelephone.trim(); else clientTelephone = "";
          if(clientMobile != null) clientMobile = clientMobile.trim(); else clientMobile = "";
          
          // Name, salutation and address are built the same way as for the venue contact, with the
          // same <br> address parts.
          clientName = Params.formatName(salutation, clientForename, surname);
          clientSalutation = salutation+" "+surname;
          clientAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
        }
        resultSet.close();
      }
      
      // Supplier contact details are read by supplierID even when eventID is zero, so these tags
      // work without an event. Only @SupplierFee and @ToProvide need the event.
      if(supplierID > 0) {
        
        query = " select tblContact.Salutation, "+
                "\t tblContact.Forenames, "+
                "\t tblContact.Surname, "+
                "\t tblContact.CompanyOrganisationName, "+
                "       tblAddress.Line1, "+
                "       tblAddress.Line2, "+
                "       tblAddress.Line3, "+
                "       tblAddress.Town, "+
                "       tblAddress.County, "+
                "       tblAddress.Postcode, "+
                "       tblAddress.Country, "+
                "\t tblContact.PhoneNumber1, "+
                "\t tblContact.MobilePhone "+
                " from   tblContact "+
                "            left join tblAddress on "+
                "    tblContact.AddressID = tblAddress.ID "+
                " where  tblContact.ID = "+supplierID;

        resultSet = DatabaseManager.executeQuery("db_statement", query);

        if(resultSet.next()) {

          String salutation = resultSet.getString(1);
          supplierForename = resultSet.getString(2);
          String surname = resultSet.getString(3);
          supplierCompanyName = resultSet.getString(4);
          String line1 = resultSet.getString(5);
          String line2 = resultSet.getString(6);
          String line3 = resultSet.getString(7);
          String town = resultSet.getString(8);
          String county = resultSet.getString(9);
          String postcode = resultSet.getString(10);
          String country = resultSet.getString(11);
          supplierTelephone = resultSet.getString(12);
          supplierMobile = resultSet.getString(13);
          
          if(salutation != null) salutation = salutation.trim(); else salutation = "";
          if(supplierForename != null) supplierForename = supplierForename.trim(); else supplierForename = "";
          if(surname != null) surname = surname.trim(); else surname = "";
          if(supplierCompanyName != null) supplierCompanyName = supplierCompanyName.trim(); else supplierCompanyName = "";
          if(line1 != null) line1 = line1.trim();
          if(line2 != null) line2 = "<br>"+line2.trim();
          if(line3 != null) line3 = "<br>"+line3.trim();
          if(town != null) town = "<br>"+town.trim();
          if(county != null) county = "<br>"+county.trim();
          if(postcode != null) postcode = "<br>"+postcode.trim();
          if(country != null) country = "<br>"+country.trim();
          if(supplierTelephone != null) supplierTelephone = supplierTelephone.trim(); else supplierTelephone = "";
          if(supplierMobile != null) supplierMobile = supplierMobile.trim(); else supplierMobile = "";
          
          supplierName = Params.formatName(salutation, supplierForename, surname);
          supplierSalutation = salutation+" "+surname;
          supplierAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
        }
        resultSet.close();
      }
      
      // Runs only without an event. The where clause filters on tblContact.ID, so venueContactID
      // is a contact ID. If that contact is linked to several venues, only the first row is used.
      if(eventID == 0 && venueContactID != 0) {
        
        query = " select tblContact.Salutation, "+
                "\t tblContact.Forenames, "+
                "\t tblContact.Surname, "+
                "\t tblVenue.Name, "+
                "       tblAddress.Line1, "+
                "       tblAddress.Line2, "+
                "       tblAddress.Line3, "+
                "       tblAddress.Town, "+
                "       tblAddress.County, "+
                "       tblAddress.Postcode, "+
                "       tblAddress.Country, "+
                "\t tblContact.PhoneNumber1, "+
                "\t tblContact.MobilePhone, "+
                "\t tblContact.JobTitle, "+
                "\t tblVenue.Directions "+
                " from   ((tblVenueContact "+
                "            left join tblContact on "+
                "\t tblContact.ID = tblVenueContact.ContactID) "+
                "            left join tblVenue on "+
                "\t tblVenue.ID = tblVenueContact.VenueID) "+
                "            left join tblAddress on "+
                "    tblVenue.AddressID = tblAddress.ID "+
                " where  tblContact.ID = "+venueContactID;

        resultSet = DatabaseManager.executeQuery("db_statement", query);

        if(resultSet.next()) {

          String salutation = resultSet.getString(1);
          venueContactForename = resultSet.getString(2);
          String surname = resultSet.getString(3);
          venueName = resultSet.getString(4);
          String line1 = resultSet.getString(5);
          String line2 = resultSet.getString(6);
          String line3 = resultSet.getString(7);
          String town = resultSet.getString(8);
          String county = resultSet.getString(9);
          String postcode = resultSet.getString(10);
          String country = resultSet.getString(11);
          venueContactTelephone = resultSet.getString(12);
          venueContactMobile = resultSet.getString(13);
          venueContactJobTitle = resultSet.getString(14);
          venueDirections = resultSet.getString(15);
          
          if(salutation != null) salutation = salutation.trim(); else salutation = "";
          if(venueContactForename != null) venueContactForename = venueContactForename.trim(); else venueContactForename = "";
          if(surname != null) surname = surname.trim(); else surname = "";
          if(venueName != null) venueName = venueName.trim(); else venueName = "";
          if(line1 != null) line1 = line1.trim();
          if(line2 != null) line2 = "<br>"+line2.trim();
          if(line3 != null) line3 = "<br>"+line3.trim();
          if(town != null) town = "<br>"+town.trim();
          if(county != null) county = "<br>"+county.trim();
          if(postcode != null) postcode = "<br>"+postcode.trim();
          if(country != null) country = "<br>"+country.trim();
          if(venueContactTelephone != null) venueContactTelephone = venueContactTelephone.trim(); else venueContactTelephone = "";
          if(venueContactMobile != null) venueContactMobile = venueContactMobile.trim(); else venueContactMobile = "";
          if(venueContactJobTitle != null) venueContactJobTitle = venueContactJobTitle.trim(); else venueContactJobTitle = "";
          if(venueDirections != null) venueDirections = venueDirections.trim(); else venueDirections = "";
          
          venueAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
          venueContact = Params.formatName(salutation, venueContactForename, surname);
          venueContactSalutation = salutation+" "+surname;
        }
        resultSet.close();
      }
      
      // Also runs only without an event. It runs after the contact block, so when both IDs are
      // given, the name, address and directions from venueID replace those from the contact's
      // venue, while the contact fields stay.
      if(eventID == 0 && venueID != 0) {
        
        query = " select tblVenue.Name, "+
                "       tblAddress.Line1, "+
                "       tblAddress.Line2, "+
                "       tblAddress.Line3, "+
                "       tblAddress.Town, "+
                "       tblAddress.County, "+
                "       tblAddress.Postcode, "+
                "       tblAddress.Country, "+
                "\t tblVenue.Directions "+
                " from   tblVenue "+
                "            left join tblAddress on "+
                "    tblVenue.AddressID = tblAddress.ID "+
                " where  tblVenue.ID = "+venueID;

        resultSet = DatabaseManager.executeQuery("db_statement", query);

        if(resultSet.next()) {

          venueName = resultSet.getString(1);
          String line1 = resultSet.getString(2);
          String line2 = resultSet.getString(3);
          String line3 = resultSet.getString(4);
          String town = resultSet.getString(5);
          String county = resultSet.getString(6);
          String postcode = resultSet.getString(7);
          String country = resultSet.getString(8);
          venueDirections = resultSet.getString(9);
          
          if(venueName != null) venueName = venueName.trim(); else venueName = "";
          if(line1 != null) line1 = line1.trim();
          if(line2 != null) line2 = "<br>"+line2.trim();
          if(line3 != null) line3 = "<br>"+line3.trim();
          if(town != null) town = "<br>"+town.trim();
          if(county != null) county = "<br>"+county.trim();
          if(postcode != null) postcode = "<br>"+postcode.trim();
          if(country != null) country = "<br>"+country.trim();
          if(venueDirections != null) venueDirections = venueDirections.trim(); else venueDirections = "";
          
          venueAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
        }
        resultSet.close();
      }
      
      // Uses the same column layout and normalising as the client query, and fills the
      // @MailingContact tags.
      if(mailingListContactID > 0) {
        
        query = " select tblContact.Salutation, "+
                "\t tblContact.Forenames, "+
                "\t tblContact.Surname, "+
                "\t tblContact.CompanyOrganisationName, "+
                "       tblAddress.Line1, "+
                "       tblAddress.Line2, "+
                "       tblAddress.Line3, "+
                "       tblAddress.Town, "+
                "       tblAddress.County, "+
                "       tblAddress.Postcode, "+
                "       tblAddress.Country, "+
                "\t tblContact.PhoneNumber1, "+
                "\t tblContact.MobilePhone "+
                " from   tblContact "+
                "            left join tblAddress on "+
                "    tblContact.AddressID = tblAddress.ID "+
                " where  tblContact.ID = "+mailingListContactID;

        resultSet = DatabaseManager.executeQuery("db_statement", query);

        if(resultSet.next()) {

          String salutation = resultSet.getString(1);
          mailingListContactForename = resultSet.getString(2);
          String surname = resultSet.getString(3);
          mailingListContactCompanyName = resultSet.getString(4);
          String line1 = resultSet.getString(5);
          String line2 = resultSet.getString(6);
          String line3 = resultSet.getString(7);
          String town = resultSet.getString(8);
          String county = resultSet.getString(9);
          String postcode = resultSet.getString(10);
          String country = resultSet.getString(11);
          mailingListContactTelephone = resultSet.getString(12);
          mailingListContactMobile = resultSet.getString(13);
          
          if(salutation != null) salutation = salutation.trim(); else salutation = "";
          if(mailingListContactForename != null) mailingListContactForename = mailingListContactForename.trim(); else mailingListContactForename = "";
          if(surname != null) surname = surname.trim(); else surname = "";
          if(mailingListContactCompanyName != null) mailingListContactCompanyName = mailingListContactCompanyName.trim(); else mailingListContactCompanyName = "";
          if(line1 != null) line1 = line1.trim();
          if(line2 != null) line2 = "<br>"+line2.trim();
          if(line3 != null) line3 = "<br>"+line3.trim();
          if(town != null) town = "<br>"+town.trim();
          if(county != null) county = "<br>"+county.trim();
          if(postcode != null) postcode = "<br>"+postcode.trim();
          if(country != null) country = "<br>"+country.trim();
          if(mailingListContactTelephone != null) mailingListContactTelephone = mailingListContactTelephone.trim(); else mailingListContactTelephone = "";
          if(mailingListContactMobile != null) mailingListContactMobile = mailingListContactMobile.trim(); else mailingListContactMobile = "";
          
          mailingListContactName = Params.formatName(salutation, mailingListContactForename, surname);
          mailingListContactSalutation = salutation+" "+surname;
          mailingListContactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
        }
        resultSet.close();
      }
      
    } 
    catch(SQLException ex) {
      // A failing query ends the method here, so no partly merged letter is returned.
      throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());		
    }
    catch(Exception ex) {
      throw ex;
    }	
    
    // Each call works on the output of the previous one, so text brought in by an earlier value is
    // also searched by the later calls. None of these tags is the start of another tag, so their
    // order does not change how the tags themselves match.
    standardLetterText = StringManager.replaceString(standardLetterText, "@ReferenceNumber", referenceNumber);
    standardLetterText = StringManager.replaceString(standardLetterText, "@Today", today);
    standardLetterText = StringManager.replaceString(standardLetterText, "@EventManager", eventManager);
    standardLetterText = StringManager.replaceString(standardLetterText, "@EventDate", dateOfEvent);
    standardLetterText = StringManager.replaceString(standardLetterText, "@AccessTime", eventAccessTimeOfEvent);
    standardLetterText = StringManager.replaceString(standardLetterText, "@SetByTime", eventSetByTimeOfEvent);
    standardLetterText = StringManager.replaceString(standardLetterText, "@StartTime", eventStartTimeOfEvent);
    standardLetterText = StringManager.replaceString(standardLetterText, "@FinishTime", eventFinishTimeOfEvent);
    standardLetterText = StringManager.replaceString(standardLetterText, "@NumGuests", ""+numberOfGuests);
    standardLetterText = StringManager.replaceString(standardLetterText, "@EventNotes", eventNotes);
    standardLetterText = StringManager.replaceString(standardLetterText, "@Occasion", occasion);
    standardLetterText = StringManager.replaceString(standardLetterText, "@DressCode", dressCode);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ToProvide", toProvide);
    standardLetterText = StringManager.replaceString(standardLetterText, "@Suppliers", suppliers);
    // The amount field's text is used, so the fee appears in Params.amountFormat.
    standardLetterText = StringManager.replaceString(standardLetterText, "@TotalFee", totalFee.getText());
    
    standardLetterText = StringManager.replaceString(standardLetterText, "@ClientName", clientName);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ClientCompanyName", clientCompanyName);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ClientSalutation", clientSalutation);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ClientForename", clientForename);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ClientAddress", clientAddress);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ClientTelephone", clientTelephone);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ClientMobile", clientMobile);
    
    standardLetterText = StringManager.replaceString(standardLetterText, "@VenueName", venueName);
    standardLetterText = StringManager.replaceString(standardLetterText, "@VenueAddress", venueAddress);
    standardLetterText = StringManager.replaceString(standardLetterText, "@VenueContact", venueContact);
    // These @Contact tags carry the venue contact's values.
    standardLetterText = StringManager.replaceString(standardLetterText, "@ContactSalutation", venueContactSalutation);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ContactForename", venueContactForename);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ContactTelephone", venueContactTelephone);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ContactMobile", venueContactMobile);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ContactJobTitle", venueContactJobTitle);
    standardLetterText = StringManager.replaceString(standardLetterText, "@VenueRooms", venueRooms);
    standardLetterText = StringManager.replaceString(standardLetterText, "@VenueDirections", venueDirections);
    
    standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierName", supplierName);
    standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierCompanyName", supplierCompanyName);
    standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierSalutation", supplierSalutation);
    standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierForename", supplierForename);
    standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierAddress", supplierAddress);
    standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierTelephone", supplierTelephone);
    standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierMobile", supplierMobile);
    // Stays at the amount field's starting value unless the single-supplier item loop ran.
    standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierFee", supplierFee.getText());
    
    standardLetterText = StringManager.replaceString(standardLetterText, "@MailingContactName", mailingListContactName);
    standardLetterText = StringManager.replaceString(standardLetterText, "@MailingContactCompanyName", mailingListContactCompanyName);
    standardLetterText = StringManager.replaceString(standardLetterText, "@MailingContactSalutation", mailingListContactSalutation);
    standardLetterText = StringManager.replaceString(standardLetterText, "@MailingContactForename", mailingListContactForename);
    standardLetterText = StringManager.replaceString(standardLetterText, "@MailingContactAddress", mailingListContactAddress);
    standardLetterText = StringManager.replaceString(standardLetterText, "@MailingContactTelephone", mailingListContactTelephone);
    standardLetterText = StringManager.replaceString(standardLetterText, "@MailingContactMobile", mailingListContactMobile);
    
    // Any tag not listed above stays in the text exactly as typed.
    return standardLetterText;
  }
}
