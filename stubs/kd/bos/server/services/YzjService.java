// Stand-in for the YZJ service API: an account's enterprise id (eid) and web login tokens (lk) for open ids.
package kd.bos.server.services;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Served at /stub/yzj/*. Data from the settings: stub.yzj.eid.<accountId>=<eid> and
 * stub.yzj.users.<eid>=<openId>,... Answers plain text.
 */
public class YzjService extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = String.valueOf(req.getPathInfo());
        String answer = null;
        if (path.equals("/eid")) {
            answer = System.getProperty("stub.yzj.eid." + req.getParameter("accountId"));
        } else if (path.equals("/lk")) {
            String users = System.getProperty("stub.yzj.users." + req.getParameter("eid"), "");
            if (Arrays.asList(users.split(",")).contains(req.getParameter("openId"))) {
                answer = "lk-" + UUID.randomUUID().toString().replace("-", "");
            }
        }
        if (answer == null) {
            resp.sendError(404);
            return;
        }
        resp.setContentType("text/plain;charset=utf-8");
        resp.getWriter().write(answer);
    }
}
