package com.welrira.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * Opens a file with the program that the desktop uses for its type.
 */
public class OpenFile
{
    public static void open(File file) throws IOException, InterruptedException
    {
        // Checked first, so a missing file gives this message on every platform, whichever opener
        // would have run.
        if (!file.exists())
            throw new IOException("The file " + file.getPath() + " does not exist");
        // Falls back to the system opener where Desktop is missing or cannot open files.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
            Desktop.getDesktop().open(file);
        else
            run(file.getAbsolutePath());
    }

    /**
     * Hands the file or URL to the system's opener (start on Windows, open on macOS, xdg-open
     * elsewhere) and waits for the opener to report.
     */
    static void run(String target) throws IOException, InterruptedException
    {
        String os = System.getProperty("os.name").toLowerCase();
        String[] command;
        if (os.startsWith("windows"))
            command = new String[]{"rundll32", "url.dll,FileProtocolHandler", target};
        else if (os.startsWith("mac"))
            command = new String[]{"open", target};
        else
            command = new String[]{"xdg-open", target};
        // Errors are merged into the output, so one read drains both.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The opener's output is read to its end and discarded, so a full pipe cannot stall it
        // before waitFor.
        process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
        int exitCode = process.waitFor();
        if (exitCode != 0)
            throw new IOException("Unable to open " + target + ": " + command[0] + " returned " + exitCode);
    }
}
