/*
 * Boots and runs the feed reader's main window as a lazily created singleton: main sets the system
 * properties, the preferences root and the tooltip UI, then calls getInstance, which runs the
 * constructor. The constructor shows a splash screen chosen by registration and trial state,
 * renders the SwixML layout that fills the public component fields and binds the public Action
 * fields, wires listeners on the titles list, starts the feed updater and builds Spin proxies for
 * the feeds manager and searcher. Menu commands arrive through the Action fields, selection
 * changes flow to displaySelectedEntry, and delete and vote commands teach the EntryClassifier.
 * The displayingAll flag, shared by loadAllFeeds, newEntryDiscovered and its setter, decides
 * whether a newly found entry triggers a throttled reload.
 */
package org.galsalor.caterpillar.core;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.galsalor.caterpillar.core.bayesian.EntryClassifier;
import org.galsalor.caterpillar.core.search.IIndexer;
import org.galsalor.caterpillar.core.search.ISearcher;
import org.galsalor.caterpillar.core.search.Indexer;
import org.galsalor.caterpillar.core.search.Searcher;
import org.galsalor.caterpillar.gui.AddFeedDialog;
import org.galsalor.caterpillar.gui.AlertDialog;
import org.galsalor.caterpillar.gui.DisplayableFeedsManager;
import org.galsalor.caterpillar.gui.EntriesListLabelCellRenderer;
import org.galsalor.caterpillar.gui.EntriesListMouseActions;
import org.galsalor.caterpillar.gui.IDisplayableFeedsManager;
import org.galsalor.caterpillar.gui.ISearchComboManager;
import org.galsalor.caterpillar.gui.ManageFeedsDialog;
import org.galsalor.caterpillar.gui.PruneUninterestingDialog;
import org.galsalor.caterpillar.gui.RegistrationDialog;
import org.galsalor.caterpillar.gui.ReloadThrottle;
import org.galsalor.caterpillar.gui.SearchComboManager;
import org.galsalor.caterpillar.gui.SplashScreen;
import org.galsalor.caterpillar.gui.blogging.BlogPrefsDialog;
import org.galsalor.caterpillar.gui.blogging.BloggingEkit;
import org.galsalor.caterpillar.gui.email.EmailEntryDialog;
import org.galsalor.prefs.XMLPreferences;
import org.galsalor.tools.logging.Logs;
import org.swixml.SwingEngine;

import spin.Spin;

/**
 * This is a feed reader.
 */
public class Caterpillar {

    protected static final String DEFAULT_LAYOUT = "org/galsalor/caterpillar/gui/primaryFrame.xml";
    protected static final String DEFAULT_MAC_LAYOUT = "org/galsalor/caterpillar/gui/primaryFrameMac.xml";
    /**
     * Trial length in days, compared against User.getDaysSinceInstall both for choosing the splash
     * image and for the remaining-days banner.
     */
    public static final double DAYS_IN_TRIAL = 20;

    /**
     * Set from System.currentTimeMillis at the start of main, before the window is built.
     */
    public static long launchTime;
    protected static Caterpillar instance;
    /**
     * Stays null until the constructor creates it after the window is shown; if creation fails it
     * stays null and the about and help actions fall into their catch blocks and show an alert.
     */
    public static BrowserLauncher launcher = null;
    /**
     * Synchronized so that concurrent first calls construct only one window; the constructor runs
     * inside this call, so instance is still null until it returns.
     */
    public static synchronized Caterpillar getInstance(){
        if (instance == null){
            instance = new Caterpillar();
        }
        return instance;
    }

