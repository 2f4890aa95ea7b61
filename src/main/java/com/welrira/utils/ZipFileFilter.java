package com.welrira.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and zip files (.zip) in a file chooser.
 */
public class ZipFileFilter extends FileFilter
{
    public boolean accept(File f)
    {
        // Case-insensitive, so .ZIP matches; folders pass for browsing.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".zip");
    }

    public String getDescription()
    {
        return "Zip files (*.zip)";
    }
}
