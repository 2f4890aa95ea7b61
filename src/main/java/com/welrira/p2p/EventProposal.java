/*
 * Shows a non-modal dialog where the user picks a proposal template and a contract type, then
 * fills that PowerPoint template with details of one event and saves it as a .pptx file. When Ok
 * is pressed, getExportFile settles the output folder and file name, createFile reads the event,
 * room and client data and replaces placeholder text boxes in every slide, and contactProposalSent
 * passes the saved file and contract choice back to the parent. The exportFile field carries the
 * chosen file between these three steps and tells the Ok handler whether anything was written. The
 * parent is an untyped object reached only through reflection, so it must expose the public
 * methods looked up by name.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;

/**
 * Holds the dialog state for one proposal export; all work starts from the constructor and the Ok
 * button.
 */
class EventProposal {
    /**
     * Any object, but it must declare public setRelatedFilesDirectory(File) and
     * contactProposalSent(File, Integer); getMethod only finds them when they are called, so a
     * missing method fails at run time, not at compile time.
     */
    private Object parent;
    private JFrame parentFrame;
    /**
     * A value of 0 or less skips the event folder lookup in getExportFile; createFile still
     * queries with it and, finding no row, leaves every field as an empty string.
     */
    private long eventID;
    private long contactID;
    private byte contactType;
    private EscapeDialog dialog;
    /**
     * The selected index, not the text, is passed to the parent, so the order of
     * EventContracts.contractTypes decides what each choice means.
     */
    private JComboBox contractType = new JComboBox(EventContracts.contractTypes);
    /**
     * Panel placed in the dialog centre; its selected file is the template that createFile opens.
     */
    private ProposalTemplateFiles templateFiles;
    /**
     * Null until getExportFile approves a target; the Ok handler treats a non-null value as proof
     * that the file was written.
     */
    private File exportFile = null;

    /**
     * Builds and shows the dialog at once; the dialog is non-modal, so the constructor returns
     * while it stays open.
     */
    EventProposal(Object parent, JFrame parentFrame, long eventID, long contactID, byte contactType) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.eventID = eventID;
        this.contactID = contactID;
        this.contactType = contactType;
        
        // Must exist before createDialog, which adds it to a panel and calls it from the window
        // listener.
        templateFiles = new ProposalTemplateFiles();
        
