/*
 * Edits one event and the rows that depend on it, and records the e-mails, letters and proposals
 * sent from its panels. showEvent clears the screen, then find loads tblEvent, the first client,
 * the venue, contracts, suppliers, stored totals and related files into their panels. save writes
 * tblEvent with one insert or update built from a shared column list, relinks the client, and then
 * has the venue and contract panels save under the event's ID. modified compares the current
 * screen values with savedValues, the snapshot taken after the last load, clear, add or save, and
 * always returns false while the loading flag is set. The supplier and item dialogs need a stored
 * event, so they save first and call back dialogClosed, eventSupplierAdded or eventSupplierSaved.
 */
package com.welrira.p2p;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.DateField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Event Details screen: the event's own fields (tblEvent), its client (tblEventClient), venue and
 * venue contact with the booked function rooms, suppliers, contracts, brief, notes and related
 * files. Navigation opens it through showEvent and addEvent and calls its public init, showEvent,
 * save, add, delete and modified methods; Save is committed by Navigation.
 */
public class EventDetails extends JPanel
{
    /**
     * The times offered for the event and its suppliers: blank, then every quarter hour as HH:MM.
     */
    public static final String[] eventTimes = new String[97];
    /**
     * Index 0 is blank, and index i + 1 is quarter hour i. For example, i = 37 gives hour 37 / 4 =
     * 9 and minute 37 % 4 * 15 = 15, shown as "09:15". The last entry is "23:45".
     */
    static
    {
        eventTimes[0] = "";
        for (int i = 0; i < 96; i++)
            eventTimes[i + 1] = StringManager.padStringLeft("" + (i / 4), 2, '0') + ":" + StringManager.padStringLeft("" + (i % 4 * 15), 2, '0');
    }

    // The lookups: combo box i shows the Name of lookupTables[i] and is stored in lookupColumns[i].
    private static final String[] lookupTables = {"tblEventStatus", "tblEventManager", "tblOccasion", "tblStyle", "tblDressCode", "tblBudget", "tblCommissionEntity"};
    /**
     * This array is in the same order as lookupTables and the lookups array. Index i therefore
     * ties together a table, the tblEvent column that stores its ID, and its combo box.
     */
    private static final String[] lookupColumns = {"EventStatusID", "EventManagerID", "OccasionID", "StyleID", "DressCodeID", "BudgetID", "CommissionEntityID"};
    /**
     * The four times, in the same order as the times combo boxes; each is stored as a timestamp.
     */
    private static final String[] timeColumns = {"AccessTime", "SetByTime", "StartTime", "FinishTime"};
    // Every table that holds rows of an event, with the column that holds the event's ID.
    private static final String[][] eventTables = {{"tblEventSupplierItem", "EventID"}, {"tblEventSupplier", "EventID"}, {"tblEventVenueFunctionRoom", "EventID"}, {"tblEventContract", "EventID"}, {"tblEventClient", "EventID"}, {"tblEvent", "ID"}};

    /**
     * The tblEvent ID shown, or 0 for an event not yet saved. On insert, save takes a new one from
     * IDGenerator.
     */
    private long eventID = 0;
    /**
     * These hold the venue IDs read from tblEvent, and EventVenue can change them through
     * setVenueID and setVenueContactID. save reads both afresh from the venue panel before
     * writing.
     */
    private long venueID = 0;
    private long venueContactID = 0;
    /**
     * The client linked in tblEventClient when the event was loaded or last saved. save compares
     * it with the client it saves to decide whether the link must change.
     */
    private long clientID = 0;
    /**
     * True once the event exists in tblEvent. It decides between insert and update in save, and
     * saveEvent checks it before opening the supplier and item dialogs.
     */
    private boolean foundEvent = false;
    // Set while the screen loads: the panels it fills may ask Navigation about unsaved changes.
    private boolean loading = false;
    /**
     * The IDs of events inserted during this visit to the screen. delete uses them to decide how
     * Navigation should leave the screen.
     */
    private Vector<Long> addedEvents = new Vector<Long>();
    /**
     * A snapshot from getValues, taken after each load, clear, add and save. modified compares the
     * current values against it.
     */
    private Vector<Object> savedValues = new Vector<Object>();

    private TextField referenceNumber = new TextField(10);
    private DateField eventDate = new DateField(8);
    private DateField dateOfEnquiry = new DateField(8);
    private TextField numberOfGuests = new TextField(5);
    private AmountField commissionRate = new AmountField(5);
    private JComboBox[] lookups = new JComboBox[lookupTables.length];
    /**
     * lookupIDs[i] runs parallel to the items of lookups[i]: item k shows the name whose ID is
     * lookupIDs[i][k]. Item 0 is always the blank entry, with ID 0.
     */
    private Vector<Vector<Long>> lookupIDs = new Vector<Vector<Long>>();
    private JComboBox[] times = new JComboBox[timeColumns.length];
    private TextArea brief = new TextArea(5, 5);
    private TextArea notes = new TextArea(5, 5);
    /**
     * The five read-only totals (in, out, commission, margin and margin percentage), filled by
     * findTotals.
     */
    private TextField[] totals = new TextField[5];
    private Contact client = new Contact(Contact.contactType_CLIENT, this, true)
    {
        // The client chosen counts as a change only once it is shown, so the client's own
        // panels ask nothing while they load.
        public void showContact(Long contactID)
        {
            loading = true;
            super.showContact(contactID);
            loading = false;
        }
    };
    private EventVenue venue = new EventVenue(this);
    private EventContracts contracts = new EventContracts();
    /**
     * The tblEventSupplier.ID of each row of suppliersTable, kept in the same order as the rows.
     */
    private Vector<Integer> eventSupplierIDs = new Vector<Integer>();
    /**
     * The supplier list cannot be edited in place; its rows change only through the supplier
     * dialog and its callbacks.
     */
    private DefaultTableModel suppliersModel = new DefaultTableModel(new String[] {"Supplier", "Company", "Items", "Status"}, 0)
    {
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };
    private JTable suppliersTable = new JTable(suppliersModel);
    /**
     * The folder whose plain files the Related Files tab lists, or null when the event has none.
     */
    private File relatedFilesDirectory = null;
    private TextField relatedFilesFolder = new TextField(40);
    private DefaultListModel relatedFilesModel = new DefaultListModel();
    private JList relatedFiles = new JList(relatedFilesModel);

    public EventDetails()
    {
        for (int i = 0; i < lookups.length; i++)
        {
            lookups[i] = newComboBox(150, false);
            lookupIDs.addElement(new Vector<Long>());
        }
        for (int i = 0; i < times.length; i++)
            times[i] = newComboBox(60, true);
        setupPanel();
    }

