package kd.bos.login.utils;

public class URLUtils {

	/**
	 * 去掉跳转地址中的控制字符（如 CR、LF）和 &lt; &gt; " ' `，使其不能改写响应头或跳出 URL。
	 */
	public static String securityFilterRedirectUrl(String url) {
		if (url == null) {
			return null;
		}
		return url.replaceAll("[\\x00-\\x1f\\x7f<>\"'`]", "");
	}
}
