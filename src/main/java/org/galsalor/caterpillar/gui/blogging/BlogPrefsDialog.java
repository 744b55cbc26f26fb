/*
 * Runs a preferences dialog where the user picks a blog type, enters credentials and an XML-RPC
 * URL, and saves one of the server's blogs as the default. Submitting works in two stages. While
 * blogCombo is disabled, loadBlogsForServer builds a blog tool for the chosen type and passes it
 * to populateBlogsCombo, which fills and enables the combo. If the server returns exactly one blog
 * it is saved at once through loadSelectedBlog; otherwise the next submit saves the selected one.
 * The constructor pre-fills the fields from the first stored blog.
 */
package org.galsalor.caterpillar.gui.blogging;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.privazo.jericho.Constants;
import org.privazo.jericho.JBlogger;
import org.privazo.jericho.JMetaWeblog;
import org.galsalor.caterpillar.blogging.Blog;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.caterpillar.core.StorageException;
import org.galsalor.caterpillar.gui.AlertDialog;
import org.galsalor.tools.logging.Logs;
import org.swixml.SwingEngine;

/**
 * This handles the dialog to set the prefrences and initiate the loading of a blog.
 */
public class BlogPrefsDialog {

    protected static final String DEFAULT_LAYOUT = "org/galsalor/caterpillar/gui/blogging/blogPrefsDialogLayout.xml";
	public JDialog blogPrefsDialog;
	public JTextField username;
	public JPasswordField password;
	public JTextField xmlRpcUrl;
	public JComboBox blogTypeCombo;
	public JComboBox blogCombo;
	public JButton submitButton;
	public JLabel statusLabel;
	/**
	 * Replaced in the constructor by an engine bound to this object, which the layout's public
	 * fields depend on.
	 */
	protected SwingEngine swix = new SwingEngine();

    // Not used; the loading methods work with local instances.
    protected JBlogger blogger;

