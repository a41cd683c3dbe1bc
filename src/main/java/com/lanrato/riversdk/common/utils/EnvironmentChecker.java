/*
 * Reports the device as rooted when the build tags contain test-keys or any path in a fixed list
 * of su binaries and Superuser.apk exists.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Build;

import java.io.File;

/**
 * Rooted-device check (its caller reports it as the "root" flag).
 */
public class EnvironmentChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/system/app/Superuser.apk"};

    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        // The first existing path ends the search; File.exists also returns false for a path the
        // app cannot access.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
