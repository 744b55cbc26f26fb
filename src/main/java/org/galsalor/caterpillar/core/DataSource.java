package org.galsalor.caterpillar.core;

import java.net.URL;
import java.util.Date;
import java.util.Vector;

/**
 * This is an abstracted source for feeds.
 */
public interface DataSource {
    public Vector getEntries();
    public boolean addEntry(Entry newEntry);
    public boolean isFilledWithNewness();
    public URL getHomePage();
	/**
	 * Whether the feed should be loaded or not
    * @return whether the feed should be loaded or not
	 */
	public boolean isLoadable();
	
	public void startTrackingInProcessEntry(Entry newEntry);

    public URL getUrl();

	public int getNumEntriesInProcess();
	/**
	 * Takes the same Entry as startTrackingInProcessEntry; getNumEntriesInProcess reports entries
	 * between the two calls.
	 */
	public void endTrackingInProcessEntry(Entry newEntry);
    public Vector getUndeletedEntries();

    public Vector getUndeletedEntries(Date oldestDate, Date newestDate);

}
