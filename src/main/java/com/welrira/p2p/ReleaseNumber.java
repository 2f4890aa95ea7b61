package com.welrira.p2p;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Check for updates: compares this program's release (Params.releaseNumber) with the latest
 * release, a number read from the URL that the system property p2p.releaseURL names (a file: or
 * http: address where new releases are announced). With no such property there is nothing to
 * check. An address that cannot be read throws, which the caller shows as a warning.
 */
class ReleaseNumber
{
    public static final String releaseURLProperty = "p2p.releaseURL";

    static void checkNumber() throws Exception
    {
        String releaseURL = System.getProperty(releaseURLProperty);

        // A missing or blank property means no check and no message.
        if (releaseURL == null || releaseURL.trim().equals(""))
        {
            return;
        }

        int latestRelease = 0;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(releaseURL.trim()).openStream()));

        try
        {
            // Only the first line counts. An empty file gives a null line, which String.valueOf
            // turns into "null", so it fails as no release number.
            latestRelease = Integer.parseInt(String.valueOf(reader.readLine()).trim());
        }
        catch (NumberFormatException e)
        {
            throw new Exception(releaseURL + " holds no release number");
        }
        finally
        {
            // The reader is closed whether or not the number parsed.
            reader.close();
        }

        // The same or an older release shows nothing.
        if (latestRelease > Params.releaseNumber)
        {
            JOptionPane.showMessageDialog(Params.frame,
                "Release " + latestRelease + " is available; this is release " + Params.releaseNumber + ".",
                "Check For Updates", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
