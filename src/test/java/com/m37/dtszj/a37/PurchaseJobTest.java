package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import billing.TestKeys;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.resupply.dao.PurchaseDao;
import com.lanrato.riversdk.core.resupply2.ResupplyDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import platform.server.LoginRoutes;
import platform.server.PlatformServer;
import platform.server.PurchaseRoutes;

/** Jobs 5, 6 and 7: SDKCharge unpaid and paid, resupply of an undelivered purchase, product details. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest {
    private static final KeyPair KEYS = TestKeys.APP;
    // orderid____rolename____serverid____servername____vip____rolelevel____sroleid____roleuion____amount____purchaseType____goodscount
    private static final String CHARGE = "cp-77____gem_60____s1____s1____0____10____r1____Hero____99____1____1";

    private PlatformServer server;
    private UnityTestActivity activity;

    static class Result extends SDKCallback {
        volatile int code = Integer.MIN_VALUE;
        volatile Map<String, String> data;

        @Override
        public void onResult(int code, Map<String, String> data) {
            this.data = data;
            this.code = code;
        }
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // the game asks for the charge; the SDK opens its purchase screen, which Robolectric leaves to the test to start
    private void charge() throws Exception {
        Thread.sleep(1100); // a second purchase within 1 s is taken for a double click and dropped
        UnityPlugin.SDKCharge(CHARGE);
        Intent screen = null;
        long end = System.currentTimeMillis() + 15000;
        while (screen == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(10);
            } else if (started.getComponent() != null
                    && GooglePlayV3Activity.class.getName().equals(started.getComponent().getClassName())) {
                screen = started;
            }
        }
        assertNotNull("the purchase screen is opened", screen);
        Robolectric.buildActivity(GooglePlayV3Activity.class, screen).setup();
    }

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        LoginRoutes.reset();
        PurchaseRoutes.reset();
        BillingClient.StandIn.reset();
        activity = Robolectric.buildActivity(UnityTestActivity.class).setup().get();
        final Result login = new Result();
        RiverSDKApi.getInstance().sqSDKGuestLogin(activity, login);
        await(() -> login.code != Integer.MIN_VALUE);
        assertEquals(1, login.code);
        // the app's Play licence key: the stand-in signs paid purchases with its private half
        SDKInformation.getInstance().getConfigMap().putData("GOOGLE_API_KEY", TestKeys.publicKey(KEYS));
    }

    @After
    public void tearDown() {
        BillingClient.StandIn.reset();
        PurchaseRoutes.reset();
        server.stop();
    }

    @Test
    public void unpaidChargeEndsInTheFailureTheGameShows() throws Exception {
        charge();
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        String shown = ShadowToast.getTextOfLatestToast();
        assertNotNull("the game shows the failure", shown);
        assertTrue(shown, shown.contains("[20030]"));
        assertEquals("the order was made", 1, PurchaseRoutes.ORDERS.size());
        assertEquals("gem_60", PurchaseRoutes.ORDERS.values().iterator().next().get("productId"));
        assertEquals(0, PurchaseRoutes.DELIVERED.size());
    }

    @Test
    public void paidChargeGetsItsOrderAndIsDeliveredOnce() throws Exception {
        BillingClient.StandIn.payWith(KEYS.getPrivate());

        charge();
        await(() -> PurchaseRoutes.DELIVERED.size() == 1 && BillingClient.StandIn.owned.isEmpty());

        String orderId = PurchaseRoutes.ORDERS.keySet().iterator().next();
        assertEquals("cp-77", PurchaseRoutes.ORDERS.get(orderId).get("cpOrderId"));
        Map<String, String> delivery = PurchaseRoutes.DELIVERED.get(orderId);
        assertNotNull("delivered for the order the server made", delivery);
        assertTrue(delivery.get("purchaseData").contains("\"productId\":\"gem_60\""));
        assertTrue("consumed on Google Play", BillingClient.StandIn.owned.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no failure shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undeliveredPaidChargeIsDeliveredAtTheNextServerReportAndRemoved() throws Exception {
        BillingClient.StandIn.payWith(KEYS.getPrivate());
        PurchaseRoutes.deliveryDown = true;
        charge();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        String orderId = PurchaseRoutes.ORDERS.keySet().iterator().next();
        final ResupplyDao db = new ResupplyDao(activity);
        await(() -> PurchaseDao.queryOrderInfo(db, orderId) != null);
        assertNotNull("the paid order is kept", PurchaseDao.queryOrderInfo(db, orderId));
        assertEquals(0, PurchaseRoutes.DELIVERED.size());

        PurchaseRoutes.deliveryDown = false;
        UnityPlugin.SDKSubmitData("s1____r1____Hero____10____u____0____S1____c____0____x");
        await(() -> PurchaseRoutes.DELIVERED.containsKey(orderId) && PurchaseDao.queryOrderInfo(db, orderId) == null);

        assertTrue("delivered again", PurchaseRoutes.DELIVERED.containsKey(orderId));
        assertNull("and removed", PurchaseDao.queryOrderInfo(db, orderId));
    }

    @Test
    public void productDetailsComeBackForTheIdsAsked() throws Exception {
        final Result details = new Result();
        RiverSDKApi.getInstance().sqSDKRequestGoogleSkuDetail(activity, Arrays.asList("gem_60", "gem_120"), details);
        await(() -> details.code != Integer.MIN_VALUE);

        assertEquals(1, details.code);
        assertEquals(2, details.data.size());
        assertEquals("gem_120", new SkuDetails(details.data.get("gem_120")).getSku());
    }
}
