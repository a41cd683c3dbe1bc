/*
 * Checks PurchaseManager.queryProductIdDetails for Google Play with BillingClient.StandIn, whose
 * static state is reset before and after each test. The query helper starts the call and idles the
 * main looper until RecordingCallback gets an outcome or five seconds pass. The tests then read
 * either the JSON keyed by product id or the failure code.
 */
package com.lanrato.riversdk.core.purchase.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.RecordingCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Product details query: one entry per product id asked, or the query's failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BillingClient.StandIn.reset();
        // Sets a Google Play API key for the SDK before any query runs.
        PlatformInfo.setGooglePlayApiKey("app-key");
    }

    @After
    public void tearDown() {
        BillingClient.StandIn.reset();
    }

    private RecordingCallback<JSONObject> query(String... ids) throws InterruptedException {
        RecordingCallback<JSONObject> result = new RecordingCallback<>();
        PurchaseManager.getInstance().queryProductIdDetails(ctx, PlatformInfo.Platform.GOOGLEPLAY, 1, Arrays.asList(ids), result);
        long end = System.currentTimeMillis() + 5000;
        // outcome stays null until any callback method runs, so it serves as the done flag.
        while (result.outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result;
    }

    @Test
    public void detailsComeBackForEachIdAsked() throws Exception {
        RecordingCallback<JSONObject> result = query("gem_60", "gem_120");

        assertEquals("success", result.outcome);
        assertEquals(2, result.value.length());
        // Each value is a SkuDetails JSON string that parses back to its product id and the inapp
        // type.
        SkuDetails details = new SkuDetails(result.value.getString("gem_120"));
        assertEquals("gem_120", details.getSku());
        assertEquals("inapp", details.getType());
    }

    @Test
    public void unknownProductsFailTheQuery() throws Exception {
        // With skusExist false the billing client knows no product, and the SDK reports the whole
        // query as failed.
        BillingClient.StandIn.skusExist = false;

        RecordingCallback<JSONObject> result = query("gem_999");

        assertEquals("failure", result.outcome);
        // 10004 is the code the SDK reports for this failed query.
        assertEquals(10004, result.code);
    }
}
