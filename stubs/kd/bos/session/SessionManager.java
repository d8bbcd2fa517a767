// Stand-in for the platform's session manager over the in-memory session store.
package kd.bos.session;

import java.util.Map;

import kd.bos.context.RequestContext;

public class SessionManager {

    public static void removeSession(String globalSessionId) {
        if (globalSessionId != null) {
            SessionDAO.SESSIONS.remove(globalSessionId);
        }
    }

    public static SessionInfo getSessionInfo(Map<String, String> sessionMap) {
        SessionInfo si = new SessionInfo();
        si.setUserId(sessionMap.get("userId"));
        si.setOrgId(sessionMap.get("orgId"));
        si.setAccountId(sessionMap.get("accountId"));
        si.setTenantId(sessionMap.get("tenantId"));
        si.setUserName(sessionMap.get("userName"));
        si.setLanguage(sessionMap.get("language"));
        si.setClient(sessionMap.get("client"));
        return si;
    }

    /** Sets loginOrg on the session of the current request context. */
    public static void editLoginOrgSession(String loginOrg) {
        RequestContext rc = RequestContext.get();
        SessionDAO dao = rc == null ? null : SessionDAOFactory.getSessionDAO(rc.getGlobalSessionId());
        if (dao != null && dao.exists()) {
            dao.setAttribute("loginOrg", loginOrg);
        }
    }
}
