package com.welrira.textfields;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Calendar;

/**
 * A text field for a date. What the user types is read as LightDateField.parse says and shown
 * in the display format when the field loses the focus (text that is not a date is left for the
 * screen's own check through setDate(String)).
 */
public class DateField extends javax.swing.JTextField
{
    private LightDateField date = new LightDateField();
    /**
     * These defaults are used both to show and to parse dates until setDisplayFormat is called.
     */
    private byte displayFormat = 3;
    private char dateDelimiter = '-';
    private byte dbFormat = 0;

    public DateField()
    {
        this( 0 );
    }

    public DateField( int columns )
    {
        super( columns );
        addFocusListener( new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                try
                {
                    // Text that is not a date is left as typed, and no error is shown here.
                    setDate( getText() );
                }
                catch( Exception ex )
                {
                }
            }
        } );
    }

    public void setDisplayFormat( byte displayFormat, char dateDelimiter )
    {
        // The two-argument form always uses dbFormat 0.
        setDisplayFormat( displayFormat, dateDelimiter, (byte) 0 );
    }

    public void setDisplayFormat( byte displayFormat, char dateDelimiter, byte dbFormat )
    {
        this.displayFormat = displayFormat;
        this.dateDelimiter = dateDelimiter;
        this.dbFormat = dbFormat;
        this.date.setDisplayFormat( displayFormat, dateDelimiter, dbFormat );
        // The current date is shown again in the new format.
        setText( this.date.getText() );
    }

    public void setDate( Calendar date )
    {
        this.date.setDate( date );
        setText( this.date.getText() );
    }

    /**
     * Reads the text as a date and shows it in the display format; empty text clears the date.
     * Throws, leaving the field as it is, when the text is not a date.
     */
    public void setDate( String date ) throws Exception
    {
        if( date == null || date.trim().equals( "" ) )
        {
            setDate( (Calendar) null );
            return;
        }
        setDate( LightDateField.parse( date, this.displayFormat, this.dateDelimiter ) );
    }

    /**
     * The date of the text shown as an SQL value for a where clause; "null" when the field is
     * empty or its text is not a date.
     */
    public String getDBQueryDate()
    {
        // Unchanged text uses the stored date. Otherwise the typed text is parsed into a separate
        // LightDateField, so the field's own date is not changed.
        if( getText().trim().equals( this.date.getText() ) )
        {
            return this.date.getDBQueryDate();
        }
        LightDateField typed = new LightDateField();
        typed.setDisplayFormat( this.displayFormat, this.dateDelimiter, this.dbFormat );
        // When parsing fails, typed is left as newly made and gives its own value.
        try
        {
            typed.setDate( LightDateField.parse( getText(), this.displayFormat, this.dateDelimiter ) );
        }
        catch( Exception e )
        {
        }
        return typed.getDBQueryDate();
    }
}
