package org.galsalor.caterpillar.core;

import static org.galsalor.caterpillar.ProgramFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Quitting from the menu keeps everything for the next start. The program runs and quits in a
 * JVM of its own; this one then opens the storage it left.
 */
public class QuitTest {

    /**
     * The program's run: add a feed, read, protect, delete and vote, then Quit.
     */
    public static void main(String[] args) throws Exception {
        cleanWorkingDirectory();
        Caterpillar caterpillar = start();
        addFeedAndWait(args[0], "Beetles crawl");
        Feed feed = feedAt(args[0]);
        entryTitled(feed, "Bats fly").readByUser();
        entryTitled(feed, "Moths flutter").toggleProtection();
        Storage.getInstance().obliterateEntry(entryTitled(feed, "Beetles crawl"));
        caterpillar.currentTitlesList.setSelectedValue(entryTitled(feed, "Moths flutter"), false);
        clickMenu("Interesting");
        clickMenu("Quit");
    }

    @Test
    public void quitKeepsTheDataForTheNextStart() throws Exception {
        String url = serve("/quit.xml", rss("Quitting", new String[] {"Bats fly", "Moths flutter", "Beetles crawl"}));
        assertEquals(0, runJava(new String[] {QuitTest.class.getName(), url}));

        Feed feed = feedAt(url);
        assertEquals("Quitting", feed.getTitle());
        assertEquals(3, feed.getEntries().size());
        assertTrue(entryTitled(feed, "Bats fly").isRead());
        assertTrue(entryTitled(feed, "Moths flutter").isProtected());
        assertTrue(entryTitled(feed, "Beetles crawl").isDeleted());
        assertEquals(1, count("select match_count from feed_probabilities where category='title' and word='moths'"));
    }
}
