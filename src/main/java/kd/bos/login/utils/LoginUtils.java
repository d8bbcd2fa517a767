/*
 * Shared helpers of the login flow: templated text and error answers, redirect target checks,
 * finding the local user for a third-party result, and guest sessions. getGuestSessionId keeps one
 * guest session per account in GUEST_SESSIONS and creates a new one when the stored session no
 * longer exists. setCachkeyData stores data in the local cache and setYZJLKCache in the login
 * cache.
 */
package kd.bos.login.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import kd.bos.dc.api.model.Account;
import kd.bos.instance.Instance;
import kd.bos.lang.Lang;
import kd.bos.login.CacheLoginData;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.thirdauth.UserAuthResult;
import kd.bos.login.user.LoginUserService;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.session.SessionInfo;

/**
 * 登录公共方法。
 */
public class LoginUtils {

	/** 拼接错误信息的分隔符 */
	public static final String SPLIT_SIGN = "##";

	/** 访客用户 ID：访客会话的用户，不记录日志 */
	public static final String GUEST_USER_ID = "guest";

	/** 模板占位符 ${key} */
	private static final Pattern PLACE_HOLDER = Pattern.compile("\\$\\{([A-Za-z0-9_.]+)}");

	/**
	 * Maps an account id to its guest session id; the map is held only in this JVM's memory.
	 */
	private static final Map<String, String> GUEST_SESSIONS = new ConcurrentHashMap<>();

