/*
 * Opens the system app-details screen for any package name; a failure such as no activity handling
 * the intent is logged, not thrown.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Opens system screens for other apps.
 */
public class AppUtils {

    /** the system "App info" screen of the package */
    public static void openAppSettings(Context context, String packageName) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null));
            // NEW_TASK lets a context that is not an activity, such as the application, start the
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.w("AppUtils", "openAppSettings failed " + e);
        }
    }
}
