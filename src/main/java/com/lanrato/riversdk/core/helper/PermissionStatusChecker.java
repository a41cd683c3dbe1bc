/*
 * Reports whether the app may post notifications, asking NotificationManager on API 24 and above.
 */
package com.lanrato.riversdk.core.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 通知权限状态检查
 */
public class PermissionStatusChecker {

    /**
     * @return true 表示应用的通知已开启
     */
    public static boolean isPermissionEnabled(Context context) {
        // Before API 24 there is no areNotificationsEnabled, so notifications count as on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing service also reads as enabled.
        return manager == null || manager.areNotificationsEnabled();
    }
}
