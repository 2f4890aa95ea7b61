/*
 * Loads every label sheet into the combo box and, at the same index, into the sheets vector, then
 * shows a dialog listing the addresses. Print builds an AddressLabelReport for each selected
 * address, using the chosen sheet and mode, and sends them to Report.print together.
 * setLabelLimits bounds the row and column spinners by the selected sheet, once at start and again
 * on every sheet change. getAddressLines is static and turns one address into TextLayouts in a
 * given font.
 */
package com.welrira.p2p;

import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Prints address labels on a label sheet chosen from tblAddressLabel: each chosen address on every
 * label of a page, or on one chosen label (row and column) of a page, one page per address.
 */
class AddressLabel
{
  private EscapeDialog dialog;
  private Component parent;
  /**
   * Full address blocks with lines separated by newlines; the list shows a one-line form of each
   * at the same index, and printing goes back to these by selected index.
   */
  private Vector<String> addresses;

  private JList addressList = new JList();
  private JComboBox labelSheet = new JComboBox();
  private JRadioButton fullPage = new JRadioButton("Every label on the page", true);
  private JRadioButton singleLabel = new JRadioButton("One label:", false);
  /**
   * Both spinners start fixed at 1; setLabelLimits raises the maximum to the chosen sheet's rows
   * and columns.
   */
  private SpinnerNumberModel rowModel = new SpinnerNumberModel(1, 1, 1, 1);
  private SpinnerNumberModel columnModel = new SpinnerNumberModel(1, 1, 1, 1);
  private JSpinner labelRow = new JSpinner(rowModel);
  private JSpinner labelColumn = new JSpinner(columnModel);
  private JButton print = new JButton("Print");
  private JButton cancel = new JButton("Cancel");

  // tblAddressLabel, in the order of the combo box
  private Vector<AddressLabelSheet> sheets = new Vector<AddressLabelSheet>();

  /**
   * The same font measures the lines in getAddressLines and is handed to each report.
   */
  private Font labelFont = new Font(Params.defaultFontFace, Font.PLAIN, 10);

  /**
   * Labels for several addresses, each a name and address block with lines split by newlines.
   */
  AddressLabel(Vector<String> addresses, Component parent)
  {
    this.addresses = addresses;
    this.parent = parent;

    // Each early return below leaves no dialog: the user sees a message and nothing is printed.
    try
    {
      getLabelSheets();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    if (sheets.size() == 0)
    {
      JOptionPane.showMessageDialog(Params.frame, "No address label sheets are set up", "Address Labels", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    if (addresses.size() == 0)
    {
      JOptionPane.showMessageDialog(Params.frame, "No addresses are selected", "Address Labels", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    createDialog();
  }

  /**
   * Labels for one address.
   */
  AddressLabel(String address, Component parent)
  {
    // Wraps the address in a one-element vector and goes through the same checks and dialog.
    this(single(address), parent);
  }

  private static Vector<String> single(String address)
  {
    Vector<String> addresses = new Vector<String>();
    addresses.addElement(address);
    return addresses;
  }

  private void getLabelSheets() throws Exception
  {
    // Columns are read by position below, so their order here must match the AddressLabelSheet
    // constructor arguments.
    String query = " select Name," +
                   "\t NumberOfRows," +
                   "\t NumberOfColumns," +
                   "\t TopMargin," +
                   "\t BottomMargin," +
                   "\t LeftMargin," +
                   "\t RightMargin," +
                   "\t LabelHeight," +
                   "\t LabelWidth," +
                   "\t LabelHorizontalSpacing," +
                   "\t LabelVerticalSpacing" +
                   " from   tblAddressLabel" +
                   " order by Name";

    try
    {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
      while (resultSet.next())
      {
        String name = resultSet.getString(1);
        // A null name shows as an empty entry in the combo.
        labelSheet.addItem(name == null ? "" : name.trim());
        sheets.addElement(new AddressLabelSheet(resultSet.getInt(2), resultSet.getInt(3),
          resultSet.getFloat(4), resultSet.getFloat(5), resultSet.getFloat(6), resultSet.getFloat(7),
          resultSet.getFloat(8), resultSet.getFloat(9), resultSet.getFloat(10), resultSet.getFloat(11)));
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  private void createDialog()
  {
    dialog = new EscapeDialog(Params.frame, "Address Labels", true);

    // Every address is chosen to start with
    Vector<String> shown = new Vector<String>();
    for (int i = 0; i < addresses.size(); i++)
      shown.addElement(addresses.elementAt(i).trim().replaceAll("\\s*\n", ",").replaceAll(",[,\\s]*", ", "));
    addressList.setListData(shown);
    // Selects every row, so printing without changes gives a page for each address.
    addressList.setSelectionInterval(0, addresses.size() - 1);
    addressList.setVisibleRowCount(5);
    JScrollPane addressPane = new JScrollPane(addressList);
    addressPane.setPreferredSize(new Dimension(380, 100));

    labelSheet.setEditable(false);
    labelSheet.setBackground(Color.white);
    labelSheet.setFont(labelSheet.getFont().deriveFont(Font.PLAIN));
    labelSheet.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setLabelLimits();
      }
    });
    // Run once here because the listener fires only on later changes.
    setLabelLimits();

    ButtonGroup labels = new ButtonGroup();
    labels.add(fullPage);
    labels.add(singleLabel);
    ActionListener labelChoice = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Row and column matter only for one-label printing, so they are enabled only while that
        // choice is on.
        labelRow.setEnabled(singleLabel.isSelected());
        labelColumn.setEnabled(singleLabel.isSelected());
      }
    };
    fullPage.addActionListener(labelChoice);
    singleLabel.addActionListener(labelChoice);
    labelRow.setEnabled(false);
    labelColumn.setEnabled(false);

    print.setMnemonic('P');
    print.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // The dialog closes only when Report.print returns true; on false or an error it stays
          // open for another try.
          if (printLabels())
            dialog.dispose();
        }
        catch (Exception ex)
        {
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    cancel.setMnemonic('C');
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dialog.dispose();
      }
    });

    // Layout
    JPanel addressPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    addressPanel.add(new JLabel("Addresses:  "));
    addressPanel.add(addressPane);

    JPanel sheetPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    sheetPanel.add(new JLabel("Label sheet: "));
    sheetPanel.add(labelSheet);

    JPanel pagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    pagePanel.add(fullPage);

    JPanel singlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    singlePanel.add(singleLabel);
    singlePanel.add(new JLabel(" row "));
    singlePanel.add(labelRow);
    singlePanel.add(new JLabel("  column "));
    singlePanel.add(labelColumn);

    Box detailBox = Box.createVerticalBox();
    detailBox.add(addressPanel);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(sheetPanel);
    detailBox.add(Box.createVerticalStrut(5));
    detailBox.add(pagePanel);
    detailBox.add(singlePanel);
    detailBox.setBorder(new EmptyBorder(10, 5, 10, 5));

    JPanel controlPanel = new JPanel(new GridLayout(2, 0, 0, 15));
    controlPanel.add(print);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(20, 0, 40, 5));

