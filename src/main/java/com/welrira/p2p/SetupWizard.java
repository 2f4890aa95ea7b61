/*
 * Runs a six-step setup sequence in a Swing panel: introduction, license acceptance, database
 * details, schema creation, reference-data loading and completion. Each step is a card in one
 * CardLayout, keyed by its step number as a string. setStep moves the step counter, skips disabled
 * steps, shows the card, and adjusts the frame title and the shared navigation buttons. Leaving
 * the details step forward copies the chosen form into the shared Params fields and opens
 * connections. Entering the creation or loading step starts CreateDatabase or ImportDatabase with
 * this panel, and the public progress, label, message and processCompleted methods let other code
 * update those steps and move past them. cancel ends the sequence by closing connections, deleting
 * temporary files, and then either exiting or handing over to the application.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.MDBFileFilter;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

/**
 * Keeps all wizard state in instance fields except the two static switches. It is built once, with
 * the frame whose title it changes and whose launchApplication method it may call.
 */
class SetupWizard extends JPanel
{
   /**
    * Direction codes passed to setStep; any value other than NEXT is treated as a step backwards.
    */
   private static final int NEXT = 0, PREVIOUS = 1;

   /**
    * Step numbers serve as card names ("1" to "6") and as the order of the sequence, because
    * setStep moves by adding or subtracting one, so renumbering them changes both.
    */
   private static final int STEP_INTRODUCTION = 1, STEP_LICENSE = 2, STEP_DATABASE_DETAILS = 3, STEP_CREATE_DATABASE = 4,
                            STEP_LOAD_DATABASE = 5, STEP_COMPLETE = 6;

   /**
    * When false, setStep jumps over the license or load step in whichever direction it is moving.
    * Both start true, and in the shown code they are only read.
    */
   private static boolean showLicense = true, loadDatabase = true;
   
   /**
    * Frame that gets the title changes and owns most dialogs; launchApplication also looks its
    * method up on this object by reflection.
    */
   private JFrame parent;

   /**
    * Outer card layout and the panel it manages, with one card per step, switched by setStep.
    */
   private CardLayout setupPanelLayout = new CardLayout();
   private JPanel setupPanel = new JPanel();

   private JEditorPane licenseDetails = new JEditorPane();
   /**
    * The combo shows Params.supportedDatabaseNames, but its selection is read as an index into
    * Params.supportedDatabases, so the two arrays must list the databases in the same order.
    */
   private JComboBox database = new JComboBox(Params.supportedDatabaseNames);
   private TextField sqlserverServerName = new TextField(20);
   private TextField sqlserverDatabaseName = new TextField(20);
   private TextField sqlserverUserName = new TextField(20);
   private TextField sqlserverPassword = new TextField(20);
   private TextField msaccessDatabaseName = new TextField(32);
   private JButton chooseDatabaseName = new JButton("Browse");
   private TextField msaccessUserName = new TextField(20);
   private TextField msaccessPassword = new TextField(20);
   private TextField mysqlServerName = new TextField(20);
   private TextField mysqlDatabaseName = new TextField(20);
   private TextField mysqlUserName = new TextField(20);
   private TextField mysqlPassword = new TextField(20);
   private TextField postgresqlServerName = new TextField(20);
   private TextField postgresqlPortNumber = new TextField(10);
   private TextField postgresqlDatabaseName = new TextField(20);
   private TextField postgresqlUserName = new TextField(20);
   private TextField postgresqlPassword = new TextField(20);
   private JCheckBox runApplication = new JCheckBox(" Run Planned2Perfection", true);

   /**
    * Created by createDatabasePanel and loadDatabasePanel, so these are null until setupPanel has
    * run. The unsuffixed ones belong to the creation step and the "2" ones to the loading step.
    */
   private JLabel informationLabel, progressLabel;
   private JProgressBar progressBar;
   private JLabel informationLabel2;
   private JProgressBar progressBar2;
   private JLabel progressLabel2;

   /**
    * Creation task, kept so that cancel can call cancel on it; null until the creation step
    * starts.
    */
   private CreateDatabase createDatabase = null;
   private ImportDatabase importDatabase = null;

   /**
    * Shared by every step; setStep changes their text, mnemonic and visibility instead of
    * replacing them.
    */
   private JButton next = new JButton("Next >");
   private JButton back = new JButton("< Back");
   private JButton cancel = new JButton("Cancel");

   /**
    * Each flag is set once its action has been started, so that entering the same step again does
    * not start it a second time.
    */
   private boolean databaseCreated = false, databaseLoaded = false, shortcutCreated = false;

   /**
    * Current step; 0 until the constructor's first setStep(NEXT) moves it to STEP_INTRODUCTION.
    */
   private byte step = 0;

   /**
    * Temporary copies extracted from the jar; cancel deletes whichever of them was set.
    */
   private File licenseFile = null;
   private File databaseFile = null;
   /**
    * Relative path, so it resolves against the working directory.
    */
   private File databaseDataFile = new File("ReferenceData.zip");

   /**
    * All cards are built before setStep runs, because setStep shows a card by name. The buttons
    * setStep changes are fields, so they already exist, and navigationPanel can lay them out and
    * add their listeners afterwards.
    */
   SetupWizard(JFrame parent)
   {
      this.parent = parent;
      setupPanel();
      setStep(NEXT);
      Box workBox = Box.createHorizontalBox();
      Box detailBox = Box.createVerticalBox();

      detailBox.add(setupPanel);
      detailBox.add(navigationPanel());
      workBox.add(new JLabel(com.welrira.p2p.Images.setupTitleIcon));
      workBox.add(Box.createHorizontalStrut(10));
      workBox.add(detailBox);
      add(workBox);
   }

   /**
    * Card names must be the string form of the step constants, because setStep shows cards with ""
    * + step.
    */
   private void setupPanel()
   {
      setupPanel.setLayout(setupPanelLayout);
      setupPanel.add(introductionPanel(), "" + STEP_INTRODUCTION);
      setupPanel.add(licensePanel(), "" + STEP_LICENSE);
      setupPanel.add(databasePanel(), "" + STEP_DATABASE_DETAILS);
      setupPanel.add(createDatabasePanel(), "" + STEP_CREATE_DATABASE);
      setupPanel.add(loadDatabasePanel(), "" + STEP_LOAD_DATABASE);
      setupPanel.add(completePanel(), "" + STEP_COMPLETE);
   }

