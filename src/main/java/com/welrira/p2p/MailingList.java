/*
 * A Swing panel for editing one mailing list record: a name field, previous and next buttons,
 * email and CSV export actions, and an embedded MailingListContact panel holding the list's
 * members. mailingListID is the shared key. find loads the name and contacts by it, and save
 * either inserts a row under a fresh ID from IDGenerator or updates the existing row, then saves
 * the contacts under that ID. The navigation, email and export handlers all call save first, so
 * they only go ahead once checkMand accepts the name. foundMailingList records whether a stored
 * row backs the panel, and modified uses it to decide what to compare against.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

class MailingList extends javax.swing.JPanel
{

/**
 * The only use of parent shown here is reflective: it must have public no-argument previousRecord
 * and nextRecord methods.
 */
private Object                        parent = null;
private JFrame                        parentFrame = null;
/**
 * Zero after clear. save probes for a row with this ID and, finding none, replaces it with a newly
 * generated one.
 */
private long                          mailingListID = 0;
private TextField                     name = new TextField(35);
/**
 * Owns the member rows. It is built in the constructor with this panel as its owner.
 */
private MailingListContact            contacts = null;
private JButton                       previous = new JButton(Images.upIcon);
private JButton                       next = new JButton(Images.downIcon);
private JButton                       email = new JButton("Email");
private JButton                       exportToCSV = new JButton("Export");
/**
 * True only after find located a row or save wrote one. clear and a failed find reset it.
 */
private boolean                       foundMailingList = false;
private String                        helpPage = "MailingLists.html";
private String                        helpPageLink = "MailingListDetails.html";


/**
 * contacts must be created before setupPanel, because setupContactsPanel places it in the layout.
 */
MailingList(Object parent,JFrame parentFrame){
	this.parent = parent;
	this.parentFrame = parentFrame;
  contacts = new MailingListContact(this,this.parentFrame);
  setupPanel();
}//MailingList


private void setupPanel(){

  // setup previous button
  previous.setPreferredSize(new Dimension(22,22));
  previous.setMaximumSize(new Dimension(22,22));
  previous.setToolTipText("Previous record");
  // Saving first means a failed save, such as an empty name, stops the move and shows the error
  // message instead.
  previous.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent ae){
    try{
      save();
      previousRecord();
    }catch(Exception ex){
      JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }//try
	}
  });

  // setup next button
  next.setPreferredSize(new Dimension(22,22));
  next.setMaximumSize(new Dimension(22,22));
  next.setToolTipText("Next record");
  next.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent ae){
    try{
      save();
      nextRecord();
    }catch(Exception ex){
      JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }//try
	}
  });

  // name
	javax.swing.JPanel namePanel = new javax.swing.JPanel();
	namePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
  namePanel.add(name);
  namePanel.add(new JLabel("     "));
  namePanel.add(previous);
  namePanel.add(next);
    
	javax.swing.JPanel labelsPanel = new javax.swing.JPanel();
	// A GridLayout with zero columns gives one row with as many columns as there are components.
	labelsPanel.setLayout(new GridLayout(1,0,0,8));
  labelsPanel.add(new JLabel("Name: "));
    
	javax.swing.JPanel fieldsPanel = new javax.swing.JPanel();
	fieldsPanel.setLayout(new GridLayout(1,0,0,2));
  fieldsPanel.add(namePanel);
  fieldsPanel.setBorder(new EmptyBorder(0,5,0,0));
    
	javax.swing.JPanel panel = new javax.swing.JPanel();
	panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	panel.add(labelsPanel);
	panel.add(fieldsPanel);
  // The email and export buttons sit on the same row, to the right of the name and navigation
  // buttons.
  panel.add(setupContactPanel());
	panel.setBorder(new EmptyBorder(0,10,0,0));

	javax.swing.JPanel topPanel = new javax.swing.JPanel();
	topPanel.setLayout(new BorderLayout(0,3));
	topPanel.add(panel,BorderLayout.NORTH);
	topPanel.setBorder(new EmptyBorder(5,5,5,5));

  setLayout(new BorderLayout(0,3));
  add(topPanel,BorderLayout.NORTH);
  add(setupContactsPanel(),BorderLayout.CENTER);
  setBorder(new EmptyBorder(5,5,5,5));

}//setupPanel


