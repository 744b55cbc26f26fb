/*
 * Checks that BayesianUpgrade, run as a separate Java process, adds the score column to an
 * existing database. The test builds an HSQLDB file database with an entries table of two rows and
 * no score column. It shuts the database down, runs the upgrade, expects exit code 0, and then
 * expects both rows to score 0.5.
 */
package org.galsalor.caterpillar.upgrade;

import static org.galsalor.caterpillar.ProgramFixture.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The command line upgrade adds the score column to a database made without it.
 */
public class BayesianUpgradeTest {

    @Test
    public void upgradeAddsTheScoreColumn() throws Exception {
        cleanWorkingDirectory();
        // a database as older versions left it, with no score column
        Class.forName("org.hsqldb.jdbcDriver");
        Connection old = DriverManager.getConnection("jdbc:hsqldb:file:data/db/caterpillarDb", "sa", "");
        Statement st = old.createStatement();
        st.execute("create table entries (ID INTEGER IDENTITY PRIMARY KEY, TITLE VARCHAR)");
        st.execute("insert into entries (TITLE) values ('one')");
        st.execute("insert into entries (TITLE) values ('two')");
        // SHUTDOWN writes and closes the HSQLDB files so the upgrade process can open the
        // database.
        st.execute("SHUTDOWN");

        assertEquals(0, runJava(new String[] {BayesianUpgrade.class.getName()}));

        Connection upgraded = DriverManager.getConnection("jdbc:hsqldb:file:data/db/caterpillarDb", "sa", "");
        // Both inserted rows must get the score 0.5, so the count is 2.
        ResultSet rs = upgraded.createStatement().executeQuery("select count(*) from entries where bayesianScore=0.5");
        rs.next();
        assertEquals(2, rs.getInt(1));
    }
}
