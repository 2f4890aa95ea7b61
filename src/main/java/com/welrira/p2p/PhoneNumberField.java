/*
 * Pairs a telephone number text field with a dial button in one left-aligned row. Pressing the
 * button looks up the current user's VOIP settings (IP address, account, login, password) in
 * tblUserVOIP, checks that each is present, and opens an HTTP call request to that address through
 * the desktop's default browser. Any failure along the way, from an empty number to a database
 * error, comes back as an exception whose message the button listener shows in an error dialog
 * over Params.frame.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class PhoneNumberField extends javax.swing.JPanel {

    private TextField telephoneNumber = new TextField(20);
    private JButton callTelephoneNumber = new JButton(Images.telephoneIcon);

    /**
     * Builds a 20-column field; the other constructor is the same apart from taking the column
     * count.
     */
    PhoneNumberField () {
        telephoneNumber = new TextField(20);
        callTelephoneNumber.setPreferredSize(new Dimension(20, 20));
        callTelephoneNumber.setToolTipText("Dial the number");
        // Every exception from callTelephoneNumber ends up as a modal error dialog, so none of
        // them propagate into the event thread.
        callTelephoneNumber.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {callTelephoneNumber();} catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(telephoneNumber);
        add(new JLabel(" "));
        add(callTelephoneNumber);
    }

    /**
     * size sets the text field's column width; the layout and button wiring match the no-argument
     * constructor.
     */
    PhoneNumberField (int size) {
        telephoneNumber = new TextField(size);
        callTelephoneNumber.setPreferredSize(new Dimension(20, 20));
        callTelephoneNumber.setToolTipText("Dial the number");
        callTelephoneNumber.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {callTelephoneNumber();} catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(telephoneNumber);
        add(new JLabel(" "));
        add(callTelephoneNumber);
    }

    private void callTelephoneNumber() throws Exception  {
        if (telephoneNumber.getText().equals("")) {
            throw new Exception ("No telephone number found");
        }
        String ipAddress = null;
        String account = null;
        String login = null;
        String password = null;
        try {
            String query = " select "
                    + "IPAddress, "
                    + "Account, "
                    + "Login, "
                    + "Password "
                    + "from "
                    + "tblUserVOIP "
                    + "where "
                    + "UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";

            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            // Only the first matching row is read. With no row all four values stay null, and the
            // IP address check below reports the user as missing.
            if (resultSet.next()) {
                ipAddress = resultSet.getString(1);
                account = resultSet.getString(2);
                login = resultSet.getString(3);
                password = resultSet.getString(4);
                if (ipAddress != null) {
                    ipAddress = ipAddress.trim();
                }
                if (account != null) {
                    account = account.trim();
                }
                if (login != null) {
                    login = login.trim();
                }
                if (password != null) {
                    password = password.trim();
                }
            }
            resultSet.close();

            // Checks run in this order, so only the first missing setting is reported: a user with
            // neither IP address nor account sees only the IP address message.
            if (ipAddress == null || ipAddress.equals("")) {
                throw new Exception ("No VOIP account IP address found for the user " + Params.userID);
            }
            else if (account == null || account.equals("")) {
                throw new Exception ("No VOIP account found for the user " + Params.userID);
            }
            else if (login == null || login.equals("")) {
                throw new Exception ("No VOIP account login found for the user " + Params.userID);
            }
            else if (password == null || password.equals("")) {
                throw new Exception ("No VOIP account password found for the user " + Params.userID);
            }

            // Spaces are stripped from the number before encoding, so "01 23 45" is sent as
            // "012345"; every parameter is UTF-8 URL-encoded.
            String url = "http://" + ipAddress + "/cgi-bin/api-make_call?phonenumber=" + URLEncoder.encode(StringManager.removeSpaces(telephoneNumber.getText()), "UTF-8") + "&account=" + URLEncoder.encode(account, "UTF-8") + "&login=" + URLEncoder.encode(login, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            // The request is made by handing the URL to the default browser, not by an HTTP client
            // in this class.
            Desktop.getDesktop().browse(new URL(url).toURI());
        }
        catch (SQLException ex) {
            // Database failures are rewrapped so the dialog shows the SQL state and vendor error
            // code alongside the message.
            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    public void setText(String value) {
        telephoneNumber.setText(value);
    }

    public String getText() {
        return telephoneNumber.getText();
    }

    public void setEditable(boolean editable) {
        telephoneNumber.setEditable(editable);
    }

    /**
     * JPanel's constructor can call setBackground while installing look-and-feel colours, before
     * field initializers have run, so telephoneNumber may still be null here. Only the text field
     * is recoloured; the panel keeps its own background.
     */
    @Override
    public void setBackground(Color col) {
        if (telephoneNumber != null) {
            telephoneNumber.setBackground(col);
        }
    }
}
