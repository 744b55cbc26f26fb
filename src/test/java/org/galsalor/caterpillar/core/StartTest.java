package org.galsalor.caterpillar.core;

import static org.galsalor.caterpillar.ProgramFixture.*;
import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * Starting the program: the main window opens and lists what an earlier run stored.
 */
public class StartTest {

    @Test
    public void startListsStoredEntriesWithoutAction() throws Exception {
        cleanWorkingDirectory();
        // what an earlier run left: a feed with two entries
        Storage.getInstance().getFeeds(); // the first run makes the tables
        Feed feed = new Feed();
        feed.setUrl(serve("/stored.xml", rss("Stored Feed", new String[] {"First stored", "Second stored"})));
        feed.setTitle("Stored Feed");
        feed.setLastCheck(new Date());
        Storage.getInstance().store(feed);
        String[] titles = {"Old entry one", "Old entry two"};
        for (int i = 0; i < titles.length; i++) {
            Entry entry = feed.getNewEntry();
            entry.setTitle(titles[i]);
            entry.setContent("content " + i);
            // discovered at 9:00 and 10:00 of yesterday, both before now
            Calendar discovered = Calendar.getInstance();
            discovered.add(Calendar.DAY_OF_MONTH, -1);
            discovered.set(Calendar.HOUR_OF_DAY, 9 + i);
            entry.setDiscoveryDate(discovered.getTime());
            Storage.getInstance().store(entry);
        }

        final Caterpillar caterpillar = start();
        assertEquals("Caterpillar 3.0", caterpillar.primaryFrame.getTitle());
        waitFor(new Condition() {
            public boolean holds() {
                return caterpillar.currentTitlesList.getModel().getSize() >= 2;
            }
        });
        String listed = "";
        for (int i = 0; i < caterpillar.currentTitlesList.getModel().getSize(); i++) {
            listed += caterpillar.currentTitlesList.getModel().getElementAt(i) + ";";
        }
        assertTrue(listed, listed.indexOf("Old entry one") != -1 && listed.indexOf("Old entry two") != -1);
        // newest first
        assertTrue(listed, listed.indexOf("Old entry two") < listed.indexOf("Old entry one"));
    }
}
