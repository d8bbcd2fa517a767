/*
 * Defines the contract for third-party single sign-on (CAS) login. Implementations start the
 * external login and turn its callback into a UserAuthResult. The default methods build the
 * callback URL and tie CAS tickets to platform sessions. After a successful login,
 * processSucceedLogin stores a ticket-to-global-session-id entry in CacheLoginData under the CAS
 * prefix. A later logout request is resolved by processLogoutLogic through the same prefix and
 * ticket, which finds and removes that session, so logout can only act on tickets saved by an
 * earlier processSucceedLogin call.
 */
package kd.bos.login.thirdauth;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.login.CacheLoginData;
import kd.bos.session.SessionManager;
import kd.bos.util.RevProxyUtil;
import kd.bos.util.StringUtils;

public interface ThirdSSOAuthHandler {

    public static final String KEY_CALLBACK_ACTION = "auth/callbackTrdSSO.do";

    public static final String KEY_CALLBACK_TENANT = "tenantNo";

    public static final String KEY_CALLBACK_SANDBOX = "sandboxNo";

    /**
     * 发起第三方统一登录（CAS）请求
     */
    public void callTrdSSOLogin(HttpServletRequest request, HttpServletResponse response, String tenantNo);

    /**
     * 获取第三方统一登录（CAS）用户校验结果
     */
    public UserAuthResult getTrdSSOAuth(HttpServletRequest request, HttpServletResponse response);

    /**
     * 从请求之中获取登录帐号
     */
    default String getSSOAccount(HttpServletRequest servletRequest) {
        return null;
    }

    /**
     * 生成ERP回调地址
     */
    default String getERPCallback(HttpServletRequest servletRequest, String tenantNo, String sandboxNo) {
        String site = RevProxyUtil.getURLContextPath(servletRequest);
        // The action path is appended directly to the context path with no separator added, and
        // the values are not URL-encoded. For example, tenant "t1" and sandbox "s1" give
        // "<context>auth/callbackTrdSSO.do?tenantNo=t1&sandboxNo=s1".
        return String.format("%s%s?%s=%s&%s=%s", site, KEY_CALLBACK_ACTION, KEY_CALLBACK_TENANT, tenantNo,
                KEY_CALLBACK_SANDBOX, sandboxNo);
    }

    /**
     * 处理CAS登出ST
     */
    default boolean processLogoutLogic(HttpServletRequest servletRequest) {
        // 移除ERP的session
        boolean logoutSuccessed = false;
        SingleSignOutHandler ssoHandler = SingleSignOutHandler.getSingleSignOutHandler();
        // The result is false when the request is not a logout request or no session was recorded
        // for its ticket; it is true only after a session has been removed.
        if (ssoHandler.isLogoutRequest(servletRequest)) {
            String oldTicket = ssoHandler.getLogoutTicket(servletRequest);
            String globalSessionId =
                    CacheLoginData.getAttribute(CacheLoginData.getCASCachePreFix(), oldTicket);
            // An empty lookup means no session was stored for this ticket by processSucceedLogin,
            // so nothing is removed.
            if (StringUtils.isNotEmpty(globalSessionId)) {
                SessionManager.removeSession(globalSessionId);
                logoutSuccessed = true;
            }
        }
        return logoutSuccessed;
    }

    /**
     * 保存CAS登录信息，用于登出处理（获取不到用户名和ST参数）
     */
    default void processSucceedLogin(HttpServletRequest request, String globalSessionId) {
        SingleSignOutHandler sso = SingleSignOutHandler.getSingleSignOutHandler();
        String ticket = sso.safeGetParameter(request, "ticket");
        // Only logins that carry a "ticket" parameter are recorded; without one, a later CAS
        // logout cannot find this session.
        if (StringUtils.isNotEmpty(ticket)) {
            CacheLoginData.setAttribute(CacheLoginData.getCASCachePreFix(), ticket, globalSessionId);
        }
    }

    /**
     * 检查当前请求为用户变换登陆请求，需走单点登陆认证
     */
    default boolean isNeedSSOAuth4UserChange(HttpServletRequest request) {
        return false;
    }

}
