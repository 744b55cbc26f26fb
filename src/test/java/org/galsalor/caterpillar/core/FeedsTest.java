/*
 * Exercises subscribing, reloading and reading through the same calls that the menus and dialogs
 * make, against feeds served locally by the fixture. One program is started for the whole class
 * over an empty working directory, and the tests share its database, index and list. Each test
 * serves its own feed paths, so their entries do not overlap. Checks compare the feed and entry
 * objects, SQL row counts and search hits, and several wait on the worker pool before counting.
 */
package org.galsalor.caterpillar.core;

import static org.galsalor.caterpillar.ProgramFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;

import org.galsalor.caterpillar.gui.EntriesListLabelCellRenderer;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Adding, reloading and reading feeds, as the menu items and dialogs do them.
 */
public class FeedsTest {

    /**
     * Started once in startProgram and shared by every test.
     */
    static Caterpillar caterpillar;

    @BeforeClass
    public static void startProgram() throws Exception {
        cleanWorkingDirectory();
        caterpillar = start();
    }

    @Test
    public void addRss20FeedThenDuplicateAndMalformedUrl() throws Exception {
        // Even a favicon that is not an image must still end up as an icon file named after the
        // host.
        serve("/favicon.ico", "not an image");
        String url = serve("/rss20.xml", rss("Twenty", new String[] {"Penguins swim", "Walrus dives"}));
        addFeed(url);
        waitListed("Penguins swim");
        waitListed("Walrus dives");
        // Waits for the pool so the background work started by the add has finished before the
        // row, file and index checks below.
        waitForPool();
        Feed feed = feedAt(url);
        assertEquals("Twenty", feed.getTitle());
        // serve returns the full URL of the path it serves, so the expected home page is built the
        // same way as the feed URL.
        assertEquals(serve("/Twenty/", "<html></html>"), feed.getHomePage().toExternalForm());
        assertEquals(2, count("select count(*) from entries where feedid=" + feed.getId()));
        assertTrue(new File("data/favicons/127.0.0.1.ico").exists());
        assertEquals(1, caterpillar.getSearcher().search("penguins").size());

        // Subscribing to the same URL a second time is refused with an alert.
        addFeed(url);
        expectAlert("You are already subscribed to that feed.");

        // A string that is not a URL leaves the Add a Feed dialog open after the alert, so the
        // test disposes it before later tests run.
        addFeed("not a url");
        expectAlert("Invalid url. Did you mistype?");
        assertNotNull(findDialog("Add a Feed"));
        findDialog("Add a Feed").dispose();
    }

    @Test
    public void addRss10AndAtomFeeds() throws Exception {
        // An RSS 1.0 document whose item description carries escaped markup, which must come out
        // as real tags in the entry content.
        String rdf = serve("/rss10.rdf", "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns=\"http://purl.org/rss/1.0/\"><channel rdf:about=\"http://127.0.0.1/ten\"><title>Ten</title>"
                + "<link>http://127.0.0.1/ten</link><description>d</description><items><rdf:Seq>"
                + "<rdf:li resource=\"http://127.0.0.1/ten/1\"/></rdf:Seq></items></channel>"
                + "<item rdf:about=\"http://127.0.0.1/ten/1\"><title>Otters float</title><link>http://127.0.0.1/ten/1</link>"
                + "<description>Otters &lt;b&gt;float&lt;/b&gt; on their backs</description></item></rdf:RDF>");
        // An Atom feed with three entries: xhtml content, a summary only, and a title whose markup
        // is escaped twice after a plain ampersand.
        String atom = serve("/atom.xml", "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Atomic</title>"
                + "<link href=\"http://127.0.0.1/atomic/\"/><id>urn:a</id><updated>2026-12-01T00:00:00Z</updated>"
                + "<entry><title>Herons wait</title><link href=\"http://127.0.0.1/atomic/1\"/><id>urn:a:1</id>"
                + "<updated>2026-12-01T00:00:00Z</updated><summary>Short herons</summary>"
                + "<content type=\"xhtml\"><div xmlns=\"http://www.w3.org/1999/xhtml\"><p>Herons <em>wait</em> long</p></div></content></entry>"
                + "<entry><title>Cranes dance</title><link href=\"http://127.0.0.1/atomic/2\"/><id>urn:a:2</id>"
                + "<updated>2026-12-01T00:00:00Z</updated><summary>Only a summary of cranes</summary></entry>"
                + "<entry><title>Terns &amp; gulls &amp;lt;b&amp;gt;fly&amp;lt;/b&amp;gt;</title><link href=\"http://127.0.0.1/atomic/3\"/>"
                + "<id>urn:a:3</id><updated>2026-12-01T00:00:00Z</updated><summary>Seabirds</summary></entry></feed>");
        addFeed(rdf);
        waitListed("Otters float");
        addFeed(atom);
        waitListed("Herons wait");
        waitListed("Cranes dance");
        Entry otters = entryTitled(feedAt(rdf), "Otters float");
        assertEquals("Otters <b>float</b> on their backs", otters.getContent());
        Feed atomic = feedAt(atom);
        assertEquals("Atomic", atomic.getTitle());
        Entry herons = entryTitled(atomic, "Herons wait");
        // Passing the content as the message shows what arrived if the xhtml tags were lost.
        assertTrue(herons.getContent(), herons.getContent().indexOf("<em>wait</em>") != -1);
        assertEquals("http://127.0.0.1/atomic/1", herons.getLink().toExternalForm());
        // With no content element, the summary becomes the entry content.
        assertEquals("Only a summary of cranes", entryTitled(atomic, "Cranes dance").getContent());
        // a plain ampersand before escaped tags
        waitListed("Terns & gulls &lt;b&gt;fly&lt;/b&gt;");
        // A fresh renderer drops the tag text from the label and keeps the plain ampersand, giving
        // Terns & gulls fly.
        JLabel cell = (JLabel) new EntriesListLabelCellRenderer().getListCellRendererComponent(caterpillar.currentTitlesList,
                entryTitled(atomic, "Terns & gulls &lt;b&gt;fly&lt;/b&gt;"), 0, false, false);
        assertEquals("Terns & gulls fly", cell.getText());
    }

