package com.welrira.p2p;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * The window shown while the program starts. It shows the named image, read from the class path
 * (the splash is shipped in p2p.jar), in the centre of the screen; the frame that opens it
 * disposes of it once the frame itself has opened.
 */
class SplashWindow extends JWindow
{
    SplashWindow(Frame owner, String imageFile)
    {
        super(owner);

        // The image must be on the class path, since it is loaded through the class loader and not
        // from a file.
        ImageIcon splashImage = new ImageIcon(SplashWindow.class.getClassLoader().getResource(imageFile));
        getContentPane().add(new JLabel(splashImage));
        // Packed before centring, so that getSize holds the image's size.
        pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension splashSize = getSize();
        // For example, a 400x300 splash on a 1920x1080 screen goes at (760, 390).
        setLocation((screenSize.width - splashSize.width) / 2, (screenSize.height - splashSize.height) / 2);
        setVisible(true);
    }
}
