package com.welrira.utils;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a web address in the user's browser.
 */
public class BrowserLauncher
{
    public static void openURL(String url) throws Exception
    {
        // Falls back to OpenFile.run when Desktop cannot open a browser on this platform. A
        // malformed address throws URISyntaxException.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            Desktop.getDesktop().browse(new URI(url));
        else
            OpenFile.run(url);
    }
}
