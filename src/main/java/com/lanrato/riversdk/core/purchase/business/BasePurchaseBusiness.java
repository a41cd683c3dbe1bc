/*
 * Base for store-specific purchase flows. Subclasses implement three stages: requesting an order,
 * launching the store purchase and consuming it, each answering through a ResultCallback3. They
 * share the PurchaseStore given to the constructor and two helpers backed by PurchaseUtils.
 */
package com.lanrato.riversdk.core.purchase.business;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.purchase.dao.PurchaseStore;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

public abstract class BasePurchaseBusiness implements PurchaseOperations
{
    protected final PurchaseStore dao;

    public BasePurchaseBusiness(PurchaseStore dao) {
        this.dao = dao;
    }

    public abstract void requestOrder(Activity activity, PurchaseInfo purchaseInfo, ResultCallback3<JSONObject> listener);

    public abstract void launchPurchase(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle bundle, ResultCallback3<String> listener);

    public abstract void consumePurchase(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle bundle, ResultCallback3<StorePurchaseData> listener);

    /**
     * Call before building an order so the purchase carries the current account fields;
     * fillAccountInfo changes purchaseInfo in place.
     */
    protected void preparePurchase(PurchaseInfo purchaseInfo) {
        //fill purchase base info.
        PurchaseUtils.fillAccountInfo(purchaseInfo);
    }

    /**
     * Overridable hook; PurchaseBusinessImp.buildPurchaseModel routes through it whenever this
     * object is its delegate.
     */
    protected OrderInfo buildPurchaseModel(String cporderId, PurchaseInfo mPurchaseInfo, PurchaseProductDetails productDetails) {
        return PurchaseUtils.toRecord(cporderId, mPurchaseInfo, productDetails);
    }
}
