// Stand-in for the face recognition service that face login calls.
package kd.bos.server.services;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * POST (form or multipart field img): finds the users whose enrolled image (stub.face.<userId>=<image data>)
 * equals the posted one and answers {"resultList":[{"userId":..,"score":1.0}]}, an empty list when none matches.
 */
public class FaceService extends HttpServlet {
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        VoiceprintService.enableMultipart(req);
        String img = req.getParameter("img");
        if (img == null || img.isEmpty()) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "img is missing");
            return;
        }
        VoiceprintService.writeMatches(resp, "stub.face.", img.getBytes(StandardCharsets.UTF_8));
    }
}
