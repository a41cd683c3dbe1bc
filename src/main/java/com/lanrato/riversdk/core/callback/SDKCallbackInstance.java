/*
 * Process-wide singleton that maps each callback kind to one pending callback. Registering
 * replaces the entry, unregistering removes and returns it, and lookups leave it in place. Every
 * method is synchronized on the instance, so callers on different threads share one consistent
 * map.
 */
package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the game's pending callbacks by kind, so that activities started later (login, purchase, web view,
 * social center) can answer the call that opened them.
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        LOGIN, PURCHASE, WEBVIEW, FB_SOCIAL
    }

    private static final SDKCallbackInstance INSTANCE = new SDKCallbackInstance();

    /**
     * One slot per kind: registering a second LOGIN callback replaces the first.
     */
    private final Map<SDKCallbackType, SDKCallback2> callbacks = new EnumMap<>(SDKCallbackType.class);

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        return INSTANCE;
    }

    /**
     * Passing null clears the slot, just as unregisterCallback does.
     */
    public synchronized void registerCallback(SDKCallbackType type, SDKCallback2 callback) {
        if (callback == null) {
            callbacks.remove(type);
        } else {
            callbacks.put(type, callback);
        }
    }

    public synchronized SDKCallback2 unregisterCallback(SDKCallbackType type) {
        return callbacks.remove(type);
    }

    public synchronized SDKCallback2 getCallback(SDKCallbackType type) {
        return callbacks.get(type);
    }

    /**
     * Returns the default when nothing is registered for the kind; the default is not stored.
     */
    public synchronized SDKCallback2 getCallbackOrDefault(SDKCallbackType type, SDKCallback2 defaultCallback) {
        SDKCallback2 callback = callbacks.get(type);
        return callback != null ? callback : defaultCallback;
    }
}
