/*
 * Stand-in for the Ekit HTML editor, which no package registry serves: a small editor written
 * here from what BloggingEkit calls, it is not the editor's code.
 */
package com.hexidec.ekit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.URL;

import javax.swing.JFrame;

/**
 * A frame holding an EkitCore. Its content pane is a GridBagLayout: the style toolbar in
 * row 3 and the editor in row 4, leaving the rows around them to subclasses.
 */
public class Ekit extends JFrame {

    protected EkitCore ekitCore;
    protected GridBagConstraints gbc;

    /**
     * Builds and shows the editor holding sRawDocument. The other arguments are the options
     * of the full editor, which this one doesn't have.
     */
    public Ekit(String sDocument, String sStyleSheet, String sRawDocument, URL urlStyleSheet,
            boolean includeToolBar, boolean showViewSource, boolean showMenuIcons,
            boolean editModeExclusive, String sLanguage, String sCountry, boolean base64,
            boolean debugMode, boolean useSpellChecker, boolean multiBar) {
        ekitCore = new EkitCore(sRawDocument);
        getContentPane().setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        if (includeToolBar) {
            gbc.gridy = 3;
            getContentPane().add(ekitCore.getToolBarStyles(includeToolBar), gbc);
        }
        gbc.gridy = 4;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        getContentPane().add(ekitCore, gbc);
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setVisible(true);
    }

    public EkitCore getEkitCore() {
        return ekitCore;
    }

    public GridBagConstraints getGbc() {
        return gbc;
    }
}
