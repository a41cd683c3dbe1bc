/*
 * Singleton that saves a push token in preferences and posts it to the platform together with the
 * package name, the configured product id, the session token, the platform name and a timestamp.
 * The request's outcome is only logged, and no result reaches the caller.
 */
package com.lanrato.riversdk.core.push;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.firebase.storage.PreferenceStorage;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * FCM 推送 token：保存并上报到平台
 */
public class PushTokenReporter {
    private static final String TAG = "PushTokenReporter";
    public static final String REPORT_URL = "https://sdk-passport.example/pushToken";

    /**
     * The JVM initializes Holder once, on the first getInstance call, so the instance is created
     * lazily and exactly once.
     */
    private static class Holder {
        private static final PushTokenReporter INSTANCE = new PushTokenReporter();
    }

    public static PushTokenReporter getInstance() {
        return Holder.INSTANCE;
    }

    public void reportToken(Context context, final String token) {
        // A null context or an empty token makes the call do nothing: no token is stored or sent.
        if (context == null || TextUtils.isEmpty(token)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // The token is saved before the request, so it stays stored even if the post fails.
        PreferenceStorage.getInstance().setFcmToken(appContext, token);

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("packageName", appContext.getPackageName());
        params.put("gameId", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        // The session token is sent as UserInformation currently holds it, with no check here that
        // a user is logged in.
        params.put("loginAccount", UserInformation.getInstance().getSessionToken());
        params.put("devicePlate", "android");
        // The timestamp is in milliseconds since the epoch.
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        DoRequestUtil.getInstance().doPostRequest(appContext, REPORT_URL, params, new ResultCallback2<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "push token reported result=" + result);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "push token report failed: " + msg);
            }
        });
    }
}
