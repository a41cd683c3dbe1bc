/*
 * Static helper that sends WebView debug messages to LogHelper at debug level under a fixed tag. A
 * process-wide flag can be set through setDebugEnabled.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * WebView 调试日志工具类
 */

public class DebugLogger {

    private static final String TAG = "d";
    private static boolean debugEnabled = false;

    public DebugLogger() {
    }

    public static void setDebugEnabled(boolean flag) {
        if (flag) {
            debugEnabled = true;
        } else {
            debugEnabled = false;
        }

    }

    public static void logDebug(String message) {
        LogHelper.d(TAG, message);
    }
}
