package org.galsalor.caterpillar.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.galsalor.caterpillar.core.Entry;
import org.galsalor.tools.logging.Logs;

public class EntriesListTextCellRenderer extends DefaultListCellRenderer {
  /**
   * method called to render a single cell in the JList
   */
  @Override
  public Component getListCellRendererComponent(
    JList list,
    Object value,
    int index,
    boolean isSelected,
    boolean cellHasFocus) {
    try {
      Entry currentEntry = (Entry) value;
                
      setBackground(EntryColorChooser.getColorForEntry(currentEntry, isSelected));
                
      setText(stripHTML(unescapeHTML(currentEntry.toString(), 0)));
      return this;
    } catch (Exception e) {
      Logs.error(e);
      return this;
    }
  }
            
  public static final String unescapeHTML(String s, int f) {
    // this code is shockingly useful if not so elegant. Change at your own
    // risk.
    String[][] escape = {
      { "&lt;", "<" },
      { "&gt;", ">" },
      { "&amp;", "&" },
      { "&quot;", "\"" },
      { "&agrave;", "" },
      { "&Agrave;", "" },
      { "&acirc;", "" },
      { "&auml;", "" },
      { "&Auml;", "" },
      { "&Acirc;", "" },
      { "&aring;", "" },
      { "&Aring;", "" },
      { "&aelig;", "" },
      { "&AElig;", "" },
      { "&ccedil;", "" },
      { "&Ccedil;", "" },
      { "&eacute;", "" },
      { "&Eacute;", "" },
      { "&egrave;", "" },
      { "&Egrave;", "" },
      { "&ecirc;", "" },
      { "&Ecirc;", "" },
      { "&euml;", "" },
      { "&Euml;", "" },
      { "&iuml;", "" },
      { "&Iuml;", "" },
      { "&ocirc;", "" },
      { "&Ocirc;", "" },
      { "&ouml;", "" },
      { "&Ouml;", "" },
      { "&oslash;", "" },
      { "&Oslash;", "" },
      { "&szlig;", "" },
      { "&ugrave;", "" },
      { "&Ugrave;", "" },
      { "&ucirc;", "" },
      { "&Ucirc;", "" },
      { "&uuml;", "" },
      { "&Uuml;", "" },
      { "&nbsp;", " " },
      { "&reg;", "®" },
      { "&copy;", "©" },
      { "&euro;", "\u20AC" },
    };
    int i = s.indexOf("&", f); // find first
    if (i > -1) {
      int j = s.indexOf(";", i); // find first &, then first ;, then end of
      // special character
      f = i + 1;
      if (j > i) { // realistically, if there's a & there will be a ;
        String temp = s.substring(i, j + 1);
        int k = 0;
        while (k < escape.length
          && !escape[k][0].equals(temp)) {
        k++;
        }
        if (k < escape.length) { // we found a match not just a stray &
          // and ;
          s =
            s.substring(0, i)
              + escape[k][1]
              + s.substring(j + 1);
          return unescapeHTML(s, f);
        }
      }
      // not an entity we know: go on after this '&'
      return unescapeHTML(s, f);
    }
    return s;
  }
            
  public static String stripHTML(String string) {
    return string.replaceAll("<.*?>", "");
  }
}