   private JPanel introductionPanel()
   {
      TextArea introductionDetails  = new TextArea(10, 10);

      introductionDetails.setEditable(false);
      // Giving the read-only text area the panel's background makes it look like a label.
      introductionDetails.setBackground(getBackground());
      introductionDetails.setFont(introductionDetails.getFont().deriveFont(11.0F));
      introductionDetails.setText(
         "Welcome to the Planned2Perfection set up program. This program is used to \n"
       + "set up the Planned2Perfection application to connect to your chosen database.\n"
       + "\n"
       + "Click Next to continue with the set up program.\n"
       + "\n"
       + "WARNING: This program is protected by copyright law and international\n"
       + "treaties.\n"
       + "\n"
       + "Unauthorised reproduction or distribution of this program, or any portion\n"
       + "of it, may result in severe civil and criminal penalties, and will be prosecuted\n"
       + "to the maximum extent possible under law.\n"
       + "\n"
       );

      JPanel introductionPanel = new JPanel();

      introductionPanel.add(introductionDetails);
      return introductionPanel;
   }

   private JPanel licensePanel()
   {
      TextArea licenseHeaderDetails = new TextArea(2, 10);

      licenseHeaderDetails.setEditable(false);
      licenseHeaderDetails.setBackground(getBackground());
      licenseHeaderDetails.setFont(licenseHeaderDetails.getFont().deriveFont(11.0F));
      licenseHeaderDetails.setText(
         "Please read the following License Agreement. Use the Page Down key to\n"
       + "view all of the license details.\n"
       );

      licenseDetails.setEditable(false);
      licenseDetails.setBackground(getBackground());
      licenseDetails.setFont(licenseDetails.getFont().deriveFont(11.0F));

      JScrollPane licensePane = new JScrollPane(licenseDetails);

      licensePane.setPreferredSize(new Dimension(40, 120));

      // The jar entry is copied to a temporary file so that the editor pane can load it through a
      // file: URL. Any failure is swallowed and the pane stays empty. If the copy itself failed,
      // licenseFile stays null and cancel has nothing to delete.
      try
      {
         licenseFile = readLicenseFile();
         URL url = new URL("file:" + licenseFile.getPath());

         licenseDetails.setPage(url);
      }
      catch (Exception e)
      {}

      TextArea licenseFooterDetails = new TextArea(3, 10);

      licenseFooterDetails.setEditable(false);
      licenseFooterDetails.setBackground(getBackground());
      licenseFooterDetails.setFont(licenseFooterDetails.getFont().deriveFont(11.0F));
      licenseFooterDetails.setText(
         "\n"
       + "Do you accept all of the terms of the preceding License Agreement? If you choose No,\n"
       + "set up will close. To set up and use Planned2Perfection you must accept this agreement.\n"
       );

      Box workBox = Box.createVerticalBox();
      Box headerBox = Box.createHorizontalBox();
      Box detailBox = Box.createHorizontalBox();
      Box footerBox = Box.createHorizontalBox();

      headerBox.add(licenseHeaderDetails);
      detailBox.add(licensePane);
      footerBox.add(licenseFooterDetails);
      workBox.add(headerBox);
      workBox.add(detailBox);
      workBox.add(footerBox);

      JPanel licensePanel = new JPanel();

      licensePanel.add(workBox);
      return licensePanel;
   }

