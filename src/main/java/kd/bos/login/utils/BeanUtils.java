/*
 * Creates each named class once through its no-argument constructor and caches the instance by
 * trimmed name. A failed creation is logged, returns null and is not cached, so later calls try
 * again.
 */
package kd.bos.login.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 按类名取得插件实例（每个类一个实例）。
 */
public class BeanUtils {

	private static final Log logger = LogFactory.getLog(BeanUtils.class);

	private static final Map<String, Object> BEANS = new ConcurrentHashMap<>();

	/**
	 * @return 该类名的实例；名称为空或类不可用时为 null
	 */
	public static Object getBean(String beanName) {
		if (beanName == null || beanName.trim().isEmpty()) {
			return null;
		}
		String name = beanName.trim();
		Object bean = BEANS.get(name);
		if (bean == null) {
			try {
				bean = Class.forName(name).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | LinkageError e) {
				logger.error("bean not found: " + name, e);
				return null;
			}
			// putIfAbsent makes threads that race on first use all return the same instance.
			Object old = BEANS.putIfAbsent(name, bean);
			if (old != null) {
				bean = old;
			}
		}
		return bean;
	}
}
