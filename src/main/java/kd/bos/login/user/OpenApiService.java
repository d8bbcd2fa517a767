package kd.bos.login.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dc.utils.MCDBUtil;
import kd.bos.dc.utils.SQLUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * 账套开放的匿名 API 地址，读自租户库 t_open_apiurl
 */
public class OpenApiService {

    /**
     * @return the URLs of the account's enabled open APIs, in id order
     */
    public static List<String> getAllAPIURLList(Account account) {
        List<String> urls = new ArrayList<>();
        query(account, "SELECT furl FROM t_open_apiurl WHERE fenable = '1' ORDER BY fid", null, urls);
        return urls;
    }

    /**
     * @return the URL of the enabled API with this id, or null
     */
    public static String getURLByID(long fid, Account account) {
        return getURLByID(fid, account, true);
    }

    /**
     * @param enabledOnly true: only an enabled API is found (a URL being added); false: whatever
     *                    its state (a URL being removed, possibly already disabled)
     * @return the API's URL, or null when there is no such API
     */
    public static String getURLByID(long fid, Account account, boolean enabledOnly) {
        List<String> urls = new ArrayList<>(1);
        query(account, "SELECT furl FROM t_open_apiurl WHERE fid = ?" + (enabledOnly ? " AND fenable = '1'" : ""), fid, urls);
        return urls.isEmpty() ? null : urls.get(0);
    }

    private static void query(Account account, String sql, Long fid, List<String> urls) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = MCDBUtil.getConnection(account, AccountUtils.getTenantDBInfo(account));
            stmt = conn.prepareStatement(sql);
            if (fid != null) {
                stmt.setLong(1, fid);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                urls.add(rs.getString(1));
            }
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQLConnection, e.getMessage());
        } finally {
            SQLUtils.cleanup(rs, stmt, conn);
        }
    }
}
