/*
 * Keeps one shared JDBC connection to an embedded HSQLDB file database and maps the feeds,
 * entries, user, blogs and blog_categories tables to and from objects. Feeds are cached by id in
 * loadedFeeds, so callers share one Feed object per stored row, and blogs are cached in
 * loadedBlogs until storeBlog resets the cache. Writes enter through store(Object), which picks a
 * method by type; storeEntry saves an unsaved parent feed before inserting the entry. Tables are
 * created when the first feed query fails. SQL is built by string concatenation, with sqlEncode
 * doubling single quotes, and ids of new rows are found by selecting on the columns just written.
 */
package org.galsalor.caterpillar.core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.galsalor.caterpillar.blogging.Blog;
import org.galsalor.caterpillar.blogging.BlogCategory;
import org.galsalor.caterpillar.core.search.Indexer;
import org.galsalor.caterpillar.gui.AlertDialog;
import org.galsalor.tools.logging.Logs;

/**
 * Database access layer, caching Feed objects in memory so they can be
 * handed out to multiple classes, updated, and saved.
 */
public class Storage {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static Storage instance = null;
	/**
	 * Opened once in the constructor and shared by every method here; each method makes its own
	 * Statement on it. shutdown closes it.
	 */
	protected Connection connection;
	/**
	 * Feed objects keyed by their database id as an Integer. getFeeds fills it, and storeFeed adds
	 * newly inserted feeds. getFeedById reads from it but never adds to it.
	 */
	protected Hashtable loadedFeeds;
	/**
	 * Becomes true only after a full load in getFeeds completes. After that, getFeeds answers from
	 * the cache and no longer queries the database.
	 */
	protected boolean allFeedsLoaded;
	/**
	 * Result of the last getBlogs call. Null means not loaded yet or reset by storeBlog, and
	 * either case makes the next getBlogs query the table.
	 */
	protected Vector loadedBlogs;

	/**
	 * The lock on the class keeps two threads that call this at the same moment from each building
	 * a Storage.
	 */
	public synchronized static Storage getInstance() {
		if (instance == null) {
			instance = new Storage();
		}
		return instance;
	}

	protected Storage() {
		try {
			// Loading the driver class registers it with DriverManager, so the URL below can be
			// resolved.
			Class.forName("org.hsqldb.jdbcDriver");
			// The path in the URL is relative to the working directory, and HSQLDB creates the
			// database files there if they don't exist yet.
			connection =
				DriverManager.getConnection(
					"jdbc:hsqldb:file:data/db/caterpillarDb",
					"sa",
					"");
			// write each change to disk at once, so none is lost when the program exits
			connection.createStatement().execute("SET WRITE_DELAY FALSE");
			loadedFeeds = new Hashtable();
			allFeedsLoaded = false;
			Indexer.getInstance(); // start up the indexer
			
		} catch (ClassNotFoundException e) {
			Logs.error(e);
			new AlertDialog("Can't find database driver.");
		} catch (SQLException e) {
			new AlertDialog("Can't find database driver.");
			Logs.error(e);
		}
	}

	/*********************************
	* Gets all feeds, loading them from the database on the first call.
	**********************************/
	public synchronized Collection getFeeds() throws StorageException {
		// Copies the cached feeds into a new Vector, so the caller gets a snapshot. The first-load
		// branch below instead returns the Hashtable's live values view.
		if (allFeedsLoaded) {
			Vector allFeeds = new Vector();
			Iterator it = loadedFeeds.values().iterator();
			while (it.hasNext()) {
				allFeeds.add(it.next());
			}
			return allFeeds;
		} else {
			try {
				Statement st = null;
				ResultSet rs = null;
				st = connection.createStatement();
				try {
					// On a new database the feeds table doesn't exist, so this query throws and
					// the catch creates every table before retrying. A failure for any other
					// reason also reaches initializeDb. Its create statements then throw, and that
					// exception becomes a StorageException in the outer catch.
					rs = st.executeQuery("select * from feeds order by TITLE");
				} catch (SQLException se) {
					initializeDb(); //create the database first
					rs = st.executeQuery("select * from feeds order by TITLE");
				}
				while (rs.next()) {
					Feed currentFeed = new Feed();
					currentFeed.resetIdFromDb(rs.getInt("ID"));
					// LASTCHECK is declared NOT NULL, so rows created by this class always have a
					// timestamp here.
					currentFeed.setLastCheck(new Date(rs.getTimestamp("LASTCHECK").getTime()));
					currentFeed.setTitle(rs.getString("TITLE"));
					currentFeed.setUrl(rs.getString("URL"));
					String homepage = rs.getString("HOMEPAGE");
					// The insert in storeFeed writes an empty HOMEPAGE when a feed has none. This
					// check maps both empty and null back to an unset home page.
					if (homepage != null && !homepage.equals("")) {
						currentFeed.setHomePage(rs.getString("HOMEPAGE"));
					}
					currentFeed.setLoadable(rs.getBoolean("LOADABLE"));
					// Uses the same Integer key that getFeedById and storeFeed look up.
					loadedFeeds.put(new Integer(rs.getInt("ID")), currentFeed);
					if (Logs.isLoggable(0))
						Logs.debug(
							"loaded feed: "
								+ currentFeed.getTitle()
								+ " "
								+ rs.getString("URL"));
				}
				// Set only after every row has been read. If a row throws part way through, the
				// flag stays false and the next call reads the table again, putting each row back
				// under the same key.
				allFeedsLoaded = true;
				return loadedFeeds.values();
			} catch (Exception e) {
				Logs.error(e);
				throw new StorageException(e);
			}
		}
	}

