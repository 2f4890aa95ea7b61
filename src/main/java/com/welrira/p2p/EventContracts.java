/*
 * Shows the contracts recorded for one event in a table and writes back the columns that can be
 * edited. find sets the event ID and reloads every row from tblEventContract, joined to the
 * contact it was sent to. Each edit goes through setValueAt, which records the changed row's
 * index. save then updates only those rows, matching on both the event and the row's own ID. The
 * model keeps three parallel pieces of state: rows holds the display strings, keys holds the
 * tblEventContract.ID of each row, and modifiedRows holds the rows changed since the last load,
 * clear or save.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The contracts sent for an event (tblEventContract): one row for each e-mail, letter or proposal
 * that was sent with a contract type. The follow up and returned dates, the purchase order and
 * invoice numbers, who they were raised for and the deposit paid can be changed here.
 */
class EventContracts extends javax.swing.JPanel {
  /**
   * The contract types offered when an e-mail, letter or proposal is sent; the index is stored in
   * tblEventContract.ContractType, and 0 (blank) means that no contract is recorded.
   */
  public static final String[] contractTypes = {"", "Contract", "Proposal", "Quotation", "Purchase order", "Invoice"};

  /**
   * The model holds all of the row data; the table and its scroll pane only display it.
   */
  private EventContractsModel eventContractsModel = new EventContractsModel();
  private JTable eventContractsTable = new JTable(eventContractsModel);
  private JScrollPane eventContractsTablePane = new JScrollPane(eventContractsTable);
  /**
   * The event whose contracts are shown, or 0 after clear. Both the query and the update match on
   * it, so find and save set it from their argument before doing anything else.
   */
  private long eventID;

  EventContracts() {
    eventContractsTable.setPreferredScrollableViewportSize(new Dimension(700, 100));
    eventContractsTable.setShowHorizontalLines(false);
    // Column 0 holds the contact's name with the company after it, so it is given the widest
    // starting width.
    eventContractsTable.getColumnModel().getColumn(0).setPreferredWidth(160);
    setLayout(new BorderLayout(0, 5));
    add(eventContractsTablePane, BorderLayout.CENTER);
  }

  /**
   * Nothing needs preparing here, because a new date or amount field is built from the current
   * Params formats each time a row is loaded or saved.
   */
  public void init() {
  }

  public void clear() {
    // With the ID zeroed and the model emptied, neither save nor modified has anything left to act
    // on.
    eventID = 0;
    eventContractsModel.clear();
  }

  public void find(long eventID) throws Exception {
    this.eventID = eventID;
    eventContractsModel.executeQuery();
  }

  public void save(long eventID) throws Exception {
    this.eventID = eventID;
    // A cell that is still being edited holds its text in the editor, not in the model. Stopping
    // the edit first passes that text through setValueAt, so it is marked as changed and saved
    // with the rest.
    if (eventContractsTable.isEditing())
      eventContractsTable.getCellEditor().stopCellEditing();
    eventContractsModel.save();
  }

  public boolean modified() {
    // True when any cell has changed since the rows were last loaded, cleared or saved.
    return !eventContractsModel.modifiedRows.isEmpty();
  }

  // Inner class EventContractsModel
  //
  class EventContractsModel extends AbstractTableModel {
    /**
     * There are nine columns. The last six, from Follow Up on, are the editable ones, and they
     * match the six values that save writes.
     */
    String[] columnNames = {"Contact", "Type", "Sent", "Follow Up", "Returned", "Purchase Order", "Invoice", "Raised For", "Deposit"};
    /**
     * rows and keys run in parallel: table row r shows rows[r], and its tblEventContract.ID is
     * keys[r].
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Integer> keys = new Vector<Integer>();
    /**
     * The indexes of the rows changed since the last load or save; setValueAt adds each index only
     * once.
     */
    Vector<Integer> modifiedRows = new Vector<Integer>();

    private LightDateField newDateField() {
      LightDateField date = new LightDateField();
      date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      return date;
    }

    private LightAmountField newAmountField() {
      LightAmountField amount = new LightAmountField();
      amount.setAmountFormat(Params.amountFormat);
      return amount;
    }

