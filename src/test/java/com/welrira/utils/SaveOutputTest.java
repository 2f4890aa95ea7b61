/*
 * Checks that SaveOutput.start sends both standard output and standard error into the named log
 * file, and that stop ends the logging and puts back the System.out that was there before.
 */
package com.welrira.utils;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveOutputTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void outputAndErrorsGoToTheLogUntilStop() throws Exception
    {
        File log = new File(this.folder.getRoot(), "p2p.log");
        // Kept to check that stop restores this exact stream, not just an equal one.
        PrintStream console = System.out;

        SaveOutput.start(log.getPath());
        System.out.println("logged line");
        System.err.println("logged error");
        SaveOutput.stop();
        System.out.println("not logged");

        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains("logged line"));
        assertTrue(text.contains("logged error"));
        assertTrue(!text.contains("not logged"));
        assertSame(console, System.out);
    }
}
