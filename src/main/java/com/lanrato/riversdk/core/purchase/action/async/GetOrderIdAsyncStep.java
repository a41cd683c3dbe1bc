/*
 * Starts an asynchronous purchase by giving it a transaction id from PurchaseUtils and then moving
 * the chain on without waiting for an order. Product details come from memory, else from file, and
 * the chain's linkedChain is told the order request started. When details, an order factory and an
 * Activity context are all present, an order is requested in parallel. On success that request
 * tells the listener, sets the OrderInfo as this step's result and calls chain.finished. Every
 * failure path only logs and tells the listener, so the purchase continues without a server order
 * id.
 */
package com.lanrato.riversdk.core.purchase.action.async;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;

import java.util.Map;

/**
 * First step of an asynchronous purchase: gives the purchase its own (ASYNC_) transaction id and goes on at once;
 * the server order, asked for in parallel when the product is known, only updates the cached order.
 */
public class GetOrderIdAsyncStep extends PurchaseAction<Object, PurchaseResult<OrderInfo>> {

    public GetOrderIdAsyncStep(String name) {
        super(name);
    }

    @Override
    public void run(ActionContext context, Object params) {
        final ActionChain chain = (ActionChain) context;
        final PurchaseInfo purchaseInfo = chain.purchaseInfo;
        // The transaction id is set first so that the listener and the order request below both
        // see it.
        purchaseInfo.setTransId(PurchaseUtils.buildTransactionId(purchaseInfo));
        final PurchaseStageListener listener = chain.linkedChain;
        PurchaseProductDetails details = PurchaseDao.getProductDetailsFromMemory(purchaseInfo.getProductId());
        if (details == null) {
            // The file is read only on a memory miss, and both lookups may give null.
            details = PurchaseDao.getProductDetailsFromFile(chain.getContext(), purchaseInfo.getProductId());
        }
        if (listener != null) {
            // getOrderIdStart is called even when no order will be requested, and details may be
            // null here.
            listener.getOrderIdStart(purchaseInfo, details);
        }
        // All three are needed: createOrder takes the factory, the product details and an
        // Activity.
        if (details != null && chain.orderFactory != null && chain.getContext() instanceof Activity) {
            requestOrder(chain, (Activity) chain.getContext(), purchaseInfo, details);
        } else {
            LogHelper.w(actionName, "no product details yet, the order id is left to the delivery");
        }
        // proceed runs on every path and does not wait for the order callback, so the chain moves
        // on whether or not an order arrives.
        chain.proceed(params);
    }

    private void requestOrder(final ActionChain chain, Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails details) {
        try {
            chain.orderFactory.createOrder(activity, purchaseInfo, details, null, new PurchaseCallback<OrderInfo>() {
                @Override
                public void onSuccess(OrderInfo orderInfo) {
                    if (chain.linkedChain != null) {
                        chain.linkedChain.getOrderIdEnd(1, "SUCCESS", orderInfo);
                    }
                    // On success the order becomes this step's result and chain.finished is
                    // called, in addition to the proceed already made in run.
                    setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, orderInfo));
                    chain.finished(actionName, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Failure and cancel map to 20021 and error maps to 20020; the errorCode given
                    // by the factory is dropped.
                    onOrderFailed(chain, 20021, errorMsg);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                    onOrderFailed(chain, 20020, errorMsg);
                }

                @Override
                public void onCancel() {
                    onOrderFailed(chain, 20021, "CANCEL");
                }
            });
        } catch (Exception e) {
            // An exception thrown by createOrder is reported like a failure with the exception
            // text as message. run still calls proceed afterwards.
            onOrderFailed(chain, 20021, e.toString());
        }
    }

    // the purchase goes on without a server order id
    private void onOrderFailed(ActionChain chain, int code, String msg) {
        // Only logs and notifies the listener with a null order; chain.finished is never called,
        // so this step gets no result.
        LogHelper.w(actionName, "get order id failed code=" + code + " msg=" + msg);
        if (chain.linkedChain != null) {
            chain.linkedChain.getOrderIdEnd(code, msg, null);
        }
    }
}
