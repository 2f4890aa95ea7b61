/*
 * Shows a dialog where the user picks an Excel file, gives the first and last data rows, and maps
 * each supplier detail to a spreadsheet column through a set of drop-downs, then runs and follows
 * the import. The constructor builds the window, resets the progress area and shows it. The Import
 * button checks the file, then passes the row range and the selected column indexes, together with
 * this dialog, to a new ImportSuppliersFromExcel object and starts it. The public methods take
 * progress counts, status text, log entries, messages and completion and show them in the progress
 * bar, label, log and message boxes. startImport disables Import and enables Cancel, and
 * loadCompleted swaps them back.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightNumberField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.ExcelFileFilter;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * ImportSuppliersFromExcelDialog is a dialog used to import suppliers' details from an Excel file.
 */

class ImportSuppliersFromExcelDialog {

  /**
   * Built in createDialog and used by later steps as the parent of the file chooser and as the
   * window to centre, so nothing may touch it before createDialog has run.
   */
  private EscapeDialog importDialog;
  /**
   * Holds the path typed or chosen. Callers trim it before making a File, but the empty-text
   * checks test the untrimmed text.
   */
  private JTextField filename = new JTextField(22);
  private JButton getFilename = new JButton(Images.moreIcon);
  private JButton viewFile = new JButton(Images.openIcon);
  /**
   * Row bounds read through getNumber when the import starts and passed on unchanged, with no
   * range check here.
   */
  private LightNumberField firstRow = new LightNumberField(5);
  private LightNumberField lastRow = new LightNumberField(5);
  /**
   * Every column drop-down is filled from the same shared ImportSuppliersFromExcel.columns array.
   * Only the selected index is passed on, so the meaning of each index is set by that array's
   * order.
   */
  private JComboBox salutationColumn = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox forenamesColumn = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox surnameColumn = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox companyOrganisationNameColumn =
      new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox jobTitleColumn = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox addressLine1Column = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox addressLine2Column = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox addressLine3Column = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox addressTownColumn = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox addressCountyColumn = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox addressPostcodeColumn = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox addressCountryColumn = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox phoneNumber1Column = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox phoneNumber2Column = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox mobileNumberColumn = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox emailAddress1Column = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox emailAddress2Column = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox websiteURLColumn = new JComboBox(ImportSuppliersFromExcel.columns);
  private JComboBox notesColumn = new JComboBox(ImportSuppliersFromExcel.columns);
  /**
   * Read-only log area that is filled only through addLogEntry and emptied by init at the start of
   * each import.
   */
  private JTextArea importLog = new JTextArea(4, 52);
  /**
   * Created in setupPanel rather than at declaration, so these four stay null until createDialog
   * has run.
   */
  private JButton startImport;
  private JButton cancelImport;
  private JProgressBar progressBar;
  private JLabel progressLabel;
  /**
   * Stays null until the first import starts, is replaced by each new import, and is kept after an
   * import ends. The window-closing handler therefore calls cancel on whatever import ran last,
   * finished or not.
   */
  private ImportSuppliersFromExcel importSuppliersFromExcel = null;

  /**
   * Creates a new <code>ImportSuppliersFromExcelDialog</code>.
   */

  ImportSuppliersFromExcelDialog () {
    // The order matters: init sets the progress bar, which setupPanel creates during createDialog,
    // so calling init first would throw a NullPointerException.
    createDialog();
    init();
    importDialog.setVisible(true);
  }

  /**
   * createDialog creates the dialog.
   */

