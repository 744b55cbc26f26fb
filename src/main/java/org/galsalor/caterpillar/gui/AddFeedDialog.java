package org.galsalor.caterpillar.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.galsalor.caterpillar.core.AlertUser;
import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.Feed;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.tools.logging.Logs;
import org.swixml.SwingEngine;

/**
 * This is the class that gets called when a user hits the "New Feed" button.
 */
public class AddFeedDialog {

    ///////////////////////////////////////////////////////////////////////////
    //
    // SwiXML variables
    //
    // Every variable in this section is a SwiXML variable and should NOT be
    // changed
    //
    ///////////////////////////////////////////////////////////////////////////

    public JDialog addFeedDialog;
    public JTextField urlTextField;
    public JButton addButton;
    public JButton cancelButton;
    public JLabel addingText;
    public Action closeDialogAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                addFeedDialog.setVisible(false);
                addFeedDialog.dispose();
            }
        };
    public Action addFeedAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                addFeed();
            }
        };
    ///////////////////////////////////////////////////////////////////////////
    //
    // End of SwiXML section...
    //
    ///////////////////////////////////////////////////////////////////////////
    protected final String DEFAULT_LAYOUT =
        "org/galsalor/caterpillar/gui/addFeedDialogLayout.xml";
    /**
     * The engine created here is replaced in the constructor by one bound to this object. Only the
     * bound engine fills the public fields above.
     */
    private SwingEngine swix = new SwingEngine();

    /**
     * Creates and shows new instance of this dialog box
     */
    public AddFeedDialog() {
        // Binding to this object maps the ids in the layout XML onto the public fields and actions
        // by name, so renaming a field breaks the layout.
        swix = new SwingEngine(this);

        try {
            // Rendering has to come first, because urlTextField and the buttons stay null until
            // render fills them.
            swix.render(DEFAULT_LAYOUT).setVisible(true);

            //add key listeners so that pressing enter is the same as clicking "add"
            urlTextField.addKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent ke) {
                        // Enter is detected by its '\n' key char. It runs the same addFeed path as
                        // clicking the add button.
                        if (ke.getKeyChar() == '\n') {
                            addFeed();
                        }
                    }
                });

            //pressing the enter key
            addButton.addKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent ke) {
                        if (ke.getKeyChar() == '\n') {
                            addFeed();
                        }
                    }
                });

            //pressing the enter key
            cancelButton.addKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent ke) {
                        if (ke.getKeyChar() == '\n') {
                            addFeedDialog.setVisible(false);
                            addFeedDialog.dispose();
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

    /**
     * The actual method that gets the URL entered by the
     * user and tries to add it as a new feed to
     * Caterpillar.
     */
    private void addFeed() {
        try {
            //get what's in the url textfield
            URL submittedUrl = new URL(urlTextField.getText());

            //check to see if there's already a feed with such a url
            //loop through all the feeds using the url and see if we already have an
            //feed in there.
            Feed unsubscribedFeed = null;

            //get a list of feeds for the user
            try {
                // A NullPointerException anywhere in this scan, including a missing feed list, is
                // swallowed and the URL is treated as new.
                Collection feeds = Storage.getInstance().getFeeds();
                Iterator it = feeds.iterator();

                while (it.hasNext()) {
                    Feed currentFeed = (Feed) it.next();

                    if (currentFeed.getUrl().toExternalForm()
                                       .equals(submittedUrl.toExternalForm()) &&
                            currentFeed.isLoadable()) {
                        // A loadable match is an active subscription, so the dialog closes and
                        // nothing is changed.
                        new AlertDialog("You are already subscribed to that feed.");
                        addFeedDialog.setVisible(false);
                        addFeedDialog.dispose();

                        return;
                    } else if (currentFeed.getUrl().toExternalForm()
                                              .equals(submittedUrl.toExternalForm()) &&
                            !currentFeed.isLoadable()) {
                        // A non-loadable match is a feed that was unsubscribed earlier. It is
                        // remembered so it can be revived instead of added twice. The scan goes
                        // on, so a later loadable match still ends it.
                        unsubscribedFeed = currentFeed;
                    }
                }
            } catch (NullPointerException npe) {
            } //if there are no feeds for this user
            //if we've made it this far then we're OK to add the feed
            addingText.setVisible(true);

            if (unsubscribedFeed == null) {
                Feed feed = new Feed(submittedUrl);

                // An empty new feed is reported but still counts as added. The reload and dialog
                // close below still happen.
                if (!feed.isFilledWithNewness()) {
                    new AlertDialog("I loaded that feed, but didn't find anything in it. \n" +
                        "I think there may have been an error.");
                } else {
                    AlertUser.getInstance().audioAlert();
                }
            } else {
                // The feed is marked loadable and stored before loadFromSource, so it stays
                // subscribed even if that load returns false.
                unsubscribedFeed.setLoadable(true); //because it's an old feed that
                Storage.getInstance()
                       .store(unsubscribedFeed); //was unsubscribed was marked unsubbed

                if (unsubscribedFeed.loadFromSource()) {
                    AlertUser.getInstance().audioAlert();
                }
            }
            // Both new and revived feeds go through this reload and the search box reset.
            ReloadThrottle.getInstance().requestReload();
            Caterpillar.getInstance()
                       .getSearchComboManager()
                       .resetSearchComboBox();
            addFeedDialog.setVisible(false);
            addFeedDialog.dispose();
        } catch (MalformedURLException e) {
            // The dialog stays open on a malformed URL so the user can correct it. The "adding"
            // label is hidden again.
            Logs.debug(e);
            addingText.setVisible(false);
            new AlertDialog("Invalid url. Did you mistype?");
        } catch (Exception e) {
            Logs.error(e);
            addingText.setVisible(false);
            new AlertDialog("Exception encountered: " + e);
        }
    }
}
