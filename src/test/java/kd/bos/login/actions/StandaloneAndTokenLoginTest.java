/*
 * Exercises StandaloneAction, SingleLoginAction and SwitchTenantAction through the running test
 * server. Where a session results, the stored attributes are checked directly through the session
 * DAO.
 */
package kd.bos.login.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.login.ServerTestBase;
import kd.bos.login.mq.onlineUser.MqSessionInfo;
import kd.bos.login.utils.LocalCacheUtils;
import kd.bos.login.utils.OnlineUserUtil;
import kd.bos.session.SessionDAOFactory;

/** Standalone, access-token login and tenant switch. */
public class StandaloneAndTokenLoginTest extends ServerTestBase {

	/** Session attributes that SSOAuth.retryAuth and OnlineUserUtil.saveSessionHistory read. */
	private static String attrs(String sessionId) {
		String[] keys = { "tenantId", "accountId", "userId", "userName", "userOpenId", "orgId", "loginOrg", "client",
				"language", "loginIP" };
		Map<String, String> s = SessionDAOFactory.getSessionDAO(sessionId).getAttributesAsMap(keys);
		List<String> values = new ArrayList<>();
		for (String key : keys) {
			values.add(s.get(key));
		}
		// Joins the ten attribute values in key order with single spaces; a missing attribute
		// appears as the text null.
		return String.join(" ", values);
	}

	@Test
	public void loginPageListsAccountsAndEscapesRedirect() throws Exception {
		Reply r = get("/StandaloneAction/login.do?redirect=/a%3Cb%3E");
		// Both accounts are listed, and acc1 is preselected.
		assertTrue(r.body, r.body.contains("<option selected='selected' value='acc1'>Main Account(Tenant One) </option>"));
		assertTrue(r.body.contains("value='acc2'>Second Account(Tenant Two) </option>"));
		// The redirect value /a<b> comes back HTML-escaped inside the form field.
		assertTrue(r.body.contains("value=\"/a&lt;b&gt;\""));
		// A first visit shows no error text and an empty username.
		assertTrue(r.body.contains("<p></p>") && r.body.contains("var username = \"\";"));
		assertTrue(r.body.contains("action=\"/StandaloneAction/loginCheck.do\""));
	}

	@Test
	public void loginCheckCreatesSessionOrShowsPageAgain() throws Exception {
		Reply r = post("/StandaloneAction/loginCheck.do", "accountId=acc2&user=13800000002&redirect=/ierp/home.html", null);
		assertTrue(r.location, r.status == 302 && r.location.endsWith("/ierp/home.html"));
		// The fields are in key order: tenant, account, user, name, openId, org, loginOrg, client,
		// language, IP. loginOrg equals orgId here because no loginOrg was given.
		assertEquals("t2 acc2 1002 李四 open-1002 100001 100001 WEB zh_CN 127.0.0.1", attrs(r.sessionId));
		MqSessionInfo mq = OnlineUserUtil.saveSessionHistory(r.sessionId, 60).getSessionInfo();
		// A sixty-second timeout puts expiry 60000 ms after the login time.
		assertEquals(60000, mq.getExpiredTime().getTime() - mq.getLoginTime().getTime());
		assertNotNull(LocalCacheUtils.get("loginKeyData_acc2"));

		r = post("/StandaloneAction/loginCheck.do", "accountId=acc1&user=13800000001&redirect=", null);
		// An empty redirect falls back to /ierp/index.html.
		assertTrue(r.location, r.location.endsWith("/ierp/index.html"));
		assertEquals("1001", SessionDAOFactory.getSessionDAO(r.sessionId).getAttribute("userId"));

		r = post("/StandaloneAction/loginCheck.do", "accountId=acc1&user=139&redirect=/r", null);
		assertEquals(200, r.status);
		// For an unknown user the page is shown again with status 200 and no session cookie, and
		// it keeps the error text and the user that was typed.
		assertNull(r.sessionId);
		assertTrue(r.body.contains("<p>您的账号在系统中不存在，请联系管理员。</p>"));
		assertTrue(r.body.contains("var username = \"139\";"));
	}

	@Test
	public void accessTokenLoginCreatesSessionAndPassesParameters() throws Exception {
		String q = "/SingleLoginAction/accessTokenLogin.do?access_token=tok-1001&loginOrg=100009&redirect=";
		Reply r = get(q + "/ierp/index.html&formId=a%20b");
		// The extra formId parameter is appended to the redirect in form encoding, so its space
		// becomes +.
		assertTrue(r.location, r.location.endsWith("/ierp/index.html?formId=a+b"));
		// loginOrg takes the 100009 parameter while orgId stays 100001.
		assertEquals("t1 acc1 1001 张三 open-1001 100001 100009 WEB zh_CN 127.0.0.1", attrs(r.sessionId));

		// An absolute URL to another host is refused, and a missing redirect gets its own message.
		assertEquals("redirect 参数不符合安全要求。", get(q + "http://other.example.com/x").body);
		assertEquals("缺少redirect参数", get("/SingleLoginAction/accessTokenLogin.do?access_token=tok-1001").body);
		r = get(q + "/x%3Fa%3D1&p=2&encode=true");
		// With encode=true the redirect decodes to /x?a=1, and the location still ends there, so
		// p=2 is not added at the end.
		assertTrue(r.location, r.location.endsWith("/x?a=1"));
	}

	@Test
	public void switchTenantIsForbidden() throws Exception {
		// Tenant switching answers with the plain text forbid_switch.
		assertEquals("forbid_switch", get("/SwitchTenantAction/switchTenants.do").body);
	}
}
