package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import platform.server.LoginRoutes;
import platform.server.PlatformServer;

/** Base of the job tests: the platform server stand-in around each test, the game launched as Android starts it,
 *  the main looper idled while the SDK's background work returns, a guest login, what reached Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestSupport {
    protected PlatformServer server;

    @Before
    public void startServer() {
        // A fresh server per test, stopped after it.
        server = PlatformServer.start();
        LoginRoutes.reset();
        // Login routes and Unity messages are reset so that no test sees another's state.
        UnityPlayer.clearSentMessages();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (its clock following real time) until done or 15 s; answers done. */
    public static boolean await(Callable<Boolean> done) throws Exception {
        return await(done, 15000);
    }

    public static boolean await(Callable<Boolean> done, long ms) throws Exception {
        // The deadline is wall-clock time. Each turn advances the main looper 10 ms and sleeps 10
        // ms, so the looper's clock follows real time while background threads deliver results.
        long end = System.currentTimeMillis() + ms;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Answers false on timeout instead of throwing, so callers make their own assertions
        // afterwards.
        return done.call();
    }

    /** The game's launcher activity, created, started and resumed, once the SDK's init has called back. */
    public static UnityTestActivity launch() throws Exception {
        UnityTestActivity game = Robolectric.buildActivity(UnityTestActivity.class).setup().get();
        // m_Gid is set once the SDK's init has called back.
        await(() -> game.m_Gid != null);
        return game;
    }

    public static UnityTestActivity launchAndLogIn() throws Exception {
        UnityTestActivity game = launch();
        // A guest login must answer code 1.
        assertEquals(1, call(r -> RiverSDKApi.getInstance().sqSDKGuestLogin(game, r)).code);
        return game;
    }

    /** The last message UnitySendMessage delivered to the given method, or null. */
    public static String sentToUnity(String method) {
        String last = null;
        for (String[] m : UnityPlayer.sentMessages()) {
            // Index 1 holds the method and index 2 the message. When several messages match, the
            // last one wins.
            if (m[1].equals(method)) {
                last = m[2];
            }
        }
        return last;
    }

    /** An SDK callback that keeps its answer. */
    public static class Result extends SDKCallback {
        /**
         * Integer.MIN_VALUE means no answer yet. Both fields are volatile because the answer may
         * come from another thread. Data is written before code, so a reader that sees the code
         * also sees the data.
         */
        public volatile int code = Integer.MIN_VALUE;
        public volatile Map<String, String> data;

        @Override
        public void onResult(int code, Map<String, String> data) {
            this.data = data;
            this.code = code;
        }

        public Result await() throws Exception {
            // After 15 s without an answer this returns with code still Integer.MIN_VALUE.
            JobTestSupport.await(() -> code != Integer.MIN_VALUE);
            return this;
        }
    }

    public interface Call {
        void run(Result r);
    }

    /** Makes the call with a fresh Result and waits for its answer. */
    public static Result call(Call c) throws Exception {
        Result r = new Result();
        c.run(r);
        return r.await();
    }
}
