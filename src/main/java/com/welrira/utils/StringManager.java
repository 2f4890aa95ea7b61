package com.welrira.utils;

/**
 * String helpers used to build SQL, XML and display text.
 */
public class StringManager
{
    /**
     * Doubles each single quote, so the text can be placed between quotes in an SQL statement.
     * For example "O'Neil" becomes "O''Neil".
     */
    public static String SQLStringFormat(String s)
    {
        return replaceString(s, "'", "''");
    }

    /**
     * Escapes the characters that XML gives a meaning to, so the text can be placed in an
     * attribute value. For example "a<b & \"c\"" becomes "a&lt;b &amp; &quot;c&quot;".
     */
    public static String XMLStringFormat(String s)
    {
        StringBuffer hold = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Each character is looked at once, so the & of an inserted entity is never escaped
            // again.
            if (c == '&') hold.append("&amp;");
            else if (c == '<') hold.append("&lt;");
            else if (c == '>') hold.append("&gt;");
            else if (c == '"') hold.append("&quot;");
            else if (c == '\'') hold.append("&apos;");
            else hold.append(c);
        }
        return hold.toString();
    }

    /**
     * Turns each backslash of a file path into a forward slash, which every platform's File
     * accepts and which no database reads as an escape. For example "C:\a\b.doc" becomes "C:/a/b.doc".
     */
    public static String slashStringFormat(String s)
    {
        return s.replace('\\', '/');
    }

    /**
     * Replaces every occurrence of oldString in s with newString, from left to right; the
     * replacement text is not searched again. An empty oldString leaves s unchanged.
     */
    public static String replaceString(String s, String oldString, String newString)
    {
        // Without this, an empty oldString would match at the same place forever.
        if (oldString.length() == 0) return s;
        StringBuffer hold = new StringBuffer();
        int start = 0;
        int index;
        while ((index = s.indexOf(oldString, start)) != -1)
        {
            hold.append(s, start, index);
            hold.append(newString);
            // Resumes after the match, so newString is never searched. For example "aaa" with "aa"
            // replaced by "b" gives "ba".
            start = index + oldString.length();
        }
        hold.append(s.substring(start));
        return hold.toString();
    }

    /**
     * Pads s on the left with padChar up to length characters; a longer s is returned as it is.
     * For example padStringLeft("7", 2, '0') gives "07".
     */
    public static String padStringLeft(String s, int length, char padChar)
    {
        StringBuffer hold = new StringBuffer();
        // Adds length - s.length() pad characters, none when s is already that long.
        for (int i = s.length(); i < length; i++)
            hold.append(padChar);
        hold.append(s);
        return hold.toString();
    }

    /**
     * Removes every space. For example "020 7946 0000" gives "02079460000".
     */
    public static String removeSpaces(String s)
    {
        return replaceString(s, " ", "");
    }
}
