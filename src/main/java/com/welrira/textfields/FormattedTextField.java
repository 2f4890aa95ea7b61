package com.welrira.textfields;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that changes the case of what is typed into it by its format style:
 * 0 upper case (user IDs, postcodes, currency codes), 1 lower case, 2 a capital at the start of
 * each word (names); any other style leaves the text as typed.
 */
public class FormattedTextField extends JTextField
{
    /**
     * -1 is no style, so text stays as typed until setFormatStyle is called.
     */
    private byte formatStyle = -1;

    public FormattedTextField( int columns )
    {
        super( columns );
        // Every insertion passes through format, whether typed, pasted or set by setText.
        setDocument( new PlainDocument()
        {
            public void insertString( int offset, String text, AttributeSet attributes ) throws BadLocationException
            {
                if( text != null )
                {
                    // The character before the insertion point decides capitals in style 2. At the
                    // start a space stands in, so the first letter is capitalized.
                    text = format( text, offset == 0 ? ' ' : getText( offset - 1, 1 ).charAt( 0 ) );
                }
                super.insertString( offset, text, attributes );
            }
        } );
    }

    public void setFormatStyle( byte formatStyle )
    {
        this.formatStyle = formatStyle;
    }

    private String format( String text, char previous )
    {
        switch( this.formatStyle )
        {
            case 0:
                return text.toUpperCase();
            case 1:
                return text.toLowerCase();
            case 2:
                StringBuffer words = new StringBuffer();
                for( int i = 0; i < text.length(); i++ )
                {
                    char c = text.charAt( i );
                    // Only a character after white space is upper-cased and the rest keep their
                    // case, so "ann mcKay" gives "Ann McKay".
                    words.append( Character.isWhitespace( previous ) ? Character.toUpperCase( c ) : c );
                    previous = c;
                }
                return words.toString();
            default:
                return text;
        }
    }
}
