/*
 * Shows a message in a dialog built from an XML layout, in one of two styles: error, which also
 * plays a sound, or plain alert. Each constructor calls alert once, which renders the layout,
 * fills the title, label and text, wires Enter on the close button, and only then makes the dialog
 * visible. Any failure while rendering or filling is logged and no dialog appears.
 */
package org.galsalor.caterpillar.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.galsalor.caterpillar.core.AlertUser;
import org.galsalor.tools.logging.Logs;
import org.swixml.SwingEngine;

/**
 * Shows an error or alert message in a dialog with one command:
 *    new AlertDialog("My Error");
 */
public class AlertDialog implements IAlertDialog {
    //////////////////////////////////////////////////////////////
    ///
    /// SwingXML variables.  DO NOT CHANGE THESE NAMES UNLESS
    /// YOU PLAN ON ALSO CHANGING THEM IN THE XML
    ///
    ///
    ///
    //////////////////////////////////////////////////////////////
    private SwingEngine swix;
    /**
     * The SwingEngine fills these in during render by matching their names to the layout, so they
     * are null until alert has rendered it.
     */
    public JLabel messageTitle;
    public JDialog alertDialog;
    public JTextArea textArea;
    public JButton closeButton;

    //////////////////////////////////////////////////////////////
    ///
    ///
    ///
    /// End of SwingXML Variables
    //////////////////////////////////////////////////////////////
    public final String DEFAULT_LAYOUT = "org/galsalor/caterpillar/gui/alertDialogLayout.xml";
    /**
     * Bound to the close control in the layout; it hides the dialog and then disposes it to
     * release its window resources.
     */
    public Action closeAlertDialog = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                alertDialog.setVisible(false);
                alertDialog.dispose();
            }
        };

    /**
     * Treats the message as an error, so the error title and sound are used.
     */
    public AlertDialog(String errorMessage) {
        alert(errorMessage, true);
    }

    public AlertDialog(String message, boolean isError) {
        alert(message, isError);
    }

    private void alert(String message, boolean isError) {
        swix = new SwingEngine(this);

        try {
            Component dialogComp = swix.render(DEFAULT_LAYOUT);

            if (isError) {
                alertDialog.setTitle("An Error occoured");
                messageTitle.setText("Error: ");
                AlertUser.getInstance().simpleAudioAlert();
            } else {
                alertDialog.setTitle("Alert");
                messageTitle.setText("Alert: ");
            }
            textArea.setText(message);

            // Enter on the focused close button hides the dialog, matching a click.
            closeButton.addKeyListener(new KeyListener() {
                    public void keyTyped(KeyEvent ke) {
                    }

                    public void keyPressed(KeyEvent ke) {
                        if (ke.getKeyChar() == '\n') {
                            alertDialog.setVisible(false);
                        }
                    }

                    public void keyReleased(KeyEvent ke) {
                    }
                });
            dialogComp.setVisible(true);
        } catch (Exception e) {
            Logs.error(e);
        }
    }
}
