package com.welrira.textfields;

/**
 * An amount and its text in an AmountFieldFormat, without a component: tables, totals and
 * exports use it to format amounts and to check amounts typed into table cells.
 */
public class LightAmountField
{
    private AmountFieldFormat amountFormat = new AmountFieldFormat( "###,##0.00", '.', ',', '-', true, "", false, false );
    private double amount = 0;
    /**
     * Empty text means no amount has been entered, and it stays empty when the format changes.
     */
    private String text = "";

    public void setAmountFormat( AmountFieldFormat amountFormat )
    {
        this.amountFormat = amountFormat;
        if( !this.text.equals( "" ) )
        {
            this.text = amountFormat.format( this.amount );
        }
    }

    public void setAmount( double amount )
    {
        this.amount = amount;
        this.text = this.amountFormat.format( amount );
    }

    public void setAmount( float amount )
    {
        // The float is widened as it is, so 0.1f becomes 0.10000000149011612 before formatting.
        setAmount( (double) amount );
    }

    /**
     * Reads typed or formatted text; empty text clears the amount to 0 with empty text.
     */
    public void setAmount( String amount ) throws Exception
    {
        if( amount == null || amount.trim().equals( "" ) )
        {
            this.amount = 0;
            this.text = "";
            return;
        }
        // Text the format cannot read throws; text it reads is stored and shown in the current
        // format.
        setAmount( this.amountFormat.parse( amount ) );
    }

    public double getAmount()
    {
        return this.amount;
    }

    public String getText()
    {
        return this.text;
    }
}
