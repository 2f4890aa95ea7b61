/*
 * Shows one stored email in a Swing panel. readEmail looks up the row in tblEmail by ID, and also
 * reads tblEmailAttachment when the Attachments column is "T". It then fills an HTML header pane
 * with From, Sent, To, CC, Subject and attachment links, shows an optional status strip for
 * importance, and puts the message text in an HTMLViewer. clear hides all three parts and removes
 * the border, and readEmail shows them again, so the two calls switch the panel between its empty
 * and loaded states. Link clicks in the header or status pane arrive at hyperlinkUpdate, which
 * opens web links, local files or a DisplayHTMLPage window.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightDateTimeField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.io.File;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class EmailReadingPane
    extends javax.swing.JPanel
    implements HyperlinkListener {
    /**
     * Assigned by readEmail before the query runs, so it holds the requested ID even when no row
     * is found; clear resets it to 0.
     */
    private long emailID;
    /**
     * Status strip with an info icon on the west and HTML text in the centre; readEmail makes it
     * visible only when the importance value produces a message.
     */
    private javax.swing.JPanel emailStatusPanel = new javax.swing.JPanel();
    private JLabel emailStatusLabel = new JLabel();
    private JEditorPane emailStatusDetails = new JEditorPane();
    /**
     * readEmail replaces only the body content of this pane's current HTML document, so the
     * document shell produced by the text/html kit is kept between emails.
     */
    private JEditorPane emailHeader = new JEditorPane();
    private HTMLViewer emailBody;


    /**
     *Constructor for the EmailReadingPane object
     **/
    EmailReadingPane() {
        emailHeader.setContentType("text/html");
        emailHeader.setPreferredSize(new Dimension(50, 120));
        emailBody = new HTMLViewer(Params.frame);
        emailBody.setPreferredSize(new Dimension(50, 100));
        emailBody.setScrollPaneBorder(new LineBorder(Color.white, 5));
        emailStatusDetails.setContentType("text/html");
        emailStatusDetails.setEditable(false);
        emailHeader.setEditable(false);
        emailBody.setEditable(false);
        // Only the status and header panes report clicks to hyperlinkUpdate; the body viewer is
        // not registered here.
        emailStatusDetails.addHyperlinkListener(this);
        emailHeader.addHyperlinkListener(this);
        emailStatusLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
        emailStatusPanel.setBackground(new Color(192, 192, 192));
        emailStatusPanel.setLayout(new BorderLayout(0, 0));
        emailStatusPanel.add(emailStatusLabel, BorderLayout.WEST);
        emailStatusPanel.add(emailStatusDetails, BorderLayout.CENTER);
        emailStatusPanel.setBorder(new LineBorder(Color.white, 5));
        // The status strip sits above the header inside topPanel, and topPanel goes NORTH so the
        // message body takes all remaining height.
        javax.swing.JPanel topPanel = new javax.swing.JPanel();
        topPanel.setLayout(new BorderLayout(0, 0));
        topPanel.add(emailStatusPanel, BorderLayout.NORTH);
        topPanel.add(emailHeader, BorderLayout.CENTER);
        setBackground(new Color(163, 162, 187));
        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(emailBody, BorderLayout.CENTER);
        setBorder(new CompoundBorder(new EmptyBorder(6, 6, 6, 6), new LineBorder(Color.black)));
    }


    public void init() {
    }


    /**
     * Hides the status strip, header and body and drops the border, leaving a blank panel;
     * readEmail restores all of these when it loads a row.
     */
    public void clear() {
        emailID = 0;
        emailStatusPanel.setVisible(false);
        emailHeader.setText("");
        emailBody.setText("");
        emailHeader.setVisible(false);
        emailBody.setVisible(false);
        setBorder(null);
    }


    /**
     *  Loads the email with the given ID and shows its header and body.
     **/
    public void readEmail(long emailID)
        throws Exception {
        this.emailID = emailID;
        String fromList = "";
        String toList = "";
        String ccList = "";
        String subject = "";
        LightDateTimeField dateSent = new LightDateTimeField();
        String messageContentType = "";
        String message = "";
        boolean attachments = false;
        int importanceType = 0;
        dateSent.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        String query =
            " select FromList," +
            "\t ToList," +
            "\t CCList," +
            "\t Subject," +
            "\t SentReceivedDate," +
            "\t MessageContentType," +
            "\t MessageText," +
            "\t Attachments," +
            "\t Importance from" +
            "\t tblEmail where" +
            "\t ID = " + emailID;
        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            // With no matching row nothing on screen changes and the panes keep whatever they
            // showed before; the result set is still closed.
            if (resultSet.next()) {
                fromList = resultSet.getString(1);
                toList = resultSet.getString(2);
                ccList = resultSet.getString(3);
                subject = resultSet.getString(4);
                dateSent.setDateTime(resultSet.getTimestamp(5));
                messageContentType = resultSet.getString(6);
                message = resultSet.getString(7);
                String attach = resultSet.getString(8);
                importanceType = resultSet.getInt(9);
                // The flag is true only for exactly "T"; null or any other value counts as no
                // attachments, and the attachment query is skipped.
                if ((attach != null) && attach.equals("T")) {
                    attachments = true;
                }
                else {
                    attachments = false;
                }
                String attachmentFiles = "";
                if (attachments) {
                    String query2 = " select Filename from   tblEmailAttachment where  EmailID = " + emailID;
                    // Runs under a separate statement name while the outer result set is still
                    // open and being read.
                    ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
                    while (resultSet2.next()) {
                        String filename = resultSet2.getString(1);
                        // Each filename is resolved against the working directory, and links after
                        // the first are separated by two non-breaking spaces, e.g. "a.pdf" and
                        // "b.doc" give two file: links joined by "&nbsp;&nbsp;".
                        File f = new File(System.getProperty("user.dir"), filename);
                        if (!attachmentFiles.equals("")) {
                            attachmentFiles += "&nbsp;&nbsp;";
                        }
                        attachmentFiles +=
                            "<a href=\"file:" +
                            escapeHtml(f.getPath()) +
                            "\" style=\"font:Arial;" +
                            "color:blue;text-decoration:underline\">" +
                            escapeHtml(f.getName()) +
                            "</a>";
                    }
                    resultSet2.close();
                }
                // Null columns become empty strings so the escapeHtml calls below, which need a
                // non-null argument, and the CC emptiness check both work.
                if (fromList != null) {
                    fromList = fromList.trim();
                }
                else {
                    fromList = "";
                }
                if (toList != null) {
                    toList = toList.trim();
                }
                else {
                    toList = "";
                }
                if (ccList != null) {
                    ccList = ccList.trim();
                }
                else {
                    ccList = "";
                }
                if (subject != null) {
                    subject = subject.trim();
                }
                else {
                    subject = "";
                }
                if (message != null) {
                    message = message.trim();
                }
                else {
                    message = "";
                }
                String emailStatusText = "";
                // 1 = high importance, 2 = low importance
                if (importanceType == 1) {
                    if (!emailStatusText.equals("")) {
                        emailStatusText += "<br>";
                    }
                    emailStatusText += "This message was sent with High importance.";
                }
                else if (importanceType == 2) {
                    if (!emailStatusText.equals("")) {
                        emailStatusText += "<br>";
                    }
                    emailStatusText += "This message was sent with Low importance.";
                }
                if (!emailStatusText.equals("")) {
                    emailStatusPanel.setVisible(true);
                    emailStatusLabel.setBackground(new Color(192, 192, 192));
                    emailStatusDetails.setBackground(new Color(192, 192, 192));
                    emailStatusLabel.setIcon(Images.infoIcon);
                    emailStatusDetails.setText("<html><head></head><body bgcolor=\"#C0C0C0\">" +
                    "<font face=\"System\" size=\"2\">" +
                    emailStatusText +
                    "</font>" +
                    "</body></html>");
                }
                else {
                    emailStatusPanel.setVisible(false);
                }
                // Every text value from the database is passed through escapeHtml; the Sent value
                // comes from the date formatter and is inserted as it is.
                String messageHeaderHTML =
                    "     <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">" +
                    "       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">From:&nbsp;</font></b>" +
                    "</td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">" + escapeHtml(fromList) + "</font></td></tr>" +
                    "       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">Sent:&nbsp;</font></b>" +
                    "</td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">" +
                    dateSent.getText() +
                    "</font></td></tr>" +
                    "       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">To:&nbsp;</font></b>" +
                    "</td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">" + escapeHtml(toList) + "</font></td></tr>";
                // The CC row appears only when the trimmed CC list is non-empty.
                if (!ccList.equals("")) {
                    messageHeaderHTML +=
                        "       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">CC:&nbsp;</font></b>" +
                        "</td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">" + escapeHtml(ccList) + "</font></td></tr>";
                }
                messageHeaderHTML +=
                    "       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">Subject:&nbsp;</font></b>" +
                    "</td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">" + escapeHtml(subject) + "</font></td></tr>";
                if (attachments) {
                    // attachmentFiles is already markup with escaped paths and names, so it is
                    // inserted without further escaping.
                    messageHeaderHTML +=
                        "       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">Attachments:&nbsp;</font></b>" +
                        "</td><td>" +
                        attachmentFiles +
                        "</td></tr>";
                }
                messageHeaderHTML +=
                    "     </table><hr>";
                // Splices the header table into the pane's existing document: from becomes the
                // index just past the ">" of the opening body tag (0 when there is none), and to
                // is the start of "</body". For example, in
                // "<html><head></head><body><p>old</p></body></html>" the "<p>old</p>" part is
                // replaced by the new table.
                StringBuffer buf = new StringBuffer(emailHeader.getText());
                int from = buf.indexOf("<body");
                if (from >= 0) {
                    from = buf.indexOf(">", from);
                    ++from;
                }
                else {
                    from = 0;
                }
                int to = 0;
                to = buf.indexOf("</body");
                buf.replace(from, to, messageHeaderHTML);
                String emailMessageHeader = buf.toString();
                emailHeader.setText(emailMessageHeader);
                // The message text is passed to the viewer unescaped, so any HTML it contains is
                // rendered.
                emailBody.setText(message);
                emailHeader.setVisible(true);
                emailBody.setVisible(true);
                // The border is restored here because clear sets it to null.
                setBorder(new CompoundBorder(new EmptyBorder(6, 6, 6, 6), new LineBorder(Color.black)));
            }
            resultSet.close();
        }
        catch (SQLException ex) {
            // Wraps the SQLException as a plain Exception whose message carries the SQL state in
            // brackets and the vendor error code, so callers see every database detail in one
            // string.
            throw new Exception(ex.getMessage() + " [" +
                ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex) {
            throw ex;
        }
    }


    /**
     * Escapes the five HTML-special characters. For example, `a<b & "c"` becomes `a&lt;b &amp;
     * &quot;c&quot;`. The argument must not be null.
     */
    private static String escapeHtml(String text) {
        // Each character is examined once, so text that is already escaped gets escaped again,
        // e.g. "&amp;" becomes "&amp;amp;".
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }


    public void hyperlinkUpdate(HyperlinkEvent le) {
        // Only ACTIVATED events (clicks) are handled; entering and exiting a link do nothing.
        if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // The test looks for "http:" anywhere in the raw href; "https:" does not contain that
            // text, so such links go to the last branch.
            if (le.getDescription().indexOf("http:") != -1) {
                try {
                    Desktop.getDesktop().browse(new URL(le.getDescription()).toURI());
                }
                catch (Exception ex) {
                    // Any failure to browse, such as a malformed URL or no desktop support, is
                    // shown in an error dialog over Params.frame.
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
            else if (le.getDescription().indexOf("file:") != -1) {
                try {
                    // The path is what follows the "file:" prefix of the link built above (the
                    // description is the raw href, so a fixed seven-character cut lost two
                    // characters of the path).
                    Desktop.getDesktop().open(new File(le.getDescription().substring(le.getDescription().indexOf("file:") + 5)));
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
            else {
                // Any other href is handed to a new DisplayHTMLPage with Params.frame as its
                // parent.
                new DisplayHTMLPage(Params.frame, le.getDescription());
            }
        }
    }
}
