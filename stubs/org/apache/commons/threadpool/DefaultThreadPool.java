/*
 * Stand-in for the unreleased commons-threadpool library: written here from its callers in
 * this project, it is not the library's code.
 */
package org.apache.commons.threadpool;

import java.util.LinkedList;

/**
 * A fixed number of daemon threads running queued Runnables in the order they were queued.
 * A Throwable escaping a Runnable goes to the monitor and the thread goes on.
 */
public class DefaultThreadPool implements Runnable {

    private final LinkedList queue = new LinkedList();
    private final ThreadPoolMonitor monitor;

    public DefaultThreadPool(ThreadPoolMonitor monitor, int numberOfThreads, int threadPriority) {
        this.monitor = monitor;
        for (int i = 0; i < numberOfThreads; i++) {
            Thread thread = new Thread(this, "ThreadPool-" + i);
            thread.setDaemon(true);
            thread.setPriority(threadPriority);
            thread.start();
        }
    }

    /**
     * Queues the task; one of the pool's threads runs it later.
     */
    public void invokeLater(Runnable task) {
        synchronized (queue) {
            queue.addLast(task);
            queue.notify();
        }
    }

    /**
     * The loop of each pool thread.
     */
    public void run() {
        while (true) {
            Runnable task;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                task = (Runnable) queue.removeFirst();
            }
            try {
                task.run();
            } catch (Throwable t) {
                if (monitor != null) {
                    monitor.handleThrowable(getClass(), task, t);
                }
            }
        }
    }
}
