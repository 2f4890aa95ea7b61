/*
 * Builds a tabbed settings panel where the user in Params.userID binds menu items to 48
 * function-key combinations: F1 to F12 alone and with Ctrl, Shift or Alt. The bindings are stored
 * in the tblMenuShortcuts table. Each combination is an inner AcceleratorKeyAssignment holding a
 * numeric key code, a button whose click creates a MenuAcceleratorAssignment for that key, a
 * read-only field showing the bound path, and assigned and modified flags. init and find clear
 * every entry and reload the user's rows, routing each row to an entry by key code, while
 * keyAssigned applies a user's choice and marks the entry modified. save writes only modified
 * entries, one group at a time, then rebuilds and reinstalls the frame's menu bar.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * The four arrays below are the single store of both the widgets and the bindings, so find, clear,
 * save and modified all walk the same four arrays in the same order: plain, Ctrl, Shift, Alt.
 */
class MenuAccelerators extends JPanel {

  /**
   * Key codes run through all four arrays in sequence: 0 to 11 here, 12 to 23 for Ctrl, 24 to 35
   * for Shift and 36 to 47 for Alt. find relies on each code appearing once, so that a database
   * row reaches exactly one entry. For example, code 26 lands in shiftKeyAssignments[2], which is
   * labelled Shift-F3.
   */
  private AcceleratorKeyAssignment[] functionKeyAssignments = {
      new AcceleratorKeyAssignment(0, "F1"),    
      new AcceleratorKeyAssignment(1, "F2"),    
      new AcceleratorKeyAssignment(2, "F3"),    
      new AcceleratorKeyAssignment(3, "F4"),    
      new AcceleratorKeyAssignment(4, "F5"),    
      new AcceleratorKeyAssignment(5, "F6"),    
      new AcceleratorKeyAssignment(6, "F7"),    
      new AcceleratorKeyAssignment(7, "F8"),    
      new AcceleratorKeyAssignment(8, "F9"),    
      new AcceleratorKeyAssignment(9, "F10"),   
      new AcceleratorKeyAssignment(10, "F11"),  
      new AcceleratorKeyAssignment(11, "F12")   
  };

  private AcceleratorKeyAssignment[] controlKeyAssignments =
      {
      new AcceleratorKeyAssignment(12, "Ctrl-F1"), 
      new AcceleratorKeyAssignment(13, "Ctrl-F2"), 
      new AcceleratorKeyAssignment(14, "Ctrl-F3"), 
      new AcceleratorKeyAssignment(15, "Ctrl-F4"), 
      new AcceleratorKeyAssignment(16, "Ctrl-F5"), 
      new AcceleratorKeyAssignment(17, "Ctrl-F6"), 
      new AcceleratorKeyAssignment(18, "Ctrl-F7"), 
      new AcceleratorKeyAssignment(19, "Ctrl-F8"), 
      new AcceleratorKeyAssignment(20, "Ctrl-F9"), 
      new AcceleratorKeyAssignment(21, "Ctrl-F10"), 
      new AcceleratorKeyAssignment(22, "Ctrl-F11"), 
      new AcceleratorKeyAssignment(23, "Ctrl-F12")
  };

  private AcceleratorKeyAssignment[] shiftKeyAssignments =
      {
      new AcceleratorKeyAssignment(24, "Shift-F1"), 
      new AcceleratorKeyAssignment(25, "Shift-F2"), 
      new AcceleratorKeyAssignment(26, "Shift-F3"), 
      new AcceleratorKeyAssignment(27, "Shift-F4"), 
      new AcceleratorKeyAssignment(28, "Shift-F5"), 
      new AcceleratorKeyAssignment(29, "Shift-F6"), 
      new AcceleratorKeyAssignment(30, "Shift-F7"), 
      new AcceleratorKeyAssignment(31, "Shift-F8"), 
      new AcceleratorKeyAssignment(32, "Shift-F9"), 
      new AcceleratorKeyAssignment(33, "Shift-F10"), 
      new AcceleratorKeyAssignment(34, "Shift-F11"), 
      new AcceleratorKeyAssignment(35, "Shift-F12")
  };

