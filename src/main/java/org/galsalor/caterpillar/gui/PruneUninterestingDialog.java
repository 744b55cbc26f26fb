/*
 * Asks for a maximum score as a percentage and hands a ManualArchiveMaintainer, built with that
 * score as a fraction, to the application's thread pool. The SwingEngine fills the public fields
 * and actions from the layout by name. The prune action validates the input first and leaves the
 * dialog open on bad input, so the user can correct it.
 */
package org.galsalor.caterpillar.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.ManualArchiveMaintainer;
import org.galsalor.tools.logging.Logs;
import org.swixml.SwingEngine;

public class PruneUninterestingDialog {

	private SwingEngine swix;
	public JDialog alertDialog;
	public JTextField maxScoreField;
	public JButton closeButton;

	public final String DEFAULT_LAYOUT="org/galsalor/"
			 +"caterpillar/gui/pruneUninterestingDialogLayout.xml";


	public Action closeAlertDialog = new AbstractAction(){
		public void actionPerformed(ActionEvent e){
			alertDialog.setVisible(false);
			alertDialog.dispose();
		}
	};
	public Action pruneAction = new AbstractAction(){
		public void actionPerformed(ActionEvent e){
			prune();
		}
	};

	public PruneUninterestingDialog() {
		warn();
	}

	private void warn() {
		swix = new SwingEngine(this);
		try {
			// The key listener is added before setVisible, so Enter on the close button works from
			// the first moment the dialog shows. That path only hides the dialog, while
			// closeAlertDialog also disposes it.
			Component dialogComp=swix.render(DEFAULT_LAYOUT);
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
			new AlertDialog(e.toString());
		}
	}

	/**
	 * queues a manual archive maintenance run using the maximum score
	 * entered as a percentage.
	 */
	private void prune() {
    // Input is read as a percentage. For example, "25" becomes 0.25 and is used. "150" becomes 1.5
    // and is rejected. "abc" throws NumberFormatException and gets the second alert. Both bounds
    // are inclusive, so 0 and 100 pass.
    double maxScore = 0.0d;
    try {
      maxScore = Double.parseDouble(maxScoreField.getText());
      // convert from a % to a score value
      maxScore = maxScore / 100.0d;
      // check for range
      if ((maxScore < 0) || (maxScore > 1)) {
        new AlertDialog("percentage must be between 0 and 100");
        return;
      }
    } catch (Exception e) {
      new AlertDialog("you must enter a score between 0 and 100");
      return;
    }

    // invokeLater returns before any pruning runs, so the dialog closes right away whatever the
    // outcome of the maintenance run.
    Caterpillar.getInstance().getThreadPool().invokeLater(
      new ManualArchiveMaintainer(new Date(), maxScore, true));

		alertDialog.setVisible(false);
		alertDialog.dispose();
	}
}