	/**
	 * Creates all six tables. It is called only from getFeeds, when the first select fails. In
	 * HSQLDB, entries is a CACHED table, kept on disk with only part of it in memory; the other
	 * tables are memory tables.
	 */
	private void initializeDb() throws SQLException {
		Statement st = null;
		st = connection.createStatement();
		st.execute(
				"create table feeds\n" +
						"(ID INTEGER IDENTITY PRIMARY KEY, \n" +
						"URL VARCHAR NOT NULL,\n" +
						"HOMEPAGE VARCHAR,\n" +
						"TITLE VARCHAR, \n" +
						"LASTCHECK DATETIME NOT NULL,\n" +
						"LOADABLE BIT NOT NULL)\n");
		st.execute(
				"CREATE CACHED TABLE entries \n" +
						"(\n" +
						"ID INTEGER IDENTITY PRIMARY KEY,\n" +
						"FEEDID INTEGER NOT NULL,\n" +
						"TITLE VARCHAR,\n" +
						"LINK VARCHAR, \n" +
						"PERMALINK VARCHAR,\n" +
						"CONTENT VARCHAR,\n" +
						"DISCOVERYDATE DATETIME NOT NULL,\n" +
						"PROTECT BIT NOT NULL,\n" +
						"READ BIT NOT NULL,\n" +
						"DELETED BIT NOT NULL,\n" +
						"MD5 VARCHAR, \n" +
						"BAYESIANSCORE DOUBLE\n" +
						")");

		// initializeUser can also create this table, for a database where it is missing.
		st.execute(
				"create table user (\n"
						+ "\tEMAIL VARCHAR,\n"
						+ "\tNAME VARCHAR,\n"
						+ "\tINSTALLATIONDATE DATETIME,\n"
						+ "\tREGISTERED BIT\n"
						+ ")");
		
		// Each row is keyed by the pair of word and category. Nothing in this class reads or
		// writes this table.
		st.execute(
						"CREATE TABLE feed_probabilities (\n" 
						+  "        word                    VARCHAR NOT NULL,\n"
						+  "        category                VARCHAR NOT NULL,\n"
						+  "        match_count             INTEGER DEFAULT '0' NOT NULL,\n"
						+  "        nonmatch_count          INTEGER DEFAULT '0' NOT NULL, \n"
						+   "\t\tPRIMARY KEY(word, category)\n"
						+  " )"
						);

		st.execute(
		"CREATE TABLE blogs (\n" +
		" \tid VARCHAR PRIMARY KEY,\n" +
		"\n" +
		"\tname VARCHAR NOT NULL,\n" +
		"\tusername VARCHAR NOT NULL,\n" +
		"\tpassword VARCHAR NOT NULL,\n" +
		"\txmlRpcUrl\tVARCHAR NOT NULL,\n" +
		"\turl\t\tVARCHAR NOT NULL,\n" +
		"\ttype\t     VARCHAR NOT NULL\n" +
		")");
		
		st.execute(
		"CREATE TABLE blog_categories (\n" +
		"\tblogId VARCHAR NOT NULL,\n" +
		"\tcategoryId VARCHAR NOT NULL,\n" +
		"\tcategoryName VARCHAR NOT NULL\n" +
		")");
	}

