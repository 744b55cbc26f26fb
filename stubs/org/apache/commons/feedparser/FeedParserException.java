/*
 * Stand-in for the unreleased commons-feedparser library: written here from its callers in
 * this project, it is not the library's code. The parsing itself is handed to Rome.
 */
package org.apache.commons.feedparser;

/**
 * Raised when a feed can't be parsed, or by a listener to stop a parse.
 */
public class FeedParserException extends Exception {

    public FeedParserException(String message) {
        super(message);
    }

    public FeedParserException(Throwable cause) {
        super(cause);
    }
}
