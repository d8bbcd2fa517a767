package kd.bos.login.sso;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.thirdauth.ThirdSSOAuthHandler;
import kd.bos.login.thirdauth.UserAuthResult;
import kd.bos.login.thirdauth.UserProperType;
import kd.bos.login.utils.SystemPropertyUtils;
import kd.bos.util.HttpClientUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Handler of integration mode "0": a CAS-style sign-on server, whose base URL the tenant's
 * setting "sso.cas.url" names, issues a ticket to the callback and names its user on validation.
 */
public class MultiTenantSSOAuth implements ThirdSSOAuthHandler {

	private static Log logger = LogFactory.getLog(MultiTenantSSOAuth.class);
	private static final String CAS_URL = "sso.cas.url";
	private static final String TICKET = "ticket";
	private static final String RESULT_ATTRIBUTE = MultiTenantSSOAuth.class.getName() + ".result";
	private static final Pattern CAS_USER = Pattern.compile("<cas:user>([^<]*)</cas:user>");

	@Override
	public void callTrdSSOLogin(HttpServletRequest request, HttpServletResponse response, String callback) {
		try {
			response.sendRedirect(getCasUrl(request) + "/login?service=" + encode(callback));
		} catch (IOException e) {
			throw new KDException(e, LoginErrorCode.loginBizException, new Object[]{e.getMessage()});
		}
	}

	/**
	 * Tickets are good once, so the answer is kept on the request: retryAuth and auth of the same
	 * request share it.
	 */
	@Override
	public UserAuthResult getTrdSSOAuth(HttpServletRequest request, HttpServletResponse response) {
		UserAuthResult uar = (UserAuthResult) request.getAttribute(RESULT_ATTRIBUTE);
		if (uar == null) {
			uar = validateTicket(request);
			request.setAttribute(RESULT_ATTRIBUTE, uar);
		}
		return uar;
	}

	/**
	 * A callback with a new ticket may come from another user than the session's.
	 */
	@Override
	public boolean isNeedSSOAuth4UserChange(HttpServletRequest request) {
		return StringUtils.isNotBlank(request.getParameter(TICKET));
	}

	private UserAuthResult validateTicket(HttpServletRequest request) {
		UserAuthResult uar = new UserAuthResult();
		String ticket = request.getParameter(TICKET);
		if (StringUtils.isBlank(ticket)) {
			uar.setErrDesc(ResManager.loadKDString("缺少单点登录票据。", "MultiTenantSSOAuth_0", "bos-login"));
			return uar;
		}
		String url = getCasUrl(request) + "/serviceValidate?ticket=" + encode(ticket) + "&service=" + encode(getService(request));
		try {
			Matcher matcher = CAS_USER.matcher(HttpClientUtils.get(url));
			if (matcher.find()) {
				uar.setUserType(UserProperType.UserName);
				uar.setUser(StringEscapeUtils.unescapeXml(matcher.group(1)));
				uar.setSucess(true);
				return uar;
			}
		} catch (IOException e) {
			logger.warn("CAS ticket validation failed: " + e.getMessage());
		}
		uar.setErrDesc(ResManager.loadKDString("单点登录票据无效：%s", "MultiTenantSSOAuth_1", "bos-login", ticket));
		return uar;
	}

	/**
	 * The service the ticket was issued for: this request's URL without the ticket parameter.
	 */
	private static String getService(HttpServletRequest request) {
		String query = StringUtils.defaultString(request.getQueryString())
				.replaceAll("(^|&)ticket=[^&]*", "").replaceFirst("^&", "");
		String url = request.getRequestURL().toString();
		return query.isEmpty() ? url : url + "?" + query;
	}

	private static String getCasUrl(HttpServletRequest request) {
		return SystemPropertyUtils.getProptyByTenant(CAS_URL, SSOAnalysis.getTenantNoForSSO(request));
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
