/*
 * Keeps one tblAddress row in step with seven input fields through the addressID and foundAddress
 * fields. find clears the panel, reads the row through readAddress and fills the fields. save
 * reads the same ID again to choose between insert and update, and modified reads it again to
 * compare with what is shown. getAddress and setAddress move values between the fields and an
 * Address, turning empty parts into null on the way out. A caller should call find or clear before
 * save, since save writes under whatever ID is held.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The address panel of a contact or venue: three lines, town, county, postcode and country. It
 * loads and saves one tblAddress row and returns what it shows as an Address.
 */
class AddressDetails extends javax.swing.JPanel
{
    /**
     * The countries offered, which the imports also match against. The blank first entry is the
     * unset country.
     */
    public static final String[] countries = {"",
        "Afghanistan", "Albania", "Algeria", "Andorra", "Angola", "Antigua and Barbuda", "Argentina",
        "Armenia", "Australia", "Austria", "Azerbaijan", "Bahamas", "Bahrain", "Bangladesh", "Barbados",
        "Belarus", "Belgium", "Belize", "Benin", "Bermuda", "Bhutan", "Bolivia", "Bosnia and Herzegovina",
        "Botswana", "Brazil", "Brunei", "Bulgaria", "Burkina Faso", "Burundi", "Cambodia", "Cameroon",
        "Canada", "Cape Verde", "Cayman Islands", "Central African Republic", "Chad", "Channel Islands",
        "Chile", "China", "Colombia", "Comoros", "Congo", "Costa Rica", "Croatia", "Cuba", "Cyprus",
        "Czech Republic", "Denmark", "Djibouti", "Dominica", "Dominican Republic", "East Timor", "Ecuador",
        "Egypt", "El Salvador", "Equatorial Guinea", "Eritrea", "Estonia", "Ethiopia", "Fiji", "Finland",
        "France", "Gabon", "Gambia", "Georgia", "Germany", "Ghana", "Gibraltar", "Greece", "Grenada",
        "Guatemala", "Guinea", "Guinea-Bissau", "Guyana", "Haiti", "Honduras", "Hong Kong", "Hungary",
        "Iceland", "India", "Indonesia", "Iran", "Iraq", "Ireland", "Isle of Man", "Israel", "Italy",
        "Ivory Coast", "Jamaica", "Japan", "Jordan", "Kazakhstan", "Kenya", "Kiribati", "Kosovo", "Kuwait",
        "Kyrgyzstan", "Laos", "Latvia", "Lebanon", "Lesotho", "Liberia", "Libya", "Liechtenstein",
        "Lithuania", "Luxembourg", "Macedonia", "Madagascar", "Malawi", "Malaysia", "Maldives", "Mali",
        "Malta", "Marshall Islands", "Mauritania", "Mauritius", "Mexico", "Micronesia", "Moldova", "Monaco",
        "Mongolia", "Montenegro", "Morocco", "Mozambique", "Myanmar", "Namibia", "Nauru", "Nepal",
        "Netherlands", "New Zealand", "Nicaragua", "Niger", "Nigeria", "North Korea", "Norway", "Oman",
        "Pakistan", "Palau", "Panama", "Papua New Guinea", "Paraguay", "Peru", "Philippines", "Poland",
        "Portugal", "Puerto Rico", "Qatar", "Romania", "Russia", "Rwanda", "Saint Kitts and Nevis",
        "Saint Lucia", "Saint Vincent and the Grenadines", "Samoa", "San Marino", "Sao Tome and Principe",
        "Saudi Arabia", "Senegal", "Serbia", "Seychelles", "Sierra Leone", "Singapore", "Slovakia",
        "Slovenia", "Solomon Islands", "Somalia", "South Africa", "South Korea", "South Sudan", "Spain",
        "Sri Lanka", "Sudan", "Suriname", "Swaziland", "Sweden", "Switzerland", "Syria", "Taiwan",
        "Tajikistan", "Tanzania", "Thailand", "Togo", "Tonga", "Trinidad and Tobago", "Tunisia", "Turkey",
        "Turkmenistan", "Tuvalu", "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom",
        "United States of America", "Uruguay", "Uzbekistan", "Vanuatu", "Vatican City", "Venezuela",
        "Vietnam", "Yemen", "Zambia", "Zimbabwe"};

    /**
     * The two letter codes of the US states and the District of Columbia, which the imports take
     * from the front of an American postcode when no county is given.
     */
    public static final String[] USStateCodes = {
        "AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL", "IN", "IA",
        "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH", "NJ", "NM",
        "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA", "WA",
        "WV", "WI", "WY"};

    /**
     * ID of the row this panel stands for: 0 after clear, the argument of find, or the new ID
     * after an insert.
     */
    private long addressID;
    private TextField line1;
    private TextField line2;
    private TextField line3;
    private TextField town;
    private TextField county;
    private TextField postcode;
    private JComboBox country;
    /**
     * True once a row has been loaded or saved; only then does modified compare against the
     * database instead of a blank address.
     */
    private boolean foundAddress = false;

