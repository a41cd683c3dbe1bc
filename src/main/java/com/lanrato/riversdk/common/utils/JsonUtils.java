package com.lanrato.riversdk.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON helpers for logs and callbacks.
 */
public class JsonUtils {

    private static final int INDENT = 4;

    /** indented JSON text; the text as it is when it is not JSON */
    public static String formatJson(String json) {
        if (json == null) {
            return "null";
        }
        try {
            String s = json.trim();
            if (s.startsWith("{")) {
                return new JSONObject(s).toString(INDENT);
            } else if (s.startsWith("[")) {
                return new JSONArray(s).toString(INDENT);
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    /** the top-level fields as strings */
    public static Map<String, String> jsonToMap(JSONObject json) {
        if (json == null) {
            return new HashMap<String, String>();
        }
        return CommonUtils.jsonToMap(json.toString());
    }
}
