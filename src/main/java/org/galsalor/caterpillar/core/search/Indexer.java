package org.galsalor.caterpillar.core.search;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.galsalor.caterpillar.core.DataSource;
import org.galsalor.caterpillar.core.Entry;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.caterpillar.core.StorageException;
import org.galsalor.tools.logging.Logs;
import org.galsalor.tools.utils.FileTools;

/**
 * Single shared indexer. New entries are buffered in an in-memory index and merged into the
 * on-disk index under INDEX_DIRECTORY in batches.
 */
public class Indexer implements IIndexer {

    public static final File INDEX_DIRECTORY = new File("data/indexes");

    /**
     * The number of documents (entries) to store in ram
     * before flushing to disk
     */
    public static final int DOCUMENT_CACHE_SIZE = 45;

    /**
     * The maximum number of times we're willing to try reindexing
     * if nothing appears to be changing.
     */
    public static final int MAX_INEFFECTIVE_REINDEXING_RUNS = 2;
    public static final long PAUSE_BETWEEN_REINDEXING_RUNS = 30000l;

    protected boolean reindexing;

    protected static Indexer instance;

    /**
     * Synchronized so concurrent first calls cannot create two instances that write to the same
     * directory.
     */
    public synchronized static Indexer getInstance() {
        if (instance == null) {
            instance = new Indexer();
        }
        return instance;
    }

    /** indicates whether the index is ready to be written to*/
    protected boolean isOpen = false;
    protected IndexWriter writer = null;
    protected IndexWriter ramWriter = null;
    protected transient IndexReader reader = null;
    protected transient IndexSearcher searcher = null;
    protected transient IndexReader ramReader = null;

    protected transient Directory ramDirectory = null;
    protected Analyzer analyzer =  new StandardAnalyzer();

    protected Indexer() {
        reindexing = false;

    }

    public synchronized void deleteEntry(Entry entry) {
        try {
            // Moves buffered documents to disk first, so the on-disk reader below can see an entry
            // that is still buffered in RAM.
            flush(); // have to flush so that there's a FS index to delete from
            IndexReader ir = getReader();
            ir.delete(new Term("entryId", String.valueOf(entry.getId())));
            closeReader(); // commits the deletion and frees the index lock

        } catch (Exception e) {
            Logs.error(e);
        }
    }

    public synchronized void indexEntry(Entry entry) throws IOException {
        // While a full reindex runs, single entries are dropped here, not queued.
        if (!reindexing) internalIndexEntry(entry);
    }

    protected synchronized void internalIndexEntry(Entry entry) throws IOException {
        // Any failure below, including a missing parent feed, is caught and logged, so callers
        // never see an exception from this method.
        if (entry.isDeleted()) return; // don't index deleted entries

        try {
            if (entry.getId() != -1) {
                Document doc = new Document();
                // mandatory not analyzed fields
                doc.add(Field.Keyword("entryId",
                        String.valueOf(entry.getId())));
                doc.add(Field.UnIndexed("feedId",
                        String.valueOf(entry.getFeedId())));

                // mandatory analyzed fields
                doc.add(Field.Text("feed", entry.getParentFeed().getTitle()));
                doc.add(Field.Text("title", entry.toString()));

                // swap newline sequences in the content out for a space
                if (entry.getContent() != null) {
                    doc.add(Field.Text("content",
                            entry.getContent().replaceAll("\\r\\n|\n", " ")));
                } else {
                    // no content - index an empty content field
                    doc.add(Field.Text("content", ""));
                }

                IndexWriter ramWriter = getRamWriter();

                ramWriter.addDocument(doc);
                // The check is strictly greater than, so the flush happens when the 46th buffered
                // document is added.
                if (ramWriter.docCount() > DOCUMENT_CACHE_SIZE) {
                    flush();
                }

            } else {
                // An entry with id -1 is stored instead of indexed, and this call does not index
                // it.
                Logs.error("passed an entry with id of -1.. re-storing");
                Storage.getInstance().store(entry);
            }
        } catch (Throwable t) {
            Logs.error(t);
        }
    }

