package com.welrira.utils;

import java.awt.Frame;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A file chooser for image files (JPEG, GIF, PNG, BMP).
 */
public class ImageFileChooser extends JFileChooser
{
    private Frame owner;
    private boolean saveDialog;

    /**
     * @param owner the frame the chooser is shown over
     * @param title the chooser's title
     * @param saveDialog shown as a save dialog rather than an open dialog
     * @param xpLookAndFeel the Windows XP look is in use, so the chooser shows the Windows shell folders
     * @param acceptAllFiles the "All files" choice is offered beside the image filter
     * @param fileSelectionMode JFileChooser.FILES_ONLY (0), DIRECTORIES_ONLY or FILES_AND_DIRECTORIES
     */
    public ImageFileChooser(Frame owner, String title, boolean saveDialog, boolean xpLookAndFeel, boolean acceptAllFiles, int fileSelectionMode)
    {
        this.owner = owner;
        this.saveDialog = saveDialog;
        putClientProperty("FileChooser.useShellFolder", Boolean.valueOf(xpLookAndFeel));
        setDialogTitle(title);
        setAcceptAllFileFilterUsed(acceptAllFiles);
        // Set after the all-files choice, so the image filter is selected when the chooser opens.
        // Extensions match in any case, and folders stay visible for browsing.
        setFileFilter(new FileNameExtensionFilter("Image files (*.jpg, *.gif, *.png, *.bmp)", "jpg", "jpeg", "gif", "png", "bmp"));
        setFileSelectionMode(fileSelectionMode);
    }

    /**
     * Shows the chooser; true when the user chose a file.
     */
    public boolean selectFile()
    {
        int option = this.saveDialog ? showSaveDialog(this.owner) : showOpenDialog(this.owner);
        // Cancelling, closing the window and errors all give false.
        return option == APPROVE_OPTION;
    }
}
