/*
 * Calls a platform service method by name at run time. invokeBOSService fetches the service
 * object, runs the first public method whose name matches and whose parameters accept the
 * arguments, and rethrows the callee's own exception.
 */
package kd.bos.login.service;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.service.ServiceFactory;

/**
 * 按服务名调用平台服务
 */
public class DispatchServiceHelper {

    /**
     * Finds the platform service by its name and calls the public method of that name whose
     * parameters take the given arguments.
     */
    public static Object invokeBOSService(String serviceName, String methodName, Object... args) throws Exception {
        Object service = ServiceFactory.getService(serviceName);
        // getMethods includes inherited public methods in no fixed order, so if two overloads both
        // accept the arguments, which one runs is not fixed.
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                method.trySetAccessible();
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    // Unwrapping lets callers catch the service's own exception, such as
                    // IllegalArgumentException; an Error cause stays wrapped in
                    // InvocationTargetException.
                    throw cause instanceof Exception ? (Exception) cause : e;
                }
            }
        }
        // Also reached when the name exists but no overload takes this argument count or these
        // types.
        throw new NoSuchMethodException(serviceName + "." + methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        // A varargs method is matched only when its array is passed as one argument.
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null fits any non-primitive parameter. A primitive parameter is compared through
            // its wrapper: int with Integer 5 gives Integer.class, so it matches, but Long 5 does
            // not, since there is no widening.
            if (args[i] == null ? types[i].isPrimitive() : !MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
