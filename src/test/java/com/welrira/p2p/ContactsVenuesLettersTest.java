/*
 * Drives the program's screens and dialogs as a user would, reaching their members and actions
 * through the Swing helpers by name, and checks the results with SQL through TestDatabase. Each
 * test uses names starting with "Ct" so its rows can be told apart. It commits the "db" connection
 * after each save or delete before reading the tables back. Most tests then load the record into a
 * fresh screen to check that it reads back unchanged.
 */
package com.welrira.p2p;

import static com.welrira.p2p.Swing.call;
import static com.welrira.p2p.Swing.field;
import static com.welrira.p2p.Swing.find;
import static com.welrira.p2p.Swing.rowOf;
import static com.welrira.p2p.Swing.window;
import static com.welrira.p2p.TestDatabase.row;
import static com.welrira.p2p.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrira.textfields.TextField;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTable;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Standard letters, mailing lists, a contact's address, mailing lists and history, a venue's
 * contacts and outdoor spaces, and the rules of the supplier import and of a mailing list's
 * mailshot, each through the screens and dialogs as the program joins them.
 */
public class ContactsVenuesLettersTest
{
    @BeforeClass
    public static void openDatabase() throws Exception
    {
        // The property is set before openNavigation, so it is already in place when the program
        // starts.
        System.setProperty("p2p.outlook.dir", new File(System.getProperty("java.io.tmpdir"), "p2p_contacts_outlook").getPath());
        Swing.openNavigation();
    }

    @After
    public void closeWindows() throws Exception
    {
        // Runs after every test, so a later test's lookup of a window by its title cannot meet a
        // window left open by an earlier one.
        Swing.closeWindows();
    }

    /**
     * Builds a contact screen of the given type with its surname typed in. Callers pass an empty
     * surname when they will load an existing contact with find.
     */
    static Contact newContact(byte contactType, String surname) throws Exception
    {
        Contact contact = new Contact(contactType, new Object(), false);
        contact.init();
        ((TextField)field(contact, "surname")).setText(surname);
        return contact;
    }

    @Test
    public void standardLetterAddedThroughItsDialogIsListedChangedAndDeleted() throws Exception
    {
        StandardLetter screen = new StandardLetter();
        screen.init();
        StandardLetterDetails details = new StandardLetterDetails(screen);
        details.add();
        ((TextField)field(details, "standardLetterName")).setText("Ct Welcome");
        ((HTMLEditor)field(details, "standardLetterText")).setText("<p>Dear @Salutation</p>");
        call(details, "okayAction");

        JTable grid = find(screen, JTable.class);
        // rowOf gives -1 when no row holds the value, as the check after the delete relies on.
        int row = rowOf(grid, 0, "Ct Welcome");
        assertTrue(row >= 0);
        // The stored text keeps the @Salutation placeholder as typed.
        assertTrue(((String)row(" select LetterText from tblStandardLetter where Name = ?", "Ct Welcome").elementAt(0)).contains("@Salutation"));

        details = new StandardLetterDetails(screen);
        // The dialog is given both the grid row and the letter's ID, so its okayAction updates
        // that same grid row, as the next check shows.
        details.find(row, ((Number)row(" select ID from tblStandardLetter where Name = ?", "Ct Welcome").elementAt(0)).longValue());
        ((TextField)field(details, "standardLetterName")).setText("Ct Welcome Back");
        call(details, "okayAction");
        assertEquals("Ct Welcome Back", grid.getModel().getValueAt(row, 0));

        // Clearing first leaves the renamed letter as the only selected row when delete runs.
        grid.clearSelection();
        grid.addRowSelectionInterval(row, row);
        screen.delete();
        DatabaseManager.commit("db");
        assertEquals(-1, rowOf(grid, 0, "Ct Welcome Back"));
        assertNull(row(" select 0 from tblStandardLetter where Name like 'Ct Welcome%'"));
    }

