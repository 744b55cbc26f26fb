/*
 * Extends the Ekit HTML editor into a window for composing a blog entry and posting it. The
 * constructor seeds the editor with the selected entry's HTML plus a footer and requires at least
 * one stored blog. It then replaces the style toolbar with a rendered category toolbar, adds a
 * second rendered layout below, and collapses the source pane. blogEntry reads the document from
 * the Ekit core, strips page-level tags and posts through the first blog's tool on a Spin worker.
 * On success it disposes the window.
 */
package org.galsalor.caterpillar.gui.blogging;

import com.hexidec.ekit.Ekit;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.privazo.jericho.IBlogger;
import org.privazo.jericho.IMetaWeblog;
import org.privazo.jericho.JBlogger;
import org.privazo.jericho.JMetaWeblog;
import org.galsalor.caterpillar.blogging.Blog;
import org.galsalor.caterpillar.core.Entry;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.caterpillar.core.bayesian.EntryClassifier;
import org.galsalor.caterpillar.gui.AlertDialog;
import org.galsalor.tools.logging.Logs;
import org.swixml.SwingEngine;

import spin.Spin;

/**
*
* A version of the Ekit html editor modified to handle the posting of html to a blog.
* Adds a category menu, a blog name label and a title field.
* 
 */

public class BloggingEkit extends Ekit {

    protected static final String TOOLBAR_LAYOUT = "org/galsalor/caterpillar/gui/blogging/blogToolBarLayout.xml";
    protected static final String BUTTONS_LAYOUT = "org/galsalor/caterpillar/gui/blogging/blogEntryFooterLayout.xml";
    /**
     * Built once in the static initializer from the "caterpillarVersion" system property; an unset
     * property gives the text "null".
     */
    protected static final String BLOG_FOOTER;
    
	public JComboBox categoryCombo;
	public JComboBox blogCombo;
	public JLabel categoryLabel;
	public JLabel blogLabel;
	public JLabel statusLabel;
	public JTextField title;
    protected Entry selectedEntry;
    protected SwingEngine swix;
    
