/*
 * A panel that shows HTML text in a scrolled editor pane and opens each activated link in a
 * DisplayHTMLPage window over the owner window given at construction.
 */
package com.welrira.p2p;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A scrolled HTML pane (the body of an e-mail). Links in it open in a DisplayHTMLPage window over
 * the owner.
 */
public class HTMLViewer extends JPanel implements HyperlinkListener
{
    private Window owner;
    private JEditorPane htmlPane = new JEditorPane();
    private JScrollPane scrollPane = new JScrollPane(this.htmlPane);

    HTMLViewer(Window owner)
    {
        this.owner = owner;
        this.htmlPane.setContentType("text/html");
        this.htmlPane.addHyperlinkListener(this);
        setLayout(new BorderLayout());
        add(this.scrollPane, BorderLayout.CENTER);
    }

    public void setScrollPaneBorder(Border border)
    {
        this.scrollPane.setBorder(border);
    }

    public void setEditable(boolean editable)
    {
        this.htmlPane.setEditable(editable);
    }

    public void setText(String text)
    {
        this.htmlPane.setText(text);
        // Moving the caret back to the start makes a long text show from its top instead of
        // wherever the caret was left.
        this.htmlPane.setCaretPosition(0);
    }

    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        // Hover enter and exit events are ignored, so only a click opens a window.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            // The description is the link's href as written, which is available even when it can't
            // be resolved to a URL.
            new DisplayHTMLPage(this.owner, e.getDescription());
        }
    }
}
