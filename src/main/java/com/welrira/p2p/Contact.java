/*
 * Shows and edits one contact record from tblContact as a Swing panel, for one of three contact
 * types: client, venue contact or supplier. init() must run first; after that showContact() or
 * find() loads a row, save() inserts or updates it, and modified() compares the screen with the
 * stored row. The address, mailing lists, categories, supplier items, mark-ups and history each
 * live in a sub-panel, and each is driven through the same init, clear, find, save and modified
 * steps from the matching method here. The email, letter, label and proposal buttons save the
 * contact first, then open a dialog. Results such as a sent email or a created letter go back to
 * the owning object by reflection on its public methods. The static deleteContact() removes a
 * contact together with its dependent rows and its email attachment files.
 */
package com.welrira.p2p;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.AmountField;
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
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Class to hold details on a contact
 */
class Contact extends javax.swing.JPanel
{
	/**
	 * Indexed by the contactType_ byte codes below: entry 0 is the blank, and codes 1 to 3 match
	 * Client, Venue Contact and Supplier in order.
	 */
	public static final String[] contactTypes = {"", "Client", "Venue Contact", "Supplier"};
	public static final byte contactType_CLIENT = 1;
	public static final byte contactType_VENUE_CONTACT = 2;
	public static final byte contactType_SUPPLIER = 3;
	/**
	 * The blank first entry means no salutation: save() stores NULL when index 0 is selected, and
	 * emailContact() builds no greeting for it.
	 */
	public static final String[] salutations = {"", "Mr", "Mrs", "Miss", "Ms", "Mr & Mrs", "Mr & Miss", "Messrs", "Dr", "Prof.", "Sir", "Lord", "Lady"};
	/**
	 * The Demo column stores the selected index of this list, not its text, so the demoType_ codes
	 * must keep matching the array positions. Reordering the array would change the meaning of
	 * rows already stored.
	 */
	public static final String[] demoTypes = {"", "CD", "Branded DVD", "Un-Branded DVD"};
	public static final byte demoType_CD = 1;
	public static final byte demoType_BRANDED_DVD = 2;
	public static final byte demoType_UNBRANDED_DVD = 3;
	
	/**
	 * One of the three contactType_ codes, fixed at construction. It decides which rows, labels
	 * and tabs setupPanel() builds, and which ID setter the email and letter dialogs receive.
	 */
	private byte contactType;
	/**
	 * The owning object is reached only by reflection, so it needs public methods whose boxed
	 * signatures match exactly the parameter type arrays used below. An EventSupplier owner is
	 * also asked to save the contact before any email, letter, label or proposal.
	 */
	private Object parent;
	/**
	 * Row ID in tblContact. It is 0 after clear() and is replaced by a newly generated ID when
	 * save() inserts.
	 */
	private long contactID;
	/**
	 * Event the contact is shown for; clear() does not reset it. It limits the history the panel
	 * loads and saves, and when above 0 it makes the email and letter dialogs show a contract
	 * type.
	 */
	private long eventID;
	private long venueID;
	private JComboBox salutation = new JComboBox(salutations);
	private TextField forenames;
	private TextField surname;
	private TextField companyOrganisationName;
	private TextField jobTitle;
	private TextField emailAddress1;
	private TextField emailAddress2;
	private PhoneNumberField phoneNumber1;
	private PhoneNumberField phoneNumber2;
	private PhoneNumberField mobilePhone;
	private TextField faxNumber;
	private TextField websiteURL;
	private JButton viewWebsiteURL = new JButton(Images.webIcon);
	private AmountField standardPrice;
	private JComboBox demo;
	private TextField repertoireFile;
	private JButton getRepertoireFile = new JButton("Browse");
	private JButton viewRepertoireFile = new JButton(Images.openIcon);
	private TextField biographyFile;
	private JButton getBiographyFile = new JButton("Browse");
	private JButton viewBiographyFile = new JButton(Images.openIcon);
	private TextField riderFile;
	private JButton getRiderFile = new JButton("Browse");
	private JButton viewRiderFile = new JButton(Images.openIcon);
	private TextField p2pLink;
	private JButton viewP2PLink = new JButton(Images.webIcon);
	private JComboBox clientType = new JComboBox();
	private TextArea notes;
	private JButton getContact= new JButton(Images.findIcon);
	private JButton emailContact = new JButton("Email");
	private JButton contactLetter = new JButton("Letter");
	private JButton addressLabel = new JButton("Label");
	private JButton eventProposal = new JButton("Proposal");
	/**
	 * When false, the proposal button is never placed on the form, but it is still enabled and
	 * disabled with the other action buttons.
	 */
	private boolean includeEventProposal = false;
	/**
	 * AddressID read by find(), from tblContact or, for a venue contact, from the linked venue,
	 * and then used to load the address panel.
	 */
	private long contactAddressID;
	/**
	 * The address and the panels below share the same init, clear, find, save and modified cycle
	 * as this panel, and each step here calls the matching step on every one of them.
	 */
	private AddressDetails contactAddress;
	private ContactCategories contactCategories;
	private SupplierItem supplierItems;
	private SupplierMarkUp supplierMarkUp;
	private ContactMailingList contactMailingLists;
	private ContactHistory contactHistory;
	/**
	 * Set once find() has loaded a row or save() has written one. modified() reads the stored row
	 * only while this is true.
	 */
	private boolean foundContact = false;
	/**
	 * Last contact chooser opened by the search button, kept so that clear(), find() and save()
	 * can close it.
	 */
	private ChooseContact chooseContact;
	/**
	 * Kept parallel to clientTypeNames and to the client type combo's items: position i in all
	 * three is the same client type. Position 0 is the blank entry with ID 0.
	 */
	private Vector<Integer> clientTypeIDs = new Vector<Integer>();
	private Vector<String> clientTypeNames = new Vector<String>();
	
	/**
	 * The sub-panels are built before setupPanel() because it places them on the tabs; none of
	 * them holds data until init() runs.
	 */
	Contact(byte contactType, Object parent, boolean includeEventProposal)
	{
		this.contactType = contactType;
		this.parent = parent;
		this.includeEventProposal = includeEventProposal;
		
		contactCategories = new ContactCategories(this);
		supplierItems = new SupplierItem();
		supplierMarkUp = new SupplierMarkUp();
		contactMailingLists = new ContactMailingList(this);
		contactHistory = new ContactHistory(this.contactType);
		setupPanel();
	}
	
