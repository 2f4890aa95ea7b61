package com.welrira.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.NumberFormat;

/**
 * File helpers: directories, copies, extensions and sizes.
 */
public class FileManager
{
    /**
     * Creates the directory and any missing parents; an existing directory is left as it is.
     */
    public static void createDirectory(File directory) throws IOException
    {
        // A plain file at that path makes mkdirs fail, and this throws.
        if (!directory.isDirectory() && !directory.mkdirs())
            throw new IOException("Unable to create the directory " + directory.getPath());
    }

    /**
     * Copies source to target, replacing target when it exists.
     */
    public static void copyFile(File source, File target) throws IOException
    {
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The text after the last dot of the file's name, or "" when the name has none.
     * For example "export.zip" gives "zip".
     */
    public static String getFileExtension(File file)
    {
        String name = file.getName();
        int i = name.lastIndexOf('.');
        // The check also catches 0, so a name starting with a dot such as ".profile" has no
        // extension. "archive." gives "".
        if (i <= 0) return "";
        return name.substring(i + 1);
    }

    /**
     * The same file with its extension changed, or added when it has none.
     * For example ("data.txt", "xml") gives "data.xml".
     */
    public static File changeFileExtension(File file, String extension)
    {
        String name = file.getName();
        int i = name.lastIndexOf('.');
        // A leading dot is kept, so ".profile" becomes ".profile.xml".
        if (i > 0) name = name.substring(0, i);
        // A file given without a parent gives a name relative to the working directory.
        return new File(file.getParentFile(), name + "." + extension);
    }

    /**
     * The file's size in whole kilobytes rounded up, as a file list shows it; for example
     * 1,500 bytes gives "2 KB" and 2,000,000 bytes "1,954 KB".
     */
    public static String getSize(File file)
    {
        // Adding 1023 rounds up, so an empty file is 0 KB and a one-byte file 1 KB.
        long kilobytes = (file.length() + 1023) / 1024;
        // Digit grouping follows the default locale.
        return NumberFormat.getIntegerInstance().format(kilobytes) + " KB";
    }
}
