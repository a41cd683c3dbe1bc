/*
 * Stores the name of each non-empty tracked event through EventDao, giving the once-only checks a
 * history to consult.
 */
package com.lanrato.riversdk.core.monitor.listener;

import android.content.Context;

import com.lanrato.riversdk.analytics.AnalyticsEventListener;
import com.lanrato.riversdk.core.monitor.dao.EventDao;

import java.util.Map;

/**
 * 记录已上报的事件名（一次性事件判断用）
 */
public class RecordEventListener implements AnalyticsEventListener {
    private final Context mContext;

    public RecordEventListener(Context context) {
        // Keeps the application Context instead of the caller's, so an Activity passed in is not
        // retained.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onEventTracked(String eventName, Map<String, Object> eventData) {
        if (eventName != null && !eventName.isEmpty()) {
            EventDao.getInstance().recordEvent(mContext, eventName);
        }
    }
}
