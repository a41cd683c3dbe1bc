/*
 * One analytics platform that events can be sent to, with or without a result listener.
 */
package com.lanrato.riversdk.analytics;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 数据分析平台（AppsFlyer / Firebase / Adjust ...）
 */
public interface AnalyticsTarget {
    void trackEventWithListener(String channelEventKey, Map<String, Object> eventData, AnalyticsListener listener);

    void trackEvent(String channelEventKey, Map<String, Object> eventData);

    /**
     * Used in log lines, so it must not be null.
     */
    @NonNull
    String getName();
}
