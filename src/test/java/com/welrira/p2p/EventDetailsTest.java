/*
 * Drives Event Details and its venue, function room, client, supplier and item panels through
 * their own methods, reaching private fields by Swing.field and running on the event thread inside
 * onEdt. Swing.openNavigation runs once before any test. A daemon watcher thread then records and
 * closes each visible modal dialog it finds. The @After check fails any test during which one
 * appeared, so a stray message box fails a test instead of leaving it waiting. Saving follows
 * Navigation: the screen's save, then a commit on "db". Rows written by one test stay in the
 * shared database for the next.
 */
package com.welrira.p2p;

import static com.welrira.p2p.Swing.Body;
import static com.welrira.p2p.Swing.field;
import static com.welrira.p2p.Swing.onEdt;
import static com.welrira.p2p.TestDatabase.execute;
import static com.welrira.p2p.TestDatabase.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.StringManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Event Details as Navigation drives it (init, add, save then commit, showEvent, delete) with the
 * venue, client, suppliers and items joined to it, and the totals and mark-up rules those rest on.
 */
public class EventDetailsTest
{
    /**
     * Written by the watcher thread and read after each test; Vector's synchronized methods let
     * both threads use it.
     */
    static final Vector<String> messages = new Vector<String>();
    static Thread watcher;

    @BeforeClass
    public static void openDatabase() throws Exception
    {
        Swing.openNavigation();
        // A message box would wait for a click: note its text and close it.
        watcher = new Thread()
        {
            public void run()
            {
                // Polls every 200 ms until interrupted; an interrupt that lands outside the sleep
                // still ends the loop, since the next sleep then throws at once.
                while (true)
                {
                    for (Window window : Window.getWindows())
                        if (window instanceof JDialog && window.isVisible() && ((JDialog) window).isModal())
                        {
                            // A modal dialog with no option pane is recorded by its title instead.
                            JOptionPane pane = Swing.find(window, JOptionPane.class);
                            messages.addElement(pane == null ? ((JDialog) window).getTitle() : "" + pane.getMessage());
                            // Disposing the dialog ends its modal wait, so the code that opened it
                            // carries on.
                            window.dispose();
                        }
                    try { Thread.sleep(200); } catch (InterruptedException e) { return; }
                }
            }
        };
        // As a daemon it does not keep the test JVM alive after the last test.
        watcher.setDaemon(true);
        watcher.start();
    }

    @AfterClass
    public static void stopWatching()
    {
        watcher.interrupt();
    }

    @After
    public void noMessages() throws Exception
    {
        // The pause is longer than the watcher's 200 ms poll, so a dialog opened at the very end
        // of a test is still caught; pending event-thread work is then let finish.
        Thread.sleep(500);
        Swing.waitForEventThread();
        // The list is copied and emptied before the assertion, so the next test starts clean even
        // when this one fails.
        Vector<String> shown = new Vector<String>(messages);
        messages.removeAllElements();
        assertTrue("messages shown: " + shown, shown.isEmpty());
    }

    static long count(String query, long key) throws Exception
    {
        // Returns the first column of the row as a long, whether the query counts rows or reads a
        // key column.
        return ((Number)row(query, key).elementAt(0)).longValue();
    }

    /** A venue with two function rooms, as the Venues screen stores them. */
    static long newVenue(String name) throws Exception
    {
        // Each room gets its own key from IDGenerator and is linked to the venue through
        // tblVenueFunctionRoom; all rows are committed together at the end.
        long venueID = IDGenerator.getID("tblVenue", "ID");
        execute("insert into tblVenue (ID, Name, AddressID) values (?, ?, 0)", venueID, name);
        for (String room : new String[] {"Ballroom", "Terrace"})
        {
            long roomID = IDGenerator.getID("tblFunctionRoom", "ID");
            execute("insert into tblFunctionRoom (ID, Name) values (?, ?)", roomID, room);
            execute("insert into tblVenueFunctionRoom (VenueID, FunctionRoomID) values (?, ?)", venueID, roomID);
        }
        DatabaseManager.commit("db");
        return venueID;
    }

