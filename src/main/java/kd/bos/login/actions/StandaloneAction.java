/*
 * Renders the standalone login page and checks a submitted user, but only for requests whose
 * "LoginType" attribute is STANDALONE; otherwise both methods return without writing anything.
 * login fills the StandaloneLogin.tpl template with an option list of accounts, the escaped
 * redirect parameter and the context path. loginCheck resolves the chosen account, looks the user
 * up and either opens a session and redirects, or renders the same template again with the user
 * name and a not-found message. Failures in either method are answered with a JSON login response
 * instead of HTML.
 */
package kd.bos.login.actions;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.LoginType;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.login.user.LoginUserService;
import kd.bos.login.utils.HttpUtils;
import kd.bos.login.utils.LoginUtils;
import kd.bos.login.utils.SessionUtils;
import kd.bos.login.utils.account.LoginAccountFactory;
import kd.bos.tenant.TenantInfo;
import kd.bos.util.NetAddressUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 单机登陆
 */
public class StandaloneAction {

	private static final String HCODE_REDIRECT = "redirect";

	private static final String BOS_LOGIN = "bos-login";

	private static Log logger = LogFactory.getLog(StandaloneAction.class);

	/**
	 * Replaced by a fresh list from the default account factory on every page render, so it holds
	 * only the accounts of the latest render.
	 */
	private List<Account> allAccounts;

