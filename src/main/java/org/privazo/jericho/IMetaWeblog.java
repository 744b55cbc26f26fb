package org.privazo.jericho;

import java.util.Hashtable;

/**
 * The MetaWeblog API calls that are made through a Spin proxy.
 */
public interface IMetaWeblog {

    public String newPost(String blogid, String username, String password,
            Hashtable content, boolean publish) throws Exception;
}
