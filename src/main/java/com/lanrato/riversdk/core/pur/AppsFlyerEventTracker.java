/*
 * Sends events through AppsFlyerLib.logEvent, using the context from RiverSDKApplicationProxy.
 * trackEvent is the listener-less form of trackEventWithListener. A caller's EventTrackListener is
 * adapted to AppsFlyer's RequestListener, and each outcome becomes a string map that names the
 * event.
 */
package com.lanrato.riversdk.core.pur;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.ad.EventTrackListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer 事件上报
 */
public class AppsFlyerEventTracker {
    private static final String TAG = "AppsFlyerEventTracker";

    public String getName() {
        return "appsflyer";
    }

    /**
     * Asks the AppsFlyer library for its own version.
     */
    public String getSDKVersion() {
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    public void trackEvent(String eventKey, Map<String, Object> data) {
        trackEventWithListener(eventKey, data, null);
    }

    public void trackEventWithListener(final String eventKey, Map<String, Object> data, final EventTrackListener listener) {
        Context context = RiverSDKApplicationProxy.getContext();
        LogHelper.i(TAG, "trackEvent " + eventKey);
        // A null listener passes a null RequestListener, so no result callback is set up.
        AppsFlyerLib.getInstance().logEvent(context, eventKey, data, listener == null ? null
                : new AppsFlyerLib.RequestListener() {
                    @Override
                    public void onSuccess() {
                        // The success map carries only eventName; the failure map below adds the
                        // numeric code as a string and the message.
                        Map<String, String> result = new HashMap<>();
                        result.put("eventName", eventKey);
                        listener.onEventTrackSuccess(result);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Map<String, String> result = new HashMap<>();
                        result.put("eventName", eventKey);
                        result.put("code", String.valueOf(code));
                        result.put("msg", message);
                        listener.onEventTrackFailure(result);
                    }
                });
    }
}