   private JPanel databasePanel()
   {
      // Inner card layout with one form per database key; the combo's listener switches between
      // the forms.
      final CardLayout databasePanelLayout = new CardLayout();

      TextArea comments = new TextArea(1, 10);

      comments.setEditable(false);
      comments.setBackground(getBackground());
      comments.setFont(comments.getFont().deriveFont(11.0F));
      comments.setText("Enter the details of your chosen database and then click on the Next button.\n");

      JPanel commentsPanel = new JPanel();

      commentsPanel.add(comments);
      // Card names are the database keys that the listener and setStep compare against. Adding a
      // database therefore means adding a card here, a branch in the listener and a validation
      // branch in setStep.
      final JPanel databasePanel = new JPanel();
      databasePanel.setLayout(databasePanelLayout);
      databasePanel.add(internalPanel(), "DERBY");
      databasePanel.add(msaccessPanel(), "MSACCESS");
      databasePanel.add(sqlserverPanel(), "SQLSERVER");
      databasePanel.add(mysqlPanel(), "MYSQL");
      databasePanel.add(postgresqlPanel(), "POSTGRESQL");
      database.setEditable(false);
      database.setPreferredSize(new Dimension(160, 20));
      database.setBackground(Color.white);
      database.setFont(database.getFont().deriveFont(Font.PLAIN, 11.0F));
      database.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // Choosing an entry updates Params.database at once, before Next is pressed. A key
            // with no matching branch leaves the previous card showing.
            Params.database = Params.supportedDatabases[database.getSelectedIndex()];

            if (Params.database.equalsIgnoreCase("DERBY"))
               databasePanelLayout.show(databasePanel, "DERBY");
            else if (Params.database.equalsIgnoreCase("MSACCESS"))
               databasePanelLayout.show(databasePanel, "MSACCESS");
            else if (Params.database.equalsIgnoreCase("SQLSERVER"))
               databasePanelLayout.show(databasePanel, "SQLSERVER");
            else if (Params.database.equalsIgnoreCase("MYSQL"))
               databasePanelLayout.show(databasePanel, "MYSQL");
            else if (Params.database.equalsIgnoreCase("POSTGRESQL"))
               databasePanelLayout.show(databasePanel, "POSTGRESQL");
         }
      });

      JPanel dbPanel = new JPanel();

      dbPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      dbPanel.add(database);

      Box detailBox = Box.createVerticalBox();
      Box commentsBox = Box.createHorizontalBox();
      Box databaseBox = Box.createHorizontalBox();
      Box databaseDetailBox = Box.createHorizontalBox();

      commentsBox.add(commentsPanel);

      JLabel databaseLabel = new JLabel("Database:");

      databaseLabel.setFont(databaseLabel.getFont().deriveFont(11.0F));
      databaseBox.add(databaseLabel);
      databaseBox.add(Box.createHorizontalStrut(32));
      databaseBox.add(dbPanel);
      databaseDetailBox.add(databasePanel);
      detailBox.add(Box.createVerticalStrut(5));
      detailBox.add(commentsBox);
      detailBox.add(Box.createVerticalStrut(5));
      detailBox.add(databaseBox);
      detailBox.add(Box.createVerticalStrut(3));
      detailBox.add(databaseDetailBox);

      JPanel createDatabasePanel = new JPanel();

      createDatabasePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      createDatabasePanel.add(detailBox);
      return createDatabasePanel;
   }

   /**
    * The DERBY choice takes no input, so its card is empty; setStep fills in its database name
    * itself.
    */
   private JPanel internalPanel()
   {
      JPanel internalPanel = new JPanel();

      return internalPanel;
   }

   private JPanel msaccessPanel()
   {
      // Set up the file name.
      msaccessDatabaseName.setText(new File(System.getProperty("user.dir"), "p2p.mdb").getPath());
      // The Browse button only fills the text field. The path is checked for existence later, when
      // Next is pressed on the details step.
      chooseDatabaseName.setPreferredSize(new Dimension(75, 20));
      chooseDatabaseName.setMnemonic('R');
      chooseDatabaseName.setToolTipText("Choose a database file");
      chooseDatabaseName.setFont(chooseDatabaseName.getFont().deriveFont(11.0F));
      chooseDatabaseName.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            JFileChooser fc = new JFileChooser();

            fc.setDialogTitle("Planned2Perfection - Choose A Database File");
            fc.setApproveButtonMnemonic('O');
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setFileFilter(new MDBFileFilter());
            fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

            // Only an approved choice replaces the text; closing the dialog keeps the current
            // path.
            if (fc.showDialog(parent, "Ok") == JFileChooser.APPROVE_OPTION)
               msaccessDatabaseName.setText(fc.getSelectedFile().getPath());
         }
      });

      JLabel databaseNameLabel = new JLabel("Database name: ");
      JLabel userNameLabel = new JLabel("Username:");
      JLabel passwordLabel = new JLabel("Password:");

      databaseNameLabel.setFont(databaseNameLabel.getFont().deriveFont(11.0F));
      userNameLabel.setFont(userNameLabel.getFont().deriveFont(11.0F));
      passwordLabel.setFont(passwordLabel.getFont().deriveFont(11.0F));

      JPanel labelPanel = new JPanel();

      // Three rows and zero columns put one label on each row. The row count must match
      // fieldPanel's so that each label lines up with its field.
      labelPanel.setLayout(new GridLayout(3, 0, 0, 7));
      labelPanel.add(databaseNameLabel);
      labelPanel.add(userNameLabel);
      labelPanel.add(passwordLabel);
      msaccessDatabaseName.setFont(msaccessDatabaseName.getFont().deriveFont(11.0F));
      msaccessUserName.setFont(msaccessUserName.getFont().deriveFont(11.0F));
      msaccessPassword.setFont(msaccessPassword.getFont().deriveFont(11.0F));

      JPanel msaccessDatabaseNamePanel = new JPanel();

      msaccessDatabaseNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      msaccessDatabaseNamePanel.add(msaccessDatabaseName);
      msaccessDatabaseNamePanel.add(new JLabel("   "));
      msaccessDatabaseNamePanel.add(chooseDatabaseName);

      JPanel msaccessUserNamePanel = new JPanel();

      msaccessUserNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      msaccessUserNamePanel.add(msaccessUserName);

      JPanel msaccessPasswordPanel = new JPanel();

      msaccessPasswordPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      msaccessPasswordPanel.add(msaccessPassword);

      JPanel fieldPanel = new JPanel();

      fieldPanel.setLayout(new GridLayout(3, 0, 0, 3));
      fieldPanel.add(msaccessDatabaseNamePanel);
      fieldPanel.add(msaccessUserNamePanel);
      fieldPanel.add(msaccessPasswordPanel);

      JPanel msaccessPanel = new JPanel();

      msaccessPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      msaccessPanel.add(labelPanel);
      msaccessPanel.add(fieldPanel);
      return msaccessPanel;
   }

   /**
    * Uses the same label-column and field-column layout as msaccessPanel, with four rows and no
    * browse button.
    */
   private JPanel sqlserverPanel()
   {
      JLabel serverNameLabel = new JLabel("Server name:");
      JLabel databaseNameLabel = new JLabel("Database name: ");
      JLabel userNameLabel = new JLabel("Username:");
      JLabel passwordLabel = new JLabel("Password:");

      serverNameLabel.setFont(serverNameLabel.getFont().deriveFont(11.0F));
      databaseNameLabel.setFont(databaseNameLabel.getFont().deriveFont(11.0F));
      userNameLabel.setFont(userNameLabel.getFont().deriveFont(11.0F));
      passwordLabel.setFont(passwordLabel.getFont().deriveFont(11.0F));

      JPanel labelPanel = new JPanel();

      labelPanel.setLayout(new GridLayout(4, 0, 0, 7));
      labelPanel.add(serverNameLabel);
      labelPanel.add(databaseNameLabel);
      labelPanel.add(userNameLabel);
      labelPanel.add(passwordLabel);
      sqlserverServerName.setFont(sqlserverServerName.getFont().deriveFont(11.0F));
      sqlserverDatabaseName.setFont(sqlserverDatabaseName.getFont().deriveFont(11.0F));
      sqlserverUserName.setFont(sqlserverUserName.getFont().deriveFont(11.0F));
      sqlserverPassword.setFont(sqlserverPassword.getFont().deriveFont(11.0F));

      JPanel sqlserverServerNamePanel = new JPanel();

      sqlserverServerNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      sqlserverServerNamePanel.add(sqlserverServerName);

      JPanel sqlserverDatabaseNamePanel = new JPanel();

      sqlserverDatabaseNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      sqlserverDatabaseNamePanel.add(sqlserverDatabaseName);

      JPanel sqlserverUserNamePanel = new JPanel();

      sqlserverUserNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      sqlserverUserNamePanel.add(sqlserverUserName);

      JPanel sqlserverPasswordPanel = new JPanel();

      sqlserverPasswordPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      sqlserverPasswordPanel.add(sqlserverPassword);

      JPanel fieldPanel = new JPanel();

      fieldPanel.setLayout(new GridLayout(4, 0, 0, 3));
      fieldPanel.add(sqlserverServerNamePanel);
      fieldPanel.add(sqlserverDatabaseNamePanel);
      fieldPanel.add(sqlserverUserNamePanel);
      fieldPanel.add(sqlserverPasswordPanel);

      JPanel sqlserverPanel = new JPanel();

      sqlserverPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      sqlserverPanel.add(labelPanel);
      sqlserverPanel.add(fieldPanel);
      return sqlserverPanel;
   }

   private JPanel mysqlPanel()
   {
      JLabel serverNameLabel = new JLabel("Server name:");
      JLabel databaseNameLabel = new JLabel("Database name: ");
      JLabel userNameLabel = new JLabel("Username:");
      JLabel passwordLabel = new JLabel("Password:");

      serverNameLabel.setFont(serverNameLabel.getFont().deriveFont(11.0F));
      databaseNameLabel.setFont(databaseNameLabel.getFont().deriveFont(11.0F));
      userNameLabel.setFont(userNameLabel.getFont().deriveFont(11.0F));
      passwordLabel.setFont(passwordLabel.getFont().deriveFont(11.0F));

      JPanel labelPanel = new JPanel();

      labelPanel.setLayout(new GridLayout(4, 0, 0, 7));
      labelPanel.add(serverNameLabel);
      labelPanel.add(databaseNameLabel);
      labelPanel.add(userNameLabel);
      labelPanel.add(passwordLabel);
      mysqlServerName.setFont(mysqlServerName.getFont().deriveFont(11.0F));
      mysqlDatabaseName.setFont(mysqlDatabaseName.getFont().deriveFont(11.0F));
      mysqlUserName.setFont(mysqlUserName.getFont().deriveFont(11.0F));
      mysqlPassword.setFont(mysqlPassword.getFont().deriveFont(11.0F));
      // The server defaults to localhost; setStep only rejects an empty field.
      mysqlServerName.setText("localhost");

      JPanel mysqlServerNamePanel = new JPanel();

      mysqlServerNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      mysqlServerNamePanel.add(mysqlServerName);

      JPanel mysqlDatabaseNamePanel = new JPanel();

      mysqlDatabaseNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      mysqlDatabaseNamePanel.add(mysqlDatabaseName);

      JPanel mysqlUserNamePanel = new JPanel();

      mysqlUserNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      mysqlUserNamePanel.add(mysqlUserName);

      JPanel mysqlPasswordPanel = new JPanel();

      mysqlPasswordPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      mysqlPasswordPanel.add(mysqlPassword);

      JPanel fieldPanel = new JPanel();

      fieldPanel.setLayout(new GridLayout(4, 0, 0, 3));
      fieldPanel.add(mysqlServerNamePanel);
      fieldPanel.add(mysqlDatabaseNamePanel);
      fieldPanel.add(mysqlUserNamePanel);
      fieldPanel.add(mysqlPasswordPanel);

      JPanel mysqlPanel = new JPanel();

      mysqlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      mysqlPanel.add(labelPanel);
      mysqlPanel.add(fieldPanel);
      return mysqlPanel;
   }

   /**
    * Five rows here because only this form has a port field, which setStep copies into
    * Params.db_port.
    */
   private JPanel postgresqlPanel()
   {
      JLabel serverNameLabel = new JLabel("Server name:");
      JLabel portNumberLabel = new JLabel("Port number:");
      JLabel databaseNameLabel = new JLabel("Database name: ");
      JLabel userNameLabel = new JLabel("Username:");
      JLabel passwordLabel = new JLabel("Password:");

      serverNameLabel.setFont(serverNameLabel.getFont().deriveFont(11.0F));
      portNumberLabel.setFont(portNumberLabel.getFont().deriveFont(11.0F));
      databaseNameLabel.setFont(databaseNameLabel.getFont().deriveFont(11.0F));
      userNameLabel.setFont(userNameLabel.getFont().deriveFont(11.0F));
      passwordLabel.setFont(passwordLabel.getFont().deriveFont(11.0F));

      JPanel labelPanel = new JPanel();

      labelPanel.setLayout(new GridLayout(5, 0, 0, 7));
      labelPanel.add(serverNameLabel);
      labelPanel.add(portNumberLabel);
      labelPanel.add(databaseNameLabel);
      labelPanel.add(userNameLabel);
      labelPanel.add(passwordLabel);
      postgresqlServerName.setFont(postgresqlServerName.getFont().deriveFont(11.0F));
      postgresqlPortNumber.setFont(postgresqlPortNumber.getFont().deriveFont(11.0F));
      postgresqlDatabaseName.setFont(postgresqlDatabaseName.getFont().deriveFont(11.0F));
      postgresqlUserName.setFont(postgresqlUserName.getFont().deriveFont(11.0F));
      postgresqlPassword.setFont(postgresqlPassword.getFont().deriveFont(11.0F));
      postgresqlServerName.setText("localhost");

      JPanel postgresqlServerNamePanel = new JPanel();

      postgresqlServerNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      postgresqlServerNamePanel.add(postgresqlServerName);

      JPanel postgresqlPortNumberPanel = new JPanel();

      postgresqlPortNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      postgresqlPortNumberPanel.add(postgresqlPortNumber);

      JPanel postgresqlDatabaseNamePanel = new JPanel();

      postgresqlDatabaseNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      postgresqlDatabaseNamePanel.add(postgresqlDatabaseName);

      JPanel postgresqlUserNamePanel = new JPanel();

      postgresqlUserNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      postgresqlUserNamePanel.add(postgresqlUserName);

      JPanel postgresqlPasswordPanel = new JPanel();

      postgresqlPasswordPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      postgresqlPasswordPanel.add(postgresqlPassword);

      JPanel fieldPanel = new JPanel();

      fieldPanel.setLayout(new GridLayout(5, 0, 0, 3));
      fieldPanel.add(postgresqlServerNamePanel);
      fieldPanel.add(postgresqlPortNumberPanel);
      fieldPanel.add(postgresqlDatabaseNamePanel);
      fieldPanel.add(postgresqlUserNamePanel);
      fieldPanel.add(postgresqlPasswordPanel);

      JPanel postgresqlPanel = new JPanel();

      postgresqlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      postgresqlPanel.add(labelPanel);
      postgresqlPanel.add(fieldPanel);
      return postgresqlPanel;
   }

   /**
    * The bar runs from 0 to 100 and shows the percentages from setProgress(Integer, Integer) as
    * text. Its two labels are written through setInformationLabel and setProgressLabel while this
    * step is current.
    */
   private JPanel createDatabasePanel()
   {
      TextArea comments = new TextArea(1, 10);

      comments.setEditable(false);
      comments.setBackground(getBackground());
      comments.setFont(comments.getFont().deriveFont(11.0F));
      comments.setText("Creating the database, click on Cancel to abort.\n");

      JPanel commentsPanel = new JPanel();

      commentsPanel.add(comments);
      progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
      progressBar.setPreferredSize(new Dimension(300, 22));
      progressBar.setStringPainted(true);
      informationLabel = new JLabel(" ");
      informationLabel.setFont(informationLabel.getFont().deriveFont(Font.PLAIN, 11.0F));
      informationLabel.setForeground(Color.black);
      progressLabel = new JLabel(" ");
      progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN, 11.0F));
      progressLabel.setForeground(Color.black);

      JPanel informationPanel = new JPanel();

      informationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      informationPanel.add(informationLabel);

      JPanel progressPanel = new JPanel();

      progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
      progressPanel.add(progressBar);

      JPanel labelPanel = new JPanel();

      labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      labelPanel.add(progressLabel);

      Box workBox = Box.createHorizontalBox();
      Box formBox = Box.createVerticalBox();
      Box detailBox = Box.createVerticalBox();
      Box commentsBox = Box.createHorizontalBox();
      Box informationBox = Box.createHorizontalBox();
      Box progressBox = Box.createHorizontalBox();
      Box labelBox = Box.createHorizontalBox();

      commentsBox.add(commentsPanel);
      informationBox.add(informationPanel);
      progressBox.add(progressPanel);
      labelBox.add(labelPanel);
      detailBox.add(Box.createVerticalStrut(5));
      detailBox.add(commentsBox);
      detailBox.add(Box.createVerticalStrut(20));
      detailBox.add(informationBox);
      detailBox.add(Box.createVerticalStrut(15));
      detailBox.add(progressBox);
      detailBox.add(Box.createVerticalStrut(5));
      detailBox.add(labelBox);

      JPanel createDatabasePanel = new JPanel();

      createDatabasePanel.add(detailBox);
      return createDatabasePanel;
   }

   /**
    * Mirrors createDatabasePanel for the loading step. Its bar and labels are the "2" fields, fed
    * by setProgress(Long, Long).
    */
   private JPanel loadDatabasePanel()
   {
      TextArea comments = new TextArea(1, 10);

      comments.setEditable(false);
      comments.setBackground(getBackground());
      comments.setFont(comments.getFont().deriveFont(11.0F));
      comments.setText("Loading the database, click on Cancel to abort.\n");

      JPanel commentsPanel = new JPanel();

      commentsPanel.add(comments);
      progressBar2 = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
      progressBar2.setPreferredSize(new Dimension(300, 22));
      progressBar2.setStringPainted(true);
      informationLabel2 = new JLabel(" ");
      informationLabel2.setFont(informationLabel2.getFont().deriveFont(Font.PLAIN, 11.0F));
      informationLabel2.setForeground(Color.black);
      progressLabel2 = new JLabel(" ");
      progressLabel2.setFont(progressLabel2.getFont().deriveFont(Font.PLAIN, 11.0F));
      progressLabel2.setForeground(Color.black);

      JPanel informationPanel = new JPanel();

      informationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      informationPanel.add(informationLabel2);

      JPanel progressPanel = new JPanel();

      progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
      progressPanel.add(progressBar2);

      JPanel labelPanel = new JPanel();

      labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      labelPanel.add(progressLabel2);

      Box workBox = Box.createHorizontalBox();
      Box formBox = Box.createVerticalBox();
      Box detailBox = Box.createVerticalBox();
      Box commentsBox = Box.createHorizontalBox();
      Box informationBox = Box.createHorizontalBox();
      Box progressBox = Box.createHorizontalBox();
      Box labelBox = Box.createHorizontalBox();

      commentsBox.add(commentsPanel);
      informationBox.add(informationPanel);
      progressBox.add(progressPanel);
      labelBox.add(labelPanel);
      detailBox.add(Box.createVerticalStrut(5));
      detailBox.add(commentsBox);
      detailBox.add(Box.createVerticalStrut(20));
      detailBox.add(informationBox);
      detailBox.add(Box.createVerticalStrut(15));
      detailBox.add(progressBox);
      detailBox.add(Box.createVerticalStrut(5));
      detailBox.add(labelBox);

      JPanel loadDatabasePanel = new JPanel();

      loadDatabasePanel.add(detailBox);
      return loadDatabasePanel;
   }

   /**
    * The runApplication check box, ticked by default, is read by cancel when Finish is pressed to
    * choose between launching the application and exiting.
    */
   private JPanel completePanel()
   {
      runApplication.setFont(runApplication.getFont().deriveFont(11.0F));
      runApplication.setMnemonic('R');

      JLabel completeHeader = new JLabel("Set up has completed successfully.", JLabel.LEFT);

      completeHeader.setFont(completeHeader.getFont().deriveFont(11.0F));

      JPanel headerPanel = new JPanel();

      headerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      headerPanel.add(completeHeader);

      JLabel completeFooter = new JLabel("Click on Finish to exit set up.", JLabel.LEFT);

      completeFooter.setFont(completeFooter.getFont().deriveFont(11.0F));

      JPanel footerPanel = new JPanel();

      footerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      footerPanel.add(completeFooter);

      Box completeBox = Box.createVerticalBox();
      Box headerBox = Box.createHorizontalBox();
      Box footerBox = Box.createHorizontalBox();

      headerBox.add(headerPanel);
      footerBox.add(footerPanel);
      completeBox.add(Box.createVerticalStrut(10));
      completeBox.add(headerBox);
      completeBox.add(Box.createVerticalStrut(70));
      completeBox.add(runApplication);
      completeBox.add(Box.createVerticalStrut(40));
      completeBox.add(footerBox);

      JPanel completePanel = new JPanel();

      completePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      completePanel.add(completeBox);
      return completePanel;
   }

   /**
    * Back and Next go through setStep and Cancel goes through cancel(false). Cancel also acts as
    * No on the license step and as Finish on the last step, because setStep only relabels it.
    */
   private JPanel navigationPanel()
   {
      back.setPreferredSize(new Dimension(80, 22));
      back.setMnemonic('B');
      back.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            setStep(PREVIOUS);
         }
      });
      next.setPreferredSize(new Dimension(80, 22));
      next.setMnemonic('N');
      next.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            setStep(NEXT);
         }
      });
      cancel.setPreferredSize(new Dimension(80, 22));
      cancel.setMnemonic('C');
      cancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            cancel(false);
         }
      });

      JPanel navigationPanel = new JPanel();

      navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
      navigationPanel.add(back);
      navigationPanel.add(next);
      navigationPanel.add(cancel);
      return navigationPanel;
   }

   /**
    * Runs validation only when moving forward from the database step, then moves step by one and
    * skips a disabled step by one more in the same direction. With showLicense false, Next from 1
    * gives 2, which becomes 3, and Back from 3 gives 2, which becomes 1. With loadDatabase false,
    * advancing from 4 gives 5, which becomes 6. A return during validation leaves step unchanged.
    */
   private void setStep(int direction)
   {
      // Validate the database details.
      if (step == STEP_DATABASE_DETAILS && direction == NEXT)
      {
         // The combo is read again here, so Params.database is set even when the first entry was
         // left selected and the listener never fired.
         Params.database = Params.supportedDatabases[database.getSelectedIndex()];

         // DERBY takes no form input; its database name is the fixed value "Database".
         if (Params.database.equalsIgnoreCase("DERBY"))
            // Derby
            Params.db_name = "Database";
         else if (Params.database.equalsIgnoreCase("MSACCESS"))
         {
            // MS Access
            if (msaccessDatabaseName.getText().equals(""))
            {
               // Each failed check shows an error, focuses the field and returns before step
               // changes, so the user stays on the details card.
               JOptionPane.showMessageDialog(parent, "Enter a database name", "Error", JOptionPane.ERROR_MESSAGE);
               msaccessDatabaseName.requestFocus();
               return;
            }

            // The path must already exist on disk; this choice names a file rather than a server.
            File dbFile = new File(msaccessDatabaseName.getText().trim());

            if (!dbFile.exists())
            {
               JOptionPane.showMessageDialog(parent, "Enter a valid database name", "Error", JOptionPane.ERROR_MESSAGE);
               msaccessDatabaseName.requestFocus();
               return;
            }

            Params.db_name = dbFile.getPath();

            // Username and password are optional here. They are copied only when non-empty, so an
            // empty field leaves whatever value Params already held.
            if (!msaccessUserName.getText().equals(""))
               Params.db_username = msaccessUserName.getText().trim();

            if (!msaccessPassword.getText().equals(""))
               Params.db_password = msaccessPassword.getText().trim();
         }
         else if (Params.database.equalsIgnoreCase("SQLSERVER"))
         {
            // Microsoft SQL Server
            if (sqlserverServerName.getText().equals(""))
            {
               JOptionPane.showMessageDialog(parent, "Enter a server name", "Error", JOptionPane.ERROR_MESSAGE);
               sqlserverServerName.requestFocus();
               return;
            }

            // Each value goes into Params as soon as its own check passes, so a later failed check
            // can leave Params partly updated; the next attempt overwrites those fields.
            Params.db_server = sqlserverServerName.getText().trim();

            if (sqlserverDatabaseName.getText().equals(""))
            {
               JOptionPane.showMessageDialog(parent, "Enter a database name", "Error", JOptionPane.ERROR_MESSAGE);
               sqlserverDatabaseName.requestFocus();
               return;
            }

            Params.db_name = sqlserverDatabaseName.getText().trim();

            if (!sqlserverUserName.getText().equals(""))
               Params.db_username = sqlserverUserName.getText().trim();

            if (!sqlserverPassword.getText().equals(""))
               Params.db_password = sqlserverPassword.getText().trim();
         }
         else if (Params.database.equalsIgnoreCase("MYSQL"))
         {
            // MySQL
            if (mysqlServerName.getText().equals(""))
            {
               JOptionPane.showMessageDialog(parent, "Enter a server name", "Error", JOptionPane.ERROR_MESSAGE);
               mysqlServerName.requestFocus();
               return;
            }

            Params.db_server = mysqlServerName.getText().trim();

            if (mysqlDatabaseName.getText().equals(""))
            {
               JOptionPane.showMessageDialog(parent, "Enter a database name", "Error", JOptionPane.ERROR_MESSAGE);
               mysqlDatabaseName.requestFocus();
               return;
            }

            Params.db_name = mysqlDatabaseName.getText().trim();

            if (!mysqlUserName.getText().equals(""))
               Params.db_username = mysqlUserName.getText().trim();

            if (!mysqlPassword.getText().equals(""))
               Params.db_password = mysqlPassword.getText().trim();
         }
         else if (Params.database.equalsIgnoreCase("POSTGRESQL"))
         {
            // PostgreSQL
            if (postgresqlServerName.getText().equals(""))
            {
               JOptionPane.showMessageDialog(parent, "Enter a server name", "Error", JOptionPane.ERROR_MESSAGE);
               postgresqlServerName.requestFocus();
               return;
            }

            Params.db_server = postgresqlServerName.getText().trim();

            if (postgresqlPortNumber.getText().equals(""))
            {
               JOptionPane.showMessageDialog(parent, "Enter a port number", "Error", JOptionPane.ERROR_MESSAGE);
               postgresqlPortNumber.requestFocus();
               return;
            }

            // The port is stored as text; only emptiness is checked.
            Params.db_port = postgresqlPortNumber.getText().trim();

            if (postgresqlDatabaseName.getText().equals(""))
            {
               JOptionPane.showMessageDialog(parent, "Enter a database name", "Error", JOptionPane.ERROR_MESSAGE);
               postgresqlDatabaseName.requestFocus();
               return;
            }

            Params.db_name = postgresqlDatabaseName.getText().trim();

            // Unlike the other branches, this one requires a username and a password as well.
            if (postgresqlUserName.getText().equals(""))
            {
               JOptionPane.showMessageDialog(parent, "Enter a user name", "Error", JOptionPane.ERROR_MESSAGE);
               postgresqlUserName.requestFocus();
               return;
            }

            Params.db_username = postgresqlUserName.getText().trim();

            if (postgresqlPassword.getText().equals(""))
            {
               JOptionPane.showMessageDialog(parent, "Enter a password", "Error", JOptionPane.ERROR_MESSAGE);
               postgresqlPassword.requestFocus();
               return;
            }

            Params.db_password = postgresqlPassword.getText().trim();
         }
         try
         {
            // Connections are opened with the new Params values before moving on. If that fails,
            // the exception's message is shown and the user stays on this step.
            DatabaseManager.OpenDBConnections(true);
         }
         catch (Exception ex)
         {
            JOptionPane.showMessageDialog(parent, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
         }
      }

      // Increment or decrement step number.
      if (direction == NEXT)
         step++;
      else
         step--;

      // Override step if showLicense property is false.
      if (step == STEP_LICENSE)
        if (!showLicense)
           if (direction == NEXT)
               step++;
            else
               step--;

      // Override step if loadDatabase property is false.
      if (step == STEP_LOAD_DATABASE)
        if (!loadDatabase)
           if (direction == NEXT)
               step++;
            else
               step--;

      // Display card for current step.
      setupPanelLayout.show(setupPanel, "" + step);

      // Set the frame title.
      if (step == STEP_INTRODUCTION)
         parent.setTitle("Welcome");

      // Titles are set from step after the skip adjustment, so they match the card just shown.
      // Back is then hidden on the introduction, creation, loading and completion steps, and Next
      // on the last three, so only Cancel is available while creation or loading runs.
      if (step == STEP_LICENSE)
         parent.setTitle("Software License Agreement");

      if (step == STEP_DATABASE_DETAILS)
         parent.setTitle("Database Details");

      if (step == STEP_CREATE_DATABASE)
         parent.setTitle("Create Database");

      if (step == STEP_LOAD_DATABASE)
         parent.setTitle("Load Database");

      if (step == STEP_COMPLETE)
         parent.setTitle("Set Up Completed");

      // Set the Back button visibility.
      if (step == STEP_INTRODUCTION || step == STEP_COMPLETE || step == STEP_CREATE_DATABASE || step == STEP_LOAD_DATABASE)
         back.setVisible(false);
      else
         back.setVisible(true);

      // Set the Next button visibility.
      if (step == STEP_COMPLETE || step == STEP_CREATE_DATABASE || step == STEP_LOAD_DATABASE)
         next.setVisible(false);
      else
         next.setVisible(true);

      // Set the text of the buttons.
      if (step == STEP_LICENSE)
      {
         // On the license step Next and Cancel become Yes and No; choosing No goes through
         // cancel(false) and its confirmation.
         next.setText("Yes");
         next.setMnemonic('Y');
         cancel.setText("No");
         cancel.setMnemonic('N');
         // Give focus to the license text.
         licenseDetails.requestFocus();
      }
      else if (step == STEP_COMPLETE)
      {
         // Only Cancel is relabelled here; Next is hidden on this step, so its text does not
         // matter.
         cancel.setText("Finish");
         cancel.setMnemonic('F');
      }
      else
      {
         // Restores the usual labels whenever any other step is shown, for example after leaving
         // the license step in either direction.
         next.setText("Next >");
         next.setMnemonic('N');
         cancel.setText("Cancel");
         cancel.setMnemonic('C');
      }

      // Create database.
      if (step == STEP_CREATE_DATABASE && !databaseCreated)
      {
         try
         {
            // The definition file is written from the Params values set during validation, so it
            // depends on having passed the details step.
            createDefinitionFile();
         }
         catch (Exception ex)
         {
            // createDatabaseException only queues its dialog and cancel(true) on the event queue.
            // They run after this method returns rather than stopping it here.
            createDatabaseException(ex.getMessage(), "Create Database");
         }

         try
         {
            // The schema is extracted from the jar to a temporary file, and its path is passed to
            // CreateDatabase.
            databaseFile = readDatabaseFile();
         }
         catch (Exception ex)
         {
            createDatabaseException(ex.getMessage(), "Create Database");
         }

         createDatabase = new CreateDatabase(this, databaseFile.getPath());
         createDatabase.start();
         // The flag is set straight after start, so a later visit to this step does not start a
         // second task.
         databaseCreated = true;
      }
      
      // Load database.
      if (step == STEP_LOAD_DATABASE && !databaseLoaded)
      {
         // Loading follows the same pattern: the archive in the working directory is passed to
         // ImportDatabase, and the flag prevents a second start.
         importDatabase = new ImportDatabase(this, databaseDataFile);
         importDatabase.start();
         databaseLoaded = true;
      }

      // Create shortcut.
      if (step == STEP_COMPLETE && !shortcutCreated)
      {
         try
         {
            // Three shortcuts are requested in turn. If any call throws, the later ones are not
            // attempted, the error is shown, and shortcutCreated stays false.
            Shortcut.createShortcut((byte) 0);
            Shortcut.createShortcut((byte) 1);
            Shortcut.createShortcut((byte) 4);
            shortcutCreated = true;
         }
         catch (Exception ex)
         {
            JOptionPane.showMessageDialog(parent, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
         }
      }
   }

   /**
    * Copies the entry named by Params.licenseFile, from the jar at Params.jarFile, into a new
    * temporary .txt file and returns it. The caller displays the file and later deletes it.
    */
   public File readLicenseFile() throws Exception
   {
      File tempFile = File.createTempFile("license", ".txt");
      JarFile jarFile = new JarFile(Params.jarFile);
      JarEntry jarEntry = jarFile.getJarEntry(Params.licenseFile);

      try
      {
         PrintWriter tempFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(tempFile)));
         InputStream input = jarFile.getInputStream(jarEntry);
         BufferedReader licenseFileReader = new BufferedReader(new InputStreamReader(input));
         String line = null;

         // readLine strips each line ending and println adds the platform separator back, so the
         // copy's line endings can differ from the entry's, and a last line without an ending
         // gains one.
         while ((line = licenseFileReader.readLine()) != null)
             tempFileWriter.println(line);

          licenseFileReader.close();
          tempFileWriter.close();
      }
      catch (Exception ex)
      {
         throw ex;
      }
      return tempFile;
   }

   /**
    * Makes the same line-by-line copy as readLicenseFile, for the schema entry
    * Params.databaseSchemaFile, into a temporary .xml file.
    */
   public File readDatabaseFile() throws Exception
   {
      File tempFile = File.createTempFile("database", ".xml");
      JarFile jarFile = new JarFile(Params.jarFile);
      JarEntry jarEntry = jarFile.getJarEntry(Params.databaseSchemaFile);

      try
      {
         PrintWriter tempFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(tempFile)));
         InputStream input = jarFile.getInputStream(jarEntry);
         BufferedReader databaseFileReader = new BufferedReader(new InputStreamReader(input));
         String line = null;

         while ((line = databaseFileReader.readLine()) != null)
             tempFileWriter.println(line);

          databaseFileReader.close();
          tempFileWriter.close();
      }
      catch (Exception ex)
      {
         throw ex;
      }
      return tempFile;
   }

   /**
    * Writes a key = value text file at Params.definitionFile, replacing any existing file. Because
    * each string ends in "\n" and println adds another separator, a blank line follows every
    * entry. For POSTGRESQL the keys are Database, DBServer, DBPort, DBName, DBUsername,
    * DBPassword, Environment and Help, in that order.
    */
   private void createDefinitionFile() throws Exception
   {
      File definitionFile = null;
      PrintWriter definitionFileWriter = null;

      try
      {
         // Save database details.
         definitionFile = new File(Params.definitionFile);
         definitionFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(definitionFile)));
         definitionFileWriter.println("Planned2Perfection Definition File\n");
         definitionFileWriter.println("Database\t= " + Params.database + "\n");

         // The server is written only for the three server-based choices, and the port only for
         // POSTGRESQL, matching the forms that collect them.
         if (Params.database.equalsIgnoreCase("SQLSERVER") || Params.database.equalsIgnoreCase("MYSQL") || Params.database.equalsIgnoreCase("POSTGRESQL"))
            definitionFileWriter.println("DBServer\t= " + Params.db_server + "\n");

         if (Params.database.equalsIgnoreCase("POSTGRESQL"))
            definitionFileWriter.println("DBPort\t\t= " + Params.db_port + "\n");

         definitionFileWriter.println("DBName\t\t= " + Params.db_name + "\n");

         // Credentials are written only when set and non-empty, so the optional fields of the
         // other forms may produce no entry.
         if (Params.db_username != null && !Params.db_username.equals(""))
            definitionFileWriter.println("DBUsername\t= " + Params.db_username + "\n");

         if (Params.db_password != null && !Params.db_password.equals(""))
            definitionFileWriter.println("DBPassword\t= " + Params.db_password + "\n");

         // Environment is the database key itself, except for DERBY, which is written as P2P.
         if (Params.database.equalsIgnoreCase("DERBY"))
            definitionFileWriter.println("Environment\t= P2P\n");
         else
            definitionFileWriter.println("Environment\t= " + Params.database + "\n");
         definitionFileWriter.println("Help\t\t= " + Params.helpDirectory + "\n");
         definitionFileWriter.close();
      }
      catch (IOException e)
      {
         throw e;
      }
   }

   /**
    * Ends the wizard. With error true there is no confirmation and the JVM always exits; otherwise
    * the user is asked first, unless on the final step. Before deciding between launching and
    * exiting, it cancels any creation task, closes connections and deletes the temporary files.
    */
   public void cancel(boolean error)
   {
      // Ask for confirmation unless set up has completed.
      if (!error && step != STEP_COMPLETE)
      {
         int option = JOptionPane.showConfirmDialog(Params.frame, "Are you sure you want to exit set up", "Cancel Set Up", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

         // 0 is JOptionPane.YES_OPTION; answering No or closing the dialog returns and leaves the
         // wizard where it was.
         if (option != 0)
            return;
      }

      if (createDatabase != null)
         createDatabase.cancel();
      
      try
      {
    	  // Closing is attempted even if no connection was opened, and any exception is ignored,
    	  // so the temporary files are still removed.
    	  DatabaseManager.CloseDBConnections();
      }
      catch (Exception e) {}

      // Delete temporary files.
      if (licenseFile != null)
         licenseFile.delete();
      if (databaseFile != null)
         databaseFile.delete();

      // Launch application.
      if (!error && step == STEP_COMPLETE)
      {
         // The JVM keeps running only after a normal Finish with the box ticked: control passes to
         // the frame's launchApplication and the wizard frame is disposed. Every other path calls
         // System.exit(0).
         if (runApplication.isSelected())
         {
            // Launch application.
            launchApplication();
            // Close the set up frame.
            parent.dispose();
         }
         else
            System.exit(0);
      }
      else
         System.exit(0);
   }

   /**
    * Calls a public no-argument launchApplication method on the frame's runtime class by
    * reflection; a null parameter-type array counts as no parameters. If the method is missing,
    * inaccessible or throws, only a stack trace is printed, and cancel still disposes the frame.
    */
   private void launchApplication()
   {
      try
      {
         Class parameterTypes[] = null;
         Object arguments[] = null;
         Method launchApplicationMethod = parent.getClass().getMethod("launchApplication", parameterTypes);

         launchApplicationMethod.invoke(parent, arguments);
      }
      catch (NoSuchMethodException e)
      {
         e.printStackTrace();
      }
      catch (IllegalAccessException e)
      {
         e.printStackTrace();
      }
      catch (InvocationTargetException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Writes to the label that belongs to the current step; on any other step the text is dropped.
    */
   public void setInformationLabel(String text)
   {
      if (step == STEP_CREATE_DATABASE)
         informationLabel.setText(text);
      if (step == STEP_LOAD_DATABASE)
         informationLabel2.setText(text);
   }

   /**
    * Uses the same step-based choice as setInformationLabel, for the lower label of each progress
    * card.
    */
   public void setProgressLabel(String text)
   {
      if (step == STEP_CREATE_DATABASE)
         progressLabel.setText(text);
      if (step == STEP_LOAD_DATABASE)
         progressLabel2.setText(text);
   }

   /**
    * Turns a count into a whole percentage for the creation bar. For 37 of 150, 37 / 150.0 * 100 =
    * 24.67, which rounds to 25 and shows as "25%". When both values are 0 the division gives NaN,
    * which Math.round turns into 0.
    */
   public void setProgress(Integer countParam, Integer numberOfParam)
   {
      int count = countParam.intValue(), numberOf = numberOfParam.intValue(), progress;
      Double progressPct = new Double(Math.round(count / ((double) numberOf) * 100));

      progress = progressPct.intValue();
      progressBar.setValue(progress);
      progressBar.setString(progress + "%");
   }

   /**
    * Performs the same calculation for the loading bar. The overload is chosen by the boxed type
    * passed in, so Long arguments always reach progressBar2, and the rounded value is narrowed to
    * int for the bar.
    */
   public void setProgress(Long countParam, Long numberOfParam)
   {
      long count = countParam.longValue(), numberOf = numberOfParam.longValue(), progress;
      Double progressPct = new Double(Math.round(count / ((double) numberOf) * 100));

      progress = progressPct.intValue();
      progressBar2.setValue((int) progress);
      progressBar2.setString(progress + "%");
   }

   /**
    * Advances one step just as Next would. Called from the creation step 4, it moves to 5; no
    * validation runs, because that only happens when leaving the details step.
    */
   public void processCompleted()
   {
      setStep(NEXT);
   }

   /**
    * Queues the error dialog and cancel(true) on the Swing event thread, so callers on other
    * threads can use it; cancel(true) then exits without asking.
    */
   public void createDatabaseException(final String exceptionMessage,
                                       final String exceptionTitle)
   {
      EventQueue.invokeLater(new Runnable()
      {
         public void run()
         {
            JOptionPane.showMessageDialog(parent, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            cancel(true);
         }
      });
   }

   /**
    * Queues an information dialog only; the wizard's step and state are unchanged.
    */
   public void createDatabaseMessage(final String messageText, final String messageTitle)
   {
      EventQueue.invokeLater(new Runnable()
      {
         public void run()
         {
            JOptionPane.showMessageDialog(parent, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);
         }
      });
   }

   /**
    * Does the same as createDatabaseException for failures reported during loading: it shows the
    * dialog, then exits through cancel(true).
    */
   public void importDatabaseException(final String exceptionMessage,
                                       final String exceptionTitle)
   {
      EventQueue.invokeLater(new Runnable()
      {
         public void run()
         {
            JOptionPane.showMessageDialog(parent, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            cancel(true);
         }
      });
   }

   /**
    * Queues an information dialog for the loading step without affecting the wizard's state.
    */
   public void importDatabaseMessage(final String messageText, final String messageTitle)
   {
      EventQueue.invokeLater(new Runnable()
      {
         public void run()
         {
            JOptionPane.showMessageDialog(parent, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);
         }
      });
   }
}
