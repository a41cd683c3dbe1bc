/*
 * Runs a full in-app purchase through PurchaseBuilder.launch on a Robolectric activity, with
 * BillingClient.StandIn as Google Play and the inner Server as the game's order and delivery
 * backend. StepRecorder logs each step as it starts, RecordingCallback keeps the final answer, and
 * each test flips one switch on Server or the billing client before launching. The SDK order id
 * from Server is sent as the developer payload, so it reappears at delivery and next to the Google
 * order id in the result.
 */
package com.lanrato.riversdk.core.purchase.pur.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import billing.TestKeys;

import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.OrderFactory;
import com.lanrato.riversdk.core.purchase.PurchaseBuilder;
import com.lanrato.riversdk.core.purchase.action.ResupplyAction;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.callback.RecordingCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

/**
 * The in-app purchase chain (PurchaseDispatcher.runChain) on the Google Play handler and the billing stand-in:
 * step order, what each step hands on, and where each failure ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CachedOrderActionChainTest {

    /**
     * The public half is set as the Google Play key and the private half signs paid purchases, so
     * purchase signatures verify.
     */
    private static final KeyPair KEYS = TestKeys.APP;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled by StepRecorder in the order the steps start.
     */
    private final List<String> steps = new ArrayList<>();
    private final Server server = new Server();
    private final RecordingCallback<Object> result = new RecordingCallback<>();
    /**
     * Shared with Server so a test can change the running purchase from inside the order step.
     */
    private final PurchaseBuilder builder = new PurchaseBuilder();

    @Before
    public void setUp() {
        BillingClient.StandIn.reset();
        // The product cache is static, so clearing it makes every test query product details
        // again.
        PurchaseDao.productCache.clear();
        PlatformInfo.setGooglePlayApiKey(TestKeys.publicKey(KEYS));
    }

    @After
    public void tearDown() {
        BillingClient.StandIn.reset();
    }

    private void purchase() {
        // Orders gem_60 for a game role, with user id and platform set on the info as well as on
        // the builder.
        PurchaseInfo info = new PurchaseInfo("role-1", "Hero", "10", "s1", "gem_60", "cp-1", "");
        info.setUserId("user-1");
        info.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
        builder.setPlatform(PlatformInfo.Platform.GOOGLEPLAY)
                .setPurchaseInfo(info)
                .setCallback(result)
                .setActionCallback(server)
                .setChain(new StepRecorder())
                .setAsyncActions(new ResupplyAction("ResupplyAction", null))
                .launch(activity);
        // The chain posts its steps to the main looper, and twenty idle passes let every step and
        // callback run before the checks.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void paidPurchaseRunsAllStepsAndEndsWithBothOrderIds() {
        // Without payWith the billing flow does not pay, which is the unpaid case below.
        BillingClient.StandIn.payWith(KEYS.getPrivate());

        purchase();

        // The $0.99 price comes from the queried details, and SDK-1 is the id Server assigned.
        assertEquals("[init, queryPurchases, queryProduct gem_60, getOrderId $0.99, inAppPurchase SDK-1, consume, deliver SDK-1]", steps.toString());
        assertEquals("success", result.outcome);
        Bundle bundle = (Bundle) result.value;
        assertEquals("SDK-1", bundle.getString("SDK_ORDER_ID"));
        assertEquals(server.delivered.getOrderId(), bundle.getString("CO_ORDER_ID"));
        // CO_ORDER_ID is the Google order id from the purchase data, not the SDK id.
        assertTrue(bundle.getString("CO_ORDER_ID").startsWith("GPA."));
        assertEquals("SDK-1", server.delivered.getDeveloperPayload());
        // Consumption empties the owned list, so the same product can be bought again.
        assertTrue("the purchase is consumed", BillingClient.StandIn.owned.isEmpty());
    }

    @Test
    public void unpaidPurchaseFailsAtThePurchaseStep() {
        purchase();

        assertEquals("failure", result.outcome);
        // 20030 marks failure at the purchase step, where the chain stops, so no consume or
        // deliver step starts and nothing is delivered.
        assertEquals(20030, result.code);
        assertTrue(result.msg, result.msg.startsWith("[1]"));
        assertNull(server.delivered);
        assertEquals("inAppPurchase SDK-1", steps.get(steps.size() - 1));
    }

    @Test
    public void refusedOrderStopsBeforeGooglePlay() {
        server.refuseOrder = true;

        purchase();

        assertEquals("failure", result.outcome);
        assertEquals(20021, result.code);
        // A refused order ends with 20021 before the Google Play purchase flow starts.
        assertNull("no purchase flow", BillingClient.StandIn.lastFlow);
    }

    @Test
    public void unknownProductFailsTheQuery() {
        BillingClient.StandIn.skusExist = false;

        purchase();

        assertEquals("failure", result.outcome);
        // 20010 marks failure at the product query, which is the last step that started.
        assertEquals(20010, result.code);
        assertEquals("queryProduct gem_60", steps.get(steps.size() - 1));
    }

    @Test
    public void unreachableDeliveryOffersResupplyAndReportsTheDeliverStepAndOrderIds() {
        BillingClient.StandIn.payWith(KEYS.getPrivate());
        server.deliveryDown = true;

        purchase();

        assertEquals("error", result.outcome);
        // A delivery network error becomes error 20050, whose extras name DeliverAction and carry
        // both order ids.
        assertEquals(20050, result.code);
        assertEquals("DeliverAction", result.ext.get("PURCHASE_STEP"));
        assertEquals("SDK-1", result.ext.get("SDK_ORDER_ID"));
        assertTrue(String.valueOf(result.ext.get("CO_ORDER_ID")).startsWith("GPA."));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResupplyDialog);
    }

    @Test
    public void userCancelStopsTheChainBeforeTheNextCancelableStep() {
        BillingClient.StandIn.payWith(KEYS.getPrivate());
        // Makes Server change the builder during the order step, which the chain treats as a
        // cancel.
        server.cancelOnOrder = true;

        purchase();

        assertEquals("error", result.outcome);
        // The cancel ends as error -1, and the purchase flow is never launched.
        assertEquals(-1, result.code);
        assertNull("no purchase flow", BillingClient.StandIn.lastFlow);
    }

    /** The platform server side, in memory. */
    private class Server implements OrderFactory {
        /**
         * Switches each test sets before purchase() to refuse the order, fail delivery, or cause a
         * cancel.
         */
        boolean refuseOrder;
        boolean deliveryDown;
        boolean cancelOnOrder;
        /**
         * The purchase data that delivery received, which stays null when delivery is never
         * reached.
         */
        StorePurchaseData delivered;

        @Override
        public void createOrder(Activity a, PurchaseInfo info, PurchaseProductDetails details, Bundle ext, PurchaseCallback<OrderInfo> cb) {
            if (refuseOrder) {
                // The backend's code 0 is not what the caller sees; the test expects 20021.
                cb.onFailure(0, "order refused");
                return;
            }
            if (cancelOnOrder) {
                // the user leaves the purchase screen while the order is being made
                builder.setAutoConsume(true);
            }
            cb.onSuccess(createOrder("SDK-1", info, details));
        }

        @Override
        public OrderInfo createOrder(String orderNo, PurchaseInfo info, PurchaseProductDetails details) {
            OrderInfo order = new OrderInfo();
            order.setOrderId(orderNo);
            // The transaction id is set to the same value as the order id.
            order.setTransId(orderNo);
            order.setUserId(info.getUserId());
            order.setProductId(info.getProductId());
            order.setProductDetails(details);
            return order;
        }

        @Override
        public void deliver(Activity a, PurchaseInfo info, StorePurchaseData data, Bundle ext, PurchaseCallback<DeliverInfo> cb) {
            if (deliveryDown) {
                // Reported as an error with no extras, which the SDK turns into 20050 with its own
                // extras.
                cb.onError(10001, "network error", null);
                return;
            }
            delivered = data;
            cb.onSuccess(new DeliverInfo());
        }
    }

    /** Records the steps in the order they start. */
    private class StepRecorder extends PurchaseStageListener {
        /**
         * Only start hooks are overridden, so each step is logged once, when it begins.
         */
        @Override
        public void initStart(PurchaseInfo purchaseInfo) {
            steps.add("init");
        }

        @Override
        public void queryPurchaseStart(PurchaseInfo purchaseInfo) {
            steps.add("queryPurchases");
        }

        @Override
        public void queryProductStart(String productId) {
            steps.add("queryProduct " + productId);
        }

        @Override
        public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails details) {
            steps.add("getOrderId " + details.getPrice());
        }

        @Override
        public void inAppPurchaseStart(OrderInfo orderInfo) {
            steps.add("inAppPurchase " + orderInfo.getOrderId());
        }

        @Override
        public void consumeStart(StorePurchaseData data) {
            steps.add("consume");
        }

        @Override
        public void deliverStart(StorePurchaseData data) {
            // The developer payload carries the SDK order id, so a paid purchase logs deliver
            // SDK-1.
            steps.add("deliver " + data.getDeveloperPayload());
        }
    }
}
