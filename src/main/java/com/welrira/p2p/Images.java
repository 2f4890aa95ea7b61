/*
 * Holds every image the screens use in static fields, filled once by loadImages. Each file is
 * found on the class path under the Images folder by loadIcon, which throws for a missing file.
 * Because loading runs field by field in order, a missing image stops loadImages at that point.
 * The fields after it are left null, and any screen built with them would then lack those images.
 */
package com.welrira.p2p;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * The images that the screens show. loadImages() reads them from the Images folder on the class
 * path (src/main/resources/Images, inside p2p.jar) and must run before any screen is built.
 */
public class Images
{
    /**
     * Ends with a slash because loadIcon appends the file name directly, giving for example
     * Images/add.png.
     */
    public static final String imageDirectory = "Images/";

    /**
     * The only entry kept as an Image rather than an ImageIcon, taken from the icon with getImage.
     */
    public static Image     iconImage;
    public static ImageIcon titleIcon;
    public static ImageIcon setupTitleIcon;
    public static ImageIcon companyLogoIcon;
    public static ImageIcon helpAboutIcon;
    public static ImageIcon smallAboutIcon;

    public static ImageIcon addIcon;
    public static ImageIcon backIcon;
    public static ImageIcon chartIcon;
    public static ImageIcon checkedIcon;
    public static ImageIcon clearFilterIcon;
    public static ImageIcon clearIcon;
    public static ImageIcon closeIcon;
    public static ImageIcon copyIcon;
    public static ImageIcon cutIcon;
    public static ImageIcon databaseIcon;
    public static ImageIcon deleteIcon;
    public static ImageIcon downIcon;
    public static ImageIcon emailIcon;
    public static ImageIcon excelIcon;
    public static ImageIcon findIcon;
    public static ImageIcon forwardIcon;
    public static ImageIcon helpContentsIcon;
    public static ImageIcon infoIcon;
    public static ImageIcon moreIcon;
    public static ImageIcon openIcon;
    public static ImageIcon pasteIcon;
    public static ImageIcon previewIcon;
    public static ImageIcon printIcon;
    public static ImageIcon rotateAntiClockwiseIcon;
    public static ImageIcon rotateClockwiseIcon;
    public static ImageIcon saveIcon;
    public static ImageIcon screenHelpIcon;
    public static ImageIcon tabIcon;
    public static ImageIcon telephoneIcon;
    public static ImageIcon uncheckedIcon;
    public static ImageIcon upIcon;
    public static ImageIcon webIcon;

    public static void loadImages()
    {
        // Each call throws IllegalStateException if its file is absent, so the first missing image
        // ends the loading and every later field stays null.
        iconImage               = loadIcon("icon.png").getImage();
        titleIcon               = loadIcon("title.png");
        setupTitleIcon          = loadIcon("setupTitle.png");
        companyLogoIcon         = loadIcon("companyLogo.png");
        helpAboutIcon           = loadIcon("helpAbout.png");
        smallAboutIcon          = loadIcon("smallAbout.png");

        addIcon                 = loadIcon("add.png");
        backIcon                = loadIcon("back.png");
        chartIcon               = loadIcon("chart.png");
        checkedIcon             = loadIcon("checked.png");
        clearFilterIcon         = loadIcon("clearFilter.png");
        clearIcon               = loadIcon("clear.png");
        closeIcon               = loadIcon("close.png");
        copyIcon                = loadIcon("copy.png");
        cutIcon                 = loadIcon("cut.png");
        databaseIcon            = loadIcon("database.png");
        deleteIcon              = loadIcon("delete.png");
        downIcon                = loadIcon("down.png");
        emailIcon               = loadIcon("email.png");
        excelIcon               = loadIcon("excel.png");
        findIcon                = loadIcon("find.png");
        forwardIcon             = loadIcon("forward.png");
        helpContentsIcon        = loadIcon("helpContents.png");
        infoIcon                = loadIcon("info.png");
        moreIcon                = loadIcon("more.png");
        openIcon                = loadIcon("open.png");
        pasteIcon               = loadIcon("paste.png");
        previewIcon             = loadIcon("preview.png");
        printIcon               = loadIcon("print.png");
        rotateAntiClockwiseIcon = loadIcon("rotateAntiClockwise.png");
        rotateClockwiseIcon     = loadIcon("rotateClockwise.png");
        saveIcon                = loadIcon("save.png");
        screenHelpIcon          = loadIcon("screenHelp.png");
        tabIcon                 = loadIcon("tab.png");
        telephoneIcon           = loadIcon("telephone.png");
        uncheckedIcon           = loadIcon("unchecked.png");
        upIcon                  = loadIcon("up.png");
        webIcon                 = loadIcon("web.png");
    }

    /**
     * Reads one image of the Images folder from the class path; a missing file is an error of the
     * build, not of the user, so it fails at once with the file's name.
     */
    static ImageIcon loadIcon(String filename)
    {
        // ClassLoader.getResource takes the path from the class path root without a leading slash,
        // unlike Class.getResource. It returns null when nothing is found.
        java.net.URL url = Images.class.getClassLoader().getResource(imageDirectory + filename);

        if (url == null)
        {
            throw new IllegalStateException("Image " + imageDirectory + filename + " is missing from the class path");
        }

        // The URL was checked above, so the icon is built only for a file that exists on the class
        // path.
        return new ImageIcon(url);
    }
}
