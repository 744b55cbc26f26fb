/*
 * Stand-in for the unreleased commons-feedparser library: written here from its callers in
 * this project, it is not the library's code. The parsing itself is handed to Rome.
 */
package org.apache.commons.feedparser;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import com.rometools.rome.feed.WireFeed;
import com.rometools.rome.feed.atom.Content;
import com.rometools.rome.feed.atom.Entry;
import com.rometools.rome.feed.atom.Feed;
import com.rometools.rome.feed.atom.Link;
import com.rometools.rome.feed.rss.Channel;
import com.rometools.rome.feed.rss.Image;
import com.rometools.rome.feed.rss.Item;
import com.rometools.rome.io.WireFeedInput;
import com.rometools.rome.io.XmlReader;

/**
 * Parses RSS 0.9x, 1.0 and 2.0 and Atom feeds, reporting what it finds to a listener.
 */
public class FeedParser {

    /**
     * @throws FeedParserException when the stream doesn't hold a feed that can be parsed.
     */
    public void parse(FeedParserListener listener, InputStream is) throws FeedParserException {
        WireFeed wireFeed;
        try {
            WireFeedInput input = new WireFeedInput();
            wireFeed = input.build(new XmlReader(is));
        } catch (Exception e) {
            throw new FeedParserException(e);
        }
        FeedParserState state = new FeedParserState();
        listener.init();
        listener.onFeedVersion(new FeedVersion(wireFeed.getFeedType()));
        if (wireFeed instanceof Channel) {
            parseRss(listener, state, (Channel) wireFeed);
        } else {
            parseAtom(listener, state, (Feed) wireFeed);
        }
        listener.finished();
    }

    protected void parseRss(FeedParserListener listener, FeedParserState state, Channel channel)
            throws FeedParserException {
        listener.onChannel(state, channel.getTitle(), channel.getLink(), channel.getDescription());
        Image image = channel.getImage();
        if (image != null) {
            listener.onImage(state, image.getTitle(), image.getLink(), image.getUrl());
            listener.onImageEnd();
        }
        for (Iterator it = channel.getItems().iterator(); it.hasNext();) {
            Item item = (Item) it.next();
            String description = item.getDescription() == null ? null : item.getDescription().getValue();
            // the guid is the permalink unless it says it isn't one
            String permalink = null;
            if (item.getGuid() != null && item.getGuid().isPermaLink()) {
                permalink = item.getGuid().getValue();
            }
            listener.onItem(state, item.getTitle(), item.getLink(), description, permalink);
            if (item.getContent() != null) {
                // content:encoded holds escaped HTML
                listener.onContent(state, "text/html", null, null, "escaped", item.getContent().getValue());
            }
            listener.onItemEnd();
        }
        listener.onChannelEnd();
    }

    protected void parseAtom(FeedParserListener listener, FeedParserState state, Feed feed)
            throws FeedParserException {
        String subtitle = feed.getSubtitle() == null ? null : feed.getSubtitle().getValue();
        listener.onChannel(state, feed.getTitle(), getAlternateLink(feed.getAlternateLinks()), subtitle);
        for (Iterator it = feed.getEntries().iterator(); it.hasNext();) {
            Entry entry = (Entry) it.next();
            // an Atom entry's alternate link is its permanent address
            String link = getAlternateLink(entry.getAlternateLinks());
            listener.onItem(state, entry.getTitle(), link, null, link);
            for (Iterator ci = entry.getContents().iterator(); ci.hasNext();) {
                Content content = (Content) ci.next();
                listener.onContent(state, getType(content), null, null, getMode(content), content.getValue());
            }
            if (entry.getSummary() != null && listener instanceof SummaryFeedParserListener) {
                Content summary = entry.getSummary();
                ((SummaryFeedParserListener) listener).onSummary(state, getType(summary), null, null,
                        getMode(summary), summary.getValue());
            }
            listener.onItemEnd();
        }
        listener.onChannelEnd();
    }

    protected String getAlternateLink(List links) {
        if (links == null || links.isEmpty()) {
            return null;
        }
        return ((Link) links.get(0)).getHref();
    }

    protected String getType(Content content) {
        if (Content.XHTML.equals(content.getType())) {
            return "application/xhtml+xml";
        }
        return Content.HTML.equals(content.getType()) ? "text/html" : "text/plain";
    }

    /**
     * XHTML content arrives as markup; everything else as text.
     */
    protected String getMode(Content content) {
        return Content.XHTML.equals(content.getType()) ? "xml" : "escaped";
    }
}
