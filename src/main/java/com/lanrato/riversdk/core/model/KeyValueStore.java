/*
 * Typed get and set contract where every call takes a Context, so an implementation need not hold
 * one; each getter is also handed a fallback value.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

/**
 * Typed key/value storage (the SDK's preference-backed DAOs).
 */
public interface KeyValueStore {

    String getString(Context context, String key, String defaultValue);

    boolean getBool(Context context, String key, boolean defaultValue);

    int getInt(Context context, String key, int defaultValue);

    long getLong(Context context, String key, long defaultValue);

    void setString(Context context, String key, String value);

    void setBool(Context context, String key, boolean value);

    void setInt(Context context, String key, int value);

    void setLong(Context context, String key, long value);

    /**
     * The only bulk write here: a whole Bundle in one call, with no matching bulk read.
     */
    void setBundle(Context context, Bundle bundle);
}
