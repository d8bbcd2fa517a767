/*
 * Keeps login data in process memory as named groups of string attributes; each group's type key
 * comes from a getType4 helper or a prefix, for example "AILogin_" plus the token. Writers merge
 * into a group, creating it on first use. Readers get single values or a copy of the group, and
 * remove drops a whole group.
 */
package kd.bos.login;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 登录缓存：按类型保存一组属性（内存）。
 */
public class CacheLoginData {

	private static final Map<String, Map<String, String>> CACHE = new ConcurrentHashMap<>();

	public static String getType4AILogin(String token) {
		return "AILogin_" + token;
	}

	public static String getType4AILoginSession(String token) {
		return "AILoginSession_" + token;
	}

	public static String getType4VoiceSayingFlag() {
		return "VoiceSayingFlag";
	}

	public static String getCASCachePreFix() {
		return "CAS_";
	}

	/**
	 * @return 该类型属性的副本，未知类型返回空表
	 */
	public static Map<String, String> getCache(String type) {
		Map<String, String> attributes = CACHE.get(type);
		// The copy keeps a caller's edits out of the cache; an unknown type yields an empty map,
		// never null.
		return attributes == null ? new HashMap<>() : new HashMap<>(attributes);
	}

	public static void setAttributes(String type, Map<String, String> attributes) {
		// putAll merges: keys absent from attributes keep their old values. ConcurrentHashMap
		// rejects null keys or values with NullPointerException.
		CACHE.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).putAll(attributes);
	}

	public static void setAttribute(String type, String key, String value) {
		CACHE.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(key, value);
	}

	public static String getAttribute(String type, String key) {
		Map<String, String> attributes = CACHE.get(type);
		// The key is checked first because ConcurrentHashMap.get(null) throws.
		return attributes == null || key == null ? null : attributes.get(key);
	}

	public static void remove(String type) {
		CACHE.remove(type);
	}
}
