/*
 * Requests a SafetyNet attestation once and reports two flags from its result as a statistics
 * event. requestSafetyNetAttestationResult stops early when Google Play services are missing or
 * when DeviceSafetyDao says a request was already made; otherwise it sends the request with the
 * caller's nonce. On success, report decodes the JWS payload and tracks ctsProfileMatch and
 * basicIntegrity as "1" or "0". On success and on failure alike, the DAO is told the request was
 * made.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.encrypt.Base64Utils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.grn.SafetyNetClient;
import com.lanrato.riversdk.core.monitor.dao.DeviceSafetyDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceEnviromentDetector {

    public static final String TAG = "DeviceEnviromentDetector";

    public static final String CTS_PROFILE_MATCH = "ctsProfileMatch";
    public static final String BASIC_INTEGRITY = "basicIntegrity";
    public static final String APK_CERTIFICATE_DIGEST_SHA256 = "apkCertificateDigestSha256";


    /**
     * For a token "aaa.bbb.ccc", startIndex is 4 and endIndex is 7, giving "bbb" to decode. A
     * token without a second dot makes substring throw. That error, like a decode or JSON error,
     * is caught here, so no event is tracked.
     */
    private static void report(String result) {
        try {
            // the payload is the middle part of the JWS token
            int startIndex = result.indexOf('.') + 1;
            int endIndex = result.indexOf('.', startIndex);
            byte[] tokenDecodedData = Base64Utils.decode(result.substring(startIndex, endIndex));

            String jsonStr = new String(tokenDecodedData);
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optBoolean yields false when the key is absent, so a payload missing either field is
            // reported as "0".
            boolean ctsProfileMatch = jsonObject.optBoolean(CTS_PROFILE_MATCH);
            boolean basicIntegrity = jsonObject.optBoolean(BASIC_INTEGRITY);
            LogHelper.e(TAG, "ctsProfileMatch=" + ctsProfileMatch + ",basicIntegrity=" + basicIntegrity);

            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put(CTS_PROFILE_MATCH, ctsProfileMatch ? "1" : "0");
            eventMap.put(BASIC_INTEGRITY, basicIntegrity ? "1" : "0");
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics",
                    "safetynet_attestation", eventMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void requestSafetyNetAttestationResult(final Activity activity, final String nonce) {
        boolean isGooglePlayServicesAvailable = SafetyNetClient.isAvailable(activity);
        if (!isGooglePlayServicesAvailable) {
            return;
        }

        // The application context, not the activity, is what the asynchronous callbacks hand to
        // the DAO.
        final Context context = activity.getApplicationContext();
        final DeviceSafetyDao safetyDao = new DeviceSafetyDao();
        boolean hasRequested = safetyDao.hasRequestSafetyNet(context);
        if (hasRequested) {
            return;
        }

        SafetyNetClient.sendSafetyNetRequest(activity, nonce, new SafetyNetClient.SafetyNetCallback() {
            @Override
            public void onSuccess(String jwsResult) {
                LogHelper.w(TAG, "sendSafetyNetRequest onSuccess result=" + jwsResult);
                DeviceEnviromentDetector.report(jwsResult);
                safetyDao.setRequestedSafetyNet(context);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogHelper.w(TAG, "sendSafetyNetRequest onFailure code=" + errorCode + ", msg=" + errorMsg);
                // The request is marked as made even on failure, so later calls that read that
                // mark do not send another one.
                safetyDao.setRequestedSafetyNet(context);
            }


        });
    }

}