	/**
	 * Copies the first row of the user table into the given User. An empty table leaves the User's
	 * fields as they were. In both cases the updated flag is cleared, so the object counts as
	 * matching the database.
	 */
	public void initializeUser(User user) {
		Statement st = null;
		try {
			ResultSet rs = null;
			st = connection.createStatement();
			rs = st.executeQuery("select * from user");
			if (rs.next()) {
				user.setEmail(rs.getString("email"));
				user.setName(rs.getString("name"));
				user.setRegistered(rs.getBoolean("registered"));
				user.setInstallationDate(rs.getDate("installationDate"));
			}
			user.updated = false;
			if (Logs.isLoggable(0))
				Logs.debug("initialized user from db");
		} catch (SQLException se) {
			// matches() must match the whole string, hence the leading and trailing wildcards, and
			// the test is case sensitive. The table is created only when the message contains both
			// this phrase and "table not found". Any other SQL error is only logged.
			if (!se.toString().matches(".*No data is available.*")) {
				Logs.error(se);
			} else {
				//see if it's because the table isn't there
				if (se
					.toString()
					.toLowerCase()
					.indexOf("table not found")
					!= -1) {
					try {
						st = connection.createStatement();
						st.execute(
								"CREATE TABLE user (EMAIL VARCHAR, NAME VARCHAR, INSTALLATIONDATE DATETIME, REGISTERED BIT)");
					} catch (Exception e) {
						Logs.error(e);
					}
				} else {
					if (Logs.isDebugLoggable()) {
						Logs.debug("no user data available");
						Logs.debug(se);
					}
				}
			}
		} catch (Exception e) {
			Logs.error(e);
		}
	}

	
	/**
	 * Returns the feed with the given id, from the cache if it has been
	 * loaded, otherwise from the database. Returns null if there is none.
	 */
	public Feed getFeedById(int id) throws StorageException {
		// A cache hit returns the shared Feed. A miss builds a new Feed from the row without
		// caching it, so two misses for the same id give two separate objects. Returns null when
		// no row has this id.
		try {
			if (Logs.isLoggable(0))
				Logs.debug("getFeedById(int id) and id=" + id);
			Integer feedIdInteger = new Integer(id);
			if (loadedFeeds.containsKey(feedIdInteger)) {
				if (Logs.isLoggable(0))
					Logs.debug("returning feed from cache");
				return (Feed) loadedFeeds.get(feedIdInteger);
			} else {
				Statement st = null;
				ResultSet rs = null;
				st = connection.createStatement();
				// The id is an int, so only digits are added to the query.
				rs = st.executeQuery("select * from feeds where id=" + id);
				// The method returns on the first row. ID is the primary key, so at most one row
				// can match.
				while (rs.next()) {
					Feed currentFeed = new Feed();
					currentFeed.resetIdFromDb(rs.getInt("ID"));
					currentFeed.setLastCheck(new Date(rs.getTimestamp("LASTCHECK").getTime()));
					currentFeed.setTitle(rs.getString("TITLE"));
					currentFeed.setUrl(rs.getString("URL"));

					String homepage = rs.getString("HOMEPAGE");
					if (homepage != null && !homepage.equals("")) {
						currentFeed.setHomePage(rs.getString("HOMEPAGE"));
					}
					currentFeed.setLoadable(rs.getBoolean("LOADABLE"));
					return currentFeed;
				}
				return null;
			}
		} catch (Exception e) {
			Logs.error(e);
			throw new StorageException(e);
		}
	}

	/**
	* Determines the object type to be passed along and calls the
	* appropriately named method. 
	**/
	public void store(Object obj) {
		// Objects of any other type, and null, fail every test and are ignored without any write.
		if (obj instanceof Feed) {
			storeFeed((Feed) obj);
		} else if (obj instanceof Entry) {
			storeEntry((Entry) obj);
		} else if (obj instanceof User) {
			storeUser((User) obj);
		} else if(obj instanceof Blog) {
			storeBlog((Blog) obj);
		}
	}
	
