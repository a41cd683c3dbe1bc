/*
 * Extends ActionChain to carry results between steps and to keep the SDK order of each running
 * purchase in a static map keyed by the chain's PurchaseInfo. The order step's result is cached
 * and passed on, and in-app and subscription steps pass their result on. A delivery error becomes
 * a continuation when a step follows, so a later step such as resupply can run. Every end of the
 * flow (success, error, failure, cancel) removes the cache entry, and a successful result that is
 * store purchase data is replaced by a Bundle holding the SDK and store order ids.
 */
package com.lanrato.riversdk.core.purchase.pur.chain;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseBuilder;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchase chain that keeps the SDK order of the running purchase, hands each step's result (order, store
 * purchase) to the next step and ends with the Bundle the game callback reads (SDK_ORDER_ID, CO_ORDER_ID).
 */
public class CachedOrderActionChain extends ActionChain {

    private static final String TAG = "CachedOrderActionChain";

    /** The SDK order of each running purchase. */
    public static final Map<PurchaseInfo, OrderInfo> CACHE = Collections.synchronizedMap(new IdentityHashMap<PurchaseInfo, OrderInfo>());

    public CachedOrderActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler handler, PurchaseBuilder purchaseConfig) {
        super(context, actions, index, handler, purchaseConfig);
    }

    public CachedOrderActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler handler, PurchaseBuilder purchaseConfig, String flowIndexes) {
        super(context, actions, index, handler, purchaseConfig, flowIndexes);
    }

    @Override
    protected ActionChain createNext(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, PurchaseBuilder purchaseConfig, String indexFlow) {
        // The context argument is not used; this chain's getContext() is passed to the next chain
        // instead.
        return new CachedOrderActionChain(getContext(), actions, index, purchaseHandler, purchaseConfig, indexFlow);
    }

    @Override
    protected void onStepResult(String step, PurchaseResult preResult, Object params) {
        switch (step) {
            case "GetOrderIdAction":
                OrderInfo orderInfo = (OrderInfo) preResult.getResult();
                // A null order from the step is stored and forwarded the same way.
                CACHE.put(purchaseInfo, orderInfo);
                proceed(orderInfo);
                break;
            case "InAppPurchaseAction":
            case "SubsPurchaseAction":
                proceed(preResult.getResult());
                break;
            default:
                super.onStepResult(step, preResult, params);
                break;
        }
    }

    @Override
    protected void onCallbackError(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        // delivery not confirmed (network): the purchase goes on to the resupply step if there is one
        if ("DeliverAction".equals(step) && index < actions.size()) {
            LogHelper.d(TAG, "deliver error, continue with " + actions.get(index).actionName);
            try {
                // The previous action's params are handed on unchanged. A ClassCastException from
                // this hand-off falls through to the normal error handling below.
                proceed(getPreviousAction().getParams());
                return;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        super.onCallbackError(step, errorCode, errorMsg, ext);
    }

    @Override
    public void notifySuccess(Object result) {
        // The entry is removed before the type check, so it is freed even when the result is not
        // store purchase data.
        OrderInfo orderInfo = CACHE.remove(purchaseInfo);
        if (result instanceof StorePurchaseData) {
            Bundle bundle = new Bundle();
            // Example: with no cached order, SDK_ORDER_ID is an empty string while CO_ORDER_ID
            // still holds the store order id.
            bundle.putString("SDK_ORDER_ID", orderInfo == null ? "" : orderInfo.getOrderId());
            bundle.putString("CO_ORDER_ID", ((StorePurchaseData) result).getOrderId());
            result = bundle;
        }
        super.notifySuccess(result);
    }

    @Override
    public void notifyError(int code, String message, Map<String, Object> ext) {
        // Each unsuccessful end also drops the entry, so the static map does not keep finished
        // purchases.
        CACHE.remove(purchaseInfo);
        super.notifyError(code, message, ext);
    }

    @Override
    public void notifyFailure(int code, String message) {
        CACHE.remove(purchaseInfo);
        super.notifyFailure(code, message);
    }

    @Override
    public void notifyCancel() {
        CACHE.remove(purchaseInfo);
        super.notifyCancel();
    }
}
