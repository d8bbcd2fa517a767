/*
 * Holds values in one map shared by all threads of this JVM. Storing null removes the key, since
 * ConcurrentHashMap rejects null values.
 */
package kd.bos.login.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本节点内存缓存。
 */
public class LocalCacheUtils {

	private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

	public static Object get(String key) {
		return CACHE.get(key);
	}

	public static void put(String key, Object value) {
		if (value == null) {
			CACHE.remove(key);
		} else {
			CACHE.put(key, value);
		}
	}
}
