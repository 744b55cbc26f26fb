/*
 * Shuts the application down. The constructor sets the static shuttingDown flag, and run stops the
 * reload throttle and favicon manager, does archive maintenance, then shuts down storage and
 * indexer.
 */
package org.galsalor.caterpillar.core;

import org.galsalor.caterpillar.core.search.Indexer;
import org.galsalor.caterpillar.gui.ReloadThrottle;

public class ShutdownManager {

    public static boolean shuttingDown = false;

    public ShutdownManager() {
        shuttingDown = true;

    }

    public void run() {
        // kill the ReloadThrottle
        ReloadThrottle.getInstance().setShutdown(true);
        // shut down the favicon manager
        FaviconManager.getInstance().shutdown();

        ArchiveMaintainer am = new ArchiveMaintainer();
        // run() is called directly, so maintenance finishes on this thread before Storage is shut
        // down.
        am.run();


        //shut down the database 
        Storage.getInstance().shutdown();
        Indexer.getInstance().shutdown();

    }

}
