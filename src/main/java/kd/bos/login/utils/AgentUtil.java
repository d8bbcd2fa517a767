package kd.bos.login.utils;

import javax.servlet.http.HttpServletRequest;

public class AgentUtil {

	/**
	 * @return User-Agent 含 Mobile、Android 或 iPhone 时为 true
	 */
	public static boolean isMobile(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		return agent != null && (agent.contains("Mobile") || agent.contains("Android") || agent.contains("iPhone"));
	}
}
