/*
 * Checks each tracked event against the remote-config condition list. For every condition whose
 * event name matches, it tracks the condition's report name on the Firebase target.
 */
package com.lanrato.riversdk.core.monitor.listener;

import android.content.Context;

import com.lanrato.riversdk.analytics.AnalyticsEventListener;
import com.lanrato.riversdk.analytics.RiverSingleAnalytics;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.firebase.remoteconfig.SingleCondition;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.dao.EventDao;

import java.util.Map;

/**
 * 远程配置的条件事件：某事件发生后，向 Firebase 上报对应的事件（非重复的只报一次）
 */
public class FirebaseConditionEventListener implements AnalyticsEventListener {

    @Override
    public void onEventTracked(String eventName, Map<String, Object> eventData) {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null || eventName == null) {
            return;
        }
        ConditionEvent conditionEvent = RemoteConfigManager.getInstance().getConditionEvent(context);
        if (conditionEvent == null || conditionEvent.getConditions() == null) {
            return;
        }
        for (SingleCondition condition : conditionEvent.getConditions()) {
            String reportName = condition.getReportName();
            // A condition is skipped unless its event name matches, it has a report name, and that
            // report name differs from the event name.
            if (!eventName.equals(condition.getEventName()) || reportName == null || reportName.equals(eventName)) {
                continue;
            }
            // repeat "1" reports on every match; any other value, null included, reports only
            // while EventDao has no record of reportName.
            if ("1".equals(condition.getRepeat()) || !EventDao.getInstance().hasReportedEvent(context, reportName)) {
                RiverSingleAnalytics.trackEvent(AnalyticsProvider.FIREBASE, reportName, null);
            }
        }
    }
}
