package com.welrira.p2p;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Type: Main.<br>
 * Purpose: To Provide Main Menu Facilities.
 * Accessed By: Java Application Module.
 * 
 */
class Application extends JFrame
{
  private SplashWindow splashscreen = null;
  private String definitionFile = null;
  private byte applicationLF = 0;

  /**
   * Startup order matters: definition file, database connections, version check, parameters,
   * navigation, then the UI and logon. Any failure before the UI appears ends the process.
   */
  Application(byte applicationLF, String definitionFile)
  {
    this.applicationLF = applicationLF;
    this.definitionFile = definitionFile;

    // Display application loading splash screen.
    splashscreen = new SplashWindow(this, "Images/splash.jpg");

    // Add window listener to handle window close properly.
    addWindowListener(new WindowAdapter()
    {
      // The splash is closed only once the main window has actually opened.
      public void windowOpened(WindowEvent e)
      {
        splashscreen.dispose();
      }

      public void windowClosing(WindowEvent e)
      {
        // Closing the window goes through the application's exit path instead of the default frame
        // close.
        Params.navigation.AppExit(true);
      }
    });

    // Published early, because later steps such as Params and error dialogs refer to Params.frame.
    Params.frame = this;
    Params.applicationLF = applicationLF;

    if (this.definitionFile != null)
      Params.definitionFile = this.definitionFile;

    // Open the definition file.
    try
    {
      Params.OpenDefinitionFile();
    }
    catch (Exception e)
    {
      javax.swing.JOptionPane.showMessageDialog(this, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }

    // Open the database connections.
    try
    {
      DatabaseManager.OpenDBConnections(false);
    }
    catch (Exception e)
    {
      javax.swing.JOptionPane.showMessageDialog(this, "Could Not Connect To The Database\n" + e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }

    // Check Database version
    try
    {
      DatabaseVersion.checkVersion();
    }
    catch (Exception e)
    {
      javax.swing.JOptionPane.showMessageDialog(this, "Could Not Verify The Database Version\n" + e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }

    // Retrieve application parameters from the system parameters table.
    Params.readParameterDetails();

    // Create screen navigation and related organizer objects.
    Params.navigation = new Navigation();

    // Check the release number.
    try
    {
      // A failed release check is only a warning; startup goes on.
      ReleaseNumber.checkNumber();
    }
    catch (Exception e)
    {
      javax.swing.JOptionPane.showMessageDialog(this, "Could Not Verify The Release Version\n" + e.getMessage(), "Check For Updates", javax.swing.JOptionPane.WARNING_MESSAGE);
    }

    // -----------------------------------------------------
    // Create the Application Screen and make it visible to
    // the user. Screen navigation is initiated later.
    // -----------------------------------------------------
    setBackground(Color.white);

    setTitle(Params.licensedApplicationTitle);

    setIconImage(Images.iconImage);

    // Set Application JMenuBar and content panel.
    setJMenuBar(Params.navigation.getMenuBar());
    getContentPane().add(Params.navigation.getToolBar(), BorderLayout.NORTH);
    getContentPane().add(Params.navigation.getNavigationPanel(), BorderLayout.CENTER);
    getContentPane().add(Params.navigation.getStatusBar(), BorderLayout.SOUTH);

    pack();

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = this.getPreferredSize();
    // A too-tall frame is set to half the screen height, not clipped to fit. This only affects the
    // centring here; the frame size itself is not changed.
    if (frameSize.height > screenSize.height)
      frameSize.height = screenSize.height / 2;

    if (frameSize.width > screenSize.width)
      frameSize.width = screenSize.width;

    // Centred, then raised by 10 pixels.
    setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2 - 10);

    Params.navigation.environment.setText(" " + Params.environment);

    setVisible(true);

    if (Params.securityEnabled)
    {
      Params.userLogon = new Logon(this);

      // A result of 0 means the logon failed or was cancelled, and the application exits.
      if (Params.userLogon.logonUser() == 0)
      {
        Params.navigation.AppExit(true);
      }
      else
        Params.userID = Params.userLogon.getUserID();
    }
    else
      Params.userID = "SYSTEM";

    // Get user defined file names
    try
    {
      Params.setUserFilepaths();
    }
    catch (Exception e)
    {
      javax.swing.JOptionPane.showMessageDialog(this, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }

    // Create application menu
    Params.navigation.createMenuBar();
    setJMenuBar(Params.navigation.getMenuBar());
    setVisible(true);

    // Initiate screen navigation.
    Params.navigation.showScreen("Title", false);
  }
}
