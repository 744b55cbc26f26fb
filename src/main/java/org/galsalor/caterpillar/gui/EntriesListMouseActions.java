/*
 * Handles mouse input on the entries list: a double click toggles protection of the entry selected
 * in the main window's titles list, and a platform popup trigger opens a context menu loaded from
 * an XML layout. The menu's actions forward to the matching actions on the Caterpillar instance
 * and then hide the menu.
 */
package org.galsalor.caterpillar.gui;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.Entry;
import org.galsalor.tools.logging.Logs;
import org.swixml.SwingEngine;

/**
 * EntriesListMouseActions
 *
 */
public class EntriesListMouseActions implements MouseListener {
    public final static String POPUP_LAYOUT =
        "org/galsalor/caterpillar/gui/entriesPopup.xml";
    public JPopupMenu entriesPopupMenu;

    public EntriesListMouseActions() {
        try {
            // Rendering assigns entriesPopupMenu through SwiXML name binding; if it fails the
            // error is logged and the field stays null.
            new SwingEngine(this).render(POPUP_LAYOUT);
        } catch (Exception e) {
            Logs.error(e);
        }
    }

    public void mouseClicked(MouseEvent me) {
//		 toggle protected
        if (me.getClickCount() > 1) {
            if (Logs.isLoggable(0)) {
                Logs.debug("entry double clicked. toggling it's protection");
            }

            // Acts on the list's current selection rather than the clicked point; with nothing
            // selected the value is null and nothing toggles.
            Entry currentEntry = (Entry) Caterpillar.getInstance().currentTitlesList.getSelectedValue();
            if (currentEntry != null) currentEntry.toggleProtection();
        }
    } // end mouseClicked()

    /**
     * Checked on both press and release because platforms differ in which of the two reports the
     * popup trigger.
     */
    public void mousePressed(MouseEvent me) {
        if (me.isPopupTrigger()) entriesPopupMenu.show(me.getComponent(), me.getX(), me.getY());
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) entriesPopupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    ////////////////////////
    /// Popup forwarding actions
    ///
    ///
    /////////////////////////
    public Action emailAction = new AbstractAction() {
            // Each forwarding action passes the original event on unchanged, then hides the menu.
            public void actionPerformed(ActionEvent e) {
                Caterpillar.getInstance().emailAction.actionPerformed(e);
                entriesPopupMenu.setVisible(false);
            }
        };
    public Action upvoteAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                Caterpillar.getInstance().upvoteAction.actionPerformed(e);
                entriesPopupMenu.setVisible(false);
            }
        };

    public Action downvoteAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                Caterpillar.getInstance().downvoteAction.actionPerformed(e);
                entriesPopupMenu.setVisible(false);
            }
        };
}