	/**
	 * Builds the whole form once. The contact type chosen at construction fixes which rows, labels
	 * and tabs exist, so the layout does not follow any later change of type.
	 */
	private void setupPanel()
	{
		/*
		 * Initialise fields
		 */
		contactAddress = new AddressDetails();
		forenames = new TextField(11);
		surname = new TextField(22);
		companyOrganisationName = new TextField(25);
		jobTitle = new TextField(25);
		emailAddress1 = new TextField(20);
		emailAddress2 = new TextField(20);
		phoneNumber1 = new PhoneNumberField(10);
		phoneNumber2 = new PhoneNumberField(10);
		mobilePhone = new PhoneNumberField(10);
		faxNumber = new TextField(10);
		websiteURL = new TextField(25);
		standardPrice = new AmountField(6);
		demo = new JComboBox(demoTypes);
		repertoireFile = new TextField(25);
		biographyFile = new TextField(25);
		riderFile = new TextField(25);
		p2pLink = new TextField(33);
		
		// Venue contacts get a larger first size argument for the notes area (15 rather than 5)
		// than the other two types.
		if (contactType == contactType_VENUE_CONTACT)
		{
			notes = new TextArea(15, 5);
		}
		else
		{
			notes = new TextArea(5,5);
		}
		notes.setWrapStyleWord(true);
		notes.setLineWrap(true);
		
		salutation.setEditable(false);
		// Keeps the combo's natural width but fixes its height at 21 pixels, the same height the
		// buttons here use; the demo and client type combos are sized the same way.
		salutation.setPreferredSize(new Dimension((int)salutation.getPreferredSize().getWidth(), 21));
		salutation.setBackground(Color.white);
		salutation.setFont(salutation.getFont().deriveFont(Font.PLAIN));
		
		getContact.setPreferredSize(new Dimension(22, 21));
		// Only clients and suppliers get a tooltip on the search button; a venue contact's search
		// button has none.
		if (contactType == contactType_CLIENT)
		{
			getContact.setToolTipText("Select an existing client");
		}
		if (contactType == contactType_SUPPLIER)
		{
			getContact.setToolTipText("Select an existing supplier");
		}
		getContact.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					chooseAContact();
				}
			}
		);
		
		// Each action listener catches any exception from the save step or the dialog and shows it
		// as an error message, so the failure goes no further than the listener.
		emailContact.setPreferredSize(new Dimension(70, 21));
		emailContact.setMnemonic('M');
		if (contactType == contactType_CLIENT)
		{
			emailContact.setToolTipText("Email the client");
		}
		else if (contactType == contactType_VENUE_CONTACT)
		{
			emailContact.setToolTipText("Email the contact");
		}
		else if (contactType == contactType_SUPPLIER)
		{
			emailContact.setToolTipText("Email the supplier");
		}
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
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		
		contactLetter.setPreferredSize(new Dimension(70, 21));
		contactLetter.setMnemonic('T');
		if (contactType == contactType_CLIENT)
		{
			contactLetter.setToolTipText("Write a letter to the client");
		}
		else if (contactType == contactType_VENUE_CONTACT)
		{
			contactLetter.setToolTipText("Write a letter to the contact");
		}
		else if (contactType == contactType_SUPPLIER)
		{
			contactLetter.setToolTipText("Write a letter to the supplier");
		}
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
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		
		addressLabel.setPreferredSize(new Dimension(70, 21));
		addressLabel.setMnemonic('L');
		if (contactType == contactType_CLIENT)
		{
			addressLabel.setToolTipText("Create an address label for the client");
		}
		else if (contactType == contactType_VENUE_CONTACT)
		{
			addressLabel.setToolTipText("Create an address label for the contact");
		}
		else if (contactType == contactType_SUPPLIER)
		{
			addressLabel.setToolTipText("Create an address label for the supplier");
		}
		addressLabel.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						addressLabel();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		
		// The proposal button is wider than the other three, at 85 pixels instead of 70, and it
		// gets the only action button with no mnemonic.
		eventProposal.setPreferredSize(new Dimension(85, 21));
		if (contactType == contactType_CLIENT)
		{
			eventProposal.setToolTipText("Create an event proposal for the client");
		}
		else if (contactType == contactType_VENUE_CONTACT)
		{
			eventProposal.setToolTipText("Create an event proposal for the contact");
		}
		else if (contactType == contactType_SUPPLIER)
		{
			eventProposal.setToolTipText("Create an event proposal for the supplier");
		}
		eventProposal.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						eventProposal();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		
		viewWebsiteURL.setPreferredSize(new Dimension(22, 21));
		viewWebsiteURL.setToolTipText("View the web site");
		viewWebsiteURL.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					String url = "";	
					
					if (!websiteURL.getText().equals(""))
					{
						try
						{
							url = "";
							if (websiteURL.getText().startsWith("http"))
							{
								url = websiteURL.getText();
							}
							else
							{
								url = "http://" + websiteURL.getText();
							}
							Desktop.getDesktop().browse(new URL(url).toURI());
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		);
		
		demo.setEditable(false);
		demo.setPreferredSize(new Dimension((int)demo.getPreferredSize().getWidth(), 21));
		demo.setBackground(Color.white);
		demo.setFont(demo.getFont().deriveFont(Font.PLAIN));
		
		// Each Browse button uses the smaller application font and passes its own text field and
		// its own default folder from Params to getFile().
		getRepertoireFile.setFont(getRepertoireFile.getFont().deriveFont(Params.applicationFontSizeSmall));
		getRepertoireFile.setPreferredSize(new Dimension(60, 20));
		getRepertoireFile.setToolTipText("Choose a file");
		getRepertoireFile.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					getFile(repertoireFile, Params.repertoireDirectory);
				}
			}
		);
		
		viewRepertoireFile.setPreferredSize(new Dimension(22, 22));
		viewRepertoireFile.setToolTipText("View the file");
		viewRepertoireFile.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					viewFile(repertoireFile);
				}
			}
		);
		
		getBiographyFile.setFont(getBiographyFile.getFont().deriveFont(Params.applicationFontSizeSmall));
		getBiographyFile.setPreferredSize(new Dimension(60, 20));
		getBiographyFile.setToolTipText("Choose a file");
		getBiographyFile.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					getFile(biographyFile, Params.biographyDirectory);
				}
			}
		);
		
		viewBiographyFile.setPreferredSize(new Dimension(22, 22));
		viewBiographyFile.setToolTipText("View the file");
		viewBiographyFile.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					viewFile(biographyFile);
				}
			}
		);
		
		getRiderFile.setFont(getRiderFile.getFont().deriveFont(Params.applicationFontSizeSmall));
		getRiderFile.setPreferredSize(new Dimension(60, 20));
		getRiderFile.setToolTipText("Choose a file");
		getRiderFile.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					getFile(riderFile, Params.riderDirectory);
				}
			}
		);
		
		viewRiderFile.setPreferredSize(new Dimension(22, 22));
		viewRiderFile.setToolTipText("View the file");
		viewRiderFile.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					viewFile(riderFile);
				}
			}
		);
		
		viewP2PLink.setPreferredSize(new Dimension(22, 21));
		viewP2PLink.setToolTipText("View the P2P web site link");
		viewP2PLink.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					String url = "";	
					
					if (!p2pLink.getText().equals(""))
					{
						try
						{
							url = "";
							if (p2pLink.getText().startsWith("http"))
							{
								url = p2pLink.getText();
							}
							else
							{
								url = "http://" + p2pLink.getText();
							}
							Desktop.getDesktop().browse(new URL(url).toURI());
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		);
		
		clientType.setEditable(false);
		clientType.setBackground(Color.white);
		clientType.setFont(clientType.getFont().deriveFont(Font.PLAIN));
		
		JPanel forenamePanel = new JPanel();
		forenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		forenamePanel.add(salutation);
		forenamePanel.add(new JLabel("  Forenames: "));
		forenamePanel.add(forenames);
		
		JPanel surnamePanel = new JPanel();
		surnamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		surnamePanel.add(surname);
		surnamePanel.add(new JLabel("  "));
		surnamePanel.add(getContact);
		
		JPanel companyOrganisationNamePanel = new JPanel();
		companyOrganisationNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		companyOrganisationNamePanel.add(companyOrganisationName);
		
		JPanel jobTitlePanel = new JPanel();
		jobTitlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		jobTitlePanel.add(jobTitle);
		
		JPanel emailAddress1Panel = new JPanel();
		emailAddress1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		emailAddress1Panel.add(emailAddress1);
		
		JPanel emailAddress2Panel = new JPanel();
		emailAddress2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		emailAddress2Panel.add(emailAddress2);
		
		JPanel phonePanel1 = new JPanel();
		phonePanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		phonePanel1.add(phoneNumber1);
		phonePanel1.add(new JLabel("    Telephone2: "));
		phonePanel1.add(phoneNumber2);
		
		JPanel phonePanel2 = new JPanel();
		phonePanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		phonePanel2.add(mobilePhone);
		phonePanel2.add(new JLabel("    Fax: "));
		phonePanel2.add(faxNumber);
		
		JPanel websiteURLPanel = new JPanel();
		websiteURLPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		websiteURLPanel.add(websiteURL);
		websiteURLPanel.add(new JLabel("  "));
		websiteURLPanel.add(viewWebsiteURL);
		
		JPanel standardPricePanel = new JPanel();
		standardPricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		standardPricePanel.add(standardPrice);
		
		JPanel demoPanel = new JPanel();
		demoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		demoPanel.add(demo);
		
		JPanel repertoireFilePanel = new JPanel();
		repertoireFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		repertoireFilePanel.add(repertoireFile);
		repertoireFilePanel.add(new JLabel("  "));
		repertoireFilePanel.add(getRepertoireFile);
		repertoireFilePanel.add(new JLabel("  "));
		repertoireFilePanel.add(viewRepertoireFile);
		
		JPanel biographyFilePanel = new JPanel();
		biographyFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		biographyFilePanel.add(biographyFile);
		biographyFilePanel.add(new JLabel("  "));
		biographyFilePanel.add(getBiographyFile);
		biographyFilePanel.add(new JLabel("  "));
		biographyFilePanel.add(viewBiographyFile);
		
		JPanel riderFilePanel = new JPanel();
		riderFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		riderFilePanel.add(riderFile);
		riderFilePanel.add(new JLabel("  "));
		riderFilePanel.add(getRiderFile);
		riderFilePanel.add(new JLabel("  "));
		riderFilePanel.add(viewRiderFile);
		
		JPanel p2pLinkPanel = new JPanel();
		p2pLinkPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		p2pLinkPanel.add(p2pLink);
		p2pLinkPanel.add(new JLabel("  "));
		p2pLinkPanel.add(viewP2PLink);
		
		JPanel clientTypePanel = new JPanel();
		clientTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		clientTypePanel.add(clientType);
		
		JPanel makeContactPanel = new JPanel();
		makeContactPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		makeContactPanel.add(emailContact);
		makeContactPanel.add(new JLabel("  "));
		makeContactPanel.add(contactLetter);
		makeContactPanel.add(new JLabel("  "));
		makeContactPanel.add(addressLabel);
		// The gap label and the button are added together, so without the proposal button the row
		// ends at the label button.
		if (includeEventProposal)
		{
			makeContactPanel.add(new JLabel("  "));
			makeContactPanel.add(eventProposal);
		}
		
		// The label grid and the field grid must have the same number of rows in the same order,
		// or labels stop lining up with their fields. Venue contacts drop the Website row from
		// both grids, giving 5 rows instead of 6.
		JPanel contactLabelsPanel = new JPanel();
		if (contactType == contactType_VENUE_CONTACT)
		{
			contactLabelsPanel.setLayout(new GridLayout(5, 0, 0, 7));
			contactLabelsPanel.add(new JLabel("Telephone: "));
			contactLabelsPanel.add(new JLabel("Mobile: "));
			contactLabelsPanel.add(new JLabel("Email: "));
			contactLabelsPanel.add(new JLabel("Email2: "));
			contactLabelsPanel.add(new JLabel("Contact: "));
			
		}
		else
		{
			contactLabelsPanel.setLayout(new GridLayout(6, 0, 0, 7));
			contactLabelsPanel.add(new JLabel("Telephone: "));
			contactLabelsPanel.add(new JLabel("Mobile: "));
			contactLabelsPanel.add(new JLabel("Email: "));
			contactLabelsPanel.add(new JLabel("Email2: "));
			contactLabelsPanel.add(new JLabel("Website: "));
			contactLabelsPanel.add(new JLabel("Contact: "));
		}
		
		JPanel contactFieldsPanel = new JPanel();
		if (contactType == contactType_VENUE_CONTACT)
		{
			contactFieldsPanel.setLayout(new GridLayout(5, 0, 0, 3));
			contactFieldsPanel.add(phonePanel1);
			contactFieldsPanel.add(phonePanel2);
			contactFieldsPanel.add(emailAddress1Panel);
			contactFieldsPanel.add(emailAddress2Panel);
			contactFieldsPanel.add(makeContactPanel);
		}
		else
		{
			contactFieldsPanel.setLayout(new GridLayout(6, 0, 0, 3));
			contactFieldsPanel.add(phonePanel1);
			contactFieldsPanel.add(phonePanel2);
			contactFieldsPanel.add(emailAddress1Panel);
			contactFieldsPanel.add(emailAddress2Panel);
			contactFieldsPanel.add(websiteURLPanel);
			contactFieldsPanel.add(makeContactPanel);
		}
		
		// Price, demo, file and link details appear only on the supplier-only Details tab, but
		// find(), save() and modified() handle these fields for every contact type.
		JPanel detailLabelsPanel = new JPanel();
		detailLabelsPanel.setLayout(new GridLayout(6, 0, 0, 7));
		detailLabelsPanel.add(new JLabel("Standard price: "));
		detailLabelsPanel.add(new JLabel("Demo: "));
		detailLabelsPanel.add(new JLabel("Repertoire: "));
		detailLabelsPanel.add(new JLabel("Biography: "));
		detailLabelsPanel.add(new JLabel("Rider: "));
		detailLabelsPanel.add(new JLabel("P2P link: "));
		
		JPanel detailFieldsPanel = new JPanel();
		detailFieldsPanel.setLayout(new GridLayout(6, 0, 0, 3));
		detailFieldsPanel.add(standardPricePanel);
		detailFieldsPanel.add(demoPanel);
		detailFieldsPanel.add(repertoireFilePanel);
		detailFieldsPanel.add(biographyFilePanel);
		detailFieldsPanel.add(riderFilePanel);
		detailFieldsPanel.add(p2pLinkPanel);
		
		JPanel contactPanel = new JPanel();
		contactPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contactPanel.add(contactLabelsPanel);
		contactPanel.add(contactFieldsPanel);
		contactPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(detailLabelsPanel);
		detailPanel.add(detailFieldsPanel);
		detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BorderLayout(0, 0));
		notesPanel.add(new JScrollPane(notes),BorderLayout.CENTER);
		notesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		/*
		 * Form the tabbed pane
		 */
		JTabbedPane tabbedPane = new JTabbedPane();
		/*
		 * Note that the order of the tabs is set when the data is inserted
		 */
		tabbedPane.add("Contact", contactPanel);
		// Suppliers get the Categories, Items, Mark Up and Details tabs between Contact and
		// Mailing Lists. The supplier item and mark-up panels are still created, loaded and saved
		// for other types, even though no tab shows them.
		if (contactType == contactType_SUPPLIER)
		{
			tabbedPane.add("Categories", contactCategories);
			tabbedPane.add("Items", supplierItems);
			tabbedPane.add("Mark Up", supplierMarkUp);
			tabbedPane.add("Details", detailPanel);
		}
		tabbedPane.add("Mailing Lists", contactMailingLists);
		tabbedPane.add("Notes", notesPanel);
		tabbedPane.add("History", contactHistory);
		
		/*
		 * Lay out the name and address details in boxes
		 * and add them to NORTH of BorderLayout
		 */
		Box contactDetailsBox = Box.createVerticalBox();
		Box nameBox1 = Box.createHorizontalBox();
		Box nameBox2 = Box.createHorizontalBox();
		Box nameBox3 = Box.createHorizontalBox();
		Box nameBox4 = Box.createHorizontalBox();
		Box addressBox = Box.createHorizontalBox();
		Box clientTypeBox = Box.createHorizontalBox();
		nameBox1.add(new JLabel("Salutation:"));
		nameBox1.add(Box.createHorizontalStrut(11));
		nameBox1.add(forenamePanel);
		nameBox2.add(new JLabel("Surname:"));
		nameBox2.add(Box.createHorizontalStrut(15));	
		nameBox2.add(surnamePanel);
		nameBox3.add(new JLabel("Company:"));
		nameBox3.add(Box.createHorizontalStrut(13));	
		nameBox3.add(companyOrganisationNamePanel);
		nameBox4.add(new JLabel("Job title:"));
		nameBox4.add(Box.createHorizontalStrut(24));
		nameBox4.add(jobTitlePanel);
		addressBox.add(contactAddress);
		clientTypeBox.add(new JLabel("Client type:"));
		clientTypeBox.add(Box.createHorizontalStrut(9));
		clientTypeBox.add(clientTypePanel);
		contactDetailsBox.add(nameBox1);
		contactDetailsBox.add(Box.createVerticalStrut(3));
		contactDetailsBox.add(nameBox2);
		// Venue contacts show a job title row instead of the company and address rows, because
		// find() fills the company and address from the linked venue.
		if (contactType == contactType_VENUE_CONTACT)
		{
			contactDetailsBox.add(Box.createVerticalStrut(3));
			contactDetailsBox.add(nameBox4);
		}
		else
		{
			contactDetailsBox.add(Box.createVerticalStrut(3));
			contactDetailsBox.add(nameBox3);
			contactDetailsBox.add(Box.createVerticalStrut(3));
			contactDetailsBox.add(addressBox);
		}
		// Only clients get the client type row; for other types the combo is still loaded and
		// saved, but it is never shown.
		if (contactType == contactType_CLIENT)
		{
			contactDetailsBox.add(Box.createVerticalStrut(3));
			contactDetailsBox.add(clientTypeBox);
		}
		
		// The name and address rows sit at their natural height in NORTH, and the tabs take the
		// rest of the space in CENTER.
		setLayout(new BorderLayout(0, 10));
		add(contactDetailsBox, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}
	
	private void emailContact() throws Exception
	{
		/*
		 * Check that the contact has been saved
		 */
		if (parent instanceof EventSupplier)
		{
			// An EventSupplier owner saves through its own saveContact(), reached by reflection;
			// any other owner goes through the application-wide save action. If either save
			// throws, the email stops before Outlook is contacted or the dialog opens.
			saveContact();
		}
		else
		{
			Params.navigation.actionSave();
		}
		
		String emailName = "";
		String emailAddress1 = "";
		String emailMessage = "";
		
		/*
		 * Get the name and email address of the sender from Microsoft Outlook
		 */
		try
		{
			// The Outlook connection is made on first use and kept in Params for every later
			// email. A COM failure is rethrown with its HResult added to the message.
			if (Params.outlookApplication == null)
			{
				Params.outlookApplication = new Outlook();
			}
		}
		catch (ComponentObjectModelException ex)
		{
			throw new Exception(ex.getMessage() + " HResult: " + ex.getHResult());
		}
		catch (Exception ex)
		{
			throw (ex);
		}
		// The sender name comes from the current Outlook user, read after the connection exists.
		emailName = Params.outlookApplication.getCurrentUser().getName();
		emailAddress1 = Params.outlookApplication.getCurrentUser().getName();
		
		/*
		 * Formulate the message
		 */
		if ((salutation.getSelectedIndex() > 0) && !surname.getText().equals(""))
		{
			emailMessage = "Dear " + (String)salutation.getSelectedItem() + " " + surname.getText();
		}
		
		/*
		 * Let the user send the email
		 */
		boolean showContractType = false;
		// The dialog offers a contract type only when the panel is tied to an event, that is when
		// eventID is above 0.
		if (eventID > 0)
		{
			showContractType = true;
		}
		EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this, showContractType);
		emailParameterDialog.setEventID(eventID);
		// Exactly one ID setter is called, chosen by contactType, so the dialog knows which kind
		// of contact the ID belongs to.
		if (contactType == contactType_CLIENT)
		{
			emailParameterDialog.setClientID(contactID);
		}
		if (contactType == contactType_SUPPLIER)
		{
			emailParameterDialog.setSupplierID(contactID);
		}
		if (contactType == contactType_VENUE_CONTACT)
		{
			emailParameterDialog.setVenueContactID(contactID);
		}
		emailParameterDialog.setFromName(emailName);
		emailParameterDialog.setFromList(emailAddress1);
		// The recipient is the first email field as it reads on screen, untrimmed; the second
		// address is not included.
		emailParameterDialog.setToList(this.emailAddress1.getText());
		emailParameterDialog.setMessage(emailMessage);
		// This method ends once the dialog has its starting values. Sending is done separately by
		// sendEmail(), which returns at once when it receives null parameters.
		emailParameterDialog.getParameters();
	}
	
	private void contactLetter() throws Exception
	{
		/*
		 * Check that the contact has been saved
		 */
		if (parent instanceof EventSupplier)
		{
			// Same save step as emailContact(): the owner or the application save action runs
			// first, and a failure stops the letter before any text is built.
			saveContact();
		}
		else
		{
			Params.navigation.actionSave();
		}
		
		String letterText = "";
		
		// The address is taken from the address panel as it is shown now, so text typed but not
		// yet saved still goes into the letter.
		String line1 = contactAddress.getAddress().getLine1();
		String line2 = contactAddress.getAddress().getLine2();
		String line3 = contactAddress.getAddress().getLine3();
		String town = contactAddress.getAddress().getTown();
		String county = contactAddress.getAddress().getCounty();
		String postcode = contactAddress.getAddress().getPostcode();
		String country = contactAddress.getAddress().getCountry();
		
		/*
		 * Format fields for the letter
		 */
		if (line1 != null)
		{
			// Every address part after the first gets a leading "<br>" so that the parts become
			// separate lines when they are joined. Null parts stay null, and line1 is only trimmed
			// because it starts the block.
			line1 = line1.trim();
		}
		if (line2 != null)
		{
			line2 = "<br>" + line2.trim();
		}
		if (line3 != null)
		{
			line3 = "<br>" + line3.trim();
		}
		if (town != null)
		{
			town = "<br>" + town.trim();
		}
		if (county != null)
		{
			county = "<br>" + county.trim();
		}
		if (postcode != null)
		{
			postcode = "<br>" + postcode.trim();
		}
		if (country != null)
		{
			country = "<br>" + country.trim();
		}
		
		/*
		 * Construct the basic letter
		 */
		String contactName = Params.formatName((String)salutation.getSelectedItem(), forenames.getText(), surname.getText());
		// From here to the end of the method, this local string hides the AddressDetails field of
		// the same name.
		String contactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
		
		// The company goes on its own line below the name, or stands alone when formatName returns
		// an empty name.
		if (!companyOrganisationName.getText().equals(""))
		{
			if (!contactName.equals(""))
			{
				contactName += "<br>";
			}
			contactName += companyOrganisationName.getText();
		}
		
		String today = "";
		// The date is written as a two-digit day, the full month name and a four-digit year, in
		// the default locale's language.
		SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
		today = todayFormat.format(Params.getCurrentDate().getTime());
		
		// This local string hides the salutation combo, which is reached through this.salutation.
		// The test rejects only a null item, so the blank first entry with surname Green gives
		// "Dear " + "" + " " + "Green".
		String salutation = "";
		if (((String)this.salutation.getSelectedItem() != null) && !surname.getText().equals(""))
		{
			salutation = "Dear " + (String)this.salutation.getSelectedItem() + " " + surname.getText();
		}
		
		// The result is <p>name<br>address</p><p>date</p>, then <p>greeting</p> when there is one,
		// then an empty paragraph where the body will go.
		letterText = "<p>" + contactName + "<br>" + contactAddress + "</p><p>" + today + "</p>";
		if (!salutation.equals(""))
		{
			letterText = letterText + "<p>" + salutation + "</p>";
		}
		letterText = letterText + "<p></p>";
		
		/*
		 * Let the user write the letter
		 */
		boolean showContractType = false;
		if (eventID > 0)
		{
			showContractType = true;
		}
		// The dialog gets the same event and contact ID choice as the email dialog, plus the HTML
		// opening as its starting text.
		LetterDialog letter = new LetterDialog(this, showContractType);
		letter.setEventID(eventID);
		if (contactType == contactType_CLIENT)
		{
			letter.setClientID(contactID);
		}
		if (contactType == contactType_SUPPLIER)
		{
			letter.setSupplierID(contactID);
		}
		if (contactType == contactType_VENUE_CONTACT)
		{
			letter.setVenueContactID(contactID);
		}
		letter.setMessage(letterText);
		letter.createLetter();
	}
	
	private void addressLabel() throws Exception
	{
		/*
		 * Check that the contact has been saved
		 */
		if (parent instanceof EventSupplier)
		{
			// Saving runs first, as for email and letters, even though the label is built from the
			// fields on screen.
			saveContact();
		}
		else
		{
			Params.navigation.actionSave();
		}
		
		String line1 = contactAddress.getAddress().getLine1();
		String line2 = contactAddress.getAddress().getLine2();
		String line3 = contactAddress.getAddress().getLine3();
		String town = contactAddress.getAddress().getTown();
		String county = contactAddress.getAddress().getCounty();
		String postcode = contactAddress.getAddress().getPostcode();
		String country = contactAddress.getAddress().getCountry();
		
		/*
		 * Format fields for the label
		 */
		if (line1 != null)
		{
			line1 = line1.trim();
		}
		if (line2 != null)
		{
			// Same formatting as the letter, but parts are separated by plain newlines instead of
			// "<br>", because the label takes plain text.
			line2 = "\n" + line2.trim();
		}
		if (line3 != null)
		{
			line3 = "\n" + line3.trim();
		}
		if (town != null)
		{
			town = "\n" + town.trim();
		}
		if (county != null)
		{
			county = "\n" + county.trim();
		}
		if (postcode != null)
		{
			postcode = "\n" + postcode.trim();
		}
		if (country != null)
		{
			country = "\n" + country.trim();
		}
		
		/*
		 * Create the label
		 */
		String contactName = Params.formatName((String)salutation.getSelectedItem(), forenames.getText(), surname.getText());
		String contactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
		
		if (!companyOrganisationName.getText().equals(""))
		{
			if (!contactName.equals(""))
			{
				contactName += "\n";
			}
			contactName += companyOrganisationName.getText();
		}
		
		try
		{
			// The text is the name block, a newline, then the address. For a contact with a
			// company this gives the name, the company and then the address lines, one per line.
			new AddressLabel(contactName + "\n" + contactAddress, this);
		}
		catch (Exception ex)
		{
			throw (ex);
		}
	}
	
	private void eventProposal() throws Exception
	{
		/*
		 * Check that the contact has been saved
		 */
		if (parent instanceof EventSupplier)
		{
			// Same save step as the other actions; only after it succeeds does the proposal window
			// open, for this event, contact ID and contact type.
			saveContact();
		}
		else
		{
			Params.navigation.actionSave();
		}
		
		new EventProposal(this, Params.frame, eventID, contactID, contactType);
	}
	
	/**
	 * Opens a single-file chooser, positioned from the field's current value or from the default
	 * folder. On OK it stores the chosen path back in the field, made relative to the configured
	 * root when the file lies under that root.
	 */
	private void getFile(TextField file, String directory)
	{
		JFileChooser fc = new JFileChooser();
		
		fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A File");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		
		// A stored relative path is joined to the OneDrive root when one is configured before
		// checking whether it exists. A full path, or any path when no root is set, is used as
		// stored.
		if (!file.getText().equals(""))
		{
			String filename = file.getText();
			if ((Params.oneDriveRoot != null) && !Params.oneDriveRoot.equals("") && !new File(filename).isAbsolute())
			{
				filename = Params.oneDriveRoot + File.separator + file.getText();
			}
			File f = new File(filename);
			if (f.exists())
			{
				fc.setSelectedFile(f);
			}
			else
			{
				// A stored path whose file no longer exists falls back to the working directory,
				// not to the default folder passed in.
				fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
			}
		}
		else if ((directory != null) && !directory.equals(""))
		{
			File dir = new File(directory);
			if (dir.exists())
			{
				fc.setCurrentDirectory(dir);
			}
			else
			{
				fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
			}
		}
		else
		{
			fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		}
		
		// Cancelling or closing the chooser leaves the field unchanged.
		if (fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION)
		{
			String filename = fc.getSelectedFile().getPath();
			// With root /data/share, choosing /data/share/reps/list.pdf stores reps/list.pdf,
			// which getFile() and viewFile() join to the root again later. A file outside the root
			// keeps its full path. The prefix test is an exact string match, including letter
			// case.
			if ((Params.oneDriveRoot != null) && !Params.oneDriveRoot.equals(""))
			{
				String removeChars = Params.oneDriveRoot + File.separator;
				if (filename.startsWith(removeChars))
				{
					filename = filename.substring(removeChars.length());
				}
			}
			file.setText(filename);
		}
	}
	
	/**
	 * Opens the file with the desktop's default program; if the launch fails, the error is shown
	 * in a dialog.
	 */
	private void viewFile(TextField file)
	{
		if (!file.getText().equals(""))
		{
			String filename = file.getText();
			// A stored relative path is joined to the OneDrive root, and a full path is used as
			// stored. A missing file does nothing, with no message.
			if ((Params.oneDriveRoot != null) && !Params.oneDriveRoot.equals("") && !new File(filename).isAbsolute())
			{
				filename = Params.oneDriveRoot + File.separator + file.getText();
			}
			File f = new File(filename);
			if (f.exists())
			{
				try
				{
					Desktop.getDesktop().open(f);
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Sends through Outlook, records the sent email with the owner, then confirms to the user. A
	 * null parameter set means the user did not send, and nothing happens.
	 */
	public void sendEmail(SendEmailParameters parameters, Integer contractType) throws Exception
	{
		/*
		 * Check that the user chose to send the email
		 */
		if (parameters == null)
		{
			return;
		}
		
		String emailFromName = null;
		String emailFromList = null;
		String emailToList = null;
		String emailCCList = null;
		String emailBCCList = null;
		String emailSubject = null;
		String emailMessage = null;
		Vector emailAttachments = null;
		int importanceType = 0;
		String standardLetterName = "";
		// The Outlook account chosen in the dialog, passed to the sender exactly as received.
		Dispatch outlookAccount = null;
		
		/*
		 * Get the parameters
		 */
		emailFromName = parameters.getFromName();
		emailFromList = parameters.getFromList();
		emailToList = parameters.getToList();
		emailCCList = parameters.getCCList();
		emailBCCList = parameters.getBCCList();
		emailSubject = parameters.getSubject();
		emailMessage = parameters.getMessage();
		emailAttachments = parameters.getAttachments();
		importanceType = parameters.getImportanceType();
		standardLetterName = parameters.getStandardLetterName();
		outlookAccount = parameters.getOutlookAccount();
		
		// Each missing text part becomes an empty string, so neither the sender nor the history
		// record gets null. Attachments, importance and account are passed through unchanged.
		if (emailFromName == null)
		{
			emailFromName = "";
		}
		if (emailFromList == null)
		{
			emailFromList = "";
		}
		if (emailToList == null)
		{
			emailToList = "";
		}
		if (emailCCList == null)
		{
			emailCCList = "";
		}
		if (emailBCCList == null)
		{
			emailBCCList = "";
		}
		if (emailSubject == null)
		{
			emailSubject = "";
		}
		if (emailMessage == null)
		{
			emailMessage = "";
		}
		
		/*
		 * Send the email
		 */
		if ((emailAttachments != null) && !emailAttachments.isEmpty())
		{
			SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, emailAttachments, importanceType, outlookAccount);
		}
		else
		{
			SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, importanceType, outlookAccount);
		}
		
		/*
		 * Write the details to the contact record
		 */
		contactEmailSent(emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, importanceType, standardLetterName, contractType);
		
		JOptionPane.showMessageDialog(Params.frame, "The email has been sent", "Email", JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void contactEmailSent(String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector emailAttachments, int importanceType, String standardLetterName, Integer contractType) throws Exception
	{
		// A missing or non-public method, or a refused call, becomes a plain exception with a
		// fixed message. An exception thrown inside the owner's method is unwrapped from
		// InvocationTargetException and rethrown as itself.
		try
		{
    		/*
    		 * Set up the parameters and parameter types
    		 */
			Class<?>[] parameterTypes = {Long.class, Byte.class, String.class, String.class, String.class, String.class, String.class, String.class, Vector.class, Integer.class, String.class, Integer.class};
			// The values follow parameterTypes one for one: contact ID, contact type, to, CC, BCC,
			// from, subject, message, attachments, importance, standard letter name and contract
			// type.
			Object[] arguments = {new Long(contactID), new Byte(contactType), emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, new Integer(importanceType), standardLetterName, contractType};
			
    		/*
    		 * Get the contactEmailSent() method in the parent class
    		 */
			Method contactEmailSentMethod = parent.getClass().getMethod("contactEmailSent", parameterTypes);
			/*
			 * Invoke the method
			 */
			contactEmailSentMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No contactEmailSent method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The contactEmailSent method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			/*
			 * Throw the original exception
			 */
			throw (Exception)e.getCause();
		}
	}
	
	/**
	 * Public entry point that hands its arguments unchanged to the private reflective call below.
	 */
	public void letterCreated(String standardLetterName, String letterText, Integer contractType, File wordFile) throws Exception
	{
		/*
		 * Write the details to the contact record
		 */
		contactLetterCreated(standardLetterName, letterText, contractType, wordFile);
	}
	
	private void contactLetterCreated(String standardLetterName, String letterText, Integer contractType, File wordFile) throws Exception
	{
		try
		{
    		/*
    		 * Set up the parameters and parameter types
    		 */
			Class<?>[] parameterTypes = {Long.class, Byte.class, String.class, String.class, Integer.class, File.class};
			Object[] arguments = {new Long(contactID), new Byte(contactType), standardLetterName, letterText, contractType, wordFile};
			
    		/*
    		 * Get the contactLetterCreated() method in the parent class
    		 */
			Method contactLetterCreatedMethod = parent.getClass().getMethod("contactLetterCreated", parameterTypes);
			/*
			 * Invoke the method
			 */
			contactLetterCreatedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No contactLetterCreated method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The contactLetterCreated method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			/*
			 * Throw the original exception
			 */
			throw (Exception)e.getCause();
		}
	}
	
	public void contactProposalSent(File proposalFile, Integer contractType) throws Exception
	{
		try
		{
    		/*
    		 * Set up the parameters and parameter types
    		 */
			Class<?>[] parameterTypes = {Long.class, Byte.class, File.class, Integer.class};
			Object[] arguments = {new Long(contactID), new Byte(contactType), proposalFile, contractType};
			
    		/*
    		 * Get the contactProposalSent() method in the parent class
    		 */
			Method contactProposalSentMethod = parent.getClass().getMethod("contactProposalSent", parameterTypes);
			/*
			 * Invoke the method
			 */
			contactProposalSentMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No contactProposalSent method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The contactProposalSent method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			/*
			 * Throw the original exception
			 */
			throw (Exception)e.getCause();
		}
	}
	
	public void setRelatedFilesDirectory(File relatedFilesDirectory) throws Exception
	{
		try
		{
    		/*
    		 * Set up the parameters and parameter types
    		 */
			Class<?>[] parameterTypes = {File.class};
			Object[] arguments = {relatedFilesDirectory};
			
    		/*
    		 * Get the setRelatedFilesDirectory() method in the parent class
    		 */
			Method setRelatedFilesDirectoryMethod = parent.getClass().getMethod("setRelatedFilesDirectory", parameterTypes);
			/*
			 * Invoke the method
			 */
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
			/*
			 * Throw the original exception
			 */
			throw (Exception)e.getCause();
		}
	}
	
	/*
	 * Pass the contact ID to the parent as its supplier ID
	 */
	private void setSupplierID() throws Exception
	{
		// Called by showContact() for suppliers only, after a successful load, so the owner learns
		// which supplier is shown. The owner must declare public setSupplierID(Long).
		try
		{
    		/*
    		 * Set up the parameters and parameter types
    		 */
			Class<?>[] parameterTypes = {Long.class};
			Object[] arguments = {new Long(contactID)};
			
    		/*
    		 * Get the setSupplierID() method in the parent class
    		 */
			Method setSupplierIDMethod = parent.getClass().getMethod("setSupplierID", parameterTypes);
			/*
			 * Invoke the method
			 */
			setSupplierIDMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No setSupplierID method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The setSupplierID method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			/*
			 * Throw the original exception
			 */
			throw (Exception)e.getCause();
		}
	}
	
	/*
	 * Save the contact through the parent's saveContact() method
	 */
	private void saveContact() throws Exception
	{
		try
		{
    		/*
    		 * Set up the parameters and parameter types
    		 */
			Class<?>[] parameterTypes = null;
			Object[] arguments = null;
			
    		/*
    		 * Get the saveContact() method
    		 */
			Method saveContactMethod = parent.getClass().getMethod("saveContact", parameterTypes);
			/*
			 * Invoke the method
			 */
			saveContactMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No saveContact method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The saveContact method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			/*
			 * Throw the original exception
			 */
			throw (Exception)e.getCause();
		}
	}
	
	public void checkMand() throws Exception
	{
	}
	
	private void chooseAContact()
	{
		// Opens a new chooser for this contact type each time the button is pressed. Only the
		// latest chooser is remembered, and find(), save() and clear() close it.
		chooseContact = new ChooseContact(contactType, this);
	}
	
	/**
	 * Finds the ID's position in clientTypeIDs and returns the name at the same position. ID 0
	 * gives the blank entry, and an ID that getClientTypes() did not load gives null.
	 */
	private String getClientTypeName(Integer clientTypeID)
	{
		String clientTypeName = null;

		int i = clientTypeIDs.indexOf(clientTypeID);
		if (i >= 0)
		{
			clientTypeName = clientTypeNames.elementAt(i);
		}
		return clientTypeName;
	}
	
	/**
	 * Reverse lookup: an unknown or null name gives 0, the blank entry's ID, so save() writes 0
	 * instead of failing. When two names are the same, the first position wins.
	 */
	private int getClientTypeID(String clientTypeName)
	{
		int clientTypeID = 0;

		int i = clientTypeNames.indexOf(clientTypeName);
		if (i >= 0)
		{
			clientTypeID = clientTypeIDs.elementAt(i);
		}
		return clientTypeID;
	}
	
	private void getClientTypes() throws Exception
	{
		// All three lists are emptied together so their positions stay aligned. The blank entry
		// with ID 0 is added before the query runs, so the combo always has an item 0 for clear()
		// to select, even when the query fails.
		clientType.removeAllItems();
		clientTypeIDs.removeAllElements();
		clientTypeNames.removeAllElements();
		
		clientType.addItem("");
		clientTypeIDs.addElement(new Integer(0));
		clientTypeNames.addElement("");
		
		String query;

		query =
			" select ID," +
			"		 Name" +
			" from		tblClientType" +
			" order by	Name";

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			/*
			 * Process the client type details
			 */
			while (resultSet.next())
			{
				int clientTypeID = resultSet.getInt(1);
				String clientTypeName = resultSet.getString(2);
				// Names are trimmed before they are stored, so the name lookups in find(), save()
				// and modified() match the combo text exactly. A null name is added as null.
				if(clientTypeName!=null)
				{
					clientTypeName = clientTypeName.trim();
				}

				clientType.addItem(clientTypeName);
				clientTypeIDs.addElement(new Integer(clientTypeID));
				clientTypeNames.addElement(clientTypeName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			throw (ex);
		}
		// The height is fixed only after the items are in, because the combo's natural width
		// depends on its longest item.
		clientType.setPreferredSize(new Dimension((int)clientType.getPreferredSize().getWidth(), 21));
	}
	
	/**
	 * Must run before the panel is used. It sets the amount format, loads the client types, lets
	 * each sub-panel set itself up, then calls clear() to leave everything empty. A failure to
	 * load client types is shown but does not stop the remaining steps.
	 */
	public void init()
	{
		standardPrice.setAmountFormat(Params.amountFormat);
		try
		{
			getClientTypes();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		contactAddress.init();
		contactMailingLists.init();
		contactCategories.init();
		supplierItems.init();
		supplierMarkUp.init();
		contactHistory.init();
		clear();
		salutation.requestFocus();
	}
	
	/**
	 * Resets the form to a new, unsaved contact: contactID and the address ID go to 0, every field
	 * is emptied, and the four action buttons stay disabled until find() or save() succeeds.
	 * eventID and venueID keep their values.
	 */
	public void clear()
	{
		if (chooseContact != null)
		{
			chooseContact.close();
		}
		contactID = 0;
		salutation.setSelectedItem("");
		forenames.setText("");
		surname.setText("");
		companyOrganisationName.setText("");
		jobTitle.setText("");
		emailAddress1.setText("");
		emailAddress2.setText("");
		phoneNumber1.setText("");
		phoneNumber2.setText("");
		mobilePhone.setText("");
		faxNumber.setText("");
		websiteURL.setText("");
		try
		{
			// Any exception from emptying the amount field is ignored, so the rest of the reset
			// still runs.
			standardPrice.setAmount("");
		}
		catch (Exception e) {}
		// Index 0 is the blank entry of both the demo and client type combos. These calls need at
		// least one item in each combo, which demoTypes and getClientTypes() provide.
		demo.setSelectedIndex(0);
		repertoireFile.setText("");
		biographyFile.setText("");
		riderFile.setText("");
		p2pLink.setText("");
		clientType.setSelectedIndex(0);
		notes.setText("");
		emailContact.setEnabled(false);
		contactLetter.setEnabled(false);
		addressLabel.setEnabled(false);
		eventProposal.setEnabled(false);
		contactAddressID = 0;
		contactAddress.clear();
		contactMailingLists.clear();
		contactCategories.clear();
		supplierItems.clear();
		supplierMarkUp.clear();
		contactHistory.clear();
		foundContact = false;
		salutation.requestFocus();
	}
	
	/**
	 * Uses only the ID; the contact type and name arguments are ignored.
	 */
	public void showContact(Byte contactType, Long contactID, String contactName)
	{
		showContact(contactID);
	}
	
	public void showContact(Long contactID)
	{
		// Clearing first means nothing from the previous contact stays on screen when the ID has
		// no row. Errors from loading or from telling the owner are shown to the user, not thrown.
		clear();
		this.contactID = contactID;
		try
		{
			find();
			if (contactType == contactType_SUPPLIER)
			{
				setSupplierID();
			}
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public long getContactID()
	{
		return contactID;
	}
	
	public void find(long contactID) throws Exception
	{
		// Unlike showContact(), these overloads do not clear the form first, so if the ID has no
		// row the fields keep whatever they showed before.
		this.contactID = contactID;
		find();
	}
	
	public void find(long contactID, long eventID) throws Exception
	{
		this.contactID = contactID;
		this.eventID = eventID;
		find();
	}
	
	public void find() throws Exception
	{
		// Loads the contact row into the fields. If a row was found, it then applies the venue
		// values and loads each sub-panel. The action buttons are enabled only when the row
		// exists.
		if (chooseContact != null)
		{
			chooseContact.close();
		}
		
		foundContact = false;
		
		String query;

		query =
			" select	Salutation," +
			"			Forenames," +
			"			Surname," +
			"			CompanyOrganisationName," +
			"			JobTitle," +
			"			AddressID," +
			"			EmailAddress1," +
			"			EmailAddress2," +
			"			PhoneNumber1," +
			"			PhoneNumber2," +
			"			MobilePhone," +
			"			FaxNumber," +
			"			WebsiteURL," +
			"			StandardPrice," +
			"			Demo," +
			"			Repertoire," +
			"			Biography," +
			"			Rider," +
			"			P2PLink," +
			"			ClientTypeID," +
			"			ContactNotes" +
			" from		tblContact" +
			" where		ID = " + contactID;
		
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next())
			{
				salutation.setSelectedItem(resultSet.getString(1));
				forenames.setText(resultSet.getString(2));
				surname.setText(resultSet.getString(3));
				companyOrganisationName.setText(resultSet.getString(4));
				jobTitle.setText(resultSet.getString(5));
				// Column 6 goes into contactAddressID, which the address panel load further down
				// uses.
				contactAddressID = resultSet.getLong(6);
				emailAddress1.setText(resultSet.getString(7));
				emailAddress2.setText(resultSet.getString(8));
				phoneNumber1.setText(resultSet.getString(9));
				phoneNumber2.setText(resultSet.getString(10));
				mobilePhone.setText(resultSet.getString(11));
				faxNumber.setText(resultSet.getString(12));
				websiteURL.setText(resultSet.getString(13));
				// getDouble and getInt return 0 for a NULL column, so a missing price loads as 0
				// and a missing demo or client type selects the blank entry.
				standardPrice.setAmount(resultSet.getDouble(14));
				int demo = resultSet.getInt(15);
				repertoireFile.setText(resultSet.getString(16));
				biographyFile.setText(resultSet.getString(17));
				riderFile.setText(resultSet.getString(18));
				p2pLink.setText(resultSet.getString(19));
				int clientTypeID = resultSet.getInt(20);
				notes.setText(resultSet.getString(21));
				// Text fields are trimmed after loading, so modified(), which also trims both
				// sides, sees no change from the padding that stored values may carry.
				if (!forenames.getText().equals(""))
				{
					forenames.setText(forenames.getText().trim());
				}
				if (!surname.getText().equals(""))
				{
					surname.setText(surname.getText().trim());
				}
				if (!companyOrganisationName.getText().equals(""))
				{
					companyOrganisationName.setText(companyOrganisationName.getText().trim());
				}
				if (!jobTitle.getText().equals(""))
				{
					jobTitle.setText(jobTitle.getText().trim());
				}
				if (!emailAddress1.getText().equals(""))
				{
					emailAddress1.setText(emailAddress1.getText().trim());
				}
				if (!emailAddress2.getText().equals(""))
				{
					emailAddress2.setText(emailAddress2.getText().trim());
				}
				if (!phoneNumber1.getText().equals(""))
				{
					phoneNumber1.setText(phoneNumber1.getText().trim());
				}
				if (!phoneNumber2.getText().equals(""))
				{
					phoneNumber2.setText(phoneNumber2.getText().trim());
				}
				if (!mobilePhone.getText().equals(""))
				{
					mobilePhone.setText(mobilePhone.getText().trim());
				}
				if (!faxNumber.getText().equals(""))
				{
					faxNumber.setText(faxNumber.getText().trim());
				}
				if (!websiteURL.getText().equals(""))
				{
					websiteURL.setText(websiteURL.getText().trim());
				}
				if (!repertoireFile.getText().equals(""))
				{
					repertoireFile.setText(repertoireFile.getText().trim());
				}
				if (!biographyFile.getText().equals(""))
				{
					biographyFile.setText(biographyFile.getText().trim());
				}
				if (!riderFile.getText().equals(""))
				{
					riderFile.setText(riderFile.getText().trim());
				}
				if (!p2pLink.getText().equals(""))
				{
					p2pLink.setText(p2pLink.getText().trim());
				}
				if (!notes.getText().equals(""))
				{
					notes.setText(notes.getText().trim());
				}
				
				// The stored demo value is used directly as the combo index, so it must lie
				// between 0 and 3.
				this.demo.setSelectedIndex(demo);
				// The client type is chosen by name through the parallel lists; an ID that is not
				// loaded gives a null name for the combo.
				clientType.setSelectedItem(getClientTypeName(clientTypeID));
				foundContact = true;
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			throw (ex);
		}
		if (foundContact)
		{
			try
			{
				// For a venue contact, the company name and address come from the venue it is
				// linked to through tblVenueContact, replacing the values just read from
				// tblContact. If no link row exists, the tblContact values stay.
				if (contactType == contactType_VENUE_CONTACT)
				{
					query =
						" select	tblVenue." + "Name," +
						"			tblVenue." + "AddressID" +
						" from		tblVenue," +
						"			tblVenueContact" +
						" where		tblVenueContact.VenueID = tblVenue.ID and" +
						"			tblVenueContact.ContactID = " + contactID;
					
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next())
					{
						companyOrganisationName.setText(resultSet.getString(1));
						contactAddressID = resultSet.getLong(2);
						if (!companyOrganisationName.getText().equals(""))
						{
							companyOrganisationName.setText(companyOrganisationName.getText().trim());
						}
					}
					resultSet.close();
				}
				// The address panel is loaded by address ID and the other panels by contact ID;
				// the history is also limited to eventID.
				contactAddress.find(contactAddressID);
				contactMailingLists.find(contactID);
				contactCategories.find(contactID);
				supplierItems.find(contactID);
				supplierMarkUp.find(contactID);
				contactHistory.find(contactID, eventID);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
				throw (ex);
			}
			emailContact.setEnabled(true);
			contactLetter.setEnabled(true);
			addressLabel.setEnabled(true);
			eventProposal.setEnabled(true);
		}
		else
		{
			emailContact.setEnabled(false);
			contactLetter.setEnabled(false);
			addressLabel.setEnabled(false);
			eventProposal.setEnabled(false);
		}
		salutation.requestFocus();
	}
	
	/**
	 * Writes the form to tblContact as an insert or an update, saving the address first and the
	 * sub-panels after. It returns the contact ID, which is newly generated on insert.
	 */
	public long save() throws Exception
	{
		if (chooseContact != null)
		{
			chooseContact.close();
		}
		
		boolean insert = true;

		try
		{
			checkMand();
		}
		catch (Exception me)
		{
			throw (me);
		}
		
		// Insert or update is decided by whether a row with the current contactID exists, not by
		// foundContact.
		String select = "select 0 from tblContact where ID = " + contactID;
		
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);

			if (resultSet.next())
			{
				insert = false;
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// Each local holds the SQL text for its column: a quoted, escaped string, or null, which
		// string concatenation turns into the literal null. For example, forenames Jo becomes 'Jo'
		// in the statement, and an empty field is stored as NULL.
		String salutation = null;
		String forenames = null;
		String surname = null;
		String companyOrganisationName = null;
		String jobTitle = null;
		String emailAddress1 = null;
		String emailAddress2 = null;
		String phoneNumber1 = null;
		String phoneNumber2 = null;
		String mobilePhone = null;
		String faxNumber = null;
		String websiteURL = null;
		String repertoire = null;
		String biography = null;
		String rider = null;
		String p2pLink = null;
		String notes = null;
		long contactAddressID = 0;
		
		// Index 0 of the salutation combo is the blank entry and is stored as NULL.
		if ((this.salutation.getSelectedIndex() > 0) && !((String)this.salutation.getSelectedItem()).equals(""))
		{
			salutation = "'" + StringManager.SQLStringFormat((String)this.salutation.getSelectedItem()) + "'";
		}
		if (!this.forenames.getText().equals(""))
		{
			forenames = "'" + StringManager.SQLStringFormat(this.forenames.getText()) + "'";
		}
		if (!this.surname.getText().equals(""))
		{
			surname = "'" + StringManager.SQLStringFormat(this.surname.getText()) + "'";
		}
		if (!this.companyOrganisationName.getText().equals(""))
		{
			companyOrganisationName = "'" + StringManager.SQLStringFormat(this.companyOrganisationName.getText()) + "'";
		}
		if (!this.jobTitle.getText().equals(""))
		{
			jobTitle = "'" + StringManager.SQLStringFormat(this.jobTitle.getText()) + "'";
		}
		if (!this.emailAddress1.getText().equals(""))
		{
			emailAddress1 = "'" + StringManager.SQLStringFormat(this.emailAddress1.getText()) + "'";
		}
		if (!this.emailAddress2.getText().equals(""))
		{
			emailAddress2 = "'" + StringManager.SQLStringFormat(this.emailAddress2.getText()) + "'";
		}
		if (!this.phoneNumber1.getText().equals(""))
		{
			phoneNumber1 = "'" + StringManager.SQLStringFormat(this.phoneNumber1.getText()) + "'";
		}
		if (!this.phoneNumber2.getText().equals(""))
		{
			phoneNumber2 = "'" + StringManager.SQLStringFormat(this.phoneNumber2.getText()) + "'";
		}
		if (!this.mobilePhone.getText().equals(""))
		{
			mobilePhone = "'" + StringManager.SQLStringFormat(this.mobilePhone.getText()) + "'";
		}
		if (!this.faxNumber.getText().equals(""))
		{
			faxNumber = "'" + StringManager.SQLStringFormat(this.faxNumber.getText()) + "'";
		}
		if (!this.websiteURL.getText().equals(""))
		{
			websiteURL = "'" + StringManager.SQLStringFormat(this.websiteURL.getText()) + "'";
		}
		if (!repertoireFile.getText().equals(""))
		{
			repertoire = "'" + StringManager.SQLStringFormat(repertoireFile.getText()) + "'";
		}
		if (!biographyFile.getText().equals(""))
		{
			biography = "'" + StringManager.SQLStringFormat(biographyFile.getText()) + "'";
		}
		if (!riderFile.getText().equals(""))
		{
			rider = "'" + StringManager.SQLStringFormat(riderFile.getText()) + "'";
		}
		if (!this.p2pLink.getText().equals(""))
		{
			p2pLink = "'" + StringManager.SQLStringFormat(this.p2pLink.getText()) + "'";
		}
		if (!this.notes.getText().equals(""))
		{
			notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
		}
		
		String saveStatement = "";
		
		try
		{
			// The address is saved before the contact row because the AddressID column takes the
			// ID it returns. If that save throws, tblContact is not written.
			contactAddressID = contactAddress.save();
		}
		catch (Exception ex)
		{
			throw (ex);
		}
		
		if (insert)
		{
			try
			{
				// A new ID is fetched only for an insert. It replaces contactID, so the sub-panels
				// below are saved under the new ID.
				contactID = IDGenerator.getID("tblContact", "ID");
			}
			catch (Exception ex)
			{
				throw (ex);
			}

			// ContactType is written only here, so an update never changes a contact's type.
			// StandardPrice takes the amount field's value, Demo the selected index, and
			// ClientTypeID the ID found by the selected name.
			saveStatement =
				" insert into tblContact" +
				"	(ID," +
				"	 ContactType," +
				"	 Salutation," +
				"	 Forenames," +
				"	 Surname," +
				"	 CompanyOrganisationName," +
				"	 JobTitle," +
				"	 AddressID," +
				"	 EmailAddress1," +
				"	 EmailAddress2," +
				"	 PhoneNumber1," +
				"	 PhoneNumber2," +
				"	 MobilePhone," +
				"	 FaxNumber," +
				"	 WebsiteURL," +
				"	 StandardPrice," +
				"	 Demo," +
				"	 Repertoire," +
				"	 Biography," +
				"	 Rider," +
				"	 P2PLink," +
				"	 ClientTypeID," +
				"	 ContactNotes) values (" +
				contactID + "," +
				contactType + "," +
				salutation + "," +
				forenames + "," +
				surname + "," +
				companyOrganisationName + "," +
				jobTitle + "," +
				contactAddressID + "," +
				emailAddress1 + "," +
				emailAddress2 + "," +
				phoneNumber1 + "," +
				phoneNumber2 + "," +
				mobilePhone + "," +
				faxNumber + "," +
				websiteURL + "," +
				standardPrice.getAmount() + "," +
				demo.getSelectedIndex() + "," +
				repertoire + "," +
				biography + "," +
				rider + "," +
				p2pLink + "," +
				getClientTypeID((String)clientType.getSelectedItem()) + "," +
				notes + ")";
		}
		else
		{
			// The update leaves ID and ContactType untouched and rewrites every other column,
			// including NULLs for empty fields.
			saveStatement =
				" update	tblContact set" +
				"			Salutation = " + salutation + "," +
				"			Forenames = " + forenames + "," +
				"			Surname = " + surname + "," +
				"			CompanyOrganisationName = " + companyOrganisationName + "," +
				"			JobTitle = " + jobTitle + "," +
				"			AddressID = " + contactAddressID + "," +
				"			EmailAddress1 = " + emailAddress1 + "," +
				"			EmailAddress2 = " + emailAddress2 + "," +
				"			PhoneNumber1 = " + phoneNumber1 + "," +
				"			PhoneNumber2 = " + phoneNumber2 + "," +
				"			MobilePhone = " + mobilePhone + "," +
				"			FaxNumber = " + faxNumber + "," +
				"			WebsiteURL = " + websiteURL + "," +
				"			StandardPrice = " + standardPrice.getAmount() + "," +
				"			Demo = " + demo.getSelectedIndex() + "," +
				"			Repertoire = " + repertoire + "," +
				"			Biography = " + biography + "," +
				"			Rider = " + rider + "," +
				"			P2PLink = " + p2pLink + "," +
				"			ClientTypeID = " + getClientTypeID((String)clientType.getSelectedItem()) + "," +
				"			ContactNotes = " + notes +
				" where		ID = " + contactID;
		}
		
		try
		{
			// The contact row is written first, then each sub-panel under contactID, with the
			// history also tied to eventID. If any step throws, the buttons stay as they were and
			// no ID is returned.
			DatabaseManager.executeUpdate("db_statement", saveStatement);
			contactMailingLists.save(contactID);
			contactCategories.save(contactID);
			supplierItems.save(contactID);
			supplierMarkUp.save(contactID);
			contactHistory.save(contactID, eventID);
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			throw ex;
		}
		foundContact = true;
		emailContact.setEnabled(true);
		contactLetter.setEnabled(true);
		addressLabel.setEnabled(true);
		eventProposal.setEnabled(true);
		return contactID;
	}
	
	/**
	 * Compares each on-screen field, trimmed, with the stored row, also trimmed and with NULL read
	 * as empty, then asks every sub-panel whether it has changed. It returns true if anything
	 * differs. For a contact that was never found, all stored values count as empty or 0, so any
	 * typed text marks the form as modified.
	 */
	public boolean modified()
	{
		boolean modifiedFlag = false;
		
		String salutation = "";
		String forenames = "";
		String surname = "";
		String companyOrganisationName = "";
		String jobTitle = "";
		String emailAddress1 = "";
		String emailAddress2 = "";
		String phoneNumber1 = "";
		String phoneNumber2 = "";
		String mobilePhone = "";
		String faxNumber = "";
		String websiteURL = "";
		float standardPrice = 0;
		int demo = 0;
		String repertoire = "";
		String biography = "";
		String rider = "";
		String p2pLink = "";
		int clientTypeID = 0;
		String notes = "";
		
		if (foundContact)
		{		
			String query =
				" select	Salutation," +
				"			Forenames," +
				"			Surname," +
				"			CompanyOrganisationName," +
				"			JobTitle," +
				"			EmailAddress1," +
				"			EmailAddress2," +
				"			PhoneNumber1," +
				"			PhoneNumber2," +
				"			MobilePhone," +
				"			FaxNumber," +
				"			WebsiteURL," +
				"			StandardPrice," +
				"			Demo," +
				"			Repertoire," +
				"			Biography," +
				"			Rider," +
				"			P2PLink," +
				"			ClientTypeID," +
				"			ContactNotes" +
				" from		tblContact" +
				" where		ID = " + contactID;
			
			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

				if (resultSet.next())
				{
					salutation = resultSet.getString(1);
					forenames = resultSet.getString(2);
					surname = resultSet.getString(3);
					companyOrganisationName = resultSet.getString(4);
					jobTitle = resultSet.getString(5);
					emailAddress1 = resultSet.getString(6);
					emailAddress2 = resultSet.getString(7);
					phoneNumber1 = resultSet.getString(8);
					phoneNumber2 = resultSet.getString(9);
					mobilePhone = resultSet.getString(10);
					faxNumber = resultSet.getString(11);
					websiteURL = resultSet.getString(12);
					standardPrice = resultSet.getFloat(13);
					demo = resultSet.getInt(14);
					repertoire = resultSet.getString(15);
					biography = resultSet.getString(16);
					rider = resultSet.getString(17);
					p2pLink = resultSet.getString(18);
					clientTypeID = resultSet.getInt(19);
					notes = resultSet.getString(20);
					if (salutation != null)
					{
						salutation = salutation.trim();
					}
					else
					{
						salutation = "";
					}
					if (forenames != null)
					{
						forenames = forenames.trim();
					}
					else
					{
						forenames = "";
					}
					if (surname != null)
					{
						surname = surname.trim();
					}
					else
					{
						surname = "";
					}
					if (companyOrganisationName != null)
					{
						companyOrganisationName = companyOrganisationName.trim();
					}
					else
					{
						companyOrganisationName = "";
					}
					if (jobTitle != null)
					{
						jobTitle = jobTitle.trim();
					}
					else
					{
						jobTitle = "";
					}
					if (emailAddress1 != null)
					{
						emailAddress1 = emailAddress1.trim();
					}
					else
					{
						emailAddress1 = "";
					}
					if (emailAddress2 != null)
					{
						emailAddress2 = emailAddress2.trim();
					}
					else
					{
						emailAddress2 = "";
					}
					if (phoneNumber1 != null)
					{
						phoneNumber1 = phoneNumber1.trim();
					}
					else
					{
						phoneNumber1 = "";
					}
					if (phoneNumber2 != null)
					{
						phoneNumber2 = phoneNumber2.trim();
					}
					else
					{
						phoneNumber2 = "";
					}
					if (mobilePhone != null)
					{
						mobilePhone = mobilePhone.trim();
					}
					else
					{
						mobilePhone = "";
					}
					if (faxNumber != null)
					{
						faxNumber = faxNumber.trim();
					}
					else
					{
						faxNumber = "";
					}
					if (websiteURL != null)
					{
						websiteURL = websiteURL.trim();
					}
					else
					{
						websiteURL = "";
					}
					if (repertoire != null)
					{
						repertoire = repertoire.trim();
					}
					else
					{
						repertoire = "";
					}
					if (biography != null)
					{
						biography = biography.trim();
					}
					else
					{
						biography = "";
					}
					if (rider != null)
					{
						rider = rider.trim();
					}
					else
					{
						rider = "";
					}
					if (p2pLink != null)
					{
						p2pLink = p2pLink.trim();
					}
					else
					{
						p2pLink = "";
					}
					if (notes != null)
					{
						notes = notes.trim();
					}
					else
					{
						notes = "";
					}
				}
				resultSet.close();
			}
			catch (Exception ex)
			{
				// A failure to read the stored row makes the method report no change rather than
				// raise an error.
				return false;
			}
		}
		
		// A null selection counts as the blank salutation, so a blank choice matches a NULL column
		// that was read as an empty string.
		String sal = (String)this.salutation.getSelectedItem();
		if (sal == null)
		{
			sal = "";
		}
		if (!salutation.equals(sal))
		{
			modifiedFlag = true;
		}
		if (!forenames.equals(this.forenames.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!surname.equals(this.surname.getText().trim()))
		{
			modifiedFlag = true;
		}
		
		/*
		 * If this is not a venue contact then check whether
		 * the company has changed
		 */
		if (contactType != contactType_VENUE_CONTACT)
		{
			// For a venue contact, the company on screen is the venue name set in find(), so it
			// would differ from tblContact whenever the two names are not the same.
			if (!companyOrganisationName.equals(this.companyOrganisationName.getText().trim()))
			{
				modifiedFlag = true;
			}
		}
		if (!jobTitle.equals(this.jobTitle.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!emailAddress1.equals(this.emailAddress1.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!emailAddress2.equals(this.emailAddress2.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!phoneNumber1.equals(this.phoneNumber1.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!phoneNumber2.equals(this.phoneNumber2.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!mobilePhone.equals(this.mobilePhone.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!faxNumber.equals(this.faxNumber.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!websiteURL.equals(this.websiteURL.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (standardPrice != this.standardPrice.getAmount())
		{
			modifiedFlag = true;
		}
		if (demo != this.demo.getSelectedIndex())
		{
			modifiedFlag = true;
		}
		if (!repertoire.equals(repertoireFile.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!biography.equals(biographyFile.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!rider.equals(riderFile.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!p2pLink.equals(this.p2pLink.getText().trim()))
		{
			modifiedFlag = true;
		}
		// The client type is compared by ID, using the same name lookup that save() uses.
		if (clientTypeID != getClientTypeID((String)this.clientType.getSelectedItem()))
		{
			modifiedFlag = true;
		}
		if (!notes.equals(this.notes.getText().trim()))
		{
			modifiedFlag = true;
		}
		
		/*
		 * If this is not a venue contact then check whether
		 * the contact address has changed
		 */
		if (contactType != contactType_VENUE_CONTACT)
		{
			// A venue contact's address panel holds the venue's address, loaded in find(), so it
			// is not checked against this contact.
			if (contactAddress.modified())
			{
				modifiedFlag = true;
			}
		}
		if (contactMailingLists.modified())
		{
			modifiedFlag = true;
		}
		if (contactCategories.modified())
		{
			modifiedFlag = true;
		}
		if (supplierItems.modified())
		{
			modifiedFlag = true;
		}
		if (supplierMarkUp.modified())
		{
			modifiedFlag = true;
		}
		if (contactHistory.modified())
		{
			modifiedFlag = true;
		}
		return modifiedFlag;
	}
	
	/**
	 * Replaces JPanel's version: the listener goes onto each input, each file button and each
	 * sub-panel instead of this panel, so a key press in any of them reaches it. A field added to
	 * the form needs to be added here as well.
	 */
	public void addKeyListener(KeyListener l)
	{
		salutation.addKeyListener(l);
		forenames.addKeyListener(l);
		surname.addKeyListener(l);
		companyOrganisationName.addKeyListener(l);
		jobTitle.addKeyListener(l);
		emailAddress1.addKeyListener(l);
		emailAddress2.addKeyListener(l);
		phoneNumber1.addKeyListener(l);
		phoneNumber2.addKeyListener(l);
		mobilePhone.addKeyListener(l);
		faxNumber.addKeyListener(l);
		websiteURL.addKeyListener(l);
		standardPrice.addKeyListener(l);
		demo.addKeyListener(l);
		repertoireFile.addKeyListener(l);
		getRepertoireFile.addKeyListener(l);
		viewRepertoireFile.addKeyListener(l);
		biographyFile.addKeyListener(l);
		getBiographyFile.addKeyListener(l);
		viewBiographyFile.addKeyListener(l);
		riderFile.addKeyListener(l);
		getRiderFile.addKeyListener(l);
		viewRiderFile.addKeyListener(l);
		p2pLink.addKeyListener(l);
		viewP2PLink.addKeyListener(l);
		clientType.addKeyListener(l);
		notes.addKeyListener(l);
		contactAddress.addKeyListener(l);
		contactMailingLists.addKeyListener(l);
		contactCategories.addKeyListener(l);
		supplierItems.addKeyListener(l);
		supplierMarkUp.addKeyListener(l);
		contactHistory.addKeyListener(l);
	}
	
	public byte getContactType()
	{
		return contactType;
	}
	
	/**
	 * Overrides Component.getName() to return the contact's formatted name, built from the
	 * salutation, forenames and surname currently on screen, not a component name.
	 */
	public String getName()
	{
		return Params.formatName((String)salutation.getSelectedItem(), forenames.getText(), surname.getText());
	}
	
	public String getCompanyOrganisationName()
	{
		return companyOrganisationName.getText();
	}
	
	public String getJobTitle()
	{
		return jobTitle.getText();
	}
	
	/**
	 * Returns the address currently held by the address panel; for a venue contact, after find(),
	 * that is the venue's address.
	 */
	public Address getAddress()
	{
		return contactAddress.getAddress();
	}
	
	public String getPhoneNumber1()
	{
		return phoneNumber1.getText();
	}
	
	public String getPhoneNumber2()
	{
		return phoneNumber2.getText();
	}
	
	public String getMobilePhone()
	{
		return mobilePhone.getText();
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
		contactAddress.setAddress(address);
	}
	
	/**
	 * Reloads only the history tab for the current contact and event, leaving every other field as
	 * it is.
	 */
	public void refreshContactHistory() throws Exception
	{
		try
		{
			contactHistory.find(contactID, eventID);
		}
		catch (Exception ex)
		{
			throw (ex);
		}
	}
	
	/**
	 * Shows or hides the search button rather than enabling or disabling it, so the name row's
	 * layout changes with it.
	 */
	public void enableGetContact(boolean enabled)
	{
		getContact.setVisible(enabled);
	}
	
	/**
	 * Static, so it works from an ID alone, without a loaded panel. It deletes each history entry
	 * with its email (attachment rows, files and folder) or its letter, then the address, mailing
	 * lists, categories, supplier items, mark-ups and finally the contact row.
	 */
	public static void deleteContact(long contactID) throws Exception
	{
		String query = "";
		String query2 = "";
		String query3 = "";
		String delete = "";
		Vector<File> attachmentFiles = new Vector<File>();
		
		try
		{
			/*
			 * Delete the contact history with its emails, attachments and letters
			 */
			query3 =
				" select	ID," +
				"			ContactHistoryType," +
				"			EmailID," +
				"			LetterID" +
				" from		tblContactHistory" +
				" where		ContactID = " + contactID;
			
			// The history loop reads through "db_statement3", the attachment query uses
			// "db_statement2", and every delete uses "db_statement". No nested call is therefore
			// made under the name whose result set is still being read.
			ResultSet resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);

			while (resultSet3.next())
			{
				int contactHistoryID = resultSet3.getInt(1);
				int contactHistoryType = resultSet3.getInt(2);
				long emailID = resultSet3.getLong(3);
				long letterID = resultSet3.getLong(4);
				
				/*
				 * Email history entry
				 */
				if (contactHistoryType == 1)
				{
					// A new list for each email, so only that email's files are deleted from disk
					// below.
					attachmentFiles = new Vector<File>();
					query2 =
						" select	AttachmentID," +
						"			Filename" +
						" from		tblEmailAttachment" +
						" where		EmailID = " + emailID;
					
					ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

					while (resultSet2.next())
					{
						int attachmentID = resultSet2.getInt(1);
						String filename = resultSet2.getString(2);
						
						delete =
							" delete from	tblEmailAttachment" +
							" where			EmailID = " + emailID +
							" and			AttachmentID = " + attachmentID;
						
						DatabaseManager.executeUpdate("db_statement", delete);
						
						// Files are only collected here; they are deleted from disk after the
						// tblEmail row is gone, so a database failure before then leaves them in
						// place.
						if (filename != null)
						{
							File attachmentFile = new File(filename.trim());
							attachmentFiles.addElement(attachmentFile);
						}
					}
					resultSet2.close();
					delete = " delete from tblEmail where ID = " + emailID;
					DatabaseManager.executeUpdate("db_statement", delete);
					for (int i=0; i<attachmentFiles.size(); i++)
					{
						File attachmentFile = (File)attachmentFiles.elementAt(i);
						attachmentFile.delete();
					}
					// The email's folder is named after its ID under the attachment directory.
					// File.delete() removes a directory only when it is empty, so the folder stays
					// if any file in it could not be deleted.
					File directory = new File(Params.attachmentDirectory, emailID + "");
					directory.delete();
				}
				/*
				 * Letter history entry
				 */
				if (contactHistoryType == 2)
				{
					delete = " delete from tblLetter where ID = " + letterID;
					DatabaseManager.executeUpdate("db_statement", delete);
				}
				// The history row goes last for each entry, after its email or letter rows.
				delete =
					" delete from	tblContactHistory" +
					" where			ContactID = " + contactID +
					" and			ID = " + contactHistoryID;
				
				DatabaseManager.executeUpdate("db_statement", delete);
			}
			resultSet3.close();
			
			/*
			 * Delete the other details
			 */
			long addressID = 0;
			// The address ID is read before the contact row is deleted. With no contact row it
			// stays 0, and the address delete then targets ID 0.
			query2 =
				" select	AddressID" +
				" from		tblContact" +
				" where		ID = " + contactID;
			
			ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

			if (resultSet2.next())
			{
				addressID = resultSet2.getLong(1);
			}
			resultSet2.close();
			
			delete = " delete from tblAddress where ID = " + addressID;
			DatabaseManager.executeUpdate("db_statement", delete);
			
			delete = " delete from tblContactMailingList where ContactID = " + contactID;
			DatabaseManager.executeUpdate("db_statement", delete);
			
			delete = " delete from tblContactCategories where ContactID = " + contactID;
			DatabaseManager.executeUpdate("db_statement", delete);
			
			delete = " delete from tblSupplierItem where SupplierID = " + contactID;
			DatabaseManager.executeUpdate("db_statement", delete);
			
			// This delete uses a prepared statement on DatabaseManager.db directly, with the ID
			// bound as a parameter, and closes it straight after.
			PreparedStatement deleteMarkUps = DatabaseManager.db.prepareStatement(" delete from tblSupplierMarkUp where SupplierID = ?");
			deleteMarkUps.setLong(1, contactID);
			deleteMarkUps.executeUpdate();
			deleteMarkUps.close();
			
			// The contact row is deleted last, after every row that refers to it.
			delete = " delete from tblContact where ID = " + contactID;
			DatabaseManager.executeUpdate("db_statement", delete);
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception e)
		{
			throw (e);
		}
	}
	
	/**
	 * Takes effect at the next find(), save(), history refresh or dialog; clear() does not reset
	 * it.
	 */
	public void setEventID(long eventID)
	{
		this.eventID = eventID;
	}
	
	public void setVenueID(long venueID)
	{
		this.venueID = venueID;
	}
	
	/**
	 * Sends focus back to the salutation combo once a dialog closes.
	 */
	public void dialogClosed()
	{
		requestFocus();
	}
	
	/**
	 * Overrides JComponent.requestFocus() so focus goes to the first field of the form instead of
	 * the panel itself.
	 */
	public void requestFocus()
	{
		salutation.requestFocus();
	}
}
