/*
 * Fetches the Firebase Analytics app instance id and reports it once to the server as a custom
 * tracked event, retrying on a timer. report starts reportWithRetry with a runnable that calls
 * reportWithRetry again with itself. Each attempt asks Firebase for the id and posts a 10-second
 * timeout on a dedicated HandlerThread; that timeout increments retryCount and starts the next
 * attempt. All state is static and shared by every caller: the reported flag, the retry counter,
 * and the thread, handler and pending timeout, which a successful track tears down.
 */
package com.lanrato.riversdk.core.firebase;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.RiverSingleAnalytics;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class AppInstanceIdHelper {

    public static final String TAG = "AppInstanceIdHelper";
    public static final String CUSTOM_FIREBASE_EVENT = "custom_firebase";
    public static final String INSTANCE_ID_KEY = "instance_id";

    public static final int MAX_RETRY_COUNT = 3;

    /**
     * Volatile so that isReported reads the latest value without locking, while writes go through
     * the synchronized setReported.
     */
    private static volatile boolean reported = false;
    private static final int REPORT_TIMEOUT_MS = 10000;

    private static HandlerThread reportThread;
    private static Handler reportHandler;
    private static Runnable timeoutRunnable;

    //instanceId是否已上报成功
    public static boolean isReported() {
        return reported;
    }

    /**
     * Counts elapsed timeouts: attempts run while it is 0, 1 and 2, so at most three fetches are
     * made before reportWithRetry stops.
     */
    public static volatile int retryCount = 0;

    //上报instanceId到服务端
    private static void reportInstanceId(Context context, String instanceId) {

        if (context == null) {
            return;
        }
        Map<String, Object> params = TrackEventUtil.getSuitableMap();
        params.put(INSTANCE_ID_KEY, instanceId);

        RiverSingleAnalytics.trackEvent(AnalyticsProvider.APPSFLYER, CUSTOM_FIREBASE_EVENT, params, 1,
                new AnalyticsListener() {
                    @Override
                    public void onEventTrackSuccess(Map<String, String> extras) {
                        LogHelper.i("---onTrackingRequestSuccess:" + instanceId);
                        setReported(true);
                        if (reportThread != null) {
                            //非主线程,直接退出
                            if (reportThread.quit()) {
                                reportThread = null;
                                if (timeoutRunnable != null && reportHandler != null) {
                                    reportHandler.removeCallbacks(timeoutRunnable);
                                }
                                timeoutRunnable = null;
                                reportHandler = null;
                            }
                        }
                    }

                    @Override
                    public void onEventTrackFailure(Map<String, String> extras) {
                        LogHelper.i("---onTrackingRequestFailure reason:" + extras.get("msg"));
                    }
                });
    }

    //获取并上报instanceId，超时后通过runnable重试
    public static void reportWithRetry(Context context, Runnable runnable) {
        // A reported id, a null context or an exhausted retry count ends the chain, so a pending
        // timeout that fires after success does nothing.
        if (context == null || isReported() || retryCount >= MAX_RETRY_COUNT) {
            return;
        }
        // The thread is created once and reused for later attempts until a success quits it.
        if (reportThread == null) {
            reportThread = new HandlerThread("Report-AppInstanceId-Thread");
            reportThread.start();
            reportHandler = new Handler(reportThread.getLooper());
        }

        LogHelper.i(TAG, "report instanceId try index:" + retryCount);
        // A failed task is ignored here; the posted timeout is what triggers the next attempt.
        FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    String instanceId = task.getResult();
                    reportInstanceId(context, instanceId);
                    LogHelper.i(TAG, "get firebase instance id[user_pseudo_id]:" + instanceId);
                }
            }
        });

        if (reportHandler != null) {
            //超时重试上报
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    retryCount++;
                    runnable.run();
                }
            };
            reportHandler.postDelayed(timeoutRunnable, REPORT_TIMEOUT_MS);
        }

    }

    public static void report(Context context) {
        // The runnable passes itself back in, so every timeout re-enters reportWithRetry with the
        // same runnable until one of the guards returns.
        reportWithRetry(context, new Runnable() {
            @Override
            public void run() {
                reportWithRetry(context, this);
            }
        });
    }

    public static synchronized void setReported(boolean reported) {
        AppInstanceIdHelper.reported = reported;
    }
}
