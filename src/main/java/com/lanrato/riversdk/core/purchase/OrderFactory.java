package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * Server side of a purchase: creates the SDK order and delivers a paid purchase.
 */
public interface OrderFactory {

    /** Asks the server for an order id for this purchase. */
    void createOrder(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext,
                     PurchaseCallback<OrderInfo> callback);

    /** Builds the local order for an order number already known. */
    OrderInfo createOrder(String orderNo, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails);

    /** Sends the paid purchase to the server for delivery. */
    void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext,
                 PurchaseCallback<DeliverInfo> callback);
}
