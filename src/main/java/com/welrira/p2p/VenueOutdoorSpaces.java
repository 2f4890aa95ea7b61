/*
 * A Swing panel that lists the outdoor spaces linked to one venue, with one name per row, chosen
 * through a combo box whose items init loads from tblOutdoorSpace. find loads a venue's links into
 * the inner table model. Adding or editing a row records its index in the model's modifiedRows,
 * and save writes those rows to tblVenueOutdoorSpace. Deleting a stored row removes its link from
 * the database straight away. The panel and the model share venueID and deletedRows. init must
 * have filled the name and ID lists before add or save can succeed, because both look chosen names
 * up there.
 */
package com.welrira.p2p;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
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
 * The outdoor spaces tab of a venue (tblVenueOutdoorSpace). Each row is one of the outdoor spaces
 * set up under Setup > Outdoor Spaces (tblOutdoorSpace), chosen from a drop-down.
 */
class VenueOutdoorSpaces extends javax.swing.JPanel {
  private VenueOutdoorSpacesModel venueOutdoorSpacesModel = new VenueOutdoorSpacesModel();
  private JTable venueOutdoorSpacesTable = new JTable(venueOutdoorSpacesModel);
  private JScrollPane venueOutdoorSpacesTablePane = new JScrollPane(venueOutdoorSpacesTable);
  /**
   * Shared editor for column 0. The cell therefore holds a name string, which save maps back to an
   * ID by its position in outdoorSpaceNames.
   */
  private JComboBox outdoorSpace = new JComboBox();

  /**
   * Set by find and save, and read by every query the model runs, including the immediate delete
   * in deleteRow.
   */
  private long venueID;
  /**
   * Set by the model's deleteRow and cleared by clear, find and save. It keeps modified true after
   * a delete even when modifiedRows is empty, although the deleted link is already gone from the
   * database.
   */
  private boolean deletedRows = false;
  /**
   * Parallel lists of the outdoor spaces on offer, filled by init.
   */
  private Vector<Integer> outdoorSpaceIDs = new Vector<Integer>();
  /**
   * Index i in this list matches index i in outdoorSpaceIDs. If two spaces share a trimmed name,
   * save's indexOf lookup always yields the first one's ID.
   */
  private Vector<String> outdoorSpaceNames = new Vector<String>();