    protected void openWriter() {

        try {
            // Now open a writer for indexing
            writer = new IndexWriter(INDEX_DIRECTORY, analyzer,
                    /* create = */ false);
            isOpen = true;
        } catch (IOException e) {
            Logs.info(e);
            Logs.info("Possibly this is just our first import. Will try creating instead of reading");
            try {
                writer = new IndexWriter(INDEX_DIRECTORY, analyzer,
                        /* create == */true);
                isOpen = true;
            } catch (IOException f) {
                Logs.error(f);
            }

        }
    }

    /**
     * Reindexes the ENTIRE feeds directory
     * @throws Exception
     */
    public synchronized void reindexAllEntries() throws Exception {
        // The flag is set before anything else so indexEntry stops adding to the buffer that is
        // about to be discarded.
        reindexing = true;
        try { // whatever ends the rebuild, indexEntry works again afterwards
        // Writers are closed before the directory is deleted so no index files are held open.
        closeWriter();
        // Buffered RAM documents are dropped without a flush; the rebuild indexes every entry
        // again.
        closeRamStorage();
        if (!FileTools.delete(INDEX_DIRECTORY))
            throw new RuntimeException("unable to delete " +
                    INDEX_DIRECTORY.getAbsolutePath() +
                    " before rebuilding indexes");

        if (!INDEX_DIRECTORY.mkdirs())
            throw new RuntimeException("unable to recreate " +
                    INDEX_DIRECTORY.getAbsolutePath() +
                    " before rebuilding indexes");
        // count the number of complete runs
        //  this'll give us a good idea of whether we're
        //  actually processing any new items, or if we're
        //  stuck.
        Vector inProcessSources = null;
        // THERE might be a better way to do this than with a HashMap
        // we need to track the entries already
        // indexed so that we don't get caught
        // in a loop when we're stuck waiting to index
        // a single entry. I.e. if a single entry tries to
        // get indexed 50 times a hash will catch the duplicates
        HashMap completedEntries = new HashMap();
        try {
            Collection allFeeds = Storage.getInstance().getFeeds();
            int ineffectiveRuns = 0;
            // technically we should be comparing Vectors too
            // in case we're swapping equal size sets
            // but it's actually possible that we'll finish some, but not
            // all feeds in one run
            // so the set size comparison gets us closer to the truth
            int lastCompletedEntriesSize = 0;
            inProcessSources = indexDataSources(allFeeds, completedEntries);
            while (inProcessSources != null) {
                try {
                    // putting the wait at the front is a general
                    // way of doing things
                    if (Logs.isDebugLoggable())
                        Logs.debug("About to sleep before next reindexing run ");
                    // wait() releases this object's lock for up to 30 seconds, so other
                    // synchronized calls can run during the pause.
                    wait(PAUSE_BETWEEN_REINDEXING_RUNS);
                } catch (InterruptedException e2) {
                    Logs.error(e2);
                }

                int entriesInProcess = getNumEntriesInProcess(inProcessSources);
                if (Logs.isDebugLoggable())
                    Logs.debug("About to sleep before next reindexing run remaining ds# / processing# : " +
                            inProcessSources.size() + " / " + entriesInProcess);
                // this is more to prevent an endless loop
                //  than anything else.
                if (lastCompletedEntriesSize == completedEntries.size() &&
                        entriesInProcess == 0) {
                    ineffectiveRuns++;
                }
                // The counter is never reset, so the third ineffective round in total, not in a
                // row, aborts the rebuild.
                if (ineffectiveRuns > MAX_INEFFECTIVE_REINDEXING_RUNS) {
                    throw new RuntimeException("Caught in ineffective reindexing loop");
                }

                lastCompletedEntriesSize = completedEntries.size();
                inProcessSources = indexDataSources(allFeeds,
                        completedEntries);
            }
            // make sure the written indexes are read-able
            flush();
        } catch (StorageException e1) {
            Logs.error(e1);
            throw e1;

        }

        } finally {
        reindexing = false;
        }
    }
    /**
     * Indexes the entries of the given data sources.
     * Returns the data sources that still need more processing,
     *  or null if they're all complete
     */
    protected Vector indexDataSources(Collection dataSources,
                                   HashMap completedEntries) {
        Vector inProcessSources = null;
        if (dataSources != null) {
            Iterator it = dataSources.iterator();
            DataSource ds;
            while (it.hasNext()) {
                ds = (DataSource) it.next();
                if (ds.getNumEntriesInProcess() == 0) {
                    if (ds.getEntries() != null) {
                        Entry currentEntry;
                        Iterator entryIt = ds.getEntries().iterator();
                        try {
                            while (entryIt.hasNext()) {
                                currentEntry = (Entry) entryIt.next();
                                try {
                                    // if the entry is NOT deleted
                                    // and it has not been previously indexed
                                    // during this run
                                    if (currentEntry.isDeleted() == false &&
                                            !completedEntries.containsKey(currentEntry)) {
                                        internalIndexEntry(currentEntry);
                                        completedEntries.put(currentEntry, null);
                                        if (Logs.isDebugLoggable())
                                            Logs.debug("indexed " + currentEntry +
                                                    " from "
                                                    + currentEntry.getParentFeed());
                                    }
                                } catch (IOException e2) {
                                    Logs.error(e2);
                                    // this is kind of nasty and hard to follow.
                                    // as long as inProcessSources is not null
                                    // we don't know if the DataSource's num in progress
                                    // indicated that it still had entries that weren't processed,
                                    // or if we had to bail out of the DS because of a meltdown.
                                    // it DOES indicate that we're weren't able to process everything
                                    //  and that bring overall effectiveness into question.
                                    if (inProcessSources != null &&
                                            inProcessSources.indexOf(ds) != -1) {
                                        //already have it
                                        // do nothing
                                    } else if (inProcessSources == null) {
                                        inProcessSources = new Vector();
                                        inProcessSources.add(ds);
                                        if (Logs.isDebugLoggable()) Logs.debug("added " +
                                                ds + " back for more processing");
                                    }
                                }
                            }
                        } catch (ConcurrentModificationException cme) {
                            // Iteration over this source stops at the concurrent change. Entries
                            // indexed so far are already in completedEntries, so the next pass
                            // skips them.
                            Logs.warn(cme);
                            // put the ds back into inProcessSources, as another new item might just be
                            // added to the DS after the CME is thrown.
                            if (inProcessSources == null) {
                                inProcessSources = new Vector();
                            }
                            if (inProcessSources.indexOf(ds) == -1) {
                                inProcessSources.add(ds);
                                if (Logs.isDebugLoggable()) Logs.debug("added " + ds +
                                        " back for more processing");
                            }
                        }// end catch block
                    }// end if entries != null
                } else { //end if num Entries in Process == 0
                    // this ds is in process - add it to inProcessSources
                    // if it's not already there.
                    if (inProcessSources == null) inProcessSources = new Vector();
                    if (inProcessSources.indexOf(ds) == -1) {
                        inProcessSources.add(ds);
                        if (Logs.isDebugLoggable()) Logs.debug("added " + ds +
                                " back for more processing");
                    }
                }
            }
        }
        return inProcessSources;
    }

