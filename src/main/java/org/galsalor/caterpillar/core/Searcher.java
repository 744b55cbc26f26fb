/*
 * Runs a query string against the Lucene index under data/indexes twice, once over the content
 * field and once over the title field, and merges the two hit lists so that an entry found in
 * content is kept once, with the higher of its scores. It sorts the merged results by score, loads
 * each one's Entry through Storage's feed lookup and returns the entries that are not deleted. It
 * relies on the entryId and feedId fields that Indexer stores with each document. Searcher is a
 * lazily created singleton that holds one StandardAnalyzer for both parses.
 */
package org.galsalor.caterpillar.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.galsalor.tools.logging.Logs;

public class Searcher {
	private static Searcher instance;
	
	public static Searcher getInstance() {
		if (instance == null) { instance = new Searcher();}
		return instance;
	}
	
	private static final String INDEX_PATH = "data/indexes";
	protected Analyzer analyzer;
	
	private Searcher(){
		analyzer = new StandardAnalyzer();
	}
	
	/**
	 * Returns an empty Vector if anything fails before the loading loop, because the outer catch
	 * only logs the error.
	 */
	public Vector search(String queryString) {
		Vector orderedEntries = new Vector();
		try {
			if (Logs.isLoggable(0)) { Logs.debug("searching for "+queryString); }
			HashMap foundEntries = new HashMap(); // Entry id is the 
			// key. SearchResult is the value. This way we can ensure
			// that we don't return two entries.
			Vector allResults = new Vector();
			IndexSearcher indexSearcher = new IndexSearcher(INDEX_PATH);
			// Content is only the default field, so the query may still name other fields in
			// Lucene syntax.
			Query query = QueryParser.parse(queryString,"content",analyzer);
			Hits hits = indexSearcher.search(query);
			if (Logs.isLoggable(0)) { Logs.debug("hits in content for "+queryString+": "+hits.length()); }
			for(int i = 0; i < hits.length(); i++){
				SearchResult currentResult = new 
					SearchResult(Integer.parseInt(hits.doc(i).get("entryId")),
								 Integer.parseInt(hits.doc(i).get("feedId")),
								 hits.score(i));
				allResults.add(currentResult);
				// Keyed by the stored entryId string, so the title pass can look up the same
				// entry.
				foundEntries.put(hits.doc(i).get("entryId"), currentResult);
			}
			Query titleQuery = QueryParser.parse(queryString, "title", analyzer);
			Hits titleHits = indexSearcher.search(titleQuery);
			if (Logs.isLoggable(0)) { Logs.debug("hits in title for "+queryString+": "+titleHits.length()); }
			for (int i = 0; i < titleHits.length(); i++) {
				SearchResult currentResult = new SearchResult(Integer.parseInt(titleHits.doc(i).get("entryId")), 
						Integer.parseInt(titleHits.doc(i).get("feedId")), 
						titleHits.score(i));
				if (foundEntries.containsKey(titleHits.doc(i).get("entryId"))) {
					SearchResult pastResult = (SearchResult)foundEntries.get(titleHits.doc(i).get("entryId"));
					// Example: content score 0.4 and title score 0.7 means the title result
					// replaces the content one; on a tie the content result stays.
					if (pastResult.score >= currentResult.score) {
						//do nothing, it's already in allResults
					} else {
						foundEntries.put(titleHits.doc(i).get("entryId"), currentResult);
						allResults.remove(pastResult);
						allResults.add(currentResult);
					}
				} else {
					allResults.add(currentResult);
				}
			}
			indexSearcher.close(); // the hits have been read
			// compareTo orders by ascending score, so scores 0.7, 0.2 and 0.5 come out as 0.2,
			// 0.5, 0.7, lowest first.
			Collections.sort(allResults);
			Iterator it = allResults.iterator();
			while (it.hasNext()) {
				try {
				    SearchResult sr = (SearchResult)it.next();
				    // A null feed makes the next line throw, which the inner catch logs before it
				    // moves on to the next result.
				    Feed currentFeed = Storage.getInstance().getFeedById(sr.feedId);
				    Entry currentEntry = currentFeed.getEntryById(sr.id);
				    if (currentEntry != null) {
				    	if (!currentEntry.isDeleted()) {
				    		orderedEntries.add(currentEntry);
				    	}
				    } else {
				    	Logs.warn("unable to find entry "+sr.id+" for display");
				    }
				} catch (Exception e) {
					Logs.error(e);
				}
			}
		} catch(Exception e){
			Logs.error(e);
		}
		return orderedEntries;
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
		 * Any argument that is not a SearchResult compares as equal.
		 */
		public int compareTo(Object o){
			if (o instanceof SearchResult) {
				SearchResult sr = (SearchResult)o;
				if(sr.score > score) {
					return -1;
				} else if (sr.score < score) {
					return 1;
				}
			}
			return 0;
		}
	}
	
	public static void main(String args[]) {
		
	}
}
