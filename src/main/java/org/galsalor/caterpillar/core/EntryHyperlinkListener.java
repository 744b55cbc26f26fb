/*
 * Opens clicked links in the system browser through BrowserLauncher, and shows a hovered link's
 * URL as the tooltip of Caterpillar's content component, clearing the tooltip when the pointer
 * leaves the link.
 */
package org.galsalor.caterpillar.core;

import edu.stanford.ejalbert.BrowserLauncher;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.galsalor.tools.logging.Logs;

public class EntryHyperlinkListener implements HyperlinkListener
{
  public void hyperlinkUpdate (HyperlinkEvent event)
  {
    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      try
      {
        // A null URL or a launch failure is caught and logged, so no exception reaches the Swing
        // caller.
        BrowserLauncher.openURL(event.getURL().toExternalForm());
      }
      catch (Exception e)
      {
        Logs.error(e);
      }
    }
    else if (event.getEventType() == HyperlinkEvent.EventType.ENTERED)
    {
      //show the link as a tooltip; fall back to the description if there's no URL
      try
      {
        Caterpillar.getInstance().content.setToolTipText(event.getURL().toExternalForm());
      }
      catch (NullPointerException npe)
      {
        Caterpillar.getInstance().content.setToolTipText(event.getDescription());
      }
    }
    else if (event.getEventType() == HyperlinkEvent.EventType.EXITED)
    {
      // Resetting to an empty string keeps the last hovered URL from lingering over plain text.
      Caterpillar.getInstance().content.setToolTipText("");
    }
  }
}