	/**
	 * Closes the window without storing anything.
	 */
	public Action cancelAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			blogPrefsDialog.setVisible(false);
			blogPrefsDialog.dispose();
		}
	};
	public Action submitAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			// The combo's enabled state serves as the stage flag; only populateBlogsCombo enables
			// it.
			if (!(blogCombo.isEnabled())) {
				/* they've not selected a blog yet, so fetch the list of blogs
				 * from the server first.
				 */
				loadBlogsForServer();
			} else {
				// they've chosen a blog.
				loadSelectedBlog();
			}			
		}
	};

	public BlogPrefsDialog() {		
		this.swix = new SwingEngine(this);
		try {
			this.swix.render(DEFAULT_LAYOUT).setVisible(true);
		} catch(Exception e) {
			Logs.error(e);
			new AlertDialog("Problem loading prefs page. \nSee logs for details.");
		} 

        // These strings must match the type names compared in loadBlogsForServer and in the
        // "MovableType" checks of the posting windows.
        this.blogTypeCombo.addItem("MovableType");
        this.blogTypeCombo.addItem("Blogger");
        this.blogTypeCombo.addItem("LiveJournal");
        this.xmlRpcUrl.setToolTipText("Blogger: leave blank.\nLiveJournal: leave blank.\nMovableType: http://yourdomain.com/path/to/mt-xmlrpc.cgi");
		try {
			Vector blogs = Storage.getInstance().getBlogs();
			if ((blogs != null) && (blogs.size() > 0)) {
				// The selection is restored only for the three known types; any other stored type
				// leaves the combo at its current item.
				Blog defaultBlog = (Blog) blogs.elementAt(0);
				this.username.setText(defaultBlog.getUsername());
				this.password.setText(defaultBlog.getPassword());
				this.xmlRpcUrl.setText(defaultBlog.getXmlRpcUrl());
				if (defaultBlog.getType().equals("MovableType"))
					this.blogTypeCombo.setSelectedItem("MovableType");
				else if (defaultBlog.getType().equals("Blogger"))
					this.blogTypeCombo.setSelectedItem("Blogger");
				else if (defaultBlog.getType().equals("LiveJournal"))
					this.blogTypeCombo.setSelectedItem("LiveJournal");
			}
		} catch (StorageException e1) {
			Logs.error(e1);
			new AlertDialog("Problem loading your current blog settings");
		}

        
    }
	
	/**
	 * Sets a status message and then clears it on every path at the end, including the paths that
	 * first set "error encountered".
	 */
	public void loadBlogsForServer() {
		 	statusLabel.setText("getting list of blogs from server...");
			String type = this.blogTypeCombo.getSelectedItem().toString();
			if (type.equals("Blogger")) {
                JBlogger blogger = null;
                try {
                    // A blank or whitespace-only URL counts as none, e.g. "   " matches ^\s+$; for
                    // Blogger that selects the no-argument JBlogger constructor.
                    if ((xmlRpcUrl.getText().length() == 0) ||
                        (xmlRpcUrl.getText().matches("^\\s+$"))) {
                        // no url provided.
                        blogger = new JBlogger();
                    } else {
                        blogger = Blog.getBlogTool("Blogger", xmlRpcUrl.getText());
                    }
                    populateBlogsCombo(blogger);
                } catch (MalformedURLException e) {
                    statusLabel.setText("error encountered");
                    new AlertDialog("There was a problem connecting to that \n" +
                                    "XML-RPC URL. Are you sure you typed it correctly?\n" + e);
                }
            } else if (type.equals("MovableType")) {
                try {
                    // MovableType has no default server, so the URL is passed as typed, even when
                    // blank.
                    JMetaWeblog blogger = new JMetaWeblog(xmlRpcUrl.getText());
                    populateBlogsCombo(blogger);
                } catch (MalformedURLException e) {
                    statusLabel.setText("error encountered");
                    new AlertDialog("There was a problem connecting to that \n" +
                                    "XML-RPC URL. Are you sure you typed it correctly?\n" + e);
                } catch (Exception e) {
                    statusLabel.setText("error encountered");
                    Logs.error(e);
                    new AlertDialog("There was a problem loading your blogs \n" +
                        "from the server. Please see logs for details.\n" +e);
                }
            } else if(type.equals("LiveJournal")) {
                JBlogger blogger = null;
                try {
                    if ((xmlRpcUrl.getText().length() == 0) ||
                        (xmlRpcUrl.getText().matches("^\\s+$"))) {
                        // no url provided.
                        blogger = Blog.getBlogTool("LiveJournal",Constants.getLiveJournalBloggerServer());
                    } else {
                        blogger = Blog.getBlogTool("LiveJournal", xmlRpcUrl.getText());
                    }
                    populateBlogsCombo(blogger);
                } catch (MalformedURLException e) {
                    statusLabel.setText("error encountered");
                    new AlertDialog("There was a problem connecting to that \n" +
                                    "XML-RPC URL. Are you sure you typed it correctly?\n" + e);
                }
            } else if (type.equals("Other")) {
                new AlertDialog("Other Not yet implemented");
            }
            statusLabel.setText("");
		}

        protected void populateBlogsCombo(JBlogger blogger)  {
            try {
                // Expects a Vector of Hashtables read by the keys "blogid", "blogName" and "url".
                // Each Blog takes the type selected at this moment.
                Vector blogsInfo = blogger.getUsersBlogs(this.username.getText(),new String(this.password.getPassword()));
                if ((blogsInfo != null) && (blogsInfo.size() > 0)) {
                    Iterator it = blogsInfo.iterator();
                    Hashtable hash;
                    while (it.hasNext()) {
                        hash = (Hashtable)it.next();
                        Blog currentBlog = new Blog();
                        currentBlog.setId((String)hash.get("blogid"));
                        currentBlog.setName((String)hash.get("blogName"));
                        currentBlog.setUrl((String)hash.get("url"));
                        currentBlog.setType(this.blogTypeCombo.getSelectedItem().toString());
                        // Items are appended to whatever the combo already holds.
                        this.blogCombo.addItem(currentBlog);
                    }
                    this.blogCombo.setEnabled(true);
                    // More than one blog: the button is relabelled, and because the combo is now
                    // enabled, the next submit reaches loadSelectedBlog. A null or empty result
                    // changes nothing, so the next submit fetches again.
                    if (blogsInfo.size() > 1) {
                        this.submitButton.setText("Set chosen blog as default");
                        new AlertDialog("Now choose a blog on that server.",false);
                    } else {
                        statusLabel.setText("finishing...");
                        loadSelectedBlog();
                    }
                }
            } catch(Throwable t) {
                // An authorization failure is recognised only by "UserNotAuthorizedException"
                // appearing in the throwable's text; anything else is logged as an error.
                if (t.toString().matches(".*UserNotAuthorizedException.*")) {
                    new AlertDialog("Your username and password weren't accepted.");
                    Logs.info("bad username and password");
                } else {
                    Logs.error(t);
                    new AlertDialog("There was a problem loading your blogs \n" +
                        "from the server. Please see logs \nfor details.");
                }
            }
        }

        /**
         * Copies the credentials and URL typed now onto the chosen Blog before storing it, then
         * closes the dialog.
         */
        protected void loadSelectedBlog()  {
            Blog blog = (Blog)this.blogCombo.getSelectedItem();
            blog.setUsername(this.username.getText());
            blog.setPassword(new String (this.password.getPassword()));
            blog.setXmlRpcUrl(this.xmlRpcUrl.getText());
            Storage.getInstance().store(blog);
            this.blogPrefsDialog.setVisible(false);
            this.blogPrefsDialog.dispose();
            new AlertDialog("Your blog settings have been saved");
        }
}
