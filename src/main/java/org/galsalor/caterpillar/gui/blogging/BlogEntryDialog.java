/*
 * Builds a simple dialog that posts an entry's HTML to the first stored blog without the Ekit
 * editor. The constructor loads that blog, renders the layout, and fills the title and body from
 * the selected entry with a footer added. It also lists the blog's categories and lets Enter on
 * each button act like a click. blogEntry then strips page-level tags from the body and posts
 * through the blog's tool on a Spin worker. The public component fields are used only after render
 * has run.
 */
package org.galsalor.caterpillar.gui.blogging;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.privazo.jericho.IBlogger;
import org.privazo.jericho.IMetaWeblog;
import org.privazo.jericho.JBlogger;
import org.privazo.jericho.JMetaWeblog;
import org.galsalor.caterpillar.blogging.Blog;
import org.galsalor.caterpillar.core.Entry;
import org.galsalor.caterpillar.core.HTMLSanitizer;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.caterpillar.core.StorageException;
import org.galsalor.caterpillar.core.bayesian.EntryClassifier;
import org.galsalor.caterpillar.gui.AlertDialog;
import org.galsalor.caterpillar.gui.EntriesListTextCellRenderer;
import org.galsalor.tools.logging.Logs;
import org.swixml.SwingEngine;

import spin.Spin;

/**
 * The very simple dialog box for posting without the Ekit
 * requires a Blog and a JEditorPane that contains the html to be posted
 */
public class BlogEntryDialog {

	public JDialog blogEntryDialog;
    public JTextField title;
    public JButton sendButton;
    public JButton cancelButton;
    public JLabel categoryLabel;
    public JLabel statusLabel;
    private Entry selectedEntry;
    public JEditorPane body;
    public JComboBox categoryCombo;

	/**
	 * Static but reassigned by every constructor call, so all instances share the last built
	 * value.
	 */
	public static String  BLOG_FOOTER;

    /**
     * Only hides the dialog; it is not disposed, unlike the cancel paths in the other blogging
     * windows.
     */
    public Action cancelAction = new AbstractAction() {
       public void actionPerformed(ActionEvent e) {
           blogEntryDialog.setVisible(false);
       }
   };

    public Action sendAction = new AbstractAction() {
       public void actionPerformed(ActionEvent e) {
           blogEntry();
       }
   };
    
    protected static final String DEFAULT_LAYOUT = "org/galsalor/caterpillar/gui/blogging/blogEntryDialogLayout.xml";
    private SwingEngine swix = new SwingEngine();
    /**
     * Read once per instance; if the property is unset, string concatenation puts the text "null"
     * into the footer.
     */
    private String caterpillarVersion = System.getProperty("caterpillarVersion");