    @Test
    public void clientWithAnAddressIsPutOnAMailingListAndTakenOffIt() throws Exception
    {
        MailingLists screen = new MailingLists();
        screen.init();
        MailingListDetails details = new MailingListDetails(screen);
        details.add();
        ((TextField)field(field(details, "mailingListDetails"), "name")).setText("Ct Newsletter");
        call(details, "okayAction");
        assertTrue(rowOf(find(screen, JTable.class), 0, "Ct Newsletter") >= 0);
        long mailingListID = ((Number)row(" select ID from tblMailingList where Name = ?", "Ct Newsletter").elementAt(0)).longValue();

        Contact client = newContact(Contact.contactType_CLIENT, "Ctmember");
        AddressDetails address = (AddressDetails)field(client, "contactAddress");
        ((TextField)field(address, "line1")).setText("1 High Street");
        ((JComboBox)field(address, "country")).setSelectedItem("United Kingdom");
        JTable lists = find((Component)field(client, "contactMailingLists"), JTable.class);
        // Ticks column 1 of the list's row in the contact's mailing lists table; modified must
        // then report the tick as a change.
        lists.getModel().setValueAt(Boolean.TRUE, rowOf(lists, 0, "Ct Newsletter"), 1);
        assertTrue(client.modified());
        long clientID = client.save();
        DatabaseManager.commit("db");

        // A ticked list is stored as a link row with UnSubscribed "F".
        assertEquals("F", row(" select UnSubscribed from tblContactMailingList where ContactID = ? and MailingListID = ?", clientID, mailingListID).elementAt(0));
        assertEquals("1 High Street", client.getAddress().getLine1());
        // The second address line, left blank, reads back as null and is stored as null.
        assertNull(client.getAddress().getLine2());
        Vector<Object> stored = row(" select Line1, Line2, Country from tblAddress, tblContact where tblAddress.ID = tblContact.AddressID and tblContact.ID = ?", clientID);
        assertEquals("1 High Street", stored.elementAt(0));
        assertNull(stored.elementAt(1));
        assertEquals("United Kingdom", stored.elementAt(2));

        Contact again = newContact(Contact.contactType_CLIENT, "");
        again.find(clientID);
        // Loading a contact with find does not count as an edit.
        assertFalse(again.modified());
        assertEquals("United Kingdom", again.getAddress().getCountry());
        lists = find((Component)field(again, "contactMailingLists"), JTable.class);
        int row = rowOf(lists, 0, "Ct Newsletter");
        assertEquals(Boolean.TRUE, lists.getModel().getValueAt(row, 1));
        lists.getModel().setValueAt(Boolean.FALSE, row, 1);
        again.save();
        DatabaseManager.commit("db");
        // Unticking and saving removes the link row altogether.
        assertNull(row(" select 0 from tblContactMailingList where ContactID = ?", clientID));
    }

    @Test
    public void callRecordedInTheHistoryIsSavedWithTheContactAndReadBack() throws Exception
    {
        Contact supplier = newContact(Contact.contactType_SUPPLIER, "Ctcaller");
        ContactHistory history = (ContactHistory)field(supplier, "contactHistory");
        // The first button in the history panel adds a row. Stopping any open edit first keeps the
        // editor from writing its own value over the cells set below.
        find(history, JButton.class).doClick();
        JTable table = find(history, JTable.class);
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        // The value in column 2 is stored as MadeOrReceived 2, and column 4 holds the notes.
        table.getModel().setValueAt("Received", 0, 2);
        table.getModel().setValueAt("Rang about the quote", 0, 4);
        assertTrue(supplier.modified());
        long supplierID = supplier.save();
        DatabaseManager.commit("db");

        Vector<Object> stored = row(" select ID, ContactHistoryType, MadeOrReceived, ContactNotes, UserID from tblContactHistory where ContactID = ?", supplierID);
        // The contact's first history row gets ID 1, its type defaults to a call, and it is
        // stamped with the user held in Params.
        assertEquals(1, ((Number)stored.elementAt(0)).intValue());
        assertEquals(ContactHistory.contactHistoryType_CALL, ((Number)stored.elementAt(1)).intValue());
        assertEquals(2, ((Number)stored.elementAt(2)).intValue());
        assertEquals("Rang about the quote", stored.elementAt(3));
        assertEquals(Params.userID, stored.elementAt(4));

        Contact again = newContact(Contact.contactType_SUPPLIER, "");
        again.find(supplierID);
        assertFalse(again.modified());
        table = find((Component)field(again, "contactHistory"), JTable.class);
        // On reading back, the stored numbers are shown as the text "Call" and "Received".
        assertEquals("Call", table.getValueAt(0, 1));
        assertEquals("Received", table.getValueAt(0, 2));
        assertEquals("Rang about the quote", table.getValueAt(0, 4));
    }