  private AcceleratorKeyAssignment[] altKeyAssignments =
      {
      new AcceleratorKeyAssignment(36, "Alt-F1"), 
      new AcceleratorKeyAssignment(37, "Alt-F2"), 
      new AcceleratorKeyAssignment(38, "Alt-F3"), 
      new AcceleratorKeyAssignment(39, "Alt-F4"), 
      new AcceleratorKeyAssignment(40, "Alt-F5"), 
      new AcceleratorKeyAssignment(41, "Alt-F6"), 
      new AcceleratorKeyAssignment(42, "Alt-F7"), 
      new AcceleratorKeyAssignment(43, "Alt-F8"), 
      new AcceleratorKeyAssignment(44, "Alt-F9"), 
      new AcceleratorKeyAssignment(45, "Alt-F10"), 
      new AcceleratorKeyAssignment(46, "Alt-F11"), 
      new AcceleratorKeyAssignment(47, "Alt-F12")
  };

  /**
   * Tab order follows the constructor's addTab calls, so index 0, which init selects, is the plain
   * F1..12 tab.
   */
  private JTabbedPane acceleratorPane = new JTabbedPane();
  /**
   * Holds the most recently created chooser, whichever key's button created it, so that clear can
   * close it; it stays null until a key button is first clicked.
   */
  private MenuAcceleratorAssignment currentMenuAcceleratorAssignment = null;
  /**
   * Builds the four tab panels first, each with the same inner border, then adds them in the order
   * F, Ctrl, Shift, Alt; the outer border leaves 40 pixels above the pane.
   */
  MenuAccelerators() {
    JPanel functionAcceleratorPanel = setupFunctionAcceleratorPanel();
    functionAcceleratorPanel.setBorder(new EmptyBorder(10, 5, 5, 5));
    JPanel controlAcceleratorPanel = setupControlAcceleratorPanel();
    controlAcceleratorPanel.setBorder(new EmptyBorder(10, 5, 5, 5));
    JPanel shiftAcceleratorPanel = setupShiftAcceleratorPanel();
    shiftAcceleratorPanel.setBorder(new EmptyBorder(10, 5, 5, 5));
    JPanel altAcceleratorPanel = setupAltAcceleratorPanel();
    altAcceleratorPanel.setBorder(new EmptyBorder(10, 5, 5, 5));
    acceleratorPane.addTab("F1..12", Images.tabIcon,
                           functionAcceleratorPanel,
                           "Function key assignments");
    acceleratorPane.addTab("Ctrl-F1..12", Images.tabIcon,
                           controlAcceleratorPanel,
                           "Ctrl-Function key assignments");
    acceleratorPane.addTab("Shift-F1..12", Images.tabIcon,
                           shiftAcceleratorPanel,
                           "Shift-Function key assignments");
    acceleratorPane.addTab("Alt-F1..12", Images.tabIcon, altAcceleratorPanel,
                           "Alt-Function key assignments");
    setBorder(new EmptyBorder(40, 0, 0, 0));
    add(acceleratorPane);
  }

