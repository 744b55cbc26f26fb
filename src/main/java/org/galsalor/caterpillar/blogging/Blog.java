/*
 * Holds one blog account's settings as plain mutable fields and turns its type and XML-RPC
 * endpoint into a client object. The instance getBlogTool passes the stored type and endpoint to
 * the static factory, which picks a client class by matching the type against the four type
 * constants. Failures are logged, and in some branches shown in an alert, with null returned
 * instead of a client, so callers must check for null.
 */
package org.galsalor.caterpillar.blogging;

import java.net.MalformedURLException;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.privazo.jericho.Constants;
import org.privazo.jericho.JBlogger;
import org.privazo.jericho.JMetaWeblog;
import org.galsalor.caterpillar.gui.AlertDialog;
import org.galsalor.tools.logging.Logs;

public class Blog {

    public static final String BLOGGER_TYPE = "Blogger";
    public static final String MOVABLETYPE_TYPE = "MovableType";
    public static final String LIVEJOURNAL_TYPE = "LiveJournal";
    public static final String OTHER_TYPE = "Other";
    String id;
    String name;
    String username;
    String password;
    String xmlRpcUrl;
    String url;
    String type;
    Vector categories;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getXmlRpcUrl() {
        return xmlRpcUrl;
    }

    public void setXmlRpcUrl(String xmlRpcUrl) {
        this.xmlRpcUrl = xmlRpcUrl;
    }

    public Vector getCategories() {
        return categories;
    }

    public void setCategories(Vector categories) {
        this.categories = categories;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    
    /**
     * Any exception from the factory is logged here and becomes a null return, so this method
     * never throws; that includes a NullPointerException when type is null and a
     * MalformedURLException for a bad endpoint.
     */
    public JBlogger getBlogTool() {
        try {
            JBlogger blogTool = getBlogTool(type, xmlRpcUrl);
            if (blogTool == null) {
                Logs.error("blogTool was null");
            }
            return blogTool;
        } catch (Exception e) {
            Logs.error(e);
        }
        return null;
    }
    
    /**
     * The Blogger and MovableType branches let a MalformedURLException escape, while the
     * LiveJournal branch catches its own and returns null after an alert; an unmatched type string
     * returns null with no message.
     */
    public static JBlogger getBlogTool(String type, String xmlRpcUrl) throws MalformedURLException{
        if (type.equals(BLOGGER_TYPE)) {
            JBlogger blogger = new JBlogger();
            // An endpoint counts as set only when it is non-null, non-empty and not all
            // whitespace; matches tests the whole string, so "   " is skipped but " x" is kept.
            // With no endpoint, no client is attached here.
            if (xmlRpcUrl != null && xmlRpcUrl.length() != 0 && !xmlRpcUrl.matches("^\\s+$")) {
                XmlRpcClient client = new XmlRpcClient(xmlRpcUrl);
                blogger.setClient(client);
            }
            return blogger;
        } else if (type.equals(MOVABLETYPE_TYPE)) {
            try {
                // The returned JMetaWeblog stands where a JBlogger is declared, so it is a
                // JBlogger subtype; the endpoint is passed without the blank check.
                JMetaWeblog metaWeblog = new JMetaWeblog(xmlRpcUrl);
                return metaWeblog;
            } catch (MalformedURLException e) {
                throw(e);
            } catch (Exception e) {
                Logs.error(e);
                new AlertDialog("There was a problem loading your blog \n" + e);
            }
        } else if (type.equals(LIVEJOURNAL_TYPE)) {
            JBlogger blogger = new JBlogger();
            try {
                // A blank endpoint falls back to the LiveJournal server address from Constants, so
                // no endpoint needs to be configured for this type.
                if (xmlRpcUrl != null && xmlRpcUrl.length() != 0 && !xmlRpcUrl.matches("^\\s+$")) {
                    blogger.setClient(new XmlRpcClient(xmlRpcUrl));
                } else {
                    //use livejournal url
                    blogger.setClient(new XmlRpcClient(Constants.getLiveJournalBloggerServer()));
                }
            return blogger;
            } catch (MalformedURLException e) {
                Logs.error(e);
                new AlertDialog("There was a problem loading our interface to LiveJournal\n" + e);
            }
        } else if (type.equals(OTHER_TYPE)) {
            new AlertDialog("Other Not yet implemented");
        }
        return null;
    }
    /**
     * Components that render this object through toString, such as list cells, show the blog's
     * name.
     */
    public String toString() {
        return name;
    }
}
