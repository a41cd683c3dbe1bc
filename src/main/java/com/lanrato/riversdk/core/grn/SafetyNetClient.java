/*
 * Checks whether the package com.google.android.gms is installed, and offers an attestation
 * request that, as shown, reports failure at once. sendSafetyNetRequest fails the same way
 * whatever isAvailable returns.
 */
package com.lanrato.riversdk.core.grn;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * SafetyNet 设备认证：需要 Google Play 服务
 */
public class SafetyNetClient {
    public static final int API_NOT_AVAILABLE = 17;

    public interface SafetyNetCallback {
        void onSuccess(String jwsResult);

        void onFailure(int errorCode, String errorMsg);
    }

    public static boolean isAvailable(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The callback runs synchronously on the calling thread before this method returns, and
     * onSuccess is never called.
     */
    public static void sendSafetyNetRequest(Activity activity, String nonce, SafetyNetCallback callback) {
        // 本构建未接入 SafetyNet 认证服务
        callback.onFailure(API_NOT_AVAILABLE, "SafetyNet attestation API not available");
    }
}
