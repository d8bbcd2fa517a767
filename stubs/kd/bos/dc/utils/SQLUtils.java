// Stand-in for the platform's JDBC helper.
package kd.bos.dc.utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class SQLUtils {

    /** Closes what is given (nulls allowed), ignoring errors. */
    public static void cleanup(ResultSet rs, Statement stmt, Connection conn) {
        for (AutoCloseable c : new AutoCloseable[]{rs, stmt, conn}) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                    // nothing more to do
                }
            }
        }
    }
}
