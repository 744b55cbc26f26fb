package org.galsalor.caterpillar.core;

import java.util.Date;

import org.galsalor.caterpillar.gui.AlertDialog;
import org.galsalor.caterpillar.gui.ReloadThrottle;

/**
 * This class allows you to delete archived entries, but unlike the automated
 * version does NOT make sure to leave a certain number of entries per source.
 * It creates an AlertDialog on completion so don't use it in a worker thread.
 */
public class ManualArchiveMaintainer extends ArchiveMaintainer {
    Date olderThan;
    double maxScore;
    boolean hide;

    /**
     * minimum feed size is not used here.
     */
    public ManualArchiveMaintainer(Date olderThan, double maxScore, boolean hide) {
        this.olderThan = olderThan;
        this.maxScore = maxScore;
        this.hide = hide;
    }

    @Override
    public void run() {
        // Hiding and deleting take the same score and age limits. The trailing 0 is the per-source
        // minimum, so no entries are held back per feed.
        if (hide) {
            int numHidden = super.hideEntries(maxScore, olderThan, 0);
            new AlertDialog(numHidden + " entries pruned", false);
        } else {
            int numDeleted = super.deleteEntries(maxScore, olderThan, 0);
            new AlertDialog(numDeleted + " entries deleted", false);
        }
        // This runs after either branch, so views pick up the changed entries.
        ReloadThrottle.getInstance().requestReload();
    }

}