  /**
   * Lays the twelve buttons in one grid column and their text fields in a second grid column, side
   * by side in a left-aligned flow, so row i of both columns belongs to the same entry.
   */
  private JPanel setupFunctionAcceleratorPanel() {

    // Disabling F1 and F10 means their buttons never create a chooser, so keyAssigned is not
    // reached for them through the button. The label is display text only and assigned stays
    // false. If find loads a stored row with code 0 or 9, setKeyAssignment replaces this label
    // with that row's path.
    functionKeyAssignments[0].getAcceleratorKeyButton().setEnabled(false);
    functionKeyAssignments[0].getAcceleratorKeyField().setText("Help");
    functionKeyAssignments[9].getAcceleratorKeyButton().setEnabled(false);
    functionKeyAssignments[9].getAcceleratorKeyField().setText("Activate Menu Bar");

    JPanel functionAcceleratorPanel = new JPanel();
    functionAcceleratorPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
    JPanel functionAcceleratorButtons = new JPanel();
    // One row per key with a 4-pixel vertical gap; a column count of 0 lets GridLayout derive the
    // columns from the row count.
    functionAcceleratorButtons.setLayout(new GridLayout(functionKeyAssignments.

        length, 0, 0, 4));
    JPanel functionAcceleratorAssignments = new JPanel();
    // The field column's vertical gap of 6, 5 or 7 pixels is chosen from the look-and-feel and
    // operating-system values in Params, while the button column always uses 4.
    if (Params.applicationLF == 1) {
      if (Params.opSystem == 5) {
        functionAcceleratorAssignments.setLayout(new GridLayout(
            functionKeyAssignments.length, 0, 0, 6));
      }
      else {
        functionAcceleratorAssignments.setLayout(new GridLayout(
            functionKeyAssignments.length, 0, 0, 5));
      }
    }
    else {
      functionAcceleratorAssignments.setLayout(new GridLayout(
          functionKeyAssignments.length, 0, 0, 7));
    }
    // Buttons and fields are added in the same index order, so grid row i in both columns shows
    // the same key.
    for (int i = 0; i < functionKeyAssignments.length; i++) {
      functionAcceleratorButtons.add(functionKeyAssignments[i].
                                     getAcceleratorKeyButton());
      functionAcceleratorAssignments.add(functionKeyAssignments[i].
                                         getAcceleratorKeyField());
    }
    functionAcceleratorPanel.add(functionAcceleratorButtons);
    functionAcceleratorPanel.add(functionAcceleratorAssignments);
    return functionAcceleratorPanel;
  }

  /**
   * Same two-column layout as the function tab; only Ctrl-F1 is fixed, with a disabled button and
   * the label Reserved.
   */
  private JPanel setupControlAcceleratorPanel() {
    controlKeyAssignments[0].getAcceleratorKeyButton().setEnabled(false);
    controlKeyAssignments[0].getAcceleratorKeyField().setText("Reserved");
    
    JPanel controlAcceleratorPanel = new JPanel();
    controlAcceleratorPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
    JPanel controlAcceleratorButtons = new JPanel();
    controlAcceleratorButtons.setLayout(new GridLayout(controlKeyAssignments.
        length, 0, 0, 4));
    JPanel controlAcceleratorAssignments = new JPanel();
    if (Params.applicationLF == 1) {
      if (Params.opSystem == 5) {
        controlAcceleratorAssignments.setLayout(new GridLayout(
            controlKeyAssignments.length, 0, 0, 6));
      }
      else {
        controlAcceleratorAssignments.setLayout(new GridLayout(
            controlKeyAssignments.length, 0, 0, 5));
      }
    }
    else {
      controlAcceleratorAssignments.setLayout(new GridLayout(
          controlKeyAssignments.length, 0, 0, 7));
    }
    for (int i = 0; i < controlKeyAssignments.length; i++) {
      controlAcceleratorButtons.add(controlKeyAssignments[i].
                                    getAcceleratorKeyButton());
      controlAcceleratorAssignments.add(controlKeyAssignments[i].
                                        getAcceleratorKeyField());
    }
    controlAcceleratorPanel.add(controlAcceleratorButtons);
    controlAcceleratorPanel.add(controlAcceleratorAssignments);
    return controlAcceleratorPanel;
  }

