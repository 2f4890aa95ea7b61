/*
 * Creates a Windows .lnk shortcut that starts the application's jar with the bundled javaw in the
 * working directory. createShortcut records the requested location and fills static fields (OS
 * name, working directory, icon path, target). It then asks getPath to resolve the shortcut file
 * for that location and hands everything to createWin32Shortcut. All state lives in static fields
 * shared between these methods and across calls. On a non-Windows OS, or when the resolved path is
 * null, the call creates nothing and reports no error.
 */
package com.welrira.p2p;

import com.xlnt.utils.win32.LinkWin32;

import java.io.File;

//------------------------------------------------------------------------
//Shortcut
//This currently supports WIn32 shortcuts only
//------------------------------------------------------------------------
class Shortcut
{
    /**
     * Location codes accepted by createShortcut; getPath has one branch per code, and any other
     * value assigns nothing to path.
     */
    public static final byte LOCATION_WORKING_DIR = 0;
    public static final byte LOCATION_DESKTOP = 1;
    public static final byte LOCATION_STARTMENU = 2;
    public static final byte LOCATION_STARTMENU_PROGRAMS = 3;
    public static final byte LOCATION_STARTMENU_GROUP = 4;
    private static byte shortcutLocation;

    private static String target = null;
    private static String path = null;
    private static String desc = null;
    /**
     * Built once when the class is initialised, so it captures Params.jarFile at that moment;
     * later changes to Params.jarFile are not reflected.
     */
    private static String args = "-jar " + Params.jarFile + " " + "/log=" + "Planned2PerfectionLog.txt";
    private static String cwd = null;
    private static String iconfile = null;
    private static int iconnr = 0;
    private static String osName = null;

    public static void createShortcut(byte nLocation) throws Exception
    {
        shortcutLocation = nLocation;

        osName = System.getProperty("os.name");
        cwd = System.getProperty("user.dir");
        // Like the target, the icon path is resolved against the current working directory, so it
        // points into whatever directory the process was started from.
        iconfile = cwd + "\\" + Params.iconFile;
        getTarget();
        getPath();
        // getPath sets path to null when the chosen folder does not exist; the shortcut is then
        // skipped without an error.
        if (path == null)
        {
            return;
        }

        if (osName.startsWith("Windows"))
        {
            try
            {
                createWin32Shortcut();
            } catch (Exception ex)
            {
                throw ex;
            }
        }
    }

    private static void getTarget()
    {
        // For example, a working directory of C:\App gives C:\App\jre\bin\javaw.exe.
        target = cwd + "\\" + "jre\\bin\\javaw.exe";
    }

    private static void getPath()
    {
        if (osName.startsWith("Windows"))
        {
            if (shortcutLocation == LOCATION_WORKING_DIR)
            {
                path = cwd + "\\" + "Planned2Perfection.lnk";
            } else if (shortcutLocation == LOCATION_DESKTOP)
            {
                // Checks run in order, so any OS name containing "Windows 9" matches first. "Windows 95"
                // and "Windows 98" both take the first branch.
                if ((osName.indexOf("Windows 9")) != -1)
                {
                    path = "C:\\Windows\\Desktop\\";
                } else if ((osName.indexOf("Me")) != -1)
                {
                    path = "C:\\Windows\\Desktop\\";
                } else if ((osName.indexOf("XP")) != -1)
                {
                    path = "C:\\Documents and Settings\\All Users\\Desktop\\";
                } else if ((osName.indexOf("NT")) != -1)
                {
                    path = "C:\\WINNT\\profiles\\All Users\\Desktop\\";
                } else
                {
                    // A name such as Windows 10 contains none of the earlier markers and falls
                    // through here, using the Desktop under user.home.
                    path = System.getProperty("user.home") + "\\Desktop\\";
                }

                File pathDir = new File(path);
                if (!pathDir.exists())
                {
                    path = null;
                } else
                {
                    path = path + "Planned2Perfection.lnk";
                }
            } else if (shortcutLocation == LOCATION_STARTMENU)
            {
                if ((osName.indexOf("Windows 9")) != -1)
                {
                    path = "C:\\Windows\\Start Menu\\";
                } else if ((osName.indexOf("Me")) != -1)
                {
                    path = "C:\\Windows\\Start Menu\\";
                } else if ((osName.indexOf("XP")) != -1)
                {
                    path = "C:\\Documents and Settings\\All Users\\Start Menu\\";
                } else if ((osName.indexOf("NT")) != -1)
                {
                    path = "C:\\WINNT\\profiles\\All Users\\Start Menu\\";
                } else
                {
                    // Here the per-user Start Menu under the APPDATA environment variable is used.
                    path = System.getenv("APPDATA") + "\\Microsoft\\Windows\\Start Menu\\";
                }

                File pathDir = new File(path);
                if (!pathDir.exists())
                {
                    path = null;
                } else
                {
                    path = path + "Planned2Perfection.lnk";
                }
            } else if (shortcutLocation == LOCATION_STARTMENU_PROGRAMS)
            {
                if ((osName.indexOf("Windows 9")) != -1)
                {
                    path = "C:\\Windows\\Start Menu\\Programs\\";
                } else if ((osName.indexOf("Me")) != -1)
                {
                    path = "C:\\Windows\\Start Menu\\Programs\\";
                } else if ((osName.indexOf("XP")) != -1)
                {
                    path = "C:\\Documents and Settings\\All Users\\Start Menu\\Programs\\";
                } else if ((osName.indexOf("NT")) != -1)
                {
                    path = "C:\\WINNT\\profiles\\All Users\\Start Menu\\Programs\\";
                } else
                {
                    path = System.getenv("APPDATA") + "\\Microsoft\\Windows\\Start Menu\\Programs\\";
                }

                File pathDir = new File(path);
                if (!pathDir.exists())
                {
                    path = null;
                } else
                {
                    // The shortcut goes into a Planned2Perfection subfolder when it exists or can
                    // be created; if mkdir fails, it is placed directly in Programs.
                    File applicationDir = new File(path + "Planned2Perfection");
                    if (!applicationDir.exists())
                    {
                        if (applicationDir.mkdir())
                        {
                            path = path + "Planned2Perfection" + "\\";
                        }
                    } else
                    {
                        path = path + "Planned2Perfection" + "\\";
                    }
                    path = path + "Planned2Perfection.lnk";
                }
            } else if (shortcutLocation == LOCATION_STARTMENU_GROUP)
            {
                if (Params.applicationShortcutGroupName != null)
                {
                    // The group name from Params is used as the folder path as given, with no
                    // existence check; when it is null, path is not assigned here.
                    path = Params.applicationShortcutGroupName + "\\" + "Planned2Perfection.lnk";
                }
            }
        }
    }

    private static void createWin32Shortcut() throws Exception
    {
        LinkWin32 win32Link = null;

        try
        {
            win32Link = new LinkWin32();
            // Arguments come from the static fields set by createShortcut, so this must only run
            // after getTarget and getPath have filled them.
            win32Link.createLink(target, path, desc, args, cwd, iconfile, iconnr);
        } catch (Exception ex)
        {
            throw ex;
        }
    }
}
