/*
 * Debounces clicks per View by time.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 同一控件 1 秒内的重复点击不重复上报
 */
public class MonitorUtil {
    private static final long CLICK_INTERVAL_MS = 1000;
    private static final Map<View, Long> LAST_CLICK = new WeakHashMap<>();

    public static synchronized boolean isDoubleClick(View view) {
        long now = System.currentTimeMillis();
        // Each call records the new time, even a rejected one, so clicks at 0, 800 and 1600 ms
        // leave only the first counted.
        Long last = LAST_CLICK.put(view, now);
        return last != null && now - last < CLICK_INTERVAL_MS;
    }
}