    private JComboBox newComboBox(int width, boolean time)
    {
        // The time boxes start with the 97 entries of eventTimes and accept typing, so a time off
        // the quarter hours, such as 09:10, can be entered. The lookup boxes start empty and are
        // filled by loadLookup.
        JComboBox comboBox = time ? new JComboBox(eventTimes) : new JComboBox();
        comboBox.setEditable(time);
        comboBox.setPreferredSize(new Dimension(width, 21));
        comboBox.setBackground(Color.white);
        comboBox.setFont(comboBox.getFont().deriveFont(Font.PLAIN));
        return comboBox;
    }

    private JButton newButton(String text, String toolTip, ActionListener listener)
    {
        JButton button = new JButton(text);
        button.setToolTipText(toolTip);
        button.addActionListener(listener);
        return button;
    }

    /**
     * A String becomes a label and anything else is added as a component. For example,
     * row("Date:", field) lays out a label and then its field, left to right.
     */
    private JPanel row(Object... items)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
        for (int i = 0; i < items.length; i++)
            panel.add(items[i] instanceof String ? new JLabel((String) items[i]) : (java.awt.Component) items[i]);
        return panel;
    }

    private void setupPanel()
    {
        brief.setWrapStyleWord(true);
        brief.setLineWrap(true);
        notes.setWrapStyleWord(true);
        notes.setLineWrap(true);
        for (int i = 0; i < totals.length; i++)
        {
            totals[i] = new TextField(8);
            totals[i].setEditable(false);
            totals[i].setBackground(Params.noEditColour);
        }
        relatedFilesFolder.setEditable(false);
        relatedFilesFolder.setBackground(Params.noEditColour);
        relatedFiles.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2 && relatedFiles.getSelectedValue() != null)
                {
                    try
                    {
                        // The names in the list are relative to relatedFilesDirectory. A double
                        // click opens the file with the desktop's default application.
                        Desktop.getDesktop().open(new File(relatedFilesDirectory, (String) relatedFiles.getSelectedValue()));
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        JButton items = newButton("Items", "Show the items, quotes and totals of the event's suppliers", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                eventItems();
            }
        });

        Box eventBox = Box.createVerticalBox();
        eventBox.add(row("Reference:", referenceNumber, "Date:", eventDate, "Enquiry date:", dateOfEnquiry, "Guests:", numberOfGuests, "Status:", lookups[0], "Manager:", lookups[1]));
        eventBox.add(row("Occasion:", lookups[2], "Style:", lookups[3], "Dress code:", lookups[4], "Budget:", lookups[5]));
        eventBox.add(row("Access:", times[0], "Set by:", times[1], "Start:", times[2], "Finish:", times[3], "Commission:", lookups[6], "Rate %:", commissionRate));
        // The totals row ends with the Items button, which saves the event first when that is
        // needed.
        eventBox.add(row("Total in:", totals[0], "Total out:", totals[1], "Commission:", totals[2], "Margin:", totals[3], "Margin %:", totals[4], items));

        JPanel suppliersPanel = new JPanel(new BorderLayout(0, 5));
        // The Add, Details and Delete buttons call supplierAction with 0, 1 and 2; a double click
        // on the table also means Details.
        suppliersPanel.add(row(newButton("Add", "Add a supplier to the event", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                supplierAction(0);
            }
        }), newButton("Details", "Show the selected supplier", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                supplierAction(1);
            }
        }), newButton("Delete", "Remove the selected supplier from the event", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                supplierAction(2);
            }
        })), BorderLayout.NORTH);
        suppliersPanel.add(new JScrollPane(suppliersTable), BorderLayout.CENTER);
        suppliersTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                    supplierAction(1);
            }
        });

        JPanel relatedFilesPanel = new JPanel(new BorderLayout(0, 5));
        relatedFilesPanel.add(row("Folder:", relatedFilesFolder), BorderLayout.NORTH);
        relatedFilesPanel.add(new JScrollPane(relatedFiles), BorderLayout.CENTER);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.add("Client", client);
        tabbedPane.add("Venue", venue);
        tabbedPane.add("Suppliers", suppliersPanel);
        tabbedPane.add("Contracts", contracts);
        tabbedPane.add("Brief", new JScrollPane(brief));
        tabbedPane.add("Notes", new JScrollPane(notes));
        tabbedPane.add("Related Files", relatedFilesPanel);

        setLayout(new BorderLayout(0, 5));
        add(eventBox, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Fills lookup i from its table; event managers that are no longer active are left out.
     */
    private void loadLookup(int i) throws Exception
    {
        // The lookup is rebuilt from scratch, so names added or renamed since the last visit
        // appear.
        lookups[i].removeAllItems();
        lookupIDs.elementAt(i).removeAllElements();
        lookups[i].addItem("");
        // The blank first entry, with ID 0, stands for no value. clear selects it, and setLookup
        // finds it for an ID of 0.
        lookupIDs.elementAt(i).addElement(new Long(0));
        // Only tblEventManager is filtered. It gives, for example, " select ID, Name from
        // tblEventManager where Active = 'T' order by Name".
        String query = " select ID, Name from " + lookupTables[i] + (lookupTables[i].equals("tblEventManager") ? " where Active = 'T'" : "") + " order by Name";
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
        while (resultSet.next())
        {
            lookups[i].addItem(resultSet.getString(2) == null ? "" : resultSet.getString(2).trim());
            lookupIDs.elementAt(i).addElement(new Long(resultSet.getLong(1)));
        }
        resultSet.close();
    }

    /**
     * Selects the entry with this ID, adding it first when the list does not hold it (an event
     * manager who is no longer active).
     */
    private void setLookup(int i, long ID) throws Exception
    {
        // An ID of 0 finds the blank entry at index 0, so an event with no value selects blank
        // without running a query.
        int index = lookupIDs.elementAt(i).indexOf(new Long(ID));
        if (index < 0)
        {
            PreparedStatement statement = DatabaseManager.db.prepareStatement(" select Name from " + lookupTables[i] + " where ID = ?");
            statement.setLong(1, ID);
            ResultSet resultSet = statement.executeQuery();
            // An ID that matches no row is added with an empty name, so the same ID is written
            // back on the next save.
            String name = resultSet.next() && resultSet.getString(1) != null ? resultSet.getString(1).trim() : "";
            resultSet.close();
            statement.close();
            lookups[i].addItem(name);
            lookupIDs.elementAt(i).addElement(new Long(ID));
            // The added entry goes at the end, outside the name order, and stays there until
            // loadLookup runs again.
            index = lookupIDs.elementAt(i).size() - 1;
        }
        lookups[i].setSelectedIndex(index);
    }

    private long getLookup(int i)
    {
        int index = lookups[i].getSelectedIndex();
        // No selection reads as 0, the same as the blank entry.
        return index < 0 ? 0 : lookupIDs.elementAt(i).elementAt(index).longValue();
    }

    private LightDateField newDateField()
    {
        LightDateField date = new LightDateField();
        date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        return date;
    }

    /**
     * The date typed in a date field, or null when it is empty; a date that does not parse throws.
     */
    private Calendar getDate(DateField field) throws Exception
    {
        if (field.getText().trim().equals(""))
            return null;
        // The text is parsed by a separate LightDateField in the user's display format, and its
        // Calendar is returned.
        LightDateField date = newDateField();
        try
        {
            date.setDate(field.getText().trim());
        }
        catch (Exception ex)
        {
            // Focus moves to the field whose date failed to parse before the exception goes on to
            // the caller.
            field.requestFocus();
            throw ex;
        }
        return date.getDate();
    }

    private void setDate(DateField field, java.util.Date value)
    {
        LightDateField date = newDateField();
        date.setDate(value);
        field.setText(date.getText());
    }

    /**
     * The values on the screen that are saved to the event row, used to tell whether anything has
     * changed since it was loaded or saved.
     */
    private Vector<Object> getValues()
    {
        // Only the values written to tblEvent are compared; the totals and related files are
        // derived and are left out. The order must stay the same on every call, because
        // Vector.equals compares element by element.
        Vector<Object> values = new Vector<Object>();
        values.addElement(referenceNumber.getText().trim());
        values.addElement(eventDate.getText().trim());
        values.addElement(dateOfEnquiry.getText().trim());
        values.addElement(numberOfGuests.getText().trim());
        values.addElement(commissionRate.getText().trim());
        values.addElement(brief.getText().trim());
        values.addElement(notes.getText().trim());
        for (int i = 0; i < lookups.length; i++)
            values.addElement(new Long(getLookup(i)));
        for (int i = 0; i < times.length; i++)
            values.addElement(times[i].getSelectedItem() == null ? "" : ((String) times[i].getSelectedItem()).trim());
        // The IDs are read from the venue panel, so choosing a different venue or venue contact
        // counts as a change.
        values.addElement(new Long(venue.getVenueID()));
        values.addElement(new Long(venue.getVenueContactID()));
        return values;
    }

    public void init()
    {
        // The flag stays true while the formats, lookups and panels are prepared, so modified
        // reports no change during that time.
        loading = true;
        commissionRate.setAmountFormat(Params.rateFormat);
        eventDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        dateOfEnquiry.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        try
        {
            for (int i = 0; i < lookups.length; i++)
                loadLookup(i);
        }
        catch (SQLException ex)
        {
            // If a lookup fails to load, a message is shown and the rest of the screen is still
            // prepared; that lookup keeps whatever entries it had read.
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        client.init();
        venue.init();
        contracts.init();
        // Each visit to the screen starts a new list of the events added during it.
        addedEvents = new Vector<Long>();
        loading = false;
        // clear runs after the flag is reset, and its snapshot becomes the baseline for the empty
        // screen.
        clear();
    }

    public void clear()
    {
        // showEvent and init also call clear, so the earlier flag value is restored afterwards
        // instead of being forced to false.
        boolean wasLoading = loading;
        loading = true;
        eventID = 0;
        venueID = 0;
        venueContactID = 0;
        clientID = 0;
        foundEvent = false;
        referenceNumber.setText("");
        eventDate.setText("");
        dateOfEnquiry.setText("");
        numberOfGuests.setText("");
        commissionRate.setText("");
        brief.setText("");
        notes.setText("");
        // A lookup that failed to load may have no items, and setSelectedIndex(0) on an empty
        // combo box would throw.
        for (int i = 0; i < lookups.length; i++)
            if (lookups[i].getItemCount() > 0)
                lookups[i].setSelectedIndex(0);
        for (int i = 0; i < times.length; i++)
            times[i].setSelectedIndex(0);
        for (int i = 0; i < totals.length; i++)
            totals[i].setText("");
        client.clear();
        client.setEventID(0);
        venue.clear();
        contracts.clear();
        suppliersModel.setRowCount(0);
        eventSupplierIDs.removeAllElements();
        relatedFilesDirectory = null;
        relatedFilesFolder.setText("");
        relatedFilesModel.removeAllElements();
        // The empty screen becomes the saved state, so a cleared screen is not reported as
        // modified.
        savedValues = getValues();
        loading = wasLoading;
        referenceNumber.requestFocus();
    }

    /**
     * Opens an existing event; Navigation calls it with a Long.
     */
    public void showEvent(Long eventID) throws Exception
    {
        clear();
        // The ID is set after clear, because clear sets it back to 0.
        this.eventID = eventID.longValue();
        loading = true;
        try
        {
            find();
        }
        finally
        {
            // The flag is reset even when the event is not found or a query fails.
            loading = false;
        }
    }

    private void find() throws Exception
    {
        foundEvent = false;
        String relatedDocumentDirectory = null;
        try
        {
            // The select lists the ten fixed columns first, then the seven lookup columns at
            // positions 11 to 17, then the four time columns at positions 18 to 21. The reads
            // below rely on these positions.
            String query = " select ReferenceNumber, EventDate, DateOfEnquiry, NumberOfGuests, CommissionRate, Brief, Notes," +
                           "        VenueID, VenueContactID, RelatedDocumentDirectory";
            for (int i = 0; i < lookupColumns.length; i++)
                query += ", " + lookupColumns[i];
            for (int i = 0; i < timeColumns.length; i++)
                query += ", " + timeColumns[i];
            PreparedStatement statement = DatabaseManager.db.prepareStatement(query + " from tblEvent where ID = ?");
            statement.setLong(1, eventID);
            ResultSet resultSet = statement.executeQuery();
            long[] lookupValues = new long[lookupColumns.length];
            if (resultSet.next())
            {
                referenceNumber.setText(resultSet.getString(1) == null ? "" : resultSet.getString(1).trim());
                setDate(eventDate, resultSet.getDate(2));
                setDate(dateOfEnquiry, resultSet.getDate(3));
                numberOfGuests.setText(resultSet.getString(4) == null ? "" : resultSet.getString(4).trim());
                // A null rate leaves the field empty, as clear left it, instead of showing 0.
                if (resultSet.getObject(5) != null)
                    commissionRate.setAmount(resultSet.getDouble(5));
                brief.setText(resultSet.getString(6) == null ? "" : resultSet.getString(6).trim());
                notes.setText(resultSet.getString(7) == null ? "" : resultSet.getString(7).trim());
                venueID = resultSet.getLong(8);
                venueContactID = resultSet.getLong(9);
                relatedDocumentDirectory = resultSet.getString(10);
                for (int i = 0; i < lookupColumns.length; i++)
                    lookupValues[i] = resultSet.getLong(11 + i);
                for (int i = 0; i < timeColumns.length; i++)
                {
                    // The column is 11 + 7 + i; for example, the start time (i = 2) is column 20.
                    Timestamp time = resultSet.getTimestamp(11 + lookupColumns.length + i);
                    if (time != null)
                    {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(time);
                        // Only the hour and minute of the stored timestamp are shown, padded to
                        // two digits, so 9:05 shows as "09:05". Because the box is editable, a
                        // time off the quarter hours is still displayed.
                        times[i].setSelectedItem(StringManager.padStringLeft("" + calendar.get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + calendar.get(Calendar.MINUTE), 2, '0'));
                    }
                }
                foundEvent = true;
            }
            resultSet.close();
            statement.close();
            if (!foundEvent)
                throw new Exception("The event could not be found");
            // The lookups are set only after the result set is closed, since setLookup may run its
            // own query on the same connection.
            for (int i = 0; i < lookupColumns.length; i++)
                setLookup(i, lookupValues[i]);

            // The first client of the event is the one shown
            statement = DatabaseManager.db.prepareStatement(" select ClientID from tblEventClient where EventID = ? order by ClientID");
            statement.setLong(1, eventID);
            resultSet = statement.executeQuery();
            // clientID stays 0 when the event has no client link, so save then has no old link to
            // remove.
            if (resultSet.next())
                clientID = resultSet.getLong(1);
            resultSet.close();
            statement.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        if (clientID > 0)
            client.find(clientID, eventID);
        client.setEventID(eventID);
        venue.setEventID(eventID);
        if (venueID > 0)
            venue.find(venueID, venueContactID, eventID);
        contracts.find(eventID);
        findSuppliers();
        findTotals();
        if (relatedDocumentDirectory != null && !relatedDocumentDirectory.trim().equals(""))
        {
            relatedDocumentDirectory = relatedDocumentDirectory.trim();
            // When Params.oneDriveRoot is set, the stored folder is taken as relative to it:
            // "Events/Gala" becomes the root, a separator and "Events/Gala". Otherwise the stored
            // path is used as it is.
            if (Params.oneDriveRoot != null && !Params.oneDriveRoot.equals(""))
                relatedDocumentDirectory = Params.oneDriveRoot + File.separator + relatedDocumentDirectory;
            setRelatedFilesDirectory(new File(relatedDocumentDirectory));
        }
        // The snapshot is taken only after every panel is filled, so the loaded values do not
        // count as changes.
        savedValues = getValues();
        referenceNumber.requestFocus();
    }

    private void findSuppliers() throws Exception
    {
        suppliersModel.setRowCount(0);
        eventSupplierIDs.removeAllElements();
        try
        {
            PreparedStatement statement = DatabaseManager.db.prepareStatement(
                " select tblEventSupplier.ID, tblContact.Salutation, tblContact.Forenames, tblContact.Surname," +
                "        tblContact.CompanyOrganisationName, tblSupplierQuoteStatus.Name" +
                " from   (tblEventSupplier left join tblContact on tblContact.ID = tblEventSupplier.SupplierID)" +
                "        left join tblSupplierQuoteStatus on tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID" +
                " where  tblEventSupplier.EventID = ?" +
                " order by tblEventSupplier.ID");
            statement.setLong(1, eventID);
            ResultSet resultSet = statement.executeQuery();
            // The item descriptions are read on the second connection, db2, while the supplier
            // rows are still being read from db.
            PreparedStatement itemStatement = DatabaseManager.db2.prepareStatement(
                " select Description from tblEventSupplierItem where EventID = ? and EventSupplierID = ? order by ID");
            while (resultSet.next())
            {
                itemStatement.setLong(1, eventID);
                itemStatement.setInt(2, resultSet.getInt(1));
                ResultSet items = itemStatement.executeQuery();
                String descriptions = "";
                // Blank descriptions are skipped and the rest are joined with ", ". Items
                // "Flowers", blank and "Cake" give "Flowers, Cake".
                while (items.next())
                    if (items.getString(1) != null && !items.getString(1).trim().equals(""))
                        descriptions += (descriptions.equals("") ? "" : ", ") + items.getString(1).trim();
                items.close();
                String salutation = resultSet.getString(2);
                String forenames = resultSet.getString(3);
                String surname = resultSet.getString(4);
                String company = resultSet.getString(5);
                String status = resultSet.getString(6);
                suppliersModel.addRow(new Object[] {
                    Params.formatName(salutation == null ? null : salutation.trim(), forenames == null ? null : forenames.trim(), surname == null ? null : surname.trim()),
                    company == null ? "" : company.trim(), descriptions, status == null ? "" : status.trim()});
                eventSupplierIDs.addElement(new Integer(resultSet.getInt(1)));
            }
            resultSet.close();
            statement.close();
            itemStatement.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Shows the event's totals as the items and suppliers last stored them in tblEvent.
     */
    private void findTotals() throws Exception
    {
        try
        {
            PreparedStatement statement = DatabaseManager.db.prepareStatement(
                " select TotalPriceIn, TotalPriceOut, TotalCommission, Margin, MarginPercentage from tblEvent where ID = ?");
            statement.setLong(1, eventID);
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next())
            {
                for (int i = 0; i < totals.length; i++)
                {
                    LightAmountField amount = new LightAmountField();
                    // Index 4 is the margin percentage, so it uses the rate format; the other four
                    // are amounts. A null column reads as 0.
                    amount.setAmountFormat(i == 4 ? Params.rateFormat : Params.amountFormat);
                    amount.setAmount(resultSet.getDouble(i + 1));
                    totals[i].setText(amount.getText());
                }
            }
            resultSet.close();
            statement.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    public void checkMand() throws Exception
    {
        // The event date is required; the reference number is made from the key when left empty.
        if (eventDate.getText().trim().equals(""))
        {
            eventDate.requestFocus();
            throw new Exception("Enter the date of the event");
        }
        // Both dates are parsed here only as a check, and an empty enquiry date passes. A date
        // that fails throws, with focus on its field.
        getDate(eventDate);
        getDate(dateOfEnquiry);
        // The typed rate is passed through setAmount, so that the rate is checked before anything
        // is written.
        if (!commissionRate.getText().trim().equals(""))
            commissionRate.setAmount(commissionRate.getText().trim());
    }

    /**
     * Inserts or updates the event with its client, venue rooms and contracts. Navigation commits
     * the transaction when this returns, and rolls it back when it throws.
     */
    public void save() throws Exception
    {
        checkMand();
        Calendar date = getDate(eventDate);
        Calendar enquiryDate = getDate(dateOfEnquiry);
        // A screen that was never loaded or saved inserts a new row; otherwise the existing row is
        // updated.
        boolean insert = !foundEvent;
        venueID = venue.getVenueID();
        venueContactID = venue.getVenueContactID();
        try
        {
            if (insert)
            {
                // The key is taken before the insert so that the default reference can be built
                // from it. For example, ID 42 gives "P2P000042".
                eventID = IDGenerator.getID("tblEvent", "ID");
                if (referenceNumber.getText().trim().equals(""))
                    referenceNumber.setText("P2P" + StringManager.padStringLeft("" + eventID, 6, '0'));
            }
            // columns lists the 20 values bound below, in binding order: nine fixed columns, then
            // seven lookups, then four times.
            String columns = "ReferenceNumber, EventDate, DateOfEnquiry, NumberOfGuests, CommissionRate, Brief, Notes, VenueID, VenueContactID";
            for (int i = 0; i < lookupColumns.length; i++)
                columns += ", " + lookupColumns[i];
            for (int i = 0; i < timeColumns.length; i++)
                columns += ", " + timeColumns[i];
            String statementText;
            // For an insert, replaceAll turns each name into "?", and the five totals start at 0.
            // For an update it gives "ReferenceNumber = ?, EventDate = ?, ...". In both cases the
            // ID is the 21st and last parameter, so one block of binding code serves both.
            if (insert)
                statementText = " insert into tblEvent (" + columns + ", TotalPriceIn, TotalPriceOut, Margin, MarginPercentage, TotalCommission, ID)" +
                                " values (" + columns.replaceAll("\\w+", "?") + ", 0, 0, 0, 0, 0, ?)";
            else
                statementText = " update tblEvent set " + columns.replaceAll("(\\w+)", "$1 = ?") + " where ID = ?";
            PreparedStatement statement = DatabaseManager.db.prepareStatement(statementText);
            int n = 1;
            // setString trims the text and stores blank text as null.
            setString(statement, n++, referenceNumber.getText());
            statement.setObject(n++, date == null ? null : new java.sql.Date(date.getTimeInMillis()), Types.DATE);
            statement.setObject(n++, enquiryDate == null ? null : new java.sql.Date(enquiryDate.getTimeInMillis()), Types.DATE);
            setString(statement, n++, numberOfGuests.getText());
            // An empty commission rate is stored as 0.
            statement.setDouble(n++, commissionRate.getText().trim().equals("") ? 0 : commissionRate.getAmount());
            setString(statement, n++, brief.getText());
            setString(statement, n++, notes.getText());
            statement.setLong(n++, venueID);
            statement.setLong(n++, venueContactID);
            for (int i = 0; i < lookupColumns.length; i++)
                statement.setLong(n++, getLookup(i));
            // Each time is stored on the date of the event, as the suppliers' times are.
            for (int i = 0; i < timeColumns.length; i++)
            {
                String time = times[i].getSelectedItem() == null ? "" : ((String) times[i].getSelectedItem()).trim();
                Timestamp timestamp = null;
                if (!time.equals(""))
                {
                    // A time must be H:MM or HH:MM, with an hour up to 23 and a minute up to 59.
                    // "9:05" passes, while "24:00", "9:75" and "9:5" fail, and focus moves to that
                    // box.
                    if (!time.matches("\\d{1,2}:\\d{2}") || Integer.parseInt(time.split(":")[0]) > 23 || Integer.parseInt(time.split(":")[1]) > 59)
                    {
                        times[i].requestFocus();
                        throw new Exception("Enter a time as HH:MM");
                    }
                    // date cannot be null here, because checkMand has already required the event
                    // date. The clone keeps the time-of-day changes away from date itself.
                    Calendar calendar = (Calendar) date.clone();
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
                    calendar.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    timestamp = new Timestamp(calendar.getTimeInMillis());
                }
                statement.setTimestamp(n++, timestamp);
            }
            statement.setLong(n++, eventID);
            statement.executeUpdate();
            statement.close();

            // The client is saved when one is shown, and becomes the event's client in place of
            // the one it had.
            long newClientID = 0;
            // If the client panel has neither a name nor a company, nothing is saved and
            // newClientID stays 0, which removes the current link below.
            if (!client.getName().trim().equals("") || !client.getCompanyOrganisationName().trim().equals(""))
                newClientID = client.save();
            // When the client has changed, the old link is deleted first. With clientID 0, that
            // delete matches no row.
            if (newClientID != clientID)
            {
                statement = DatabaseManager.db.prepareStatement(" delete from tblEventClient where EventID = ? and ClientID = ?");
                statement.setLong(1, eventID);
                statement.setLong(2, clientID);
                statement.executeUpdate();
                statement.close();
                if (newClientID > 0)
                {
                    statement = DatabaseManager.db.prepareStatement(" insert into tblEventClient (EventID, ClientID) values (?, ?)");
                    statement.setLong(1, eventID);
                    statement.setLong(2, newClientID);
                    statement.executeUpdate();
                    statement.close();
                }
                clientID = newClientID;
            }
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // The venue and contract panels are saved only after tblEvent is written, under its ID,
        // which for a new event exists only from this point. An exception from either of them also
        // reaches Navigation, which rolls the whole save back.
        client.setEventID(eventID);
        venue.save(eventID);
        contracts.save(eventID);
        // The new ID is recorded only once every part of the save has succeeded.
        if (insert)
            addedEvents.addElement(new Long(eventID));
        foundEvent = true;
        savedValues = getValues();
    }

    private void setString(PreparedStatement statement, int n, String value) throws SQLException
    {
        // Null and blank text, such as "  ", both bind as SQL null; " Gala " binds as "Gala".
        statement.setString(n, value == null || value.trim().equals("") ? null : value.trim());
    }

    /**
     * Starts a new event, after offering to save the one shown.
     */
    public void add() throws Exception
    {
        // When saveModifications returns false, the event shown is kept and nothing is cleared.
        if (Params.navigation != null && !Params.navigation.saveModifications())
            return;
        clear();
        // A new event starts with today's date as its enquiry date. The snapshot is taken after
        // that, so the default alone is not counted as a change.
        setDate(dateOfEnquiry, Params.getCurrentDate().getTime());
        savedValues = getValues();
    }

    /**
     * Deletes the event shown with all its rows and closes the screen; Navigation commits.
     */
    public void delete() throws Exception
    {
        // An event that was never saved has nothing stored, so the screen is only cleared.
        if (!foundEvent)
        {
            clear();
            return;
        }
        deleteEvent(eventID);
        // removeElement both drops the ID and reports whether the event was added during this
        // visit.
        boolean added = addedEvents.removeElement(new Long(eventID));
        clear();
        // An event added during this visit is not in the list of the screen that opened this one.
        if (added)
            Params.navigation.actionClose();
        else
            Params.navigation.deleteEvent();
    }

    public boolean modified()
    {
        // While the screen or a panel is loading, nothing is reported as changed, so no prompt to
        // save can appear.
        if (loading)
            return false;
        if (!getValues().equals(savedValues))
            return true;
        // A client chosen in place of the saved one is a change that save() writes.
        return client.getContactID() != clientID || client.modified() || venue.modified() || contracts.modified();
    }

    public Vector<Long> getAddedEvents()
    {
        // The list itself is returned, not a copy.
        return addedEvents;
    }

    /**
     * Deletes an event and its rows in every event table: supplier items, suppliers, function
     * rooms, contracts, clients and the event itself. The clients, suppliers and contact history
     * stay. The caller commits.
     */
    public static void deleteEvent(long eventID) throws Exception
    {
        try
        {
            // The order of eventTables deletes the supplier items, suppliers, rooms, contracts and
            // client links before the tblEvent row itself.
            for (int i = 0; i < eventTables.length; i++)
            {
                PreparedStatement statement = DatabaseManager.db.prepareStatement(" delete from " + eventTables[i][0] + " where " + eventTables[i][1] + " = ?");
                statement.setLong(1, eventID);
                statement.executeUpdate();
                statement.close();
            }
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Saves the event through Navigation when it is new or changed, so that its dialogs work on a
     * stored event. Returns false when it could not be saved.
     */
    private boolean saveEvent()
    {
        // An event that was never saved, or one with changes, is saved first through Navigation's
        // actionSave. After that, foundEvent tells whether a stored event now exists for the
        // dialogs to work on.
        if (!foundEvent || modified())
            if (!Params.navigation.actionSave())
                return false;
        return foundEvent;
    }

    private void eventItems()
    {
        if (!saveEvent())
            return;
        try
        {
            EventItemDetails eventItemDetails = new EventItemDetails(this, eventID);
            // The dialog is given the rate as it stands on screen, converted to a float.
            eventItemDetails.setCommissionRate((float) commissionRate.getAmount());
            eventItemDetails.find();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Add (0), show (1) or delete (2) an event supplier.
     */
    private void supplierAction(int action)
    {
        int row = suppliersTable.getSelectedRow();
        try
        {
            // Details and Delete need a selected row, and this check comes before any save.
            if (action > 0 && row < 0)
                throw new Exception("No Row Selected");
            if (!saveEvent())
                return;
            if (action == 0)
                new EventSupplierDetails(this, eventID).add();
            // The table row is passed too, so that the dialog's eventSupplierSaved call updates
            // the same row.
            if (action == 1)
                new EventSupplierDetails(this, eventID).find(row, eventSupplierIDs.elementAt(row).intValue());
            if (action == 2)
            {
                // Answering No ends the action without any change.
                if (JOptionPane.showConfirmDialog(Params.frame, "Delete the selected supplier", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
                    return;
                deleteEventSupplier(eventID, eventSupplierIDs.elementAt(row).intValue());
                // This delete commits itself, unlike delete, which leaves the commit to
                // Navigation.
                DatabaseManager.commit("db");
                findSuppliers();
                findTotals();
            }
        }
        catch (Exception ex)
        {
            // Any failure, including having no row selected, rolls db back before its message is
            // shown; a failure of the rollback itself is ignored.
            try
            {
                DatabaseManager.rollback("db");
            }
            catch (Exception e)
            {
            }
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Removes a supplier and its items from an event, and stores the event's totals again without
     * them.
     */
    static void deleteEventSupplier(long eventID, int eventSupplierID) throws Exception
    {
        try
        {
            // A supplier's items are deleted before the supplier row.
            PreparedStatement statement = DatabaseManager.db.prepareStatement(" delete from tblEventSupplierItem where EventID = ? and EventSupplierID = ?");
            statement.setLong(1, eventID);
            statement.setInt(2, eventSupplierID);
            statement.executeUpdate();
            statement.close();
            statement = DatabaseManager.db.prepareStatement(" delete from tblEventSupplier where EventID = ? and ID = ?");
            statement.setLong(1, eventID);
            statement.setInt(2, eventSupplierID);
            statement.executeUpdate();
            statement.close();

            // The same totals as the items and suppliers store: included items only, and for a
            // Confirmed event only those of Confirmed suppliers.
            statement = DatabaseManager.db.prepareStatement(
                " select sum(TotalPriceIn), sum(TotalPriceOut), sum(Margin), sum(CommissionAmount)" +
                " from   (tblEventSupplierItem left join tblEventSupplier on" +
                "        tblEventSupplierItem.EventID = tblEventSupplier.EventID and" +
                "        tblEventSupplierItem.EventSupplierID = tblEventSupplier.ID) left join tblSupplierQuoteStatus on" +
                "        tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID" +
                " where  tblEventSupplierItem.EventID = ? and tblEventSupplierItem.Include = 'T'" +
                " and    (tblSupplierQuoteStatus.Name = 'Confirmed' or not exists (select 0 from tblEvent, tblEventStatus" +
                "         where tblEvent.ID = ? and tblEventStatus.ID = tblEvent.EventStatusID and tblEventStatus.Name = 'Confirmed'))");
            // The same event ID fills both placeholders: the event whose items are summed and the
            // event whose status is checked.
            statement.setLong(1, eventID);
            statement.setLong(2, eventID);
            ResultSet resultSet = statement.executeQuery();
            float[] sums = new float[4];
            // A sum over no rows is null, which getFloat reads as 0, so an event with no included
            // items stores zeros.
            if (resultSet.next())
                for (int i = 0; i < 4; i++)
                    sums[i] = resultSet.getFloat(i + 1);
            resultSet.close();
            statement.close();
            statement = DatabaseManager.db.prepareStatement(
                " update tblEvent set TotalPriceIn = ?, TotalPriceOut = ?, Margin = ?, MarginPercentage = ?, TotalCommission = ? where ID = ?");
            statement.setFloat(1, sums[0]);
            statement.setFloat(2, sums[1]);
            statement.setFloat(3, sums[2]);
            // The margin percentage is margin / total out * 100, rounded to 2 places. For example,
            // a margin of 300 on 1200 out gives 25.0. A total out of 0 stores 0 instead of
            // dividing by zero.
            statement.setFloat(4, sums[1] == 0 ? 0 : (float) Params.round(sums[2] / sums[1] * 100, 2));
            statement.setFloat(5, sums[3]);
            statement.setLong(6, eventID);
            statement.executeUpdate();
            statement.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    // Called by the dialogs and panels of the screen

    /**
     * The items or a supplier dialog has closed: their totals and descriptions may have changed.
     */
    public void dialogClosed()
    {
        try
        {
            if (foundEvent)
            {
                findSuppliers();
                findTotals();
                refreshRelatedFiles();
            }
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * A supplier was added through EventSupplierDetails, which saved it; returns its table row.
     */
    public Integer eventSupplierAdded(Integer eventSupplierID, String description, String supplierName, String companyOrganisationName, Integer supplierQuoteStatusID, String supplierQuoteStatusName) throws Exception
    {
        // The supplier that the dialog saved is committed first. It is then added as the last row,
        // with newlines in its description turned into ", ", and the index of that row is
        // returned.
        DatabaseManager.commit("db");
        suppliersModel.addRow(new Object[] {supplierName, companyOrganisationName, description == null ? "" : description.replace("\n", ", "), supplierQuoteStatusName});
        eventSupplierIDs.addElement(eventSupplierID);
        findTotals();
        return new Integer(suppliersModel.getRowCount() - 1);
    }

    public void eventSupplierSaved(Integer rowID, Integer eventSupplierID, String description, String supplierName, String companyOrganisationName, Integer supplierQuoteStatusID, String supplierQuoteStatusName) throws Exception
    {
        DatabaseManager.commit("db");
        // rowID is the table row that supplierAction passed to the dialog for this supplier.
        int row = rowID.intValue();
        suppliersModel.setValueAt(supplierName, row, 0);
        suppliersModel.setValueAt(companyOrganisationName, row, 1);
        suppliersModel.setValueAt(description == null ? "" : description.replace("\n", ", "), row, 2);
        suppliersModel.setValueAt(supplierQuoteStatusName, row, 3);
        findTotals();
    }

    public void refreshContracts() throws Exception
    {
        contracts.find(eventID);
    }

    public void refreshRelatedFiles() throws Exception
    {
        relatedFilesModel.removeAllElements();
        // listFiles returns null for a folder that is missing, which leaves the list empty. The
        // files are sorted by path, and subfolders are left out.
        File[] files = relatedFilesDirectory == null ? null : relatedFilesDirectory.listFiles();
        if (files != null)
        {
            java.util.Arrays.sort(files);
            for (int i = 0; i < files.length; i++)
                if (files[i].isFile())
                    relatedFilesModel.addElement(files[i].getName());
        }
    }

    /**
     * A letter, proposal or export has set the event's related files folder (already stored).
     */
    public void setRelatedFilesDirectory(File relatedFilesDirectory) throws Exception
    {
        this.relatedFilesDirectory = relatedFilesDirectory;
        relatedFilesFolder.setText(relatedFilesDirectory == null ? "" : relatedFilesDirectory.getPath());
        refreshRelatedFiles();
    }

    public void setVenueID(Long venueID)
    {
        this.venueID = venueID.longValue();
    }

    public void setVenueContactID(Long venueContactID)
    {
        this.venueContactID = venueContactID.longValue();
    }

    public void contactEmailSent(Long contactID, Byte contactType, String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector emailAttachments, Integer importanceType, String standardLetterName, Integer contractType) throws Exception
    {
        try
        {
            // The ID is taken before the insert, because the attachments folder and the attachment
            // rows are both named after it.
            long emailID = IDGenerator.getID("tblEmail", "ID");
            boolean attachments = emailAttachments != null && !emailAttachments.isEmpty();
            PreparedStatement statement = DatabaseManager.db.prepareStatement(
                " insert into tblEmail (ID, FromList, ToList, CCList, BCCList, Subject, SentReceivedDate, MessageContentType, Attachments, Importance, MessageText)" +
                " values (?, ?, ?, ?, ?, ?, ?, 'text/html', ?, ?, ?)");
            statement.setLong(1, emailID);
            statement.setString(2, emailFromList);
            statement.setString(3, emailToList);
            statement.setString(4, emailCCList);
            statement.setString(5, emailBCCList);
            statement.setString(6, emailSubject);
            statement.setTimestamp(7, new Timestamp(Params.getCurrentTime().getTimeInMillis()));
            statement.setString(8, attachments ? "T" : "F");
            statement.setInt(9, importanceType.intValue());
            statement.setString(10, emailMessage);
            statement.executeUpdate();
            statement.close();
            if (attachments)
            {
                // Each e-mail's attachments are kept in a folder named by its ID.
                File directory = new File(Params.attachmentDirectory, "" + emailID);
                FileManager.createDirectory(directory);
                statement = DatabaseManager.db.prepareStatement(" insert into tblEmailAttachment (EmailID, AttachmentID, Filename) values (?, ?, ?)");
                for (int i = 0; i < emailAttachments.size(); i++)
                {
                    File emailAttachment = (File) emailAttachments.elementAt(i);
                    File attachmentFile = new File(directory, emailAttachment.getName());
                    // Each copy runs on its own thread while the rows are inserted. The row stores
                    // the path of the copy in the e-mail's folder, not of the original, and
                    // attachments are numbered from 1.
                    new CopyFileThread(emailAttachment, attachmentFile).start();
                    statement.setLong(1, emailID);
                    statement.setInt(2, i + 1);
                    statement.setString(3, StringManager.slashStringFormat(attachmentFile.getPath()));
                    statement.executeUpdate();
                }
                statement.close();
            }
            // With a standard letter named "Welcome", the note reads "Welcome email sent to " and
            // then the contact's name.
            String notes = (standardLetterName != null && !standardLetterName.equals("") ? standardLetterName + " email" : "Email") + " sent to " + getContactName(contactID.longValue(), contactType.byteValue());
            addContactHistory(contactID.longValue(), ContactHistory.contactHistoryType_EMAIL, notes, emailID, 0, null, contractType);
            // The e-mail, its attachment rows, the history entry and any contract are committed
            // together; any failure before this point rolls them all back.
            DatabaseManager.commit("db");
        }
        catch (SQLException ex)
        {
            rollback();
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            rollback();
            throw ex;
        }
        // The contact's history is refreshed only after the commit, and so are the contracts,
        // because addContactHistory may have added one.
        refreshContactHistory(contactType.byteValue());
    }

    public void contactLetterCreated(Long contactID, Byte contactType, String standardLetterName, String letterText, Integer contractType, File wordFile) throws Exception
    {
        try
        {
            long letterID = IDGenerator.getID("tblLetter", "ID");
            PreparedStatement statement = DatabaseManager.db.prepareStatement(" insert into tblLetter (ID, LetterText) values (?, ?)");
            statement.setLong(1, letterID);
            statement.setString(2, letterText);
            statement.executeUpdate();
            statement.close();
            String notes = (standardLetterName != null && !standardLetterName.equals("") ? standardLetterName + " letter" : "Letter") + " sent to " + getContactName(contactID.longValue(), contactType.byteValue());
            // The Word file, when there is one, becomes the history entry's Filename.
            addContactHistory(contactID.longValue(), ContactHistory.contactHistoryType_LETTER, notes, 0, letterID, wordFile, contractType);
            DatabaseManager.commit("db");
        }
        catch (SQLException ex)
        {
            rollback();
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            rollback();
            throw ex;
        }
        refreshContactHistory(contactType.byteValue());
        // The related files list is read again from the folder.
        refreshRelatedFiles();
    }

    /**
     * A proposal was written for a contact; it is recorded in the contact's history (as Other)
     * with its file. Nothing is recorded when no file was written.
     */
    public void contactProposalSent(Long contactID, Byte contactType, File proposalFile, Integer contractType) throws Exception
    {
        if (proposalFile == null || !proposalFile.exists())
            return;
        try
        {
            addContactHistory(contactID.longValue(), ContactHistory.contactHistoryType_PROPOSAL, "Proposal sent to " + getContactName(contactID.longValue(), contactType.byteValue()), 0, 0, proposalFile, contractType);
            DatabaseManager.commit("db");
        }
        catch (SQLException ex)
        {
            rollback();
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            rollback();
            throw ex;
        }
        refreshContactHistory(contactType.byteValue());
        refreshRelatedFiles();
    }

    private void rollback()
    {
        try
        {
            // A failed rollback is ignored, so the caller receives the original exception.
            DatabaseManager.rollback("db");
        }
        catch (Exception e)
        {
        }
    }

    private void refreshContactHistory(byte contactType) throws Exception
    {
        // Only client and venue contact histories are refreshed; the contracts are read again in
        // every case.
        if (contactType == Contact.contactType_CLIENT)
            client.refreshContactHistory();
        if (contactType == Contact.contactType_VENUE_CONTACT)
            venue.refreshContactHistory();
        refreshContracts();
    }

    private String getContactName(long contactID, byte contactType) throws Exception
    {
        PreparedStatement statement = DatabaseManager.db.prepareStatement(" select Salutation, Forenames, Surname from tblContact where ID = ?");
        statement.setLong(1, contactID);
        ResultSet resultSet = statement.executeQuery();
        String contactName = "";
        if (resultSet.next())
            contactName = Params.formatName(resultSet.getString(1) == null ? null : resultSet.getString(1).trim(),
                                            resultSet.getString(2) == null ? null : resultSet.getString(2).trim(),
                                            resultSet.getString(3) == null ? null : resultSet.getString(3).trim());
        resultSet.close();
        statement.close();
        // A contact with no name is named by its type instead, for example "the " and then the
        // type's name in lower case.
        if (contactName.equals("") && contactType > 0 && contactType < Contact.contactTypes.length)
            contactName = "the " + Contact.contactTypes[contactType].toLowerCase();
        return contactName;
    }

    /**
     * Adds a history entry for the contact on this event and, when a contract type was chosen, an
     * event contract for it that is followed up in a week.
     */
    private void addContactHistory(long contactID, byte contactHistoryType, String notes, long emailID, long letterID, File file, Integer contractType) throws Exception
    {
        // History IDs are numbered per contact as max + 1. A contact with no history gets 1,
        // because max over no rows is null and getInt reads it as 0.
        PreparedStatement statement = DatabaseManager.db.prepareStatement(" select max(ID) from tblContactHistory where ContactID = ?");
        statement.setLong(1, contactID);
        ResultSet resultSet = statement.executeQuery();
        int contactHistoryID = (resultSet.next() ? resultSet.getInt(1) : 0) + 1;
        resultSet.close();
        statement.close();
        // MadeOrReceived is always stored as 1, and the entry is tied to the event shown.
        statement = DatabaseManager.db.prepareStatement(
            " insert into tblContactHistory (ContactID, ID, EventID, ContactDateTime, ContactHistoryType, MadeOrReceived, UserID, ContactNotes, EmailID, LetterID, Filename)" +
            " values (?, ?, ?, ?, ?, 1, ?, ?, ?, ?, ?)");
        statement.setLong(1, contactID);
        statement.setInt(2, contactHistoryID);
        statement.setLong(3, eventID);
        statement.setTimestamp(4, new Timestamp(Params.getCurrentTime().getTimeInMillis()));
        statement.setInt(5, contactHistoryType);
        statement.setString(6, Params.userID);
        statement.setString(7, notes);
        // An ID of 0 means there is none, and it is stored as null.
        statement.setObject(8, emailID == 0 ? null : new Long(emailID), Types.BIGINT);
        statement.setObject(9, letterID == 0 ? null : new Long(letterID), Types.BIGINT);
        statement.setString(10, file == null ? null : file.getPath());
        statement.executeUpdate();
        statement.close();
        // A null, blank (0) or negative contract type records only the history entry.
        if (contractType == null || contractType.intValue() <= 0)
            return;
        statement = DatabaseManager.db.prepareStatement(" select max(ID) from tblEventContract where EventID = ?");
        statement.setLong(1, eventID);
        resultSet = statement.executeQuery();
        // Contract IDs are numbered per event in the same max + 1 way.
        int eventContractID = (resultSet.next() ? resultSet.getInt(1) : 0) + 1;
        resultSet.close();
        statement.close();
        // sentDate is taken before the 7 days are added, because add changes the Calendar in
        // place. A contract sent on day D is followed up on day D + 7.
        Calendar followUpDate = Params.getCurrentDate();
        java.sql.Date sentDate = new java.sql.Date(followUpDate.getTimeInMillis());
        followUpDate.add(Calendar.DATE, 7);
        statement = DatabaseManager.db.prepareStatement(
            " insert into tblEventContract (EventID, ID, ContactID, ContactHistoryID, ContractType, SentDate, FollowUpDate) values (?, ?, ?, ?, ?, ?, ?)");
        statement.setLong(1, eventID);
        statement.setInt(2, eventContractID);
        statement.setLong(3, contactID);
        statement.setInt(4, contactHistoryID);
        statement.setInt(5, contractType.intValue());
        statement.setDate(6, sentDate);
        statement.setDate(7, new java.sql.Date(followUpDate.getTimeInMillis()));
        statement.executeUpdate();
        statement.close();
    }
}
