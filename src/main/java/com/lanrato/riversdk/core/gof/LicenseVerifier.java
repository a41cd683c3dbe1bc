/*
 * Turns one licensing query into exactly one call on the LicenseCallback. checkAccess first
 * requires a non-empty public key, then reads the app's version code and queries LicensingServer
 * once with a random nonce. It then maps the answer to allow, dontAllow or applicationError.
 */
package com.lanrato.riversdk.core.gof;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.android.vending.licensing.LicensingServer;
import com.lanrato.riversdk.common.log.LogHelper;

import java.security.SecureRandom;

/**
 * Google Play 授权校验：向 Play 授权服务查询本应用，按应答回调 allow / dontAllow / applicationError
 */
public class LicenseVerifier {
    private static final String TAG = "LicenseVerifier";
    public static final int LICENSED = 256;
    public static final int NOT_LICENSED = 561;
    public static final int RETRY = 291;
    public static final int ERROR_NOT_MARKET_MANAGED = 3;
    public static final int ERROR_INVALID_PUBLIC_KEY = 5;

    private final Context mContext;
    private final byte[] mSalt;
    private final String mPublicKey;
    /**
     * Supplies a new random value for each check, used as the nonce of the request.
     */
    private final SecureRandom mRandom = new SecureRandom();

    public LicenseVerifier(Context context, byte[] salt, String publicKey) {
        // Keeps the application context, so a long-lived verifier does not hold an Activity.
        mContext = context.getApplicationContext();
        mSalt = salt;
        mPublicKey = publicKey;
    }

    public void checkAccess(LicenseCallback callback) {
        // A null or empty key fails at once with applicationError, before any query is made.
        if (TextUtils.isEmpty(mPublicKey)) {
            callback.applicationError(ERROR_INVALID_PUBLIC_KEY);
            return;
        }
        // Stays 0 when the package info cannot be read; the query is still made.
        int versionCode = 0;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            LogHelper.w(TAG, "no package info: " + e);
        }
        int response = LicensingServer.checkLicense(mRandom.nextLong(), mContext.getPackageName(), versionCode);
        LogHelper.i(TAG, "licensing response=" + response);
        // Both licensed answers, including the old-key one, map to allow. Not licensed maps to
        // dontAllow, and not market managed maps to applicationError.
        switch (response) {
            case LicensingServer.LICENSED:
            case LicensingServer.LICENSED_OLD_KEY:
                callback.allow(LICENSED);
                break;
            case LicensingServer.NOT_LICENSED:
                callback.dontAllow(NOT_LICENSED);
                break;
            case LicensingServer.ERROR_NOT_MARKET_MANAGED:
                callback.applicationError(ERROR_NOT_MARKET_MANAGED);
                break;
            // Any other answer is reported as dontAllow with RETRY, not as an application error.
            default:
                callback.dontAllow(RETRY);
                break;
        }
    }
}
