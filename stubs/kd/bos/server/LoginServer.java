// Stand-in for the platform's web container, dispatcher and login filter: starts the login module on embedded Jetty.
package kd.bos.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.MultipartConfigElement;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.login.LoginType;
import kd.bos.login.sso.SSOAuth;
import kd.bos.login.sso.SSOAuthResult.SSOSessionType;
import kd.bos.login.thirdauth.AllSSOHandler;
import kd.bos.login.thirdauth.ThirdSSOAuthHandler;
import kd.bos.login.user.LoginUserService;
import kd.bos.login.utils.SessionUtils;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.server.services.CasService;
import kd.bos.server.services.DingTalkService;
import kd.bos.server.services.FaceService;
import kd.bos.server.services.SmsGateway;
import kd.bos.server.services.VoiceprintService;
import kd.bos.server.services.YzjService;
import kd.bos.session.SessionManager;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * The platform's part for the login module, played by one embedded Jetty on 127.0.0.1: dispatches
 * /<Action>/<method>.do to kd.bos.login.actions, routes /auth/callbackTrdSSO.do
 * and /auth/callSSOLogin.do to SSOAuth, sets the request attribute LoginType
 * and the thread's RequestContext (from the session cookie or a listed access_token)
 * per request, and serves the outside-service stand-ins of kd.bos.server.services under
 * /stub/<service>/.
 */
public class LoginServer {