private javax.swing.JPanel setupContactPanel(){
  
  email.setPreferredSize(new Dimension(70,21));
  email.setToolTipText("Email the mailing list contacts");
	email.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
      try{
          save();
          email();
      }catch(Exception ex){
          JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }//try
	}
  });
  
  exportToCSV.setPreferredSize(new Dimension(80,22));
  exportToCSV.setToolTipText("Export the mailing list contacts to CSV");
	exportToCSV.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent ae){
      try{
          save();
          // Unlike the other handlers, this one commits the "db" connection after saving, so the
          // list and contacts just written are committed before the export begins.
          DatabaseManager.commit("db");
          exportToCSV();
      }catch(Exception ex){
          JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }//try
	}
  });
  
	javax.swing.JPanel contactPanel = new javax.swing.JPanel();
	contactPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
	contactPanel.add(email);
	contactPanel.add(exportToCSV);
	return contactPanel;
  
}


private javax.swing.JPanel setupContactsPanel(){

  // setup add button
  JButton addButton = new JButton(Images.addIcon);
  addButton.setMaximumSize(new Dimension(22,22));
  addButton.setPreferredSize(new Dimension(22,22));
  addButton.setToolTipText("Add record");
  addButton.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      // Adding a member does not save first. The new row is written with the rest of the contacts
      // on the next save.
      contacts.add();
    }
  });
  
  // setup delete button
  JButton deleteButton = new JButton(Images.deleteIcon);
  deleteButton.setMaximumSize(new Dimension(22,22));
  deleteButton.setPreferredSize(new Dimension(22,22));
  deleteButton.setToolTipText("Delete record");
  deleteButton.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      try{
        contacts.delete();
      }catch(Exception ex){
        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }//try
    }
  });
  
  javax.swing.JPanel buttonPanel = new javax.swing.JPanel();
  buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
  buttonPanel.add(addButton);
  buttonPanel.add(deleteButton);
  
  javax.swing.JPanel contactsPanel = new javax.swing.JPanel();
  contactsPanel.setLayout(new BorderLayout(0,5));
  contactsPanel.add(buttonPanel,BorderLayout.NORTH);
  contactsPanel.add(contacts,BorderLayout.CENTER);
  contactsPanel.setBorder(new EmptyBorder(5,5,5,5));
  
  return contactsPanel;
    
}


/**
 * Null parameter types and arguments make a no-argument lookup and call. getMethod finds only
 * public methods. Each reflective exception is rethrown to the button handler, which shows its
 * message.
 */
private void previousRecord() throws Exception{
  try{
    Class[] parameterTypes = null;
    Object[] arguments = null;
    Method previousRecordMethod = parent.getClass().getMethod("previousRecord",parameterTypes);
    previousRecordMethod.invoke(parent,arguments);
  }catch(NoSuchMethodException e){
    throw e;
  }catch(IllegalAccessException e){
    throw e;
  }catch(InvocationTargetException e){
    throw e;
  }//try
}//previousRecord


private void nextRecord() throws Exception{
  try{
    Class[] parameterTypes = null;
    Object[] arguments = null;
    Method nextRecordMethod = parent.getClass().getMethod("nextRecord",parameterTypes);
    nextRecordMethod.invoke(parent,arguments);
  }catch(NoSuchMethodException e){
    throw e;
  }catch(IllegalAccessException e){
    throw e;
  }catch(InvocationTargetException e){
    throw e;
  }//try
}//nextRecord


