/*
 * Drives the running program's entry jobs through its own widgets: searching from the combo box,
 * reindexing, deleting and protecting from the keyboard and mouse, managing feeds, and exporting
 * and importing feed lists. One program and two served feeds, Fish with three entries and Trees
 * with two, are set up once for the class and shared by every test, so each test sees the changes
 * the others made. Each test checks the in-memory objects, the database rows through count and the
 * search index together.
 */
package org.galsalor.caterpillar.core;

import static org.galsalor.caterpillar.ProgramFixture.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.border.TitledBorder;

import org.galsalor.tools.utils.FileTools;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Search, reindex, delete, protect, manage feeds, export and import.
 */
public class EntryJobsTest {

    /**
     * Assigned once in startProgram and shared by all tests in the class.
     */
    static Caterpillar caterpillar;
    /**
     * Looked up after its entries are listed, so tests can find entries by title within this feed.
     */
    static Feed fish;
    static Feed trees;

    /**
     * Runs once before any test: starts from an empty working directory, then subscribes to both
     * feeds and waits for the last title of each before the feed objects are fetched.
     */
    @BeforeClass
    public static void startProgram() throws Exception {
        cleanWorkingDirectory();
        caterpillar = start();
        // The word salmon appears in one title of each feed, so a search for it must find two hits
        // across feeds.
        String fishUrl = serve("/fish.xml", rss("Fish", new String[] {"Salmon leap", "Trout hide", "Carp linger"}));
        String treeUrl = serve("/trees.xml", rss("Trees", new String[] {"Oaks grow", "Salmon berries ripen"}));
        addFeed(fishUrl);
        // Waits for the last of the three titles, so all fish entries are listed before the second
        // feed is added.
        waitListed("Carp linger");
        addFeedAndWait(treeUrl, "Oaks grow");
        fish = feedAt(fishUrl);
        trees = feedAt(treeUrl);
    }

    /**
     * Reads the caption of the entries panel's titled border, which names the current view, for
     * example Search Results (2) or a title beginning with Recent Entries.
     */
    static String listTitle() {
        return ((TitledBorder) caterpillar.recentEntriesPanel.getBorder()).getTitle();
    }

    /**
     * Copies the list model's items as strings in display order, so tests can check membership and
     * positions; indexOf gives -1 for a title that is not listed.
     */
    static Vector listedTitles() {
        Vector titles = new Vector();
        for (int i = 0; i < caterpillar.currentTitlesList.getModel().getSize(); i++) {
            titles.add(caterpillar.currentTitlesList.getModel().getElementAt(i).toString());
        }
        return titles;
    }

    /**
     * Lists every entry again, once the reloads that earlier jobs asked for are done.
     */
    static void showEverything() throws Exception {
        waitForPool();
        caterpillar.searchComboBox.setSelectedItem("Show Everything");
    }

    /**
     * Sends a key-press event with no modifiers straight to the titles list, so the list's own key
     * handling runs without the list needing focus.
     */
    static void press(int keyCode, char keyChar) {
        caterpillar.currentTitlesList.dispatchEvent(new KeyEvent(caterpillar.currentTitlesList,
                KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, keyChar));
    }

    @Test
    public void searchByWordsFeedAndShowEverything() throws Exception {
        // A plain string selected in the combo is run as a query; salmon matches only Salmon leap
        // and Salmon berries ripen, so the caption counts 2.
        caterpillar.searchComboBox.setSelectedItem("salmon");
        assertEquals("Search Results (2)", listTitle());
        assertTrue(listedTitles().contains("Salmon leap"));
        assertTrue(listedTitles().contains("Salmon berries ripen"));
        assertEquals(-1, listedTitles().indexOf("Trout hide"));
        // the search joins the past searches in the combo
        boolean inCombo = false;
        // ORs a match over every combo item, so the position where the past search was stored does
        // not matter.
        for (int i = 0; i < caterpillar.searchComboBox.getItemCount(); i++) {
            inCombo |= "salmon".equals(caterpillar.searchComboBox.getItemAt(i));
        }
        assertTrue(inCombo);

        // Selecting a Feed object instead of a string narrows the list to that feed's entries, and
        // Trees has exactly two.
        caterpillar.searchComboBox.setSelectedItem(trees);
        assertEquals(2, listedTitles().size());
        assertTrue(listedTitles().contains("Oaks grow"));

        caterpillar.searchComboBox.setSelectedItem("Show Everything");
        assertTrue(listTitle().startsWith("Recent Entries"));
        // Checks for at least five rather than exactly five, since the shared program may hold
        // entries that other tests added or deleted.
        assertTrue(listedTitles().size() >= 5);

        // An unbalanced parenthesis makes the query unparsable, and the program reports it with an
        // alert.
        caterpillar.searchComboBox.setSelectedItem("title:(");
        expectAlert("I had problems processing that search string.");
    }

