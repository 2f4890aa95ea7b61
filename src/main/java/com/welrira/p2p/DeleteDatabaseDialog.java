/*
 * Shows a progress dialog for clearing the database and drives a DeleteDatabase worker. The dialog
 * passes itself as the owner, and the worker calls back its public methods by reflection. Start
 * disables itself, enables Stop and launches the worker; Stop and closing the window only ask the
 * worker to cancel. Completion, abort and errors each end with a message box queued on the event
 * thread and disposal of the dialog.
 */
package com.welrira.p2p;

import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class DeleteDatabaseDialog {

  private EscapeDialog deleteDialog;
  private JButton startDelete;
  private JButton cancelDelete;
  private JProgressBar progressBar;
  private JLabel progressLabel;

  /**
   * Null until Start is pressed; the window listeners test it because the window can be closed
   * before any worker exists.
   */
  private DeleteDatabase deleteDatabase = null;

  DeleteDatabaseDialog() {

    createDialog();
    init();
    deleteDialog.setVisible(true);

  }
  
  private void createDialog() {

    deleteDialog = new EscapeDialog(Params.frame, "Planned2Perfection - Clear Down Database", true);
    deleteDialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        startDelete.requestFocus();
      }
      // Closing only clears the worker's run flag. Tables already committed stay emptied, and the
      // worker stops after its current table.
      public void windowClosing(WindowEvent e) {
        if (deleteDatabase != null) {
          deleteDatabase.cancel();
        }
      }
      // Disposing the dialog from a callback also fires windowClosed, so cancel can be called
      // again; repeated calls only clear the same flag.
      public void windowClosed(WindowEvent e) {
        if (deleteDatabase != null) {
          deleteDatabase.cancel();
        }
      }
    });
    deleteDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    deleteDialog.getContentPane().add(setupPanel());
    
    deleteDialog.pack();

    // The packed size is clamped to the screen only to compute a centred position; for a 1920x1080
    // screen and a 600x150 dialog the location is (660, 465).
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = deleteDialog.getSize();

    if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
    }
    if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
    }

    deleteDialog.setLocation((screenSize.width - dialogSize.width) / 2,
        (screenSize.height - dialogSize.height) / 2);

  }

  private JPanel setupPanel() {

    startDelete = new JButton("Start");
    startDelete.setPreferredSize(new Dimension(75, 25));
    startDelete.setToolTipText("Clear down the database");
    startDelete.setMnemonic(KeyEvent.VK_A);
    startDelete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        startProcess();
      }
    });

    cancelDelete = new JButton("Stop");
    cancelDelete.setPreferredSize(new Dimension(75, 25));
    cancelDelete.setToolTipText("Cancel the clearing down of the database");
    cancelDelete.setMnemonic(KeyEvent.VK_O);
    // Stop stays disabled until Start creates the worker, so stopProcess never dereferences a null
    // worker.
    cancelDelete.setEnabled(false);
    cancelDelete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stopProcess();
      }
    });

    // The range 0 to 100 matches the whole-number percentage computed in setProgress.
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setPreferredSize(new Dimension(422, 25));
    progressBar.setStringPainted(true);

    // A single space gives the label its text height in the layout before any progress text is
    // set.
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    JLabel warningLabel = new JLabel("WARNING: All data in the database will be deleted.");
    warningLabel.setFont(warningLabel.getFont().deriveFont(Font.BOLD));
    warningLabel.setForeground(Color.red);

    JPanel warningPanel = new JPanel();
    warningPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    warningPanel.add(warningLabel);

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    progressPanel.add(progressBar);

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    labelPanel.add(progressLabel);

    Box panelBox = Box.createHorizontalBox();

    Box buttonBox = Box.createVerticalBox();
    Box detailBox = Box.createVerticalBox();

    Box warningBox = Box.createHorizontalBox();
    Box progressBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();

    warningBox.add(warningPanel);
    progressBox.add(progressPanel);
    labelBox.add(labelPanel);

    detailBox.add(Box.createVerticalStrut(15));
    detailBox.add(warningBox);
    detailBox.add(Box.createVerticalStrut(5));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);

    buttonBox.add(startDelete);
    buttonBox.add(Box.createVerticalStrut(10));
    buttonBox.add(cancelDelete);
    buttonBox.add(Box.createVerticalStrut(22));

    panelBox.add(detailBox);
    panelBox.add(Box.createHorizontalStrut(10));
    panelBox.add(buttonBox);

    JPanel detailPanel = new JPanel();
    detailPanel.add(panelBox);

    return detailPanel;

  }

  private void init() {
    progressBar.setValue(0);
  }

  private void startProcess() {
    // Start is disabled before the worker is built, so a single dialog launches only one worker.
    startDelete.setEnabled(false);
    cancelDelete.setEnabled(true);
    deleteDatabase = new DeleteDatabase(this);
    deleteDatabase.start();
  }

  private void stopProcess() {
    deleteDatabase.cancel();
  }

  public void setProgressLabel(String text) {
    progressLabel.setText(text);
  }

  /**
   * Called by reflection from the worker thread with boxed counts. numberOfTables is at least 1
   * here, because the worker reports only after emptying a listed table.
   */
  public void setProgress(Long tableCountParam, Long numberOfTablesParam) {
    long tableCount = tableCountParam.longValue();
    long numberOfTables = numberOfTablesParam.longValue();
    // Rounds to the nearest whole percent: 3 of 8 tables is 37.5, which is shown as 38%.
    Double progressPct = new Double(Math.round((double)tableCount/(double)numberOfTables * 100));
    int progress = progressPct.intValue();
    progressBar.setValue(progress);
    progressBar.setString(progress + "%");
  }

  /**
   * The message is queued on the event thread, but the dialog is disposed at once without waiting
   * for the message box.
   */
  public void processAborted() {
    deleteDatabaseMessage("Process aborted", "Planned2Perfection - Clear Down Database");
    deleteDialog.dispose();
  }

  public void processCompleted() {
    deleteDatabaseMessage("The database has been cleared down", "Planned2Perfection - Clear Down Database");
    deleteDialog.dispose();
  }

  public void deleteDatabaseException(String exceptionMessage, String exceptionTitle) {
    // Showing the error and disposing the dialog both run on the event thread, in that order,
    // unlike processAborted and processCompleted.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
        deleteDialog.dispose();
      }
    });
  }

  public void deleteDatabaseMessage(String messageText, String messageTitle) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(Params.frame, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);
      }
    });
  }
  
}
