/*
 * Persists two pieces of device-safety state through SharedPrefUtils under the
 * DEVICE_SAFETY_STORAGE name: a flag marking that a SafetyNet attestation was requested, and the
 * JWS string that attestation returned.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;

import com.lanrato.riversdk.common.utils.SharedPrefUtils;

/**
 *  desc:   设备安全性校验（SafetyNet）结果的存储
 */
public class DeviceSafetyDao {

    private static final String DEVICE_SAFETY_STORAGE = "DEVICE_SAFETY_STORAGE";
    private static final String PREF_GET_SAFETYNET_ATTESTATION = "PREF_GET_SAFETYNET_ATTESTATION";
    private static final String PREF_JWS_RESULT = "PREF_JWS_RESULT";

    /**
     * Reads false until setRequestedSafetyNet has run; nothing in this class sets the flag back to
     * false.
     */
    public boolean hasRequestSafetyNet(Context context) {
        return SharedPrefUtils.getBoolean3(context, DEVICE_SAFETY_STORAGE, PREF_GET_SAFETYNET_ATTESTATION, false);
    }

    public void setRequestedSafetyNet(Context context) {
        SharedPrefUtils.putBoolean(context, DEVICE_SAFETY_STORAGE, PREF_GET_SAFETYNET_ATTESTATION, true);
    }

    /**
     * Returns whatever setSafetyNetAttestationResult last stored under PREF_JWS_RESULT.
     */
    public String getSafetyNetAttestationResult(Context context) {
        return SharedPrefUtils.getString2(context, DEVICE_SAFETY_STORAGE, PREF_JWS_RESULT);
    }

    public void setSafetyNetAttestationResult(Context context, String jws) {
        SharedPrefUtils.putString(context, DEVICE_SAFETY_STORAGE, PREF_JWS_RESULT, jws);
    }
}
