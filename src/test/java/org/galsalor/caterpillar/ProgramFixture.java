package org.galsalor.caterpillar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.Entry;
import org.galsalor.caterpillar.core.Feed;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.caterpillar.core.search.Indexer;
import org.galsalor.tools.utils.FileTools;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts the program through its own main in a fresh working directory, serves feeds from
 * 127.0.0.1, and reads what the program shows: menu items, dialogs and alerts.
 * Each test class runs in a JVM of its own.
 */
public class ProgramFixture {

    /** path -> body of what the feed server answers */
    public static final Hashtable pages = new Hashtable();
    /** path -> number of requests */
    public static final Hashtable hits = new Hashtable();
    /** path -> when its body last changed */
    private static final Hashtable modified = new Hashtable();
    private static HttpServer server;

    /**
     * Reads an HTTP date in the RFC 1123 or the RFC 850 form.
     */
    static long parseHttpDate(String date) {
        String[] patterns = {"EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yy HH:mm:ss zzz"};
        for (int i = 0; i < patterns.length; i++) {
            try {
                return new SimpleDateFormat(patterns[i], Locale.US).parse(date).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        return 0;
    }

    /**
     * Removes what an earlier run left in the working directory.
     */
    public static void cleanWorkingDirectory() throws Exception {
        FileTools.delete(new File("data"));
        FileTools.delete(new File("prefs"));
        new File("exportedFeeds.xml").delete();
        new File("exportedFeeds.opml").delete();
    }

    /**
     * Starts the program through main, with a browser on the tests' PATH (the build puts
     * target/test-bin first) that records the pages it opens in browser-args.txt.
     */
    public static Caterpillar start() throws Exception {
        File browser = new File("../test-bin/firefox");
        browser.getParentFile().mkdirs();
        FileWriter fw = new FileWriter(browser);
        fw.write("#!/bin/sh\necho \"$@\" >> " + new File("browser-args.txt").getAbsolutePath() + "\n");
        fw.close();
        browser.setExecutable(true);
        new File("browser-args.txt").delete();
        Caterpillar.main(new String[0]);
        final Caterpillar caterpillar = Caterpillar.getInstance();
        waitFor(new Condition() {
            public boolean holds() {
                return caterpillar.getSearcher() != null && caterpillar.primaryFrame.isShowing();
            }
        });
        dismissAlerts();
        return caterpillar;
    }

    public static synchronized String serve(String path, String body) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) {
                    try {
                        String p = exchange.getRequestURI().getPath();
                        Integer count = (Integer) hits.get(p);
                        hits.put(p, new Integer(count == null ? 1 : count.intValue() + 1));
                        String page = (String) pages.get(p);
                        byte[] bytes = page == null ? new byte[0] : page.getBytes("UTF-8");
                        int status = page == null ? 404 : 200;
                        // like a real server, answer 304 when the page is no newer than asked
                        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
                        if (page != null && since != null
                                && ((Long) modified.get(p)).longValue() / 1000 <= parseHttpDate(since) / 1000) {
                            status = 304;
                            bytes = new byte[0];
                        }
                        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                        OutputStream os = exchange.getResponseBody();
                        os.write(bytes);
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            server.start();
        }
        if (!body.equals(pages.get(path))) {
            modified.put(path, new Long(System.currentTimeMillis()));
        }
        pages.put(path, body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static int hitCount(String path) {
        Integer count = (Integer) hits.get(path);
        return count == null ? 0 : count.intValue();
    }

    /**
     * An RSS 2.0 feed whose home page is on the feed server.
     */
    public static String rss(String title, String[] itemTitles) throws Exception {
        String home = serve("/" + title.replace(' ', '_') + "/", "<html></html>");
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>" + title
                + "</title><link>" + home + "</link><description>d</description>");
        for (int i = 0; i < itemTitles.length; i++) {
            sb.append("<item><title>" + itemTitles[i] + "</title><link>" + home + i
                    + "</link><guid>" + home + "p" + i + "</guid><description>"
                    + "About " + itemTitles[i] + " and more</description></item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    /**
     * Waits until the browser has been asked to open a page whose address holds the text.
     */
    public static void waitForBrowser(final String text) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                File args = new File("browser-args.txt");
                return args.exists() && FileTools.fileToString(args).indexOf(text) != -1;
            }
        });
    }

    public static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * Runs a class's main in a JVM of its own, with the tests' class path.
     * @return its exit status
     */
    public static int runJava(String[] args) throws Exception {
        String[] command = new String[args.length + 5];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "--add-opens";
        command[2] = "java.desktop/java.awt=ALL-UNNAMED";
        command[3] = "-cp";
        command[4] = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        System.arraycopy(args, 0, command, 5, args.length);
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Clicks the menu item of the main window with the given text.
     */
    public static void clickMenu(String text) {
        JMenuItem item = findMenuItem(text);
        if (item == null) {
            throw new AssertionError("no menu item " + text);
        }
        item.doClick(0);
    }

    public static JMenuItem findMenuItem(String text) {
        Caterpillar caterpillar = Caterpillar.getInstance();
        for (int m = 0; m < caterpillar.menubar.getMenuCount(); m++) {
            JMenu menu = caterpillar.menubar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
                    return menu.getItem(i);
                }
            }
        }
        return null;
    }

