/*
 * Callback for each tracked event name.
 */
package com.lanrato.riversdk.analytics;

import java.util.Map;

/**
 * 事件上报后的监听，每个事件名回调一次
 */
public interface AnalyticsEventListener {
    void onEventTracked(String eventName, Map<String, Object> eventData);
}
