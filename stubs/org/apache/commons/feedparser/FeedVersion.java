/*
 * Stand-in for the unreleased commons-feedparser library: written here from its callers in
 * this project, it is not the library's code. The parsing itself is handed to Rome.
 */
package org.apache.commons.feedparser;

/**
 * The kind of feed being parsed, such as rss_2.0, rss_1.0 or atom_1.0.
 */
public class FeedVersion {

    protected String name;

    public FeedVersion(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
