package com.welrira.p2p;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;

import java.awt.Color;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * General venue details
 */

class EventVenue extends JPanel {

	private Object parent;
	private long eventID;
	private long venueID;
	private long venueContactID;
	private FormattedTextField name;
	private JComboBox venueContact = new JComboBox();
	private TextField jobTitle;
	private TextField emailAddress1;
	private TextField emailAddress2;
	private PhoneNumberField phoneNumber1;
	private PhoneNumberField phoneNumber2;
	private TextField mobilePhone;
	private TextField faxNumber;
	private JButton getVenue = new JButton("Choose");
	private JButton addVenue = new JButton("New");
	private JButton viewVenue = new JButton("Details");
	private JButton emailContact = new JButton("Email");
	private JButton contactLetter = new JButton("Letter");
	private JButton addressLabel = new JButton("Label");
	private JButton eventProposal = new JButton("Proposal");
	private long venueAddressID;
	private AddressDetails venueAddress;
	private EventVenueFunctionRooms functionRooms;
	private ContactHistory contactHistory;
	private JTabbedPane venuePane = new JTabbedPane();
	private boolean foundVenue = false;
	private ChooseVenue chooseVenue;
	private Vector<Long> venueContactIDs = new Vector<Long>();
	private Vector<String> venueContactNames = new Vector<String>();

	/**
	 * Constructor
	 */

	EventVenue(Object parent) {
		// Remember the parent
		this.parent = parent;

		// Create the function rooms panel
		functionRooms = new EventVenueFunctionRooms(this);

		// Create the contact history panel
		contactHistory = new ContactHistory((byte) 2);

		// Create the contents of the panel
		setupPanel();
	}

	/**
	 * Create the components, add them to the panels and show the form
	 */

