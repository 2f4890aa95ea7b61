package com.welrira.p2p;

import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

class LetterDialog implements KeyListener {

  private Object parent;

  //Private Variables
  private boolean         showContractType       = false;

  private long            eventID                = 0;
  private long            clientID               = 0;
  private long            supplierID             = 0;
  private long            venueContactID         = 0;

  //Private Components
  private JFrame          dialog;
  private JButton         print;
  private JComboBox       standardLetter         = new JComboBox();
  private JComboBox       contractType           = new JComboBox(EventContracts.contractTypes);
  private JCheckBox       writeToWordFile        = new JCheckBox(" Write to a Word file", false);
  private JCheckBox       includeHeaderAndFooter = new JCheckBox(" Include footer", true);

  private HTMLEditor      letterText;
  private JButton         okay                   = new JButton("Save");
  private JButton         cancel                 = new JButton("Cancel");

  //Temporary Variables
  private Vector          <Integer> standardLetterIDs    = new Vector<Integer>();
  private Vector          <String> standardLetterNames  = new Vector<String>();

  /**
   * Create a LetterDialog object.
   *
   * Creates a modeless window for the user to compose a letter.
   */
  LetterDialog(Object parent, boolean showContractType) {
    this.parent = parent;
    this.showContractType = showContractType;
    // A failure to load the standard letters is swallowed so the dialog still opens; the combo
    // then holds whatever was added before the failure, at least the blank entry.
    try {
      //Get a list of standard letter that the user can chose from
      getStandardLetters();
    }
    catch (Exception ex) {
    }

    // getStandardLetters runs first so the combo is already filled when the layout is packed and
    // sized.
    createDialog();
  }

  /**
   * Create Letter.
   *
   * Displays the Letter dialog to generate a Letter.
   */
  public void createLetter() {
    dialog.setVisible(true);
  }

