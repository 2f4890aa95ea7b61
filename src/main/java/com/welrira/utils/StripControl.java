package com.welrira.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Removes unprintable control characters from a text file.
 */
public class StripControl
{
    /**
     * Copies the input file to the output file without its control characters (below a space,
     * and DEL) other than tab, line feed and carriage return; XML does not allow them. The file
     * is read byte by byte, which keeps UTF-8 text whole, since its multi-byte characters hold
     * no byte below 0x80.
     */
    public static void file(String inputFile, String outputFile) throws IOException
    {
        InputStream in = new BufferedInputStream(new FileInputStream(inputFile));
        try
        {
            // Opened inside the input's try, so the input is closed even when the output cannot be
            // created.
            OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
            try
            {
                int b;
                while ((b = in.read()) != -1)
                {
                    // Keeps 0x20 upward except DEL, including 0x80 to 0xff, so UTF-8 passes
                    // through. Below 0x20 only tab, LF and CR stay.
                    if ((b >= 0x20 && b != 0x7f) || b == '\t' || b == '\n' || b == '\r')
                        out.write(b);
                }
            }
            finally
            {
                // Closing flushes the buffer; skipping it would lose the file's tail.
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }
}
