/*
 * Sends one event to a single analytics target, using trackEventWithListener when a listener is
 * given and trackEvent otherwise. With eventIndex 0 it also notifies the shared event listeners
 * held by the union tracker.
 */
package com.lanrato.riversdk.analytics;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 只上报到一个数据分析平台的事件
 */
public class RiverSingleAnalytics {
    private static final String TAG = "RiverSingleAnalytics";

    public static void trackEvent(AnalyticsTarget target, String action, Map<String, Object> data) {
        trackEvent(target, action, data, 0, null);
    }

    /**
     * @param eventIndex 0：SDK事件，上报后通知事件监听（记录一次性事件）；1：游戏/原始事件，只上报
     */
    public static void trackEvent(AnalyticsTarget target, String action, Map<String, Object> data, int eventIndex,
                                  AnalyticsListener listener) {
        // A null target or an empty action name is dropped without any log.
        if (target == null || TextUtils.isEmpty(action)) {
            return;
        }
        // Targets and listeners always get a non-null map.
        Map<String, Object> eventData = data == null ? new HashMap<String, Object>() : data;
        LogHelper.i(TAG, target.getName() + " trackEvent " + action + " index=" + eventIndex);
        if (listener != null) {
            target.trackEventWithListener(action, eventData, listener);
        } else {
            target.trackEvent(action, eventData);
        }
        // Any index other than 0 only uploads and notifies no listener.
        if (eventIndex == 0) {
            RiverUnionAnalytics.getInstance().notifyListeners(action, eventData);
        }
    }
}
