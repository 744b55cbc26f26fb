/*
 * Receives feed-parser callbacks for the channel, image and item sections, each with an end call,
 * and a final finished call. Every callback here has an empty body, so parsing through this
 * listener writes nothing. The stream given at construction is kept in a field that none of these
 * methods read.
 */
package org.apache.commons.feedparser.output;

import java.io.OutputStream;

import org.apache.commons.feedparser.DefaultFeedParserListener;
import org.apache.commons.feedparser.FeedParserListener;
import org.apache.commons.feedparser.FeedParserState;

public class RSS10_OutputFeedParserListener extends DefaultFeedParserListener
                                            implements FeedParserListener {

    private OutputStream out = null;
    /**
     * Keeps the caller's stream as given, so the stream's owner also decides when it is closed.
     */
    public RSS10_OutputFeedParserListener( OutputStream out ){
        this.out = out;
    }

    public void init() { }
    
    public void setContext( Object object ) {}
    
    public void onChannel(FeedParserState state, 
                          String title,
                          String link, 
                          String description) {
    }
    
    public void onChannelEnd() {
    }

    public void onImage(FeedParserState state, 
                        String title,
                        String link, 
                        String url) {
    }

    public void onImageEnd() {
    }

    /**
     * The parser state and item fields are ignored, just as in the channel and image callbacks.
     */
    public void onItem(FeedParserState state, 
                       String title, 
                       String link, 
                       String description, 
                       String permalink) {
    }

    public void onItemEnd() {
    }

    public void finished() {       
    }

}
