// Stand-in for the platform's per-thread request context.
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String accountId;
    private String tenantId;
    private String globalSessionId;
    private long orgId;
    private String userId;
    private String userName;
    private String userOpenId;
    private String userType;
    private String uid;

    /** The current thread's context, or null. */
    public static RequestContext get() {
        return CURRENT.get();
    }

    /** Sets the current thread's context; null clears it. */
    public static void set(RequestContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getGlobalSessionId() { return globalSessionId; }
    public void setGlobalSessionId(String globalSessionId) { this.globalSessionId = globalSessionId; }
    public long getOrgId() { return orgId; }
    public void setOrgId(long orgId) { this.orgId = orgId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserOpenId() { return userOpenId; }
    public void setUserOpenId(String userOpenId) { this.userOpenId = userOpenId; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
}
