/*
 * Static wrappers over ResupplyDao that save, update, query and delete the order records and store
 * purchase records used for resupply. Orders are mostly addressed by transaction id, and store
 * purchases by store order id. Every call first checks the dao for null: writes are then skipped
 * and queries return null. Queries also return null for an empty key, and order queries turn the
 * dao's empty-order answer into null.
 */
package com.lanrato.riversdk.core.resupply.dao;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply2.ResupplyDao;

/**
 * Resupply storage calls; each does nothing (or finds nothing) while the database is not open.
 */
public class PurchaseDao {

    public static void saveOrderInfo(ResupplyDao db, OrderInfo orderInfo) {
        if (db != null && orderInfo != null) {
            db.insertOrderInfo(orderInfo);
        }
    }

    /** @return the order of this transaction, or null when none is stored */
    public static OrderInfo queryOrderInfo(ResupplyDao db, String transId) {
        // An empty transaction id returns null without touching the dao.
        if (db == null || StringUtils.isEmpty(transId)) {
            return null;
        }
        return found(db.getOrderInfoByTransId(transId));
    }

    /**
     * Unlike the queries, the update and delete calls pass their key on even when it is null or
     * empty.
     */
    public static void updateOrderStatus(ResupplyDao db, String transId, int status) {
        if (db != null) {
            db.updateOrderStatusByTransId(transId, status);
        }
    }

    /**
     * This update is keyed by order id, while the other order updates use the transaction id.
     */
    public static void updateDeveloperPayload(ResupplyDao db, String orderId, String developerPayload) {
        if (db != null) {
            db.updateDeveloperPayload(orderId, developerPayload);
        }
    }

    public static void updateProductDetails(ResupplyDao db, String transId, String productId, String localMoney, String localCurrency) {
        if (db != null) {
            db.updateProductDetails(transId, productId, localMoney, localCurrency);
        }
    }

    /**
     * Stores the SDK order id on the row of this transaction id.
     */
    public static void updateSdkOrderId(ResupplyDao db, String transId, String sdkOrderId) {
        if (db != null) {
            db.updateOrderIdByTransId(transId, sdkOrderId);
        }
    }

    public static void updateConsumeStatus(ResupplyDao db, String gpOrderId, int consumeStatus) {
        if (db != null) {
            db.updateConsumeStatusByOrderId(gpOrderId, consumeStatus);
        }
    }

    public static void removeOrderInfo(ResupplyDao db, String transId) {
        if (db != null) {
            db.deleteOrderInfoByTransId(transId);
        }
    }

    public static void removeStorePurchaseData(ResupplyDao db, String gpOrderId) {
        if (db != null) {
            db.deletePurchaseDataByOrderId(gpOrderId);
        }
    }

    public static StorePurchaseData queryStorePurchaseData(ResupplyDao db, String gpOrderId) {
        if (db == null || StringUtils.isEmpty(gpOrderId)) {
            return null;
        }
        // The store purchase is returned as the dao gives it; only order queries go through
        // found().
        return db.getPurchaseDataByOrderId(gpOrderId);
    }

    public static void saveStorePurchaseData(ResupplyDao db, StorePurchaseData purchaseData) {
        if (db != null && purchaseData != null) {
            db.insertStorePurchaseData(purchaseData);
        }
    }

    /** @return the latest order of this product made before the timestamp, or null */
    public static OrderInfo findOrderInfo(ResupplyDao db, String productId, String timestamp) {
        // Both the product id and the timestamp must be non-empty; if either is missing, the
        // method returns null.
        if (db == null || StringUtils.isEmpty(productId) || StringUtils.isEmpty(timestamp)) {
            return null;
        }
        return found(db.matchOrderInfo(productId, timestamp));
    }

    // the dao answers an empty order when no row matched
    private static OrderInfo found(OrderInfo orderInfo) {
        // Only the transId field decides: a non-null order with an empty transId is treated as no
        // match.
        return orderInfo == null || StringUtils.isEmpty(orderInfo.getTransId()) ? null : orderInfo;
    }
}
