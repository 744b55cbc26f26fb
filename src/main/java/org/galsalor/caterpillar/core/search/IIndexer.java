/*
 * Declares what an indexer must offer: indexing or deleting single entries, reindexing all
 * entries, and shutting down.
 */
package org.galsalor.caterpillar.core.search;

import java.io.IOException;

import org.galsalor.caterpillar.core.Entry;

/**
 * represents the interface for an indexer
 */
public interface IIndexer {
    public void shutdown();

    public void deleteEntry(Entry e);

    public void indexEntry(Entry e) throws IOException;

    public void reindexAllEntries() throws Exception;
}
