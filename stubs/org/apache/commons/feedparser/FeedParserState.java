/*
 * Stand-in for the unreleased commons-feedparser library: written here from its callers in
 * this project, it is not the library's code. The parsing itself is handed to Rome.
 */
package org.apache.commons.feedparser;

/**
 * Handed to each callback; it carries nothing that this project's listeners read.
 */
public class FeedParserState {
}
