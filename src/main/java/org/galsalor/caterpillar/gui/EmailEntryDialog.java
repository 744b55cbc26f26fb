/*
 * Lets the user e-mail one feed entry to a comma-separated list of addresses. The constructor
 * renders the dialog and prefills the subject, an HTML body with a footer, and the sender from the
 * stored user e-mail. sendEntry then teaches the classifier about the entry, sets the mail
 * configuration, queues one message per address and checks each delivery on its own thread. The
 * sender address is written back to the user and saved after the loop, and both cancel and send
 * only hide the dialog.
 */
package org.galsalor.caterpillar.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.mailet.MailAddress;
import org.galsalor.aspirin.core.Configuration;
import org.galsalor.aspirin.core.MailQue;
import org.galsalor.aspirin.core.SimpleMailWatcherImpl;
import org.galsalor.caterpillar.core.Entry;
import org.galsalor.caterpillar.core.HTMLSanitizer;
import org.galsalor.caterpillar.core.User;
import org.galsalor.caterpillar.core.bayesian.EntryClassifier;
import org.galsalor.tools.logging.Logs;
import org.swixml.SwingEngine;

/**
 * Dialog for e-mailing an entry to one or more recipients.
 */
public class EmailEntryDialog {

    /**
     * Static and rebuilt by each constructor from the caterpillarVersion system property, so all
     * instances share the latest value; if the property is unset, string concatenation writes
     * "null" in its place.
     */
    public static String EMAIL_FOOTER;
    ///////////////////////////////////////////////////////////////////////////
    //
    // SwiXML variables
    //
    // Every variable in this section is a SwiXML variable and should NOT be
    // changed
    //
    ///////////////////////////////////////////////////////////////////////////
    public JDialog emailEntryDialog;
    public JTextField fromAddress;
    public JTextField toAddress;
    public JTextField subject;
    public JButton sendButton;
    public JButton cancelButton;
    public JLabel addingText;

