/*
 * Reads third-party app records from the tenant database of a given account, for authentication of
 * calls made through an agent. Each method gets tenant DB properties, opens a connection through
 * MCDBUtil, and runs one prepared query. It maps rows into Open3rdapps or BaseAuthInfo and
 * releases the result set, statement and connection in finally. SQL and other exceptions are
 * rethrown as a KDException with code sQLConnection, with the original message appended after
 * LoginUtils.SPLIT_SIGN.
 */
package kd.bos.login.thirdapps;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dc.utils.MCDBUtil;
import kd.bos.dc.utils.SQLUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.ErrorCodeUtils;
import kd.bos.login.utils.LoginUtils;
import kd.bos.login.utils.StringUtils;

/**
 * 应用的认证，用于调用代理的认证
 */
public class AppsService {
    private static Log logger = LogFactory.getLog(AppsService.class);

    /**
     * Column names shared by the row-mapping code below.
     */
    private static final String AGENT_USER_ID = "fagentuserid";
    private static final String STATUS = "fstatus";
    private static final String BASE_SIGN_CODE = "fbasesigncode";
    private static final String THIRD_NUMBER = "fnumber";
    private static final String FID = "fid";

    /**
     * A basic-auth row counts only when its own status is '1' and its joined app has basic auth on
     * and is enabled. The sign code is bound as the single parameter.
     */
    private static final String AUTH_SQL = "select t.fid,fnumber,t.fagentuserid,t.fbasesigncode from t_open_3rdapps_basicauth t left join t_open_3rdapps p on t.fid=p.fid where t.fstatus='1' and p.fisbasicauth ='1' and  p.fenable='1' and t.fbasesigncode = ?";

