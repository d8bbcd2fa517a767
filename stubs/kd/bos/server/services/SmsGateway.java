// Stand-in for the outside SMS gateway: keeps and logs each message it is asked to send.
package kd.bos.server.services;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * POST /stub/sms/send (form: phone, message, signature, code, lang) keeps the message and answers
 * {"success":true}.
 */
public class SmsGateway extends HttpServlet {

    private static final Logger LOGGER = LoggerFactory.getLogger(SmsGateway.class);
    private static final List<Map<String, String>> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    /** The messages sent so far, oldest first. */
    public static List<Map<String, String>> getMessages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String phone = req.getParameter("phone");
        String message = req.getParameter("message");
        if (phone == null || phone.isEmpty() || message == null || message.isEmpty()) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "phone and message are required");
            return;
        }
        Map<String, String> sms = new LinkedHashMap<>();
        for (String key : new String[]{"phone", "message", "signature", "code", "lang"}) {
            if (req.getParameter(key) != null) {
                sms.put(key, req.getParameter(key));
            }
        }
        MESSAGES.add(sms);
        LOGGER.info("SMS to {}: {}{}", phone, sms.getOrDefault("signature", ""), message);
        resp.setContentType("application/json;charset=utf-8");
        resp.getWriter().write("{\"success\":true}");
    }
}
