/*
 * Analytics target named "Adjust" that passes events to the AdjustTracker singleton. In the
 * listener variant, the caller's listener is wrapped so Adjust's success and failure callbacks
 * reach it. A null listener simply drops the results.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.core.pur.AdjustTracker;

import java.util.Map;

/**
 * @类描述：adjust 数据分析平台实现类
 **/
class AdjustAnalytics implements AnalyticsTarget {

    @Override
    public void trackEventWithListener(String channelEventKey, Map<String, Object> eventData, final AnalyticsListener listener) {
        // This adapter passes the message maps on unchanged, from the ad package's listener type
        // to AnalyticsListener.
        AdjustTracker.getInstance().trackEventWithListener(channelEventKey, eventData, new com.lanrato.riversdk.ad.EventTrackListener() {
            @Override
            public void onEventTrackFailure(Map<String, String> errorMessage) {
                if (listener != null) {
                    listener.onEventTrackFailure(errorMessage);
                }
            }

            @Override
            public void onEventTrackSuccess(Map<String, String> successMessage) {
                if (listener != null) {
                    listener.onEventTrackSuccess(successMessage);
                }
            }
        });
    }

    @Override
    public void trackEvent(String channelEventKey, Map<String, Object> eventData) {
        AdjustTracker.getInstance().trackEvent(channelEventKey, eventData);
    }

    @NonNull
    @Override
    public String getName() {
        return "Adjust";
    }
}
