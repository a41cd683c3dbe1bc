/*
 * Sends debug messages to Log.i under one fixed tag, and only while the public DEBUG switch is
 * true.
 */
package com.jalderio.mgame.util;

import android.util.Log;

public class Logger {
    public static boolean DEBUG = true;
    private static final String TAG ="fatlin";

    public static void d(String str) {
        if (DEBUG) {
            Log.i(TAG, str);
        }
    }
}
