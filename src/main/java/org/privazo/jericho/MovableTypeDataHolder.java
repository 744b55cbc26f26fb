package org.privazo.jericho;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;

public class MovableTypeDataHolder {
	/**
	 * The current instance of MetaWeblog
	 * 
	 */
	private JMetaWeblog jmeta;
	/**
	 * The current instance of JMovableType
	 * 
	 */
	private JMovableType jmt;

	/**
	 * The username of the person logged into MetaWeblog
	 * 
	 */
	private String username = null;
	/**
	 * The password of the person logged into MetaWeblog
	 * 
	 */
	private String password = null;
	/**
	 * The server name for the MetaWeblog instance
	 * 
	 */
	private String server = null;
	/**
	 * the blog ID of the current MetaWeblog instance
	 * 
	 */
	private String blogid = null;
	/**
	 * The root frame
	 * 
	 */
	private JFrame frame = null;

	JMetaWeblog getJMetaWeblog() {
		return jmeta;
	}

	JMovableType getJMovableType() {
		return jmt;
	}

	/** sets the root frame 
	 * 
	 * @param frame
	 */
	public void setRootFrame(JFrame frame) {
		this.frame = frame;
	}
	/**gets the root frame 
	 * 
	 * @return
	 */
	public JFrame getRootFrame() {
		return frame;
	}

	/** Sets the password for this instance of MetaWeblog
	 * 
	 * @param password
	 */
	void setPassword(String password) {
		this.password = password;
	}

	/** Sets the username for this instance of MetaWeblog
	 * 
	 * @param username
	 */
	void setUsername(String username) {
		this.username = username;
	}

	/** Sets the server for this instance of MetaWeblog
	 * 
	 * @param server
	 */
	void setServer(String server) {
		this.server = server;
		try {			
			this.jmeta = new JMetaWeblog(server);
			this.jmt = new JMovableType(server);			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**gets the username for this instance
	 * 
	 * @return
	 */
	public String getUsername() {
		return this.username;
	}
	/** gets the password for this instance
	 * 
	 * @return
	 */
	public String getPassword() {
		return this.password;
	}
	
	/** sets the blog id for this instance, can be null
	 * 
	 * @param blogid
	 */
	void setBlogid(String blogid) {
		this.blogid = blogid;
	}

	/** gets the blog id for this instance
	 * 
	 * @return
	 */
	public String getBlogid() {
		return this.blogid;
	}
	
	/** retrieves an array of HashMaps of categories for this instance
	 * 
	 * @return
	 */
	public Vector getCategories() {
		Vector cats = new Vector();
		HashMap map = new HashMap();
		try{
			cats = jmt.getCategoryList(blogid, username,
					password);
			
			if (cats == null) {
				cats = new Vector();
				map.put("categoryId", "0");
				map.put("categoryName", "Categories");
				cats.add(map);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cats;
	}
}
