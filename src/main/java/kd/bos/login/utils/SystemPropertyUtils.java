/*
 * Looks up a system property with a per-tenant override: key a with tenant t1 checks tenant.t1.a
 * first, then a.
 */
package kd.bos.login.utils;

/**
 * 租户级参数：先取 tenant.&lt;tenantId&gt;.&lt;key&gt;，再取系统属性 &lt;key&gt;。
 */
public class SystemPropertyUtils {

	public static String getProptyByTenant(String key, String tenantId) {
		if (tenantId != null && !tenantId.isEmpty()) {
			String value = System.getProperty("tenant." + tenantId + "." + key);
			if (value != null) {
				return value;
			}
		}
		return System.getProperty(key);
	}
}