	/**
	 * Stores the blog info, replacing any previously stored blog
	 * and blog categories.
	 * 
	 */
	protected synchronized void storeBlog(Blog blog) {
		// The blogs table is emptied before the insert, so it holds at most one blog. Each
		// statement commits on its own. Errors are logged rather than thrown, so the caller does
		// not learn of a failure.
		if (Logs.isLoggable(0))
			Logs.debug("updating blog");
		Statement st = null;
		try {
			st = connection.createStatement();
			st.execute("delete from blogs");
			StringBuffer sql =
				new StringBuffer(
					"insert into blogs (id, name, username, password, xmlRpcUrl, url, type) values ('");
			sql.append(sqlEncode(blog.getId()));
			sql.append("', '");
			sql.append(sqlEncode(blog.getName()));
			sql.append("', '");
			sql.append(sqlEncode(blog.getUsername()));
			sql.append("', '");
			sql.append(sqlEncode(blog.getPassword()));
			sql.append("', '");
			

			sql.append(sqlEncode(blog.getXmlRpcUrl()));
			sql.append("', '");
			
			sql.append(sqlEncode(blog.getUrl()));
			sql.append("', '");

			sql.append(sqlEncode(blog.getType()));

			sql.append("')");
			st = connection.createStatement();
			st.execute(sql.toString());
			
			// now handle the categories of this blog
			st.execute("delete from blog_categories");
			if ((blog.getCategories() != null) && (blog.getCategories().size() > 0)) {
				Iterator it = blog.getCategories().iterator();
				while(it.hasNext()) {
					BlogCategory currentCat = (BlogCategory) it.next();
					if (Logs.isDebugLoggable())
						Logs.debug("adding blog category: "+currentCat.getCategoryName());
					sql =
						new StringBuffer(
							"insert into blog_categories (blogId, categoryId, categoryName) values ('");
					sql.append(sqlEncode(currentCat.getBlogId()));
					sql.append("', '");
					sql.append(sqlEncode(currentCat.getCategoryId()));
					sql.append("', '");
					sql.append(sqlEncode(currentCat.getCategoryName()));
					sql.append("')");
					st = connection.createStatement();
					st.execute(sql.toString());
				}
			}
			// Clearing the cache makes the next getBlogs read back what was just written.
			loadedBlogs = null;
		} catch (Exception e) {
			Logs.error(e);
		}

	}

	/**
	 * Returns a vector of the blogs currently in this storage object.
	 * 
	 * @return Vector
	 */
	public Vector getBlogs() throws StorageException {
		// Returns the cached Vector itself, so every caller shares and can change the same list.
		if (loadedBlogs != null) {
			return loadedBlogs;
		}
		try {
			Statement st = null;
			ResultSet rs = null;
			st = connection.createStatement();
			rs = st.executeQuery("select * from blogs");
			// Stays null when the table has no rows. The method then returns null, loadedBlogs
			// stays null, and each later call queries the table again.
			Vector blogs = null;
			while (rs.next()) {
				if (blogs == null) {
					blogs = new Vector();
				}
				Blog currentBlog = new Blog();
				currentBlog.setId(rs.getString("id"));
				currentBlog.setName(rs.getString("name"));
				currentBlog.setUsername(rs.getString("username"));
				currentBlog.setPassword(rs.getString("password"));
				currentBlog.setXmlRpcUrl(rs.getString("xmlRpcUrl"));
				currentBlog.setType(rs.getString("type"));
				currentBlog.setUrl(rs.getString("url"));
				currentBlog.setCategories(getBlogCategories(currentBlog));
				blogs.add(currentBlog);
			}
			loadedBlogs = blogs;
			return blogs;
		} catch (Exception e) {
			Logs.error(e);
			throw new StorageException(e);
		}
	}

	/**
	 * 
	 * @param blog
	 * @return Vector containing BlogCategory objects for the given blog,
	 * or null if there are none.
	 */
	protected Vector getBlogCategories(Blog blog) throws StorageException {
		// Reads every row of blog_categories and attaches each one to the given blog. storeBlog
		// rewrites this table with one blog's categories at a time, so the rows come from the last
		// blog stored. Returns null when the table is empty.
		try {
			Statement st = null;
			ResultSet rs = null;
			st = connection.createStatement();
			rs =
				st.executeQuery(
					"select * from blog_categories"
										); 
			Vector categories = null;
			while (rs.next()) {
				if (categories == null) 
							categories = new Vector();
				BlogCategory currentCategory = new BlogCategory();
				currentCategory.setBlog(blog);
				currentCategory.setCategoryId(rs.getString("categoryId"));
				currentCategory.setCategoryName(rs.getString("categoryName"));
				categories.add(currentCategory);
			}
			return categories;
		} catch (Exception e) {
			Logs.error(e);
			throw new StorageException(e);
		}
	}
	
	/**
	 * Marks the feed as not loadable and saves it, without removing the row or its entries. The
	 * Feed object stays in loadedFeeds.
	 */
	public void deleteFeed(Feed feed) {
		if (Logs.isLoggable(0)) 
			Logs.debug("deleting feed: "+feed.getTitle());
		feed.setLoadable(false);
		// storeFeed turns this into an update when the feed already has an id or its URL is
		// already stored.
		storeFeed(feed);
	}

