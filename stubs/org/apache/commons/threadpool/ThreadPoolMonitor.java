/*
 * Stand-in for the unreleased commons-threadpool library: written here from its callers in
 * this project, it is not the library's code.
 */
package org.apache.commons.threadpool;

/**
 * Told about every Throwable that a Runnable run by a pool lets escape.
 */
public interface ThreadPoolMonitor {

    public void handleThrowable(Class clazz, Runnable runnable, Throwable throwable);
}
