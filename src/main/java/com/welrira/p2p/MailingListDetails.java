/*
 * Shows a frame for adding one mailing list or viewing and editing one, built around a MailingList
 * panel with Ok and Cancel buttons on its right. add() and find() set the mode and IDs, build or
 * reuse the frame and show it. Ok saves through the panel, commits the "db" connection, then
 * reports back to the parent object by reflection (mailingListAdded or mailingListSaved) and
 * disposes the frame. Cancel, and closing the window while checkModified is true, first ask
 * whether to save when the panel reports changes. Because getMethod is used, the parent must
 * declare public methods whose parameter types match the boxed types passed here exactly.
 */
package com.welrira.p2p;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class MailingListDetails {
  
  // private data
  private static final byte mode_ADD = 0;
  private static final byte mode_VIEW = 1;

  /**
   * Any object; its callbacks are looked up by name and parameter types at call time, and
   * getMethod finds only public methods.
   */
  private Object parent; 
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
  /**
   * Assigned only in createDialog(), so setUpdateable() must not run before add() or find() has
   * built the frame.
   */
  private MailingList mailingListDetails;
  /**
   * Zero in add mode until save() replaces it with the ID returned by the panel's save.
   */
  private long mailingListID = 0;
  /**
   * Row index in the parent's view, passed back unchanged to mailingListSaved, previousRecord and
   * nextRecord.
   */
  private int rowID = 0;
	private byte mode;
  /**
   * Cleared before each dispose so the close handlers skip the save prompt, since dispose itself
   * fires windowClosed.
   */
  private boolean checkModified = true;

  public MailingListDetails(Object parent) {
    this.parent = parent;
  }

  public void setUpdateable(boolean updateable) {
    mailingListDetails.setUpdateable(updateable);
    okay.setEnabled(updateable);
  }

	/**
	 * Unlike find(), this always builds a fresh frame and panel, then clears the panel before
	 * showing it.
	 */
	public void add() {
    rowID = 0;
    mailingListID = 0;
		mode = mode_ADD;

    createDialog();
    mailingListDetails.clear();
    dialog.setVisible(true);
	}

	/**
	 * Reuses the existing frame if there is one, so previous/next navigation reloads the same
	 * window.
	 */
	public void find(int rowID, long mailingListID, boolean enablePrevious, boolean enableNext) throws Exception {
    this.rowID = rowID;
    this.mailingListID = mailingListID;
		mode = mode_VIEW;

    if (dialog == null) createDialog();
    mailingListDetails.find(this.mailingListID, enablePrevious, enableNext);

    dialog.setVisible(true);
	}

  private void createDialog() {
    dialog = new JFrame("Mailing List Details");
    dialog.setIconImage(Images.iconImage);
    // The close box does nothing by itself; windowClosing decides whether to prompt, save or
    // dispose.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(
      new WindowAdapter() {
        public void windowOpened(WindowEvent e) {
          mailingListDetails.requestFocus();
        }
        /**
         * Event Handler for window closing
         */
     	  public void windowClosing(WindowEvent e) {
          // Yes saves through okayAction, which disposes only on success. No clears the panel and
          // disposes.
          if (checkModified) {
            if (modified() == true) {
                int option =
                  JOptionPane.showConfirmDialog(
                      dialog,
                      "Do you want to save the changes made",
                      "Save Changes",
                      JOptionPane.YES_NO_OPTION,
                      JOptionPane.QUESTION_MESSAGE
                  );
                if (option == JOptionPane.YES_OPTION) {
                  okayAction();
                } else {
                  mailingListDetails.clear();
                  checkModified = false;
                  dialog.dispose();
                }
            } else {
              checkModified = false;
              dialog.dispose();
            }
          }
        }
				/**
				 * Catch events of window closed
				 * @param e The window event
				 */
        public void windowClosed(WindowEvent e) {
          // Reached after dispose; by then checkModified is normally false, so nothing more
          // happens.
          if (checkModified) {
            if (modified() == true) {
                int option =
                  JOptionPane.showConfirmDialog(
                      dialog,
                      "Do you want to save the changes made",
                      "Save Changes",
                      JOptionPane.YES_NO_OPTION,
                      JOptionPane.QUESTION_MESSAGE
                  );
                if (option == JOptionPane.YES_OPTION) {
                  okayAction();
                } else {
                  mailingListDetails.clear();
                  checkModified = false;
                  dialog.dispose();
                }
            } else {
              checkModified = false;
              dialog.dispose();
            }
          }
        }
      }
    );

    // The panel gets this object and the frame; it must exist before init() and before the
    // listeners above can run.
    mailingListDetails = new MailingList(this, dialog);
		init();

    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80, 25));
    okay.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          okayAction();
        }
      }
    );

    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80, 25));
    cancel.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Unlike the window handlers, Cancel does not test checkModified and always checks for
          // changes.
          if (modified() == true) {
              int option =
                JOptionPane.showConfirmDialog(
                    dialog,
                    "Do you want to save the changes made",
                    "Save Changes",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE
                );
              if (option == JOptionPane.YES_OPTION) {
                okayAction();
              } else {
                mailingListDetails.clear();
                checkModified = false;
                dialog.dispose();
              }
          } else {
            checkModified = false;
            dialog.dispose();
          }
        }
      }
    );

    JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    okayPanel.add(okay);

    JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    cancelPanel.add(cancel);

    // The buttons stack vertically with a 2-pixel gap; NORTH placement keeps them at the top
    // instead of stretched.
    Box buttonBox = Box.createVerticalBox();
    buttonBox.add(okayPanel);
    buttonBox.add(Box.createVerticalStrut(2));
    buttonBox.add(cancelPanel);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonBox, BorderLayout.NORTH);

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    // create the full panel, putting in the stuff and the buttons
    dialog.getContentPane().add(mailingListDetails, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

    // pack the dialog
    dialog.pack();
    // position the dialog
    Point point = Params.frame.getLocation();

    // Centres the packed frame on the main frame: a main frame at (100,50) sized 800x600 and a
    // dialog of 400x300 gives offsets 400-200=200 and 300-150=150, so the dialog lands at
    // (300,200).
    int frameHalfHeight = (int)Params.frame.getHeight()/2;
    int frameHalfWidth = (int)Params.frame.getWidth()/2;
    int dialogHalfHeight = (int)dialog.getHeight() / 2;
    int dialogHalfWidth = (int)dialog.getWidth() / 2;

    int translateX = frameHalfWidth - dialogHalfWidth;
    int translateY = frameHalfHeight - dialogHalfHeight;

    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }

  private void init() {
    mailingListDetails.init();
  }
  
  /**
   * Delegates entirely to the panel's own change tracking.
   */
  private boolean modified() {
    boolean modifiedFlag = false;
    if (mailingListDetails.modified() == true) modifiedFlag = true;
    return modifiedFlag;
  }

	/**
	 * On any failure the error is shown and the frame stays open, so the user can correct the data
	 * or cancel.
	 */
	private void okayAction() {
		try {
			save();
			if (mode == mode_VIEW) mailingListSaved();
			if (mode == mode_ADD) mailingListAdded();

      dialog.dispose();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Any failure rolls back the "db" connection, ignoring rollback errors. An SQLException is
	 * rethrown with its SQL state and vendor code appended to the message, and any other exception
	 * is rethrown as it is.
	 */
	private void save() throws Exception {
    try {
      mailingListID = mailingListDetails.save();
      DatabaseManager.commit("db");
    } catch (SQLException ex) {
      try {
        DatabaseManager.rollback("db");
      } catch (Exception roex) {
      }
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    } catch (Exception ex) {
      try {
        DatabaseManager.rollback("db");
      } catch (Exception roex) {
      }
      throw ex;
    }
  }

	/**
	 * The parent must have a public mailingListSaved(Integer, Long, String). Lookup and access
	 * failures become plain messages, and an exception thrown inside the callback is unwrapped so
	 * its own message reaches the error dialog.
	 */
	public void mailingListSaved() throws Exception {
    String name = mailingListDetails.getName();
		try {
			Class params[] = { Integer.class, Long.class, String.class };
			Object paramsObj[] = { new Integer(rowID), new Long(mailingListID), name};
			Method mailingListSavedMethod = parent.getClass().getMethod("mailingListSaved", params);
			mailingListSavedMethod.invoke(parent, paramsObj);
		} catch (NoSuchMethodException ex) {
			throw new Exception("No mailingListSaved method found");
		} catch (IllegalAccessException ex) {
			throw new Exception("The mailingListSaved method could not be accessed");
		} catch (InvocationTargetException ex) {
			throw (Exception)ex.getCause();
		}
	}
	
	/**
	 * Same as mailingListSaved but without the row index, because an added list has no row yet;
	 * the ID is the one just returned by save().
	 */
	public void mailingListAdded() throws Exception {
    String name = mailingListDetails.getName();
		try {
			Class params[] = { Long.class, String.class };
			Object paramsObj[] = { new Long(mailingListID), name };
			Method mailingListAddedMethod = parent.getClass().getMethod("mailingListAdded", params);
			mailingListAddedMethod.invoke(parent, paramsObj);
		} catch (NoSuchMethodException ex) {
			throw new Exception("No mailingListAdded method found");
		} catch (IllegalAccessException ex) {
			throw new Exception("The mailingListAdded method could not be accessed");
		} catch (InvocationTargetException ex) {
			throw (Exception)ex.getCause();
		}
	}

  /**
   * Null parameter arrays make this look up and invoke a no-argument dialogClosed on the parent;
   * failures are only printed.
   */
  private void dialogClosed() {
		try {
			Class params[] = null;
			Object paramsObj[] = null;
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", params);
			dialogClosedMethod.invoke(parent, paramsObj);
		} catch (NoSuchMethodException noSuchException) {
      noSuchException.printStackTrace();
		} catch (IllegalAccessException illegalAccessException) {
      illegalAccessException.printStackTrace();
		} catch (InvocationTargetException invocationTargetException) {
      invocationTargetException.printStackTrace();
		}
  }

  /**
   * Public overload with an empty body.
   */
  public void dialogClosed(Byte taskModeParam, Integer rowParam) {
  }

  /**
   * Passes this object so the parent can load the neighbouring record into the same window;
   * reflection exceptions propagate unchanged.
   */
  public void previousRecord() throws Exception {
		try {
			Class params[] = { MailingListDetails.class, Integer.class };
			Object paramsObj[] = {this, new Integer(rowID) };
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", params);
			previousRecordMethod.invoke(parent, paramsObj);
		} catch (NoSuchMethodException noSuchMethodException) {
			throw noSuchMethodException;
		} catch (IllegalAccessException illegalAccessException) {
			throw illegalAccessException;
		} catch (InvocationTargetException invocationTargetException) {
			throw invocationTargetException;
		}
  }

  /**
   * Mirrors previousRecord, calling the parent's nextRecord(MailingListDetails, Integer).
   */
  public void nextRecord() throws Exception {
		try {
			Class params[] = { MailingListDetails.class, Integer.class };
			Object paramsObj[] = {this, new Integer(rowID) };
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", params);
			nextRecordMethod.invoke(parent, paramsObj);
		} catch (NoSuchMethodException noSuchMethodException) {
			throw noSuchMethodException;
		} catch (IllegalAccessException illegalAccessException) {
			throw illegalAccessException;
		} catch (InvocationTargetException invocationTargetException) {
			throw invocationTargetException;
		}
  }
}
