/*
 * Exercises DingTalk client login against the DingTalk stub. An auth code is fetched from the
 * stub, then passed with apptype and appkey in a proxied request for account acc1. DDAuthtication
 * reports the user's mobile and DDAuthticationEmail the user's email. The refusal messages are
 * checked for a missing code, key or secret, a reused code, and a missing email or mobile.
 */
package kd.bos.login.thirdauth.app.dingding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.login.ServerTestBase;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.login.thirdauth.app.ThirdAppAuthtication;

public class DDAuthticationTest extends ServerTestBase {

	/**
	 * Arguments are name/value pairs, so an odd count fails with an index error. The proxy answers
	 * only getParameter; every other method returns null, which fails on unboxing for any method
	 * with a primitive return type.
	 */
	private static HttpServletRequest request(String... params) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) ? map.get(a[0]) : null);
	}

	/** The DingTalk client's auth code for the user, as after a scan. */
	private static String code(String dingUser) throws Exception {
		// The stub answers with JSON whose code field is the one-time auth code.
		return JSON.parseObject(get("/stub/dingtalk/requestAuthCode?userid=" + dingUser).body).getString("code");
	}

	private static AppAuthResult login(ThirdAppAuthtication auth, String appKey, String code) {
		return auth.appAuthtication(request("apptype", "dd", "appkey", appKey, "code", code), AccountUtils.getAccountById("acc1"));
	}

	@Test
	public void scanLoginGivesMobileOrEmail() throws Exception {
		AppAuthResult r = login(new DDAuthtication(), "dingkey1", code("dd-zhangsan"));
		assertEquals("true dd MOBILE_PHONE 13800000001", r.isSucceed() + " " + r.getAppType() + " " + r.getUserType() + " " + r.getUserFlag());
		r = login(new DDAuthticationEmail(), "dingkey2", code("dd-zhangsan"));
		assertEquals("true EMAIL zhangsan@example.com", r.isSucceed() + " " + r.getUserType() + " " + r.getUserFlag());
		// dingkey2 also works with the mobile variant, returning lisi's number.
		assertEquals("13800000002", login(new DDAuthtication(), "dingkey2", code("dd-lisi")).getUserFlag());
	}

	@Test
	public void refusals() throws Exception {
		Account acc1 = AccountUtils.getAccountById("acc1");
		DDAuthtication auth = new DDAuthtication();
		// isNeedHandle matches the apptype regardless of case but also requires a code.
		assertTrue(auth.isNeedHandle(request("apptype", "DD", "code", "c"), acc1));
		assertFalse(auth.isNeedHandle(request("apptype", "dd"), acc1));
		assertFalse(auth.isNeedHandle(request("apptype", "wx", "code", "c"), acc1));
		assertEquals("code is null", auth.appAuthtication(request("apptype", "dd"), acc1).getErrorMessage());
		assertEquals("dd login: appkey is blank !", login(auth, null, "c").getErrorMessage());
		// dingkey9 has no secret anywhere, so the failure is on the secret rather than the key.
		assertEquals("dd login: appsecret is blank !", login(auth, "dingkey9", "c").getErrorMessage());
		String code = code("dd-zhangsan");
		// A code works once; using it again yields no user id.
		assertTrue(login(auth, "dingkey1", code).isSucceed());
		assertEquals("userId is null !", login(auth, "dingkey1", code).getErrorMessage());
		AppAuthResult r = login(new DDAuthticationEmail(), "dingkey1", code("dd-lisi"));
		assertEquals("false dd：user email is null !ok", r.isSucceed() + " " + r.getErrorMessage());
		// Gives dd-nomobile an email through the stub's system property, so the only thing missing
		// is the mobile. The property is not cleared afterwards.
		System.setProperty("stub.dingtalk.user.dd-nomobile.email", "nomobile@example.com");
		assertEquals("dd：user mobile is null !", login(auth, "dingkey1", code("dd-nomobile")).getErrorMessage());
	}
}
