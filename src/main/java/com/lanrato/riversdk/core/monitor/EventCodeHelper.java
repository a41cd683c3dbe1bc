/*
 * Maps tracking event names to numeric codes offset from a fixed base and returns them as strings.
 */
package com.lanrato.riversdk.core.monitor;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

public final class EventCodeHelper {

    private static final String TAG = "EventCodeHelper";


    private static final int BASE = 37000;

    private static final Map<String, Integer> EVENT_MAP;

    static {
        EVENT_MAP = new HashMap<>();
        // Some names share a code: "call_login" and "login" both map to 200, and "purchase" and
        // "store" both map to 400.
        EVENT_MAP.put("sdk_init", 100);

        EVENT_MAP.put("init_end", 101);

        EVENT_MAP.put("call_login", 200);
        EVENT_MAP.put("login", 200);
        EVENT_MAP.put("login_success", 201);
        EVENT_MAP.put("login_failed", 202);

        EVENT_MAP.put("login_callback", 203);

        EVENT_MAP.put("add_server", 300);

        EVENT_MAP.put("purchase", 400);
        EVENT_MAP.put("store", 400);
        EVENT_MAP.put("purchase_success", 401);
        EVENT_MAP.put("purchase_failed", 402);
    }


    /**
     * Returns BASE plus the mapped code, so "login_success" gives "37201". A name not in the map,
     * including null, logs a warning and gives "-1".
     */
    public static String getEventCode(String eventName) {
        String resultCode = "-1";
        Integer eventCode = EVENT_MAP.get(eventName);
        if (eventCode == null) {
            LogHelper.w(TAG, "eventName " + eventName + "could not map any event code!");
        } else {
            resultCode = String.valueOf(BASE + eventCode);
        }
        return resultCode;
    }


}
