/*
 * Pool task mirroring MatchTrainer for negative feedback: it teaches non-matches for the selected
 * title and/or content, rescores the entry with the updated counts and stores it. Exceptions are
 * logged and swallowed.
 */
package org.galsalor.caterpillar.core.bayesian;

import net.sf.classifier4J.bayesian.BayesianClassifier;

import org.galsalor.caterpillar.core.Entry;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.tools.logging.Logs;

public class NonMatchTrainer implements Runnable{

	BayesianClassifier classifier;
	boolean trainOnTitle,trainOnContent;
	Entry entry;

	public NonMatchTrainer(boolean trainOnTitle, boolean trainOnContent, Entry entry,
			BayesianClassifier classifier) {
		this.trainOnTitle = trainOnTitle;
		this.trainOnContent = trainOnContent;
		this.classifier = classifier;
		this.entry = entry;
	}
	
	public void run() {
		try {
			if (trainOnTitle)
				classifier.teachNonMatch("title", entry.getTitle());
			if (trainOnContent)
				classifier.teachNonMatch("content", entry.getContent());
			// Must follow the teaching calls so the stored score includes the new counts.
			EntryClassifier.getInstance().classifyEntry(entry);
			Storage.getInstance().store(entry);
		} catch (Exception e) {
			Logs.error(e);
		}
	}

}