    /** A date as the date fields show it; "" for none. */
    static String date(int year, int month, int day)
    {
        // Year 0 stands for no date, giving the empty text that eventWithoutDateIsNotSaved enters.
        if (year == 0)
            return "";
        LightDateField date = new LightDateField();
        // Formatting through a date field set up from Params makes the text match what the
        // screen's date fields expect.
        date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day; month is 1-based here and Calendar's is 0-based, so
        // month 2 becomes Calendar index 1.
        calendar.clear();
        calendar.set(year, month - 1, day);
        date.setDate(calendar);
        return date.getText();
    }

    /** Opens Event Details for a new event as Navigation.addEvent does. */
    static EventDetails newEvent(String date, String status, String commissionRate) throws Exception
    {
        // The screen is initialised before add starts a blank event; the first of the lookups
        // combos is the status picked below.
        EventDetails details = new EventDetails();
        details.init();
        details.add();
        ((JTextField) field(details, "eventDate")).setText(date);
        ((JTextField) field(details, "commissionRate")).setText(commissionRate);
        ((JComboBox[]) field(details, "lookups"))[0].setSelectedItem(status);
        return details;
    }

    /** Saves as Navigation.actionSave does: the screen's save, then the commit. */
    static void save(EventDetails details) throws Exception
    {
        details.save();
        DatabaseManager.commit("db");
    }

    static long eventID(EventDetails details) throws Exception
    {
        return ((Long) field(details, "eventID")).longValue();
    }

    /**
     * Adds a supplier with one item through the supplier dialog, pricing the item out with a
     * supplier mark-up, and presses Ok.
     */
    static void addSupplier(EventDetails details, String surname, String status, int quantity, String priceIn, float markUp) throws Exception
    {
        // The dialog is opened with the event's key, so callers save the event first; eventID
        // unboxes a Long field.
        EventSupplierDetails dialog = new EventSupplierDetails(details, eventID(details));
        dialog.add();
        EventSupplier supplier = (EventSupplier) field(dialog, "eventSupplierDetails");
        ((JTextField) field(supplier.getSupplier(), "surname")).setText(surname);
        ((JComboBox) field(supplier, "supplierQuoteStatus")).setSelectedItem(status);
        EventSupplierItems items = (EventSupplierItems) field(supplier, "supplierItems");
        items.add();
        // The item is entered straight into the model: column 1 is the description, 2 the quantity
        // and 3 the price in.
        TableModel model = (TableModel) field(items, "eventSupplierItemsModel");
        model.setValueAt("Dinner for " + surname, 0, 1);
        model.setValueAt("" + quantity, 0, 2);
        model.setValueAt(priceIn, 0, 3);
        // A factor such as 1.3 marks the price in up by 30%; null means no fixed price out.
        items.setSupplierMarkUp(0, markUp, null);
        // After Ok the callers read the totals and suppliers model of Event Details, which this
        // has updated.
        dialog.okayAction(Boolean.TRUE);
    }

    static String[] totals(EventDetails details) throws Exception
    {
        // Copies the text of each totals field in order: in the tests, index 0 is the price in, 1
        // the price out and 2 the commission.
        JTextField[] fields = (JTextField[]) field(details, "totals");
        String[] totals = new String[fields.length];
        for (int i = 0; i < fields.length; i++)
            totals[i] = fields[i].getText();
        return totals;
    }

