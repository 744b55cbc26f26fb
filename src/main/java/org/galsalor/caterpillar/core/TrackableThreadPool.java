package org.galsalor.caterpillar.core;

import org.apache.commons.threadpool.CommonsLoggingThreadPoolMonitor;
import org.apache.commons.threadpool.DefaultThreadPool;

/**
 * A thread pool that knows how many of the Runnables handed to it haven't finished yet, so
 * that shutting down can wait for them.
 */
public class TrackableThreadPool extends DefaultThreadPool {

    protected int runnablesExecutingCount = 0;

    public TrackableThreadPool(int numberOfThreads, int threadPriority) {
        super(new CommonsLoggingThreadPoolMonitor(), numberOfThreads, threadPriority);
    }

    /**
     * The task counts from now until it has run, whether it ends normally or not.
     */
    public void invokeLater(final Runnable task) {
        synchronized (this) {
            runnablesExecutingCount++;
        }
        super.invokeLater(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (TrackableThreadPool.this) {
                        runnablesExecutingCount--;
                    }
                }
            }

            public String toString() {
                return task.toString();
            }
        });
    }

    /**
     * @return the number of Runnables queued or running.
     */
    public synchronized int getRunnablesExecutingCount() {
        return runnablesExecutingCount;
    }
}
