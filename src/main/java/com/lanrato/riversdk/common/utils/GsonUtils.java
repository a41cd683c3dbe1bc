/*
 * Lazily builds one Gson shared by all callers, with double-checked locking on the volatile field
 * so that concurrent first calls create only one instance.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * Shared Gson instance.
 */
public class GsonUtils {

    private static volatile Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonUtils.class) {
                if (gson == null) {
                    gson = new Gson();
                }
            }
        }
        return gson;
    }
}