  /**
   * Same two-column layout, but no Shift key is fixed, so every Shift button stays enabled.
   */
  private JPanel setupShiftAcceleratorPanel() {
    JPanel shiftAcceleratorPanel = new JPanel();
    shiftAcceleratorPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
    JPanel shiftAcceleratorButtons = new JPanel();
    shiftAcceleratorButtons.setLayout(new GridLayout(shiftKeyAssignments.
        length, 0, 0, 4));
    JPanel shiftAcceleratorAssignments = new JPanel();
    if (Params.applicationLF == 1) {
      if (Params.opSystem == 5) {
        shiftAcceleratorAssignments.setLayout(new GridLayout(
            shiftKeyAssignments.length, 0, 0, 6));
      }
      else {
        shiftAcceleratorAssignments.setLayout(new GridLayout(
            shiftKeyAssignments.length, 0, 0, 5));
      }
    }
    else {
      shiftAcceleratorAssignments.setLayout(new GridLayout(
          shiftKeyAssignments.length, 0, 0, 7));
    }
    for (int i = 0; i < shiftKeyAssignments.length; i++) {
      shiftAcceleratorButtons.add(shiftKeyAssignments[i].
                                  getAcceleratorKeyButton());
      shiftAcceleratorAssignments.add(shiftKeyAssignments[i].
                                      getAcceleratorKeyField());
    }
    shiftAcceleratorPanel.add(shiftAcceleratorButtons);
    shiftAcceleratorPanel.add(shiftAcceleratorAssignments);
    return shiftAcceleratorPanel;
  }

  /**
   * Same layout; Alt-F1 and Alt-F4 (index 3) are fixed, with disabled buttons and fixed labels.
   */
  private JPanel setupAltAcceleratorPanel() {
    altKeyAssignments[0].getAcceleratorKeyButton().setEnabled(false);
    altKeyAssignments[0].getAcceleratorKeyField().
        setText("Help using the current screen");
    altKeyAssignments[3].getAcceleratorKeyButton().setEnabled(false);
    altKeyAssignments[3].getAcceleratorKeyField().setText("Exit");
    JPanel altAcceleratorPanel = new JPanel();
    altAcceleratorPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
    JPanel altAcceleratorButtons = new JPanel();
    altAcceleratorButtons.setLayout(new GridLayout(altKeyAssignments.length, 0,
        0, 4));
    JPanel altAcceleratorAssignments = new JPanel();
    if (Params.applicationLF == 1) {
      if (Params.opSystem == 5) {
        altAcceleratorAssignments.setLayout(new GridLayout(altKeyAssignments.
            length, 0, 0, 6));
      }
      else {
        altAcceleratorAssignments.setLayout(new GridLayout(altKeyAssignments.
            length, 0, 0, 5));
      }
    }
    else {
      altAcceleratorAssignments.setLayout(new GridLayout(altKeyAssignments.
          length, 0, 0, 7));
    }
    for (int i = 0; i < altKeyAssignments.length; i++) {
      altAcceleratorButtons.add(altKeyAssignments[i].getAcceleratorKeyButton());
      altAcceleratorAssignments.add(altKeyAssignments[i].
                                    getAcceleratorKeyField());
    }
    altAcceleratorPanel.add(altAcceleratorButtons);
    altAcceleratorPanel.add(altAcceleratorAssignments);
    return altAcceleratorPanel;
  }

