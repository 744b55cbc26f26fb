package org.galsalor.tools.utils;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.Date;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This class is really Best suited for situations where the data is 
 * well defined and driven. In other words it's not a simple case of
 * rain in, rain out.
 * <br> If you really intend to have a hashtable where you know you might
 * or might not want to store a hashtable inside of it then use the 
 * recursive methods.
 * void put(Object key, Object subKey, Object value)
 * void putAll(Object key, Map aMap)
 * 
 * In order to  really exploit the power of this class you must know what
 * things are hashtables and what things are not, and for this reason
 * there's a complete set of  get<ClassName>() methods.
 * Most of these methods take either a key alone or a key and a subKey.
 */
public class HashtableOfHashtables implements Serializable{
    /**
     * Two-level methods expect every value here to be a Hashtable. put(key, value) can store any
     * object, and get(key) then throws ClassCastException for that key.
     */
    private Hashtable rootHashtable;
    
    public HashtableOfHashtables() {
	rootHashtable = new Hashtable();
    }
    
    public HashtableOfHashtables(int initialCapacity) {
	rootHashtable = new Hashtable(initialCapacity);
    }
    
    public HashtableOfHashtables(int initialCapacity, float loadFactor) {
	rootHashtable = new Hashtable(initialCapacity,loadFactor);
    }
    
    /**
     * Copies into a new Hashtable, which rejects null keys and values.
     */
    public HashtableOfHashtables(Map theMap) {
	rootHashtable = new Hashtable(theMap);
    }
    
    /**
     * used for converting an existing Hashtable only.
     */
    public HashtableOfHashtables(Hashtable starterHashtable) {
	// Shallow copy: nested tables are shared with starterHashtable.
	rootHashtable = new Hashtable();
	Enumeration keysEnum = starterHashtable.keys();
	while ((keysEnum != null) && (keysEnum.hasMoreElements())) {
	    Object currentKey = keysEnum.nextElement();
	    rootHashtable.put(currentKey,
			      starterHashtable.get(currentKey));
	}
    }
    

    
    public void clear() {
	rootHashtable.clear();
    }
    
    /**
     * only calls clear on the existing stored value, if it's not null.
     */
    public void clear(Object key) {
	// Empties the nested table in place; the key stays in the root table.
	Hashtable subHashtable = get(key);
	if (subHashtable != null) {
	    subHashtable.clear();
	}
    }
    
    /**
     * Returns a shallow clone of the root Hashtable, not a HashtableOfHashtables; nested tables
     * are shared.
     */
    public Object clone() {
	return rootHashtable.clone();
    }
    
    public Object clone(Object key) {
	// Expects a table at key; with none, the call on null throws NullPointerException.
	Hashtable subHashtable = get(key);
	return subHashtable.clone();
    }
    
    public boolean contains(Object value) {
	return rootHashtable.contains(value);
    }
    
    public boolean contains(Object key, Object value) {
	// Expects a table at key; with none, the call on null throws NullPointerException.
	Hashtable subHashtable = get(key);
	return subHashtable.contains(value);
    }
    
    /**
     * Searches only the nested tables' values, not root values that are not tables.
     */
    public boolean containedAnywhere(Object value){
	    if (value == null){
	    // Hashtable.contains(null) throws, so null is replaced by this instance, which matches
	    // only where this object itself is stored.
	    value = this;
	    }
	    Iterator it = rootHashtable.keySet().iterator();
	    while( it.hasNext()){
		    try{
			    // Root values that are not Hashtables throw here and are skipped.
			    Hashtable subHashtable = (Hashtable)rootHashtable.get(it.next());
			    if( subHashtable.contains(value)) {
				return true;
			    }
			}catch(Exception e){
			    //we don't care. move on
			}
		}
	    return false;
    }
    
    public boolean containsKey(Object key) {
	if (key == null) {
	    return false;
	}
	return rootHashtable.containsKey(key);
    }
    
    public boolean containsKey(Object key, Object subKey) {
	if ((subKey != null)&&(key != null)) {
	    Hashtable subHashtable = get(key);
	    if (subHashtable != null) {
		return subHashtable.containsKey(subKey);
	    }
	}
	return false;
    }
    
    public boolean containsValue(Object value) {
	return rootHashtable.containsValue(value);
    }
    
    public boolean containsValue(Object key, Object value) {
	Hashtable subHashtable = get(key);
	if (subHashtable != null) {
	    return subHashtable.containsValue(value);
	}
	return false;
    }
    
    public Enumeration elements() {
	return rootHashtable.elements();
    }
    
    public Enumeration elements(Object key) {
	if (key == null) {
	    return null;
	}
	Hashtable subHashtable = get(key);
	if (subHashtable != null) {
	    return subHashtable.elements();
	}
	return null;
    }
    
