/*
 * Sends each event to every registered analytics target and then notifies the event listeners.
 * init replaces both lists, an optional interceptor sees the data first, and one target or
 * listener that throws does not stop the rest. The single-target tracker also calls
 * notifyListeners, so both paths share the same listeners.
 */
package com.lanrato.riversdk.analytics;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.interceptor.SDKEventInterceptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统一埋点：一个事件同时上报到所有已初始化的数据分析平台，再通知事件监听
 */
public class RiverUnionAnalytics {
    private static final String TAG = "RiverUnionAnalytics";

    /**
     * Copy-on-write, so a trackEvent loop can run while init replaces the lists on another thread.
     */
    private final List<AnalyticsTarget> mTargets = new CopyOnWriteArrayList<>();
    private final List<AnalyticsEventListener> mListeners = new CopyOnWriteArrayList<>();
    private SDKEventInterceptor mInterceptor;
    private Context mContext;

    /**
     * Holder class: the instance is created on first getInstance, and class loading makes that
     * creation thread-safe.
     */
    private static class Holder {
        private static final RiverUnionAnalytics INSTANCE = new RiverUnionAnalytics();
    }

    private RiverUnionAnalytics() {
    }

    public static RiverUnionAnalytics getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Clears before adding, so calling init again replaces the targets and listeners instead of
     * adding duplicates.
     */
    public void init(Context context, List<AnalyticsEventListener> listeners, List<AnalyticsTarget> targets) {
        mContext = context.getApplicationContext();
        mListeners.clear();
        mTargets.clear();
        if (listeners != null) {
            mListeners.addAll(listeners);
        }
        if (targets != null) {
            mTargets.addAll(targets);
        }
        LogHelper.i(TAG, "init targets=" + mTargets.size() + " listeners=" + mListeners.size());
    }

    public void setEventInterceptor(SDKEventInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    /**
     * @param category 事件类别
     * @param data     {行为名: 行为数据}
     */
    public void trackEvent(String category, Map<String, Object> data) {
        if (data == null) {
            data = new HashMap<>();
        }
        // The interceptor gets the same map instance the targets get, before any of them.
        if (mInterceptor != null) {
            mInterceptor.intercept(category, data);
        }
        for (AnalyticsTarget target : mTargets) {
            try {
                target.trackEvent(category, data);
            } catch (Exception e) {
                LogHelper.w(TAG, "trackEvent to " + target.getName() + " failed: " + e);
            }
        }
        // Example: category "login" with data {a: .., b: ..} notifies ("a", data) and ("b", data);
        // with empty data it notifies ("login", {}).
        if (data.isEmpty()) {
            notifyListeners(category, data);
        } else {
            for (String action : data.keySet()) {
                notifyListeners(action, data);
            }
        }
    }

    /**
     * Package-private so the single-target tracker can notify the same listeners.
     */
    void notifyListeners(String eventName, Map<String, Object> data) {
        for (AnalyticsEventListener listener : mListeners) {
            try {
                listener.onEventTracked(eventName, data);
            } catch (Exception e) {
                LogHelper.w(TAG, "listener failed on " + eventName + ": " + e);
            }
        }
    }
}
