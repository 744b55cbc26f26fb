/*
 * Checks the Bayesian side of the program through its menus: votes from the Interesting item and
 * from the popup, scoring new entries, pruning low scores and dropping old entries after a reload.
 * One program with a four-entry Birds feed is set up for the class, and the tests share it along
 * with the word counts in the feed_probabilities table, which most assertions read by category and
 * word. Votes run in the background, so each check waits for the pool before reading the counts.
 */
package org.galsalor.caterpillar.core.bayesian;

import static org.galsalor.caterpillar.ProgramFixture.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import net.sf.classifier4J.bayesian.BayesianClassifier;

import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.Entry;
import org.galsalor.caterpillar.core.Feed;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.caterpillar.gui.EntriesListLabelCellRenderer;
import org.galsalor.caterpillar.gui.EntriesListMouseActions;
import org.galsalor.caterpillar.gui.EntryColorChooser;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Votes, the popup menu, pruning and archive maintenance, all resting on the classifier.
 */
public class ClassifierTest {

    /**
     * Started once in startProgram and shared by every test.
     */
    static Caterpillar caterpillar;
    /**
     * The four-entry feed that all votes and prunes act on.
     */
    static Feed birds;

    @BeforeClass
    public static void startProgram() throws Exception {
        cleanWorkingDirectory();
        caterpillar = start();
        String url = serve("/birds.xml", rss("Birds", new String[] {"Kestrels hover", "Grebes sleep", "Swifts scream", "Rooks gather"}));
        addFeedAndWait(url, "Rooks gather");
        birds = feedAt(url);
    }

    static void select(String title) throws Exception {
        waitForPool(); // a list reload that an earlier job asked for clears the selection
        // Selects the entry object itself without scrolling.
        caterpillar.currentTitlesList.setSelectedValue(entryTitled(birds, title), false);
    }

    /**
     * Builds an entry on the Birds feed with the given title and content, for the caller to score
     * or store.
     */
    static Entry newEntry(String title, String content) {
        Entry entry = birds.getNewEntry();
        entry.setTitle(title);
        entry.setContent(content);
        return entry;
    }

    @Test
    public void upvoteRaisesLaterScoresAndSurvivesRestart() throws Exception {
        Entry unknown = newEntry("Zebras graze", "Plains far away");
        EntryClassifier.getInstance().classifyEntry(unknown);
        // No word of this entry has counts yet, so the classifier gives the neutral 0.5.
        assertEquals(0.5, unknown.getBayesianScore(), 0.0001);

        select("Kestrels hover");
        // Interesting records a match vote on the selected entry's title words, so kestrels gets
        // match_count 1.
        clickMenu("Interesting");
        caterpillar.currentTitlesList.clearSelection();
        waitForPool();
        assertEquals(1, count("select match_count from feed_probabilities where category='title' and word='kestrels'"));

        // Shares the word kestrels with the title voted on, which lifts its score above 0.6.
        Entry later = newEntry("Kestrels hover again", "Plains far away");
        EntryClassifier.getInstance().classifyEntry(later);
        assertTrue(later.getBayesianScore() > 0.6);

        // a classifier built anew reads the counts back from the database
        BayesianClassifier restarted = new BayesianClassifier(new CaterpillarFeedProbabilities(), new EntryTokenizer());
        // A new classifier given fresh probabilities and tokenizer objects must still score
        // Kestrels above 0.9.
        assertTrue(restarted.classify("title", "Kestrels") > 0.9);

        // a read entry is taught on its content too, which takes it past the cutoff
        Entry kestrels = entryTitled(birds, "Kestrels hover");
        // Marking the entry read before the second vote makes the vote teach content words too;
        // the title count still reads 1 after both votes.
        kestrels.setRead(true);
        select("Kestrels hover");
        clickMenu("Interesting");
        caterpillar.currentTitlesList.clearSelection();
        waitForPool();
        assertTrue(kestrels.getBayesianScore() > EntryClassifier.getInstance().getMatchCutoff());
        // Renders a cell to check its colour: a read entry scored above the cutoff gets the
        // interesting-read background.
        Component cell = new EntriesListLabelCellRenderer().getListCellRendererComponent(
                caterpillar.currentTitlesList, kestrels, 0, false, false);
        assertEquals(EntryColorChooser.UNSELECTED_INTERESTING_READ, cell.getBackground());

        // with nothing selected a vote does nothing
        clickMenu("Interesting");
        waitForPool();
        // The vote with nothing selected has left both counts at 1.
        assertEquals(1, count("select match_count from feed_probabilities where category='title' and word='kestrels'"));
        assertEquals(1, count("select match_count from feed_probabilities where category='content' and word='kestrels'"));
    }

