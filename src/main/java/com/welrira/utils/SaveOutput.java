package com.welrira.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies everything written to System.out and System.err into a log file as well, from start
 * until stop.
 */
public class SaveOutput extends PrintStream
{
    private static OutputStream logFile;
    private static PrintStream oldStdout;
    private static PrintStream oldStderr;

    private SaveOutput(PrintStream console)
    {
        // Autoflush, so each println reaches the console as it would without the copy.
        super(console, true);
    }

    /**
     * Starts copying the output to the named file; the file is added to when it exists.
     */
    public static void start(String fileName) throws IOException
    {
        // A second start first closes the previous log and restores the streams. This way the
        // saved old streams are never themselves copies.
        stop();
        logFile = new FileOutputStream(fileName, true);
        oldStdout = System.out;
        oldStderr = System.err;
        System.setOut(new SaveOutput(oldStdout));
        System.setErr(new SaveOutput(oldStderr));
    }

    /**
     * Gives System.out and System.err back their own streams and closes the log file.
     */
    public static void stop()
    {
        // Nothing to undo when not started.
        if (logFile == null) return;
        System.setOut(oldStdout);
        System.setErr(oldStderr);
        try
        {
            logFile.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        logFile = null;
    }

    public void write(int b)
    {
        // Both copies write the same log file, so they share one lock.
        synchronized (SaveOutput.class)
        {
            try
            {
                // After stop, logFile is null and a copy still held elsewhere writes only to the
                // console.
                if (logFile != null) logFile.write(b);
            }
            catch (IOException e)
            {
                // A failing log sets this stream's error flag, seen by checkError; the console
                // still gets the bytes.
                setError();
            }
        }
        super.write(b);
    }

    public void write(byte[] buf, int off, int len)
    {
        synchronized (SaveOutput.class)
        {
            try
            {
                if (logFile != null) logFile.write(buf, off, len);
            }
            catch (IOException e)
            {
                setError();
            }
        }
        super.write(buf, off, len);
    }
}
