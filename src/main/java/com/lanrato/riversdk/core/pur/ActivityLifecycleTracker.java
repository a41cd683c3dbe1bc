/*
 * Routes event tracking to a tracker looked up by class. It is a lazily created singleton. Its
 * constructor registers one tracker, the AppsFlyer one, under AppsFlyerEventTracker.class, so
 * passing any other class drops the event. The map is written only in the constructor.
 */
package com.lanrato.riversdk.core.pur;

import com.lanrato.riversdk.ad.EventTrackListener;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 归因/广告 SDK 的事件分发，按上报器类型找到对应实现
 */
public class ActivityLifecycleTracker {
    private static final String TAG = "ActivityLifecycleTracker";

    /**
     * Keyed by tracker class; the value is the same instance that getAdSdk returns.
     */
    private final Map<Class<?>, AppsFlyerEventTracker> mTrackers = new HashMap<>();
    private final AppsFlyerEventTracker mAdSdk = new AppsFlyerEventTracker();

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches Holder, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final ActivityLifecycleTracker INSTANCE = new ActivityLifecycleTracker();
    }

    private ActivityLifecycleTracker() {
        mTrackers.put(AppsFlyerEventTracker.class, mAdSdk);
    }

    public static ActivityLifecycleTracker getInstance() {
        return Holder.INSTANCE;
    }

    /** 当前使用的广告 SDK */
    public AppsFlyerEventTracker getAdSdk() {
        return mAdSdk;
    }

    public void trackEvent(Class<?> trackerClass, String eventKey, Map<String, Object> data) {
        AppsFlyerEventTracker tracker = mTrackers.get(trackerClass);
        // An unregistered class is logged and the event is dropped with no callback.
        if (tracker == null) {
            LogHelper.w(TAG, "no tracker for " + trackerClass);
            return;
        }
        tracker.trackEvent(eventKey, data);
    }

    public void trackEventWithListener(Class<?> trackerClass, String eventKey, Map<String, Object> data,
                                       EventTrackListener listener) {
        AppsFlyerEventTracker tracker = mTrackers.get(trackerClass);
        if (tracker == null) {
            LogHelper.w(TAG, "no tracker for " + trackerClass);
            // With a listener, the caller learns of the missing tracker through a failure map
            // holding msg; without one, the miss is only logged.
            if (listener != null) {
                Map<String, String> result = new HashMap<>();
                result.put("msg", "no tracker for " + trackerClass);
                listener.onEventTrackFailure(result);
            }
            return;
        }
        tracker.trackEventWithListener(eventKey, data, listener);
    }
}