    @Test
    public void popupShowsItsItemsAndDownvotes() throws Exception {
        select("Grebes sleep");
        // Finds the list's mouse handler among its listeners to reach its popup menu.
        EntriesListMouseActions actions = null;
        MouseListener[] listeners = caterpillar.currentTitlesList.getMouseListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof EntriesListMouseActions) {
                actions = (EntriesListMouseActions) listeners[i];
            }
        }
        // A right-button press with the popup-trigger flag set opens the menu at point 5,5.
        caterpillar.currentTitlesList.dispatchEvent(new MouseEvent(caterpillar.currentTitlesList,
                MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
        JPopupMenu popup = actions.entriesPopupMenu;
        assertTrue(popup.isVisible());
        assertEquals(3, popup.getComponentCount());
        assertEquals("E-mail Entry...", ((JMenuItem) popup.getComponent(0)).getText());
        assertEquals("Interesting", ((JMenuItem) popup.getComponent(1)).getText());
        ((JMenuItem) popup.getComponent(2)).doClick(0);
        caterpillar.currentTitlesList.clearSelection();
        assertFalse(popup.isVisible());
        waitForPool();
        assertEquals(1, count("select nonmatch_count from feed_probabilities where category='title' and word='grebes'"));
        assertEquals(0, count("select match_count from feed_probabilities where category='title' and word='grebes'"));
    }

    /**
     * Opens the prune dialog, types the percentage into its first text field and presses Prune;
     * the dialog stays open when the input is refused, which is why callers dispose it.
     */
    static void prune(String percentage) throws Exception {
        clickMenu("Prune Uninteresting...");
        JDialog dialog = waitForDialog("Prune Uninteresting Entries");
        ((JTextField) find(dialog, JTextField.class).get(0)).setText(percentage);
        clickButton(dialog, "Prune");
    }

    @Test
    public void pruneHidesEntriesAtOrBelowThePercentage() throws Exception {
        caterpillar.getSearcher().search("birds"); // the index is on disk once searched
        Entry swifts = entryTitled(birds, "Swifts scream");
        Entry rooks = entryTitled(birds, "Rooks gather");
        // Scores set by hand, 0.9 being 90% and 0.3 being 30%, so a threshold of 40 prunes only
        // Rooks.
        swifts.setBayesianScore(0.9);
        rooks.setBayesianScore(0.3);

        // Non-numeric input and a value over 100 each give their own alert and delete nothing.
        prune("abc");
        expectAlert("you must enter a score between 0 and 100");
        findDialog("Prune Uninteresting Entries").dispose();
        prune("150");
        expectAlert("percentage must be between 0 and 100");
        findDialog("Prune Uninteresting Entries").dispose();
        assertFalse(rooks.isDeleted());

        // 0.3 is at or below 40%, while 0.9 is above it.
        prune("40");
        expectAlert("entries pruned");
        assertTrue(rooks.isDeleted());
        assertFalse(swifts.isDeleted());
        assertEquals(1, count("select count(*) from entries where deleted=true and id=" + rooks.getId()));
        // the index lets go of the hidden entry and still takes new entries
        assertEquals(0, indexedTitles("rooks"));
        addFeedAndWait(serve("/marsh.xml", rss("Marsh", new String[] {"Egrets stalk"})), "Egrets stalk");
        assertEquals(1, caterpillar.getSearcher().search("egrets").size());
    }

    @Test
    public void archiveMaintenanceAfterAnUpdateSparesProtectedEntries() throws Exception {
        // Puts the index on disk first, as the prune test does.
        caterpillar.getSearcher().search("birds");
        // 61 days back: 61 × 86,400,000 ms = 5,270,400,000 ms, again kept in long arithmetic by
        // the L.
        Date old = new Date(System.currentTimeMillis() - 61L * 24 * 60 * 60 * 1000);
        Entry kept = newEntry("Owls watch", "old and protected");
        Entry gone = newEntry("Crows laugh", "old and unprotected");
        kept.setProtected(true);
        kept.setDiscoveryDate(old);
        gone.setDiscoveryDate(old);
        Storage.getInstance().store(kept);
        Storage.getInstance().store(gone);
        // Both entries are also added to the feed's in-memory list, which is what the checks
        // inspect after maintenance.
        birds.getEntries().add(kept);
        birds.getEntries().add(gone);

        // A reload runs archive maintenance afterwards, which removes the old unprotected entry
        // from the feed's list and keeps the protected one.
        clickMenu("Reload Feeds");
        waitForPool();
        assertTrue(birds.getEntries().contains(kept));
        assertFalse(birds.getEntries().contains(gone));
    }
}
