/*
 * Draws a tooltip's text as stacked lines: getLines splits the tip at "\n", paint draws each line
 * one font height below the last, and getPreferredSize sizes the tip to the widest line and the
 * line count, so the margins used in both methods must change together.
 */
package org.galsalor.caterpillar.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * A ToolTipUI that shows each line of a tooltip holding "\n" on a line of its own.
 * main installs it by class name.
 */
public class MultiLineToolTipUI extends BasicToolTipUI {

    /**
     * One instance serves every tooltip; it keeps no per-tooltip state, as each method reads what
     * it needs from the component passed in.
     */
    private static final MultiLineToolTipUI sharedInstance = new MultiLineToolTipUI();

    public static ComponentUI createUI(JComponent c) {
        return sharedInstance;
    }

    protected String[] getLines(JComponent c) {
        String text = ((JToolTip) c).getTipText();
        // A null tip gives no lines, so the preferred size comes out as 6 by 4.
        if (text == null) {
            return new String[0];
        }
        return text.split("\n");
    }

    public void paint(Graphics g, JComponent c) {
        FontMetrics metrics = c.getFontMetrics(c.getFont());
        g.setColor(c.getForeground());
        String[] lines = getLines(c);
        for (int i = 0; i < lines.length; i++) {
            // With ascent 12 and height 15, the second line's baseline falls at 2 + 12 + 15 = 29.
            g.drawString(lines[i], 3, 2 + metrics.getAscent() + i * metrics.getHeight());
        }
    }

    public Dimension getPreferredSize(JComponent c) {
        FontMetrics metrics = c.getFontMetrics(c.getFont());
        String[] lines = getLines(c);
        int width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, metrics.stringWidth(lines[i]));
        }
        // The 6 and 4 give 3 pixels on each side and 2 above and below, matching paint's offsets;
        // two lines of height 15 need 34.
        return new Dimension(width + 6, lines.length * metrics.getHeight() + 4);
    }
}
