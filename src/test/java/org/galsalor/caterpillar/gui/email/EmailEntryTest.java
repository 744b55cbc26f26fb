/*
 * Tests e-mailing a selected feed entry from the GUI against a GreenMail SMTP server run inside
 * the test. The static program, feed and relay are set up once in startProgram and shared by every
 * test. openDialog selects the feed's first entry and opens the dialog from the menu, and send
 * fills the sender and recipient fields and clicks Send. The tests check the delivered messages,
 * that the sender address is kept, and the alerts shown for bad recipients, a failed connection
 * and a missing selection.
 */
package org.galsalor.caterpillar.gui.email;

import static org.galsalor.caterpillar.ProgramFixture.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.mail.internet.MimeMessage;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JTextField;

import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.Feed;
import org.galsalor.caterpillar.core.User;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * E-mailing an entry through an SMTP relay on this machine.
 */
public class EmailEntryTest {

    static Caterpillar caterpillar;
    static Feed feed;
    static GreenMail relay;

    @BeforeClass
    public static void startProgram() throws Exception {
        int port = freePort();
        relay = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        relay.start();
        // The program reaches the relay through these properties, and the send-failure test
        // changes the port between sends, so they must be set before anything is mailed.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
        cleanWorkingDirectory();
        caterpillar = start();
        String url = serve("/mail.xml", rss("Mailed", new String[] {"Foxes &lt;b&gt;run&lt;/b&gt;"}));
        addFeedAndWait(url, "Foxes <b>run</b>");
        feed = feedAt(url);
    }

    @AfterClass
    public static void stopRelay() {
        relay.stop();
    }

    static JDialog openDialog() throws Exception {
        caterpillar.currentTitlesList.setSelectedValue(feed.getEntries().get(0), false);
        clickMenu("E-mail Entry...");
        return waitForDialog("E-mail Entry");
    }

    static void send(JDialog dialog, String from, String to) {
        // The text fields are found in dialog order: sender at 0, recipients at 1, subject at 2.
        Vector fields = find(dialog, JTextField.class);
        ((JTextField) fields.get(0)).setText(from);
        ((JTextField) fields.get(1)).setText(to);
        clickButton(dialog, "Send");
    }

    @Test
    public void sendsTheEntryToEachRecipient() throws Exception {
        JDialog dialog = openDialog();
        Vector fields = find(dialog, JTextField.class);
        // The subject field shows the title with its tags stripped: "Foxes <b>run</b>" becomes
        // "Foxes run".
        assertEquals("Foxes run", ((JTextField) fields.get(2)).getText());
        String body = ((JEditorPane) find(dialog, JEditorPane.class).get(0)).getText();
        assertTrue(body.indexOf("Discovered with") != -1);
        send(dialog, "me@here.example", "a@x.example, b@y.example");
        // Waits up to 10 seconds for two messages, one for each comma-separated recipient.
        assertTrue(relay.waitForIncomingEmail(10000, 2));
        MimeMessage[] received = relay.getReceivedMessages();
        assertEquals(2, received.length);
        assertEquals("Foxes run", received[0].getSubject());
        assertEquals("me@here.example", received[0].getFrom()[0].toString());
        assertTrue(String.valueOf(received[1].getContent()).indexOf("Discovered with") != -1);
        // The sender is remembered in the User and, after the pool is waited on, in the user
        // table.
        assertEquals("me@here.example", User.getInstance().getEmail());
        waitForPool();
        assertEquals(1, count("select count(*) from user where email='me@here.example'"));
        // Sending an entry is counted as a match of the content category in feed_probabilities.
        assertTrue(count("select count(*) from feed_probabilities where category='content' and match_count=1") > 0);

        // the sender address is there the next time
        dialog = openDialog();
        assertEquals("me@here.example", ((JTextField) find(dialog, JTextField.class).get(0)).getText());
        dialog.dispose();
    }

    @Test
    public void refusedAndMalformedRecipientsAreAlerted() throws Exception {
        send(openDialog(), "me@here.example", "not an address@@");
        // The alert shows the recipient with its spaces removed: "not an address@@" becomes
        // "notanaddress@@".
        expectAlert("Unable to send mail to \nnotanaddress@@");

        String port = System.getProperty("mail.smtp.port");
        // A fresh free port has no server listening, so the send fails. The finally block restores
        // the relay's port for later tests.
        System.setProperty("mail.smtp.port", String.valueOf(freePort()));
        try {
            send(openDialog(), "me@here.example", "c@z.example");
            expectAlert("Unable to send mail to \nc@z.example");
        } finally {
            System.setProperty("mail.smtp.port", port);
        }
    }

    @Test
    public void noSelectionIsAlerted() throws Exception {
        // With nothing selected, the menu item raises an alert instead of the dialog.
        caterpillar.currentTitlesList.clearSelection();
        clickMenu("E-mail Entry...");
        expectAlert("You must select an entry.");
    }
}
