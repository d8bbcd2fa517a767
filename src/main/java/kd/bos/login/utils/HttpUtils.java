/*
 * Sends the client a redirect to the given URL through the servlet response.
 */
package kd.bos.login.utils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpUtils {

	public static void sendRedirect(HttpServletRequest request, HttpServletResponse response, String url)
			throws IOException {
		response.sendRedirect(url);
	}
}
