/*
 * Supplies the Bayesian classifier with word counts kept in memory and mirrored to a database
 * table named after Feed, which the storage constructor turns into "feed_probabilities". All rows
 * are read once, when the superclass constructor calls the loader. After that, every count change
 * is handed to the application thread pool and written later on a worker thread.
 */
package org.galsalor.caterpillar.core.bayesian;

import java.util.Iterator;
import java.util.Vector;

import net.sf.classifier4J.bayesian.WordProbability;
import net.sf.classifier4J.bayesian.WordsDataSourceException;

import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.Feed;
import org.galsalor.tools.logging.Logs;
import org.galsalor.tools.utils.HashtableOfHashtables;

/**
 * This class references the shared db connection and utilizes the
 * JDBCWordProbabilityStorage class to maintain the
 * ICategorisedWordsDataSource interface required by the BayesianClassifier
 * 
 */
public class CaterpillarFeedProbabilities extends RAMWordsDataSource {

	/**
	 * Has no initializer on purpose: getStorage first runs inside the superclass constructor, and
	 * an explicit initializer would run afterwards and drop the instance made there.
	 */
	JDBCWordProbabilityStorage storage;

	public CaterpillarFeedProbabilities() throws WordsDataSourceException {

	}

	public synchronized JDBCWordProbabilityStorage getStorage() {
		if (storage == null) {
			storage = new JDBCWordProbabilityStorage(Feed.class,new C4JConnectionManager());
		}
		return storage;
	}

	/**
	 * @see org.galsalor.caterpillar.core.bayesian.RAMWordsDataSource#loadPersistedWordProbabilities()
	 */
	protected void loadPersistedWordProbabilities() {
		if (Logs.isDebugLoggable())
			Logs.debug("loading word probabilities");
		Vector wordsList = getStorage().getWordProbabilities();
		HashtableOfHashtables words = new HashtableOfHashtables();
		if (wordsList != null) {
			Iterator it = wordsList.iterator();
			WordProbability wp;
			while (it.hasNext()) {
				wp = (WordProbability) it.next();
				// Rows are keyed by category then word, matching the lookups done in
				// RAMWordsDataSource.
				words.put(wp.getCategory(), wp.getWord(), wp);
			}
		}
		setWords(words);
		if (Logs.isDebugLoggable())
			Logs.debug("finished loading word probabilities");
	}

	/**
	 * @see org.galsalor.caterpillar.core.bayesian.RAMWordsDataSource#persistWordProbability(net.sf.classifier4J.bayesian.WordProbability)
	 */
	protected void persistWordProbability(WordProbability wp) {
		Caterpillar.getInstance().getThreadPool().invokeLater(
				new ProbabilityStorer(wp));
	}

	/**
	 * The queued object is the same one held in the map, so the counts written are those current
	 * when run executes, not when it was queued; storage errors are only logged.
	 */
	protected class ProbabilityStorer implements Runnable {
		WordProbability wp;

		public ProbabilityStorer(WordProbability wp) {
			this.wp = wp;
		}

		public void run() {
			if (wp != null) {
				try {
					getStorage().storeWordProbability(wp);
				} catch (WordsDataSourceException e) {
					Logs.error(e);
				}
			}
		}
	}
}
