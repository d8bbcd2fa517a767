// Stand-in for the platform's action response helper.
package kd.bos.actiondispatcher;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class ActionUtil {

    public static void writeResponseJson(HttpServletResponse response, String json) throws IOException {
        write(response, "application/json;charset=utf-8", json);
    }

    public static void writeResponseResult(HttpServletResponse response, String result) throws IOException {
        write(response, "text/plain;charset=utf-8", result);
    }

    private static void write(HttpServletResponse response, String contentType, String text) throws IOException {
        response.setContentType(contentType);
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(text == null ? "" : text);
        response.getWriter().flush();
    }
}
