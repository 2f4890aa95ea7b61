/*
 * Tests drive the letter, mailing-list, mailshot and e-mail screens against the test database and
 * check the results: the database rows, an exported CSV file, and the .mail files left in the
 * Outbox folder under the directory named by p2p.outlook.dir. The static helpers insert standard
 * letters, contacts and mailing lists with fresh IDs from IDGenerator. outbox reads the written
 * mails back as Properties. openDatabase runs once before any test and must come first, because it
 * opens the shared database, points the program at the folder and empties its Outbox. closeWindows
 * runs after each test.
 */
package com.welrira.p2p;

import static com.welrira.p2p.Swing.all;
import static com.welrira.p2p.Swing.later;
import static com.welrira.p2p.Swing.message;
import static com.welrira.p2p.Swing.press;
import static com.welrira.p2p.Swing.titleOf;
import static com.welrira.p2p.Swing.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrira.textfields.TextField;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of standard letters, mailing lists, mailshots, e-mails and letters that
 * ContactsVenuesLettersTest does not run, each through the program's own screens and dialogs,
 * and the rules that merge contact fields into a letter.
 */
public class LettersMailshotsTest
{
    /**
     * Shared by every test in the class; its Outbox subfolder is where the program writes mails
     * and where outbox reads them back.
     */
    static File outlook = new File(System.getProperty("java.io.tmpdir"), "p2p_letters_outlook");

    @BeforeClass
    public static void openDatabase() throws Exception
    {
        // Reuses the other test class's setup, so both classes work on the same database
        // connection and data.
        ContactsVenuesLettersTest.openDatabase();
        System.setProperty("p2p.outlook.dir", outlook.getPath());
        // listFiles returns null when the Outbox folder does not exist yet, so an empty array is
        // used in its place and nothing is deleted.
        File[] mails = new File(outlook, "Outbox").listFiles();
        for (File mail : mails == null ? new File[0] : mails)
            mail.delete();
        Params.outlookApplication = null;
    }

    @After
    public void closeWindows() throws Exception
    {
        // Closing leftover windows keeps a later waitFor or message, which look windows up by
        // title, from finding a window that an earlier test left open.
        Swing.closeWindows();
    }

    /**
     * Takes the next ID for tblStandardLetter and returns it. The text may hold @ fields, which
     * getStandardLetterText and the mailshot screens merge with contact and event data.
     */
    static long insertStandardLetter(String name, String text) throws Exception
    {
        long id = IDGenerator.getID("tblStandardLetter", "ID");
        TestDatabase.update(" insert into tblStandardLetter (ID, Name, LetterText) values (?, ?, ?)", id, name, text);
        return id;
    }

    /**
     * An address row is made only when line1 is not null, and its Town is always Bath. For
     * example, line1 "3 Merge Row" later merges as "3 Merge Row, <br>Bath". A null email leaves
     * EmailAddress1 null, which the CSV export test relies on.
     */
    static long insertContact(String salutation, String surname, String email, String line1) throws Exception
    {
        Long addressID = null;
        if (line1 != null)
        {
            addressID = IDGenerator.getID("tblAddress", "ID");
            TestDatabase.update(" insert into tblAddress (ID, Line1, Town) values (?, ?, ?)", addressID, line1, "Bath");
        }
        long id = IDGenerator.getID("tblContact", "ID");
        TestDatabase.update(" insert into tblContact (ID, ContactType, Salutation, Surname, EmailAddress1, AddressID) values (?, 1, ?, ?, ?, ?)", id, salutation, surname, email, addressID);
        return id;
    }

    /**
     * Each given contact is linked with UnSubscribed 'F', so all of them count as subscribed. With
     * no contact IDs, the list is created empty.
     */
    static long insertMailingList(String name, long... contactIDs) throws Exception
    {
        long id = IDGenerator.getID("tblMailingList", "ID");
        TestDatabase.update(" insert into tblMailingList (ID, Name) values (?, ?)", id, name);
        for (long contactID : contactIDs)
            TestDatabase.update(" insert into tblContactMailingList (ContactID, MailingListID, UnSubscribed) values (?, ?, 'F')", contactID, id);
        return id;
    }