    @Test
    public void reloadAddsOnlyNewItems() throws Exception {
        String url = serve("/reload.xml", rss("Reloaded", new String[] {"Seals bark"}));
        addFeedAndWait(url, "Seals bark");
        // Only the id is kept, because the counts below query by feed id.
        final int feedId = feedAt(url).getId();
        // A reload of an unchanged source must not add the same item again, so the count stays 1.
        clickMenu("Reload Feeds");
        waitForPool();
        assertEquals(1, count("select count(*) from entries where feedid=" + feedId));

        Thread.sleep(1000); // HTTP dates count whole seconds
        // an item may have a description and no title
        serve("/reload.xml", rss("Reloaded", new String[] {"Seals bark", "Gulls shout"}).replaceFirst("<item>",
                "<item><description>Gannets dive from the cliffs in spring</description></item><item>"));
        // The second reload sees three items, of which only Gulls shout and the untitled item are
        // new.
        clickMenu("Reload Feeds");
        waitListed("Gulls shout");
        // An item with no title is listed by the start of its description followed by three dots;
        // here that is the first five words.
        waitListed("Gannets dive from the cliffs...");
        waitForPool();
        assertEquals(3, count("select count(*) from entries where feedid=" + feedId));
        // The untitled item must not be stored with the text null as its title.
        assertEquals(0, count("select count(*) from entries where title='null'"));
        assertEquals(1, caterpillar.getSearcher().search("gannets").size());
    }

    @Test
    public void expiredTrialDownloadsNothing() throws Exception {
        String url = serve("/trial.xml", rss("Trial", new String[] {"Trial item"}));
        // Stores a feed directly without the Add dialog, so the update below is the first attempt
        // to fetch it.
        Feed feed = new Feed();
        feed.setUrl(url);
        feed.setLastCheck(new Date());
        Storage.getInstance().store(feed);
        User user = User.getInstance();
        Date installed = user.getInstallationDate();
        // Clearing the property turns the registration check back on; the finally block sets it
        // again so later tests are not blocked.
        System.clearProperty("overrideRegistrationCheck");
        try {
            // Moves the install date 30 days back: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms,
            // which only fits because the L makes the product long.
            user.setInstallationDate(new Date(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000));
            FeedUpdator.getInstance().updateFeeds();
            expectAlert("Your copy of Caterpillar has Expired.");
            // The expired copy must not request the feed at all, so the served path has no hits.
            assertEquals(0, hitCount("/trial.xml"));
        } finally {
            user.setInstallationDate(installed);
            System.setProperty("overrideRegistrationCheck", "true");
        }
    }

    @Test
    public void brokenXmlGivesTheParseAlert() throws Exception {
        // The channel title is never closed, so parsing fails and the parse alert is shown.
        addFeed(serve("/broken.xml", "<rss><channel><title>Broken</channel>"));
        expectAlert("There was a problem parsing the xml");
    }

    @Test
    public void readingAnEntryMarksItReadAndTeachesIt() throws Exception {
        String url = serve("/read.xml", rss("Reading", new String[] {"Puffins nest"}));
        addFeedAndWait(url, "Puffins nest");
        final Entry entry = entryTitled(feedAt(url), "Puffins nest");
        // Selecting the entry, with scrolling, shows its text in the content pane.
        caterpillar.currentTitlesList.setSelectedValue(entry, true);
        assertTrue(caterpillar.content.getText().indexOf("Puffins nest") != -1);
        // The read flag is set in the background, so the test polls until both the object and its
        // row show it.
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return entry.isRead() && count("select count(*) from entries where read=true and id=" + entry.getId()) == 1;
            }
        });
        // Reading also teaches the classifier: the title word puffins gains a row in the title
        // category.
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return count("select count(*) from feed_probabilities where category='title' and word='puffins'") == 1;
            }
        });

        // a link in the content pane: hovering shows it, clicking opens the browser
        URL link = new URL("http://127.0.0.1/puffins");
        // Hovering over a link sets the content pane's tooltip to the link's URL.
        caterpillar.content.fireHyperlinkUpdate(new HyperlinkEvent(caterpillar.content, HyperlinkEvent.EventType.ENTERED, link));
        assertEquals("http://127.0.0.1/puffins", caterpillar.content.getToolTipText());
        // Activating the link asks the browser to open that URL.
        caterpillar.content.fireHyperlinkUpdate(new HyperlinkEvent(caterpillar.content, HyperlinkEvent.EventType.ACTIVATED, link));
        waitForBrowser("http://127.0.0.1/puffins");
    }
}
