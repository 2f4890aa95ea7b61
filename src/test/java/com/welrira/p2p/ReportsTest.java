/*
 * Drives two report dialogs through the user interface and checks the Excel sheets they write. A
 * class set-up commits a contact category of its own, two suppliers, a manager, a venue, two
 * events and four supplier bookings, taking every ID from IDGenerator before inserting. run()
 * installs a process-wide AWT window listener: when the named dialog opens, the listener fills in
 * that dialog and presses Start, and it notes when the "Exported Files" dialog appears. run() then
 * runs the menu action on the event thread and polls until the export is listed. The last file in
 * Params.tempFiles is then read with POI, and each test asserts cell text by row and column.
 */
package com.welrira.p2p;

import static com.welrira.p2p.TestDatabase.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Timestamp;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.BeforeClass;
import org.junit.Test;

import com.welrira.textfields.DateField;

/**
 * Reports > Supplier dates and Reports > Supplier directory, run from their dialogs as a user
 * does, on two events in May 2041 and two suppliers of their own category; the workbook that
 * they list as exported is read back.
 */
public class ReportsTest
{
    /**
     * The category name is unique to this test, so the directory report, filtered by it, lists
     * only the two suppliers made here.
     */
    private static String category = "Fireworks (reports test)";
    private static long categoryID;

    /**
     * Every insert here takes its ID from the program's own IDGenerator for the table's ID column,
     * instead of using fixed numbers.
     */
    private static long id(String table) throws Exception
    {
        return IDGenerator.getID(table, "ID");
    }

    private static long supplier(String company, String surname, String town) throws Exception
    {
        // The address row is inserted first, because the contact row refers to it through
        // AddressID.
        long addressID = id("tblAddress");
        execute("insert into tblAddress (ID, Line1, Town, Postcode) values (?, ?, ?, ?)", addressID, "1 Mill Lane", town, "LS1 1AA");
        long supplierID = id("tblContact");
        execute("insert into tblContact (ID, ContactType, Forenames, Surname, CompanyOrganisationName, AddressID, PhoneNumber1, EmailAddress1, WebsiteURL)" +
            " values (?, 3, ?, ?, ?, ?, ?, ?, ?)", supplierID, "Sam", surname, company, addressID, "0113 496 0000", surname.toLowerCase() + "@example.com", "www.example.com");
        // Linking the contact to the test category is what lets the directory report find it by
        // that category.
        execute("insert into tblContactCategories (ContactID, ContactCategoryID) values (?, ?)", supplierID, categoryID);
        return supplierID;
    }

    private static long event(String reference, String date, long managerID, long venueID) throws Exception
    {
        long eventID = id("tblEvent");
        // java.sql.Date.valueOf needs the yyyy-mm-dd form and throws IllegalArgumentException for
        // any other text.
        execute("insert into tblEvent (ID, ReferenceNumber, EventDate, EventManagerID, VenueID) values (?, ?, ?, ?, ?)",
            eventID, reference, java.sql.Date.valueOf(date), managerID, venueID);
        return eventID;
    }

    private static void booking(long eventID, long supplierID, int statusID, String start) throws Exception
    {
        // A null start is written as SQL null; any other text must be in yyyy-mm-dd hh:mm:ss form
        // for Timestamp.valueOf.
        execute("insert into tblEventSupplier (EventID, ID, SupplierID, SupplierQuoteStatusID, StartTime) values (?, ?, ?, ?, ?)",
            eventID, id("tblEventSupplier"), supplierID, statusID, start == null ? null : Timestamp.valueOf(start));
    }

