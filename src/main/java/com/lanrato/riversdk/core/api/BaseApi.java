/*
 * Sets up debugging for a subclass: the debug flag is read from preferences, applied to the debug
 * tip switch, and the log tag is stored. Logging is then initialised; on API 19+ with an external
 * cache dir, it is also enabled when a log.txt marker file exists there.
 */
package com.lanrato.riversdk.core.api;

import android.content.Context;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.debug.DebugTipSwitch;

import java.io.File;

public class BaseApi {

    protected void initDebug(Context context, String tag) {
        // 显示debug tip
        boolean isEnableDebug = PreferenceUtils.getBoolean(context, "RiverSDK.DebugMode", false);
        DebugTipSwitch.setEnabled(isEnableDebug);
        LogHelper.LOG_TAG = tag;
        File externalFilesDir = context.getExternalCacheDir();
        if (Build.VERSION.SDK_INT >= 19 && externalFilesDir != null) {
            // 4.4及以上，判断是否有可以输出文件log的文件标志，有的话就开启log输出到文件
            String filePathName = externalFilesDir.getAbsolutePath() + File.separator + "log.txt";
            File file = new File(filePathName);
            boolean pathExist = file.exists();
            // e.g. debug off but log.txt present gives false || true = true, so logging is still
            // enabled.
            LogHelper.init(context, tag, isEnableDebug || pathExist);
        } else {
            // 4.4级以下或者没有获取到外部存储路径，按照默认规则控制
            LogHelper.init(context, tag, isEnableDebug);
        }
    }

    public void onCreate(Context context) {
    }
}
