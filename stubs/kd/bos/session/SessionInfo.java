// Stand-in for the platform's session info.
package kd.bos.session;

public class SessionInfo {
    private String userId;
    private String orgId;
    private String accountId;
    private String tenantId;
    private String userName;
    private String language;
    private String client;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getOrgId() { return orgId; }
    public void setOrgId(String orgId) { this.orgId = orgId; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getClient() { return client; }
    public void setClient(String client) { this.client = client; }
}
