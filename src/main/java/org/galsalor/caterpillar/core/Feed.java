package org.galsalor.caterpillar.core;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.feedparser.FeedParser;
import org.apache.commons.feedparser.FeedParserException;
import org.apache.commons.feedparser.FeedParserFactory;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.galsalor.caterpillar.gui.AlertDialog;
import org.galsalor.tools.logging.Logs;

/**
 * This class represents a single feed, which usually consists of a list of
 * Entry objects.
 */
public class Feed implements DataSource, Comparable {
    /**
     * The database id for which this feed represents.
     */
    private int id = -1;
    /**
     * The title of this feed/channel if the feed provides one.
     */
    private String title;

    /**
     * The url for which the user should be able to visit the feed. Ideally it
     * will be an rss document.
     */
    private URL url;

    /**
     * The home page of this feed if provided.
     */
    private URL homePage;

    /**
     * The last time this feed was checked - this should be set after loading
     * from the source of a feed.
     */
    private Date lastCheck;

    /**
     * Each feed has a vector of entries.
     */
    private Vector entries;

    /**
     * Not all feed URLs work - either because the site has changed or
     * decommissioned the rss feed. This flag lets caterpillar know which
     * feeds it should remember but never try to load.
     */
    private boolean loadable = true;

    /**
     * Whether or not caterpillar could find NEW entries during the last check
     */
    private boolean filledWithNewness;
    /**
     * The number of entries that are being processed by the ThreadPool
     */
    private int entriesInProcess;

    /**
     * Indicates whether or not we're currently giving the list of undeleted
     * entries to some caller. This is a special scenario for which we
     * should wait.
     */
    private boolean gettingUndeletedEntries = false;

    /**
     * Don't use this constructor, just create a Feed(URL url).
     */
    public Feed() {
    }

    /**
     * Loads the feed right away. That stores it, which gives it a database id, and then asks for
     * its favicon. Any checked exception is wrapped in a RuntimeException, so callers need not
     * declare it.
     */
    public Feed(URL url) {
        setUrl(url);
        try {
            loadFromSource();
            if (Logs.isDebugLoggable()) {
                Logs.debug("loaded from source and stored");
            }
            FaviconManager.getInstance().getRemoteFaviconForFeed(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * @return The database id of this feed
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the database id for this feed and cascades this new information
     * to all of its current entries.
     */
    public void setId(int id) {
        this.id = id;
        // getEntries() may load the entries from Storage when none are in memory, so changing the
        // id can cause a storage read before the cascade.
        if (getEntries() != null) {
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                Entry currentEntry = (Entry) it.next();
                currentEntry.setFeedId(id);
            }
        }
    }

    /**
     * Use this to set a feeds id during retrieval from the storage.
     */
    public void resetIdFromDb(int id) {
        // Sets only the id. Entries are not touched and nothing is loaded from Storage.
        this.id = id;
    }


    /**
     * @return The last time this feed's contents were tested
     */
    public Date getLastCheck() {
        return lastCheck;
    }

    /**
     * This sets the time when the feed was previously checked.
     * It is used to retrieve only updated feeds in the future.
     */
    public void setLastCheck(Date lastCheck) {
        this.lastCheck = lastCheck;
    }

    /**
     * @return The title of this feed.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the title of this feed, trimming leading and trailing whitespace
     */
    public void setTitle(String title) {
        if (title != null) {
            // Leading whitespace is stripped first, then trailing, e.g. "  News \n" becomes
            // "News". A null title is ignored and the previous title is kept.
            title = title.replaceAll("^\\s+", "");
            title = title.replaceAll("\\s+$", "");
            this.title = title;
        }
    }

    /**
     * @return The external representation of the URL used to arrive at or ask
     *         for this feed. Note: the URL asked for does not have to be the
     *         URL at which the resource was retrieved.
     */
    public URL getUrl() {
        return url;
    }

    /**
     * Sets the URL by which the client used to ask for this feed. Note:
     * the string does not have to be the URL at which the resource was
     * retrieved.
     */
    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     * Sets the URL from its string form. A malformed URL is logged and
     * leaves the current URL unchanged.
     */
    public void setUrl(String url) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            Logs.error(e);
        }
    }

