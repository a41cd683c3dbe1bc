// Stand-in for Facebook's CallbackManager: routes activity results to the callbacks registered per request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        private final Map<Integer, Callback> callbacks = new HashMap<>();

        public synchronized void registerCallback(int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback;
            synchronized (this) {
                callback = callbacks.get(requestCode);
            }
            // An unregistered request code gives false here, whereas the SDK's manager then tries
            // its static callbacks.
            return callback != null && callback.onActivityResult(resultCode, data);
        }
    }
}
