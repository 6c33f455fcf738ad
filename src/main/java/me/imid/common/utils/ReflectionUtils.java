package me.imid.common.utils;

import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * Calls the method of clazz with this name and number of arguments on target, private or not.
     * Returns its result, or null when there is no such method or it fails.
     */
    public static Object callPrivateMethod(Class<?> clazz, Object target, String name, Object... args) {
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (Exception e) {
                    DebugLog.e("callPrivateMethod %s: %s", name, e);
                    return null;
                }
            }
        }
        DebugLog.e("callPrivateMethod: no method %s in %s", name, clazz.getName());
        return null;
    }
}