	public BlogEntryDialog(Entry selectedEntry) {

		Blog blog = null;
		try {
			// Only the first stored blog is ever used; a null blog list shows up as a
			// NullPointerException here and is turned into the configure-your-prefs alert.
			blog = (Blog)Storage.getInstance().getBlogs().elementAt(0);
		} catch (NullPointerException npe) {
                new AlertDialog("You must first configure your Blog Preferences.");
                return;
        } catch (StorageException e1) {
                new AlertDialog("Unable to load blog settings. ");
                return;
			}
			if (Logs.isDebugLoggable()) Logs.debug("about to render xml ");

        BLOG_FOOTER = "\n" + "<p>Discovered with <a href='http://project.example?blogNote=true&version="
            + caterpillarVersion + "'>Caterpillar "+ caterpillarVersion + "</a></p>";

        this.selectedEntry = selectedEntry;
        String messageBody;
		// Replaces the field's engine with one bound to this object, so that render can attach the
		// layout's components and actions to the public fields used below.
		swix = new SwingEngine(this);
		try {
			this.swix.render(DEFAULT_LAYOUT).setVisible(true);
			if (Logs.isDebugLoggable()) Logs.debug("xml rendered ");
			if (selectedEntry != null) {
		        // Tags are removed with a non-greedy pattern after unescaping, so a title of
		        // "<b>News</b>" ends up as "News".
		        title.setText(
                        EntriesListTextCellRenderer.unescapeHTML(selectedEntry.getTitle(), 0)
                            .replaceAll("<.*?>",""));
		        messageBody = selectedEntry.getFullEntryHtml();
                // The footer is appended before sanitizing, so it goes through the same cleanup as
                // the entry HTML.
                messageBody = HTMLSanitizer.sanitizeHtml(messageBody.concat(BLOG_FOOTER));
                body.setText(messageBody);
			}
            Vector categories = blog.getCategories();
            // With categories the combo is shown; a null or empty list hides the label instead.
            if ((categories != null) && (categories.size() > 0)) {
                Iterator it = categories.iterator();
                while (it.hasNext()) {
                    categoryCombo.addItem(it.next());
                }
                categoryCombo.setVisible(true);
            } else {
                categoryLabel.setVisible(false);
            }
            // For every type but "MovableType" the title is disabled and overwritten by this
            // notice, so the entry title set above is lost.
            if (!(blog.getType().equals("MovableType"))) {
              title.setEnabled(false);
              title.setText("Not supported for this blog type.");
            }

            // keyPressed checks for '\n' so that Enter on a focused button does the same as
            // clicking it.
            this.sendButton.addKeyListener(new KeyAdapter()  {
                      public void keyPressed(KeyEvent ke)  {
                          if(ke.getKeyChar() == '\n') {
                              blogEntry();
                          }
                      }
                  }
                );

             this.cancelButton.addKeyListener(new KeyAdapter()  {
                     public void keyPressed(KeyEvent ke)  {
                         if(ke.getKeyChar() == '\n') {
                             blogEntryDialog.setVisible(false);
                         }
                     }
                 }
               );

		} catch (Exception e) {
			// Any failure after the blog loads is only logged, and the dialog can stay open half
			// filled.
			Logs.error(e);
		}
    }


    /**
     * Teaches the classifier first, so the entry counts as a content match even if the post then
     * fails. It reads the blog again from storage instead of reusing the constructor's copy.
     */
    private void blogEntry() {

	   try {
             if (selectedEntry != null)
               EntryClassifier.getInstance().teachContentMatch(selectedEntry);
            Blog blog = (Blog)Storage.getInstance().getBlogs().elementAt(0);
            statusLabel.setText("Posting...");
            String cleanedBodyText = body.getText();				
            // Only these exact lowercase tags without attributes match, e.g.
            // "<html><body><p>Hi</p></body></html>" becomes "<p>Hi</p>".
            cleanedBodyText = cleanedBodyText.replaceAll("<html>|<head>|</head>|<body>|</body>|</html>","");
            // Removes each base tag, with its attributes, up to the first '>'.
            cleanedBodyText = cleanedBodyText.replaceAll("<base.*?>","");
            // xhtml compliance in metaweblog
            if (!(blog.getType().equals("MovableType"))) {
              // not metaweblog blog
              cleanedBodyText = cleanedBodyText.replaceAll("\n","");
            }
            JBlogger blogTool = blog.getBlogTool();
            // MetaWeblog tools get a struct carrying both title and body; other tools get the body
            // alone. Spin.off wraps each tool so that the network call does not run on the Swing
            // event thread.
            if (blogTool instanceof JMetaWeblog) {
            	IMetaWeblog spunBlogTool = (IMetaWeblog)Spin.off((IMetaWeblog)blogTool);
		        Hashtable struct = new Hashtable();
		        struct.put("title", title.getText());
		        struct.put("description", cleanedBodyText);
		        spunBlogTool.newPost(blog.getId(),blog.getUsername(),blog.getPassword(),struct,true);
            } else {
            	IBlogger spunBlogTool = (IBlogger)Spin.off(blogTool);
            	spunBlogTool.newPost(blog.getId(),blog.getUsername(),blog.getPassword(),cleanedBodyText,true);
            }
            // Hidden only after newPost returns; if it fails, the dialog stays open behind the
            // alert.
            blogEntryDialog.setVisible(false);
	   } catch (Throwable e) {
           Logs.error(e);
           new AlertDialog("Unable to post your entry:\n" + e);
       }

    }
	
	

}