    public Set entrySet() {
	return rootHashtable.entrySet();
    }
    
    public Set entrySet(Object key) {
	if ( key == null) {
	    return null;
	}
	Hashtable subHashtable = get(key);
	if (subHashtable != null) {
	    return subHashtable.entrySet();
	}
	return null;
    }
    
    public boolean equals(Object anObject) {
	// Another instance compares by its root table, as hashCode() does.
	if (anObject instanceof HashtableOfHashtables)
	    anObject = ((HashtableOfHashtables) anObject).rootHashtable;
	return rootHashtable.equals(anObject);
    }
    
    public boolean equals(Object key, Object anObject) {
	if (key == null) {
	    return false;
	}
	Hashtable subHashtable = get(key);
	if (subHashtable != null) {
	    return subHashtable.equals(anObject);
	}
	return false;
    }
    
    /**
     * Throws ClassCastException if key holds a non-Hashtable value; use getObject for those.
     */
    public Hashtable get(Object key) {
	if (key == null) {
	    return null;
	}
	return (Hashtable)rootHashtable.get(key);
    }
    
    public Object getObject(Object key) {
	if (key == null) {
	    return null;
	}
	return rootHashtable.get(key);
    }
    
    public Object get(Object key, Object subKey) {
	if ((subKey == null) || (key == null)) {
	    return null;
	}
	Hashtable tempHash = get(key);
	if (tempHash != null && tempHash.containsKey(subKey)) {
	    return tempHash.get(subKey);
	}
	return null;
    }
    
    /**
     * A missing entry casts to null. A String is parsed with new Boolean(String): "TRUE" gives
     * true, "yes" gives false. Any other type throws ClassCastException from getString.
     */
    public Boolean getBoolean(Object key, Object subKey) {
	try{
	    return (Boolean)get(key,subKey);
	}catch (ClassCastException e){
	    return new Boolean(getString(key, subKey));
	}
    }
    
    public Boolean getBoolean(Object key) {
	try{
	    return (Boolean)getObject(key);
	}catch (ClassCastException e){
	    return new Boolean(getString(key));
	}
    }
    
    
    public Clob getClob(Object key, Object subKey) {
	return (Clob)get(key, subKey);
    }
    
    public Clob getClob(Object key) {
	return (Clob)getObject(key);
    }
    
    public Date getDate(Object key, Object subKey) {
	return (Date)get(key, subKey);
    }
    
    /**
     * Casts to java.sql.Date, the type imported here.
     */
    public Date getDate(Object key) {
	return (Date)getObject(key);
    }
    
    public Double getDouble(Object key, Object subKey) {
	return (Double)get(key, subKey);
    }
    
    public Double getDouble(Object key) {
	return (Double)getObject(key);
    }
    
    
    public Float getFloat(Object key, Object subKey) {
	return (Float)get(key, subKey);
    }
    
    public Float getFloat(Object key) {
	return (Float)getObject(key);
    }
    
    public Hashtable getHashtable(Object key, Object subKey) {
	return (Hashtable)get(key, subKey);
    }
    
    public Hashtable getHashtable(Object key) {
	return (Hashtable)getObject(key);
    }
    
    public Integer getInteger(Object key, Object subKey) {
	return (Integer)get(key, subKey);
    }
    
    public Integer getInteger(Object key) {
	return (Integer)getObject(key);
    }
    
    public String getString(Object key, Object subKey) {
	return (String)get(key, subKey);
    }
    
    public String getString(Object key) {
	return (String)getObject(key);
    }
    
    public Vector getVector(Object key, Object subKey) {
	return (Vector)get(key, subKey);
    }
    
    public Vector getVector(Object key) {
	return (Vector)getObject(key);
    }
    
    
    public int hashCode() {
	return rootHashtable.hashCode();
    }
    
    /**
     * because the hashcode of an empty hashtable is the same as the hashcode 
     * For some other 
     * empty object this function returns -1 if there is no hashtable stored
     * at key
     */
    public int hashCode(Object key) {
	if (key == null) {
	    return -1;
	}
	Hashtable subHashtable = get(key);
	if (subHashtable != null) {
	    return subHashtable.hashCode();
	}
	return -1;
    }
    
    public boolean isEmpty() {
	return rootHashtable.isEmpty();
    }
    
    /**
     * Because there is not an empty hashtable stored in each key, it would 
     * be confusing to return true simply because the subhashtable
     * is not set. This would make me not know if a key was set to
     * be an empty hashtable, or if the key wasn't set at all. As a res
     * this function returns true if you handed in null, and if there is
     * no hashtable stored at key. 
     * It only returns false if there is a Hashtable stored at key
     * and that hashtable isEmpty returns false.
     */
    public boolean isEmpty(Object key) {
	if (key == null) {
	    return true;
	}
	Hashtable subHashtable = get(key);
	if (subHashtable != null) {
	    return subHashtable.isEmpty();
	}
	return true;
    }
    
