/*
 * Adjust target for game events. Both track methods read the game event name from eventData under
 * ReportParams.EVENT_NAME and pass it, with the key and the full data, to
 * AdjustTracker.trackGameEvent.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.constants.ReportParams;
import com.lanrato.riversdk.core.pur.AdjustTracker;

import java.util.Map;

/**
 * @类描述：adjust 游戏事件数据分析平台实现类
 **/
class AdjustGameDataAnalytics extends AdjustAnalytics {

    @Override
    public void trackEventWithListener(String channelEventKey, Map<String, Object> eventData, final AnalyticsListener listener) {
        // The listener is never called; only a warning is logged. eventData must be non-null,
        // because it is read directly.
        LogHelper.w("AdjustForGameDataAnalytics","adjust 上报游戏事件暂不提供上报结果回调");
        String gameEventName = (String) eventData.get(ReportParams.EVENT_NAME);
        AdjustTracker.getInstance().trackGameEvent(channelEventKey, gameEventName, eventData);
    }

    @Override
    public void trackEvent(String channelEventKey, Map<String, Object> eventData) {
        String gameEventName = (String) eventData.get(ReportParams.EVENT_NAME);
        AdjustTracker.getInstance().trackGameEvent(channelEventKey, gameEventName, eventData);
    }

}
