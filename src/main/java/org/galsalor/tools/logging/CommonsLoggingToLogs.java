package org.galsalor.tools.logging;

import org.apache.commons.logging.Log;

/**
 * provides a method of utilizing Caterpillar's Logs class through Commons Logging.  
 */
public class CommonsLoggingToLogs implements Log {

    /**
     * This name prefixes every non-Throwable message; Throwables are logged without it.
     */
    String classWereLoggingFor;

    /**
     * The constructor
     * @param classWereLoggingFor this is a string that represents the class that
     * we're logging for; it prefixes each non-Throwable message.
     */
    public CommonsLoggingToLogs(String classWereLoggingFor) {
        this.classWereLoggingFor = classWereLoggingFor;
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#isDebugEnabled()
     */
    public boolean isDebugEnabled() {
        // Severity levels used here are 0 for debug and trace, 1 for info, 2 for warn and 3 for
        // error.
        return Logs.isLoggable(0);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#isErrorEnabled()
     */
    public boolean isErrorEnabled() {
        return Logs.isLoggable(3);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#isFatalEnabled()
     */
    public boolean isFatalEnabled() {
        // fatal() writes at error level, so it is enabled when error is.
        return Logs.isLoggable(3);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#isInfoEnabled()
     */
    public boolean isInfoEnabled() {
        return Logs.isLoggable(1);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#isTraceEnabled()
     */
    public boolean isTraceEnabled() {
        return Logs.isLoggable(0);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#isWarnEnabled()
     */
    public boolean isWarnEnabled() {
        return Logs.isLoggable(2);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#trace(java.lang.Object)
     */
    public void trace(Object message) {
        if (!(message instanceof Throwable))
            Logs.debug(classWereLoggingFor + ": " + message);
        else
            Logs.debug(message);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#trace(java.lang.Object, java.lang.Throwable)
     */
    public void trace(Object message, Throwable t) {
        // The two-argument forms log the message, with its class prefix, then the throwable.
        trace(message);
        Logs.debug(t);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#debug(java.lang.Object)
     */
    public void debug(Object message) {
        if (!(message instanceof Throwable))
            Logs.debug(classWereLoggingFor + ": " + message);
        else
            Logs.debug(message);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#debug(java.lang.Object, java.lang.Throwable)
     */
    public void debug(Object message, Throwable t) {
        debug(message);
        Logs.debug(t);

    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#info(java.lang.Object)
     */
    public void info(Object message) {
        if (!(message instanceof Throwable))
            Logs.info(classWereLoggingFor + ": " + message);
        else
            Logs.info(message);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#info(java.lang.Object, java.lang.Throwable)
     */
    public void info(Object message, Throwable t) {
        info(message);
        Logs.info(t);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#warn(java.lang.Object)
     */
    public void warn(Object message) {
        if (!(message instanceof Throwable))
            Logs.warn(classWereLoggingFor + ": " + message);
        else
            Logs.warn(message);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#warn(java.lang.Object, java.lang.Throwable)
     */
    public void warn(Object message, Throwable t) {
        warn(message);
        Logs.warn(t);

    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#error(java.lang.Object)
     */
    public void error(Object message) {
        if (!(message instanceof Throwable))
            Logs.error(classWereLoggingFor + ": " + message);
        else
            Logs.error(message);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#error(java.lang.Object, java.lang.Throwable)
     */
    public void error(Object message, Throwable t) {
        error(message);
        Logs.error(t);

    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#fatal(java.lang.Object)
     */
    public void fatal(Object message) {
        // Fatal messages are logged at error level; Logs is given no separate fatal level.
        if (!(message instanceof Throwable))
            Logs.error(classWereLoggingFor + ": " + message);
        else
            Logs.error(message);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.logging.Log#fatal(java.lang.Object, java.lang.Throwable)
     */
    public void fatal(Object message, Throwable t) {
        fatal(message);
        Logs.error(t);
    }

}
