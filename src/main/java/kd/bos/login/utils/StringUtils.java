/*
 * Provides string checks, conversions and random alphanumeric words for the login module; the
 * string helpers treat null as empty, false or a default value instead of throwing.
 */
package kd.bos.login.utils;

import java.security.SecureRandom;

/**
 * 登录模块的字符串工具。
 */
public class StringUtils {

	private static final String WORD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * One shared SecureRandom draws every character of every word.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isNotBlank(String str) {
		// Whitespace-only input such as "  " counts as blank.
		return str != null && !str.trim().isEmpty();
	}

	/**
	 * "1"、"true"（不分大小写）为 true。
	 */
	public static boolean getBooleanValue(String str) {
		// The input is trimmed first, so " TRUE " gives true, while "yes" or "0" gives false.
		return str != null && ("1".equals(str.trim()) || "true".equalsIgnoreCase(str.trim()));
	}

	public static String getStringValue(Object value) {
		return getStringValue(value, "");
	}

	public static String getStringValue(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * @return 去掉首尾空白的文本，null 时为 ""
	 */
	public static String getTrimedBlank(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * @return 指定长度的随机字母数字串
	 */
	public static String randomWord(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 62 letters and digits. Length 0 gives "",
			// and a negative length throws in the StringBuilder constructor.
			sb.append(WORD_CHARS.charAt(RANDOM.nextInt(WORD_CHARS.length())));
		}
		return sb.toString();
	}
}
