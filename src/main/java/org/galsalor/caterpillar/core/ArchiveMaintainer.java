package org.galsalor.caterpillar.core;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.galsalor.caterpillar.core.bayesian.EntryClassifier;
import org.galsalor.caterpillar.core.search.Indexer;
import org.galsalor.tools.logging.Logs;

/**
 * I am responsible for deleting old archives.
 */
public class ArchiveMaintainer implements Runnable {

	public Date removalDate;
	public Date hideDate;
	public int minimumEntries = 20;
	
	public ArchiveMaintainer() {
		// todo: iterate through feeds and get minimum article age 
		removalDate = new Date(System.currentTimeMillis() - (1000l * 60l * 60l * 24l * 60l )); // 2 months = 60 days
		hideDate =  new Date(System.currentTimeMillis() - (1000l * 60l * 60l * 24l * 14l )); // 2 weeks
	}

	/**
	 * Deletes entries discovered before the removal date, then hides
	 * entries discovered before the hide date.
	 */
	public void run() {
		// Deletion runs first with no minimum, so any candidate can go. Hiding then needs more
		// than 20 candidates before it acts.
		deleteEntries(1.0d, removalDate,0);
		hideEntries(1.0d, hideDate,minimumEntries);
	}
	/**
	 * deletes all the entries with the given bayesian score older than the
	 * given date. always leaves alone entries that have been marked as protected.
	 * Unread entries that were never hidden are taught to the bayesian filter as non-matches.
	 * @param maxScore entries with scores equal to or less than this will be considered
	 * for removal
	 * @param olderThan only entries discovered before this date will be deleted
	 * @param minimumEntries nothing is deleted unless there are more candidate entries than this.
	 * @return number of entries deleted
	 */
	public int deleteEntries(double maxScore, Date olderThan, int minimumEntries) {
		Logs.info("deleting entries discovered before " + olderThan + " with maxScore=" + maxScore);
		int numDeleted = 0;
		IndexReader indexReader = null;
		try{
			Vector deletableEntries = Storage.getInstance().getUnprotectedEntriesBeforeDate(olderThan);
			// The count includes entries later skipped by score, so passing this check doesn't
			// guarantee that many entries remain afterwards.
			if (deletableEntries == null || deletableEntries.size() <= minimumEntries) return 0;
			indexReader = IndexReader.open(Indexer.INDEX_DIRECTORY);
			Iterator it = deletableEntries.iterator();
			while (it.hasNext()){
				Entry currentEntry = (Entry) it.next();
				if (currentEntry.getBayesianScore() <= maxScore){
					if (!currentEntry.isProtected()){
						Logs.info("deleting: removing entry from lucene & db " + currentEntry.getId() );
									    
						// The entry leaves the Lucene index, keyed on its entryId field, before
						// its database row is removed.
						indexReader.delete(new Term("entryId", 
												String.valueOf(currentEntry.getId())));
					    // teach the filter that it missed this at some point
					    // by giving it a rating of unmatched. 
					    if ((! currentEntry.isRead()) && (! currentEntry.isDeleted())) {
					        // a new "unmatched" entry, which means it looked
					        // good but they didn't read it, and didn't get rid of it.
					        EntryClassifier.getInstance().teachTitleNonMatch(currentEntry);
					    }
					    // The row is removed only after the classifier has been taught, so
					    // teachTitleNonMatch still sees a stored entry.
					    Storage.getInstance().deleteEntryFromDb(currentEntry);
					    numDeleted += 1;
					} // if isProtected()
				} // if bayesianScore
			} // while it.hasNext()
		}catch (Exception e){
			// Any failure ends the loop early; entries already removed stay removed and are
			// included in the returned count.
			Logs.error(e);
		} finally {
			closeIndexReader(indexReader);
		}		
		return numDeleted;
	}
	
	/**
	 * hides all the entries with the given bayesian score older than the
	 * given date. always leaves alone entries that have been marked as protected.
	 * Unread entries are taught to the bayesian filter as non-matches.
	 * @param maxScore entries with scores equal to or less than this will be considered
	 * for hiding
	 * @param olderThan only entries discovered before this date will be hidden
	 * @param minimumEntries nothing is hidden unless there are more candidate entries than this.
	 * @return number of entries hidden
	 */
	public int hideEntries(double maxScore, Date olderThan, int minimumEntries) {
		Logs.info("hiding entries discovered before " + olderThan + " with maxScore=" + maxScore);
		int numHidden = 0;
		IndexReader indexReader = null;
		try{
			Vector hideableEntries = Storage.getInstance().getUnprotectedEntriesBeforeDate(olderThan);
			if (hideableEntries == null || hideableEntries.size() <= minimumEntries) return 0;
			Iterator it = hideableEntries.iterator();
			indexReader = IndexReader.open(Indexer.INDEX_DIRECTORY);
			while (it.hasNext()){
				Entry currentEntry = (Entry) it.next();
				if (currentEntry.getBayesianScore() <= maxScore){
					// Entries already hidden are skipped, so later runs neither hide them again
					// nor teach the classifier twice.
					if (!currentEntry.isProtected() && (! currentEntry.isDeleted()) ){
						Logs.info("hiding: removing entry from lucene & db " + currentEntry.getId() );
									    
						indexReader.delete(new Term("entryId", 
												String.valueOf(currentEntry.getId())));
					    currentEntry.setDeleted(true);
					    if ((! currentEntry.isRead()))
					        EntryClassifier.getInstance().teachTitleNonMatch(currentEntry);						
						currentEntry.setModified(true);
						Storage.getInstance().store(currentEntry);
					    numHidden++;
					} // if isProtected()
				} // if bayesianScore
			} // while it.hasNext()
		} catch (FileNotFoundException e) {
		    	// A missing index directory is only warned about; nothing is hidden because the
		    	// reader opens before the loop.
		    	Logs.warn(e);
		} catch (Exception e){
			Logs.error(e);
		} finally {
			closeIndexReader(indexReader);
		}		
		return numHidden;
	}

	/**
	 * Closing the reader commits its deletions and frees the index lock.
	 */
	private void closeIndexReader(IndexReader indexReader) {
		try {
			if (indexReader != null) indexReader.close();
		} catch (Exception e) {
			Logs.error(e);
		}
	}
}
