package com.welrira.textfields;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * A right-aligned text field for an amount in an AmountFieldFormat. The typed text is read as an
 * amount and shown in the format again when the field loses the focus; a negative amount is
 * shown in red when the format says so.
 */
public class AmountField extends JTextField
{
    private LightAmountField value = new LightAmountField();
    /**
     * Two decimals with grouping, minus sign shown, no currency symbol and no red. setAmountFormat
     * replaces it.
     */
    private AmountFieldFormat amountFormat = new AmountFieldFormat( "###,##0.00", '.', ',', '-', true, "", false, false );
    private Color foreground;

    public AmountField()
    {
        this( 0 );
    }

    public AmountField( int columns )
    {
        super( columns );
        // The colour at construction, restored when a red negative amount is replaced.
        this.foreground = getForeground();
        setHorizontalAlignment( JTextField.RIGHT );
        addFocusListener( new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                try
                {
                    // Text that is not an amount is left as typed, and getAmount then reads it as
                    // 0.
                    setAmount( getText() );
                }
                catch( Exception ex )
                {
                }
            }
        } );
    }

    public void setAmountFormat( AmountFieldFormat amountFormat )
    {
        // Both formats are set, so the text shown and the amount read back use the same format.
        this.value.setAmountFormat( amountFormat );
        this.amountFormat = amountFormat;
    }

    public void setAmount( double amount )
    {
        this.value.setAmount( amount );
        show( this.value );
    }

    public void setAmount( float amount )
    {
        setAmount( (double) amount );
    }

    /**
     * Empty text clears the field; text that is not an amount throws and leaves the field as is.
     */
    public void setAmount( String amount ) throws Exception
    {
        this.value.setAmount( amount );
        show( this.value );
    }

    /**
     * The amount of the text shown, so that what the user typed counts; text that is not an
     * amount gives 0.
     */
    public double getAmount()
    {
        try
        {
            return this.amountFormat.parse( getText() );
        }
        catch( Exception e )
        {
            return 0;
        }
    }

    private void show( LightAmountField amount )
    {
        setText( amount.getText() );
        if( amount.getAmount() < 0 && this.amountFormat.getShowNegativeInRed() )
        {
            setForeground( Color.red );
        }
        else
        {
            setForeground( this.foreground );
        }
    }
}