    private static final Class<?>[] SERVICES = { VoiceprintService.class, FaceService.class, CasService.class,
            YzjService.class, DingTalkService.class, SmsGateway.class };

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = args.length > 0 ? new FileInputStream(args[0])
                : LoginServer.class.getResourceAsStream("/login.properties")) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Server server = start(settings);
        System.out.println("Login server on http://127.0.0.1:" + port(server) + "/");
        server.join();
    }

    /** Sets the settings as System properties and starts the server; server.port=0 takes a free port. */
    public static Server start(Properties settings) throws Exception {
        System.getProperties().putAll(settings);
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(Integer.parseInt(System.getProperty("server.port", "8088")));
        server.addConnector(connector);
        connector.open();
        String port = String.valueOf(connector.getLocalPort());
        for (String key : System.getProperties().stringPropertyNames()) {
            System.setProperty(key, System.getProperty(key).replace("${port}", port));
        }
        ServletContextHandler context = new ServletContextHandler();
        context.setMaxFormContentSize(10 << 20);
        ServletHolder dispatcher = new ServletHolder(new Dispatcher());
        dispatcher.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        context.addServlet(dispatcher, "/");
        for (Class<?> service : SERVICES) {
            String path = service.getSimpleName().replaceAll("Service$|Gateway$", "").toLowerCase();
            context.addServlet(new ServletHolder((Servlet) service.getDeclaredConstructor().newInstance()), "/stub/" + path + "/*");
        }
        server.setHandler(context);
        server.start();
        return server;
    }

    public static int port(Server server) {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** The platform's dispatcher and login filter. */
    static class Dispatcher extends HttpServlet {

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
            String path = req.getRequestURI().substring(req.getContextPath().length() + 1);
            String loginType = System.getProperty("login.type");
            if (StringUtils.isNotEmpty(loginType)) {
                req.setAttribute("LoginType", LoginType.valueOf(loginType));
            }
            try {
                RequestContext.set(context(req));
                if (ThirdSSOAuthHandler.KEY_CALLBACK_ACTION.equals(path)) {
                    callback(req, resp);
                } else if ("auth/callSSOLogin.do".equals(path)) {
                    new SSOAuth(req, resp).callSSOLogin(req.getParameter("redirect"));
                } else {
                    action(path, req, resp);
                }
            } catch (KDException e) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("success", false);
                error.put("error_code", e.getErrorCode().getCode());
                error.put("error_desc", e.getMessage());
                ActionUtil.writeResponseJson(resp, JSONUtils.toString(error));
            } finally {
                RequestContext.set(null);
                Lang.set(null);
            }
        }

        private static void action(String path, HttpServletRequest req, HttpServletResponse resp)
                throws ServletException, IOException {
            String[] parts = path.split("/");
            Method method;
            try {
                if (parts.length != 2 || !parts[1].endsWith(".do")) {
                    throw new NoSuchMethodException(path);
                }
                method = Class.forName("kd.bos.login.actions." + parts[0]).getMethod(
                        parts[1].substring(0, parts[1].length() - 3), HttpServletRequest.class, HttpServletResponse.class);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            try {
                method.invoke(method.getDeclaringClass().getDeclaredConstructor().newInstance(), req, resp);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new ServletException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new ServletException(e);
            }
        }

        /** The sign-on callback: a third party's logout, else (re)authentication and a redirect. */
        private static void callback(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            for (ThirdSSOAuthHandler handler : AllSSOHandler.getHandlers()) {
                if (handler.processLogoutLogic(req)) {
                    ActionUtil.writeResponseResult(resp, "logout");
                    return;
                }
            }
            SSOAuth auth = new SSOAuth(req, resp);
            String sessionId = sessionId(req);
            if (sessionId != null) {
                if (auth.retryAuth(sessionId).getType() == SSOSessionType.DONOTHING) {
                    redirect(req, resp);
                    return;
                }
                SessionManager.removeSession(sessionId);
            }
            auth.auth();
            redirect(req, resp);
        }

        private static void redirect(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String redirect = req.getParameter("redirect");
            resp.sendRedirect(StringUtils.isEmpty(redirect) ? "/" : redirect);
        }

        /** The live session of the request's session cookie, else null. */
        private static String sessionId(HttpServletRequest req) {
            if (req.getCookies() != null) {
                for (Cookie cookie : req.getCookies()) {
                    if (SessionUtils.SESSION_COOKIE.equals(cookie.getName())
                            && SessionDAOFactory.getSessionDAO(cookie.getValue()).exists()) {
                        return cookie.getValue();
                    }
                }
            }
            return null;
        }

        private static RequestContext context(HttpServletRequest req) {
            String sessionId = sessionId(req);
            if (sessionId != null) {
                SessionDAO session = SessionDAOFactory.getSessionDAO(sessionId);
                return context(sessionId, session.getAttribute("accountId"), session.getAttribute("tenantId"),
                        session.getAttributesAsMap(new String[] { "userId", "userName", "userOpenId", "orgId", "userType", "uid" }));
            }
            String token = req.getParameter("access_token");
            String grant = token == null ? null : System.getProperty("access_token." + token);
            if (grant == null) {
                return null;
            }
            String[] ids = grant.split(",");
            Account account = AccountUtils.getAccountById(ids[0].trim());
            Map<String, String> user = LoginUserService.getErpUserInfoByUserId(account, ids[1].trim(), Lang.get().name());
            Map<String, String> attributes = new LinkedHashMap<>();
            attributes.put("userId", user.get("fid"));
            attributes.put("userName", user.get("ftruename"));
            attributes.put("userOpenId", user.get("fopenid"));
            attributes.put("orgId", user.get("forgid"));
            attributes.put("userType", user.get("userType"));
            attributes.put("uid", user.get("fuid"));
            return context("-1", account.getAccountId(), account.getTenantId(), attributes);
        }

        /** A request context of that session, account and tenant, with the user of the session attributes. */
        private static RequestContext context(String sessionId, String accountId, String tenantId, Map<String, String> user) {
            RequestContext rc = new RequestContext();
            rc.setGlobalSessionId(sessionId);
            rc.setAccountId(accountId);
            rc.setTenantId(tenantId);
            rc.setUserId(user.get("userId"));
            rc.setUserName(user.get("userName"));
            rc.setUserOpenId(user.get("userOpenId"));
            rc.setOrgId(toLong(user.get("orgId")));
            rc.setUserType(user.get("userType"));
            rc.setUid(user.get("uid"));
            return rc;
        }

        private static long toLong(String value) {
            return StringUtils.isNumericString(value) ? Long.parseLong(value) : 0L;
        }
    }
}