    AddressDetails()
    {
        this.line1 = new TextField(30);
        this.line2 = new TextField(30);
        this.line3 = new TextField(30);
        this.town = new TextField(20);
        this.county = new TextField(20);
        this.postcode = new TextField(10);
        this.country = new JComboBox(countries);
        this.country.setEditable(false);
        this.country.setBackground(Color.white);
        this.country.setFont(this.country.getFont().deriveFont(Font.PLAIN));
        // Keeps the combo's natural width but fixes its height at 21 pixels.
        this.country.setPreferredSize(new Dimension((int)this.country.getPreferredSize().getWidth(), 21));

        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(7, 0, 0, 7));
        labelsPanel.add(new JLabel("Address:"));
        // Two empty labels fill the rows beside the second and third address lines, so each label
        // stays level with its field.
        labelsPanel.add(new JLabel(""));
        labelsPanel.add(new JLabel(""));
        labelsPanel.add(new JLabel("Town:"));
        labelsPanel.add(new JLabel("County:"));
        labelsPanel.add(new JLabel("Postcode:"));
        labelsPanel.add(new JLabel("Country:"));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(7, 0, 0, 3));
        fieldsPanel.add(fieldPanel(this.line1));
        fieldsPanel.add(fieldPanel(this.line2));
        fieldsPanel.add(fieldPanel(this.line3));
        fieldsPanel.add(fieldPanel(this.town));
        fieldsPanel.add(fieldPanel(this.county));
        fieldsPanel.add(fieldPanel(this.postcode));
        fieldsPanel.add(fieldPanel(this.country));

        Box addressBox = Box.createHorizontalBox();
        addressBox.add(labelsPanel);
        addressBox.add(Box.createHorizontalStrut(12));
        addressBox.add(fieldsPanel);

        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(addressBox);
    }

    /**
     * Wrapping a field in a left-aligned FlowLayout panel stops the GridLayout from stretching it
     * to the cell size, so it keeps its preferred width.
     */
    private JPanel fieldPanel(java.awt.Component field)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(field);
        return panel;
    }

    public void init()
    {
    }

    public void clear()
    {
        // With ID 0 the next save inserts a new row, unless a row with ID 0 exists.
        this.addressID = 0;
        this.foundAddress = false;
        this.line1.setText("");
        this.line2.setText("");
        this.line3.setText("");
        this.town.setText("");
        this.county.setText("");
        this.postcode.setText("");
        this.country.setSelectedIndex(0);
    }

    /**
     * Shows the tblAddress row with this ID. With no such row the panel is left blank and the
     * next save inserts a new one.
     */
    public void find(long addressID) throws Exception
    {
        // Clearing first means a missing row leaves a blank panel rather than the previous
        // address.
        clear();
        // The ID is kept even when no row is found; save then inserts under a new ID rather than
        // this one.
        this.addressID = addressID;
        String[] address = readAddress(addressID);
        if (address != null)
        {
            this.line1.setText(address[0]);
            this.line2.setText(address[1]);
            this.line3.setText(address[2]);
            this.town.setText(address[3]);
            this.county.setText(address[4]);
            this.postcode.setText(address[5]);
            // Matches the stored country ignoring case, or adds it to the list; a stored empty
            // string selects the blank first entry.
            this.country.setSelectedItem(getCountry(address[6]));
            this.foundAddress = true;
        }
    }

    /**
     * Writes the panel to tblAddress and returns the address ID: an update when the row exists,
     * otherwise an insert under a new ID. A blank address with no row is not stored and gives 0.
     */
    public long save() throws Exception
    {
        Address address = getAddress();
        // Values come from getAddress, so an empty part is null and is bound as null.
        String[] values = {address.getLine1(), address.getLine2(), address.getLine3(), address.getTown(), address.getCounty(), address.getPostcode(), address.getCountry()};
        // Insert or update is decided by what the database holds now, not by foundAddress.
        boolean insert = (readAddress(this.addressID) == null);
        // The panel is blank only if all seven parts are null; a country alone, such as "France",
        // makes it non-blank, so a row is saved.
        boolean blank = true;
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] != null)
            {
                blank = false;
            }
        }
        // A blank panel with an existing row is not skipped: it goes on to the update, which sets
        // every column to null.
        if (insert && blank)
        {
            this.addressID = 0;
            return 0;
        }
        String statement;
        if (insert)
        {
            // The new ID is taken before the statement runs and is held even if the insert then
            // fails.
            this.addressID = IDGenerator.getID("tblAddress", "ID");
            statement = " insert into tblAddress (Line1, Line2, Line3, Town, County, Postcode, Country, ID) values (?, ?, ?, ?, ?, ?, ?, ?)";
        }
        else
        {
            statement = " update tblAddress set Line1 = ?, Line2 = ?, Line3 = ?, Town = ?, County = ?, Postcode = ?, Country = ? where ID = ?";
        }
        try
        {
            PreparedStatement saveStatement = DatabaseManager.db.prepareStatement(statement);
            // Parameters 1 to 7 are the parts in column order; both statements put ID eighth, so
            // one binding serves either.
            for (int i = 0; i < values.length; i++)
            {
                saveStatement.setString(i + 1, values[i]);
            }
            saveStatement.setLong(8, this.addressID);
            saveStatement.executeUpdate();
            saveStatement.close();
        }
        catch (SQLException ex)
        {
            // SQL errors are rethrown as a plain Exception carrying the message, SQL state and
            // vendor code.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // From here on, modified compares with the row just written.
        this.foundAddress = true;
        return this.addressID;
    }

    /**
     * Compares the panel with the stored row, or with a blank address when none was loaded.
     */
    public boolean modified()
    {
        // Baseline for a panel with nothing loaded: seven empty strings, matching blank fields and
        // the blank country.
        String[] stored = {"", "", "", "", "", "", ""};
        if (this.foundAddress)
        {
            try
            {
                String[] address = readAddress(this.addressID);
                if (address != null)
                {
                    stored = address;
                }
            }
            catch (Exception ex)
            {
                // A read error reports the panel as unmodified.
                return false;
            }
        }
        // Fields are trimmed like the stored values, so " Leeds " on screen equals "Leeds" in the
        // row; the country is compared as selected.
        String[] shown = {this.line1.getText().trim(), this.line2.getText().trim(), this.line3.getText().trim(), this.town.getText().trim(), this.county.getText().trim(), this.postcode.getText().trim(), (String)this.country.getSelectedItem()};
        for (int i = 0; i < shown.length; i++)
        {
            // One difference is enough: a row with Town "York" and the field showing "Yorke"
            // returns true at index 3.
            if (!stored[i].equals(shown[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads one address as seven trimmed strings, "" for a null column; null when there is no row.
     */
    private static String[] readAddress(long addressID) throws Exception
    {
        String[] address = null;
        try
        {
            PreparedStatement query = DatabaseManager.db.prepareStatement(" select Line1, Line2, Line3, Town, County, Postcode, Country from tblAddress where ID = ?");
            query.setLong(1, addressID);
            ResultSet resultSet = query.executeQuery();
            if (resultSet.next())
            {
                address = new String[7];
                for (int i = 0; i < 7; i++)
                {
                    address[i] = resultSet.getString(i + 1);
                    // Null columns become "", so modified can compare with equals and never meets
                    // null.
                    address[i] = (address[i] == null) ? "" : address[i].trim();
                }
            }
            resultSet.close();
            query.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        return address;
    }

    /**
     * A stored country that is not in the list is still shown, added at the end of the list.
     */
    private String getCountry(String countryName)
    {
        for (int i = 0; i < this.country.getItemCount(); i++)
        {
            // Case is ignored, so a stored "united kingdom" selects "United Kingdom", and the
            // list's spelling is returned.
            if (((String)this.country.getItemAt(i)).equalsIgnoreCase(countryName))
            {
                return (String)this.country.getItemAt(i);
            }
        }
        // The added entry stays in this combo for every later address shown in the panel.
        this.country.addItem(countryName);
        return countryName;
    }

    /**
     * The address shown, with each empty part as null.
     */
    public Address getAddress()
    {
        // Each part goes through part, so the Address never holds empty or padded strings.
        return new Address(part(this.line1.getText()), part(this.line2.getText()), part(this.line3.getText()), part(this.town.getText()), part(this.county.getText()), part(this.postcode.getText()), part((String)this.country.getSelectedItem()));
    }

    private static String part(String text)
    {
        // Text of only whitespace counts as empty: "  " gives null and " Leeds " gives "Leeds".
        if (text == null || text.trim().equals(""))
        {
            return null;
        }
        return text.trim();
    }

    public void setAddress(Address address)
    {
        this.line1.setText(address.getLine1());
        this.line2.setText(address.getLine2());
        this.line3.setText(address.getLine3());
        this.town.setText(address.getTown());
        this.county.setText(address.getCounty());
        this.postcode.setText(address.getPostcode());
        // A null country selects the blank entry; any other goes through getCountry, so it is
        // matched or added.
        this.country.setSelectedItem(address.getCountry() == null ? "" : getCountry(address.getCountry()));
    }

    /**
     * A panel that is not editable shows its fields greyed, as the other read-only fields are.
     */
    public void setEditable(boolean editable)
    {
        TextField[] fields = {this.line1, this.line2, this.line3, this.town, this.county, this.postcode};
        for (int i = 0; i < fields.length; i++)
        {
            fields[i].setEditable(editable);
            if (!editable)
            {
                fields[i].setBackground(Params.noEditColour);
            }
        }
        // The combo is already non-editable, so disabling it is what stops a different country
        // being chosen.
        this.country.setEnabled(editable);
    }

    public void addKeyListener(KeyListener l)
    {
        // The listener goes on every input field instead of the panel itself, because key events
        // reach the focused field, not this container.
        this.line1.addKeyListener(l);
        this.line2.addKeyListener(l);
        this.line3.addKeyListener(l);
        this.town.addKeyListener(l);
        this.county.addKeyListener(l);
        this.postcode.addKeyListener(l);
        this.country.addKeyListener(l);
    }
}
