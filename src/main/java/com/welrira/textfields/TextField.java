package com.welrira.textfields;

import javax.swing.JTextField;

/**
 * The program's plain text field; the number given is its width in columns.
 */
public class TextField extends JTextField
{
    public TextField()
    {
        // With no column count, the width comes from the text and the layout.
        super();
    }

    public TextField( int columns )
    {
        super( columns );
    }
}
