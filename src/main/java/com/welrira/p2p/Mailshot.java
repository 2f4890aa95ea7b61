/*
 * Builds a dialog that sends one mailshot, either as Outlook emails or as printed letters, to the
 * contacts passed in. The contacts can be clients, venues, suppliers or mailing-list contacts. The
 * constructor loads the contact list, the standard letter choices and, for email, the Outlook
 * accounts, then builds and shows the dialog. Pressing Ok saves the editor text, locks the editor
 * and opens a modal progress dialog whose opening starts MailshotThread. The thread looks up each
 * contact's email address, fills in the letter text, then sends or prints it and writes history
 * rows, committing after each contact, while posting progress to the event thread. It ends in
 * threadCompleted or threadException, which restore the editor; the parent hears of closing and of
 * new history rows through reflective no-argument calls.
 */
package com.welrira.p2p;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

class Mailshot 
{
	// Mode types
	public static final byte mode_EMAIL  = 0;
	public static final byte mode_LETTER = 1;
	
	// Contact types
	public static final byte type_CLIENTS      = 0;
	public static final byte type_VENUES       = 1;
	public static final byte type_SUPPLIERS    = 2;
	/**
	 * These values are compared against the type field throughout the class. Mailing-list rows
	 * also carry their own contact type byte in each row at index 6: 1 for a client, 2 for a venue
	 * contact and 3 for a supplier.
	 */
	public static final byte type_MAILING_LIST = 3;
	
	/**
	 * The parent object
	 */
	private Object parent;
	
	/**
	 * Indicates how we'll send the mailshot: email/letter
	 */
	private byte mode;
	
	/**
	 * Indicates who we're sending the mailshot to: clients/venues/suppliers/mailing list
	 */
	private byte type;
	
	/**
	 * The contact details we're sending the mailshot to
	 */
	private Vector<Vector<Object>> contactDetails;
	
	/**
	 * The main editor dialog. Closing it, whether through Cancel or the window itself, reaches the
	 * parent through the windowClosed handler and dialogClosed.
	 */
	private EscapeDialog dialog;
	private MailshotContacts contacts;
	/**
	 * Entries match standardLetterIDs and standardLetterNames index for index. Index 0 is a blank
	 * entry that stands for no standard letter.
	 */
	private JComboBox standardLetter = new JComboBox();
	private TextField emailSubject = new TextField(30);
	private JComboBox importanceType = new JComboBox(Params.emailImportanceTypes);
	private JLabel outlookAccountLabel = new JLabel("    Outlook account: ");
	/**
	 * Entries match outlookAccounts and outlookAccountNames index for index. The blank entry at
	 * index 0 maps to a null account, and that null is passed on to the send call.
	 */
	private JComboBox outlookAccount = new JComboBox();
	private EmailMessageAttachments messageAttachments = new EmailMessageAttachments();
	private JButton addAttachment = new JButton(Images.addIcon);
	private JButton deleteAttachment = new JButton(Images.deleteIcon);
	/**
	 * Created in setupMailshotPanel, so it is null until createDialog runs. During sending, the
	 * worker thread writes each contact's text into it, and in letter mode it prints from it.
	 */
	private HTMLEditor mailshotText;
	private JButton okay;
	private JButton cancel;
	
	/**
	 * Parallel to standardLetterNames: position i in one list belongs with position i in the other
	 * and with combo entry i. getStandardLetters clears and refills all three together so they
	 * never drift apart.
	 */
	private Vector<Integer> standardLetterIDs = new Vector<Integer>();
	private Vector<String> standardLetterNames = new Vector<String>();
	
	/**
	 * Parallel to outlookAccountNames. It holds the COM account objects that getOutlookAccount
	 * hands to the send call.
	 */
	private Vector<Dispatch> outlookAccounts = new Vector<Dispatch>();
	private Vector<String> outlookAccountNames = new Vector<String>();
	
	/**
	 * The editor text captured by okayAction just before sending. The thread uses it as the body
	 * when no standard letter is chosen, and both end handlers put it back into the editor.
	 */
	private String origText = "";
	
	/**
	 * The sending mailshot thread
	 */
	private MailshotThread mailshotThread;
	