  private void createDialog() {
    // The true passed here is the third constructor argument of EscapeDialog, alongside the
    // application frame as parent and the title text.
    importDialog = new EscapeDialog(Params.frame,
                                    "Planned2Perfection - Import Supplier Details From Excel",
                                    true);
    importDialog.addWindowListener(new WindowAdapter () {
      // Puts the caret in the filename box as soon as the window first appears, since choosing a
      // file is the first step.
      public void windowOpened(WindowEvent e) {
        filename.requestFocus();
      }
      // Closing the window asks any import created so far to stop, so work does not keep running
      // behind a dismissed dialog.
      public void windowClosing(WindowEvent e) {
        if(importSuppliersFromExcel != null) {
          importSuppliersFromExcel.cancel();
        }
      }
    });
    // A centred FlowLayout with zero gaps lets the content panel keep its preferred size after
    // pack instead of being stretched.
    importDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    importDialog.getContentPane().add(setupPanel());
    // pack must come before getSize, because the size used for centring is the preferred size it
    // computes.
    importDialog.pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = importDialog.getSize();
    // The adjusted dimensions feed only the location calculation below, and no setSize follows. A
    // dialog taller than the screen is positioned as though it were half the screen height.
    if(dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
    }
    if(dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
    }
    // Centres the window. For example, a 1920 by 1080 screen and a 900 by 700 dialog give a
    // location of (510, 190).
    importDialog.setLocation((screenSize.width - dialogSize.width) / 2,
                             (screenSize.height - dialogSize.height) / 2);
  }

  /**
   * setupPanel creates the necessary panel.
   * @return The newly created panel.
   */

