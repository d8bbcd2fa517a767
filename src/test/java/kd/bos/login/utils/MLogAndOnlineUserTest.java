/*
 * MLogUtils.addLog writes audit entries to the in-memory log service and skips user 0. A
 * standalone login publishes an online-user message on svc_onlineuser_queue. OnlineUserUtil.logout
 * publishes a logout message for the WEB case shown here. Both messages carry the session id
 * encoded with Encrypters.
 */
package kd.bos.login.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.MemoryLogService;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.ServerTestBase;
import kd.bos.mq.MQFactory;

/** Audit log and online-user messages. */
public class MLogAndOnlineUserTest extends ServerTestBase {

    @Test
    public void auditEntryReachesLogService() {
        List<AppLogInfo> logs = MemoryLogService.getLogs();
        int before = logs.size();
        Account acc2 = AccountUtils.getAccountById("acc2");
        MLogUtils.addLog(acc2, "1002", "100001", "Login", "Audited", "SessionUtils_0", "x", LoginClientEnum.MOBILE, "10.0.0.2");
        MLogUtils.addLog(acc2, "0", "100001", "Login", "Audited", "SessionUtils_0", "x", LoginClientEnum.MOBILE, "10.0.0.2");
        // The second call, for user 0, adds nothing, so the log grows by one.
        assertEquals(before + 1, logs.size());
        AppLogInfo log = logs.get(before);
        // The tenant t2 comes from acc2, and the client type is written in lower case.
        assertEquals("1002 mobile 10.0.0.2 acc2 t2 Login Audited", log.getUserID() + " " + log.getClientType() + " " + log.getClientIP()
                + " " + log.getAccountId() + " " + log.getTenantId() + " " + log.getOpName() + " " + log.getOpDescription());
    }

    @Test
    public void loginAndLogoutMessagesCarryEncodedSessionId() throws Exception {
        List<Object> queue = MQFactory.getPublished("svc_onlineuser_queue");
        String sid = post("/StandaloneAction/loginCheck.do", "accountId=acc1&user=13800000002", null).sessionId;
        // The newest published message is the one produced by this login.
        String login = String.valueOf(queue.get(queue.size() - 1));
        // The session id appears in encoded form, not raw.
        String encoded = "\"sessionId\":\"" + Encrypters.encode(sid) + "\"";
        assertTrue(login, login.contains(encoded) && login.contains("\"login\":true") && login.contains("\"userid\":\"1002\""));
        int before = queue.size();
        OnlineUserUtil.logout(Map.of("client", "WEB", "sessionId", sid));
        OnlineUserUtil.logout(Map.of("client", "MOBILE", "sessionId", "s2", "apptype", "YZJAPI"));
        OnlineUserUtil.logout(Map.of("client", "API", "sessionId", "s3"));
        // Only the WEB logout publishes; the MOBILE call with apptype YZJAPI and the API call add
        // nothing.
        assertEquals(before + 1, queue.size());
        String logout = String.valueOf(queue.get(before));
        assertTrue(logout, logout.contains(encoded) && logout.contains("\"logout\":true") && logout.contains("logoutTime"));
    }
}