    /**
     * Only files ending in .mail are read, as UTF-8 properties. A mail is kept only if its Subject
     * equals the given subject exactly, so mails from other tests in the same Outbox are ignored.
     * A missing folder gives an empty vector.
     */
    static Vector<Properties> outbox(String subject) throws Exception
    {
        Vector<Properties> mails = new Vector<Properties>();
        File[] files = new File(outlook, "Outbox").listFiles();
        for (File file : files == null ? new File[0] : files)
            if (file.getName().endsWith(".mail"))
            {
                Properties mail = new Properties();
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
                {
                    mail.load(reader);
                }
                if (subject.equals(mail.getProperty("Subject")))
                    mails.addElement(mail);
            }
        return mails;
    }

    /**
     * Minimal parent for Mailshot and LetterDialog. letterCreated records each letter's text, so a
     * test can see whether a letter was produced. The other callbacks do nothing.
     */
    public static class LetterParent
    {
        public Vector<String> letters = new Vector<String>();

        public void letterCreated(String standardLetterName, String letterText, Integer contractType, File wordFile) { letters.addElement(letterText); }
        public void setRelatedFilesDirectory(File directory) {}
        public void dialogClosed() {}
        public void refreshRows() {}
    }

    @Test
    public void letterMergesTheEventClientAndMailingListContactFieldsAndEmptiesThoseWithoutASource() throws Exception
    {
        long clientID = insertContact("Mrs", "Lmmerge", null, "3 Merge Row");
        long eventID = IDGenerator.getID("tblEvent", "ID");
        TestDatabase.update(" insert into tblEvent (ID, ReferenceNumber) values (?, ?)", eventID, "LM-1");
        long letterID = insertStandardLetter("Lm Merge", "<p>@ReferenceNumber @ClientSalutation, @ClientAddress / @MailingContactSalutation</p>");

        // The event and client IDs are set and the rest are zero. @ReferenceNumber becomes LM-1,
        // @ClientSalutation becomes "Mrs Lmmerge" and @ClientAddress becomes "3 Merge Row,
        // <br>Bath". @MailingContactSalutation has no source and becomes empty.
        String letter = StandardLetterDetails.getStandardLetterText(letterID, eventID, clientID, 0, 0, 0, 0);
        assertEquals("<p>LM-1 Mrs Lmmerge, 3 Merge Row, <br>Bath / </p>", letter);

        // Only the last argument is set, here the same contact as a mailing contact. The event and
        // client fields empty out, leaving " ,  / ", and only @MailingContactSalutation is filled.
        letter = StandardLetterDetails.getStandardLetterText(letterID, 0, 0, 0, 0, 0, clientID);
        assertEquals("<p> ,  / Mrs Lmmerge</p>", letter);
    }

    @Test
    public void untouchedNewStandardLetterIsNotModifiedSoCancelAsksNothing() throws Exception
    {
        StandardLetterDetails details = new StandardLetterDetails(new StandardLetter());
        // add starts a blank letter. The editor holds "" and modified must report false, so
        // cancelling raises no question.
        details.add();
        assertEquals("", ((HTMLEditor)Swing.field(details, "standardLetterText")).getText());
        assertFalse((Boolean)Swing.call(details, "modified"));
    }

    @Test
    public void mailingListExportedToCSVHoldsItsSubscribedContactsWithAnEmailAddress() throws Exception
    {
        long withEmail = insertContact("Ms", "Lmexported", "lmexported@example.com", null);
        long withoutEmail = insertContact("Mr", "Lmnoemail", null, null);
        final long mailingListID = insertMailingList("Lm Export", withEmail, withoutEmail);
        final File csv = File.createTempFile("p2p_mailinglist", ".csv");
        csv.deleteOnExit();

        // The export runs on the event thread. The test then waits for the "Exported Files" window
        // and disposes it before reading the file.
        later(() -> new ExportMailingListContactsToCSV(Params.frame, mailingListID, csv));
        later(waitFor("Exported Files")::dispose);
        List<String> lines = Files.readAllLines(csv.toPath());
        // A header line plus one contact: the contact without an email address is left out. The
        // header ends with a trailing comma.
        assertEquals(2, lines.size());
        assertEquals("\"Forename\",\"Surname\",\"Company Name\",\"Email Address\",", lines.get(0));
        assertTrue(lines.get(1).contains("\"Lmexported\"") && lines.get(1).contains("\"lmexported@example.com\""));
    }

