package org.galsalor.caterpillar.core;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galsalor.tools.logging.Logs;

/**
 * Provides access to the internal representation of a single item
 * in an RSS/RDF feed.
 *  
 * Two functions are offered to simplify displaying this data:
 * <ul>
 * <li> The ToString function returns the title or (if that's null) a default title.</li>
 * <li> getFullEntryHtml returns a nice wrapper around the entry's data so it can
 * be displayed in a JEditor. </li>
 * </ul>
 * Discovery date is the date on which Caterpillar first discovered this 
 * entry. 
 */
public class Entry implements Comparable
{
  /**
   * Use Feed.getNewEntry() to create new entries attached to a feed.
   */
  public Entry ()
  {
    super();
  }


  /**
   * Date on which the Entry was discovered by Caterpillar
   */
  protected Date discoveryDate;
  public Date getDiscoveryDate ()
  {
    return this.discoveryDate;
  }
  public void setDiscoveryDate (Date discoveryDate)
  {
    this.discoveryDate = discoveryDate;
  }

  /**
   * The internal (Caterpillar) ID of the feed this 
   * entry belongs to.
   */
  
  protected int feedId;
  public int getFeedId ()
  {
    return this.feedId;
  }
  public void setFeedId (int feedId)
  {
    this.feedId = feedId;
  }

  /**
   * The internal identifier of this entry; -1 until one is assigned.
   */
  protected int id = -1;
  
  public int getId ()
  {
    return this.id;
  }
  public void setId (int id)
  {
    this.id = id;
  }

  /**
   * Stored as the original URL object
   * as it is generally useless until the application displays
   * HTML. For user display use getLink().toString() 
   */
  protected URL link;
  public URL getLink ()
  {
    return this.link;
  }
  
  /**
   * Stored as the original URL object
   * as it is generally useless until the application displays
   * HTML. For user display use getLink().toString() 
   * Malformed urls are logged and leave the link unchanged.
   * @param link
   */
  public void setLink (String link)
  {
    if (link != null && !link.equals(""))
    {
      try
      {
        this.link = new URL(link);
      }
      catch (MalformedURLException e)
      {
        if (Logs.isLoggable(0))
        {
          try
          {
            Logs.debug("Bad url in feed " + getParentFeed().getTitle() +": "+ link);
          }
          catch (NullPointerException npe)
          {
            Logs.debug("Bad url in feed " + getFeedId() +": "+ link);
          }
          
        }
      }
    }
  }
  
  /**
   * sets the link of the entry.
   * @param link
   */
  public void setLink (URL link)
  {
    this.link = link;
  }
  /**
   * Stored as the original URL object
   * as it is generally useless until the application displays
   * HTML. For user display use getLink().toString() 
   */
  protected URL permalink;
  public URL getPermalink ()
  {
    return this.permalink;
  }
  /**
   * Stored as the original URL object
   * as it is generally useless until the application displays
   * HTML. For user display use getLink().toString()
   * @param permalink
   */
  public void setPermalink (URL permalink)
  {
    this.permalink = permalink;
  }

  /**
   * Stored as the original URL object
   * as it is generally useless until the application displays
   * HTML. For user display use getLink().toString()
   * @param permalink
   */
  public void setPermalink (String permalink)
  {
    if (permalink != null && !permalink.equals(""))
    {
      try
      {
        this.permalink = new URL(permalink);
      }
      catch (MalformedURLException e)
      {
        if (Logs.isLoggable(0))
        {
          try
          {
            Logs.debug("Bad url in feed " + getParentFeed().getTitle() +": " + permalink);
          }
          catch (NullPointerException npe)
          {
            Logs.debug("Bad url in feed " + getFeedId() +": " + permalink);
          }
          
        }
        Logs.info(e);
      }
    }
  }
  /**
   * The title of the entry for use in listing it
   */
  protected String title;
  public String getTitle ()
  {
    return this.title;
  }
  
  public void setTitle (String title)
  {
    this.title = title;
  }
  protected boolean protectedFlag = false;
  /**
   * Returns true if the entry is protected from elimination
   * or deletion.
   * @return boolean
   */
  public boolean isProtected ()
  {
    return this.protectedFlag;
  }
  /**
   * Sets the entry's protection status. Be sure to
   * restore the entry to Storage if you want it to be preserved
   * permanently. 
   * @param isPro
   */
  public void setProtected(boolean isPro)
  {
    this.protectedFlag = isPro;
  }
  public String toString ()
  {
    if (title == null || title.equals("")) 
    {
      StringTokenizer st = new StringTokenizer(content != null ? content : "");
      StringBuffer buffer = new StringBuffer();
    	try
    	{
      	for (int i = 0; i<5;i++)
      	{
          buffer.append(st.nextToken());
          buffer.append(" ");
      	}
    	}
    	catch (Exception e)
    	{
    	  Logs.debug(e);
    	}
      //drop the last character (the trailing space)
    	if (buffer.length() > 0)
        buffer.setLength(buffer.length()-1);
    	//now add the "..."
    	buffer.append("...");
      setTitle(buffer.toString());
    }	
    return title;
  }
  	  
