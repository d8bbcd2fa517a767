// Stand-in for the platform's request context builder.
package kd.bos.context;

import kd.bos.session.SessionInfo;

public class RequestContextCreator {

    /** Builds a context for the session from the ids of si, sets it for this thread and returns it. */
    public static RequestContext createForOnlySesssion(String sessionId, SessionInfo sessionInfo, String client) {
        RequestContext rc = new RequestContext();
        rc.setGlobalSessionId(sessionId);
        if (sessionInfo != null) {
            rc.setAccountId(sessionInfo.getAccountId());
            rc.setTenantId(sessionInfo.getTenantId());
            rc.setUserId(sessionInfo.getUserId());
            rc.setUserName(sessionInfo.getUserName());
            String orgId = sessionInfo.getOrgId();
            if (orgId != null && orgId.matches("-?\\d+")) {
                rc.setOrgId(Long.parseLong(orgId));
            }
        }
        RequestContext.set(rc);
        return rc;
    }
}
