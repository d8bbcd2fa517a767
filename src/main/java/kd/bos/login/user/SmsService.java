package kd.bos.login.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dc.utils.MCDBUtil;
import kd.bos.dc.utils.SQLUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * 短信配置
 */
public class SmsService {

    /**
     * @return the account's SMS configuration as JSON text (key "signature" holds JSON keyed by
     * language name), or null when none is stored
     */
    public static String getSmsConfig(Account account) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = MCDBUtil.getConnection(account, AccountUtils.getTenantDBInfo(account));
            stmt = conn.prepareStatement("SELECT fconfig FROM t_sms_config ORDER BY fid");
            rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQLConnection, e.getMessage());
        } finally {
            SQLUtils.cleanup(rs, stmt, conn);
        }
    }
}
