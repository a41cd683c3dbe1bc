package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Local store of the last error report (login or purchase failure JSON) per action.
 */
public class LogDao {

    private static final String TAG = "LogDao";
    private static final String FILE_NAME = "RIVERSDK_ERROR_LOG";

    public static void saveLog(Context context, String action, String json) {
        LogHelper.d(TAG, "saveLog action=" + action + " data=" + json);
        if (context == null || action == null) {
            return;
        }
        context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(action, json).apply();
    }
}