	/**
	 * 把模板中的 ${key} 换成 replacements 中的值（null 值为空串）；表中没有的占位符保持原样。
	 */
	public static CharSequence replacePlaceHolder(CharSequence template, Map<String, CharSequence> replacements) {
		Matcher m = PLACE_HOLDER.matcher(template);
		StringBuilder sb = new StringBuilder();
		// Example: "Hi ${name} ${x}" with {name: "Ann"} becomes "Hi Ann ${x}".
		while (m.find()) {
			String key = m.group(1);
			String value;
			if (replacements.containsKey(key)) {
				CharSequence v = replacements.get(key);
				value = v == null ? "" : v.toString();
			} else {
				value = m.group();
			}
			// quoteReplacement makes '$' and '\' in values literal instead of group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb;
	}

	/**
	 * @return 失败应答 {"success":false,"error_code":...,"error_desc":...}
	 */
	public static String getLoginResponse(String errorCode, String message) {
		Map<String, Object> resp = new HashMap<>();
		resp.put("success", false);
		resp.put("error_code", errorCode);
		resp.put("error_desc", message);
		return JSONUtils.toString(resp);
	}

	/**
	 * 跳转地址是否在本站：相对路径，或主机与端口都同请求的绝对地址。
	 */
	public static boolean isSelfEnvironment(String redirectUrl, HttpServletRequest request) {
		URI uri;
		try {
			uri = new URI(redirectUrl.trim());
		} catch (URISyntaxException e) {
			return false;
		}
		// No scheme and no authority means a relative URL such as "/home". A URL like
		// "//other.host/x" has an authority and goes on to the host check.
		if (uri.getScheme() == null && uri.getRawAuthority() == null) {
			return true;
		}
		String host = uri.getHost();
		// A URL without a host, such as "mailto:x", is rejected, as is any other host name; the
		// comparison ignores case.
		if (host == null || !host.equalsIgnoreCase(request.getServerName())) {
			return false;
		}
		int port = uri.getPort();
		if (port == -1) {
			String scheme = uri.getScheme() == null ? request.getScheme() : uri.getScheme();
			port = "https".equalsIgnoreCase(scheme) ? 443 : 80;
		}
		return port == request.getServerPort();
	}

	/**
	 * 按第三方认证结果的用户标识类型查本地用户（手机、邮箱、用户名、用户 ID；云之家 ID、第三方 ID、UUID 按 openid）。
	 * notMobile 不影响查询。
	 *
	 * @return 用户信息；类型不支持或查无此人时为 null
	 */
	public static Map<String, String> getUserInfoByUserResultByType(Lang lang, Account account, UserAuthResult uar,
			String user, boolean notMobile) {
		Map<String, String> userInfo;
		switch (uar.getUserType()) {
			case Mobile:
				userInfo = LoginUserService.getErpUserInfoByPhone(account, user, lang.name());
				break;
			case Email:
				userInfo = LoginUserService.getErpUserInfoByEmail(account, user, lang.name());
				break;
			case UserName:
				userInfo = LoginUserService.getErpUserInfoByUserName(account, user, lang.name());
				break;
			case UserId:
				userInfo = LoginUserService.getErpUserInfoByUserId(account, user, lang.name());
				break;
			case YunzhijiaUId:
			case ThirdUserId:
			case UUID:
				userInfo = LoginUserService.getErpUserInfoByOpenId(account, user, lang.name());
				break;
			default:
				return null;
		}
		// An empty lookup result becomes null, so callers test only for null.
		return userInfo.isEmpty() ? null : userInfo;
	}

	/**
	 * @param sessionDAO 为 null 时按 sessionId 取得
	 */
	public static String getUserIdFromSession(SessionDAO sessionDAO, String sessionId) {
		SessionDAO dao = sessionDAO == null ? SessionDAOFactory.getSessionDAO(sessionId) : sessionDAO;
		return dao.getAttribute("userId");
	}

	/**
	 * @param allSourceTypes 逗号分隔的来源类型
	 */
	public static boolean hasPrevilige(String sourceType, String allSourceTypes) {
		if (sourceType == null || allSourceTypes == null) {
			return false;
		}
		// Entries are trimmed and compared exactly, so "mobile" matches "web, mobile" but not
		// "Mobile".
		for (String type : allSourceTypes.split(",")) {
			if (sourceType.equals(type.trim())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isGuestUser(String userId) {
		return GUEST_USER_ID.equals(userId);
	}

	/**
	 * @return 账套的访客会话 ID（已有且仍存在则复用）
	 */
	public static String getGuestSessionId(String accountId, String tenantId, Lang lang, String ip) {
		String sessionId = GUEST_SESSIONS.get(accountId);
		// A stored id is reused only while its session still exists; otherwise a new one replaces
		// it.
		if (sessionId != null && SessionDAOFactory.getSessionDAO(sessionId).exists()) {
			return sessionId;
		}
		SessionInfo si = SessionUtils.getGuestSessionData(Instance.getClusterName(), tenantId, accountId, lang);
		// A fresh id is "guest-" plus the UUID's 32 hex digits.
		sessionId = "guest-" + UUID.randomUUID().toString().replace("-", "");
		Map<String, String> attributes = new HashMap<>();
		attributes.put("sessionId", sessionId);
		attributes.put("tenantId", tenantId);
		attributes.put("accountId", accountId);
		attributes.put("language", si.getLanguage());
		attributes.put("userId", si.getUserId());
		attributes.put("userName", si.getUserName());
		attributes.put("orgId", si.getOrgId());
		attributes.put("client", LoginClientEnum.WEB.name());
		// loginIP is left out when no IP is known.
		if (ip != null) {
			attributes.put("loginIP", ip);
		}
		// The session's attributes are written before the id is recorded, so the map holds only
		// ids of sessions already set up.
		SessionDAOFactory.getSessionDAO(sessionId).setAttributes(attributes);
		GUEST_SESSIONS.put(accountId, sessionId);
		return sessionId;
	}

	/**
	 * 租户参数 yzj.special.version 为 "true" 时是云之家专属版本。
	 */
	public static boolean isYZJSpecialVersion(Account account) {
		// Case is ignored, so "TRUE" also counts; an unset value gives false.
		return "true".equalsIgnoreCase(SystemPropertyUtils.getProptyByTenant("yzj.special.version", account.getTenantId()));
	}

	/**
	 * 缓存账套的关键数据（accountId、tenantId），键为 "loginKeyData_" + accountId。
	 */
	public static void setCachkeyData(Account account) {
		Map<String, String> keyData = new HashMap<>();
		keyData.put("accountId", account.getAccountId());
		keyData.put("tenantId", account.getTenantId());
		// The entry is replaced on every call, and the account id in the key keeps accounts apart.
		LocalCacheUtils.put("loginKeyData_" + account.getAccountId(), keyData);
	}

	/**
	 * 在登录缓存 "YZJLK_" + userId 中保存 lk 令牌（lkToken）及其失效时间（expireTime，毫秒）。
	 */
	public static void setYZJLKCache(String userId, String lkToken, int seconds) {
		Map<String, String> lk = new HashMap<>();
		lk.put("lkToken", lkToken);
		// expireTime is absolute epoch milliseconds; e.g. 7200 seconds gives now plus 7,200,000.
		// 1000L keeps large second counts from overflowing int.
		lk.put("expireTime", String.valueOf(System.currentTimeMillis() + seconds * 1000L));
		CacheLoginData.setAttributes("YZJLK_" + userId, lk);
	}
}
