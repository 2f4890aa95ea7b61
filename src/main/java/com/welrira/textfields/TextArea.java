package com.welrira.textfields;

import javax.swing.JTextArea;

/**
 * The program's text area; callers that want lines to wrap turn wrapping on themselves.
 */
public class TextArea extends JTextArea
{
    public TextArea( int rows, int columns )
    {
        // Rows and columns set only the preferred size; lines do not wrap.
        super( rows, columns );
    }
}
