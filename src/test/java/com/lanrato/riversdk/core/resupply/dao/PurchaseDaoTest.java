/*
 * Checks PurchaseDao's static storage calls against a ResupplyDao database opened on the
 * Robolectric application. Orders are kept by transaction id: the test saves them, reads them back
 * with their product details, updates their status and removes them. A store purchase without a
 * payload is matched through findOrderInfo by product and timestamp. Store purchases are kept by
 * store order id, with payload and consume status updated in place. Every call takes the database
 * handle first, and a null handle makes a query return null.
 */
package com.lanrato.riversdk.core.resupply.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply2.ResupplyDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Order storage for resupply: orders by transaction id, purchases by store order id, matching by product and time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseDaoTest {

    /**
     * JUnit creates a new instance for each test method, so each test opens its own handle.
     */
    private final ResupplyDao db = new ResupplyDao(RuntimeEnvironment.getApplication());

    /**
     * Builds orders that differ only in trans id, product and timestamp; the trans id doubles as
     * the order id, and the price details are nested in the order.
     */
    private static OrderInfo order(String transId, String productId, String timestamp) {
        OrderInfo order = new OrderInfo();
        order.setTransId(transId);
        order.setOrderId(transId);
        order.setProductId(productId);
        order.setTimestamp(timestamp);
        order.setUserId("user-1");
        order.setRoleId("role-1");
        order.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
        order.setPurchaseMode("1");
        PurchaseProductDetails details = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        details.setPriceMicros("990000");
        details.setCurrencyCode("USD");
        order.setProductDetails(details);
        return order;
    }

    @Test
    public void orderIsStoredOnceByTransactionIdAndUpdated() {
        PurchaseDao.saveOrderInfo(db, order("SDK-1", "gem_60", "1000"));
        OrderInfo again = order("SDK-1", "gem_120", "2000");
        // Same trans id as the first save with a different product: the stored row still reads
        // gem_60, so this second save leaves the first row as it was.
        PurchaseDao.saveOrderInfo(db, again);
        OrderInfo gift = order("SDK-2", "gem_60", "1500");
        gift.setRemark("gift");
        gift.setReward("1");
        PurchaseDao.saveOrderInfo(db, gift);
        // The reward set on a remarked order survives the round trip.
        assertEquals("1", PurchaseDao.queryOrderInfo(db, "SDK-2").getReward());

        OrderInfo stored = PurchaseDao.queryOrderInfo(db, "SDK-1");
        assertEquals("gem_60", stored.getProductId());
        assertEquals("user-1", stored.getUserId());
        // The nested product details are rebuilt on read, down to the price micros.
        assertEquals("990000", stored.getProductDetails().getPriceMicros());
        assertEquals(PlatformInfo.Platform.GOOGLEPLAY, stored.getPlatform());

        PurchaseDao.updateOrderStatus(db, "SDK-1", OrderInfo.STATUS_DONE);
        assertEquals(OrderInfo.STATUS_DONE, PurchaseDao.queryOrderInfo(db, "SDK-1").getStatus());

        PurchaseDao.removeOrderInfo(db, "SDK-1");
        assertNull(PurchaseDao.queryOrderInfo(db, "SDK-1"));
        // A null database yields null rather than an exception.
        assertNull("no database, nothing found", PurchaseDao.queryOrderInfo(null, "SDK-1"));
    }

    @Test
    public void purchaseWithoutPayloadIsMatchedToLatestEarlierOrderOfItsProduct() {
        PurchaseDao.saveOrderInfo(db, order("SDK-1", "gem_60", "1700000000100"));
        PurchaseDao.saveOrderInfo(db, order("SDK-2", "gem_60", "1700000000200"));
        PurchaseDao.saveOrderInfo(db, order("SDK-3", "gem_120", "1700000000250"));
        PurchaseDao.saveOrderInfo(db, order("SDK-4", "gem_60", "1700000000300"));

        // At 1700000000250 for gem_60: SDK-1 (…100) and SDK-2 (…200) are earlier, SDK-4 (…300) is
        // later and SDK-3 is another product, so the latest earlier match is SDK-2.
        assertEquals("SDK-2", PurchaseDao.findOrderInfo(db, "gem_60", "1700000000250").getTransId());
        // No gem_60 order is earlier than …050, so there is no match.
        assertNull(PurchaseDao.findOrderInfo(db, "gem_60", "1700000000050"));
    }

    @Test
    public void storePurchaseIsKeptByStoreOrderIdWithItsConsumeState() {
        StorePurchaseData data = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        data.setOrderId("GPA.1");
        data.setProductId("gem_60");
        // Saved with an empty payload, then filled in by store order id once its order is known.
        data.setDeveloperPayload("");
        data.setOriginPurchaseData("{\"orderId\":\"GPA.1\"}");
        data.setSignature("sig");
        PurchaseDao.saveStorePurchaseData(db, data);

        PurchaseDao.updateDeveloperPayload(db, "GPA.1", "SDK-1");
        PurchaseDao.updateConsumeStatus(db, "GPA.1", 1);
        StorePurchaseData stored = PurchaseDao.queryStorePurchaseData(db, "GPA.1");
        assertEquals("SDK-1", stored.getDeveloperPayload());
        assertEquals(1, stored.getConsumeStatus());
        // Fields not touched by the updates, such as the signature, are kept.
        assertEquals("sig", stored.getSignature());

        PurchaseDao.removeStorePurchaseData(db, "GPA.1");
        assertNull(PurchaseDao.queryStorePurchaseData(db, "GPA.1"));
    }
}
