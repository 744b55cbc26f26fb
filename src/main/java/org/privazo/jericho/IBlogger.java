package org.privazo.jericho;

/**
 * The Blogger API calls that are made through a Spin proxy.
 */
public interface IBlogger {

    public String newPost(String blogID, String username, String password,
            String text, boolean publish) throws Exception;
}
