/*
 * Builds and runs a Swing window for composing an email with sender, recipients, subject,
 * importance, an optional Outlook account, a standard-letter template, attachments, an HTML body
 * and an optional contract type. The constructor first loads standard-letter names from the
 * database and Outlook accounts over COM, then builds the window. Callers prefill fields through
 * the setters and then call getParameters to show it. On Send, okayEvent validates the input and
 * packs it into a SendEmailParameters, and send hands that to the parent's sendEmail method by
 * reflection; the window closes only if that call succeeds. Parallel vectors map the combo boxes'
 * display strings back to letter IDs and account dispatch objects, each with a blank entry at
 * index 0.
 */
package com.welrira.p2p;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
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

class EmailParameterDialog implements KeyListener
{	
	/**
	 * Static, so it is shared by every instance. When true, a From label and field are shown and
	 * the field and button grids get an extra row; nothing in this class assigns it.
	 */
	private static boolean		editableFromList			= false;
	
	/**
	 * Controls only whether the contract type row is laid out; send passes the combo's selected
	 * index to sendEmail either way.
	 */
	private boolean				showContractType			= false;
	/**
	 * These four IDs are passed to StandardLetterDetails.getStandardLetterText when a letter is
	 * picked; they stay 0 unless the matching setter is called first.
	 */
	private long				eventID						= 0L;
	private long				clientID					= 0L;
	private long				supplierID					= 0L;
	private long				venueContactID				= 0L;
	private JFrame				dialog;
	/**
	 * Built by okayEvent just before sending and set to null by cancelEvent.
	 */
	private SendEmailParameters	parameters					= null;
	/**
	 * Passed straight into SendEmailParameters; it is never shown on screen.
	 */
	private String				fromName					= "";
	/**
	 * Must be non-empty for okayEvent to send, even while it is hidden, so callers fill it through
	 * setFromList.
	 */
	private TextField			fromList					= new TextField(38);
	private TextField			toList						= new TextField(38);
	private TextField			ccList						= new TextField(38);
	private TextField			bccList						= new TextField(38);
	private TextField			subject						= new TextField(38);
	private JComboBox			importanceType				= new JComboBox(Params.emailImportanceTypes);
	private JLabel				outlookAccountLabel			= new JLabel("    Outlook account: ");
	private JComboBox			outlookAccount				= new JComboBox();
    private JComboBox			standardLetter				= new JComboBox();
    private JComboBox			contractType				= new JComboBox(EventContracts.contractTypes);
	private HTMLEditor			message;
	private EmailMessageAttachments	messageAttachments			= new EmailMessageAttachments();
	private JButton				addAttachment				= new JButton(Images.addIcon);
	private JButton				deleteAttachment			= new JButton(Images.deleteIcon);
	private JButton				okay						= new JButton("Send");
	private JButton				cancel						= new JButton("Cancel");
	/**
	 * Kept index-aligned with standardLetterNames and the standardLetter combo items: element i of
	 * each describes the same letter, and index 0 is the blank entry with ID 0.
	 */
	private Vector<Integer>			standardLetterIDs			= new Vector<Integer>();
	private Vector<String>			standardLetterNames			= new Vector<String>();
	/**
	 * Index-aligned with outlookAccountNames and the outlookAccount combo; index 0 holds null, so
	 * a blank selection sends no account.
	 */
	private Vector<Dispatch>		outlookAccounts				= new Vector<Dispatch>();
	private Vector<String>			outlookAccountNames			= new Vector<String>();
	/**
	 * Only used through reflection: send looks up a public sendEmail(SendEmailParameters, Integer)
	 * on its runtime class, so any object with that method works.
	 */
	private Object				parent						= null;

