package org.galsalor.caterpillar.gui;

import static org.galsalor.caterpillar.ProgramFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.User;
import org.galsalor.tools.utils.FileTools;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The registration dialog behind the key check, and About opening the browser.
 */
public class RegisterAboutTest {

    static Caterpillar caterpillar;

    @BeforeClass
    public static void startProgram() throws Exception {
        cleanWorkingDirectory();
        // a browser found on PATH (the build puts target/test-bin first) that records its arguments
        File browser = new File("../test-bin/firefox");
        browser.getParentFile().mkdirs();
        FileWriter fw = new FileWriter(browser);
        fw.write("#!/bin/sh\necho \"$@\" >> " + new File("browser-args.txt").getAbsolutePath() + "\n");
        fw.close();
        browser.setExecutable(true);
        new File("browser-args.txt").delete();
        caterpillar = start();
    }

    @Test
    public void wrongKeyIsRefused() throws Exception {
        // as main starts the program, the Register item is hidden and does nothing
        assertFalse(caterpillar.registerMenuItem.isVisible());
        caterpillar.registerAction.actionPerformed(null);
        assertNull(findDialog("Register Caterpillar"));

        System.clearProperty("overrideRegistrationCheck");
        try {
            User user = User.getInstance();
            new RegistrationDialog(user);
            JDialog dialog = waitForDialog("Register Caterpillar");
            Vector fields = find(dialog, JTextField.class);
            ((JTextField) fields.get(0)).setText("someone@example.com");
            ((JTextField) fields.get(1)).setText("0123456789abcdef0123");
            clickButton(dialog, "Register");
            expectAlert("I'm sorry but that registration key didn't \nwork with that e-mail address.");
            assertFalse(user.isRegistered());
            assertTrue(dialog.isShowing());
            dialog.dispose();
        } finally {
            System.setProperty("overrideRegistrationCheck", "true");
        }
    }

    @Test
    public void aboutOpensTheBrowser() throws Exception {
        clickMenu("About Caterpillar");
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                File args = new File("browser-args.txt");
                return args.exists() && FileTools.fileToString(args).indexOf("about.htm") != -1;
            }
        });
    }
}
