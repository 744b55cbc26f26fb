package org.galsalor.caterpillar.gui;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import org.galsalor.caterpillar.core.Entry;
import org.galsalor.caterpillar.core.FaviconManager;
import org.galsalor.tools.logging.Logs;

/**
 * Responsible for rendering the individual entries
 * in the entry list.  I.e. look at your titles and you're seeing it.
 *
 * Renders each entry as a label with its feed's favicon.
 */
public class EntriesListLabelCellRenderer extends JLabel
    implements ListCellRenderer {

    /**
     * One label is reused for every row, so icon, text and background are reset on each call.
     */
    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {
        Entry currentEntry = (Entry) value;
        // The icon is cleared first so that a missing favicon does not leave the previous row's
        // icon showing.
        this.setIcon(null);
        this.setBackground(EntryColorChooser.getColorForEntry(currentEntry,
                isSelected));

        ImageIcon favicon = FaviconManager.getInstance()
                                          .getLocalFaviconForDataSource(currentEntry.getParentFeed());

        if (favicon != null) {
            this.setIcon(favicon);
        } else {
            Logs.warn("favicon was null.... should never be null. ");
        }

        //do our best to clean up titles that are formatted as
        //htm elements wrapped in < and > by default
        this.setText(stripHTML(unescapeHTML(currentEntry.toString(), 0)));

        this.setVerticalTextPosition(SwingConstants.CENTER);
        this.setHorizontalTextPosition(SwingConstants.RIGHT);
        // Without opaque, a JLabel does not paint its background, and the entry color would not
        // show.
        this.setOpaque(true);

        return this;
    } // end getListCellRendererComponent()

    /**
     * Replaces known entities from index f onward, one per recursive call. For example, "a
     * &lt;b&gt;" becomes "a <b>", which stripHTML then reduces to "a ".
     */
    public static final String unescapeHTML(String s, int f) {
        String[][] escape = {
                                {"&lt;", "<"}, {"&gt;", ">"}, {"&amp;", "&"},
                                {"&quot;", "\""}, {"&agrave;", ""},
                                {"&Agrave;", ""}, {"&acirc;", ""},
                                {"&auml;", ""}, {"&Auml;", ""},
                                {"&Acirc;", ""}, {"&aring;", ""},
                                {"&Aring;", ""}, {"&aelig;", ""},
                                {"&AElig;", ""}, {"&ccedil;", ""},
                                {"&Ccedil;", ""}, {"&eacute;", ""},
                                {"&Eacute;", ""}, {"&egrave;", ""},
                                {"&Egrave;", ""}, {"&ecirc;", ""},
                                {"&Ecirc;", ""}, {"&euml;", ""},
                                {"&Euml;", ""}, {"&iuml;", ""},
                                {"&Iuml;", ""}, {"&ocirc;", ""},
                                {"&Ocirc;", ""}, {"&ouml;", ""},
                                {"&Ouml;", ""}, {"&oslash;", ""},
                                {"&Oslash;", ""}, {"&szlig;", ""},
                                {"&ugrave;", ""}, {"&Ugrave;", ""},
                                {"&ucirc;", ""}, {"&Ucirc;", ""},
                                {"&uuml;", ""}, {"&Uuml;", ""},
                                {"&nbsp;", " "}, {"&reg;", "\u00ae"},
                                {"&copy;", "\u00a9"}, {"&euro;", "\u20ac"}
                            };

        String tmp = "";

        // f is where the search starts. After a replacement it moves just past the replaced spot,
        // so "&amp;lt;" yields "&lt;" and is not decoded twice.
        int i = s.indexOf("&", f);

        if (i > -1) {
            int j = s.indexOf(";", i);
            f = i + 1;

            if (j > i) {
                tmp = s.substring(i, j + 1);

                int k = 0;

                // replace character entities by Strings
                while ((k < escape.length) && !escape[k][0].equals(tmp)) {
                    k++;
                }

                if (k < escape.length) {
                    s = s.substring(0, i) + escape[k][1] +
                        s.substring(j + 1);

                    return unescapeHTML(s, f);
                }
            }
            // not an entity we know: go on after this '&'
            return unescapeHTML(s, f);
        }

        return s;
    }

    public static String stripHTML(String string) {
        // The non-greedy match removes each tag on its own, so "<b>x</b>" becomes "x" and not "".
        return string.replaceAll("<.*?>", "");
    }
}
