package com.welrira.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Compresses files into a zip file.
 */
public class Zip
{
    /**
     * Writes the files into a new zip file, replacing any file of that name. With storePaths
     * each entry is named by the file's path, otherwise by its name alone.
     */
    public static void zipFiles(File zipFile, File[] files, boolean storePaths) throws IOException
    {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try
        {
            for (int i = 0; i < files.length; i++)
            {
                // Zip entry names use forward slashes. Two files with the same name make
                // putNextEntry throw.
                String name = storePaths ? files[i].getPath().replace('\\', '/') : files[i].getName();
                out.putNextEntry(new ZipEntry(name));
                Files.copy(files[i].toPath(), out);
                out.closeEntry();
            }
        }
        finally
        {
            // Closing writes the zip's directory, without which the file cannot be read.
            out.close();
        }
    }
}
