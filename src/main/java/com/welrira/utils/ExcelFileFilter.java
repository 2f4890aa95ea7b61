package com.welrira.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and Excel workbooks (.xls) in a file chooser.
 */
public class ExcelFileFilter extends FileFilter
{
    public boolean accept(File f)
    {
        // Folders pass so the user can browse. ".XLS" matches as well, but ".xlsx" does not.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".xls");
    }

    public String getDescription()
    {
        return "Excel workbooks (*.xls)";
    }
}
