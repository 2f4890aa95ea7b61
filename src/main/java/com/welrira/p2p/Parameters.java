/*
 * Shows a settings dialog for nine folder and file paths kept in the single tblParameters row with
 * ID 1, lets the user edit them by typing or browsing, and writes them back. Construction builds
 * the dialog, loads the row into the text fields through find(), then shows it. Browse buttons run
 * getFolder or getFile, which add and strip Params.oneDriveRoot so that stored paths stay relative
 * to it when it is set. Okay runs save(), which updates or inserts the row, commits, calls
 * Params.setUserFilepaths() and closes the dialog. Closing the window instead runs cancelAction(),
 * which offers to save only when modified() finds the fields differ from the database.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

class Parameters
{
	/**
	 * The dialog built in createDialog; okayAction disposes it, and that fires the windowClosed
	 * handler registered on it.
	 */
	private EscapeDialog parametersDialog;

	/**
	 * Each of the nine text fields holds one column of the tblParameters row; when
	 * Params.oneDriveRoot is set, paths chosen under it are held relative to that root.
	 */
	private TextField proposalTemplateFolder		     = new TextField(30);
	private TextField biographyDirectory			     = new TextField(30);
	private TextField riderDirectory				     = new TextField(30);
	private TextField repertoireDirectory			     = new TextField(30);
	private TextField functionRoomPhotoDirectory	     = new TextField(30);
	private TextField relatedFilesDirectory			     = new TextField(30);
	private TextField wordFileHeaderFilename		     = new TextField(30);
	private TextField wordFileFooterFilename		     = new TextField(30);
	private TextField emailAttachmentSourceDirectory     = new TextField(30);
	/**
	 * Each Browse button fills the text field of the same name, through getFolder for directories
	 * or getFile for the two Word file fields.
	 */
	private JButton getProposalTemplateFolder		     = new JButton("Browse");
	private JButton getBiographyDirectory			     = new JButton("Browse");
	private JButton getRiderDirectory				     = new JButton("Browse");
	private JButton getRepertoireDirectory			     = new JButton("Browse");
	private JButton getFunctionRoomPhotoDirectory	     = new JButton("Browse");
	private JButton getRelatedFilesDirectory		     = new JButton("Browse");
	private JButton getWordFileHeaderFilename		     = new JButton("Browse");
	private JButton getWordFileFooterFilename		     = new JButton("Browse");
	private JButton getEmailAttachmentSourceDirectory    = new JButton("Browse");
	/**
	 * Created in setupPanel rather than at declaration, so it stays null until createDialog has
	 * run.
	 */
	private JButton okay;

	/**
	 * The order matters: the panel must exist before init fills its fields from the database, and
	 * setVisible comes last so the user sees the loaded values rather than blank ones.
	 */
	Parameters()
	{
		this.createDialog();
		this.init();
		this.parametersDialog.setVisible(true);
	}

	private void createDialog()
	{
		parametersDialog = new EscapeDialog(Params.frame,"Planned2Perfection - Parameters",true);

		// Both closing events route to cancelAction, so the save prompt can appear however the
		// window is shut.
		this.parametersDialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				// Puts the cursor in the first row's field once the window has opened.
				proposalTemplateFolder.requestFocus();
			}
			@Override
			public void windowClosing(WindowEvent e)
			{
				try
				{
					cancelAction();
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Planned2Perfection - Parameters",JOptionPane.ERROR_MESSAGE);
				}
			}
			// This also runs after okayAction disposes the dialog; by then save() has written the
			// fields, so modified() finds no difference and no prompt is shown.
			@Override
			public void windowClosed(WindowEvent e)
			{
				try
				{
					cancelAction();
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Planned2Perfection - Parameters",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// A centred FlowLayout with no gaps keeps the panel at its preferred size instead of
		// stretching it to the dialog.
		parametersDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		parametersDialog.getContentPane().add(setupPanel());

		// pack() must come first so that getSize reports the laid-out size used for centring.
		parametersDialog.pack();
		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		java.awt.Dimension dialogSize = parametersDialog.getSize();

		// An oversize dialog is not resized; only the height used for positioning changes. For
		// example, with a 1080 high screen and a 1200 high dialog, 540 is used and the top edge
		// lands at (1080 - 540) / 2 = 270.
		if(dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height/2;

		if(dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;

		// Centres the dialog on the screen from the possibly adjusted size.
		parametersDialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);
	}

	/**
	 * Builds a two-column form: a label column and a field column, each a nine-row grid, so the
	 * nth label sits beside the nth field panel, with the Okay button on the right.
	 */
	private javax.swing.JPanel setupPanel()
	{
		okay = new JButton("Okay");
		this.okay.setPreferredSize(new Dimension(75,25));
		this.okay.setToolTipText("Save the changes");
		this.okay.setMnemonic('O');
		this.okay.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				okayAction();
			}
		});

		// The nine Browse buttons share the same small font, the 60 by 20 size and the tooltip;
		// only the text field each one fills and the chooser it uses differ.
		this.getProposalTemplateFolder.setFont(this.getProposalTemplateFolder.getFont().deriveFont(Params.applicationFontSizeSmall));
		this.getProposalTemplateFolder.setPreferredSize(new Dimension(60,20));
		this.getProposalTemplateFolder.setToolTipText("Choose a directory");
		this.getProposalTemplateFolder.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				getFolder(proposalTemplateFolder);
			}
		});

		this.getBiographyDirectory.setFont(this.getBiographyDirectory.getFont().deriveFont(Params.applicationFontSizeSmall));
		this.getBiographyDirectory.setPreferredSize(new Dimension(60,20));
		this.getBiographyDirectory.setToolTipText("Choose a directory");
		this.getBiographyDirectory.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				getFolder(biographyDirectory);
			}
		});

		this.getRiderDirectory.setFont(this.getRiderDirectory.getFont().deriveFont(Params.applicationFontSizeSmall));
		this.getRiderDirectory.setPreferredSize(new Dimension(60,20));
		this.getRiderDirectory.setToolTipText("Choose a directory");
		this.getRiderDirectory.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				getFolder(riderDirectory);
			}
		});

		this.getRepertoireDirectory.setFont(this.getRepertoireDirectory.getFont().deriveFont(Params.applicationFontSizeSmall));
		this.getRepertoireDirectory.setPreferredSize(new Dimension(60,20));
		this.getRepertoireDirectory.setToolTipText("Choose a directory");
		this.getRepertoireDirectory.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				getFolder(repertoireDirectory);
			}
		});

		this.getFunctionRoomPhotoDirectory.setFont(this.getFunctionRoomPhotoDirectory.getFont().deriveFont(Params.applicationFontSizeSmall));
		this.getFunctionRoomPhotoDirectory.setPreferredSize(new Dimension(60,20));
		this.getFunctionRoomPhotoDirectory.setToolTipText("Choose a directory");
		this.getFunctionRoomPhotoDirectory.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				getFolder(functionRoomPhotoDirectory);
			}
		});

		this.getRelatedFilesDirectory.setFont(this.getRelatedFilesDirectory.getFont().deriveFont(Params.applicationFontSizeSmall));
		this.getRelatedFilesDirectory.setPreferredSize(new Dimension(60,20));
		this.getRelatedFilesDirectory.setToolTipText("Choose a directory");
		this.getRelatedFilesDirectory.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				getFolder(relatedFilesDirectory);
			}
		});

		// The header and footer rows use getFile rather than getFolder, so these two choosers
		// accept files only.
		this.getWordFileHeaderFilename.setFont(this.getWordFileHeaderFilename.getFont().deriveFont(Params.applicationFontSizeSmall));
		this.getWordFileHeaderFilename.setPreferredSize(new Dimension(60,20));
		this.getWordFileHeaderFilename.setToolTipText("Choose a file");
		this.getWordFileHeaderFilename.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				getFile(wordFileHeaderFilename);
			}
		});

		this.getWordFileFooterFilename.setFont(this.getWordFileFooterFilename.getFont().deriveFont(Params.applicationFontSizeSmall));
		this.getWordFileFooterFilename.setPreferredSize(new Dimension(60,20));
		this.getWordFileFooterFilename.setToolTipText("Choose a file");
		this.getWordFileFooterFilename.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				getFile(wordFileFooterFilename);
			}
		});

		this.getEmailAttachmentSourceDirectory.setFont(this.getEmailAttachmentSourceDirectory.getFont().deriveFont(Params.applicationFontSizeSmall));
		this.getEmailAttachmentSourceDirectory.setPreferredSize(new Dimension(60,20));
		this.getEmailAttachmentSourceDirectory.setToolTipText("Choose a directory");
		this.getEmailAttachmentSourceDirectory.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				getFolder(emailAttachmentSourceDirectory);
			}
		});

		// Each row puts a text field, a two-space label as a gap, and its Browse button in a
		// left-aligned flow.
		javax.swing.JPanel proposalTemplateFolderPanel = new javax.swing.JPanel();
		proposalTemplateFolderPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		proposalTemplateFolderPanel.add(this.proposalTemplateFolder);
		proposalTemplateFolderPanel.add(new JLabel("  "));
		proposalTemplateFolderPanel.add(this.getProposalTemplateFolder);

		javax.swing.JPanel biographyDirectoryPanel = new javax.swing.JPanel();
		biographyDirectoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		biographyDirectoryPanel.add(this.biographyDirectory);
		biographyDirectoryPanel.add(new JLabel("  "));
		biographyDirectoryPanel.add(this.getBiographyDirectory);

		javax.swing.JPanel riderDirectoryPanel = new javax.swing.JPanel();
		riderDirectoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		riderDirectoryPanel.add(this.riderDirectory);
		riderDirectoryPanel.add(new JLabel("  "));
		riderDirectoryPanel.add(this.getRiderDirectory);

		javax.swing.JPanel repertoireDirectoryPanel = new javax.swing.JPanel();
		repertoireDirectoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		repertoireDirectoryPanel.add(this.repertoireDirectory);
		repertoireDirectoryPanel.add(new JLabel("  "));
		repertoireDirectoryPanel.add(this.getRepertoireDirectory);

		javax.swing.JPanel functionRoomPhotoDirectoryPanel = new javax.swing.JPanel();
		functionRoomPhotoDirectoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		functionRoomPhotoDirectoryPanel.add(this.functionRoomPhotoDirectory);
		functionRoomPhotoDirectoryPanel.add(new JLabel("  "));
		functionRoomPhotoDirectoryPanel.add(this.getFunctionRoomPhotoDirectory);

		javax.swing.JPanel relatedFilesDirectoryPanel = new javax.swing.JPanel();
		relatedFilesDirectoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		relatedFilesDirectoryPanel.add(this.relatedFilesDirectory);
		relatedFilesDirectoryPanel.add(new JLabel("  "));
		relatedFilesDirectoryPanel.add(this.getRelatedFilesDirectory);

		javax.swing.JPanel wordFileHeaderFilenamePanel = new javax.swing.JPanel();
		wordFileHeaderFilenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		wordFileHeaderFilenamePanel.add(this.wordFileHeaderFilename);
		wordFileHeaderFilenamePanel.add(new JLabel("  "));
		wordFileHeaderFilenamePanel.add(this.getWordFileHeaderFilename);

		javax.swing.JPanel wordFileFooterFilenamePanel = new javax.swing.JPanel();
		wordFileFooterFilenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		wordFileFooterFilenamePanel.add(this.wordFileFooterFilename);
		wordFileFooterFilenamePanel.add(new JLabel("  "));
		wordFileFooterFilenamePanel.add(this.getWordFileFooterFilename);

		javax.swing.JPanel emailAttachmentSourceDirectoryPanel = new javax.swing.JPanel();
		emailAttachmentSourceDirectoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		emailAttachmentSourceDirectoryPanel.add(this.emailAttachmentSourceDirectory);
		emailAttachmentSourceDirectoryPanel.add(new JLabel("  "));
		emailAttachmentSourceDirectoryPanel.add(this.getEmailAttachmentSourceDirectory);

		javax.swing.JPanel labelsPanel = new javax.swing.JPanel();
		// GridLayout(9,0) fixes nine rows and lets the column count follow; the labels must be
		// added in the same order as the field panels below, or labels and fields would no longer
		// pair up by row.
		labelsPanel.setLayout(new GridLayout(9,0,0,7));
		labelsPanel.add(new JLabel("Proposal template folder: "));
		labelsPanel.add(new JLabel("Supplier biography folder: "));
		labelsPanel.add(new JLabel("Supplier rider folder: "));
		labelsPanel.add(new JLabel("Supplier repertoire folder: "));
		labelsPanel.add(new JLabel("Function room photo folder: "));
		labelsPanel.add(new JLabel("Event related files folder: "));
		labelsPanel.add(new JLabel("Word file header filename: "));
		labelsPanel.add(new JLabel("Word file footer filename: "));
		labelsPanel.add(new JLabel("Email attachment source folder: "));

		javax.swing.JPanel fieldsPanel = new javax.swing.JPanel();
		// The 3 pixel row gap here differs from the 7 pixel gap of the label grid, since each
		// label and each field row differ in height.
		fieldsPanel.setLayout(new GridLayout(9,0,0,3));
		fieldsPanel.add(proposalTemplateFolderPanel);
		fieldsPanel.add(biographyDirectoryPanel);
		fieldsPanel.add(riderDirectoryPanel);
		fieldsPanel.add(repertoireDirectoryPanel);
		fieldsPanel.add(functionRoomPhotoDirectoryPanel);
		fieldsPanel.add(relatedFilesDirectoryPanel);
		fieldsPanel.add(wordFileHeaderFilenamePanel);
		fieldsPanel.add(wordFileFooterFilenamePanel);
		fieldsPanel.add(emailAttachmentSourceDirectoryPanel);

		javax.swing.JPanel detailPanel = new javax.swing.JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		detailPanel.add(labelsPanel);
		detailPanel.add(fieldsPanel);
		detailPanel.setBorder(new EmptyBorder(5, 0, 0, 10));

		javax.swing.JPanel controlPanel = new javax.swing.JPanel();
		controlPanel.setLayout(new BorderLayout());
		// Placing Okay at NORTH of a BorderLayout keeps it at the top of the right-hand column and
		// stops it stretching to the form's full height.
		controlPanel.add(this.okay,BorderLayout.NORTH);

		javax.swing.JPanel parameterDetailsPanel = new javax.swing.JPanel();
		parameterDetailsPanel.setLayout(new BorderLayout());
		parameterDetailsPanel.add(detailPanel,BorderLayout.NORTH);

		javax.swing.JPanel parametersPanel = new javax.swing.JPanel();
		parametersPanel.setLayout(new BorderLayout());
		parametersPanel.add(parameterDetailsPanel,BorderLayout.CENTER);
		parametersPanel.add(controlPanel,BorderLayout.EAST);
		parametersPanel.setBorder(new EmptyBorder(10, 10, 20, 10));

		return parametersPanel;
	}

	/**
	 * Opens a directory chooser that starts at the field's current folder when that folder exists,
	 * otherwise at the working directory, and writes the chosen path back into the field.
	 */
	private void getFolder(TextField folder)
	{
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A Directory");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setMultiSelectionEnabled(false);

		// if a filename has been entered then use it if it's valid
		if(! folder.getText().equals(""))
		{
			String filename = folder.getText();
			// Stored text is relative to Params.oneDriveRoot when that is set. With a root of
			// /data and the text Templates, the chooser opens /data/Templates; an absolute path in
			// the field would get the root added in front and so fall back to the working
			// directory if that combined path does not exist.
			if(Params.oneDriveRoot != null && ! Params.oneDriveRoot.equals(""))
			{
				filename = Params.oneDriveRoot + File.separator + folder.getText();
			}
			File f = new File(filename);
			if(f.exists())
			{
				// Only an existing path is used, so a mistyped or stale value does not leave the
				// chooser somewhere that is not there.
				fc.setCurrentDirectory(f);
			}
			else
			{
				// set the directory to where the program was run from
				fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
			}
		}
		else
		{
			// set the directory to where the program was run from
			fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		}
		// Any result other than APPROVE_OPTION, such as cancelling the chooser, leaves the field
		// unchanged.
		int result = fc.showDialog(Params.frame,"Ok");
		if(result == JFileChooser.APPROVE_OPTION)
		{
			String filename = fc.getSelectedFile().getPath();
			if(Params.oneDriveRoot != null && ! Params.oneDriveRoot.equals(""))
			{
				// Strips the root and its separator so the stored path is relative: with the root
				// /data, choosing /data/Templates/2026 stores Templates/2026, while a path outside
				// the root is kept whole.
				String removeChars = Params.oneDriveRoot + File.separator;
				if(filename.startsWith(removeChars))
					filename = filename.substring(removeChars.length());
			}
			folder.setText(filename);
		}
	}

	/**
	 * Works like getFolder but for files only, with the same root handling when opening and after
	 * choosing.
	 */
	private void getFile(TextField file)
	{
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A File");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);

		// if a filename has been entered then use it if it's valid
		if(! file.getText().equals(""))
		{
			String filename = file.getText();
			if(Params.oneDriveRoot != null && ! Params.oneDriveRoot.equals(""))
			{
				filename = Params.oneDriveRoot + File.separator + file.getText();
			}
			File f = new File(filename);
			if(f.exists())
			{
				// setSelectedFile, unlike setCurrentDirectory, opens the chooser in the file's
				// folder with that file already selected.
				fc.setSelectedFile(f);
			}
			else
			{
				// set the directory to where the program was run from
				fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
			}
		}
		else
		{
			// set the directory to where the program was run from
			fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		}
		int result = fc.showDialog(Params.frame,"Ok");
		if(result == JFileChooser.APPROVE_OPTION)
		{
			String filename = fc.getSelectedFile().getPath();
			if(Params.oneDriveRoot != null && ! Params.oneDriveRoot.equals(""))
			{
				String removeChars = Params.oneDriveRoot + File.separator;
				if(filename.startsWith(removeChars))
					filename = filename.substring(removeChars.length());
			}
			file.setText(filename);
		}
	}

	/**
	 * The dialog is disposed only after save() succeeds; on failure the error is shown and the
	 * dialog stays open with the user's edits intact.
	 */
	private void okayAction()
	{
		try
		{
			save();
			this.parametersDialog.dispose();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Planned2Perfection - Parameters",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Answering No, or finding nothing changed, does nothing here; whether the window then closes
	 * depends on the dialog's own close handling. Answering Yes saves and disposes through
	 * okayAction.
	 */
	private void cancelAction() throws Exception
	{
		if(modified())
		{
			int option = JOptionPane.showConfirmDialog(Params.frame,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			if(option == JOptionPane.YES_OPTION)
			{
				okayAction();
			}
		}
	}

	/**
	 * A failed load is reported but does not stop construction, so the dialog still opens, with
	 * any fields not yet filled left blank.
	 */
	private void init()
	{
		try
		{
			find();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Planned2Perfection - Parameters",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Loads the single row with ID 1 into the nine fields; when no such row exists the fields keep
	 * their empty starting text.
	 */
	private void find() throws Exception
	{
		String query =  " select ProposalTemplateFolder, "
					  + "        BiographyDirectory, "
					  + "        RiderDirectory, "
					  + "        RepertoireDirectory, "
					  + "        FunctionRoomPhotoDirectory, "
					  + "        RelatedFilesDirectory, "
					  + "        WordFileHeaderFilename, "
					  + "        WordFileFooterFilename, "
					  + "        EmailAttachmentSourceDirectory"
					  + " from	 tblParameters "
					  + " where	 ID = 1";

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if(resultSet.next())
			{
				this.proposalTemplateFolder.setText(resultSet.getString(1));
				this.biographyDirectory.setText(resultSet.getString(2));
				this.riderDirectory.setText(resultSet.getString(3));
				this.repertoireDirectory.setText(resultSet.getString(4));
				this.functionRoomPhotoDirectory.setText(resultSet.getString(5));
				this.relatedFilesDirectory.setText(resultSet.getString(6));
				this.wordFileHeaderFilename.setText(resultSet.getString(7));
				this.wordFileFooterFilename.setText(resultSet.getString(8));
				this.emailAttachmentSourceDirectory.setText(resultSet.getString(9));
				// Each loaded value that is not empty is trimmed, so padding stored with a value
				// never shows in the field.
				if(! this.proposalTemplateFolder.getText().equals("")) this.proposalTemplateFolder.setText(this.proposalTemplateFolder.getText().trim());
				if(! this.biographyDirectory.getText().equals("")) this.biographyDirectory.setText(this.biographyDirectory.getText().trim());
				if(! this.riderDirectory.getText().equals("")) this.riderDirectory.setText(this.riderDirectory.getText().trim());
				if(! this.repertoireDirectory.getText().equals("")) this.repertoireDirectory.setText(this.repertoireDirectory.getText().trim());
				if(! this.functionRoomPhotoDirectory.getText().equals("")) this.functionRoomPhotoDirectory.setText(this.functionRoomPhotoDirectory.getText().trim());
				if(! this.relatedFilesDirectory.getText().equals("")) this.relatedFilesDirectory.setText(this.relatedFilesDirectory.getText().trim());
				if(! this.wordFileHeaderFilename.getText().equals("")) this.wordFileHeaderFilename.setText(this.wordFileHeaderFilename.getText().trim());
				if(! this.wordFileFooterFilename.getText().equals("")) this.wordFileFooterFilename.setText(this.wordFileFooterFilename.getText().trim());
				if(! this.emailAttachmentSourceDirectory.getText().equals("")) this.emailAttachmentSourceDirectory.setText(this.emailAttachmentSourceDirectory.getText().trim());
			}
			resultSet.close();
		}
		catch(SQLException ex)
		{
			// Every SQLException is turned into a plain Exception whose message also carries the
			// SQL state and the vendor error code, which is the text the error dialogs then show.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * Writes all nine fields to the row with ID 1 in one statement, updating it when it exists and
	 * inserting it otherwise, then commits.
	 */
	private void save() throws Exception
	{
		boolean exists = false;
		// The query only tests for the row's existence; the selected constant is never read.
		String query = " select 0 from	tblParameters where	ID = 1";
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if(resultSet.next())
			{
				exists = true;
			}
			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch(Exception ex)
		{
			throw ex;
		}

		// Each value starts as null and stays null for an empty field. Joined into the statement,
		// that gives the literal SQL keyword null, so an empty rider field produces RiderDirectory
		// = null and clears the column.
		String proposalTemplateFolder = null;
		String biographyDirectory = null;
		String riderDirectory = null;
		String repertoireDirectory = null;
		String functionRoomPhotoDirectory = null;
		String relatedFilesDirectory = null;
		String wordFileHeaderFilename = null;
		String wordFileFooterFilename = null;
		String emailAttachmentSourceDirectory = null;

		if(! this.proposalTemplateFolder.getText().equals(""))
			proposalTemplateFolder = "'" + StringManager.SQLStringFormat(this.proposalTemplateFolder.getText()) + "'";
		if(! this.biographyDirectory.getText().equals(""))
			biographyDirectory = "'" + StringManager.SQLStringFormat(this.biographyDirectory.getText()) + "'";
		if(! this.riderDirectory.getText().equals(""))
			riderDirectory = "'" + StringManager.SQLStringFormat(this.riderDirectory.getText()) + "'";
		if(! this.repertoireDirectory.getText().equals(""))
			repertoireDirectory = "'" + StringManager.SQLStringFormat(this.repertoireDirectory.getText()) + "'";
		if(! this.functionRoomPhotoDirectory.getText().equals(""))
			functionRoomPhotoDirectory = "'" + StringManager.SQLStringFormat(this.functionRoomPhotoDirectory.getText()) + "'";
		if(! this.relatedFilesDirectory.getText().equals(""))
			relatedFilesDirectory = "'" + StringManager.SQLStringFormat(this.relatedFilesDirectory.getText()) + "'";
		if(! this.wordFileHeaderFilename.getText().equals(""))
			wordFileHeaderFilename = "'" + StringManager.SQLStringFormat(this.wordFileHeaderFilename.getText()) + "'";
		if(! this.wordFileFooterFilename.getText().equals(""))
			wordFileFooterFilename = "'" + StringManager.SQLStringFormat(this.wordFileFooterFilename.getText()) + "'";
		if(! this.emailAttachmentSourceDirectory.getText().equals(""))
			emailAttachmentSourceDirectory = "'" + StringManager.SQLStringFormat(this.emailAttachmentSourceDirectory.getText()) + "'";

		String saveStatement = "";
		// Choosing update or insert from the check above keeps a single row with ID 1, so find and
		// modified always read the one row this method writes.
		if(exists)
		{
			saveStatement =   " update	tblParameters "
							+ " set	    ProposalTemplateFolder = " + proposalTemplateFolder + ", "
							+ "         BiographyDirectory = " + biographyDirectory + ", "
							+ "         RiderDirectory = " + riderDirectory + ", "
							+ "         RepertoireDirectory = " + repertoireDirectory + ", "
							+ "         FunctionRoomPhotoDirectory = " + functionRoomPhotoDirectory + ", "
							+ "         RelatedFilesDirectory = " + relatedFilesDirectory + ", "
							+ "         WordFileHeaderFilename = " + wordFileHeaderFilename + ", "
							+ "         WordFileFooterFilename = " + wordFileFooterFilename + ", "
							+ "         EmailAttachmentSourceDirectory = " + emailAttachmentSourceDirectory
							+ " where  ID = 1";
		}
		else
		{
			// The insert fixes ID at 1, the same key the update, find and modified all use.
			saveStatement =   " insert into tblParameters"
							+ "	(ID, "
							+ "   ProposalTemplateFolder, "
							+ "   BiographyDirectory, "
							+ "   RiderDirectory, "
							+ "   RepertoireDirectory, "
							+ "   FunctionRoomPhotoDirectory, "
							+ "   RelatedFilesDirectory, "
							+ "   WordFileHeaderFilename, "
							+ "   WordFileFooterFilename, "
							+ "   EmailAttachmentSourceDirectory)"
							+ " values "
							+ " (1,"
							+ proposalTemplateFolder + ","
							+ biographyDirectory + ","
							+ riderDirectory + ","
							+ repertoireDirectory + ","
							+ functionRoomPhotoDirectory + ","
							+ relatedFilesDirectory + ","
							+ wordFileHeaderFilename + ","
							+ wordFileFooterFilename + ","
							+ emailAttachmentSourceDirectory + ")";
		}

		try
		{
			DatabaseManager.executeUpdate("db_statement", saveStatement);
			// The write is committed on the db connection straight away, so modified() reads the
			// saved values back when the dialog then closes.
			DatabaseManager.commit("db");
		}
		catch(SQLException ex)
		{
			try
			{
				// Failures while rolling back are swallowed so that the error from the write
				// itself is the one reported.
				DatabaseManager.rollback("db");
			}
			catch(Exception ex_ignore)
			{}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch(Exception ex)
		{
			try
			{
				DatabaseManager.rollback("db");
			}
			catch(Exception ex_ignore)
			{}
			throw ex;
		}

		// re-initialise user specific file paths
		try
		{
			// This runs only after a successful commit, so Params reloads the values just saved;
			// its SQLException is wrapped the same way as the others.
			Params.setUserFilepaths();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		return;
	}

	/**
	 * Reports whether any of the nine fields differs from the stored row; all nine are compared
	 * and any single difference makes the result true.
	 */
	private boolean modified() throws Exception
	{
		boolean modifiedFlag = false;

		// Starting from empty strings means a missing row compares as all blank, so nothing typed
		// and no row at all does not count as a change.
		String proposalTemplateFolder = "";
		String biographyDirectory = "";
		String riderDirectory = "";
		String repertoireDirectory = "";
		String functionRoomPhotoDirectory = "";
		String relatedFilesDirectory = "";
		String wordFileHeaderFilename = "";
		String wordFileFooterFilename = "";
		String emailAttachmentSourceDirectory = "";

		String query =  " select ProposalTemplateFolder, "
					  + "        BiographyDirectory, "
					  + "        RiderDirectory, "
					  + "        RepertoireDirectory, "
					  + "        FunctionRoomPhotoDirectory, "
					  + "        RelatedFilesDirectory, "
					  + "        WordFileHeaderFilename, "
					  + "        WordFileFooterFilename, "
					  + "        EmailAttachmentSourceDirectory"
					  + " from	 tblParameters "
					  + " where	 ID = 1";

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if(resultSet.next())
			{
				// getString returns null for an SQL NULL column, which the lines below turn into
				// an empty string so that it matches an empty field.
				proposalTemplateFolder = resultSet.getString(1);
				biographyDirectory = resultSet.getString(2);
				riderDirectory = resultSet.getString(3);
				repertoireDirectory = resultSet.getString(4);
				functionRoomPhotoDirectory = resultSet.getString(5);
				relatedFilesDirectory = resultSet.getString(6);
				wordFileHeaderFilename = resultSet.getString(7);
				wordFileFooterFilename = resultSet.getString(8);
				emailAttachmentSourceDirectory = resultSet.getString(9);
				// The stored values and the field text are both compared trimmed, so leading or
				// trailing spaces alone do not count as a change.
				if(proposalTemplateFolder != null) proposalTemplateFolder = proposalTemplateFolder.trim(); else proposalTemplateFolder = "";
				if(biographyDirectory != null) biographyDirectory = biographyDirectory.trim(); else biographyDirectory = "";
				if(riderDirectory != null) riderDirectory = riderDirectory.trim(); else riderDirectory = "";
				if(repertoireDirectory != null) repertoireDirectory = repertoireDirectory.trim(); else repertoireDirectory = "";
				if(functionRoomPhotoDirectory != null) functionRoomPhotoDirectory = functionRoomPhotoDirectory.trim(); else functionRoomPhotoDirectory = "";
				if(relatedFilesDirectory != null) relatedFilesDirectory = relatedFilesDirectory.trim(); else relatedFilesDirectory = "";
				if(wordFileHeaderFilename != null) wordFileHeaderFilename = wordFileHeaderFilename.trim(); else wordFileHeaderFilename = "";
				if(wordFileFooterFilename != null) wordFileFooterFilename = wordFileFooterFilename.trim(); else wordFileFooterFilename = "";
				if(emailAttachmentSourceDirectory != null) emailAttachmentSourceDirectory = emailAttachmentSourceDirectory.trim(); else emailAttachmentSourceDirectory = "";
			}
			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch(Exception ex)
		{
			throw ex;
		}

		// Field text is trimmed before comparing: a stored Templates and a field holding Templates
		// with a trailing space count as equal, while a stored NULL and an empty field also match.
		if(! proposalTemplateFolder.equals(this.proposalTemplateFolder.getText().trim())) modifiedFlag = true;
		if(! biographyDirectory.equals(this.biographyDirectory.getText().trim())) modifiedFlag = true;
		if(! riderDirectory.equals(this.riderDirectory.getText().trim())) modifiedFlag = true;
		if(! repertoireDirectory.equals(this.repertoireDirectory.getText().trim())) modifiedFlag = true;
		if(! functionRoomPhotoDirectory.equals(this.functionRoomPhotoDirectory.getText().trim())) modifiedFlag = true;
		if(! relatedFilesDirectory.equals(this.relatedFilesDirectory.getText().trim())) modifiedFlag = true;
		if(! wordFileHeaderFilename.equals(this.wordFileHeaderFilename.getText().trim())) modifiedFlag = true;
		if(! wordFileFooterFilename.equals(this.wordFileFooterFilename.getText().trim())) modifiedFlag = true;
		if(! emailAttachmentSourceDirectory.equals(this.emailAttachmentSourceDirectory.getText().trim())) modifiedFlag = true;

		return modifiedFlag;
	}
}