    /**
     * Sums the in-process counts. Returns -1 if the vector changes while it is being read.
     */
    protected int getNumEntriesInProcess(Vector dataSources) {
        DataSource ds;
        int count = 0;
        if (dataSources != null) {
            Iterator it = dataSources.iterator();
            try {
                while (it.hasNext()) {
                    ds = (DataSource) it.next();
                    count += ds.getNumEntriesInProcess();

                }
            } catch (ConcurrentModificationException cme) {
                // if we come across modifications
                // return -1 to indicate that there may be
                // additional entries that haven't been checked
                return -1;
            }
        }
        return count;
    }

    public synchronized void updateCompleted() {
        // flush will take care of closing down the readers and writers
        try {
            flush();
        } catch (IOException e) {
            Logs.error(e);
        }

    }

    /**
     * Flushes the ram indexes to disk, closing the Lucene associated
     * readers and writers
     */
    public void shutdown() {
        try {
            flush();
        } catch (Exception e) {
            Logs.error(e);
        }
    }


    protected synchronized IndexWriter getRamWriter() {
        try {
            if (ramWriter == null) {
                // Each new buffer gets a fresh RAMDirectory, because closeRamStorage drops the old
                // one.
                ramDirectory = new RAMDirectory();
                ramWriter = new IndexWriter(ramDirectory, analyzer,
                        /* create= */true);
            }
        } catch (IOException e) {
            Logs.error(e);
        }
        return ramWriter;
    }

