/*
 * Looks up resource ids in the app's own package by name and type, so code can reach layouts and
 * views without generated R constants.
 */
package com.jalderio.mgame.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app package (0 when there is none).
 */
public class Util {

    public static int GetLayoutIdByName(String name, Context context) {
        return getId(name, "layout", context);
    }

    public static int GetIdByName(String name, Context context) {
        return getId(name, "id", context);
    }

    public static int GetStringByName(String name, Context context) {
        return getId(name, "string", context);
    }

    public static int GetdrawableByName(String name, Context context) {
        return getId(name, "drawable", context);
    }

    private static int getId(String name, String type, Context context) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