	/**
	 * Replaces the single user row. A null name or email is written as an empty string. The
	 * installation date must be set, or building the timestamp throws and the error is only
	 * logged, after the old row has already been deleted.
	 */
	protected synchronized void storeUser(User user) {
		if (Logs.isLoggable(0))
			Logs.debug("updating user");
		Statement st = null;
		try {
			st = connection.createStatement();
			st.execute("delete from user");
			StringBuffer sql =
				new StringBuffer(
					"insert into user (EMAIL, NAME, REGISTERED, INSTALLATIONDATE) values ('");
			sql.append(sqlEncode(user.getEmail()));
			sql.append("', '");
			if (user.getName() != null)
				sql.append(sqlEncode(user.getName()));
			sql.append("', ");
			sql.append(user.isRegistered());
			sql.append(", '");
			// Timestamp.toString gives the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff, which
			// HSQLDB accepts as a DATETIME literal.
			Timestamp ts = new Timestamp(user.getInstallationDate().getTime());
			sql.append(ts.toString());

			sql.append("')");
			st = connection.createStatement();
			st.execute(sql.toString());
		} catch (Exception e) {
			Logs.error(e);
		}
	}

	/**
	 * An id of -1 marks a feed that hasn't been matched to a row yet. Such a feed is first looked
	 * up by URL. A match is updated in place, and a miss is inserted and then added to
	 * loadedFeeds. Errors are logged, not thrown.
	 */
	protected synchronized void storeFeed(Feed feed) {
		Statement st = null;
		try {
			st = connection.createStatement();
			StringBuffer sql = new StringBuffer();
			boolean newFeed = true;
			if (feed.getId() != -1) {
				newFeed = false;
			} else {
				// the feed may already be stored under the same URL
				ResultSet rs =
					st.executeQuery(
						"select id from feeds where URL='" + sqlEncode(String.valueOf(feed.getUrl())) + "'");
				if (rs.next()) {
					// Adopting the stored id turns this into an update of the existing row, and
					// later saves use the id directly.
					feed.setId(rs.getInt("ID"));
					newFeed = false;
				}
			}
			if (!newFeed) {
				if (Logs.isLoggable(0))
					Logs.debug("updating feed: " + feed.getTitle());
				sql.append("update feeds set ");

				sql.append("url='");
				sql.append(sqlEncode(feed.getUrl().toExternalForm()));
				// With no home page, the column keeps its stored value. Either way the next append
				// starts with a quote, which closes the open literal.
				if (feed.getHomePage() != null) {
					sql.append("', homepage='");
					sql.append(sqlEncode(feed.getHomePage().toExternalForm()));
				}
				//TITLE
				sql.append("', title = '");
				sql.append(sqlEncode(feed.getTitle()));
				sql.append("', lastCheck='");
				Timestamp ts = new Timestamp(feed.getLastCheck().getTime());
				sql.append(ts.toString());
				sql.append("', loadable=");
				// String.valueOf on a boolean gives true or false, which HSQLDB takes as a BIT
				// value.
				sql.append(String.valueOf(feed.isLoadable()));
				sql.append(" where id = ");
				sql.append(feed.getId());
				st.executeUpdate(sql.toString());
			} else {
				if (Logs.isLoggable(0))
					Logs.debug("adding feed: " + feed.getTitle());
				sql.append(
					"insert into feeds (URL, TITLE, LASTCHECK, HOMEPAGE, LOADABLE");
				sql.append(") values ('");
				sql.append(sqlEncode(feed.getUrl().toExternalForm()));

				sql.append("', '");
				sql.append(sqlEncode(feed.getTitle()));

				sql.append("', '");
				Timestamp ts = new Timestamp(feed.getLastCheck().getTime());
				sql.append(ts.toString());

				sql.append("', '");
				if (feed.getHomePage() != null) {
					sql.append(sqlEncode(feed.getHomePage().toExternalForm()));
				}
				// Closes the home page literal, which is empty when the feed has no home page.
				// LOADABLE is written as true whatever the feed's own flag is.
				sql.append("', true)");
				st.execute(sql.toString());

				st = connection.createStatement();
				ResultSet rs =
					st.executeQuery(
						"select id from feeds where URL='" + sqlEncode(String.valueOf(feed.getUrl())) + "'");
				// If several rows share this URL, the id of the last row read is kept.
				while (rs.next()) {
					if (Logs.isLoggable(0))
						Logs.debug(
							"set id of feed: "
								+ feed.getTitle()
								+ " to "
								+ rs.getInt("ID"));
					feed.setId(rs.getInt("ID"));
				}
				// Only the insert path adds to the cache. Updated feeds are already there under
				// their id.
				loadedFeeds.put(new Integer(feed.getId()), feed);
			}
		} catch (Exception e) {
			Logs.error(e);
		}
	}

