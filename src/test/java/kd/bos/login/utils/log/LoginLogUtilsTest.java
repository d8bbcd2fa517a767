/*
 * LoginLogUtils writes LogInAppInfo entries to MemoryLogService, and the tests read back the
 * newest one. They cover a real standalone login, operation names and texts by operation key,
 * users that are not logged, and the extended client name. They also cover the kick-out
 * description override, logs for SMS code sending and auth confirmation, and ThirdAppLogUtils
 * records saved through SaveServiceHelper.
 */
package kd.bos.login.utils.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.MemoryLogService;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.ServerTestBase;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.login.service.session.dto.SessionParams;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Login log and third-app auth log. */
public class LoginLogUtilsTest extends ServerTestBase {

    private final Account acc1 = AccountUtils.getAccountById("acc1");

    /**
     * Restores the language and the kick-out property that some tests change.
     */
    @After
    public void resetLang() {
        LoginLangUtils.setLang(Lang.zh_CN);
        System.clearProperty("force_logout_log_operation_description");
    }

    /**
     * Casts the newest entry, so it fails if the last write was another log type.
     */
    private static LogInAppInfo last() {
        List<AppLogInfo> logs = MemoryLogService.getLogs();
        return (LogInAppInfo) logs.get(logs.size() - 1);
    }

    /**
     * Builds the entry with org 100001 and IP 10.0.0.1. It returns null when nothing was appended,
     * which is how unlogged users show up.
     */
    private LogInAppInfo log(String userId, LoginClientEnum client, String appType, String operation) {
        int before = MemoryLogService.getLogs().size();
        LoginLogUtils.addLog(acc1, LoginLogUtils.initLoginLogInfo(userId, "100001", new SessionParams(client, "10.0.0.1", appType), operation));
        return MemoryLogService.getLogs().size() == before ? null : last();
    }

    @Test
    public void standaloneLoginIsLogged() throws Exception {
        // User 13800000001 resolves to 1001, and the request's own address is logged as the client
        // IP.
        post("/StandaloneAction/loginCheck.do", "accountId=acc1&user=13800000001", null);
        LogInAppInfo log = last();
        assertEquals("1001 100001 WEB WEB 127.0.0.1 acc1 t1 zh_CN Login Successfully logged in", log.getUserID() + " " + log.getOrgID() + " "
                + log.getClientType() + " " + log.getExtendClientName() + " " + log.getClientIP() + " " + log.getAccountId() + " "
                + log.getTenantId() + " " + log.getLanguage() + " " + log.getOpName() + " " + log.getOpDescription());
    }

    @Test
    public void operationsGiveTheirTexts() {
        // Each row is an operation key, its expected name and its expected description. An unknown
        // key gives an empty name and description, and the unlock text includes the user id.
        String[][] cases = {{"logout", "logout", "logout successfully"}, {"remove", "logout", "Kick out the user successfully"},
                {"timeoutLogout", "logout", "User timeout logout"}, {"passwordError", "Login", "Password error, login failure"},
                {"IPControl", "Login", "Login failed,the current user is under IP control. Please contact the administrator."},
                {"ResetPassword", "Change user password", "User password changed successfully"},
                {"UserLock", "user lock", "lock successfully"}, {"UserUnLock", "unlock", "用户：1002解锁成功"}, {"other", "", ""}};
        for (String[] c : cases) {
            LogInAppInfo log = log("1002", LoginClientEnum.WEB, null, c[0]);
            // The operation key is the assertion message, so a failure names the row.
            assertEquals(c[0], c[1] + "|" + c[2], log.getOpName() + "|" + log.getOpDescription());
        }
    }

    @Test
    public void guestAndUserZeroAreNotLogged() {
        // guest and user 0 leave no entry.
        assertNull(log("guest", LoginClientEnum.WEB, null, "login"));
        assertNull(log("0", LoginClientEnum.WEB, null, "login"));
    }

