package kd.bos.login.thirdauth;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Handlers that have logged someone in, by the account's plugin name; the platform offers each
 * a sign-on server's logout request (processLogoutLogic).
 */
public final class AllSSOHandler {

    private static final Map<String, ThirdSSOAuthHandler> HANDLERS = new LinkedHashMap<>();

    public static synchronized void putHander(String ssoPlugin, ThirdSSOAuthHandler handler) {
        HANDLERS.put(ssoPlugin, handler);
    }

    public static synchronized Collection<ThirdSSOAuthHandler> getHandlers() {
        return new ArrayList<>(HANDLERS.values());
    }
}
