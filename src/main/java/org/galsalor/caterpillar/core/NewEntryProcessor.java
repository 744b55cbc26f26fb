/*
 * Classifies and stores one newly found entry on a worker thread. The source tracks the entry as
 * in process from construction until it has been classified, stored and announced.
 */
package org.galsalor.caterpillar.core;

import org.galsalor.caterpillar.core.bayesian.EntryClassifier;
import org.galsalor.tools.logging.Logs;

public class NewEntryProcessor implements Runnable {
	DataSource source;

	Entry entry;

	public NewEntryProcessor(DataSource dataSource, Entry entry) {
		if (dataSource == null || entry == null)
			throw new RuntimeException(
					"The DataSource and / or Entry can't be null");
		source = dataSource;
		this.entry = entry;
		source.startTrackingInProcessEntry(entry);
	}

	public void run() {
		try {
			EntryClassifier.getInstance().classifyEntry(entry);
			Storage.getInstance().store(entry);
			if (Logs.isLoggable(0)) {
				Logs.debug("adding new entry: " + entry.getTitle() + " / "
						+ entry.getId() + " (" + entry.getMD5Hash() + ")");
			}
			Caterpillar.getInstance().newEntryDiscovered();
			source.endTrackingInProcessEntry(entry);
		} catch (Throwable t) {
			// A throw ends the run before endTrackingInProcessEntry.
			Logs.error(t); //this is threaded. don't want problems hanging the
			// thread
		}
	}
}
