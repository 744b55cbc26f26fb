/*
 * Lets the user e-mail a feed entry through a dialog whose layout SwingEngine renders from an XML
 * file; the constructor reads the public component fields right after rendering, so they must be
 * filled by the time that call returns. The constructor fills the subject, an HTML body with a
 * footer and a stored sender address. The send action, or Enter on the send button, runs
 * sendEntry. sendEntry trains the classifier, configures the shared mail settings and queues one
 * message per comma-separated recipient. A background thread per message waits for the result and
 * alerts on failure.
 */
package org.galsalor.caterpillar.gui.email;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Iterator;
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
import org.galsalor.caterpillar.gui.AlertDialog;
import org.galsalor.caterpillar.gui.EntriesListTextCellRenderer;
import org.galsalor.tools.logging.Logs;
import org.swixml.SwingEngine;

/**
 * A dialog which enables a user to e-mail an entry
 */
public class EmailEntryDialog {
    public JDialog emailEntryDialog;
    public JTextField fromAddress;
    public JTextField toAddress;
    public JTextField subject;
    public JButton sendButton;
    public JButton cancelButton;
    public JLabel addingText;
    private Entry selectedEntry = null;
    public JEditorPane body;

    public User user;
    /**
     * Static but rewritten by every constructor call, so all instances share the footer built
     * last; an unset caterpillarVersion property appears as the text "null" in it.
     */
    public static String EMAIL_FOOTER;

    /**
     * Hides and disposes the dialog, sending nothing.
     */
    public Action cancelAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                emailEntryDialog.setVisible(false);
                emailEntryDialog.dispose();
            }
        };

    public Action sendAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                sendEntry();
            }
        };

    protected static final String DEFAULT_LAYOUT = "org/galsalor/caterpillar/gui/email/emailEntryDialogLayout.xml";
    private SwingEngine swix = new SwingEngine();
    private String caterpillarVersion = System.getProperty("caterpillarVersion");

    public EmailEntryDialog(Entry selectedEntry) {
        EMAIL_FOOTER = "\n" + "<p>Discovered with <a href='http://project.example?emailNote=true&version=" + caterpillarVersion + "'>Caterpillar " + caterpillarVersion +"</a></p>";
        // With a null entry only an alert and a warning appear; nothing is rendered and the
        // component fields stay null.
        if (selectedEntry == null) {
            new AlertDialog("You must select an entry.");
            Logs.warn("null entry passed");
        } else {
            if (Logs.isDebugLoggable()) {
                Logs.debug("about to render xml ");
            }
            this.selectedEntry = selectedEntry;
            user = User.getInstance();
            swix = new SwingEngine(this);
            try {
                // Rendering has to come first, because the lines after it use components the
                // layout supplies.
                swix.render(DEFAULT_LAYOUT).setVisible(true);
                Logs.debug("xml rendered ");
                // Unescapes the title, then strips tags with a non-greedy pattern, so "<b>News</b>
                // today" becomes "News today".
                subject.setText(EntriesListTextCellRenderer.unescapeHTML(selectedEntry.getTitle(),0).replaceAll("<.*?>", ""));
                // The footer is appended before sanitizing, so it goes through the sanitizer along
                // with the entry HTML.
                String messageBody = HTMLSanitizer.sanitizeHtml(selectedEntry.getFullEntryHtml().concat(EMAIL_FOOTER));
                body.setText(messageBody);
                if (user.getEmail() != null) {
                    fromAddress.setText(user.getEmail());
                }

                sendButton.addKeyListener(new KeyAdapter() {
                        public void keyPressed(KeyEvent ke) {
                            // The key character is compared with the VK_ENTER constant, so
                            // pressing Enter while the send button has focus sends the mail.
                            if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                                EmailEntryDialog.this.sendEntry();
                            }
                        }
                    });
                cancelButton.addKeyListener(new KeyAdapter() {
                        public void keyPressed(KeyEvent ke) {
                            if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                                // Unlike cancelAction, this only hides the dialog and does not
                                // dispose it.
                                emailEntryDialog.setVisible(false);
                            }
                        }
                    });
            } catch (Exception e) {
                // Any failure while rendering or filling the fields is only logged, and a dialog
                // that is already visible stays open.
                Logs.error(e);
            }
        }
    }

    private void sendEntry() {
        try {

            // The entry is taught as a content match before any mail is built, so this happens
            // even if every send fails.
            EntryClassifier.getInstance().teachContentMatch(this.selectedEntry);

            Configuration config = Configuration.getInstance();
            // The configuration object comes from getInstance and is shared, so these settings
            // apply to mail queued after this point too; 60000 ms is a one-minute retry interval.
            config.setMaxAttempts(1);
            // set the postmaster address
            config.setPostmaster(fromAddress.getText());
            config.setDeliveryThreads(1);
            //setup a retry interval
            config.setRetryInterval(60000);
            String toAddresses = toAddress.getText().replaceAll("\\s+", "");
            StringTokenizer st = new StringTokenizer(toAddresses, ",");
            while (st.hasMoreTokens()) {
                String currentToken = st.nextToken();

                // one message and one watcher per recipient
                try {
                    

                    final MimeMessage message =
                        new MimeMessage(Session.getDefaultInstance(new Properties()));

                    // The watcher is built around this message and added as a queue listener
                    // before queMail is called.
                    final SimpleMailWatcherImpl watcher = new SimpleMailWatcherImpl(message);
                    MailQue.addListener(watcher);
                    message.addRecipient(Message.RecipientType.TO,
                                         new InternetAddress(currentToken));
                    message.setFrom(new InternetAddress(fromAddress.getText()));
                    // remember the sender address for next time
                    user.setEmail(fromAddress.getText());
                    message.setSubject(subject.getText());
                    message.setContent(body.getText(), "text/html");
                    MailQue.queMail(message);

                    // The wait in blockingSuccessCheck runs on its own thread, so sendEntry
                    // returns without waiting for delivery; on failure there is one alert per
                    // recipient the watcher reports.
                    Thread t = new Thread() {
                            public void run() {
                                boolean success = watcher.blockingSuccessCheck();
                                if (success != true) {
                                    
                                    Collection recepients = watcher.getRecipients();
                                    Iterator it = recepients.iterator();
                                    while (it.hasNext()) {

                                        new AlertDialog("Unable to send mail to \n" + 
                                                        ((MailAddress) it.next())
                                                        .toString() + "\nSee log for details.");
                                        
                                    }
                                }
                            }
                        };
                    t.start();
                } catch (Exception e) {
                    // A bad address or queuing error for one recipient alerts for that token, and
                    // the loop goes on to the next one.
                    new AlertDialog("Unable to send mail to \n" + currentToken);
                }
                
            }

            user.save();
        } catch (Throwable e) {
            System.out.println(e.getCause());
            Logs.error(e);
            new AlertDialog("Unable to send your e-mail:\n" +e);
        }
        // Reached on success and on failure alike; the dialog is hidden but not disposed.
        emailEntryDialog.setVisible(false);

    }

    

}
