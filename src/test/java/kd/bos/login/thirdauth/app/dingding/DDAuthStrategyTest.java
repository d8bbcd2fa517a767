/*
 * Checks the DingTalk strategy's JS signature list. The list holds one entry, signed with
 * DDConfigSign.sign over the jsapi ticket, nonce, timestamp and access URL. The tests also cover
 * which secret is used when the app carries none, and the messages raised when no key or secret
 * can be found.
 */
package kd.bos.login.thirdauth.app.dingding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.exception.KDException;
import kd.bos.login.ServerTestBase;
import kd.bos.login.model.AuthSignatureResult;
import kd.bos.login.model.ThirdAuthApp;
import kd.bos.login.thirdauth.app.ThirdAppAuthFactory;

public class DDAuthStrategyTest extends ServerTestBase {

	/**
	 * The decoded form of the app's access URL, which is what the signature is computed over.
	 */
	private static final String URL = "http://127.0.0.1/app?x=1";

	private static ThirdAuthApp app(String lightAppId, String secret) {
		ThirdAuthApp app = new ThirdAuthApp();
		app.setEntryRole("2");
		app.setLightAppId(lightAppId);
		app.setSecret(secret);
		app.setCorpId("corp-1");
		app.setAgentId("agent-1");
		// Stored percent-encoded; the signature check in signsTheAccessUrlWithTheDingTalkTicket
		// passes only because sign hashes the decoded form.
		app.setAccessUrl("http://127.0.0.1/app%3Fx%3D1");
		return app;
	}

	private static AuthSignatureResult sign(String accountId, ThirdAuthApp app) {
		Account account = AccountUtils.getAccountById(accountId);
		List<AuthSignatureResult> list = ThirdAppAuthFactory.getInstance().getThirdAppAuthStrategy(account, app)
				.getJsSignatureList(account, app);
		assertEquals(1, list.size());
		return list.get(0);
	}

	@Test
	public void signsTheAccessUrlWithTheDingTalkTicket() throws Exception {
		AuthSignatureResult r = sign("acc1", app("dingkey2", null));
		Account acc1 = AccountUtils.getAccountById("acc1");
		// The ticket is fetched again with the stored secret for dingkey2; the assertion holds
		// only if this fetch returns the same ticket the strategy signed with.
		String ticket = DDUtils.getJsapiTicket("dingkey2", DDUtils.getAccess_token("dingkey2", "ddsecret2", acc1), acc1);
		assertEquals(DDConfigSign.sign(ticket, r.getNonce(), r.getTimestamp(), URL), r.getSignature());
		// The nonce is 16 characters long.
		assertEquals(16, r.getNonce().length());
		assertEquals("dingkey2 corp-1 agent-1", r.getAppId() + " " + r.getEid() + " " + r.getAgentId());
	}

	@Test
	public void secretOrderOwnThenStoredThenAccountApp() {
		assertEquals("dingkey1", sign("acc1", app("dingkey1", "ddsecret1")).getAppId());
		assertEquals("dingkey1", sign("acc1", app("light-x", null)).getAppId());
		refused("acc1", app("dingkey2", "wrong"), "accessToken is null,please check the configuration.");
	}

	@Test
	public void refusesWithoutKeyOrSecret() {
		// acc2 offers no fallback app, so a null key fails on the key and an unknown key fails on
		// the secret; the message has two spaces as emitted.
		refused("acc2", app(null, null), "appkey is null.");
		refused("acc2", app("light-x", null), "appSecret  is null");
	}

	private static void refused(String accountId, ThirdAuthApp app, String message) {
		assertEquals(message, assertThrows(KDException.class, () -> sign(accountId, app)).getMessage());
	}

	/**
	 * The url is passed encoded while the expected hash is over the decoded string, which shows
	 * that sign decodes its url first.
	 */
	@Test
	public void signIsTheDocumentedSha1() throws Exception {
		// printf 'jsapi_ticket=ticket-1&noncestr=abcdefgh12345678&timestamp=1700000000000&url=http://127.0.0.1/app?x=1' | sha1sum
		assertEquals("9818888c9b9d3c70a379fbf8aacd40f4215252c5",
				DDConfigSign.sign("ticket-1", "abcdefgh12345678", 1700000000000L, "http://127.0.0.1/app%3Fx%3D1"));
	}
}