    @Test
    public void reindexRebuildsTheIndex() throws Exception {
        // After the rebuild the index directory must exist on disk, and trout must still match
        // exactly one entry.
        clickMenu("Reindex Entries");
        expectAlert("Reindexing Complete");
        assertTrue(new File("data/indexes").isDirectory());
        assertEquals(1, caterpillar.getSearcher().search("trout").size());
    }

    @Test
    public void deleteKeySparesProtectedEntries() throws Exception {
        // Relists everything first so that both target entries are in the list and can be selected
        // by index.
        showEverything();
        Entry carp = entryTitled(fish, "Carp linger");
        Entry oaks = entryTitled(trees, "Oaks grow");
        // Only Oaks is protected, so one delete press covers both the refused case and the deleted
        // case.
        oaks.setProtected(true);
        JList list = caterpillar.currentTitlesList;
        // Selects two rows at once by their current positions, which must be read after
        // showEverything because the positions depend on the view.
        list.setSelectedIndices(new int[] {listedTitles().indexOf("Carp linger"), listedTitles().indexOf("Oaks grow")});
        press(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
        // The protected entry is named in an alert and stays, while the other selected entry is
        // deleted anyway.
        expectAlert("Please turn off protection on the entry titled\nOaks grow");
        assertTrue(carp.isDeleted());
        assertFalse(oaks.isDeleted());
        // The row stays in the table with its deleted flag set, so the count with deleted=true for
        // that id is 1.
        assertEquals(1, count("select count(*) from entries where deleted=true and id=" + carp.getId()));
        assertEquals(-1, listedTitles().indexOf("Carp linger"));
        assertEquals(0, caterpillar.getSearcher().search("carp").size());
        // Besides the searcher, the raw index itself must no longer hold the title word.
        assertEquals(0, indexedTitles("carp"));
        // Protection is turned off again because later tests share this entry.
        oaks.setProtected(false);
        // the index still takes new entries
        addFeedAndWait(serve("/eels.xml", rss("Eels", new String[] {"Eels slither"})), "Eels slither");
        // The index still accepts writes after a deletion: the new eels entry is found once.
        assertEquals(1, caterpillar.getSearcher().search("eels").size());
    }

    @Test
    public void enterAndDoubleClickToggleProtection() throws Exception {
        showEverything();
        final Entry trout = entryTitled(fish, "Trout hide");
        // Selects the entry object itself; false means the list does not scroll to it.
        caterpillar.currentTitlesList.setSelectedValue(trout, false);
        // Enter toggles protection on the selected entry, and the flag must reach both the object
        // and its row.
        press(KeyEvent.VK_ENTER, '\n');
        assertTrue(trout.isProtected());
        assertEquals(1, count("select count(*) from entries where protect=true and id=" + trout.getId()));

        // A left-button click event with a click count of 2 toggles protection again, so the entry
        // ends unprotected both in memory and in its row.
        caterpillar.currentTitlesList.dispatchEvent(new MouseEvent(caterpillar.currentTitlesList,
                MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1));
        assertFalse(trout.isProtected());
        assertEquals(0, count("select count(*) from entries where protect=true and id=" + trout.getId()));
    }

    @Test
    public void manageFeedsUnsubscribesAndAddingAgainRevives() throws Exception {
        // Birch is subscribed here so the Manage Feeds dialog has a known first item, with Fish
        // second, as the assertions below check.
        String url = serve("/birch.xml", rss("Birch", new String[] {"Birches bend"}));
        addFeedAndWait(url, "Birches bend");
        clickMenu("Manage Feeds...");
        JDialog dialog = waitForDialog("Manage Feeds");
        JList feeds = (JList) find(dialog, JList.class).get(0);
        assertEquals("Birch", feeds.getModel().getElementAt(0).toString());
        assertEquals("Fish", feeds.getModel().getElementAt(1).toString());
        feeds.setSelectedIndex(0);
        clickButton(dialog, "View Home Page");
        // Blocks until the browser is asked for a URL containing the Birch home page path.
        waitForBrowser("/Birch/");
        // Unsubscribing keeps the feed row but clears its loadable flag, so the feed drops out of
        // the dialog while feedAt still finds it.
        clickButton(dialog, "Unsubscribe");
        assertFalse(feedAt(url).isLoadable());

        clickMenu("Manage Feeds...");
        dialog = waitForDialog("Manage Feeds");
        feeds = (JList) find(dialog, JList.class).get(0);
        assertEquals("Fish", feeds.getModel().getElementAt(0).toString());
        clickButton(dialog, "Cancel");

        // Adding the unsubscribed URL again revives the old row instead of making a second one:
        // one row in total, and it is loadable.
        addFeed(url);
        waitForPool();
        assertTrue(feedAt(url).isLoadable());
        assertEquals(1, count("select count(*) from feeds where url='" + url + "'"));
        assertEquals(1, count("select count(*) from feeds where loadable=true and url='" + url + "'"));
    }

    @Test
    public void exportThenImportOpml() throws Exception {
        // an item without a guid gives an entry without a permalink
        String waders = serve("/waders.xml", rss("Waders", new String[] {"Avocets wade"}).replaceAll("<guid>.*?</guid>", ""));
        addFeedAndWait(waders, "Avocets wade");
        // a feed whose source does not load keeps a null title in this run
        String missing = waders.replaceAll("waders", "missing");
        addFeed(missing);
        expectAlert("didn't find anything in it");
        // Waits so the failed feed is stored before the export, which is why its url appears in
        // the file.
        waitForPool();
        clickMenu("Export Feeds");
        // Export writes exportedFeeds.xml in the working directory and reports that full path.
        expectAlert("Feeds exported to " + System.getProperty("user.dir") + "/exportedFeeds.xml");
        String exported = FileTools.fileToString(new File("exportedFeeds.xml"));
        // The export carries a url for the feed with no title, feed titles, and entry titles,
        // including the one without a permalink.
        assertTrue(exported.indexOf("url=\"" + missing + "\"") != -1);
        assertTrue(exported.indexOf("title=\"Fish\"") != -1);
        assertTrue(exported.indexOf("title=\"Salmon leap\"") != -1);
        assertTrue(exported.indexOf("title=\"Avocets wade\"") != -1);

        // This import runs before exportedFeeds.opml is written below and is expected to report
        // problems.
        clickMenu("Import Feeds");
        expectAlert("problems encountered");

        String one = serve("/imported1.xml", rss("Imported One", new String[] {"Newts crawl"}));
        String two = serve("/imported2.xml", rss("Imported Two", new String[] {"Toads croak"}));
        // Writes an OPML file by hand with two outlines, one with an htmlUrl and one without, to
        // check what an import takes from each outline.
        FileWriter fw = new FileWriter("exportedFeeds.opml");
        fw.write("<?xml version=\"1.0\"?><opml version=\"1.0\"><head><title>feeds</title></head><body>"
                + "<outline text=\"One\" title=\"Imported One\" type=\"rss\" xmlUrl=\"" + one + "\" htmlUrl=\"http://127.0.0.1/one\"/>"
                + "<outline text=\"Two\" title=\"Imported Two\" type=\"rss\" xmlUrl=\"" + two + "\"/>"
                + "</body></opml>");
        fw.close();
        clickMenu("Import Feeds");
        expectAlert("Feeds imported from " + System.getProperty("user.dir") + "/exportedFeeds.opml");
        // The feed title and home page come from the outline's title and htmlUrl attributes.
        assertEquals("Imported One", feedAt(one).getTitle());
        assertEquals("http://127.0.0.1/one", feedAt(one).getHomePage().toExternalForm());
        assertNotNull(feedAt(two));

        // Imported feeds show their items only after a reload fetches them.
        clickMenu("Reload Feeds");
        waitListed("Newts crawl");
        waitListed("Toads croak");
    }

    @Test
    public void exporterCommandLineWritesBothFiles() throws Exception {
        // Deletes the everything export first, so its check proves main wrote it anew; the feeds
        // file is not deleted, so its check only shows Trees is present.
        new File("exportedEverything.xml").delete();
        // Runs the exporter's command-line entry point with no arguments, in this JVM and against
        // the same data.
        Exporter.main(new String[0]);
        assertTrue(FileTools.fileToString(new File("exportedFeeds.xml")).indexOf("title=\"Trees\"") != -1);
        assertTrue(FileTools.fileToString(new File("exportedEverything.xml")).indexOf("title=\"Oaks grow\"") != -1);
    }
}