        createDialog();
    }
    
    private void createDialog() {
        // The third argument false makes the dialog non-modal.
        dialog = new EscapeDialog(parentFrame, "Event Proposal", false);
        
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // Runs after setVisible below opens the window, so the template search happens
                // once the dialog is on screen rather than while it is being built.
                templateFiles.find();
            }
            
            public void windowClosed(WindowEvent e) {
            }
        });
        
        contractType.setEditable(false);
        contractType.setBackground(Color.white);
        contractType.setFont(contractType.getFont().deriveFont(Font.PLAIN));
        // Keeps the combo box's natural width but fixes its height at 20 pixels.
        contractType.setPreferredSize(new Dimension((int) contractType.getPreferredSize().getWidth(), 20));
        
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BorderLayout(0, 5));
        dialogPanel.add(templateFiles, BorderLayout.CENTER);
        dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        topPanel.add(new JLabel("Select a proposal template file:"));
        topPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        JPanel contractTypePanel = new JPanel();
        contractTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        contractTypePanel.add(new JLabel("Contract type:     "));
        contractTypePanel.add(contractType);
        contractTypePanel.setBorder(new EmptyBorder(5, 10, 10, 5));
        
        // Layout: label on top, buttons on the right, template list in the centre, contract type
        // along the bottom.
        dialog.getContentPane().add(topPanel, BorderLayout.NORTH);
        dialog.getContentPane().add(setupControlPanel(), BorderLayout.EAST);
        dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(contractTypePanel, BorderLayout.SOUTH);
        
        dialog.pack();
        
        // Make sure that the dialog will fit on the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns a copy, so the adjustments below only feed the centring calculation.
        Dimension dialogSize = dialog.getSize();
        
        if (dialogSize.height > screenSize.height) {
            // A dialog taller than the screen is treated as half the screen height, not the full
            // height; on a 1080 pixel screen a 1200 pixel dialog counts as 540, giving a top edge
            // of (1080 - 540) / 2 = 270.
            dialogSize.height = screenSize.height / 2;
        }
        
        // Clamping to the screen width gives an x position of 0; a 600 wide dialog on a 1920
        // screen instead sits at (1920 - 600) / 2 = 660.
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        
        // Centre the dialog on the screen
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        
        // Showing the window fires windowOpened, which starts the template search.
        dialog.setVisible(true);
    }    
    
    /**
     * Builds the Ok and Cancel buttons; the grid sits at NORTH of a BorderLayout so the buttons
     * keep their height at the top instead of stretching down the dialog.
     */
    private JPanel setupControlPanel() {
        JButton okay   = new JButton("Ok");
        JButton cancel = new JButton("Cancel");
        
        okay.setPreferredSize(new Dimension(80, 25));
        okay.setMaximumSize(new Dimension(80, 25));
        okay.setMnemonic('O');
        
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // createFile returns without writing anything when the user cancels either
                    // chooser or declines to overwrite. exportFile is then null, so the callback
                    // and dispose below are skipped and the dialog stays open.
                    createFile();
                    if (exportFile != null) {
                        // The parent is told only after the file is saved; if this call throws,
                        // dispose is skipped and the dialog stays open with the error shown.
                        contactProposalSent();
                        dialog.dispose();
                    }
                }
                catch (Exception ex) {
                    // Any failure from file selection, the database, the template or the parent
                    // callback ends here and is shown by its message.
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.setMaximumSize(new Dimension(80, 25));
        cancel.setMnemonic('C');
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Closes without writing a file or calling the parent.
                dialog.dispose();
            }
        });

        JPanel buttonPanel = new JPanel();
        // With two rows set, GridLayout works out (2 + 2 - 1) / 2 = 1 column, so Ok sits above
        // Cancel.
        buttonPanel.setLayout(new GridLayout(2, 2, 5, 5));
        buttonPanel.add(okay);
        buttonPanel.add(cancel);
        buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(0, 0));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        
        return controlPanel;
    }
    
    /**
     * Returns true once exportFile points at a path that is free to write, false when the user
     * cancels or declines an overwrite, and throws on database errors or when a new folder cannot
     * be created.
     */
    private boolean getExportFile()
    throws Exception {
        // Default folder when no event or stored folder is available.
        File exportFileDir = new File(System.getProperty("user.dir"));
        // Without an event the default file name becomes EventProposal_p2p.pptx.
        String referenceNumber = "p2p";
        String relatedDocumentDirectory = "";
        
        if (eventID > 0) {
            // If an event is set, get associated information about the event
            String query = " select ReferenceNumber, " +
                           "        RelatedDocumentDirectory " +
                           "from   tblEvent " +
                           "where  ID = " + eventID;

            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

                if (resultSet.next()) {
                    // A null ReferenceNumber is left null, and string concatenation below then
                    // puts the text null into the default file name.
                    referenceNumber = resultSet.getString(1);
                    relatedDocumentDirectory = resultSet.getString(2);          

                    if (referenceNumber != null) {
                        referenceNumber = referenceNumber.trim();
                    }

                    if (relatedDocumentDirectory != null) {
                        relatedDocumentDirectory = relatedDocumentDirectory.trim();
                    }
                }

                resultSet.close();
            }
            catch (SQLException ex) {
                // Rewraps the error with its SQL state and vendor code so the message shown by the
                // Ok handler carries both.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception ex) {
                throw ex;
            }
            
            // A stored folder is used directly; when oneDriveRoot is set the stored value is
            // relative to it, so root R and stored Events/E1 become R, separator, Events/E1.
            if (relatedDocumentDirectory != null && !relatedDocumentDirectory.equals("")) {
                if (Params.oneDriveRoot != null && !Params.oneDriveRoot.equals("")) {
                    // OneDrive root defined in parameters, prepend to related documents path
                    relatedDocumentDirectory = Params.oneDriveRoot + File.separator + relatedDocumentDirectory;
                }
                
                exportFileDir = new File(relatedDocumentDirectory);
            }
            else {
                // No folder stored for the event; answering No keeps the user.dir default.
                int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to specify a related files folder for the event", "Related Files", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                
                if (option == JOptionPane.YES_OPTION) {
                    // User wants to define a related documents folder so display the folder select file name chooser
                    JFileChooser fc = new JFileChooser();

                    fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A Directory");
                    fc.setApproveButtonMnemonic('O');
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    fc.setMultiSelectionEnabled(false);

                    // Set the initial current directory based on the related files directory parameter
                    if (Params.relatedFilesDirectory != null && !Params.relatedFilesDirectory.equals("")) {
                        File dir = new File(Params.relatedFilesDirectory);

                        if (dir.exists()) {
                            fc.setCurrentDirectory(dir);
                        }
                        else {
                            fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
                        }
                    }
                    else {
                        fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
                    }
                    
                    // Uses Ok as the approve button text in place of the chooser's default.
                    int retval = fc.showDialog(parentFrame, "Ok");

                    // Have they selected a directory
                    if (retval == JFileChooser.APPROVE_OPTION) {
                        File dir = fc.getSelectedFile();

                        // Create the directory if it does not exist
                        if (!dir.exists()) {
                            // mkdir creates only the last level of the path, so the parent folder
                            // must already exist.
                            if (dir.mkdir() == false) {
                                throw new Exception("Unable to create folder");
                            }
                        }

                        // When the chosen folder lies under oneDriveRoot, the root and its
                        // separator are cut off so the database keeps a relative path, e.g.
                        // R/Events/E1 is stored as Events/E1.
                        relatedDocumentDirectory = dir.getPath();        
                        if (Params.oneDriveRoot != null && !Params.oneDriveRoot.equals("")) {
                            String removeChars = Params.oneDriveRoot + File.separator;                                
                            if (relatedDocumentDirectory.startsWith(removeChars)) {
                                // Remove the OneDrive root from the related documents directory
                                relatedDocumentDirectory = relatedDocumentDirectory.substring(removeChars.length());
                            }
                        }                                                    

                        // The folder text goes through StringManager.SQLStringFormat before it is
                        // placed inside the quoted literal.
                        String update = " update tblEvent " +
                                        " set    RelatedDocumentDirectory = '" + StringManager.SQLStringFormat(relatedDocumentDirectory) + "' " +
                                        " where  ID = " + eventID;

                        try {
                            DatabaseManager.executeUpdate("db_statement", update);
                            // Committed at once, so the folder stays recorded for the event even
                            // if the file save or parent callback fails later.
                            DatabaseManager.commit("db");                                                            
                        }                    
                        catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                        catch (Exception ex) {
                            throw ex;
                        }

                        if (Params.oneDriveRoot != null && !Params.oneDriveRoot.equals("")) {
                            // OneDrive root defined in parameters, prepend to related documents path
                            relatedDocumentDirectory = Params.oneDriveRoot + File.separator + relatedDocumentDirectory;
                        }                                                                                                                        
                        
                        exportFileDir = new File(relatedDocumentDirectory);
                        // Hands the absolute folder to the parent through reflection; this runs
                        // after the commit, so a missing method still leaves the database updated.
                        parent.getClass().getMethod("setRelatedFilesDirectory", File.class).invoke(parent, exportFileDir);
                    }
                }
            }
        }
        
        // Cleared so a file from an earlier Ok attempt cannot survive a cancelled chooser.
        exportFile = null;
        // E.g. reference AB12 gives EventProposal_AB12.pptx inside the chosen folder.
        File defExportFile = new File(exportFileDir, "EventProposal_" + referenceNumber + ".pptx");
        
        JFileChooser fc = new JFileChooser();

        fc.setDialogTitle(Params.licensedApplicationTitle + " - Save As");
        fc.setApproveButtonMnemonic('O');
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);        
        fc.setCurrentDirectory(exportFileDir);
        // Pre-fills the file name so the user can accept the default path as is.
        fc.setSelectedFile(defExportFile);

        int retval = fc.showDialog(parentFrame, "Ok");

        // Have they selected a file
        if (retval == JFileChooser.APPROVE_OPTION) {
            // An existing file at the chosen path is only removed once the user agrees to
            // overwrite it.
            exportFile = fc.getSelectedFile();

            if (exportFile.exists()) {
                int option = JOptionPane.showConfirmDialog(parentFrame, "A file with this name already exists, do you want to overwrite the file", "File Already Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                
                if (option == JOptionPane.YES_OPTION) {
                    // The old file is removed here, so createFile writes a new file rather than
                    // opening the existing one.
                    exportFile.delete();
                    return true;
                }
                
                // Declining clears the field so the Ok handler keeps the dialog open.
                exportFile = null;
                return false;
            }
            
            return true;
        }
        
        // Cancelling the save chooser leaves exportFile null.
        return false;
    }
    
    /**
     * Gathers the event values, each defaulting to an empty string, then opens the selected
     * template, swaps placeholder text boxes for those values and writes the result to exportFile;
     * nothing is read or written if getExportFile returns false.
     */
    private void createFile()
    throws Exception {
        if (!getExportFile()) {
            return;
        }
        
        String today = "";
        String referenceNumber = "";
        String eventManager = "";
        String occasion = "";
        // Used only to hold the SQL date; empty text later means the event has no date.
        LightDateField eventDate = new LightDateField();
        String dateOfEvent = "";
        long clientID = 0;
        String clientName = "";
        String venueName = "";
        String venueContact = "";
        String venueRooms = "";
        
        // Day as two digits, full month name and four-digit year; the event format also leads with
        // the full weekday name. Month and day names follow the default locale.
        SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
        SimpleDateFormat dateOfEventFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        
        today = todayFormat.format(Params.getCurrentDate().getTime());
        
        // Get event details
        String query = " select tblEvent.ReferenceNumber,\t" +
                       " tblEventManager.Name,\t" +
                       " tblEvent.EventDate,\t" +
                       " tblVenue.Name,\t" +
                       " tblContact.Salutation,\t" +
                       " tblContact.Forenames,\t" +
                       " tblContact.Surname,\t" +
                       " tblOccasion.Name " +
                       "from   (((tblEvent left join tblEventManager on " +
                       "    tblEventManager.ID = tblEvent.EventManagerID) left join tblVenue on " +
                       "    tblVenue.ID = tblEvent.VenueID) left join tblContact on " +
                       "    tblContact.ID = tblEvent.VenueContactID) left join tblOccasion on " +
                       "    tblOccasion.ID = tblEvent.OccasionID " +
                       "where  tblEvent.ID = " + eventID;
                       
        // The left joins keep the event row even when its manager, venue, venue contact or
        // occasion is missing; those columns then come back null and are turned into empty strings
        // below.
        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            
            if (resultSet.next()) {
                referenceNumber = resultSet.getString(1);
                eventManager = resultSet.getString(2);

                eventDate.setDate(resultSet.getDate(3));

                venueName = resultSet.getString(4);
                
                String venueContactSalutation = resultSet.getString(5);
                String venueContactForename = resultSet.getString(6);
                String venueContactSurname = resultSet.getString(7);
                
                occasion = resultSet.getString(8);
                
                // Turning each null into an empty string means the toUpperCase and setText calls
                // in the slide loop never receive null.
                if (referenceNumber != null) {
                    referenceNumber = referenceNumber.trim();
                }
                else {
                    referenceNumber = "";
                }
                if (eventManager != null) {
                    eventManager = eventManager.trim();
                }
                else {
                    eventManager = "";
                }
                if (venueName != null) {
                    venueName = venueName.trim();
                }
                else {
                    venueName = "";
                }
                if (venueContactSalutation != null) {
                    venueContactSalutation = venueContactSalutation.trim();
                }
                else {
                    venueContactSalutation = "";
                }
                if (venueContactForename != null) {
                    venueContactForename = venueContactForename.trim();
                }
                else {
                    venueContactForename = "";
                }
                if (venueContactSurname != null) {
                    venueContactSurname = venueContactSurname.trim();
                }
                else {
                    venueContactSurname = "";
                }
                if (occasion != null) {
                    occasion = occasion.trim();
                }
                else {
                    occasion = "";
                }

                venueContact = Params.formatName(venueContactSalutation, venueContactForename, venueContactSurname);

                // Only a set date is formatted; otherwise the @EventDate placeholder is replaced
                // by an empty string.
                if (!eventDate.getText().equals("")) {
                    dateOfEvent = dateOfEventFormat.format(eventDate.getDate().getTime());
                }
            }

            resultSet.close();

            // Get event venue rooms
            query = " select tblFunctionRoom.Name, " +
                    "        tblRoomUsage.Name " +
                    "from   (tblEventVenueFunctionRoom left join tblFunctionRoom on " +
                    "    tblEventVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID) left join tblRoomUsage on " +
                    "    tblEventVenueFunctionRoom.RoomUsageID = tblRoomUsage.ID " +
                    "where  tblEventVenueFunctionRoom.EventID = " + eventID;

            resultSet = DatabaseManager.executeQuery("db_statement", query);

            // Room names are joined in row order, e.g. Hall then Terrace gives Hall, Terrace; no
            // rows leave the list empty.
            while (resultSet.next()) {
                String functionRoomName = resultSet.getString(1);
                String roomUsage = resultSet.getString(2);

                if (functionRoomName != null) {
                    functionRoomName = functionRoomName.trim();
                }

                if (roomUsage != null) {
                    roomUsage = roomUsage.trim();
                }

                // The separator goes only before the second and later names, so the list never
                // starts with a comma.
                if (!venueRooms.equals("")) {
                    venueRooms += ", ";
                }

                venueRooms += functionRoomName;
            }

            resultSet.close();

            // Get the client ID for the event
            query = " select ClientID " +
                    "from   tblEventClient " +
                    "where  EventID = " + eventID;

            resultSet = DatabaseManager.executeQuery("db_statement", query);

            // Only the first client row is used; with none, clientID stays 0 and the name query
            // below runs with 0.
            if (resultSet.next()) {
                clientID = resultSet.getLong(1);
            }

            resultSet.close();

            // Get the client name
            query = " select Salutation, " +
                    "        Forenames, " +
                    "        Surname, " +
                    "        CompanyOrganisationName " +
                    "from   tblContact " +
                    "where  tblContact.ID = " + clientID;

            resultSet = DatabaseManager.executeQuery("db_statement", query);

            if (resultSet.next()) {
                String clientSalutation = resultSet.getString(1);
                String clientForename = resultSet.getString(2);
                String clientSurname = resultSet.getString(3);
                String clientCompanyName = resultSet.getString(4);

                if (clientSalutation != null) {
                    clientSalutation = clientSalutation.trim();
                }
                else {
                    clientSalutation = "";
                }
                if (clientForename != null) {
                    clientForename = clientForename.trim();
                }
                else {
                    clientForename = "";
                }
                if (clientSurname != null) {
                    clientSurname = clientSurname.trim();
                }
                else {
                    clientSurname = "";
                }
                if (clientCompanyName != null) {
                    clientCompanyName = clientCompanyName.trim();
                }
                else {
                    clientCompanyName = "";
                }

                // The client name is built from the personal name parts only.
                clientName = Params.formatName(clientSalutation, clientForename, clientSurname);
            }

            resultSet.close();
        }
        catch (SQLException ex) {
            // Same rewrapping as in getExportFile, so the message shows SQL state and error code.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex) {
            throw ex;
        }

        // Loads the template chosen in the dialog list; the template file itself is never changed,
        // since output goes to exportFile.
        XMLSlideShow ppt = new XMLSlideShow(new FileInputStream(templateFiles.getSelectedFile()));
        
        //getting the slides
        for (int s = 0; s < ppt.getSlides().length; s++) {
            // getSlides returns an array in this POI API, and each slide's shapes are scanned in
            // turn.
            XSLFSlide slide = ppt.getSlides()[s];
           
            //In order to traverse through the shapes of the slides
            XSLFShape[] shapes = slide.getShapes();
           
            //In order to traverse through each shape of the slides
            for (int i = 0; i < shapes.length; i++) {
                // Only shapes whose name starts with Text are checked, and they are cast to
                // XSLFAutoShape; the box's whole text, with line breaks turned into spaces, must
                // equal a placeholder, so a placeholder surrounded by other words is left alone.
                if (shapes[i].getShapeName().startsWith("Text")) {
                    // Used to put text into populate text boxes on the slides                   
                    String textBoxText = StringManager.replaceString(((XSLFAutoShape) shapes[i]).getText(), "\n", " ");
                    
                    if (textBoxText.equalsIgnoreCase("@Today")) {
                        // Case rule for every placeholder: the all-capitals form inserts the value
                        // in capitals, any other casing inserts it as stored, e.g. @TODAY gives
                        // the date in capitals while @today or @Today gives it unchanged.
                        if (textBoxText.equals("@TODAY")) {
                            ((XSLFAutoShape) shapes[i]).setText(today.toUpperCase());
                        }
                        else {
                            ((XSLFAutoShape) shapes[i]).setText(today);
                        }
                    }
                    else if (textBoxText.equalsIgnoreCase("@EventDate")) {
                        // Holds the weekday form of the date, or an empty string when the event
                        // has none.
                        if (textBoxText.equals("@EVENTDATE")) {
                            ((XSLFAutoShape) shapes[i]).setText(dateOfEvent.toUpperCase());
                        }
                        else {
                            ((XSLFAutoShape) shapes[i]).setText(dateOfEvent);
                        }
                    }
                    else if (textBoxText.equalsIgnoreCase("@Occasion")) {
                        if (textBoxText.equals("@OCCASION")) {
                            ((XSLFAutoShape) shapes[i]).setText(occasion.toUpperCase());
                        }
                        else {
                            ((XSLFAutoShape) shapes[i]).setText(occasion);
                        }
                    }
                    else if (textBoxText.equalsIgnoreCase("@VenueName")) {
                        if (textBoxText.equals("@VENUENAME")) {
                            ((XSLFAutoShape) shapes[i]).setText(venueName.toUpperCase());
                        }
                        else {
                            ((XSLFAutoShape) shapes[i]).setText(venueName);
                        }
                    }
                    else if (textBoxText.equalsIgnoreCase("@VenueRooms")) {
                        // Inserts the comma-separated room list built from the rooms query.
                        if (textBoxText.equals("@VENUEROOMS")) {
                            ((XSLFAutoShape) shapes[i]).setText(venueRooms.toUpperCase());
                        }
                        else {
                            ((XSLFAutoShape) shapes[i]).setText(venueRooms);
                        }
                    }
                    else if (textBoxText.equalsIgnoreCase("@VenueContact")) {
                        // Inserts the name that Params.formatName built from the venue contact's
                        // salutation, forenames and surname.
                        if (textBoxText.equals("@VENUECONTACT")) {
                            ((XSLFAutoShape) shapes[i]).setText(venueContact.toUpperCase());
                        }
                        else {
                            ((XSLFAutoShape) shapes[i]).setText(venueContact);
                        }
                    }                                  
                    else if (textBoxText.equalsIgnoreCase("@ClientName")) {
                        // Inserts the client's personal name, not the company name.
                        if (textBoxText.equals("@CLIENTNAME")) {
                            ((XSLFAutoShape) shapes[i]).setText(clientName.toUpperCase());
                        }
                        else {
                            ((XSLFAutoShape) shapes[i]).setText(clientName);
                        }
                    }
                    else if (textBoxText.equalsIgnoreCase("@EventManager")) {
                        if (textBoxText.equals("@EVENTMANAGER")) {
                            ((XSLFAutoShape) shapes[i]).setText(eventManager.toUpperCase());
                        }
                        else {
                            ((XSLFAutoShape) shapes[i]).setText(eventManager);
                        }
                    }
                    else if (textBoxText.equalsIgnoreCase("@ReferenceNumber")) {
                        // Inserts the trimmed reference from the event row, or an empty string
                        // when there is none.
                        if (textBoxText.equals("@REFERENCENUMBER")) {
                            ((XSLFAutoShape) shapes[i]).setText(referenceNumber.toUpperCase());
                        }
                        else {
                            ((XSLFAutoShape) shapes[i]).setText(referenceNumber);
                        }
                    }
                }               
            }
        }
       
        //Save the slideshow
        FileOutputStream out = new FileOutputStream(exportFile.getPath());
        // Writes the filled slideshow to the chosen path; an approved existing file was already
        // deleted in getExportFile.
        ppt.write(out);
        out.close();
    }
    
    /**
     * Calls the parent's public contactProposalSent(File, Integer) through reflection; getMethod
     * matches exact parameter types, so the parent must declare Integer, not int.
     */
    private void contactProposalSent() 
    throws Exception {
        try {
            Class[] parameterTypes = new Class[2];
            Object[] arguments = new Object[2];
            
            parameterTypes[0] = File.class;
            parameterTypes[1] = Integer.class;
            
            arguments[0] = (File) exportFile;
            // The selected index is boxed to Integer to match the looked-up signature; it is -1
            // when nothing is selected.
            arguments[1] = (Integer) contractType.getSelectedIndex();
            
            Method contactProposalSentMethod = parent.getClass().getMethod("contactProposalSent", parameterTypes);
            contactProposalSentMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            // Reflection failures become plain exceptions whose messages the Ok handler shows.
            throw new Exception("No contactProposalSent method found");
        }
        catch (IllegalAccessException e) {
            throw new Exception("The contactProposalSent method could not be accessed");
        }
        catch (InvocationTargetException e) {
            // Unwraps the exception thrown inside the parent's method so its own message reaches
            // the user.
            throw (Exception) e.getCause();
        }
    }
}
