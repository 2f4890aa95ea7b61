/*
 * Checks StringManager's text helpers: SQL quoting, replacing every occurrence, left padding, and
 * escaping for XML, the last by parsing the escaped value back out of an attribute.
 */
package com.welrira.utils;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class StringManagerTest
{
    @Test
    public void sqlStringFormatDoublesEveryQuoteAndKeepsBackslashes()
    {
        // Each single quote is doubled, while backslashes pass through unchanged.
        assertEquals("O''Neil''s C:\\Docs", StringManager.SQLStringFormat("O'Neil's C:\\Docs"));
    }

    @Test
    public void replaceStringReplacesEveryOccurrenceWithoutSearchingTheReplacement()
    {
        // The replacement contains the searched text; the expected result shows the search goes on
        // after each inserted replacement.
        assertEquals("a @Today! b @Today!", StringManager.replaceString("a @Today b @Today", "@Today", "@Today!"));
    }

    @Test
    public void padStringLeftGivesTwoDigitTimes()
    {
        assertEquals("07:05", StringManager.padStringLeft("7", 2, '0') + ":" + StringManager.padStringLeft("5", 2, '0'));
        // A string already longer than the width is returned unchanged.
        assertEquals("123", StringManager.padStringLeft("123", 2, '0'));
    }

    @Test
    public void xmlStringFormatSurvivesAnAttributeValue() throws Exception
    {
        String value = "Tom & Jerry's <\"best\"> party";
        String xml = "<fld val=\"" + StringManager.XMLStringFormat(value) + "\"></fld>";
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        assertEquals(value, document.getDocumentElement().getAttribute("val"));
    }
}
