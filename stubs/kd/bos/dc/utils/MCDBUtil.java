// Stand-in for the platform's tenant database access: plain JDBC.
package kd.bos.dc.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import kd.bos.dc.api.model.Account;

public class MCDBUtil {

    public static Connection getConnection(Account account, Properties dbProperties) throws SQLException {
        return DriverManager.getConnection(dbProperties.getProperty("url"), dbProperties.getProperty("user"), dbProperties.getProperty("password"));
    }
}
