// Stand-in for the platform's account (data center) model.
package kd.bos.dc.api.model;

public class Account {
    private String accountId;
    private String accountName;
    private String tenantId;
    private boolean isDefault;
    private String ssoPlugin;
    private String allSourceTypes;

    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getAccountName() { return accountName; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public boolean isDefault() { return isDefault; }
    public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
    public String getSsoPlugin() { return ssoPlugin; }
    public void setSsoPlugin(String ssoPlugin) { this.ssoPlugin = ssoPlugin; }
    /** Comma list of the account's source types, e.g. "ThridParty". */
    public String getAllSourceTypes() { return allSourceTypes; }
    public void setAllSourceTypes(String allSourceTypes) { this.allSourceTypes = allSourceTypes; }
}
