package com.welrira.p2p;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A window that shows one HTML page: a full URL, or the name of a page in the help directory.
 * Links on the page open in the same window.
 */
public class DisplayHTMLPage implements HyperlinkListener
{
    protected JDialog dialog;
    protected JEditorPane htmlPage = new JEditorPane();

    DisplayHTMLPage(Window owner, String page)
    {
        // The page name is also the window title.
        this(owner, page, page);
    }

    protected DisplayHTMLPage(Window owner, String title, String page)
    {
        try
        {
            this.htmlPage.setEditable(false);
            this.htmlPage.addHyperlinkListener(this);
            this.htmlPage.setPage(getPageURL(page));
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(owner, "Could not open " + page + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            // When the page cannot be opened, no window is made and dialog stays null.
            return;
        }

        // The window is modeless so the owner stays usable while the page is open.
        this.dialog = new JDialog(owner, title, Dialog.ModalityType.MODELESS);
        this.dialog.getContentPane().add(new JScrollPane(this.htmlPage), BorderLayout.CENTER);
        this.dialog.setSize(700, 500);
        this.dialog.setLocationRelativeTo(owner);
        this.dialog.setVisible(true);
    }

    /**
     * A page with a scheme (file:, http:, ...) is a URL; any other name is a file of the help
     * directory (Params.helpDirectory, beside p2p.jar).
     */
    static URL getPageURL(String page) throws Exception
    {
        if (page.indexOf(':') > 1)
        {
            return new URL(page);
        }

        return new File(Params.helpDirectory, page).toURI().toURL();
    }

    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            try
            {
                // getURL is null when the link's href could not be made into a URL. Its raw text
                // is then looked up as a help page.
                this.htmlPage.setPage(e.getURL() != null ? e.getURL() : getPageURL(e.getDescription()));
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(this.dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