    @Test
    public void extendedClientNameIsAppNameInLanguageElseClientWithMobileAsWeb() {
        // A known app type gives the app name in the current language, and an unknown one is
        // upper-cased. A MOBILE client with an empty app type is reported as WEB, and API keeps
        // its own name.
        assertEquals("钉钉", log("1001", LoginClientEnum.MOBILE, "dd", "login").getExtendClientName());
        LoginLangUtils.setLang(Lang.en_US);
        assertEquals("DingTalk", log("1001", LoginClientEnum.MOBILE, "dd", "login").getExtendClientName());
        assertEquals("XYZ", log("1001", LoginClientEnum.WEB, "xyz", "login").getExtendClientName());
        LogInAppInfo mobile = log("1001", LoginClientEnum.MOBILE, "", "login");
        assertEquals("MOBILE WEB", mobile.getClientType() + " " + mobile.getExtendClientName());
        assertEquals("API", log("1001", LoginClientEnum.API, null, "login").getExtendClientName());
    }

    @Test
    public void kickOutDescriptionTakesTenantSetting() {
        LoginLogInfo info = new LoginLogInfo("1001", "100001", "logout", "踢出用户成功");
        info.setResourceLocationOperation("SessionUtils_3");
        info.setClientEnum(LoginClientEnum.WEB);
        LoginLogUtils.addLog(acc1, info);
        assertEquals("踢出用户成功", last().getOpDescription());
        // Once the property is set, its value replaces the description given in the info.
        System.setProperty("force_logout_log_operation_description", "Signed out by the administrator");
        LoginLogUtils.addLog(acc1, info);
        assertEquals("Signed out by the administrator", last().getOpDescription());
    }

    @Test
    public void codeSendingAndAuthConfirmAreLogged() throws Exception {
        HttpServletRequest request = request(Map.of("getRemoteAddr", "10.1.1.1"));
        // The phone resolves to user 1002, the IP comes from getRemoteAddr, and the texts follow
        // the zh_CN default.
        LoginLogUtils.addAppLog(LoginLogUtils.initParams(request, acc1, "13800000002", LoginLogUtils.PHONE));
        assertEquals("1002 web 10.1.1.1 登录 发送短信验证码成功", last().getUserID() + " " + last().getClientType() + " "
                + last().getClientIP() + " " + last().getOpName() + " " + last().getOpDescription());
        OperateConfirmLog confirm = new OperateConfirmLog();
        confirm.setOpDescription("confirmed");
        // The confirm entry is tied to a session from a real login, and its description passes
        // through unchanged.
        LoginLogUtils.addAuthOpLog(post("/StandaloneAction/loginCheck.do", "accountId=acc1&user=13800000002", null).sessionId, confirm);
        assertEquals("confirmed", MemoryLogService.getLogs().get(MemoryLogService.getLogs().size() - 1).getOpDescription());
    }

    @Test
    public void thirdAppAuthLogIsSaved() {
        KDException e = new KDException(new ErrorCode("bos.thirdapp.denied", "denied %s"), "corp-1");
        // With the flag true, resourceid is the error code and opdesc the JSON array of arguments,
        // status is 0, and the url ends with path?query. With the flag false, resourceid is null
        // and opdesc is the code's unformatted message.
        ThirdAppLogUtils.addLog(ThirdAppLogUtils.wrapThirdAppLogInfo(e, request(Map.of("getServletPath", "/auth", "getQueryString", "a=1")), true));
        ThirdAppLogUtils.addLog(ThirdAppLogUtils.wrapThirdAppLogInfo(e, request(Map.of("getServletPath", "/auth")), false));
        List<DynamicObject> saved = SaveServiceHelper.getSaved();
        DynamicObject withRes = saved.get(saved.size() - 2), noRes = saved.get(saved.size() - 1);
        assertEquals("bos.thirdapp.denied [\"corp-1\"] 0", withRes.get("resourceid") + " " + withRes.get("opdesc") + " " + withRes.get("status"));
        assertTrue(String.valueOf(withRes.get("url")), String.valueOf(withRes.get("url")).endsWith("/auth?a=1"));
        assertEquals("null denied %s", noRes.get("resourceid") + " " + noRes.get("opdesc"));
    }

    /**
     * Calls with no arguments are answered from the map by method name; any call with arguments
     * answers null.
     */
    private static HttpServletRequest request(Map<String, String> answers) {
        return (HttpServletRequest) Proxy.newProxyInstance(LoginLogUtilsTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> args == null ? answers.get(method.getName()) : null);
    }
}
