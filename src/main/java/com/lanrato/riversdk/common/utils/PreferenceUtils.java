/*
 * Reads values from the application's manifest meta-data Bundle, fetched from PackageManager again
 * on each call. getMetaData gives null for a null context, a failed lookup or no meta-data, and
 * every public method turns that into a default: an empty Bundle, null or the caller's default.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Reads the &lt;application&gt; meta-data of the manifest (RiverSDK.DebugMode, RiverSDK.Pid, ...).
 */
public class PreferenceUtils {

    private static final String TAG = "PreferenceUtils";

    private static Bundle getMetaData(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            LogHelper.w(TAG, "read meta-data failed " + e);
            return null;
        }
    }

    /** a copy of all meta-data (empty when there is none) */
    public static Bundle getPreferenceBundle(Context context) {
        Bundle meta = getMetaData(context);
        // The copy keeps callers' changes out of the Bundle that PackageManager returned.
        return meta == null ? new Bundle() : new Bundle(meta);
    }

    public static Object getValue(Context context, String key) {
        Bundle meta = getMetaData(context);
        return meta == null ? null : meta.get(key);
    }

    /** a boolean meta-data value; "true"/"false" text is taken too */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        Object value = getValue(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // parseBoolean ignores case and is false for anything but "true", so a text value of
            // "yes" gives false, not defaultValue.
            return Boolean.parseBoolean(((String) value).trim());
        }
        return defaultValue;
    }
}
