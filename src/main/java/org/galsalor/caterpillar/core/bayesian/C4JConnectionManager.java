/*
 * Lets the classifier library's JDBC code borrow the application's shared Storage connection;
 * returning a connection does nothing, since Storage keeps ownership of it.
 */
package org.galsalor.caterpillar.core.bayesian;

import java.sql.Connection;
import java.sql.SQLException;

import net.sf.classifier4J.bayesian.IJDBCConnectionManager;

import org.galsalor.caterpillar.core.Storage;

public class C4JConnectionManager implements IJDBCConnectionManager{

	/* (non-Javadoc)
	 * @see net.sf.classifier4J.bayesian.IJDBCConnectionManager#getConnection()
	 */
	public Connection getConnection() throws SQLException {
		return Storage.getInstance().getConnection();
	}
	
	public void returnConnection(Connection conn) throws SQLException{
		//the storage connection handler
		//handles this for you.
	}

}
