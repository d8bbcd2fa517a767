/*
 * Logs a user in through an access token and forwards the browser to a redirect target in this
 * environment. The action is refused unless the JVM property bos_svc_allow_token_access is true,
 * and the redirect must be present and point into this environment. When the request context is
 * present with global session id "-1", a web session is built from the context's user fields. The
 * redirect then goes out either unchanged or with the remaining request parameters appended. A
 * loginOrg parameter updates the session's organisation instead of being forwarded.
 */
package kd.bos.login.actions;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.lang.Lang;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.login.user.LoginUserService;
import kd.bos.login.utils.LoginUtils;
import kd.bos.login.utils.SessionUtils;
import kd.bos.login.utils.URLUtils;
import kd.bos.login.utils.account.LoginAccountFactory;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionManager;
import kd.bos.util.NetAddressUtils;
import kd.bos.util.StringUtils;

public class SingleLoginAction {
    public static final String GLOBAL_COOKIE_ACCESS_TOKEN_KEY = "access_token";

    public void accessTokenLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {

        Lang lang = LoginLangUtils.getLoginLanguage(request);
        LoginLangUtils.setLang(lang);
        // Boolean.getBoolean reads a system property and is true only when it equals "true"
        // ignoring case, so an absent property forbids the action.
        if (!Boolean.getBoolean("bos_svc_allow_token_access")) {
            ActionUtil.writeResponseResult(response, "forbid use");
            return;
        }
        final String redirectP = "redirect", loginOrg = "loginOrg";
        final String redirect = request.getParameter("redirect");
        if (StringUtils.isEmpty(redirect)) {
            ActionUtil.writeResponseResult(response, ResManager.loadKDString("缺少redirect参数", "SingleLoginAction_0", "bos-login", new Object[0]));
            return;
        }
        // The target is checked before any session work, so a foreign redirect creates no session.
        if (!LoginUtils.isSelfEnvironment(redirect, request)) {
            ActionUtil.writeResponseResult(response, ResManager.loadKDString("redirect 参数不符合安全要求。", "SingleLoginAction_1", "bos-login", new Object[0]));
            return;
        }
        //全局会话ID为-1时，用当前上下文的用户信息创建新会话
        if (RequestContext.get() != null && "-1".equals(RequestContext.get().getGlobalSessionId())){
            // Both the account and the user fields come from the current request context rather
            // than from request parameters.
            Account currentCenter = LoginAccountFactory.createInstanceByRequestContext(Optional.empty()).getAccount();
            Map<String, String> userInfo = getUserInfoFromContext();
            SessionUtils.createNewSession(request, response, currentCenter, lang,
                    NetAddressUtils.getRemoteHost(request), userInfo, LoginClientEnum.WEB);
        }
        String encode = request.getParameter("encode");
        // With encode=true the redirect is sent unchanged, so no parameters are forwarded and
        // loginOrg is not applied on this path.
        if ("true".equalsIgnoreCase(encode)) {
            response.sendRedirect(redirect);
            return;
        }
        Enumeration<String> enums = request.getParameterNames();
        StringBuilder sbBuilder = new StringBuilder();
        while (enums.hasMoreElements()) {
            String name = enums.nextElement();
            // The redirect itself, any name containing "access_token" and loginOrg are never
            // copied into the target URL.
            if (name.equals(redirectP)) {
                continue;
            } else if (name.contains(GLOBAL_COOKIE_ACCESS_TOKEN_KEY.toLowerCase())) {
                continue;
            } else if (name.equals(loginOrg)) {
            	continue;
            }
            sbBuilder.append("&").append(name).append("=");
            // Values are URL-encoded as UTF-8 while names are appended as they are, and only the
            // first value of a repeated parameter is used.
            sbBuilder.append(URLEncoder.encode(request.getParameter(name), "UTF-8"));
        }
        if (request.getParameter(loginOrg) != null) {
        	// The organisation is applied to the session rather than passed along in the URL.
        	SessionManager.editLoginOrgSession(request.getParameter(loginOrg));
        }
        StringBuilder lastSB = new StringBuilder(redirect);
        // With redirect "/app/x" and parameters a=1 and b="c d", the suffix "&a=1&b=c+d" has its
        // first "&" turned into "?", giving "/app/x?a=1&b=c+d". If the redirect already holds "?",
        // the suffix is appended as is; with no extra parameters the suffix is empty and nothing
        // changes.
        lastSB.append(redirect.contains("?") ? sbBuilder : sbBuilder.toString().replaceFirst("&", "?"));
        
		response.sendRedirect(URLUtils.securityFilterRedirectUrl(lastSB.toString()));
    }
    /**
     * Copies the context's user into the keys used for session creation: fid for the user id,
     * forgid for the org id, and ftruename, fopenid, userType and fuid for the rest.
     */
    private Map<String, String> getUserInfoFromContext() {
        Map<String, String> userInfo=new HashMap<>();
        userInfo.put("forgid", String.valueOf(RequestContext.get().getOrgId()));
        userInfo.put("fid", RequestContext.get().getUserId());
        userInfo.put("ftruename", RequestContext.get().getUserName());
        userInfo.put("fopenid", RequestContext.get().getUserOpenId());
        userInfo.put("userType", RequestContext.get().getUserType());
        userInfo.put("fuid", RequestContext.get().getUid());
        return userInfo;
    }

    @Deprecated
    private static void createNewSession(HttpServletRequest request, HttpServletResponse response, Lang lang) {
        String sessionId = RequestContext.get().getGlobalSessionId();
        Account currentCenter = LoginAccountFactory.createInstanceByRequestContext(Optional.empty()).getAccount();
        Map<String, String> sessionInfo = SessionUtils.getSessionInfo(null, sessionId);
        Map<String, String> userInfo = LoginUserService.getErpUserInfoByUserId(currentCenter, sessionInfo.get("userId"), lang.toString());
        SessionUtils.createNewSession(request, response, currentCenter, lang,
                NetAddressUtils.getRemoteHost(request), userInfo, LoginClientEnum.WEB, SessionDAO.getSessionTimeout(currentCenter.getTenantId()), true, true);
    }
}