  private JPanel setupPanel() {
    getFilename.setPreferredSize(new Dimension(25, 22));
    getFilename.setToolTipText("Select a file to import");
    getFilename.addActionListener(new ActionListener () {
      public void actionPerformed(ActionEvent e) {
        chooseFilename();
      }
    });
    viewFile.setPreferredSize(new Dimension(25, 22));
    viewFile.setToolTipText("Open the file");
    viewFile.addActionListener(new ActionListener () {
      public void actionPerformed(ActionEvent e) {
        // Does nothing when the box is empty. Otherwise the file is handed to the desktop's
        // default application for its type.
        if(!filename.getText().equals("")) {
          try {
            File dataFile = new File(filename.getText().trim());
            Desktop.getDesktop().open(dataFile);
          }
          catch(Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,
                                          ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    startImport = new JButton("Import");
    startImport.setPreferredSize(new Dimension(75, 25));
    startImport.setToolTipText("Import the selected file");
    startImport.setMnemonic('I');
    startImport.addActionListener(new ActionListener () {
      public void actionPerformed(ActionEvent e) {
        startImport();
      }
    });
    cancelImport = new JButton("Cancel");
    cancelImport.setPreferredSize(new Dimension(75, 25));
    cancelImport.setToolTipText("Cancel the import of the selected file");
    cancelImport.setMnemonic('C');
    // Cancel starts disabled and is enabled only in startImport, after the importer field has been
    // set. This keeps stopLoad from running while that field is still null.
    cancelImport.setEnabled(false);
    cancelImport.addActionListener(new ActionListener () {
      public void actionPerformed(ActionEvent e) {
        stopLoad();
      }
    });
    // Each of the nineteen drop-downs gets the same settings: not editable, so only listed columns
    // can be chosen, with a fixed 40 by 22 size, a white background and a plain font.
    salutationColumn.setEditable(false);
    salutationColumn.setPreferredSize(new Dimension(40, 22));
    salutationColumn.setBackground(Color.white);
    salutationColumn.setFont(salutationColumn.getFont().deriveFont(Font.PLAIN));
    forenamesColumn.setEditable(false);
    forenamesColumn.setPreferredSize(new Dimension(40, 22));
    forenamesColumn.setBackground(Color.white);
    forenamesColumn.setFont(forenamesColumn.getFont().deriveFont(Font.PLAIN));
    surnameColumn.setEditable(false);
    surnameColumn.setPreferredSize(new Dimension(40, 22));
    surnameColumn.setBackground(Color.white);
    surnameColumn.setFont(surnameColumn.getFont().deriveFont(Font.PLAIN));
    companyOrganisationNameColumn.setEditable(false);
    companyOrganisationNameColumn.setPreferredSize(new Dimension(40, 22));
    companyOrganisationNameColumn.setBackground(Color.white);
    companyOrganisationNameColumn.setFont(companyOrganisationNameColumn.getFont().deriveFont(Font.PLAIN));
    jobTitleColumn.setEditable(false);
    jobTitleColumn.setPreferredSize(new Dimension(40, 22));
    jobTitleColumn.setBackground(Color.white);
    jobTitleColumn.setFont(jobTitleColumn.getFont().deriveFont(Font.PLAIN));
    addressLine1Column.setEditable(false);
    addressLine1Column.setPreferredSize(new Dimension(40, 22));
    addressLine1Column.setBackground(Color.white);
    addressLine1Column.setFont(addressLine1Column.getFont().deriveFont(Font.PLAIN));
    addressLine2Column.setEditable(false);
    addressLine2Column.setPreferredSize(new Dimension(40, 22));
    addressLine2Column.setBackground(Color.white);
    addressLine2Column.setFont(addressLine2Column.getFont().deriveFont(Font.PLAIN));
    addressLine3Column.setEditable(false);
    addressLine3Column.setPreferredSize(new Dimension(40, 22));
    addressLine3Column.setBackground(Color.white);
    addressLine3Column.setFont(addressLine3Column.getFont().deriveFont(Font.PLAIN));
    addressTownColumn.setEditable(false);
    addressTownColumn.setPreferredSize(new Dimension(40, 22));
    addressTownColumn.setBackground(Color.white);
    addressTownColumn.setFont(addressTownColumn.getFont().deriveFont(Font.PLAIN));
    addressCountyColumn.setEditable(false);
    addressCountyColumn.setPreferredSize(new Dimension(40, 22));
    addressCountyColumn.setBackground(Color.white);
    addressCountyColumn.setFont(addressCountyColumn.getFont().deriveFont(Font.PLAIN));
    addressPostcodeColumn.setEditable(false);
    addressPostcodeColumn.setPreferredSize(new Dimension(40, 22));
    addressPostcodeColumn.setBackground(Color.white);
    addressPostcodeColumn.setFont(addressPostcodeColumn.getFont().deriveFont(Font.PLAIN));
    addressCountryColumn.setEditable(false);
    addressCountryColumn.setPreferredSize(new Dimension(40, 22));
    addressCountryColumn.setBackground(Color.white);
    addressCountryColumn.setFont(addressCountryColumn.getFont().deriveFont(Font.PLAIN));
    phoneNumber1Column.setEditable(false);
    phoneNumber1Column.setPreferredSize(new Dimension(40, 22));
    phoneNumber1Column.setBackground(Color.white);
    phoneNumber1Column.setFont(phoneNumber1Column.getFont().deriveFont(Font.PLAIN));
    phoneNumber2Column.setEditable(false);
    phoneNumber2Column.setPreferredSize(new Dimension(40, 22));
    phoneNumber2Column.setBackground(Color.white);
    phoneNumber2Column.setFont(phoneNumber2Column.getFont().deriveFont(Font.PLAIN));
    mobileNumberColumn.setEditable(false);
    mobileNumberColumn.setPreferredSize(new Dimension(40, 22));
    mobileNumberColumn.setBackground(Color.white);
    mobileNumberColumn.setFont(mobileNumberColumn.getFont().deriveFont(Font.PLAIN));
    emailAddress1Column.setEditable(false);
    emailAddress1Column.setPreferredSize(new Dimension(40, 22));
    emailAddress1Column.setBackground(Color.white);
    emailAddress1Column.setFont(emailAddress1Column.getFont().deriveFont(Font.PLAIN));
    emailAddress2Column.setEditable(false);
    emailAddress2Column.setPreferredSize(new Dimension(40, 22));
    emailAddress2Column.setBackground(Color.white);
    emailAddress2Column.setFont(emailAddress2Column.getFont().deriveFont(Font.PLAIN));
    websiteURLColumn.setEditable(false);
    websiteURLColumn.setPreferredSize(new Dimension(40, 22));
    websiteURLColumn.setBackground(Color.white);
    websiteURLColumn.setFont(websiteURLColumn.getFont().deriveFont(Font.PLAIN));
    notesColumn.setEditable(false);
    notesColumn.setPreferredSize(new Dimension(40, 22));
    notesColumn.setBackground(Color.white);
    notesColumn.setFont(notesColumn.getFont().deriveFont(Font.PLAIN));
    // Fixed 0 to 100 range, so setProgress must supply a whole percentage. setStringPainted lets
    // the percentage text set there appear on the bar.
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setPreferredSize(new Dimension(500, 25));
    progressBar.setStringPainted(true);
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);
    // The log is display-only; text reaches it only through addLogEntry.
    importLog.setEditable(false);
    importLog.setBackground(Params.noEditColour);
    importLog.setLineWrap(true);
    importLog.setWrapStyleWord(true);
    JPanel labelPanel = new JPanel();
    // Twenty-one label rows match the twenty-one rows of fieldPanel, and rows pair up only by
    // their order. Any new field needs a label at the same position in both grids.
    labelPanel.setLayout(new GridLayout(21, 0, 0, 9));
    labelPanel.add(new JLabel("Filename: "));
    labelPanel.add(new JLabel("First data row: "));
    labelPanel.add(new JLabel("Salutation column: "));
    labelPanel.add(new JLabel("Forename(s) column: "));
    labelPanel.add(new JLabel("Surname column: "));
    labelPanel.add(new JLabel("Company/organisation column: "));
    labelPanel.add(new JLabel("Job title column: "));
    labelPanel.add(new JLabel("Addr line1 column: "));
    labelPanel.add(new JLabel("Addr line2 column: "));
    labelPanel.add(new JLabel("Addr line3 column: "));
    labelPanel.add(new JLabel("Addr town column: "));
    labelPanel.add(new JLabel("Addr county/state column: "));
    labelPanel.add(new JLabel("Addr postcode column: "));
    labelPanel.add(new JLabel("Addr country column: "));
    labelPanel.add(new JLabel("Phone number 1 column: "));
    labelPanel.add(new JLabel("Phone number 2 column: "));
    labelPanel.add(new JLabel("Mobile number column: "));
    labelPanel.add(new JLabel("Email address 1 column: "));
    labelPanel.add(new JLabel("Email address 2 column: "));
    labelPanel.add(new JLabel("Website URL column: "));
    labelPanel.add(new JLabel("Supplier notes column: "));
    JPanel fieldPanel = new JPanel();
    // The first two rows hold composite panels, the file row with its two buttons and the
    // first/last row pair. The other nineteen each hold one drop-down wrapped in a left-aligned
    // panel, so it keeps its preferred width instead of filling the grid cell.
    fieldPanel.setLayout(new GridLayout(21, 0, 0, 3));
    JPanel filenamePanel = new JPanel();
    filenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    filenamePanel.add(filename);
    filenamePanel.add(new JLabel("  "));
    filenamePanel.add(getFilename);
    filenamePanel.add(new JLabel("  "));
    filenamePanel.add(viewFile);
    fieldPanel.add(filenamePanel);
    JPanel dataRowPanel = new JPanel();
    dataRowPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    dataRowPanel.add(firstRow);
    // The last-row field shares a grid row with the first-row field, so the label grid needs only
    // one entry for both.
    dataRowPanel.add(new JLabel("      Last data row: "));
    dataRowPanel.add(lastRow);
    fieldPanel.add(dataRowPanel);
    JPanel salutationColumnPanel = new JPanel();
    salutationColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    salutationColumnPanel.add(salutationColumn);
    fieldPanel.add(salutationColumnPanel);
    JPanel forenamesColumnPanel = new JPanel();
    forenamesColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    forenamesColumnPanel.add(forenamesColumn);
    fieldPanel.add(forenamesColumnPanel);
    JPanel surnameColumnPanel = new JPanel();
    surnameColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    surnameColumnPanel.add(surnameColumn);
    fieldPanel.add(surnameColumnPanel);
    JPanel companyOrganisationNameColumnPanel = new JPanel();
    companyOrganisationNameColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    companyOrganisationNameColumnPanel.add(companyOrganisationNameColumn);
    fieldPanel.add(companyOrganisationNameColumnPanel);
    JPanel jobTitleColumnPanel = new JPanel();
    jobTitleColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    jobTitleColumnPanel.add(jobTitleColumn);
    fieldPanel.add(jobTitleColumnPanel);
    JPanel addressLine1ColumnPanel = new JPanel();
    addressLine1ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    addressLine1ColumnPanel.add(addressLine1Column);
    fieldPanel.add(addressLine1ColumnPanel);
    JPanel addressLine2ColumnPanel = new JPanel();
    addressLine2ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    addressLine2ColumnPanel.add(addressLine2Column);
    fieldPanel.add(addressLine2ColumnPanel);
    JPanel addressLine3ColumnPanel = new JPanel();
    addressLine3ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    addressLine3ColumnPanel.add(addressLine3Column);
    fieldPanel.add(addressLine3ColumnPanel);
    JPanel addressTownColumnPanel = new JPanel();
    addressTownColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    addressTownColumnPanel.add(addressTownColumn);
    fieldPanel.add(addressTownColumnPanel);
    JPanel addressCountyColumnPanel = new JPanel();
    addressCountyColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    addressCountyColumnPanel.add(addressCountyColumn);
    fieldPanel.add(addressCountyColumnPanel);
    JPanel addressPostcodeColumnPanel = new JPanel();
    addressPostcodeColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    addressPostcodeColumnPanel.add(addressPostcodeColumn);
    fieldPanel.add(addressPostcodeColumnPanel);
    JPanel addressCountryColumnPanel = new JPanel();
    addressCountryColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    addressCountryColumnPanel.add(addressCountryColumn);
    fieldPanel.add(addressCountryColumnPanel);
    JPanel phoneNumber1ColumnPanel = new JPanel();
    phoneNumber1ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    phoneNumber1ColumnPanel.add(phoneNumber1Column);
    fieldPanel.add(phoneNumber1ColumnPanel);
    JPanel phoneNumber2ColumnPanel = new JPanel();
    phoneNumber2ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    phoneNumber2ColumnPanel.add(phoneNumber2Column);
    fieldPanel.add(phoneNumber2ColumnPanel);
    JPanel mobileNumberColumnPanel = new JPanel();
    mobileNumberColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    mobileNumberColumnPanel.add(mobileNumberColumn);
    fieldPanel.add(mobileNumberColumnPanel);
    JPanel emailAddress1ColumnPanel = new JPanel();
    emailAddress1ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    emailAddress1ColumnPanel.add(emailAddress1Column);
    fieldPanel.add(emailAddress1ColumnPanel);
    JPanel emailAddress2ColumnPanel = new JPanel();
    emailAddress2ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    emailAddress2ColumnPanel.add(emailAddress2Column);
    fieldPanel.add(emailAddress2ColumnPanel);
    JPanel websiteURLColumnPanel = new JPanel();
    websiteURLColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    websiteURLColumnPanel.add(websiteURLColumn);
    fieldPanel.add(websiteURLColumnPanel);
    JPanel notesColumnPanel = new JPanel();
    notesColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    notesColumnPanel.add(notesColumn);
    fieldPanel.add(notesColumnPanel);
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    panel.add(labelPanel);
    panel.add(fieldPanel);
    panel.setBorder(new EmptyBorder(5, 5 ,0 ,0));
    JScrollPane logPane = new JScrollPane(importLog);
    // An always-visible vertical scroll bar keeps the log width fixed, so wrapped text does not
    // reflow when the scroll bar would otherwise appear.
    logPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
    progressPanel.add(progressBar);
    JPanel progressLabelPanel = new JPanel();
    progressLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
    progressLabelPanel.add(progressLabel);
    Box detailBox = Box.createVerticalBox();
    Box panelBox = Box.createHorizontalBox();
    Box progressBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();
    panelBox.add(panel);
    progressBox.add(progressPanel);
    labelBox.add(progressLabelPanel);
    detailBox.add(panelBox);
    detailBox.add(Box.createVerticalStrut(5));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(3));
    detailBox.add(labelBox);
    Box buttonBox = Box.createVerticalBox();
    // The 390-pixel strut pushes the Import and Cancel buttons down the right-hand column, below
    // the top of the mapping fields.
    buttonBox.add(Box.createVerticalStrut(390));
    buttonBox.add(startImport);
    buttonBox.add(Box.createVerticalStrut(20));
    buttonBox.add(cancelImport);
    buttonBox.setBorder(new EmptyBorder(0, 10, 0, 0));
    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    detailPanel.add(detailBox);
    detailPanel.add(buttonBox);
    JPanel logPanel = new JPanel();
    logPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    logPanel.add(logPane);
    // The log sits below the form and button area in the vertical dialogBox.
    logPanel.setBorder(new TitledBorder("Import Log"));
    JPanel dialogPanel = new JPanel();
    dialogPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    Box dialogBox = Box.createVerticalBox();
    dialogBox.add(detailPanel);
    dialogBox.add(logPanel);
    dialogPanel.add(dialogBox);
    return dialogPanel;
  }

  /**
   * init resets the progress bar and clears the import log.
   */

  private void init() {
    // Called both when the dialog opens and before every import, so each run starts from an empty
    // log and a zero bar. The percentage text and progress label are not reset here.
    progressBar.setValue(0);
    importLog.setText("");
  }

  /**
   * chooseFilename allows the user to choose a file to import from.
   */

  private void chooseFilename() {
    JFileChooser fc = new JFileChooser();
    fc.setDialogTitle("Choose An Excel File");
    fc.setApproveButtonMnemonic('O');
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fc.setMultiSelectionEnabled(false);
    fc.setFileFilter(new ExcelFileFilter());
    // The chooser opens in the process's working directory each time, not in the folder of the
    // last chosen file.
    fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
    if(fc.showDialog(importDialog, "Ok") == JFileChooser.APPROVE_OPTION) {
      // A cancelled or closed chooser leaves the existing filename untouched.
      filename.setText(fc.getSelectedFile().getPath());
    }
  }

  /**
   * checkMand checks that the required mandatory fields are complete.
   */

  private void checkMand() throws Exception {
    // Checks run from cheapest to most specific, and the first failure throws with the text the
    // user will see. Each failure also moves focus back to the filename box.
    if(filename.getText().equals("")) {
      filename.requestFocus();
      throw new Exception("Please enter a filename");
    }
    File dataFile = new File(filename.getText().trim());
    // A directory path exists but fails isFile, so it gets the "valid filename" message rather
    // than reaching the read check.
    if(!dataFile.exists() || !dataFile.isFile()) {
      filename.requestFocus();
      throw new Exception("Please enter a valid filename");
    }
    if(!dataFile.canRead()) {
      filename.requestFocus();
      throw new Exception("The file cannot be read");
    }
  }

  /**
   * startImport commences the import.
   */

  private void startImport() {
    try {
      // Any validation failure shows its message and returns before any state changes, so the
      // buttons and the previous log stay as they were.
      checkMand();
    }
    catch(Exception e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getMessage(),
                                    "Planned2Perfection - Import Supplier Details",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Clears the previous run's log and bar before the new run, then swaps the buttons so only
    // Cancel is active while it runs.
    init();
    startImport.setEnabled(false);
    cancelImport.setEnabled(true);
    File dataFile = new File(filename.getText().trim());
    // This dialog is passed in so the importer can report back through the public methods below.
    // The column indexes are listed in the importer constructor's parameter order, which starts
    // with company and job title and differs from the on-screen order, so a new column must be
    // added at the matching position.
    importSuppliersFromExcel = new ImportSuppliersFromExcel(this,
                                                            dataFile,
                                                            firstRow.getNumber(),
                                                            lastRow.getNumber(),
                                                            companyOrganisationNameColumn.getSelectedIndex(),
                                                            jobTitleColumn.getSelectedIndex(),
                                                            salutationColumn.getSelectedIndex(),
                                                            forenamesColumn.getSelectedIndex(),
                                                            surnameColumn.getSelectedIndex(),
                                                            addressLine1Column.getSelectedIndex(),
                                                            addressLine2Column.getSelectedIndex(),
                                                            addressLine3Column.getSelectedIndex(),
                                                            addressTownColumn.getSelectedIndex(),
                                                            addressCountyColumn.getSelectedIndex(),
                                                            addressPostcodeColumn.getSelectedIndex(),
                                                            addressCountryColumn.getSelectedIndex(),
                                                            phoneNumber1Column.getSelectedIndex(),
                                                            phoneNumber2Column.getSelectedIndex(),
                                                            mobileNumberColumn.getSelectedIndex(),
                                                            emailAddress1Column.getSelectedIndex(),
                                                            emailAddress2Column.getSelectedIndex(),
                                                            websiteURLColumn.getSelectedIndex(),
                                                            notesColumn.getSelectedIndex());
    // The import begins here. This method returns as soon as start returns, and completion is
    // reported later through loadCompleted.
    importSuppliersFromExcel.start();
  }

  /**
   * stopLoad stops an in flight load.
   */

  private void stopLoad() {
    // Relies on the Cancel button being enabled only after startImport has set this field.
    importSuppliersFromExcel.cancel();
  }

  /**
   * setProgressLabel sets the text in the progress label.
   *
   * @param text A <code>String</code>.
   */

  public void setProgressLabel(String text) {
    // Replaces the status line under the progress bar. The same label is overwritten by each
    // setProgress call.
    progressLabel.setText(text);
  }

  /**
   * setProgress updates the progress bar and the records imported label.
   *
   * @param recordCountParam Current record number.
   * @param numberOfRecordsParam Total number of records.
   */

  public void setProgress(Long recordCountParam, Long numberOfRecordsParam) {
    // Unboxing the Long arguments here means a null argument throws a NullPointerException before
    // any UI is touched.
    long recordCount = recordCountParam;
    long numberOfRecords = numberOfRecordsParam;
    // Percentage rounded to the nearest whole number. For example, 37 of 150 records gives 24.67,
    // which rounds to 25 and shows as 25%. With a total of zero and a count of zero the division
    // gives NaN, which Math.round turns into 0.
    Double progressPct = new Double(Math.round((recordCount / (double)numberOfRecords) * 100d));
    int progress = progressPct.intValue();
    progressBar.setValue(progress);
    progressBar.setString(progress + "%");
    // The default-locale NumberFormat adds grouping to both counts. For example, 1234 of 5000
    // shows as "1,234 records imported [out of 5,000]" in an English locale.
    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText(numberFormat.format(recordCount) + " records imported [out of " + 
                          numberFormat.format(numberOfRecords) + "]");
  }

  /**
   * loadCompleted is called when the load is completed.
   *
   * @param recordsCreated Number of records created.
   */

  public void loadCompleted(Long recordsCreated) {
    // Restores the idle button state first, then queues an information box with the created count,
    // such as "12 record(s) created".
    startImport.setEnabled(true);
    cancelImport.setEnabled(false);
    importSuppliersFromExcelMessage(recordsCreated.longValue() + " record(s) created", "Import Supplier Details");
  }

  /**
   * importSuppliersFromExcelException displays exception messages from importing.
   *
   * @param exceptionMessage Exception message from the import method.
   * @param exceptionTitle Displayed in the dialog title bar.
   */

  public void importSuppliersFromExcelException(final String exceptionMessage, final String exceptionTitle) {
    // The error box is queued on the event dispatch thread through invokeLater, so this call
    // returns at once instead of waiting for the user to close the box.
    EventQueue.invokeLater(new Runnable () {
      public void run() {
        JOptionPane.showMessageDialog(Params.frame,
                                      exceptionMessage,
                                      exceptionTitle,
                                      JOptionPane.ERROR_MESSAGE);
      }
    });
  }

  /**
   * importSuppliersFromExcelMessage displays messages from importing.
   *
   * @param messageText Message from the import method.
   * @param messageTitle Displayed in the dialog title bar.
   */

  public void importSuppliersFromExcelMessage(final String messageText, final String messageTitle) {
    // Queued the same way as error messages, so loadCompleted has already returned with the
    // buttons reset by the time the box appears.
    EventQueue.invokeLater(new Runnable () {
      public void run() {
        JOptionPane.showMessageDialog(Params.frame,
                                      messageText,
                                      messageTitle,
                                      JOptionPane.INFORMATION_MESSAGE);
      }
    });
  }

  /**
   * addLogEntry adds a new entry to the import log.
   *
   * @param text A log entry.
   */

  public void addLogEntry(String text) {
    // append adds the text exactly as given, with no line break, so each entry must carry its own
    // newline to appear on a separate line.
    importLog.append(text);
  }

}
