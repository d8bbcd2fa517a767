// Stand-in for the platform's service registry: the stand-in services by interface simple name.
package kd.bos.service;

import java.util.Map;

import kd.bos.log.api.MemoryLogService;

public class ServiceFactory {
    private static final Map<String, Object> SERVICES = Map.of("ILogService", new MemoryLogService());

    public static <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(getService(serviceClass.getSimpleName()));
    }

    /** The service registered under the simple name, e.g. "ILogService". */
    public static Object getService(String simpleName) {
        Object service = SERVICES.get(simpleName);
        if (service == null) {
            throw new IllegalArgumentException("no service named " + simpleName);
        }
        return service;
    }
}
