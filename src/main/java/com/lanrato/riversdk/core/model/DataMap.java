/*
 * String-to-string map behind a lock whose reads fall back to a default, so the one-argument
 * getStringData never returns null.
 */
package com.lanrato.riversdk.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Text key/value table (the SDK config). A missing value reads as "".
 */
public class DataMap {

    private final Map<String, String> data;

    public DataMap() {
        this(16);
    }

    public DataMap(int capacity) {
        data = new HashMap<>(capacity);
    }

    public synchronized void putData(String key, String value) {
        data.put(key, value);
    }

    public String getStringData(String key) {
        return getStringData(key, "");
    }

    public synchronized String getStringData(String key, String defaultValue) {
        String value = data.get(key);
        // Empty and absent values are treated the same: with {A=""}, both getStringData("A", "x")
        // and getStringData("B", "x") return "x".
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public synchronized int size() {
        return data.size();
    }

    @Override
    public synchronized String toString() {
        return data.toString();
    }
}
