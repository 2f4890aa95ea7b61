/*
 * Shows a two-column table of contacts for a mailshot, where each row has an include checkbox and
 * an address or email text. find() loads seven-element contact vectors. The inner model splits
 * each one into visible values (flag, address) and hidden keys (IDs and contact type) stored at
 * the same index. getContacts() rebuilds the seven-element form for checked rows only. The mode
 * field picks email or postal labels and row height, and the type field picks client, venue or
 * supplier tooltips. A click on the checkbox column header sets every row's flag at once.
 */
package com.welrira.p2p;

import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ImageTableHeaderRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class MailshotContacts extends JPanel {
  // private data
  // mode: 0 = email, 1 = post; type: 0 = client, 1 = venue, 2 = supplier
  private byte mode;
  private byte type;

  private MailshotContactsModel mailshotContactsModel;
  private JTable mailshotContactsTable;
  private JScrollPane mailshotContactsTablePane;

  private boolean constructed = false;
  private Font labelFont = new Font(Params.defaultFontFace, Font.PLAIN, Params.defaultLabelDetailFontSize);
  /**
   * Holds the value last applied to every row; rows start checked, so it starts true. The header
   * icon shows the opposite action.
   */
  private boolean selectAll = true;
  /**
   * Constructor
   */
  MailshotContacts(byte mode, byte type) {
    this.mode = mode;
    this.type = type;

    // The inner model reads mode in its constructor, so mode must be assigned before this line.
    mailshotContactsModel = new MailshotContactsModel();
    mailshotContactsTable = new JTable(mailshotContactsModel);
    mailshotContactsTablePane = new JScrollPane(mailshotContactsTable);
    resultsTable();

    setLayout(new BorderLayout(0, 0));
    add(mailshotContactsTablePane, BorderLayout.CENTER);

    constructed = true;
  }

  private void resultsTable() {
    mailshotContactsTable.setFont(labelFont);

    mailshotContactsTable.setPreferredScrollableViewportSize(new Dimension(250, 400));
    setColumnSizes();
    setColumnCells();
    // Leaves room for multi-line text: postal rows get four times the default height and email
    // rows three, so a default of 16 pixels becomes 64 or 48.
    if (mode == 1) mailshotContactsTable.setRowHeight(mailshotContactsTable.getRowHeight() * 4);
    if (mode == 0) mailshotContactsTable.setRowHeight(mailshotContactsTable.getRowHeight() * 3);

    JTableHeader th= mailshotContactsTable.getTableHeader();
    th.addMouseListener(
      new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          TableColumnModel columnModel = mailshotContactsTable.getColumnModel();
          // Converts the clicked view column to a model index so the toggle still targets the
          // checkbox column if columns are reordered.
          int viewColumn = columnModel.getColumnIndexAtX(e.getX());
          int column = mailshotContactsTable.convertColumnIndexToModel(viewColumn);
          if (e.getClickCount() == 1 && column == 0) {
            selectAll = !selectAll;

            // Each setValueAt fires its own cell update, so the checkboxes repaint row by row.
            for (int i = 0; i < mailshotContactsModel.getRowCount(); i++) {
              mailshotContactsModel.setValueAt(new Boolean(selectAll), i, 0);
            }
            if (selectAll) {
              // The cast holds because setColumnCells installs an ImageTableHeaderRenderer on
              // column 0.
              ImageTableHeaderRenderer th = (ImageTableHeaderRenderer)mailshotContactsTable.getColumnModel().getColumn(0).getHeaderRenderer();
              th.setImage(Images.uncheckedIcon);
              th.setToolTipText("De-select all");
			} else {
              ImageTableHeaderRenderer th = (ImageTableHeaderRenderer)mailshotContactsTable.getColumnModel().getColumn(0).getHeaderRenderer();
              th.setImage(Images.checkedIcon);
              th.setToolTipText("Select all");
			}
          }
        }
      }
    );
  }

  /**
  * Set the column widths in pixels
  */
  private void setColumnSizes() {
    TableColumn column = null;

    column = mailshotContactsTable.getColumnModel().getColumn(0);
    // 30 pixels is enough for the checkbox; the address column takes 220.
    column.setPreferredWidth(30);

    column = mailshotContactsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(220);

    // set the height of the table header
    JTableHeader header = mailshotContactsTable.getTableHeader();
    // Only the height of 20 matters here; the width is the header's current width.
    header.setPreferredSize(new Dimension(header.getWidth(), 20));
  }

  /**
  * Set the column cell renderers and editors
  */
  private void setColumnCells() {
    // headers
      if (selectAll) {
        ImageTableHeaderRenderer th = new ImageTableHeaderRenderer(Images.uncheckedIcon);
        th.setToolTipText("De-select all");
        mailshotContactsTable.getColumnModel().getColumn(0).setHeaderRenderer(th);
	  } else {
        ImageTableHeaderRenderer th = new ImageTableHeaderRenderer(Images.checkedIcon);
        th.setToolTipText("Select all");
        mailshotContactsTable.getColumnModel().getColumn(0).setHeaderRenderer(th);
	  }

    // The shared default renderer draws every header except column 0, so its tooltip names the
    // contact group as a whole.
    TableCellRenderer headerRenderer = mailshotContactsTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      if (type == 0) ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Clients");
      if (type == 2) ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Suppliers");
      if (type == 1) ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Venues");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }

    // column 0
    CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
    if (type == 0) checkBoxRenderer.setToolTipText("Include client");
    if (type == 2) checkBoxRenderer.setToolTipText("Include supplier");
    if (type == 1) checkBoxRenderer.setToolTipText("Include venue");
    mailshotContactsTable.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);

    // column 1
    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
    if (mode == 1) {
      if (type == 0) multiLineRenderer.setToolTipText("Client address");
      if (type == 2) multiLineRenderer.setToolTipText("Supplier address");
      if (type == 1)  multiLineRenderer.setToolTipText("Venue address");
    }
    if (mode == 0) {
      if (type == 0) multiLineRenderer.setToolTipText("Client email address");
      if (type == 2) multiLineRenderer.setToolTipText("Supplier email address");
      if (type == 1)  multiLineRenderer.setToolTipText("Venue email address");
    }
    mailshotContactsTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

    // Column 1 is editable through a multi-line editor owned by the main frame.
    MultiLineCellEditor cellEditor = new MultiLineCellEditor(Params.frame, "Address Details", false, false);
    cellEditor.setFont(labelFont);
    mailshotContactsTable.getColumnModel().getColumn(1).setCellEditor(cellEditor);
  }

  /**
   * The model's fireTableChanged(null) makes JTable rebuild its columns, dropping widths and
   * renderers, so both are applied again. Rows are appended to any already loaded.
   */
  public void find(Vector<Vector<Object>> contactDetails) {
    mailshotContactsModel.find(contactDetails);
    setColumnSizes();
    setColumnCells();
  }

  /**
   * Output elements per contact are eventID, clientID, supplierID, venueContactID, venueID,
   * address, contactType, the same order find() accepts. Only rows whose checkbox is true are
   * returned.
   */
  public Vector<Vector<Object>> getContacts() {
    Vector<Vector<Object>> contacts = new Vector<Vector<Object>>();
    for (int rowCount = 0; rowCount < mailshotContactsModel.getRowCount(); rowCount++) {
      Boolean includeContact = (Boolean)mailshotContactsModel.getValueAt(rowCount, 0);
      Long eventID = (Long)mailshotContactsModel.getKeyValueAt(rowCount, 0);
      Long clientID = (Long)mailshotContactsModel.getKeyValueAt(rowCount, 1);
      Long supplierID = (Long)mailshotContactsModel.getKeyValueAt(rowCount, 2);
      Long venueContactID = (Long)mailshotContactsModel.getKeyValueAt(rowCount, 3);
      Long venueID = (Long)mailshotContactsModel.getKeyValueAt(rowCount, 4);
      String address = (String)mailshotContactsModel.getValueAt(rowCount, 1);
      Byte contactType = (Byte)mailshotContactsModel.getKeyValueAt(rowCount, 5);
      if (includeContact.booleanValue()) {
        Vector<Object> contact = new Vector<Object>();

        contact.add(eventID);
        contact.add(clientID);
        contact.add(supplierID);
        contact.add(venueContactID);
        contact.add(venueID);
        contact.add(address);
        contact.add(contactType);

        contacts.addElement(contact);
      }
    }
    return contacts;
  }

  class MailshotContactsModel extends AbstractTableModel {
    public String[] columnNames = {" ", "Address"};
    private Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    private Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

    public MailshotContactsModel() {
      super();
      // Reads mode from the enclosing panel, so the header reads "Email Address" for mode 0 and
      // "Address" for mode 1.
      if (mode == 1) columnNames[1] = "Address";
      if (mode == 0) columnNames[1] = "Email Address";
    }

    /**
     * Each input vector must hold Long, Long, Long, Long, Long, String, Byte at indices 0 to 6. A
     * mismatch throws ClassCastException.
     */
    public void find(Vector<Vector<Object>> contactDetails) {
      for (int rowID = 0; rowID < contactDetails.size(); rowID++) {
        Vector<Object> contactDetail = contactDetails.elementAt(rowID);
        Long eventID = (Long)contactDetail.elementAt(0);
        Long clientID = (Long)contactDetail.elementAt(1);
        Long supplierID = (Long)contactDetail.elementAt(2);
        Long venueContactID = (Long)contactDetail.elementAt(3);
        Long venueID = (Long)contactDetail.elementAt(4);
        String address = (String)contactDetail.elementAt(5);
        Byte contactType = (Byte)contactDetail.elementAt(6);

        Vector<Object> newRow = new Vector<Object>();
        // Every loaded contact starts included.
        newRow.addElement(new Boolean(true));
        newRow.addElement(address);
        rows.addElement(newRow);

        // The key vector drops the address, so its indices are 0 to 4 for the IDs and 5 for
        // contactType.
        Vector<Object> newKey = new Vector<Object>();
        newKey.addElement(eventID);
        newKey.addElement(clientID);
        newKey.addElement(supplierID);
        newKey.addElement(venueContactID);
        newKey.addElement(venueID);
        newKey.addElement(contactType);

        keys.addElement(newKey);
      }
      try {
        // A null event is treated by JTable as a full structure change; any exception from
        // listeners is ignored.
        fireTableChanged(null);
      } catch (Exception ex) {
      }
    }

    /**
     * Replaces both vectors together so rows and keys stay the same length.
     */
    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      try {
        fireTableChanged(null);
      } catch (Exception ex) {
      }
    }

    /**
     * Removes the same index from both vectors to keep the visible row aligned with its keys.
     */
    public void deleteRow(int rowId) throws Exception {
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId, rowId);
    }

    public int getColumnCount() { return columnNames.length; }
    public int getRowCount() {
      return rows.size();
    }

    public String getColumnName(int column) {
      if (columnNames[column] != null) return columnNames[column];
      else return "";
    }

    /**
     * Column 0 reports Boolean, matching the Boolean values find() and the header toggle put
     * there.
     */
    public Class getColumnClass(int column) {
      if (column == 0) {
        return Boolean.class;
      } else if (column == 1) {
        return String.class;
      } else {
        return Object.class;
      }
    }

    /**
     * Every cell is editable, so checkboxes toggle and addresses open the multi-line editor.
     */
    public boolean isCellEditable(int row, int column) {
      return true;
    }

    /**
     * aColumn indexes the key vector, not the table, so 5 returns contactType.
     */
    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    /**
     * Edits change only the visible row; the keys for that row stay as loaded.
     */
    public void setValueAt(Object value, int row, int column) {
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }
  }
}
