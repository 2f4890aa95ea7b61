/*
 * Shows the contacts linked to one venue in a three-column table of name, job title and an active
 * check box, filled from tblVenueContact joined to tblContact for venueID. New contacts and edits
 * come back from ContactDetails through contactAdded and contactSaved; new links and changed
 * active flags are only recorded in the model's modifiedRows and are written when the owning venue
 * calls save. Deletes instead go to the database at once, and deletedRows remembers them so that
 * modified reports a change until the next find, save or clear. The model's queries read venueID,
 * so find or save must have set it before a row is deleted or saved.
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
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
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

/**
 * The contacts tab of a venue (tblVenueContact). Each contact is a venue contact kept through
 * ContactDetails; an inactive contact stays with the venue but is not offered for new events.
 */
class VenueContacts extends javax.swing.JPanel {
  /**
   * The inner model reads this panel's venueID and sets its deletedRows.
   */
  private VenueContactsModel venueContactsModel = new VenueContactsModel();
  private JTable venueContactsTable = new JTable(venueContactsModel);
  private JScrollPane venueContactsTablePane = new JScrollPane(venueContactsTable);

  /**
   * The venue this tab belongs to; dialogClosed is passed on to it.
   */
  private Venue venue;
  /**
   * Stays 0 until find or save sets it.
   */
  private long venueID;
  /**
   * selectedRow is the lowest selected index, -1 when nothing is selected.
   */
  private int selectedRow = 0;
  private int previousSelectedRow = 0;
  /**
   * Set by the model's deleteRow and cleared by find, save and clear; it keeps modified true after
   * deletes even though those are already in the database.
   */
  private boolean deletedRows = false;

  VenueContacts(Venue venue) {
    this.venue = venue;
    resultsTable();
    setLayout(new BorderLayout(0, 5)); // hgap, vgap
    add(setupControlPanel(), BorderLayout.NORTH);
    add(venueContactsTablePane, BorderLayout.CENTER);
  }