    @Test
    public void deletedSupplierTakesItsItemsAndMarkUpsWithIt() throws Exception
    {
        // save returns the new contact's ID; the item and mark-up rows are then inserted directly
        // for it.
        long supplierID = newContact(Contact.contactType_SUPPLIER, "Ctdeleted").save();
        update(" insert into tblSupplierItem (SupplierID, ID, Description) values (?, 1, 'Cake')", supplierID);
        update(" insert into tblSupplierMarkUp (SupplierID, ID, Description, MarkUpRate) values (?, 1, 'Delivery', 10)", supplierID);
        // Deleting the contact removes its items and mark-ups as well.
        Contact.deleteContact(supplierID);
        DatabaseManager.commit("db");
        assertNull(row(" select 0 from tblContact where ID = ?", supplierID));
        assertNull(row(" select 0 from tblSupplierItem where SupplierID = ?", supplierID));
        assertNull(row(" select 0 from tblSupplierMarkUp where SupplierID = ?", supplierID));
    }

    @Test
    public void emailRecordedForAContactIsOpenedFromItsHistory() throws Exception
    {
        long clientID = newContact(Contact.contactType_CLIENT, "Ctreader").save();
        DatabaseManager.commit("db");
        ContactDetails details = new ContactDetails(Contact.contactType_CLIENT, new Clients());
        details.find(0, clientID);
        // Records a sent email against the client; the dialog's history table then lists it as its
        // first row.
        details.contactEmailSent(clientID, Contact.contactType_CLIENT, "ctreader@example.com", null, null, "me@example.com", "Ct quote", "<p>The quote</p>", null, 0, null, 0);

        ContactHistory history = (ContactHistory)field(field(details, "contactDetails"), "contactHistory");
        JTable table = find(history, JTable.class);
        assertEquals("Email", table.getValueAt(0, 1));
        // Opening that history row shows the email in a window titled "Email", whose header pane
        // holds the subject.
        call(history, "open", 0);
        Window email = window("Email");
        EmailReadingPane pane = find(email, EmailReadingPane.class);
        assertTrue(((JEditorPane)field(pane, "emailHeader")).getText().contains("Ct quote"));
    }

