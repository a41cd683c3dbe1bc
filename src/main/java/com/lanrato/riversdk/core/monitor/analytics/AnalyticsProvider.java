/*
 * Holds one shared AnalyticsTarget instance per analytics backend, created when the class first
 * loads. The private constructor leaves the class as a holder of constants only.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.analytics.AnalyticsTarget;

/**
 * 已接入的数据分析平台
 */
public final class AnalyticsProvider {
    public static final AnalyticsTarget APPSFLYER = new AppsFlyerAnalytics();
    public static final AnalyticsTarget FIREBASE = new FirebaseTracker();
    public static final AnalyticsTarget ADJUST = new AdjustAnalytics();
    public static final AnalyticsTarget ADJUST_FOR_GAME = new AdjustGameDataAnalytics();

    private AnalyticsProvider() {
    }
}
