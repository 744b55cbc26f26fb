package org.galsalor.caterpillar.upgrade;

import java.sql.SQLException;
import java.sql.Statement;

import org.galsalor.caterpillar.core.Storage;

/**
 *  Adds the bayesianScore column to the entries table and gives
 *  existing entries a neutral score.
 */
public class BayesianUpgrade {

    /**
     *  Runs the upgrade and exits.
     *
     * @param  args       The command line arguments
     */
    public static void main(String[] args) {

        try {
            Statement st = Storage.getInstance().getConnection().createStatement();
            // If the alter fails, for example because the column already exists, the error is
            // printed and the update below still runs.
            try {
                st.execute("alter table entries add column bayesianScore double");
            } catch (SQLException e) {
                System.out.println(e.toString());
            }

            try {
                // This sets every row, so running the upgrade again resets all existing scores to
                // 0.5.
                st.execute("update entries set bayesianScore=0.5");
                System.out.println("existing entries given neutral score");
            } catch (SQLException e) {
                System.out.println(e.toString());
            }

            System.out.println("done.");
        } catch (SQLException se) {
            se.printStackTrace();
        }
        // The process exits with status 0 whatever happened above.
        System.exit(0);
    }
}
