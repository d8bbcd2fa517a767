/*
 * Tests the LTPA token sign-on route by building tokens in the test and checking each reply. A
 * valid token gives a 302 redirect that carries a session. Expired, wrongly signed, wrong-user,
 * non-Base64 and truncated tokens all give a JSON refusal with error code 2. A missing redirect or
 * an unknown user gets its own code instead. token builds the token bytes, login sends the GET,
 * and refusal checks that the reply is an HTTP 200 JSON failure.
 */
package kd.bos.login.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.login.ServerTestBase;

/** LTPA token login through LtpaTokenSSOAction; tokens are built here in the layout LtpaTokenManager reads. */
public class LtpaTokenLoginTest extends ServerTestBase {
	private static final String SECRET = "t1-ltpa-shared-secret";
	private static final String ZHANGSAN = "13800000001";

	/**
	 * Layout: four fixed header bytes, then the start time (now - 60) and the expiry (now +
	 * expiry) as 8 hex digits each, then the user, then a SHA-1 hash. An expiry of -60 puts the
	 * end one minute in the past.
	 */
	static String token(String secret, String user, long expiry) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0, 1, 2, 3 });
		long now = System.currentTimeMillis() / 1000;
		out.write(String.format("%08x%08x%s", now - 60, now + expiry, user).getBytes(StandardCharsets.UTF_8));
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(out.toByteArray());
		// digest(secret) adds the secret after the already hashed body, so the appended 20-byte
		// hash covers body followed by secret; another secret gives another hash.
		out.write(sha1.digest(secret.getBytes(StandardCharsets.UTF_8)));
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static Reply login(String token, String user, String redirect) throws Exception {
		// The token is URL-encoded because Base64 can contain +, / and =. The redirect parameter
		// is left out entirely when null.
		return get("/LtpaTokenSSOAction/ltpaTokenLogin.do?tenantCode=t1&user=" + user + "&token="
				+ URLEncoder.encode(token, "UTF-8") + (redirect == null ? "" : "&redirect=" + URLEncoder.encode(redirect, "UTF-8")));
	}

	private static JsonNode refusal(String token, String user, String redirect) throws Exception {
		Reply r = login(token, user, redirect);
		// Refusals still come back as HTTP 200; the body is passed as the assertion message so a
		// failure shows what the server said.
		assertEquals(r.body, 200, r.status);
		JsonNode json = new ObjectMapper().readTree(r.body);
		assertEquals(false, json.get("success").asBoolean());
		return json;
	}

	@Test
	public void validTokenLogsInAndRedirects() throws Exception {
		String redirect = base + "/index.html";
		Reply r = login(token(SECRET, ZHANGSAN, 600), ZHANGSAN, redirect);
		assertEquals(302, r.status);
		assertEquals(redirect, r.location);
		assertNotNull(r.sessionId);
	}

	@Test
	public void refusedTokensAnswerTokenInvalid() throws Exception {
		String redirect = base + "/index.html";
		// In order: expired one minute ago, signed with another secret, issued for a user other
		// than the user parameter, not Base64 at all, and only the four header bytes.
		String[] refused = { token(SECRET, ZHANGSAN, -60), token("another-secret", ZHANGSAN, 600),
				token(SECRET, "13800000002", 600), "not*base64", Base64.getEncoder().encodeToString(new byte[] { 0, 1, 2, 3 }) };
		for (String token : refused) {
			JsonNode json = refusal(token, ZHANGSAN, redirect);
			assertEquals(token, "2", json.get("error_code").asText());
			// The description embeds both the user and the raw token as sent.
			assertEquals(String.format("用户[%s]的token[%s]无效。", ZHANGSAN, token), json.get("error_desc").asText());
		}
	}

	@Test
	public void missingRedirectAndUnknownUserAreRefused() throws Exception {
		String valid = token(SECRET, ZHANGSAN, 600);
		// Even a valid token is refused when no redirect is given.
		assertEquals("LTPALOGINERR_PARA_UNVALID", refusal(valid, ZHANGSAN, null).get("error_code").asText());
		JsonNode unknown = refusal(token(SECRET, "13900000000", 600), "13900000000", base + "/");
		assertEquals("API_REQUEST_INVALID_PARAMETERS", unknown.get("error_code").asText());
		assertEquals("用户不存在，请联系系统管理员进行人员同步。", unknown.get("error_desc").asText());
	}
}
