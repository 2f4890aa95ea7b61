package com.welrira.p2p;

import com.welrira.utils.BrowserLauncher;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * System Information Screen.
 * 
 */
public class About implements HyperlinkListener
{
  private JFrame frame;
  private EscapeDialog dialog;

  /**
   * Both panes are created with the object, so the hyperlink listener can be attached to them
   * before their HTML text is set.
   */
  private JEditorPane aboutDetails = new JEditorPane();
  private JEditorPane copyrightDetails = new JEditorPane();

  private JButton ok;

  About(JFrame frame)
  {
    this.frame = frame;

    try
    {
      createDialog();
    }
    catch (Exception e)
    {
    }
  }

  private void createDialog() throws Exception
  {
    dialog = new EscapeDialog(frame, "Planned2Perfection", true);
    aboutDetails.addHyperlinkListener(this);
    copyrightDetails.addHyperlinkListener(this);

    ok = new JButton("Ok");
    ok.setMnemonic('O');
    ok.setPreferredSize(new Dimension(100, 25));

    // Disposing rather than hiding releases the dialog; a new About instance builds a fresh one.
    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dialog.dispose();
      }
    });

    ok.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent ke)
      {
        // In keyTyped, Enter arrives as the character '\n', which equals VK_ENTER, so Enter on the
        // button closes the dialog like a click.
        if (ke.getKeyChar() == KeyEvent.VK_ENTER)
          dialog.dispose();
      }
    });

    // The read-only panes can hold focus, so they need the same Enter handler or Enter would do
    // nothing while focus sits in them.
    aboutDetails.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent ke)
      {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER)
          dialog.dispose();
      }
    });

    copyrightDetails.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent ke)
      {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER)
          dialog.dispose();
      }
    });

    JPanel splashPanel = new JPanel();
    splashPanel.setBackground(Color.white);
    Box splashBox = Box.createVerticalBox();
    Box imageBox = Box.createHorizontalBox();
    Box okBox = Box.createHorizontalBox();

    imageBox.add(new JLabel(Images.helpAboutIcon));
    okBox.add(ok);
    splashBox.add(imageBox);
    splashBox.add(Box.createVerticalStrut(30));
    splashBox.add(okBox);
    splashPanel.add(splashBox);

    aboutDetails.setEditable(false);
    aboutDetails.setContentType("text/html");
    // The version text is a link to Params.versionHistoryURL, which hyperlinkUpdate routes to
    // VersionHistory when that URL contains "VersionHistory.html".
    aboutDetails.setText("<html>" + "<p><font face=\"tahoma\" size=4><b>" + "Version: <a href=\"" + Params.versionHistoryURL + "\">3.00.000</a>" + "</b></font></p>" + "<p>" + "  <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">" + "    <tr>" + "      <td><font face=\"tahoma\" size=3>Written by:</font></td>" + "      <td><font face=\"tahoma\" size=3>&nbsp;John Doe</font></td>" + "    </tr>" + "    <tr>" + "      <td></td>" + "      <td><font face=\"tahoma\" size=3>&nbsp;Sample Works Co</font></td>" + "    </tr>" + "    <tr>" + "      <td></td>" + "      <td><font face=\"tahoma\" size=3>&nbsp;<a href=\"http://www.vendor.example\">" + "www.vendor.example</a></font></td>" + "    </tr>" + "  </table>" + "</p>" + "</html>");

    copyrightDetails.setEditable(false);
    copyrightDetails.setContentType("text/html");
    // The year is read from Params.getCurrentDate() each time the dialog is built, not fixed in
    // the text.
    copyrightDetails.setText("<html>" + "<hr>" + "<div align=\"center\">" + "<font face=\"tahoma\" size=2>Copyright &copy; Sample Works Co " + Params.getCurrentDate().get(Calendar.YEAR) + "<br>" + "All Rights Reserved</font></div>" + "</html>");

    JPanel detailPanel = new JPanel();
    detailPanel.setBackground(Color.white);
    Box detailBox = Box.createVerticalBox();
    Box aboutBox = Box.createHorizontalBox();

    aboutBox.add(aboutDetails);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(aboutBox);
    detailPanel.add(detailBox);

    JPanel copyrightPanel = new JPanel();
    copyrightPanel.setBackground(Color.white);
    copyrightPanel.add(copyrightDetails);

    // Layout top window panels.
    Box workBox = Box.createVerticalBox();
    Box topBox = Box.createHorizontalBox();
    Box bottomBox = Box.createHorizontalBox();
    Box topLeftBox = Box.createVerticalBox();
    Box topRightBox = Box.createVerticalBox();

    topLeftBox.add(detailPanel);
    topRightBox.add(splashPanel);

    topBox.add(topLeftBox);
    topBox.add(topRightBox);

    bottomBox.add(copyrightPanel);

    workBox.add(topBox);
    workBox.add(bottomBox);

    // Add Window panel to the frame and display it.
    dialog.getContentPane().add(workBox, BorderLayout.CENTER);
    // pack must run before the size reads below, because the dialog has no real width or height
    // until it is packed.
    dialog.pack();

    // getLocation hands back a new Point, so translating it below moves only the dialog position
    // and leaves the frame where it is.
    Point point = frame.getLocation();
    int frameHeight = frame.getHeight();
    int frameWidth = frame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    int translateX, translateY;

    // Offsets centre the dialog on the frame: a 800x600 frame at (100,50) with a 400x300 dialog
    // gives (200,150), so the dialog lands at (300,200); a dialog larger than the frame gets
    // negative offsets and sits up and left of the frame corner.
    translateX = (frameWidth / 2) - (dialogWidth / 2);
    translateY = (frameHeight / 2) - (dialogHeight / 2);

    point.translate(translateX, translateY);
    dialog.setLocation(point);
    dialog.setVisible(true);
  }

  /**
   * This method display a screen whenever an hyperlink
   * is clicked.
   * 
   */
  public void hyperlinkUpdate(HyperlinkEvent le)
  {
    // Only clicks are handled; hover ENTERED and EXITED events fall through unchanged.
    if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      // The version-history test runs first, so that link goes to VersionHistory even when its
      // description also holds "http:"; an "https:" link does not contain "http:" and falls to the
      // last branch.
      if (le.getDescription().indexOf("VersionHistory.html") != -1)
        new VersionHistory(dialog, le.getDescription());
      else if (le.getDescription().indexOf("http:") != -1)
      {
        try
        {
          // The raw href text from getDescription is what gets opened, not a resolved URL.
          BrowserLauncher.openURL(le.getDescription());
        }
        catch (Exception ex)
        {
          // Type 0 is JOptionPane.ERROR_MESSAGE, and the message is parented to the main frame
          // rather than this dialog.
          javax.swing.JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", 0);
        }
      }
      else
        new DisplayHTMLPage(dialog, le.getDescription());
    }

    return;
  }
}
