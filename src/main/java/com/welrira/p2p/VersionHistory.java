package com.welrira.p2p;

import java.awt.Window;

/**
 * The program's version history (Params.versionHistoryURL in the help directory), opened from
 * the link in Help > About.
 */
public class VersionHistory extends DisplayHTMLPage
{
    VersionHistory(Window owner, String page)
    {
        // The title is fixed, and page is passed through unchanged.
        super(owner, "Version History", page);
    }
}