    @Test
    public void venueContactAndOutdoorSpaceAreSavedWithTheVenue() throws Exception
    {
        // The outdoor space is inserted directly with a generated ID, so the venue's table can
        // pick it by name.
        long outdoorSpaceID = IDGenerator.getID("tblOutdoorSpace", "ID");
        update(" insert into tblOutdoorSpace (ID, Name) values (?, ?)", outdoorSpaceID, "Ct Lawn");
        Venue venue = new Venue(new Object());
        venue.init();
        ((TextField)field(venue, "venueName")).setText("Ct Hall");

        VenueContacts contacts = (VenueContacts)field(venue, "contacts");
        ContactDetails details = new ContactDetails(Contact.contactType_VENUE_CONTACT, contacts);
        details.add();
        ((TextField)field(field(details, "contactDetails"), "surname")).setText("Ctmanager");
        // okayAction saves the venue contact at once, since its row is read back before the venue
        // itself is saved.
        call(details, "okayAction");
        long contactID = ((Number)row(" select ID from tblContact where Surname = ?", "Ctmanager").elementAt(0)).longValue();

        VenueOutdoorSpaces outdoorSpaces = (VenueOutdoorSpaces)field(venue, "outdoorSpaces");
        outdoorSpaces.add();
        JTable spaces = find(outdoorSpaces, JTable.class);
        // add leaves the new row being edited; otherwise getCellEditor would return null here.
        spaces.getCellEditor().stopCellEditing();
        spaces.getModel().setValueAt("Ct Lawn", 0, 0);
        assertTrue(venue.modified());
        long venueID = venue.save();
        DatabaseManager.commit("db");

        // The contact is linked to the venue as active, "T".
        assertEquals("T", row(" select Active from tblVenueContact where VenueID = ? and ContactID = ?", venueID, contactID).elementAt(0));
        assertTrue(row(" select 0 from tblVenueOutdoorSpace where VenueID = ? and OutdoorSpaceID = ?", venueID, outdoorSpaceID) != null);

        Venue again = new Venue(new Object());
        again.init();
        again.find(venueID);
        assertFalse(again.modified());
        JTable contactTable = find((Component)field(again, "contacts"), JTable.class);
        assertEquals("Ctmanager", contactTable.getValueAt(0, 0));
        assertEquals("Ct Lawn", find((Component)field(again, "outdoorSpaces"), JTable.class).getValueAt(0, 0));
        // Unticking column 2 and saving keeps the link row but sets Active to "F", unlike a
        // mailing list link, which is deleted.
        contactTable.getModel().setValueAt(Boolean.FALSE, 0, 2);
        again.save();
        DatabaseManager.commit("db");
        assertEquals("F", row(" select Active from tblVenueContact where VenueID = ? and ContactID = ?", venueID, contactID).elementAt(0));
    }

    /**
     * Receives the import's callbacks in place of a screen. It keeps the last error text, the log
     * entries and the count passed to loadCompleted. created stays -1 until loadCompleted is
     * called, and progress reports are ignored.
     */
    public static class ImportParent
    {
        public String error = null;
        public Vector<String> log = new Vector<String>();

        public void setProgressLabel(String text) {}
        public void setProgress(Long count, Long numberOf) {}
        public long created = -1;
        public void loadCompleted(Long created) { this.created = created.longValue(); }
        public void addLogEntry(String text) { log.addElement(text); }
        public void importSuppliersFromExcelException(String text, String title) { error = text; }
    }

    /**
     * Writes the rows to a temporary .xls file that is deleted when the JVM exits. An empty string
     * leaves its cell uncreated, so the import sees a blank cell.
     */
    static File sheet(String[][] rows) throws Exception
    {
        File sheetFile = File.createTempFile("p2p_import", ".xls");
        sheetFile.deleteOnExit();
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        for (int i = 0; i < rows.length; i++)
        {
            HSSFRow row = sheet.createRow(i);
            for (int j = 0; j < rows[i].length; j++)
                if (!rows[i][j].equals(""))
                    row.createCell(j).setCellValue(rows[i][j]);
        }
        FileOutputStream out = new FileOutputStream(sheetFile);
        // The workbook is written out and the stream closed before the import opens the file.
        workbook.write(out);
        out.close();
        return sheetFile;
    }

