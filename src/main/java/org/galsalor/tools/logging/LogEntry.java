package org.galsalor.tools.logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  represents a single log entry.  Each line in the log file should be a
 *  LogEntry
 */
public class LogEntry {
    public String reporter;
    public String message;
    public String callingMethod;
    public String sessionID;
    /**
     * This matches the six cells toTableRow emits: severity, reporter, method, message, time and
     * session.
     */
    public static final int COLUMN_ROWS = 6;
    public int severity;
    public long time;

    /**
     *  Default constructor
     */
    protected LogEntry() {

    }


    /**
     *  standard constructor
     *
     * @param  reporter   the name of the reporter
     * @param  severity   the log severity of this entry
     * @param  message    the entire log message as String.  Will be printed in HTML PRE
     * @param  sessionID  the session identifier; null is stored as ""
     */
    public LogEntry(String reporter, int severity, String message, String sessionID) {
        if (reporter != null) {
            // For "com.x.Foo.bar(Foo.java:12)", the reporter becomes "com.x.Foo" and the calling
            // method becomes "bar(Foo.java:12)". If the string has no ".name(...)" part, both
            // fields keep the whole string.
            setReporter(reporter.replaceAll("(.*?)(\\.\\w+\\(\\S+\\)).*", "$1"));
            setCallingMethod(reporter.replaceAll(".*?\\.(\\w+\\(\\S+\\)).*", "$1"));
        } else {
            // A null reporter leaves both the reporter and the calling method null; toString then
            // prints them as "null".
            setReporter(reporter);
            setCallingMethod(reporter);
        }
        setSeverity(severity);
        setMessage(message);
        if (sessionID != null) {
            setSessionID(sessionID);
        } else {
            // The session ID is never null after construction, which toTableRow relies on when it
            // calls equals.
            setSessionID("");
        }
        // The entry is stamped at construction, not when it is written out.
        time = System.currentTimeMillis();

    }


    /**
     *  Gets the string representation of this logEntry, one line per line of
     *  the message; continuation lines are marked with "...".
     *
     * @return    The string representation.
     */
    public String toString() {
        // A fresh formatter is made per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS");
        StringBuffer buffer = new StringBuffer();
        BufferedReader br = new BufferedReader(new StringReader(message));
        String currentMessageLine;
        boolean firstLine = true;
        try {
            // Every message line gets the full date, severity and reporter prefix. Lines after the
            // first add "..." after the method name, so "a\nb" gives two lines, the second marked
            // as a continuation.
            while ((currentMessageLine = br.readLine()) != null) {
                buffer.append(dateFormatter.format(new Date(time)));
                buffer.append(WHITESPACE);
                buffer.append(Logs.getSeverityString(severity));
                buffer.append(WHITESPACE);
                buffer.append(reporter);
                buffer.append(".");
                buffer.append(callingMethod);
                if (!firstLine) {
                    buffer.append("...");
                } else {
                    firstLine = false;
                }
                buffer.append(WHITESPACE);
                buffer.append(currentMessageLine);
                buffer.append(WHITESPACE);
                buffer.append(sessionID);
                buffer.append("\n");

            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // An empty message produces no lines, so the result is "".
        if (buffer.length() == 0) {
            return "";
        }
        // Only the newline after the last line is removed.
        return buffer.toString().substring(0,buffer.length()-1);
    }


    /**
     *  Gets this log entry as a single HTML table row.. should be placed within
     *  a table tag
     *
     * @return    the HTML table  row representation of this log entry.
     */
    public String toTableRow() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS");
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n<tr valign='top' bgcolor=\"");
        buffer.append("#ffffff");
        buffer.append("\">");
        buffer.append("<td>" + Logs.getSeverityString(severity) + "");
        buffer.append("</td><td>");
        buffer.append(reporter);
        buffer.append("</td><td>");
        buffer.append(callingMethod);
        buffer.append("</td><td><pre>");
        buffer.append(message);
        buffer.append("</pre></td><td>");
        buffer.append(dateFormatter.format(new Date(time)));
        buffer.append("</td><td>");
        // An empty cell gets &nbsp; so the table still draws it.
        if (sessionID.equals("")) {
            buffer.append("&nbsp;");
        } else {
            buffer.append(sessionID);
        }
        buffer.append("</td></tr>");
        return buffer.toString();
    }


    /**
     * 
     * @return the message
     */
    public String getMessage() {
        return message;
    }


    /**
     * 
     * @return the reporter
     */
    public String getReporter() {
        return reporter;
    }


    /**
     *  This is used to provide a common session identifier across different requests.
     *
     * @return    the session ID.  If there is none it returns ""
     */
    public String getSessionID() {
        return sessionID;
    }


    /**
     *
     * @return    the severity as an integer
     */
    public int getSeverity() {
        return severity;
    }


    /**
     *
     *
     * @return    the time the log message took place
     */
    public long getTime() {
        return time;
    }


    /**
     * 
     * @param message the message
     */
    public void setMessage(String message) {
        this.message = message;
    }


    /**
     * 
     * @param reporter the reporter
     */
    public void setReporter(String reporter) {
        this.reporter = reporter;
    }


    /**
     * 
     * @param sessionID the sessionID
     */
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }


    /**
     * 
     * @param severity the severity
     */
    public void setSeverity(int severity) {
        this.severity = severity;
    }


    /**
     * 
     * @param time the time
     */
    public void setTime(long time) {
        this.time = time;
    }


    /**
     * 
     * @return the callingMethod
     */
    public String getCallingMethod() {
        return callingMethod;
    }


    /**
     * 
     * @param callingMethod the callingMethod
     */
    public void setCallingMethod(String callingMethod) {
        this.callingMethod = callingMethod;
    }

    /**
     * Four spaces separate the fields in toString.
     */
    private static final String WHITESPACE = "    ";

    public static String getWHITESPACE() {
        return WHITESPACE;
    }
}
