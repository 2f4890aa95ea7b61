package com.welrira.textfields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welrira.p2p.Params;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;

/**
 * The date and amount rules that screens, exports and SQL building rest on.
 */
public class FieldFormatTest
{
    private Calendar date(int year, int month, int day, int hour, int minute, int second)
    {
        // Calendar counts months from zero; month - 1 lets the tests write 3 for March.
        return new GregorianCalendar(year, month - 1, day, hour, minute, second);
    }

    @After
    public void resetInputFormat()
    {
        // dateInputFormat is a shared static, so it is reset to 0 for the tests that follow.
        Params.dateInputFormat = 0;
    }

    @Test
    public void databaseExportFormatsAndSqlValues()
    {
        // ExportDatabase writes dates in format 5 and date-times in format 11
        LightDateField exportDate = new LightDateField();
        exportDate.setDisplayFormat((byte) 5);
        exportDate.setDate(new java.sql.Date(date(2026, 3, 4, 0, 0, 0).getTimeInMillis()));
        assertEquals("2026-03-04", exportDate.getText());
        LightDateTimeField exportTime = new LightDateTimeField();
        exportTime.setDisplayFormat((byte) 11);
        exportTime.setDateTime(new java.sql.Timestamp(date(2026, 3, 4, 14, 5, 9).getTimeInMillis()));
        assertEquals("2026-03-04 14:05:09", exportTime.getText());

        // PostgreSQL (database format 6) takes typed literals; no value is SQL null and no text
        LightDateField eventDate = new LightDateField();
        // Display format 3 with '/' gives 04/Mar/2026; database format 6 gives the DATE literal.
        eventDate.setDisplayFormat((byte) 3, '/', (byte) 6);
        eventDate.setDate(date(2026, 3, 4, 0, 0, 0));
        assertEquals("04/Mar/2026", eventDate.getText());
        assertEquals("DATE '2026-03-04'", eventDate.getDBDate());
        // The seconds are hidden in the text (14.05) but kept in the database value (14:05:09).
        exportTime.setDisplayFormat((byte) 2, '-', '.', (byte) 6);
        assertEquals("04-03-2026 14.05", exportTime.getText());
        assertEquals("TIMESTAMP '2026-03-04 14:05:09'", exportTime.getDBDateTime());
        eventDate.setDate((java.util.Date) null);
        assertEquals("", eventDate.getText());
        // With no date the text is empty, while the query value is the word null, left unquoted.
        assertEquals("null", eventDate.getDBQueryDate());
    }

    @Test
    public void typedDatesFollowTheDateInputFormat() throws Exception
    {
        DateField field = new DateField(8);
        field.setDisplayFormat((byte) 1, '-', (byte) 6);

        // Input format 0 reads the day first, so 3/4/26 is 3 April 2026. The two-digit year 26
        // becomes 2026.
        field.setDate("3/4/26");
        assertEquals("03-04-2026", field.getText());
        assertEquals("DATE '2026-04-03'", field.getDBQueryDate());

        // Input format 1 reads the month first, so the same text is 4 March.
        Params.dateInputFormat = 1;
        field.setDate("3/4/26");
        assertEquals("DATE '2026-03-04'", field.getDBQueryDate());

        // A four-digit year first, a month name, and the field's own text all read the same way
        field.setDate("2026.12.25");
        assertEquals("25-12-2026", field.getText());
        field.setDate("25 Dec 2026");
        field.setDate(field.getText());
        // Even with input format 1, the field's own text "25-12-2026" reads back as 25 December.
        assertEquals("DATE '2026-12-25'", field.getDBQueryDate());
        // a four-letter month name first is not a year
        field.setDate("June 5 2026");
        assertEquals("DATE '2026-06-05'", field.getDBQueryDate());

        // Text typed but not yet read is what the where clause uses
        field.setText("1-2-2027");
        // Under input format 1, "1-2-2027" is 2 January 2027.
        assertEquals("DATE '2027-01-02'", field.getDBQueryDate());

        // For example, 31/2/2026 names a day that February does not have. Each of these must
        // throw.
        for (String bad : new String[] {"31/2/2026", "12/13", "next week"})
        {
            try
            {
                field.setDate(bad);
                fail(bad + " is not a date");
            }
            catch (Exception e)
            {
            }
        }
        // The failed reads leave the text as it was last set.
        assertEquals("1-2-2027", field.getText());
    }

