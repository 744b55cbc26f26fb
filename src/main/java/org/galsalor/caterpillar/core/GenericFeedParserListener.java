package org.galsalor.caterpillar.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.feedparser.DefaultFeedParserListener;
import org.apache.commons.feedparser.FeedParserException;
import org.apache.commons.feedparser.FeedParserState;
import org.apache.commons.feedparser.FeedVersion;
import org.apache.commons.feedparser.SummaryFeedParserListener;
import org.galsalor.tools.logging.Logs;

/**
 * This class is used by the FeedParser to populate the objects that back a feed
 * and it's entries.
 */
public class GenericFeedParserListener
        extends DefaultFeedParserListener
        implements SummaryFeedParserListener {

    // looking for something like name@http://host.example/path
    public static final Pattern LINK_CLEANER_PATTERN = Pattern.compile("^.*@\\w+://.*");

    protected Feed feed;
    protected Entry currentEntry;
    protected boolean filledWithNewness;

    public GenericFeedParserListener(Feed feed) {
        this.feed = feed;
        filledWithNewness = false;
    }

    public void onChannel(
            FeedParserState state,
            String title,
            String link,
            String description
    ) throws FeedParserException {
        // ignoring description
        feed.setTitle(title);
        // A null or malformed link leaves the home page unchanged, as a null title leaves the
        // title.
        feed.setHomePage(link);
    }

    public void onImage(
            FeedParserState state,
            String title,
            String link,
            String url
    ) throws FeedParserException {
    }

    public void onItem(
            FeedParserState state,
            String title,
            String link,
            String description,
            String permalink
    ) throws FeedParserException {
        // Each item replaces currentEntry, so onContent, onSummary and onItemEnd act on the latest
        // item only.
        currentEntry = feed.getNewEntry();

        if (title != null) {
            // CRLF or LF becomes one space, e.g. "A\r\nB" becomes "A B". A lone CR stays.
            currentEntry.setTitle(title.replaceAll("\\r\\n|\\n", " "));
        }
        try {
            // Strip out weird en@time stuff
            Matcher linkMatcher = LINK_CLEANER_PATTERN.matcher(link);
            if (linkMatcher.find()) {
                link = link.substring(link.indexOf("@") + 1);
            }
        } catch (NullPointerException npe) {
            // caused by lame rss feeds w/out links in them
            // might be problems pulling 'description' AND 'content'
            if (Logs.isDebugLoggable()) {
                Logs.debug(npe);
            }
        }
        currentEntry.setLink(link);

        // A description of only whitespace is not stored.
        if (description != null && !description.matches("^\\s*$")) {
            // we check that it isn't only whitespace
            currentEntry.setContent(unencodeBasicEntities(description));
        }

        try {
            // Strip out weird en@time stuff
            Matcher permalinkMatcher = LINK_CLEANER_PATTERN.matcher(permalink);
            if (permalinkMatcher.find()) {
                permalink = permalink.substring(permalink.indexOf("@") + 1);
            }
        } catch (NullPointerException npe) {
            // caused by lame rss feeds w/out links in them
            // might be problems pulling 'description' AND 'content'
            if (Logs.isDebugLoggable()) {
                Logs.debug(npe);
            }
        }
        currentEntry.setPermalink(permalink);
    }

    public void onItemEnd()
            throws FeedParserException {
        try {
            // some feeds have CDATA tags without encoding the markup held
            // within then.  This causes problems during HTML parsing.
            //
            if (currentEntry != null && currentEntry.getContent() != null) {
                // CDATA markers are removed wherever they appear in the text, not only at the
                // ends.
                currentEntry.setContent(
                        currentEntry.getContent()
                                .replaceAll("<!\\[CDATA\\[", "")
                                .replaceAll("]]>", ""));
            }
            if (currentEntry != null && currentEntry.getTitle() != null) {
                currentEntry.setTitle(
                        currentEntry.getTitle()
                                .replaceAll("<!\\[CDATA\\[", "")
                                .replaceAll("]]>", ""));
            }

            // A null currentEntry throws here and is caught below, so nothing is added. Empty
            // content becomes "...", so no entry is added with empty content.
            if (currentEntry.getContent() == null ||
                    currentEntry.getContent().length() == 0) {
                currentEntry.setContent("...");
            }
            feed.addEntry(currentEntry);
        } catch (RuntimeException re) {
            // empty feeds cause this
            if (Logs.isLoggable(0)) {
                Logs.debug(re);
            }
        }
    }

    public void onContent(
            FeedParserState state,
            String type,
            String format,
            String encoding,
            String mode,
            String value
    ) throws FeedParserException {
        if (value != null && !value.matches("^\\s*$")) {// don't set empty content
            // "escaped" content is unescaped and "xml" content is kept as is. Other modes are
            // logged and dropped. Non-empty content replaces any description set in onItem.
            if (mode.equalsIgnoreCase("escaped")) {
                currentEntry.setContent(unencodeBasicEntities(value));
            } else if (mode.equalsIgnoreCase("xml")) {
                currentEntry.setContent(value);
            } else {
                Logs.error("unsupported content mode: " + mode);
            }
        }
    }

    private String unencodeBasicEntities(String value) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return value.replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&quot;", "\"")
                .replaceAll("&apos;", "'")
                .replaceAll("&amp;", "&");
    }

    public void onFeedVersion(FeedVersion version)
            throws FeedParserException {
        if (Logs.isDebugLoggable()) {
            Logs.debug(version.toString());
        }
    }

    public void finished()
            throws FeedParserException {
        // Stores the feed once parsing ends, keeping the title and home page set in onChannel.
        Storage.getInstance().store(feed);
    }

    public void onSummary(FeedParserState state,
                          String type,
                          String format,
                          String encoding,
                          String mode,
                          String value
    ) throws FeedParserException {
        // indicates that the feed had a 'summary' tag which this librray interprets
        // as being equivalent to the 'description' tag.  So, to make sure
        // we don't overwrite good content we're setting it only if the content is empty.
        if (currentEntry.getContent() == null ||
                currentEntry.getContent().length() == 0) {
            // The value is not checked for whitespace here, unlike in onContent.
            if (mode.equalsIgnoreCase("escaped")) {
                currentEntry.setContent(unencodeBasicEntities(value));
            } else if (mode.equalsIgnoreCase("xml")) {
                currentEntry.setContent(value);
            } else {
                Logs.error("unsupported content mode: " + mode);
            }
        }
    }

} // END CLASS DEFINITON
