package com.welrira.textfields;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A right-aligned text field that takes whole numbers: keys other than digits are ignored.
 */
public class NumberField extends LightNumberField
{
    public NumberField()
    {
        this( 0 );
    }

    public NumberField( int columns )
    {
        super( columns );
        setHorizontalAlignment( RIGHT );
        addKeyListener( new KeyAdapter()
        {
            public void keyTyped( KeyEvent e )
            {
                char c = e.getKeyChar();
                // Control characters such as Backspace and Delete pass, so editing still works. A
                // minus sign cannot be typed.
                if( !Character.isDigit( c ) && !Character.isISOControl( c ) )
                {
                    e.consume();
                }
            }
        } );
    }
}
