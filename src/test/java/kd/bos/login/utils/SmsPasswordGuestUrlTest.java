/*
 * Covers SMS sending through the gateway stub, user locking, password policy and default passwords
 * through PswStrategyUtils. It also covers guest API URL lists and login page texts by mode and
 * OEM setting. Tests change the request context, the login language and system properties, and
 * reset() restores all three after each test so that later tests see defaults.
 */
package kd.bos.login.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dc.utils.MCDBUtil;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.login.ServerTestBase;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.server.services.SmsGateway;

/** SMS, password policy, default password, guest URLs, login page texts. */
public class SmsPasswordGuestUrlTest extends ServerTestBase {

    /**
     * Looked up again for each test, since JUnit creates a new instance per test method.
     */
    private final Account acc1 = AccountUtils.getAccountById("acc1");
    private final Account acc2 = AccountUtils.getAccountById("acc2");

    @After
    public void reset() {
        // Without this, a later test would still see old-style SMS, API auth filtering or OEM
        // texts.
        RequestContext.set(null);
        LoginLangUtils.setLang(Lang.zh_CN);
        for (String key : new String[]{"tenant.t1.bos.svc.close.old.loginSms", "login.sms.content", "mc_api_auth", "oem.env"}) {
            System.clearProperty(key);
        }
    }

    /**
     * Sets the current RequestContext. The old-style SMS switch is read per tenant, and default
     * passwords depend on the context's account.
     */
    private static void context(String accountId, String tenantId) {
        RequestContext rc = new RequestContext();
        rc.setAccountId(accountId);
        rc.setTenantId(tenantId);
        RequestContext.set(rc);
    }

    /**
     * Fails with an index error if no message has been sent.
     */
    private static Map<String, String> lastSms() {
        List<Map<String, String>> sms = SmsGateway.getMessages();
        return sms.get(sms.size() - 1);
    }

    @Test
    public void smsReachesGatewayWithCodeOrOldStyleText() {
        // <<smsCode>> in the template is replaced by the code. The gateway then records signature,
        // code and language along with the text.
        System.setProperty("login.sms.content", "Code <<smsCode>>");
        assertTrue(MessageUtils.sendMessage("13800000001", "111111", "unused", MessageUtils.getSignature(acc1), Lang.zh_CN));
        assertEquals("{phone=13800000001, message=Code 111111, signature=【登录服务】, code=111111, lang=zh_CN}", lastSms().toString());
        context("acc1", "t1");
        // With the old-style switch off for tenant t1 and a t1 context, the given text is sent as
        // is, with no signature, code or language.
        System.setProperty("tenant.t1.bos.svc.close.old.loginSms", "false");
        assertTrue(MessageUtils.sendMessage("13800000002", "222222", "Old text", null, null));
        assertEquals("{phone=13800000002, message=Old text}", lastSms().toString());
        // Empty input is refused with false.
        assertFalse(MessageUtils.sendMessage("", "", "", null, null));
        LoginLangUtils.setLang(Lang.en_US);
        // The signature follows the current login language; acc2 gets the same text as acc1 in
        // English.
        assertEquals("[Login Service]", MessageUtils.getSignature(acc2));
    }

    @Test
    public void lockedUserThrowsUnlockedUserPasses() {
        // An unlocked user gets a map with isLocked false; a locked user gets an exception instead
        // of a true flag.
        assertEquals(Boolean.FALSE, PswStrategyUtils.isLocked(acc1, "1001").get("isLocked"));
        try {
            PswStrategyUtils.isLocked(acc1, "1002");
            fail();
        } catch (KDException e) {
            assertEquals("用户已被锁定，请联系管理员解锁。", e.getMessage());
        }
    }

