/*
 * Forwards SDK analytics events to LOG_URL as a form POST, merging the shared public parameters
 * with the event category and a JSON form of its data. Sending is asynchronous and its outcome is
 * only logged. Exceptions thrown while the request is built are caught and logged, so they do not
 * reach the caller.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 事件在发往各数据平台前，连同公共参数上报到平台日志服务
 */
public class SDKEventInterceptor {
    private static final String TAG = "SDKEventInterceptor";
    public static final String LOG_URL = "https://sdk-passport.example/eventLog";

    /**
     * Because this is done in the constructor, the blacklist entry exists as soon as any instance
     * is created, before the first intercept call.
     */
    public SDKEventInterceptor() {
        // 日志请求本身不再作为网络事件上报
        TrackEventHandler.addBlackListUrl(LOG_URL);
    }

    public void intercept(String category, Map<String, Object> data) {
        Context context = RiverSDKApplicationProxy.getContext();
        // Without an application Context the event is skipped silently.
        if (context == null) {
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, Object> entry : TrackEventUtil.getPublicParams().entrySet()) {
                // Null public values are sent as empty strings.
                params.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
            params.put("category", category);
            // Put after the public params, so "category" and "data" override any public param with
            // the same name.
            params.put("data", new JSONObject(data).toString());
            DoRequestUtil.getInstance().doPostRequest(context, LOG_URL, params, new ResultCallback2<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject result) {
                    LogHelper.d(TAG, "event log sent: " + result);
                }

                @Override
                public void callbackError(String msg) {
                    LogHelper.w(TAG, "event log failed: " + msg);
                }
            });
        } catch (Exception e) {
            LogHelper.w(TAG, "intercept " + category + " failed: " + e);
        }
    }
}