    /**
     * 获取所有的可用的三方应用
     * @param currentCenter
     * @return
     */
    public static List<Open3rdapps> getAll3rdApps(Account currentCenter) {
        Properties dataBaseProperties = AccountUtils.getTenantDBInfo(currentCenter);
        // Missing tenant DB info throws configNotFound before any connection is attempted.
        if (dataBaseProperties == null) {
            throw new KDException(BosErrorCode.configNotFound, new Object[]{ErrorCodeUtils.getDBGetError()});
        }
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Stays empty when no enabled app exists.
        List<Open3rdapps> returnList = new ArrayList<>();
        try {
            conn = MCDBUtil.getConnection(currentCenter, dataBaseProperties);
            //默认第三方应用
            String sql = "select t.fid, t.fnumber,t.fstatus,t.fcreatorid,t.fmodifierid,t.fenable,t.fcreatetime," + "t.fmodifytime,t.fmasterid,t.fsyspwd,t.flastenabletime,t.flaststoptime,t.fpublickey,t.fwhitelist  from"
                    + " t_open_3rdapps t where  t.fenable='1' ";
            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                Open3rdapps apps = new Open3rdapps();
                // The query already filters on fenable='1', so every mapped app is enabled.
                apps.setEnable(true);
                apps.setPkId(rs.getLong(FID));
                apps.setNumber(rs.getString(THIRD_NUMBER));
                apps.setSyspwd(rs.getString("fsyspwd"));
                apps.setWhiteList(rs.getString("fwhitelist"));
                apps.setPulbicKey(rs.getString("fpublickey"));
                // The same fpublickey column fills both the public key and the encrypted key.
                apps.setEncryptedKey(rs.getString("fpublickey"));
                returnList.add(apps);
            }
        } catch (SQLException e) {
            // Both catch branches wrap the failure the same way, so callers see one error code for
            // any failure.
            throw new KDException(e, BosErrorCode.sQLConnection, new Object[]{ErrorCodeUtils.getDBIntralError() + LoginUtils.SPLIT_SIGN + e.getMessage()});
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.sQLConnection, new Object[]{ErrorCodeUtils.getDBIntralError() + LoginUtils.SPLIT_SIGN + e.getMessage()});
        } finally {
            // Runs on normal return and on a thrown exception alike.
            SQLUtils.cleanup(rs, pstmt, conn);
        }

        return returnList;
    }

    /**
     * 通过appId获取第三方信息
     * @param currentCenter
     * @param appPkId
     * @return
     */
    public static Open3rdapps getThirdApps(Account currentCenter, Long appPkId) {
        Properties dataBaseProperties = AccountUtils.getTenantDBInfo(currentCenter);
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Open3rdapps apps = null;
        try {
            conn = MCDBUtil.getConnection(currentCenter, dataBaseProperties);
            //默认第三方应用
            String sql =
                    "select t.fid, t.fnumber,t.fstatus,t.fcreatorid,t.fmodifierid,t.fenable,t.fcreatetime," +
                            "t.fmodifytime,t.fmasterid,t.fsyspwd,t.flastenabletime,t.flaststoptime,t.fpublickey," +
                            "t.fwhitelist  from t_open_3rdapps t where  t.fid = ? ";
            pstmt = conn.prepareStatement(sql);
            // A null appPkId fails on unboxing here; the Exception branch rethrows that as a
            // KDException.
            pstmt.setLong(1, appPkId);
            rs = pstmt.executeQuery();

            if (!rs.next()) {
                // No matching row gives null; finally still releases the resources.
                return null;
            }

            apps = new Open3rdapps();
            apps.setEnable(true);
            apps.setPkId(rs.getLong(FID));
            apps.setNumber(rs.getString(THIRD_NUMBER));
            apps.setSyspwd(rs.getString("fsyspwd"));
            apps.setWhiteList(rs.getString("fwhitelist"));
            apps.setPulbicKey(rs.getString("fpublickey"));
            apps.setEncryptedKey(rs.getString("fpublickey"));
            // This query does not filter on fenable, so the row's value replaces the true set
            // above.
            apps.setEnable(StringUtils.getBooleanValue(rs.getString("fenable")));

            return apps;
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQLConnection, new Object[]{ErrorCodeUtils.getDBIntralError() + LoginUtils.SPLIT_SIGN + e.getMessage()});
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.sQLConnection, new Object[]{ErrorCodeUtils.getDBIntralError() + LoginUtils.SPLIT_SIGN + e.getMessage()});
        } finally {
            SQLUtils.cleanup(rs, pstmt, conn);
        }

    }


    /**
     * 通过applicationkey获取信息
     * @param currentCenter
     * @param baseSignCode
     * @return
     */
    public static BaseAuthInfo getBasicAuthInfo(Account currentCenter, String baseSignCode) {
        Properties dataBaseProperties = AccountUtils.getTenantDBInfo(currentCenter);
        BaseAuthInfo baseAuthInfo = null;
        // An empty sign code returns null without querying, though tenant DB info has already been
        // read.
        if (StringUtils.isEmpty(baseSignCode)) {
            return baseAuthInfo;
        }
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            conn = MCDBUtil.getConnection(currentCenter, dataBaseProperties);
            pstmt = conn.prepareStatement(AUTH_SQL);
            pstmt.setString(1, baseSignCode);
            rs = pstmt.executeQuery();
            // Each row overwrites the previous object, so with several matches the last row
            // returned wins, and no rows leaves null.
            while (rs.next()) {
                baseAuthInfo = new BaseAuthInfo();
                // ResultSet.getLong returns 0 for SQL NULL, so both NULL and 0 agent user ids are
                // stored as null.
                baseAuthInfo.setAgentUserId(rs.getLong(AGENT_USER_ID) != 0 ? rs.getLong(AGENT_USER_ID) : null);
                baseAuthInfo.setThirdId(rs.getLong(FID));
                baseAuthInfo.setSignCode(rs.getString(BASE_SIGN_CODE));
                baseAuthInfo.setThirdNumber(rs.getString(THIRD_NUMBER));
            }
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.sQLConnection, new Object[]{ErrorCodeUtils.getDBIntralError() + LoginUtils.SPLIT_SIGN + e.getMessage()});
        } finally {
            SQLUtils.cleanup(rs, pstmt, conn);
        }
        return baseAuthInfo;
    }
}
