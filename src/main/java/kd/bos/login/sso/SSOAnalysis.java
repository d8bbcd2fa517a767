package kd.bos.login.sso;

import javax.servlet.http.HttpServletRequest;

import kd.bos.dc.api.model.Account;
import kd.bos.lang.Lang;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.login.thirdauth.ThirdSSOAuthHandler;
import kd.bos.login.thirdauth.UserAuthResult;
import kd.bos.login.utils.account.LoginAccountFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 单点登录请求解析：租户、账套、语言
 */
public class SSOAnalysis {

	private static final String ACCOUNT_ID = "accountId";

	public static String getTenantNoForSSO(HttpServletRequest request) {
		return request.getParameter(ThirdSSOAuthHandler.KEY_CALLBACK_TENANT);
	}

	/**
	 * The account named by "accountId", else by the callback's sandbox number (an account id),
	 * else the first account of the tenant.
	 */
	public static Account getAccountForSSO(HttpServletRequest request) {
		String accountId = request.getParameter(ACCOUNT_ID);
		if (StringUtils.isBlank(accountId)) {
			accountId = request.getParameter(ThirdSSOAuthHandler.KEY_CALLBACK_SANDBOX);
		}
		return LoginAccountFactory.createInstanceByCustom(accountId, getTenantNoForSSO(request)).getAccount();
	}

	/**
	 * The language the third party gave, else the request's.
	 */
	public static Lang getLangForSSO(HttpServletRequest request, UserAuthResult uar) {
		if (uar.getLangugage() != null) {
			return uar.getLangugage();
		}
		return LoginLangUtils.getLoginLanguage(request);
	}
}
