/*
 * Keeps a table of the function rooms booked for one event; each row holds a room name and a usage
 * name, both picked from combo-box editors. init loads the usage list once, and setVenue loads the
 * rooms of the chosen venue. Each load fills a combo box and a parallel ID list, which getID later
 * uses to turn a row's names back into IDs. find loads an event's stored rows, add and delete
 * change them in memory, and save rewrites the event's rows from the table. The model's
 * modifiedRows and the panel's deletedRows together tell modified whether there are unsaved
 * changes.
 */
package com.welrira.p2p;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The function rooms of the event's venue that are booked for the event, each with its room usage
 * (tblEventVenueFunctionRoom). The rooms offered are those of the venue set through setVenue.
 */
class EventVenueFunctionRooms extends javax.swing.JPanel {
  /**
   * Rows hold names, not IDs; when saving, getID maps them back through the combo boxes' parallel
   * ID lists.
   */
  private EventVenueFunctionRoomsModel eventVenueFunctionRoomsModel = new EventVenueFunctionRoomsModel();
  private JTable eventVenueFunctionRoomsTable = new JTable(eventVenueFunctionRoomsModel);
  private JScrollPane eventVenueFunctionRoomsTablePane = new JScrollPane(eventVenueFunctionRoomsTable);

  /**
   * The model's query binds this field, so find sets it before loading.
   */
  private long eventID;
  /**
   * Stays 0 until setVenue is called with a venue. add refuses new rows while it is 0, and save
   * stores it in every row it inserts.
   */
  private long venueID;
  /**
   * Set by delete because the model's deleteRow does not change modifiedRows; modified reports
   * either flag.
   */
  private boolean deletedRows = false;
  /**
   * One combo box serves every cell of column 0 through its DefaultCellEditor, so its items are
   * the choices for every row.
   */
  private JComboBox functionRoom = new JComboBox();
  private JComboBox roomUsage = new JComboBox();
  // Parallel to the items of the two combo boxes; entry 0 is the blank item with ID 0.
  private Vector<Long> functionRoomIDs = new Vector<Long>();
  private Vector<Long> roomUsageIDs = new Vector<Long>();

  /**
   * The table and its combo editors are set up before the panel is laid out, with the buttons
   * above the table.
   */
  EventVenueFunctionRooms(EventVenue parent) {
    resultsTable();
    setLayout(new BorderLayout(0, 5));
    add(setupControlPanel(), BorderLayout.NORTH);
    add(eventVenueFunctionRoomsTablePane, BorderLayout.CENTER);
  }

  /**
   * Errors thrown by add or delete, such as no venue or no selected row, are shown in a dialog and
   * not passed on.
   */
  private JPanel setupControlPanel() {
    JButton addButton = new JButton(Images.addIcon);
    addButton.setPreferredSize(new Dimension(22, 22));
    addButton.setToolTipText("Add a function room");
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          add();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    JButton deleteButton = new JButton(Images.deleteIcon);
    deleteButton.setPreferredSize(new Dimension(22, 22));
    deleteButton.setToolTipText("Remove the function room");
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          delete();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
    controlPanel.add(addButton);
    controlPanel.add(deleteButton);
    return controlPanel;
  }

  private void resultsTable() {
    eventVenueFunctionRoomsTable.setPreferredScrollableViewportSize(new Dimension(400, 100));
    eventVenueFunctionRoomsTable.setShowHorizontalLines(false);
    functionRoom.setBackground(Color.white);
    functionRoom.setFont(functionRoom.getFont().deriveFont(Font.PLAIN));
    roomUsage.setBackground(Color.white);
    roomUsage.setFont(roomUsage.getFont().deriveFont(Font.PLAIN));
    setColumnCells();
  }

