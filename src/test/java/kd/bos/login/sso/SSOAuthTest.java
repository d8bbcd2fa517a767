/*
 * Drives CAS-style sign-on through the server routes. The start route redirects to the CAS login
 * with the callback as its service; the CAS login redirects back with a ticket; the callback then
 * creates a session. Session users are read through SessionDAOFactory. The tests cover the LK
 * cache entry, re-authentication while a session exists, logout by ticket, refusal codes, and
 * SSOErrorCode and SSOAuthValidator called directly.
 */
package kd.bos.login.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.login.CacheLoginData;
import kd.bos.login.ServerTestBase;
import kd.bos.login.thirdauth.UserAuthResult;
import kd.bos.login.thirdauth.UserProperType;
import kd.bos.session.SessionDAOFactory;

/** Third-party sign-on through the start server's routes and the CAS stand-in (sample users zhangsan, lisi). */
public class SSOAuthTest extends ServerTestBase {
	/**
	 * The callback path the start route is expected to place, URL-encoded, in the service
	 * parameter.
	 */
	private static final String CALLBACK = "/auth/callbackTrdSSO.do?tenantNo=t1&sandboxNo=acc1";

	/** The callback URL with a fresh ticket of that user, got through the start route and the CAS login. */
	private static String ticketUrl(String user, String password) throws Exception {
		// The start route's location is absolute, so base is stripped to request it again. It
		// already has a query, so credentials are appended with &. The CAS login then answers 302
		// to the callback with a ticket.
		Reply cas = get(get("/auth/callSSOLogin.do?tenantNo=t1").location.substring(base.length())
				+ "&username=" + user + "&password=" + password);
		assertEquals(302, cas.status);
		// The path is returned relative to base so callers can request it with or without an
		// existing session.
		return cas.location.substring(base.length());
	}

	private static String login(String user, String password) throws Exception {
		Reply r = get(ticketUrl(user, password));
		assertEquals(r.body, 302, r.status);
		return r.sessionId;
	}

	private static String userOf(String sessionId) {
		// Returns null once the session no longer exists; tests use this to show that a session
		// was ended.
		return SessionDAOFactory.getSessionDAO(sessionId).exists() ? SessionDAOFactory.getSessionDAO(sessionId).getAttribute("userId") : null;
	}

	private static void refused(String code, Reply r) {
		// Checks the raw JSON text for the code, and that no session cookie was issued.
		assertTrue(r.body, r.body.contains("\"error_code\":\"" + code + "\""));
		assertNull(r.sessionId);
	}

	@Test
	public void startRedirectsToCasLoginWithCallback() throws Exception {
		Reply r = get("/auth/callSSOLogin.do?tenantNo=t1");
		String prefix = base + "/stub/cas/login?service=";
		assertTrue(r.location, r.location.startsWith(prefix));
		assertEquals(base + CALLBACK, URLDecoder.decode(r.location.substring(prefix.length()), StandardCharsets.UTF_8));
	}

	@Test
	public void callbackWithTicketCreatesSessionAndLk() throws Exception {
		Reply r = get(ticketUrl("zhangsan", "zs-pass"));
		assertEquals(base + "/", r.location);
		assertEquals("1001", userOf(r.sessionId));
		// A successful login puts an lk- token in the YZJLK_ cache under the user id. wangwu has
		// no openid: the body mentions it and user 1003 gets no cache entry.
		assertTrue(CacheLoginData.getCache("YZJLK_1001").get("lkToken").startsWith("lk-"));
		Reply noOpenId = get(ticketUrl("wangwu", "ww-pass"));
		assertTrue(noOpenId.body, noOpenId.body.contains("openid"));
		assertTrue(CacheLoginData.getCache("YZJLK_1003").isEmpty());
	}

	@Test
	public void retryAuthKeepsSameUserAndResetsOtherUserOrAccount() throws Exception {
		String zhangsan = login("zhangsan", "zs-pass");
		// The same user with a live session gets a 302 but no new session id, and the old session
		// keeps user 1001.
		Reply same = get(ticketUrl("zhangsan", "zs-pass"), zhangsan);
		assertEquals(302, same.status);
		assertNull(same.sessionId);
		assertEquals("1001", userOf(zhangsan));

		// Another user on the same session ends the old session and gets a new one.
		Reply other = get(ticketUrl("lisi", "ls-pass"), zhangsan);
		assertNull(userOf(zhangsan));
		assertEquals("1002", userOf(other.sessionId));

		// A callback for another tenant and account is refused with 1002 and also ends the
		// caller's session.
		refused("1002", get("/auth/callbackTrdSSO.do?tenantNo=t2&accountId=acc2&app_client_id=casapp&thirdAccountId=tp1", other.sessionId));
		assertNull(userOf(other.sessionId));
	}

	@Test
	public void logoutByIssuedTicketOnly() throws Exception {
		String url = ticketUrl("lisi", "ls-pass");
		String session = get(url).sessionId;
		// A logout request naming a ticket that was never issued is refused and leaves the session
		// alone.
		refused("1002", post(CALLBACK, "logoutRequest=%3Csamlp%3ASessionIndex%3EST-0%3C%2Fsamlp%3ASessionIndex%3E", null));
		assertEquals("1002", userOf(session));
		// The query from ticket= onward names the real ticket, so the CAS logout ends lisi's
		// session.
		Reply logout = get("/stub/cas/logout?" + url.substring(url.indexOf("ticket=")));
		assertEquals("logged out lisi", logout.body);
		assertNull(userOf(session));
	}

	@Test
	public void refusals() throws Exception {
		// A missing or unknown tenant gives 1001; an unknown ticket or a ticket used a second time
		// gives 1002.
		refused("1001", get("/auth/callSSOLogin.do"));
		refused("1001", get("/auth/callSSOLogin.do?tenantNo=t2"));
		refused("1002", get(CALLBACK + "&ticket=ST-never-issued"));
		String used = ticketUrl("zhangsan", "zs-pass");
		get(used);
		refused("1002", get(used));
	}

	@Test
	public void errorCodesAndAuthCheck() {
		// Matching goes by code alone: 1002 matches with any description, while 1003 does not
		// match even with AUTH_ERROR's description.
		assertTrue(SSOErrorCode.match(new ErrorCode("1002", "x")));
		assertFalse(SSOErrorCode.match(new ErrorCode("1003", SSOErrorCode.AUTH_ERROR.getDesc())));
		SSOAuthValidator validator = new SSOAuthValidator();
		// Both a null result and an empty result are refused with AUTH_ERROR.
		for (UserAuthResult uar : new UserAuthResult[] { null, new UserAuthResult() }) {
			try {
				validator.checkAuth(uar);
				fail();
			} catch (KDException e) {
				assertEquals(SSOErrorCode.AUTH_ERROR.getCode(), e.getErrorCode().getCode());
			}
		}
		// Passes once the user type and user are set and the result is marked successful.
		UserAuthResult ok = new UserAuthResult();
		ok.setUserType(UserProperType.UserName);
		ok.setUser("zhangsan");
		ok.setSucess(true);
		validator.checkAuth(ok);
	}
}
