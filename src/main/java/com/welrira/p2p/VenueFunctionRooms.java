/*
 * Lists the function rooms linked to one venue in a one-column table. An inner table model keeps
 * display rows and ID keys in parallel vectors and tracks which row indexes changed. find(venueID)
 * stores the venue and reloads the model from a join of the venue–function-room link table and the
 * function room table; header clicks re-sort by querying again. New or renamed rooms arrive
 * through functionRoomAdded and functionRoomSaved, and save(venueID) later inserts link records
 * for new rows. Deletion writes to the database at once, after confirmation.
 */
package com.welrira.p2p;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class VenueFunctionRooms extends javax.swing.JPanel {
  private VenueFunctionRoomsModel venueFunctionRoomsModel = new VenueFunctionRoomsModel();
  private JTable venueFunctionRoomsTable = new JTable(venueFunctionRoomsModel);
  private JScrollPane venueFunctionRoomsTablePane = new JScrollPane(venueFunctionRoomsTable);

  private Object parent;
  /**
   * Model index of the last clicked header column; executeQuery only adds an order by when this is
   * 0.
   */
  private int sortColumn = 0;
  /**
   * Flips between "asc" and "desc" and is appended directly to the query's order by clause.
   */
  private String sortDirection = "asc";
  /**
   * Set by find(long) and save(long); every query and insert of the inner model reads it.
   */
  private long venueID;
  /**
   * Both are updated on every selection event, so previousSelectedRow holds the index from before
   * the latest change.
   */
  private int selectedRow = 0;
  private int previousSelectedRow = 0;
  /**
   * Reset by clear and save and read by the model's modified(), so it decides whether the panel
   * reports unsaved changes.
   */
  private boolean deletedRows = false;

  VenueFunctionRooms(Object parent) {
    // Kept only so dialogClosed can reach the owner's dialogClosed method by reflection.
    this.parent = parent;
    // Creating the results table and panel
    //
    resultsTable();

    // Creating the default panel and putting panels in
    //
    setLayout(new BorderLayout(0, 5)); // hgap, vgap
    add(setupControlPanel(), BorderLayout.NORTH);
    add(venueFunctionRoomsTablePane, BorderLayout.CENTER);
  }

  /**
   * Builds the add and delete buttons as fixed 22x22 icon buttons; delete errors, including "No
   * Row Selected", are shown as a dialog over Params.frame.
   */
  private JPanel setupControlPanel() {
    JButton addButton = new JButton(Images.addIcon);
    addButton.setMaximumSize(new Dimension(22, 22));
    addButton.setPreferredSize(new Dimension(22, 22));
    addButton.setToolTipText("Add record");
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        add();
      }
    });
    JButton deleteButton = new JButton(Images.deleteIcon);
    deleteButton.setMaximumSize(new Dimension(22, 22));
    deleteButton.setPreferredSize(new Dimension(22, 22));
    deleteButton.setToolTipText("Delete record");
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

  /**
   * Sizes the table and connects header sorting, selection tracking, and double-click and Enter
   * handling to open the details dialog.
   */
  private void resultsTable() {
    venueFunctionRoomsTable.setPreferredScrollableViewportSize(new Dimension(200,100));
    venueFunctionRoomsTablePane.setPreferredSize(new Dimension(210,135));
    setColumnSizes();
    setColumnCells();
    venueFunctionRoomsTable.setShowHorizontalLines(false);
    // Add listener to table header
    //
    JTableHeader th = venueFunctionRoomsTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = venueFunctionRoomsTable.getColumnModel();
        // getColumnIndexAtX gives -1 for a click past the last column; convertColumnIndexToModel
        // passes that through, so the -1 check ignores such clicks.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = venueFunctionRoomsTable.convertColumnIndexToModel(viewColumn);
        if (e.getClickCount() == 1 && column != -1) {
          // Clicking the current sort column reverses the direction; clicking another column
          // starts it ascending. With column 0 ascending, two more clicks give desc, then asc.
          if (column == sortColumn) {
            if (sortDirection.equals("asc"))
              sortDirection = "desc";
            else
              sortDirection = "asc";
          }
          else
            sortDirection = "asc";
          sortColumn = column;
          find();
        }
      }
    });
    venueFunctionRoomsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        previousSelectedRow = selectedRow;
        // getMinSelectionIndex is -1 when nothing is selected; functionRoomDetails turns that into
        // row 0.
        selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
      }
    });
    venueFunctionRoomsTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
              // The selection listener has already run for the click by the time mouseClicked
              // fires, so selectedRow is the row under the pointer.
              functionRoomDetails(selectedRow);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    venueFunctionRoomsTable.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
          try {
            // JTable's default Enter binding moves the selection down one row on key press, before
            // keyTyped arrives, so the row the user was on is the previous selection.
            functionRoomDetails(previousSelectedRow);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
  }

  /**
   * fireTableChanged(null) makes JTable treat the change as a structure change and rebuild its
   * columns, losing width and renderer. That is why this method and setColumnCells are called
   * again after every full model refresh.
   */
  private void setColumnSizes() {
    TableColumn column = null;
    column = venueFunctionRoomsTable.getColumnModel().getColumn(0); column.setPreferredWidth(200);
  }

  private void setColumnCells() {
    // The header default renderer is shared by all header cells, so the tooltip and centring apply
    // to the whole header.
    TableCellRenderer headerRenderer = venueFunctionRoomsTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      // Set column header text
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Function Rooms");
      // Align column header to centre
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Function room name");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    venueFunctionRoomsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
  }

  /**
   * Moves the viewport so the row's top-left corner is at the top of the view, as far as the table
   * height allows.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = venueFunctionRoomsTablePane.getViewport();
    Rectangle rect = venueFunctionRoomsTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  /**
   * Opens the details dialog on the room in rowID. An empty table makes getKeyValueAt throw, and
   * the mouse and key listeners show that as an error dialog.
   */
  private void functionRoomDetails(int rowID) throws Exception {
    // Obtains function room selected in table, creates details dialog and displays
    //
    if (rowID < 0)
      rowID = 0;
    // The key vector, not the displayed name, supplies the function room ID passed to the dialog.
    long functionRoomID = (Long)venueFunctionRoomsModel.getKeyValueAt(rowID,0);
    try {
      FunctionRoomDetails functionRoomDetails = new FunctionRoomDetails(this);
      functionRoomDetails.find(rowID, functionRoomID);
    }
    catch (Exception e) {
      throw e;
    }
  }

  // Global methods
  //
  public void init() {
  }

  /**
   * Empties the model, restores column settings lost by the full refresh, and forgets pending
   * deletions.
   */
  public void clear() {
    venueFunctionRoomsModel.clear();
    setColumnSizes();
    setColumnCells();
    deletedRows = false;
  }

  public void find(long venueID) {
    this.venueID = venueID;
    find();
  }

  /**
   * Reloads the rows for the stored venueID. A query failure is shown but not rethrown, so the
   * empty-or-select step below still runs on whatever rows the model holds.
   */
  private void find() {
    try {
      venueFunctionRoomsModel.executeQuery();
      setColumnSizes();
      setColumnCells();
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    } // End try
    // Set the selected row to the first row.
    //
    if (venueFunctionRoomsModel.getRowCount() < 1) {
      venueFunctionRoomsModel.clear();
      venueFunctionRoomsModel.clear();
      setColumnSizes();
      setColumnCells();
    }
    else {
      // The full-table refresh clears JTable's selection, so the first row is selected again and
      // the table takes focus so Enter can open it.
      venueFunctionRoomsTable.addRowSelectionInterval(0, 0);
      venueFunctionRoomsTable.requestFocus();
    }
  }

  /**
   * Only opens the dialog in add mode; the table gets its row later through functionRoomAdded.
   */
  public void add() {
    FunctionRoomDetails functionRoomDetails = new FunctionRoomDetails(this);
    functionRoomDetails.add();
  }

  /**
   * Inserts the new room just below the first selected row, or at the top when nothing is
   * selected. With row 2 selected the row goes in at index 3.
   */
  public void functionRoomAdded(Long functionRoomID, String functionRoomName) throws Exception {
    // Function room details dialog closed
    // Add entry in screen Function Rooms list
    //
    int rowId = 0;
    if (venueFunctionRoomsTable.getSelectedRowCount() > 0) {
      rowId = venueFunctionRoomsTable.getSelectedRow();
      rowId++;
    }
    // addRow fires a full refresh, which rebuilds columns and clears the selection, hence the
    // column calls and re-selection below.
    venueFunctionRoomsModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();
    // The key must be set here because save reads it to build the link insert; setValueAt then
    // fills the name, and the row is already flagged as modified by addRow.
    venueFunctionRoomsModel.setKeyValueAt(functionRoomID, rowId, 0);
    venueFunctionRoomsModel.setValueAt(functionRoomName, rowId, 0);
    venueFunctionRoomsTable.addRowSelectionInterval(rowId,rowId);
    scrollRowToVisible(rowId);
  }

  /**
   * Replaces only the displayed name; setValueAt also flags the row, so the next save checks
   * whether it needs a link record.
   */
  public void functionRoomSaved(Integer rowId, Long functionRoomID, String functionRoomName) throws Exception {
    venueFunctionRoomsModel.setValueAt(functionRoomName, rowId, 0);
  }

  public void save(long venueID) throws Exception {
    this.venueID = venueID;
    save();
  }

  /**
   * Rethrows any model failure before the flags below are reset, so a failed save still leaves
   * modified() true.
   */
  private void save() throws Exception {
    // Save data
    //
    try {
      venueFunctionRoomsModel.save();
    }
    catch (Exception e) {
      throw e;
    }
    setColumnSizes();
    setColumnCells();
    deletedRows = false;
  }

  /**
   * Deletes every selected row, each removed from the database and the model at once.
   */
  private void delete() throws Exception {

    int rowId = 0;
    if (venueFunctionRoomsTable.getSelectedRowCount() > 0) {
      rowId = venueFunctionRoomsTable.getSelectedRow();
      int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (option != JOptionPane.YES_OPTION)
        return;
      int selectRows[] = venueFunctionRoomsTable.getSelectedRows();
      // The loop bound and selectRows are taken before any deletion clears the selection. Going
      // from the last selected row to the first keeps lower indexes valid: with rows 1 and 3
      // selected, row 3 goes first, then row 1.
      for (int i = venueFunctionRoomsTable.getSelectedRowCount()-1; i >= 0; i--) {
        rowId = selectRows[i];
        try {
          // A failure stops the loop; rows already handled stay deleted.
          venueFunctionRoomsModel.deleteRow(rowId);
        }
        catch (Exception e) {
          throw e;
        }
        if (venueFunctionRoomsModel.getRowCount() > 0) {
          venueFunctionRoomsTable.clearSelection();
          // Selection moves to the row above the removed one, or to row 0 when the first row was
          // removed.
          if (rowId == 0)
            venueFunctionRoomsTable.addRowSelectionInterval(0,0);
          else
            venueFunctionRoomsTable.addRowSelectionInterval(rowId-1,rowId-1);
        }
      } // End for
    } // End if
    else
      throw new Exception("No Row Selected");
  }

  public boolean modified() {
    return venueFunctionRoomsModel.modified();
  }

  /**
   * Looks up a public no-argument dialogClosed on the parent's runtime class; a null parameter
   * array counts as no parameters. Lookup or call failures are only printed.
   */
  public void dialogClosed() {
    // Call the parent classes dialogClosed method
    //
    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
      dialogClosedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  // Inner class VenueFunctionRoomsModel
  //
  class VenueFunctionRoomsModel extends AbstractTableModel { 
    /**
     * Holds the last SQL text built; executeQuery and deleteRow both overwrite it.
     */
    String query;
    /**
     * Shared by executeQuery and checkDBRow; deleteRow uses a local result set instead.
     */
    ResultSet resultSet;
    String[] columnNames = {"Name"};
    /**
     * rows and keys run in parallel: index i of rows holds the displayed name and index i of keys
     * the function room ID, each in a one-element vector.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    /**
     * Row indexes, not IDs, that save must process; addRow and deleteRow shift them so they keep
     * pointing at the same rows.
     */
    Vector<Integer> modifiedRows = new Vector<Integer>();

    public VenueFunctionRoomsModel() {
    }

    /**
     * Replaces all three vectors, so any unsaved additions or edits are dropped on reload.
     */
    public void executeQuery() throws Exception {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      // Look through venue function rooms for those associated with venue, get function room details and add to list
      //
      query = " select tblFunctionRoom.ID," +
              "\t     tblFunctionRoom.Name" +
              " from   tblVenueFunctionRoom," +
              "\t     tblFunctionRoom" +
              " where  tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and" +
              "    tblVenueFunctionRoom.VenueID = " + venueID;
      if (sortColumn == 0)
        query += " order by tblFunctionRoom.Name " + sortDirection;
      try {
        resultSet = DatabaseManager.executeQuery("db_statement", query);
        while (resultSet.next()) {
          long ID = resultSet.getLong(1);
          String functionRoomName = resultSet.getString(2);
          // Names are trimmed for display, and a null name is kept as null.
          if (functionRoomName != null)
            functionRoomName = functionRoomName.trim();
          Vector<Object> newRow = new Vector<Object>();
          newRow.addElement(functionRoomName);
          rows.addElement(newRow);
          Vector<Object> newKey = new Vector<Object>();
          newKey.addElement(new Long(ID));
          keys.addElement(newKey);
        } // End while()
        resultSet.close();
        try {
          fireTableChanged(null);
        }
        catch (Exception e) {
        }
      }
      catch (SQLException ex) {
        // Wraps database errors with SQL state and vendor code so the message shown to the user
        // carries both.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex) {
        throw ex;
      }
    }

    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      try {
        fireTableChanged(null);
      }
      catch (Exception e) {
      }
    }

    /**
     * Indexes at or after the insertion point move up by one. With modifiedRows [2,5] and an
     * insert at 3, it becomes [2,6] and then 3 is added, giving [2,6,3].
     */
    public void addRow(int rowId) {
      // Move the modified row number if need be
      //
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row >= rowId)
          modifiedRows.setElementAt(new Integer(row+1), i);
      }
      // Add the new row
      //
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(null); // Name
      rows.insertElementAt(newRow, rowId);
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null); // ID
      keys.insertElementAt(newKey, rowId);
      // Flag modified row
      //
      if (modifiedRows.indexOf(new Integer(rowId)) < 0) { // If not in modifiedRows
        modifiedRows.addElement(new Integer(rowId));
      }
      try {
        fireTableChanged(null);
      }
      catch (Exception e) {
      }
    }

    /**
     * Database work is done only when the link record already exists; an unsaved row is simply
     * removed from the model.
     */
    public void deleteRow(int rowId) throws Exception {
      try {
        if (checkDBRow(rowId)) {
          long functionRoomID = (Long)getKeyValueAt(rowId, 0);
          String functionRoomName = (String)getValueAt(rowId, 0);
          // Check if function room is assigned to any of events
          //
          boolean assigned = false;
          query = " select 0 from   tblEventVenueFunctionRoom" +
                  " where  FunctionRoomID = " + functionRoomID;
          ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
          if (resultSet.next())
            // Record exists
            assigned = true;
          resultSet.close();
          // A room used by any event is refused with an exception before any delete runs, and the
          // row stays in the model.
          if (assigned)
            throw new Exception("Function room '" + functionRoomName + "' has been assigned to one or more event");
          // Delete any associated photo
          //
          String delete = " delete from tblFunctionRoomPhoto" +
                  " where  FunctionRoomID = " + functionRoomID;
          DatabaseManager.executeUpdate("db_statement", delete);
          // Delete the function room
          //
          delete = " delete from tblFunctionRoom" +
                  " where  ID = " + functionRoomID;
          DatabaseManager.executeUpdate("db_statement", delete);
          // Delete the venue function room
          //
          delete = " delete from tblVenueFunctionRoom" +
                  " where  VenueID = " + venueID + " and" +
                  "    FunctionRoomID = " + functionRoomID;
          DatabaseManager.executeUpdate("db_statement", delete);
        }
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch (Exception e) {
        throw e;
      }
      // Remove modified flag row if needed
      //
      if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {    //If in modifiedRows
        modifiedRows.remove(new Integer(rowId));
      }
      // Modify modifiedRows for new row nums
      //
      for (int i=0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row > rowId) {
          modifiedRows.setElementAt(new Integer(row - 1), i);
        }
      }
      // Remove the row
      //
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      // Fires a row-deleted event rather than a full change, so column widths and renderers
      // survive.
      fireTableRowsDeleted(rowId, rowId);
    }

    /**
     * Only inserts link records for flagged rows whose link is not yet in the database; renamed
     * rows that are already linked produce no statement.
     */
    public void  save() throws Exception {
      String saveStatement = "";
      for (int row=0; row < modifiedRows.size(); row++) {
        int rowId = modifiedRows.elementAt(row).intValue();
        long functionRoomID = (Long)getKeyValueAt(rowId, 0);
        try {
          if (!checkDBRow(rowId)) { // If not a database record add it
            // New database record
            //
            saveStatement = " insert into tblVenueFunctionRoom" +
                            "   (VenueID," +
                            "    FunctionRoomID)" +
                            " values (" +
                            venueID + "," +
                            functionRoomID + ")";
            try {
              DatabaseManager.executeUpdate("db_statement", saveStatement);
            }
            catch (SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception ex) {
              throw ex;
            }
          }
        }
        catch (Exception e) {
          throw e;
        }
      }
      // Flags are cleared only after every row succeeds; a failure leaves them all in place.
      modifiedRows = new Vector<Integer>();
    }

    /**
     * Returns true only when the row has a key and a link for the current venueID exists; a null
     * key returns false without a query.
     */
    private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord = false;
      if (getKeyValueAt(rowId,0) != null) {
        // Row has a function room ID
        //
        long functionRoomID = (Long)getKeyValueAt(rowId, 0);
        try {
          String query = " select 0 from   tblVenueFunctionRoom" +
                  " where  VenueID = " + venueID + " and" +
                  "    FunctionRoomID = " + functionRoomID;
          resultSet = DatabaseManager.executeQuery("db_statement", query);
          if (resultSet.next())
            // Record exists
            DBrecord = true;
          resultSet.close();
        }
        catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex) {
          throw ex;
        }
      }
      return DBrecord;
    }
    
    // TableModel methods
    //
    public int getColumnCount() {
      return columnNames.length;
    }

    public int getRowCount() {
      return rows.size();
    }

    public String getColumnName(int column) {
      if (columnNames[column] != null) {
        return columnNames[column];
      }
      else
        return "";
    }

    public Class getColumnClass(int column) {
      if (column == 0)
        return String.class;
      else
        return Object.class;
    }

    /**
     * The table is read-only; names change only through the details dialog callbacks.
     */
    public boolean isCellEditable(int row, int column) {
      return false;
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    /**
     * Flags the row for save before updating it; JTable never calls this since cells are not
     * editable, so only the panel's callbacks reach it.
     */
    public void setValueAt(Object value, int row, int column) {
      // Flag modified row
      //
      if (modifiedRows.indexOf(new Integer(row)) < 0) { // If not in modifiedRows
        modifiedRows.addElement(new Integer(row));
      }
      // Update the row
      //
      Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
      dataRow.setElementAt(value,column);
      fireTableCellUpdated(row, column);
    }

    /**
     * Unlike setValueAt, this neither flags the row nor notifies the table, because the key is not
     * displayed.
     */
    public void setKeyValueAt(Object value, int row, int column) {
      Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    /**
     * True when any row index is pending save or deletedRows is set.
     */
    public boolean modified() {
      if (modifiedRows.isEmpty() && !deletedRows) {
        return false;
      }
      else {
        return true;
      }
    }
  } // End of inner class VenueFunctionRoomsModel
}
