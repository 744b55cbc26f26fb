/*
 * Tests blog preferences and posting end to end against two local blog servers, one listing a
 * single blog and one listing two. The methods run in name order, and each relies on what the
 * earlier ones left: no stored blog at first, then a refused password, then saved settings for
 * each server, then posts that the servers record. startProgram starts both servers before the
 * program, and stopServers shuts them down after the class.
 */
package org.galsalor.caterpillar.gui.blogging;

import static org.galsalor.caterpillar.ProgramFixture.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.galsalor.caterpillar.blogging.Blog;
import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.Entry;
import org.galsalor.caterpillar.core.Feed;
import org.galsalor.caterpillar.core.Storage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import blogserver.BlogServer;

/**
 * Blog preferences and posting, against the blog server stand-in on 127.0.0.1.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BloggingTest {

    /**
     * Started once in startProgram and shared by every test.
     */
    static Caterpillar caterpillar;
    static Feed feed;
    /**
     * Records the posts sent to the single-blog server.
     */
    static BlogServer oneBlog;
    /**
     * Records the posts sent to the two-blog server.
     */
    static BlogServer twoBlogs;

    /**
     * Starts a server on a free port, returns its URL and hands the server back in the array's
     * first slot, which each call overwrites, so the caller copies it out before the next call.
     */
    static String startServer(BlogServer[] server, String[] names) throws Exception {
        int port = freePort();
        // Both servers accept the same user name and password and list the given blog names.
        server[0] = new BlogServer(port, "ann", "secret", names);
        return "http://127.0.0.1:" + port + "/RPC2";
    }

    static String oneBlogUrl;
    static String twoBlogsUrl;

    @BeforeClass
    public static void startProgram() throws Exception {
        BlogServer[] server = new BlogServer[1];
        oneBlogUrl = startServer(server, new String[] {"Ann's Notes"});
        oneBlog = server[0];
        // Reuses the array, so oneBlog must already have been copied out.
        twoBlogsUrl = startServer(server, new String[] {"First Blog", "Second Blog"});
        twoBlogs = server[0];
        cleanWorkingDirectory();
        caterpillar = start();
        String url = serve("/blogged.xml", rss("Blogged", new String[] {"Moles dig"}));
        addFeedAndWait(url, "Moles dig");
        feed = feedAt(url);
    }

    @AfterClass
    public static void stopServers() {
        oneBlog.shutdown();
        twoBlogs.shutdown();
    }

    /**
     * Fills the preferences dialog in field order, URL then user then password, and asks the
     * server for blogs; the dialog is returned open so callers can pick a blog or dispose it.
     */
    static JDialog prefs(String type, String url, String password) throws Exception {
        clickMenu("Blog Preferences...");
        JDialog dialog = waitForDialog("Blog Preferences");
        ((JComboBox) find(dialog, JComboBox.class).get(0)).setSelectedItem(type);
        Vector fields = find(dialog, JTextField.class);
        ((JTextField) fields.get(0)).setText(url);
        ((JTextField) fields.get(1)).setText("ann");
        ((JTextField) fields.get(2)).setText(password);
        clickButton(dialog, "Get My Blogs");
        return dialog;
    }

    /**
     * Reads the first stored blog, which the assertions after each save expect to hold the newest
     * settings.
     */
    static Blog storedBlog() throws Exception {
        return (Blog) Storage.getInstance().getBlogs().get(0);
    }

    /**
     * Polls until a showing editor window exists, then returns it.
     */
    static BloggingEkit editor() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return findEditor() != null;
            }
        });
        return findEditor();
    }

    /**
     * Searches all windows for a showing BloggingEkit and returns null if there is none.
     */
    static BloggingEkit findEditor() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof BloggingEkit && windows[i].isShowing()) {
                return (BloggingEkit) windows[i];
            }
        }
        return null;
    }

    @Test
    public void a_postingWithoutABlogIsAlerted() throws Exception {
        // With no blog configured, a new post is refused with an alert.
        clickMenu("New Blog Post...");
        expectAlert("You must first configure your Blog prefs.");
    }

    @Test
    public void b_wrongPasswordIsRefused() throws Exception {
        JDialog dialog = prefs("MovableType", oneBlogUrl, "wrong");
        expectAlert("Your username and password weren't accepted.");
        dialog.dispose();
        // A refused login stores nothing, so getBlogs gives null rather than a list.
        assertNull(Storage.getInstance().getBlogs());
    }

    @Test
    public void c_blogPrefsListAndSaveBlogs() throws Exception {
        // One blog on the server is saved at once, with no choice asked of the user.
        prefs("MovableType", oneBlogUrl, "secret");
        expectAlert("Your blog settings have been saved");
        assertEquals("Ann's Notes", storedBlog().getName());
        assertEquals("MovableType", storedBlog().getType());
        assertEquals(oneBlogUrl, storedBlog().getXmlRpcUrl());

        // With two blogs on the server the user must choose one; picking index 1 stores Second
        // Blog with id 2.
        JDialog dialog = prefs("Blogger", twoBlogsUrl, "secret");
        expectAlert("Now choose a blog on that server.");
        JComboBox blogs = (JComboBox) find(dialog, JComboBox.class).get(1);
        assertEquals(2, blogs.getItemCount());
        blogs.setSelectedIndex(1);
        clickButton(dialog, "Set chosen blog as default");
        expectAlert("Your blog settings have been saved");
        assertEquals("Second Blog", storedBlog().getName());
        assertEquals("2", storedBlog().getId());
        assertEquals("Blogger", storedBlog().getType());

        // the stored blog fills the dialog the next time
        clickMenu("Blog Preferences...");
        dialog = waitForDialog("Blog Preferences");
        // The reopened dialog shows the stored type, URL and user.
        assertEquals("Blogger", ((JComboBox) find(dialog, JComboBox.class).get(0)).getSelectedItem());
        assertEquals(twoBlogsUrl, ((JTextField) find(dialog, JTextField.class).get(0)).getText());
        assertEquals("ann", ((JTextField) find(dialog, JTextField.class).get(1)).getText());
        dialog.dispose();
    }

    @Test
    public void d_bloggerPostReachesTheServer() throws Exception {
        clickMenu("New Blog Post...");
        BloggingEkit editor = editor();
        editor.getEkitCore().getMainTextPane().setText("<p>Hello from the editor</p>");
        // Send posts through blogger.newPost with the stored blog id, then closes the editor.
        clickButton(editor.getContentPane(), "Send");
        assertEquals(1, twoBlogs.getPosts().size());
        Hashtable post = (Hashtable) twoBlogs.getPosts().get(0);
        assertEquals("blogger.newPost", post.get("method"));
        assertEquals("2", post.get("blogid"));
        assertTrue((String) post.get("description"), ((String) post.get("description")).indexOf("Hello from the editor") != -1);
        assertFalse(editor.isShowing());
    }

    @Test
    public void e_movableTypePostOfAnEntryReachesTheServer() throws Exception {
        // Switches back to the single-blog server, so the next post goes through
        // metaWeblog.newPost.
        prefs("MovableType", oneBlogUrl, "secret");
        expectAlert("Your blog settings have been saved");
        Entry moles = (Entry) feed.getEntries().get(0);
        caterpillar.currentTitlesList.setSelectedValue(moles, false);
        // The menu item is clicked on the event thread, and the editor opens holding the selected
        // entry's title.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                clickMenu("Blog This Entry...");
            }
        });
        final BloggingEkit editor = editor();
        assertEquals("Moles dig", editor.title.getText());
        // the title field is shown whole, not squeezed out of the toolbar
        final int[] widths = new int[2];
        // Layout and measurement run on the event thread; the visible width of the title field
        // must be at least its preferred width.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor.validate();
                widths[0] = editor.title.getVisibleRect().width;
                widths[1] = editor.title.getPreferredSize().width;
            }
        });
        assertTrue(widths[0] + " of " + widths[1], widths[0] >= widths[1]);
        clickButton(editor.getContentPane(), "Send");
        Hashtable post = (Hashtable) oneBlog.getPosts().get(0);
        assertEquals("metaWeblog.newPost", post.get("method"));
        assertEquals("Moles dig", post.get("title"));
        // The post body holds the entry text as well as a credit line.
        assertTrue(((String) post.get("description")).indexOf("About Moles dig and more") != -1);
        assertTrue(((String) post.get("description")).indexOf("Discovered with") != -1);
        waitForPool();
        // Blogging an entry also teaches the classifier its content words.
        assertTrue(count("select count(*) from feed_probabilities where category='content' and word='moles'") == 1);
    }

    @Test
    public void f_refusedPostIsAlertedAndKeepsTheEditor() throws Exception {
        // Changes the stored password so the server refuses the post: an alert is shown, the
        // editor stays open and the server still holds only its first post.
        storedBlog().setPassword("changed elsewhere");
        clickMenu("New Blog Post...");
        BloggingEkit editor = editor();
        clickButton(editor.getContentPane(), "Send");
        expectAlert("Unable to post your entry");
        assertTrue(editor.isShowing());
        assertEquals(1, oneBlog.getPosts().size());
        editor.dispose();
    }
}
