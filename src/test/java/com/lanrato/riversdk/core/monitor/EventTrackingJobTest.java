/*
 * Launches the game test activity after clearing the recorded AppsFlyer, Firebase and server
 * events. It then fires game calls through UnityPlugin and one through the facade. Three helpers
 * search those records: appsFlyer by name and an optional key, logged by category and by action
 * inside the JSON data field, and firebase by name. The test checks that SDKLogin's call_login
 * event reaches both AppsFlyer and the server log with the same code and flowId, and that the
 * game's own events keep their values.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.m37.dtszj.a37.JobTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Map;

import platform.server.EventRoutes;

/** Event tracking (and the facade's sqSDKTrackGameEvent): the game's and the SDK's events reach AppsFlyer, Firebase and the
 *  platform's event log with the codes the SDK assigns. */
public class EventTrackingJobTest extends JobTestSupport {
    @Before
    public void setUp() throws Exception {
        AppsFlyerLib.reset();
        FirebaseAnalytics.reset();
        EventRoutes.reset();
        // The records are cleared before launch, so events from the launch itself are kept and
        // from earlier tests are not.
        launch();
    }

    /**
     * A null key matches any event with the name; otherwise the key must be among the event's
     * values. The first match in sending order wins.
     */
    static AppsFlyerLib.Event appsFlyer(String name, String key) {
        for (AppsFlyerLib.Event e : AppsFlyerLib.sent()) {
            if (e.name.equals(name) && (key == null || e.values.containsKey(key))) {
                return e;
            }
        }
        return null;
    }

    /**
     * Each server event's data field is JSON keyed by action. Every match must also carry gameId
     * 1001, or the test fails inside the helper.
     */
    private static JSONObject logged(String category, String action) throws Exception {
        for (Map<String, String> e : EventRoutes.events()) {
            JSONObject data = new JSONObject(e.get("data"));
            if (category.equals(e.get("category")) && data.has(action)) {
                assertEquals("1001", e.get("gameId"));
                return data.getJSONObject(action);
            }
        }
        return null;
    }

    private static boolean firebase(String name) {
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.sent()) {
            if (e.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gameAndSdkEventsReachTheTrackers() throws Exception {
        UnityPlugin.HwSDKAfCreateRole();
        UnityPlugin.HwSDKAfSendEvent("12");
        UnityPlugin.SDKLogin();
        RiverSDKApi.getInstance().sqSDKTrackGameEvent("af_purchase", "revenue", "9.99");
        // The login tracking arrives later than the call, so nothing is checked until both
        // AppsFlyer and the server log hold call_login.
        assertTrue(await(() -> appsFlyer("custom_sdk_func", "call_login") != null && logged("custom_sdk_func", "call_login") != null));

        assertNotNull(appsFlyer("CreateCharacter", null));
        // HwSDKAfSendEvent("12") arrives as af_level_achieved with af_level set to 12.
        assertEquals("12", appsFlyer("af_level_achieved", "af_level").values.get("af_level"));
        assertEquals("9.99", appsFlyer("af_purchase", "revenue").values.get("revenue"));
        // The facade's event key, revenue, also reaches Firebase as an event name.
        assertTrue(firebase("revenue"));

        @SuppressWarnings("unchecked")
        Map<String, Object> call = (Map<String, Object>) appsFlyer("custom_sdk_func", "call_login").values.get("call_login");
        assertEquals("37200", call.get("eventCode"));
        JSONObject log = logged("custom_sdk_func", "call_login");
        assertEquals("37200", log.getString("eventCode"));
        // The same flowId in both records shows that one login call produced both.
        assertEquals(call.get("flowId"), log.getString("flowId"));
        assertTrue(firebase("custom_sdk_func"));
    }
}
