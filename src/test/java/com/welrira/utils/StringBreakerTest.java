/*
 * Checks that StringBreaker.breakString splits a long text into several TextLayout lines, each no
 * wider than the given width, that together hold every character of the text.
 */
package com.welrira.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.font.TextLayout;
import java.util.Vector;

import org.junit.Test;

public class StringBreakerTest
{
    @Test
    public void longTextIsSplitIntoLinesThatFitTheWidth()
    {
        String text = "The quick brown fox jumps over the lazy dog and keeps running far away";
        Vector<TextLayout> lines = StringBreaker.breakString(text, new Font("Dialog", Font.PLAIN, 12), 100f);

        assertTrue(lines.size() > 1);
        int characters = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            assertTrue(lines.elementAt(i).getVisibleAdvance() <= 100f);
            characters += lines.elementAt(i).getCharacterCount();
        }
        // The summed character counts equal the text's length only if no character was dropped or
        // repeated between lines.
        assertEquals(text.length(), characters);
    }
}
