/*
 * Every sendMessage overload builds a form parameter map and passes it to post. post adds phone
 * and signature, drops null values and sends the form to the gateway URL. The return value reports
 * only whether the request went out without an IOException, not whether the message was delivered.
 */
package kd.bos.login.utils.sms.impl;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.MessageUtils;
import kd.bos.login.utils.sms.SMSSender;
import kd.bos.util.HttpClientUtils;

/**
 * 默认短信发送器：以表单 POST 到设置 sms.gateway.url 所指的短信网关
 */
public class KDSMSSender implements SMSSender {

    private static final Log logger = LogFactory.getLog(KDSMSSender.class);

    @Override
    public boolean sendMessage(String phone, String message) {
        // The null signature is removed later, so the form has no signature field.
        return sendMessage(phone, message, null);
    }

    @Override
    public boolean sendMessage(String phone, String message, String signature) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("message", message);
        return post(phone, signature, params);
    }

    @Override
    public boolean sendMessage(String phone, String code, String signature, Lang lang) {
        Map<String, String> params = new LinkedHashMap<>();
        // The message text is built from the code, and the raw code is also sent in its own field.
        params.put("message", MessageUtils.getSMSContent(code));
        params.put("code", code);
        // A null language falls back to Lang.get().
        params.put("lang", (lang != null ? lang : Lang.get()).name());
        return post(phone, signature, params);
    }

    private boolean post(String phone, String signature, Map<String, String> params) {
        // The URL is read from system properties on every call and is the same for all tenants; if
        // it is missing or empty, nothing is sent and the method returns false.
        String url = System.getProperty("sms.gateway.url");
        if (url == null || url.isEmpty()) {
            logger.warn("sms.gateway.url is not set");
            return false;
        }
        params.put("phone", phone);
        params.put("signature", signature);
        // Null values are removed so that an absent signature or message is left out of the form
        // instead of being sent.
        params.values().removeIf(v -> v == null);
        try {
            HttpClientUtils.post(url, params);
            return true;
        } catch (IOException e) {
            logger.warn("KDSMSSender#sendMessage failed: " + e.getMessage());
            return false;
        }
    }
}
