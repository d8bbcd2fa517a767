// Stand-in for the voiceprint recognition service (identifyFile) that voice login calls.
package kd.bos.server.services;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * POST .../identifyFile (multipart: file, groupId, realtime): finds the users of the group whose enrolled sample
 * (stub.voiceprint.<groupId>.<userId>=<sample text>) has the same bytes as the uploaded file and answers
 * {"resultList":[{"userId":..,"score":1.0}]}, an empty list when none matches.
 */
public class VoiceprintService extends HttpServlet {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (!String.valueOf(req.getPathInfo()).endsWith("/identifyFile")) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        enableMultipart(req);
        byte[] sample;
        try (InputStream in = req.getPart("file").getInputStream()) {
            sample = in.readAllBytes();
        } catch (Exception e) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "file is missing");
            return;
        }
        String prefix = "stub.voiceprint." + req.getParameter("groupId") + ".";
        writeMatches(resp, prefix, sample);
    }

    /** Lets Jetty parse a multipart body for a servlet registered without a multipart config. */
    static void enableMultipart(HttpServletRequest req) {
        if (req.getAttribute("org.eclipse.jetty.multipartConfig") == null) {
            req.setAttribute("org.eclipse.jetty.multipartConfig",
                    new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        }
    }

    /** Answers every user enrolled under the prefix whose sample equals the given bytes. */
    static void writeMatches(HttpServletResponse resp, String prefix, byte[] sample) throws IOException {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(prefix) && key.length() > prefix.length()
                    && Arrays.equals(sample, System.getProperty(key).getBytes(StandardCharsets.UTF_8))) {
                found.add(Map.of("userId", key.substring(prefix.length()), "score", 1.0));
            }
        }
        resp.setContentType("application/json;charset=utf-8");
        resp.getWriter().write(MAPPER.writeValueAsString(Map.of("resultList", found)));
    }
}