    public JEditorPane body;
    /**
     * Taken from User.getInstance() in the constructor; sendEntry stores the sender address on it
     * and saves it.
     */
    public User user;
    public Action cancelAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                emailEntryDialog.setVisible(false);
            }
        };
    public Action sendAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                sendEntry();
            }
        };
    /**
     * Kept so that sendEntry, run later from a button, knows which entry to send and to teach the
     * classifier.
     */
    private Entry selectedEntry;

    ///////////////////////////////////////////////////////////////////////////
    //
    // End of SwiXML section...
    //
    ///////////////////////////////////////////////////////////////////////////
    protected static final String DEFAULT_LAYOUT =
        "org/galsalor/caterpillar/gui/emailEntryDialogLayout.xml";
    private SwingEngine swix = new SwingEngine();
    private String caterpillarVersion = System.getProperty("caterpillarVersion");

    /**
     * Creates new object and brings up the dialog box
     */
    public EmailEntryDialog(Entry selectedEntry) {
        EMAIL_FOOTER = "\n<p>Discovered with <a href='http://app.example?emailNote=true&" +
            "version=" + caterpillarVersion + "'>Caterpillar " +
            caterpillarVersion + "</a></p>";

        // With no entry only an alert is shown and the dialog is never rendered, so its fields
        // stay null.
        if (selectedEntry == null) {
            new AlertDialog("You must select an entry.");
            Logs.warn("null entry passed");
        } else {
            if (Logs.isDebugLoggable()) {
                Logs.debug("about to render xml ");
            }
            this.selectedEntry = selectedEntry; // make sure we have a ref to it later.

            user = User.getInstance();

            swix = new SwingEngine(this);

            try {
                swix.render(DEFAULT_LAYOUT).setVisible(true);
                Logs.debug("xml rendered ");
                // default fields //////////////////////
                subject.setText(EntriesListTextCellRenderer.unescapeHTML(selectedEntry.getTitle(), 0)
                                        .replaceAll("<.*?>",""));
                // The footer is appended before sanitizing, so it passes through the same
                // HTMLSanitizer as the entry's own HTML.
                String messageBody = HTMLSanitizer.sanitizeHtml(selectedEntry.getFullEntryHtml()
                                   .concat(EMAIL_FOOTER));

                body.setText(messageBody);

                // When the user has no stored address the field keeps whatever the layout gave it.
                if (user.getEmail() != null) {
                    fromAddress.setText(user.getEmail());
                }
                //////////////////////////////////

                //add key listeners so that pressing enter is the same as clicking "send"
                //pressing the enter key
                sendButton.addKeyListener(new KeyAdapter() {
                        public void keyPressed(KeyEvent ke) {
                            if (ke.getKeyChar() == '\n') {
                                sendEntry();
                            }
                        }
                    });

                cancelButton.addKeyListener(new KeyAdapter() {
                        public void keyPressed(KeyEvent ke) {
                            if (ke.getKeyChar() == '\n') {
                                emailEntryDialog.setVisible(false);
                            }
                        }
                    });
                ///////////////////////////////////////////////////////////////////////////
                //
                // end of key binding section
                //
                ///////////////////////////////////////////////////////////////////////////
            } catch (Exception e) {
                Logs.error(e);
            }
        }
    }

    /****************************************************************
     * Method used to store+send the email
     */
    private void sendEntry() {
        // The classifier is taught before any address is parsed, so it learns from the entry even
        // when every send fails.
        try {
            // add to bagger
            EntryClassifier.getInstance().teachContentMatch(selectedEntry);

            //
            //  Setup settings for aspirin
            //
            Configuration config = Configuration.getInstance();
            // One attempt, one delivery thread and a retry interval of 60000 ms, which is one
            // minute; the postmaster is the sender typed in the dialog.
            config.setMaxAttempts(1);
            config.setPostmaster(fromAddress.getText());
            config.setDeliveryThreads(1);
            config.setRetryInterval(60000);

            //
            //  Parse an arbitrary number of comma separated e-mail addresses,
            //  ignoring any whitespace
            //
            String toAddresses = toAddress.getText().replaceAll("\\s+", "");
            StringTokenizer st = new StringTokenizer(toAddresses, ",");

            //
            //  Loop thru tokens and send out mail as appropriate
            //
            while (st.hasMoreTokens()) {
                String currentToken = st.nextToken();

                try {
                    // Each address gets its own message and watcher, so a failure for one
                    // recipient does not stop the others.
                    MimeMessage message = new MimeMessage(Session.getDefaultInstance(new Properties()));
                    final SimpleMailWatcherImpl watcher = new
                                SimpleMailWatcherImpl(message);
                    MailQue.addWatcher(watcher);

                    message.addRecipient(Message.RecipientType.TO,
                                         new InternetAddress(currentToken));

                    message.setFrom(new InternetAddress(fromAddress.getText()));
                    // Runs once per address with the same text; the value is persisted by
                    // user.save after the loop.
                    user.setEmail(fromAddress.getText());
                    message.setSubject(subject.getText());
                    message.setContent(body.getText(), "text/html");
                    //
                    //  Queue the mail; delivery is checked on a separate thread
                    //  so the UI doesn't hang, then error out if unable to send mail
                    //
                    MailQue.queMail(message);

                    // blockingSuccessCheck waits for the result, so it runs on a new thread to
                    // keep the Swing event thread free; a failed check opens an alert from that
                    // thread.
                    new Thread() {
                        public void run() {
                            if (!watcher.blockingSuccessCheck()) {
                                new AlertDialog("Unable to send mail to \n" +
                                    ((MailAddress) watcher.getRecipients()).toString());
                            }
                        }
                    }.start();
                } catch (Exception e) {
                    // Bad input for this one address, such as a token InternetAddress cannot
                    // parse, alerts and the loop moves on to the next address.
                    new AlertDialog("Unable to send mail to \n" + currentToken);
                }
            }

            //
            //  Success
            //
            user.save();
        } catch (Throwable e) {
            // Any Throwable outside the per-address handling, including one from the classifier,
            // is printed, logged and shown, and the dialog is still hidden below.
            System.out.println(e.getCause());
            Logs.error(e);
            new AlertDialog("Unable to send your e-mail:\n" + e);
        }

        //
        //  Hide the window
        //
        emailEntryDialog.setVisible(false);
    }
}
