/*
 * Scores feed entries with one shared Bayesian classifier built on CaterpillarFeedProbabilities
 * and EntryTokenizer, and trains it from feedback. Title and content are classified under separate
 * categories and blended into the entry's score. Each teach method only queues a MatchTrainer or
 * NonMatchTrainer on the application thread pool and returns. The trainer updates the counts, then
 * calls classifyEntry again and stores the entry.
 */
package org.galsalor.caterpillar.core.bayesian;

import net.sf.classifier4J.bayesian.BayesianClassifier;
import net.sf.classifier4J.bayesian.WordsDataSourceException;

import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.Entry;
import org.galsalor.tools.logging.Logs;

public class EntryClassifier {
	BayesianClassifier feedEntryClassifier;

	private static EntryClassifier instance;

	public static synchronized EntryClassifier getInstance() {
		if (instance == null)
			instance = new EntryClassifier();
		return instance;
	}

	private EntryClassifier() {
		super();
		try {
			feedEntryClassifier = new BayesianClassifier(
					new CaterpillarFeedProbabilities(), new EntryTokenizer());
			// Cutoff the classifier applies when deciding a match; getMatchCutoff exposes it to
			// callers.
			feedEntryClassifier.setMatchCutoff(0.98);
		} catch (WordsDataSourceException e) {
			Logs.error(e);
		}
	}

	public void classifyEntry(Entry entry) {
		// Entries with a null title or content are left without a new score; empty strings pass
		// and score 0.0 for that part.
		if (entry != null && entry.getTitle() != null
				&& entry.getContent() != null) {
			try {
				double title_match = 0.00;
				if (entry.getTitle() != null && entry.getTitle().length() > 0) {
					title_match = feedEntryClassifier.classify("title", entry
							.getTitle());
				} else {
					Logs.error("No title in " + entry + " from "
							+ entry.getParentFeed().getTitle());
				}

				double content_match = 0.00;
				if (entry.getContent() != null
						&& entry.getContent().length() > 0) {
					content_match = feedEntryClassifier.classify("content",
							entry.getContent());
				} else {
					Logs.error("No content in " + entry + " from "
							+ entry.getParentFeed().getTitle());
				}

				// content counts twice as much as the title
				entry
						.setBayesianScore((title_match + content_match + content_match) / 3);
				entry.setModified(true);
			} catch (WordsDataSourceException e) {
				Logs.error(e);
				// Falls back to the neutral 0.50 when the word data cannot be read; in this path
				// the entry is not marked modified.
				entry.setBayesianScore(0.50);
			}
		}
	}

	/**
	 * The flags select content only; training and rescoring happen later on a pool thread, so the
	 * score is not yet updated when this returns.
	 */
	public void teachContentMatch(Entry entry) {
		if (entry != null) {
			try {
				Caterpillar.getInstance().getThreadPool().invokeLater(
						new MatchTrainer(false, true, entry, feedEntryClassifier));
			} catch (Exception e) {
				Logs.error(e);
			}
		} else {
			Logs.warn("entry was null");
		}
	}

	public void teachTitleMatch(Entry entry) {
		if (entry != null) {
			try {
				Caterpillar.getInstance().getThreadPool().invokeLater(
						new MatchTrainer(true, false, entry, feedEntryClassifier));
			} catch (Exception e) {
				Logs.error(e);
			}
		} else {
			Logs.warn("entry was null");
		}
	}

	public void teachContentNonMatch(Entry entry) {
		if (entry != null) {
			try {

				Caterpillar.getInstance().getThreadPool().invokeLater(
						new NonMatchTrainer(false, true, entry,
								feedEntryClassifier));

			} catch (Exception e) {
				Logs.error(e);
			}
		} else {
			Logs.warn("entry was null");
		}
	}

	public void teachTitleNonMatch(Entry entry) {
		if (entry != null) {
			try {
				Caterpillar.getInstance().getThreadPool().invokeLater(
						new NonMatchTrainer(true, false, entry,
								feedEntryClassifier));
			} catch (Exception e) {
				Logs.error(e);
			}
		} else {
			Logs.warn("entry was null");
		}

	}

	/**
	 * @return Returns the feedEntryClassifier.
	 */
	public BayesianClassifier getFeedEntryClassifier() {
		return feedEntryClassifier;
	}

	public double getMatchCutoff() {
		return feedEntryClassifier.getMatchCutoff();
	}

}
