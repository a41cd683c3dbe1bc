/*
 * Runs a Google Play licensing check through a LicenseVerifier and reports the outcome as a
 * "play_licensing" statistics event. One lazily created instance holds the verifier, built with
 * the "GOOGLE_API_KEY" config value, and a result handler. checkAccess posts each check to the
 * main thread. A retryable denial schedules another check after a delay until the retry limit is
 * reached. Allow and other denials track isAllow as "1" or "0", and application errors are only
 * logged.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.gof.LicenseCallback;
import com.lanrato.riversdk.core.gof.LicenseVerifier;
import com.lanrato.riversdk.core.model.SDKInformation;

import java.util.HashMap;
import java.util.Map;

public class PlayLicensingChecker {

    public static final String TAG = "PlayLicensingChecker";

    public static final int RETRY_COUNT = 3;

    public static final long DELAY_TIME = 500L;



    // placeholder: set the app's own licensing salt here
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0
    };

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PlayLicensingChecker instance;

    private LicenseVerifier playLicensingApi;

    private LicenseCallback resultCallback;

    private Handler handler;

    /**
     * Counts retries over the life of the singleton and is never reset, so RETRY_COUNT caps
     * retries across all checks, not per call.
     */
    private int retryIndex;


    private PlayLicensingChecker(Context context) {
        String apiKey = SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");

        this.playLicensingApi = new LicenseVerifier(context, SALT, apiKey);

        this.resultCallback = new LicenseResultHandler();

        handler = new Handler(Looper.getMainLooper());
    }






    /**
     * Only the context from the first call builds the instance; contexts passed later are ignored.
     */
    public static PlayLicensingChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayLicensingChecker.class) {
                if (instance == null) {
                    instance = new PlayLicensingChecker(context);
                }
            }
        }
        return instance;
    }


    public void checkAccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playLicensingApi.checkAccess(resultCallback);
            }
        });


    }




    private class LicenseResultHandler implements LicenseCallback {


        @Override
        public void allow(int responseCode) {
            LogHelper.i(TAG, "the app has pass the google play licensing!");
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("isAllow", "1");
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics",
                    "play_licensing", eventMap);
        }

        @Override
        public void dontAllow(int responseCode) {
            // With RETRY_COUNT 3, the first three 291 responses each raise retryIndex and schedule
            // checkAccess 500 ms later. The fourth finds retryIndex at 3 and stops, so at most
            // four checks run, and no event is tracked for a check that ends this way.
            if (responseCode == 291) { // retryable response
                if (retryIndex >= RETRY_COUNT) {
                    LogHelper.w(TAG, "play licensing retry count reach max limit! check access failed!");
                    return;
                }
                retryIndex++;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.i(TAG, "retry count=" + retryIndex);
                        checkAccess();
                    }
                };
                handler.postDelayed(runnable, DELAY_TIME);
            } else {
                LogHelper.w(TAG, "the app don't pass the google play licensing!");
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("isAllow", "0");
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics",
                        "play_licensing", eventMap);
            }
        }


        @Override
        public void applicationError(int responseCode) {
            // No event is tracked for an application error.
            LogHelper.w(TAG, "play licensing occured error! errorCode=" + responseCode);
        }

    }

}
