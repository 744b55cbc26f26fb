/*
 * Shows a dialog, built from an XML layout, that lists the loadable stored feeds in sorted order.
 * The user can delete any number of selected feeds or open one feed's home page in the browser.
 * The SwingEngine is created with this object, so the public component fields and Action fields
 * are joined to the layout by name. Those fields must stay public and keep the names the layout
 * uses. Delete and Enter on the delete button both go through deleteFeeds, which closes the dialog
 * once every selected feed is gone.
 */
package org.galsalor.caterpillar.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.Feed;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.tools.logging.Logs;
import org.swixml.SwingEngine;

public class ManageFeedsDialog {

    /**
     * Null until render fills it from the layout, like the other public components below.
     */
    public JDialog deleteFeedsDialog;
    public JList feedsList;
    public JButton deleteButton;
    public JButton cancelButton;

    public Action closeDialogAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            deleteFeedsDialog.setVisible(false);
            deleteFeedsDialog.dispose();
        }
    };

    public Action deleteFeedsAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            deleteFeeds();
        }
    };

    public Action viewHomepageAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            viewHomepage();
        }
    };

    protected final String DEFAULT_LAYOUT = "org/galsalor/"
            + "caterpillar/gui/manageFeedsDialogLayout.xml";

    private SwingEngine swix = new SwingEngine();

    public ManageFeedsDialog() {
        swix = new SwingEngine(this);
        try {
            // The render must come before the next lines, because feedsList and the buttons are
            // only set by it. The dialog becomes visible before its list data is filled.
            swix.render(DEFAULT_LAYOUT).setVisible(true);
            // Multiple interval selection lets deleteFeeds receive several feeds at once through
            // getSelectedValues.
            feedsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            Collection loadedFeeds = Storage.getInstance().getFeeds();
            Vector loadableFeeds = new Vector();
            if (loadableFeeds != null) {
                Iterator it = loadedFeeds.iterator();
                Feed currentFeed;
                while (it.hasNext()) {
                    currentFeed = (Feed) it.next();
                    // Feeds that are not loadable never appear, so they cannot be deleted here.
                    // The sort below needs Feed to be Comparable; if it is not, the
                    // ClassCastException reaches the catch and is only logged.
                    if (currentFeed.isLoadable()) {
                        loadableFeeds.add(currentFeed);
                    }
                }
                Collections.sort(loadableFeeds);
                feedsList.setListData(loadableFeeds);
            }

            // Pressing Enter while the button has focus does the same as clicking it.
            deleteButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent ke) {
                    if (ke.getKeyChar() == '\n') {
                        deleteFeeds();
                    }
                }
            });
            // Enter on cancel only hides the dialog; it does not call dispose as closeDialogAction
            // does.
            cancelButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent ke) {
                    if (ke.getKeyChar() == '\n') {
                        deleteFeedsDialog.setVisible(false);
                    }
                }
            });
        } catch (Exception e) {
            Logs.error(e);
        }
    }


    /**
     * Feeds are deleted one at a time. If one throws, the remaining ones are skipped, the dialog
     * stays open and an alert shows the exception. With an empty selection, nothing is deleted and
     * the dialog just closes.
     */
    private void deleteFeeds() {
        try {
            if (Logs.isLoggable(0)) {
                Logs.debug("entering deleteFeeds()");
            }
            Object[] feedsToDelete = feedsList.getSelectedValues();
            if (feedsToDelete != null &&
                    feedsToDelete.length > 0) {
                for (int i = 0; i < feedsToDelete.length; i++) {
                    Feed currentFeed = (Feed) feedsToDelete[i];
                    Storage.getInstance().deleteFeed(currentFeed);
                }
            }

            deleteFeedsDialog.setVisible(false);
            deleteFeedsDialog.dispose();
        } catch (Exception e) {
            Logs.error(e);
            new AlertDialog("Exception encountered: " + e);
        }
    }

    private void viewHomepage() {
        // With several rows selected, getSelectedValue gives the one with the lowest index.
        Feed feed = (Feed) feedsList.getSelectedValue();
        if (feed != null && feed.getHomePage() != null) {
            try {
                    Caterpillar.launcher.
                    openURLinBrowser(feed.getHomePage().toExternalForm());
            } catch (Exception e) {
                Logs.warn(e);
                new AlertDialog("Unable to load home page.\n" + e);
            }
        } else {
            new AlertDialog("I don't have an home page url for that\n feed. Sorry.");
        }
    }

}
