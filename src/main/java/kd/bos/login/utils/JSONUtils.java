/*
 * Turns objects into JSON text for login responses by delegating to SerializationUtils.
 */
package kd.bos.login.utils;

import kd.bos.login.actions.SerializationUtils;

/**
 * 登录模块的 JSON 序列化，交给 SerializationUtils。
 */
public class JSONUtils {

	public static String toString(Object obj) {
		return SerializationUtils.toJsonString(obj);
	}
}