	/**
	 * Updates an Entry already in the database.
	 */
	protected synchronized void updateEntry(Entry entry) {
		// Rewrites every column except MD5 and BAYESIANSCORE from the entry's current fields. The
		// modified and stored flags change only after the update succeeds, so after a failure a
		// later storeEntry call tries again.
		try {
			if (Logs.isLoggable(0))
				Logs.debug("updating entry: " + entry.getTitle());
			StringBuffer sql = new StringBuffer();
			Statement st = connection.createStatement();
			sql.append("update entries set ");

			sql.append("LINK='");
			// A missing link throws NullPointerException. It is caught here, and the literal is
			// left empty.
			try {
				sql.append(sqlEncode(entry.getLink().toExternalForm()));
			} catch (NullPointerException npe) {
			}
			sql.append("', PERMALINK = '");
			try {
				sql.append(sqlEncode(entry.getPermalink().toExternalForm()));
			} catch (NullPointerException npe) {
			} // it'll just be "", so we don't care
			sql.append("', FEEDID = " + entry.getFeedId());
			sql.append(", PROTECT = ");
			sql.append(String.valueOf(entry.isProtected()));
			sql.append(", READ = ");
			sql.append(String.valueOf(entry.isRead()));
			sql.append(", DELETED = ");
			sql.append(String.valueOf(entry.isDeleted()));
			sql.append(", TITLE = '");
			// sqlEncode returns an empty string for a null title.
			sql.append(sqlEncode(entry.getTitle()));

			sql.append("', CONTENT='");
			sql.append(sqlEncode(entry.getContent()));

			sql.append("', DISCOVERYDATE='");
			// The discovery date must be set. A null date throws, and the catch only logs it,
			// leaving the entry marked as modified.
			Timestamp ts = new Timestamp(entry.getDiscoveryDate().getTime());
			sql.append(ts.toString());

			sql.append("' where id = ");
			sql.append(entry.getId());
			st.executeUpdate(sql.toString());

			entry.setModified(false);
			entry.setStored(true);
		} catch (Exception e) {
			Logs.error(e);
		}
	}

	/**
	 * Insert a new Entry into the database and add it to the search index.
	 */
	protected void insertEntry(Entry entry) {
		// Reached from storeEntry, which holds the instance lock. The new row's id is read back,
		// the entry is indexed with that id, and the entry is then marked as stored and
		// unmodified.
		try {
			if (Logs.isLoggable(0))
				Logs.debug("adding entry: " + entry.getTitle());
			StringBuffer sql = new StringBuffer();
			Statement st = connection.createStatement();
			sql.append(
				"insert into entries (FEEDID, TITLE, LINK, PERMALINK, CONTENT, DISCOVERYDATE, PROTECT, READ, DELETED, MD5, BAYESIANSCORE");
			sql.append(") values (");

			sql.append("" + entry.getFeedId());

			sql.append(", '");
			sql.append(sqlEncode(entry.getTitle()));

			sql.append("', '");
			try {
				sql.append(sqlEncode(entry.getLink().toExternalForm()));
			} catch (NullPointerException e) {
			}
			sql.append("', '");
			try {
				sql.append(sqlEncode(entry.getPermalink().toExternalForm()));
			} catch (NullPointerException e) {
			}
			sql.append("', '");
			if (entry.getContent() != null) {
				sql.append(sqlEncode(entry.getContent()));
			}
			sql.append("', '");
			Timestamp ts = new Timestamp(entry.getDiscoveryDate().getTime());
			sql.append(ts.toString());
			sql.append("', ");
			sql.append(String.valueOf(entry.isProtected()));

			sql.append(", ");
			sql.append(String.valueOf(entry.isRead()));

			sql.append(", ");
			sql.append(String.valueOf(entry.isDeleted()));

			sql.append(", '");
			sql.append(sqlEncode(entry.getMD5Hash()));
			sql.append("', ");
			// StringBuffer.append(double) writes the score as Double.toString text, for example
			// 0.5.
			sql.append(entry.getBayesianScore());

			sql.append(")");
			st.execute(sql.toString());

			// look up the id the database assigned to the new row
			st = connection.createStatement();
			// The same timestamp text written above is reused, so the DISCOVERYDATE comparison
			// matches exactly. If no row matches, the entry keeps the id it had. If several rows
			// match, the last one's id is kept.
			ResultSet rs =
				st.executeQuery(
					"select id from entries where DISCOVERYDATE='"
						+ ts.toString()
						+ "' AND FEEDID="
						+ entry.getFeedId()
						+ " AND TITLE='"
						+ sqlEncode(entry.getTitle())
						+ "'");
			while (rs.next()) {
				entry.setId(rs.getInt("ID"));
			}
			// add the entry to the search index
			Indexer.getInstance().indexEntry(entry);
			entry.setModified(false);
			entry.setStored(true);
		} catch (Exception e) {
			Logs.error(e);
		}
	}

