/*
 * Wraps a LightDateTimeField, which holds the date-time, its formats and its SQL value, and shows
 * that field's text in this component. Each setter updates the inner field first and then copies
 * its text, so the shown text follows every change made through them. getDateTime and
 * getDBDateTime read the held value, not text the user typed.
 */
package com.welrira.textfields;

import java.util.Calendar;

/**
 * A text field that shows a date-time in one of the display formats of LightDateTimeField.
 */
public class DateTimeField extends javax.swing.JTextField
{
    private LightDateTimeField dateTime = new LightDateTimeField();

    public DateTimeField()
    {
        super();
    }

    public void setDisplayFormat( byte displayFormat, char dateDelimiter, char timeDelimiter )
    {
        // Database format 0 falls to the JDBC escape form, such as {ts '2026-12-12 14:30:00'}.
        setDisplayFormat( displayFormat, dateDelimiter, timeDelimiter, (byte) 0 );
    }

    public void setDisplayFormat( byte displayFormat, char dateDelimiter, char timeDelimiter, byte dbFormat )
    {
        this.dateTime.setDisplayFormat( displayFormat, dateDelimiter, timeDelimiter, dbFormat );
        // Redraws the held value in the new format; with no date-time the text becomes empty.
        setText( this.dateTime.getText() );
    }

    public void setDateTime( Calendar dateTime )
    {
        this.dateTime.setDateTime( dateTime );
        setText( this.dateTime.getText() );
    }

    public Calendar getDateTime()
    {
        return this.dateTime.getDateTime();
    }

    public String getDBDateTime()
    {
        return this.dateTime.getDBDateTime();
    }
}