	private void setupPanel() {
		// Create the address panel
		venueAddress = new AddressDetails();

		// The address isn't editable
		venueAddress.setEditable(false);

		// Create the venue details
		name = new FormattedTextField(25);
		name.setEditable(false);
		name.setBackground(Params.noEditColour);

		// Create the get venue button
		getVenue.setPreferredSize(new Dimension(80, 22));
		getVenue.setToolTipText("Select an existing venue");
		getVenue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Display the Choose Venue panel
				chooseAVenue();
			}
		});

		// Create the add venue button
		addVenue.setPreferredSize(new Dimension(80, 22));
		addVenue.setToolTipText("Add a new venue");
		addVenue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Create a new venue
				newVenue();
			}
		});

		// Create the view venue button
		viewVenue.setPreferredSize(new Dimension(80, 22));
		viewVenue.setToolTipText("View the full venue details");
		viewVenue.setEnabled(false);
		viewVenue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Display the full venue details
				viewVenue();
			}
		});

		// Create the venue contact combo box
		venueContact.setEditable(false);
		venueContact.setPreferredSize(new Dimension(250, 21));
		venueContact.setBackground(Color.white);
		venueContact.setFont(venueContact.getFont().deriveFont(Font.PLAIN));
		venueContact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Get the contact details
				if (venueContact.getSelectedIndex() > 0) {
					// The ID is resolved from the display text, so the parallel vectors must
					// already be filled for this venue.
					venueContactID = getVenueContactID((String) venueContact.getSelectedItem());
					try {
						findVenueContact();

						// Set the venue contact ID in the parent
						setVenueContactID();
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
				// None: clear all fields
				else
					clearVenueContact();
			}
		});

		// Create the contact details
		jobTitle = new TextField(25);
		jobTitle.setEditable(false);
		jobTitle.setBackground(Params.noEditColour);
		emailAddress1 = new TextField(20);
		emailAddress1.setEditable(false);
		emailAddress1.setBackground(Params.noEditColour);
		emailAddress2 = new TextField(20);
		emailAddress2.setEditable(false);
		emailAddress2.setBackground(Params.noEditColour);
		phoneNumber1 = new PhoneNumberField(10);
		phoneNumber1.setEditable(false);
		phoneNumber1.setBackground(Params.noEditColour);
		phoneNumber2 = new PhoneNumberField(10);
		phoneNumber2.setEditable(false);
		phoneNumber2.setBackground(Params.noEditColour);
		mobilePhone = new TextField(10);
		mobilePhone.setEditable(false);
		mobilePhone.setBackground(Params.noEditColour);
		faxNumber = new TextField(10);
		faxNumber.setEditable(false);
		faxNumber.setBackground(Params.noEditColour);

		// Create the email contact button
		emailContact.setPreferredSize(new Dimension(70, 21));
		emailContact.setToolTipText("Email the contact");
		emailContact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Email the contact
				try {
					emailContact();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Create the contact letter button
		contactLetter.setPreferredSize(new Dimension(70, 21));
		contactLetter.setToolTipText("Write a letter to the contact");
		contactLetter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Write a contact letter
				try {
					contactLetter();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Create the make a label button
		addressLabel.setPreferredSize(new Dimension(70, 21));
		addressLabel.setToolTipText("Create an address label for the contact");
		addressLabel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Make an address label
				try {
					addressLabel();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Create the event proposal button
		eventProposal.setPreferredSize(new Dimension(85, 21));
		eventProposal.setToolTipText("Create an event proposal for the contact");
		eventProposal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Create a new event proposal
				try {
					eventProposal();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Create the venue buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		buttonPanel.add(getVenue);
		buttonPanel.add(addVenue);
		buttonPanel.add(viewVenue);
		buttonPanel.setBorder(new EmptyBorder(0, 60, 5, 0));

		// Create the name panel
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		namePanel.add(name);

		// Create the contact panel
		JPanel venueContactPanel = new JPanel();
		venueContactPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		venueContactPanel.add(venueContact);

		// Create the job title panel
		JPanel jobTitlePanel = new JPanel();
		jobTitlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		jobTitlePanel.add(jobTitle);

		// Create the email address panel
		JPanel emailAddress1Panel = new JPanel();
		emailAddress1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		emailAddress1Panel.add(emailAddress1);

		// Create the email address 2 panel
		JPanel emailAddress2Panel = new JPanel();
		emailAddress2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		emailAddress2Panel.add(emailAddress2);

		// Create the first phone number panel
		JPanel phonePanel = new JPanel();
		phonePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		phonePanel.add(phoneNumber1);

		// Create the second phone number panel
		JPanel phonePanel2 = new JPanel();
		phonePanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		phonePanel2.add(phoneNumber2);

		// Create the mobile phone panel
		JPanel mobilePhonePanel = new JPanel();
		mobilePhonePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mobilePhonePanel.add(mobilePhone);
		mobilePhonePanel.add(new JLabel("    Fax: "));
		mobilePhonePanel.add(faxNumber);

		// Create the make contact panel
		JPanel makeContactPanel = new JPanel();
		makeContactPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		makeContactPanel.add(emailContact);
		makeContactPanel.add(new JLabel("  "));
		makeContactPanel.add(contactLetter);
		makeContactPanel.add(new JLabel("  "));
		makeContactPanel.add(addressLabel);
		makeContactPanel.add(new JLabel("  "));
		makeContactPanel.add(eventProposal);

		// Create the contact labels panel
		JPanel contactLabelsPanel = new JPanel();
		contactLabelsPanel.setLayout(new GridLayout(8, 0, 0, 7));
		contactLabelsPanel.add(new JLabel("Name: "));
		contactLabelsPanel.add(new JLabel("Job title: "));
		contactLabelsPanel.add(new JLabel("Telephone: "));
		contactLabelsPanel.add(new JLabel("Telephone2: "));
		contactLabelsPanel.add(new JLabel("Mobile: "));
		contactLabelsPanel.add(new JLabel("Email: "));
		contactLabelsPanel.add(new JLabel("Email2: "));
		contactLabelsPanel.add(new JLabel("Contact: "));

		// Create the contact fields panel
		JPanel contactFieldsPanel = new JPanel();
		contactFieldsPanel.setLayout(new GridLayout(8, 0, 0, 3));
		contactFieldsPanel.add(venueContactPanel);
		contactFieldsPanel.add(jobTitlePanel);
		contactFieldsPanel.add(phonePanel);
		contactFieldsPanel.add(phonePanel2);
		contactFieldsPanel.add(mobilePhonePanel);
		contactFieldsPanel.add(emailAddress1Panel);
		contactFieldsPanel.add(emailAddress2Panel);
		contactFieldsPanel.add(makeContactPanel);

		// Create the contact details panel
		JPanel contactPanel = new JPanel();
		contactPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contactPanel.add(contactLabelsPanel);
		contactPanel.add(contactFieldsPanel);
		contactPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Add the panels to the tabbed pane
		venuePane.add("Contact", contactPanel);
		venuePane.add("Rooms", functionRooms);
		venuePane.add("History", contactHistory);

		// Create the panel box
		Box venueDetailsBox = Box.createVerticalBox();

		// Create the boxes
		Box buttonBox = Box.createHorizontalBox();
		Box nameBox = Box.createHorizontalBox();
		Box addressBox = Box.createHorizontalBox();
		Box paneBox = Box.createHorizontalBox();

		// Add the fields to the boxes
		buttonBox.add(buttonPanel);
		nameBox.add(new JLabel("Name:"));
		nameBox.add(Box.createHorizontalStrut(32));
		nameBox.add(namePanel);
		addressBox.add(venueAddress);
		paneBox.add(venuePane);

		// Fill the details panel box
		venueDetailsBox.add(buttonBox);
		venueDetailsBox.add(Box.createVerticalStrut(3));
		venueDetailsBox.add(nameBox);
		venueDetailsBox.add(Box.createVerticalStrut(3));
		venueDetailsBox.add(addressBox);
		venueDetailsBox.add(Box.createVerticalStrut(10));
		venueDetailsBox.add(paneBox);

		// Centre the box
		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		add(venueDetailsBox);
	}

	/**
	 * Choose a venue
	 */

	private void chooseAVenue() {
		// A fresh chooser is made each time. The field keeps only the latest one, which clear()
		// and find() close.
		chooseVenue = new ChooseVenue(this);
	}

	/**
	 * Get a contact name
	 */

	private String getVenueContactName(Long venueContactID) {
		String venueContactName = null;
		// The lookup is by position in the parallel vectors, so the ID must be present. An index
		// of -1 makes elementAt throw ArrayIndexOutOfBoundsException.
		int i = venueContactIDs.indexOf(venueContactID);
		venueContactName = venueContactNames.elementAt(i);
		return venueContactName;
	}

	/**
	 * Lookup contact by name
	 */

	private long getVenueContactID(String venueContactName) {
		Long venueContactID = null;
		// Matching is by formatted display name, so two contacts with the same formatted name
		// resolve to the first one. If the name is not found, venueContactID stays null and
		// longValue throws.
		int i = venueContactNames.indexOf(venueContactName);
		if (i >= 0)
			venueContactID = venueContactIDs.elementAt(i);
		return venueContactID.longValue();
	}

	/**
	 * Get the venue contacts
	 */

	private void getVenueContacts() throws Exception {
		// Setup the query
		String query;
		// The current contact is captured before the lists are cleared. An inactive contact still
		// shows in the list when it is the one already chosen, so an existing record keeps its
		// displayed contact.
		long currContactID = venueContactID;

		// Clear the contact combo box
		venueContact.removeAllItems();
		venueContactIDs.removeAllElements();
		venueContactNames.removeAllElements();

		// Add blank name to the contact combo box
		venueContact.addItem("");
		// Slot 0 holds the blank entry with ID 0, so the combo box, venueContactIDs and
		// venueContactNames stay index-aligned. The listener treats index 0 as "no contact".
		venueContactIDs.addElement(new Long(0));
		venueContactNames.addElement("");

		// Build the statement
		query = " select tblContact.ID," + "\t tblContact.Salutation," + "\t tblContact.Forenames," + "\t tblContact.Surname," + "\t tblVenueContact.Active";
		query += " from   tblVenueContact," + "\t tblContact";
		query += " where  tblVenueContact.ContactID = tblContact.ID and";
		query += "    tblVenueContact.VenueID = " + venueID;
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) {
				long contactID = resultSet.getLong(1);
				String salutation = resultSet.getString(2);
				String forenames = resultSet.getString(3);
				String surname = resultSet.getString(4);
				String activeStr = resultSet.getString(5);
				if (salutation != null)
					salutation = salutation.trim();
				if (forenames != null)
					forenames = forenames.trim();
				if (surname != null)
					surname = surname.trim();
				String venueContact = Params.formatName(salutation, forenames, surname);
				boolean active = false;
				if (activeStr != null) {
					if (activeStr.equals("T"))
						active = true;
				}

				// Add active contact to the contacts combo box
				if (active || contactID == currContactID) {
					// The combo box and both vectors must be appended together in the same order,
					// because names and IDs are matched by position.
					this.venueContact.addItem(venueContact);
					venueContactIDs.addElement(new Long(contactID));
					venueContactNames.addElement(venueContact);
				}
			}

			// Close the result set
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * View the venue
	 */

	private void viewVenue() {
		try {
			// Create the venue form
			VenueDetails venueDetails = new VenueDetails(this);

			// Set the venue ID
			venueDetails.find(0, venueID);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Add a new venue
	 */

	private void newVenue() {
		// Create the venue form
		VenueDetails venueDetails = new VenueDetails(this);
		venueDetails.add();
	}

	/**
	 * Venue added. Called by the dialog once a new venue has been added
	 */

	public void venueAdded(Long venueID, Integer venueTypeID, String venueName, Address venueAddress, String venueEmailAddress, String venuePhoneNumber, String venueFaxNumber) throws Exception {
		// The Long is unboxed here, so a null venueID throws NullPointerException.
		showVenue(new Long(venueID.longValue()));
	}

	/**
	 * Email the contact
	 */

	private void emailContact() throws Exception {
		// Save any changes in the parent first
		Params.navigation.actionSave();

		// Display the email parameters dialog
		String emailName = "";
		String emailAddress1 = "";
		String emailMessage = "";

		// Open a connection with Outlook
		if (Params.outlookApplication == null) {
			try {
				Params.outlookApplication = new Outlook();
			} catch (ComponentObjectModelException ex) {
				throw new Exception(ex.getMessage() + " HResult: " + ex.getHResult());
			} catch (Exception ex) {
				throw ex;
			}
		}

		// Get the outlook display name
		emailName = Params.outlookApplication.getCurrentUser().getName();

		// Get the outlook email display name
		emailAddress1 = Params.outlookApplication.getCurrentUser().getName();

		// Build the statement
		String query = " select Salutation," + "\t Forenames," + "\t Surname" + " from   tblContact" + " where  ID = " + venueContactID;
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) {
				String salutation = resultSet.getString(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				if (salutation != null)
					salutation = salutation.trim();
				else
					salutation = "";
				if (forenames != null)
					forenames = forenames.trim();
				else
					forenames = "";
				if (surname != null)
					surname = surname.trim();
				else
					surname = "";

				// Build the message
				if (!salutation.equals("") && !surname.equals("")) {
					emailMessage = "Dear " + salutation + " " + surname;
				}
			}

			// Close the result set
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			throw ex;
		}

		// Display the parameters dialogue
		EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this, true);
		emailParameterDialog.setEventID(eventID);
		emailParameterDialog.setFromName(emailName);
		emailParameterDialog.setFromList(emailAddress1);
		// The recipient is the contact's first email address as currently displayed.
		emailParameterDialog.setToList(this.emailAddress1.getText());
		emailParameterDialog.setMessage(emailMessage);
		emailParameterDialog.getParameters();
	}

	/**
	 * Write a contact letter
	 */

	private void contactLetter() throws Exception {
		// Save any changes in the parent first
		Params.navigation.actionSave();

		// Setup the venue address
		String line1 = venueAddress.getAddress().getLine1();
		String line2 = venueAddress.getAddress().getLine2();
		String line3 = venueAddress.getAddress().getLine3();
		String town = venueAddress.getAddress().getTown();
		String county = venueAddress.getAddress().getCounty();
		String postcode = venueAddress.getAddress().getPostcode();
		String country = venueAddress.getAddress().getCountry();
		if (line1 != null)
			line1 = line1.trim();
		// Each part except line1 is prefixed with an HTML line break, and null parts stay null.
		// formatAddress is given null for any part that is absent.
		if (line2 != null)
			line2 = "<br>" + line2.trim();
		if (line3 != null)
			line3 = "<br>" + line3.trim();
		if (town != null)
			town = "<br>" + town.trim();
		if (county != null)
			county = "<br>" + county.trim();
		if (postcode != null)
			postcode = "<br>" + postcode.trim();
		if (country != null)
			country = "<br>" + country.trim();
		String contactName = (String) venueContact.getSelectedItem();
		String contactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
		// The venue name goes on the line under the contact name. With no contact selected, the
		// venue name stands alone.
		if (!name.getText().equals("")) {
			if (!contactName.equals(""))
				contactName += "<br>";
			contactName += name.getText();
		}

		// Setup the current date
		String today = "";
		// The format renders, for example, 05 March 2024 in the default locale.
		SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
		today = todayFormat.format(Params.getCurrentDate().getTime());

		// Setup the salutation
		String salutation = "";

		// Build the statement
		String query = " select Salutation," + "\t Forenames," + "\t Surname" + " from   tblContact" + " where  ID = " + venueContactID;
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) {
				String sal = resultSet.getString(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				if (sal != null)
					sal = sal.trim();
				if (forenames != null)
					forenames = forenames.trim();
				if (surname != null)
					surname = surname.trim();

				// Setup the line
				if (sal != null && !sal.equals("") && surname != null && !surname.equals(""))
					salutation = "Dear " + sal + " " + surname;
			}

			// Close the result set
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			throw ex;
		}

		// Setup the message
		String letterText = "<p>" + contactName + "<br>" + contactAddress + "</p>" + "<p>" + today + "</p>";

		// Setup the salutation
		if (!salutation.equals(""))
			letterText += "<p>" + salutation + "</p>";

		// Add the body
		letterText += "<p></p>";

		// Show the dialog
		LetterDialog letter = new LetterDialog(this, true);
		letter.setEventID(eventID);
		letter.setMessage(letterText);

		// Create the letter details
		letter.createLetter();
	}

	/**
	 * Make contact address label
	 */

	private void addressLabel() throws Exception {
		// Save any changes in the parent first
		Params.navigation.actionSave();

		// Setup the venue address
		String line1 = venueAddress.getAddress().getLine1();
		String line2 = venueAddress.getAddress().getLine2();
		String line3 = venueAddress.getAddress().getLine3();
		String town = venueAddress.getAddress().getTown();
		String county = venueAddress.getAddress().getCounty();
		String postcode = venueAddress.getAddress().getPostcode();
		String country = venueAddress.getAddress().getCountry();
		if (line1 != null)
			line1 = line1.trim();
		// This matches contactLetter, but uses newlines instead of HTML breaks, since label text
		// is plain.
		if (line2 != null)
			line2 = "\n" + line2.trim();
		if (line3 != null)
			line3 = "\n" + line3.trim();
		if (town != null)
			town = "\n" + town.trim();
		if (county != null)
			county = "\n" + county.trim();
		if (postcode != null)
			postcode = "\n" + postcode.trim();
		if (country != null)
			country = "\n" + country.trim();
		// The selected item is blank when no contact is chosen, so the name block then holds only
		// the venue name.
		String contactName = (String) venueContact.getSelectedItem();
		String contactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
		if (!name.getText().equals("")) {
			if (!contactName.equals(""))
				contactName += "\n";
			contactName += name.getText();
		}

		// Show the label dialog
		try {
			new AddressLabel(contactName + "\n" + contactAddress, this);
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Create an event proposal
	 */

	private void eventProposal() throws Exception {
		// Save any changes in the parent first
		Params.navigation.actionSave();

		// Create the proposal
		new EventProposal(this, Params.frame, eventID, venueContactID, (byte) 2);
	}

	/**
	 * Send the contact email
	 */

	public void sendEmail(SendEmailParameters parameters, Integer contractType) throws Exception {
		// Setup the parameters
		if (parameters == null)
			return;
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
		Dispatch outlookAccount = null;

		// Get the email parameters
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
		// Null fields are turned into empty strings so that neither the send call nor the parent
		// receives null text. Attachments and the Outlook account may still be null.
		if (emailFromName == null)
			emailFromName = "";
		if (emailFromList == null)
			emailFromList = "";
		if (emailToList == null)
			emailToList = "";
		if (emailCCList == null)
			emailCCList = "";
		if (emailBCCList == null)
			emailBCCList = "";
		if (emailSubject == null)
			emailSubject = "";
		if (emailMessage == null)
			emailMessage = "";

		// Send the email
		if (emailAttachments == null || emailAttachments.isEmpty())
			SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, importanceType, outlookAccount);
		else
			SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, emailAttachments, importanceType, outlookAccount);

		// Inform the parent of the sent email
		contactEmailSent(emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, importanceType, standardLetterName, contractType);

		// Confirm the mail item has been created
		JOptionPane.showMessageDialog(Params.frame, "The email has been sent", "Email", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Update the venue contact following an email
	 */

	public void contactEmailSent(String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector emailAttachments, int importanceType, String standardLetterName, Integer contractType) throws Exception {
		// Use reflection to inform the parent
		try {
			// The types must match the parent's public contactEmailSent signature exactly, because
			// getMethod does not apply widening or unboxing. The byte 2 is passed through
			// unchanged in the same way as the ContactHistory and EventProposal calls.
			Class[] parameterTypes = { java.lang.Long.class, java.lang.Byte.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.util.Vector.class, java.lang.Integer.class, java.lang.String.class, java.lang.Integer.class };
			Object[] arguments = new Object[] { new Long(venueContactID), new Byte((byte) 2), emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, new Integer(importanceType), standardLetterName, contractType };
			Method contactEmailSentMethod = parent.getClass().getMethod("contactEmailSent", parameterTypes);
			contactEmailSentMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No contactEmailSent method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The contactEmailSent method could not be accessed");
		} catch (InvocationTargetException e) {
			// The parent's own exception is rethrown unwrapped so callers see its message. A cause
			// that is an Error, not an Exception, would raise ClassCastException here.
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Save created letter
	 */

	public void letterCreated(String standardLetterName, String letterText, Integer contractType, File wordFile) throws Exception {
		contactLetterCreated(standardLetterName, letterText, contractType, wordFile);
	}

	/**
	 * Update the venue contact following a letter
	 */

	private void contactLetterCreated(String standardLetterName, String letterText, Integer diaryEventID, File wordFile) throws Exception {
		// Use reflection to inform the parent
		try {
			// The parameter list must match the parent's public contactLetterCreated signature
			// exactly. The Integer passed as diaryEventID arrives as contractType from
			// letterCreated.
			Class[] parameterTypes = { java.lang.Long.class, java.lang.Byte.class, java.lang.String.class, java.lang.String.class, java.lang.Integer.class, java.io.File.class };
			Object[] arguments = new Object[] { new Long(venueContactID), new Byte((byte) 2), standardLetterName, letterText, diaryEventID, wordFile };
			Method contactLetterCreatedMethod = parent.getClass().getMethod("contactLetterCreated", parameterTypes);
			contactLetterCreatedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No contactLetterCreated method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The contactLetterCreated method could not be accessed");
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Update the venue contact following a proposal
	 */

	public void contactProposalSent(File proposalFile, Integer contractType) throws Exception {
		// Use reflection to inform the parent
		try {
			// The parameter list must match the parent's public contactProposalSent(Long, Byte,
			// File, Integer) exactly.
			Class[] parameterTypes = { java.lang.Long.class, java.lang.Byte.class, java.io.File.class, Integer.class };
			Object[] arguments = new Object[] { new Long(venueContactID), new Byte((byte) 2), proposalFile, contractType };
			Method contactProposalSentMethod = parent.getClass().getMethod("contactProposalSent", parameterTypes);
			contactProposalSentMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No contactProposalSent method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The contactProposalSent method could not be accessed");
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Set the venue ID in the parent
	 */

	private void setVenueID() throws Exception {
		// Use reflection to inform the parent
		try {
			Class[] parameterTypes = { java.lang.Long.class };
			Object[] arguments = new Object[] { new Long(venueID) };
			Method setVenueIDMethod = parent.getClass().getMethod("setVenueID", parameterTypes);
			setVenueIDMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No setVenueID method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The setVenueID method could not be accessed");
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Set the venue contact ID in the parent
	 */

	private void setVenueContactID() throws Exception {
		// Use reflection to inform the parent
		try {
			// The parent must expose a public setVenueContactID(Long). An ID of 0 is still sent as
			// a value, not as null.
			Class[] parameterTypes = { java.lang.Long.class };
			Object[] arguments = new Object[] { new Long(venueContactID) };
			Method setVenueContactIDMethod = parent.getClass().getMethod("setVenueContactID", parameterTypes);
			setVenueContactIDMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No setVenueContactID method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The setVenueContactID method could not be accessed");
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Set the related files directory in the parent
	 */

	public void setRelatedFilesDirectory(File relatedFilesDirectory) throws Exception {
		try {
			// The parent must expose a public setRelatedFilesDirectory(File). A null directory is
			// passed straight through.
			Class[] parameterTypes = { java.io.File.class };
			Object[] arguments = new Object[] { relatedFilesDirectory };
			Method setRelatedFilesDirectoryMethod = parent.getClass().getMethod("setRelatedFilesDirectory", parameterTypes);
			setRelatedFilesDirectoryMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No setRelatedFilesDirectory method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The setRelatedFilesDirectory method could not be accessed");
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Venue saved in the parent
	 */

	public void venueSaved(Integer rowId, Long venueID, Integer venueTypeID, String venueName, Address venueAddress, String venueEmailAddress, String venuePhoneNumber, String venueFaxNumber) throws Exception {
		// Any save in the parent reloads this venue from the database, using the current venueID
		// and not the arguments passed in.
		find();
	}

	/**
	 * Initialise the form
	 */

	public void init() {
		// Set the name formatting
		name.setFormatStyle((byte) 2);
		venueAddress.init();
		functionRooms.init();
		contactHistory.init();
		venuePane.setSelectedIndex(0);
		// clear() runs after the child panels are initialised, so their own clear methods work on
		// set-up components.
		clear();
		name.requestFocus();
	}

	/**
	 * Clear the form
	 */

	public void clear() {
		// Close the choose venue form
		if (chooseVenue != null)
			chooseVenue.close();

		// Clear the form
		eventID = 0;
		venueID = 0;
		venueContactID = 0;
		// The vectors are replaced rather than emptied. Both are rebuilt together in
		// getVenueContacts, so they stay aligned.
		venueContactIDs = new Vector<Long>();
		venueContactNames = new Vector<String>();
		venueContact.removeAllItems();
		name.setText("");
		jobTitle.setText("");
		emailAddress1.setText("");
		emailAddress2.setText("");
		phoneNumber1.setText("");
		phoneNumber2.setText("");
		mobilePhone.setText("");
		faxNumber.setText("");
		// The Proposal button is not disabled here, unlike the other contact buttons.
		emailContact.setEnabled(false);
		contactLetter.setEnabled(false);
		addressLabel.setEnabled(false);
		venueAddressID = 0;
		venueAddress.clear();

		// Clear the function rooms details
		functionRooms.clear();

		// Clear the contact history details
		contactHistory.clear();

		// No venue found
		foundVenue = false;

		// Set the focus
		name.requestFocus();
	}

	/**
	 * Show a venue
	 */

	public void showVenue(Long venueID, String venueName) {
		// Show the details for this venue
		showVenue(venueID);
	}

	/**
	 * Show a venue
	 */

	public void showVenue(Long venueID) {
		// Show the details for this venue
		this.venueID = venueID;
		venueContactID = 0;
		try {
			// Clear the function room records for this event
			if (eventID > 0) {
				// The statement is built by string concatenation from a numeric long, so no
				// quoting is involved.
				String delete = " delete from tblEventVenueFunctionRoom" + " where  EventID = " + eventID;
				DatabaseManager.executeUpdate("db_statement", delete);

				// Refresh the function rooms panel
				functionRooms.find(eventID);

				// Reset the venue contact ID
				venueContactID = 0;
			}

			// Show the venue
			find();

			// Allow the record to be viewed
			viewVenue.setEnabled(true);

			// Get the venue contacts
			getVenueContacts();

			// Set the function rooms for this venue
			functionRooms.setVenue(venueID);

			// Set the venue ID in the parent
			setVenueID();
		} catch (SQLException ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Show a previous venue and contact
	 */

	public void find(long venueID, long venueContactID, long eventID) throws Exception {
		// Show the details for this venue
		this.venueID = venueID;
		this.venueContactID = venueContactID;
		this.eventID = eventID;

		// Set the function rooms for this venue
		functionRooms.setVenue(venueID);

		// Show the details for this venue
		find();
	}

	/**
	 * Find a particular venue
	 */

	public void find() throws Exception {
		// Close the choose venue form
		if (chooseVenue != null)
			chooseVenue.close();
		// The flag is reset first, so a missing venue row leaves the panel without contact,
		// address or room updates. Only the name field stays as it was before.
		foundVenue = false;

		// Build the statement
		String query = " select Name," + "\t AddressID" + " from\t tblVenue" + " where\t ID = " + venueID;
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			// Only the first row is used, since ID is expected to match a single venue.
			if (resultSet.next()) {
				// Set the venue details
				name.setText(resultSet.getString(1));
				// getLong returns 0 for a NULL AddressID, and that 0 is passed on to
				// venueAddress.find.
				venueAddressID = resultSet.getLong(2);
				if (!name.getText().equals(""))
					name.setText(name.getText().trim());

				// Venue found
				foundVenue = true;
			}

			// Close the result set
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			throw ex;
		}

		// Found the venue
		if (foundVenue) {
			viewVenue.setEnabled(true);

			// Get the venue contacts and set the venue contact combo box
			long contactID = venueContactID;
			getVenueContacts();
			// The ID is restored here, before the address and function rooms are loaded, so the
			// contact selection below uses the remembered contact rather than the value left by
			// the combo listener.
			venueContactID = contactID;

			// Set the venue address
			try {
				venueAddress.find(venueAddressID);

				// Get the function rooms for the venue
				functionRooms.find(eventID);
			} catch (Exception ex) {
				throw ex;
			}

			// Set the venue contact combo box value and display the contact
			// details
			if (venueContactID > 0 && venueContactIDs.contains(new Long(venueContactID))) {
				// Only an ID loaded by getVenueContacts just above is selected, since otherwise
				// indexOf returns -1 and elementAt throws. Inactive contacts are loaded
				// only when they match the current ID, which is why that ID is saved and restored
				// around the reload.
				venueContact.setSelectedItem(getVenueContactName(new Long(venueContactID)));
				contactHistory.find(venueContactID, eventID);
			}
			// No contact defined
			else
				clearVenueContact();
		}

		// Set the focus
		name.requestFocus();
	}

	/**
	 * Save the form
	 */

	public void save(long eventID) throws Exception {
		// Save all details for this venue
		this.eventID = eventID;

		// Save the function rooms
		functionRooms.save(eventID);
		if (venueContactID != 0)
			contactHistory.save(venueContactID, eventID);
	}

	/**
	 * Find a particular venue contact
	 */

	private void findVenueContact() throws Exception {
		// Build the statement
		String query = " select Salutation," + "\t Forenames," + "\t Surname," + "\t JobTitle," + "\t EmailAddress1," + "\t EmailAddress2," + "\t PhoneNumber1," + "\t PhoneNumber2," + "\t MobilePhone," + "\t FaxNumber" + " from\t tblContact" + " where\t ID = " + venueContactID;
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			// Venue contact found
			if (resultSet.next()) {
				// Set the details
				String salutation = resultSet.getString(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				jobTitle.setText(resultSet.getString(4));
				emailAddress1.setText(resultSet.getString(5));
				emailAddress2.setText(resultSet.getString(6));
				phoneNumber1.setText(resultSet.getString(7));
				phoneNumber2.setText(resultSet.getString(8));
				mobilePhone.setText(resultSet.getString(9));
				faxNumber.setText(resultSet.getString(10));

				// Setup the contact
				if (salutation != null)
					salutation = salutation.trim();
				if (forenames != null)
					forenames = forenames.trim();
				if (surname != null)
					surname = surname.trim();
				String venueContact = Params.formatName(salutation, forenames, surname);
				// Selecting the item fires the combo listener again. That reruns this lookup with
				// the same ID, but does not recurse further once the same item is selected.
				this.venueContact.setSelectedItem(venueContact);
				if (!jobTitle.getText().equals(""))
					jobTitle.setText(jobTitle.getText().trim());
				// The text is trimmed after it is set, since database columns may be padded. Empty
				// fields are left as they are.
				if (!emailAddress1.getText().equals("")) {
					emailAddress1.setText(emailAddress1.getText().trim());
				}
				if (!emailAddress2.getText().equals(""))
					emailAddress2.setText(emailAddress2.getText().trim());
				if (!phoneNumber1.getText().equals("")) {
					phoneNumber1.setText(phoneNumber1.getText().trim());
				}
				if (!phoneNumber2.getText().equals(""))
					phoneNumber2.setText(phoneNumber2.getText().trim());
				if (!mobilePhone.getText().equals(""))
					mobilePhone.setText(mobilePhone.getText().trim());
				if (!faxNumber.getText().equals(""))
					faxNumber.setText(faxNumber.getText().trim());

				// The contact buttons are active
				emailContact.setEnabled(true);
				contactLetter.setEnabled(true);
				addressLabel.setEnabled(true);
			}

			// Close the result set
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Clear the contact details
	 */

	private void clearVenueContact() {
		// The ID is reset so that later callbacks and the proposal report no contact.
		venueContactID = 0;
		jobTitle.setText("");
		emailAddress1.setText("");
		emailAddress2.setText("");
		phoneNumber1.setText("");
		phoneNumber2.setText("");
		mobilePhone.setText("");
		faxNumber.setText("");
		emailContact.setEnabled(false);
		contactLetter.setEnabled(false);
		addressLabel.setEnabled(false);
	}

	/**
	 * Add the parent key listener to all components
	 */

	@Override
	public void addKeyListener(KeyListener l) {
		// Add the key listener to all fields in the form
		name.addKeyListener(l);
		venueContact.addKeyListener(l);
		venueAddress.addKeyListener(l);
		jobTitle.addKeyListener(l);
		emailAddress1.addKeyListener(l);
		emailAddress2.addKeyListener(l);
		phoneNumber1.addKeyListener(l);
		phoneNumber2.addKeyListener(l);
		mobilePhone.addKeyListener(l);
		faxNumber.addKeyListener(l);
	}

	/**
	 * Get modified details
	 */

	public boolean modified() {
		// Has a function room been modified
		return functionRooms.modified() || contactHistory.modified();
	}

	/**
	 * Dialog closed
	 */

	public void dialogClosed() {
	}

	/**
	 * Return the venue ID
	 */

	public long getVenueID() {
		return venueID;
	}

	/**
	 * Return the venue contact ID
	 */

	public long getVenueContactID() {
		return venueContactID;
	}

	/**
	 * Return the venue contact name
	 */

	public String getVenueContactName() {
		return (String) venueContact.getSelectedItem();
	}

	/**
	 * Return the venue name
	 */

	public String getName() {
		return name.getText();
	}

	/**
	 * Return the venue address
	 */

	public Address getAddress() {
		return venueAddress.getAddress();
	}

	/**
	 * Return the contact phone number
	 */

	public String getContactPhoneNumber() {
		return phoneNumber1.getText();
	}

	/**
	 * Return the contact mobile number
	 */

	public String getContactMobileNumber() {
		return mobilePhone.getText();
	}

	/**
	 * Remember the event ID
	 */

	public void setEventID(long eventID) {
		this.eventID = eventID;
	}

	/**
	 * Refresh the contact history
	 */

	public void refreshContactHistory() throws Exception {
		try {
			contactHistory.find(venueContactID, eventID);
		} catch (Exception ex) {
			throw ex;
		}
	}
}
