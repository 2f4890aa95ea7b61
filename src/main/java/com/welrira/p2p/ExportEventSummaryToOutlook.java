/*
 * Builds a dialog where the user picks a date range and event statuses, then, on a background
 * thread, reads the matching events with their rooms, clients, venue contact and confirmed
 * suppliers from the database and writes each one as an appointment in the Outlook default
 * calendar. The constructor loads the status names into two parallel vectors and the list before
 * the dialog is built and shown. Start creates a fresh ExportThread, which checks the dates,
 * counts the matching events to size the progress bar, then loops over them. The thread and the
 * dialog share the record counters and the button states. Cancel or closing the window clears the
 * thread's run flag, which is checked after each saved appointment.
 */
package com.welrira.p2p;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.exception.LibraryNotFoundException;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.appointment.OutlookAppointment;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemsIterator;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.welrira.textfields.DateField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Owns the dialog, its input fields and the status lookup vectors, and creates the inner
 * ExportThread, which reads these fields directly while it runs.
 */
public class ExportEventSummaryToOutlook
{
    private String reportTitle = "Export Event(s) To Outlook";
    /**
     * numberOfRecords is set from the count query before the export loop starts, and recordCount
     * goes up once per saved appointment. setProgress divides the second by the first to fill the
     * progress bar.
     */
    private int numberOfRecords = 0, recordCount = 0;
    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    /**
     * Both date fields are checked and parsed by ExportThread.init. Their database forms then go
     * straight into the BETWEEN range of the event queries.
     */
    private DateField fromDate = new DateField(8), toDate = new DateField(8);
    /**
     * Shows the entries of eventStatusNames. The user may select several, and each selected name
     * is mapped back to its ID through the parallel vectors.
     */
    private JList eventStatus = new JList();
    private JButton start = new JButton("Start"), cancel = new JButton("Cancel");
    /**
     * Stays null until Start is first pressed, so the window listener checks for null before
     * calling cancel. Each press of Start replaces it with a new thread.
     */
    private ExportThread exportThread = null;
    /**
     * eventStatusIDs and eventStatusNames are parallel: the ID at index i belongs to the name at
     * index i. Index 0 always holds ID 0 with an empty name, and the database rows follow in name
     * order.
     */
    private Vector<Integer> eventStatusIDs = new Vector<Integer>();
    private Vector<String> eventStatusNames = new Vector<String>();