    @Test
    public void eventTimesAreReadFromTheEventDateAndTheChosenTime() throws Exception
    {
        // As EventSupplier builds them: the event date's text, a space and "HH:MM:00"
        LightDateField eventDate = new LightDateField();
        eventDate.setDisplayFormat((byte) 3, '-', (byte) 6);
        eventDate.setDate(date(2026, 6, 20, 0, 0, 0));
        LightDateTimeField start = new LightDateTimeField();
        start.setDisplayFormat((byte) 0, '-', ':', (byte) 6);
        // The event date's text is 20-Jun-2026. Display format 0 shows a two-digit year, giving
        // 20-06-26.
        start.setDateTime(eventDate.getText() + " 19:30:00");
        assertEquals("20-06-26 19:30", start.getText());

        // As ExportEventSummaryToOutlook does: its own text back, then an hour added in place
        LightDateTimeField end = new LightDateTimeField();
        end.setDisplayFormat((byte) 0, '-', ':', (byte) 6);
        end.setDateTime(start.getText());
        // getDateTime hands back the field's own Calendar. Adding to it moves the stored value, so
        // 19:30 becomes 20:30 without a new setDateTime.
        end.getDateTime().add(Calendar.HOUR, 1);
        assertEquals("TIMESTAMP '2026-06-20 20:30:00'", end.getDBDateTime());

        try
        {
            // Hour 25 is refused with an exception.
            start.setDateTime(eventDate.getText() + " 25:00:00");
            fail("25:00 is not a time");
        }
        catch (Exception e)
        {
        }
    }

    @Test
    public void amountsShowAndReadInTheParameterFormat() throws Exception
    {
        // As Params.readParameterDetails sets it up: ',' decimals, '.' grouping, pound sign,
        // negatives in red without a minus sign
        AmountFieldFormat format = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
        format.setDecimalSeparator(',');
        format.setGroupingSeparator('.');
        format.setCurrencySymbol("\u00a3");
        format.setShowCurrencySymbol(true);

        LightAmountField amount = new LightAmountField();
        amount.setAmountFormat(format);
        amount.setAmount(-1234.5);
        // While the minus sign is shown, it comes before the currency symbol.
        assertEquals("-\u00a31.234,50", amount.getText());
        format.setShowNegativeInRed(true);
        format.setShowMinusSign(false);
        amount.setAmount(-1234.5);
        // With the minus sign off, the text carries no sign; only the red colour marks the amount
        // as negative.
        assertEquals("\u00a31.234,50", amount.getText());

        amount.setAmount("\u00a32.345,678");
        // The amount keeps full precision (2345.678), while the text rounds to two decimals
        // (2.345,68).
        assertEquals(2345.678, amount.getAmount(), 1e-9);
        assertEquals("\u00a32.345,68", amount.getText());
        amount.setAmount("");
        assertEquals("", amount.getText());
        // Empty text reads as zero, and the text stays empty.
        assertEquals(0, amount.getAmount(), 0);
        try
        {
            amount.setAmount("12x");
            fail("12x is not an amount");
        }
        catch (Exception e)
        {
        }

        // A screen's amount field reads what was typed into it
        AmountField field = new AmountField(6);
        field.setAmountFormat(format);
        // The decimal separator is ',', so "-7,25" is -7.25.
        field.setText("-7,25");
        assertEquals(-7.25, field.getAmount(), 1e-9);
        field.setAmount(-7.25);
        // A negative amount turns the field's foreground red.
        assertEquals(java.awt.Color.red, field.getForeground());

        LightNumberField quantity = new LightNumberField();
        // Surrounding spaces are trimmed, so " 40 " becomes "40".
        quantity.setNumber(" 40 ");
        assertEquals("40", quantity.getText());
        try
        {
            quantity.setNumber("4.5");
            fail("4.5 is not a whole number");
        }
        catch (Exception e)
        {
        }
    }
}
