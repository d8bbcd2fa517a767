package kd.bos.login.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class LoginUtilsTest {

	@Test
	public void selfEnvironmentIsRelativeOrSameHostAndPort() {
		// The proxy answers only server name, port and scheme; the port is an Integer unboxed by
		// the caller.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
						case "getServerName": return "127.0.0.1";
						case "getServerPort": return 8088;
						case "getScheme": return "http";
						default: return null;
					}
				});
		// Relative paths pass. An absolute URL must match host and port, so a URL with no port is
		// refused against port 8088. Protocol-relative, javascript: and backslash targets are
		// refused.
		assertTrue(LoginUtils.isSelfEnvironment("/ierp/index.html?a=1", req));
		assertTrue(LoginUtils.isSelfEnvironment("index.html#/x", req));
		assertTrue(LoginUtils.isSelfEnvironment("http://127.0.0.1:8088/ierp/", req));
		assertFalse(LoginUtils.isSelfEnvironment("http://127.0.0.1:9999/ierp/", req));
		assertFalse(LoginUtils.isSelfEnvironment("http://127.0.0.1/ierp/", req));
		assertFalse(LoginUtils.isSelfEnvironment("https://evil.example.com:8088/", req));
		assertFalse(LoginUtils.isSelfEnvironment("//evil.example.com/x", req));
		assertFalse(LoginUtils.isSelfEnvironment("javascript:alert(1)", req));
		assertFalse(LoginUtils.isSelfEnvironment("/\\evil.example.com", req));
	}

	@Test
	public void redirectFilterDropsLineBreaksAndQuotes() {
		// CR and LF are removed but the text after them is kept. <, ', " and > are dropped.
		// Percent escapes and & pass unchanged.
		assertEquals("/a?x=1Set-Cookie:y", URLUtils.securityFilterRedirectUrl("/a?x=1\r\nSet-Cookie:y"));
		assertEquals("/a?x=script", URLUtils.securityFilterRedirectUrl("/a?x=<'\"script>"));
		assertEquals("/a?x=b%20c&d=e", URLUtils.securityFilterRedirectUrl("/a?x=b%20c&d=e"));
	}

	@Test
	public void placeHoldersAreReplacedOnce() {
		Map<String, CharSequence> map = new HashMap<>();
		// Values are inserted literally: $1 and ${b} inside a value are not expanded again. A null
		// value becomes empty, and an unknown key is left as written.
		map.put("a", "$1\\${b}");
		map.put("b", "B");
		map.put("n", null);
		assertEquals("[$1\\${b}][B][][${unknown}]",
				LoginUtils.replacePlaceHolder("[${a}][${b}][${n}][${unknown}]", map).toString());
	}
}
