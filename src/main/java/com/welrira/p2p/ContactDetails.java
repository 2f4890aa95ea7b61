package com.welrira.p2p;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ContactDetails
{
    private static final byte mode_ADD = 0;
    private static final byte mode_VIEW = 1;
    
    private byte contactType;
    private Object parent;
    private JFrame parentFrame;
    private EscapeDialog dialog;
    /**
     * The same buttons are reused by every dialog this object creates, so each call to add() or
     * find() adds another listener, and one click then runs okayAction once for every dialog
     * opened so far.
     */
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private Contact contactDetails;
    private long contactID = 0;
    private int rowID = 0;
    private byte mode;
    
    public ContactDetails(byte contactType, Object parent)
    {
        this.contactType = contactType;
        this.parent = parent;
        this.parentFrame = Params.frame;
        
        // The panel receives this object as its parent, so it can call back into the public
        // methods here, such as setRelatedFilesDirectory and the email and letter recorders.
        contactDetails = new Contact(this.contactType, this, false);
        contactDetails.enableGetContact(false);
    }
    
    public ContactDetails(byte contactType, Object parent, JFrame parentFrame)
    {
        this.contactType = contactType;
        this.parent = parent;
        this.parentFrame = parentFrame;
        
        contactDetails = new Contact(this.contactType, this, false);
        contactDetails.enableGetContact(false);
    }
    
    /**
     * Display a dialog allowing a new contact to be added.
     */
    public void add()
    {
        // Both IDs are reset so that a dialog reused after find() does not save over the
        // previously viewed contact.
        rowID = 0;
        contactID = 0;
        mode = mode_ADD;
        
        createDialog();
        init();                                                     // Initialise the contactDetails panel.
        
        contactDetails.clear();
        
        dialog.setVisible(true);
    }
    
    /**
     * Display a dialog allowing a contact's details to be viewed/amended.
     * @param rowID Row in the parent's contact results table.
     * @param contactID ID of the selected contact.
     */
    public void find(int rowID, long contactID) throws Exception
    {
        this.rowID = rowID;
        this.contactID = contactID;
        mode = mode_VIEW;
        
        createDialog();
        init();                                                     // Initialise the contactDetails panel.
        
        // The contact is loaded only after init(), so the loaded values are not reset by the
        // panel's initialisation.
        contactDetails.find(this.contactID);
        
        dialog.setVisible(true);
    }
    
    private void createDialog()
    {
        String title = "";
        
        // Any contact type other than 1, 2 or 3 leaves the title empty.
        if (contactType == 1)
            title = "Client Details";
        else if (contactType == 2)
            title = "Contact Details";
        else if (contactType == 3)
            title = "Supplier Details";
        
        dialog = new EscapeDialog(parentFrame, title, false);
        
        /*
         * Handle activation of the contact Details dialog.
         */
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)                 // Request focus on the contact details panel.
            {
                contactDetails.requestFocus();
            }
            
            /**
             * Handle closure of the contact Details dialog. Note: if the dialog is
             * closed by clicking the red X button then this method is called before
             * the windowClosed method.
             */
            public void windowClosing(WindowEvent e)
            {
                // If the user answers Yes here, okayAction disposes the dialog, which then
                // triggers windowClosed below.
                if (modified())
                {
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    
                    if (option == JOptionPane.YES_OPTION)
                        okayAction();
                }
            }
            
            public void windowClosed(WindowEvent e)
            {
                // windowClosed runs after every dispose, including the one in okayAction, so this
                // second check only prompts again if the panel still reports changes after the
                // save.
                if (modified())
                {
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    
                    if (option == JOptionPane.YES_OPTION)
                        okayAction();
                }
                
                // The parent is told the dialog closed on every route out: Ok, Cancel, Escape or
                // the window's close button.
                dialogClosed();
            }
        });
        
        /*
         * Set the properties of the OK button.
         */
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                okayAction();
            }
        });
        
        /*
         * Set up the properties of the Cancel button.
         */
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                dialog.dispose();
            }
        });
        
        /*
         * Add the OK and Cancel buttons to the button panel.
         */
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
        buttonPanel.add(okay);
        buttonPanel.add(cancel);
        
        // Create a panel to contain the Ok and Cancel buttons.
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        // Add the contact details panel to the dialog content pane.
        dialog.getContentPane().add(contactDetails, BorderLayout.CENTER);
        
        // Add the control panel to the dialog.
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        // pack() must run after both panels are added so the dialog size used for centring below
        // reflects its contents.
        dialog.pack();
        
        // Locate the dialog in the centre of the application.
        Point point = parentFrame.getLocation();

        int frameHeight = parentFrame.getHeight();
        int frameWidth = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);
        
        point.translate(translateX, translateY);
        dialog.setLocation(point);
    }
    
    /**
     * Initialise the contactDetails panel.
     */
    private void init()
    {
        contactDetails.init();
    }
    
    private boolean modified()
    {
        boolean modifiedFlag = false;
        
        if (contactDetails.modified())
            modifiedFlag = true;
        
        return modifiedFlag;
    }
    
    /**
     * Called when the Ok button is pressed. The contact details are saved to the database.
     */
    private void okayAction()
    {
        try
        {
            save();                                                 // Save the contact details to the database.
            
            // The mode set by add() or find() decides which parent callback is used; only one of
            // the two can run.
            if (mode == mode_VIEW)
                contactSaved();                                     // Notify the parent form of the changes made.
            
            if (mode == mode_ADD)
                contactAdded();                                     // Notify the parent form of the addition.
            
            // The dialog closes only when both the save and the parent notification succeed; on
            // any error it stays open with the message shown.
            dialog.dispose();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Saves the contact details to the database.
     * @throws Exception If a DB error occurs.
     */
    private void save() throws Exception
    {
        try
        {
            // The ID returned by the panel replaces the stored one, so in add mode the new
            // contact's ID is what contactAdded passes to the parent.
            contactID = contactDetails.save();
        }
        catch (SQLException ex)                                 // General database error.
        {
            // The rollback's own failure is swallowed so that the original database error is the
            // one reported.
            try{DatabaseManager.rollback("db");}
            catch (Exception e){}                   // Ignore any error
            
            // The SQL state and vendor error code are folded into the message, because callers
            // only show getMessage().
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            try{DatabaseManager.rollback("db");}
            catch (Exception e){}                   // Ignore any error
            
            throw ex;
        }
    }
    
    /**
     * Calls the parent object's contactSaved method upon completion of the save
     * action. The row id is passed as the first of the parameter list.
     */
    public void contactSaved() throws Exception
    {
        try
        {
            Class[] parameterTypes = new Class[] {java.lang.Integer.class, java.lang.Long.class, java.lang.Byte.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, Address.class, java.lang.String.class, java.lang.String.class, java.lang.String.class};
            Object[] arguments = new Object[] {new Integer(rowID), new Long(contactID), new Byte(contactDetails.getContactType()), contactDetails.getName(), contactDetails.getCompanyOrganisationName(), contactDetails.getJobTitle(), contactDetails.getAddress(), contactDetails.getEmailAddress1(), contactDetails.getPhoneNumber1(), contactDetails.getMobilePhone()};
            Method contactSavedMethod = parent.getClass().getMethod("contactSaved", parameterTypes);
            // The parent must declare a public contactSaved method whose parameters match these
            // ten wrapper types exactly, in this order; getMethod does no boxing or widening, so a
            // parameter declared as int or long is not found.
            contactSavedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw new Exception("No contactSaved method found");
        }
        catch (IllegalAccessException e)
        {
            throw new Exception("The contactSaved method could not be accessed");
        }
        catch (InvocationTargetException e)
        {
            // The exception raised inside the parent's method is rethrown unwrapped. If that cause
            // is an Error rather than an Exception, this cast fails with a ClassCastException.
            throw (Exception)e.getCause();
        }
    }
    
    /**
     * Calls the parent object's contactAdded method upon completion of the add
     * action. The new contact's id is passed as the first of the parameter list.
     */
    public void contactAdded() throws Exception
    {
        try
        {
            Class[] parameterTypes = new Class[] {java.lang.Long.class, java.lang.Byte.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, Address.class, java.lang.String.class, java.lang.String.class, java.lang.String.class};
            Object[] arguments = new Object[] {new Long(contactID), new Byte(contactDetails.getContactType()), contactDetails.getName(), contactDetails.getCompanyOrganisationName(), contactDetails.getJobTitle(), contactDetails.getAddress(), contactDetails.getEmailAddress1(), contactDetails.getPhoneNumber1(), contactDetails.getMobilePhone()};
            Method contactAddedMethod = parent.getClass().getMethod("contactAdded", parameterTypes);
            // The parent must declare a public contactAdded method with these nine types exactly,
            // in this order; unlike contactSaved there is no row ID, because the new contact has
            // no row in the results table yet.
            contactAddedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw new Exception("No contactAdded method found");
        }
        catch (IllegalAccessException e)
        {
            throw new Exception("The contactAdded method could not be accessed");
        }
        catch (InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }
    
    /**
     * Records an email sent to a contact, its attachments and a matching
     * contact history entry.
     */
    public void contactEmailSent(Long contactID, Byte contactType, String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector<File> emailAttachments, Integer importanceType, String standardLetterName, Integer contractType) throws Exception
    {
        String saveStatement = null;
        
        // Null lists and texts are left as Java null, so the string concatenation below writes the
        // SQL keyword null into the statement instead of a quoted value.
        if (emailFromList != null)
            emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
        
        if (emailToList != null)
            emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";
        
        if (emailCCList != null)
            emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";
        
        if (emailBCCList != null)
            emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";
        
        if (emailSubject != null)
            emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";
        
        if (emailMessage != null)
            emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";
        
        // importanceType must not be null; unboxing it throws before the try, so no rollback is
        // attempted in that case.
        int emailImportance = importanceType.intValue();
        String attachments = "'F'";
        
        if (emailAttachments != null && ! emailAttachments.isEmpty())
        {
            attachments = "'T'";
        }
        
        LightDateTimeField emailSentDate = new LightDateTimeField();
        emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        emailSentDate.setDateTime(Params.getCurrentTime());
        
        try
        {
            // The email ID is taken before the insert and is reused as the attachment
            // sub-directory name and as EmailID in both later inserts.
            long emailID = IDGenerator.getID("tblEmail", "ID");
            
            saveStatement = " insert into tblEmail\t(ID,\t FromList,\t ToList,\t CCList,\t " +
                    "BCCList,\t Subject,\t SentReceivedDate,\t MessageContentType,\t Attachments,\t " +
                    "Importance,\t MessageText) values (" + emailID + "," + emailFromList + "," + emailToList + "," + emailCCList + "," + emailBCCList + "," + emailSubject +
                    "," + emailSentDate.getDBDateTime() + ",'text/html'," + attachments + "," + emailImportance + "," + emailMessage + ")";
            
            DatabaseManager.executeUpdate("db_statement", saveStatement);
            
            /*
             * If the email contains any attachments then copy each attachment to
             * the attachment directory and store the file name in the tblEmailAttachment
             * table in the DB.
             */
            if (emailAttachments != null && ! emailAttachments.isEmpty())
            {
                // Each email gets its own directory named by its ID, so attachments with the same
                // file name sent in different emails do not overwrite each other.
                File directory = new File(Params.attachmentDirectory, emailID + "");
                FileManager.createDirectory(directory);
                
                for (int i = 0 ; i < emailAttachments.size() ; i++)
                {
                    File emailAttachment = emailAttachments.elementAt(i);
                    File attachmentFile = new File(directory, emailAttachment.getName());
                    
                    // Copy the selected file attachment to the attachment directory.
                    new CopyFileThread(emailAttachment, attachmentFile).start();

                    // Store the attachment and associate it with the email in the DB.
                    int attachmentID = i + 1;
                    saveStatement = " insert into tblEmailAttachment\t(" +
                            "EmailID,\t AttachmentID,\t Filename) values (" + emailID + "," +
                            attachmentID + ",'" +
                            StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";

                    DatabaseManager.executeUpdate("db_statement", saveStatement);
                }
            }
            
            // The history ID is one more than this contact's highest existing ID, so history IDs
            // are numbered per contact, not globally.
            int ID = getContactHistoryID(contactID.longValue());
            
            /*
             * Get the contact's name for inclusion in the tblContactHistory table record.
             */
            String contactName = "";
            
            String query = " select Salutation,\t     Forenames,\t     Surname from   tblContact where  " +
                    "ID = " + contactID.longValue();
            
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            
            if (resultSet.next())
            {
                String salutation = resultSet.getString(1);          // Handle null values
                String forenames = resultSet.getString(2);
                String surname = resultSet.getString(3);
                
                if (salutation != null)
                    salutation = salutation.trim();
                
                if (forenames != null)
                    forenames = forenames.trim();
                
                if (surname != null)
                    surname = surname.trim();
                
                contactName = Params.formatName(salutation, forenames, surname);
            }
            
            resultSet.close();
            
            // The fallback names use this dialog's contact type, not the contactType argument
            // passed in.
            if (this.contactType == 1 && contactName.equals(""))
                contactName = "the client";
            
            if (this.contactType == 2 && contactName.equals(""))
                contactName = "the contact";
            
            if (this.contactType == 3 && contactName.equals(""))
                contactName = "the supplier";
            
            String notes = "";
            
            // A non-empty standard letter name is put before the note text; otherwise a generic
            // note is written.
            if (standardLetterName != null && ! standardLetterName.equals(""))
                notes = "'" + StringManager.SQLStringFormat(standardLetterName + " email sent to " + contactName) + "'";
            else
                notes = "'" + StringManager.SQLStringFormat("Email sent to " + contactName) + "'";
            
            // Create a record to reflect the email sending event.
            saveStatement = " insert into tblContactHistory\t(ContactID,\t ID,\t EventID,\t ContactDateTime,\t " +
                "ContactHistoryType,\t MadeOrReceived,\t UserID,\t ContactNotes,\t " +
                "EmailID) values (" + contactID.longValue() + "," + ID + "," + 0 + "," +
                emailSentDate.getDBDateTime() + "," + 1 + "," + 1 + ",'" + Params.userID + "'," +
                notes + "," + emailID + ")";

            DatabaseManager.executeUpdate("db_statement", saveStatement);
            
            // The email, attachment and history rows are committed together, so an error at any
            // step rolls back all of them.
            DatabaseManager.commit("db");
            
            // The history list is refreshed only after the commit, so it shows the new record.
            contactDetails.refreshContactHistory();              // Add the history record to the history table.
        }
        catch (SQLException ex)                               // General database error.
        {
            try{DatabaseManager.rollback("db");}
            catch (Exception e){}                   // Ignore any error
            
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            try{DatabaseManager.rollback("db");}
            catch (Exception e){}                   // Ignore any error
            
            throw ex;
        }
    }
    
    /**
     * Records a letter created for a contact and a matching contact history entry.
     * @param contactID The ID of the recipient contact.
     * @param contactType The contact type.
     * @param standardLetterName The name of the standard letter used.
     * @param letterText The text of the letter created.
     * @param contractType The contract type.
     * @param wordFile A reference to the Word file that was created.
     * @throws Exception At any errors that occur.
     */
    public void contactLetterCreated(Long contactID, Byte contactType, String standardLetterName, String letterText, Integer contractType, File wordFile) throws Exception
    {
        String saveStatement = null;
        
        if (letterText != null)
            letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";
        
        LightDateTimeField contactDateTime = new LightDateTimeField();
        contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        contactDateTime.setDateTime(Params.getCurrentTime());
        
        String filename = null;
        
        // With no Word file, filename stays null and the history row gets the SQL keyword null.
        if (wordFile != null)
            filename = "'" + StringManager.SQLStringFormat(wordFile.getPath()) + "'";
        
        try
        {
            long letterID = IDGenerator.getID("tblLetter", "ID");
            
            saveStatement = " insert into tblLetter\t(ID,\t LetterText) values (" + letterID +
                    "," + letterText + ")";
            
            DatabaseManager.executeUpdate("db_statement", saveStatement);
            
            /*
             * The next contact history ID for this contact.
             */
            int ID = getContactHistoryID(contactID.longValue());
            
            /*
             * Get the contact's name for inclusion in the tblContactHistory table record.
             */
            String contactName = "";
            
            String query = " select Salutation,\t     Forenames,\t     Surname from   tblContact where  " +
                    "ID = " + contactID.longValue();
            
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            
            if (resultSet.next())
            {
                String salutation = resultSet.getString(1);          // Handle null values
                String forenames = resultSet.getString(2);
                String surname = resultSet.getString(3);
                
                if (salutation != null)
                    salutation = salutation.trim();
                
                if (forenames != null)
                    forenames = forenames.trim();
                
                if (surname != null)
                    surname = surname.trim();
                
                contactName = Params.formatName(salutation, forenames, surname);
            }
            
            resultSet.close();
            
            if (this.contactType == 1 && contactName.equals(""))
                contactName = "the client";
            
            if (this.contactType == 2 && contactName.equals(""))
                contactName = "the contact";
            
            if (this.contactType == 3 && contactName.equals(""))
                contactName = "the supplier";
            
            String notes = "";
            
            // The note reads, for example, "Invoice letter sent to Mr J Smith", or "Letter sent to
            // the client" when no name or letter name is available.
            if (standardLetterName != null && ! standardLetterName.equals(""))
                notes = "'" + StringManager.SQLStringFormat(standardLetterName + " letter sent to " + contactName) + "'";
            else
                notes = "'" + StringManager.SQLStringFormat("Letter sent to " + contactName) + "'";
            
            // Create a record to reflect the letter creation event.
            saveStatement = " insert into tblContactHistory\t(ContactID,\t ID,\t EventID,\t " +
                "ContactDateTime,\t ContactHistoryType,\t MadeOrReceived,\t UserID,\t " +
                "ContactNotes,\t LetterID,\t Filename) values (" + contactID.longValue() +
                "," + ID + "," + 0 + "," + contactDateTime.getDBDateTime() + "," + 2 +
                "," + 1 + ",'" + Params.userID + "'," + notes + "," + letterID + "," + filename + ")";

            DatabaseManager.executeUpdate("db_statement", saveStatement);

            // The letter row and its history row are committed together or rolled back together.
            DatabaseManager.commit("db");
            
            contactDetails.refreshContactHistory();              // Add the history record to the history table.
        }
        catch (SQLException ex)                               // General database error.
        {
            try{DatabaseManager.rollback("db");}
            catch (Exception e){}                   // Ignore any error
            
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            try{DatabaseManager.rollback("db");}
            catch (Exception e){}                   // Ignore any error
            
            throw ex;
        }
    }
    
    /**
     * Retrieve the maximum value for the ID field in the tblContactHistory table (for
     * the supplied contactID).
     * @param contactID The ID of the contact.
     * @return The maximum contact history ID + 1.
     * @throws Exception At any errors that occur.
     */
    private int getContactHistoryID(long contactID) throws Exception
    {
        // When the contact has no history, max(ID) is SQL null, which getInt reads as 0, so the
        // first ID is 1.
        int contactHistoryID = 0;
        
        // Two saves for the same contact at the same time can read the same maximum and produce
        // duplicate IDs.
        String query = " select max(ID) from\t tblContactHistory where\t ContactID = " + contactID;
        
        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            
            if (resultSet.next())
            {
                contactHistoryID = resultSet.getInt(1);
            }
            
            resultSet.close();
        }
        catch (SQLException ex)                               // General database error.
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            throw ex;
        }
        
        contactHistoryID++;
        return contactHistoryID;
    }
    
    /**
     * Calls the parent object's dialogClosed method upon closure of the dialog.
     */
    private void dialogClosed()
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            // A null parameter-type array finds the no-argument dialogClosed method.
            Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            // This is acceptable at this point.
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            // This is acceptable at this point.
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Passes the newly created related files directory on to the parent object's
     * setRelatedFilesDirectory method.
     * @param relatedFilesDirectory The newly created related files directory.
     * @throws Exception At any errors that occur.
     */
    public void setRelatedFilesDirectory(File relatedFilesDirectory) throws Exception
    {
        try
        {
            // The parent's setRelatedFilesDirectory must take exactly one java.io.File argument.
            Class[] parameterTypes = new Class[] {java.io.File.class};
            Object[] arguments = new Object[] {relatedFilesDirectory};
            Method setRelatedFilesDirectoryMethod = parent.getClass().getMethod("setRelatedFilesDirectory", parameterTypes);
            setRelatedFilesDirectoryMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw new Exception("No setRelatedFilesDirectory method found");
        }
        catch (IllegalAccessException e)
        {
            throw new Exception("The setRelatedFilesDirectory method could not be accessed");
        }
        catch (InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }
}
