package org.galsalor.caterpillar.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.galsalor.caterpillar.gui.AlertDialog;
import org.galsalor.prefs.XMLPreferences;
import org.galsalor.tools.logging.Logs;

/**
 * Use this class by instantiating it and calling export.
 * The feeds in Storage are written to an XML file, optionally
 * together with their undeleted entries (which can make the file large).
 */
public class Exporter
{
	
	/**
	 * Caterpillar's XML feed exporter.
	 * Start with export.
	 *
	 */
	public Exporter()
	{
		super();		
	}
	
	/**
	 * Exports all the feeds stored in the Storage of this instance of Caterpillar,
	 * optionally including their undeleted entries.
	 * @param destination - The file the XML should be written to
	 * @param includeEntries - NOTE: the export may be quite large if you set this to true.
	 * @return true if successful
	 */
	public boolean export(File destination, boolean includeEntries)
	{
	  try 
	  {
	    Document newDoc = null;
	    Element root = new Element("allFeeds");      
	    root.setAttribute("exported",new Date().toString());
	    Collection feeds = Storage.getInstance().getFeeds();
	    if (feeds != null)
	    {
	    	Iterator it = feeds.iterator();
	      while (it.hasNext())
	      {
	        Feed currentFeed = (Feed) it.next();
	        Element feedNode   = new Element("feed");
	        if (currentFeed.getTitle() != null)
	        feedNode.setAttribute("title",currentFeed.getTitle());
	        feedNode.setAttribute("url",currentFeed.getUrl().toExternalForm());
	        if (includeEntries == true)
	        {
		        Vector currentEntries = currentFeed.getUndeletedEntries();
		        if (currentEntries != null)
		        {
		        	Iterator ei = currentEntries.iterator();
		          while (ei.hasNext())
		          {
		            Entry currentEntry = (Entry)ei.next();
		            Element entryNode = new Element ("entry");
		            if (currentEntry.getLink() != null)
		            entryNode.setAttribute("link",currentEntry.getLink().toExternalForm());
		            if (currentEntry.getPermalink() != null)
		            entryNode.setAttribute
		              ("permalink",currentEntry.getPermalink().toExternalForm());
		            entryNode.setAttribute("protect", String.valueOf(currentEntry.isProtected()));
		            entryNode.setAttribute("read", String.valueOf(currentEntry.isRead())); 
		            entryNode.setAttribute("discoveryDate",
		                String.valueOf(currentEntry.getDiscoveryDate().getTime()));
		            entryNode.setAttribute("title", currentEntry.getTitle());
		            entryNode.setText(currentEntry.getContent());          
		            feedNode.addContent(entryNode);    
		          }
		        }
	        }
	        root.addContent(feedNode);
	      }
	      //finally let's stick it all together
	      newDoc = new Document(root);
	      XMLOutputter xo = new XMLOutputter(Format.getPrettyFormat());
	      StringWriter sw = new StringWriter();
	      //first get we'll get it pretty with these two lines.
	      xo.output(newDoc, sw);
	      //write it to disk these three lines
	      FileOutputStream os = new FileOutputStream(destination);
	      os.write(sw.toString().getBytes("UTF-8")) ;
	      os.close();
	      return true;
	    }
    	else
    	{
    		//Storage returned no feeds vector
    		new AlertDialog("No Feeds found to export");
    		return false;
    	}
	  }
	  catch (Exception e)
	  {
	    Logs.error(e);
	    new AlertDialog("problems encountered. See log for details ");
	    return false;
	  }	 
	}
	
	/**
	 * For testing only
	 * @param args - none needed
	 */
	public static void main (String[] args)
	{
		String pDir = System.getProperty("user.dir");
		XMLPreferences.setPreferencesRoot(new File(pDir + "/prefs"));
		Exporter ex = new Exporter();
		File oFile = new File("exportedFeeds.xml");
		try
    {
      ex.export(oFile,false);
      ex.export(new File("exportedEverything.xml"),true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

	}
}
