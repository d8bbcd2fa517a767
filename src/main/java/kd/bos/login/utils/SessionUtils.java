/*
 * Builds a login session in order: a random id, a map of login attributes written through the
 * session DAO, a SessionInfo bound to the current thread's request context, then an optional
 * cookie and an optional login log with an online-user record. getSessionInfo reads attributes
 * back by the names in SESSION_KEYS, so a key written here is returned only if it is listed there.
 * getGuestSessionData builds a guest SessionInfo in memory and stores nothing.
 */
package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.lang.Lang;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.service.session.dto.SessionParams;
import kd.bos.login.utils.log.LoginLogUtils;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.session.SessionInfo;
import kd.bos.session.SessionManager;

/**
 * 创建和读取登录会话。
 */
public class SessionUtils {

	/** 会话 cookie 名 */
	public static final String SESSION_COOKIE = "sessionId";

	/**
	 * These fourteen names match the fourteen keys createNewSession writes, so a new attribute has
	 * to be added in both places before getSessionInfo returns it.
	 */
	private static final String[] SESSION_KEYS = { "tenantId", "accountId", "language", "userId", "userName",
			"userOpenId", "orgId", "userType", "uid", "loginTime", "loginIP", "client", "loginOrg", "sessionId" };

	/**
	 * Uses the tenant's session timeout, writes the cookie and records the login.
	 */
	public static String createNewSession(HttpServletRequest request, HttpServletResponse response, Account account,
			Lang lang, String ip, Map<String, String> userInfo, LoginClientEnum client) {
		return createNewSession(request, response, account, lang, ip, userInfo, client,
				SessionDAO.getSessionTimeout(account.getTenantId()), true, true);
	}

	/**
	 * 以用户信息（fid、ftruename、fopenid、forgid、userType、fuid）新建会话，并使当前线程的请求上下文指向它。
	 *
	 * @param setCookie 是否写会话 cookie
	 * @param recordLogin 是否记录登录日志并发送在线用户消息
	 * @return 新会话 ID
	 * @throws KDException 没有用户信息（本地找不到该用户）
	 */
	public static String createNewSession(HttpServletRequest request, HttpServletResponse response, Account account,
			Lang lang, String ip, Map<String, String> userInfo, LoginClientEnum client, int sessionTimeout,
			boolean setCookie, boolean recordLogin) {
		// A null or empty user map means the user was not found locally, and nothing is stored
		// before this check.
		if (userInfo == null || userInfo.isEmpty()) {
			throw new KDException(LoginErrorCode.loginBizException,
					ResManager.loadKDString("用户不存在。", "SessionUtils_10", "bos-login"));
		}
		// The session id and DAO key is a random UUID with its hyphens removed, so it is 32 hex
		// characters.
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		Map<String, String> attributes = new HashMap<>();
		// put skips null values, so a missing user field is left out of the map rather than stored
		// as null.
		put(attributes, "sessionId", sessionId);
		put(attributes, "tenantId", account.getTenantId());
		put(attributes, "accountId", account.getAccountId());
		put(attributes, "language", lang.name());
		put(attributes, "userId", userInfo.get("fid"));
		put(attributes, "userName", userInfo.get("ftruename"));
		put(attributes, "userOpenId", userInfo.get("fopenid"));
		put(attributes, "orgId", userInfo.get("forgid"));
		// loginOrg starts equal to orgId, and both come from forgid.
		put(attributes, "loginOrg", userInfo.get("forgid"));
		put(attributes, "userType", userInfo.get("userType"));
		put(attributes, "uid", userInfo.get("fuid"));
		// A new formatter is made on each call because SimpleDateFormat keeps internal state; the
		// text uses the JVM default time zone.
		put(attributes, "loginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		put(attributes, "loginIP", ip);
		put(attributes, "client", client.name());
		// The attributes are stored before the context, cookie and log steps, so the session
		// exists even if a later step throws.
		SessionDAOFactory.getSessionDAO(sessionId).setAttributes(attributes);

		// The SessionInfo is built from the same map that was just stored.
		SessionInfo si = SessionManager.getSessionInfo(attributes);
		// 当前线程的请求上下文指向新会话（不依赖日志是否成功）
		RequestContextCreator.createForOnlySesssion(sessionId, si, client.toString());
		if (setCookie) {
			Cookie cookie = new Cookie(SESSION_COOKIE, sessionId);
			String path = request.getContextPath();
			// An empty context path, as for an application at the root, would give an empty cookie
			// path, so it falls back to "/".
			cookie.setPath(path == null || path.isEmpty() ? "/" : path);
			// HttpOnly keeps the cookie out of reach of page scripts.
			cookie.setHttpOnly(true);
			response.addCookie(cookie);
		}
		if (recordLogin) {
			LoginLogUtils.addLog(account,
					LoginLogUtils.initLoginLogInfo(si, new SessionParams(client, ip, null), "login"), sessionId, si);
			// In this method the timeout reaches only the online-user record.
			OnlineUserUtil.login(sessionId, client.name(), sessionTimeout);
		}
		return sessionId;
	}

	/**
	 * Null values are dropped, so the map holds only keys with real values.
	 */
	private static void put(Map<String, String> attributes, String key, String value) {
		if (value != null) {
			attributes.put(key, value);
		}
	}

	/**
	 * @param sessionDAO 为 null 时按 sessionId 取得
	 * @return 会话的登录属性
	 */
	public static Map<String, String> getSessionInfo(SessionDAO sessionDAO, String sessionId) {
		// A null DAO is looked up by session id. Passing a DAO reuses it, and the id is then not
		// used.
		SessionDAO dao = sessionDAO == null ? SessionDAOFactory.getSessionDAO(sessionId) : sessionDAO;
		return dao.getAttributesAsMap(SESSION_KEYS);
	}

	/**
	 * @return 账套的访客会话信息（访客用户 LoginUtils.GUEST_USER_ID）
	 */
	public static SessionInfo getGuestSessionData(String clusterName, String tenantId, String accountId, Lang lang) {
		// The result is built in memory only: nothing is written to a session store and no session
		// id is set.
		SessionInfo si = new SessionInfo();
		si.setUserId(LoginUtils.GUEST_USER_ID);
		// The org is fixed to "0" and the user name to "guest".
		si.setOrgId("0");
		si.setUserName("guest");
		si.setTenantId(tenantId);
		si.setAccountId(accountId);
		// A null language defaults to zh_CN.
		si.setLanguage(lang == null ? Lang.zh_CN.name() : lang.name());
		si.setClient(LoginClientEnum.WEB.name());
		return si;
	}
}
