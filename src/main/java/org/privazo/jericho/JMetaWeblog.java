/*
 * Sends metaWeblog XML-RPC calls through the client inherited from JBlogger. Each call builds its
 * parameter Vector as id, username, password, then any payload, with no app key, unlike the
 * blogger calls. Only newPost goes through the inherited execute, which throws a fault that comes
 * back as a result. newPost, editPost and getRecentPosts log failures and rethrow them, while
 * getCategories logs them and returns null.
 */
package org.privazo.jericho;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

public class JMetaWeblog extends JBlogger implements IMetaWeblog {
	
	
	/**
	 * The implicit JBlogger() call runs first and builds a client for the configured Blogger
	 * server, so this line replaces that client with one aimed at url.
	 */
	public JMetaWeblog(String url) throws Exception{
		XmlRpc.setDriver(xmlDriver);
		client = new XmlRpcClient(url);
	}
	
	
	
	
		/**
		 * Overloads the inherited newPost by taking a Hashtable, which is sent as the post struct
		 * in place of plain text.
		 */
		public String newPost(String blogid, String username, 
										String password,Hashtable content,boolean publish) throws Exception {
			String retStr = "";
			try {
				Vector params = new Vector();
				params.addElement(blogid);
				params.addElement(username);
				params.addElement(password);
				params.addElement(content);
				params.addElement(new Boolean(publish));
				retStr = (String)execute("metaWeblog.newPost",params);
			}catch (XmlRpcException xex) {
				System.out.println("caught in jmeta");
				System.out.println(xex.getMessage());
				throw xex;
			}catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
			return retStr;
		}
			
		public boolean editPost(String postid,String username,String password,
									Hashtable content,boolean publish) throws Exception {
			Boolean retBool = new Boolean(false);
			try {
				Vector params = new Vector();
				params.addElement(postid);
				params.addElement(username);
				params.addElement(password);
				params.addElement(content);
				params.addElement(new Boolean(publish));
				// This call skips execute, so a fault object returned as the result fails this
				// Boolean cast and is rethrown by the second catch.
				retBool = (Boolean)client.execute("metaWeblog.editPost",params);
			}catch (XmlRpcException xex) {
				System.out.println("caught in jmeta");
				System.out.println(xex.getMessage());
				throw xex;
			}catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
			return retBool.booleanValue();			
		}
	
		/**
		 * Replaces the Blogger version with the metaWeblog method name and drops the app key from
		 * the parameters.
		 */
		@Override
		public Vector getRecentPosts(String blogid,String username,String password,int numberOfPosts) throws Exception {
			Vector retVec = null;
			try {
				Vector params = new Vector();
				params.addElement(blogid);
				params.addElement(username);
				params.addElement(password);
				params.addElement(new Integer(numberOfPosts));
				retVec = (Vector)client.execute("metaWeblog.getRecentPosts",params);
			}catch (XmlRpcException xex) {
				System.out.println("caught in jmeta");	
				System.out.println(xex.getMessage());
				throw xex;
			}catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}				
			return retVec;
		}
		
		public Hashtable getCategories(String blogid,String username,String password) throws Exception {
			Hashtable retHash = null;
			try {
				Vector params = new Vector();
				params.addElement(blogid);
				params.addElement(username);
				params.addElement(password);	
				retHash = (Hashtable)client.execute("metaWeblog.getCategories",params);
			}catch (XmlRpcException xex) {
				System.out.println("caught in jmeta");
				System.out.println(xex.getMessage());
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			return retHash;
		}

	

	
}
