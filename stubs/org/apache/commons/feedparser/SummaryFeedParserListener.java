/*
 * Stand-in for the unreleased commons-feedparser library: written here from its callers in
 * this project, it is not the library's code. The parsing itself is handed to Rome.
 */
package org.apache.commons.feedparser;

/**
 * A listener that is also told about the summary of an Atom entry.
 */
public interface SummaryFeedParserListener extends FeedParserListener {

    public void onSummary(FeedParserState state, String type, String format, String encoding,
            String mode, String value) throws FeedParserException;
}
