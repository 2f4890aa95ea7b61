/*
 * Shows a modal dialog where the user picks an import file (the chooser offers a ZipFileFilter),
 * then starts, tracks and stops a database import with a progress bar and a status label. The
 * constructor builds the widgets, resets the bar and then shows the dialog. Because the dialog is
 * modal, the constructor does not return until the dialog is disposed. Start hands this dialog and
 * the chosen file to a new ImportDatabase, which reports back through setProgress,
 * setProgressLabel and the completion, abort and exception callbacks. Closing the window or
 * pressing Stop calls cancel on that ImportDatabase once one exists.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.ZipFileFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class ImportDatabaseDialog
{
	private EscapeDialog importDialog;
	private TextField importFilename = new TextField(30);
	private JButton getFilename = new JButton(Images.moreIcon);
	private JButton startImport, cancelImport;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Stays null until Start is pressed, which is why the window listeners check for null before
	 * cancelling.
	 */
	private ImportDatabase importDatabase = null;

	/**
	 * createDialog must run before init because the progress bar is only built inside setupPanel.
	 * setVisible comes last because it blocks on a modal dialog.
	 */
	ImportDatabaseDialog()
	{
		createDialog();
		init();
		importDialog.setVisible(true);
	}

	private void createDialog()
	{
		importDialog = new EscapeDialog(Params.frame, "Planned2Perfection - Import Database", true);
		importDialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				importFilename.requestFocus();
			}

			public void windowClosing(WindowEvent e)
			{
				if(importDatabase != null)
					importDatabase.cancel();
			}

			// Every dispose (after completion, abort or an error) fires this event, so cancel is
			// reached on those paths too, not only when the user closes the window.
			public void windowClosed(WindowEvent e)
			{
				if(importDatabase != null)
					importDatabase.cancel();
			}
		});

		importDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0,0));
		importDialog.getContentPane().add(setupPanel());
		importDialog.pack();

		// Only the location comes from these clamped sizes; the dialog itself is never resized.
		// For example, a 900-pixel-high dialog on an 800-pixel screen is treated as 400 high,
		// which puts its top at (800-400)/2 = 200.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = importDialog.getSize();
		if(dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height/2;
		if(dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		importDialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);
	}

	private JPanel setupPanel()
	{
		getFilename.setPreferredSize(new Dimension(25,22));
		getFilename.setToolTipText("Select an import file");
		getFilename.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				chooseFilename();
			}
		});

		startImport = new JButton("Start");
		startImport.setPreferredSize(new Dimension(75,25));
		startImport.setToolTipText("Import the database");
		startImport.setMnemonic('A');
		startImport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				startProcess();
			}
		});

		cancelImport = new JButton("Stop");
		cancelImport.setPreferredSize(new Dimension(75,25));
		cancelImport.setToolTipText("Cancel the database import");
		cancelImport.setMnemonic('O');
		cancelImport.setEnabled(false);
		cancelImport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stopProcess();
			}
		});

		// Orientation 0 is horizontal, and the range runs from 0 to 100 so the bar value can be a
		// whole percentage.
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new Dimension(420, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		JPanel filePanel = new JPanel();
		filePanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		filePanel.add(new JLabel("Filename:"));
		filePanel.add(importFilename);
		filePanel.add(getFilename);
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
		progressPanel.add(progressBar);
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		labelPanel.add(progressLabel);

		Box panelBox = Box.createHorizontalBox();
		Box buttonBox = Box.createVerticalBox();
		Box detailBox = Box.createVerticalBox();
		Box fileBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		fileBox.add(filePanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(fileBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		buttonBox.add(Box.createVerticalStrut(3));
		buttonBox.add(startImport);
		buttonBox.add(Box.createVerticalStrut(12));
		buttonBox.add(cancelImport);
		buttonBox.add(Box.createVerticalStrut(20));

		panelBox.add(detailBox);
		panelBox.add(Box.createHorizontalStrut(10));
		panelBox.add(buttonBox);

		JPanel detailPanel = new JPanel();
		detailPanel.add(panelBox);

		return detailPanel;
	}

	private void chooseFilename()
	{
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Enter An Import File");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		fc.addChoosableFileFilter(new ZipFileFilter());

		// The field text is replaced only on approval; cancelling the chooser keeps whatever was
		// typed before.
		if(fc.showDialog(importDialog, "Ok") == JFileChooser.APPROVE_OPTION)
		{
			importFilename.setText(fc.getSelectedFile().getPath());
		}
	}

	private void init()
	{
		progressBar.setValue(0);
	}

	private void startProcess()
	{
		// Only an empty field is rejected here. Blank or nonexistent paths are passed on to
		// ImportDatabase as they are.
		if(importFilename.getText().equals(""))
		{
			JOptionPane.showMessageDialog(Params.frame, "Enter an import filename", "Planned2Perfection - Import Database", JOptionPane.ERROR_MESSAGE);
			importFilename.requestFocus();
			return;
		}

		File importFile = new File(importFilename.getText());

		// Disabling Start stops a second press from replacing importDatabase while an import is
		// running. Enabling Stop is what makes stopProcess reachable.
		startImport.setEnabled(false);
		cancelImport.setEnabled(true);
		importDatabase = new ImportDatabase(this, importFile);
		importDatabase.start();
	}

	private void stopProcess()
	{
		// No null check is needed, since the Stop button is only enabled after startProcess has
		// assigned importDatabase.
		importDatabase.cancel();
	}

	public void setProgressLabel(String text)
	{
		progressLabel.setText(text);
	}

	public void setProgress(Long itemCountParam, Long numberOfItemsParam)
	{
		long itemCount = itemCountParam.longValue();
		long numberOfItems = numberOfItemsParam.longValue();
		// The ratio is scaled and then rounded: 37 of 150 gives 24.67, which rounds to 25 and
		// shows as "25%". When both counts are zero the ratio is NaN, and Math.round gives 0. A
		// null argument fails on unboxing.
		Double progressPct = new Double(Math.round(((double)itemCount/numberOfItems)*100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
	}

	/**
	 * The message is queued on the event thread, so the dialog is disposed before the message box
	 * appears.
	 */
	public void processAborted()
	{
		importDatabaseMessage("Process aborted", "Planned2Perfection - Import Database");
		importDialog.dispose();
	}
	
	public void processCompleted()
	{
		importDatabaseMessage("The database has been imported", "Planned2Perfection - Import Database");
		importDialog.dispose();
	}

	/**
	 * Both steps run on the event thread. The modal error box is dismissed before the dialog is
	 * disposed, unlike the order used for aborts and completions.
	 */
	public void importDatabaseException(final String exceptionMessage, final String exceptionTitle)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				importDialog.dispose();
			}
		});
	}
	
	/**
	 * Using invokeLater lets callers on any thread use this method. The main frame is the parent,
	 * so the message still shows after the import dialog has been disposed.
	 */
	public void importDatabaseMessage(final String messageText, final String messageTitle)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}
}
