package kd.bos.login.service;

import java.util.Map;


import kd.bos.dc.api.model.Account;
import kd.bos.login.model.SSOAuthConfig;
import kd.bos.login.utils.DBUtils;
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
		Map<String, Object> row = DBUtils.queryFirst(account, SSO_CONFIG_SQL, appClientId, thirdAccountId, type);
		config.setIntegMode((String) row.get("fintegmode"));
		config.setSsoPlugin((String) row.get("fssoplugin"));
		return config;
	}
}