private void email() throws Exception{

  // collect the subscribed contacts that have an email address
	Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
	// The membership table is left-joined to contacts, keeping only this list's rows with
	// UnSubscribed 'F', ordered by surname. If a contact row is missing, getLong and getByte
	// return 0 and the strings come back null.
	String				               query = " select tblContact.ID,"+
                                        "        tblContact.ContactType,"+
                                        "        tblContact.Salutation,"+
                                        "\t tblContact.Forenames,"+
                                        "\t tblContact.Surname,"+
                                        "\t tblContact.CompanyOrganisationName,"+
                                        "\t tblContact.EmailAddress1"+
																				" from   tblContactMailingList"+
																				" left join tblContact on"+
																				"     tblContact.ID = tblContactMailingList.ContactID"+
                               	" where  tblContactMailingList.MailingListID = " + mailingListID +
																				" and    tblContactMailingList.UnSubscribed = 'F'"+
																				" order by tblContact.Surname";
	try {
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
		while(resultSet.next()) {
  
      long                          contactID = resultSet.getLong(1);
			byte                          contactType = resultSet.getByte(2);
			String                        salutation = resultSet.getString(3);
      String                        forenames = resultSet.getString(4);
      String                        surname = resultSet.getString(5);
      String                        companyOrganisationName = resultSet.getString(6);
      String                        emailAddress = resultSet.getString(7);

  	  // Each null text column becomes "" and the others are trimmed, so formatName and the checks
  	  // below never see null.
  	  if(salutation != null)
		     salutation = salutation.trim();
      else
	       salutation = "";
      if(forenames != null)
		     forenames = forenames.trim();
      else
	       forenames = "";
		  if(surname != null)
		     surname = surname.trim();
      else
	       surname = "";
		  if(companyOrganisationName != null)
		     companyOrganisationName = companyOrganisationName.trim();
      else
	       companyOrganisationName = "";
      // An address of spaces passes the first test and trims to "", so the check further down
      // drops that contact.
      if(emailAddress != null && !emailAddress.equals(""))
			   emailAddress = emailAddress.trim();
      else
				 emailAddress = "";

			String                      contactName = Params.formatName(salutation,
                                                                    forenames,
                                                                    surname);

      // eventID stays 0 for every row. At most one of the three contact IDs is set, chosen by
      // contactType. Any other type leaves all of them 0.
      long                        eventID = 0;
			long												clientID = 0;
			long												supplierID = 0;
			long												venueContactID = 0;
			long						            venueID = 0;
      // contact types: 1 = client, 2 = venue contact, 3 = supplier
      if(contactType == 1)
        clientID = contactID;
      if(contactType == 3)
        supplierID = contactID;
      if(contactType == 2){
  	      venueContactID = contactID;
        // get the Venue ID
        String            query2 = " select VenueID"+
                                   " from   tblVenueContact"+
                                   " where  ContactID = " + contactID;
        // A second named statement keeps this lookup apart from the one whose result set the loop
        // is still reading. Only the first VenueID returned is used, and 0 stays if there is none.
        ResultSet         resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
        if(resultSet2.next())
          venueID = resultSet2.getLong(1);
        resultSet2.close();
      }//if

			// Each entry holds seven elements, in this order: eventID, clientID, supplierID,
			// venueContactID, venueID, the name and address joined by a newline, and contactType.
			if(emailAddress != null && !emailAddress.equals("")){
			  Vector<Object>					contactDetail = new Vector<Object>();
			  contactDetail.addElement(eventID);
			  contactDetail.addElement(clientID);
			  contactDetail.addElement(supplierID);
			  contactDetail.addElement(venueContactID);
			  contactDetail.addElement(venueID);
			  contactDetail.addElement(contactName + "\n" + emailAddress);
			  contactDetail.addElement(contactType);
			  contactDetails.addElement(contactDetail);
      }//if        
    }//while
    resultSet.close();
  }catch(java.sql.SQLException ex){
    // SQL errors are rewrapped with their SQL state and vendor code appended, and anything else is
    // rethrown unchanged. find, save and the probe in save follow the same pattern.
    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
  }catch(Exception ex){
    throw ex;
  }//try

  // all in order here, so display Mailshot dialog
	new Mailshot(this,
               (byte)0,
               (byte)3,
               contactDetails);
  
}//email


/**
 * Cancelling the chooser does nothing. On approval, the selected file and the current
 * mailingListID are handed to the exporter.
 */
private void exportToCSV(){

  // select a filename
  JFileChooser 	fc = new JFileChooser();
  fc.setDialogTitle("Choose An Export File");
  fc.setApproveButtonMnemonic('O');
  fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
  fc.setMultiSelectionEnabled(false);
  if(fc.showDialog(parentFrame,"Ok") == JFileChooser.APPROVE_OPTION)
      new ExportMailingListContactsToCSV(parentFrame,mailingListID,fc.getSelectedFile());

}//exportToCSV


public void setUpdateable(boolean updateable){
	name.setEditable(updateable);
  // A read-only field is forced to a white background, so a locked record still shows a white name
  // field.
  if(!updateable){
    name.setBackground(Color.WHITE);
  }//if
}//setUpdateable


/**
 * Only an exactly empty field is rejected, so a name made only of spaces passes. Focus moves to
 * the field before throwing, so the user lands where the fix is needed.
 */
public void checkMand() throws Exception{
	if(name.getText().equals("")){
      name.requestFocus();
      throw new Exception("Enter a name");
	}//if
}//checkMand


/**
 * The contacts panel is initialised before clear, which then empties it, disables navigation and
 * resets the ID to 0.
 */
public void init(){
  contacts.init();
	clear();
  name.requestFocus();
}//init


public void clear(){
  mailingListID = 0;
  name.setText("");
  contacts.clear();
	previous.setEnabled(false);
	next.setEnabled(false);
	foundMailingList = false;
  name.requestFocus();
}//clear


/**
 * The caller decides from its own record position whether previous and next are enabled. After
 * that, the lookup runs on the new ID.
 */
public void find(long mailingListID,boolean enablePrevious,boolean enableNext)
throws Exception{
  this.mailingListID = mailingListID;
	previous.setEnabled(enablePrevious);
	next.setEnabled(enableNext);
  find();
}//find


