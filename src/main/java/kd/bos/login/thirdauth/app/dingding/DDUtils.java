/*
 * Wraps DingTalk open API GET calls and reads the account's DingTalk app from t_login_dingtalkapp.
 * Each API method builds a path with URL-encoded query values. call prepends the tenant's base URL
 * and parses the JSON answer, and field turns that answer into one value, or null when the call
 * failed or errcode is nonzero. getUserId, getUserInfo and getJsapiTicket all take the access
 * token that getAccess_token returns.
 */
package kd.bos.login.thirdauth.app.dingding;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dc.api.model.Account;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DBUtils;
import kd.bos.login.utils.SystemPropertyUtils;
import kd.bos.util.HttpClientUtils;

/**
 * DingTalk open API calls (base URL from the tenant setting dingtalk.api.url) and the DingTalk apps
 * stored in the tenant database. A failed call is logged and gives null.
 */
public class DDUtils {
    private static Log logger = LogFactory.getLog(DDUtils.class);

    private static final String API_URL = "dingtalk.api.url";
    private static final String ERRCODE = "errcode";

    /** The secret stored for the app key, null if none. */
    public static String getAppSecret(String appKey, Account account) {
        // queryFirst gives an empty map when no row matches, so get yields null rather than
        // throwing.
        return (String) DBUtils.queryFirst(account, "select fappsecret from t_login_dingtalkapp where fappkey = ?", appKey).get("fappsecret");
    }

    /** The account's own DingTalk app, null if none. */
    public static DDAppInfo getAppInfo(Account account) {
        Map<String, Object> row = DBUtils.queryFirst(account,
                "select fappkey, fappsecret from t_login_dingtalkapp where faccountid = ? order by fappkey", account.getAccountId());
        // When the account has several apps, ORDER BY fappkey keeps the choice stable: the lowest
        // key wins.
        return row.isEmpty() ? null : new DDAppInfo((String) row.get("fappkey"), (String) row.get("fappsecret"));
    }

    public static String getAccess_token(String appKey, String appSecret, Account account) {
        return field(call(account, "/gettoken?appkey=" + enc(appKey) + "&appsecret=" + enc(appSecret)), "access_token");
    }

    public static String getJsapiTicket(String appKey, String accessToken, Account account) {
        return field(call(account, "/get_jsapi_ticket?access_token=" + enc(accessToken)), "ticket");
    }

    public static String getUserId(String accessToken, String code, Account account) {
        return field(call(account, "/user/getuserinfo?access_token=" + enc(accessToken) + "&code=" + enc(code)), "userid");
    }

    /** The whole answer (errcode, errmsg, mobile, email, ...), null if the call failed. */
    public static HashMap<String, Object> getUserInfo(String accessToken, String userId, Account account) {
        JSONObject answer = call(account, "/user/get?access_token=" + enc(accessToken) + "&userid=" + enc(userId));
        // errcode is not checked here, so callers must test it in the returned map themselves.
        return answer == null ? null : new HashMap<>(answer);
    }

    private static String field(JSONObject answer, String name) {
        if (answer == null) {
            return null;
        }
        // A nonzero errcode is logged with its errmsg and treated like a failed call; the
        // requested field is not read.
        if (answer.getIntValue(ERRCODE) != 0) {
            logger.info("dingtalk: " + answer.get(ERRCODE) + " " + answer.get("errmsg"));
            return null;
        }
        return answer.getString(name);
    }

    private static JSONObject call(Account account, String pathAndQuery) {
        String url = SystemPropertyUtils.getProptyByTenant(API_URL, account.getTenantId()) + pathAndQuery;
        try {
            return JSON.parseObject(HttpClientUtils.get(url));
        } catch (IOException | JSONException e) {
            // Only the path before '?' is logged, which keeps token, secret and code out of the
            // message; every caller's path contains a '?', and substring needs it.
            logger.error("dingtalk: " + pathAndQuery.substring(0, pathAndQuery.indexOf('?')) + " failed", e);
            return null;
        }
    }

    private static String enc(String value) {
        // A null value becomes an empty parameter, so the query keeps its key, e.g. "&code=".
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