    @Test
    public void addEventWithClientAndVenueAndShowItAgain() throws Exception
    {
        final long venueID = newVenue("Grand Hall");
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                // Events > Add, as Navigation opens it for a new event
                Params.navigation.addEvent();
                EventDetails details = (EventDetails) Params.navigation.getCurrentApplicationScreen().getScreenObject();
                ((JTextField) field(details, "eventDate")).setText(date(2027, 2, 14));
                ((JComboBox[]) field(details, "lookups"))[0].setSelectedItem("Provisional");
                ((JTextField) field(field(details, "client"), "surname")).setText("Jones");
                EventVenue venue = (EventVenue) field(details, "venue");
                venue.showVenue(new Long(venueID));
                EventVenueFunctionRooms rooms = (EventVenueFunctionRooms) field(venue, "functionRooms");
                TableModel model = (TableModel) field(rooms, "eventVenueFunctionRoomsModel");
                JTable table = (JTable) field(rooms, "eventVenueFunctionRoomsTable");
                rooms.add();
                // Each add is followed by removeEditor so no open cell editor sits over the row
                // before the model is written.
                table.removeEditor();
                model.setValueAt("Ballroom", 0, 0);
                model.setValueAt("Dinner", 0, 1);
                rooms.add();
                table.removeEditor();
                model.setValueAt("Terrace", 1, 0);
                assertTrue(details.modified());
                // actionSave reports success with true; the new event's key then shows up in
                // getAddedEvents.
                assertTrue(Params.navigation.actionSave());
                long eventID = eventID(details);
                assertEquals(1, details.getAddedEvents().size());
                assertEquals(eventID, details.getAddedEvents().elementAt(0).longValue());

                // Opened again through Navigation.showEvent
                Params.navigation.showEvent(eventID);
                EventDetails shown = (EventDetails) Params.navigation.getCurrentApplicationScreen().getScreenObject();
                // The reference is P2P plus the key left-padded with zeros to six digits, so key
                // 42 gives P2P000042.
                assertEquals("P2P" + StringManager.padStringLeft("" + eventID, 6, '0'), ((JTextField) field(shown, "referenceNumber")).getText());
                assertEquals(date(2027, 2, 14), ((JTextField) field(shown, "eventDate")).getText());
                assertEquals("Provisional", ((JComboBox[]) field(shown, "lookups"))[0].getSelectedItem());
                assertEquals("Jones", ((Contact) field(shown, "client")).getName().trim());
                assertEquals("Grand Hall", ((EventVenue) field(shown, "venue")).getName());
                assertEquals(venueID, count("select VenueID from tblEvent where ID = ?", eventID));
                // Both room rows were stored, and a client row was made from the surname typed in.
                assertEquals(2, count("select count(*) from tblEventVenueFunctionRoom where EventID = ?", eventID));
                assertEquals(1, count("select count(*) from tblEventClient where EventID = ?", eventID));
                // A freshly shown event must not count as a change waiting to be saved.
                assertTrue(!shown.modified());
                // Going back to the Title screen leaves Navigation without this event open for
                // later tests.
                Params.navigation.showScreen("Title", false);
            }
        });
    }

    @Test
    public void clientChosenForASavedEventIsAChangeToSave() throws Exception
    {
        // The contact exists in the database before the screen is asked to show it.
        final long clientID = IDGenerator.getID("tblContact", "ID");
        TestDatabase.update("insert into tblContact (ID, ContactType, Surname) values (?, 1, 'Chosen')", clientID);
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                EventDetails details = newEvent(date(2027, 4, 1), "Provisional", "0");
                save(details);
                Params.navigation.showEvent(eventID(details));
                EventDetails shown = (EventDetails) Params.navigation.getCurrentApplicationScreen().getScreenObject();
                assertTrue(!shown.modified());
                // as the client panel's Find hands the chosen client back
                ((Contact) field(shown, "client")).showContact(new Long(clientID));
                // A client picked after the event was saved must mark the screen changed, so
                // actionSave stores it in tblEventClient.
                assertTrue(shown.modified());
                assertTrue(Params.navigation.actionSave());
                assertEquals(clientID, count("select ClientID from tblEventClient where EventID = ?", eventID(shown)));
                assertTrue(!shown.modified());
                Params.navigation.showScreen("Title", false);
            }
        });
    }

    @Test
    public void supplierItemMarkedUpGivesEventTotals() throws Exception
    {
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                EventDetails details = newEvent(date(2027, 3, 1), "Provisional", "10");
                save(details);
                // 2 at 60 in, marked up by 30%: 78 rounds up to 80 out; 10% commission on 160
                addSupplier(details, "Caterer", "Quoted", 2, "60", 1.3f);
                String[] totals = totals(details);
                // 2 × 60 = 120 in; each item's 78 out is rounded to 80, so 2 × 80 = 160 out; 10%
                // of 160 is 16. The last two match 160 − 120 − 16 = 24 and 24 as a share of 160,
                // which is 15%.
                assertEquals("120.00", totals[0]);
                assertEquals("160.00", totals[1]);
                assertEquals("16.00", totals[2]);
                assertEquals("24.00", totals[3]);
                assertEquals("15.00", totals[4]);
                // One supplier row appears in Event Details after the dialog's Ok.
                assertEquals(1, ((TableModel) field(details, "suppliersModel")).getRowCount());
            }
        });
    }

    @Test
    public void confirmedEventCountsConfirmedSuppliersOnly() throws Exception
    {
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                EventDetails details = newEvent(date(2027, 3, 2), "Confirmed", "0");
                save(details);
                addSupplier(details, "Florist", "Confirmed", 1, "40", 1.3f);
                // The band's 500 at 1.2, which is 600 out, is left out of the totals since its
                // quote is not confirmed.
                addSupplier(details, "Band", "Quoted", 1, "500", 1.2f);
                // Only the confirmed florist counts: 40 in, 52 out (below 50 in, no rounding)
                assertEquals("40.00", totals(details)[0]);
                assertEquals("52.00", totals(details)[1]);
            }
        });
    }

    @Test
    public void eventItemAddedThenSavedAgainIsStoredOnce() throws Exception
    {
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                EventDetails details = newEvent(date(2027, 3, 4), "Provisional", "0");
                save(details);
                addSupplier(details, "Florist", "Quoted", 1, "30", 1f);
                EventItems items = new EventItems(details, Params.frame, eventID(details));
                items.init();
                ((JComboBox) field(items, "eventSupplier")).setSelectedIndex(1);
                items.add();
                int row = ((JTable) field(items, "eventItemsTable")).getSelectedRow();
                TableModel model = (TableModel) field(items, "eventItemsModel");
                String[] values = {"Table flowers", "2", "10", "20", "15", "30", "0", "0", "10"};
                // Columns 2 to 10 take values[0] to values[8], so the description lands in column
                // 2 and the quantity "2" in column 3.
                for (int column = 2; column <= 10; column++)
                    model.setValueAt(values[column - 2], row, column);
                items.save();
                DatabaseManager.commit("db");
                // Changing the quantity to 3 and saving again must update the stored row, not add
                // a second one.
                model.setValueAt("3", row, 3);
                items.save();
                DatabaseManager.commit("db");
                assertEquals(1, ((Number) row("select count(*) from tblEventSupplierItem where EventID = ? and Description = ?",
                                              eventID(details), "Table flowers").elementAt(0)).intValue());
            }
        });
    }

    @Test
    public void markUpRoundsFromFiftyAndFixedAmountWins() throws Exception
    {
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                // The items panel is built on its own with a null owner, so the mark-up rule is
                // tested alone.
                EventSupplierItems items = new EventSupplierItems(null);
                items.init();
                TableModel model = (TableModel) field(items, "eventSupplierItemsModel");
                items.add();
                model.setValueAt("49", 0, 3);
                items.setSupplierMarkUp(0, 1.25f, null);
                // 49 × 1.25 = 61.25 stays as it is: this price in is not rounded.
                assertEquals("61.25", model.getValueAt(0, 5));
                model.setValueAt("61", 0, 3);
                items.setSupplierMarkUp(0, 1.25f, null);
                // 61 × 1.25 = 76.25 comes out as 80.00: at this price in, the result is rounded
                // up.
                assertEquals("80.00", model.getValueAt(0, 5));
                items.setSupplierMarkUp(0, 1.25f, 99f);
                // A fixed amount of 99 replaces the marked-up 80 outright.
                assertEquals("99.00", model.getValueAt(0, 5));
            }
        });
    }

    @Test
    public void deleteEventRemovesItsRowsInEveryEventTable() throws Exception
    {
        final long venueID = newVenue("Old Barn");
        final EventDetails[] deleted = new EventDetails[1];
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                // Enquiry status with a client typed by surname and one booked room, saved before
                // a supplier is added.
                EventDetails details = newEvent(date(2027, 3, 3), "Enquiry", "0");
                ((JTextField) field(field(details, "client"), "surname")).setText("Smith");
                EventVenue venue = (EventVenue) field(details, "venue");
                venue.showVenue(new Long(venueID));
                EventVenueFunctionRooms rooms = (EventVenueFunctionRooms) field(venue, "functionRooms");
                rooms.add();
                ((TableModel) field(rooms, "eventVenueFunctionRoomsModel")).setValueAt("Terrace", 0, 0);
                ((JTable) field(rooms, "eventVenueFunctionRoomsTable")).removeEditor();
                save(details);
                addSupplier(details, "Baker", "Quoted", 1, "20", 1.5f);
                deleted[0] = details;
            }
        });
        // The supplier dialog has closed before the event goes
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                EventDetails details = deleted[0];
                long eventID = eventID(details);
                // The client key is read back from tblEventClient, since the screen made the
                // contact on save.
                long clientID = count("select ClientID from tblEventClient where EventID = ?", eventID);
                // A letter to the client sent as a contract adds history and a contract
                details.contactLetterCreated(new Long(clientID), new Byte((byte) 1), "", "<p>Dear Mr Smith</p>", new Integer(1), null);
                assertEquals(1, count("select count(*) from tblEventContract where EventID = ?", eventID));

                // deleteEvent is static and takes only the key; the commit is left to the caller.
                EventDetails.deleteEvent(eventID);
                DatabaseManager.commit("db");
                // Every event table listed must lose its rows for this event, not just tblEvent.
                for (String table : new String[] {"tblEventSupplierItem", "tblEventSupplier", "tblEventVenueFunctionRoom", "tblEventContract", "tblEventClient"})
                    assertEquals(table, 0, count("select count(*) from " + table + " where EventID = ?", eventID));
                assertEquals(0, count("select count(*) from tblEvent where ID = ?", eventID));
                // The client and the history of the letter stay
                assertEquals(1, count("select count(*) from tblContact where ID = ?", clientID));
                assertEquals(1, count("select count(*) from tblContactHistory where ContactID = ?", clientID));
            }
        });
    }

    @Test
    public void anotherVenueDropsTheVenueContactOfTheFirst() throws Exception
    {
        // Only the first venue gets an active contact, so the second has none to carry over.
        final long first = newVenue("Manor");
        final long second = newVenue("Lodge");
        long contactID = IDGenerator.getID("tblContact", "ID");
        execute("insert into tblContact (ID, ContactType, Surname) values (?, 2, 'Manager')", contactID);
        execute("insert into tblVenueContact (VenueID, ContactID, Active) values (?, ?, 'T')", first, contactID);
        DatabaseManager.commit("db");
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                EventDetails details = newEvent(date(2027, 4, 1), "Enquiry", "0");
                EventVenue venue = (EventVenue) field(details, "venue");
                venue.showVenue(new Long(first));
                ((JComboBox) field(venue, "venueContact")).setSelectedIndex(1);
                // Showing another venue must clear the contact picked for the first, which the
                // saved VenueContactID of 0 confirms.
                venue.showVenue(new Long(second));
                save(details);
                assertEquals(second, count("select VenueID from tblEvent where ID = ?", eventID(details)));
                assertEquals(0, count("select VenueContactID from tblEvent where ID = ?", eventID(details)));
            }
        });
    }

    @Test
    public void callRecordedForTheVenueContactIsSavedWithTheEvent() throws Exception
    {
        final long venueID = newVenue("Hall");
        final long contactID = IDGenerator.getID("tblContact", "ID");
        execute("insert into tblContact (ID, ContactType, Surname) values (?, 2, 'Host')", contactID);
        execute("insert into tblVenueContact (VenueID, ContactID, Active) values (?, ?, 'T')", venueID, contactID);
        DatabaseManager.commit("db");
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                EventDetails details = newEvent(date(2027, 4, 2), "Enquiry", "0");
                EventVenue venue = (EventVenue) field(details, "venue");
                venue.showVenue(new Long(venueID));
                ((JComboBox) field(venue, "venueContact")).setSelectedIndex(1);
                save(details);
                // The History tab's button records a call; Save stores it with the event
                java.lang.reflect.Method add = ContactHistory.class.getDeclaredMethod("add");
                add.setAccessible(true);
                add.invoke(field(venue, "contactHistory"));
                // The recorded call marks the event changed, so the second save writes it.
                assertTrue(details.modified());
                save(details);
                // Counts type 0 rows for this event and the venue contact; the event key is put
                // into the SQL and the contact key bound as a parameter.
                assertEquals(1, count("select count(*) from tblContactHistory where ContactHistoryType = 0 and EventID = " + eventID(details) + " and ContactID = ?", contactID));
            }
        });
    }

    @Test
    public void eventWithoutDateIsNotSaved() throws Exception
    {
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                long before = count("select count(*) from tblEvent where ID > ?", 0);
                EventDetails details = newEvent(date(0, 0, 0), "Enquiry", "0");
                try
                {
                    // Calling save directly lets the test see its exception and message.
                    details.save();
                    fail("saved without a date");
                }
                catch (Exception e)
                {
                    assertEquals("Enter the date of the event", e.getMessage());
                }
                // Rollback undoes anything the failed save wrote on "db" before the count is taken
                // again.
                DatabaseManager.rollback("db");
                assertEquals(before, count("select count(*) from tblEvent where ID > ?", 0));
                // No key is recorded as added for an event that was not saved.
                assertTrue(details.getAddedEvents().isEmpty());
            }
        });
    }

    @Test
    public void eventAnalysisDropsADeletedEventFromItsTotalsAndCount() throws Exception
    {
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                long[] ids = new long[2];
                // The two events fall on consecutive days in a year no other test here uses, so
                // the analysis range finds only these.
                for (int i = 0; i < 2; i++)
                {
                    EventDetails details = newEvent(date(2028, 5, 1 + i), "Enquiry", "0");
                    save(details);
                    ids[i] = eventID(details);
                    // TotalPriceOut is set directly to 100 and 200, giving 300 across the range.
                    execute("update tblEvent set TotalPriceOut = ? where ID = ?", 100.0 * (i + 1), ids[i]);
                }
                DatabaseManager.commit("db");
                EventAnalysis analysis = new EventAnalysis();
                ((JTextField) field(analysis, "eventDateFrom")).setText(date(2028, 5, 1));
                ((JTextField) field(analysis, "eventDateTo")).setText(date(2028, 5, 2));
                analysis.find();
                com.welrira.textfields.LightAmountField totalOut = (com.welrira.textfields.LightAmountField) field(field(analysis, "totals"), "totalPriceOut");
                assertEquals(300.0, totalOut.getAmount(), 0.001);
                // The second event is opened from the list and deleted on Event Details
                ((JTable) field(analysis, "eventAnalysisTable")).setRowSelectionInterval(1, 1);
                EventDetails.deleteEvent(ids[1]);
                DatabaseManager.commit("db");
                // eventDeleted drops the selected row: 300 − 200 = 100 remains and the navigator
                // reports one record.
                analysis.eventDeleted();
                assertEquals(100.0, totalOut.getAmount(), 0.001);
                assertEquals("Records 1 to 1 [of 1]", ((javax.swing.JLabel) field(analysis, "navigateLabel")).getText());
            }
        });
    }
}
