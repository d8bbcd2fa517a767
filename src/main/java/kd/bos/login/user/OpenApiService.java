package kd.bos.login.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dc.api.model.Account;
import kd.bos.login.utils.DBUtils;

/**
 * 账套开放的匿名 API 地址，读自租户库 t_open_apiurl
 */
public class OpenApiService {

    /**
     * @return the URLs of the account's enabled open APIs, in id order
     */
    public static List<String> getAllAPIURLList(Account account) {
        List<String> urls = new ArrayList<>();
        for (Map<String, Object> row : DBUtils.query(account, "SELECT furl FROM t_open_apiurl WHERE fenable = '1' ORDER BY fid")) {
            urls.add((String) row.get("furl"));
        }
        return urls;
    }

    /**
     * @return the URL of the enabled API with this id, or null
     */
    public static String getURLByID(long fid, Account account) {
        return getURLByID(fid, account, true);
    }

    /**
     * @param enabledOnly true: only an enabled API is found (a URL being added); false: whatever
     *                    its state (a URL being removed, possibly already disabled)
     * @return the API's URL, or null when there is no such API
     */
    public static String getURLByID(long fid, Account account, boolean enabledOnly) {
        return (String) DBUtils.queryFirst(account, "SELECT furl FROM t_open_apiurl WHERE fid = ?" + (enabledOnly ? " AND fenable = '1'" : ""), fid).get("furl");
    }
}
