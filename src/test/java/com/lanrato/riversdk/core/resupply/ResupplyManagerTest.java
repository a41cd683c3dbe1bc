/*
 * Robolectric test of how ResupplyManager redelivers a paid store purchase. The purchase business
 * factory is pointed at the test's Shop, whose deliver records every attempt in a shared list and
 * fails while the serverDown flag is set. The first test saves an order, hands the matching store
 * purchase to the manager while the server is down, and checks that both rows stay in the
 * database. It then clears the flag and calls retryPendingTasksAsync, expecting the purchase to be
 * delivered and both rows removed. The second test shows that the back key on the reminder dialog
 * leaves it open.
 */
package com.lanrato.riversdk.core.resupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusinessFactory;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusinessImp;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.callback.DialogListener;
import com.lanrato.riversdk.core.resupply.dao.PurchaseDao;
import com.lanrato.riversdk.core.resupply2.ResupplyDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** A paid purchase whose delivery failed stays stored and is delivered again when the next purchase starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResupplyManagerTest {

    /**
     * A synchronized list, because deliveries may be recorded on the manager's own threads while
     * the test thread reads the list.
     */
    private static final List<String> attempts = Collections.synchronizedList(new ArrayList<String>());
    /**
     * volatile, so a flag change made by the test is seen by a delivery running on another thread.
     */
    private static volatile boolean serverDown;

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void undeliveredPurchaseIsStoredRetriedAndDeliveredOnNextInit() throws Exception {
        // Installed before init, so any purchase mode the manager resolves gets the test's Shop as
        // its business.
        PurchaseBusinessFactory.setCreator(new PurchaseBusinessFactory.BusinessCreator() {
            @Override
            public PurchaseBusinessImp createPurchaseBusiness(String mode) {
                return new Shop();
            }
        });
        final ResupplyManager manager = ResupplyManager.getInstance();
        manager.init(ctx);
        // A fixed wait rather than a signal, so it assumes the background load ends within 300 ms.
        Thread.sleep(300); // init loads the stored rows in the background
        OrderInfo order = new OrderInfo();
        order.setTransId("SDK-1");
        order.setOrderId("SDK-1");
        order.setProductId("gem_60");
        order.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
        order.setPurchaseMode("resupply-test"); // the business of this purchase mode is the test's shop
        // The order is saved first, so the store purchase can be matched to it through its
        // developer payload SDK-1.
        manager.saveOrderInfo(order);
        StorePurchaseData paid = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        paid.setOrderId("GPA.1");
        paid.setProductId("gem_60");
        // The developer payload carries the SDK order id and links this store purchase to the
        // saved order.
        paid.setDeveloperPayload("SDK-1");
        paid.setConsumeStatus(1);
        paid.setOriginPurchaseData("{\"orderId\":\"GPA.1\"}");
        paid.setSignature("sig");

        // the delivery does not reach the server: one retry, then the purchase waits in storage
        serverDown = true;
        // Delivery starts in the background while the server is down.
        manager.addTask(paid);
        // Two attempts are expected: the first delivery and one retry.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return attempts.size() >= 2;
            }
        });
        // An extra pause, so any attempt made after the retry would also show up in the list
        // checked next.
        Thread.sleep(300);
        // Every recorded attempt failed; no delivery got through.
        assertEquals(Collections.nCopies(attempts.size(), "down"), attempts);
        final ResupplyDao db = new ResupplyDao(ctx);
        // The order is still stored and its status is below STATUS_DONE.
        assertTrue("not delivered", PurchaseDao.queryOrderInfo(db, "SDK-1").getStatus() < OrderInfo.STATUS_DONE);
        // The store purchase is kept under its store order id GPA.1.
        assertNotNull(PurchaseDao.queryStorePurchaseData(db, "GPA.1"));

        // the next purchase starts (its init step): the stored purchase is delivered and forgotten
        serverDown = false;
        // Stands in the test for the init step of the next purchase, which retries the stored
        // tasks.
        manager.retryPendingTasksAsync();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A successful delivery removes both the store purchase and the order row.
                return PurchaseDao.queryStorePurchaseData(db, "GPA.1") == null && PurchaseDao.queryOrderInfo(db, "SDK-1") == null;
            }
        });
        // The last attempt carries the store order id and the SDK order id it was matched to.
        assertEquals("delivered GPA.1 for SDK-1", attempts.get(attempts.size() - 1));
    }

    @Test
    public void backOnTheRemindDialogNeitherClosesItNorCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        ResupplyDialogs.showRemindDialog(activity, new DialogListener() {
            public void onConfirm() { answers.add("confirm"); }
            public void onCancel() { answers.add("cancel"); }
            public void onError(Exception e) { answers.add("error"); }
        });
        // Idling the main looper lets the dialog be shown, so getLatestDialog finds it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back must leave the dialog open and call none of confirm, cancel or error.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals("[]", answers.toString());
    }

    /**
     * Polls the condition for up to 5 seconds, idling the main looper each turn so callbacks
     * posted to the main thread run; the final assertion puts the attempts list into the failure
     * message.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(String.valueOf(attempts), true, done.call());
    }

    /** The platform's shop server, as the resupply reaches it. */
    private static class Shop extends PurchaseBusinessImp {
        @Override
        public void deliver(Activity activity, PurchaseInfo info, StorePurchaseData data, Bundle ext, PurchaseCallback<DeliverInfo> cb) {
            // While the flag is set every delivery fails with a network error, code 10001;
            // otherwise it succeeds and records the store order id with the developer payload.
            if (serverDown) {
                attempts.add("down");
                cb.onError(10001, "network error", null);
            } else {
                attempts.add("delivered " + data.getOrderId() + " for " + data.getDeveloperPayload());
                cb.onSuccess(new DeliverInfo());
            }
        }

        @Override
        public void createOrder(Activity activity, PurchaseInfo info, PurchaseProductDetails details, Bundle ext, PurchaseCallback<OrderInfo> cb) {
        }

        @Override
        public OrderInfo createOrder(String orderNo, PurchaseInfo info, PurchaseProductDetails details) {
            return null;
        }

        @Override
        public void launchPurchase(Activity activity, PurchaseInfo info, SDKCallback callback) {
        }

        @Override
        public String getViewClassPath() {
            return null;
        }
    }
}