public void find() throws Exception{

  // If no row matches, only this flag changes: the name field and contacts keep whatever they held
  // before.
  foundMailingList = false;

  // get the mailing list
	String			    query = " select Name"+
                            " from\t tblMailingList"+
                            " where\t ID = " + mailingListID;
  try{
    ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
    if(resultSet.next()){
      name.setText(resultSet.getString(1));
			// The value is trimmed only when the field is non-empty.
			if(!name.getText().equals(""))
			  name.setText(name.getText().trim());
			foundMailingList = true;
    }//if
    resultSet.close();
  }catch(java.sql.SQLException ex){
    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
  }catch(Exception ex){
    throw ex;
  }//try

  // find the contacts
	if(foundMailingList)
    contacts.find(mailingListID);

	// all ok
  name.requestFocus();

}//find


/**
 * Returns the ID the record was saved under. For a new record this is the freshly generated one,
 * so the caller can track it.
 */
public long save() throws Exception{

	boolean                     insert = true;

  // check mandatory data
  try{
    checkMand();
  }catch(Exception me){
    throw me;
  }//try

  // determine if it's an insert or edit
  String		  select = "select 0 from tblMailingList where ID = " + mailingListID;
	try{
    ResultSet resultSet = DatabaseManager.executeQuery("db_statement",select);
    if(resultSet.next()){
	    insert = false;
	  }//if
    resultSet.close();
  }catch(java.sql.SQLException ex){
    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
  }catch(Exception ex){
    throw ex;
  }//try

	// quote the name for SQL
  String		  name = null;
  // checkMand has already rejected an empty field, so this branch always runs here. The text is
  // escaped by StringManager.SQLStringFormat and wrapped in single quotes.
  if(!this.name.getText().equals(""))
    name = "'" + StringManager.SQLStringFormat(this.name.getText()) + "'";

	// create the statement
	String			saveStatement = "";
	if(insert){
    try{
      // A fresh ID replaces the current one. For example, a cleared panel at 0 gets the next ID
      // for tblMailingList before the insert.
      mailingListID = IDGenerator.getID("tblMailingList","ID");
    }catch(Exception ex){
      throw ex;
    }//try    
    saveStatement = " insert into tblMailingList"+
	                  "   (ID,"+
	                  "    Name)"+
	                  " values ("+
                    mailingListID + "," +
                    name + ")";
  }else{
    saveStatement = " update tblMailingList"+
                    " set"+
	                  "    Name = " + name +
	                  " where  ID = " + mailingListID;
  }//if
				
	// execute the statement
  try{
    DatabaseManager.executeUpdate("db_statement",saveStatement);
    // Contacts are saved after the list row, under the final ID, so a new list's members receive
    // the generated key.
    contacts.save(mailingListID);
  }catch(java.sql.SQLException ex){
    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
  }catch(Exception ex){
    throw ex;
  }//try

	foundMailingList = true;

	return mailingListID;

}//save


/**
 * The stored name is reread from the database, not cached. If the query fails, the panel reports
 * itself as unmodified.
 */
public boolean modified(){

  // modified flag
  boolean                     modifiedFlag = false;

  String                      name = "";
  
	// Without a backing row, the stored name stays "". Typing "Members" into a cleared panel
	// therefore counts as a change, while a blank field does not.
	if(foundMailingList){

    // check the details
    String			query = " select Name"+
                        " from   tblMailingList"+
                        " where  ID = " + mailingListID;
    try{
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
      if(resultSet.next()){
	      name = resultSet.getString(1);
  	    if(name != null)
          name = name.trim();
	      else
          name = "";
      }//if
		  resultSet.close();			
   }catch(Exception ex){
     return false;
    }//try
  }//if

	// The field is trimmed before comparing, so trailing spaces typed after the stored name do not
	// count as an edit.
	if(!name.equals(this.name.getText().trim()))
	  modifiedFlag = true;

  // contacts
  if(contacts.modified())
    modifiedFlag = true;
  
	return modifiedFlag;
		    
}//modified

	
/**
 * Key listeners go to the name field and the contacts panel instead of this container, so
 * keystrokes in either reach the caller.
 */
public void addKeyListener(KeyListener l){
  name.addKeyListener(l);
  contacts.addKeyListener(l);
}//addKeyListener


/**
 * Once a child dialog closes, focus returns to the name field through the override below.
 */
public void dialogClosed(){
  requestFocus();
}//dialogClosed


/**
 * Mailshot calls this once its mails are sent; nothing on the list changes with them.
 */
public void refreshRows(){
}//refreshRows


/**
 * Focus requests on the panel are redirected to the name field.
 */
public void requestFocus(){
	name.requestFocus();
}//requestFocus
  

/**
 * Overrides the component name with the mailing list's name text as currently typed, not saved.
 */
public String getName(){
 	return name.getText();
}//getName


}//MailingList
