package com.welrira.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipFilesStoresEachFileByNameWithItsContent() throws Exception
    {
        File export = this.folder.newFile("export.xml");
        byte[] content = "<database>\u00e9</database>\n".getBytes("UTF-8");
        Files.write(export.toPath(), content);
        File zip = new File(this.folder.getRoot(), "export.zip");

        Zip.zipFiles(zip, new File[]{export}, false);

        ZipFile zipFile = new ZipFile(zip);
        try
        {
            List<? extends ZipEntry> entries = Collections.list(zipFile.entries());
            assertEquals(1, entries.size());
            assertEquals("export.xml", entries.get(0).getName());
            assertArrayEquals(content, zipFile.getInputStream(entries.get(0)).readAllBytes());
        }
        finally
        {
            zipFile.close();
        }
    }

    @Test
    public void stripControlDropsControlCharactersButKeepsLinesTabsAndUtf8() throws Exception
    {
        File in = this.folder.newFile("in.xml");
        File out = this.folder.newFile("out.xml");
        Files.write(in.toPath(), "<a val=\"x\u0001y\u000bz\u007f\"/>\r\n\tcaf\u00e9\n".getBytes("UTF-8"));

        StripControl.file(in.getPath(), out.getPath());

        assertEquals("<a val=\"xyz\"/>\r\n\tcaf\u00e9\n", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
    }
}
