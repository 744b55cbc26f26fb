/*
 * Holds the session state of a blogging client: the JBlogger connection, credentials, the blog
 * list, the current blog and post, and the recent posts cached in parallel arrays. setServer must
 * run first because it creates the JBlogger. Username and password must be set before
 * getBlogNames, which fetches the list once. A current blog must be set before
 * getRecentPostSummary, and getPostContent searches what that last fetch stored. unsetServer
 * returns everything to an empty state.
 */
package org.privazo.jericho;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class BloggerDataHolder {

    private JBlogger jblog;
    private String server;
    private int port;

    // BlogId details
    private String[] blogNames = new String[0];
    /**
     * Index i matches blogNames[i]; both arrays are filled together in setupBlogList.
     */
    private String[] blogids = new String[0];

    // Selected Username
    private String username = null;
    private String password = null;

    // Current Blog Selected
    private String blogname = null;

    private JLabel bloglabel = new JLabel("No selected blog");
    private String postid = "a New Post";

    /**
     * Parallel arrays where index i describes one post; they stay null until getRecentPosts or
     * unsetServer runs.
     */
    Date [] dates;
    String [] postids;
    String [] contents;
    String [] summary;

    JBlogger getJBlogger() {
	return jblog;
    }

    void setPostId(String postid, JFrame f) {
	this.postid = postid;
	relabel( f );
    }

    String getPostId() {
	return postid;
    }

    public void setPassword( String password ) {
	this.password = password;
    }

    public void setServer( String server ) {
	 // Replaces the connection but leaves the port field at its previous value.
	 jblog = new JBlogger( server );
	 this.server = server;
    }

    void setServer( String server, int port ) {
	jblog = new JBlogger( server, port );
	this.server = server;
	this.port = port;
    }

    String getServer() {
	return server;
    }

    /**
     * A new label object is created, so a component still showing the old label will not receive
     * later relabel text.
     */
    void unsetServer() {
	blogNames = new String[0];
	blogids = new String[0];
	username = null;
	password = null;
	blogname = null;
	bloglabel = new JLabel("No selected blog");
	postid = "a New Post";
	dates = new Date[0];
	postids = new String[0];
	contents = new String[0];
	summary = new String[0];
	jblog = null;
    }

    public void setUsername( String username ) {
	this.username = username;
    }

    String getPassword() {
	return password;
    }

    String getUsername() {
	return username;
    }

    public String [] getBlogNames() {
	setupBlogList();
	return blogNames;
    }

    public String getBlogId(int index) {
	return blogids[index];
    }

    /**
     * Keeps the last matching index, so for names {"a","b","a"} the name "a" gives index 2. An
     * unknown name falls back to index 0, which throws when no blogs are loaded.
     */
    public String getBlogId(String name) {
	int index=0;
	for (int i=0; i<blogNames.length; i++) {
	    if (name.equals(blogNames[i])) {
		index = i;
	    }
	}
	return getBlogId( index );
    }


    void setCurrentBlog( String blogname, JFrame f ) {
	this.blogname = blogname;
	relabel( f );
    }

    void relabel( JFrame f ) {
	// For example, postid "a New Post" and blog "x" give "Editing a New Post from x".
	bloglabel.setText("Editing " + postid + " from " + blogname );
	f.setTitle("JerichoGUI: " + username + " (" + blogname + ") Editing " + postid );
    }

    String getCurrentBlog() {
	return blogname;
    }

    String getCurrentBlogId() {
	return getBlogId(blogname);
    }

    JLabel getBlogLabel() {
	return bloglabel;
    }

    void setupBlogList() {
	// Fetches only while the list is empty and a username is set. A null reply leaves the list
	// empty, so the next call fetches again.
	if ((blogNames.length == 0) & (username != null)) {
	    Vector blogsVec = new Vector();
	    blogsVec = jblog.listBlogs( username, password );
	    int numBlogs = blogsVec != null ? blogsVec.size() : 0;
	    blogNames = new String[numBlogs];
	    blogids = new String[numBlogs];
	    Hashtable blogs;
	    for (int i=0; i<numBlogs; i++) {
		// Each entry is a Hashtable keyed by "blogName" and "blogid".
		blogs = (Hashtable) blogsVec.elementAt( i );
		blogNames[i] = (String) blogs.get("blogName");
		blogids[i] = (String) blogs.get("blogid");
	    }
	}
    }

    void getRecentPosts () {
	Vector postsVec = new Vector();
	try {
	    // Asks for at most 20 posts. On failure the stack trace is printed and the empty vector
	    // remains, so all four arrays get length zero.
	    postsVec = jblog.getRecentPosts( getCurrentBlogId(), username, password, 20 );
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	int numPosts = postsVec.size();
	dates = new Date[numPosts];
	postids = new String[numPosts];
	contents = new String[numPosts];
	summary = new String[numPosts];

	SimpleDateFormat df = new SimpleDateFormat("HHmm EEE d MMM yy");

	Hashtable posts;
	for (int i=0; i<numPosts; i++) {
	    posts = (Hashtable) postsVec.elementAt(i);
	    dates[i] = (Date) posts.get("dateCreated");
	    postids[i] = (String) posts.get("postid");
	    contents[i] = (String) posts.get("content");
	    // Builds summaries such as "[42] " followed by the formatted date; getPostIdFromSummary
	    // relies on this bracket format.
	    summary[i] = "[" + postids[i] + "] " + df.format( dates[i] );
	}
    }

    String [] getRecentPostSummary() {
	getRecentPosts();
	return summary;
    }

    String getPostIdFromSummary( String summary ) {
	// Takes the text between index 1 and the first ']', so "[42] ..." gives "42"; a summary with
	// no ']' makes substring throw.
	int i = summary.indexOf(']');
	return summary.substring(1,i);
    }

    String getPostContent(String postid) {
	// Requires getRecentPosts to have filled postids, and returns null when no cached post has
	// this id.
	for (int i=0; i<postids.length; i++) {
	    if (postids[i].equals(postid)) {
		return contents[i];
	    }
	}
	return null;
    }

}
