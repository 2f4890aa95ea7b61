/*
 * Dialog wrapper that lets a user add a new function room or view and edit an existing one through
 * a FunctionRoom panel, then reports the outcome to whatever object created it. add() and find()
 * each set the mode and ids, build a new dialog, initialise the panel, load blank or stored data
 * and show the dialog. Ok saves through the panel, rolls the database back if the save fails, and
 * on success calls functionRoomAdded or functionRoomSaved on the parent by reflection before
 * disposing the dialog. Closing the dialog offers to save unsaved changes and then calls the
 * parent's dialogClosed.
 */
package com.welrira.p2p;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

public class FunctionRoomDetails {
    /**
     * The mode decides which parent callback okayAction() invokes after a save.
     */
    private static final byte mode_ADD       = 0;
    private static final byte mode_VIEW      = 1;

    /**
     * Any object; it receives callbacks only through public methods looked up by name and exact
     * parameter types.
     */
    private Object                   parent;
    private JFrame                   parentFrame;
    private EscapeDialog             dialog;
    private JButton                  okay    = new JButton("Ok");
    private JButton                  cancel  = new JButton("Cancel");
    private FunctionRoom      functionRoomDetails;
    /**
     * Zero until find() supplies an id or save() returns one.
     */
    private long                     functionRoomID   = 0;
    /**
     * Passed back unchanged to the parent's functionRoomSaved; it stays 0 in add mode.
     */
    private int                      rowID   = 0;
    private byte                     mode;

    /**
     * Uses the application's shared frame for centring and for error messages.
     */
    public FunctionRoomDetails(Object parent) {
        this.parent = parent;

        parentFrame = Params.frame;

        // The panel is created once and reused by every dialog this instance builds.
        functionRoomDetails = new FunctionRoom(this);
    }

    public FunctionRoomDetails(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;

        functionRoomDetails = new FunctionRoom(this);
    }

    /**
     * Resets both ids so values from an earlier find() do not carry into the new record's
     * callback.
     */
    public void add() {
        // clear the fields
        rowID   = 0;
        functionRoomID   = 0;

        mode    = mode_ADD;

        // create the dialog
        createDialog();

        // In both add() and find(), the panel is initialised before its fields are blanked or
        // loaded.
        init();
        functionRoomDetails.clear();

        dialog.setVisible(true);
    }

    public void find(int rowID, long functionRoomID) throws Exception {
        this.rowID = rowID;
        this.functionRoomID = functionRoomID;

        mode = mode_VIEW;

        // create the dialog
        createDialog();

        init();
        // Loads the stored room into the panel; if this throws, the exception propagates before
        // the dialog is shown.
        functionRoomDetails.find(this.functionRoomID);

        dialog.setVisible(true);
    }

    private void createDialog() {
        dialog = new EscapeDialog(parentFrame, "Function Room Details", false);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                functionRoomDetails.requestFocus();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // The prompt appears only when the panel reports edits; choosing Yes runs the same
                // save path as the Ok button.
                if (modified()) {
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (option == JOptionPane.YES_OPTION) {
                        okayAction();
                    }
                }
            }

            @Override
            public void windowClosed(WindowEvent e) {
                // dispose() from Ok or Cancel fires this event, so the parent's dialogClosed is
                // called after those closes.
                if (modified()) {
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (option == JOptionPane.YES_OPTION) {
                        okayAction();
                    }
                }
                dialogClosed();
            }
        });

        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                okayAction();
            }
        });

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dialog.dispose();
            }
        });

        javax.swing.JPanel buttonPanel = new javax.swing.JPanel();
        // Two rows stack Ok above Cancel with a 5-pixel gap between them.
        buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
        buttonPanel.add(okay);
        buttonPanel.add(cancel);

        javax.swing.JPanel controlPanel = new javax.swing.JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(functionRoomDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        dialog.pack();

        Point point = parentFrame.getLocation();
        int frameHeight = parentFrame.getHeight();
        int frameWidth = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();

        // Centres the dialog over the parent frame; add() or find() shows it afterwards.
        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);
        point.translate(translateX, translateY);

        dialog.setLocation(point);
    }

    private void init() {
        functionRoomDetails.init();
    }

    private boolean modified() {
        boolean modifiedFlag = false;

        if (functionRoomDetails.modified()) {
            modifiedFlag = true;
        }

        return modifiedFlag;
    }

    /**
     * The parent is notified only after a successful save, and the dialog is disposed only if both
     * steps succeed; any exception leaves it open and shows the message.
     */
    private void okayAction() {
        try {
            save();

            if (mode == mode_VIEW) {
                functionRoomSaved();
            }
            if (mode == mode_ADD) {
                functionRoomAdded();
            }

            dialog.dispose();   // close the dialog
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Keeps the id returned by the panel so that the callbacks report it.
     */
    private void save() throws Exception {
        try {
            functionRoomID = functionRoomDetails.save();
        }
        catch (SQLException ex) {
            try {
                // Rollback failures are swallowed, so the caller sees the original error.
                DatabaseManager.rollback("db");
            }
            catch (Exception ignore) {
            }

            // SQL errors are rewrapped with their state and vendor code, giving a message of the
            // form "text [state] Database error code:n".
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex) {
            try {
                DatabaseManager.rollback("db");
            }
            catch (Exception ignore) {
            }

            throw ex;
        }
    }

    public void functionRoomSaved() throws Exception {
        try {
            // getMethod needs a public functionRoomSaved(Integer, Long, String) on the parent with
            // exactly these boxed types; a signature using primitive int or long is not matched.
            Class[] parameterTypes = new Class[] { Integer.class, Long.class, String.class };
            Object[] arguments = new Object[] { new Integer(rowID), new Long(functionRoomID), functionRoomDetails.getName() };

            Method functionRoomSavedMethod = parent.getClass().getMethod("functionRoomSaved", parameterTypes);
            functionRoomSavedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw new Exception("No functionRoomSaved method found");
        }
        catch (IllegalAccessException e) {
            throw new Exception("The functionRoomSaved method could not be accessed");
        }
        catch (InvocationTargetException e) {
            // Unwraps the exception thrown inside the parent's method so okayAction shows that
            // method's own message.
            throw (Exception) e.getCause();
        }
    }

    public void functionRoomAdded() throws Exception {
        try {
            // Requires a public functionRoomAdded(Long, String) on the parent.
            Class[] parameterTypes = new Class[] { Long.class, String.class };
            Object[] arguments = new Object[] { new Long(functionRoomID), functionRoomDetails.getName() };

            Method functionRoomAddedMethod = parent.getClass().getMethod("functionRoomAdded", parameterTypes);
            functionRoomAddedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw new Exception("No functionRoomAdded method found");
        }
        catch (IllegalAccessException e) {
            throw new Exception("The functionRoomAdded method could not be accessed");
        }
        catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    private void dialogClosed() {
        try {
            // Null types and arguments look up a public no-argument dialogClosed(). Any failure
            // here is only printed, so closing is never interrupted.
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
}
