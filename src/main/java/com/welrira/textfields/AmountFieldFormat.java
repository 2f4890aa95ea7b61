package com.welrira.textfields;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * How an amount is shown: a DecimalFormat pattern (always written with ',' and '.'), the
 * decimal and grouping separators to show in their place, the minus sign and whether it is
 * shown, the currency symbol and whether it is shown, and whether negatives are shown in red.
 */
public class AmountFieldFormat
{
    private String formatPattern;
    private char decimalSeparator;
    private char groupingSeparator;
    private char minusSign;
    private boolean showMinusSign;
    private String currencySymbol;
    private boolean showCurrencySymbol;
    private boolean showNegativeInRed;

    public AmountFieldFormat( String formatPattern, char decimalSeparator, char groupingSeparator, char minusSign,
                              boolean showMinusSign, String currencySymbol, boolean showCurrencySymbol,
                              boolean showNegativeInRed )
    {
        this.formatPattern = formatPattern;
        this.decimalSeparator = decimalSeparator;
        this.groupingSeparator = groupingSeparator;
        this.minusSign = minusSign;
        this.showMinusSign = showMinusSign;
        this.currencySymbol = currencySymbol;
        this.showCurrencySymbol = showCurrencySymbol;
        this.showNegativeInRed = showNegativeInRed;
    }

    /**
     * Formats an amount, e.g. -1234.5 as "-1,234.50", or "\u00a31.234,50" with the pound sign
     * shown, ',' as decimal and '.' as grouping separator and no minus sign.
     */
    public String format( double amount )
    {
        // Apart from the two separators set here, the symbols are those of the default locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator( this.decimalSeparator );
        symbols.setGroupingSeparator( this.groupingSeparator );
        DecimalFormat decimalFormat = new DecimalFormat( this.formatPattern, symbols );
        // The absolute value is formatted so the sign can be the configured minusSign, put in
        // front of the currency symbol, e.g. "-£1,234.50".
        String text = decimalFormat.format( Math.abs( amount ) );
        if( this.showCurrencySymbol )
        {
            text = this.currencySymbol + text;
        }
        // The sign is shown only when the amount is still negative after rounding to the pattern
        if( amount < 0 && this.showMinusSign && !decimalFormat.format( -amount ).equals( decimalFormat.format( 0 ) ) )
        {
            // E.g. -0.004 with pattern "0.00" formats as "0.00", so no sign is added.
            text = this.minusSign + text;
        }
        return text;
    }

    /**
     * Reads an amount typed or shown in this format: the currency symbol, grouping separators
     * and spaces are dropped, the decimal separator is read as the decimal point and a leading
     * minus sign (or '-') makes it negative. Empty text is 0.
     */
    public double parse( String text ) throws Exception
    {
        // A null text is read as empty.
        String value = text == null ? "" : text.trim();
        if( this.currencySymbol != null && !this.currencySymbol.equals( "" ) )
        {
            // The symbol is removed wherever it appears, so "£-5" is read as -5.
            value = value.replace( this.currencySymbol, "" );
        }
        boolean negative = false;
        // Only a leading sign counts. A trailing minus reaches parseDouble and the text is
        // rejected.
        if( value.length() > 0 && ( value.charAt( 0 ) == this.minusSign || value.charAt( 0 ) == '-' ) )
        {
            negative = true;
            value = value.substring( 1 );
        }
        StringBuffer number = new StringBuffer();
        // E.g. with ',' as decimal and '.' as grouping separator, "1.234,50" becomes "1234.50".
        // Any other character is passed on for parseDouble to accept or reject.
        for( int i = 0; i < value.length(); i++ )
        {
            char c = value.charAt( i );
            // This is checked before the grouping separator, so if both are the same character it
            // is read as the decimal point.
            if( c == this.decimalSeparator )
            {
                number.append( '.' );
            }
            else if( c != this.groupingSeparator && c != ' ' )
            {
                number.append( c );
            }
        }
        // Text holding only a sign, symbol, separators or spaces, e.g. "-", gives 0.
        if( number.length() == 0 )
        {
            return 0;
        }
        try
        {
            double amount = Double.parseDouble( number.toString() );
            return negative ? -amount : amount;
        }
        catch( NumberFormatException e )
        {
            // The message quotes the text as given, not the cleaned number.
            throw new Exception( "Invalid amount: " + text );
        }
    }

    public void setFormatPattern( String formatPattern )
    {
        this.formatPattern = formatPattern;
    }

    public char getDecimalSeparator()
    {
        return this.decimalSeparator;
    }

    public void setDecimalSeparator( char decimalSeparator )
    {
        this.decimalSeparator = decimalSeparator;
    }

    public char getGroupingSeparator()
    {
        return this.groupingSeparator;
    }

    public void setGroupingSeparator( char groupingSeparator )
    {
        this.groupingSeparator = groupingSeparator;
    }

    public void setShowMinusSign( boolean showMinusSign )
    {
        this.showMinusSign = showMinusSign;
    }

    public String getCurrencySymbol()
    {
        return this.currencySymbol;
    }

    public void setCurrencySymbol( String currencySymbol )
    {
        this.currencySymbol = currencySymbol;
    }

    public void setShowCurrencySymbol( boolean showCurrencySymbol )
    {
        this.showCurrencySymbol = showCurrencySymbol;
    }

    public boolean getShowNegativeInRed()
    {
        return this.showNegativeInRed;
    }

    public void setShowNegativeInRed( boolean showNegativeInRed )
    {
        this.showNegativeInRed = showNegativeInRed;
    }
}
