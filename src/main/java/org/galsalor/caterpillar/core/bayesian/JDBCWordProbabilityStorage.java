package org.galsalor.caterpillar.core.bayesian;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import net.sf.classifier4J.bayesian.IJDBCConnectionManager;
import net.sf.classifier4J.bayesian.WordProbability;
import net.sf.classifier4J.bayesian.WordsDataSourceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.tools.logging.Logs;

/**
 * Word probability storage using prepared statements
 * with a denormalized db layout.
 */
public class JDBCWordProbabilityStorage {

	String tableName;

	IJDBCConnectionManager connectionManager;

	private static final Log log = LogFactory
			.getLog(JDBCWordProbabilityStorage.class);

	public JDBCWordProbabilityStorage(IJDBCConnectionManager connectionManager) {
		this.tableName = "word_probability";
		this.connectionManager = connectionManager;
	}

	public JDBCWordProbabilityStorage(String tableName,
			IJDBCConnectionManager connectionManager) {
		this.tableName = tableName;
		this.connectionManager = connectionManager;
	}
	/**
	 * 
	 * @param theClass this will be the name of the tableName,
	 * 					with the package name removed, lower-cased,
	 * 					and _probabilities added on.
	 * @param connectionManager
	 */
	public JDBCWordProbabilityStorage(Class theClass, IJDBCConnectionManager connectionManager) {
		this.tableName = theClass.getName().
				substring(theClass.getName().lastIndexOf(".")+1).
				toLowerCase()+"_probabilities";
		
		this.connectionManager = connectionManager;
	}



	public synchronized void storeWordProbability(WordProbability wp)
			throws WordsDataSourceException {
		// Words longer than 255 characters are cut to their first 254.
		if (wp.getWord().length() > 255) {
			wp.setWord(wp.getWord().substring(0, 254));
		}
		if (Logs.isDebugLoggable())
			Logs.debug("Storing WordProbability for " + wp.getCategory()
					+ " / " + wp.getWord());
		Connection conn = null;
		try {
			conn = connectionManager.getConnection();

			// The row is created if missing with only word and category, then the update always
			// sets both counts. The counts are absolute values, not increments.
			PreparedStatement insertStatement = conn
					.prepareStatement("INSERT INTO "
							+ tableName
							+ " (word, category) VALUES (?, ?)");
			PreparedStatement selectStatement = conn
					.prepareStatement("SELECT 1 FROM " + tableName
							+ " WHERE word = ? AND category = ?");

			// The counts are longs concatenated into the SQL; only word and category are bound
			// parameters.
			PreparedStatement updateStatement = conn
					.prepareStatement("UPDATE " + tableName
							+ " SET match_count = "
							+ wp.getMatchingCount()
							+ ", nonmatch_count=" + wp.getNonMatchingCount()
							+ " WHERE word = ? AND category = ?");

			selectStatement.setString(1, wp.getWord());
			selectStatement.setString(2, wp.getCategory());
			ResultSet rs = selectStatement.executeQuery();
			if (!rs.next()) {
				insertStatement.setString(1, wp.getWord());
				insertStatement.setString(2, wp.getCategory());
				// <freaky>
				// sometimes more than one thread thinks that
				// the record doesn't exist at the same time.
				// The db freaks out and gets pretty mad. :p
				// not catching of exception is superfreaky,
				// however, was sending Exceptions back here
				// and up the stack causing the thread to die. :(
				try {
					insertStatement.execute();
				} catch (SQLException e) {
					// ignore only the ones due to a unique index
					if (e.toString().indexOf("Violation of unique index") <= -1)
						throw e;
				}
				// </freaky>
			}

			updateStatement.setString(1, wp.getWord());
			updateStatement.setString(2, wp.getCategory());
			updateStatement.execute();
			rs.close();
			insertStatement.close();
			selectStatement.close();
			updateStatement.close();
			connectionManager.returnConnection(conn);

		} catch (SQLException e) {
			log.warn(e);
			try {
				connectionManager.returnConnection(conn);
			} catch (SQLException e1) {
				throw new WordsDataSourceException(
						"Problem updating WordProbability", e);
			} finally {
				if (conn != null) {
					try {
						connectionManager.returnConnection(conn);
					} catch (SQLException e2) { // everything has been
						// attempted to clean up,
						// and clean up is done.
						log.warn(e2);
					}
				}
			}
		}
	}

	/**
	 * Never returns null. On an SQL error the rows read so far are returned. This reads through
	 * Storage directly, not through connectionManager.
	 */
	public Vector getWordProbabilities() {
		Vector wordProbabilities = new Vector();
		Connection conn = Storage.getInstance().getConnection();
		try {
			Statement st = null;
			ResultSet rs = null;
			st = conn.createStatement();
			rs = st.executeQuery("select * from " + tableName);
			while (rs.next()) {
				WordProbability word = new WordProbability();
				word.setWord(rs.getString("word"));
				word.setCategory(rs.getString("category"));
				word.setMatchingCount(rs.getLong("match_count"));
				word.setNonMatchingCount(rs.getLong("nonmatch_count"));
				wordProbabilities.add(word);
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			Logs.error(e);
		}
		return wordProbabilities;
	}
}
