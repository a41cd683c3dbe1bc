package hook.runtime.reflect.lookup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflective lookups by class name; null when the class or member can't be used (callers then fall back).
 */
public class ReflectiveLookup {

    /**
     * The live instance of a singleton class: what its static no-arg getInstance() returns.
     */
    public static Object resolveLiveObject(String className) {
        // Any failure, from a missing class to a getInstance that throws, ends in null.
        try {
            Method method = Class.forName(className).getMethod("getInstance");
            // A non-static getInstance cannot be called without an object, so it is skipped and
            // null is returned.
            if (Modifier.isStatic(method.getModifiers())) {
                return method.invoke(null);
            }
        } catch (Exception e) {
            // no such singleton
        }
        return null;
    }

    /**
     * Builds an instance of the class with the constructor of the given parameter types.
     */
    public static Object newInstance(String className, Class<?>[] paramTypes, Object[] args) {
        try {
            // getConstructor finds public constructors only, so a non-public one gives null here.
            Constructor<?> constructor = Class.forName(className).getConstructor(paramTypes);
            return constructor.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
