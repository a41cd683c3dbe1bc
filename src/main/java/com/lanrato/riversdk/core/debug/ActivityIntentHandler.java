/*
 * Reads a debug switch from the launching intent and applies it to both the debug tip switch and
 * logging.
 */
package com.lanrato.riversdk.core.debug;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 处理启动 Activity 的 intent 中的调试开关：extra "RiverSDK.DebugMode"（boolean）打开/关闭调试提示与日志
 * 例：adb shell am start -n <包名>/<Activity> --ez RiverSDK.DebugMode true
 */
public class ActivityIntentHandler {
    public static final String TAG = "ActivityIntentHandler";
    public static final String EXTRA_DEBUG_MODE = "RiverSDK.DebugMode";

    public static void handleIntent(Activity activity, Intent intent) {
        // Without the extra nothing changes, so a normal launch keeps whatever debug state was set
        // earlier.
        if (activity == null || intent == null || !intent.hasExtra(EXTRA_DEBUG_MODE)) {
            return;
        }
        boolean debug = intent.getBooleanExtra(EXTRA_DEBUG_MODE, false);
        // This line is logged before logging is re-initialised, so it still follows the previous
        // log settings.
        LogHelper.i(TAG, "handleIntent debug mode = " + debug);
        DebugTipSwitch.setEnabled(debug);
        // Re-initialised with the application context, so the logger keeps no Activity.
        LogHelper.init(activity.getApplicationContext(), LogHelper.LOG_TAG, debug);
    }
}