    /**
     * @return The title if there is one, otherwise the home page, otherwise the url
     */
    public String toString() {
        // A title of only whitespace counts as missing. With no home page either, url must be
        // non-null.
        if (title != null && !title.matches("^\\s*$")) {
            return title;
        }
        if (getHomePage() != null) {
            return homePage.toExternalForm();
        } else {
            return url.toExternalForm();
        }
    }

    /**
     * Places a call out to retrieve the url given by the Feed's URL. The
     * results should be parse-able XML. If successful we tell the
     * FeedParser to parse the data and return true. If the parsing fails or
     * the given URL can not be found (or we get data that isn't XML??)
     * we return false.
     */
    public boolean loadFromSource() throws Exception {
        // create null input stream so the finally will complete even if
        // our connection attempts fail. Otherwise compiling will fail
        // complaining about using a non-initialized variable. go java.
        InputStream is = null;
        try {
            if (Logs.isInfoLoggable()) {
                Logs.info("Loading " + getUrl().toExternalForm());
            }

            // Set last check before storing,
            Date previousCheck = getLastCheck(); // what If-Modified-Since asks about
            setLastCheck(new Date());
            // Need to store to guarantee that there is an ID before entries are added
            Storage.getInstance().store(this);

            if (url.toExternalForm().toLowerCase().startsWith("http://")) {
                HttpClient client = new HttpClient();
                HttpMethod method = null;
                // set the connection timeout to 10 seconds
                client.setConnectionTimeout(10000);
                method = new GetMethod(url.toExternalForm());
                method.setFollowRedirects(true);
                method.setStrictMode(false);
                SimpleDateFormat sdf =
                        new SimpleDateFormat("EEE, dd-MMM-yy HH:mm:ss zzz");
                if (previousCheck != null) { // a null lastCheck means this is a new feed
                    method.addRequestHeader(new Header("If-Modified-Since", sdf.format(previousCheck)));
                }

                client.executeMethod(method);

                // Any status below 300 counts as fresh content to parse.
                if (method.getStatusCode() < 300) {
                    if (Logs.isDebugLoggable()) {
                        if (getLastCheck() != null) {
                            Logs.debug("this feed (" + getTitle() + ") has been updated since last check (" + sdf.format(getLastCheck()) + ")");
                        }
                    }
                    is = method.getResponseBodyAsStream();
                } else if (method.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
                    Header locationHeader = method.getResponseHeader("location");
                    if (locationHeader != null) {
                        String redirectLocation = locationHeader.getValue();
                        method = new GetMethod(redirectLocation);
                        method.setFollowRedirects(true);
                        method.setStrictMode(false);
                        if (previousCheck != null) {
                            method.addRequestHeader(new Header("If-Modified-Since", sdf.format(previousCheck)));
                        }

                        client.executeMethod(method);

                        if (method.getStatusCode() < 300) {
                            if (Logs.isDebugLoggable()) {
                                if (getLastCheck() != null) {
                                    Logs.debug("this feed (" + getTitle() + ") has been updated since last check (" + sdf.format(getLastCheck()) + ")");
                                }
                            }
                            is = method.getResponseBodyAsStream();
                        }
                    } else {
                        Logs.info("Instructed to redirect but missing new location");
                    }
                } else if (method.getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY) {
                    Header locationHeader = method.getResponseHeader("location");
                    if (locationHeader != null) {
                        String redirectLocation = locationHeader.getValue();
                        try {
                            setUrl(redirectLocation);
                            Storage.getInstance().store(this);

                            return loadFromSource();
                        } catch (Exception e) {
                            Logs.error(e);
                        }
                    } else {
                        Logs.warn("Instructed to redirect but missing new location");
                    }
                } else {
                    // Any other status, including 304 and error codes, is treated as "not
                    // updated".
                    if (Logs.isDebugLoggable()) {
                        if (getLastCheck() != null) {
                            Logs.debug("this feed (" + getTitle() + ") has NOT been updated since last check (" + sdf.format(getLastCheck()) + ")");
                        }
                    }
                    // enusre to set filed with newess so the thingie can be
                    // zeroed out
                    setFilledWithNewness(false);
                    return false;
                }
            } else {
                // For non-http URLs a missing resource arrives as FileNotFoundException, handled
                // below.
                URLConnection uc = url.openConnection();
                is = uc.getInputStream();
            }
            if (is != null) {
                Logs.info("Parsing " + this.url.toExternalForm());
                FeedParser fp = FeedParserFactory.newFeedParser();
                GenericFeedParserListener gfpl = new GenericFeedParserListener(this);
                // The listener adds entries through addEntry(), which sets filledWithNewness. The
                // result is therefore true only if new entries were queued, or if the flag was
                // already true before this call.
                fp.parse(gfpl, is);
                return this.isFilledWithNewness();
            } else {
                setFilledWithNewness(false);
                return false;
            }
        } catch (FeedParserException fpe) {
            StringBuffer alertString = new StringBuffer("There was a problem parsing the xml for " + getTitle());
            // The alert wording depends on whether the feed has a positive database id.
            if (id > 0) { // it's already been added to the DB so can be loaded
                alertString.append("\nI'll leave in the subscription to it but you may not");
                alertString.append("\nsee any more entries until thier feed has valid XML");
            } else {
                alertString.append("\nThis feed has not been added. You may continute ");
                alertString.append("\nto have problems adding until their feed has");
                alertString.append("\nvalid XML.");
            }
            alertString.append("\n");
            alertString.append(fpe.toString());
            new AlertDialog(alertString.toString());
            setFilledWithNewness(false);
            return false;
        } catch (SocketException se) {
            // Network failures are only logged. The method then falls through to return false.
            Logs.info(se);
        } catch (HttpRecoverableException hre) {
            Logs.info(hre);
        } catch (HttpConnection.ConnectionTimeoutException cte) {
            Logs.warn(cte);
        } catch (FileNotFoundException fnfe) {
            if (getTitle() != null) {
                new AlertDialog("unable to find the feed for " + getTitle());
            } else {
                new AlertDialog("unable to find " + getUrl().toExternalForm());
            }
        } catch (HttpException e) {
            // HttpExceptions whose text mentions "Redirect" are swallowed. All others are logged
            // and rethrown wrapped in an Exception.
            if (e.toString().indexOf("Redirect") > -1) {
                // redirect problems are ignored; the feed is tried again on the next update
            } else {
                Logs.error(e);
                throw new Exception(e);
            }
        } catch (Exception e) {
            Logs.error(e);
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception f) {
                Logs.error(f);
            }
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception f) {
                Logs.error(f);
            }
        }
        // set so that index regeneration is kept down to once per feed
        setFilledWithNewness(false);
        return false;
    }

    /**
     * @return vector containing all the Entry objects.
     */
    public Vector getEntries() {
        // Loads lazily. On StorageException entries stays null, so the next call tries again and
        // callers must handle null.
        if (entries == null) {
            try {
                entries = Storage.getInstance().getEntriesForFeed(this);
            } catch (StorageException e) {
                Logs.error(e);
            }
        }
        return entries;
    }

    /**
     * @return The initial set of undeleted entries. The set returned will
     *         reflect the content of the feed at the time of this call. It
     *         will include ALL undeleted entries in the feed. You can restrict
     *         this an overloaded method: getUndeletedEntries(Date from, Date to).
     *         This includes entries that are only in memory.
     */
    public synchronized Vector getUndeletedEntries() {
        // Covers discovery dates from the epoch up to now. Entries discovered after this moment
        // are left out.
        return getUndeletedEntries(new Date(0), new Date());
    }

    /**
     * @return The initial set of undeleted entries within the time frame given.
     *         A special condition is the ability to go from <code>new Date(0)</code>
     *         to <code>new Date()</code>
     *         The set returned will reflect the content of the feed at the time
     *         of this call.
     *         This includes entries that are only in memory.
     */
    public synchronized Vector getUndeletedEntries(Date from, Date to) {
        // Every exit path must clear this flag. If it stayed true, endTrackingInProcessEntry would
        // keep waiting forever.
        gettingUndeletedEntries = true;
        try {
            Iterator it = getEntries().iterator();
            Vector undeletedEntries = new Vector();
            while (it.hasNext()) {
                Entry currentEntry = (Entry) it.next();
                if (!currentEntry.isDeleted()) {
                    long discoveryTime = currentEntry.getDiscoveryDate().getTime();
                    // Both bounds are inclusive.
                    if (discoveryTime >= from.getTime() &&
                            discoveryTime <= to.getTime()) {
                        undeletedEntries.add(currentEntry);
                    }
                }
            }
            gettingUndeletedEntries = false;
            return undeletedEntries;
        }        // END TRY
        catch (NullPointerException npe) {
            // happens if getEntries() returns null
            gettingUndeletedEntries = false;
            return null;
        }        // END CATCH nullPointer
        catch (ConcurrentModificationException cme) {
            Logs.warn("returning old list of undeleted entries");
            // gotta exit this method somehow.
            gettingUndeletedEntries = false;
            return null;
        }        // END CATCH ConcurrentModificationException
        catch (Throwable t) {
            Logs.error(t);
            // gotta exit this method somehow.
            gettingUndeletedEntries = false;
            return null;
        }

    }

    /**
     * @param entries The vector of Entry objects for this feed.
     */
    public void setEntries(Vector entries) {
        // Replaces the list as given. The feed id is not copied onto the entries.
        this.entries = entries;
    }

    /**
     * Add the given Entry to the current Vector of Entries. If none exists yet
     * create an empty vector and add the entry to it.
     * Also checks to ensure this new entry isn't a duplicate of an existing
     * one.
     *
     * @return true if the entry was added.
     */
    public boolean addEntry(Entry entry) {
        // The vector is not changed here. The entry goes to the thread pool, and
        // endTrackingInProcessEntry adds it to entries later.
        if (getEntries() == null) {
            entries = new Vector();
        }
        // An entry counts as a duplicate if it equals one already held or has the same MD5 hash as
        // one.
        if (entries.indexOf(entry) == -1 && isNewEntry(entry)) {
            Caterpillar.getInstance().getThreadPool().invokeLater(new NewEntryProcessor(this, entry));
            setFilledWithNewness(true);
            return true;
        }
        if (Logs.isLoggable(0)) {
            Logs.debug("won't add duplicate entry: " + entry.getTitle());
        }
        return false;
    }

    /**
     * Makes sure this entry doesn't have an MD5 hash the same as another
     * entry.
     *
     * @return true if the entry is a new one.
     */
    private boolean isNewEntry(Entry entry) {
        if (getEntries() == null) {
            return true;
        }
        // Holding the Vector's lock keeps pool workers from adding entries while it is read.
        synchronized (entries) {
        Iterator it = entries.iterator();
        if (!it.hasNext()) {
            return true;
        }
        while (it.hasNext()) {
            Entry comparisonEntry = (Entry) it.next();
            // Compares MD5 hashes with equals(), so every entry held in the list needs a non-null
            // hash.
            if (comparisonEntry.getMD5Hash().equals(entry.getMD5Hash())) {
                return false;
            }
        }
        }
        return true;
    }

    /**
     * @return new Entry object with the DiscoveryDate already set to now
     */
    public Entry getNewEntry() {
        // The discovery date set here is what getUndeletedEntries filters on.
        Entry newEntry = new Entry();
        newEntry.setParentFeed(this);
        newEntry.setDiscoveryDate(new Date());
        return newEntry;
    }

    /**
     * @return The entry who's PERMANENT ID matches the provided id.
     */
    public Entry getEntryById(int id) {
        // Linear scan. Returns null when no entry matches or entries can't be loaded.
        if (getEntries() != null) {
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                Entry currentEntry = (Entry) it.next();
                if (currentEntry.getId() == id) {
                    return currentEntry;
                }
            }
        }
        return null;
    }

    /**
     *
     * @return The home page for this feed, could be null if could not create
     * a URL object from what was given in the XML
     */
    public URL getHomePage() {
        return homePage;
    }

    /**
     * @param homePage The homePage to set.
     */
    public void setHomePage(URL homePage) {
        this.homePage = homePage;
    }

    /**
     *
     * @param homePage The homePage to set.
     */
    public void setHomePage(String homePage) {
        // A malformed URL is logged only at debug level and leaves the previous home page in
        // place.
        try {
            this.homePage = new URL(homePage);
        } catch (MalformedURLException mee) {
            if (Logs.isDebugLoggable()) {
                Logs.debug(mee);
                Logs.debug("offending url was: " + homePage);
            }
        } catch (Exception e) {
            Logs.error(e);
        }
    }


    public boolean isLoadable() {
        return loadable;
    }

    public void setLoadable(boolean loadable) {
        this.loadable = loadable;
    }

    /*
    * use the title for comparison first
    */
    public int compareTo(Object other) {
        // Non-Feed objects compare as equal. A null title sorts before any title. Titles compare
        // case-insensitively, so "apple" sorts before "Banana".
        try {
            if (!(other instanceof Feed)) {
                return 0;
            }
            Feed comparedFeed = (Feed) other;
            if (getTitle() == null) {
                if (comparedFeed.getTitle() == null) {
                    return 0;
                }
                return -1;
            } else if (comparedFeed.getTitle() == null) {
                if (getTitle() == null) {
                    return 0;
                }
                return 1;
            }
            return getTitle().toLowerCase().compareTo(comparedFeed.getTitle().toLowerCase());
        } catch (NullPointerException npe) {
            if (getTitle() == null) {
                Logs.warn("This feed has a null title. id: " + id);
            } else {
                Logs.warn("Foreign feed had null title id: " + ((Feed) other).getId());
            }
            Logs.error(npe);
        }
        // should only get this far on a fully 0 (not created yet?) feed.
        return 0;
    }

    /**
     * This exists soley to prevent the entry index from being regenerating
     * repeatedly during a feed update.
     */
    public boolean isFilledWithNewness() {
        return filledWithNewness;
    }

    /**
     * This exists soley to prevent the entry index from being regenerating
     * repeatedly during a feed update.
     */
    public void setFilledWithNewness(boolean filledWithNewness) {
        this.filledWithNewness = filledWithNewness;
    }

    /**
     * This is part of a really weird system put in place to prevent us from
     * missing entries while iterating over a feed and the
     * threaded entry processor is adding new entries.
     *
     * @param entry The entry that is currently being processed
     */
    public synchronized void startTrackingInProcessEntry(Entry entry) {
        // Each call must be matched by one endTrackingInProcessEntry call for the same entry, or
        // the count stays too high.
        entriesInProcess++;
    }

    /**
     * @return The number of entries currently handed off to the thread pool for processing
     */
    public int getNumEntriesInProcess() {
        return entriesInProcess;
    }

    /** Add the finished processor back into the list of in memory entries */
    public synchronized void endTrackingInProcessEntry(Entry entry) {
        // check to see if getUndeletedEntries() was called before decrementing
        // if it was we will sleep a bit then check again.
        while (gettingUndeletedEntries) {
            try {
                wait(50);
            } catch (InterruptedException ie) {
                Logs.warn(ie);
            }
        }
        entriesInProcess--;
        // entries must already be non-null here. An entry equal to one already in the list is not
        // added twice.
        if (entries.indexOf(entry) == -1) {
            entries.add(entry);
        }
    }

}    // END CLASS DEFINITION
