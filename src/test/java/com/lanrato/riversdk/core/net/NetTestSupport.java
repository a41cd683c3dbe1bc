/*
 * Records the single success or error that an async SDK call reports, counting every callback so
 * tests can check it arrived exactly once.
 */
package com.lanrato.riversdk.core.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrato.riversdk.core.callback.ResultCallback2;

import java.util.concurrent.atomic.AtomicInteger;

/** Collects one async SDK answer; the test thread runs the main looper until it arrives. */
public class NetTestSupport<T> implements ResultCallback2<T> {
    public volatile T success;
    public volatile String error;
    public final AtomicInteger calls = new AtomicInteger();

    @Override
    public void callbackSuccess(T result) {
        success = result;
        calls.incrementAndGet();
    }

    @Override
    public void callbackError(String msg) {
        // A null message becomes an empty string, so a reported error always differs from no
        // error, which stays null.
        error = msg == null ? "" : msg;
        calls.incrementAndGet();
    }

    public NetTestSupport<T> await() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Idling the main looper runs callbacks posted to it. The loop ends on the first answer or
        // after 15 seconds, and returns either way.
        while (calls.get() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return this;
    }
}
