package org.galsalor.caterpillar.gui;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.galsalor.caterpillar.core.Feed;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.caterpillar.core.StorageException;
import org.galsalor.tools.logging.Logs;

/**
 * Implementation that doesn't intermingle this sort of
 * behavior with the Caterpillar class itself.
 */
public class DisplayableFeedsManager implements IDisplayableFeedsManager {
    /**
     * -1 means getDisplayableEntries has not yet built a list.
     */
    protected int displayableEntriesCount = -1;

    public Collection getDisplayableEntries() {
        return getDisplayableEntries(new Date(0), new Date());
    }

    public Collection getDisplayableEntries(Date from, Date to) {
        Collection feeds = null;

        try {
            feeds = Storage.getInstance().getFeeds();
        } catch (StorageException se) {
            Logs.error(se);
        }

        // If storage fails, feeds stays null and an empty Vector is returned. The displayable
        // count keeps its previous value in that case.
        if (feeds != null) {
            // loop through all feeds
            Logs.debug("feeds found, loading entries for display");

            Vector allEntries = new Vector();
            Iterator it = feeds.iterator();

            while (it.hasNext()) {
                Feed currentFeed = (Feed) it.next();

                try {
                    //add the entries of the currentFeed
                    Vector undeletedEntries = currentFeed.getUndeletedEntries(from, to);

                    if (undeletedEntries != null) {
                        // A feed with a null entry list, or one that throws NullPointerException,
                        // adds nothing instead of aborting the whole list.
                        allEntries.addAll(undeletedEntries);
                    }
                } catch (NullPointerException npe) {
                    // there were no entries
                }
            }
            // The sort needs every entry to be mutually Comparable, or it throws
            // ClassCastException.
            Collections.sort(allEntries);
            // The count only reflects the most recent successful build.
            displayableEntriesCount = allEntries.size();

            return allEntries;
        } else {
            Logs.debug("no feeds found");
            feeds = new Vector();

            return feeds;
        }
    }

    /**
     * @return how many undeleted feeds there are.
     */
    public int getUndeletedFeedsCount() {
        return feedCounter(false);
    }

    /**
     * @return how many deleted feeds there are.
     */
    public int getDeletedFeedsCount() {
        return feedCounter(true);
    }

    /**
     * @param deleted true if you want to count deleted feeds, false if you want to count undeleted feeds.
     *
     * @return -1 if there was an error otherwise the number of matching feeds in storage.
     */
    int feedCounter(boolean deleted) {
        try {
            Collection allFeeds = Storage.getInstance().getFeeds();
            int count = 0;
            Iterator it = allFeeds.iterator();

            while (it.hasNext()) {
                Feed currentFeed = (Feed) it.next();

                // a deleted (unsubscribed) feed is one that is not loadable
                if (currentFeed.isLoadable() != deleted) {
                    count++;
                }
            }

            return count;
        } catch (StorageException e) {
            Logs.error(e);

            // -1 separates a storage error from a true count of zero.
            return -1;
        }
    }

    /**
        @return -1 if getDisplayableEntries() hasn't been run
    */
    public int getDisplayableEntriesCount() {
        return displayableEntriesCount;
    }
}
