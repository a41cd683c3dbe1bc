/*
 * Checks two request-queue rules. NetRequestMessageQueue hands out messages highest priority first
 * regardless of insertion order, and doPostRequestWithRetry repeats a failing request before
 * answering its callback a single time. The retry test runs its own local HTTP server that fails
 * every request and points the SDK at it through the riversdk.server system property, which is
 * cleared in finally.
 */
package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Request queue rules: priority order, retry of failed requests up to maxRetryTimes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetRequestManagerTest {

    @Test
    public void queueServesHigherPriorityFirst() {
        NetRequestMessageQueue queue = new NetRequestMessageQueue();
        int[] priorities = {NetRequestMessage.Priority.LEVEL_1, NetRequestMessage.Priority.LEVEL_4, NetRequestMessage.Priority.LEVEL_2};
        for (int p : priorities) {
            NetRequestMessage msg = new NetRequestMessage();
            msg.setPriority(p);
            queue.add(msg);
        }
        // Added as 1, 4, 2 and polled as 4, 2, 1, so the assertions read each LEVEL_n back as
        // priority n.
        assertEquals(4, queue.poll().getPriority());
        assertEquals(2, queue.poll().getPriority());
        assertEquals(1, queue.poll().getPriority());
    }

    @Test
    public void failedRequestIsRetriedThenReportedOnce() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below to build the server
        // address.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            if ("/login".equals(ex.getRequestURI().getPath())) {
                hits.incrementAndGet();
            }
            // Every request gets HTTP 500 with no body, and only hits on the /login path are
            // counted.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        System.setProperty("riversdk.server", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            NetTestSupport<JSONObject> cb = new NetTestSupport<>();
            HashMap<String, String> params = new HashMap<>();
            params.put("loginAccount", "u1");
            DoRequestUtil.getInstance().doPostRequestWithRetry(RuntimeEnvironment.getApplication(),
                    "https://passport-sdk.example/login", params, 2, cb);
            assertEquals("500", cb.await().error);
            // Waits past the callback so any late extra attempt would still be counted before the
            // checks.
            Thread.sleep(300);
            // 3 hits means 1 attempt plus 2 retries, and calls stays 1 because only the final
            // failure reaches the callback.
            assertEquals(3, hits.get());
            assertEquals(1, cb.calls.get());
        } finally {
            System.clearProperty("riversdk.server");
            failing.stop(0);
        }
    }
}
