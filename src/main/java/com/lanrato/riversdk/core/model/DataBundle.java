package com.lanrato.riversdk.core.model;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * A Bundle read with lenient typed getters: values from meta-data or intent extras may be numbers or
 * booleans where text is asked for. A missing text value reads as "".
 */
public class DataBundle {

    private final Bundle bundle = new Bundle();

    public synchronized void putBundle(Bundle data) {
        if (data != null) {
            bundle.putAll(data);
        }
    }

    public synchronized void putStringData(String key, String value) {
        bundle.putString(key, value);
    }

    public synchronized String getStringData(String key) {
        Object value = bundle.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public synchronized boolean getBoolData(String key, boolean defaultValue) {
        Object value = bundle.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    @SuppressWarnings("deprecation")
    public synchronized Parcelable getParcelableData(String key) {
        return bundle.getParcelable(key);
    }

    public synchronized int size() {
        return bundle.size();
    }

    @Override
    public synchronized String toString() {
        return bundle.toString();
    }
}
