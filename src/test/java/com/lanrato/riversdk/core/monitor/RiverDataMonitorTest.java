/*
 * Runs RiverDataMonitor on a fresh instance for each test, with the recorded AppsFlyer and
 * Firebase events cleared. A call event opens a flow and stamps a new flowId. Status, failure and
 * success events after it reuse that flowId until a closing event (login_callback, or deliver_end
 * for purchases), and after that they carry none. Play time is reported from a private
 * HandlerThread every 180 s of foreground time. That count starts from the period saved in
 * EventDao, and the stored period grows only while the app is in the foreground.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Event chain rules: codes and flow/stage ids on login and purchase events, the one-time event store,
 *  game events, and play-time / foreground counting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RiverDataMonitorTest {
    private Application app;
    private RiverDataMonitor monitor;

    @Before
    public void setUp() throws Exception {
        // The singleton is cleared through reflection, so every test starts with no open login or
        // purchase flow and no tick thread.
        Field f = RiverDataMonitor.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        AppsFlyerLib.reset();
        FirebaseAnalytics.reset();
        app = RuntimeEnvironment.getApplication();
        monitor = RiverDataMonitor.getInstance();
    }

    /** Params of the last AppsFlyer event {category: {action: params}}, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> last(String category, String action) {
        List<AppsFlyerLib.Event> events = AppsFlyerLib.sent();
        // Walking backwards makes the most recent matching event win.
        for (int i = events.size() - 1; i >= 0; i--) {
            AppsFlyerLib.Event e = events.get(i);
            if (e.name.equals(category) && e.values.containsKey(action)) {
                return (Map<String, Object>) e.values.get(action);
            }
        }
        return null;
    }

    /**
     * Counts every recorded event whose name is the category and whose values include the action.
     */
    private static int count(String category, String action) {
        int n = 0;
        for (AppsFlyerLib.Event e : AppsFlyerLib.sent()) {
            if (e.name.equals(category) && e.values.containsKey(action)) {
                n++;
            }
        }
        return n;
    }

    private static boolean firebaseGot(String name) {
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.sent()) {
            if (e.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginEventsShareOneFlowIdUntilTheCallback() {
        // Each test calls init on its fresh instance before tracking anything.
        monitor.init(app);
        monitor.trackCallLogin("guest");
        Map<String, Object> call = last("custom_sdk_func", "call_login");
        assertEquals("37200", call.get("eventCode"));
        assertEquals("guest", call.get("type"));
        // The flowId created by call_login is copied onto each later login event until the
        // callback closes the flow.
        String flowId = (String) call.get("flowId");
        assertNotNull(flowId);

        monitor.trackLoginStatus("login_view", new HashMap<String, Object>());
        Map<String, Object> login = last("custom_sdk_func", "login");
        assertEquals("37200", login.get("eventCode"));
        // Here login_view gives stage 30 and, further on, third_auth gives 40; both are reported
        // under the action login.
        assertEquals("30", login.get("stageId"));
        assertEquals(flowId, login.get("flowId"));

        // The error code goes in as the int 10001 and must come back as the string "10001".
        monitor.trackLoginFailed(UserType.NORMAL_TYPE, "request_login_api", 10001, "wrong\tpassword");
        Map<String, Object> failed = last("custom_sdk_func", "login_failed");
        assertEquals("37202", failed.get("eventCode"));
        // Failures carry stage 50 and code 37202, and stay in the open flow.
        assertEquals("50", failed.get("stageId"));
        assertEquals("10001", failed.get("errorCode"));
        assertEquals(flowId, failed.get("flowId"));

        // The callback is stamped with the open flowId and then ends the flow.
        monitor.trackLoginCallback(new HashMap<String, Object>());
        Map<String, Object> callback = last("custom_sdk_func", "login_callback");
        assertEquals("37203", callback.get("eventCode"));
        assertEquals(flowId, callback.get("flowId"));

        // flow finished: later login events carry no flow id, a new call starts a new flow
        monitor.trackLoginStatus("third_auth", new HashMap<String, Object>());
        // With the flow closed, a status event carries no flowId but still gets its stage.
        assertNull(last("custom_sdk_func", "login").get("flowId"));
        assertEquals("40", last("custom_sdk_func", "login").get("stageId"));
        // SystemClock.sleep moves the clock forward by a second before the new call. That call's
        // flowId must differ from the closed flow's.
        SystemClock.sleep(1000);
        monitor.trackCallLogin("facebook");
        assertNotEquals(flowId, last("custom_sdk_func", "call_login").get("flowId"));
    }

    @Test
    public void purchaseEventsCarryCodesStagesAndFlow() {
        monitor.init(app);
        PurchaseInfo info = new PurchaseInfo();
        info.setProductId("gem_60");
        info.setServerId("s1");
        info.setRoleId("r1");
        // Opening the purchase flow reports the product id, a flowId and isAsync "0" for this
        // call.
        monitor.trackCallPurchase(info);
        Map<String, Object> purchase = last("custom_sdk_func", "purchase");
        assertEquals("37400", purchase.get("eventCode"));
        assertEquals("gem_60", purchase.get("productId"));
        assertEquals("0", purchase.get("isAsync"));
        String flowId = (String) purchase.get("flowId");
        assertNotNull(flowId);

        monitor.trackPurchaseStatus("get_orderid_start", new HashMap<String, Object>());
        Map<String, Object> store = last("custom_sdk_func", "store");
        assertEquals("37400", store.get("eventCode"));
        // get_orderid_start is reported under the action store, with stage 70 and the shared
        // purchase code 37400.
        assertEquals("70", store.get("stageId"));

        // Success carries code 37401 and the open purchase flowId.
        monitor.trackPurchaseSuccess(info);
        Map<String, Object> success = last("custom_sdk_func", "purchase_success");
        assertEquals("37401", success.get("eventCode"));
        assertEquals(flowId, success.get("flowId"));

        // deliver_end closes the purchase flow, so the success reported after it has no flowId.
        monitor.trackPurchaseStatus("deliver_end", new HashMap<String, Object>());
        monitor.trackPurchaseSuccess(info);
        assertNull(last("custom_sdk_func", "purchase_success").get("flowId"));
    }

    @Test
    public void firstPurchaseIsRecordedOnceReported() {
        monitor.init(app);
        // Each Robolectric test starts with empty app storage, so no one-time event is recorded
        // yet.
        assertFalse(monitor.hasReportedEvent("first_purchase"));
        PurchaseInfo info = new PurchaseInfo();
        info.setProductId("gem_60");
        // The first purchase is sent to Firebase and then recorded as reported.
        monitor.trackFirstPurchase(info);
        assertTrue(firebaseGot("first_purchase"));
        assertTrue(monitor.hasReportedEvent("first_purchase"));
        // The monitor's answer and EventDao's stored record must agree after the first report.
        assertTrue(EventDao.getInstance().hasReportedEvent(app, "first_purchase"));
    }

    @Test
    public void gameEventsGoToAppsFlyerAndFirebase() {
        monitor.init(app);
        // For af_level, AppsFlyer receives the key mapped straight to the value. For custom_loss
        // below, the key instead holds a map whose eventValue is the value.
        monitor.trackGameEvent("af_level", "level", "12");
        List<AppsFlyerLib.Event> af = AppsFlyerLib.sent();
        AppsFlyerLib.Event e = af.get(af.size() - 1);
        assertEquals("af_level", e.name);
        assertEquals("12", e.values.get("level"));
        // Firebase receives an event named after the key, with the value stored under that same
        // key in its params.
        assertTrue(firebaseGot("level"));
        List<FirebaseAnalytics.Event> fb = FirebaseAnalytics.sent();
        assertEquals("12", fb.get(fb.size() - 1).params.getString("level"));

        monitor.trackGameEvent("custom_loss", "lost_battle", "3");
        @SuppressWarnings("unchecked")
        Map<String, Object> loss = (Map<String, Object>) last("custom_loss", "lost_battle");
        assertEquals("3", loss.get("eventValue"));
        assertTrue(firebaseGot("lost_battle"));
    }

    @Test
    public void bindCallCarriesItsType() {
        // The bind call is reported under custom_sdk_func with its type.
        monitor.init(app);
        monitor.trackCallBind("facebook");
        assertEquals("facebook", last("custom_sdk_func", "call_bind").get("type"));
    }

    @Test
    public void playTimeTicksEveryThreeMinutesFromTheSavedPeriod() throws Exception {
        // The saved period is written before init, so counting starts from 60 s already played.
        // The first tick is then due after 180 - 60 = 120 s.
        EventDao.getInstance().saveThroughTimeInPeriod(app, 60_000L);
        monitor.init(app);
        // The tick thread is private, so reflection is used to get its looper and move it by
        // virtual time.
        Field t = RiverDataMonitor.class.getDeclaredField("mTrackPlayTimeThread");
        t.setAccessible(true);
        HandlerThread thread = (HandlerThread) t.get(monitor);

        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        // A play id exists once an activity has been set up after init.
        assertNotNull(monitor.getPlayId());
        assertEquals(0, count("custom_sdk_statistics", "app_foreground"));   // launch is not reported

        // At 119 s the saved 60 s plus 119 s falls 1 s short of 180 s, so no tick yet. The next
        // second reaches it.
        shadowOf(thread.getLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals(0, count("custom_sdk_statistics", "play_time"));
        shadowOf(thread.getLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, count("custom_sdk_statistics", "play_time"));
        assertEquals("0", last("custom_sdk_statistics", "play_time").get("status"));   // no role yet
        // After the first tick, the next one comes a full 180 s later.
        shadowOf(thread.getLooper()).idleFor(Duration.ofSeconds(180));
        assertEquals(2, count("custom_sdk_statistics", "play_time"));

        // the saved period holds foreground wall time only, not the time spent in background
        Thread.sleep(200);
        // The current play id is kept so the test can check that returning from background
        // replaces it.
        String playId = monitor.getPlayId();
        c.pause().stop();
        assertEquals(1, count("custom_sdk_statistics", "app_background"));
        // first falls between 200 and 450 ms, about the real time slept. The saved 60 s and the
        // ticked time no longer count in it.
        long first = EventDao.getInstance().getThroughTimeInPeroid(app);
        assertTrue(first >= 200 && first < 450);
        // While in the background, ten idle minutes bring no new tick.
        shadowOf(thread.getLooper()).idleFor(Duration.ofMinutes(10));   // no ticks in background
        assertEquals(2, count("custom_sdk_statistics", "play_time"));
        // This real half-second passes in the background and must not be added to the period.
        Thread.sleep(500);

        c.restart().resume();
        // Unlike the launch, a return from the background is reported as app_foreground and gets a
        // new play id.
        assertEquals(1, count("custom_sdk_statistics", "app_foreground"));
        assertNotEquals(playId, monitor.getPlayId());
        Thread.sleep(200);
        c.pause().stop();
        long second = EventDao.getInstance().getThroughTimeInPeroid(app);
        // Only the second foreground stretch of about 200 ms is added to first; the 500 ms spent
        // in the background is not.
        assertTrue("through time " + second, second >= first + 200 && second < first + 450);

        c.restart().resume();
        // The next tick is due when second plus the new foreground time reaches 180 s. For
        // example, with second = 400, idling 179,550 ms stays short of the 179,600 ms due time.
        shadowOf(thread.getLooper()).idleFor(Duration.ofMillis(180_000 - second - 50));
        assertEquals(2, count("custom_sdk_statistics", "play_time"));
        // The extra 100 ms passes the due time, for example 179,650 ms against 179,600 ms, so the
        // third tick fires.
        shadowOf(thread.getLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, count("custom_sdk_statistics", "play_time"));
    }
}
