/*
 * Drives AILoginAction over HTTP. A voice token is issued, a recognition callback or upload binds
 * a user to it, and AILoginPoll turns that binding into a session. Token state lives on the
 * running server, so each test uses its own issued token or distinct token strings.
 */
package kd.bos.login.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.login.CacheLoginData;
import kd.bos.login.ServerTestBase;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.HttpClientUtils.FormDataEntity;

/** Voice and face login through AILoginAction and the recognition stand-ins enrolled in the sample settings. */
public class AILoginActionTest extends ServerTestBase {
	private static final String ACTION = "/AILoginAction/";

	private static JsonNode json(String body) throws Exception {
		return new ObjectMapper().readTree(body);
	}

	private static JsonNode upload(String token, String fileName, String content) throws Exception {
		// Sends a multipart upload with the file, group g1 and the token, and parses the response
		// as JSON.
		return json(HttpClientUtils.postFormData(base + ACTION + "toVoiceLogin.do", null, List.of(
				new FormDataEntity("file", new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), fileName),
				new FormDataEntity("groupId", "g1"), new FormDataEntity("token", token))));
	}

	private static String voiceToken() throws Exception {
		return json(get(ACTION + "getVoiceToken.do").body).get("token").asText();
	}

	@Test
	public void voiceTokenCallbackAndPoll() throws Exception {
		String token = voiceToken();
		// The token must be six digits, and the loop then asserts that no two neighbouring digits
		// are equal: 123456 passes, 112345 fails.
		assertTrue(token, token.matches("\\d{6}"));
		for (int i = 1; i < 6; i++) {
			assertNotEquals(token, token.charAt(i - 1), token.charAt(i));
		}
		// A callback for user 1002 binds that user to the token.
		assertTrue(json(get(ACTION + "AICallbackByDarwin.do?loginType=voice&userid=1002&token=" + token).body).get("success").asBoolean());
		Reply poll = get(ACTION + "AILoginPoll.do?token=" + token);
		assertEquals("1", json(poll.body).get("status").asText());
		assertEquals("李四", json(poll.body).get("username").asText());
		// A successful poll also sets the session cookie.
		assertNotNull(poll.sessionId);
		// A second poll returns an empty body, so the first poll consumed the binding.
		assertEquals("", get(ACTION + "AILoginPoll.do?token=" + token).body);
	}

	@Test
	public void callbackAndPollRefusals() throws Exception {
		// The empty-userid message wins even though token 1 was never issued.
		JsonNode noUser = json(get(ACTION + "AICallbackByDarwin.do?loginType=voice&userid=&token=1").body);
		assertEquals("userId is empty.", noUser.get("msg").asText());
		JsonNode neverIssued = json(get(ACTION + "AICallbackByDarwin.do?loginType=voice&userid=1001&token=never").body);
		assertEquals(false, neverIssued.get("success").asBoolean());
		assertEquals("token never is invalid.", neverIssued.get("msg").asText());
		// Polling an unknown token returns an empty body, not JSON.
		assertEquals("", get(ACTION + "AILoginPoll.do?token=never").body);
		get(ACTION + "AICallbackByDarwin.do?userid=999&token=nobody");
		// The earlier callback, sent without loginType and for unknown user 999, still leaves a
		// result: the poll returns status 0 instead of an empty body.
		assertEquals("0", json(get(ACTION + "AILoginPoll.do?token=nobody").body).get("status").asText());
	}

	@Test
	public void voiceLoginWaitsForThePoll() throws Exception {
		String token = voiceToken();
		// Polls in the background up to 40 times, 100 ms apart, which is about four seconds, and
		// returns the first non-empty reply or null.
		CompletableFuture<Reply> poller = CompletableFuture.supplyAsync(() -> {
			try {
				for (int i = 0; i < 40; i++) {
					Reply r = get(ACTION + "AILoginPoll.do?token=" + token);
					if (!r.body.isEmpty()) {
						return r;
					}
					Thread.sleep(100);
				}
				return null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The upload starts while the poller is running, and its answer must carry the same
		// session id that the poll receives.
		JsonNode answer = upload(token, "sample.WAV", "voice sample of zhangsan: open sesame");
		assertTrue(answer.toString(), answer.get("success").asBoolean());
		// poller.get() blocks until polling ends; if no reply came, the null causes a
		// NullPointerException.
		assertEquals(poller.get().sessionId, answer.at("/data/sessionid").asText());
		assertEquals("张三", answer.at("/data/username").asText());
		assertEquals("1001", answer.at("/data/userid").asText());
	}

	@Test
	public void voiceLoginRefusesIllegalFileAndUnknownVoice() throws Exception {
		String token = voiceToken();
		// The file name decides legality: .txt is refused, while .mp3 is accepted as audio and
		// then fails on an unmatched voice.
		assertEquals("File sample.txt is illegal. Only audio file is permitted.", upload(token, "sample.txt", "x").get("data").asText());
		assertEquals("voiceprint is not found.", upload(token, "sample.mp3", "voice sample of lisi").get("data").asText());
	}

	@Test
	public void sayingFlagRoundTrips() throws Exception {
		// The cache entry is removed first so the flag starts at its default of 0 whatever earlier
		// runs left behind.
		CacheLoginData.remove(CacheLoginData.getType4VoiceSayingFlag());
		assertEquals("0", json(get(ACTION + "getVoiceSayingFlag.do").body).get("saying").asText());
		get(ACTION + "setVoiceSayingFlag.do?saying=1");
		assertEquals("1", json(get(ACTION + "getVoiceSayingFlag.do").body).get("saying").asText());
	}

	@Test
	public void faceLoginThenPoll() throws Exception {
		// The form body is URL-encoded, so each + decodes to a space in the img value.
		JsonNode none = json(post(ACTION + "collectFaceImg.do", "token=f0&img=unknown+face", null).body);
		assertEquals("face is not found.", none.get("msg").asText());
		JsonNode found = json(post(ACTION + "collectFaceImg.do", "token=f1&img=face+image+of+lisi", null).body);
		assertEquals("1002", found.get("userId").asText());
		// pollType=face reads the face binding for token f1 that was made just above.
		JsonNode poll = json(get(ACTION + "AILoginPoll.do?pollType=face&token=f1").body);
		assertEquals("李四", poll.get("username").asText());
	}
}
