// Stand-in for the host platform's remote service call: calls a method of the object registered for an app and service.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.common.base.Throwables;
import com.google.common.primitives.Primitives;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    /** Registers (or replaces) the object that serves the service of the app. */
    public static void register(String appId, String serviceName, Object service) {
        SERVICES.put(appId + "/" + serviceName, service);
    }

    /**
     * Calls the public method of that name, on the object registered for the app and service, whose
     * parameters accept the arguments. The cloud id is not part of the lookup.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            throw new IllegalStateException("no service registered for app " + appId + ", service " + serviceName);
        }
        Method method = find(service.getClass(), methodName, params);
        try {
            return method.invoke(service, params);
        } catch (InvocationTargetException e) {
            Throwables.throwIfUnchecked(e.getCause());
            throw new IllegalStateException(appId + "/" + serviceName + "." + methodName + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method find(Class<?> type, String methodName, Object[] args) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                return method;
            }
        }
        throw new IllegalStateException("service " + type.getName() + " has no public method " + methodName
                + " taking " + args.length + " such argument(s)");
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive() : !Primitives.wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
