// Stand-in for the AppsFlyer SDK: keeps every logged in-app event so a test can read it.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    /** Result of sending one event. */
    public interface RequestListener {
        void onSuccess();

        void onError(int code, String message);
    }

    private static AppsFlyerLib instance;
    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        logEvent(context, eventName, eventValues, null);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, RequestListener listener) {
        if (eventName == null || eventName.isEmpty()) {
            if (listener != null) {
                listener.onError(10, "event name is empty");
            }
            return;
        }
        EVENTS.add(new Event(eventName, eventValues == null ? new HashMap<String, Object>()
                : new HashMap<>(eventValues)));
        if (listener != null) {
            // Reports success at once without sending anything; AppsFlyer calls the listener only
            // after its server answers.
            listener.onSuccess();
        }
    }

    public String getSdkVersion() {
        // Returns fixed text here, where AppsFlyer returns its SDK version string.
        return "stand-in";
    }

    public static List<Event> sent() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void reset() {
        EVENTS.clear();
    }
}
