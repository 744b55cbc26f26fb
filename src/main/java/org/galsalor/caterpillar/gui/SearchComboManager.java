package org.galsalor.caterpillar.gui;

import java.util.Collection;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.border.TitledBorder;

import org.apache.lucene.queryParser.ParseException;
import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.Feed;
import org.galsalor.caterpillar.core.PastSearchStack;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.caterpillar.core.StorageException;
import org.galsalor.tools.logging.Logs;

public class SearchComboManager implements ISearchComboManager {

    static final String SEARCH_ALL_DISPLAY_STRING = "Show Everything";
    PastSearchStack pastSearches;
    JComboBox searchCombo;
    boolean resettingSearchCombo;

    public SearchComboManager(JComboBox searchCombo,
                              PastSearchStack pastSearches) {
        this.searchCombo = searchCombo;
        this.pastSearches = pastSearches;
    }

    public boolean isResettingSearchCombo() {
        return resettingSearchCombo;
    }

    public void setResettingSearchCombo(boolean resettingSearchCombo) {
        this.resettingSearchCombo = resettingSearchCombo;
    }
    /**
     * updates the items in the search combo with the latest from the
     * current Feed and PastSearchStack
     */
    public void resetSearchComboBox() {
        Vector feedsAndSearches = null;
        // copy our existing feeds into a vector
        try {
            Collection allFeeds =
                Storage.getInstance().getFeeds();
            if (allFeeds != null
                && allFeeds.size() > 0) {
                Iterator it = allFeeds.iterator();
                feedsAndSearches = new Vector();
                while (it.hasNext()) {
                    feedsAndSearches.add(it.next());
                }
            }
            if (feedsAndSearches != null) {
                Collections.sort(feedsAndSearches);
            } else {
                feedsAndSearches = new Vector();
            }

            feedsAndSearches.add("");
        } catch (StorageException se) {
            se.printStackTrace();
            Logs.error(se);
            feedsAndSearches = new Vector();
        }
        // append the past searches after the feeds
        feedsAndSearches.addAll(pastSearches);
        // now reset the search box
        feedsAndSearches.insertElementAt(
            SEARCH_ALL_DISPLAY_STRING, 0);
        DefaultComboBoxModel model =
            new DefaultComboBoxModel(feedsAndSearches);
        resettingSearchCombo = true;
        searchCombo.setModel(model);
        resettingSearchCombo = false;
    }

    public String getDefaultDisplayString() {
        return SEARCH_ALL_DISPLAY_STRING;
    }

    /**
     * This is the main search method called from the ui when a search is
     * executed. It determines what to do
     * and then calls the other executeSearch method.
     *
     * In general the selected object will either be a feed
     * object (from the first part of the combo) or
     * a past search string. If a feed is selected then
     * only the Entries from that feed will be displayed.  Once completed
     * it inserts the search string into the PastSearchStack.
     *
     * This method gets called each time the selected item in the JCombo
     * is changed. This means that it's either a) a new search or b) an existing feed or
     * c) temporarily while still editing the search?
     */
    public void executeSearch() {
        if (isResettingSearchCombo()) {
            setResettingSearchCombo(false);
            return;
        }
        Object selectedObject = searchCombo.getSelectedItem();
        if (Logs.isDebugLoggable()) {
            Logs.debug(
                "executeSearch() called for this object: " + selectedObject);
        }
        if (selectedObject instanceof Feed) {
            if (Logs.isDebugLoggable()) {
                Logs.debug(
                    "searching for feed:\"" + selectedObject + "\"");
            }
            executeSearch("feed:\"" + selectedObject + "\"");
            searchCombo.setSelectedItem(selectedObject);
        } else {
            if (selectedObject == getDefaultDisplayString()) {
                selectedObject = "";
            }
            if (Logs.isDebugLoggable()) {
                Logs.debug("searching for " + selectedObject);
            }
            executeSearch(String.valueOf(selectedObject));
            try {
                setResettingSearchCombo(true);
                if (selectedObject.equals("")
                    || String.valueOf(selectedObject).toLowerCase().startsWith("feed:")) {
                    searchCombo.setSelectedItem(getDefaultDisplayString());
                } else {
                    // select the search that was just pushed
                    searchCombo.setSelectedItem(pastSearches.peek());
                }
                // the combo fires no action while it is already firing one
                setResettingSearchCombo(false);
            } catch (EmptyStackException ese) {
                // pastsearches is empty!
                Logs.error(ese);
            }
        }
    }
    /**
     * This method does the heavy lifting and actually performs the search
     *  and then displays the results in the appropriate
     * JList this should eliminate many of the problems associated with
     * doing too much in the event handlers
     * @param searchString the search string in it's most basic form
     */
    public void executeSearch(String searchString) {
        Caterpillar caterpillar = Caterpillar.getInstance();
        // check to make sure it's not empty when we're editing it...
        if (searchString != ""
            && searchString != getDefaultDisplayString()
            && !searchString.matches("^\\s*$")       // not just whitespace
            && !searchString.matches("^\\s*\\*\\s*$")) { // not just a *
            if (Logs.isLoggable(0)) {
                Logs.debug("search initiated");
            }
            try {
                Vector searchResults =
                    caterpillar.getSearcher().search(searchString);
                TitledBorder tb =
                    (TitledBorder) Caterpillar.getInstance().
                    recentEntriesPanel.getBorder();
                tb.setTitle("Search Results (" + searchResults.size() + ")");
                Caterpillar.getInstance().recentEntriesPanel.repaint();
                caterpillar.currentTitlesList.setListData(searchResults);
            } catch (ParseException e) {
                Logs.info(e);
                new AlertDialog(
                    "I had problems processing that search string."
                    +"\nSee log for details. ");
            }
            // we don't care about searching for a feed that way
            if (!searchString.toLowerCase().startsWith("feed:")) {
                pastSearches.push(searchString);
            }
            // one thing to keep in mind is that adding to the model is going to
            // reset the combo box this means it may execute a search based on
            // messages from the GUI.
            resetSearchComboBox();
            caterpillar.setDisplayingAll(false);
        } else { // no search string, just show everything
            Caterpillar.getInstance().loadAllFeeds();
        }
    }
}
