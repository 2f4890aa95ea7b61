/*
 * Shows the setup frame. A SplashWindow is created first and disposed once the window opens.
 * Meanwhile the constructor loads images, publishes this frame and lf in shared Params, builds the
 * SetupWizard, centres the packed frame and makes it visible. launchApplication then starts
 * Application with the stored lf and definition file.
 */
package com.welrira.p2p;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

//------------------------------------------------------------------------
//Setup
//------------------------------------------------------------------------
class Setup extends JFrame
{
    private SplashWindow splashscreen;
    private String definitionFile = null;
    private byte applicationLF = (byte) 0;
    private SetupWizard setupWizard;

    Setup(byte lf, String definitionfile)
    {
        applicationLF = lf;
        definitionFile = definitionfile;
        splashscreen = new SplashWindow(this, "Images/splash.jpg");

        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent evt)
            {
                splashscreen.dispose();
            }

            @Override
            public void windowClosing(WindowEvent evt)
            {
                // Closing the window goes through the wizard's cancel with false.
                setupWizard.cancel(false);
            }
        });

        Images.loadImages();
        Params.frame = (JFrame) this;
        Params.applicationLF = lf;
        // Params.frame and Params.applicationLF are already set when the wizard is built.
        setupWizard = new SetupWizard((Setup) this);

        setBackground(Color.white);
        setTitle("Welcome");
        setIconImage(Images.iconImage);
        getContentPane().add(setupWizard, BorderLayout.CENTER);

        pack();

        //Place frame dead in the center of the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getPreferredSize();

        if (frameSize.height > screenSize.height)
        {
            frameSize.height = screenSize.height / 2;
        }
        if (frameSize.width > screenSize.width)
        {
            frameSize.width = screenSize.width;
        }
        // The adjusted size only feeds setLocation; nothing is resized. On a 1920x1080 screen an
        // 800x600 frame lands at (560, 240).
        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        setVisible(true);
    }

    public void launchApplication()
    {
        new Application(applicationLF, definitionFile);
    }
}
