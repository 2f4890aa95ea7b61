package com.welrira.utils;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.util.Vector;

/**
 * Breaks a line of text into lines that fit a width when drawn in a font.
 */
public class StringBreaker
{
    /**
     * Splits the text at word breaks into lines no wider than lineLength points in the font (a
     * single word wider than that is split inside the word). Each line is laid out ready to draw.
     */
    public static Vector<TextLayout> breakString(String text, Font font, float lineLength)
    {
        Vector<TextLayout> lines = new Vector<TextLayout>();
        // Empty text gives no lines; the font attribute cannot be added to empty text.
        if (text.length() == 0) return lines;
        AttributedString attributedText = new AttributedString(text);
        attributedText.addAttribute(TextAttribute.FONT, font);
        // No transform, antialiased, with fractional metrics, so widths are measured in unscaled
        // points.
        LineBreakMeasurer measurer = new LineBreakMeasurer(attributedText.getIterator(), new FontRenderContext(null, true, true));
        // Each nextLayout advances the position, so the loop ends once every character is in a
        // line.
        while (measurer.getPosition() < text.length())
            lines.addElement(measurer.nextLayout(lineLength));
        return lines;
    }
}
