/*
 * Runs one background thread that merges reload requests so loadAllFeeds runs at most about once
 * per interval. Callers only call requestReload, which parks a single pending Request. The loop
 * wakes every interval and does the reload once enough time has passed since the last reload or
 * since the request was made.
 */
package org.galsalor.caterpillar.gui;

import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.tools.logging.Logs;

public class ReloadThrottle extends Thread {

    private static ReloadThrottle instance;

    private static final long MINIMUM_RELOAD_INTERVAL = 200;

    volatile boolean shutdown = false;

    /**
     * This starts at construction, so the throttle also covers the very first request.
     */
    long lastReload = System.currentTimeMillis();

    volatile Request pendingRequest;

    /**
     * The constructor starts the thread, so the first call here also starts the polling.
     */
    public static synchronized ReloadThrottle getInstance() {
        if (instance == null) {
            instance = new ReloadThrottle();
        }
        return instance;
    }

    /**
     * The loop reads this flag only between sleeps, so stopping can take up to one interval.
     */
    public void setShutdown(boolean shutdown) {
        this.shutdown = shutdown;
    }

    private ReloadThrottle() {
        setName("ReloadThrottle");
        start();
    }

    public void run() {
        while (!shutdown) {
            try {
                if (pendingRequest != null) {
                    if (Logs.isDebugLoggable()) {
                        Logs.debug("found a waiting reload requested");
                    }
                    long now = System.currentTimeMillis();
                    long cri = calculatedReloadInterval();
                    // Both tests use the same interval. With 1000 displayable entries, a request
                    // is served once 1200 ms have passed since the last reload or since the
                    // request was made.
                    if (((now - lastReload) >= cri) ||
                            // either enough time has passed since the last reload
                            ((now - pendingRequest.requestTime) >= cri)) {
                        // or when a request has been pending for too long
                        if (Logs.isDebugLoggable()) {
                            Logs.debug("executing reload requested");
                        }
                        // cleared first, so a request made during the load is kept for next time
                        pendingRequest = null;
                        Caterpillar.getInstance().loadAllFeeds();
                        lastReload = System.currentTimeMillis();
                    }
                }
                sleep(calculatedReloadInterval());
            } catch (InterruptedException ie) {
                Logs.warn(ie);
            }
        }
    }

    /**
     * Repeated requests merge into one and keep the earliest request time.
     */
    public synchronized void requestReload() {
        if (Logs.isDebugLoggable()) {
            Logs.debug("reload requested");
        }
        if (pendingRequest == null) {
            pendingRequest = new Request();
        }
        // else we already have a pending request.
    }

    /**
     * The interval grows by 1 ms per displayable entry on top of the 200 ms base; 50 entries give
     * 250 ms. A negative count gives a fixed 7000 ms instead.
     */
    protected long calculatedReloadInterval() {
        int numEntries =
                Caterpillar.getInstance().getDisplayableFeedsManager().getDisplayableEntriesCount();
            if (numEntries > -1) {
                return numEntries + MINIMUM_RELOAD_INTERVAL;
            } else {
                return 7000;
            }
    }

    private class Request {
        long requestTime = System.currentTimeMillis();
    }
}
