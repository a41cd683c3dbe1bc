package com.lanrato.riversdk.core.gof;

/**
 * Google Play 授权校验结果（responseCode: LICENSED 256, NOT_LICENSED 561, RETRY 291）
 */
public interface LicenseCallback {
    void allow(int responseCode);

    void dontAllow(int responseCode);

    /**
     * errorCode reports an app-side problem, not a licence decision.
     */
    void applicationError(int errorCode);
}
