package org.privazo.jericho;

import java.util.Vector;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

public class JMovableType {
	
	private XmlRpcClient client;
	private String xmlDriver;
	
	public JMovableType(String url) throws Exception{
		this.xmlDriver = Constants.getXmlDriver();
		XmlRpc.setDriver(xmlDriver);
		client = new XmlRpcClient(url);
	}
	
	
	/**Gets an array of Title data
	 * 
	 * @param blogid
	 * @param username
	 * @param password
	 * @param numberOfPosts
	 * @return
	 * @throws Exception
	 */
		public Vector getRecentPostTitles(String blogid,String username,String password,int numberOfPosts) 
																							throws Exception {
			Vector retVec = null;
			try {
				Vector params = new Vector();
				params.addElement(blogid);
				params.addElement(username);
				params.addElement(password);
				params.addElement(new Integer(numberOfPosts));
			 	retVec = (Vector)client.execute("mt.getRecentPostTitles",params);
			}catch (XmlRpcException xex) {
				System.out.println("caught in jmeta");
				System.out.println(xex.getMessage());
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			return retVec;
		}
	 

	/**Retreives a list of categories for one blog
	 * 
	 * @param blogid
	 * @param username
	 * @param password
	 * @return
	 * @throws Exception
	 */
		public Vector getCategoryList(String blogid,String username,String password) throws Exception {
			Vector retVec = null;
			try {
				Vector params = new Vector();
				params.addElement(blogid);
				params.addElement(username);
				params.addElement(password);
				retVec  = (Vector)client.execute("mt.getCategoryList",params);
			}catch (XmlRpcException xex) {
				System.out.println("caught in jmt");
				System.out.println(xex.getMessage());
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			return retVec;
		}


		
		/**Runs mt.getPostCategories. Returns an array of structs of the
		 * categories assigned to that post.
		 * @param postid
		 * @param username
		 * @param password
		 * @return
		 * @throws Exception
		 */
		public Vector getPostCategories(String postid,String username,
				String password) throws Exception {
					Vector retVec = null;
			try {
				Vector params = new Vector();
				params.addElement(postid);
				params.addElement(username);
				params.addElement(password);
				retVec = (Vector)client.execute("mt.getPostCategories",params);
				
			}catch (XmlRpcException xex) {
				System.out.println("caught in jmt");
				System.out.println(xex.getMessage());
			}catch (Exception ex) {
				ex.printStackTrace();
			}					
		return retVec;
		}


		/** Sets the categories for a post 
		 * 
		 */
	public boolean setPostCategories(String postid,String username,String password,Vector categories) throws Exception {
		Boolean retBool = new Boolean(false);
			try {
				Vector params = new Vector();
				params.addElement(postid);
				params.addElement(username);
				params.addElement(password);
				params.addElement(categories);
			 	retBool = (Boolean)client.execute("mt.setPostCategories",params);
			}catch (XmlRpcException xex) {
				System.out.println("caught in jmt");
				System.out.println(xex.getMessage());
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			return retBool.booleanValue();
	}
	

	/** attemps to run mt.publishPost.
	 * 
	 * @param postid
	 * @param username
	 * @param password
	 * @return a boolean
	 * @throws Exception
	 */
		public boolean publishPost(String postid,String username,String password) throws Exception {
			Boolean retBool = new Boolean(false);
			try {
				Vector params = new Vector();
				params.addElement(postid);
				params.addElement(username);
				params.addElement(password);
				retBool = (Boolean)client.execute("mt.publishPost",params);
			}catch (XmlRpcException xex) {
				System.out.println("caught in jmt");
				System.out.println(xex.getMessage());
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			return retBool.booleanValue();
		}
	
		/** attempts to run mt.getTrackbackPings. returns an array of structs of trackback
		 * entry data 
		 * @param postid
		 * @return
		 * @throws Exception
		 */
		public Vector getTrackbackPings(String postid) throws Exception {
			Vector retVec = null;
			try {
				Vector params = new Vector();
				params.addElement(postid);
				retVec = (Vector)client.execute("mt.getTrackbackPings",params);
			}catch (XmlRpcException xex) {
				System.out.println("caught in jmt");
				System.out.println(xex.getMessage());
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			return retVec;
		}
		
	
}