	/**
	 * Shows the progress bar animation
	 */
	private EscapeDialog progressDialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	
	/**
	 * Order matters here: the contacts must be found, and the letters and accounts loaded, before
	 * createDialog builds the panels and shows the dialog. Load errors are only reported, so the
	 * dialog still opens with whatever lists were filled.
	 */
	Mailshot(Object parent, byte mode, byte type, Vector<Vector<Object>> contactDetails)
	{
		this.parent         = parent;
		this.mode           = mode;
		this.type           = type;
		this.contactDetails = contactDetails;
		
		// Create the main components
		contacts = new MailshotContacts(this.mode, this.type);
		
		// Find the contacts
		contacts.find(this.contactDetails);
		
		// Letters are loaded before setupMailshotPanel attaches the selection listener, so filling
		// the box here does not try to load text into the still-null editor. If getStandardLetters
		// throws, the account lookup below is skipped and the account box keeps no entries at all.
		try
		{
			// Retrieve the standard letter list
			getStandardLetters();
			
			// Get the user's email accounts
			if (mode == mode_EMAIL)
			{
				// Connect to the Outlook application
				if (Params.outlookApplication == null)
					Params.outlookApplication = new Outlook();
				
				// The Outlook connection is kept in Params and created only when it is still null,
				// so later mailshots and okayAction reuse the same application object.
				getOutlookAccounts(Params.outlookApplication.getApplicationDispatch());
			}
		}
		catch (ComponentObjectModelException ex)
		{		
			// COM failures add their HResult to the message, so the user sees the COM error code
			// alongside the text.
			JOptionPane.showMessageDialog(
				Params.frame,
				ex.getMessage() +
				" HResult: " + ex.getHResult(),
				"Error",
				JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception ex)
		{		
			JOptionPane.showMessageDialog(
				Params.frame,
				ex.getMessage(),
				"Error",
				JOptionPane.ERROR_MESSAGE);
		}
		
		// Create the dialog
		createDialog();
	}
	
	private void createDialog()
	{
		// Create a dialog to hold the Mailshot editor component
		String dialogTitle = "";
	
		// The title is picked from the mode and type pair. A pair outside the defined constants
		// leaves the title empty.
		if (mode == mode_EMAIL)
		{
			if (type == type_CLIENTS)      dialogTitle = "Send An Email To The Clients";
			if (type == type_VENUES)       dialogTitle = "Send An Email To The Venues";
			if (type == type_SUPPLIERS)    dialogTitle = "Send An Email To The Suppliers";
			if (type == type_MAILING_LIST) dialogTitle = "Send An Email To The Contacts";
		}
		
		if (mode == mode_LETTER)
		{
			if (type == type_CLIENTS)      dialogTitle = "Send A Letter To The Clients";
			if (type == type_VENUES)       dialogTitle = "Send A Letter To The Venues";
			if (type == type_SUPPLIERS)    dialogTitle = "Send A Letter To The Suppliers";
			if (type == type_MAILING_LIST) dialogTitle = "Send An Letter To The Contacts";
		}
		
		dialog = new EscapeDialog(Params.frame, dialogTitle, false);
		// On opening, focus goes to the letter box. On closing, the parent is notified, which
		// happens both for the Cancel button's dispose and for the window being closed.
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e) 
			{
				standardLetter.requestFocus();
			}
			public void windowClosed(WindowEvent e)
			{
				dialogClosed();
			}
		});
		
		// The contact list sits on the left and the mailshot editor panel fills the rest of the
		// dialog.
		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout(10, 5));
		dialogPanel.add(contacts, BorderLayout.WEST);
		dialogPanel.add(setupMailshotPanel(), BorderLayout.CENTER);
		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
	
		// Display the dialog
		dialog.pack();

		// getSize returns a copy, so the clamping below only changes the centring sums and never
		// the dialog's size. For example, a 1300 by 700 dialog on a 1920 by 1080 screen is placed
		// at (310, 190). A 1200-high dialog on the same screen is treated as 540 high, which gives
		// a y of 270.
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		final Dimension dialogSize = dialog.getSize();
		if(dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
		if(dialogSize.width  > screenSize.width)  dialogSize.width  = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width)  / 2,
						   (screenSize.height - dialogSize.height) / 2);

	    dialog.setVisible(true);
	}
	
	/**
	 * Builds the letter box, the email subject, importance and account fields, the optional
	 * attachment row, the Ok/Cancel buttons and the editor. Letters get a taller editor (500
	 * rather than 400) because they have fewer fields above it.
	 */
	private JPanel setupMailshotPanel()
	{
		// Setup the mailshot HTML editor
		mailshotText = new HTMLEditor(Params.frame);
		if (mode == mode_EMAIL)  mailshotText.setPreferredSize(new Dimension(800, 400));
		if (mode == mode_LETTER) mailshotText.setPreferredSize(new Dimension(800, 500));
		
		// Setup the Outlook account box
		outlookAccount.setEditable(false);
		outlookAccount.setBackground(Color.white);
		outlookAccount.setFont(outlookAccount.getFont().deriveFont(Font.PLAIN));
		outlookAccount.setPreferredSize(new Dimension((int)outlookAccount.getPreferredSize().getWidth(), 20));
		
		// Setup the standard letter box
		standardLetter.setEditable(false);
		standardLetter.setBackground(Color.white);
		standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN));	
		standardLetter.setPreferredSize(new Dimension(400, 20));
		// Choosing a letter looks up its ID by the displayed name and replaces the editor content
		// with that letter's stored text, with the caret moved back to the top. Any lookup failure
		// is shown in a message box instead of being thrown.
		standardLetter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					final int standardLetterID = getStandardLetterID((String)standardLetter.getSelectedItem());
					mailshotText.setText(StandardLetterDetails.getStandardLetterText(standardLetterID));
					mailshotText.setCaretPosition(0);
				}
				catch (Exception ex)
				{		
					JOptionPane.showMessageDialog(
						dialog,
						ex.getMessage(),
						"Error",
						JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Setup the email importance type options
		importanceType.setEditable(false);
		importanceType.setPreferredSize(new Dimension(80, 20));
		importanceType.setMaximumSize(new Dimension(80, 20));
		
		// Setup the mailshot options
		JPanel labelPanel = new JPanel();
		// The label grid and the field grid have the same row count per mode, three for email and
		// one for letter, so each label lines up beside its field.
		if (mode == mode_EMAIL)
		{
			labelPanel.setLayout(new GridLayout(3,0,0,7));
			labelPanel.add(new JLabel("Standard letter: "));
			labelPanel.add(new JLabel("Email subject: "));
			labelPanel.add(new JLabel("Email importance: "));
		}
		if (mode == mode_LETTER)
		{
			labelPanel.setLayout(new GridLayout(1,0,0,7));
			labelPanel.add(new JLabel("Standard letter: "));
		}
		
		JPanel fieldPanel = new JPanel();
		if (mode == mode_EMAIL)
		{
			fieldPanel.setLayout(new GridLayout(3,0,0,3));
			
			JPanel standardLetterPanel = new JPanel();
			standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			standardLetterPanel.add(standardLetter);
			fieldPanel.add(standardLetterPanel);
			
			JPanel emailSubjectPanel = new JPanel();
			emailSubjectPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			emailSubjectPanel.add(emailSubject);
			fieldPanel.add(emailSubjectPanel);
			
			JPanel emailImportancePanel = new JPanel();
			emailImportancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			emailImportancePanel.add(importanceType);
			emailImportancePanel.add(outlookAccountLabel);
			emailImportancePanel.add(outlookAccount);
			fieldPanel.add(emailImportancePanel);
		}
		if (mode == mode_LETTER)
		{
			fieldPanel.setLayout(new GridLayout(1,0,0,3));
			
			JPanel standardLetterPanel = new JPanel();
			standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			standardLetterPanel.add(standardLetter);
			fieldPanel.add(standardLetterPanel);
		}
		
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(labelPanel);
		detailPanel.add(fieldPanel);
		
		JPanel topDetailPanel = new JPanel();
		topDetailPanel.setLayout(new BorderLayout(0, 10));
		topDetailPanel.add(detailPanel, BorderLayout.WEST);
		// Only email mode gets the attachment row. In letter mode, messageAttachments is never
		// added to the dialog, and okayAction never reads it.
		if (mode == mode_EMAIL)
			topDetailPanel.add(setupEmailAttachmentPanel(), BorderLayout.SOUTH);
		topDetailPanel.add(setupControlPanel(), BorderLayout.EAST);
			
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(0, 0));
		topPanel.add(topDetailPanel, BorderLayout.CENTER);
		
		JPanel mailshotPanel = new JPanel();
		mailshotPanel.setLayout(new BorderLayout());
		mailshotPanel.add(topPanel, BorderLayout.NORTH);
		mailshotPanel.add(mailshotText, BorderLayout.CENTER);
	    
		return mailshotPanel;
	}
	
	private JPanel setupEmailAttachmentPanel()
	{
		// Setup attachment controls	
		addAttachment.setPreferredSize(new Dimension(22, 22));
		addAttachment.setToolTipText("Add attachment(s)");
		addAttachment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The chooser allows several files at once, starts in the working directory and
				// adds every chosen file to the attachment list. Cancelling the chooser adds
				// nothing.
				JFileChooser fc = new JFileChooser();
				fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose Attachment File(s)");
				fc.setApproveButtonMnemonic('O');
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setMultiSelectionEnabled(true);
				fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

				if (fc.showDialog(dialog, "Ok") == JFileChooser.APPROVE_OPTION)
				{
					messageAttachments.addAttachments(fc.getSelectedFiles());
				}
			}
		});
		
		deleteAttachment.setPreferredSize(new Dimension(22, 22));
		deleteAttachment.setToolTipText("Delete attachment(s)");
		deleteAttachment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Removing attachments is left to the attachment list component. Its errors
					// are shown against this dialog.
					messageAttachments.delete();
				}
				catch (Exception ex)
				{		
					JOptionPane.showMessageDialog(
						dialog,
						ex.getMessage(),
						"Error",
						JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		JPanel attachmentControlPanel = new JPanel();
		attachmentControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
		attachmentControlPanel.add(addAttachment);
		attachmentControlPanel.add(deleteAttachment);
		
		JPanel attachmentPanel = new JPanel();
		attachmentPanel.setLayout(new BorderLayout());
		attachmentPanel.add(attachmentControlPanel, BorderLayout.WEST);
		attachmentPanel.add(messageAttachments, BorderLayout.CENTER);
		
		return attachmentPanel;	
	}
	
	private JPanel setupControlPanel()
	{
		// Create the ok control panel
		okay = new JButton("Ok");
		okay.setPreferredSize(new Dimension(80, 25));
		okay.setMaximumSize(new Dimension(80, 25));
		okay.setMnemonic('O');
		// okayAction opens a modal progress dialog that blocks until sending ends, so the wait
		// cursor stays on for the whole run. If okayAction throws, the catch puts the default
		// cursor back before showing the error.
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					okayAction();
					okay.setCursor(Cursor.getDefaultCursor());
					dialog.setCursor(Cursor.getDefaultCursor());
				}
				catch (Exception ex)
				{		
					okay.setCursor(Cursor.getDefaultCursor());
					dialog.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(
						dialog,
						ex.getMessage(),
						"Error",
						JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.setMaximumSize(new Dimension(80, 25));
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Disposing the dialog fires windowClosed, which tells the parent through
				// dialogClosed.
				dialog.dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2,0,0,5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		buttonPanel.setBorder(new EmptyBorder(5, 5, 0, 5));	
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(buttonPanel, BorderLayout.NORTH);

		return controlPanel;
	}
	
	/**
	 * Finds the name stored at the same position as the given ID in the parallel vectors.
	 */
	private String getStandardLetterName(Integer standardLetterID)
	{
		String standardLetterName = null;
		final int i = standardLetterIDs.indexOf(standardLetterID);
		standardLetterName =(String)standardLetterNames.elementAt(i);
		
		// Return result
		return standardLetterName;
	}
	
	/**
	 * Looks up the ID at the same position as the name. When two letters share a name, indexOf
	 * returns the first match, which is the one that came earlier in the name-ordered query.
	 */
	private int getStandardLetterID(String standardLetterName)
	{
		Integer standardLetterID = null;
		final int i = standardLetterNames.indexOf(standardLetterName);
		if (i >= 0)
			standardLetterID =(Integer)standardLetterIDs.elementAt(i);
		
		// Return result
		return standardLetterID;
	}
	
	/**
	 * Rebuilds the letter box and both parallel vectors from tblStandardLetter, sorted by name.
	 * SQL errors are rethrown as plain exceptions that carry the SQL state and the vendor error
	 * code.
	 */
	private void getStandardLetters() throws Exception
	{
		// Clear all letters in list to prepare for refresh
		standardLetter.removeAllItems();
		standardLetterIDs.removeAllElements();
		standardLetterNames.removeAllElements();
		
		// Add the 'none' option
		standardLetter.addItem("");
		// ID 0 at index 0 means no letter. okayAction passes 0 when the blank entry is selected,
		// and the thread then sends the editor text as typed.
		standardLetterIDs.addElement(new Integer(0));
		standardLetterNames.addElement("");
		
		// Formulate the standard letter list query
		String query =
		" select ID," +
		"\t Name" +
		" from" +
		"\t tblStandardLetter" +
		" order by" +
		" Name";
		
		try
		{
			// Execute the query
			int    standardLetterID;
			String standardLetterName;
			
			// Each row adds one combo entry and one element to each vector. Names are trimmed so
			// that later lookups by the displayed text find them.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) 
			{ 
				 // Get the details and display them
				 standardLetterID   = resultSet.getInt(1);
				 standardLetterName = resultSet.getString(2);
				 if (standardLetterName != null) standardLetterName = standardLetterName.trim();
				 
				 standardLetter.addItem(standardLetterName);
				 standardLetterIDs.addElement(new Integer(standardLetterID));
				 standardLetterNames.addElement(standardLetterName);
			}
				
			// Close the resultset
			resultSet.close();
		} 
		catch (SQLException ex) 
		{ 
			// The message takes the form of the driver text, then the SQL state in square
			// brackets, then "Database error code:" and the vendor code.
			throw new Exception(ex.getMessage() +
				" [" + ex.getSQLState() + "]" + 
				" Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}
	
	/**
	 * Finds the account at the same position as the display name. The blank name gives null, and
	 * so does a name that is not in the list.
	 */
	private Dispatch getOutlookAccount(String outlookAccountName)
	{
		Dispatch outlookAccount = null;
		final int i = outlookAccountNames.indexOf(outlookAccountName);
		if (i >= 0)
			outlookAccount =(Dispatch)outlookAccounts.elementAt(i);
		
		// Return result
		return outlookAccount;
	}
	
	/**
	 * Fills the account box from the Outlook session's Accounts collection, after the blank
	 * no-account entry. A null Session or Accounts object leaves only the blank entry, with the
	 * box still visible.
	 */
	private void getOutlookAccounts(Dispatch application)
	{
		// Clear all accounts in list to prepare for refresh
		outlookAccount.removeAllItems();
		outlookAccounts.removeAllElements();
		outlookAccountNames.removeAllElements();
		
		// Add the 'none' option
		outlookAccount.addItem("");
		outlookAccounts.addElement(null);
		outlookAccountNames.addElement("");
		
		try
		{
			// Walks Application, then Session, then Accounts through COM property getters. Each
			// step can fail with an exception, which the catch below handles.
			Dispatch namespaceDispatch = application.invokeGetter("Session").getDispatch();
			if (namespaceDispatch == null) return;
			Dispatch accountsDispatch = namespaceDispatch.invokeGetter("Accounts").getDispatch();
			if (accountsDispatch == null) return;
			Dispatch accountDispatch;
			
			String displayName;
			
			// The COM collection is indexed from 1, so the loop runs from 1 to Count inclusive and
			// passes each index as a Variant to Item.
			int accountCount = accountsDispatch.invokeGetter("Count").getInt();
			for (int i = 1; i <= accountCount; i++)
			{
				accountDispatch = accountsDispatch.invokeMethod("Item", new Variant[] { ComUtil.createVariant(accountsDispatch, i) }).getDispatch();
				if (accountDispatch != null)
				{
					displayName = accountDispatch.invokeGetter("DisplayName").getString();
					accountDispatch.invokeGetter("SmtpAddress").getString();
					accountDispatch.invokeGetter("UserName").getString();
					
					outlookAccount.addItem(displayName);
					outlookAccounts.addElement(accountDispatch);
					outlookAccountNames.addElement(displayName);
				}
			}
		}
		catch (Exception ex)
		{
			// Any COM failure hides the account label and box. Accounts added before the failure
			// stay in the lists.
			outlookAccountLabel.setVisible(false);
			outlookAccount.setVisible(false);
		}
	}
	
	/**
	 * Calls a public no-argument dialogClosed on the parent through reflection, so any parent
	 * class with that method works. A parent without it, or an exception inside it, only prints a
	 * stack trace.
	 */
	private void dialogClosed()
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments     = null;
						
			// Call the method
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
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
	 * Calls a public no-argument refreshRows on the parent in the same reflective way. The parent
	 * uses it to show the new history records.
	 */
	private void refreshRows()
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments     = null;
						
			// Call the method
			Method refreshRowsMethod = parent.getClass().getMethod("refreshRows", parameterTypes);
			refreshRowsMethod.invoke(parent, arguments);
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
	 * An empty selection returns quietly, with nothing sent and no message shown. In email mode it
	 * may also return early so the user can type a subject. Otherwise it fixes the letter, sender
	 * and attachments, then hands them to a new MailshotThread.
	 */
	private void okayAction() throws Exception
	{
		// Retrieve the contacts to be sent a mailshot
		final Vector<Vector<Object>> selectedContactDetails = contacts.getContacts();
		if (selectedContactDetails.isEmpty()) return;
		
		// Get the selected standard letter ID
		int standardLetterID   = 0;
		String standardLetterName = "";
		// Index 0 is the blank entry, so only a real choice replaces the defaults of ID 0 and an
		// empty name.
		if (standardLetter.getSelectedIndex() > 0)
		{
			standardLetterID   = getStandardLetterID((String)standardLetter.getSelectedItem());
			standardLetterName = (String)standardLetter.getSelectedItem();
		}
		
		// Retrieve the sender and the email attachments
		String emailFrom             = ""; 
		Vector<File> emailAttachments = null;
		if (mode == mode_EMAIL)
		{
			// Answering Yes returns to the subject field without sending. Answering No, or closing
			// the prompt, goes on and sends with an empty subject.
			if (emailSubject.getText().equals(""))
			{
				int option = JOptionPane.showConfirmDialog(
					dialog,
					"No subject has been entered, do you want to enter one before sending the email",
					"Warning",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
				if (option == JOptionPane.YES_OPTION)
				{
					emailSubject.requestFocus();
					return;
				}
			}
			
			// Get the current Outlook user's name
			try
			{
				if (Params.outlookApplication == null)
					Params.outlookApplication = new Outlook();
				
				// The current Outlook user's name is recorded as the sender in each email history
				// row. It is not passed to the send call itself.
				emailFrom = Params.outlookApplication.getCurrentUser().getName();
			}
			catch (ComponentObjectModelException ex)
			{		
				throw new Exception(ex.getMessage() +
					" HResult: " + ex.getHResult());
			}
			catch (Exception ex)
			{		
				throw ex;
			}
			
			emailAttachments = messageAttachments.getAttachments();
		}
		
		// The text is saved before the thread starts overwriting the editor for each contact.
		// Locking the editor and the Ok button stops a second run while one is in progress.
		origText = mailshotText.getText();
		mailshotText.setEditable(false);
		okay.setEnabled(false);
		
		// Create send mailshot thread, started once the progress dialog has opened
		mailshotThread = new MailshotThread(
			selectedContactDetails,
			standardLetterID,
			standardLetterName,
			emailFrom,
			emailAttachments);
		
		// Create and display the progress dialog
		createProgressDialog();
	}
	
	private void createProgressDialog()
	{
		// Modal, so setVisible blocks okayAction until the dialog is disposed. The thread is
		// therefore started when the dialog opens, once the dialog and progress bar exist.
		progressDialog = new EscapeDialog(Params.frame, "Planned2Perfection - Send Mailshot", true);
		// Both windowClosing and windowClosed set the cancel flag, so closing the progress window
		// by any route stops the thread after the contact it is working on.
		progressDialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				mailshotThread.start();
			}
			
			public void windowClosing(WindowEvent e)
			{
				if (mailshotThread != null)
					mailshotThread.cancel();
			}
			
			public void windowClosed(WindowEvent e)
			{
				if (mailshotThread != null)
					mailshotThread.cancel();
			}
		});

		// This Cancel button sets the same flag. The dialog itself stays open until the thread's
		// end handler disposes it.
		JButton cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(75, 25));
		cancel.setToolTipText("Cancel the mailshot");
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				mailshotThread.cancel();
			}
		});

		// The bar runs from 0 to 100, and the thread sets it to a rounded percentage of contacts
		// done.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(422, 25));
		progressBar.setStringPainted(true);
		
		// Setup field controls
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		progressPanel.add(new JLabel("  "));
		progressPanel.add(cancel);
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);
		
		JPanel mailshotPanel = new JPanel();
		mailshotPanel.setLayout(new BorderLayout());
		mailshotPanel.add(progressPanel, BorderLayout.NORTH);
		mailshotPanel.add(labelPanel, BorderLayout.SOUTH);
		mailshotPanel.setBorder(new EmptyBorder(0, 0, 5, 0));

		progressDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		progressDialog.getContentPane().add(mailshotPanel);
		progressDialog.pack();

		// Centres the dialog with the same clamping used for the main dialog.
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		final Dimension dialogSize = progressDialog.getSize();
		if(dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
		if(dialogSize.width > screenSize.width)   dialogSize.width = screenSize.width;
		progressDialog.setLocation((screenSize.width - dialogSize.width) / 2,
						   (screenSize.height - dialogSize.height) / 2);
						   
		// Blocks here until threadCompleted or threadException disposes the dialog, and only then
		// does okayAction return.
		progressDialog.setVisible(true);	
	}
	
	/**
	 * Called on the event thread for the sending thread. It puts back the text that was in the
	 * editor before sending and makes the editor and Ok button usable again, so the user can retry.
	 */
	public void threadException(final String exceptionMessage)
	{
		// Close the progress dialog
		progressDialog.dispose();
		
		// The editor goes back to the text the user had before sending, replacing the last
		// contact's filled-in text that showMailshotText left there.
		mailshotText.setText(origText);
		mailshotText.setCaretPosition(0);
		mailshotText.setEditable(true);
		okay.setEnabled(true);
		
		// Start the exception message dialog on the event dispatching thread
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				// The error is queued after the restore, so the message box appears once the
				// progress dialog has gone.
				JOptionPane.showMessageDialog(
					Params.frame,
					exceptionMessage,
					"Error",
					JOptionPane.ERROR_MESSAGE);
			}
		});
	}
	
	/**
	 * Also called on the event thread for the sending thread. It restores the editor the same way,
	 * then asks the parent to refresh its rows so the new history records show.
	 */
	public void threadCompleted()
	{
		// Close the progress dialog
		progressDialog.dispose();
		
		// The editor is restored the same way as on failure. A run stopped by cancel also returns
		// normally from sendMailshot and ends here, with the same "sent" message.
		mailshotText.setText(origText);
		mailshotText.setCaretPosition(0);
		mailshotText.setEditable(true);
		okay.setEnabled(true);
		
		// Tell user that emails have been sent
		if (mode == mode_EMAIL)
		{		
			JOptionPane.showMessageDialog(
				dialog,
				"The emails have been sent",
				"Emails Sent",
				JOptionPane.INFORMATION_MESSAGE);
		}
		
		// Letter mode reports that the letters went to the printer, because each letter is printed
		// straight from the editor.
		if (mode == mode_LETTER)
		{
			JOptionPane.showMessageDialog(
				dialog,
				"The letters have been sent to the printer",
				"Letters Sent",
				JOptionPane.INFORMATION_MESSAGE);
		}
		
		// Refresh the row table
		refreshRows();
	}
	
	/**
	 * Sends the mailshot one contact at a time, off the event thread. It reads the outer dialog's
	 * mode, type, origText and input fields, and posts every Swing update through EventQueue.
	 */
	class MailshotThread extends Thread
	{
		private Vector<Vector<Object>> selectedContactDetails;
		private int standardLetterID;
		private String standardLetterName;
		private String emailFrom;
		private Vector<File> emailAttachments;
		/**
		 * Cleared by cancel. It is checked once per contact, after that contact has been sent and
		 * recorded.
		 */
		private boolean keepRunning = true;
		/**
		 * Passed as the nanosecond part of sleep, giving a pause of zero milliseconds plus one
		 * nanosecond between contacts.
		 */
		private int sleepTime       = 1;
		
		// Record counts
		private long numberOfRecords = 0;
		/**
		 * Counts finished contacts. Together with numberOfRecords it gives the progress percentage
		 * and the "n out of m" label.
		 */
		private long recordCount     = 0;
		
		MailshotThread(
			Vector<Vector<Object>> selectedContactDetails, 
			int standardLetterID,
			String standardLetterName,
			String emailFrom,
			Vector<File> emailAttachments)
		{
			this.selectedContactDetails = selectedContactDetails;
			this.standardLetterID       = standardLetterID;
			this.standardLetterName     = standardLetterName;
			this.emailFrom              = emailFrom;
			this.emailAttachments       = emailAttachments;
			// The total is fixed when the thread is created from the size of the selected list.
			this.numberOfRecords        = this.selectedContactDetails.size();
		}
		
		/**
		 * Success queues threadCompleted. Any exception is reduced to its message and queued to
		 * threadException. Both run on the event thread.
		 */
		public void run()
		{	
			try
			{
				// Send out the emails
				sendMailshot();
				
				// If everything went ok, let the main class know
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						threadCompleted();
					}
				});
			}
			catch (Exception ex)
			{
				// If there was a problem, let the main class know with an error message
				final String message = ex.getMessage();
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						threadException(message);
					}
				});
			}
		}
		
		/**
		 * Only sets the flag; sending stops after the current contact has finished.
		 */
		public void cancel() 
		{ 
			keepRunning = false;
		}
		
		/**
		 * invokeAndWait makes sure the editor holds this contact's text before the caller goes on.
		 * In letter mode the next step prints the editor, so it must already show the right
		 * letter.
		 */
		private void showMailshotText(final String text) throws Exception
		{
			EventQueue.invokeAndWait(new Runnable()
			{
				public void run()
				{
					mailshotText.setText(text);
					mailshotText.setCaretPosition(0);
				}
			});
		}
		
		/**
		 * For each contact row it finds the email address, builds the text, then sends or prints
		 * it and writes history. The first failure ends the loop, and the contacts already done
		 * keep their committed records.
		 */
		private void sendMailshot() throws Exception
		{
			try
			{
				for (int i = 0; i < selectedContactDetails.size(); i++) 
				{
					// Row layout as read here: 0 event ID, 1 client ID, 2 supplier ID, 3 venue
					// contact ID, 4 venue ID, 6 mailing-list contact type. The boxed types must be
					// Long for the IDs and Byte for the type, or the casts throw.
					Vector<Object> selectedContactDetail = (Vector<Object>)selectedContactDetails.elementAt(i);
					final long eventID              =(Long)selectedContactDetail.elementAt(0);
					final long clientID             =(Long)selectedContactDetail.elementAt(1);
					final long supplierID           =(Long)selectedContactDetail.elementAt(2);
					final long venueContactID       =(Long)selectedContactDetail.elementAt(3);
					final long venueID              =(Long)selectedContactDetail.elementAt(4);
					final byte contactType          =(Byte)selectedContactDetail.elementAt(6);
					// Only the mailing-list branches set this. For other types it stays 0 when it
					// is passed to the letter text builder.
					long mailshotContactID          = 0;
				
					// Stays empty when no row matches, and the empty address is still used for
					// sending and for history.
					String emailAddress = "";
				
					// Get the contact email address
					if (type == type_CLIENTS)
					{
						// Formulate the clients query
						String query =
						" select EmailAddress1" +
						" from" +
						"\t tblContact" + 
						" where" +
						" ID = " + clientID;

						// Only the first matching row is used, with a null address left as null.
						// Client and supplier addresses come from tblContact; venue addresses come
						// from tblVenue.
						ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
						while (resultSet.next()) 
						{ 
							 // Get the details and display them
							 emailAddress = resultSet.getString(1);
							 if (emailAddress != null) emailAddress = emailAddress.trim();
							 break;
						}
						resultSet.close();
					}
					
					// Venues are looked up by venue ID in their own table rather than through a
					// contact row.
					if (type == type_VENUES)
					{
						// Formulate the venue query
						String query =
						" select EmailAddress1" +
						" from" +
						"\t tblVenue" + 
						" where" +
						" ID = " + venueID;

						ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
						while (resultSet.next()) 
						{ 
							 // Get the details and display them
							 emailAddress = resultSet.getString(1);
							 if (emailAddress != null) emailAddress = emailAddress.trim();
							 break;
						}
						resultSet.close();
					}
					
					if (type == type_SUPPLIERS)
					{
						// Formulate the suppliers query
						String query =
						" select EmailAddress1" +
						" from" +
						"\t tblContact" + 
						" where" +
						" ID = " + supplierID;

						ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
						while (resultSet.next()) 
						{ 
							 // Get the details and display them
							 emailAddress = resultSet.getString(1);
							 if (emailAddress != null) emailAddress = emailAddress.trim();
							 break;
						}
						resultSet.close();
					}
					
					// Mailing list contact types: 1 = client, 2 = venue contact, 3 = supplier
					if (type == type_MAILING_LIST)
					{
						// Formulate the clients query
						if (contactType == 1)
						{
							// The mailing-list branch picks the contact's ID by contact type: 1
							// uses the client ID, 3 the supplier ID and 2 the venue contact ID.
							// Every branch reads the same tblContact column.
							mailshotContactID = clientID;
							String query =
							" select EmailAddress1" +
							" from" +
							"\t tblContact" + 
							" where" +
							" ID = " + clientID;

							ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
							while (resultSet.next()) 
							{ 
								 // Get the details and display them
								 emailAddress = resultSet.getString(1);
								 if (emailAddress != null) emailAddress = emailAddress.trim();
								 break;
							}
							resultSet.close();
						}
						
						// Formulate the suppliers query
						if (contactType == 3)
						{
							mailshotContactID = supplierID;
							String query =
							" select EmailAddress1" +
							" from" +
							"\t tblContact" + 
							" where" +
							" ID = " + supplierID;

							ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
							while (resultSet.next()) 
							{ 
								 // Get the details and display them
								 emailAddress = resultSet.getString(1);
								 if (emailAddress != null) emailAddress = emailAddress.trim();
								 break;
							}
							resultSet.close();
						}
						
						// Formulate the venue contacts query
						if (contactType == 2)
						{
							mailshotContactID = venueContactID;
							String query =
							" select EmailAddress1" +
							" from" +
							"\t tblContact" + 
							" where" +
							" ID = " + venueContactID;

							ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
							while (resultSet.next()) 
							{ 
								 // Get the details and display them
								 emailAddress = resultSet.getString(1);
								 if (emailAddress != null) emailAddress = emailAddress.trim();
								 break;
							}
							resultSet.close();
						}
					}
					
					// If we've got a standard letter to be sent, get the text and run the keyword replace
					String mailshotTxt = "";
					// ID 0 sends the same text to everyone.
					if (standardLetterID == 0)
					{
						// This uses the editor text saved before sending, since the email and
						// letter branches below overwrite the editor with the sent text.
						mailshotTxt = origText;
					}
					else
					{
						// With a standard letter, the text is rebuilt for each contact from all of
						// its IDs, so each recipient gets their own filled-in copy.
						mailshotTxt = StandardLetterDetails.getStandardLetterText(
							standardLetterID,
							eventID,
							clientID,
							supplierID,
							venueContactID,
							venueID,
							mailshotContactID);
					}
					
					// Email mode shows the text, sends it through Outlook with the chosen account
					// and importance, then records an email history row for the matching contact.
					if (mode == mode_EMAIL)
					{
						// Set the mailshot text
						showMailshotText(mailshotTxt);
						
						// Send the mail merge item
						if (emailAttachments != null && !emailAttachments.isEmpty())
						{
							// The attachment overload is used only when there are files. Otherwise
							// the plain send is called.
							SendEmail.sendOutlookMsg(
								emailAddress, "", "",
								emailSubject.getText(),
								mailshotTxt,
								emailAttachments,
								importanceType.getSelectedIndex(),
								getOutlookAccount((String)outlookAccount.getSelectedItem()));
						}
						else
						{
							SendEmail.sendOutlookMsg(
								emailAddress, "", "",
								emailSubject.getText(),
								mailshotTxt,
								importanceType.getSelectedIndex(),
								getOutlookAccount((String)outlookAccount.getSelectedItem()));
						}
						
						// Create a contact history record to say that an email was sent
						if (type == type_CLIENTS)
						{
							// History rows are written only for clients (type 1), suppliers (type
							// 3) and mailing-list rows with contact type 1, 2 or 3. The contact
							// type number and the ID passed in follow that same mapping.
							contactEmailSent(
								1,
								clientID,
								eventID,
								emailAddress, "", "",
								emailFrom,
								emailSubject.getText(),
								mailshotTxt,
								emailAttachments,
								importanceType.getSelectedIndex(),
								standardLetterName);
						}
						
						if (type == type_SUPPLIERS)
						{
							contactEmailSent(
								3,
								supplierID,
								eventID,
								emailAddress, "", "",
								emailFrom,
								emailSubject.getText(),
								mailshotTxt,
								emailAttachments,
								importanceType.getSelectedIndex(),
								standardLetterName);
						}
						
						if (type == type_MAILING_LIST)
						{
							if (contactType == 1)
							{
								contactEmailSent(
									1,
									clientID,
									eventID,
									emailAddress, "", "",
									emailFrom,
									emailSubject.getText(),
									mailshotTxt,
									emailAttachments,
									importanceType.getSelectedIndex(),
									standardLetterName);
							}
							
							if (contactType == 3)
							{
								contactEmailSent(
									3,
									supplierID,
									eventID,
									emailAddress, "", "",
									emailFrom,
									emailSubject.getText(),
									mailshotTxt,
									emailAttachments,
									importanceType.getSelectedIndex(),
									standardLetterName);
							}
							
							if (contactType == 2)
							{
								contactEmailSent(
									2,
									venueContactID,
									eventID,
									emailAddress, "", "",
									emailFrom,
									emailSubject.getText(),
									mailshotTxt,
									emailAttachments,
									importanceType.getSelectedIndex(),
									standardLetterName);
							}
						}
					}
					
					// Letter mode shows the text in the editor, prints it from there, then records
					// a letter history row under the same contact rules as email.
					if (mode == mode_LETTER)
					{
						// Set the mailshot text
						showMailshotText(mailshotTxt);
						
						// Print the letter
						mailshotText.print();
						
						// Create a contact history record to say that a letter was sent
						if (type == type_CLIENTS)
						{
							contactLetterCreated(
								1, 
								clientID, 
								eventID,
								standardLetterName,
								mailshotTxt);
						}
						
						if (type == type_SUPPLIERS)
						{
							contactLetterCreated(
								3, 
								supplierID, 
								eventID,
								standardLetterName,
								mailshotTxt);
						}
						
						if (type == type_MAILING_LIST)
						{
							if (contactType == 1)
							{
								contactLetterCreated(
									1, 
									clientID, 
									eventID,
									standardLetterName,
									mailshotTxt);
							}
							
							if (contactType == 3)
							{
								contactLetterCreated(
									3, 
									supplierID, 
									eventID,
									standardLetterName,
									mailshotTxt);
							}
							
							if (contactType == 2)
							{
								contactLetterCreated(
									2, 
									venueContactID, 
									eventID,
									standardLetterName,
									mailshotTxt);
							}
						}
					}
					
					// Set the progress bar to display our progress
					recordCount      = recordCount + 1; 
					// The percentage is rounded to the nearest whole number. For three contacts
					// the bar reads 33, then 67 (66.67 rounded), then 100.
					Double progressPct =(double)((double)recordCount / (double)numberOfRecords) * 100;
					progressPct = new Double(Math.round(progressPct.doubleValue()));
				
					final int progress = progressPct.intValue();
					// Final copies let the queued Runnable read this contact's values even after
					// the counters move on.
					final long sentCount = recordCount;
					EventQueue.invokeLater(new Runnable()
					{
						public void run()
						{
							progressBar.setValue(progress);
							progressBar.setString(progress + "%");
					
							if (mode == mode_EMAIL)
								progressLabel.setText("  " + sentCount + " emails sent out of " + numberOfRecords);
							else
								progressLabel.setText("  " + sentCount + " letters printed out of " + numberOfRecords);
						}
					});
					
					// Checked after the progress update, so a cancelled run still shows the
					// contact it had just finished.
					if (!keepRunning) return;
					sleep(0, sleepTime);
				}
			}
			catch (SQLException ex) 
			{ 
				// SQL errors are rewrapped with their state and code, which threadException then
				// shows.
				throw new Exception(ex.getMessage() +
					" [" + ex.getSQLState() + "]" + 
					" Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		
		/**
		 * Writes one tblEmail row, any attachment rows and copied files, and one tblContactHistory
		 * row, then commits them together. Any failure rolls back and rethrows.
		 */
		private void contactEmailSent(
			int contactType,
			long contactID,
			long eventID,
			String emailToList,
			String emailCCList, 
			String emailBCCList,
			String emailFromList,
			String emailSubject,
			String emailMessage,
			Vector<File> emailAttachments, 
			int emailImportance,
			String standardLetterName) throws Exception
		{
			// Each non-null text is escaped and quoted as an SQL literal. A null value stays null
			// and is concatenated as the word null, which inserts SQL NULL.
			String saveStatement = null;
			
			// Format the string fields with quotes and quote escape characters
			if (emailFromList != null)    emailFromList    = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
			if (emailToList != null)      emailToList      = "'" + StringManager.SQLStringFormat(emailToList) + "'";
			if (emailCCList != null)      emailCCList      = "'" + StringManager.SQLStringFormat(emailCCList) + "'";
			if (emailBCCList != null)     emailBCCList     = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";
			if (emailSubject != null)     emailSubject     = "'" + StringManager.SQLStringFormat(emailSubject) + "'";
			if (emailMessage != null)     emailMessage     = "'" + StringManager.SQLStringFormat(emailMessage) + "'";
			
			// The Attachments column stores 'T' when files were sent and 'F' otherwise.
			String attachments = "'F'";
			if (emailAttachments != null && !emailAttachments.isEmpty())
				attachments = "'T'";
			
			// The sent time comes from Params.getCurrentTime and is formatted for the database.
			// The same value is used in the email row and the history row.
			LightDateTimeField emailSentDate = new LightDateTimeField();
			emailSentDate.setDisplayFormat(
				Params.dateTimeFormat,
				Params.dateDelimiter,
				Params.timeDelimiter,
				Params.dateTimeDBFormat);
			emailSentDate.setDateTime(Params.getCurrentTime());
					
			try
			{
				// Create the email record
				long emailID = IDGenerator.getID("tblEmail", "ID");
				// The email ID comes from IDGenerator for tblEmail. It also names the attachment
				// folder and links the history row.
				saveStatement =
				" insert into tblEmail" +
				"\t (ID," +
				"\t FromList," +
				"\t ToList," +
				"\t CCList," +
				"\t BCCList," +
				"\t Subject," + 
				"\t SentReceivedDate," +
				"\t MessageContentType," +
				"\t Attachments," +
				"\t Importance," +
				"\t MessageText)" +
				" values (" +
				emailID + "," +
				emailFromList + "," +
				emailToList + "," +
				emailCCList + "," +
				emailBCCList + "," +
				emailSubject + "," +
				emailSentDate.getDBDateTime() + "," +
				"'text/html'," +
				attachments + "," +
				emailImportance + "," +
				emailMessage + ")";

				DatabaseManager.executeUpdate("db_statement", saveStatement);
				
				// Save the attachments
				if (emailAttachments != null && !emailAttachments.isEmpty())
				{
					// Save the attachment database information
					File directory = new File(Params.attachmentDirectory, emailID + "");
					// Each email gets its own folder under the attachment directory, named by its
					// ID. A mailshot therefore copies the same files once per recipient.
					FileManager.createDirectory(directory);	
					
					File emailAttachment;
					File attachmentFile;
					int attachmentID;
					for (int j = 0; j < emailAttachments.size(); j++)
					{
						// The copy runs on its own CopyFileThread and is not waited for, so the
						// attachment row is inserted while the copy may still be in progress.
						emailAttachment = (File)emailAttachments.elementAt(j);
						attachmentFile  = new File(directory, emailAttachment.getName());
						
						// Copy the attached file to the attachment directory
						new CopyFileThread(emailAttachment, attachmentFile).start();
			
						// Save the database attachment record
						attachmentID = j + 1;
						// Attachment IDs start at 1 within each email. The stored filename is the
						// destination path, run through slashStringFormat and then SQL escaping.
						saveStatement =
						" insert into tblEmailAttachment" +
						"\t (EmailID," +
						"\t AttachmentID," +
						"\t Filename)" +
						" values (" +
						emailID + "," +
						attachmentID + "," +
						"'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "'" +
						")";
						
						DatabaseManager.executeUpdate("db_statement", saveStatement); 
					}
				}
			
				// Retrieve the ID for the new contact history record
				final int ID = getContactHistoryID(contactID);
		
				// Create the contact note text to say what was done
				String contactName = "";
				// The name is taken from tblContact by the given ID for every contact type. When
				// no row is found, or the formatted name is empty, a generic phrase is used
				// instead.
				String query =
				" select Salutation," +
				"\t Forenames," +
				"\t Surname" +
				" from" +
				"\t tblContact" +
				" where" +
				"\t ID = " + contactID;
	
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if (resultSet.next()) 
				{ 
					String salutation = resultSet.getString(1);
					String forenames  = resultSet.getString(2);
					String surname    = resultSet.getString(3);
					if (salutation != null) salutation = salutation.trim();
					if (forenames != null)   forenames = forenames.trim();
					if (surname != null)       surname = surname.trim();
			
					// Format the contact name
					contactName = Params.formatName(salutation, forenames, surname);
				}
				resultSet.close();
				
				if (contactType == 1 && contactName.equals("")) contactName = "the client";
				if (contactType == 2 && contactName.equals("")) contactName = "the contact";
				if (contactType == 3 && contactName.equals("")) contactName = "the supplier";
			
				// The note names the standard letter when one was used, for example "Newsletter
				// email sent to the client". Otherwise it reads "Email sent to" followed by the
				// name.
				String notes = "";
				if (standardLetterName != null && !standardLetterName.equals(""))
					notes = "'" + StringManager.SQLStringFormat(standardLetterName + " email sent to " + contactName) + "'";
				else
					notes = "'" + StringManager.SQLStringFormat("Email sent to " + contactName) + "'";
			
				// Create the contact history record (type 1 = email, made by the user)
				saveStatement =
				" insert into tblContactHistory" +
				"\t (ContactID," +
				"\t ID," +
				"\t EventID," +
				"\t ContactDateTime," +
				"\t ContactHistoryType," +
				"\t MadeOrReceived," +
				"\t UserID," +
				"\t ContactNotes," +
				"\t EmailID)" +
				" values (" +
				contactID + "," +
				ID + "," +
				eventID + "," +
				emailSentDate.getDBDateTime() + "," +
				"1," +
				"1," +
				"'" + Params.userID + "'," + 
				notes + "," +
				emailID + ")";

				DatabaseManager.executeUpdate("db_statement", saveStatement);
				// A single commit covers the email, attachment and history inserts, so each
				// contact's records are saved or discarded as a group.
				DatabaseManager.commit("db");
			}
			catch (SQLException ex) 
			{ 
				try
				{
					// Rollback errors are swallowed so that the original failure is the one
					// reported.
					DatabaseManager.rollback("db");
				}
				catch (Exception e) {}
				
				throw new Exception(ex.getMessage() +
					" [" + ex.getSQLState() + "]" + 
					" Database error code:" + ex.getErrorCode());
			}	
			catch (Exception ex)
			{
				try
				{
					DatabaseManager.rollback("db");
				}
				catch (Exception e) {}
				
				throw ex;
			}
		}
	
		/**
		 * Writes a tblLetter row holding the letter text and a contact history row of type 2
		 * linked to it, then commits. It uses the same name, note and rollback rules as
		 * contactEmailSent.
		 */
		private void contactLetterCreated(
			int contactType, 
			long contactID, 
			long eventID,
			String standardLetterName,
			String letterText) throws Exception
		{
			String saveStatement = null;
		
			// Format the string fields with quotes and quote escape characters
			if (letterText != null) letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";
			
			LightDateTimeField contactDateTime = new LightDateTimeField();
			contactDateTime.setDisplayFormat(
				Params.dateTimeFormat,
				Params.dateDelimiter,
				Params.timeDelimiter,
				Params.dateTimeDBFormat);
			contactDateTime.setDateTime(Params.getCurrentTime());
		
			try
			{
				// Create the letter record
				long letterID = IDGenerator.getID("tblLetter", "ID");
				// The letter ID comes from IDGenerator for tblLetter and is stored in the history
				// row's LetterID column.
				saveStatement =
				" insert into tblLetter" +
				"\t (ID," +
				"\t LetterText)" +
				" values (" +
				letterID + "," +				
				letterText + ")";
				
				DatabaseManager.executeUpdate("db_statement", saveStatement);
		
				// Retrieve the ID for the new contact history record
				final int ID = getContactHistoryID(contactID);
			
				// Create the contact note text to say what was done
				String contactName = "";
				String query =
				" select Salutation," +
				"\t Forenames," +
				"\t Surname" +
				" from" +
				"\t tblContact" +
				" where" +
				"\t ID = " + contactID;
	
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if (resultSet.next()) 
				{ 
					String salutation = resultSet.getString(1);
					String forenames  = resultSet.getString(2);
					String surname    = resultSet.getString(3);
					if (salutation != null) salutation = salutation.trim();
					if (forenames != null)   forenames = forenames.trim();
					if (surname != null)       surname = surname.trim();
			
					// Format the contact name
					contactName = Params.formatName(salutation, forenames, surname);
				}
				resultSet.close();
				
				if (contactType == 1 && contactName.equals("")) contactName = "the client";
				if (contactType == 2 && contactName.equals("")) contactName = "the contact";
				if (contactType == 3 && contactName.equals("")) contactName = "the supplier";
			
				String notes = "";
				if (standardLetterName != null && !standardLetterName.equals(""))
					notes = "'" + StringManager.SQLStringFormat(standardLetterName + " letter sent to " + contactName) + "'";
				else
					notes = "'" + StringManager.SQLStringFormat("Letter sent to " + contactName) + "'";
			
				// Create the contact history record (type 2 = letter, made by the user)
				saveStatement =
				" insert into tblContactHistory" +
				"\t (ContactID," +
				"\t ID," +
				"\t EventID," +
				"\t ContactDateTime," +
				"\t ContactHistoryType," +
				"\t MadeOrReceived," +
				"\t UserID," +
				"\t ContactNotes," +
				"\t LetterID)" +
				" values (" +
				contactID + "," +
				ID + "," +
				eventID + "," +
				contactDateTime.getDBDateTime() + "," +
				"2," +
				"1," +
				"'" + Params.userID + "'," + 
				notes + "," +
				letterID + ")";
			
				DatabaseManager.executeUpdate("db_statement", saveStatement);
				DatabaseManager.commit("db");
			}
			catch (SQLException ex) 
			{ 
				try
				{
					DatabaseManager.rollback("db");
				}
				catch (Exception e) {}
				
				throw new Exception(ex.getMessage() +
					" [" + ex.getSQLState() + "]" + 
					" Database error code:" + ex.getErrorCode());
			}	
			catch (Exception ex)
			{
				try
				{
					DatabaseManager.rollback("db");
				}
				catch (Exception e) {}
				
				throw ex;
			}
		}
		
		/**
		 * History IDs are numbered per contact: the result is the contact's highest existing ID
		 * plus 1.
		 */
		private int getContactHistoryID(long contactID) throws Exception
		{
			int contactHistoryID = 0;
			
			// Formulate the contact history query
			String query =
			" select max(ID)" +
			" from" +
			"\t tblContactHistory" +
			" where" +
			"\t ContactID = " + contactID;
			
			try
			{
				// Execute the query
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				// max over no rows returns a single SQL NULL, which JDBC getInt reads as 0, so a
				// contact's first record gets ID 1. For a contact with IDs 1, 2 and 5, the next ID
				// is 6.
				if (resultSet.next()) contactHistoryID = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex) 
			{ 
				throw new Exception(ex.getMessage() +
					" [" + ex.getSQLState() + "]" + 
					" Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
				throw ex;
			}
			
			contactHistoryID++;
			
			return contactHistoryID;
		}
	}
}
