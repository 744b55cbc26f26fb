package org.galsalor.caterpillar.core.search;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.galsalor.caterpillar.core.Entry;
import org.galsalor.caterpillar.core.Feed;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.tools.logging.Logs;

public class Searcher implements ISearcher{
    private static Searcher instance;

    public synchronized static Searcher getInstance(){
        if(instance==null) instance = new Searcher();
        return instance;
    }
    /**
     * Same directory the Indexer writes to.
     */
    private static final String INDEX_PATH = "data/indexes";

    protected Analyzer analyzer;

    private Searcher(){
        analyzer = new StandardAnalyzer();
    }

    /**
     * This method will query the Lucene indexes looking for the given
     *  queryString.
     * @param queryString
     * @return a Vector of Entry objects that match the query.
     * @throws ParseException if the queryString is invalid
     */
    public Vector search(String queryString) throws ParseException{
        Vector orderedEntries = new Vector();
        try {
            if(Logs.isLoggable(0))
                Logs.debug("searching for " + queryString);

            // the content and title fields are searched separately;
            // duplicates between the two are handled below

             HashMap foundEntries = new HashMap();
             Vector allResults = new Vector();
            // we've to force a flush to get our ram indexes written, if any
            // they'll be merged and then closed
            // so that recently added and updated entries
            // appear in the search
            Indexer.getInstance().flush();

            IndexSearcher indexSearcher = new IndexSearcher(INDEX_PATH);
            // The same query is parsed twice, once with content and once with title as the default
            // field.
            Query query = QueryParser.parse(queryString,
                    "content",
                    analyzer);
            Hits hits = indexSearcher.search(query);

            if (Logs.isLoggable(0))
                Logs.debug("hits in content for " + queryString + ": " + hits.length());
            SearchResult currentResult;
            for (int i = 0; i < hits.length(); i++) {
                currentResult = new SearchResult(Integer.parseInt(hits.doc(i).get("entryId")),
                        Integer.parseInt(hits.doc(i).get("feedId")),
                        hits.score(i));
                allResults.add(currentResult);
                // we need  this data in order to weed out
                // duplicates in our title search
                // so I'd like to put the result
                // here
                foundEntries.put(hits.doc(i).get("entryId"), currentResult);
            }

            // now search the title field and merge with the content hits
            Query query2 = QueryParser.parse(queryString,
                    "title",
                    analyzer);
            Hits hits2 = indexSearcher.search(query2);
            if (Logs.isLoggable(0))
                Logs.debug("hits in title for " + queryString + ": " + hits2.length());


            for (int i = 0; i < hits2.length(); i++) {
                currentResult = new SearchResult(Integer.parseInt(hits2.doc(i).get("entryId")),
                        Integer.parseInt(hits2.doc(i).get("feedId")),
                        hits2.score(i));

                // The key is the entryId string. On a score tie the content hit is kept.
                if (foundEntries.containsKey(hits2.doc(i).get("entryId"))) {
                    // we've already found it once in this query.
                    // does this score higher?

                    SearchResult pastResult;
                    pastResult = (SearchResult) foundEntries.get(hits2.doc(i).get("entryId"));
                    if (pastResult.score >= currentResult.score) {
                        // the old one was better
                        continue;
                    } else {
                        // the new one is better.
                        foundEntries.put(hits2.doc(i).get("entryId"), currentResult);
                        // remove() matches by equals; SearchResult does not override it, so only
                        // this exact object is removed.
                        allResults.remove(pastResult);
                        allResults.add(currentResult);
                    }
                } else {
                    allResults.add(currentResult);
                }
            }

            indexSearcher.close(); // the hits have been read

            // compareTo orders by ascending score, so the lowest scores come first here.
            Collections.sort(allResults);

            Iterator it = allResults.iterator();
            while (it.hasNext()) {
                try {
                    SearchResult sr = (SearchResult) it.next();
                    // Results with feed id -1, missing entries, or deleted entries are skipped. A
                    // failure on one result is logged and does not stop the others.
                    if (sr.feedId != -1) {
                        Feed currentFeed = Storage.getInstance().getFeedById(sr.feedId);
                        Entry currentEntry = currentFeed.getEntryById(sr.id);
                        if (currentEntry != null) {
                            if (!currentEntry.isDeleted()) {
                                orderedEntries.add(currentEntry);
                            }
                        } else {
                            Logs.warn("unable to find entry " + sr.id + " for display");
                        }
                    } else {
                        Logs.warn("feed id was -1");
                    }
                } catch (Exception e) {
                    Logs.error(e);
                }
            }
        }catch(ParseException e){
            // Only parse errors reach the caller. Other failures are logged and whatever was
            // collected is returned.
            throw e;
        } catch (Exception e) {
            Logs.error(e);
        }
        return orderedEntries;
    }
    public static void main(String[] args){
    }

    private class SearchResult implements Comparable{
        int id;
        int feedId;
        float score;

        public SearchResult(int id, int feedId, float score){
            this.id = id;
            this.feedId = feedId;
            this.score = score;
        }
        /**
         * Any object that is not a SearchResult compares as equal.
         */
        public int compareTo(Object o) {
            // returns a positive integer matching the greater-than relation,
            // <tt>0</tt> for the equality relation, or
            // a negative integer for the less-than relation.
            if(o instanceof SearchResult){
                SearchResult sr = (SearchResult)o;
                if( sr.score > this.score){
                    return -1;
                }
                else if(sr.score < this.score){
                   return 1;
                }
            }
            return 0;
        }
    }
}
