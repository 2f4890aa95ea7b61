/*
 * Shows a dialog that collects an export filename, then starts an ExportDatabase thread with this
 * object as its parent. That thread finds setProgressLabel, setProgress, processAborted,
 * processCompleted and exportDatabaseException by name through reflection, so their names, public
 * access and parameter types (String; Long, Long; none; String, String) must stay as they are.
 * Start disables itself and enables Stop; Stop or closing the window calls cancel, which only
 * clears a flag that the thread checks between records. Each ending (completion, abort or error)
 * disposes the dialog.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;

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

class ExportDatabaseDialog {

    private EscapeDialog exportDialog;
    private TextField exportFilename = new TextField(30);
    private JButton getExportFilename = new JButton(Images.moreIcon);
    private JButton startExport;
    private JButton cancelExport;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    /**
     * Stays null until startProcess runs, so the window listeners test it; stopProcess does not,
     * because the Stop button is only enabled after this is assigned.
     */
    private ExportDatabase exportDatabase = null;
    /**
     * Kept as a field so processCompleted can pass the finished zip file on once the thread
     * reports success.
     */
    private File compressedExportFile;

    /**
     * The order matters: createDialog builds the text field and progress bar that init then fills,
     * and the dialog is shown only after both have run.
     */
    ExportDatabaseDialog() {
        createDialog();
        init();
        exportDialog.setVisible(true);
    }

    private void createDialog() {
        exportDialog = new EscapeDialog(Params.frame, "Planned2Perfection - Export Database", true);

        exportDialog.addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {
                exportFilename.requestFocus();
            }

            // Cancelling from both closing and closed is harmless twice over, since cancel just
            // sets the thread's keepRunning flag to false.
            public void windowClosing(WindowEvent e) {
                if (exportDatabase != null) {
                    exportDatabase.cancel();
                }
            }

            public void windowClosed(WindowEvent e) {
                if (exportDatabase != null) {
                    exportDatabase.cancel();
                }
            }
        });

        exportDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        exportDialog.getContentPane().add(setupPanel());

        exportDialog.pack();

        // Get the screen size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Calulate the frame size
        Dimension dialogSize = exportDialog.getSize();
        // These adjusted sizes are used only to centre the dialog. For example, a 900-pixel-tall
        // dialog on a 768-pixel screen is treated as 384 tall, giving a top edge of (768 - 384) /
        // 2 = 192.
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }

        // Set the location of the frame
        exportDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    }

    /**
     * Create the program interface
     * @return the program interface
     */
    private JPanel setupPanel() {
        getExportFilename.setPreferredSize(new Dimension(25, 22));
        getExportFilename.setToolTipText("Select an export file");
        getExportFilename.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                chooseFilename(exportFilename);
            }
        });

        startExport = new JButton("Start");
        startExport.setPreferredSize(new Dimension(75, 25));
        startExport.setToolTipText("Export the database");
        startExport.setMnemonic('A');
        startExport.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                startProcess();
            }
        });

        cancelExport = new JButton("Stop");
        cancelExport.setPreferredSize(new Dimension(75, 25));
        cancelExport.setToolTipText("Cancel the export of the database");
        cancelExport.setMnemonic('O');
        cancelExport.setEnabled(false);
        cancelExport.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                stopProcess();
            }
        });

        // The arguments are orientation 0 (horizontal), minimum 0 and maximum 100, which matches
        // the whole percentages that setProgress computes.
        progressBar = new JProgressBar(0, 0, 100);
        progressBar.setPreferredSize(new Dimension(422, 25));
        progressBar.setStringPainted(true);

        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        // Setup the export file panel
        JPanel exportFilePanel = new JPanel();
        exportFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        exportFilePanel.add(new JLabel("Filename: "));
        exportFilePanel.add(exportFilename);
        exportFilePanel.add(getExportFilename);

        // Setup the progress bar panel
        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);

        // Setup the label panel
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);

        // Setup the main export panel
        Box panelBox = Box.createHorizontalBox();
        Box buttonBox = Box.createVerticalBox();
        Box detailBox = Box.createVerticalBox();
        Box exportFileBox = Box.createHorizontalBox();
        Box progressBox = Box.createHorizontalBox();
        Box labelBox = Box.createHorizontalBox();

        exportFileBox.add(exportFilePanel);
        progressBox.add(progressPanel);
        labelBox.add(labelPanel);

        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(exportFileBox);
        detailBox.add(Box.createVerticalStrut(5));
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelBox);

        buttonBox.add(startExport);
        buttonBox.add(Box.createVerticalStrut(11));
        buttonBox.add(cancelExport);

        panelBox.add(detailBox);
        panelBox.add(Box.createHorizontalStrut(10));
        panelBox.add(buttonBox);

        JPanel detailPanel = new JPanel();
        detailPanel.add(panelBox);

        return detailPanel;
    }

    /**
     * Choose an export filename
     *
     * @param fileName the export filename
     */
    private void chooseFilename(TextField fileName) {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Enter An Export File");
        fc.setApproveButtonMnemonic('O');
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        // The chooser opens in the working directory, the same place init suggests for the default
        // file.
        fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        if (fc.showDialog(exportDialog, "Ok") == JFileChooser.APPROVE_OPTION) {
            fileName.setText(fc.getSelectedFile().getPath());
        }
    }

    /**
     * <P>Initialise the exportation program</P>
     */
    private void init() {
        // Clears the bar and proposes DatabaseExport.xml in the working directory, so Start can be
        // pressed without browsing.
        progressBar.setValue(0);

        // Suggest an export filename
        File exportFile = new File(System.getProperty("user.dir"), "DatabaseExport.xml");
        exportFilename.setText(exportFile.getPath());
    }

    /**
     * <P>Start the exportation process</P>
     */
    private void startProcess() {
        // Check if an export file was selected
        if (exportFilename.getText().equals("")) {
            // Only an exactly empty field is rejected; a field holding spaces passes this check.
            JOptionPane.showMessageDialog(Params.frame,
                    "Enter an export filename",
                    "Planned2Perfection - Export Database",
                    JOptionPane.ERROR_MESSAGE);
            exportFilename.requestFocus();
            return;
        }

        // Get the export file extension
        File f = new File(exportFilename.getText());
        String extension = FileManager.getFileExtension(f);
        File exportFile;
        // The export file always ends up with an xml extension. "backup" becomes "backup.xml",
        // "backup.xml" is kept as typed, and any other extension is replaced through
        // FileManager.changeFileExtension.
        if (extension != null && !extension.equals("")) {
            if (!extension.equalsIgnoreCase("xml")) {
                exportFile = FileManager.changeFileExtension(f, "xml");
            }
            // Set the export filename
            else {
                exportFile = new File(exportFilename.getText());
            }
        }
        // Set the export filename
        else {
            exportFile = new File(exportFilename.getText() + ".xml");
        }

        // Create the compressed export file
        int i = exportFile.getPath().lastIndexOf('.');
        // The zip name is the export path with everything after its last dot replaced, so
        // ".../backup.xml" gives ".../backup.zip".
        String compressedFilename = exportFile.getPath().substring(0, i) + ".zip";
        compressedExportFile = new File(compressedFilename);

        // Prevents a second thread from being started while one is running.
        startExport.setEnabled(false);
        cancelExport.setEnabled(true);

        // The three-argument constructor turns compression on, so the thread zips the XML file
        // into compressedExportFile and then deletes the XML file.
        exportDatabase = new ExportDatabase(this, exportFile, compressedExportFile);
        exportDatabase.start();
    }

    /**
     * <P>Cancel the exportation process</P>
     */
    private void stopProcess() {
        exportDatabase.cancel();
    }

    /**
     * Set the progress of the exportation process
     *
     * @param text the current task
     */
    public void setProgressLabel(String text) {
        // Called directly from the export thread, not through the event queue.
        progressLabel.setText(text);
    }

    /**
     * Set the progress of the exportation process
     *
     * @param itemCountParam    Current progress
     * @param numberOfItemsParam   Total number of records to export
     */
    public void setProgress(Long itemCountParam, Long numberOfItemsParam) {
        // Unboxes the Long values the export thread sends; numberOfItems is that table's row
        // count, taken from a count query.
        long itemCount = itemCountParam;
        long numberOfItems = numberOfItemsParam;

        // The result is rounded to a whole percentage. For example, 37 of 150 records gives 37 /
        // 150 * 100 = 24.67, which rounds to 25 and shows as "25%". The count restarts for each
        // table, so the bar refills once per table.
        Double progressPct = new Double(Math.round(((double) itemCount / numberOfItems) * 100));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");
    }

    /**
     * Process aborted
     */
    public void processAborted() {
        // The message is queued on the event thread, so the dialog is disposed before the
        // information box appears.
        exportDatabaseMessage("Process aborted", "Planned2Perfection - Export Database");
        exportDialog.dispose();
    }

    /**
     * Process completed
     */
    public void processCompleted() {

        // Only runs when the thread was not aborted and raised no error; the zip file is handed to
        // ExportedFileList for display.
        exportDialog.dispose();

        // Display the exported filename
        new ExportedFileList(Params.frame, compressedExportFile);
    }

    /**
     * Process an exception
     *
     * @param exceptionMessage  exception message
     * @param exceptionTitle  exception title
     */
    public void exportDatabaseException(final String exceptionMessage,
            final String exceptionTitle) {

        // This is called from the export thread, so the error box and dispose are queued to run in
        // that order on the event thread.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                JOptionPane.showMessageDialog(Params.frame,
                        exceptionMessage,
                        exceptionTitle,
                        JOptionPane.ERROR_MESSAGE);
                exportDialog.dispose();
            }
        });
    }

    /**
     * Process a message
     *
     * @param messageText  the message text
     * @param messageTitle the message title
     */
    public void exportDatabaseMessage(final String messageText,
            final String messageTitle) {

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // The message box appears after whatever work is already waiting on the event
                // thread, for example after processAborted has disposed the dialog.
                JOptionPane.showMessageDialog(Params.frame, messageText, messageTitle,
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }
}
