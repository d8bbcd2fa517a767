package kd.bos.login.thirdauth;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import kd.bos.util.StringUtils;

/**
 * Reads the sign-on server's logout request: a POST whose form field "logoutRequest" holds
 * a SAML-like message with the ticket as its SessionIndex.
 */
public final class SingleSignOutHandler {

    private static final SingleSignOutHandler INSTANCE = new SingleSignOutHandler();

    private static final String LOGOUT_PARAMETER = "logoutRequest";

    private static final Pattern SESSION_INDEX =
            Pattern.compile("<samlp:SessionIndex>\\s*([^<]*?)\\s*</samlp:SessionIndex>");

    public static SingleSignOutHandler getSingleSignOutHandler() {
        return INSTANCE;
    }

    public boolean isLogoutRequest(HttpServletRequest request) {
        return "POST".equalsIgnoreCase(request.getMethod())
                && StringUtils.isNotEmpty(request.getParameter(LOGOUT_PARAMETER));
    }

    /**
     * The ticket named by the logout request, "" when it names none.
     */
    public String getLogoutTicket(HttpServletRequest request) {
        String message = request.getParameter(LOGOUT_PARAMETER);
        Matcher matcher = SESSION_INDEX.matcher(message == null ? "" : message);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * On a POST only the query string is read, so the body of a logout POST is never taken for
     * a normal parameter.
     */
    public String safeGetParameter(HttpServletRequest request, String name) {
        if (!"POST".equalsIgnoreCase(request.getMethod()) || LOGOUT_PARAMETER.equals(name)) {
            return request.getParameter(name);
        }
        String query = request.getQueryString();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
