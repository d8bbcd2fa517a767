package kd.bos.login.service;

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
import kd.bos.login.model.SSOAuthConfig;
import kd.bos.login.utils.account.LoginAccountFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 第三方应用配置
 */
public class ThirdAppService {

	private static final String SSO_CONFIG_SQL = "select fintegmode,fssoplugin from t_sec_ssoauthconfig where fappclientid = ? and fthirdaccountid = ? and ftype = ?";

	/**
	 * The single sign-on config of an app client and third-party account, read on the current
	 * account (the request context's, else the default); an empty config when there is none.
	 */
	public static SSOAuthConfig getThirdSSOAuthConfig(String appClientId, String thirdAccountId, String type) {
		SSOAuthConfig config = new SSOAuthConfig();
		if (StringUtils.isBlank(appClientId) || StringUtils.isBlank(thirdAccountId)) {
			return config;
		}
		Account account = LoginAccountFactory.createInstanceByRequestContext().getAccount();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = MCDBUtil.getConnection(account, AccountUtils.getTenantDBInfo(account));
			pstmt = conn.prepareStatement(SSO_CONFIG_SQL);
			pstmt.setString(1, appClientId);
			pstmt.setString(2, thirdAccountId);
			pstmt.setString(3, type);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				config.setIntegMode(rs.getString("fintegmode"));
				config.setSsoPlugin(rs.getString("fssoplugin"));
			}
		} catch (SQLException e) {
			throw new KDException(e, BosErrorCode.sQLConnection, new Object[]{e.getMessage()});
		} finally {
			SQLUtils.cleanup(rs, pstmt, conn);
		}
		return config;
	}
}
