/*
 * Runs on a pool thread to teach the classifier that an entry's title and/or content are a match,
 * under the "title" and "content" categories. Training comes before the call to classifyEntry so
 * the fresh score reflects it, and the entry is then stored. Any failure, including a null title
 * or content, is logged rather than thrown.
 */
package org.galsalor.caterpillar.core.bayesian;

import net.sf.classifier4J.bayesian.BayesianClassifier;

import org.galsalor.caterpillar.core.Entry;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.tools.logging.Logs;

public class MatchTrainer implements Runnable {

	BayesianClassifier classifier;

	boolean trainOnTitle, trainOnContent;

	Entry entry;

	public MatchTrainer(boolean trainOnTitle, boolean trainOnContent,
			Entry entry, BayesianClassifier classifier) {
		this.trainOnTitle = trainOnTitle;
		this.trainOnContent = trainOnContent;
		this.entry = entry;
		this.classifier = classifier;
	}

	public void run() {
		try {
			if (trainOnTitle) {
				if (Logs.isDebugLoggable())
					Logs.debug("Training on this title: " + entry.getTitle());
				classifier.teachMatch("title", entry.getTitle());
			}
			if (trainOnContent) {
				if (Logs.isDebugLoggable())
					Logs.debug("Training on this content: "
							+ entry.getContent());
				classifier.teachMatch("content", entry.getContent());
			}
			EntryClassifier.getInstance().classifyEntry(entry);
			Storage.getInstance().store(entry);
		} catch (java.lang.NullPointerException npe) {
			Logs.error(npe);
		} catch (Exception e) {
			Logs.error(e);
		}

	}

}