  /**
   * Resets the view to the first tab and reloads the bindings. Any failure from find, including
   * the wrapped database error text, is shown in an error dialog over Params.frame rather than
   * thrown to the caller.
   */
  public void init() {
    acceleratorPane.setSelectedIndex(0);

    
    try {
      find();
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Blanks every entry's path and assigned flag, then rewrites the fixed labels, because
   * clearKeyAssignment also empties those fields. The modified flags are left as they are. close
   * is called on the last chooser if one was ever created, and the field keeps its reference
   * afterwards.
   */
  public void clear() {
    for (int i = 0; i < functionKeyAssignments.length; i++) {
      functionKeyAssignments[i].clearKeyAssignment();
    }
    for (int i = 0; i < controlKeyAssignments.length; i++) {
      controlKeyAssignments[i].clearKeyAssignment();
    }
    for (int i = 0; i < shiftKeyAssignments.length; i++) {
      shiftKeyAssignments[i].clearKeyAssignment();
    }
    for (int i = 0; i < altKeyAssignments.length; i++) {
      altKeyAssignments[i].clearKeyAssignment();
    }
    functionKeyAssignments[0].getAcceleratorKeyField().setText("Help");
    functionKeyAssignments[9].getAcceleratorKeyField().setText(
        "Activate Menu Bar");
    controlKeyAssignments[0].getAcceleratorKeyField().setText("Reserved");
    altKeyAssignments[0].getAcceleratorKeyField().setText(
        "Help using the current screen");
    altKeyAssignments[3].getAcceleratorKeyField().setText("Exit");
    if (currentMenuAcceleratorAssignment!= null) {
      currentMenuAcceleratorAssignment.close();
    }
  }

  /**
   * Clears every entry first, so keys with no stored row end up empty, then reads the user's rows
   * and hands each one to the entry whose key code matches. Entries loaded here get assigned set
   * but not modified, so a reload alone gives save nothing to write. A SQLException is rethrown as
   * a plain Exception with the text "<message> [<SQL state>] Database error code:<vendor code>".
   */
  public void find() throws Exception {
    clear();
    String query =
        " select AcceleratorKey,\t"
        + " MenuItemPath,\t"
        + " MenuName,\t"
        + " MenuItemName from\t"
        + " tblMenuShortcuts where\t"
        + " UserID = '" + sqlText(Params.userID) + "'";

    try {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement",
          query);
      while (resultSet.next()) {
        // keyAssigned gates the four searches, so once one group holds the code the later groups
        // are skipped. A code outside 0 to 47 matches no entry, and the row is ignored. If two
        // rows share a code, the later row's values replace the earlier ones.
        boolean keyAssigned = false;
        int acceleratorKey = resultSet.getInt(1);
        String menuItemPath = resultSet.getString(2);
        String menuName = resultSet.getString(3);
        String menuItemName = resultSet.getString(4);
        
        
        
        // Values are trimmed before display and null stays null; formatMenuPath shows a null path
        // as an empty field.
        if (menuItemPath != null) {
          menuItemPath = menuItemPath.trim();
        }
        if (menuName != null) {
          menuName = menuName.trim();
        }
        if (menuItemName != null) {
          menuItemName = menuItemName.trim();
        }

        if (!keyAssigned) {
          for (int i = 0; i < functionKeyAssignments.length; i++) {
            if (functionKeyAssignments[i].getAcceleratorKey() ==
                acceleratorKey) {
              functionKeyAssignments[i].setKeyAssignment(menuItemPath, menuName,
                  menuItemName);
              keyAssigned = true;
              break;
            }
          }
        }
        if (!keyAssigned) {
          for (int i = 0; i < controlKeyAssignments.length; i++) {
            if (controlKeyAssignments[i].getAcceleratorKey() ==
                acceleratorKey) {
              controlKeyAssignments[i].setKeyAssignment(menuItemPath, menuName,
                  menuItemName);
              keyAssigned = true;
              break;
            }
          }
        }
        if (!keyAssigned) {
          for (int i = 0; i < shiftKeyAssignments.length; i++) {
            if (shiftKeyAssignments[i].getAcceleratorKey() ==
                acceleratorKey) {
              shiftKeyAssignments[i].setKeyAssignment(menuItemPath, menuName,
                  menuItemName);
              keyAssigned = true;
              break;
            }
          }
        }
        if (!keyAssigned) {
          for (int i = 0; i < altKeyAssignments.length; i++) {
            if (altKeyAssignments[i].getAcceleratorKey() ==
                acceleratorKey) {
              altKeyAssignments[i].setKeyAssignment(menuItemPath, menuName,
                  menuItemName);
              keyAssigned = true;
              break;
            }
          }
        }
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                          "] Database error code:" +
                          ex.getErrorCode());
    }
    catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Saves the four groups in tab order. If a group throws, the remaining groups are not written,
   * while rows already written stay written and keep their modified flag cleared. The menu bar is
   * rebuilt through Params.navigation and set on Params.frame only after all four groups succeed;
   * setVisible(true) is then called on the frame.
   */
  public void save() throws Exception {

    try {
      save(functionKeyAssignments);
    }
    catch (Exception e) {
      throw e;
    }

    try {
      save(controlKeyAssignments);
    }
    catch (Exception e) {
      throw e;
    }

    try {
      save(shiftKeyAssignments);
    }
    catch (Exception e) {
      throw e;
    }

    try {
      save(altKeyAssignments);
    }
    catch (Exception e) {
      throw e;
    }

    
    Params.navigation.createMenuBar();
    Params.navigation.refreshEnabledActions();

    Params.frame.setJMenuBar(Params.navigation.getMenuBar());
    Params.frame.setVisible(true);
  }

  /**
   * For each modified entry, chooses a statement from the assigned flag and from whether a row
   * exists for this user and key code. Assigned with a row gives update; assigned without a row
   * gives insert; unassigned with a row gives delete; unassigned without a row writes nothing. For
   * example, if Ctrl-F3 (code 14) is newly bound and has no stored row, the probe finds nothing,
   * update stays false, and an insert with key 14 runs.
   */
  private void save(AcceleratorKeyAssignment[] keyAssignments) throws
      Exception {
    String saveString = null;
    boolean update;

    for (int i = 0; i < keyAssignments.length; i++) {
      if (keyAssignments[i].isModified()) {
        int acceleratorKey = keyAssignments[i].getAcceleratorKey();
        String menuItemPath = keyAssignments[i].getMenuItemPath();
        String menuName = keyAssignments[i].getMenuName();
        String menuItemName = keyAssignments[i].getMenuItemName();

        // Trimming applies only to these local copies used in the SQL; the values held in the
        // entry itself are unchanged.
        if (menuItemPath != null) {
          menuItemPath = menuItemPath.trim();
        }
        if (menuName != null) {
          menuName = menuName.trim();
        }
        if (menuItemName != null) {
          menuItemName = menuItemName.trim();
        }

          if (keyAssignments[i].isAssigned()) {
          // update is reset for each assigned entry before the probe, so the result for one key
          // never carries over to the next.
          update = false;
          // Existence probe: selecting the constant 0 returns one row per stored binding for this
          // user and key, so only whether next() succeeds matters.
          String query =
          " select 0 from   tblMenuShortcuts where  UserID = '" +
          sqlText(Params.userID) + "' and " +
          "   AcceleratorKey = " + acceleratorKey;

          try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",
                query);
            if (resultSet.next()) {
              update = true;
            }
            resultSet.close();
          }
          catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                "] Database error code:" +
                                ex.getErrorCode());
          }
          catch (Exception ex) {
            throw ex;
          }
          if (update) {
            saveString =
                " update tblMenuShortcuts set\t"
                + " MenuItemPath = '" + sqlText(menuItemPath) + "',\t"
                + " MenuName = '" + sqlText(menuName) + "',\t"
                + " MenuItemName = '" + sqlText(menuItemName) + "' where\t"
                + " UserID = '" + sqlText(Params.userID) + "' and\t"
                + " AcceleratorKey = " + acceleratorKey;
            try {
              DatabaseManager.executeUpdate("db_statement", saveString);
            }
            catch (SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                  "] Database error code:" +
                                  ex.getErrorCode());
            }
            catch (Exception ex) {
              throw ex;
            }
          }
          else {
            saveString =
                " insert into tblMenuShortcuts\t"
                +
                " (UserID,\t  AcceleratorKey,\t  MenuItemPath,\t  MenuName,\t  MenuItemName) "
                + "values ('" + sqlText(Params.userID) + "'," +
                acceleratorKey + ",'" +
                sqlText(menuItemPath) + "','" + sqlText(menuName) + "','" +
                sqlText(menuItemName) +
                "')";
            try {
              DatabaseManager.executeUpdate("db_statement", saveString);
            }
            catch (SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                  "] Database error code:" +
                                  ex.getErrorCode());
            }
            catch (Exception ex) {
              throw ex;
            }
          }
        }
        else {
          // Reached for an entry that keyAssigned cleared with type 1 (or that was never
          // assigned). Any stored row for this key is deleted only when the probe finds one.
          String query =
              " select 0 from   tblMenuShortcuts where  UserID = '" +
              sqlText(Params.userID) + "' and " +
              "   AcceleratorKey = " + acceleratorKey;

          try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",
                query);

            if (resultSet.next()) {
              String delete =
                  " delete from tblMenuShortcuts where  UserID = '" +
                  sqlText(Params.userID) + "' and " +
                  "   AcceleratorKey = " + acceleratorKey;
              try {
                DatabaseManager.executeUpdate("db_statement", delete);
              }
              catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());
              }
              catch (Exception ex) {
                throw ex;
              }
            }
          }
          catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                "] Database error code:" +
                                ex.getErrorCode());
          }
        }
        // Reached only when the chosen statement finished without throwing, so after a failure the
        // failing entry and every later entry stay modified for the next save.
        keyAssignments[i].setModified(false);
      }
    }
  }

  /**
   * Returns true as soon as any one of the 48 entries is modified. Within this class, entries
   * become modified only in keyAssigned and are cleared only by save through setModified(false).
   */
  public boolean modified() {
    for (int i = 0; i < functionKeyAssignments.length; i++) {
      if (functionKeyAssignments[i].isModified()) {
        return true;
      }
    }
    for (int i = 0; i < controlKeyAssignments.length; i++) {
      if (controlKeyAssignments[i].isModified()) {
        return true;
      }
    }
    for (int i = 0; i < shiftKeyAssignments.length; i++) {
      if (shiftKeyAssignments[i].isModified()) {
        return true;
      }
    }
    for (int i = 0; i < altKeyAssignments.length; i++) {
      if (altKeyAssignments[i].isModified()) {
        return true;
      }
    }
    return false;
  }

  // Doubles single quotes so a value can sit inside a quoted SQL literal.
  private static String sqlText(Object value) {
    // Example: File's becomes File''s. A null value becomes the four-letter text null, because
    // String.valueOf(Object) maps a null reference that way.
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * One key combination: its fixed code and label, the button and read-only field shown for it,
   * the bound menu name, item name and pipe-separated path, and two flags. assigned means a
   * binding is held; modified means keyAssigned changed the entry since it was last saved.
   */
  class AcceleratorKeyAssignment {
    
    private int acceleratorKey;
    private String acceleratorKeyName;
    private JButton acceleratorKeyButton;
    private TextField acceleratorKeyField;
    private String menuName = null;
    private String menuItemName = null;
    private String menuItemPath = null;
    private boolean assigned = false;
    private boolean modified = false;
    private MenuAcceleratorAssignment menuAcceleratorAssignment;

    /**
     * The button is labelled with the key name, and a click calls getKeyAssignment. The 40-column
     * field is never editable, so its text changes only through setKeyAssignment,
     * clearKeyAssignment, keyAssigned or the fixed labels set by the outer panel.
     */
    AcceleratorKeyAssignment(int acceleratorKey, String acceleratorKeyName) {
      this.acceleratorKey = acceleratorKey;
      this.acceleratorKeyName = acceleratorKeyName;
      acceleratorKeyButton = new JButton(acceleratorKeyName);
      acceleratorKeyField = new TextField(40);

      acceleratorKeyButton.setPreferredSize(new Dimension(85, 23));
      acceleratorKeyButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          getKeyAssignment();
        }
      });
      
      acceleratorKeyField.setEditable(false);
      acceleratorKeyField.setBackground(Params.noEditColour);
    }

    /**
     * Creates a new chooser on every click, passing this entry and its label. The chooser is
     * recorded both here, where keyAssigned reads it, and in the outer panel, where clear closes
     * it.
     */
    private void getKeyAssignment() {
      menuAcceleratorAssignment = new MenuAcceleratorAssignment(this, acceleratorKeyName);
      currentMenuAcceleratorAssignment = menuAcceleratorAssignment;
    }

    /**
     * Joins the pipe-separated path with arrows, so "File|Open|Recent" gives "File->Open->Recent".
     * StringTokenizer skips empty tokens, so "File||Open" gives "File->Open", and a null or empty
     * path gives "".
     */
    private String formatMenuPath() {
      String formattedPath = "";
      if (menuItemPath != null) {
        StringTokenizer menuItemPathTokenizer = new
            StringTokenizer(menuItemPath, "|");
        while (menuItemPathTokenizer.hasMoreTokens()) {
          String menuItemPart = menuItemPathTokenizer.nextToken();
          if (!formattedPath.equals("")) {
            formattedPath = formattedPath + "->";
          }
          formattedPath = formattedPath + menuItemPart;
        }
      }
      return formattedPath;
    }

    /**
     * Reads the chooser stored by getKeyAssignment, so it must be called only after that method
     * has run. Type 1 clears the binding, or returns early if it is already empty. Type 2 copies
     * name, item and path, or returns early if the chooser's path is null. Any other type value
     * skips both branches but still redisplays the current path and sets modified.
     */
    public void keyAssigned() {
      if (menuAcceleratorAssignment.getAssignmentType() == 1) {
        if (menuName == null &&
            menuItemName == null &&
            menuItemPath == null) {
          return;
        }
        menuName = null;
        menuItemName = null;
        menuItemPath = null;
        assigned = false;
      }
      if (menuAcceleratorAssignment.getAssignmentType() == 2) {
        if (menuAcceleratorAssignment.getMenuItemPath() == null) {
          return;
        }
        menuName = menuAcceleratorAssignment.getMenuName();
        menuItemName = menuAcceleratorAssignment.getMenuItemName();
        menuItemPath = menuAcceleratorAssignment.getMenuItemPath();
        assigned = true;
      }
      acceleratorKeyField.setText(formatMenuPath());
      modified = true;
    }
    /**
     * Used by find for stored rows. It shows the formatted path and sets assigned even when all
     * three values are null, and it leaves modified alone, so loaded bindings are not rewritten on
     * save.
     */
    public void setKeyAssignment(String menuItemPath, String menuname,
        String menuItemName) {
      this.menuItemPath = menuItemPath;
      this.menuName = menuname;
      this.menuItemName = menuItemName;
      acceleratorKeyField.setText(formatMenuPath());
      assigned = true;
    }
    /**
     * Empties the binding and its field without touching modified; the outer clear restores the
     * fixed labels after calling this.
     */
    public void clearKeyAssignment() {
      menuItemPath = null;
      menuName = null;
      menuItemName = null;
      acceleratorKeyField.setText("");
      assigned = false;
    }

    public JButton getAcceleratorKeyButton() {
      return acceleratorKeyButton;
    }

    public TextField getAcceleratorKeyField() {
      return acceleratorKeyField;
    }

    /**
     * save calls this with false once an entry's statement has run without error.
     */
    public void setModified(boolean modified) {
      this.modified = modified;
    }

    public boolean isModified() {
      return modified;
    }
    public boolean isAssigned() {
      return assigned;
    }

    public int getAcceleratorKey() {
      return acceleratorKey;
    }

    public String getMenuName() {
      return menuName;
    }

    public String getMenuItemName() {
      return menuItemName;
    }

    public String getMenuItemPath() {
      return menuItemPath;
    }
  }
}