	EmailParameterDialog(Object parent, boolean showContractType)
	{
		this.parent                 = parent;
		this.showContractType       = showContractType;

		try
		{
			// If this throws, the Outlook steps below are skipped. The error is reported, and the
			// window is still built with whatever lists were filled.
			getStandardLetters();

			// The Outlook instance is kept in Params, so it is created once and reused by later
			// dialogs.
			if (Params.outlookApplication == null)
				Params.outlookApplication = new Outlook();

			// getOutlookAccounts catches its own failures by hiding the account picker, so errors
			// caught below come from the earlier steps.
			getOutlookAccounts(Params.outlookApplication.getApplicationDispatch());
		}
		catch (ComponentObjectModelException ex)
		{
			// COM failures also report the HRESULT so the underlying Outlook error can be
			// identified.
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " HResult: " + ex.getHResult(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		createDialog();
	}

	/**
	 * Only shows the window. The result reaches the caller through the parent's sendEmail call
	 * rather than through a return value.
	 */
	public void getParameters()
	{
		dialog.setVisible(true);
	}

	private void createDialog()
	{
		dialog				= new JFrame("Send An Email");

		dialog.setIconImage(Images.iconImage);

        dialog.addWindowListener(new WindowAdapter()
        {
        	public void windowOpened(WindowEvent e)
        	{
        		// A prefilled recipient sends the cursor straight to the subject; otherwise the
        		// user starts with the To field.
        		if (toList.getText().equals(""))
        			toList.requestFocus();
        		else
        			subject.requestFocus();
            }
        });

		message                     = new HTMLEditor(dialog);
		message.setPreferredSize(new Dimension(800, 370));

		importanceType.setEditable(false);
		importanceType.setPreferredSize(new Dimension(80, 20));
		importanceType.setMaximumSize(new Dimension(80, 20));

		outlookAccount.setEditable(false);
		outlookAccount.setBackground(Color.white);
		outlookAccount.setFont(outlookAccount.getFont().deriveFont(Font.PLAIN));
		// Keeps the combo's natural width but fixes its height at 20 to match the text fields.
		outlookAccount.setPreferredSize(new Dimension((int)outlookAccount.getPreferredSize().getWidth(), 20));

        standardLetter.setEditable(false);
        standardLetter.setBackground(Color.white);
        standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN));
        standardLetter.setPreferredSize(new Dimension(400, 20));
        standardLetter.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                	// This listener is added after getStandardLetters has filled the combo, so
                	// loading does not fire it. Picking a letter replaces the whole body,
                	// including any signature, with text generated from the current IDs. The blank
                	// entry maps to ID 0.
                	int standardLetterID = getStandardLetterID((String)standardLetter.getSelectedItem());

                    setMessage(StandardLetterDetails.getStandardLetterText(standardLetterID, eventID, clientID, supplierID, venueContactID, 0L, 0L));
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

		okay.setMnemonic('S');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// okayEvent catches its own errors, so the cursor is always restored, whether the
				// send worked or showed a message.
				okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				okayEvent();
				okay.setCursor(Cursor.getDefaultCursor());
			}
		});	

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				cancelEvent();
			}
		});	

		addAttachment.setPreferredSize(new Dimension(22, 22));
		addAttachment.setToolTipText("Add attachment(s)");
		addAttachment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				JFileChooser		fc				= new JFileChooser();

				fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose Attachment File(s)");
				fc.setApproveButtonMnemonic('O');
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setMultiSelectionEnabled(true);

				// The chooser starts in the configured attachment directory when it is set and
				// exists; otherwise it starts in the working directory.
				if ((Params.emailAttachmentSourceDirectory != null) &&
					(!Params.emailAttachmentSourceDirectory.equals("")))
				{
					File dir = new File(Params.emailAttachmentSourceDirectory);

					if (dir.exists())
						fc.setCurrentDirectory(dir);
					else
						fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
				}
				else
					fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

				// Several files may be chosen at once. Cancelling the chooser adds nothing.
				if (fc.showDialog(dialog, "Ok") == JFileChooser.APPROVE_OPTION)
					messageAttachments.addAttachments(fc.getSelectedFiles());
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
					messageAttachments.delete();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});	

        contractType.setEditable(false);
        contractType.setBackground(Color.white);
        contractType.setFont(contractType.getFont().deriveFont(Font.PLAIN));
        contractType.setPreferredSize(new Dimension((int)contractType.getPreferredSize().getWidth(), 20));

		// Escape closes the dialog and Alt+F1 shows help from any of these components.
		okay.addKeyListener(this);
		cancel.addKeyListener(this);

		addAttachment.addKeyListener(this);
		deleteAttachment.addKeyListener(this);

		fromList.addKeyListener(this);
		toList.addKeyListener(this);
		ccList.addKeyListener(this);
		bccList.addKeyListener(this);
		subject.addKeyListener(this);
		importanceType.addKeyListener(this);
		outlookAccount.addKeyListener(this);
        standardLetter.addKeyListener(this);
		message.addKeyListener(this);
		messageAttachments.addKeyListener(this);
		contractType.addKeyListener(this);
		
		JPanel labelPanel = new JPanel();
		if (editableFromList)
			labelPanel.setLayout(new GridLayout(6, 0, 0, 0));
		else
			labelPanel.setLayout(new GridLayout(6, 0, 0, 0));
		if (editableFromList)
			labelPanel.add(new JLabel("From: "));
		labelPanel.add(new JLabel("To: "));
		labelPanel.add(new JLabel("CC: "));
		labelPanel.add(new JLabel("BCC: "));
		labelPanel.add(new JLabel("Subject: "));
		labelPanel.add(new JLabel("Importance: "));
		labelPanel.add(new JLabel("Standard letter: "));

		// One row per field. The importance row also carries the Outlook account picker, and the
		// last row holds the standard letter.
		JPanel fieldPanel = new JPanel();
		if (editableFromList)
			fieldPanel.setLayout(new GridLayout(7, 0, 0, 3));
		else
			fieldPanel.setLayout(new GridLayout(6, 0, 0, 3));
		if (editableFromList)
			fieldPanel.add(fromList);
		fieldPanel.add(toList);
		fieldPanel.add(ccList);
		fieldPanel.add(bccList);
		fieldPanel.add(subject);

		JPanel importancePanel = new JPanel();
		importancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		importancePanel.add(importanceType);
		importancePanel.add(outlookAccountLabel);
		importancePanel.add(outlookAccount);
		fieldPanel.add(importancePanel);

        JPanel standardLetterPanel = new JPanel();
        standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        standardLetterPanel.add(standardLetter);
        fieldPanel.add(standardLetterPanel);

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout());
		detailPanel.add(labelPanel, BorderLayout.WEST);
		detailPanel.add(fieldPanel, BorderLayout.CENTER);

		JPanel attachmentControlPanel = new JPanel();
		attachmentControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
		attachmentControlPanel.add(addAttachment);
		attachmentControlPanel.add(deleteAttachment);

		JPanel attachmentPanel = new JPanel();
		attachmentPanel.setLayout(new BorderLayout());
		attachmentPanel.add(attachmentControlPanel, BorderLayout.WEST);
		attachmentPanel.add(messageAttachments, BorderLayout.CENTER);
		
		JPanel contractTypePanel = new JPanel();
		contractTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contractTypePanel.add(new JLabel("Contract type:     "));
		contractTypePanel.add(contractType);

		// GridLayout gives every cell the same height, so the blank labels pad the column and keep
		// Send and Cancel one field-row tall at the top.
		JPanel buttonPanel = new JPanel();
		if (editableFromList)
			buttonPanel.setLayout(new GridLayout(6, 0, 0, 5));
		else
			buttonPanel.setLayout(new GridLayout(5, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		buttonPanel.add(new JLabel());
		buttonPanel.add(new JLabel());
		buttonPanel.add(new JLabel());
		if (editableFromList)
			buttonPanel.add(new JLabel());

		JPanel topDetailPanel = new JPanel();
		topDetailPanel.setLayout(new BorderLayout(5, 5));
		topDetailPanel.add(detailPanel, BorderLayout.CENTER);
		topDetailPanel.add(buttonPanel, BorderLayout.EAST);
		topDetailPanel.add(attachmentPanel, BorderLayout.SOUTH);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(5, 5));
		topPanel.add(topDetailPanel, BorderLayout.CENTER);
		// When this row is left out, the contract combo is never shown, but send still reads its
		// selected index.
		if (showContractType)
			topPanel.add(contractTypePanel, BorderLayout.SOUTH);

		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout(0, 5));
		dialogPanel.add(topPanel, BorderLayout.NORTH);
		dialogPanel.add(message, BorderLayout.CENTER);
		dialogPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);

		// pack sizes the window to its children's preferred sizes, which the 800x370 editor mostly
		// sets.
		dialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		Dimension dialogSize = dialog.getSize();

		// Only the centring calculation is adjusted, not the window size. For a 1080-pixel-high
		// screen and a 1200-pixel window, the height becomes 540 and y = (1080 - 540) / 2 = 270.
		// Too wide a window is placed at x = 0.
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;

		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
	}

	private JToolBar getToolbar()
	{
	    JButton			help			= new JButton(Images.screenHelpIcon);
	    help.setPreferredSize(new Dimension(22, 22));
	    help.setMaximumSize(new Dimension(22, 22));
	    help.setToolTipText("Help using this screen");
		help.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				help();
			}
		});	

		JToolBar toolBar = new JToolBar();
		toolBar.add(help);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		toolBar.setFloatable(false);
		return toolBar;
	}

    private String getStandardLetterName(Integer standardLetterID)
    {
        String      standardLetterName      = null;
        
        int         i                       = standardLetterIDs.indexOf(standardLetterID);
        standardLetterName          = (String)standardLetterNames.elementAt(i);

        return standardLetterName;
    }

    /**
     * Linear search by display name. With duplicate names the first match wins, and the ID comes
     * from the same index in standardLetterIDs.
     */
    private int getStandardLetterID(String standardLetterName)
    {
        Integer      standardLetterID      = null;
        
        int         i                       = standardLetterNames.indexOf(standardLetterName);
        if (i >= 0)
        	standardLetterID          = (Integer)standardLetterIDs.elementAt(i);

        return standardLetterID;
    }

    /**
     * Rebuilds all three letter lists from scratch with the blank entry first, then one entry per
     * table row ordered by Name. A SQLException is rethrown as a plain Exception carrying its SQL
     * state and error code.
     */
    private void getStandardLetters()
    throws Exception
    {
        standardLetter.removeAllItems();
        standardLetterIDs.removeAllElements();
        standardLetterNames.removeAllElements();

        standardLetter.addItem("");                
        standardLetterIDs.addElement(new Integer(0));                
        standardLetterNames.addElement("");                

        String      query               = " select ID,"
                                        + "\t Name"
                                        + " from"
                                        + "\t tblStandardLetter"
                                        + " order by"
                                        + " Name";

        try
        {
            ResultSet   resultSet               = DatabaseManager.executeQuery("db_statement", query);

            while (resultSet.next())
            {
                int             standardLetterID        = resultSet.getInt(1);
                String          standardLetterName      = resultSet.getString(2);

                // Names are trimmed before they go into both the combo and standardLetterNames, so
                // the selected item text matches the vector on lookup. Null names are added as
                // they are.
                if (standardLetterName != null)
                    standardLetterName = standardLetterName.trim();

                // All three lists are appended in the same step so their indexes stay aligned.
                standardLetter.addItem(standardLetterName);                
                standardLetterIDs.addElement(new Integer(standardLetterID));                
                standardLetterNames.addElement(standardLetterName);                
            }

            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            throw(ex);
        }
    }

    /**
     * A blank or unknown name returns null. With duplicate display names the first account wins.
     */
    private Dispatch getOutlookAccount(String outlookAccountName)
    {
        Dispatch		outlookAccount			= null;
        
        int         i                       = outlookAccountNames.indexOf(outlookAccountName);
        if (i >= 0)
        	outlookAccount          = (Dispatch)outlookAccounts.elementAt(i);

        return outlookAccount;
    }

	/**
	 * Walks Outlook's object model over COM: Session, then Accounts, then each Item, adding each
	 * account's display name and dispatch to the aligned lists after the blank entry.
	 */
	private void getOutlookAccounts(Dispatch application)
	{
        outlookAccount.removeAllItems();
        outlookAccounts.removeAllElements();
        outlookAccountNames.removeAllElements();

		outlookAccount.addItem("");                
		outlookAccounts.addElement(null);
		outlookAccountNames.addElement("");

		try
		{
			// Get the name-space dispatch.
			Dispatch	namespaceDispatch	= application.invokeGetter("Session").getDispatch();
	
			// With no session or no accounts collection, only the blank entry remains and the
			// picker stays visible.
			if (namespaceDispatch == null)
				return;
	
			// Get accounts dispatch.
			Dispatch	accountsDispatch		= namespaceDispatch.invokeGetter("Accounts").getDispatch();
	
			if (accountsDispatch == null)
				return;

			int			accountCount			= accountsDispatch.invokeGetter("Count").getInt();
	
			// COM collections are indexed from 1, so the loop runs from 1 to Count inclusive.
			for (int i = 1; i <= accountCount; i++)
			{
				Variant		accountVariant		= accountsDispatch.invokeMethod("Item", new Variant[]
				{
					ComUtil.createVariant(accountsDispatch, i)
				});
	
				Dispatch	accountDispatch	= accountVariant.getDispatch();
	
				if (accountDispatch != null)
				{
					String displayName				= accountDispatch.invokeGetter("DisplayName").getString();
					String smtpAddress				= accountDispatch.invokeGetter("SmtpAddress").getString();
					String userName					= accountDispatch.invokeGetter("UserName").getString();

			        outlookAccount.addItem(displayName);                
					outlookAccounts.addElement(accountDispatch);
			        outlookAccountNames.addElement(displayName);                
				}
			}
		}
		catch (Exception ex)
		{
	        // Hide the outlook accounts if do not have access to accounts within outlook.
	        outlookAccountLabel.setVisible(false);
	        // Accounts added before a failure stay in the lists, but the picker is hidden, so its
	        // selection stays on the blank entry.
	        outlookAccount.setVisible(false);
		}
	}

	/**
	 * The checks run in order: a From address is required even when its field is hidden, and focus
	 * moves there only when it is shown; a recipient is required; an empty subject only asks for
	 * confirmation, and answering No continues.
	 */
	private void okayEvent()
	{
		if (fromList.getText().equals(""))
		{
			JOptionPane.showMessageDialog(dialog, "No from address has been set up", "Error", JOptionPane.ERROR_MESSAGE);
			if (editableFromList)
				fromList.requestFocus();
			return;
		}

		if (toList.getText().equals(""))
		{
			JOptionPane.showMessageDialog(dialog, "Please enter a recipient", "Error", JOptionPane.ERROR_MESSAGE);
			toList.requestFocus();
			return;
		}

		if (subject.getText().equals(""))
		{
			int response = JOptionPane.showConfirmDialog(dialog, "No subject has been entered, do you want to enter one before sending the email", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

			if (response == JOptionPane.YES_OPTION)
			{
				subject.requestFocus();
				return;
			}
		}

		Vector<File> attachments	= messageAttachments.getAttachments();

        String		standardLetterName			= "";
        
        // Index 0 is the blank entry, so no letter name is sent unless a real letter is chosen.
        if (standardLetter.getSelectedIndex() > 0)
        	standardLetterName			= (String)standardLetter.getSelectedItem();

        // An empty attachment list uses the constructor without attachments.
        if ((attachments != null) && !attachments.isEmpty())
        	parameters = new SendEmailParameters(fromName, fromList.getText(), toList.getText(), ccList.getText(), bccList.getText(), subject.getText(), message.getText(), attachments, importanceType.getSelectedIndex(), standardLetterName, getOutlookAccount((String)outlookAccount.getSelectedItem()));
        else
        	parameters = new SendEmailParameters(fromName, fromList.getText(), toList.getText(), ccList.getText(), bccList.getText(), subject.getText(), message.getText(), importanceType.getSelectedIndex(), standardLetterName, getOutlookAccount((String)outlookAccount.getSelectedItem()));

		// The window is disposed only after sendEmail returns. On failure it stays open with the
		// input intact so the user can retry.
		try
		{
			send();
			dialog.dispose();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Clearing parameters marks the dialog as cancelled before the window is disposed.
	 */
	private void cancelEvent()
	{
		parameters = null;
		dialog.dispose();
	}

	private void send()
	throws					Exception
	{
		try
		{
			// getMethod matches exact parameter types and only public methods, so the parent must
			// declare Integer rather than int; the contract index is autoboxed to fit.
			Class[]		parameterTypes			= {SendEmailParameters.class, Integer.class};
			Object[]	arguments				=
			{
				parameters,
				contractType.getSelectedIndex()
			};
		
			Method		sendEmailMethod			= parent.getClass().getMethod("sendEmail", parameterTypes);

			// An exception thrown inside sendEmail arrives wrapped in InvocationTargetException,
			// which has no message of its own; it is unwrapped below so okayEvent shows the inner one.
			sendEmailMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{
			throw(ex);
		}
		catch (IllegalAccessException ex)
		{
			throw(ex);
		}
		catch (InvocationTargetException ex)
		{
			throw((Exception)ex.getCause());
		}
	}

	/**
	 * Call these ID setters before the user picks a standard letter; the listener reads the fields
	 * at selection time.
	 */
	public void setEventID(long eventID)
	{
		this.eventID = eventID;
	}

	public void setClientID(long clientID)
	{
		this.clientID = clientID;
	}

	public void setSupplierID(long supplierID)
	{
		this.supplierID = supplierID;
	}

	public void setVenueContactID(long venueContactID)
	{
		this.venueContactID = venueContactID;
	}

	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}
	
	/**
	 * Sets the From field even when it is not displayed; okayEvent refuses to send while it is
	 * empty.
	 */
	public void setFromList(String fromList)
	{
		this.fromList.setText(fromList);
	}
	
	public void setToList(String toList)
	{
		this.toList.setText(toList);
	}
	
	public void setCCList(String ccList)
	{
		this.ccList.setText(ccList);
	}
	
	public void setBCCList(String bccList)
	{
		this.bccList.setText(bccList);
	}
	
	public void setSubject(String subject)
	{
		this.subject.setText(subject);
	}
	
	/**
	 * The caret is moved to 0 so the editor shows the top of the new text.
	 */
	public void setMessage(String message)
	{
		this.message.setText(message);
		this.message.setCaretPosition(0);
	}
	
	/**
	 * If the signature is a full HTML document, only its body content is kept; it is then inserted
	 * just after the message's opening body tag, or at position 0 if there is none. Example:
	 * signature "<html><body class=x>Bob</body></html>" gives from = 20 and to = 23, so "Bob" is
	 * kept; message "<html><body>Hi</body></html>" gives i = 12, producing "<br><br>Bob<hr>Hi"
	 * inside the body.
	 */
	public void setSignature(String signature, boolean hr)
	{
		int			from			= signature.indexOf("<body");
		int			to;
		
		if (from >= 0)
		{
			from			= signature.indexOf(">", from);
			from++;
			to				= signature.indexOf("</body", from);
			
			signature			= signature.substring(from, to);
		}
		else
			from			= 0;
		
		String emailMessage		= message.getText();
		StringBuffer buf		= new StringBuffer(emailMessage);
		int i					= buf.indexOf("<body");
		
		if (i >= 0)
		{
			i			= buf.indexOf(">", i);
			i++;
		}
		else
			i					= 0;
		
		// hr adds a horizontal rule between the signature and the existing text below it.
		if (hr)
			buf.insert(i, "<br><br>" + signature + "<hr>");
		else
			buf.insert(i, "<br><br>" + signature);

		emailMessage			= buf.toString();
		
		message.setText(emailMessage);
		message.setCaretPosition(0);
	}
	
	/**
	 * A null argument is ignored; any other list is added to the attachments already present.
	 */
	public void setAttachments(Vector<File> attachments)
	{
		if (attachments != null)
			messageAttachments.addAttachments(attachments);
	}
	
	/**
	 * The index follows the order of Params.emailImportanceTypes and is what okayEvent passes on.
	 */
	public void setImportanceType(int importanceType)
	{
		this.importanceType.setSelectedIndex(importanceType);
	}
	
	public void help()
	{
		Params.navigation.showHelpPage(dialog, "SendEmail.html");
	}

    /**
     * The key code and modifiers are rebuilt into a KeyStroke so they can be compared with fixed
     * strokes. Escape disposes the window directly, without going through cancelEvent, so
     * parameters is left as it was. Alt+F1 opens help.
     */
    public void keyPressed(KeyEvent ke)
    {
        KeyStroke                   keyStroke                   = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
        KeyStroke                   escape                      = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        KeyStroke                   altF1                       = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);
        
        if (keyStroke.equals(escape))
            dialog.dispose();

        if (keyStroke.equals(altF1))
            help();
    }

    /**
     * keyReleased and keyTyped are empty because only key presses are acted on; KeyListener
     * requires both methods.
     */
    public void keyReleased(KeyEvent ke)
    {
    }

   public void keyTyped(KeyEvent ke)
    {
    }
}
