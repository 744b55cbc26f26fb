/*
 * Paints each entry row of a list as an HTML-capable editor pane whose background shows selection,
 * protection and read state, with deleted entries overriding all of that. The same component is
 * returned for every row, so each call sets the background and text anew. Any exception is logged
 * and null is returned for that cell.
 */
package org.galsalor.caterpillar.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.galsalor.caterpillar.core.Entry;
import org.galsalor.tools.logging.Logs;

/**
 * responsible for rendering the individual entries
 * in the entry list.  I.e. look at your feeds and you're seeing it.
 *
 */
public class EntriesListHTMLCellRenderer extends JEditorPane
    implements ListCellRenderer {
    public static final Color UNSELECTED_UNPROTECTED_READ = Color.WHITE;
    public static final Color UNSELECTED_UNPROTECTED_UNREAD = new Color(229,
                                                                        242,
                                                                        223);
    public static final Color UNSELECTED_PROTECTED = new Color(255, 171, 30);
    public static final Color SELECTED_UNPROTECTED = new Color(255, 219, 167);
    public static final Color SELECTED_PROTECTED = new Color(255, 136, 44);
    public static final Color DELETED = new Color(29, 38, 24);

    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {
        try {
            Entry currentEntry = (Entry) value;

            // Selection outranks read state: a selected unprotected entry gets
            // SELECTED_UNPROTECTED whether read or not, while an unselected, unprotected, unread
            // one gets (229, 242, 223).
            if (!isSelected) {
                if (!currentEntry.isProtected()) {
                    if (currentEntry.isRead()) {
                        setBackground(UNSELECTED_UNPROTECTED_READ);
                    } else {
                        setBackground(UNSELECTED_UNPROTECTED_UNREAD);
                    }
                } else {
                    setBackground(UNSELECTED_PROTECTED);
                }
            } else {
                if (currentEntry.isProtected() != true) {
                    setBackground(SELECTED_UNPROTECTED);
                } else {
                    setBackground(SELECTED_PROTECTED);
                }
            }

            setText(currentEntry.getTitle());

            // Deleted is checked last, so DELETED replaces whatever selection or protection color
            // was chosen above.
            if (currentEntry.isDeleted() == true) {
                setText("[Deleted]" + currentEntry.getTitle());
                setBackground(DELETED);
            } else {
                setContentType("text/html");
                setText(currentEntry.getTitle()); // a new content type drops the text
            }

            return this;
        } catch (Exception e) {
            Logs.error(e);
        }

        return null;
    }
}