    dialog.getContentPane().add(detailBox, "Center");
    dialog.getContentPane().add(controlPanel, "East");
    dialog.pack();
    dialog.setLocationRelativeTo(parent);
    dialog.setVisible(true);
  }

  /**
   * The row and column spinners run from 1 to the rows and columns of the chosen sheet.
   */
  private void setLabelLimits()
  {
    // With nothing selected the index is -1, so the first sheet is used.
    AddressLabelSheet sheet = sheets.elementAt(Math.max(labelSheet.getSelectedIndex(), 0));
    // A sheet recording 0 rows or columns still gives a maximum of 1, so the model keeps a valid
    // range.
    rowModel.setMaximum(new Integer(Math.max(sheet.getNumberOfRows(), 1)));
    columnModel.setMaximum(new Integer(Math.max(sheet.getNumberOfColumns(), 1)));
    // setMaximum does not move the current value, so a value beyond the new sheet is reset: row 5
    // on a sheet with 3 rows becomes row 1.
    if (rowModel.getNumber().intValue() > sheet.getNumberOfRows())
      rowModel.setValue(new Integer(1));
    if (columnModel.getNumber().intValue() > sheet.getNumberOfColumns())
      columnModel.setValue(new Integer(1));
  }

  private boolean printLabels() throws Exception
  {
    int[] chosen = addressList.getSelectedIndices();
    // Thrown to the Print handler, which shows the message and leaves the dialog open.
    if (chosen.length == 0)
      throw new Exception("Choose an address to print");

    AddressLabelSheet sheet = sheets.elementAt(labelSheet.getSelectedIndex());
    Vector<Report> reports = new Vector<Report>();
    // One report per chosen address, each given the same sheet, mode, row, column and font; row
    // and column are passed in full-page mode too.
    for (int i = 0; i < chosen.length; i++)
      reports.addElement(new AddressLabelReport(sheet, fullPage.isSelected(), rowModel.getNumber().intValue(),
        columnModel.getNumber().intValue(), labelFont, getAddressLines(addresses.elementAt(chosen[i]), labelFont)));

    // All reports go to a single Report.print call, and its result decides whether the dialog
    // closes.
    return Report.print(reports, "Address labels");
  }

  /**
   * One TextLayout per line of the address, with null for an empty line, which the report skips.
   */
  static Vector<TextLayout> getAddressLines(String address, Font font)
  {
    Vector<TextLayout> lines = new Vector<TextLayout>();
    // No transform, with antialiasing and fractional metrics on, for measuring the lines.
    FontRenderContext frc = new FontRenderContext(null, true, true);
    // A null address is treated as empty, which yields one null entry; trailing newlines add no
    // entries, since split drops trailing empty parts.
    String[] parts = (address == null ? "" : address).split("\n");
    for (int i = 0; i < parts.length; i++)
    {
      // Lines are trimmed, so a line of spaces counts as empty.
      String line = parts[i].trim();
      lines.addElement(line.equals("") ? null : new TextLayout(line, font, frc));
    }
    return lines;
  }
}
