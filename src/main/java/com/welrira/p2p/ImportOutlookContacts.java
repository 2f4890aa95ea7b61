/*
 * Shows a dialog that lets the user pick an Outlook folder, starting with the default Contacts
 * folder, and copies each contact item in it into the tblAddress and tblContact tables. The
 * constructor builds the layout, selects the default folder through the shared
 * Params.outlookApplication handle and then shows the dialog. Pressing Ok runs okayAction, which
 * walks the folder's items, reads each contact's fields and hands them to loadContact. loadContact
 * tidies and normalises the values and writes at most one address row and one contact row per
 * item. okayAction commits once after the last item, or asks for a rollback on the first failure.
 */
package com.welrira.p2p;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.contact.OutlookContact;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemsIterator;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ImportOutlookContacts {
  private EscapeDialog	      dialog;
  private JButton	      okay=new JButton("Ok");
  /**
   * Folder the import reads from. init sets it to the default contacts folder, and the chooser
   * replaces it only when it returns a non-null folder.
   */
  private OutlookFolder	      outlookFolder=null;
  /**
   * Display only; the chooser sets it at the same time as outlookFolder, so the shown name and the
   * folder stay in step.
   */
  private JTextField          outlookFolderName=new JTextField(15);
  private JButton	      chooseFolder=new JButton("Choose");
  private LightDateField      today=new LightDateField();

  /**
   * Order matters: createDialog must build the dialog and its widgets before init fills in the
   * folder name, and setVisible comes last so the dialog first appears already populated.
   */
  public ImportOutlookContacts() 
  {
    createDialog();
    init();
    dialog.setVisible(true);
  }

  private void createDialog()
  {
    // Params.frame owns the dialog and also parents every error box shown here; the title reuses
    // the licensed application title kept in Params.
    dialog =new EscapeDialog(Params.frame, Params.licensedApplicationTitle + " - Import Suppliers From Outlook", true);

    okay.setMnemonic('O');
    // Any exception from okayAction, including one rethrown after the rollback, ends up here as an
    // error box; the dialog is not disposed on that path, so the user can retry or choose another
    // folder.
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          okayAction();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);	
        }
      }
    });

    outlookFolderName.setEditable(false);

    // Preferred and maximum sizes are both fixed so the left-aligned flow row keeps the button at
    // 80 by 22 pixels.
    chooseFolder.setPreferredSize(new Dimension(80, 22));
    chooseFolder.setMaximumSize(  new Dimension(80, 22));
   
    chooseFolder.setToolTipText("Choose an Outlook folder");
    chooseFolder.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent ae)
      {
	try
	{
  	  // Outlook is connected lazily and the handle is kept in Params, so init, this chooser and
  	  // any other code reading Params.outlookApplication share one instance.
  	  if (Params.outlookApplication == null)
  	    Params.outlookApplication = new Outlook();
	  // Cancel returns null and keeps the folder chosen before.
	  OutlookFolder chosenFolder = FolderChooser.open(Params.frame, Params.outlookApplication.getFolders());
	  if (chosenFolder != null)
	  {
	    outlookFolder = chosenFolder;
	    outlookFolderName.setText(outlookFolder.getName());
	  }
	}
        catch(ComponentObjectModelException ex)
        {
          // COM failures also report their HRESULT code, which the plain message does not include.
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " HResult: " + ex.getHResult(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        catch(Exception ex)
        {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JPanel labelsPanel=new JPanel();
    // GridLayout(1, 0) gives one row with a column per component; with a single row the vertical
    // gap has no effect.
    labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
    labelsPanel.add(new JLabel("Folder: "));

    JPanel fieldsPanel=new JPanel();
    fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
    JPanel folderPanel=new JPanel();
    folderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    folderPanel.add(outlookFolderName);
    folderPanel.add(new JLabel("  "));
    folderPanel.add(chooseFolder);
    fieldsPanel.add(folderPanel);

    JPanel buttonPanel=new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    // NORTH keeps the Ok button at its natural height at the top of the east side instead of
    // stretching it to the dialog's full height.
    buttonPanel.add(okay, BorderLayout.NORTH);
    buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    JPanel dialogPanel = new JPanel();
    dialogPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    dialogPanel.add(labelsPanel);
    dialogPanel.add(fieldsPanel);
    dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    dialog.getContentPane().setLayout(new BorderLayout());
    dialog.getContentPane().add( dialogPanel, BorderLayout.CENTER);
    dialog.getContentPane().add( buttonPanel, BorderLayout.EAST  );

    // pack must run before getSize below, otherwise the size would still be zero and the position
    // would not be centred.
    dialog.pack();

    // Position the dialog in the centre of the screen.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();
    // Make absolutely certain that it will all fit on the screen !
    if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height/2;
    if (dialogSize.width  > screenSize.width ) dialogSize.width  = screenSize.width;
    dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2 + 30);
  }
	
  /**
   * Selects Outlook's default contacts folder as the starting choice. A COM or other failure only
   * shows an error box; outlookFolder and the name field then keep their earlier values and setup
   * carries on with the date field.
   */
  private void init()
  {
    try
    {
      if (Params.outlookApplication == null)
        Params.outlookApplication = new Outlook();
      outlookFolder = Params.outlookApplication.getDefaultFolder(FolderType.CONTACTS);
      outlookFolderName.setText(outlookFolder.getName());
    }
    catch(ComponentObjectModelException ex)
    {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " HResult: " + ex.getHResult(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    catch(Exception ex)
    {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    try
    {
      // Any exception from setDate is swallowed, so a date problem cannot stop the dialog from
      // opening.
      today.setDate(Params.getCurrentDate());
    }
    catch(Exception DateException)
    {
    }
  }

  /**
   * Loads every contact item in the chosen folder and commits on "db" once, after the last item.
   * Any exception restores the cursors, attempts a rollback whose own failure is ignored, and
   * rethrows to the Ok listener. On success the cursors are restored before the count is shown,
   * and the dialog is then disposed.
   */
  private void okayAction() throws Exception
  {
    // Both cursors must be reset on every exit, which is why the catch block and the success path
    // each restore them.
    dialog.setCursor(   Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    okay.setCursor(     Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // Counts only items that passed the contact check and loaded without an exception; any
    // exception leaves the loop, so a shown total always equals the number of contact items in the
    // folder.
    int			contactsCreated = 0;

    try
    {
      ItemsIterator iterator = outlookFolder.getItems().iterator();

      OutlookItem item;
      // Iterate through each of the items
      while (iterator.hasNext())
      {
        // Null items and items whose type is not a contact are skipped and not counted.
        item = iterator.nextItem();

        // Check if the current Outlook item is a Contact
        if (item != null && item.getType().isContact())
        { 
          // Retrieve the contact instance wrapper from the iterated item
          OutlookContact contact = (OutlookContact) item;
	  
	  // Each Outlook value is passed on as read, nulls included; all cleaning and quoting happen
	  // in loadContact.
	  String companyOrganisationName       = contact.getCompanyName();
	  String department                    = contact.getDepartment();
	  String jobTitle                      = contact.getJobTitle();
	  String salutation                    = contact.getTitle();
	  String forenames                     = contact.getFirstName();
	  String surname                       = contact.getLastName();

	  String businessAddressLine1          = contact.getBusinessAddressStreet();
	  String businessAddressLine2          = null;
	  String businessAddressLine3          = null;
	  String businessAddressTown           = contact.getBusinessAddressCity();
	  String businessAddressCounty         = contact.getBusinessAddressState();
	  String businessAddressPostcode       = contact.getBusinessAddressPostalCode();
	  String businessAddressCountry        = contact.getBusinessAddressCountry();

	  String homeAddressLine1              = contact.getHomeAddressStreet();
	  String homeAddressLine2              = null;
	  String homeAddressLine3              = null;
	  String homeAddressTown               = contact.getHomeAddressCity();
	  String homeAddressCounty             = contact.getHomeAddressState();
	  String homeAddressPostcode           = contact.getHomeAddressPostalCode();
	  String homeAddressCountry            = contact.getHomeAddressCountry();

	  String businessPhoneNumber1          = contact.getBusinessTelephoneNumber();
	  String businessPhoneNumber2          = contact.getBusiness2TelephoneNumber();
	  String businessFaxNumber             = contact.getBusinessFaxNumber();
	  String homePhoneNumber               = contact.getHomeTelephoneNumber();
	  String mobileNumber                  = contact.getMobileTelephoneNumber();
	  String businessEmailAddress1         = contact.getEmail1Address();
	  String businessEmailAddress2         = contact.getEmail2Address();
	  // The third Outlook email address is treated as the home address.
	  String homeEmailAddress              = contact.getEmail3Address();
	  String businessWebsiteURL            = contact.getWebPage();
	  String contactNotes                  = contact.getBody();

          // Argument order must match loadContact's parameter list exactly; every parameter is a
          // String, so two swapped arguments would still compile.
          loadContact(
            companyOrganisationName    ,
            salutation                 ,
            forenames                  ,
            surname                    ,
            jobTitle                   ,
	    department                 ,
            businessAddressLine1       ,
            businessAddressLine2       ,
            businessAddressLine3       ,
            businessAddressTown        ,
            businessAddressCounty      ,
            businessAddressPostcode    ,	
            businessAddressCountry     ,
            businessPhoneNumber1       ,
            businessPhoneNumber2       ,	
            businessFaxNumber          ,
            businessEmailAddress1      ,
            businessEmailAddress2      ,
            businessWebsiteURL         ,
            homeAddressLine1           ,
            homeAddressLine2           ,
            homeAddressLine3           ,
            homeAddressTown            ,
            homeAddressCounty          ,
            homeAddressPostcode        ,
            homeAddressCountry         ,
            homePhoneNumber            ,
            mobileNumber               ,
            homeEmailAddress           ,
            contactNotes    
	    );

          ++contactsCreated;
        }
      }

      // Reached only when every item loaded, so the single commit covers all rows inserted during
      // this import.
      DatabaseManager.commit("db");
    }
    catch(Exception Ex)
    {
      dialog.setCursor(    Cursor.getDefaultCursor());
      okay.setCursor(      Cursor.getDefaultCursor());

      try
      {
        // A failing rollback is swallowed so that the exception rethrown below is the original
        // import error.
        DatabaseManager.rollback("db");
      }
      catch(Exception Ex1) {}
      throw Ex;
    }

    dialog.setCursor(    Cursor.getDefaultCursor());
    okay.setCursor(      Cursor.getDefaultCursor());

    JOptionPane.showMessageDialog(dialog, contactsCreated + " suppliers imported", "Import Suppliers From Outlook", JOptionPane.INFORMATION_MESSAGE);

    dialog.dispose();
  }

  /**
   * Normalises one contact's values and inserts them. In order it shifts missing address lines up,
   * maps salutations and country names onto the application's own lists, splits a US state code
   * off the postcode, picks one value per phone and email slot, and turns each non-null value into
   * a quoted SQL literal. It then writes a business address if any business field is set,
   * otherwise a home address if any home field is set, and finally the contact row. Each
   * SQLException is rethrown as a plain Exception that carries its SQL state and error code.
   */
  private void loadContact(
    String companyOrganisationName,
    String salutation,
    String forenames,
    String surname,
    String jobTitle,
    String department,
    String businessAddressLine1,
    String businessAddressLine2,
    String businessAddressLine3,
    String businessAddressTown,
    String businessAddressCounty,
    String businessAddressPostcode,	
    String businessAddressCountry,
    String businessPhoneNumber1,
    String businessPhoneNumber2,	
    String businessFaxNumber,
    String businessEmailAddress1,
    String businessEmailAddress2,
    String businessWebsiteURL,
    String homeAddressLine1,
    String homeAddressLine2,
    String homeAddressLine3,
    String homeAddressTown,
    String homeAddressCounty,
    String homeAddressPostcode,
    String homeAddressCountry,
    String homePhoneNumber,
    String mobileNumber,
    String homeEmailAddress,
    String contactNotes    
    ) throws Exception
  {
    String query="";
    String saveStatement="";
    // Stays 0 when neither address has any field, and that 0 is then written as the contact's
    // AddressID.
    long   addressID=0;
    long   contactID=0;
    
    if (businessAddressLine1 == null)
    {
      if (businessAddressLine2 != null)
      {
        businessAddressLine1 = businessAddressLine2;
        businessAddressLine2 = null;
        if (businessAddressLine3 != null)
        {
          businessAddressLine2 = businessAddressLine3;
          businessAddressLine3 = null;
        }
      }
      else if (businessAddressLine3 != null)
      {
        businessAddressLine1 = businessAddressLine3;
        businessAddressLine3 = null;
      }
    }
    
    // Same shifting as for the business lines.
    if (homeAddressLine1 == null)
    {
      if (homeAddressLine2 != null)
      {
        homeAddressLine1 = homeAddressLine2;
        homeAddressLine2 = null;
        if (homeAddressLine3 != null)
        {
          homeAddressLine2 = homeAddressLine3;
          homeAddressLine3 = null;
        }
      }
      else if (homeAddressLine3 != null)
      {
        homeAddressLine1 = homeAddressLine3;
        homeAddressLine3 = null;
      }
    }
    
    // The mapping is a chain of ifs, so a rewritten value is tested again by later checks; each
    // rewrite yields a form that later checks leave as it is, e.g. "mr." becomes "Mr". The result
    // is then matched case-insensitively against Contact.salutations and takes the list's own
    // spelling, or becomes null when absent, so only listed salutations reach the database.
    if (salutation != null)
    {
      if (salutation.equalsIgnoreCase("MR"))      salutation = "Mr";
      if (salutation.equalsIgnoreCase("MR."))     salutation = "Mr";
      if (salutation.equalsIgnoreCase("MRS"))     salutation = "Mrs";
      if (salutation.equalsIgnoreCase("MRS."))    salutation = "Mrs";
      if (salutation.equalsIgnoreCase("MISS"))    salutation = "Miss";
      if (salutation.equalsIgnoreCase("MISS."))   salutation = "Miss";
      if (salutation.equalsIgnoreCase("MS"))      salutation = "Ms";
      if (salutation.equalsIgnoreCase("MS."))     salutation = "Ms";
      if (salutation.equalsIgnoreCase("DR"))      salutation = "Dr";
      if (salutation.equalsIgnoreCase("DR."))     salutation = "Dr";
      if (salutation.equalsIgnoreCase("SIR"))     salutation = "Sir";
      if (salutation.equalsIgnoreCase("SIR."))    salutation = "Sir";
      if (salutation.equalsIgnoreCase("PROFESSOR")) salutation = "Prof.";
      if (salutation.equalsIgnoreCase("PROF"))    salutation = "Prof.";
      if (salutation.equalsIgnoreCase("PROF."))   salutation = "Prof.";
	
      boolean salutationMatched = false;
      for (int i=0; i<Contact.salutations.length; ++i)
      {
	if (salutation.equalsIgnoreCase(Contact.salutations[i]))	{salutation = Contact.salutations[i]; salutationMatched = true; break;}
      }
      if (!salutationMatched) salutation = null;
    }
    
    // Common short forms are mapped to full names first; then the value must appear in
    // AddressDetails.countries, compared case-insensitively, or it is set to null. Example: "u.s."
    // becomes "United States of America". The state-code step below uses equals, so it runs only
    // when the list spells that name exactly this way.
    if (businessAddressCountry != null)
    {
      if (businessAddressCountry.equalsIgnoreCase("USA"))      	  businessAddressCountry = "United States of America";
      if (businessAddressCountry.equalsIgnoreCase("U.S.A."))      businessAddressCountry = "United States of America";
      if (businessAddressCountry.equalsIgnoreCase("US"))          businessAddressCountry = "United States of America";
      if (businessAddressCountry.equalsIgnoreCase("U.S."))        businessAddressCountry = "United States of America";
      if (businessAddressCountry.equalsIgnoreCase("United States"))          businessAddressCountry = "United States of America";
      if (businessAddressCountry.equalsIgnoreCase("United States Of America"))          businessAddressCountry = "United States of America";
      if (businessAddressCountry.equalsIgnoreCase("UK"))          businessAddressCountry = "United Kingdom";
      if (businessAddressCountry.equalsIgnoreCase("U.K."))        businessAddressCountry = "United Kingdom";
	
      boolean countryMatched = false;
      for (int i=0; i<AddressDetails.countries.length; ++i)
      {
	if (businessAddressCountry.equalsIgnoreCase(AddressDetails.countries[i]))	{businessAddressCountry = AddressDetails.countries[i]; countryMatched = true; break;}
      }
      if (!countryMatched) businessAddressCountry = null;
    }
    
    // Same mapping and list check for the home country.
    if (homeAddressCountry != null)
    {
      if (homeAddressCountry.equalsIgnoreCase("USA"))      	  homeAddressCountry = "United States of America";
      if (homeAddressCountry.equalsIgnoreCase("U.S.A."))      homeAddressCountry = "United States of America";
      if (homeAddressCountry.equalsIgnoreCase("US"))          homeAddressCountry = "United States of America";
      if (homeAddressCountry.equalsIgnoreCase("U.S."))        homeAddressCountry = "United States of America";
      if (homeAddressCountry.equalsIgnoreCase("United States"))          homeAddressCountry = "United States of America";
      if (homeAddressCountry.equalsIgnoreCase("United States Of America"))          homeAddressCountry = "United States of America";
      if (homeAddressCountry.equalsIgnoreCase("UK"))          homeAddressCountry = "United Kingdom";
      if (homeAddressCountry.equalsIgnoreCase("U.K."))        homeAddressCountry = "United Kingdom";
	
      boolean countryMatched = false;
      for (int i=0; i<AddressDetails.countries.length; ++i)
      {
	if (homeAddressCountry.equalsIgnoreCase(AddressDetails.countries[i]))	{homeAddressCountry = AddressDetails.countries[i]; countryMatched = true; break;}
      }
      if (!countryMatched) homeAddressCountry = null;
    }
    
    // When a US address has no state, a leading state code is split off the postcode. Example: "NY
    // 10001" with "NY" in AddressDetails.USStateCodes gives county "NY" and postcode "10001".
    // startsWith is case-sensitive, the first matching code in array order wins, and a postcode
    // with no code prefix is left unchanged.
    if (businessAddressCounty == null && businessAddressCountry != null && businessAddressCountry.equals("United States of America") && businessAddressPostcode != null)
    {
      for (int i=0; i<AddressDetails.USStateCodes.length; ++i)
      {
        if (businessAddressPostcode.startsWith(AddressDetails.USStateCodes[i]))
        {
          businessAddressCounty = AddressDetails.USStateCodes[i];
          businessAddressPostcode = businessAddressPostcode.substring(businessAddressCounty.length()).trim();
          break;
        }
      }
    }

    // Same split for the home address.
    if (homeAddressCounty == null && homeAddressCountry != null && homeAddressCountry.equals("United States of America") && homeAddressPostcode != null)
    {
      for (int i=0; i<AddressDetails.USStateCodes.length; ++i)
      {
        if (homeAddressPostcode.startsWith(AddressDetails.USStateCodes[i]))
        {
          homeAddressCounty = AddressDetails.USStateCodes[i];
          homeAddressPostcode = homeAddressPostcode.substring(homeAddressCounty.length()).trim();
          break;
        }
      }
    }
    
    // Choose one phone number only for this contact
    String phoneNumber1 = null;
    // The business number is preferred and the home number is the fallback; an empty string counts
    // as absent, so a business value of "" with a home number set yields the home number.
    if      (businessPhoneNumber1 != null && !businessPhoneNumber1.equals("")) phoneNumber1 = businessPhoneNumber1;
    else if (homePhoneNumber != null && !homePhoneNumber.equals(""))        phoneNumber1 = homePhoneNumber;
    
    String phoneNumber2 = null;
    // Only the second business number can fill slot 2; the home number is never used here, even
    // when slot 1 took the business number.
    if (businessPhoneNumber2 != null && !businessPhoneNumber2.equals("")) phoneNumber2 = businessPhoneNumber2;
    
    // Choose one email address only for this contact
    String emailAddress1 = null;
    // Same choice for email: the first business address, else the home address, with "" treated as
    // absent.
    if      (businessEmailAddress1 != null && !businessEmailAddress1.equals("")) emailAddress1 = businessEmailAddress1;
    else if (homeEmailAddress != null && !homeEmailAddress.equals(""))       emailAddress1 = homeEmailAddress;
    
    String emailAddress2 = null;
    // Only the second business email can fill slot 2.
    if (businessEmailAddress2 != null && !businessEmailAddress2.equals("")) emailAddress2 = businessEmailAddress2;
    
    // From here each non-null value becomes a quoted SQL literal after SQLStringFormat. A null
    // stays null, and string concatenation writes it as the word null, which the insert reads as
    // SQL NULL. Company, job title and name parts also go through initCap; the salutation already
    // has its list spelling, and phones, emails, URL and notes keep their case.
    if (companyOrganisationName   != null ) companyOrganisationName = "'" + StringManager.SQLStringFormat(initCap(companyOrganisationName))            + "'";
    if (jobTitle                  != null ) jobTitle                = "'" + StringManager.SQLStringFormat(initCap(jobTitle))            + "'";
    if (salutation                != null ) salutation              = "'" + StringManager.SQLStringFormat(salutation)          + "'";
    if (forenames                 != null ) forenames               = "'" + StringManager.SQLStringFormat(initCap(forenames))           + "'";
    if (surname                   != null ) surname                 = "'" + StringManager.SQLStringFormat(initCap(surname))             + "'";
    if (phoneNumber1              != null ) phoneNumber1            = "'" + StringManager.SQLStringFormat(phoneNumber1)        + "'";
    if (phoneNumber2              != null ) phoneNumber2            = "'" + StringManager.SQLStringFormat(phoneNumber2)        + "'";
    if (emailAddress1             != null ) emailAddress1           = "'" + StringManager.SQLStringFormat(emailAddress1)       + "'";
    if (emailAddress2             != null ) emailAddress2           = "'" + StringManager.SQLStringFormat(emailAddress2)       + "'";
    if (businessWebsiteURL        != null ) businessWebsiteURL      = "'" + StringManager.SQLStringFormat(businessWebsiteURL)  + "'";
    if (mobileNumber              != null ) mobileNumber            = "'" + StringManager.SQLStringFormat(mobileNumber)        + "'";
    if (contactNotes              != null ) contactNotes            = "'" + StringManager.SQLStringFormat(contactNotes)        + "'";
    
    // Only one address is stored per contact: the business address when any business field is
    // non-null after normalisation, else the home one. A country set to null no longer counts, so
    // a record whose only address value was an unlisted country gets no address row.
    if (businessAddressLine1 != null || businessAddressLine2 != null || businessAddressLine3 != null || businessAddressTown != null || businessAddressCounty != null || businessAddressPostcode != null || businessAddressCountry != null)
    {
      // Create the address
      if (businessAddressLine1      != null ) businessAddressLine1  = "'" + StringManager.SQLStringFormat(initCap(businessAddressLine1))        + "'";
      if (businessAddressLine2      != null ) businessAddressLine2  = "'" + StringManager.SQLStringFormat(initCap(businessAddressLine2))        + "'";
      if (businessAddressLine3      != null ) businessAddressLine3  = "'" + StringManager.SQLStringFormat(initCap(businessAddressLine3))        + "'";
      if (businessAddressTown       != null ) businessAddressTown   = "'" + StringManager.SQLStringFormat(initCap(businessAddressTown))         + "'";
      if (businessAddressCounty     != null ) 
      {
        // This test must come before the country is quoted on the lines below, because a quoted
        // value would no longer equal the plain name.
        if (businessAddressCountry != null && businessAddressCountry.equals("United States of America"))
          businessAddressCounty  = "'" + StringManager.SQLStringFormat(businessAddressCounty)   + "'";   // US state codes keep their case
        else
          businessAddressCounty  = "'" + StringManager.SQLStringFormat(initCap(businessAddressCounty))    + "'";
      }
      // Postcodes are upper-cased instead of going through initCap.
      if (businessAddressPostcode   != null ) businessAddressPostcode = "'" + StringManager.SQLStringFormat(businessAddressPostcode.toUpperCase())      + "'";
      if (businessAddressCountry    != null ) businessAddressCountry  = "'" + StringManager.SQLStringFormat(businessAddressCountry)       + "'";
      // The ID is fetched from IDGenerator just before the insert that uses it, and the same value
      // becomes the contact's AddressID.
      addressID = IDGenerator.getID("tblAddress", "ID");
      saveStatement = " insert into tblAddress   (ID,    Line1,    Line2,    Line3,    Town,    County,    Postcode,    Country) values (" + addressID + "," + businessAddressLine1 + "," + businessAddressLine2 + "," + businessAddressLine3 + "," + businessAddressTown + "," + businessAddressCounty + "," + businessAddressPostcode + "," + businessAddressCountry + ")";
      try
      {
        DatabaseManager.executeUpdate("db_statement", saveStatement);
      }
      catch(SQLException Ex)
      {
        // Wrapping keeps the SQL state and the database error code in the message that the Ok
        // listener shows.
        throw new Exception(Ex.getMessage() + " [" + Ex.getSQLState() + "] Database error code:" + Ex.getErrorCode());
      }
      catch(Exception Ex)
      {
        throw Ex;
      }
      
    }
    else if (homeAddressLine1 != null || homeAddressLine2 != null || homeAddressLine3 != null || homeAddressTown != null || homeAddressCounty != null || homeAddressPostcode != null || homeAddressCountry != null)
    {
      // Create the address
      if (homeAddressLine1      != null ) homeAddressLine1  = "'" + StringManager.SQLStringFormat(initCap(homeAddressLine1))        + "'";
      // Same quoting rules as the business branch.
      if (homeAddressLine2      != null ) homeAddressLine2  = "'" + StringManager.SQLStringFormat(initCap(homeAddressLine2))        + "'";
      if (homeAddressLine3      != null ) homeAddressLine3  = "'" + StringManager.SQLStringFormat(initCap(homeAddressLine3))        + "'";
      if (homeAddressTown       != null ) homeAddressTown   = "'" + StringManager.SQLStringFormat(initCap(homeAddressTown))         + "'";
      if (homeAddressCounty     != null )
      {
        // As above, the US test runs while the country is still unquoted.
        if (homeAddressCountry != null && homeAddressCountry.equals("United States of America"))
          homeAddressCounty  = "'" + StringManager.SQLStringFormat(homeAddressCounty)   + "'"; // US state codes keep their case
        else
          homeAddressCounty  = "'" + StringManager.SQLStringFormat(initCap(homeAddressCounty))    + "'";
      }
      if (homeAddressPostcode   != null ) homeAddressPostcode = "'" + StringManager.SQLStringFormat(homeAddressPostcode.toUpperCase())      + "'";
      if (homeAddressCountry    != null ) homeAddressCountry  = "'" + StringManager.SQLStringFormat(homeAddressCountry)       + "'";
      addressID = IDGenerator.getID("tblAddress", "ID");
      saveStatement = " insert into tblAddress   (ID,    Line1,    Line2,    Line3,    Town,    County,    Postcode,    Country) values (" + addressID + "," + homeAddressLine1 + "," + homeAddressLine2 + "," + homeAddressLine3 + "," + homeAddressTown + "," + homeAddressCounty + "," + homeAddressPostcode + "," + homeAddressCountry + ")";
      try
      {
        DatabaseManager.executeUpdate("db_statement", saveStatement);
      }
      catch(SQLException Ex)
      {
        throw new Exception(Ex.getMessage() + " [" + Ex.getSQLState() + "] Database error code:" + Ex.getErrorCode());
      }
      catch(Exception Ex)
      {
        throw Ex;
      }
    }
    
    // Create the Contact
    contactID = IDGenerator.getID("tblContact", "ID");
    // The contact type is written as the fixed value 3 for every imported record, and AddressID is
    // 0 when no address row was made. Column names and values are matched by position, so any new
    // column must be added at the same place in both lists.
    saveStatement = " insert into tblContact " + 
                    "   (ID, " + 
                    "    ContactType, " + 
                    "    Salutation, " + 
                    "    Forenames, " + 
                    "    Surname, " + 
		    "    CompanyOrganisationName, " + 
		    "    JobTitle, " + 
                    "    AddressID, " + 
		    "    EmailAddress1, " + 
		    "    EmailAddress2, " + 
		    "    PhoneNumber1, " + 
		    "    PhoneNumber2, " + 
		    "    MobilePhone, " + 
		    "    WebsiteURL, " + 
		    "    ContactNotes) values (" + 
                    contactID + "," + 
                    3 + "," + 
                    salutation + "," + 
                    forenames + "," + 
                    surname + "," + 
                    companyOrganisationName + "," + 
	            jobTitle + "," + 
                    addressID + "," + 
		    emailAddress1 + "," + 
		    emailAddress2 + "," + 
		    phoneNumber1 + "," + 
		    phoneNumber2 + "," + 
		    mobileNumber + "," + 
		    businessWebsiteURL + "," + 
		    contactNotes + 
                    ")";
    try
    {
      DatabaseManager.executeUpdate("db_statement", saveStatement);
    }
    catch(SQLException Ex)
    {
      // Same wrapping as for the address insert, so every database error reaches the user with its
      // state and code.
      throw new Exception(Ex.getMessage() + " [" + Ex.getSQLState() + "] Database error code:" + Ex.getErrorCode());
    }
    catch(Exception Ex)
    {
      throw Ex;
    }
  }
        /**
         * Put first letters to upper case.
         */
        private String initCap(String text)
        {
        	// A character is upper-cased when it follows a space, or when it comes first, because
        	// prevChar starts as a space; all others are lower-cased. Example: "o'BRIEN
        	// anne-marie" becomes "O'brien  Anne-marie", since only spaces mark word starts. An
        	// empty string returns empty; a null argument would throw, which is why every caller
        	// checks for null first.
        	char   prevChar=' ';
		// Built up one character at a time by string concatenation.
		String initCapText=new String();
		for (int i=0; i<text.length(); ++i)
		{
			if (prevChar == ' ')
			{
				initCapText += Character.toUpperCase(text.charAt(i));
			}
			else
			{
				initCapText += Character.toLowerCase(text.charAt(i));
			}
			prevChar = text.charAt(i);
		}		
		return initCapText;
	}
}
