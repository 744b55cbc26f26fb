/*
 * Stand-in for a blog server (MovableType/MetaWeblog, Blogger and LiveJournal speak the same
 * XML-RPC calls here), for runs and tests on this machine. It answers the calls the blogging
 * jobs make with xmlrpc's own WebServer; it is not any blog server's code.
 *
 * java -cp "target/caterpillar.jar:target/lib/*" blogserver.BlogServer PORT USER PASSWORD [BLOG NAME...]
 */
package blogserver;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcHandler;

/**
 * One user's blogs, at http://127.0.0.1:PORT/RPC2. Every post it is sent is kept and printed.
 */
public class BlogServer implements XmlRpcHandler {

    protected WebServer webServer;
    protected String username;
    protected String password;
    protected Vector blogNames = new Vector();
    /** each post as a Hashtable: method, blogid, title, description */
    protected Vector posts = new Vector();

    public BlogServer(int port, String username, String password, String[] names) throws Exception {
        this.username = username;
        this.password = password;
        for (int i = 0; i < names.length; i++) {
            blogNames.add(names[i]);
        }
        webServer = new WebServer(port, InetAddress.getByName("127.0.0.1"));
        webServer.addHandler("blogger", this);
        webServer.addHandler("metaWeblog", this);
        webServer.start();
    }

    public void shutdown() {
        webServer.shutdown();
    }

    public Vector getPosts() {
        return posts;
    }

    /**
     * Answers blogger.getUsersBlogs, blogger.newPost and metaWeblog.newPost.
     */
    public Object execute(String method, Vector params) throws Exception {
        if (method.endsWith("getUsersBlogs")) {
            checkUser(params, 1);
            Vector blogs = new Vector();
            for (int i = 0; i < blogNames.size(); i++) {
                Hashtable blog = new Hashtable();
                blog.put("blogid", String.valueOf(i + 1));
                blog.put("blogName", blogNames.get(i));
                blog.put("url", "http://127.0.0.1/blog" + (i + 1) + "/");
                blogs.add(blog);
            }
            return blogs;
        }
        Hashtable post = new Hashtable();
        post.put("method", method);
        if (method.equals("metaWeblog.newPost")) {
            checkUser(params, 1);
            Hashtable content = (Hashtable) params.get(3);
            post.put("blogid", params.get(0));
            post.put("title", String.valueOf(content.get("title")));
            post.put("description", String.valueOf(content.get("description")));
        } else if (method.equals("blogger.newPost")) {
            checkUser(params, 2);
            post.put("blogid", params.get(1));
            post.put("title", "");
            post.put("description", params.get(4));
        } else {
            throw new Exception("unsupported method " + method);
        }
        posts.add(post);
        System.out.println("post " + posts.size() + " " + post);
        return String.valueOf(posts.size());
    }

    /**
     * The user name and password stand at index and index + 1 of the parameters.
     */
    protected void checkUser(Vector params, int index) throws Exception {
        if (!username.equals(params.get(index)) || !password.equals(params.get(index + 1))) {
            throw new Exception("UserNotAuthorizedException: wrong user name or password");
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: BlogServer PORT USER PASSWORD [BLOG NAME...]");
            System.exit(1);
        }
        String[] names = new String[Math.max(1, args.length - 3)];
        names[0] = "My Blog";
        System.arraycopy(args, 3, names, 0, args.length - 3);
        new BlogServer(Integer.parseInt(args[0]), args[1], args[2], names);
        System.out.println("blog server for " + args[1] + " at http://127.0.0.1:" + args[0] + "/RPC2");
    }
}
