/*
 * Imports feeds from an XML file into storage, with no GUI refresh. A file ending in .opml or
 * .OPML is read as OPML: each outline directly under body becomes a loadable feed. Any other file
 * is read as the exported format: feed elements carry attributes and nested entry elements, and
 * each entry gets a classifier score and read and protect flags. Each feed and entry is stored as
 * soon as it is built. If a later step fails, the items already stored stay, the error is logged,
 * an alert is shown and false is returned.
 */
package org.galsalor.caterpillar.core;

import java.io.File;
import java.io.StringReader;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.galsalor.caterpillar.gui.AlertDialog;
import org.galsalor.tools.logging.Logs;
import org.galsalor.tools.utils.FileTools;

/**
 * takes a file and loads all the feeds in it. It create feed
 * and page entries and stores them.
 * Does not update the gui; on failure it shows an alert.
 *  
 */
public class Importer {
	public boolean importExported(File destination) {
		try {
			String xml = FileTools.fileToString(destination);

			// cut off garbage before the first '<'
			xml = xml.substring(xml.indexOf("<"));

			// The three features below turn off external general entities, external parameter
			// entities and loading of external DTDs, so parsing reads only the file's own text.
			SAXBuilder builder = new SAXBuilder();
			// don't resolve external entities or DTDs from imported files
			builder.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			builder.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			builder.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			Document doc = builder.build(new StringReader(xml));

			Element root = doc.getRootElement();

			// The format is chosen by extension alone, so a file named feeds.Opml takes the
			// exported-format branch.
			if (destination.getName().endsWith(".opml")
					|| destination.getName().endsWith(".OPML")) {
				// Only direct outline children of body are read, so outlines nested in folders are
				// skipped; a missing body throws and fails the import.
				List feedsList = root.getChild("body").getChildren(
						"outline");
				Iterator fi = feedsList.iterator();

				while (fi.hasNext()) {

					Element feedElement = (Element) fi.next();
					Feed currentFeed = new Feed();
					//TODO: check if it's already known.
					currentFeed.setLastCheck(new Date(0));
					currentFeed.setTitle(feedElement.getAttributeValue("title"));
					currentFeed.setUrl(feedElement.getAttributeValue("xmlUrl"));

					currentFeed.setLoadable(true);
					String homepage = feedElement.getAttributeValue("htmlUrl");
					if (homepage != null && homepage.length() > 0)
						currentFeed.setHomePage(homepage);

					Storage.getInstance().store(currentFeed);
				}
			} else {

				List feedsList = root.getChildren("feed");
				Iterator fi = feedsList.iterator();

				while (fi.hasNext()) {

					Element feedElement = (Element) fi.next();
					Feed currentFeed = new Feed();
					//TODO: check if it's already known.
					currentFeed.setLastCheck(new Date(0));
					currentFeed.setTitle(feedElement.getAttributeValue("title"));
					currentFeed.setUrl(feedElement.getAttributeValue("url"));

					// Boolean.valueOf gives false for a missing or non-"true" attribute, so
					// loadable defaults to false here and read and protect do the same below.
					currentFeed.setLoadable(Boolean.valueOf(feedElement
							.getAttributeValue("loadable")));
					String homepage = feedElement.getAttributeValue("homepage");
					if (homepage != null && homepage.length() > 0)
						currentFeed.setHomePage(homepage);

					// The feed is stored before any of its entries.
					Storage.getInstance().store(currentFeed);

					List entriesList = feedElement.getChildren("entry");
					if (entriesList != null) {
						Iterator ei = entriesList.iterator();
						while (ei.hasNext()) {
							Element ee = (Element) ei.next();

							Entry currentEntry = currentFeed.getNewEntry();
							String eLink = ee.getAttributeValue("link");
							if (eLink != null && eLink.length() > 0)
								currentEntry.setLink(eLink);

							String ePLink = ee.getAttributeValue("permalink");
							if (ePLink != null && ePLink.length() > 0)
								currentEntry.setLink(ePLink);

							currentEntry.setRead(Boolean.valueOf(ee
									.getAttributeValue("read")));
							currentEntry.setProtected(Boolean.valueOf(ee
									.getAttributeValue("protect")));
							// A missing or non-numeric discoveryDate is only logged, so the entry
							// is still imported.
							try {
								currentEntry
										.setDiscoveryDate(new Date(Long
												.parseLong(ee
														.getAttributeValue("discoveryDate"))));
							} catch (Exception e) {
								Logs.warn(e);
							}

							currentEntry.setTitle(ee.getAttributeValue("title"));
							// If the score attribute is missing or empty, the entry gets the
							// neutral 0.5; a value such as "abc" throws and fails the whole
							// import.
							String bs = ee.getAttributeValue("bayesianScore");
							if (bs != null && bs.length() > 0)
								currentEntry.setBayesianScore(Double
										.parseDouble(bs));
							else
								currentEntry.setBayesianScore(.5d);

							currentEntry.setContent(ee.getText());

							currentEntry.setModified(true);
							Storage.getInstance().store(currentEntry);
						}
					}
				}
			}
			return true;
		} catch (Exception ioe) {
			Logs.error(ioe);
			new AlertDialog("problems encountered. See log for details ");
			return false;
		}
	}
}
