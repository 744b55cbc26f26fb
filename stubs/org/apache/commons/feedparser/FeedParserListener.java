/*
 * Stand-in for the unreleased commons-feedparser library: written here from its callers in
 * this project, it is not the library's code. The parsing itself is handed to Rome.
 */
package org.apache.commons.feedparser;

/**
 * Receives the parts of a feed in document order: the version, the channel, its image, then
 * each item followed by its content and its end, and finally finished().
 */
public interface FeedParserListener {

    public void init() throws FeedParserException;

    public void setContext(Object context) throws FeedParserException;

    public void onFeedVersion(FeedVersion version) throws FeedParserException;

    public void onChannel(FeedParserState state, String title, String link, String description)
            throws FeedParserException;

    public void onChannelEnd() throws FeedParserException;

    public void onImage(FeedParserState state, String title, String link, String url)
            throws FeedParserException;

    public void onImageEnd() throws FeedParserException;

    public void onItem(FeedParserState state, String title, String link, String description,
            String permalink) throws FeedParserException;

    /**
     * The full content of the current item. mode is "escaped" for text or HTML and "xml" for
     * XHTML.
     */
    public void onContent(FeedParserState state, String type, String format, String encoding,
            String mode, String value) throws FeedParserException;

    public void onItemEnd() throws FeedParserException;

    public void finished() throws FeedParserException;
}
