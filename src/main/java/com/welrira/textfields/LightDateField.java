package com.welrira.textfields;

import com.welrira.p2p.Params;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date and its text, without a component. The display format is a number 0 to 11 (the order
 * of the Parameters screen's list) drawn with the chosen date delimiter in place of '-'; the
 * database format says how getDBDate writes the date into SQL (0 JDBC escape, 1 MS Access,
 * 3 SQL Server, 4 MySQL, 5 Derby, 6 PostgreSQL). With no date the text is "" and the SQL "null".
 * Format 5 (yyyy-MM-dd) is the one that database exports use.
 */
public class LightDateField
{
    /**
     * Indexed by display format, so all twelve patterns must stay in this order. '-' marks where
     * the date delimiter goes.
     */
    static final String[] DATE_PATTERNS = {
        "dd-MM-yy", "dd-MM-yyyy", "dd-MMM-yy", "dd-MMM-yyyy", "MM-dd-yyyy", "yyyy-MM-dd",
        "MM-dd-yy", "MMM-dd-yyyy", "yyyy-MMM-dd", "d MMM yyyy", "EEE dd-MMM-yyyy", "d MMMM yyyy" };
    static final String[] MONTHS = {
        "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };

    private Calendar date = null;
    private byte displayFormat = 3;
    private char dateDelimiter = '-';
    private byte dbFormat = 0;

    public void setDisplayFormat( byte displayFormat )
    {
        this.displayFormat = displayFormat;
    }

    public void setDisplayFormat( byte displayFormat, char dateDelimiter, byte dbFormat )
    {
        this.displayFormat = displayFormat;
        this.dateDelimiter = dateDelimiter;
        this.dbFormat = dbFormat;
    }

    public void setDate( Calendar date )
    {
        // A copy is kept, so later changes to the caller's calendar do not reach the field.
        this.date = date == null ? null : (Calendar) date.clone();
    }

    public void setDate( Date date )
    {
        if( date == null )
        {
            this.date = null;
            return;
        }
        this.date = Calendar.getInstance();
        this.date.setTime( date );
    }

    /**
     * Reads a date as LightDateField.parse does; empty text clears the date.
     */
    public void setDate( String date ) throws Exception
    {
        setDate( date == null || date.trim().equals( "" ) ? null : parse( date, this.displayFormat, this.dateDelimiter ) );
    }

    public Calendar getDate()
    {
        return this.date;
    }

    public String getText()
    {
        return this.date == null ? "" : format( this.date, this.displayFormat, this.dateDelimiter );
    }

    /**
     * The date as an SQL value for inserts and updates.
     */
    public String getDBDate()
    {
        return this.date == null ? "null" : sqlDate( this.date, this.dbFormat );
    }

    /**
     * The date as an SQL value for comparisons in a where clause.
     */
    public String getDBQueryDate()
    {
        return getDBDate();
    }

    static String datePattern( byte displayFormat, char dateDelimiter )
    {
        // For example, format 1 with '/' gives "dd/MM/yyyy". Formats 9 and 11 have no '-' and
        // ignore the delimiter.
        return DATE_PATTERNS[displayFormat].replace( '-', dateDelimiter );
    }

    static String format( Calendar date, byte displayFormat, char dateDelimiter )
    {
        return new SimpleDateFormat( datePattern( displayFormat, dateDelimiter ) ).format( date.getTime() );
    }

    static String sqlDate( Calendar date, byte dbFormat )
    {
        // Every database format but MS Access takes the date as yyyy-MM-dd.
        String value = new SimpleDateFormat( "yyyy-MM-dd" ).format( date.getTime() );
        switch( dbFormat )
        {
            case 1:
                // MS Access date literals are month first, between '#' signs.
                return "#" + new SimpleDateFormat( "MM/dd/yyyy" ).format( date.getTime() ) + "#";
            case 3:
            case 4:
                return "'" + value + "'";
            case 5:
                return "DATE('" + value + "')";
            case 6:
                return "DATE '" + value + "'";
            default:
                return "{d '" + value + "'}";
        }
    }

    /**
     * Reads a typed date. Text in the display format, or in the program's date format
     * (Params.dateFormat), is read as shown; otherwise the text is
     * split into day, month and year in the order of Params.dateInputFormat (0 day-month-year,
     * 1 month-day-year), or year-month-day when it starts with a four-digit year. Any characters
     * but letters and digits separate the parts, a month may be a name, six or eight digits
     * without delimiters are read as ddmmyy(yy) or mmddyy(yy), and a two-digit year is in the
     * 2000s. Throws when the text is not a real date.
     */
    static Calendar parse( String text, byte displayFormat, char dateDelimiter ) throws Exception
    {
        // The exact shown form is tried first, then the program's date format, and only then the
        // looser split reading.
        Calendar shown = parseAs( text, datePattern( displayFormat, dateDelimiter ) );
        if( shown == null )
        {
            shown = parseAs( text, datePattern( Params.dateFormat, Params.dateDelimiter ) );
        }
        if( shown != null )
        {
            return shown;
        }

        // Any run of characters other than letters and digits separates the parts, so
        // "12/12/2026", "12.12.2026" and "12 Dec 2026" each give three parts.
        String[] parts = text.trim().split( "[^0-9A-Za-z]+" );
        if( parts.length == 1 && parts[0].matches( "[0-9]{6}|[0-9]{8}" ) )
        {
            // "311226" gives "31", "12", "26", and "31122026" gives "31", "12", "2026".
            parts = new String[] { parts[0].substring( 0, 2 ), parts[0].substring( 2, 4 ), parts[0].substring( 4 ) };
        }
        // A leading day name such as "Sat" is skipped
        if( parts.length == 4 && parts[0].matches( "[A-Za-z]+" ) )
        {
            parts = new String[] { parts[1], parts[2], parts[3] };
        }
        if( parts.length != 3 )
        {
            throw new Exception( "Invalid date: " + text );
        }

        int day, month, year;
        try
        {
            // A four-digit first part is always a year, read year-month-day whatever
            // Params.dateInputFormat says.
            if( parts[0].matches( "[0-9]{4}" ) )
            {
                year = Integer.parseInt( parts[0] );
                month = month( parts[1] );
                day = Integer.parseInt( parts[2] );
            }
            else if( parts[0].matches( "[A-Za-z]+" ) )
            {
                month = month( parts[0] );
                day = Integer.parseInt( parts[1] );
                year = Integer.parseInt( parts[2] );
            }
            else if( parts[1].matches( "[A-Za-z]+" ) || Params.dateInputFormat == 0 )
            {
                // Reached when the middle part is a month name or day-month-year input is set.
                day = Integer.parseInt( parts[0] );
                month = month( parts[1] );
                year = Integer.parseInt( parts[2] );
            }
            else
            {
                month = month( parts[0] );
                day = Integer.parseInt( parts[1] );
                year = Integer.parseInt( parts[2] );
            }
        }
        catch( NumberFormatException e )
        {
            throw new Exception( "Invalid date: " + text );
        }
        // Only a year written with one or two digits moves into the 2000s, so "26" gives 2026
        // while "0026" stays year 26.
        if( year < 100 && parts[parts[0].matches( "[0-9]{4}" ) ? 0 : 2].length() <= 2 )
        {
            year += 2000;
        }

        Calendar calendar = Calendar.getInstance();
        // Clearing zeroes the time fields, so the date is at midnight with no leftover
        // milliseconds.
        calendar.clear();
        // With leniency off, a field out of range such as 31 February or month 13 throws when the
        // time is computed below, instead of rolling over.
        calendar.setLenient( false );
        calendar.set( year, month - 1, day );
        try
        {
            calendar.getTimeInMillis();
        }
        catch( IllegalArgumentException e )
        {
            throw new Exception( "Invalid date: " + text );
        }
        // Returned lenient, so callers may later set fields that roll over.
        calendar.setLenient( true );
        return calendar;
    }

    /**
     * The text read strictly in the given pattern, or null when it is not in that pattern.
     */
    static Calendar parseAs( String text, String pattern )
    {
        SimpleDateFormat format = new SimpleDateFormat( pattern );
        format.setLenient( false );
        try
        {
            Date date = format.parse( text.trim() );
            // The round trip rejects text that only partly fits the pattern. SimpleDateFormat
            // ignores trailing text and accepts short numbers, so "1-2-26" against "dd-MM-yyyy"
            // would otherwise give year 26. Case is ignored, so "dec" matches "Dec".
            if( format.format( date ).equalsIgnoreCase( text.trim() ) )
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime( date );
                return calendar;
            }
        }
        catch( Exception e )
        {
        }
        return null;
    }

    private static int month( String part ) throws NumberFormatException
    {
        // A name of three or more letters is matched on its first three, so "December" and "dec"
        // both give 12.
        if( part.matches( "[A-Za-z]{3,}" ) )
        {
            String name = part.substring( 0, 3 ).toLowerCase();
            for( int i = 0; i < MONTHS.length; i++ )
            {
                if( MONTHS[i].equals( name ) )
                {
                    return i + 1;
                }
            }
        }
        // Anything else must be a number. Two letters or an unknown name throw
        // NumberFormatException, which parse reports as an invalid date.
        return Integer.parseInt( part );
    }
}
