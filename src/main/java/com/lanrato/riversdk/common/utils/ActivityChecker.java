/*
 * Reads facts about the calling app's own package through PackageManager: version code and name,
 * label, signing-certificate hash and launcher activity. The version, label and key-hash lookups
 * catch failures, log a warning through LogHelper and return "0" or "", so callers get text
 * instead of exceptions; getPackageName and getLauncherActivity do not catch. Activity validity
 * and network type are handed to CommonUtils and NetworkUtils.
 */
package com.lanrato.riversdk.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.security.MessageDigest;

/**
 * Facts about the app package and its activities.
 */
public class ActivityChecker {

    private static final String TAG = "ActivityChecker";

    public static boolean isValidActivity(Activity activity) {
        return CommonUtils.isValidActivity(activity);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        // Always asks about the context's own package; flags select extra data such as signatures.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    /** version code as text, "0" when unknown */
    @SuppressWarnings("deprecation")
    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = getPackageInfo(context, 0);
            // getLongVersionCode was added in API 28 and carries the full 64-bit code; older
            // devices only have the int versionCode.
            return String.valueOf(Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode);
        } catch (Exception e) {
            LogHelper.w(TAG, "getVersionCode failed " + e);
            return "0";
        }
    }

    /** version name, "" when unknown */
    public static String getVersionName(Context context) {
        try {
            String name = getPackageInfo(context, 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            LogHelper.w(TAG, "getVersionName failed " + e);
            return "";
        }
    }

    /** the application label */
    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            LogHelper.w(TAG, "getAppName failed " + e);
            return "";
        }
    }

    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /** Facebook key hash: Base64 of the SHA-1 of the first signing certificate, "" when unsigned */
    @SuppressLint("PackageManagerGetSignatures")
    @SuppressWarnings("deprecation")
    public static String getKeyHash(Activity activity) {
        try {
            PackageInfo info = getPackageInfo(activity, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed, so an app with several signers gets the hash of
            // that one alone.
            Signature signature = info.signatures[0];
            // "SHA" gives SHA-1 in the standard Java providers, a 20-byte digest that NO_WRAP
            // encodes as 28 characters with no trailing newline.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogHelper.w(TAG, "getKeyHash failed " + e);
            return "";
        }
    }

    /** class name of the app's launcher activity, "" when there is none */
    public static String getLauncherActivity(Activity activity) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity; that
        // case and a missing component both give "".
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null || intent.getComponent() == null) {
            return "";
        }
        return intent.getComponent().getClassName();
    }
}