	/**
	 * Decides between update, insert, or no write. For example, an entry with id 42 that isn't
	 * modified is skipped. An entry with id -1 whose parent feed also has id -1 first gets that
	 * feed stored through storeFeed and is then inserted.
	 */
	protected synchronized void storeEntry(Entry entry) {
		if (entry.getId() != -1) {
			// it's an existing entry
			if (entry.isModified()) {
				if (Logs.isDebugLoggable())
					Logs.debug(
						"about to update entry. id: " + entry.getId());
				updateEntry(entry);
			} else {
				if (Logs.isDebugLoggable())
					Logs.debug(
						"asked to store entry with no new info. id: "
							+ entry.getId());
			}
		} else {
			//it's a never seen before entry
			if (entry.getParentFeed().getId() != -1) {
				if (Logs.isDebugLoggable())
					Logs.debug(
						"about to insert entry. title: "
							+ entry.getTitle()
							+ " from feed "
							+ entry.getParentFeed().getId());
				// the parent feed is in the database so it's safe to insert
				insertEntry(entry);
			} else {
				// the parent feed isn't in the db so we've got to
				// store that first
				if (Logs.isDebugLoggable())
					Logs.debug(
						"about to insert entry. title: "
							+ entry.getTitle()
							+ " from unsaved feed "
							+ entry.getParentFeed().getTitle());
				storeFeed(entry.getParentFeed());
				insertEntry(entry);
			}
		}
	}

	/**
	*Gets ALL of the entries for a certain feed from storage, newest first.
	*Returns null if the feed has no entries.
	*/
	public Vector getEntriesForFeed(Feed feed) throws StorageException {
		// Builds a new Entry for each row, newest first, with the given feed as parent. Nothing is
		// cached here, so each call gives fresh objects.
		try {
			Statement st = null;
			ResultSet rs = null;
			st = connection.createStatement();
			rs =
				st.executeQuery(
					"select * from entries where feedid="
						+ feed.getId()
						+ " ORDER BY DISCOVERYDATE DESC");
			Vector entries = null;
			while (rs.next()) {
				if (entries == null)
					entries = new Vector();
				Entry currentEntry = new Entry();
				populateEntryFromDb(currentEntry, feed, rs);
				entries.add(currentEntry);
			}
			return entries;
		} catch (Exception e) {
			Logs.error(e);
			throw new StorageException(e);
		}
	}
	
	/**
	* returns a vector <code>Entry</code> objects that:
	* 		-hasn't been protected from expiration
	* 		-was discovered before the date specified in the args
	*/
	public Vector getUnprotectedEntriesBeforeDate(java.util.Date date)
			throws StorageException {
		// Walks the entry list of every feed from getFeeds, which loads the feeds from the
		// database on first use. The result Vector is created as soon as any feed exists. The
		// method returns null only when there are no feeds, and an empty Vector when feeds exist
		// but no entry qualifies.
		try {
			Collection allFeeds = this.getFeeds();
			Iterator it = allFeeds.iterator();
			Vector entries = null;
			while (it.hasNext()) {
				if (entries == null)
					entries = new Vector();
				DataSource ds = (DataSource) it.next();
				Vector currentEntries = ds.getEntries();
				if (currentEntries != null) { //skip feeds without entries
					Iterator it2 = currentEntries.iterator();
					while (it2.hasNext()) {
						Entry currentEntry = (Entry) it2.next();
						// before() is strict, so an entry discovered exactly at the given date is
						// not included.
						if ((currentEntry.isProtected() == false)
								&& currentEntry.getDiscoveryDate().before(date))
							entries.add(currentEntry);
					}
				}
			}
			return entries;
		} catch (Exception e) {
			Logs.error(e);
			throw new StorageException(e);
		}
	}

