/*
 * Finds a live object or builds a new instance for a class name. It tries ReflectiveLookup first
 * and uses ClassInstantiator only when that returns null.
 */
package com.lanrato.riversdk.core.helper;

import com.lanrato.riversdk.common.utils.ClassInstantiator;
import hook.runtime.reflect.lookup.ReflectiveLookup;

public class ReflectionBridge {
    // falls back to ClassInstantiator when the lookup returns null
    public static Object resolveObject(String name) {
        Object obj = ReflectiveLookup.resolveLiveObject(name);
        return obj != null ? obj : ClassInstantiator.lookupInstance(name);
    }

    /**
     * Constructs through ReflectiveLookup.newInstance with the given parameter types and
     * arguments. A null result is retried with ClassInstantiator.newInstance, and a second null is
     * returned as is.
     */
    public static Object invokeMethod(String name, Class<?>[] paramTypes, Object[] args) {
        Object result = ReflectiveLookup.newInstance(name, paramTypes, args);
        return result != null ? result : ClassInstantiator.newInstance(name, paramTypes, args);
    }
}
