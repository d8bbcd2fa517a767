/*
 * Authenticates a DingTalk scan login by mobile number. isNeedHandle claims requests whose apptype
 * is "dd" in any case and that carry a code. appAuthtication then resolves the secret for the
 * request's appkey, gets an access token, exchanges the code for a DingTalk user id, loads the
 * user's details and returns the mobile number as the user flag. Each missing value stops the
 * chain, returning succeed false with an error message in the result.
 */
package kd.bos.login.thirdauth.app.dingding;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import kd.bos.dc.api.model.Account;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.login.thirdauth.app.ThirdAppAuthtication;
import kd.bos.login.thirdauth.app.UserType;
import kd.bos.login.utils.StringUtils;
import kd.bos.util.RevProxyUtil;

/**
 * 钉钉扫码认证（已作废）
 *
 */
@Deprecated
public class DDAuthtication extends ThirdAppAuthtication {

	private static final String ERRMSG = "errmsg";
	private static Log logger = LogFactory.getLog(DDAuthtication.class);

	@Override
	public boolean isNeedHandle(HttpServletRequest request, Account currentCenter) {
		String app_type = request.getParameter("apptype");
		String code = request.getParameter("code");
		return !StringUtils.isEmpty(app_type) && app_type.equalsIgnoreCase("dd") && !StringUtils.isEmpty(code);
	}

	@Override
	public AppAuthResult appAuthtication(HttpServletRequest request, Account currentCenter) {
		AppAuthResult result = new AppAuthResult();
		result.setSucceed(false);
		String app_type = request.getParameter("apptype");
		// Returns with no error message when apptype is absent; this method does not itself
		// re-check that apptype is "dd".
		if (StringUtils.isEmpty(app_type))
			return result;

		String code = request.getParameter("code");
		if (StringUtils.isEmpty(code)) {
			result.setErrorMessage("code is null");
			return result;
		}

		String appkey = request.getParameter("appkey");
		if (StringUtils.isEmpty(appkey)) {
			result.setErrorMessage("dd login: appkey is blank !");
			return result;
		}
		
		// The secret is looked up for the request's appkey through DDUtils and trimmed; an empty
		// result stops the login.
		String appsecret = StringUtils.getTrimedBlank(DDUtils.getAppSecret(appkey, currentCenter));
		if (StringUtils.isEmpty(appsecret)) {
			result.setErrorMessage("dd login: appsecret is blank !");
			return result;
		}
		RevProxyUtil.getTenantCode(request);
		String access_token =  DDUtils.getAccess_token(appkey, appsecret, currentCenter);
		if (StringUtils.isEmpty(access_token)) {
			result.setErrorMessage("dd：access_token is null !");
			return result;
		}

		logger.info("dd: code is : " +code);
		String userId = DDUtils.getUserId(access_token, code, currentCenter);
		if (StringUtils.isEmpty(userId)) {
			result.setErrorMessage("userId is null !");
			return result;
		}
		
		HashMap<String, Object> userMap = DDUtils.getUserInfo(access_token, userId, currentCenter);
		if (null == userMap) {
			result.setErrorMessage("dd：an error occurred while getting userInfo");
			return result;
		}
		// Any errcode other than "0" from the user lookup counts as failure, and DingTalk's errmsg
		// is appended to the message.
		if (!"0".equals(userMap.get("errcode").toString())) {
			result.setErrorMessage("dd：an error occurred while getting userInfo, " + userMap.get(ERRMSG));
			return result;
		}

		if (StringUtils.isEmpty(StringUtils.getStringValue(userMap.get("mobile")))) {
			result.setErrorMessage("dd：user mobile is null !");
			return result;
		}

		// Reached only when the mobile is non-empty. The apptype is stored exactly as sent, so
		// "DD" stays "DD".
		result.setSucceed(true);
		result.setUserFlag(userMap.get("mobile").toString());
		result.setAppType(app_type);
		result.setUserType(UserType.MOBILE_PHONE);
			
		return result;
	}
}
