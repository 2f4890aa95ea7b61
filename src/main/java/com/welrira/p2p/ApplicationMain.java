/*
 * Starts the program: main reads switches from the command line, redirects output to a log file
 * through SaveOutput, detects the operating system and stores its code in Params.opSystem, then
 * sets default fonts and a look and feel before any window exists. Finally it builds either the
 * Setup screen or the main Application, passing both the chosen look-and-feel code and the
 * definition file. The static fields carry the parsed switch values from the argument loop to
 * those later steps.
 */
package com.welrira.p2p;

import com.jtattoo.plaf.smart.SmartLookAndFeel;
import com.welrira.utils.SaveOutput;

import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Main class for the application.
 * 
 */
class ApplicationMain
{
  private static String definitionFile = null;
  /**
   * Defaults to a file name, and /log= only replaces it with a non-empty value, so logging is
   * attempted on every start.
   */
  private static String logFile = "P2PLog.txt";
  private static boolean lookAndFeelSpecified = false;
  /**
   * 0 selects the Java look and feel and 1 the Windows one; main sets it from /lf= or, if that
   * switch is absent, from the operating system code.
   */
  private static byte applicationLF = 0;
  private static boolean setup = false;
  private static boolean useJTattooLF = true;

  private static void setFonts()
  {
    try
    {
      FontUIResource font = new FontUIResource("Dialog", Font.PLAIN, 12);

      // Putting these keys through UIManager sets developer defaults, which take precedence over
      // the defaults of the look and feel installed afterwards.
      javax.swing.UIManager.put("Label.font", font);
      javax.swing.UIManager.put("RadioButton.font", font);
      javax.swing.UIManager.put("ToggleButton.font", font);
      javax.swing.UIManager.put("TitledBorder.font", font);
      javax.swing.UIManager.put("ComboBox.font", font);
      javax.swing.UIManager.put("CheckBox.font", font);
      javax.swing.UIManager.put("List.font", font);
      javax.swing.UIManager.put("ToolBar.font", font);
      javax.swing.UIManager.put("TabbedPane.font", font);
      javax.swing.UIManager.put("Button.font", font);
      javax.swing.UIManager.put("TextField.font", font);
      javax.swing.UIManager.put("TextArea.font", font);
      javax.swing.UIManager.put("EditorPane.font", font);
      javax.swing.UIManager.put("MenuBar.font", font);
      javax.swing.UIManager.put("Menu.font", font);
      javax.swing.UIManager.put("MenuItem.font", font);
      javax.swing.UIManager.put("RadioButtonMenuItem.font", font);
      javax.swing.UIManager.put("CheckBoxMenuItem.font", font);
      javax.swing.UIManager.put("Button.showMnemonics", Boolean.TRUE);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Determines the operating system P2P is running on and
   * returns a number representing the code for the os.
   * 
   */
  private static byte getOpSystem()
  {
    // Codes returned: 0 and 1 for the two Mac cases, 2 for other Windows, 3 for names containing
    // "9", 4 for "Me", 5 for "XP", and -1 otherwise.
    byte opSystem = -1;
    String osName = System.getProperty("os.name");

    if ("Mac OS".equals(osName))
    {
      String mrjVersion = System.getProperty("mrj.version");
      String majorMRJVersion = mrjVersion.substring(0, 3);

      try
      {
        double version = Double.valueOf(majorMRJVersion).doubleValue();

        // A parsed value between 2.0 and 2.1 matches neither branch and leaves the code at -1.
        if (version == 2.0)
          opSystem = 0;
        else if (version >= 2.1)
          opSystem = 1;
      }
      catch (java.lang.NumberFormatException nfe)
      {
        opSystem = -1;
      }
    }
    else if (osName.startsWith("Windows"))
    {
      // The tests run in order, so a name containing "9" is coded 3 before the "Me" and "XP" tests
      // are reached.
      if (osName.indexOf("9") != -1)
        opSystem = 3; // Windows 95, 98.
      else
      {
        if (osName.indexOf("Me") != -1)
          opSystem = 4; // Windows Me.
        else
        {
          if (osName.indexOf("XP") != -1)
            opSystem = 5; // Windows XP
          else
            opSystem = 2; // Windows 2000, NT.
        }
      }
    }
    else
      opSystem = -1; // Unsupported or unknown operating system.

    return opSystem;
  }

  private static void setLookAndFeel()
  {
    // When this flag is set the JTattoo theme wins and applicationLF is not consulted here.
    if (useJTattooLF)
    {
      try
      {
        // The theme is set before the look and feel is installed so that the installed instance
        // picks it up.
        SmartLookAndFeel.setTheme("Default", "", "");

        UIManager.setLookAndFeel("com.jtattoo.plaf.smart.SmartLookAndFeel");
      }
      catch (Exception e)
      {
        javax.swing.JOptionPane.showMessageDialog(null, "Could Not Set Look & Feel\n" + e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      }
    }
    else if (applicationLF == 1)
    {
      try
      {
        javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      }
      catch (Exception e)
      {
        javax.swing.JOptionPane.showMessageDialog(null, "Could Not Set Look & Feel\n" + e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  public static void main(String[] args)
  {
    if (args.length > 0)
    {
      for (int i = 0; i < args.length; i++)
      {
        // Prefix matches ignore case, and a switch with nothing after "=" is accepted but leaves
        // the current value unchanged.
        if (args[i].length() >= 4 && args[i].substring(0, 4).equalsIgnoreCase("/lf="))
        {
          if (args[i].length() > 4)
          {
            String lf = args[i].substring(4);

            // Any other /lf= value is ignored silently, leaving lookAndFeelSpecified false so the
            // operating-system default applies later.
            if (lf.equalsIgnoreCase("Java"))
            {
              applicationLF = 0;
              lookAndFeelSpecified = true;
            }
            else if (lf.equalsIgnoreCase("Windows"))
            {
              applicationLF = 1;
              lookAndFeelSpecified = true;
            }
          }
        }
        else if (args[i].length() >= 5 && args[i].substring(0, 5).equalsIgnoreCase("/def="))
        {
          if (args[i].length() > 5)
            definitionFile = args[i].substring(5);
        }
        else if (args[i].length() >= 5 && args[i].substring(0, 5).equalsIgnoreCase("/log="))
        {
          if (args[i].length() > 5)
            logFile = args[i].substring(5);
        }
        else if (args[i].length() >= 7 && args[i].substring(0, 7).equalsIgnoreCase("/group="))
        {
          if (args[i].length() > 7)
            Params.applicationShortcutGroupName = args[i].substring(7);
        }
        else if (args[i].equalsIgnoreCase("/setup"))
          setup = true;
        else
          System.out.println("Invalid argument: " + args[i]);
      }
    }

    if (logFile != null)
    {
      try
      {
        // Output redirection starts before anything else runs, so messages from the later steps
        // reach the log file.
        SaveOutput.start(logFile);
        Params.logFile = true;
        Params.logFilename = logFile;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    // The operating system code must be known before the default look and feel below is chosen.
    Params.opSystem = getOpSystem();
    setFonts();

    // Default to the Windows look & feel on Windows XP.
    if (!lookAndFeelSpecified)
    {
      // Only code 5 (an "XP" name) defaults to the Windows look and feel; every other system gets
      // the Java one.
      if (Params.opSystem == 5)
        applicationLF = 1;
      else
        applicationLF = 0;
    }

    setLookAndFeel();

    // /setup swaps the normal Application start for Setup, which receives the same look-and-feel
    // code and definition file.
    if (setup)
      new Setup(applicationLF, definitionFile);
    else
      new Application(applicationLF, definitionFile);
  } // Main method.
}
