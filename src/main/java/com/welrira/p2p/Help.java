/*
 * Builds a modeless help window: on the left, the menu paths of the topics that have a help page,
 * and on the right, the page shown. Picking a topic or activating a link both go through
 * setHelpURL. When setHelpURL can't load a page, it writes a message into the pane instead. The
 * window is shown by the constructor, opening on the given page or on indexPage when none is
 * given.
 */
package com.welrira.p2p;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The help window: the menu items that have a help page, listed by menu path, beside the page
 * shown. Pages are files of the help directory (Params.helpDirectory); with no page given the
 * window opens on the index of help topics.
 */
public class Help implements HyperlinkListener, ListSelectionListener
{
    public static final String indexPage = "index.html";

    private JDialog dialog;
    private JEditorPane helpPage = new JEditorPane();
    /**
     * Kept parallel to the list. Entry i of helpTopicList is the path of helpTopics element i,
     * which valueChanged relies on.
     */
    private Vector<MenuItemHelpTopic> helpTopics = new Vector<MenuItemHelpTopic>();
    private JList<String> helpTopicList;

    Help(Window owner, String helpURL)
    {
        Vector<String> menuItemPaths = new Vector<String>();

        for (MenuItemHelpTopic helpTopic : Params.navigation.menuItemHelpTopics)
        {
            // Topics with no help URL are left out of both vectors together, so the indices stay
            // aligned.
            if (helpTopic.getHelpURL() != null)
            {
                this.helpTopics.addElement(helpTopic);
                // A menu path such as File|Open is listed as File->Open.
                menuItemPaths.addElement(helpTopic.getMenuItemPath().replace("|", "->"));
            }
        }

        this.helpTopicList = new JList<String>(menuItemPaths);
        this.helpTopicList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.helpTopicList.addListSelectionListener(this);

        this.helpPage.setEditable(false);
        this.helpPage.addHyperlinkListener(this);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(this.helpTopicList), new JScrollPane(this.helpPage));
        splitPane.setDividerLocation(280);

        this.dialog = new JDialog(owner, "Help", Dialog.ModalityType.MODELESS);
        this.dialog.getContentPane().add(splitPane, BorderLayout.CENTER);
        this.dialog.setSize(900, 550);
        this.dialog.setLocationRelativeTo(owner);

        setHelpURL(helpURL == null ? indexPage : helpURL);

        this.dialog.setVisible(true);
    }

    /**
     * Shows the named page of the help directory; a page that is not there is reported in the pane.
     */
    public void setHelpURL(String helpURL)
    {
        try
        {
            // On success the pane loads the page itself. Any exception from resolving or loading
            // falls to the message below.
            this.helpPage.setPage(DisplayHTMLPage.getPageURL(helpURL));
        }
        catch (Exception e)
        {
            // Setting the content type before the text makes the message render as HTML rather
            // than as plain text.
            this.helpPage.setContentType("text/html");
            this.helpPage.setText("<html><body><p>There is no help page " + helpURL + " in the folder " + Params.helpDirectory + ".</p></body></html>");
        }
    }

    public void valueChanged(ListSelectionEvent e)
    {
        int topic = this.helpTopicList.getSelectedIndex();

        // Events while the selection is still adjusting are skipped, so only the final pick loads
        // a page. The index is -1 when the selection is cleared.
        if (!e.getValueIsAdjusting() && topic >= 0)
        {
            setHelpURL(this.helpTopics.elementAt(topic).getHelpURL());
        }
    }

    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            // getURL is null when the href can't be resolved, and then the raw href text is passed
            // on as a page name.
            setHelpURL(e.getURL() != null ? e.getURL().toString() : e.getDescription());
        }
    }
}