    public Enumeration keys() {
	return rootHashtable.keys();
    }
    
    public Enumeration keys(Object key) {
	if (key == null) {
	    return null;
	}
	Hashtable subHashtable = get(key);
	if (subHashtable != null) {
	    return subHashtable.keys();
	}
	return null;
    }
    
    public Set keySet() {
	return rootHashtable.keySet();
    }
    
    public Set keySet(Object key) {
	if (key == null) {
	    return null;
	}
	Hashtable subHashtable = get(key);
	if (subHashtable != null) {
	    return subHashtable.keySet();
	}
	return null;
    }
    
    /**
     * A null key is ignored. A null value is stored as "" because Hashtable rejects null values,
     * so getString then returns "" and get(key) throws ClassCastException.
     */
    public void put(Object key, Object theObject) {
	if (key != null) {
	    if (theObject != null) {
		rootHashtable.put(key, theObject);
	    } else {
		rootHashtable.put(key, "");
	    }
	}
    }
    
    /**
     * Creates the nested table when key is absent. A null key, subKey or value throws
     * NullPointerException from Hashtable, and a non-Hashtable value at key throws
     * ClassCastException.
     */
    public void put(Object key, Object subKey, Object value) {
	if (!rootHashtable.containsKey(key)) {
	    
	    rootHashtable.put(key, new Hashtable());
	}
	Hashtable subHashtable = get(key);
	if (subHashtable == null) {
	    subHashtable = new Hashtable();
	}
	subHashtable.put(subKey, value);
    }
    
    public void putAll(Map aMap) {
	rootHashtable.putAll(aMap);
    }
    
    /**
     * Merges into the existing nested table, or stores a new one holding aMap's entries. A null
     * key does nothing.
     */
    public void putAll (Object key, Map aMap) {
	if (key != null) {
	    Hashtable subHashtable = get(key);
	    if (subHashtable == null) {
		subHashtable = new Hashtable();
		subHashtable.putAll(aMap);
		rootHashtable.put(key, subHashtable);
	    } else {
		subHashtable.putAll(aMap);
	    }
	    
	}
    }
    
    /**
     * Removes the whole entry, including its nested table.
     */
    public Object remove(Object key) {
	return rootHashtable.remove(key);
    }
    
    public Object remove(Object key, Object subKey) {
	if (key != null && subKey != null) {
	    Hashtable subHashtable = get(key);
	    if (subHashtable != null) {
		return subHashtable.remove(subKey);
	    }
	}
	return null;
    }
    
    public int size() {
	return rootHashtable.size();
    }
    
    /**
     * -1 tells "no table at key" apart from an empty table (0).
     */
    public int size(Object key) {
	if (key == null) {
	    return -1;
	}
	Hashtable subHashtable = get(key);
	if (subHashtable != null) {
	    return subHashtable.size();
	}
	return -1;
    }
    
    /**
     * Every root value must be a Hashtable, or this throws. A nested table stored as a value
     * counts as one entry.
     */
    public int totalSize() {
	int count = 0;
	Iterator it = rootHashtable.keySet().iterator();
	while(it.hasNext()){
	    Object key = it.next();
	    Hashtable subHashtable = get(key);
	    count += subHashtable.size();
	}
	return count;
    }
    
    /**
     * One line per root key, e.g. key "a" holding {x=1} gives "a {x=1}", in Hashtable enumeration
     * order. Every root value must be a Hashtable.
     */
    public String toString() {
	StringBuffer buffer = new StringBuffer();
	Enumeration e = rootHashtable.keys();
	while (e.hasMoreElements()) {
	    Object key = e.nextElement();
	    buffer.append("\n");
	    buffer.append(key.toString());
	    buffer.append(" ");
	    Hashtable subHashtable = get(key);
	    buffer.append(subHashtable.toString());
	}
	if (buffer.length() > 0) {
	    buffer.deleteCharAt(0);// take off the leading newline
	}
	return buffer.toString();
    }
    
    public String toString(Object key){
	if (key == null) {
	    return null;
	}
	Hashtable subHashtable = get(key);
	if (subHashtable != null) {
	    return subHashtable.toString();
	}
	return null;
    }
    
    public Collection values() {
	return rootHashtable.values();
    }
    
    public Collection values(Object key) {
	if (key == null) {
	    return null;
	}
	Hashtable subHashtable = get(key);
	if (subHashtable != null) {
	    return subHashtable.values();
	}
	return null;
    }
}