    static {
    	BLOG_FOOTER = "\n" + "<p>Discovered with <a href='http://project.example?blogNote=true&version="+ System.getProperty("caterpillarVersion") +"'>Caterpillar "+ System.getProperty("caterpillarVersion") +"</a></p>";

    }
    public Action cancelAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            setVisible(false);
            dispose();
        }
    };
    
    public Action sendAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            blogEntry();
        }
    };

	public BloggingEkit(String sDocument, String sStyleSheet, String sRawDocument, URL urlStyleSheet, boolean includeToolBar, boolean showViewSource, boolean showMenuIcons, boolean editModeExclusive, String sLanguage, String sCountry, boolean base64, boolean debugMode, boolean useSpellChecker, boolean multiBar, Entry selectedEntry) {
		// The raw document passed to Ekit is the entry HTML plus the footer, unsanitized, or an
		// empty string when there is no entry.
		super(sDocument, sStyleSheet, (selectedEntry != null?(selectedEntry.getFullEntryHtml() + BLOG_FOOTER):""), urlStyleSheet, includeToolBar, showViewSource, showMenuIcons, editModeExclusive, sLanguage, sCountry, base64, debugMode, useSpellChecker, multiBar);
		this.selectedEntry = selectedEntry;
		try {
		    Vector blogs = Storage.getInstance().getBlogs();
		    // A null or empty blog list closes the window at once.
		    if (blogs == null || blogs.size() == 0) {
                new AlertDialog("You must first configure your Blog prefs.");
                // Disposing and returning leaves the toolbar and footer layouts unbuilt.
                this.dispose();
                return;
            }
			this.setSize(500, 480);

			// Binds the engine to this object so that rendering fills categoryCombo, title and
			// statusLabel, which must happen before they are used below.
			this.swix = new SwingEngine(this);
			Component component = this.swix.render(TOOLBAR_LAYOUT);
	        if (Logs.isDebugLoggable()) Logs.debug("xml rendered ");

	        Blog defaultBlog = (Blog)blogs.elementAt(0);
            // Takes the categories from the first blog; the combo is enabled whenever the list is
            // non-null, even if it is empty.
            if (defaultBlog.getCategories() != null) {              
                Iterator it = defaultBlog.getCategories().iterator();
                while (it.hasNext())
                    this.categoryCombo.addItem(it.next());
                this.categoryCombo.setEnabled(true);
            }
		    // The shared GridBagConstraints is changed in place: the category toolbar goes at row
		    // 3, anchored west, and the second layout at row 5 keeps that anchor.
		    this.getContentPane().remove(getEkitCore().getToolBarStyles(includeToolBar));
            JToolBar categoryToolBar = new JToolBar(JToolBar.HORIZONTAL);
            categoryToolBar.setFloatable(false);
            categoryToolBar.add(component);
		    this.getGbc().anchor = GridBagConstraints.WEST;
		    this.getGbc().gridy=3;
	        this.getContentPane().add(categoryToolBar, this.getGbc());
	        this.getEkitCore().setMinimumSize(new Dimension(496, 275));
	        this.getGbc().gridy=5;
	        component = this.swix.render(BUTTONS_LAYOUT);
	        this.getContentPane().add(component,this.getGbc());
	        if (selectedEntry != null) this.title.setText(selectedEntry.getTitle());


	        this.setTitle("Make a new blog entry");
	        // Copies the rendered pane's HTML into the source area so that both views start out
	        // matching.
	        this.getEkitCore().getSourceTextArea().setText(this.getEkitCore().getMainTextPane().getText());
	        
	        //Get the top & bottom parts of the splitPane
	        JSplitPane sp = this.getEkitCore().getSplitPane();
	        sp.setOneTouchExpandable(true);
	        // A location of 1.0 gives the whole split to the top pane, hiding the source view. The
	        // one-touch buttons and the zero minimum sizes below let the user drag it back.
	        sp.setDividerLocation(1.0); // = 100%
	        Dimension minimumSize = new Dimension(0,0);
	        
	        JScrollPane jsp = (JScrollPane)(sp.getTopComponent());
	        jsp.setMinimumSize(minimumSize);
	        	        		        
	        // The source area may be absent, so a NullPointerException here is only logged and
	        // printed.
	        try {
	            JTextArea source = this.getEkitCore().getSourceTextArea();
	            source.setMinimumSize(minimumSize);
	        }
	        catch (NullPointerException e) {
	           	if (Logs.isDebugLoggable()) Logs.debug(e);
	            e.printStackTrace();
	        }
	    
				
		} catch (Throwable t) {
            Logs.error(t);
            new AlertDialog("Problems encountered launching editor:\n" + t);
		}
	}

    /**
     * Teaches the classifier before posting, so the entry counts as a match even if the post
     * fails.
     */
    private void blogEntry() {
	   try {
             if (this.selectedEntry != null)
                EntryClassifier.getInstance().teachContentMatch(this.selectedEntry);
            Blog blog = (Blog)Storage.getInstance().getBlogs().elementAt(0);
            statusLabel.setText("Posting...");
            String cleanedBodyText = getEkitCore().getDocumentText();				
            cleanedBodyText = cleanedBodyText.replaceAll("<html>|<head>|</head>|<body>|</body>|</html>","");
            // The non-greedy match ends at the first '>' after optional slashes, so "<base
            // href='x'/>" and a separate "</base>" are both removed.
            cleanedBodyText = cleanedBodyText.replaceAll("<base.*?/*>|</base>","");
            // xhtml compliance in metaweblog
            if (!(blog.getType().equals("MovableType"))) {
              // not metaweblog blog
              cleanedBodyText = cleanedBodyText.replaceAll("\n","");
            }
            JBlogger blogTool = blog.getBlogTool();
            // MetaWeblog tools receive a struct with title and body; other tools get only the body
            // text.
            if (blogTool instanceof JMetaWeblog) {
            	IMetaWeblog spunBlogTool = (IMetaWeblog)Spin.off(blogTool);
		        Hashtable struct = new Hashtable();
		        struct.put("title", this.title.getText());
		        struct.put("description", cleanedBodyText);
		        spunBlogTool.newPost(blog.getId(),blog.getUsername(),blog.getPassword(),struct,true);
            } else {
            	IBlogger spunBlogTool = (IBlogger)Spin.off(blogTool);
            	spunBlogTool.newPost(blog.getId(),blog.getUsername(),blog.getPassword(),cleanedBodyText,true);
            }
            // Closing happens only after a successful post; on failure the editor stays open with
            // the alert.
            this.setVisible(false);
            this.dispose();
	} catch (Throwable e) {
            Logs.error(e);
            new AlertDialog("Unable to post your entry:\n" + e);
        }

    }
}