    @Test
    public void importedSupplierCountriesAreMatchedToTheListAndUSStateCodesTakenFromThePostcode() throws Exception
    {
        File sheetFile = sheet(new String[][] {{"Ct Imports A", "NY 10001", "usa", ""}, {"Ct Imports B", "SW1A 1AA", "u.k.", "London"}, {"Ct Imports C", "1000", "Atlantis", ""}});
        ImportParent parent = new ImportParent();
        Thread load = new ImportSuppliersFromExcel(parent, sheetFile, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 4, 2, 3, 0, 0, 0, 0, 0, 0, 0);
        // Starting the import and joining it runs it to its end on its own thread before the
        // checks.
        load.start();
        load.join();
        assertNull(parent.error);

        // Reads back the address of the contact that the import made for a company name.
        String query = " select Country, County, Postcode from tblContact, tblAddress where tblAddress.ID = tblContact.AddressID and ContactType = 3 and CompanyOrganisationName = ?";
        Vector<Object> american = row(query, "Ct Imports A");
        // "usa" is matched to the country list's "United States of America", and the state code
        // "NY" is split off the postcode into County, leaving "10001".
        assertEquals("United States of America", american.elementAt(0));
        assertEquals("NY", american.elementAt(1));
        assertEquals("10001", american.elementAt(2));
        // "u.k." is matched to "United Kingdom", and the county comes from the sheet's own column.
        assertEquals("United Kingdom", row(query, "Ct Imports B").elementAt(0));
        assertEquals("London", row(query, "Ct Imports B").elementAt(1));
        Vector<Object> unknown = row(query, "Ct Imports C");
        // A country that matches nothing in the list is stored as null, while the postcode is
        // kept.
        assertNull(unknown.elementAt(0));
        assertEquals("1000", unknown.elementAt(2));
    }

    @Test
    public void badImportRowRollsBackTheRowsBeforeItAndIsReportedByItsExcelRow() throws Exception
    {
        // The fourth sheet row, below the header, carries a name over 250 characters long, which
        // the import fails on.
        File sheetFile = sheet(new String[][] {{"Name"}, {"Ct Rollback A"}, {"Ct Rollback B"}, {"Ct Rollback " + "X".repeat(250)}});
        ImportParent parent = new ImportParent();
        Thread load = new ImportSuppliersFromExcel(parent, sheetFile, 2, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        load.start();
        load.join();
        assertTrue(parent.error, parent.error.startsWith("Error on line 4 - "));
        assertEquals(0, parent.created);
        assertNull(row(" select 0 from tblContact where CompanyOrganisationName like 'Ct Rollback%'"));
    }

    @Test
    public void mailingListEmailGoesOnlyToSubscribedContactsWithAnEmailAddress() throws Exception
    {
        long mailingListID = IDGenerator.getID("tblMailingList", "ID");
        update(" insert into tblMailingList (ID, Name) values (?, ?)", mailingListID, "Ct Offers");
        // Each entry gives a surname, an email address and the UnSubscribed flag of the contact's
        // link to the list.
        String[][] contacts = {{"Ctsubscribed", "sub@example.com", "F"}, {"Ctunsubscribed", "unsub@example.com", "T"}, {"Ctnoemail", "", "F"}};
        for (int i = 0; i < contacts.length; i++)
        {
            long contactID = IDGenerator.getID("tblContact", "ID");
            update(" insert into tblContact (ID, ContactType, Surname, EmailAddress1) values (?, 1, ?, ?)", contactID, contacts[i][0], contacts[i][1]);
            update(" insert into tblContactMailingList (ContactID, MailingListID, UnSubscribed) values (?, ?, ?)", contactID, mailingListID, contacts[i][2]);
        }
        MailingList mailingList = new MailingList(new Object(), Params.frame);
        mailingList.init();
        mailingList.find(mailingListID, false, false);
        // email opens the mailshot window. Its recipients table must hold just the subscribed
        // contact, since the unsubscribed contact and the contact with an empty address are left
        // out.
        call(mailingList, "email");

        Window mailshot = window("Send An Email To The Contacts");
        JTable recipients = find(find(mailshot, MailshotContacts.class), JTable.class);
        assertEquals(1, recipients.getRowCount());
        assertTrue(recipients.getValueAt(0, 1).toString().contains("sub@example.com"));
    }
}
