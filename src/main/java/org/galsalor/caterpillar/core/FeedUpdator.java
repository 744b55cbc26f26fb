package org.galsalor.caterpillar.core;

import java.util.Collection;
import java.util.Iterator;

import org.galsalor.caterpillar.core.search.Indexer;
import org.galsalor.caterpillar.gui.AlertDialog;
import org.galsalor.tools.logging.Logs;

/**
 * This class waits SLEEP_INTERVAL between updates of all feeds
 * and sends out the notice to AlertUser when an update found new entries.
 */
public class FeedUpdator extends Thread {
    // 1 hr * 60 min/hrs * 60sec/min * 1000millisec/sec = 3600000 milliseconds belows
    public static final long SLEEP_INTERVAL = 3600000;

    /**
     * Setting this false ends the loop after the current sleep finishes.
     */
    public volatile boolean continueChecking = true;
    private static FeedUpdator instance;

    /**
     * This is a Singleton
     *
     * @return The single Instance of this class
     */
    public static synchronized FeedUpdator getInstance() {
        if (instance == null) {
            instance = new FeedUpdator();
        }
        return instance;
    }

    private FeedUpdator() {
    }

    public void run() {
        while (continueChecking) {
            try {
                updateFeeds();
                // An interrupt is logged and the loop goes straight on to the next update while
                // continueChecking stays true.
                sleep(FeedUpdator.SLEEP_INTERVAL);
            } catch (InterruptedException e) {
                Logs.error(e);
            }
        }
    }

    /**
     * This method updates all feeds <br>
     * It runs in the same thread, fyi.
     */
    public void updateFeeds() {
        try {
            User user = User.getInstance();
            // Feeds are updated only for registered users or within 20 days of install. Otherwise
            // an alert is shown on every cycle.
            if (user.isRegistered() || (user.getDaysSinceInstall() < 20.0)) {
                boolean notifyUser = false;
                Collection feeds = Storage.getInstance().getFeeds();
                if (feeds != null) {
                    for (Iterator it = feeds.iterator(); it.hasNext();) {
                        // Shutting down returns at once, which also skips the indexer, archive and
                        // favicon steps.
                        if (ShutdownManager.shuttingDown) return;
                        Feed currentFeed = (Feed) it.next();
                        try {
                            if (currentFeed.isLoadable()) {
                                System.out.println("loading " + currentFeed.getTitle() + " from source");
                                if (Logs.isLoggable(0)) {
                                    Logs.debug("loading " + currentFeed.getTitle() + " from source");
                                }
                                // Reset before loading so the return value reflects only this
                                // load.
                                currentFeed.setFilledWithNewness(false);
                                if (currentFeed.loadFromSource()) {
                                    notifyUser = true;
                                }
                            }
                        } catch (Exception e) {
                            Logs.error(e);
                        }
                    } // end for
                    // The index update and sound happen once per cycle, not once per feed.
                    if (notifyUser) // let people know when stuff has been added.
                    {
                        Indexer.getInstance().updateCompleted();
                        AlertUser.getInstance().audioAlert();
                    }
                }
                ArchiveMaintainer am = new ArchiveMaintainer();
                am.run(); // have to not use a thread here because stuff depends on
                // this being finished before completion of the update
                Caterpillar.getInstance().getThreadPool().invokeLater(FaviconManager.getInstance());
            } else {
                AlertDialog ad = new AlertDialog(
                        "Your copy of Caterpillar has Expired.\n" +
                                "No new entries will be downloaded.\n" +
                                "This message will repeat every hour.");
            }
        } catch (StorageException e) {
            Logs.error(e);
        }
    }
}
