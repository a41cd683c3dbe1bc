/*
 * Analytics target named "Firebase". It copies the event map into a Bundle and logs it through
 * FirebaseAnalytics, using the context from RiverSDKApplicationProxy. No result callbacks are
 * delivered.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * @类描述：firebase数据分析java平台实现
 */
class FirebaseTracker implements AnalyticsTarget {

    /**
     * The listener is ignored, so neither callback ever fires.
     */
    @Override
    public void trackEventWithListener(String channelEventKey, Map<String, Object> eventData, final AnalyticsListener listener) {
        // firebase 暂不提供回调
        trackEvent(channelEventKey, eventData);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void trackEvent(String channelEventKey, Map<String, Object> eventData) {
        Bundle params = new Bundle();
        // A null map logs the event with an empty Bundle.
        if (eventData != null) {
            for (Map.Entry<String, Object> entry : eventData.entrySet()) {
                Object value = entry.getValue();
                // A Double or Float is stored as a double. Any other Number is stored as a long,
                // dropping its fraction, so a BigDecimal of 2.7 becomes 2. Other values become
                // their string form, and a null value is stored as a null string.
                if (value instanceof Double || value instanceof Float) {
                    params.putDouble(entry.getKey(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    params.putLong(entry.getKey(), ((Number) value).longValue());
                } else {
                    params.putString(entry.getKey(), value == null ? null : String.valueOf(value));
                }
            }
        }
        FirebaseAnalytics.getInstance(RiverSDKApplicationProxy.getContext()).logEvent(channelEventKey, params);

    }

    @NonNull
    @Override
    public String getName() {
        return "Firebase";
    }

}
