package com.welrira.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and Microsoft Access databases (.mdb) in a file chooser.
 */
public class MDBFileFilter extends FileFilter
{
    public boolean accept(File f)
    {
        // Lower-cased first, so .MDB and .Mdb match too; folders pass so the user can browse into
        // them.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".mdb");
    }

    public String getDescription()
    {
        return "Microsoft Access databases (*.mdb)";
    }
}
