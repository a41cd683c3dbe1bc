// Stand-in for the Adjust SDK: keeps every tracked event so a test can read it.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    private static final List<AdjustEvent> EVENTS = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    public static void trackEvent(AdjustEvent event) {
        if (event != null && event.getEventToken() != null && !event.getEventToken().isEmpty()) {
            EVENTS.add(event);
        }
    }

    public static List<AdjustEvent> sent() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void reset() {
        EVENTS.clear();
    }
}
