/*
 * Ujoy purchase flow on top of PurchaseBusinessImp. launchPurchase caches the purchase info, then
 * opens the purchase screen whose view class getViewClassPath names. The order and delivery steps
 * send their shop requests through a PurchaseRequestUtils delegate, each wrapping the caller's
 * callback in ProductDetailsCallback or PurchaseDataCallback. The synchronous createOrder overload
 * instead builds an OrderInfo locally from the order number, with no request.
 */
package com.lanrato.riversdk.ujoy.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusinessImp;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * Ujoy purchase business: opens the Google Play purchase screen and talks to the Ujoy shop server
 * (order submit, delivery callback) through PurchaseRequestUtils.
 */
public class UjoyPurchaseBusinessImpl extends PurchaseBusinessImp {

    private static final String TAG = "UjoyPurchaseBusinessImpl";

    public UjoyPurchaseBusinessImpl() {
        // The superclass constructor has already run here, so the delegate receives whatever dao
        // it set.
        delegate = new PurchaseRequestUtils(dao);
    }

    @Override
    public String getViewClassPath() {
        // Returned as a class-name string for the purchase screen to create; renaming
        // UjoyPurchaseView changes this value.
        return UjoyPurchaseView.class.getName();
    }

    @Override
    public void launchPurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        LogHelper.d(TAG, "launchPurchase activity=" + activity + " purchaseInfo=" + purchaseInfo);
        // Caching comes before openPurchaseActivity, so the info is in place when the opened
        // screen starts.
        cachePurchaseInfo(activity, purchaseInfo);
        openPurchaseActivity(activity, purchaseInfo);
    }

    @Override
    public void createOrder(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext,
                            PurchaseCallback<OrderInfo> callback) {
        // The order request goes through the delegate's launchPurchase; ProductDetailsCallback
        // carries purchaseInfo and productDetails along with the caller's callback.
        delegate.launchPurchase(activity, purchaseInfo, productDetails, ext, new ProductDetailsCallback(purchaseInfo, productDetails, callback));
    }

    @Override
    public OrderInfo createOrder(String orderNo, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        return buildPurchaseModel(orderNo, purchaseInfo, productDetails);
    }

    @Override
    public void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext,
                        PurchaseCallback<DeliverInfo> callback) {
        // Delivery goes through the delegate's consumePurchase, and its result reaches the caller
        // via PurchaseDataCallback.
        delegate.consumePurchase(activity, purchaseInfo, purchaseData, ext, new PurchaseDataCallback(callback));
    }
}
