/*
 * Sends events to Adjust, with the event token as the key and each data entry as a callback
 * parameter. trackEvent and trackGameEvent both end in trackEventWithListener. The listener hears
 * success as soon as the event is handed to Adjust.trackEvent, not when a server confirms it. The
 * singleton is reached through a lazy holder class.
 */
package com.lanrato.riversdk.core.pur;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.lanrato.riversdk.ad.EventTrackListener;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Adjust 事件上报，事件key即 Adjust 的 event token，数据作为回调参数
 */
public class AdjustTracker {
    private static final String TAG = "AdjustTracker";

    private static class Holder {
        private static final AdjustTracker INSTANCE = new AdjustTracker();
    }

    public static AdjustTracker getInstance() {
        return Holder.INSTANCE;
    }

    public void trackEvent(String eventToken, Map<String, Object> data) {
        trackEventWithListener(eventToken, data, null);
    }

    public void trackEventWithListener(String eventToken, Map<String, Object> data, EventTrackListener listener) {
        // The same map, carrying eventToken, is passed to the listener on both the failure path
        // and the success path.
        Map<String, String> result = new HashMap<>();
        result.put("eventToken", eventToken);
        // A null or empty token sends nothing; only a listener, if present, is told why.
        if (TextUtils.isEmpty(eventToken)) {
            if (listener != null) {
                result.put("msg", "event token is empty");
                listener.onEventTrackFailure(result);
            }
            return;
        }
        AdjustEvent event = new AdjustEvent(eventToken);
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // Values are stringified, so a null value becomes the text "null".
                event.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        LogHelper.i(TAG, "trackEvent " + eventToken);
        Adjust.trackEvent(event);
        // This success means only that the event was queued with Adjust.
        if (listener != null) {
            listener.onEventTrackSuccess(result);
        }
    }

    /** 游戏事件：eventName 作为参数一起上报 */
    public void trackGameEvent(String eventToken, String gameEventName, Map<String, Object> data) {
        // Copying into a new map keeps the caller's map unchanged.
        Map<String, Object> params = new HashMap<>();
        if (data != null) {
            params.putAll(data);
        }
        if (!TextUtils.isEmpty(gameEventName)) {
            // eventName overwrites any eventName key in data. For example, data {level=3} and name
            // "win" send callback parameters level="3" and eventName="win".
            params.put("eventName", gameEventName);
        }
        trackEvent(eventToken, params);
    }
}