	/**
	*Fills the given entry from the current row of the result set and
	*attaches it to the feed, if one is given.
	*/
	protected void populateEntryFromDb(Entry currentEntry, Feed feed, ResultSet rs)
			throws SQLException {
		// Expects rs to be on a row of the entries table. getDouble returns 0.0 when BAYESIANSCORE
		// is null.
		currentEntry.setId(rs.getInt("ID"));
		currentEntry.setFeedId(rs.getInt("FEEDID"));
		currentEntry.setDiscoveryDate(new Date(rs.getTimestamp("DISCOVERYDATE").getTime()));
		currentEntry.setTitle(rs.getString("TITLE"));
		currentEntry.setLink(rs.getString("LINK"));
		currentEntry.setPermalink(rs.getString("PERMALINK"));
		currentEntry.setContent(rs.getString("CONTENT"));
		currentEntry.setProtected(rs.getBoolean("PROTECT"));
		currentEntry.setRead(rs.getBoolean("READ"));
		currentEntry.setDeleted(rs.getBoolean("DELETED"));
		currentEntry.setMD5Hash(rs.getString("MD5"));
		currentEntry.setBayesianScore(rs.getDouble("BAYESIANSCORE"));
		if (feed != null)
			currentEntry.setParentFeed(feed);
	}

	/**
	 * Removes the row for good, then drops the entry from its parent feed's entry list. The entry
	 * needs a parent feed with an entry list, because only SQLException is caught here. Ids below
	 * zero are refused with a warning.
	 */
	public void deleteEntryFromDb(Entry entry) {
		if (entry.getId() > -1) {
			try {
				Statement st = connection.createStatement();
				st.executeUpdate(
					"delete from entries where id = " + entry.getId());
				entry.getParentFeed().getEntries().remove(entry);
			} catch (SQLException e) {
				Logs.error(e);
			}
		} else {
			Logs.warn("was asked to delete an entry with an invalid id");
		}
	}

	/**
	 * Sets the "deleted" flag of an unprotected entry and removes it from
	 * the search index. Doesn't actually remove the entry from the database.
	 */
	public void obliterateEntry(Entry entry) {
		// Protected entries are left untouched. For the others, the flag is saved through
		// updateEntry and the entry is then removed from the index.
		if (!entry.isProtected()) {
			if (Logs.isLoggable(0)) 
				Logs.debug(
						"obliterating entry " + entry.getId() + " / " + entry.getTitle());
			entry.setDeleted(true);
			updateEntry(entry);
			//get it out of the index
			Indexer.getInstance().deleteEntry(entry);
		}
	}

	/**
	 * Polls every 50 ms, with no time limit, until the thread pool reports no running tasks. An
	 * interruption or any other error still leads to closing the connection in the catch.
	 */
	public void shutdown() {
		try {
			// wait for running tasks before closing the connection
			while (Caterpillar.getInstance().getThreadPool().getRunnablesExecutingCount() > 0) {
				Thread.sleep(50);
			}
			connection.close();
		} catch (Exception e) {
			Logs.error(e);
			try {
				// A second close attempt. Its error is ignored, since the first error has already
				// been logged.
				connection.close();
			} catch (Exception f) {
				;
			}
		}
	}

	/**
	 * Doubles each single quote, which is how SQL writes a quote inside a string literal. A null
	 * input returns an empty string. For example, "it's": at i=2 the quote becomes two quotes, the
	 * helper returns 1, and i moves to 3. The loop's increment then moves i to 4, past the
	 * inserted quote, and the result is "it''s".
	 */
	public String sqlEncode(String orig) {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append(orig.toCharArray());
		} catch (NullPointerException e) {
			return "";
		}
		for (int i = 0; i < buffer.length(); i++) {
			char c = buffer.charAt(i);
			switch (c) {
				case '\'':
					i += replaceInBuffer(buffer, i, i + 1, "''");
					break;
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns how much the buffer length changed. Replacing the range [2,3) with "''" returns
	 * 2-1=1, which lets the caller skip the inserted characters.
	 */
	public static int replaceInBuffer(
			StringBuffer buffer,
			int start,
			int end,
			String s) {
		buffer.replace(start, end, s);
		return s.length() - (end - start);
	}

	/**
	 * Hands out the shared connection. A caller that closes it breaks every method of this class.
	 */
	public Connection getConnection() {
		return connection;
	}

}