    @Test
    public void mailshotEmailIsMergedForEachContactAndWrittenToTheOutlookOutbox() throws Exception
    {
        long first = insertContact("Ms", "Lmfirst", "lmfirst@example.com", "1 Shot Lane");
        long second = insertContact("Mr", "Lmsecond", "lmsecond@example.com", null);
        long mailingListID = insertMailingList("Lm Mailshot", first, second);
        insertStandardLetter("Lm Shot", "<p>Dear @MailingContactSalutation</p>");

        MailingList mailingList = new MailingList(new Object(), Params.frame);
        mailingList.init();
        mailingList.find(mailingListID, false, false);
        // email is called through Swing.call and opens the mailshot dialog, which is then found by
        // its title.
        Swing.call(mailingList, "email");
        Window mailshot = waitFor("Send An Email To The Contacts");
        // The dialog may hold several combo boxes, so only the one whose model contains "Lm Shot"
        // is set.
        for (JComboBox<?> combo : all(mailshot, JComboBox.class))
            if (((javax.swing.DefaultComboBoxModel<?>)combo.getModel()).getIndexOf("Lm Shot") >= 0)
                combo.setSelectedItem("Lm Shot");
        // The first TextField takes the subject, which is the key outbox filters on later.
        all(mailshot, TextField.class).get(0).setText("Lm spring news");
        // a click on the tick column's header clears every tick, a second sets them again, and the table is told of each
        final javax.swing.JTable contacts = Swing.find(mailshot, javax.swing.JTable.class);
        final Vector<javax.swing.event.TableModelEvent> changes = new Vector<javax.swing.event.TableModelEvent>();
        contacts.getModel().addTableModelListener(changes::add);
        // Each click lands at (1,1) of the header, which is inside the first column, the tick
        // column. After two clicks every contact is ticked again, so both still get a mail.
        for (int click = 0; click < 2; click++)
            later(() -> contacts.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(contacts.getTableHeader(), java.awt.event.MouseEvent.MOUSE_CLICKED,
                                                                                               0, 0, 1, 1, 1, false)));
        Swing.waitForEventThread();
        // Four model events over the two clicks show that the table was told of the changes both
        // times.
        assertEquals(4, changes.size());
        press(mailshot, "Ok");
        assertEquals("The emails have been sent", message("Emails Sent"));

