/*
 * Stand-in for Classifier4J, which no package registry serves: written here from its callers
 * in this project, it is not the library's code.
 */
package net.sf.classifier4J.bayesian;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Lends out the JDBC connection that word probabilities are stored through.
 */
public interface IJDBCConnectionManager {

    public Connection getConnection() throws SQLException;

    public void returnConnection(Connection connection) throws SQLException;
}