	public void login(HttpServletRequest request, HttpServletResponse response) throws IOException {

		// The login language is resolved and set before any template or resource string is
		// produced.
		Lang lang = LoginLangUtils.getLoginLanguage(request);

		LoginLangUtils.setLang(lang);

		Object loginType = request.getAttribute("LoginType");

		// This is an identity check against the enum constant, so a missing (null) attribute also
		// returns with an empty response.
		if (loginType != LoginType.STANDALONE) {
			return;
		}

		try (OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), "utf-8")) {

			CharSequence html = null;

			// The whole template is read from the classpath as UTF-8 before any placeholder is
			// replaced.
			try (InputStream in = getClass().getResourceAsStream("/StandaloneLogin.tpl");) {
				html = CharStreams.toString(new InputStreamReader(in, "UTF-8"));
			}

			response.setContentType("text/html;charset=utf-8");// 设置响应内容类型及编码

			Map<String, CharSequence> replacements = new HashMap<>();

			// The redirect value is HTML-escaped because it is placed inside the page; a missing
			// parameter yields null from escapeHtml.
			replacements.put(HCODE_REDIRECT, StringEscapeUtils.escapeHtml(request.getParameter(HCODE_REDIRECT)));

			this.allAccounts = LoginAccountFactory.createInstanceByDefault().getAccounts();

			StringBuilder sb = new StringBuilder();

			// Each account becomes one option labelled "name(tenant) ", e.g. account A1 named Main
			// in tenant T gives <option value='A1'>Main(T) </option>; only accounts flagged
			// default are pre-selected.
			for (Account account : this.allAccounts) {
				TenantInfo tenant = AccountUtils.getTenantByid(account.getTenantId());
				if (account.isDefault()) {
					sb.append("<option selected='selected' value='").append(account.getAccountId()).append("'>")
							.append(account.getAccountName()).append("(").append(tenant.getName()).append(") ")
							.append("</option>");
				} else {
					sb.append("<option  value='").append(account.getAccountId()).append("'>")
							.append(account.getAccountName()).append("(").append(tenant.getName()).append(") ")
							.append("</option>");
				}
			}

			replacements.put("accountList", sb.toString());

			// An empty JavaScript string literal, matching the quoted, escaped user name that
			// loginCheck puts here.
			replacements.put("username", "\"\"");

			replacements.put("message", "");

			replacements.put("contextPath", request.getContextPath());

			html = LoginUtils.replacePlaceHolder(html, replacements);

			writer.write(html.toString());

			writer.flush();

		} catch (KDException ex) {
			// A platform exception's own code and message are returned as the JSON login response.
			logger.error(ex);
			ErrorCode code = ex.getErrorCode();
			String resp = LoginUtils.getLoginResponse(String.valueOf(code.getCode()), ex.getMessage());
			ActionUtil.writeResponseJson(response, resp);
		} catch (Exception e) {
			logger.error(e);
			// Any other failure is reported under the generic loginBizException code with the
			// localized system-error text.
			KDException loginException = new KDException(LoginErrorCode.loginBizException, ResManager.loadKDString(
					"系统错误，请联系系统管理员\n", "StandaloneAction_0", BOS_LOGIN, new Object[0]));
			String resp = LoginUtils.getLoginResponse(String.valueOf(loginException.getErrorCode().getCode()),
					loginException.getMessage());
			ActionUtil.writeResponseJson(response, resp);
		}

	}

	public void loginCheck(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Lang lang = LoginLangUtils.getLoginLanguage(request);

		LoginLangUtils.setLang(lang);

		Object loginType = request.getAttribute("LoginType");

		if (loginType != LoginType.STANDALONE) {
			return;
		}

		String accountId = request.getParameter("accountId");
		String user = request.getParameter("user");
		logger.info(String.format("@......登录验证用户的合法性:租户:%s,用户%s。", accountId, user));
		OutputStreamWriter writer = null;
		InputStream in = null;
		try {
			String tenantId = request.getParameter("tenantId");
			Account currentCenter = null;
			// A non-empty tenantId selects the account by both ids; otherwise the account id alone
			// is used.
			if (StringUtils.isNotEmpty(tenantId)) {
				currentCenter = LoginAccountFactory.createInstanceByCustom(accountId, tenantId).getAccount();
			} else {
				currentCenter = LoginAccountFactory.createInstanceByCustom(accountId).getAccount();
			}

			Map<String, String> mpuser = LoginUserService.getErpUserInfoByPhone(currentCenter, user, lang.name());

			// A non-empty map means the user was found; an empty map leads to the page being shown
			// again with an error.
			if (mpuser.size() > 0) {
				// The session records the account, login language, remote host, user data and WEB
				// client type, and the account's cache key data is set only after that.
				SessionUtils.createNewSession(request, response, currentCenter,
						LoginLangUtils.getLoginLanguage(request), NetAddressUtils.getRemoteHost(request), mpuser,
						LoginClientEnum.WEB);
				LoginUtils.setCachkeyData(currentCenter);
				String redirect = request.getParameter(HCODE_REDIRECT);
				// A missing or empty redirect parameter falls back to /ierp/index.html.
				if (StringUtils.isEmpty(redirect)) {
					redirect = "/ierp/index.html";
				}
				HttpUtils.sendRedirect(request, response, redirect);

			} else {
				in = getClass().getResourceAsStream("/StandaloneLogin.tpl");
				CharSequence html = CharStreams.toString(new InputStreamReader(in, "UTF-8"));
				response.setContentType("text/html;charset=utf-8");// 设置响应内容类型及编码
				Map<String, CharSequence> replacements = new HashMap<>();

				replacements.put(HCODE_REDIRECT, StringEscapeUtils.escapeHtml(request.getParameter(HCODE_REDIRECT)));

				this.allAccounts = LoginAccountFactory.createInstanceByDefault().getAccounts();

				StringBuilder sb = new StringBuilder();

				for (Account account : this.allAccounts) {
					TenantInfo tenant = AccountUtils.getTenantByid(account.getTenantId());
					if (account.isDefault()) {
						sb.append("<option selected='selected' value='").append(account.getAccountId()).append("'>")
								.append(account.getAccountName()).append("(").append(tenant.getName()).append(") ")
								.append("</option>");
					} else {
						sb.append("<option value='").append(account.getAccountId()).append("'>")
								.append(account.getAccountName()).append("(").append(tenant.getName()).append(") ")
								.append("</option>");
					}

				}

				replacements.put("accountList", sb.toString());

				// The user is JavaScript-escaped inside double quotes, so ab"c becomes "ab\"c" and
				// stays one string literal.
				replacements.put("username", "\"" + StringEscapeUtils.escapeJavaScript(user) + "\"");

				replacements.put("contextPath", request.getContextPath());

				replacements.put("message", ResManager.loadKDString("您的账号在系统中不存在，请联系管理员。",
						"StandaloneAction_1", BOS_LOGIN, new Object[0]));

				html = LoginUtils.replacePlaceHolder(html, replacements);
				writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
				writer.write(html.toString());

				writer.flush();
			}

		} catch (KDException ex) {
			ErrorCode code = ex.getErrorCode();
			String resp = LoginUtils.getLoginResponse(String.valueOf(code.getCode()), ex.getMessage());
			ActionUtil.writeResponseJson(response, resp);
		} catch (Exception e) {
			logger.error(e);
			// This path uses the literal code "1" rather than an ErrorCode's value.
			String resp = LoginUtils.getLoginResponse("1", ResManager.loadKDString("系统错误，请联系系统管理员\n",
					"StandaloneAction_0", BOS_LOGIN, new Object[0]));
			ActionUtil.writeResponseJson(response, resp);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
		}

	}
}
