/*
 * Checks the registration dialog and the About item while the run's registration check is
 * overridden. The key test turns the override off only while it opens the dialog, enters a key
 * that fails and restores the property in a finally block.
 */
package org.galsalor.caterpillar.gui;

import static org.galsalor.caterpillar.ProgramFixture.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.User;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The registration dialog behind the key check, and About opening the browser.
 */
public class RegisterAboutTest {

    /**
     * Started once in startProgram and shared by both tests.
     */
    static Caterpillar caterpillar;

    @BeforeClass
    public static void startProgram() throws Exception {
        cleanWorkingDirectory();
        caterpillar = start();
    }

    @Test
    public void wrongKeyIsRefused() throws Exception {
        // as main starts the program, the Register item is hidden and does nothing
        assertFalse(caterpillar.registerMenuItem.isVisible());
        // The hidden item's action is called directly and opens no dialog.
        caterpillar.registerAction.actionPerformed(null);
        assertNull(findDialog("Register Caterpillar"));

        // Clearing the property turns the key check on for this block only.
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
            // A refused key leaves the dialog open for another try.
            assertTrue(dialog.isShowing());
            dialog.dispose();
        } finally {
            System.setProperty("overrideRegistrationCheck", "true");
        }
    }

    @Test
    public void aboutOpensTheBrowser() throws Exception {
        // About asks the browser to open the program's about page.
        clickMenu("About Caterpillar");
        waitForBrowser("http://reader.example/about.htm");
    }
}
