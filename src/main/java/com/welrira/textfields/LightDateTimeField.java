package com.welrira.textfields;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A date-time and its text, without a component. Display format n (0 to 23) is date format n / 2
 * of LightDateField followed by the time as HH:mm (n even) or HH:mm:ss (n odd), with the chosen
 * date and time delimiters; format 11 (yyyy-MM-dd HH:mm:ss) is the one that database exports use.
 * The database format is that of LightDateField. With no date-time the text is "" and the SQL
 * "null".
 */
public class LightDateTimeField
{
    /** A date, white space, then hours and minutes with optional seconds; the date part is as short as it can be. */
    private static final Pattern TIME = Pattern.compile( "(.*?\\S)\\s+(\\d{1,2})[:. ](\\d{2})(?:[:. ](\\d{2}))?" );

    private Calendar dateTime = null;
    private byte displayFormat = 3;
    private char dateDelimiter = '-';
    private char timeDelimiter = ':';
    private byte dbFormat = 0;

    public void setDisplayFormat( byte displayFormat )
    {
        this.displayFormat = displayFormat;
    }

    public void setDisplayFormat( byte displayFormat, char dateDelimiter, char timeDelimiter, byte dbFormat )
    {
        this.displayFormat = displayFormat;
        this.dateDelimiter = dateDelimiter;
        this.timeDelimiter = timeDelimiter;
        this.dbFormat = dbFormat;
    }

    public void setDateTime( Calendar dateTime )
    {
        // A copy is kept, so later changes to the caller's calendar do not reach the field.
        this.dateTime = dateTime == null ? null : (Calendar) dateTime.clone();
    }

    public void setDateTime( Date dateTime )
    {
        if( dateTime == null )
        {
            this.dateTime = null;
            return;
        }
        this.dateTime = Calendar.getInstance();
        this.dateTime.setTime( dateTime );
    }

    /**
     * Reads a date-time: text in the display format, or a date (as LightDateField.parse reads
     * it) followed by a space and the time as hours, minutes and optional seconds, such as
     * "12-Dec-2026 14:30:00". Empty text clears the date-time; other text throws.
     */
    public void setDateTime( String dateTime ) throws Exception
    {
        if( dateTime == null || dateTime.trim().equals( "" ) )
        {
            this.dateTime = null;
            return;
        }
        // The exact display form is tried first; for example, format 11 reads "2026-12-12
        // 14:30:00".
        Calendar value = LightDateField.parseAs( dateTime, pattern( this.displayFormat, this.dateDelimiter, this.timeDelimiter ) );
        if( value == null )
        {
            // Trimmed so that leading or trailing spaces do not stop the pattern from matching.
            Matcher matcher = TIME.matcher( dateTime.trim() );
            if( !matcher.matches() )
            {
                throw new Exception( "Invalid date and time: " + dateTime );
            }
            // The date part is read in the date format that goes with this display format, so
            // display format 7 uses date format 3.
            value = LightDateField.parse( matcher.group( 1 ), (byte) ( this.displayFormat / 2 ), this.dateDelimiter );
            int hour = Integer.parseInt( matcher.group( 2 ) );
            int minute = Integer.parseInt( matcher.group( 3 ) );
            int second = matcher.group( 4 ) == null ? 0 : Integer.parseInt( matcher.group( 4 ) );
            // The pattern admits only digits, so only the upper limits need checking.
            if( hour > 23 || minute > 59 || second > 59 )
            {
                throw new Exception( "Invalid date and time: " + dateTime );
            }
            value.set( Calendar.HOUR_OF_DAY, hour );
            value.set( Calendar.MINUTE, minute );
            value.set( Calendar.SECOND, second );
            // Seconds and milliseconds are set as well, so "14:30" gives exactly 14:30:00.000.
            value.set( Calendar.MILLISECOND, 0 );
        }
        this.dateTime = value;
    }

    /**
     * The date-time held; changing the calendar returned changes the field.
     */
    public Calendar getDateTime()
    {
        return this.dateTime;
    }

    public String getText()
    {
        return this.dateTime == null ? "" : format( this.dateTime, this.displayFormat, this.dateDelimiter, this.timeDelimiter );
    }

    /**
     * The date-time as an SQL value.
     */
    public String getDBDateTime()
    {
        if( this.dateTime == null )
        {
            return "null";
        }
        String value = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( this.dateTime.getTime() );
        switch( this.dbFormat )
        {
            case 1:
                // MS Access literals are month first, between '#' signs.
                return "#" + new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" ).format( this.dateTime.getTime() ) + "#";
            case 3:
            case 4:
                return "'" + value + "'";
            case 5:
                return "TIMESTAMP('" + value + "')";
            case 6:
                return "TIMESTAMP '" + value + "'";
            default:
                return "{ts '" + value + "'}";
        }
    }

    static String pattern( byte displayFormat, char dateDelimiter, char timeDelimiter )
    {
        // Even formats end with minutes and odd ones with seconds; pattern(11, '-', '.') gives
        // "yyyy-MM-dd HH.mm.ss".
        String time = displayFormat % 2 == 0 ? "HH:mm" : "HH:mm:ss";
        return LightDateField.datePattern( (byte) ( displayFormat / 2 ), dateDelimiter ) + " " + time.replace( ':', timeDelimiter );
    }

    static String format( Calendar dateTime, byte displayFormat, char dateDelimiter, char timeDelimiter )
    {
        return new SimpleDateFormat( pattern( displayFormat, dateDelimiter, timeDelimiter ) ).format( dateTime.getTime() );
    }
}
