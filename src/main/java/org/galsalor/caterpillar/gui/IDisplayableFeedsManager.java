package org.galsalor.caterpillar.gui;

import java.util.Collection;
import java.util.Date;

public interface IDisplayableFeedsManager {
    /**
     * returns a collection of Entry objects ordered by publish date.
     * @return a collection of Entry objects
     */
    public  Collection getDisplayableEntries();

    /**
     * returns a collection of Entry objects ordered by publish date.
     * @param earliestDateToGet the earliest date for which you'd like to search
     *                          if non-null then only Entry dates after this
     *                          date should be returned.
     * @param latestDateToGet the latest data for which you'd like to search
     *                        if non-null then only Entry dates before this
     *                        date should be returned.
     * @return a collection of Entry objects
     */
    public Collection getDisplayableEntries(Date earliestDateToGet,
                                            Date latestDateToGet);

    public int getUndeletedFeedsCount() ;
    public int getDeletedFeedsCount() ;
    public int getDisplayableEntriesCount() ;
}
