/*
 * Tests the start-up helpers one at a time, without opening the main frame or the database. The
 * checks cover the image fields that Images.loadImages fills, the SplashWindow's size, how
 * MenuItemAccelerator turns a stored code into a key stroke, CopyFileThread replacing an existing
 * file, and ReleaseNumber.checkNumber reading an announcement from a local file. The release tests
 * share the JVM-wide system property naming that file, so each one clears it in a finally block.
 */
package com.welrira.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.junit.Test;

/**
 * The start-up's own pieces: the images that every screen takes, the splash, the shortcut codes
 * that Navigation puts on menu items, the attachment copy and the release check.
 */
public class StartUpTest
{
    @Test
    public void loadImagesLoadsEveryImageThatTheScreensUse() throws Exception
    {
        Images.loadImages();

        for (Field field : Images.class.getFields())
        {
            // getFields also returns public instance fields, and get(null) on one of those would
            // throw, so only static fields are checked.
            if (Modifier.isStatic(field.getModifiers()))
            {
                // The field name is the failure message, so a missing image is reported by name.
                assertNotNull(field.getName(), field.get(null));
            }
        }
    }

    @Test
    public void splashWindowShowsTheSplashImageOfTheJar() throws Exception
    {
        SplashWindow splash = new SplashWindow(new JFrame(), "Images/splash.jpg");
        // The same resource is loaded through the class loader, so the splash must be exactly the
        // image's size.
        ImageIcon image = new ImageIcon(getClass().getClassLoader().getResource("Images/splash.jpg"));

        assertTrue(splash.isVisible());
        assertEquals(image.getIconWidth(), splash.getWidth());
        assertEquals(image.getIconHeight(), splash.getHeight());
        splash.dispose();
    }

    @Test
    public void storedShortcutCodesBecomeFunctionKeysWithTheirModifier()
    {
        // The expected keys fit runs of twelve codes per modifier, in the order none, Ctrl, Shift,
        // Alt: 13 = 12 + 1 gives Ctrl+F2, 35 = 24 + 11 gives Shift+F12, and 40 = 36 + 4 gives
        // Alt+F5.
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), new MenuItemAccelerator("E|M", "E", "M", 0).getKeyStroke());
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK), new MenuItemAccelerator("E|M", "E", "M", 13).getKeyStroke());
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK), new MenuItemAccelerator("E|M", "E", "M", 35).getKeyStroke());
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.ALT_DOWN_MASK), new MenuItemAccelerator("E|M", "E", "M", 40).getKeyStroke());
    }

    @Test
    public void aCodeOutsideTheShortcutTablesGivesNoKey()
    {
        // 48 is the first code past four runs of twelve.
        assertNull(new MenuItemAccelerator("E|M", "E", "M", 48).getKeyStroke());
    }

    @Test
    public void copyFileThreadCopiesTheAttachmentOverAnOlderCopy() throws Exception
    {
        File source = File.createTempFile("attachment", ".txt");
        File target = File.createTempFile("copy", ".txt");
        Files.write(source.toPath(), "new text".getBytes("UTF-8"));
        // The target already exists with other text, so the copy must replace it.
        Files.write(target.toPath(), "old".getBytes("UTF-8"));

        CopyFileThread copier = new CopyFileThread(source, target);
        copier.start();
        // Without the join, the assertion would race the copying thread.
        copier.join();

        assertEquals("new text", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
        source.delete();
        target.delete();
    }

    @Test
    public void releaseCheckPassesWhenTheAnnouncedReleaseIsNotNewer() throws Exception
    {
        File release = File.createTempFile("release", ".txt");
        // Announces exactly the program's own release, so checkNumber must return without
        // throwing.
        Files.write(release.toPath(), (Params.releaseNumber + "\n").getBytes("UTF-8"));
        // A file URI keeps the check off the network.
        System.setProperty(ReleaseNumber.releaseURLProperty, release.toURI().toString());

        try
        {
            ReleaseNumber.checkNumber();
        }
        finally
        {
            // Cleared even on failure, so no later test reads a deleted file.
            System.clearProperty(ReleaseNumber.releaseURLProperty);
            release.delete();
        }
    }

    @Test
    public void releaseCheckFailsOnAnAnnouncementWithoutANumber() throws Exception
    {
        File release = File.createTempFile("release", ".txt");
        Files.write(release.toPath(), "soon".getBytes("UTF-8"));
        System.setProperty(ReleaseNumber.releaseURLProperty, release.toURI().toString());

        try
        {
            ReleaseNumber.checkNumber();
            fail("an announcement without a number was taken");
        }
        catch (Exception e)
        {
            // Only the ending is fixed; whatever precedes it is left unchecked.
            assertTrue(e.getMessage(), e.getMessage().endsWith("holds no release number"));
        }
        finally
        {
            System.clearProperty(ReleaseNumber.releaseURLProperty);
            release.delete();
        }
    }
}
