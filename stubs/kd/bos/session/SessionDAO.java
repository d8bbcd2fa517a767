// Stand-in for the platform's session store: one in-memory map of session id to attributes.
package kd.bos.session;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionDAO {
    static final Map<String, Map<String, String>> SESSIONS = new ConcurrentHashMap<>();

    private final String sessionId;

    SessionDAO(String sessionId) {
        this.sessionId = sessionId;
    }

    /** Session timeout in seconds: setting "session.timeout", default 7200. */
    public static int getSessionTimeout(String tenantId) {
        return Integer.getInteger("session.timeout", 7200);
    }

    public boolean exists() {
        return sessionId != null && SESSIONS.containsKey(sessionId);
    }

    /** The stored values of the keys asked for; keys without a value are left out. */
    public Map<String, String> getAttributesAsMap(String[] keys) {
        Map<String, String> attrs = sessionId == null ? null : SESSIONS.get(sessionId);
        Map<String, String> result = new HashMap<>();
        if (attrs != null) {
            for (String key : keys) {
                String value = attrs.get(key);
                if (value != null) {
                    result.put(key, value);
                }
            }
        }
        return result;
    }

    public String getAttribute(String key) {
        Map<String, String> attrs = sessionId == null ? null : SESSIONS.get(sessionId);
        return attrs == null ? null : attrs.get(key);
    }

    /** Sets one attribute, creating the session when new; a null value removes the key. */
    public void setAttribute(String key, String value) {
        Map<String, String> attrs = SESSIONS.computeIfAbsent(sessionId, k -> new ConcurrentHashMap<>());
        if (value == null) {
            attrs.remove(key);
        } else {
            attrs.put(key, value);
        }
    }

    public void setAttributes(Map<String, String> attributes) {
        attributes.forEach(this::setAttribute);
    }
}