  private JPanel setupControlPanel() {
    // Both buttons are 22 by 22 pixel icon buttons with tool tips in place of text.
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
          // Shows "No Row Selected", a contact still assigned to an event, or a database error.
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
    // The viewport asks for 300 by 100 pixels inside a 310 by 135 scroll pane.
    venueContactsTable.setPreferredScrollableViewportSize(new Dimension(300,100));
    venueContactsTablePane.setPreferredSize(new Dimension(310,135));
    venueContactsTable.setShowHorizontalLines(false);
    venueContactsTable.getTableHeader().setReorderingAllowed(false);
    // Widths of 150, 100 and 50 for the name, job title and active columns.
    venueContactsTable.getColumnModel().getColumn(0).setPreferredWidth(150);
    venueContactsTable.getColumnModel().getColumn(1).setPreferredWidth(100);
    venueContactsTable.getColumnModel().getColumn(2).setPreferredWidth(50);
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    // Column 2 keeps the table's default Boolean renderer, a check box, which getColumnClass
    // selects.
    venueContactsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    venueContactsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    venueContactsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // As in the function rooms tab, Enter opens the row selected before the key moved it.
        previousSelectedRow = selectedRow;
        selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
      }
    });
    venueContactsTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // Double clicks on the Active column do not open the contact, so ticking its check box
        // does not also open the dialog.
        if (e.getClickCount() == 2 && venueContactsTable.columnAtPoint(e.getPoint()) != 2) {
          try {
            contactDetails(selectedRow);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    venueContactsTable.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        // KeyEvent.VK_ENTER has the value of the character '\n', so the key char can be compared
        // with it.
        if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
          try {
            contactDetails(previousSelectedRow);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
  }

  /**
   * Moves the viewport so that the row's top edge is at the top of the view, then repaints the
   * frame so the moved view is drawn.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = venueContactsTablePane.getViewport();
    Rectangle rect = venueContactsTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  /**
   * A negative row opens the first contact, and a row past the end, which is every row of an empty
   * list, opens nothing.
   */
  private void contactDetails(int rowID) throws Exception {
    if (rowID < 0)
      rowID = 0;
    if (rowID >= venueContactsModel.getRowCount())
      return;
    // The contact's ID is the only key of the row, at column 0 of the key vector.
    long contactID = (Long)venueContactsModel.getKeyValueAt(rowID, 0);
    // This panel is the dialog's owner, which is how contactSaved and dialogClosed are called
    // back.
    ContactDetails contactDetails = new ContactDetails(Contact.contactType_VENUE_CONTACT, this);
    contactDetails.find(rowID, contactID);
  }

  // Global methods
  //
  public void init() {
  }

  public void clear() {
    // The model clearing its own vectors also drops unsaved added rows and changed flags, not only
    // the shown ones.
    venueContactsModel.clear();
    deletedRows = false;
  }

  /**
   * venueID is set first because executeQuery binds it; the query also replaces modifiedRows, so
   * changes not yet saved are dropped.
   */
  public void find(long venueID) throws Exception {
    this.venueID = venueID;
    venueContactsModel.executeQuery();
    deletedRows = false;
    // JTable drops the selection on the model's data change, so this leaves row 0 as the only
    // selected row.
    if (venueContactsModel.getRowCount() > 0)
      venueContactsTable.addRowSelectionInterval(0, 0);
  }

  public void add() {
    ContactDetails contactDetails = new ContactDetails(Contact.contactType_VENUE_CONTACT, this);
    contactDetails.add();
  }

  /**
   * The contact details dialog has stored a new venue contact. It goes below the selected row,
   * active, and is linked to the venue when the venue is saved.
   */
  public void contactAdded(Long contactID, Byte contactType, String contactName, String companyOrganisationName, String jobTitle, Address contactAddress, String contactEmailAddress, String contactPhoneNumber, String contactMobilePhone) throws Exception {
    // With nothing selected the new contact becomes row 0, not the last row; with row 1 selected
    // it becomes row 2.
    int rowId = 0;
    if (venueContactsTable.getSelectedRowCount() > 0)
      rowId = venueContactsTable.getSelectedRow() + 1;
    // The model adds the row to modifiedRows, so save inserts its tblVenueContact link; the other
    // contact fields passed in are not shown in this table.
    venueContactsModel.addRow(rowId, contactID, contactName, jobTitle);
    venueContactsTable.clearSelection();
    venueContactsTable.addRowSelectionInterval(rowId, rowId);
    // Scrolls so the new row is at the top of the view, since a row inserted lower in a short pane
    // may lie out of sight.
    scrollRowToVisible(rowId);
  }

  public void contactSaved(Integer rowId, Long contactID, Byte contactType, String contactName, String companyOrganisationName, String jobTitle, Address contactAddress, String contactEmailAddress, String contactPhoneNumber, String contactMobilePhone) throws Exception {
    // Only the shown name and job title change, at the row the dialog was opened for; the row is
    // not marked modified.
    venueContactsModel.showContact(rowId.intValue(), contactName, jobTitle);
  }

  /**
   * The venue passes its ID in, so new links are made to the venue being saved even when find was
   * never called for it.
   */
  public void save(long venueID) throws Exception {
    this.venueID = venueID;
    // A check box still being edited is committed first; stopCellEditing calls setValueAt, so the
    // change reaches modifiedRows before the model writes.
    if (venueContactsTable.isEditing())
      venueContactsTable.getCellEditor().stopCellEditing();
    venueContactsModel.save();
    deletedRows = false;
  }

  private void delete() throws Exception {
    if (venueContactsTable.getSelectedRowCount() > 0) {
      // Any answer but Yes, closing the dialog included, leaves every row as it is.
      int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (option != JOptionPane.YES_OPTION)
        return;
      int selectRows[] = venueContactsTable.getSelectedRows();
      // From the highest row down, so that each removal leaves the rows still to go in place.
      for (int i = selectRows.length-1; i >= 0; i--) {
        int rowId = selectRows[i];
        venueContactsModel.deleteRow(rowId);
        // After each removal the row above the removed one is selected, or row 0 when row 0 went;
        // removing rows 2 and 4 of 6 selects row 3 and then row 1.
        if (venueContactsModel.getRowCount() > 0) {
          venueContactsTable.clearSelection();
          if (rowId == 0)
            venueContactsTable.addRowSelectionInterval(0,0);
          else
            venueContactsTable.addRowSelectionInterval(rowId-1,rowId-1);
        }
      }
    }
    else
      throw new Exception("No Row Selected");
  }

  public boolean modified() {
    // Reports a change for added rows, changed flags or deletes since the last find, save or
    // clear.
    return venueContactsModel.modified();
  }

  /**
   * Listeners given to this panel go to the table instead, which receives the key events while it
   * has focus.
   */
  public void addKeyListener(KeyListener l) {
    venueContactsTable.addKeyListener(l);
  }

  public void dialogClosed() {
    venue.dialogClosed();
  }

  // Inner class VenueContactsModel
  //
  class VenueContactsModel extends AbstractTableModel {
    /**
     * rows hold name, job title and a Boolean active flag; keys hold the contact ID at the same
     * row index.
     */
    String[] columnNames = {"Name", "Job Title", "Active"};
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    /**
     * Indices of rows to write on save; addRow and setValueAt keep each index listed once, and
     * addRow and deleteRow shift the indices so they stay on the same rows.
     */
    Vector<Integer> modifiedRows = new Vector<Integer>();

    /**
     * Lists only contacts linked to venueID, ordered by surname and then forenames.
     */
    public void executeQuery() throws Exception {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      // Loading again drops any pending changes, since the indices would no longer match the new
      // rows.
      modifiedRows = new Vector<Integer>();
      try {
        PreparedStatement query = DatabaseManager.db.prepareStatement(
            " select tblContact.ID, tblContact.Salutation, tblContact.Forenames, tblContact.Surname, tblContact.JobTitle, tblVenueContact.Active" +
            " from   tblVenueContact, tblContact" +
            " where  tblVenueContact.ContactID = tblContact.ID and tblVenueContact.VenueID = ?" +
            " order by tblContact.Surname, tblContact.Forenames");
        query.setLong(1, venueID);
        ResultSet resultSet = query.executeQuery();
        while (resultSet.next()) {
          // Salutation, forenames and surname are trimmed, with nulls passed on as null, before
          // Params.formatName joins them.
          String contactName = Params.formatName(trim(resultSet.getString(2)), trim(resultSet.getString(3)), trim(resultSet.getString(4)));
          String active = resultSet.getString(6);
          Vector<Object> newRow = new Vector<Object>();
          newRow.addElement(contactName);
          newRow.addElement(trim(resultSet.getString(5)));
          // The flag is true only for "T" after trimming; null or any other value shows as
          // inactive.
          newRow.addElement(new Boolean(active != null && active.trim().equals("T")));
          rows.addElement(newRow);
          Vector<Object> newKey = new Vector<Object>();
          newKey.addElement(new Long(resultSet.getLong(1)));
          keys.addElement(newKey);
        }
        resultSet.close();
        query.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      fireTableDataChanged();
    }

    /**
     * Keeps null as null, so formatName and the job title column receive null instead of an empty
     * string.
     */
    private String trim(String text) {
      return (text == null) ? null : text.trim();
    }

    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      fireTableDataChanged();
    }

    /**
     * Indices at or after the insert point move up by one first, so they still name the same rows;
     * with modifiedRows [1, 3] and an insert at 2 it becomes [1, 4], then [1, 4, 2] once the new
     * row is added.
     */
    public void addRow(int rowId, Long contactID, String contactName, String jobTitle) {
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row >= rowId)
          modifiedRows.setElementAt(new Integer(row+1), i);
      }
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(contactName);
      newRow.addElement(jobTitle);
      // A new contact starts active, which save writes as "T".
      newRow.addElement(Boolean.TRUE);
      rows.insertElementAt(newRow, rowId);
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(contactID);
      keys.insertElementAt(newKey, rowId);
      // Listed so that save inserts the tblVenueContact link for it.
      modifiedRows.addElement(new Integer(rowId));
      fireTableDataChanged();
    }

    /**
     * Only the shown text is replaced; the row is not listed in modifiedRows.
     */
    public void showContact(int rowId, String contactName, String jobTitle) {
      rows.elementAt(rowId).setElementAt(contactName, 0);
      rows.elementAt(rowId).setElementAt(jobTitle, 1);
      fireTableRowsUpdated(rowId, rowId);
    }

    /**
     * A contact that any event names as its venue contact is not deleted. Otherwise the contact
     * goes, with its history and the link to the venue.
     */
    public void deleteRow(int rowId) throws Exception {
      long contactID = (Long)getKeyValueAt(rowId, 0);
      try {
        // select 0 only tests whether a row exists: any event naming this contact stops the delete
        // before anything is changed.
        PreparedStatement query = DatabaseManager.db.prepareStatement(" select 0 from tblEvent where VenueContactID = ?");
        query.setLong(1, contactID);
        ResultSet resultSet = query.executeQuery();
        boolean assigned = resultSet.next();
        resultSet.close();
        query.close();
        if (assigned)
          throw new Exception("Contact '" + getValueAt(rowId, 0) + "' has been assigned to one or more event");
        // Removes the link for this venue only.
        PreparedStatement delete = DatabaseManager.db.prepareStatement(" delete from tblVenueContact where VenueID = ? and ContactID = ?");
        delete.setLong(1, venueID);
        delete.setLong(2, contactID);
        delete.executeUpdate();
        delete.close();
        // A venue contact is shown with the venue's address, and saving it stores that address ID
        // on the contact. It is cleared first so that deleting the contact leaves the venue's
        // address in place.
        PreparedStatement update = DatabaseManager.db.prepareStatement(" update tblContact set AddressID = 0 where ID = ? and AddressID in (select AddressID from tblVenue where ID = ?)");
        update.setLong(1, contactID);
        update.setLong(2, venueID);
        update.executeUpdate();
        update.close();
        Contact.deleteContact(contactID);
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      // remove(Object) drops the deleted row's index if it is listed, and then indices above it
      // move down by one: with [1, 4] and row 1 deleted it becomes [3].
      modifiedRows.remove(new Integer(rowId));
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row > rowId)
          modifiedRows.setElementAt(new Integer(row - 1), i);
      }
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      // Recorded because the delete is already in the database while modifiedRows may now be
      // empty.
      deletedRows = true;
      fireTableRowsDeleted(rowId, rowId);
    }

    /**
     * Links each new contact to the venue and stores the active flag of each changed one.
     */
    public void save() throws Exception {
      try {
        // A database error stops the loop, and the rows written before it stay written.
        for (int row = 0; row < modifiedRows.size(); row++) {
          int rowId = modifiedRows.elementAt(row).intValue();
          long contactID = (Long)getKeyValueAt(rowId, 0);
          // The flag is written as "T" or "F", the values executeQuery reads back.
          String active = ((Boolean)getValueAt(rowId, 2)).booleanValue() ? "T" : "F";
          // An existing link gets an update and a new one an insert; both statements take Active,
          // VenueID and ContactID in the same order, so one set of bindings serves either.
          PreparedStatement query = DatabaseManager.db.prepareStatement(" select 0 from tblVenueContact where VenueID = ? and ContactID = ?");
          query.setLong(1, venueID);
          query.setLong(2, contactID);
          ResultSet resultSet = query.executeQuery();
          boolean DBrecord = resultSet.next();
          resultSet.close();
          query.close();
          PreparedStatement saveStatement;
          if (DBrecord)
            saveStatement = DatabaseManager.db.prepareStatement(" update tblVenueContact set Active = ? where VenueID = ? and ContactID = ?");
          else
            saveStatement = DatabaseManager.db.prepareStatement(" insert into tblVenueContact (Active, VenueID, ContactID) values (?, ?, ?)");
          saveStatement.setString(1, active);
          saveStatement.setLong(2, venueID);
          saveStatement.setLong(3, contactID);
          saveStatement.executeUpdate();
          saveStatement.close();
        }
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      // Cleared only once every row is written; after an SQLException the list is kept, so
      // modified stays true.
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

    /**
     * Boolean for column 2 makes JTable show and edit it as a check box.
     */
    public Class getColumnClass(int column) {
      if (column == 2)
        return Boolean.class;
      else
        return String.class;
    }

    /**
     * Only the active flag is changed here; the name and job title through the contact details.
     */
    public boolean isCellEditable(int row, int column) {
      // A click on the check box reaches setValueAt, which marks the row for save.
      return column == 2;
    }

    public Object getValueAt(int aRow, int aColumn) {
      return rows.elementAt(aRow).elementAt(aColumn);
    }

    public Object getKeyValueAt(int aRow, int aColumn) {
      return keys.elementAt(aRow).elementAt(aColumn);
    }

    public void setValueAt(Object value, int row, int column) {
      // The row is listed once whatever column changed; showContact writes the name and job title
      // without coming through here.
      if (modifiedRows.indexOf(new Integer(row)) < 0)
        modifiedRows.addElement(new Integer(row));
      rows.elementAt(row).setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }

    public boolean modified() {
      // True while any row awaits saving or after a delete since the last load, save or clear.
      return !modifiedRows.isEmpty() || deletedRows;
    }
  } // End of inner class VenueContactsModel
}