    public void executeQuery() throws Exception {
      // New vectors replace the old ones, so any edits that were not saved are dropped along with
      // the old rows.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Integer>();
      modifiedRows = new Vector<Integer>();
      try {
        PreparedStatement statement = DatabaseManager.db.prepareStatement(
          " select tblEventContract.ID, tblContact.Salutation, tblContact.Forenames, tblContact.Surname," +
          "        tblContact.CompanyOrganisationName, tblEventContract.ContractType, tblEventContract.SentDate," +
          "        tblEventContract.FollowUpDate, tblEventContract.ReturnedDate, tblEventContract.PurchaseOrderNumber," +
          "        tblEventContract.InvoiceNumber, tblEventContract.RaisedFor, tblEventContract.DepositPaid" +
          " from   tblEventContract left join tblContact on tblContact.ID = tblEventContract.ContactID" +
          " where  tblEventContract.EventID = ?" +
          " order by tblEventContract.ID");
        statement.setLong(1, eventID);
        ResultSet resultSet = statement.executeQuery();
        while (resultSet.next()) {
          // The name is built from the salutation, forenames and surname. When there is a company,
          // it follows after a comma, or it stands alone if the name is empty.
          String name = Params.formatName(trim(resultSet.getString(2)), trim(resultSet.getString(3)), trim(resultSet.getString(4)));
          String company = trim(resultSet.getString(5));
          if (company != null && !company.equals(""))
            name = name.equals("") ? company : name + ", " + company;
          // Any index outside 1 to 5 shows as blank. This includes 0, and also a null column,
          // which getInt reads as 0.
          int contractType = resultSet.getInt(6);
          Vector<Object> newRow = new Vector<Object>();
          newRow.addElement(name);
          newRow.addElement(contractType > 0 && contractType < contractTypes.length ? contractTypes[contractType] : "");
          // Columns 7 to 9 are the sent, follow up and returned dates. Each is turned into text by
          // a date field set to the user's display format.
          for (int column = 7; column <= 9; column++) {
            LightDateField date = newDateField();
            date.setDate(resultSet.getDate(column));
            newRow.addElement(date.getText());
          }
          // Columns 10 to 12 are the purchase order number, invoice number and raised for text; a
          // null becomes an empty string.
          for (int column = 10; column <= 12; column++)
            newRow.addElement(resultSet.getString(column) == null ? "" : resultSet.getString(column).trim());
          LightAmountField depositPaid = newAmountField();
          // A null deposit is shown blank, not as a formatted zero, because getDouble would read
          // it as 0.
          if (resultSet.getObject(13) != null)
            depositPaid.setAmount(resultSet.getDouble(13));
          newRow.addElement(resultSet.getObject(13) == null ? "" : depositPaid.getText());
          rows.addElement(newRow);
          keys.addElement(new Integer(resultSet.getInt(1)));
        }
        resultSet.close();
        statement.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      fireTableDataChanged();
    }

    private String trim(String s) {
      return s == null ? null : s.trim();
    }

    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Integer>();
      modifiedRows = new Vector<Integer>();
      fireTableDataChanged();
    }

    /**
     * Writes the changed rows back. A date or amount that does not parse stops the save with the
     * field's own message.
     */
    public void save() throws Exception {
      try {
        PreparedStatement statement = DatabaseManager.db.prepareStatement(
          " update tblEventContract" +
          " set    FollowUpDate = ?, ReturnedDate = ?, PurchaseOrderNumber = ?, InvoiceNumber = ?, RaisedFor = ?, DepositPaid = ?" +
          " where  EventID = ? and ID = ?");
        // Table columns map to parameters by subtracting 2. Columns 3 and 4 (follow up, returned)
        // fill parameters 1 and 2, columns 5 to 7 fill 3 to 5, and the deposit in column 8 fills
        // 6.
        for (int i = 0; i < modifiedRows.size(); i++) {
          int row = modifiedRows.elementAt(i).intValue();
          for (int column = 3; column <= 4; column++) {
            String text = (String) getValueAt(row, column);
            // An empty cell is stored as null, never as an empty string.
            if (text.equals(""))
              statement.setNull(column - 2, Types.DATE);
            else {
              LightDateField date = newDateField();
              // The typed text is parsed in the user's date format, and the resulting Calendar is
              // written as a SQL date.
              date.setDate(text);
              statement.setDate(column - 2, new java.sql.Date(date.getDate().getTimeInMillis()));
            }
          }
          for (int column = 5; column <= 7; column++) {
            String text = (String) getValueAt(row, column);
            if (text.equals(""))
              statement.setNull(column - 2, Types.VARCHAR);
            else
              statement.setString(column - 2, text);
          }
          String deposit = (String) getValueAt(row, 8);
          if (deposit.equals(""))
            statement.setNull(6, Types.DOUBLE);
          else {
            LightAmountField depositPaid = newAmountField();
            depositPaid.setAmount(deposit);
            statement.setDouble(6, depositPaid.getAmount());
          }
          // Both the event and the row ID are matched, because contract IDs are numbered
          // separately within each event (EventDetails.addContactHistory uses max + 1 per event).
          statement.setLong(7, eventID);
          statement.setInt(8, keys.elementAt(row).intValue());
          statement.executeUpdate();
        }
        statement.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      // This is reached only after every update has run. If an update fails, the changed rows stay
      // marked and can be saved again.
      modifiedRows = new Vector<Integer>();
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

    /**
     * Contact, Type and Sent are set when the e-mail, letter or proposal is recorded, and they
     * stay read-only here.
     */
    public boolean isCellEditable(int row, int column) {
      return column >= 3;
    }

    public Object getValueAt(int aRow, int aColumn) {
      return rows.elementAt(aRow).elementAt(aColumn);
    }

    public void setValueAt(Object value, int row, int column) {
      // Values are trimmed first, so text that differs only in surrounding spaces counts as
      // unchanged.
      value = value == null ? "" : ((String) value).trim();
      // Writing back the same value marks nothing. Simply entering a cell and leaving it therefore
      // does not make modified true.
      if (value.equals(getValueAt(row, column)))
        return;
      if (modifiedRows.indexOf(new Integer(row)) < 0)
        modifiedRows.addElement(new Integer(row));
      rows.elementAt(row).setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }
  } // End of inner class EventContractsModel
}
