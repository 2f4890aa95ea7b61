/*
 * Stand-in for the Win32 shell-link library, which no registry serves: instead of a binary
 * Windows .lnk file it writes the shortcut as a small text file at the path asked (an INI-style
 * [Shortcut] section with the target, arguments, working folder, description and icon). On other
 * systems the path's backslashes are taken as folder separators.
 */
package com.xlnt.utils.win32;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class LinkWin32
{
    public void createLink(String target, String path, String description, String arguments, String workingDirectory, String iconFile, int iconIndex) throws Exception
    {
        File link = new File(path.replace('\\', File.separatorChar));
        if (link.getParentFile() != null)
        {
            link.getParentFile().mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(link), StandardCharsets.UTF_8))
        {
            writer.write("[Shortcut]\n");
            writer.write("Target=" + target + "\n");
            writer.write("Arguments=" + (arguments == null ? "" : arguments) + "\n");
            writer.write("WorkingDirectory=" + (workingDirectory == null ? "" : workingDirectory) + "\n");
            writer.write("Description=" + (description == null ? "" : description) + "\n");
            writer.write("IconFile=" + (iconFile == null ? "" : iconFile) + "\n");
            writer.write("IconIndex=" + iconIndex + "\n");
        }
    }
}