    @BeforeClass
    public static void data() throws Exception
    {
        TestDatabase.open();
        EventQueue.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // A frame is made on the event thread only when none exists yet, so one set up by
                // another test class is reused.
                if (Params.frame == null)
                    Params.frame = new JFrame();
            }
        });

        categoryID = id("tblContactCategory");
        execute("insert into tblContactCategory (ID, Name) values (?, ?)", categoryID, category);
        long alpha = supplier("Alpha Sound", "Archer", "Leeds");
        long beta = supplier("Beta Flowers", "Baker", "York");
        long managerID = id("tblEventManager");
        execute("insert into tblEventManager (ID, Name) values (?, ?)", managerID, "Meg Manager");
        long venueID = id("tblVenue");
        execute("insert into tblVenue (ID, Name) values (?, ?)", venueID, "Grand Hall");
        long first = event("RPT-1", "2041-05-10", managerID, venueID);
        long second = event("RPT-2", "2041-05-20", managerID, venueID);
        // Quote status 3 is Confirmed, 4 Declined (reference data)
        booking(first, alpha, 3, "2041-05-10 19:30:00");
        // The second event's bookings have no start time, and the first event's Beta booking has
        // status 4, which the supplier dates test expects to be left out.
        booking(second, alpha, 3, null);
        booking(second, beta, 3, null);
        booking(first, beta, 4, null);
        // Committing keeps these rows for every test in the class instead of leaving them in an
        // open transaction.
        DatabaseManager.commit("db");
    }

    /**
     * Opens a report as its menu item does, sets its fields when its dialog opens, presses Start
     * and returns the workbook that the exported files list then shows.
     */
    private HSSFSheet run(final Runnable menuItem, final String title, final String from, final String to, final String choice) throws Exception
    {
        // A one-element array, so the anonymous listener can set a flag that the polling loop on
        // the test thread reads.
        final boolean[] listed = {false};
        AWTEventListener starter = new AWTEventListener()
        {
            public void eventDispatched(AWTEvent event)
            {
                // While it is installed, the listener sees every window event in the process, so
                // everything except a dialog opening is ignored.
                if (event.getID() != WindowEvent.WINDOW_OPENED || !(event.getSource() instanceof JDialog))
                    return;
                JDialog dialog = (JDialog) event.getSource();
                if (dialog.getTitle().equals(title))
                {
                    // Still blocking its caller, but no longer reported as modal, so that a
                    // message-box closer that another test class left running leaves it alone
                    dialog.setModal(false);
                    // The first DateField found gets the from date and any later one the to date;
                    // the dates test passes "2041-05-01" and "31 May 2041", so both text forms are
                    // in use.
                    int dates = 0;
                    for (Component component : Swing.all(dialog, Component.class))
                    {
                        if (component instanceof DateField)
                            ((DateField) component).setText(dates++ == 0 ? from : to);
                        // When choice is null, every combo box keeps the value it opened with.
                        if (component instanceof JComboBox && choice != null)
                            ((JComboBox) component).setSelectedItem(choice);
                    }
                    // Start is clicked in a second pass, after every field has been set, so the
                    // report starts with the filled-in values.
                    for (Component component : Swing.all(dialog, Component.class))
                        if (component instanceof JButton && ((JButton) component).getText().equals("Start"))
                            ((JButton) component).doClick();
                }
                else if (dialog.getTitle().equals("Exported Files"))
                {
                    listed[0] = true;
                    // The list is disposed at once, so it does not stay open into the next report
                    // run.
                    dialog.dispose();
                }
            }
        };
        // The listener is registered before the menu item runs, so the dialog's opening event
        // cannot be missed.
        Toolkit.getDefaultToolkit().addAWTEventListener(starter, AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            // The export list may appear after the menu action returns, so the loop below waits up
            // to 100 times 100 ms, about ten seconds, for it.
            EventQueue.invokeAndWait(menuItem);
            // The exported files list shows once the workbook is written
            for (int i = 0; i < 100 && !listed[0]; i++)
                Thread.sleep(100);
        }
        finally
        {
            // Removed in finally, so a failed run leaves no listener behind to act on the dialogs
            // of later tests.
            Toolkit.getDefaultToolkit().removeAWTEventListener(starter);
        }
        assertTrue("the workbook is listed as exported", listed[0]);
        // The newest entry in Params.tempFiles is taken to be the workbook that was just exported.
        File file = Params.tempFiles.lastElement();
        FileInputStream in = new FileInputStream(file);
        HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
        // The HSSFWorkbook constructor reads the whole stream, so the stream can be closed before
        // the sheet is used.
        in.close();
        return sheet;
    }

    private static String cell(HSSFSheet sheet, int row, int column)
    {
        // A missing row or cell throws NullPointerException here, which fails the calling test.
        return sheet.getRow(row).getCell(column).getStringCellValue();
    }

    private static final Runnable supplierDates = new Runnable()
    {
        public void run()
        {
            new ExportSupplierDatesToExcel();
        }
    };

    @Test
    public void supplierDatesListsConfirmedBookingsBySupplier() throws Exception
    {
        // Row 0 holds the title, row 2 the headings, and data starts at row 3, so a last row of 5
        // means three data rows: two for Alpha and one for Beta.
        HSSFSheet sheet = run(supplierDates, "Supplier Dates", "2041-05-01", "31 May 2041", null);

        assertTrue(cell(sheet, 0, 0).startsWith("Supplier Dates from "));
        assertEquals("Supplier", cell(sheet, 2, 0));
        assertEquals("Status", cell(sheet, 2, 6));
        assertEquals(5, sheet.getLastRowNum());

        // Alpha's two dates, its column merged down them, then Beta's one confirmed date
        assertTrue(cell(sheet, 3, 0).startsWith("Alpha Sound\nSam Archer"));
        assertEquals("RPT-1", cell(sheet, 3, 2));
        assertEquals("Meg Manager", cell(sheet, 3, 3));
        assertEquals("Grand Hall", cell(sheet, 3, 4));
        assertEquals("Start: 7:30 pm", cell(sheet, 3, 5));
        assertEquals("Confirmed", cell(sheet, 3, 6));
        // Alpha's second row has an empty supplier cell, because the cell of the row above is
        // merged down over it.
        assertEquals("", cell(sheet, 4, 0));
        assertEquals("RPT-2", cell(sheet, 4, 2));
        assertTrue(cell(sheet, 5, 0).startsWith("Beta Flowers"));
        assertEquals("RPT-2", cell(sheet, 5, 2));

        boolean merged = false;
        for (int i = 0; i < sheet.getNumMergedRegions(); i++)
        {
            CellRangeAddress region = sheet.getMergedRegion(i);
            // The flag is set when any merged region spans rows 3 to 4 and starts in column 0.
            merged |= region.getFirstRow() == 3 && region.getLastRow() == 4 && region.getFirstColumn() == 0;
        }
        assertTrue(merged);
    }

    @Test
    public void supplierDatesForAnEmptyPeriodHasOnlyItsHeadings() throws Exception
    {
        // No bookings fall in 2042, so the sheet is expected to end at heading row 2.
        HSSFSheet sheet = run(supplierDates, "Supplier Dates", "2042-01-01", "2042-12-31", null);
        assertEquals("Date", cell(sheet, 2, 1));
        assertEquals(2, sheet.getLastRowNum());
    }

    @Test
    public void supplierDirectoryListsTheSuppliersOfACategoryWithTheirDetails() throws Exception
    {
        HSSFSheet sheet = run(new Runnable()
        {
            public void run()
            {
                new ExportSupplierDirectoryToExcel();
            }
        }, "Supplier Directory", null, null, category);

        // The directory is chosen by the category passed as the combo box choice, so the two
        // suppliers made here fill rows 3 and 4.
        assertEquals("Supplier Directory - " + category, cell(sheet, 0, 0));
        assertEquals("Categories", cell(sheet, 2, 8));
        assertEquals(4, sheet.getLastRowNum());
        assertEquals("Alpha Sound", cell(sheet, 3, 0));
        assertEquals("Sam Archer", cell(sheet, 3, 1));
        assertTrue(cell(sheet, 3, 2).contains("Leeds"));
        assertEquals("0113 496 0000", cell(sheet, 3, 3));
        assertEquals("archer@example.com", cell(sheet, 3, 6));
        assertEquals(category, cell(sheet, 3, 8));
        assertEquals("Beta Flowers", cell(sheet, 4, 0));
        assertTrue(cell(sheet, 4, 2).contains("York"));
    }
}
