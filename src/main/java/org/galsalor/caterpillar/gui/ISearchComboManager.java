package org.galsalor.caterpillar.gui;

public interface ISearchComboManager {
    /**
     * @return The default text/string that should appear in the search
     *  combo before a real search has been executed.
     */
    public String getDefaultDisplayString();

    /**
     * updates the items in the search combo with the latest from the
     * current Feed and PastSearchStack
     */
    public void resetSearchComboBox();

    /**
     * this is designed to make it possible to disable the actionListener
     * when you're programatically updating the combo
     * @return true while the combo is being updated programmatically
     */
    public boolean isResettingSearchCombo();

    /**
     * this is designed to make it possible to disable the actionListener
     * when you're programatically updating the combo
     * @param resettingSearchCombo
     */
    public void setResettingSearchCombo(boolean resettingSearchCombo);

    /**
     * This is the main search method called from the ui when a search is
     * executed. It determines what to do
     * and then performs the search.
     *
     * In general the selected object will either be a feed
     * object (from the first part of the combo) or
     * a past search string. If a feed is selected then
     * only the Entries from that feed will be displayed.  Once completed
     * it inserts the search string into the PastSearchStack.
     *
     * This method gets called each time the selected item in the JCombo
     * is changed. This means that it's either a) a new search
     * b) an existing feed, or
     * c) temporarily while still editing the search?
     */
    public void executeSearch();
}
