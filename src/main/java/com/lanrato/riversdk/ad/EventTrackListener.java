package com.lanrato.riversdk.ad;

import java.util.Map;

/**
 * 广告/归因 SDK 事件上报结果回调，失败时带 "msg"
 */
public interface EventTrackListener {
    void onEventTrackSuccess(Map<String, String> successMessage);

    void onEventTrackFailure(Map<String, String> errorMessage);
}