  /**
   * Sets the widths and combo editors per column; find calls this again after each load.
   */
  private void setColumnCells() {
    eventVenueFunctionRoomsTable.getColumnModel().getColumn(0).setPreferredWidth(250);
    eventVenueFunctionRoomsTable.getColumnModel().getColumn(1).setPreferredWidth(150);
    eventVenueFunctionRoomsTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(functionRoom));
    eventVenueFunctionRoomsTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(roomUsage));
  }

  /**
   * Fills a combo box and its parallel ID list from an ID, Name query; the first item is blank.
   */
  private void loadItems(JComboBox comboBox, Vector<Long> ids, String query, long key) throws Exception {
    // Both lists are emptied and then filled together, so index i of the combo box lines up with
    // index i of the ID list.
    comboBox.removeAllItems();
    ids.removeAllElements();
    // The blank first item with ID 0 lets a cell hold no choice. getID returns 0 for it, and save
    // skips any row whose room is 0.
    comboBox.addItem("");
    ids.addElement(new Long(0));
    try {
      PreparedStatement statement = DatabaseManager.db.prepareStatement(query);
      // A key is bound only when the query has a placeholder; the usage query has none and passes
      // 0.
      if (query.indexOf('?') >= 0)
        statement.setLong(1, key);
      ResultSet resultSet = statement.executeQuery();
      while (resultSet.next()) {
        String name = resultSet.getString(2);
        // Null names become blank items. Names are trimmed, as executeQuery trims cell values, so
        // getID's equality test can match them.
        comboBox.addItem(name == null ? "" : name.trim());
        ids.addElement(new Long(resultSet.getLong(1)));
      }
      resultSet.close();
      statement.close();
    }
    catch (SQLException ex) {
      // SQL errors are rethrown as plain exceptions that carry the SQL state and vendor error code
      // for the error dialog.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  // Global methods
  //
  public void init() {
    try {
      // Usages do not depend on the venue, so they are loaded here and not in setVenue.
      loadItems(roomUsage, roomUsageIDs, " select ID, Name from tblRoomUsage order by Name", 0);
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  public void clear() {
    // Clears the rows and both change flags, so modified returns false afterwards.
    eventVenueFunctionRoomsModel.clear();
    deletedRows = false;
  }

  /**
   * Offers the function rooms of this venue. A change of venue drops the rooms listed for the
   * previous one.
   */
  public void setVenue(long venueID) {
    // The comparison uses the old venue, before the field is overwritten. The field starts at 0,
    // so the first call with a nonzero venue also clears the table.
    if (venueID != this.venueID)
      eventVenueFunctionRoomsModel.clear();
    this.venueID = venueID;
    try {
      // The rooms are reloaded on every call, even for the same venue, so the choices match what
      // is stored now.
      loadItems(functionRoom, functionRoomIDs,
        " select tblFunctionRoom.ID, tblFunctionRoom.Name" +
        " from   tblVenueFunctionRoom, tblFunctionRoom" +
        " where  tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and" +
        "        tblVenueFunctionRoom.VenueID = ?" +
        " order by tblFunctionRoom.Name", venueID);
    }
    catch (Exception ex) {
      // A failed load is reported here and not thrown. The room list keeps the blank item and any
      // rows read before the failure.
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  public void find(long eventID) throws Exception {
    // Set first because executeQuery binds this field.
    this.eventID = eventID;
    // Rows come back as names. save can map them to IDs only after init and setVenue have loaded
    // matching items; otherwise getID gives 0 and save skips the row.
    eventVenueFunctionRoomsModel.executeQuery();
    deletedRows = false;
    setColumnCells();
  }

  /**
   * setVenue must already have set a nonzero venue.
   */
  public void add() throws Exception {
    if (venueID == 0)
      throw new Exception("Choose a venue first");
    // Commits a pending cell edit before addRow fires a full data change.
    stopEditing();
    eventVenueFunctionRoomsModel.addRow();
    // The new row is last, so its index is the count minus one. For example, 3 rows become 4, and
    // row 3 is selected and opened for editing in the room column.
    int rowId = eventVenueFunctionRoomsModel.getRowCount() - 1;
    eventVenueFunctionRoomsTable.clearSelection();
    eventVenueFunctionRoomsTable.addRowSelectionInterval(rowId, rowId);
    eventVenueFunctionRoomsTable.editCellAt(rowId, 0);
  }

  private void delete() throws Exception {
    if (eventVenueFunctionRoomsTable.getSelectedRowCount() == 0)
      throw new Exception("No Row Selected");
    stopEditing();
    // Rows are deleted from the highest index down so that the lower indices stay valid. With rows
    // 1 and 3 selected, row 3 goes first; removing 1 first would shift the old row 3 to index 2.
    int selectRows[] = eventVenueFunctionRoomsTable.getSelectedRows();
    for (int i = selectRows.length - 1; i >= 0; i--)
      eventVenueFunctionRoomsModel.deleteRow(selectRows[i]);
    deletedRows = true;
  }

  private void stopEditing() {
    // Stopping the editor writes its value through setValueAt before rows change or are saved.
    if (eventVenueFunctionRoomsTable.isEditing())
      eventVenueFunctionRoomsTable.getCellEditor().stopCellEditing();
  }

  /**
   * Replaces the event's rooms with the rows shown. Rows without a room are skipped, and a room
   * listed twice is stored once.
   */
  public void save(long eventID) throws Exception {
    // All of the event's stored rows are deleted first, then one insert runs for each kept row,
    // reusing one prepared statement.
    this.eventID = eventID;
    stopEditing();
    try {
      PreparedStatement statement = DatabaseManager.db.prepareStatement(
        " delete from tblEventVenueFunctionRoom where EventID = ?");
      statement.setLong(1, eventID);
      statement.executeUpdate();
      statement.close();
      // Holds the room IDs already inserted, so a later row with the same room is skipped. Rows A,
      // blank, A, B insert only A and B.
      Vector<Long> saved = new Vector<Long>();
      statement = DatabaseManager.db.prepareStatement(
        " insert into tblEventVenueFunctionRoom (EventID, VenueID, FunctionRoomID, RoomUsageID) values (?, ?, ?, ?)");
      for (int row = 0; row < eventVenueFunctionRoomsModel.getRowCount(); row++) {
        long functionRoomID = eventVenueFunctionRoomsModel.getID(row, 0);
        if (functionRoomID == 0 || saved.contains(new Long(functionRoomID)))
          continue;
        statement.setLong(1, eventID);
        statement.setLong(2, venueID);
        statement.setLong(3, functionRoomID);
        // The usage ID is 0 when the usage cell is blank or its name is not in the loaded list.
        statement.setLong(4, eventVenueFunctionRoomsModel.getID(row, 1));
        statement.executeUpdate();
        saved.addElement(new Long(functionRoomID));
      }
      statement.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    // The flags are cleared only after every statement has succeeded; a thrown error leaves them
    // as they were.
    eventVenueFunctionRoomsModel.modifiedRows = false;
    deletedRows = false;
  }

  public boolean modified() {
    return eventVenueFunctionRoomsModel.modifiedRows || deletedRows;
  }

  // Inner class EventVenueFunctionRoomsModel
  //
  class EventVenueFunctionRoomsModel extends AbstractTableModel {
    /**
     * Each row is a two-element vector: the room name, then the usage name, both as shown text.
     */
    String[] columnNames = {"Function Room", "Usage"};
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    /**
     * Set by addRow, and by setValueAt when a value changes; cleared by executeQuery, clear and
     * the panel's save.
     */
    boolean modifiedRows = false;

    public void executeQuery() throws Exception {
      // A fresh vector replaces the old rows; the table picks it up at the fireTableDataChanged
      // below.
      rows = new Vector<Vector<Object>>();
      modifiedRows = false;
      try {
        // The left joins keep a stored row whose room or usage no longer exists; its name comes
        // back null and is shown as blank.
        PreparedStatement statement = DatabaseManager.db.prepareStatement(
          " select tblFunctionRoom.Name, tblRoomUsage.Name" +
          " from   (tblEventVenueFunctionRoom left join tblFunctionRoom on" +
          "     tblEventVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID) left join tblRoomUsage on" +
          "     tblEventVenueFunctionRoom.RoomUsageID = tblRoomUsage.ID" +
          " where  tblEventVenueFunctionRoom.EventID = ?" +
          " order by tblFunctionRoom.Name");
        statement.setLong(1, eventID);
        ResultSet resultSet = statement.executeQuery();
        while (resultSet.next()) {
          Vector<Object> newRow = new Vector<Object>();
          newRow.addElement(resultSet.getString(1) == null ? "" : resultSet.getString(1).trim());
          newRow.addElement(resultSet.getString(2) == null ? "" : resultSet.getString(2).trim());
          rows.addElement(newRow);
        }
        resultSet.close();
        statement.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      fireTableDataChanged();
    }

    public void clear() {
      rows = new Vector<Vector<Object>>();
      modifiedRows = false;
      fireTableDataChanged();
    }

    public void addRow() {
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement("");
      newRow.addElement("");
      rows.addElement(newRow);
      // A new blank row counts as a change even before anything is picked.
      modifiedRows = true;
      fireTableDataChanged();
    }

    public void deleteRow(int rowId) {
      // Leaves modifiedRows as it is; the panel's delete sets its own deletedRows instead.
      rows.removeElementAt(rowId);
      fireTableRowsDeleted(rowId, rowId);
    }

    /**
     * The ID of the room (column 0) or usage (column 1) named in a row; 0 when none is chosen.
     */
    public long getID(int row, int column) {
      // Column 0 is looked up in the room list and column 1 in the usage list, taking the first
      // item equal to the cell text. For example, with items blank, Ballroom and Terrace holding
      // IDs 0, 12 and 15, a cell reading Terrace gives 15.
      JComboBox comboBox = column == 0 ? functionRoom : roomUsage;
      Vector<Long> ids = column == 0 ? functionRoomIDs : roomUsageIDs;
      for (int i = 0; i < comboBox.getItemCount(); i++)
        if (comboBox.getItemAt(i).equals(getValueAt(row, column)))
          return ids.elementAt(i).longValue();
      // A name that is not in the current list, such as a room of another venue, gives 0.
      return 0;
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public int getRowCount() {
      return rows.size();
    }

    public String getColumnName(int column) {
      return columnNames[column];
    }

    public boolean isCellEditable(int row, int column) {
      return true;
    }

    public Object getValueAt(int aRow, int aColumn) {
      return rows.elementAt(aRow).elementAt(aColumn);
    }

    public void setValueAt(Object value, int row, int column) {
      // A null from an editor is stored as blank, so getValueAt never hands null to getID or
      // equals.
      if (value == null)
        value = "";
      // Only a real change marks the model as modified; picking the same item again does not.
      if (!value.equals(getValueAt(row, column)))
        modifiedRows = true;
      rows.elementAt(row).setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }
  } // End of inner class EventVenueFunctionRoomsModel
}
