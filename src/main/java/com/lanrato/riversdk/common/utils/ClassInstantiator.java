package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates objects and reads constants of classes known only by name. Failures give null.
 */
public class ClassInstantiator {

    private static final String TAG = "ClassInstantiator";

    /** new instance through the no-argument constructor */
    public static Object newInstance(String className) {
        return newInstance(className, new Class<?>[0], new Object[0]);
    }

    /** the object for a class name: a new instance through the no-argument constructor */
    public static Object lookupInstance(String className) {
        return newInstance(className);
    }

    /** new instance through the constructor with those parameter types */
    public static Object newInstance(String className, Class<?>[] paramTypes, Object[] args) {
        if (StringUtils.isEmpty(className)) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> ctor = clazz.getDeclaredConstructor(paramTypes == null ? new Class<?>[0] : paramTypes);
            ctor.setAccessible(true);
            return ctor.newInstance(args == null ? new Object[0] : args);
        } catch (Throwable t) {
            LogHelper.e(TAG, "create " + className + " failed: " + t);
            return null;
        }
    }

    /** value of a static field as text, null when absent */
    public static String getStaticField(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(null);
            return value == null ? null : String.valueOf(value);
        } catch (Throwable t) {
            LogHelper.e(TAG, "read " + className + "." + fieldName + " failed: " + t);
            return null;
        }
    }

    /** name -> value of the class's static final String constants (empty when the class is absent) */
    public static Map<String, String> getFieldConstants(String className) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        try {
            for (Field field : Class.forName(className).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && Modifier.isFinal(mod) && field.getType() == String.class) {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value != null) {
                        map.put(field.getName(), (String) value);
                    }
                }
            }
        } catch (Throwable t) {
            LogHelper.e(TAG, "read constants of " + className + " failed: " + t);
        }
        return map;
    }

    public static void setAccessible(Method method) {
        if (method != null) {
            method.setAccessible(true);
        }
    }
}