  protected String content;
  
  public String getContent ()
  {
    return this.content;
  }
  /**
   * Returns the full contents of the entry, as captured from the last load. 
   * The text is wrapped in HTML which notes the date of the entry's
   * discovery and its parent feed. If the entry's URLs are valid
   * they are also placed in HTML appropriately.
   * @return String containing valid HTML for the entry.
   */
  public String getFullEntryHtml()
  {     
    StringBuffer buffer = new StringBuffer();
    buffer.append("<table width='100%' bgcolor='" + "#cfdcfc" 
        + "'><tr><td>From: ");
    try
    {
      Feed parentFeed = getParentFeed();
      if (parentFeed.getHomePage() != null)
      {
        buffer.append("<a href='");
        buffer.append(escapeHtml(parentFeed.getHomePage().toExternalForm()));
        buffer.append("'>");
        if (parentFeed.getTitle() != null && !parentFeed.getTitle().matches("^\\s*$"))
          buffer.append(escapeHtml(parentFeed.getTitle()));
        else
          buffer.append(escapeHtml(parentFeed.getHomePage().toExternalForm()));
        buffer.append("</a>");
      }
      else
        buffer.append(escapeHtml(parentFeed.toString()));
      buffer.append(
          "&nbsp;&nbsp;&nbsp;&nbsp;<font size='-1'>(Discovered: ");
      buffer.append(getDiscoveryDate().toString());
      buffer.append(")</font>");
    }
    catch (Exception e)
    {
      Logs.error(e);
      buffer.append(" Unable to retreive feed name");
    }
    buffer.append("</td></tr></table>");
    if (title != null && !title.equals("") && !title.equals("null"))
    {
      buffer.append("\n<table width='100%' bgcolor='"+
      		"#dfecfc" + "'><tr><td><b>");
      buffer.append(escapeHtml(title));
      buffer.append("</b></td></tr></table>");
    }
    if (content != null)
      buffer.append(content);
    buffer.append("\n<br /> <br />\n");
    if (link != null && (permalink == null
        || !link.toExternalForm().equals(permalink.toExternalForm())))
    {
      //put up the link's url only if it's not the same as the
      //permalink
      buffer.append("Link: <a href=\"");
      buffer.append(escapeHtml(link.toExternalForm()));
      buffer.append("\">");
      buffer.append(escapeHtml(link.toExternalForm()));
      buffer.append("</a><br />");    	
    }
    if (permalink != null)
    {
      buffer.append("\nPermalink: <a href=\"");
      buffer.append(escapeHtml(permalink.toExternalForm()));
      buffer.append("\">");
      buffer.append(escapeHtml(permalink.toExternalForm()));
      buffer.append("</a><br />");    	
    }
    return qualifyLinks(buffer.toString());
  }
  /**
   * Encodes the HTML special characters of a plain text value.
   * @param text the plain text
   * @return String the text as it should appear in HTML
   */
  private static String escapeHtml(String text)
  {
    if (text == null)
      return "";
    StringBuffer out = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
  /**
   * Takes the html provided and converts root-relative links (href="/...") to
   * absolute links, assuming they are relative to the root of the entry's link.
   * @param String htmlString the html containing relative links
   * @return String the same html string except that relative links have been made absolute.
   */
  private String qualifyLinks(String htmlString)
  {
    //without a link there is nothing to qualify against
    if (getLink() == null)
      return htmlString;
    String linkString = getLink().toExternalForm();
    Pattern rootUrlPat = Pattern.compile("(\\w+://[^/]+/*).*");
    Matcher rootUrlMat = rootUrlPat.matcher(linkString);
    String rootUrl = null;
    if (rootUrlMat.find())
    {
    	rootUrl = rootUrlMat.group(1);
    }
    //only work on it if we have a rootUrl
    if (rootUrl != null)
    {
    	if (!rootUrl.endsWith("/"))
      {
      	rootUrl = rootUrl + "/";
      }
      htmlString = htmlString.replaceAll("href=\"/","href=\""+rootUrl);
    }
    
    return htmlString;
  }
  public void setContent(String content)
  {
    this.content = content;
  }
  /**
   * Generates an MD5 Hash using the title and content
   * of this entry (whitespace removed) to give an Entry a hash
   * value. 
   *
   */
  protected String mD5Hash;
  public String getMD5Hash() 
  {
  	if (mD5Hash == null)
    {
    	StringBuffer buffer = new StringBuffer(getTitle() != null ? getTitle() : "");
    	//only add the content if we've got some.
      if (getContent() != null && !getContent().equals(""))
      	buffer.append(getContent());
      try
      {
	      MessageDigest md = MessageDigest.getInstance("MD5");
	      md.update(buffer.toString().replaceAll("\\s+","").getBytes());
	      byte[] rDigest = md.digest();
	      String encItem = new String(rDigest);
	      mD5Hash = encItem;
        return encItem;
      }
      catch (NoSuchAlgorithmException e)
      {
      	Logs.error(e);
      	return null;
      }
    }
    return mD5Hash;
  }
  /**
   * @param hash The mD5Hash to set.
   */
  public void setMD5Hash(String hash)
  {
  	mD5Hash = hash;
  }
  
  protected boolean stored = false;
  public boolean isStored ()
  {
    return this.stored;
  }
  public void setStored (boolean stored)
  {
    this.stored = stored;
  }
  protected boolean modified = false;
  /**
	 * @return Returns true if this Entry needs to be stored.
	 */
  public boolean isModified()
  {
    return modified;
  }
  /**
   * Marks whether this Entry needs to be stored, e.g. after
   * its read status or protection has changed.
   * @param modified
   */
  public void setModified(boolean modified)
  {
    this.modified = modified;
  }
  /**
   * This entry's parent. 
   */
  protected Feed parentFeed;
  /**
   * Returns this entry's parentFeed. If it hasn't been set it is
   * looked up in Storage by feed id; null if that fails.
   * @return Feed
   */
  public Feed getParentFeed ()
  {
    try
    {
      if (parentFeed == null)
        //if the feed isn't set we'll ask Storage for it.
        parentFeed = Storage.getInstance().getFeedById(getFeedId());
    }
    catch (StorageException se)
    {
      Logs.error(se);
    }
    return parentFeed;
  }
  /**
	 * @param parentFeed The parentFeed to set.
	 */
  public void setParentFeed(Feed parentFeed)
  {
    this.parentFeed = parentFeed;
    this.feedId = parentFeed.getId();
  }
  public void toggleProtection()
  {
  	if(Logs.isLoggable(0))
    	Logs.debug("toggling protection on entry "+getId());
    if (!isProtected())
    {
      setProtected(true);
    }
    else
    {
      setProtected(false);
    }
    modified = true;
    Storage.getInstance().store(this);
    Caterpillar.getInstance().currentTitlesList.repaint();
  }
  /**
   * Orders entries by discovery date, newest first. Entries
   * discovered at the same time are ordered by ascending id.
   * @param o - Object to compare this with, should be an instance of Entry
   * @return int result of comparison as stated above; 0 for non-entries.
   */  
  public int compareTo (Object o)
  {
    if (o instanceof Entry )
    {
      Entry oEnt = (Entry) o;
      int dateComparison = 
        getDiscoveryDate().compareTo(oEnt.getDiscoveryDate()) * -1;
      
      if (dateComparison == 0)
      {
        //dates are equal we'll not get a reliable sorting if we
        //use the dates
        if ( getId() > oEnt.getId())
          return 1;
        if ( getId() < oEnt.getId())
          return -1;
          
          return 0;
      }
      
      return dateComparison;
    }
    return 0;
  }

  protected boolean read = false;
  public boolean isRead ()
  {
    return this.read;
  }
  public void setRead (boolean read)
  {
    this.read = read;
  }
  
  /**
   * Used by UI stuff to make read / unread managed by this class.
   *  
   */
  public void readByUser() 
  {
    if (read)
    {
      //already read, nothing to store
      return;
    }
    else
    {
      //set the status to true and store it
      read = true;
      modified = true;
      Storage.getInstance().store(this);
    }
  }

  protected boolean deleted = false;
  /**
   * Returns true if this entry has been flagged for removal
   * from Caterpillar.
   * @return
   */
  public boolean isDeleted ()
  {
    return this.deleted;
  }
  public void setDeleted (boolean deleted)
  {
    this.deleted = deleted;
  } 
  
  /**
   * The Bayesian classifier's score for this entry, from 0 to 1.
   * A new entry starts neutral.
   */
  protected double bayesianScore = 0.5d;
  public double getBayesianScore ()
  {
    return this.bayesianScore;
  }
  public void setBayesianScore (double bayesianScore)
  {
    this.bayesianScore = bayesianScore;
  }
}
