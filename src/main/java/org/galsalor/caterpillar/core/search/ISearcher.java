package org.galsalor.caterpillar.core.search;

import java.util.Vector;

import org.apache.lucene.queryParser.ParseException;

/**
 * Represents the interface for a searcher
 */
public interface ISearcher {
    /**
     * Returns matching entries; a malformed query string raises ParseException.
     */
    public Vector search(String queryString) throws ParseException;
}
