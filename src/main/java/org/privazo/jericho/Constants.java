package org.privazo.jericho;

/**
 * Fixed values shared by the blogging clients.
 */
public class Constants {

    /**
     * The Blogger API endpoint used when no XML-RPC URL is given.
     */
    public static String getBloggerXmlRpcServer() {
        return "http://plant.blogger.com/api/RPC2";
    }

    /**
     * The application key sent with every Blogger API call.
     */
    public static String getBloggerAppKey() {
        return "jericho";
    }

    /**
     * The SAX driver xmlrpc parses with: the MinML parser bundled with xmlrpc.
     */
    public static String getXmlDriver() {
        return "uk.co.wilson.xml.MinML";
    }

    /**
     * LiveJournal's Blogger API endpoint.
     */
    public static String getLiveJournalBloggerServer() {
        return "http://www.livejournal.com/interface/blogger/";
    }
}