    protected synchronized void closeRamStorage() {
        // Nulling the directory first makes getRamReader return null from now on.
        ramDirectory = null;
        if (ramWriter != null) {
            try {
                ramWriter.close();
            } catch (Exception e) {
                Logs.warn(e);
            }
            ramWriter = null;
        }
    }

    /**
     * Returns null when nothing has been buffered since the last flush.
     */
    protected synchronized IndexReader getRamReader() throws IOException {

        if (ramReader == null && ramDirectory != null) {
            ramReader = IndexReader.open(ramDirectory);
        }
        return ramReader;
    }

    protected synchronized IndexReader getReader() throws IOException {

        // A new reader is opened on every call and replaces the stored reference.
        reader = IndexReader.open(INDEX_DIRECTORY.getPath());
        return reader;

    }

    protected void closeReader() {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                Logs.warn(e);
            }
            reader = null;
        }
    }


    /**
     * returns the writer for the on-disk index, opening it if needed
     * (up to three attempts).
     *
     * @return the writer, or null if it couldn't be opened
     * @throws IOException
     */
    protected synchronized IndexWriter getWriter() throws IOException {
        IOException except = null;
        if (writer == null) {
            int i = 0;
            // Up to three attempts. The create flag is checked again on each attempt, and the last
            // exception is logged only when all attempts fail.
            while (i < 3) {
                Logs.debug("opening writer. creating new: " + isNewIndex());
                try {
                    writer = new IndexWriter(INDEX_DIRECTORY.getPath(),
                            analyzer,
                            isNewIndex());
                    writer.setUseCompoundFile(true);
                } catch (IOException e) {
                    except = e;
                    Logs.info(e);
                }
                if (writer != null) {
                    break;
                }
                i++;
            }
        }
        if (writer == null && except != null) Logs.error(except);

        return writer;
    }

    protected synchronized void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
                Logs.warn(e);
            }
            writer = null;
        }
    }


    /**
     * Creates INDEX_DIRECTORY as a side effect when it is missing.
     */
    protected synchronized boolean isNewIndex() throws IOException {
        if (!INDEX_DIRECTORY.exists()) {
            INDEX_DIRECTORY.mkdirs();
            return true;
        }

        return !IndexReader.indexExists(INDEX_DIRECTORY.getAbsolutePath());
    }


    public synchronized void flush() throws IOException {
        // Does nothing when nothing is buffered. The order matters: merge RAM into disk, then
        // close the now stale reader, drop the RAM buffer, and close the writer so a path-based
        // reader sees the merged documents.
        if (ramWriter != null && ramWriter.docCount() > 0) {
            Logs.debug("Flushing ram indexes");
            ramWriter.optimize();
            getWriter().addIndexes(new Directory[]{ramDirectory});
            closeReader();
            closeRamStorage();
            closeWriter();
        }
    }


}
