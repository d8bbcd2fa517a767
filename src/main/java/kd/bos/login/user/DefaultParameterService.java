package kd.bos.login.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dc.utils.MCDBUtil;
import kd.bos.dc.utils.SQLUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.login.utils.account.LoginAccountFactory;

/**
 * 系统参数默认值，读自当前账套的参数表 t_bas_defaultparam
 */
public class DefaultParameterService {

    /**
     * @return the value of the key in the account of the request context (else the default
     * account), or null when the key is not stored
     */
    public static String getDefaultValueByKey(String key) {
        Account account = LoginAccountFactory.createInstanceByRequestContext(Optional.empty()).getAccount();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = MCDBUtil.getConnection(account, AccountUtils.getTenantDBInfo(account));
            stmt = conn.prepareStatement("SELECT fvalue FROM t_bas_defaultparam WHERE fkey = ?");
            stmt.setString(1, key);
            rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQLConnection, e.getMessage());
        } finally {
            SQLUtils.cleanup(rs, stmt, conn);
        }
    }
}
