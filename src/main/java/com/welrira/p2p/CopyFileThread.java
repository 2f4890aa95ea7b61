package com.welrira.p2p;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Copies a file (an e-mail attachment) in the background. Navigation.AppExit waits for these
 * threads, so the program does not end while a copy is half written.
 */
public class CopyFileThread extends Thread
{
    private File sourceFile;
    private File targetFile;

    public CopyFileThread(File sourceFile, File targetFile)
    {
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
    }

    public void run()
    {
        try
        {
            // An existing target file is overwritten rather than failing the copy.
            Files.copy(this.sourceFile.toPath(), this.targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (final Exception e)
        {
            // Nobody waits for the copy, so its failure is shown to the user here.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // invokeLater puts this dialog on the event dispatch thread, where Swing must
                    // be used. e is final so the inner class can read it.
                    JOptionPane.showMessageDialog(Params.frame,
                        "Could not copy " + sourceFile.getPath() + " to " + targetFile.getPath() + "\n" + e.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }
}
