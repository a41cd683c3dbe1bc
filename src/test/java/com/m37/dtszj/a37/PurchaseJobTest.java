/*
 * End-to-end purchase tests after a guest login. Each purchase is asked for through SDKCharge or
 * sqSDKInAppPurchase, and the test starts the GooglePlayV3Activity that the SDK opens. The billing
 * client either leaves the purchase unpaid or pays it with a signature from the test keys.
 * PurchaseRoutes records server-side ORDERS and DELIVERED by order id, and tearDown requires the
 * purchase screen to finish so the next test can purchase. The resupply test keeps a paid order in
 * the local database and delivers it at the next role report.
 */
package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import billing.TestKeys;

import com.android.billingclient.api.BillingClient;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.resupply.dao.PurchaseDao;
import com.lanrato.riversdk.core.resupply2.ResupplyDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.util.Map;

import platform.server.PurchaseRoutes;

/** SDKCharge unpaid and paid, resupply of an undelivered purchase, product details. */
public class PurchaseJobTest extends JobTestSupport {
    /**
     * The private half signs paid purchases and the public half is given to the SDK in setUp, so
     * signature checks pass only for this pair.
     */
    private static final KeyPair KEYS = TestKeys.APP;
    // orderid____rolename____serverid____servername____vip____rolelevel____sroleid____roleuion____amount____purchaseType____goodscount
    private static final String CHARGE = "cp-77____gem_60____s1____s1____0____10____r1____Hero____99____1____1";

    private UnityTestActivity activity;
    /**
     * Set by purchase and left null when a test makes no purchase, which tearDown allows.
     */
    private GooglePlayV3Activity screen;

    // the game asks for the charge; the SDK opens its purchase screen, which Robolectric leaves to the test to start
    private void charge() throws Exception {
        purchase(() -> UnityPlugin.SDKCharge(CHARGE));
    }

    private void purchase(Runnable ask) throws Exception {
        // 1100 ms rather than exactly 1000 leaves a margin over the one-second window.
        Thread.sleep(1100); // a second purchase within 1 s is taken for a double click and dropped
        ask.run();
        // A one-element array lets the polling lambda keep the Intent it found.
        final Intent[] started = {null};
        await(() -> {
            // Other started Intents are consumed and skipped until the purchase screen turns up.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && GooglePlayV3Activity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        assertNotNull("the purchase screen is opened", started[0]);
        screen = Robolectric.buildActivity(GooglePlayV3Activity.class, started[0]).setup().get();
    }

    @Before
    public void setUp() throws Exception {
        PurchaseRoutes.reset();
        // Billing state is static and reset, so no payment or owned item carries over from an
        // earlier test.
        BillingClient.StandIn.reset();
        activity = launchAndLogIn();
        // the app's Play licence key: the stand-in signs paid purchases with its private half
        SDKInformation.getInstance().getConfigMap().putData("GOOGLE_API_KEY", TestKeys.publicKey(KEYS));
    }

    @After
    public void tearDown() throws Exception {
        // the purchase ends when its screen closes; the SDK takes no other purchase until then
        assertTrue("the purchase screen closes", screen == null || await(() -> screen.isFinishing()));
        BillingClient.StandIn.reset();
        PurchaseRoutes.reset();
    }

    @Test
    public void unpaidChargeEndsInTheFailureTheGameShows() throws Exception {
        // With no payWith call, the purchase stays unpaid.
        charge();
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        String shown = ShadowToast.getTextOfLatestToast();
        assertNotNull("the game shows the failure", shown);
        // The failure toast is expected to carry the error code in square brackets.
        assertTrue(shown, shown.contains("[20030]"));
        // The server order exists even though nothing was paid, so ordering happens before
        // payment.
        assertEquals("the order was made", 1, PurchaseRoutes.ORDERS.size());
        assertEquals("gem_60", PurchaseRoutes.ORDERS.values().iterator().next().get("productId"));
        assertEquals(0, PurchaseRoutes.DELIVERED.size());
    }

    @Test
    public void paidChargeGetsItsOrderAndIsDeliveredOnce() throws Exception {
        // From here the billing client pays with a signature from the test private key.
        BillingClient.StandIn.payWith(KEYS.getPrivate());

        charge();
        // Waits for both delivery and consumption, so a purchase still owned on Google Play fails
        // the test.
        await(() -> PurchaseRoutes.DELIVERED.size() == 1 && BillingClient.StandIn.owned.isEmpty());

        String orderId = PurchaseRoutes.ORDERS.keySet().iterator().next();
        // The server order carries the game's own order id from CHARGE.
        assertEquals("cp-77", PurchaseRoutes.ORDERS.get(orderId).get("cpOrderId"));
        Map<String, String> delivery = PurchaseRoutes.DELIVERED.get(orderId);
        assertNotNull("delivered for the order the server made", delivery);
        assertTrue(delivery.get("purchaseData").contains("\"productId\":\"gem_60\""));
        assertTrue("consumed on Google Play", BillingClient.StandIn.owned.isEmpty());
        // Runs pending main-looper work so a late failure toast would be visible before asserting
        // there is none.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no failure shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseFromABundleCallsBackCodeOne() throws Exception { // row 17: sqSDKInAppPurchase(Bundle)
        BillingClient.StandIn.payWith(KEYS.getPrivate());
        Bundle bundle = new Bundle();
        bundle.putString("roleId", "r1");
        bundle.putString("roleLevel", "10");
        bundle.putString("serverId", "s1");
        bundle.putString("productId", "gem_60");
        bundle.putString("cpOrderId", "cp-88");
        Result result = new Result();

        purchase(() -> RiverSDKApi.getInstance().sqSDKInAppPurchase(activity, bundle, result));

        // result.await waits until the SDK sets a code, here expected to be 1 for a delivered
        // purchase.
        assertEquals(1, result.await().code);
        assertEquals("cp-88", PurchaseRoutes.ORDERS.values().iterator().next().get("cpOrderId"));
        assertEquals(1, PurchaseRoutes.DELIVERED.size());
    }

    @Test
    public void undeliveredPaidChargeIsDeliveredAtTheNextServerReportAndRemoved() throws Exception {
        BillingClient.StandIn.payWith(KEYS.getPrivate());
        // Delivery fails while this flag is set, so the paid purchase cannot reach the server.
        PurchaseRoutes.deliveryDown = true;
        charge();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        String orderId = PurchaseRoutes.ORDERS.keySet().iterator().next();
        // The local database where the SDK keeps paid orders that were not delivered.
        final ResupplyDao db = new ResupplyDao(activity);
        // The order is saved in the background after the failure, so the test waits for it.
        await(() -> PurchaseDao.queryOrderInfo(db, orderId) != null);
        assertNotNull("the paid order is kept", PurchaseDao.queryOrderInfo(db, orderId));
        assertEquals(0, PurchaseRoutes.DELIVERED.size());

        PurchaseRoutes.deliveryDown = false;
        // A role report through SDKSubmitData is what triggers the retry of kept orders.
        UnityPlugin.SDKSubmitData("s1____r1____Hero____10____u____0____S1____c____0____x");
        // Success needs both the delivery and the removal of the local record, so an order
        // delivered twice or left behind fails.
        await(() -> PurchaseRoutes.DELIVERED.containsKey(orderId) && PurchaseDao.queryOrderInfo(db, orderId) == null);

        assertTrue("delivered again", PurchaseRoutes.DELIVERED.containsKey(orderId));
        assertNull("and removed", PurchaseDao.queryOrderInfo(db, orderId));
    }
}
