package com.welrira.textfields;

import javax.swing.JTextField;

/**
 * A whole number and its text. Tables and exports use it to format quantities and to check
 * quantities typed into table cells; a dialog may also show it as a plain text field.
 */
public class LightNumberField extends JTextField
{
    public LightNumberField()
    {
        super();
    }

    public LightNumberField( int columns )
    {
        super( columns );
    }

    public void setNumber( int number )
    {
        // Negative numbers are shown with a leading minus, for example "-5".
        setText( "" + number );
    }

    /**
     * Empty text clears the field; text that is not a whole number throws.
     */
    public void setNumber( String number ) throws Exception
    {
        if( number == null || number.trim().equals( "" ) )
        {
            setText( "" );
            return;
        }
        try
        {
            // A leading sign is accepted; numbers beyond int range throw and are reported as
            // invalid.
            setNumber( Integer.parseInt( number.trim() ) );
        }
        catch( NumberFormatException e )
        {
            throw new Exception( "Invalid number: " + number );
        }
    }

    /**
     * The number shown; empty text or text that is not a whole number gives 0.
     */
    public int getNumber()
    {
        try
        {
            // Text beyond int range also gives 0.
            return Integer.parseInt( getText().trim() );
        }
        catch( NumberFormatException e )
        {
            return 0;
        }
    }
}