  VenueOutdoorSpaces() {
    venueOutdoorSpacesTable.setPreferredScrollableViewportSize(new Dimension(200,100));
    venueOutdoorSpacesTablePane.setPreferredSize(new Dimension(210,135));
    venueOutdoorSpacesTable.setShowHorizontalLines(false);
    venueOutdoorSpacesTable.getColumnModel().getColumn(0).setPreferredWidth(200);
    outdoorSpace.setEditable(false);
    venueOutdoorSpacesTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(outdoorSpace));
    setLayout(new BorderLayout(0, 5)); // hgap, vgap
    add(setupControlPanel(), BorderLayout.NORTH);
    add(venueOutdoorSpacesTablePane, BorderLayout.CENTER);
  }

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

  // Global methods
  //
  /**
   * Loads the outdoor spaces on offer.
   */
  public void init() {
    outdoorSpace.removeAllItems();
    outdoorSpaceIDs.removeAllElements();
    outdoorSpaceNames.removeAllElements();
    try {
      // Ordering by name keeps the drop-down alphabetical.
      PreparedStatement query = DatabaseManager.db.prepareStatement(" select ID, Name from tblOutdoorSpace order by Name");
      ResultSet resultSet = query.executeQuery();
      while (resultSet.next()) {
        String name = resultSet.getString(2);
        // Names are trimmed here as in executeQuery, so that a loaded row's name matches an entry
        // in this list at save.
        name = (name == null) ? "" : name.trim();
        outdoorSpaceIDs.addElement(new Integer(resultSet.getInt(1)));
        outdoorSpaceNames.addElement(name);
        outdoorSpace.addItem(name);
      }
      resultSet.close();
      query.close();
    }
    catch (Exception ex) {
      // On failure the lists keep whatever rows were read before the error.
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  public void clear() {
    venueOutdoorSpacesModel.clear();
    deletedRows = false;
  }

  public void find(long venueID) throws Exception {
    this.venueID = venueID;
    // executeQuery replaces the rows with the database state, so no deletions are pending any
    // more.
    venueOutdoorSpacesModel.executeQuery();
    deletedRows = false;
  }

  /**
   * Adds a row below the selected one and opens its drop-down.
   */
  public void add() {
    // With no names, a new row could never pass save's check.
    if (outdoorSpaceNames.isEmpty()) {
      JOptionPane.showMessageDialog(Params.frame, "No outdoor spaces have been set up", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The new row goes below the first selected row; for example, with row 2 selected it is
    // inserted at 3. With nothing selected it goes at the top.
    int rowId = 0;
    if (venueOutdoorSpacesTable.getSelectedRowCount() > 0)
      rowId = venueOutdoorSpacesTable.getSelectedRow() + 1;
    venueOutdoorSpacesModel.addRow(rowId);
    venueOutdoorSpacesTable.clearSelection();
    venueOutdoorSpacesTable.addRowSelectionInterval(rowId, rowId);
    // Opens the combo editor on the new, empty row.
    venueOutdoorSpacesTable.editCellAt(rowId, 0);
    venueOutdoorSpacesTable.requestFocus();
  }

  public void save(long venueID) throws Exception {
    // Taking the ID here lets a caller save against a venue ID it has only just obtained.
    this.venueID = venueID;
    // Committing the open edit passes the combo's choice through setValueAt, so the row is in
    // modifiedRows before the model saves.
    if (venueOutdoorSpacesTable.isEditing())
      venueOutdoorSpacesTable.getCellEditor().stopCellEditing();
    venueOutdoorSpacesModel.save();
    deletedRows = false;
  }

  private void delete() throws Exception {
    // Cancelling discards the pending choice rather than letting it be written to a row index that
    // the deletion is about to shift.
    if (venueOutdoorSpacesTable.isEditing())
      venueOutdoorSpacesTable.getCellEditor().cancelCellEditing();
    if (venueOutdoorSpacesTable.getSelectedRowCount() > 0) {
      int selectRows[] = venueOutdoorSpacesTable.getSelectedRows();
      // Rows are deleted from the highest index down, so removing one never shifts a row still to
      // be deleted. For a selection of [1, 3], row 3 goes first, then row 1.
      for (int i = selectRows.length-1; i >= 0; i--) {
        int rowId = selectRows[i];
        venueOutdoorSpacesModel.deleteRow(rowId);
        if (venueOutdoorSpacesModel.getRowCount() > 0) {
          venueOutdoorSpacesTable.clearSelection();
          // The selection moves to the row above the deleted one, or stays on row 0.
          if (rowId == 0)
            venueOutdoorSpacesTable.addRowSelectionInterval(0,0);
          else
            venueOutdoorSpacesTable.addRowSelectionInterval(rowId-1,rowId-1);
        }
      }
    }
    else
      throw new Exception("No Row Selected");
  }

  public boolean modified() {
    return venueOutdoorSpacesModel.modified();
  }

  public void addKeyListener(KeyListener l) {
    venueOutdoorSpacesTable.addKeyListener(l);
  }

  // Inner class VenueOutdoorSpacesModel
  //
  class VenueOutdoorSpacesModel extends AbstractTableModel {
    String[] columnNames = {"Name"};
    /**
     * The name shown in each row, and the outdoor space ID stored for it (null until saved).
     */
    Vector<String> rows = new Vector<String>();
    Vector<Integer> keys = new Vector<Integer>();
    /**
     * Row indices, not keys, of new or changed rows. addRow and deleteRow renumber them to follow
     * inserts and removals.
     */
    Vector<Integer> modifiedRows = new Vector<Integer>();

    public void executeQuery() throws Exception {
      rows = new Vector<String>();
      keys = new Vector<Integer>();
      modifiedRows = new Vector<Integer>();
      try {
        // The join leaves out links whose outdoor space row no longer exists.
        PreparedStatement query = DatabaseManager.db.prepareStatement(
            " select tblOutdoorSpace.ID, tblOutdoorSpace.Name" +
            " from   tblVenueOutdoorSpace, tblOutdoorSpace" +
            " where  tblVenueOutdoorSpace.OutdoorSpaceID = tblOutdoorSpace.ID and tblVenueOutdoorSpace.VenueID = ?" +
            " order by tblOutdoorSpace.Name");
        query.setLong(1, venueID);
        ResultSet resultSet = query.executeQuery();
        while (resultSet.next()) {
          String name = resultSet.getString(2);
          rows.addElement((name == null) ? "" : name.trim());
          keys.addElement(new Integer(resultSet.getInt(1)));
        }
        resultSet.close();
        query.close();
      }
      catch (SQLException ex) {
        // The SQL state and error code are added so the message shown in the dialog carries them.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      fireTableDataChanged();
    }

    public void clear() {
      rows = new Vector<String>();
      keys = new Vector<Integer>();
      modifiedRows = new Vector<Integer>();
      fireTableDataChanged();
    }

    public void addRow(int rowId) {
      // Marked rows at or after the insertion point move down one. For example, {2, 5} with an
      // insert at 3 becomes {2, 6}, and then 3 is added.
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row >= rowId)
          modifiedRows.setElementAt(new Integer(row+1), i);
      }
      rows.insertElementAt("", rowId);
      // A null key marks a row that is not yet stored; deleteRow and save both test for it.
      keys.insertElementAt(null, rowId);
      modifiedRows.addElement(new Integer(rowId));
      fireTableDataChanged();
    }

    /**
     * A stored row is unlinked from the venue at once; the outdoor space itself stays.
     */
    public void deleteRow(int rowId) throws Exception {
      // Only a stored row touches the database; a new row is just dropped from memory.
      if (keys.elementAt(rowId) != null) {
        try {
          PreparedStatement delete = DatabaseManager.db.prepareStatement(" delete from tblVenueOutdoorSpace where VenueID = ? and OutdoorSpaceID = ?");
          delete.setLong(1, venueID);
          delete.setInt(2, keys.elementAt(rowId).intValue());
          delete.executeUpdate();
          delete.close();
        }
        catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }
      // remove(Object) removes the Integer whose value is rowId, not the element at position
      // rowId.
      modifiedRows.remove(new Integer(rowId));
      // Marked rows above the removed one move up; for example, {1, 4} with row 2 deleted becomes
      // {1, 3}.
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row > rowId)
          modifiedRows.setElementAt(new Integer(row - 1), i);
      }
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      deletedRows = true;
      fireTableRowsDeleted(rowId, rowId);
    }

    /**
     * Stores each new or changed row: a changed row is unlinked from its old outdoor space, and an
     * outdoor space already linked to the venue is not linked twice.
     */
    public void save() throws Exception {
      // Every row is checked before anything is written, so an unchosen row throws with the
      // database untouched. A new row still holding "" fails unless some space's trimmed name is
      // empty.
      for (int row = 0; row < modifiedRows.size(); row++) {
        int rowId = modifiedRows.elementAt(row).intValue();
        int i = outdoorSpaceNames.indexOf(rows.elementAt(rowId));
        if (i < 0)
          throw new Exception("Select an outdoor space");
      }
      try {
        for (int row = 0; row < modifiedRows.size(); row++) {
          int rowId = modifiedRows.elementAt(row).intValue();
          Integer outdoorSpaceID = outdoorSpaceIDs.elementAt(outdoorSpaceNames.indexOf(rows.elementAt(rowId)));
          // A stored row whose choice did not change needs no work.
          if (outdoorSpaceID.equals(keys.elementAt(rowId)))
            continue;
          // A changed stored row first loses its old link.
          if (keys.elementAt(rowId) != null) {
            PreparedStatement delete = DatabaseManager.db.prepareStatement(" delete from tblVenueOutdoorSpace where VenueID = ? and OutdoorSpaceID = ?");
            delete.setLong(1, venueID);
            delete.setInt(2, keys.elementAt(rowId).intValue());
            delete.executeUpdate();
            delete.close();
          }
          // If the chosen space is already linked to the venue, for instance by another row, no
          // second link is inserted; the row simply takes that ID.
          PreparedStatement query = DatabaseManager.db.prepareStatement(" select 0 from tblVenueOutdoorSpace where VenueID = ? and OutdoorSpaceID = ?");
          query.setLong(1, venueID);
          query.setInt(2, outdoorSpaceID.intValue());
          ResultSet resultSet = query.executeQuery();
          boolean DBrecord = resultSet.next();
          resultSet.close();
          query.close();
          if (!DBrecord) {
            PreparedStatement insert = DatabaseManager.db.prepareStatement(" insert into tblVenueOutdoorSpace (VenueID, OutdoorSpaceID) values (?, ?)");
            insert.setLong(1, venueID);
            insert.setInt(2, outdoorSpaceID.intValue());
            insert.executeUpdate();
            insert.close();
          }
          // Recording the key lets later deletes address this link, and makes a retry skip this
          // row at the equals test above.
          keys.setElementAt(outdoorSpaceID, rowId);
        }
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      // This is reached only when every row is written. After a SQLException the marks stay, and a
      // retry skips rows already stored because their keys were updated.
      modifiedRows = new Vector<Integer>();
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
      return columnNames[column];
    }

    public Class getColumnClass(int column) {
      return String.class;
    }

    public boolean isCellEditable(int row, int column) {
      return true;
    }

    public Object getValueAt(int aRow, int aColumn) {
      return rows.elementAt(aRow);
    }

    public void setValueAt(Object value, int row, int column) {
      // Choosing the name a row already holds does not mark the row as modified.
      if (value == null || value.equals(rows.elementAt(row)))
        return;
      if (modifiedRows.indexOf(new Integer(row)) < 0)
        modifiedRows.addElement(new Integer(row));
      rows.setElementAt((String)value, row);
      fireTableCellUpdated(row, column);
    }

    public boolean modified() {
      // True while rows await save, or after any deletion since the last clear, find or save.
      return !modifiedRows.isEmpty() || deletedRows;
    }
  } // End of inner class VenueOutdoorSpacesModel
}
