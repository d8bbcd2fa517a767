// Stand-in for the platform's account registry: reads accounts and tenants from System properties.
package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kd.bos.dc.api.model.Account;
import kd.bos.tenant.TenantInfo;

public class AccountUtils {

    /** Accounts listed by the setting "accounts", in that order. */
    public static List<Account> getAllAccounts() {
        List<Account> list = new ArrayList<>();
        for (String id : System.getProperty("accounts", "").split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(getAccountById(id.trim()));
            }
        }
        return list;
    }

    /** The account of that id, or null when "accounts" does not list it. */
    public static Account getAccountById(String accountId) {
        if (accountId == null || !("," + System.getProperty("accounts", "").replace(" ", "") + ",").contains("," + accountId + ",")) {
            return null;
        }
        String p = "account." + accountId + ".";
        Account a = new Account();
        a.setAccountId(accountId);
        a.setAccountName(System.getProperty(p + "name", accountId));
        a.setTenantId(System.getProperty(p + "tenantId"));
        a.setDefault(Boolean.parseBoolean(System.getProperty(p + "default")));
        a.setSsoPlugin(System.getProperty(p + "ssoPlugin"));
        a.setAllSourceTypes(System.getProperty(p + "sourceTypes"));
        return a;
    }

    public static TenantInfo getTenantByid(String tenantId) {
        return new TenantInfo(System.getProperty("tenant." + tenantId + ".name", tenantId));
    }

    /** Keys url, user, password; null when the account has no db.url. */
    public static Properties getTenantDBInfo(Account account) {
        String p = "account." + account.getAccountId() + ".db.";
        String url = System.getProperty(p + "url");
        if (url == null || url.isEmpty()) {
            return null;
        }
        Properties props = new Properties();
        props.setProperty("url", url);
        props.setProperty("user", System.getProperty(p + "user", ""));
        props.setProperty("password", System.getProperty(p + "password", ""));
        return props;
    }
}
