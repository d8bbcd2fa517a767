// Stand-in for a CAS-style sign-on server: login form and tickets, ticket validation, logout post to the service.
package kd.bos.server.services;

import java.io.IOException;
import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.util.HttpClientUtils;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Served at /stub/cas/*. Users and passwords come from the settings stub.cas.user.<name>=<password>.
 * Tickets are good for one validation and are kept (ticket → user, service) until logged out.
 */
public class CasService extends HttpServlet {

    private static final Map<String, String[]> TICKETS = new ConcurrentHashMap<>();
    private static final Set<String> VALIDATED = ConcurrentHashMap.newKeySet();
    private static final AtomicLong SEQ = new AtomicLong();

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = String.valueOf(req.getPathInfo());
        if (path.equals("/login")) {
            login(req, resp);
        } else if (path.equals("/serviceValidate")) {
            serviceValidate(req, resp);
        } else if (path.equals("/logout")) {
            logout(req, resp);
        } else {
            resp.sendError(404);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        doGet(req, resp);
    }

    /** With a right user name and password, redirects to the service with a new ticket; else shows the form. */
    private void login(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String service = req.getParameter("service");
        if (service == null || service.isEmpty()) {
            resp.sendError(400, "service missing");
            return;
        }
        String user = req.getParameter("username");
        // Each sign-in checks the password again, because this stub sets no sign-on cookie; a real
        // CAS server lets a browser that is already signed in skip the form.
        String password = user == null ? null : System.getProperty("stub.cas.user." + user);
        if (password != null && password.equals(req.getParameter("password"))) {
            String ticket = "ST-" + SEQ.incrementAndGet() + "-" + UUID.randomUUID().toString().replace("-", "");
            TICKETS.put(ticket, new String[]{user, service});
            resp.sendRedirect(service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
            return;
        }
        resp.setStatus(user == null ? 200 : 401);
        resp.setContentType("text/html;charset=utf-8");
        resp.getWriter().write("<html><body><form method='post' action='login'>"
                + (user == null ? "" : "<p>Wrong user name or password.</p>")
                + "<input type='hidden' name='service' value='" + StringEscapeUtils.escapeHtml(service) + "'>"
                + "<input name='username'> <input type='password' name='password'> <button>Sign in</button>"
                + "</form></body></html>");
    }

    private void serviceValidate(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String ticket = req.getParameter("ticket");
        String[] issued = ticket == null ? null : TICKETS.get(ticket);
        String body;
        // Issued tickets never expire in this stub, unlike CAS service tickets, which lapse
        // shortly after issue. This stub also answers INVALID_TICKET when the service does not
        // match, where CAS answers INVALID_SERVICE.
        if (issued != null && VALIDATED.add(ticket) && issued[1].equals(req.getParameter("service"))) {
            body = "<cas:authenticationSuccess><cas:user>" + StringEscapeUtils.escapeXml(issued[0])
                    + "</cas:user></cas:authenticationSuccess>";
        } else {
            body = "<cas:authenticationFailure code='INVALID_TICKET'>Ticket " + StringEscapeUtils.escapeXml(ticket)
                    + " not recognized</cas:authenticationFailure>";
        }
        resp.setContentType("text/xml;charset=utf-8");
        resp.getWriter().write("<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'>" + body + "</cas:serviceResponse>");
    }

    /** Posts a logout request naming the ticket to the service the ticket was issued for. */
    private void logout(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String ticket = req.getParameter("ticket");
        // Logout here ends one ticket and notifies only that ticket's service. CAS logout instead
        // ends the browser's sign-on session and posts a logout request to every service it issued
        // tickets for.
        String[] issued = ticket == null ? null : TICKETS.remove(ticket);
        if (issued == null) {
            resp.sendError(404, "unknown ticket");
            return;
        }
        VALIDATED.remove(ticket);
        String message = "<samlp:LogoutRequest xmlns:samlp='urn:oasis:names:tc:SAML:2.0:protocol' ID='LR-"
                + SEQ.incrementAndGet() + "' Version='2.0' IssueInstant='" + Instant.now() + "'>"
                + "<saml:NameID xmlns:saml='urn:oasis:names:tc:SAML:2.0:assertion'>" + StringEscapeUtils.escapeXml(issued[0])
                + "</saml:NameID><samlp:SessionIndex>" + ticket + "</samlp:SessionIndex></samlp:LogoutRequest>";
        resp.setContentType("text/plain;charset=utf-8");
        try {
            HttpClientUtils.post(issued[1], Map.of("logoutRequest", message));
            resp.getWriter().write("logged out " + issued[0]);
        } catch (IOException e) {
            resp.setStatus(502);
            resp.getWriter().write("logout post to " + issued[1] + " failed: " + e.getMessage());
        }
    }
}
