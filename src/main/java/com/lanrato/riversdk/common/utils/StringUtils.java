package com.lanrato.riversdk.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * String checks and the null-safe object-to-string forms used in logs.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /** true when the text holds at least one non-blank character */
    public static boolean hasText(CharSequence str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqual(String a, String b) {
        return equals(a, b);
    }

    public static String valueOf(Object obj) {
        return String.valueOf(obj);
    }

    public static String toStringSafe(Object obj) {
        return String.valueOf(obj);
    }

    public static String toDisplayString(Object obj) {
        return String.valueOf(obj);
    }

    public static String toDebugString(Object obj) {
        return String.valueOf(obj);
    }

    public static String toLogString(Object obj) {
        return String.valueOf(obj);
    }

    public static String objToString(Object obj) {
        return String.valueOf(obj);
    }

    public static String objectToString(Object obj) {
        return String.valueOf(obj);
    }

    public static String stringify(Object obj) {
        return String.valueOf(obj);
    }

    public static String mapToString(Map<?, ?> map) {
        return String.valueOf(map);
    }

    public static String jsonToString(JSONObject json) {
        return String.valueOf(json);
    }

    /** JSON text of the object (Gson); org.json values as they are; toString() when Gson cannot serialize it */
    public static String toJson(Object obj) {
        if (obj == null || obj instanceof CharSequence || obj instanceof JSONObject || obj instanceof JSONArray) {
            return String.valueOf(obj);
        }
        try {
            return GsonUtils.getGson().toJson(obj);
        } catch (Throwable t) {
            return String.valueOf(obj);
        }
    }

    public static String toJsonString(Object obj) {
        return toJson(obj);
    }
}