    /**
     * The reload runs on the FeedUpdator singleton; this action only triggers it.
     */
    public Action reloadFeedsAction = new AbstractAction() {
                public void actionPerformed( ActionEvent e) {
                    FeedUpdator.getInstance().updateFeeds();
                }
    };
    public Action displayAboutAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e){
                    try {
                        // When the launcher could not be created, the resulting exception is
                        // caught below, logged and reported in a dialog.
                        launcher.openURLinBrowser("http://reader.example/about.htm");
                    } catch (Exception e1){
                        Logs.error(e1);
                        new AlertDialog("Unable to load http://reader.example/about.htm");
                    }
                }
            };
    public Action displayHelpAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e){
                    try {
                        launcher.openURLinBrowser("http://reader.example/manual.htm");
                    } catch (Exception e1){
                        Logs.error(e1);
                        new AlertDialog("Unable to load http://reader.example/manual.htm");
                    }
                }
            };
    public Action displayAddAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e){
                    try {
                        new AddFeedDialog();
                    } catch (Throwable t){
                        Logs.error(t);
                    }
                }
            };
    public Action playSoundAction = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                    try{
                        AlertUser.getInstance().audioAlert();
                    }catch (Throwable t){
                Logs.error(t);
                    }
                }
            };
    /**
     * Both alerts are built on the calling thread, and the reindex goes through a Spin proxy so
     * that the work runs off the event dispatch thread while the caller waits for it to finish.
     */
    public Action reindexSourcesAction = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                    try{
                        new AlertDialog("Reindexing Started.\nThis may take a while.", false);
                        IIndexer indexer = (IIndexer)Spin.off(Indexer.getInstance());
                        indexer.reindexAllEntries();
                        new AlertDialog("Reindexing Complete", false);
                        AlertUser.getInstance().audioAlert();
                    }catch (Throwable t){
                        // Any failure, including one raised inside the indexer, is logged and
                        // reported with the throwable's text appended.
                        Logs.error(t);
                        new AlertDialog("There was a problem reindexing your Entries.\n" +
                                "An error report has been sent.\n" + t);
                    }
                }
            };
    public Action registerAction = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                     try {
                         // Already registered users get no dialog, so the action does nothing for
                         // them.
                         if (!user.isRegistered()){
                             new RegistrationDialog(user);
                         }
                    }catch (Throwable t){
                        Logs.error(t);
                    }
                }
            };
    public Action displayBlogPrefsAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    new BlogPrefsDialog();
                }
            };
    public Action emailAction = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                    if (Logs.isDebugLoggable()) Logs.debug("launching EmailEntryDialog");
                    try {
                        // getSelectedValue returns only the first selected entry, or null when
                        // nothing is selected; null leads to the alert instead of the dialog.
                        Entry selectedEntry = (Entry) currentTitlesList.getSelectedValue();
                        if (selectedEntry != null){
                            new EmailEntryDialog(selectedEntry);
                        }else {
                            new AlertDialog("You must select an entry.");
                        }
                     }catch (Throwable t){
                        Logs.error(t);
                     }

                }
            };
    public Action blogAction = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                    if (Logs.isDebugLoggable()) Logs.debug("launching BlogEntryDialog");
                    try {
                        // The selected entry may be null here, in which case the editor is opened
                        // with a null entry just as blogNewAction does.
                        Entry selectedEntry = (Entry) currentTitlesList.getSelectedValue();
                        new BloggingEkit(null,
                                null,
                                null,
                                null,
                                true,
                                false,
                                true,
                                false,
                                "en",
                                "us",
                                false,
                                false,
                                false,
                                true,
                                selectedEntry);

                    }catch (Throwable t){
                        Logs.error(t);
                    }
                }
            };
    public Action blogNewAction = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                    if (Logs.isDebugLoggable()) Logs.debug("launching BlogEntryDialog");
                    try {
                        // Differs from blogAction only in the empty string third argument and the
                        // null entry, so the editor starts without a source entry.
                        new BloggingEkit(null,
                                null,
                                "",
                                null,
                                true,
                                false,
                                true,
                                false,
                                "en",
                                "us",
                                false,
                                false,
                                false,
                                true,
                                null);

                    }catch (Throwable t){
                        Logs.error(t);
                    }
                }
            };

    public Action exportFeedsAction = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                    try {
                        // Writes exportedFeeds.xml into the working directory; the confirmation is
                        // shown only when export returns true.
                        Exporter ex = new Exporter();
                        if (ex.export(new File("exportedFeeds.xml"), true)){
                            new AlertDialog("Feeds exported to " + System.getProperty("user.dir") + "/exportedFeeds.xml", false);
                        }
                    }catch (Throwable t){
                        Logs.error(t);
                    }
                }
            };
    public Action importFeedsAction = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                    try {
                        // Reads exportedFeeds.opml from the working directory; a successful import
                        // requests a throttled reload so that the titles list picks up the new
                        // feeds.
                        Importer im = new Importer();
                        Spin.off(new AlertDialog("Beginning Import. This may take a while. ", false));
                        if (im.importExported(new File("exportedFeeds.opml"))){
                            ReloadThrottle.getInstance().requestReload();
                            new AlertDialog("Feeds imported from " + System.getProperty("user.dir") + "/exportedFeeds.opml", false);
                        }
                    }catch (Throwable t){
                        Logs.error(t);
                    }
                }
            };
    public Action displayDeleteAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e){
                    try {
                        new ManageFeedsDialog();
                    } catch (Throwable t){
                        Logs.error(t);
                    }
                }
            };
    public Action quitMenuAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e){
                    // shutdown runs the ShutdownManager and then exits the JVM with status 0, so
                    // nothing after it in a caller runs.
                    if (Logs.isLoggable(0)) Logs.debug("quitting via menu");
                        shutdown();
                }
            };
    public Action searchAction = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                    try {
                        // The search combo manager reads the combo box itself, so this action
                        // takes nothing from the event.
                        searchComboManager.executeSearch();
                    } catch (Throwable t){
                        Logs.error(t);
                    }
                }
            };
    public Action pruneUninterestingAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e){
            try {
                new PruneUninterestingDialog();
            } catch (Throwable t){
                Logs.error(t);
            }
        }
    };
     public Action upvoteAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e){
            try {
                voteAction(true);
            } catch (Throwable t){
                Logs.error(t);
            }
        }
    };
     public Action downvoteAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e){
            try {
                voteAction(false);
            } catch (Throwable t){
                Logs.error(t);
            }
        }
    };
    /**
     * The public component fields are filled by the SwixML render in the constructor and are null
     * before it; code that uses them must run after that render.
     */
    public JComboBox searchComboBox;
    public JList currentTitlesList;
    public JEditorPane content;
    public JScrollPane contentScrollPane;
    public JFrame primaryFrame;
    /**
     * True while the titles list shows every displayable entry; loadAllFeeds sets it, and
     * newEntryDiscovered only reloads while it holds.
     */
    public boolean displayingAll;
    public boolean resettingSearchComboBox;
    public JMenuBar menubar;
    public JMenuItem registerMenuItem;
    public JPanel recentEntriesPanel;

    protected PastSearchStack pastSearches;

    public XMLPreferences prefs;
    public TrackableThreadPool threadPool;

    protected ISearcher searcher;
    protected ISearchComboManager searchComboManager;
    protected IDisplayableFeedsManager displayableFeedsManager;

    protected User user;
    protected Vector feeds;
    /**
     * The longest time in milliseconds that loadAllFeeds has taken so far; it starts at zero and
     * only grows.
     */
    protected long largestReloadInterval;


    protected Caterpillar(){
        // The engine gets this object as its client so that rendering can assign components and
        // actions to the matching public fields.
        SwingEngine swix = new SwingEngine(this);

         try {
             // Storage is obtained before User, so it exists before any user or entry data is
             // read.
             Storage.getInstance();
             user  = User.getInstance();
             String splashScreenUrl = null;
             double daysSinceInstall;
             // unregistered users get a remote splash screen that depends on the trial status
             try {
                 if (!user.isRegistered()){

                     // Example: with 7.6 days since install the value is below 20 and the
                     // unregistered image is chosen; at 20 or more the expired image is chosen.
                     daysSinceInstall = user.getDaysSinceInstall();
                     if (daysSinceInstall < DAYS_IN_TRIAL){
                            splashScreenUrl = "http://reader.example/splashScreen" + System.getProperty("caterpillarVersion") + "unreg.gif";
                        }else{
                            splashScreenUrl = "http://reader.example/splashScreen" + System.getProperty("caterpillarVersion") + "-expired.gif";
                        }

                        // Remote image for unregistered users, shown for 4000 milliseconds.
                        new SplashScreen(new URL(splashScreenUrl), 4000);
                 }else {
                     // Registered users get a local resource, resolved relative to this class's
                     // package.
                     splashScreenUrl = "splashScreen" + System.getProperty("caterpillarVersion") + ".gif";
                     URL u = this.getClass().getResource(splashScreenUrl);

                     new SplashScreen(u, 4000);
                 }
            }
            catch (MalformedURLException e) {
               // Only a malformed splash URL is tolerated here; any other exception reaches the
               // outer catch, which alerts and exits with status 1.
               Logs.error(e);
            }


             Container outerContainer;

            // A separate layout is rendered on Mac OS X; either render fills menubar, so the key
            // mask update must follow it.
            if (!SwingEngine.isMacOSX()){
                 outerContainer = swix.render(DEFAULT_LAYOUT);
            } else {
                 outerContainer = swix.render(DEFAULT_MAC_LAYOUT);
            }
            MenuShortcutKeyMaskUpdator.getInstance().matchMetaKeysToPlatform(menubar);

            // The past-search stack is created before the combo manager that takes it.
            pastSearches = new PastSearchStack();

            searchComboManager = new SearchComboManager(searchComboBox, pastSearches);

            primaryFrame.setTitle("Caterpillar " + System.getProperty("caterpillarVersion"));

            // Closing the window runs the same shutdown path as the quit menu item.
            primaryFrame.addWindowListener(
                new WindowAdapter(  ) {
                    public void windowClosing(WindowEvent e){
                            shutdown();
                    }
                });

             currentTitlesList.setCellRenderer( new EntriesListLabelCellRenderer());

             // Every selection change, including those made by code after a delete, redraws the
             // content pane through displaySelectedEntry.
             currentTitlesList.addListSelectionListener(
                        new ListSelectionListener() {
                            public void valueChanged( ListSelectionEvent e ) {
                                displaySelectedEntry();
                            }
                        });

            currentTitlesList.addMouseListener(new EntriesListMouseActions());

             //to perform obliteration actions on the currently selected titles
             //when the backspace or delete key is hit
            currentTitlesList.addKeyListener(new KeyListener(){

                    public void keyTyped(KeyEvent ke){

                    }
                    public void keyPressed(KeyEvent ke){

                        if ((ke.getKeyCode() == KeyEvent.VK_BACK_SPACE)
                            || (ke.getKeyCode() == KeyEvent.VK_DELETE)) {
                            // The first selected index is saved before deletion so that the same
                            // position can be reselected after the list is rebuilt.
                            int index = currentTitlesList.getSelectedIndex();

                            Object[] selectedEntries = currentTitlesList.getSelectedValues();
                            if (selectedEntries != null && selectedEntries.length > 0){
                                for (int i = 0; i < selectedEntries.length; i++){
                                    Entry currentEntry = (Entry) selectedEntries[i];

                                    // Protected entries are skipped with an alert while the other
                                    // selected entries are still deleted.
                                    if (!currentEntry.isProtected()){
                                        Storage.getInstance().obliterateEntry(currentEntry);
                                        // teach if unread
                                        if (!currentEntry.isRead()){
                                            EntryClassifier.getInstance().teachTitleNonMatch(currentEntry);
                                        }
                                    }else {
                                        new AlertDialog("Please turn off protection on the entry titled\n" + currentEntry.getTitle() + "\nbefore deleting.");
                                    }
                                }
                            }
                            // The search is rerun so that the list no longer shows the removed
                            // entries.
                            searchComboManager.executeSearch();
                            // With more than one entry left the old index is reselected; with
                            // exactly one, index 0 is selected; with none, the selection is left
                            // empty.
                            if (currentTitlesList.getModel().getSize() > 1){
                                currentTitlesList.setSelectedIndex(index);
                            }else if (currentTitlesList.getModel().getSize() == 1){
                                currentTitlesList.setSelectedIndex(0);
                            }
                        }
                    }
                    public void keyReleased(KeyEvent ke){
                    }
                });
                // listen for return presses on the selected entry
                // and toggle protection on that entry.
               currentTitlesList.addKeyListener(new KeyListener(){

                     public void keyTyped(KeyEvent ke){
                     }

                     public void keyPressed(KeyEvent ke){

                         // Return is detected by key character rather than key code.
                         if (ke.getKeyChar() == '\n'){
                             if (Logs.isLoggable(0)) Logs.debug("return clicked on entry. toggling it's protection");
                             Entry currentEntry = (Entry) Caterpillar.getInstance().currentTitlesList.getSelectedValue();
                             if (currentEntry != null){
                                 currentEntry.toggleProtection();
                             }
                         }
                     }
                     public void keyReleased(KeyEvent ke){
                     }
                   });


             //add hyperlink listener
             content.addHyperlinkListener(new EntryHyperlinkListener());

            // The feeds manager is wrapped in a Spin proxy, so loadAllFeeds' call to
            // getDisplayableEntries runs off the event dispatch thread.
            displayableFeedsManager = (IDisplayableFeedsManager)Spin.off(new DisplayableFeedsManager());

             searchComboManager.resetSearchComboBox();
             // The resetting flag is raised before the default display string is selected in the
             // combo box.
             searchComboManager.setResettingSearchCombo(true);
             searchComboBox.setSelectedItem(searchComboManager.getDefaultDisplayString());

             displayingAll = true;

             // The banner reuses the splash image URL chosen above; registered users, or an
             // unregistered user whose URL stayed null, get a plain page and the register menu
             // item is hidden.
             if (!user.isRegistered() && splashScreenUrl != null){
                StringBuffer buffer = new StringBuffer("<body bgcolor='#DEEBC0'><br><center><a href='http://reader.example/registering_20caterpillar.html'>");
                buffer.append("<img src='");
                buffer.append(splashScreenUrl);
                buffer.append("' border='0'>");
                if (user.getDaysSinceInstall() > DAYS_IN_TRIAL){
                    //days in trial is over
                    buffer.append("<br><b><font size='+1' color='#CC3300'>No new entries will be downloaded. <br>");
                    buffer.append("To register choose \"Register Caterpillar...\" from the File menu.");
                    buffer.append("</font></b>");
                }else{
                    //show days remaining
                    buffer.append("<br>");
                    // The remainder is truncated to an int, so 20 minus 7.6 days shows as 12.
                    buffer.append(String.valueOf((int)(DAYS_IN_TRIAL - user.getDaysSinceInstall())));
                    buffer.append(" days remaining Learn More</a>");
                }


                buffer.append("</center></body>");
                content.setText(buffer.toString());

            }else {
                StringBuffer buffer = new StringBuffer("<body bgcolor='#DEEBC0'></body>");
                content.setText(buffer.toString());
                registerMenuItem.setVisible(false);
            }
            // The window becomes visible only after the content pane holds its first page.
            outerContainer.setVisible(true);
            try {
                // Created after the window is shown; failure is reported in a dialog but does not
                // stop startup.
                launcher = new BrowserLauncher();
            } catch (Exception launcherException) {
                new AlertDialog("I don't know how to launch your brower :(\nSo clicking links won't work.");
            }

            // The thread pool is created before the feed updater starts, and getThreadPool returns
            // null until this line runs.
            threadPool = new TrackableThreadPool(10, 1);
            FeedUpdator.getInstance().start();

            // The searcher is also reached through a Spin proxy, and getSearcher returns null
            // until here.
            searcher = (ISearcher)Spin.off(Searcher.getInstance());

        }catch (Exception e){
            Logs.error(e);
            new AlertDialog("Unable to launch main window:\n"+e.toString());
            e.printStackTrace();
            // Any startup failure in the constructor ends the JVM with status 1 after the alert.
            System.exit(1);
        }
        
    }

    public static void main(String args[]){
        launchTime = System.currentTimeMillis();
        // These properties must be set before getInstance, since the constructor reads
        // caterpillarVersion for the splash names and the window title, for example Caterpillar
        // 3.0.
        System.setProperty("caterpillarVersion", "3.0");
        System.setProperty("httpclient.useragent", "Caterpillar 3.0 ( http://reader.example/agent.html ) ");
        System.setProperty("org.apache.commons.logging.Log","org.galsalor.tools.logging.CommonsLoggingToLogs");
        System.setProperty("entriesToSystemOut", "false");
        System.setProperty("logFileRequired", "true");

        System.setProperty("maxStoredEntries", "10");
        System.setProperty("entryLogThreshold", String.valueOf(3));
        System.setProperty("logmaster","errors@reader.example");
        System.setProperty("smtpServer","Aspirin");

        System.setProperty("entityExpansionLimit","1000000");

        System.setProperty("overrideRegistrationCheck","true");


        // Preferences live in a prefs folder under the working directory.
        XMLPreferences.setPreferencesRoot(new File(System.getProperty("user.dir") + "/prefs"));

        if (Logs.isDebugLoggable()) Logs.debug("starting");
        try{
            String multiLineToolTipUIClassName = "org.galsalor.caterpillar.gui.MultiLineToolTipUI";
            // Registers the custom tooltip UI by class name and maps that name to its Class so
            // that UIManager can create it; a missing class is logged and the default tooltip
            // stays in use.
            UIManager.put("ToolTipUI", multiLineToolTipUIClassName);
            UIManager.put(multiLineToolTipUIClassName, Class.forName(multiLineToolTipUIClassName));
        } catch (ClassNotFoundException cnfe) {
            Logs.error(cnfe);
            System.out.println(cnfe);
        }

        try {
            // getInstance runs the whole constructor, so a failure that escapes it is printed,
            // logged and ends the JVM with status 1.
            getInstance();
        }catch (Exception e){
            e.printStackTrace();
            Logs.error(e);
            System.exit(1);
        }
    }
    protected void shutdown(){
    // The shutdown manager runs synchronously on the calling thread before the exit.
    ShutdownManager sm= new ShutdownManager();
        sm.run();
        System.exit(0);
    }
    /**
     * Show the currently selected entry in the content pane.
     */
    public void displaySelectedEntry(){
        try {
            Entry selectedEntry = (Entry) currentTitlesList.getSelectedValue();
            if (selectedEntry != null){
                // The entry's HTML is sanitized before display, and the caret is moved to 0 so
                // that the pane shows the start of the entry.
                content.setText(HTMLSanitizer.sanitizeHtml(selectedEntry.getFullEntryHtml()));
                content.setCaretPosition(0);
                // Only unread entries start a ReadingEntryThread; already read entries are just
                // displayed.
                if (!selectedEntry.isRead()){
                    new ReadingEntryThread(selectedEntry);
                }
            }
		} catch (NullPointerException npe ) {
		    Logs.error(npe);
		}
    }
    public void newEntryDiscovered(){
        // New entries request a throttled reload only while the full list is shown; otherwise the
        // current list is left as it is.
        if (displayingAll){
            ReloadThrottle.getInstance().requestReload();
        }
    }
    public boolean isDisplayingAll(){
        return displayingAll;
    }
    public void setDisplayingAll(boolean displayingAll){
        this.displayingAll = displayingAll;
    }
    /**
    * Do a vote based on the type passed in.
     * Executed when the user specifies that an entry is interesting or uninteresting.
    *
    */
    private void voteAction(boolean voteUp){
        if (Logs.isInfoLoggable()){
            if (voteUp){
                Logs.info("performing matchCount on one or more entries");
            }else {
                Logs.info("performing downvote on one or more entries");
            }
        }
        // Every selected entry is voted on, not only the first one; an empty selection does
        // nothing.
        Object[] selectedEntries = currentTitlesList.getSelectedValues();
        if (selectedEntries != null && selectedEntries.length > 0){
            for (int i = 0; i < selectedEntries.length; i++){
                Entry currentEntry = (Entry) selectedEntries[i];
                // An upvote teaches a title match for unread entries and a content match for read
                // ones.
                if (voteUp){
                    if (!currentEntry.isRead()){
                        EntryClassifier.getInstance().teachTitleMatch(currentEntry);
                    }else{
                        EntryClassifier.getInstance().teachContentMatch(currentEntry);
                    }
                }else {
                    // A downvote always teaches a title non-match; for read entries it then
                    // teaches a title non-match again plus a content non-match.
                    EntryClassifier.getInstance().teachTitleNonMatch(currentEntry);
                    if (currentEntry.isRead()){
                        EntryClassifier.getInstance().teachTitleNonMatch(currentEntry);
                        EntryClassifier.getInstance().teachContentNonMatch(currentEntry);
                    }
                }
            }
        }
    }
    public TrackableThreadPool getThreadPool() {
        return threadPool;
    }

    public ISearchComboManager getSearchComboManager() {
        return searchComboManager;
    }
    public ISearcher getSearcher() {
        return searcher;
    }
    public IDisplayableFeedsManager getDisplayableFeedsManager(){
        return displayableFeedsManager;
    }
    public void loadAllFeeds() {
        long timerStart = System.currentTimeMillis();

        // The call goes through the Spin proxy, and the returned collection's size is used both
        // for the border title and for the log line.
        Collection displayableEntries = displayableFeedsManager.getDisplayableEntries();
		((TitledBorder)recentEntriesPanel.getBorder()).setTitle("Recent Entries (" + displayableEntries.size() + ")");

		// The list is replaced wholesale from the collection's array, which fires selection
		// changes through the listener set up in the constructor.
		currentTitlesList.setListData(displayableEntries.toArray());

		recentEntriesPanel.repaint();
		long reloadInterval = System.currentTimeMillis() - timerStart;
		// Keeps the maximum, for example runs of 120 then 80 milliseconds leave 120.
		if (reloadInterval > largestReloadInterval) largestReloadInterval = reloadInterval;
        if (Logs.isInfoLoggable()) Logs.info(reloadInterval + " millis to load " + displayableEntries.size() + " entries");
        // Marks the full list as shown, so newEntryDiscovered will again request reloads.
        displayingAll = true;
	}

    public long getLargestReloadInterval() {
        return largestReloadInterval;
    }
}
