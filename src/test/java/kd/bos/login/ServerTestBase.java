/*
 * Base class for tests that talk to a real LoginServer over HTTP. startServer boots the server
 * once and stores its address in base. The get and post helpers build requests against that
 * address and attach an optional session cookie. Each response is wrapped in a Reply that exposes
 * the status, the body, the Location header and any new session cookie.
 */
package kd.bos.login;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.BeforeClass;

import kd.bos.login.utils.SessionUtils;
import kd.bos.server.LoginServer;

/**
 * Starts the start server once per JVM on a free port with stubs/login.properties;
 * tests change settings with System.setProperty. Requests follow no redirects; cookie
 * is a session id (e.g. an earlier Reply.sessionId), sent as the session cookie.
 */
public abstract class ServerTestBase {

    /**
     * Null until the first startServer call. Once it is set, later test classes do not start a
     * second server.
     */
    protected static String base;

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public static final class Reply {
        public final int status;
        public final String body, location, sessionId;

        Reply(HttpResponse<String> r) {
            status = r.statusCode();
            body = r.body();
            location = r.headers().firstValue("Location").orElse(null);
            String prefix = SessionUtils.SESSION_COOKIE + "=";
            // Takes the first Set-Cookie header that starts with sessionId= and keeps the text up
            // to the first semicolon. For example, sessionId=abc; Path=/; HttpOnly gives abc. The
            // result is null when there is no such cookie.
            sessionId = r.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith(prefix))
                    .map(c -> c.substring(prefix.length()).split(";")[0]).findFirst().orElse(null);
        }
    }

    @BeforeClass
    public static synchronized void startServer() throws Exception {
        // synchronized together with this check means concurrent or repeated class setup starts
        // the server only once.
        if (base != null) {
            return;
        }
        Properties settings = new Properties();
        try (Reader in = new InputStreamReader(ServerTestBase.class.getResourceAsStream("/login.properties"),
                StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        // Port 0 lets the server bind any free port, and the real port is read back from the
        // started server.
        settings.setProperty("server.port", "0");
        base = "http://127.0.0.1:" + LoginServer.port(LoginServer.start(settings));
    }

    protected static Reply get(String pathAndQuery) throws Exception {
        return get(pathAndQuery, null);
    }

    protected static Reply get(String pathAndQuery, String cookie) throws Exception {
        return send(request(pathAndQuery, cookie).GET());
    }

    protected static Reply post(String path, String formBody, String cookie) throws Exception {
        return send(request(path, cookie).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(formBody)));
    }

    private static HttpRequest.Builder request(String pathAndQuery, String cookie) {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + pathAndQuery));
        // A null cookie means no Cookie header is sent at all.
        return cookie == null ? b : b.header("Cookie", SessionUtils.SESSION_COOKIE + "=" + cookie);
    }

    private static Reply send(HttpRequest.Builder b) throws Exception {
        // HttpClient.newHttpClient follows no redirects by default, so a 302 arrives here with its
        // Location header intact.
        return new Reply(CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)));
    }
}
