package org.galsalor.caterpillar.gui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

import org.galsalor.tools.logging.Logs;

/**
 * Shows an image in an undecorated window, centred on the screen, for a number of
 * milliseconds and then disposes of it. The caller isn't held up meanwhile.
 */
public class SplashScreen extends JWindow {

    public SplashScreen(URL image, int millis) {
        if (image == null) {
            Logs.warn("no splash screen image");
            return;
        }
        getContentPane().add(new JLabel(new ImageIcon(image)));
        pack();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
        setVisible(true);
        Timer timer = new Timer(millis, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }
}