    /**
     * The status list must be filled before createDialog runs, because createDialog preselects
     * "Confirmed" among its entries.
     */
    public ExportEventSummaryToOutlook()
    {
        try
        {
            // If this fails, the error is shown and the dialog is still built. The status list
            // then holds whatever was added before the failure, at least the blank entry.
            getEventStatus();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // createDialog ends with setVisible(true), so the whole dialog lifecycle starts from this
        // constructor call.
        createDialog();
    }

    // Create & display the dialog
    private void createDialog()
    {
        // The dialog is parented to the application's main frame so it is placed and shown over
        // it.
        dialog = new EscapeDialog(Params.frame, reportTitle, true);

        // Closing the window in either way stops a running export by clearing its run flag. The
        // loop still finishes the appointment it is saving before it leaves.
        dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent e)
            {
                fromDate.requestFocus();
            }

            @Override
            public void windowClosing(WindowEvent e)
            {
                if (exportThread != null) exportThread.cancel();
            }

            @Override
            public void windowClosed(WindowEvent e)
            {
                // run() disposes the dialog after a successful export, which also fires this
                // event. Calling cancel on a thread that has already finished only sets its flag.
                if (exportThread != null) exportThread.cancel();
            }
        });

        // Both date fields use the application's shared display and database formats, so the text
        // the user types is parsed the same way as elsewhere.
        fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        eventStatus.setVisibleRowCount(5);
        JScrollPane eventStatusPane = new JScrollPane(eventStatus);
        eventStatusPane.setPreferredSize(new Dimension(180, 80));
        // Selects the entry whose name is exactly "Confirmed" and scrolls to it. If no such status
        // was loaded, nothing is selected, and the export then applies no status filter.
        eventStatus.setSelectedValue("Confirmed", true);

        // Horizontal orientation (0) with a range of 0 to 100, so setProgress can pass a whole
        // percentage directly.
        progressBar = new JProgressBar(0, 0, 100);
        progressBar.setPreferredSize(new Dimension(560, 25));
        progressBar.setStringPainted(true);

        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        start.setMnemonic('S');
        start.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // The buttons are switched before the thread starts so that Start cannot
                    // launch a second export while one is running. ExportThread.run switches them
                    // back on failure.
                    start.setEnabled(false);
                    cancel.setEnabled(true);
                    // A new thread object is made on each press, because a Java Thread cannot be
                    // started twice.
                    exportThread = new ExportThread();
                    exportThread.start();
                }
                catch (Exception ex)
                {
                    start.setEnabled(true);
                    cancel.setEnabled(false);
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        cancel.setMnemonic('C');
        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Cancel is enabled only after Start has created exportThread, so it is not null
                // here.
                exportThread.cancel();
            }
        });

        JPanel paramPanel = new JPanel();
        paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        paramPanel.add(new JLabel("Date from: "));
        paramPanel.add(fromDate);
        paramPanel.add(new JLabel("  to: "));
        paramPanel.add(toDate);
        paramPanel.add(new JLabel("  Status: "));
        paramPanel.add(eventStatusPane);

        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);

        Box detailBox = Box.createVerticalBox();
        Box paramBox = Box.createHorizontalBox();
        Box progressBox = Box.createHorizontalBox();
        Box labelBox = Box.createHorizontalBox();

        // Add the panels to the dialog
        paramBox.add(paramPanel);
        progressBox.add(progressPanel);
        labelBox.add(labelPanel);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(paramBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelBox);
        detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

        JPanel controlPanel = new JPanel();
        // Two rows with columns computed from the component count, and a 15-pixel vertical gap
        // between Start and Cancel. The large top and bottom border pushes the buttons down level
        // with the fields and progress bar.
        controlPanel.setLayout(new GridLayout(2, 0, 0, 15));
        controlPanel.add(start);
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(70, 0, 40, 5));
        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();

        // Position & show the dialog
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // pack() has already sized the dialog to its contents, and that size is what gets centred.
        Dimension dialogSize = dialog.getSize();

        // Only the values used to compute the position are clamped; the dialog's real size is left
        // as packed. For example, on a 1080-pixel-high screen a 1200-pixel dialog is treated as
        // 540 high, giving a top edge at (1080 − 540) / 2 = 270.
        if (dialogSize.height > screenSize.height)
        {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width)
        {
            dialogSize.width = screenSize.width;
        }
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);
    }

    /**
     * Looks up the position of the ID in eventStatusIDs and returns the name at that same position
     * in eventStatusNames.
     */
    private String getEventStatusName(Integer eventStatusID)
    {
        String eventStatusName = null;
        int i = eventStatusIDs.indexOf(eventStatusID);
        eventStatusName = eventStatusNames.elementAt(i);

        return eventStatusName;
    }

    /**
     * The reverse of getEventStatusName: it finds the name's position and returns the ID stored at
     * that position. createAppointments uses it to turn each selected list entry into an ID for
     * the SQL IN list.
     */
    private int getEventStatusID(String eventStatusName)
    {
        Integer eventStatusID = null;
        int i = eventStatusNames.indexOf(eventStatusName);

        // indexOf gives −1 for a name that is not in the vector, so the lookup is skipped in that
        // case.
        if (i >= 0)
        {
            eventStatusID = eventStatusIDs.elementAt(i);
        }
        return eventStatusID;
    }

    // Retrieve the ID & name of each event status
    private void getEventStatus() throws Exception
    {
        // Remove all elements from the vectors
        eventStatusIDs.removeAllElements();
        // Clearing both vectors together keeps them the same length, so their indexes stay paired.
        eventStatusNames.removeAllElements();

        // The blank entry with ID 0 is added before the query rows. Selecting it in the list puts
        // 0 into the status IN list.
        eventStatusIDs.addElement(new Integer(0));
        eventStatusNames.addElement("");

        // Ordering by Name fixes the order in which the statuses appear in the list after the
        // blank entry.
        String query = " select ID," +
            "	Name" +
            " from	tblEventStatus" +
            " order by Name";

        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            while (resultSet.next())
            {
                int eventStatusID = resultSet.getInt(1);
                String eventStatusName = resultSet.getString(2);
                if (eventStatusName != null) eventStatusName = eventStatusName.trim();
                eventStatusIDs.addElement(new Integer(eventStatusID));
                eventStatusNames.addElement(eventStatusName);
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            // The SQL state and vendor error code are added to the message because only the
            // message text reaches the error dialog.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            throw ex;
        }
        // The list shows the names vector itself. createDialog runs after this method, so its row
        // count of 5 replaces the 4 set here.
        eventStatus.setListData(eventStatusNames);
        eventStatus.setVisibleRowCount(4);
    }

    // Update the progress bar
    private void setProgress()
    {
        // Rounds the completed fraction to a whole percent; for example, 3 of 8 records gives
        // 0.375 × 100 = 37.5, which rounds to 38 and shows as "38%". The loop that calls this only
        // runs when the matching count query found rows, so numberOfRecords is above zero by then.
        Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100D));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");

        NumberFormat numberFormat = NumberFormat.getInstance();
        // NumberFormat adds the locale's grouping separators; for example, 1234 of 5000 shows as
        // "1,234 records exported [out of 5,000]" in an English locale.
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
    }

    // Tell the user the export has finished
    private void exportComplete()
    {
        JOptionPane.showMessageDialog(Params.frame, "The event(s) have been added", "Outlook Calendar", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Called from the export thread. The message box is queued with invokeLater so that it is
     * built and shown on the Swing event thread, and the worker does not wait for it.
     */
    public void threadException(final String exceptionMessage, final String exceptionTitle)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                JOptionPane.showMessageDialog(dialog, exceptionMessage, exceptionTitle,
                    JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    // Class to export the appointments in a separate thread
    class ExportThread extends Thread
    {
        /**
         * Starts true and is only ever cleared by cancel. createAppointments reads it after each
         * saved appointment and once more before reporting completion.
         */
        private boolean keepRunning = true;

        /**
         * Runs validation, then the export, then closes the dialog. Any exception skips the
         * dispose, puts the buttons back so the user can correct the input and press Start again,
         * and reports the message.
         */
        public void run()
        {
            try
            {
                init();
                createAppointments();
                // On success, the dialog is disposed only after exportComplete's message box has
                // been dismissed, because that box blocks this thread.
                dialog.dispose();
            }
            catch (Exception e)
            {
                // On failure the dialog stays open, so the buttons are reset for another attempt.
                start.setEnabled(true);
                cancel.setEnabled(false);
                threadException(e.getMessage(), "Error");
            }
        }

        /**
         * Does not interrupt the thread; it only clears the flag, which the loop checks after
         * saving the current appointment.
         */
        public void cancel()
        {
            keepRunning = false;
        }

        // Check the validity of the entered data
        private void init() throws Exception
        {
            // Each date is checked in turn, first for being empty and then for parsing. The
            // failing field gets focus before the exception is thrown, so the user lands on the
            // field that the error message refers to. The from date is checked before the to date.
            if (fromDate.getText().equals(""))
            {
                fromDate.requestFocus();
                throw new Exception("Enter a from date");
            }
            try
            {
                // Parsing the typed text into the field's date is what later allows getDBQueryDate
                // to produce the database form used in the queries.
                fromDate.setDate(fromDate.getText());
            }
            catch (Exception ex)
            {
                fromDate.requestFocus();
                throw ex;
            }
            if (toDate.getText().equals(""))
            {
                toDate.requestFocus();
                throw new Exception("Enter a to date");
            }
            try
            {
                toDate.setDate(toDate.getText());
            }
            catch (Exception ex)
            {
                toDate.requestFocus();
                throw ex;
            }
        }

        // Create an Outlook appointment for each selected event
        private void createAppointments() throws Exception
        {
            OutlookFolder folder = null;
            OutlookAppointment appointment = null;
            String query = "", query2 = "";
            String selectedEventStatus = "";

            // Builds a comma-separated ID list from the selected names. For example, selecting two
            // statuses whose IDs are 3 and 5 gives "3,5". With nothing selected the string stays
            // empty and no status filter is added.
            for (int i = 0; i < eventStatus.getSelectedValues().length; i++)
            {
                if (i > 0) selectedEventStatus += ",";
                selectedEventStatus += getEventStatusID((String)eventStatus.getSelectedValues()[i]);
            }

            // BETWEEN includes both ends, so events on the from date and on the to date are both
            // exported.
            String whereClause = " where  tblEvent.EventDate between " + fromDate.getDBQueryDate() +
                "			        and " + toDate.getDBQueryDate();

            // When there is a status selection, the date condition is extended with an AND,
            // producing for example " and tblEvent.EventStatusID in (3,5)".
            if (!selectedEventStatus.equals(""))
            {
                if (whereClause == null)
                {
                    whereClause = " where	tblEvent.EventStatusID in (" + selectedEventStatus + ")";
                }
                else
                {
                    whereClause += " and    tblEvent.EventStatusID in (" + selectedEventStatus + ")";
                }
            }

            // The count uses the same joins and WHERE clause as the main query below, so
            // numberOfRecords equals the number of rows the export loop will see and the progress
            // bar can reach 100%.
            query = " select count(*)" +
                " from   ((tblEvent left join tblEventManager on" +
                "     tblEventManager.ID = tblEvent.EventManagerID) left join tblVenue on" +
                "     tblVenue.ID = tblEvent.VenueID) left join tblAddress on" +
                "     tblAddress.ID = tblVenue.AddressID";

            if (whereClause != null) query += whereClause;
            try
            {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                if (resultSet.next())
                {
                    numberOfRecords = resultSet.getInt(1);
                }
                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception ex)
            {
                throw ex;
            }

            // These field objects are created once and refilled for each event row. Their text is
            // empty when the column is NULL, and the code below tests that empty text to skip a
            // time.
            LightDateField eventDate = new LightDateField();
            eventDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightDateTimeField accessTime = new LightDateTimeField();
            LightDateTimeField setByTime = new LightDateTimeField();
            LightDateTimeField startTime = new LightDateTimeField();
            LightDateTimeField finishTime = new LightDateTimeField();
            accessTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                Params.timeDelimiter, Params.dateTimeDBFormat);
            setByTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                Params.timeDelimiter, Params.dateTimeDBFormat);
            startTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                Params.timeDelimiter, Params.dateTimeDBFormat);
            finishTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                Params.timeDelimiter, Params.dateTimeDBFormat);
            // Formats times as hour and minute with AM/PM; for example, 14:30 becomes "2:30 PM",
            // which is lowercased below to "2:30 pm".
            SimpleDateFormat timeOfEventFormat = new SimpleDateFormat("h:mm a");

            // Left joins keep an event even when it has no manager, venue or venue address. In
            // those cases the joined columns come back NULL and are replaced with empty strings or
            // skipped below.
            query = " select tblEvent.ID," +
                "	     tblEvent.EventDate," +
                "	     tblEvent.ReferenceNumber," +
                "        tblEventManager.Name," +
                "	     tblVenue.Name," +
                "        tblAddress.Line1," +
                "        tblAddress.Line2," +
                "        tblAddress.Line3," +
                "        tblAddress.Town," +
                "        tblAddress.County," +
                "        tblAddress.Postcode," +
                "        tblAddress.Country," +
                "	     tblEvent.VenueContactID," +
                "	     tblEvent.AccessTime," +
                "	     tblEvent.SetByTime," +
                "	     tblEvent.StartTime," +
                "	     tblEvent.FinishTime," +
                "	     tblEvent.EventStatusID" +
                " from   ((tblEvent left join tblEventManager on" +
                "     tblEventManager.ID = tblEvent.EventManagerID) left join tblVenue on" +
                "     tblVenue.ID = tblEvent.VenueID) left join tblAddress on" +
                "     tblAddress.ID = tblVenue.AddressID";

            if (whereClause != null) query += whereClause;
            // Ordering by date and then by reference number sets the order in which appointments
            // are created and counted.
            query += " order by tblEvent.EventDate," +
                "	        tblEvent.ReferenceNumber";

            try
            {
                // Each nested level of queries passes its own statement name: "db_statement" for
                // this loop, "db_statement2" for the per-event lookups and "db_statement3" for
                // supplier items. The inner ones run and close while this result set is still
                // being read.
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                while (resultSet.next())
                {
                    long eventID = resultSet.getLong(1);
                    // The result set's column positions follow the select list above, from 1 for
                    // tblEvent.ID to 18 for EventStatusID.
                    eventDate.setDate(resultSet.getDate(2));
                    String referenceNumber = resultSet.getString(3);
                    String eventManager = resultSet.getString(4);
                    String venue = resultSet.getString(5);
                    String line1 = resultSet.getString(6);
                    String line2 = resultSet.getString(7);
                    String line3 = resultSet.getString(8);
                    String town = resultSet.getString(9);
                    String county = resultSet.getString(10);
                    String postcode = resultSet.getString(11);
                    String country = resultSet.getString(12);
                    long venueContactID = resultSet.getLong(13);
                    accessTime.setDateTime(resultSet.getTimestamp(14));
                    setByTime.setDateTime(resultSet.getTimestamp(15));
                    startTime.setDateTime(resultSet.getTimestamp(16));
                    finishTime.setDateTime(resultSet.getTimestamp(17));
                    int eventStatusID = resultSet.getInt(18);

                    // Manager and venue become empty strings when NULL, because they are
                    // concatenated into the appointment body and location.
                    if (referenceNumber != null) referenceNumber = referenceNumber.trim();
                    if (eventManager != null) eventManager = eventManager.trim();
                    else eventManager = "";
                    if (venue != null) venue = venue.trim();
                    else venue = "";
                    if (line1 != null && !line1.equals("")) line1 = line1.trim();
                    if (line2 != null && !line2.equals("")) line2 = line2.trim();
                    if (line3 != null && !line3.equals("")) line3 = line3.trim();
                    if (town != null && !town.equals("")) town = town.trim();
                    if (county != null && !county.equals("")) county = county.trim();
                    if (postcode != null && !postcode.equals("")) postcode = postcode.trim();
                    if (country != null && !country.equals("")) country = country.trim();
                    Params.formatAddress(line1, line2, line3, town, county, postcode, country);

                    String venueRooms = "";
                    String times = "";
                    String clients = "";
                    String venueContact = "";
                    String suppliers = "";

                    // The four event times are joined one per line, and only the ones that are set
                    // appear. A newline goes before an entry only when one already precedes it;
                    // for example, with only start 19:00 and finish 23:00 set, the result is
                    // "Start: 7:00 pm\nFinish: 11:00 pm".
                    if (!accessTime.getText().equals(""))
                    {
                        if (!times.equals("")) times += "\n";
                        times += "Access: " + timeOfEventFormat.format(accessTime.getDateTime().getTime()).toLowerCase();
                    }
                    if (!setByTime.getText().equals(""))
                    {
                        if (!times.equals("")) times += "\n";
                        times += "Set by: " + timeOfEventFormat.format(setByTime.getDateTime().getTime()).toLowerCase();
                    }
                    if (!startTime.getText().equals(""))
                    {
                        if (!times.equals("")) times += "\n";
                        times += "Start: " + timeOfEventFormat.format(startTime.getDateTime().getTime()).toLowerCase();
                    }
                    if (!finishTime.getText().equals(""))
                    {
                        if (!times.equals("")) times += "\n";
                        times += "Finish: " + timeOfEventFormat.format(finishTime.getDateTime().getTime()).toLowerCase();
                    }

                    // Get the room(s) used
                    query2 = " select tblFunctionRoom.Name," +
                        "	 tblRoomUsage.Name" +
                        " from   (tblEventVenueFunctionRoom left join tblFunctionRoom on" +
                        "	 tblEventVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID) left join tblRoomUsage on" +
                        "	 tblEventVenueFunctionRoom.RoomUsageID = tblRoomUsage.ID" +
                        " where  tblEventVenueFunctionRoom.EventID = " + eventID;

                    // Lists each function room booked for the event, one per line as "name for
                    // usage". The " for usage" part is left out when the usage is missing or
                    // blank.
                    ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
                    while (resultSet2.next())
                    {
                        String functionRoomName = resultSet2.getString(1);
                        String roomUsage = resultSet2.getString(2);

                        if (functionRoomName != null) functionRoomName = functionRoomName.trim();
                        if (roomUsage != null) roomUsage = roomUsage.trim();

                        if (!venueRooms.equals("")) venueRooms += "\n";
                        venueRooms += functionRoomName;
                        if (roomUsage != null && !roomUsage.equals(""))
                        {
                            venueRooms += " for " + roomUsage;
                        }
                    }
                    resultSet2.close();

                    // Get the client(s)
                    query2 = " select tblContact.ID," +
                        "	 tblContact.Salutation," +
                        "	 tblContact.Forenames," +
                        "	 tblContact.Surname," +
                        "	 tblContact.CompanyOrganisationName," +
                        "        tblAddress.Line1," +
                        "        tblAddress.Line2," +
                        "        tblAddress.Line3," +
                        "        tblAddress.Town," +
                        "        tblAddress.County," +
                        "        tblAddress.Postcode," +
                        "        tblAddress.Country," +
                        "	 tblContact.PhoneNumber1," +
                        "	 tblContact.MobilePhone," +
                        "	 tblContact.EmailAddress1" +
                        " from   (tblEventClient left join tblContact on" +
                        "     tblContact.ID = tblEventClient.ClientID) left join tblAddress on" +
                        "     tblAddress.ID = tblContact.AddressID" +
                        " where  tblEventClient.EventID = " + eventID;

                    resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
                    // Each client becomes a block of lines: the formatted name, the company on its
                    // own line if there is one, the address if it is not empty, then labelled
                    // Telephone, Mobile and Email lines for any that are set. Blocks are separated
                    // by a single newline.
                    while (resultSet2.next())
                    {
                        // Reads the contact ID column without keeping its value; the name and
                        // contact fields come from columns 2 to 15.
                        resultSet2.getLong(1);
                        String salutation = resultSet2.getString(2);
                        String forenames = resultSet2.getString(3);
                        String surname = resultSet2.getString(4);
                        String companyOrganisationName = resultSet2.getString(5);
                        String contactLine1 = resultSet2.getString(6);
                        String contactLine2 = resultSet2.getString(7);
                        String contactLine3 = resultSet2.getString(8);
                        String contactTown = resultSet2.getString(9);
                        String contactCounty = resultSet2.getString(10);
                        String contactPostcode = resultSet2.getString(11);
                        String contactCountry = resultSet2.getString(12);
                        String telephone = resultSet2.getString(13);
                        String mobile = resultSet2.getString(14);
                        String emailAddress = resultSet2.getString(15);

                        if (salutation != null) salutation = salutation.trim();
                        if (forenames != null) forenames = forenames.trim();
                        if (surname != null) surname = surname.trim();
                        if (companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
                        if (contactLine1 != null && !contactLine1.equals("")) contactLine1 = contactLine1.trim();
                        if (contactLine2 != null && !contactLine2.equals("")) contactLine2 = contactLine2.trim();
                        if (contactLine3 != null && !contactLine3.equals("")) contactLine3 = contactLine3.trim();
                        if (contactTown != null && !contactTown.equals("")) contactTown = contactTown.trim();
                        if (contactCounty != null && !contactCounty.equals("")) contactCounty = contactCounty.trim();
                        if (contactPostcode != null && !contactPostcode.equals("")) contactPostcode = contactPostcode.trim();
                        if (contactCountry != null && !contactCountry.equals("")) contactCountry = contactCountry.trim();
                        if (telephone != null) telephone = telephone.trim();
                        else telephone = "";
                        if (mobile != null) mobile = mobile.trim();
                        else mobile = "";
                        if (emailAddress != null) emailAddress = emailAddress.trim();
                        else emailAddress = "";

                        String contactName = Params.formatName(salutation, forenames, surname);
                        String contactAddress = Params.formatAddress(contactLine1, contactLine2, contactLine3,
                            contactTown, contactCounty, contactPostcode, contactCountry);

                        // With no personal name, the company name stands alone without a leading
                        // newline; otherwise it goes on the line below the name.
                        if (companyOrganisationName != null && !companyOrganisationName.equals(""))
                        {
                            if (!contactName.equals("")) contactName += "\n";
                            contactName += companyOrganisationName;
                        }
                        if (!clients.equals("")) clients += "\n";
                        clients += contactName;
                        if (!contactAddress.equals(""))
                        {
                            clients += "\n" + contactAddress;
                        }
                        if (telephone != null && !telephone.equals(""))
                        {
                            clients += "\nTelephone: " + telephone;
                        }
                        if (mobile != null && !mobile.equals(""))
                        {
                            clients += "\nMobile: " + mobile;
                        }
                        if (emailAddress != null && !emailAddress.equals(""))
                        {
                            clients += "\nEmail: " + emailAddress;
                        }
                    }
                    resultSet2.close();

                    // Get the venue contact
                    query2 = " select tblContact.Salutation," +
                        "	 tblContact.Forenames," +
                        "	 tblContact.Surname," +
                        "	 tblContact.PhoneNumber1," +
                        "	 tblContact.MobilePhone" +
                        " from   tblVenueContact left join tblContact on" +
                        "	 tblContact.ID = tblVenueContact.ContactID" +
                        " where  tblContact.ID = " + venueContactID;

                    // Only the first matching row is used. getLong returns 0 for a NULL
                    // VenueContactID, so an event without a venue contact looks up contact ID 0,
                    // and venueContact stays empty when no row comes back.
                    resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
                    if (resultSet2.next())
                    {
                        String salutation = resultSet2.getString(1);
                        String forenames = resultSet2.getString(2);
                        String surname = resultSet2.getString(3);
                        String telephone = resultSet2.getString(4);
                        String mobile = resultSet2.getString(5);

                        if (salutation != null) salutation = salutation.trim();
                        else salutation = "";
                        if (forenames != null) forenames = forenames.trim();
                        else forenames = "";
                        if (surname != null) surname = surname.trim();
                        else surname = "";
                        if (telephone != null) telephone = telephone.trim();
                        else telephone = "";
                        if (mobile != null) mobile = mobile.trim();
                        else mobile = "";

                        venueContact = Params.formatName(salutation, forenames, surname);

                        if (telephone != null && !telephone.equals(""))
                        {
                            venueContact += "\nTel: " + telephone;
                        }
                        if (mobile != null && !mobile.equals(""))
                        {
                            venueContact += "\nMob: " + mobile;
                        }
                    }
                    resultSet2.close();

                    // These four fields are created once per event and refilled from each supplier
                    // row, so every supplier's times come only from its own row.
                    LightDateTimeField supplierAccessTime = new LightDateTimeField();
                    LightDateTimeField supplierSetByTime = new LightDateTimeField();
                    LightDateTimeField supplierStartTime = new LightDateTimeField();
                    LightDateTimeField supplierFinishTime = new LightDateTimeField();

                    // Get the supplier(s)
                    query2 = " select tblEventSupplier.ID," +
                        "	 tblContact.Salutation," +
                        "	 tblContact.Forenames," +
                        "	 tblContact.Surname," +
                        "	 tblContact.CompanyOrganisationName," +
                        "	 tblContact.PhoneNumber1," +
                        "	 tblContact.MobilePhone," +
                        "	 tblEventSupplier.AccessTime," +
                        "	 tblEventSupplier.SetByTime," +
                        "	 tblEventSupplier.StartTime," +
                        "	 tblEventSupplier.FinishTime" +
                        " from   (tblEventSupplier left join tblContact on" +
                        "     tblContact.ID = tblEventSupplier.SupplierID) left join tblSupplierQuoteStatus on" +
                        "	 tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID" +
                        " where  tblEventSupplier.EventID = " + eventID +
                        " and    tblSupplierQuoteStatus.Name = 'Confirmed'";

                    // Only suppliers whose quote status name is 'Confirmed' are included. The
                    // status join is only used for that filter.
                    resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
                    while (resultSet2.next())
                    {
                        int eventSupplierID = resultSet2.getInt(1);
                        String salutation = resultSet2.getString(2);
                        String forenames = resultSet2.getString(3);
                        String surname = resultSet2.getString(4);
                        String companyName = resultSet2.getString(5);
                        String telephone = resultSet2.getString(6);
                        String mobile = resultSet2.getString(7);
                        supplierAccessTime.setDateTime(resultSet2.getTimestamp(8));
                        supplierSetByTime.setDateTime(resultSet2.getTimestamp(9));
                        supplierStartTime.setDateTime(resultSet2.getTimestamp(10));
                        supplierFinishTime.setDateTime(resultSet2.getTimestamp(11));

                        if (salutation != null) salutation = salutation.trim();
                        else salutation = "";
                        if (forenames != null) forenames = forenames.trim();
                        else forenames = "";
                        if (surname != null) surname = surname.trim();
                        else surname = "";
                        if (companyName != null) companyName = companyName.trim();
                        else companyName = "";
                        if (telephone != null) telephone = telephone.trim();
                        else telephone = "";
                        if (mobile != null) mobile = mobile.trim();
                        else mobile = "";

                        // Builds the supplier's item lines as "description x quantity", one per
                        // line, from the items marked Include = 'T'. Items with a NULL description
                        // are skipped. The quantity text comes from LightNumberField's own
                        // formatting.
                        LightNumberField quantity = new LightNumberField();
                        String description = "";
                        String query3 = " select Description," +
                            "	 Quantity" +
                            " from	tblEventSupplierItem" +
                            " where  EventID = " + eventID +
                            " and	 EventSupplierID = " + eventSupplierID +
                            " and	 Include = 'T'";

                        ResultSet resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);
                        while (resultSet3.next())
                        {
                            String desc = resultSet3.getString(1);
                            quantity.setNumber(resultSet3.getInt(2));
                            if (desc != null)
                            {
                                if (!description.equals("")) description += "\n";
                                description += desc.trim() + " x " + quantity.getText();
                            }
                        }
                        resultSet3.close();
                        String supplier = "";
                        // A company name, when present, goes first, with the person's formatted
                        // name on the next line. Without one, the block starts with the name
                        // alone.
                        if (companyName != null && !companyName.equals(""))
                        {
                            supplier = companyName + "\n" + Params.formatName(salutation, forenames, surname);
                        }
                        else
                        {
                            supplier = Params.formatName(salutation, forenames, surname);
                        }

                        if (telephone != null && !telephone.equals(""))
                        {
                            supplier += "\nTel: " + telephone;
                        }
                        if (mobile != null && !mobile.equals(""))
                        {
                            supplier += "\nMob: " + mobile;
                        }

                        // Supplier times are added one per line after the phone lines, each
                        // lowercased in the same "h:mm a" form as the event times.
                        if (!supplierAccessTime.getText().equals(""))
                        {
                            supplier += "\nAccess: " + timeOfEventFormat.format(supplierAccessTime.getDateTime().getTime()).toLowerCase();
                        }
                        if (!supplierSetByTime.getText().equals(""))
                        {
                            supplier += "\nSet by: " + timeOfEventFormat.format(supplierSetByTime.getDateTime().getTime()).toLowerCase();
                        }
                        if (!supplierStartTime.getText().equals(""))
                        {
                            supplier += "\nStart: " + timeOfEventFormat.format(supplierStartTime.getDateTime().getTime()).toLowerCase();
                        }
                        if (!supplierFinishTime.getText().equals(""))
                        {
                            supplier += "\nFinish: " + timeOfEventFormat.format(supplierFinishTime.getDateTime().getTime()).toLowerCase();
                        }

                        // Suppliers are separated by a blank line, and each block starts with its
                        // item lines followed by its contact details.
                        if (!suppliers.equals("")) suppliers += "\n\n";
                        suppliers += description +
                            "\n" + supplier;
                    }
                    resultSet2.close();

                    // Get the category the appointment will be assigned
                    String outlookCategory = null;

                    // The Outlook category comes from the event's own status. It stays null when
                    // the status has no row or a NULL value, and then no category is set on the
                    // appointment.
                    query2 = " select OutlookCategory" +
                        " from   tblEventStatus" +
                        " where  ID = " + eventStatusID;
                    try
                    {
                        resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
                        if (resultSet2.next())
                        {
                            outlookCategory = resultSet2.getString(1);
                            if (outlookCategory != null) outlookCategory = outlookCategory.trim();
                        }
                        resultSet2.close();
                    }
                    catch (SQLException ex)
                    {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }

                    // Work out the start & end dates & times of the appointment
                    LightDateTimeField eventStart = new LightDateTimeField();
                    eventStart.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                        Params.timeDelimiter, Params.dateTimeDBFormat);

                    // The start is the event's StartTime when it is set, otherwise the event date
                    // at 09:00. A parse failure is ignored and leaves eventStart empty, and then
                    // no start is set on the appointment.
                    if (!startTime.getText().equals(""))
                    {
                        try { eventStart.setDateTime(startTime.getText()); }
                        catch (Exception e) {}
                    }
                    else
                    {
                        try { eventStart.setDateTime(eventDate.getText() + " 09:00:00"); }
                        catch (Exception e) {}
                    }
                    LightDateTimeField eventEnd = new LightDateTimeField();
                    eventEnd.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                        Params.timeDelimiter, Params.dateTimeDBFormat);
                    if (!finishTime.getText().equals(""))
                    {
                        try { eventEnd.setDateTime(finishTime.getText()); }
                        catch (Exception e){}
                    }
                    else
                    {
                        // Without a finish time, the end is the start plus one hour; for example,
                        // a start of 9:00 am on the event date gives an end of 10:00 am.
                        try { eventEnd.setDateTime(eventStart.getText()); }
                        catch (Exception e) {}
                        eventEnd.getDateTime().add(Calendar.HOUR, 1);
                    }

                    if (!eventStart.getText().equals("") && !eventEnd.getText().equals(""))
                    {
                        // If the end comes before the start, as when a 7:00 pm start has a 1:00 am
                        // finish stored on the same date, the end is moved forward one day to 1:00
                        // am on the following day.
                        if (eventEnd.getDateTime().before(eventStart.getDateTime()))
                        {
                            eventEnd.getDateTime().add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }
                    // The subject "Event: " plus the reference number is also the key used below
                    // to find and replace an earlier export of the same event.
                    String appointmentSubject = "Event: " + referenceNumber;
                    String appointmentDetails = "";

                    // The body always has all five headed sections in a fixed order (Venue
                    // Contact, Times, Rooms, Client(s), Supplier(s)), each followed by a blank
                    // line, after the Manager line. A section with no data still shows its
                    // heading.
                    appointmentDetails += "Manager: " + eventManager + "\n";
                    appointmentDetails += "\nVenue Contact:\n" + venueContact + "\n";
                    appointmentDetails += "\nTimes:\n" + times + "\n";
                    appointmentDetails += "\nRooms:\n" + venueRooms + "\n";
                    appointmentDetails += "\nClient(s):\n" + clients + "\n";
                    appointmentDetails += "\nSupplier(s):\n" + suppliers + "\n";

                    // The Outlook connection is created on first use and kept in Params, so later
                    // events and later exports reuse it.
                    if (Params.outlookApplication == null)
                    {
                        Params.outlookApplication = new Outlook();
                    }
                    folder = Params.outlookApplication.getDefaultFolder(FolderType.CALENDAR);

                    // Check to see if an appointment already exists for the event
                    String filter = "[Subject] = '" + appointmentSubject + "'";
                    // Every calendar item whose subject exactly matches is deleted before the new
                    // appointment is saved, so running the export again replaces an event's
                    // appointment instead of adding a duplicate. The type check and the string
                    // comparison guard each deletion.
                    ItemsIterator iterator = folder.getItems().findItems(filter, true);
                    while (iterator.hasNext())
                    {
                        OutlookItem item = iterator.nextItem();
                        if (item != null && item.getType().isAppointment())
                        {
                            appointment = (OutlookAppointment)item;
                            if (appointment.getSubject().equals(appointmentSubject)) appointment.delete();
                        }
                    }
                    // A new appointment is built for every event, even after an older one was
                    // deleted. The variable reused from the search loop is simply overwritten.
                    appointment = new OutlookAppointment(Params.outlookApplication);

                    // Start and end are set only when they could be worked out. Otherwise
                    // Outlook's own defaults for a new appointment apply.
                    if (!eventStart.getText().equals("")) appointment.setStart(eventStart.getDateTime().getTime());
                    if (!eventEnd.getText().equals("")) appointment.setEnd(eventEnd.getDateTime().getTime());
                    appointment.setSubject(appointmentSubject);
                    appointment.setLocation(venue);
                    appointment.setBody(appointmentDetails);
                    if (outlookCategory != null)
                    {
                        appointment.setCategories(outlookCategory);
                    }
                    appointment.save();
                    // The flag is checked after save, so the appointment being written when Cancel
                    // is pressed is still saved but not counted, and the progress bar is not
                    // updated for it.
                    if (!keepRunning) break;
                    recordCount++;
                    setProgress();
                    // A pause of one nanosecond between events lets other threads, such as the
                    // Swing event thread that repaints the progress bar, get a turn.
                    sleep(0, 1);
                }
                resultSet.close();
            }
            catch (SQLException ex)
            {
                // SQL errors are rewrapped with state and code, and COM errors with their HRESULT.
                // Everything else is rethrown as it is, for run() to show.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (ComponentObjectModelException ex)
            {
                throw new Exception(ex.getMessage() + " HResult: " + ex.getHResult());
            }
            catch (LibraryNotFoundException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                throw ex;
            }
            // The completion message is skipped after a cancel. run() still disposes the dialog
            // either way once this method returns normally.
            if (keepRunning) exportComplete();
        }
    }
}
