// Stand-in of the DingTalk open API (token, jsapi ticket, user id by auth code, user info), data from the stub.dingtalk.* settings.
package kd.bos.server.services;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSONObject;

/**
 * GET /gettoken?appkey&appsecret, /get_jsapi_ticket?access_token, /user/getuserinfo?access_token&code,
 * /user/get?access_token&userid, and /requestAuthCode?userid, which issues a one-time auth code for a
 * user as the DingTalk client does after the user confirms. Apps: stub.dingtalk.app.KEY.secret;
 * users: stub.dingtalk.user.ID.mobile and .email. Errors answer errcode/errmsg with status 200.
 */
public class DingTalkService extends HttpServlet {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String> TICKETS = new ConcurrentHashMap<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        JSONObject answer = answer(String.valueOf(req.getPathInfo()), req);
        if (answer == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        resp.setContentType("application/json;charset=utf-8");
        resp.getWriter().write(answer.toJSONString());
    }

    private static JSONObject answer(String path, HttpServletRequest req) {
        String token = req.getParameter("access_token");
        if (path.equals("/gettoken")) {
            String appKey = req.getParameter("appkey");
            String secret = System.getProperty("stub.dingtalk.app." + appKey + ".secret");
            if (secret == null || !secret.equals(req.getParameter("appsecret"))) {
                return error(40089, "invalid appkey or appsecret");
            }
            // A token is kept per app key and never expires in this stub, although expires_in
            // reports 7200 seconds as DingTalk does.
            return ok("access_token", TOKENS.computeIfAbsent(appKey, k -> newId())).fluentPut("expires_in", 7200);
        }
        if (path.equals("/requestAuthCode")) {
            String userId = req.getParameter("userid");
            if (user(userId, "mobile") == null && user(userId, "email") == null) {
                return error(60121, "user not found");
            }
            String code = newId();
            CODES.put(code, userId);
            return ok("code", code);
        }
        if (!path.equals("/get_jsapi_ticket") && !path.startsWith("/user/")) {
            return null;
        }
        if (token == null || !TOKENS.containsValue(token)) {
            return error(40014, "invalid access_token");
        }
        switch (path) {
            case "/get_jsapi_ticket":
                return ok("ticket", TICKETS.computeIfAbsent(token, t -> newId())).fluentPut("expires_in", 7200);
            case "/user/getuserinfo":
                // Removing the code makes it single-use, but codes never expire here, unlike
                // DingTalk's short-lived auth codes.
                String userId = CODES.remove(String.valueOf(req.getParameter("code")));
                return userId == null ? error(40078, "invalid auth code") : ok("userid", userId);
            case "/user/get":
                String id = req.getParameter("userid");
                String mobile = user(id, "mobile");
                if (mobile == null && user(id, "email") == null) {
                    return error(60121, "user not found");
                }
                return ok("userid", id).fluentPut("mobile", mobile).fluentPut("email", user(id, "email"));
            default:
                return null;
        }
    }

    private static String user(String userId, String field) {
        return System.getProperty("stub.dingtalk.user." + userId + "." + field);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JSONObject ok(String key, Object value) {
        return error(0, "ok").fluentPut(key, value);
    }

    private static JSONObject error(int code, String message) {
        return new JSONObject().fluentPut("errcode", code).fluentPut("errmsg", message);
    }
}
