package org.galsalor.caterpillar.core;

import org.galsalor.caterpillar.core.bayesian.EntryClassifier;
import org.galsalor.tools.logging.Logs;

/**
 * Thread that sleeps & checks if an entry is still selected before marking
 * it as read, then waits a little longer before making bayesian calls.
 */
public class ReadingEntryThread extends Thread {
  protected Entry initialEntry;

  /**
   * The thread starts itself, so callers must not call start() again.
   */
  public ReadingEntryThread(Entry entry) {
    initialEntry = entry;
    start();
  }

  @Override
  public void run() {
    try {
      sleep(700);
      // The selection is compared by identity. The entry is marked read after 0.7 s, and taught
      // after 2 s in all, only if it is still selected.
      if (Caterpillar.getInstance().currentTitlesList.getSelectedValue() == initialEntry) {
        initialEntry.readByUser();
        Caterpillar.getInstance().currentTitlesList.repaint();
        sleep(1300);
        if (Caterpillar.getInstance().currentTitlesList.getSelectedValue() == initialEntry) {
          EntryClassifier.getInstance().teachTitleMatch(initialEntry);
        }
      }
    } catch (InterruptedException ie) {
      Logs.error(ie);
    }
  }

}