  /**
   * Create the GUI.
   *
   * Creates the letter dialog for the user to fill in.
   */
  private void createDialog() {
    dialog = new JFrame("Send A Letter");
    dialog.setIconImage(Images.iconImage);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        // The editor is created after this listener is registered, but the window only opens later
        // through createLetter, by which time letterText is set.
        letterText.setCaretPosition(letterText.getText().length());
        letterText.requestFocus();
      }
    });

    //Create the letter text editor
    letterText = new HTMLEditor(dialog);
    letterText.setPreferredSize(new Dimension(800, 550));

    standardLetter.setEditable(false);
    standardLetter.setBackground(Color.white);
    standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN));
    standardLetter.setPreferredSize(new Dimension(400, 20));
    standardLetter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // Selecting the blank entry resolves to ID 0, which is still passed on to
          // StandardLetterDetails; the two trailing zeros are passed as fixed arguments.
          int standardLetterID = getStandardLetterID((String)standardLetter.getSelectedItem());

          setMessage(StandardLetterDetails.getStandardLetterText(standardLetterID,
                                                                 eventID,
                                                                 clientID,
                                                                 supplierID,
                                                                 venueContactID,
                                                                 0,
                                                                 0));
        }
        catch(Exception ex) {
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    print = new JButton("Print");
    print.setPreferredSize(new Dimension(80, 25));
    print.setMnemonic('P');
    print.setToolTipText("Print the letter");
    print.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          letterText.print();
          if (dialog != null) {
            dialog.requestFocus();
          }
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    //-------------------------------------------------------------------------
    //For the OK button
    okay.setMnemonic('S');
    okay.setPreferredSize(new Dimension(80, 25));
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        okayEvent();
      }
    });

    //-------------------------------------------------------------------------
    //For the Cancel button
    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80, 25));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        cancelEvent();
      }
    });

    //-------------------------------------------------------------------------
    //For the Contract Type combo
    contractType.setEditable(false);
    contractType.setBackground(Color.white);
    contractType.setFont(contractType.getFont().deriveFont(Font.PLAIN));
    contractType.setPreferredSize(new Dimension((int)contractType.getPreferredSize().getWidth(), 20));

    //-------------------------------------------------------------------------
    //The Word file checkbox shows or hides the Include footer checkbox
    writeToWordFile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (writeToWordFile.isSelected()) {
          includeHeaderAndFooter.setVisible(true);
        }
        else {
          // Clearing the selection before hiding keeps a hidden footer option from being applied
          // when the file is written.
          includeHeaderAndFooter.setSelected(false);
          includeHeaderAndFooter.setVisible(false);
        }
      }
    });
    // Hidden at start to match the Word checkbox's initial unselected state.
    includeHeaderAndFooter.setVisible(false);

    //-------------------------------------------------------------------------
    //Add the key listener to the components
    okay.addKeyListener(this);
    cancel.addKeyListener(this);
    standardLetter.addKeyListener(this);
    letterText.addKeyListener(this);
    contractType.addKeyListener(this);
    writeToWordFile.addKeyListener(this);
    includeHeaderAndFooter.addKeyListener(this);

    JPanel standardLetterPanel = new JPanel();
    standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    standardLetterPanel.add(new JLabel("Standard letter: "));
    standardLetterPanel.add(standardLetter);
    standardLetterPanel.add(new JLabel("  "));
    standardLetterPanel.add(print);

    JPanel contractTypePanel = new JPanel();
    contractTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    contractTypePanel.add(new JLabel("Contract type:    "));
    contractTypePanel.add(contractType);
    contractTypePanel.add(new JLabel("    "));
    contractTypePanel.add(writeToWordFile);
    contractTypePanel.add(new JLabel("    "));
    contractTypePanel.add(includeHeaderAndFooter);

    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new BorderLayout());
    detailPanel.add(standardLetterPanel, BorderLayout.CENTER);
    // The contract panel is only laid out when requested; contractType's index is still passed to
    // the parent either way, and then stays at its default.
    if (showContractType) {
      detailPanel.add(contractTypePanel, BorderLayout.SOUTH);
    }

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
    buttonPanel.add(okay);
    buttonPanel.add(cancel);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout(5, 5));
    topPanel.add(detailPanel, BorderLayout.CENTER);
    topPanel.add(buttonPanel, BorderLayout.EAST);

    //Create the main panel of the dialog
    JPanel dialogPanel = new JPanel();

    dialogPanel.setLayout(new BorderLayout(0, 5));
    dialogPanel.add(topPanel, BorderLayout.NORTH);
    dialogPanel.add(letterText, BorderLayout.CENTER);
    dialogPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
    dialog.pack();

    //Ensure the dialog is within the screen bounds
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize  = dialog.getSize();
    // Too tall a dialog is only recentred on half the screen height; its real size is not changed,
    // so this value only affects the position.
    if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
    }
    if (dialogSize.width > screenSize.width) {
      dialogSize.width  = screenSize.width;
    }
    // Centre on screen; with the clamps above the x offset is never negative.
    dialog.setLocation( (screenSize.width - dialogSize.width) / 2,
                       (screenSize.height - dialogSize.height) / 2);
  }

  /**
   * Return a toolbar.
   *
   * @return JToolBar
   *
   */
  private JToolBar getToolbar() {
    JButton help = new JButton(Images.screenHelpIcon);
    help.setPreferredSize(new Dimension(22, 22));
    help.setMaximumSize(new Dimension(22, 22));
    help.setToolTipText("Help using this screen");
    help.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        help();
      }
    });

    JToolBar toolBar = new JToolBar();
    toolBar.add(help);

    toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
    toolBar.setFloatable(false);

    return toolBar;
  }

  /**
   * Return standard letter name
   *
   * Given a standard letter id, it returns the corresponding standard
   * letter name.
   *
   * @param   standardLetterID The standard letter id
   * @return  The standard letter name
   */
  private String getStandardLetterName(Integer standardLetterID) {
    String standardLetterName = null;

    // indexOf returns -1 for an unknown ID, and elementAt(-1) then throws, so callers must pass an
    // ID that was loaded by getStandardLetters.
    int i = standardLetterIDs.indexOf(standardLetterID);
    standardLetterName = (String)standardLetterNames.elementAt(i);

    return standardLetterName;
  }

  /**
   * Return standard letter id
   *
   * Given a standard letter name, it returns the corresponding standard
   * letter id.
   *
   * @param   standardLetterName The standard letter name
   * @return  The standard letter id
   */
  private int getStandardLetterID(String standardLetterName) {
    Integer standardLetterID = null;

    // Lookup is by name, so if two standard letters share the same trimmed name the first one's ID
    // is always returned.
    int i = standardLetterNames.indexOf(standardLetterName);
    if (i >= 0) {
      standardLetterID = (Integer)standardLetterIDs.elementAt(i);
    }

    // Unboxing happens here: a name not found in the list leaves standardLetterID null and the
    // return throws a NullPointerException, which the combo listener reports in its error dialog.
    return standardLetterID;
  }

  /**
   * Get Standard letters
   *
   * Used during form creation.
   * Gets the standard letters from the database, these are then used to fill
   * the drop down list so that the user can select the message associated with
   * the standard letter.
   *
   */
  private void getStandardLetters()
  throws Exception {
    standardLetter.removeAllItems();
    standardLetterIDs.removeAllElements();
    standardLetterNames.removeAllElements();

    //Add the "None" selection to the standard letter list
    standardLetter.addItem("");
    // Index 0 of the combo is a blank "none" entry mapped to ID 0, so the combo, standardLetterIDs
    // and standardLetterNames stay aligned position for position; every later row must be added to
    // all three together or the lookups by index return the wrong letter.
    standardLetterIDs.addElement(Integer.valueOf(0));
    standardLetterNames.addElement("");

    //Build the sql statement to get the standard letters
    String query =
        " select ID,\t" +
        " Name from\t" +
        " tblStandardLetter order by Name";

    try {
      //Execute the query
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
      //Process the returned query one record at a time
      while (resultSet.next()) {
        int standardLetterID = resultSet.getInt(1);
        String standardLetterName = resultSet.getString(2);
        // Names are trimmed so the combo text and standardLetterNames hold the same string, which
        // getStandardLetterID relies on when it matches the selected item.
        if (standardLetterName != null) {
          standardLetterName = standardLetterName.trim();
        }
        standardLetter.addItem(standardLetterName);
        standardLetterIDs.addElement(Integer.valueOf(standardLetterID));
        standardLetterNames.addElement(standardLetterName);
      }

      //Close the resultset
      resultSet.close();
    }
    catch (SQLException ex) {
      // SQL errors are rewrapped with their state and vendor code folded into the message, because
      // callers only show ex.getMessage() to the user.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                          "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * HTMLFormat
   *
   * This function searches the parameter input string and replaces any
   * pound signs with the HTML entity so they display properly.
   *
   * @param s - the input string
   * @return s with pound signs replaced with the HTML entity
   **/
  private String HTMLFormat(String s) {
    //Return s
    String retvalue = s;

    //build the converted string in this variable
    StringBuffer hold = new StringBuffer();

    char c;

    //search from first to last character of the string
    for (int i = 0; i < s.length(); i++) {
      //get the character
      if ( (int)(c = s.charAt(i)) == 0xa3) {
        //pound sign
        hold.append("&pound;");
      }
      else {
        hold.append(c);
      }
    }

    retvalue = hold.toString();

    return retvalue;
  }

  /**
   * Get the HTML text for the Word
   *
   * @return  The message text with converted pound symbols
   */
  private String getHTMLTextForWord(String htmlText)
      throws Exception {

    //Convert the pound symbols
    htmlText = HTMLFormat(htmlText);

    return htmlText;
  }

  /**
   * Saves the letter as a word file
   *
   */
  private File saveAsWord()
      throws Exception {
    //Default folder for the letters
    File wordFileDir = new File(System.getProperty("user.dir"), "Letters");

    String referenceNumber = "p2p";
    String relatedDocumentDirectory = "";

    // Without an event (ID 0 or less) the file goes in the Letters folder under the working
    // directory with the "p2p" prefix.
    if (eventID > 0) {
      String query =
          " select ReferenceNumber,\t" +
          "     RelatedDocumentDirectory" +
          " from   tblEvent" +
          " where  ID = " + eventID;

      try {
        //Execute the query with on the default statement
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

        if (resultSet.next()) {
          // getString may return null for either column; a null reference number then becomes the
          // text "null" in the temp file prefix below.
          referenceNumber = resultSet.getString(1);
          relatedDocumentDirectory = resultSet.getString(2);
          if (referenceNumber != null) {
            referenceNumber = referenceNumber.trim();
          }
          if (relatedDocumentDirectory != null) {
            relatedDocumentDirectory = relatedDocumentDirectory.trim();
          }
        }

        //Close the resultset
        resultSet.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex) {
        throw ex;
      }

      // An event with no stored folder offers to choose one; if the user declines or cancels, the
      // default Letters folder is used.
      if (relatedDocumentDirectory == null || relatedDocumentDirectory.equals("")) {
        //Ask user if they want to specify related documents folder
        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to specify a related files folder for the event",
            "Related Files", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option == JOptionPane.YES_OPTION) {
          JFileChooser fc = new JFileChooser();
          fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A Directory");

          fc.setApproveButtonMnemonic('O');
          fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
          fc.setMultiSelectionEnabled(false);

          //Set the current folder for the dialog box
          if (Params.relatedFilesDirectory != null && !Params.relatedFilesDirectory.equals("")) {
            File dir = new File(Params.relatedFilesDirectory);
            if (dir.exists()) {
              fc.setCurrentDirectory(new File(Params.relatedFilesDirectory));
            }
            else {
              fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
            }
          }
          else {
            fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
          }

          if (fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION) {
            File dir = fc.getSelectedFile();
            if (!dir.exists()) {
              // mkdir creates only the last level, so the chosen folder's parent must already
              // exist.
              boolean ok = dir.mkdir();
              if (!ok) {
              throw new Exception("Unable to create folder");
              }
            }

            relatedDocumentDirectory = dir.getPath();
            // When a OneDrive root is configured the folder is stored relative to it, e.g. root
            // "C:\OD" and choice "C:\OD\Events\A1" store "Events\A1", so each machine can prefix
            // its own root.
            if (Params.oneDriveRoot != null && !Params.oneDriveRoot.equals("")) {
              String removeChars = Params.oneDriveRoot + File.separator;
              if (relatedDocumentDirectory.startsWith(removeChars)) {
                relatedDocumentDirectory = relatedDocumentDirectory.substring(removeChars.length());
              }
            }

            String update =
              " update tblEvent" +
              " set    RelatedDocumentDirectory = '" + StringManager.SQLStringFormat(relatedDocumentDirectory) + "'" +
              " where  ID = " + eventID;

            try {
              DatabaseManager.executeUpdate("db_statement", update);
              // Committed at once so the stored folder persists even if the later file save fails
              // or is cancelled.
              DatabaseManager.commit("db");
            }
            catch (SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception ex) {
              throw ex;
            }

            if (Params.oneDriveRoot != null && !Params.oneDriveRoot.equals("") && !new File(relatedDocumentDirectory).isAbsolute()) {
              // The root is added back so the path used locally is absolute again.
              relatedDocumentDirectory = Params.oneDriveRoot + File.separator + relatedDocumentDirectory;
            }

            wordFileDir = new File(relatedDocumentDirectory);

            // The parent is told of the new folder by reflection, so it must define a public
            // setRelatedFilesDirectory(File).
            setRelatedFilesDirectory(wordFileDir);
          }
        }
      }
      else {
        if (Params.oneDriveRoot != null && !Params.oneDriveRoot.equals("") && !new File(relatedDocumentDirectory).isAbsolute()) {
          relatedDocumentDirectory = Params.oneDriveRoot + File.separator + relatedDocumentDirectory;
        }

        wordFileDir = new File(relatedDocumentDirectory);
      }
    }

    //Create a temporary file to use as the default selected file
    File wordFile = null;
    // createTempFile actually creates an empty file in the folder to supply a unique default name,
    // e.g. "REF_123456.doc"; the folder must exist or this throws.
    File defWordFile = File.createTempFile(referenceNumber + "_", ".doc", wordFileDir);

    //define the JFileChooser for selecting the file to save to
    JFileChooser fc = new JFileChooser();
    fc.setDialogTitle(Params.licensedApplicationTitle + " - Save As");

    fc.setApproveButtonMnemonic('O');
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fc.setMultiSelectionEnabled(false);

    //Set the current directory for the dialog box
    fc.setCurrentDirectory(wordFileDir);
    fc.setSelectedFile(defWordFile);

    if (fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION) {
      // The placeholder is deleted once the user approves, so an approved default name is
      // rewritten fresh; on cancel the empty placeholder stays on disk.
      defWordFile.delete();
      wordFile = fc.getSelectedFile();

      if (wordFile.exists()) {
        int option = JOptionPane.showConfirmDialog(dialog, "A file with this name already exists, do you want to overwrite the file",
                                                   "File Already Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Only an explicit Yes overwrites; No or closing the confirm dialog aborts.
        if (option != JOptionPane.YES_OPTION) {
          //Return null
          return null;
        }
      }

      //Convert and save the file
      try {
        String htmlText = getHTMLTextForWord(letterText.getText());

        FileConverter.convertHTMLToDoc(htmlText, wordFile, includeHeaderAndFooter.isSelected());
      }
      catch (Exception ex) {
        throw ex;
      }

      return wordFile;
    }

    return null;
  }

  /**
   * Okay Button Event
   *
   * Called when the okay button is selected by the user
   *
   */
  private void okayEvent() {
    try {
      File wordFile = null;

      // A null file means the user cancelled the save or declined to overwrite; the letter is
      // still reported to the parent and the dialog closes.
      if (writeToWordFile.isSelected()) wordFile = saveAsWord();
      letterCreated(wordFile);

      // Disposed before opening the file so the external application is not left behind this
      // window; any exception leaves the dialog open with an error message.
      dialog.dispose();

      if (writeToWordFile.isSelected() && wordFile != null) {
        Desktop.getDesktop().open(wordFile);
      }
    }
    catch (Exception ex) {
      //Display the error message
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Cancel button event
   *
   * Called when the cancel button is pressed by the user. The dialog box
   * is simply closed.
   */
  private void cancelEvent() {
    dialog.dispose();
  }

  private void letterCreated(File wordFile)
      throws Exception {
    String standardLetterName = "";
    // Index 0 is the blank entry, so no selection or "none" both report an empty name.
    if (standardLetter.getSelectedIndex() > 0) {
      standardLetterName = (String)standardLetter.getSelectedItem();
    }

    try {
      //Call the letter created method in the parent
      Class[] parameterTypes = new Class[]{String.class, String.class, Integer.class, File.class};
      Object[] arguments = new Object[]{standardLetterName, letterText.getText(), contractType.getSelectedIndex(), wordFile};

      Method letterCreatedMethod = parent.getClass().getMethod("letterCreated", parameterTypes);
      letterCreatedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException ex) {
      throw new Exception("No letterCreated method found");
    }
    catch (IllegalAccessException ex) {
      throw new Exception("The letterCreated method could not be accessed");
    }
    catch (InvocationTargetException ex) {
      // The parent's own exception is rethrown unwrapped; a cause that is an Error rather than an
      // Exception would fail this cast with a ClassCastException.
      throw (Exception)ex.getCause();
    }
  }

  private void setRelatedFilesDirectory(File relatedFilesDirectory)
      throws Exception {
    try {
      //Call the set related files directory method in the parent
      Class[] parameterTypes = new Class[]{File.class};
      Object[] arguments = new Object[]{relatedFilesDirectory};

      Method setRelatedFilesDirectoryMethod = parent.getClass().getMethod("setRelatedFilesDirectory", parameterTypes);
      setRelatedFilesDirectoryMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException ex) {
      throw new Exception("No setRelatedFilesDirectory method found");
    }
    catch (IllegalAccessException ex) {
      throw new Exception("The setRelatedFilesDirectory method could not be accessed");
    }
    catch (InvocationTargetException ex) {
      throw (Exception)ex.getCause();
    }
  }

  /**
   * Set the event ID.
   *
   * @param   eventID   The event ID
   */
  public void setEventID(long eventID) {
    this.eventID = eventID;
  }

  /**
   * Set the client ID.
   *
   * @param   clientID   The Client ID
   */
  public void setClientID(long clientID) {
    this.clientID = clientID;
  }

  /**
   * Set the supplier ID.
   *
   * @param   supplierID   The Supplier ID
   */
  public void setSupplierID(long supplierID) {
    this.supplierID = supplierID;
  }

  /**
   * Set the venue contact ID.
   *
   * @param   venueContactID   The Venue contact ID
   */
  public void setVenueContactID(long venueContactID) {
    this.venueContactID = venueContactID;
  }

  /**
   * Sets the message on the letter text editor
   *
   * @param letterText The message to be set on the letter text editor
   */
  public void setMessage(String letterText) {
    this.letterText.setText(letterText);
    // Caret returns to the top so a newly loaded letter shows from its start.
    this.letterText.setCaretPosition(0);
  }

  /**
   * Help for using this dialog.
   *
   * Currently does nothing.
   */
  public void help() {
  }

  /**
   * Key Pressed Event
   *
   * Detects when a function or escape key is pressed and performs the
   * required process.
   *
   */
  public void keyPressed(KeyEvent ke) {
    // Matched against exact modifiers, so Escape with Shift held, for example, does not close the
    // dialog.
    KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
    KeyStroke escape    = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    KeyStroke altF1     = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);

    // Escape disposes without going through cancelEvent, with the same effect.
    if (keyStroke.equals(escape)) {
      //Close the dialog
      dialog.dispose();
    }

    if (keyStroke.equals(altF1)) {
      help();
    }
  }

  /**
   * Key Released Event
   *
   * Doesn't do anything
   *
   */
  public void keyReleased(KeyEvent ke) {
  }

  /**
   * Key Typed Event
   *
   * Doesn't do anything
   *
   */
  public void keyTyped(KeyEvent ke) {
  }
}
