/*
 * Checks FileManager's name and size helpers: the extension comes from the file name alone,
 * changing it keeps the folder and base name, and sizes round up to whole kilobytes.
 */
package com.welrira.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class FileManagerTest
{
    @Test
    public void extensionIsTakenFromTheNameOnly()
    {
        assertEquals("zip", FileManager.getFileExtension(new File("backups/p2p.zip")));
        // The dot is only in the folder name, so the extension is empty.
        assertEquals("", FileManager.getFileExtension(new File("backup.d" + File.separator + "p2p")));
    }

    @Test
    public void changeFileExtensionKeepsTheFolderAndBaseName()
    {
        File dir = new File("backup.d");
        assertEquals(new File(dir, "p2p.xml"), FileManager.changeFileExtension(new File(dir, "p2p.txt"), "xml"));
    }

    @Test
    public void sizeIsInKilobytesRoundedUp() throws Exception
    {
        File file = File.createTempFile("size", ".bin");
        file.deleteOnExit();
        // 1025 bytes is just over one kilobyte, so rounding up gives 2 KB.
        java.nio.file.Files.write(file.toPath(), new byte[1025]);
        assertEquals("2 KB", FileManager.getSize(file));
    }
}
