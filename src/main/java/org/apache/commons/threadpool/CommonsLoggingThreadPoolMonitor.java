package org.apache.commons.threadpool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonsLoggingThreadPoolMonitor implements ThreadPoolMonitor {

    private static Log log = LogFactory.getLog( CommonsLoggingThreadPoolMonitor.class );

    /**
     * @param clazz that owns the runnable.
     * @param runnable that threw the Throwable
     * @param throwable the throwable that was uncaught by the Runnable.
     *
     */
    public void handleThrowable( Class clazz, Runnable runnable, Throwable throwable ) {

        // Each uncaught throwable yields two entries: a warn line naming the throwable and the
        // runnable, then an error entry holding the throwable itself.
        log.warn( "Caught: " + throwable + " in runnable " + runnable );
        log.error( throwable );
        
    }

}
