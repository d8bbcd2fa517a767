/*
 * Escapes text for HTML by replacing ampersand, angle brackets and the single quote with entities,
 * one character at a time; null input returns null.
 */
package kd.bos.login.utils;

public class SecurityUtils {

	/**
	 * 转义 &amp; &lt; &gt; 和单引号；双引号不转义，JSON 文本仍可按 JSON 读取。
	 */
	public static String htmlEncode(String text) {
		if (text == null) {
			return null;
		}
		// The capacity is only a starting size, and each escaped character grows the output past
		// it.
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '\'':
					sb.append("&#39;");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
