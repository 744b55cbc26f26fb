package org.galsalor.tools.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static logging front end. Each call becomes a LogEntry whose reporter is the calling frame.
 * Severities are 0 debug, 1 info, 2 warn and 3 error. The system properties set by main decide
 * what is written and where:
 * <ul>
 * <li>entryLogThreshold - the lowest severity written (3 when unset)</li>
 * <li>entriesToSystemOut - "false" keeps entries off System.out</li>
 * <li>logFileRequired - "true" appends entries to caterpillar.log in the working directory</li>
 * </ul>
 */
public class Logs {

    public static final String LOG_FILE_NAME = "caterpillar.log";

    private static final String[] SEVERITY_STRINGS = {"DEBUG", "INFO", "WARN", "ERROR"};

    private Logs() {
    }

    /**
     * @return true if an entry of the given severity would be written.
     */
    public static boolean isLoggable(int severity) {
        int threshold = 3;
        try {
            threshold = Integer.parseInt(System.getProperty("entryLogThreshold", "3"));
        } catch (NumberFormatException nfe) {
            // an unreadable threshold keeps the default
        }
        return severity >= threshold;
    }

    public static boolean isDebugLoggable() {
        return isLoggable(0);
    }

    public static boolean isInfoLoggable() {
        return isLoggable(1);
    }

    public static void debug(Object message) {
        log(0, message);
    }

    public static void info(Object message) {
        log(1, message);
    }

    public static void warn(Object message) {
        log(2, message);
    }

    public static void error(Object message) {
        log(3, message);
    }

    /**
     * @return the name of the severity, or the number itself when it is unknown.
     */
    public static String getSeverityString(int severity) {
        if (severity >= 0 && severity < SEVERITY_STRINGS.length) {
            return SEVERITY_STRINGS[severity];
        }
        return String.valueOf(severity);
    }

    /**
     * Throwables are written with their stack trace.
     */
    protected static void log(int severity, Object message) {
        if (!isLoggable(severity)) {
            return;
        }
        String text;
        if (message instanceof Throwable) {
            StringWriter sw = new StringWriter();
            ((Throwable) message).printStackTrace(new PrintWriter(sw));
            text = sw.toString();
        } else {
            text = String.valueOf(message);
        }
        LogEntry entry = new LogEntry(getCallingFrame(), severity, text, null);
        write(entry.toString());
    }

    /**
     * @return the first frame of the stack outside this class, in the form
     *         class.method(File.java:line).
     */
    protected static String getCallingFrame() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            if (!stack[i].getClassName().equals(Logs.class.getName())) {
                return stack[i].toString();
            }
        }
        return null;
    }

    protected static synchronized void write(String line) {
        if (!"false".equals(System.getProperty("entriesToSystemOut"))) {
            System.out.println(line);
        }
        if ("true".equals(System.getProperty("logFileRequired"))) {
            try {
                FileWriter fw = new FileWriter(new File(System.getProperty("user.dir"), LOG_FILE_NAME), true);
                fw.write(line + "\n");
                fw.close();
            } catch (IOException e) {
                System.err.println(line);
            }
        }
    }
}