        Vector<Properties> mails = outbox("Lm spring news");
        assertEquals(2, mails.size());
        for (Properties mail : mails)
        {
            // Each mail's expected salutation is chosen by its To address; for example, the first
            // contact's mail must contain "Dear Ms Lmfirst".
            String salutation = mail.getProperty("To").equals("lmfirst@example.com") ? "Ms Lmfirst" : "Mr Lmsecond";
            assertTrue(mail.getProperty("HTMLBody").contains("Dear " + salutation));
        }
        // Exactly one history row for the first contact, with notes built as "<standard letter
        // name> email sent to <salutation>".
        assertEquals(1, ((Number)TestDatabase.row(" select count(*) from tblContactHistory where ContactID = ? and ContactNotes = ?", first, "Lm Shot email sent to Ms Lmfirst").elementAt(0)).intValue());
    }

    @Test
    public void contactRemovedFromAMailingListIsDeletedAtOnceAndNotLeftToTheNextCommitOrRollback() throws Exception
    {
        long contactID = insertContact("Ms", "Lmremoved", "lmremoved@example.com", null);
        long mailingListID = insertMailingList("Lm Remove", contactID);
        final MailingList mailingList = new MailingList(new Object(), Params.frame);
        mailingList.init();
        mailingList.find(mailingListID, false, false);
        final MailingListContact contacts = (MailingListContact)Swing.field(mailingList, "contacts");
        // The row is selected and deleted on the event thread, as Swing components expect.
        Swing.onEdt(() -> {
            Swing.find(contacts, javax.swing.JTable.class).setRowSelectionInterval(0, 0);
            contacts.delete();
        });
        // Rolling back after the delete must not bring the link back, which shows the delete was
        // already committed.
        DatabaseManager.rollback("db");
        assertNull(TestDatabase.row(" select 0 from tblContactMailingList where MailingListID = ?", mailingListID));
    }

    @Test
    public void mailingListContactsSortByTheirEmailAddressFromTheColumnHeader() throws Exception
    {
        long second = insertContact("Mr", "Lmsorta", "lmsort-b@example.com", null);
        long first = insertContact("Ms", "Lmsortb", "lmsort-a@example.com", null);
        long mailingListID = insertMailingList("Lm Sort", second, first);
        final MailingList mailingList = new MailingList(new Object(), Params.frame);
        mailingList.init();
        mailingList.find(mailingListID, false, false);
        final javax.swing.JTable table = Swing.find((MailingListContact)Swing.field(mailingList, "contacts"), javax.swing.JTable.class);
        try
        {
            later(() -> {
                // The header rectangle of column 1, the email column, is clicked just inside its
                // top-left corner.
                java.awt.Rectangle header = table.getTableHeader().getHeaderRect(1);
                table.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(table.getTableHeader(), java.awt.event.MouseEvent.MOUSE_CLICKED,
                                                                                   0, 0, header.x + 1, header.y + 1, 1, false));
            });
            Swing.waitForEventThread();
            assertNull(Swing.window("Error"));
            // The contacts were linked b-address first. After the sort, the a-address must head
            // the table.
            assertEquals("lmsort-a@example.com", table.getValueAt(0, 1));
        }
        finally
        {
            // Windows are closed and the transaction rolled back even when an assertion fails, so
            // no sorted screen or change is left behind.
            Swing.closeWindows();
            DatabaseManager.rollback("db");
        }
    }

    @Test
    public void letterMailshotPrintsAndRecordsAMergedLetterForEachClient() throws Exception
    {
        long clientID = insertContact("Dr", "Lmletter", null, "9 Print Street");
        insertStandardLetter("Lm Print", "<p>Dear @ClientSalutation</p>");
        Vector<Vector<Object>> details = new Vector<Vector<Object>>();
        // One detail row per recipient. The client ID is in the second slot, the address text in
        // the sixth and (byte)1 last; the other slots are 0.
        details.addElement(new Vector<Object>(java.util.Arrays.asList((Object)0L, clientID, 0L, 0L, 0L, "Dr Lmletter\n9 Print Street", (byte)1)));

        // The constructor shows its dialog, so it is queued on the event thread and the test finds
        // the window by title.
        later(() -> new Mailshot(new LetterParent(), Mailshot.mode_LETTER, (byte)0, details));
        Window mailshot = waitFor("Send A Letter To The Clients");
        Swing.find(mailshot, JComboBox.class).setSelectedItem("Lm Print");
        press(mailshot, "Ok");
        // The print dialog, or Java's message when the machine has no printer, is answered
        Window print = waitFor("Print", "Message", "Letters Sent");
        // A print dialog or Java's message is answered with Cancel or OK. If "Letters Sent" came
        // first, nothing is pressed.
        for (AbstractButton button : all(print, AbstractButton.class))
            if (!"Letters Sent".equals(titleOf(print)) && ("Cancel".equals(button.getText()) || "OK".equals(button.getText())))
                later(button::doClick);
        assertEquals("The letters have been sent to the printer", message("Letters Sent"));

        Vector<Object> history = TestDatabase.row(" select ContactHistoryType, LetterID from tblContactHistory where ContactID = ?", clientID);
        // The history row must be of the letter type, and its LetterID must point at a tblLetter
        // row holding the merged text.
        assertEquals(ContactHistory.contactHistoryType_LETTER, ((Number)history.elementAt(0)).intValue());
        assertTrue(((String)TestDatabase.row(" select LetterText from tblLetter where ID = ?", history.elementAt(1)).elementAt(0)).contains("Dear Dr Lmletter"));
    }

    @Test
    public void clientEmailWithAnAttachmentGoesThroughOutlookAndKeepsACopyOfTheAttachment() throws Exception
    {
        long clientID = insertContact("Mrs", "Lmattach", "lmattach@example.com", null);
        File attachment = File.createTempFile("p2p_quote", ".txt");
        attachment.deleteOnExit();
        Files.write(attachment.toPath(), "Quote".getBytes());

        ContactDetails details = new ContactDetails(Contact.contactType_CLIENT, new Clients());
        details.find(0, clientID);
        ((AbstractButton)Swing.field(Swing.field(details, "contactDetails"), "emailContact")).doClick();
        Window email = waitFor("Send An Email");
        Swing.find(email, EmailMessageAttachments.class).addAttachments(new File[] {attachment});
        // The fourth TextField of the email dialog holds the subject.
        all(email, TextField.class).get(3).setText("Lm quote");
        press(email, "Send");
        assertEquals("The email has been sent", message("Email"));

        Properties mail = outbox("Lm quote").elementAt(0);
        assertEquals("lmattach@example.com", mail.getProperty("To"));
        // The mail file names the attachment by file name only, under Attachment.1.
        assertEquals(attachment.getName(), mail.getProperty("Attachment.1"));
        String stored = (String)TestDatabase.row(" select tblEmailAttachment.Filename from tblEmailAttachment, tblContactHistory where tblEmailAttachment.EmailID = tblContactHistory.EmailID and ContactID = ?", clientID).elementAt(0);
        // The stored filename is relative to the working directory.
        File copy = new File(System.getProperty("user.dir"), stored);
        // Polls up to 50 times at 100 ms, about five seconds, because the copy may still be
        // written after the message appears.
        for (int i = 0; i < 50 && !copy.exists(); i++)
            Thread.sleep(100);
        assertEquals("Quote", new String(Files.readAllBytes(copy.toPath())));
        // The copy is kept under the working folder, which is left as it was
        copy.delete();
        // File.delete fails on a folder that is not empty, so the two parent folders are removed
        // only if the copy was all they held.
        copy.getParentFile().delete();
        copy.getParentFile().getParentFile().delete();
    }

    @Test
    public void clientEmailThatOutlookCannotStoreShowsOutlooksReason() throws Exception
    {
        long clientID = insertContact("Ms", "Lmfailed", "lmfailed@example.com", null);
        ContactDetails details = new ContactDetails(Contact.contactType_CLIENT, new Clients());
        details.find(0, clientID);
        ((AbstractButton)Swing.field(Swing.field(details, "contactDetails"), "emailContact")).doClick();
        Window email = waitFor("Send An Email");
        all(email, TextField.class).get(3).setText("Lm failed");
        File outbox = new File(outlook, "Outbox");
        File kept = new File(outlook, "Outbox.kept");
        // The real Outbox folder is renamed aside and replaced by a plain file of the same name,
        // so storing the mail fails.
        assertTrue(outbox.renameTo(kept) && outbox.createNewFile());
        try
        {
            press(email, "Send");
            // The error shown must name the Outbox path.
            assertTrue(message("Error").contains(outbox.getPath()));
        }
        finally
        {
            // Restores the real folder even if the assertion fails, so later tests can still write
            // mails.
            outbox.delete();
            kept.renameTo(outbox);
        }
        // After the failure the email dialog stays open and no contact history is recorded.
        assertTrue(email.isShowing());
        assertNull(TestDatabase.row(" select 0 from tblContactHistory where ContactID = ?", clientID));
    }

    @Test
    public void eventLetterFromAStandardLetterStopsAtTheWordLicenceAndShowsTheRefusal() throws Exception
    {
        long clientID = insertContact("Mr", "Lmword", null, null);
        File folder = Files.createTempDirectory("p2p_letters").toFile();
        long eventID = IDGenerator.getID("tblEvent", "ID");
        // The event's RelatedDocumentDirectory points at a fresh temporary folder.
        TestDatabase.update(" insert into tblEvent (ID, ReferenceNumber, RelatedDocumentDirectory) values (?, ?, ?)", eventID, "LM-W", folder.getPath());
        insertStandardLetter("Lm Word", "<p>Dear @ClientSalutation, ref @ReferenceNumber</p>");

        LetterParent parent = new LetterParent();
        final LetterDialog letter = new LetterDialog(parent, true);
        letter.setEventID(eventID);
        letter.setClientID(clientID);
        letter.setMessage("<p>Mr Lmword</p><p>Dear Mr Lmword</p>");
        // createLetter runs on the event thread, and the test then waits for the dialog by title.
        SwingUtilities.invokeAndWait(letter::createLetter);
        Window window = waitFor("Send A Letter");
        HTMLEditor text = (HTMLEditor)Swing.field(letter, "letterText");
        // An empty invokeAndWait lets the events queued while the window opened finish before the
        // caret is read.
        SwingUtilities.invokeAndWait(() -> {});
        // The window opened with the caret at the end of the letter
        assertTrue(text.getCaretPosition() > 1);

        ((JComboBox<?>)Swing.field(letter, "standardLetter")).setSelectedItem("Lm Word");
        // Choosing a standard letter replaces the text with the merge of that letter for the event
        // and client set above.
        assertTrue(text.getText().contains("Dear Mr Lmword, ref LM-W"));
        ((JCheckBox)Swing.field(letter, "writeToWordFile")).doClick();
        press(window, "Save");
        Window chooser = waitFor(Params.licensedApplicationTitle + " - Save As");
        // Accepts the chooser's current selection, which moves on to writing the Word file.
        later(Swing.find(chooser, JFileChooser.class)::approveSelection);
        assertTrue(message("Error").contains("licence"));
        // The refusal must leave the parent without a letter and the dialog still open.
        assertTrue(parent.letters.isEmpty());
        assertTrue(window.isShowing());
    }
}
