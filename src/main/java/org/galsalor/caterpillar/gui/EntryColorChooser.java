/*
 * Picks the background color that the entries list paints behind one entry, from the entry's
 * deleted, protected, read and score state and whether its cell is selected. The list renderer
 * calls getColorForEntry once for each cell it draws.
 */
package org.galsalor.caterpillar.gui;

import java.awt.Color;

import org.galsalor.caterpillar.core.Entry;
import org.galsalor.caterpillar.core.bayesian.EntryClassifier;

/**
 * This class is basically a central repository for information about how to
 * color different entries in the links list.
 */
public class EntryColorChooser {
  public static final Color UNSELECTED_UNPROTECTED_READ =
    Color.WHITE;
        
  public static final Color UNSELECTED_UNPROTECTED_UNREAD =
    new Color(223, 236, 252);
  public static final Color SELECTED_UNPROTECTED =
    new Color(182, 195, 227);

  public static final Color SELECTED_PROTECTED =
    new Color(143, 129, 199);

  public static final Color UNSELECTED_PROTECTED =
    new Color(180, 162, 250);
  public static final Color DELETED = new Color(223, 150, 72);
        
  public static final Color UNSELECTED_INTERESTING_UNREAD =
    new Color(175, 213, 207);
  public static final Color SELECTED_INTERESTING =
    new Color(130, 191, 181);
  public static final Color UNSELECTED_INTERESTING_READ =
    new Color(203, 227, 223);
        
  /**
   * The checks run in a fixed order. Deleted beats everything. A selected cell then only tells
   * protected from unprotected. An unselected cell checks protected first, then the score, then
   * read. So a deleted entry that is protected and selected still gets DELETED.
   */
  public static Color getColorForEntry(
    Entry currentEntry,
    boolean isSelected) {
    if (currentEntry.isDeleted()) {
      return DELETED;
    } else {
      if (!isSelected) {
        if (!currentEntry.isProtected()){
          // The score must be strictly above the classifier's cutoff to count as interesting. With
          // a cutoff of 0.8, a score of 0.8 stays normal and 0.81 is interesting. Because the test
          // is negated, a NaN score also falls to normal.
          if (!(currentEntry.getBayesianScore() > 
            EntryClassifier.getInstance().getMatchCutoff())) {
            // normal priority
            if (currentEntry.isRead()) {
              return UNSELECTED_UNPROTECTED_READ;
            } else {
              return UNSELECTED_UNPROTECTED_UNREAD;
            }
          } else {
            // interesting priority
            if (currentEntry.isRead()) {
              return UNSELECTED_INTERESTING_READ;
            } else {
              return UNSELECTED_INTERESTING_UNREAD;
            }
          }     
                    
        } else {
          // protected
          return UNSELECTED_PROTECTED;
        }
      } else {
        // it's selected
        if (!currentEntry.isProtected()) {
          return SELECTED_UNPROTECTED;
        } else {
          return SELECTED_PROTECTED;
        }
      }
    }
  }
}
