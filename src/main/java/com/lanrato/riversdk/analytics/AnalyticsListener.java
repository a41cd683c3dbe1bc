/*
 * Reports whether a single event upload succeeded or failed.
 */
package com.lanrato.riversdk.analytics;

import java.util.Map;

/**
 * 单个事件上报结果回调，失败时 extras 中带 "msg"
 */
public interface AnalyticsListener {
    void onEventTrackSuccess(Map<String, String> extras);

    void onEventTrackFailure(Map<String, String> extras);
}
