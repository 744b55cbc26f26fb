/*
 * Stand-in for the Ekit HTML editor, which no package registry serves: a small editor written
 * here from what BloggingEkit calls, it is not the editor's code.
 */
package com.hexidec.ekit;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

/**
 * An HTML editing pane above its source, and a toolbar of text styles.
 */
public class EkitCore extends JPanel {

    protected JTextPane mainTextPane;
    protected JTextArea sourceTextArea;
    protected JSplitPane splitPane;
    protected JToolBar toolBarStyles;

    public EkitCore(String sRawDocument) {
        super(new BorderLayout());
        mainTextPane = new JTextPane();
        mainTextPane.setEditorKit(new HTMLEditorKit());
        if (sRawDocument != null) {
            mainTextPane.setText(sRawDocument);
        }
        sourceTextArea = new JTextArea();
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                new JScrollPane(mainTextPane), new JScrollPane(sourceTextArea));
        add(splitPane, BorderLayout.CENTER);
        // asks for no more than a window of the editor's size holds, whatever the document's length
        setPreferredSize(new Dimension(496, 275));
        toolBarStyles = new JToolBar(JToolBar.HORIZONTAL);
        toolBarStyles.setFloatable(false);
        toolBarStyles.add(new StyledEditorKit.BoldAction()).setText("B");
        toolBarStyles.add(new StyledEditorKit.ItalicAction()).setText("I");
        toolBarStyles.add(new StyledEditorKit.UnderlineAction()).setText("U");
    }

    public JToolBar getToolBarStyles(boolean isShowing) {
        return toolBarStyles;
    }

    public JTextArea getSourceTextArea() {
        return sourceTextArea;
    }

    public JTextPane getMainTextPane() {
        return mainTextPane;
    }

    public JSplitPane getSplitPane() {
        return splitPane;
    }

    /**
     * @return the edited document as HTML.
     */
    public String getDocumentText() {
        return mainTextPane.getText();
    }
}