    @Test
    public void passwordBreakingPolicyGivesMessage() {
        String msg = "当前密码不符合最新密码策略，请修改密码后重新登录。";
        // The two users fall under different rules: 1001's password passes once it has a capital
        // letter, and 1002's once it has a symbol. An empty result means compliant.
        assertEquals(msg, PswStrategyUtils.verifyPSWStrategy(acc1, 1001L, "abcdefg1"));
        assertEquals(msg, PswStrategyUtils.verifyPSWStrategy(acc1, 1002L, "abcdef"));
        assertEquals("", PswStrategyUtils.verifyPSWStrategy(acc1, 1001L, "Abcdefg1"));
        assertEquals("", PswStrategyUtils.verifyPSWStrategy(acc1, 1002L, "abc#ef"));
    }

    @Test
    public void defaultPasswordAccountThenTenantThenParameter() {
        // acc1's own default applies even in tenant t2. acc2 falls back to t2's tenant default,
        // and tenant t1 has neither, so the parameter value is used.
        context("acc1", "t2");
        assertEquals("Acc1@2026", PswStrategyUtils.getUserDefaultPsw("t2"));
        context("acc2", "t2");
        assertEquals("Tenant@2026", PswStrategyUtils.getUserDefaultPsw("t2"));
        assertEquals("Init@2026", PswStrategyUtils.getUserDefaultPsw("t1"));
    }

    @Test
    public void commonGuestUrlsFilteredWhenAuthOn() {
        // With mc_api_auth on, the list shrinks to 13 entries, none under /kapi/app/ or /mcLog.
        assertTrue(GuestURLUtils.getCommonAPIURLList().contains("/kapi/app/mc/UpgradeService"));
        System.setProperty("mc_api_auth", "true");
        List<String> open = GuestURLUtils.getCommonAPIURLList();
        assertEquals(13, open.size());
        assertTrue(open.stream().noneMatch(u -> u.startsWith("/kapi/app/") || u.startsWith("/mcLog")));
    }

    @Test
    public void addedAndRemovedAccountUrlsChangeTheAnswer() throws Exception {
        assertEquals("[/kapi/open/demo/query, /kapi/open/demo/save]", GuestURLUtils.getAPIURLListByAccount(acc2).toString());
        try (Connection c = MCDBUtil.getConnection(acc2, AccountUtils.getTenantDBInfo(acc2)); Statement s = c.createStatement()) {
            s.execute("INSERT INTO t_open_apiurl VALUES (20, '/kapi/open/new', '1')");
            s.execute("UPDATE t_open_apiurl SET fenable = '0' WHERE fid = 1");
        }
        // The rows are changed in the database first; then the add and remove calls are made with
        // the same ids. The list afterwards drops /kapi/open/demo/query and gains /kapi/open/new.
        GuestURLUtils.addAPIURL(20, acc2);
        GuestURLUtils.removeAPIURL(1, acc2);
        assertEquals("[/kapi/open/demo/save, /kapi/open/new]", GuestURLUtils.getAPIURLListByAccount(acc2).toString());
    }

    @Test
    public void loginPageTextsByModeAndOem() {
        // Modes 2 and 4 share the same texts, while modes 3 and 0 have none outside OEM.
        Map<String, Map<String, String>> galaxy = ModeTypeUtils.getDefaultData(2);
        assertEquals(galaxy, ModeTypeUtils.getDefaultData(4));
        assertTrue(ModeTypeUtils.getDefaultData(3).isEmpty() && ModeTypeUtils.getDefaultData(0).isEmpty());
        Map<String, Object> page = new HashMap<>();
        page.put("tabword", null);
        // welcomemsg is filled in, but the tabword key supplied as null is still null afterwards.
        ModeTypeUtils.setDefaultValue(2, page);
        assertEquals(galaxy.get("welcomemsg"), page.get("welcomemsg"));
        assertEquals(null, page.get("tabword"));
        System.setProperty("oem.env", "true");
        // With oem.env on, mode 0 gets texts of its own instead of an empty map.
        Map<String, Map<String, String>> oem = ModeTypeUtils.getDefaultData(0);
        assertFalse(oem.equals(galaxy));
    }
}
