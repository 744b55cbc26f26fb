/*
 * Keeps the user's settings in one shared Properties instance loaded from .jerichorc in the home
 * directory, and creates an empty file when none exists. Identity names are stored as a
 * comma-joined list under "identities", and each identity's settings are flattened into keys of
 * the form identity.key. Instance methods read and write the static jProp rather than this, so
 * getInstance must run first. saveIdentity and setDefaultIdentity write the file back through
 * save, but addIdentity alone does not.
 */
package org.privazo.jericho;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class JerichoProperties extends Properties {
	
	/** a HashMap of properties
	 * 
	 */
	private HashMap props = new HashMap();
	/** 
	 * the singleton instance of the properties
	 */
	private static JerichoProperties jProp = null;
	/** the default home directory of the current user
	 * 
	 */
	private static String userDir = System.getProperty("user.home");
	/** the default properties file location.
	 */
	private static File jerichorc = new File(userDir+
			System.getProperty("file.separator")+".jerichorc");	
	
	/**
	 * Stays null until the first getIdentities call, which caches the parsed list so later calls
	 * never reread the property.
	 */
	private Vector identities  = null;
			
	
	/** Returns the singleton instance, loading the properties file on first use.
	 *  
	 */
	public static JerichoProperties getInstance() {
		if (jProp == null) {
			jProp = createProperties();
		}
		return jProp;				
	}
	
	public static File getOutput() {
		return jerichorc;
	}
	
	private static JerichoProperties createProperties() {
		JerichoProperties p = new JerichoProperties();
		try {
			if (jerichorc.exists()) {
				p.load(new FileInputStream(jerichorc));
			}else {
				jerichorc.createNewFile();
				p.load(new FileInputStream(jerichorc));
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}		
		return p;
	}
	
	public Vector getIdentities() {
		if (identities == null) {
			identities = new Vector();
				String ids = jProp.getProperty("identities");
				// This returns null but leaves identities as a new empty Vector, so a second call
				// returns that empty Vector instead of null.
				if (ids == null || ids.equals("")) {
					return null;
				}else {
					// For example, "home,work" yields ["home","work"], and doubled commas produce
					// no empty entries.
					StringTokenizer t = new StringTokenizer(ids,",");
					while (t.hasMoreTokens()) {						
						String tok = t.nextToken();						
						identities.add(tok);
					}
				}
		}
		return identities;
	}
	
	public void addIdentity(String identity) {
		getIdentities(); // loads the stored identities, or starts an empty list
		// A name already in the list is appended again, so it ends up stored twice.
		identities.add(identity);
		StringBuffer vecBuf = new StringBuffer();
		for (int i=0;i<identities.size();i++) {
			vecBuf.append(identities.elementAt(i)+",");
		}		
		String identityList = vecBuf.toString();
					// Cuts the trailing comma, so ["home","work"] becomes "home,work," and then
					// "home,work".
					jProp.setProperty("identities",
										identityList.substring(0,identityList.length()-1));					
	}
	
	public String getDefaultIdentity() {
		return jProp.getProperty("default.identity");
	}
	
	public void setDefaultIdentity(String defaultId) {
		jProp.setProperty("default.identity",defaultId);
		try {
			save();			
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
			
	public void saveIdentity(String identity,HashMap map) {
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			String value = (String)map.get(key);			
			// Every map value must be a String, and key "url" for identity "home" is stored as
			// "home.url".
			jProp.setProperty(identity+"."+key,value);
		}
		addIdentity(identity);
		try {
			save();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	public HashMap getIdentity(String identity) {
		String username = jProp.getProperty(identity+".username");
		String password = jProp.getProperty(identity+".password");
		String system = jProp.getProperty(identity+".system");
		String url = "";
		
		HashMap identProps = new HashMap();
		identProps.put("username",username);
		identProps.put("password",password);
		identProps.put("system",system);
		
		url = jProp.getProperty(identity+".url");		
		identProps.put("url",url);
		
		// The other keys are always put in the result, possibly as null, while blogid is added
		// only when it is present and non-empty.
		if (jProp.containsKey(identity+".blogid")) {
			String blogid = jProp.getProperty(identity+".blogid");
			
			if (blogid != null && !blogid.equals("")) {				
				identProps.put("blogid",blogid);
			}
		}
		
		return identProps;
	}
	
	
	public void save() {
		try {
			// Overwrites the whole file with every entry currently in jProp.
			jProp.store(new FileOutputStream(jerichorc),"Saved by Jericho");
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
