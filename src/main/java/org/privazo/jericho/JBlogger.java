package org.privazo.jericho;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

public class JBlogger implements IBlogger {
	
	protected XmlRpcClient client;
	protected String server = Constants.getBloggerXmlRpcServer();
	protected String appKey = Constants.getBloggerAppKey();
	protected String xmlDriver = Constants.getXmlDriver();
	
	public JBlogger() {
		try {
	        XmlRpc.setDriver(this.xmlDriver);
			client = new XmlRpcClient(server);	
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public JBlogger(String bloggerServer) {
		try {
	        XmlRpc.setDriver(this.xmlDriver);
			client = new XmlRpcClient(bloggerServer);	
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public JBlogger(String bloggerServer,int port) {
		try {
	        XmlRpc.setDriver(this.xmlDriver);
			client = new XmlRpcClient(bloggerServer,port);	
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
	/**Retrieves a list of the users blogs via blogger.getUsersBlogs.
	 */
	
	public Vector listBlogs(String username,String password) {
		try {
			Vector params = new Vector();
			params.addElement(appKey);
			params.addElement(username);
			params.addElement(password);			
			Vector response = (Vector)client.execute("blogger.getUsersBlogs",params);	
			
			return response;
		}catch (XmlRpcException xex) {
			System.out.println("caught in jblogger");
			System.out.println(xex.getMessage());
			return null;
		}catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	
	
	/** Posts a new entry to Blogger 
	 * 
	 *@param blogID the blogs id number, run listBlogs to retrieve.
	 *@param username the username you log in to blogger with
	 *@param password the password you log in to blogger with.
	 *@param text the text you want to post.  It should include html markup
	 *@param publish boolean.  Whether or not code render the posted content immediately.
	 */	
	public String newPost(String blogID,String username,String password,
									String text,boolean publish) throws Exception {
		try {
		   Vector params = new Vector();
		   params.addElement(appKey);
		   params.addElement(blogID); 
		   params.addElement(username);
		   params.addElement(password);
		   params.addElement(text);
		   params.addElement(new Boolean(publish));
		   String postID = (String)execute("blogger.newPost",params);
		   return postID;	
		}catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**Update the post with ID postID.
	 *@param postID the id of the post you want to update
	 *@param username your blogger username
	 *@param password your blogger password
	 *@param text the text you are posting (including html markup)
	 *@param publish a value of 1 indicates that you want to publish the post. 
	 */
	public boolean editPost(String postID,String username,
			 String password,String text,int publish) {
		boolean willPublish = false;
		try {
			if (publish == 1) willPublish = true;
			Vector params = new Vector();
				params.addElement(appKey);
				params.addElement(postID);
				params.addElement(username);
				params.addElement(password);
				params.addElement(text);
				params.addElement(new Boolean(willPublish));
		 		Boolean postOK = (Boolean)client.execute("blogger.editPost", params);
				return postOK.booleanValue();
			}catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}		
	}
	
	/** Returns a string containing the template requested.
	 * @param blogID the id of the blog
	 * @param username your blogger username
	 * @param password your blogger password
	 * @param templateType the type of template to retrieve
	 * @return your template
	 */
	public String getTemplate(String blogID,String username,String password,String templateType) {
		try {
			Vector params = new Vector();
			params.addElement(appKey);
			params.addElement(blogID);
			params.addElement(username);
			params.addElement(password);
			params.addElement(templateType);
			String template = (String)client.execute("blogger.getTemplate",params);
			return template;
		}catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	
	/** Sets the template requested. 
	 * @param blogID the id of the blog
	 * @param username your username
	 * @param password your password
	 * @param template the template you are setting 
	 * @param templateType the type of template to set.
	 */
	public boolean setTemplate(String blogID,String username,String password,String template,String templateType) {
		try {
			Vector params = new Vector();
			params.addElement(appKey);
			params.addElement(blogID);
			params.addElement(username);
			params.addElement(password);
			params.addElement(template);
			params.addElement(templateType);
			Boolean postOK = (Boolean)client.execute("blogger.setTemplate",params);
			return postOK.booleanValue();
		}catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	} 
		
	public boolean deletePost(String postid,String username,String password,int publish) {
		try {
			boolean willPublish = false;
			if (publish == 1) willPublish = true;
			Vector params = new Vector();
			params.addElement(appKey);
			params.addElement(postid);
			params.addElement(username);
			params.addElement(password);
			params.addElement(new Boolean(willPublish));
			Boolean postOK = (Boolean)client.execute("blogger.deletePost",params);
			return postOK.booleanValue();
		}catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	
	public Vector getRecentPosts(String blogid,String username,String password,int numPosts) throws Exception {
		Vector retVec = null;
			Vector params = new Vector();
			params.addElement(appKey);
			params.addElement(blogid);
			params.addElement(username);
			params.addElement(password);
			params.addElement(new Integer(numPosts));
			retVec = (Vector)client.execute("blogger.getRecentPosts",params);
		return retVec;
	}

	public Hashtable getUserInfo(String username,String password) throws Exception  {
		Hashtable retHash = null;
			Vector params = new Vector();
			params.addElement(appKey);
			params.addElement(username);
			params.addElement(password);
			retHash = (Hashtable)client.execute("blogger.getUserInfo",params);
		return retHash;
	}

	public Vector getUsersBlogs(String username,String password) throws XmlRpcException,IOException {
		Vector retVec = null;
			Vector params = new Vector();
			params.addElement(appKey);
			params.addElement(username);
			params.addElement(password);
			retVec = (Vector)execute("blogger.getUsersBlogs",params);
		return retVec;
	}

	/**
	 * Calls the server. xmlrpc 2.0 hands a fault back as the result instead of throwing it, so
	 * it is thrown here.
	 */
	protected Object execute(String method, Vector params) throws XmlRpcException,IOException {
		Object response = client.execute(method,params);
		if (response instanceof XmlRpcException) throw (XmlRpcException)response;
		return response;
	}
	

	/**
	 * Sets the client.
	 * @param client The client to set
	 */
	public void setClient(XmlRpcClient client) {
		this.client = client;
	}

}