    /**
     * @return the showing dialog with the given title, or null.
     */
    public static JDialog findDialog(String title) {
        Window[] windows = Window.getWindows();
        for (int i = windows.length - 1; i >= 0; i--) {
            if (windows[i] instanceof JDialog && windows[i].isShowing()
                    && title.equals(((JDialog) windows[i]).getTitle())) {
                return (JDialog) windows[i];
            }
        }
        return null;
    }

    public static JDialog waitForDialog(final String title) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return findDialog(title) != null;
            }
        });
        return findDialog(title);
    }

    /**
     * @return the components of the given type in the container, in layout order.
     */
    public static Vector find(Container container, Class type) {
        Vector found = new Vector();
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.add(children[i]);
            }
            if (children[i] instanceof Container) {
                found.addAll(find((Container) children[i], type));
            }
        }
        return found;
    }

    public static void clickButton(Container container, String text) {
        Vector buttons = find(container, AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++) {
            AbstractButton button = (AbstractButton) buttons.get(i);
            if (text.equals(button.getText())) {
                button.doClick(0);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * @return the texts of the alerts showing, closing them.
     */
    public static Vector dismissAlerts() {
        Vector texts = new Vector();
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                String title = ((JDialog) windows[i]).getTitle();
                if ("Alert".equals(title) || "An Error occoured".equals(title)) {
                    texts.add(((JTextArea) find((JDialog) windows[i], JTextArea.class).get(0)).getText());
                    windows[i].dispose();
                }
            }
        }
        return texts;
    }

    /**
     * Waits for an alert holding the text and closes every alert showing.
     */
    public static void expectAlert(final String text) throws Exception {
        final Vector seen = new Vector();
        try {
            waitFor(new Condition() {
                public boolean holds() {
                    Vector texts = dismissAlerts();
                    seen.addAll(texts);
                    for (int i = 0; i < texts.size(); i++) {
                        if (((String) texts.get(i)).indexOf(text) != -1) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no alert with \"" + text + "\"; saw " + seen);
        }
    }

    /**
     * Waits until the pool has run every task handed to it, and the list reload they asked for
     * (which clears the selection) has had time to happen.
     */
    public static void waitForPool() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return Caterpillar.getInstance().getThreadPool().getRunnablesExecutingCount() == 0;
            }
        });
        Thread.sleep(800);
    }

    public static void addFeed(String url) throws Exception {
        clickMenu("Add Feed...");
        JDialog dialog = waitForDialog("Add a Feed");
        ((JTextField) find(dialog, JTextField.class).get(0)).setText(url);
        clickButton(dialog, "Add");
    }

    /**
     * Adds a feed, then waits until the given item is listed and the pool has stored it.
     */
    public static void addFeedAndWait(String url, String listedTitle) throws Exception {
        addFeed(url);
        waitListed(listedTitle);
        waitForPool();
    }

    public static Feed feedAt(String url) throws Exception {
        for (Iterator it = Storage.getInstance().getFeeds().iterator(); it.hasNext();) {
            Feed feed = (Feed) it.next();
            if (feed.getUrl().toExternalForm().equals(url)) {
                return feed;
            }
        }
        return null;
    }

    public static Entry entryTitled(Feed feed, String title) {
        for (Iterator it = feed.getEntries().iterator(); it.hasNext();) {
            Entry entry = (Entry) it.next();
            if (title.equals(entry.getTitle())) {
                return entry;
            }
        }
        return null;
    }

    public static int count(String sql) throws Exception {
        ResultSet rs = Storage.getInstance().getConnection().createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    /**
     * How many documents of the on-disk search index hold the word in their title.
     */
    public static int indexedTitles(String word) throws Exception {
        IndexSearcher searcher = new IndexSearcher(Indexer.INDEX_DIRECTORY.getPath());
        int hits = searcher.search(QueryParser.parse(word, "title", new StandardAnalyzer())).length();
        searcher.close();
        return hits;
    }

    public static boolean listed(String title) {
        for (int i = 0; i < Caterpillar.getInstance().currentTitlesList.getModel().getSize(); i++) {
            if (title.equals(Caterpillar.getInstance().currentTitlesList.getModel().getElementAt(i).toString())) {
                return true;
            }
        }
        return false;
    }

    public static void waitListed(final String title) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return listed(title);
            }
        });
    }
}
