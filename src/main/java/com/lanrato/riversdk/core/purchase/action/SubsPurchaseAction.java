/*
 * Starts the store subscription purchase for an OrderInfo and turns the asynchronous outcome into
 * the chain's result. run signals inAppPurchaseStart, rejects a null order with code 20031, then
 * casts the chain's context to Activity and calls handler.startSubscription. Success stores a
 * PurchaseResult holding the returned purchase and finishes with status 1. Failure, cancel and
 * error report inAppPurchaseEnd with 20031 and no purchase, then finish with status 0, -1 and 2.
 * An exception while starting the flow goes to exceptionCallback with 20031.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public class SubsPurchaseAction extends PurchaseAction<OrderInfo, PurchaseResult<StorePurchaseData>> {

    public static final String ACTION_NAME = "SubsPurchaseAction";

    public SubsPurchaseAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(ActionContext context, OrderInfo orderInfo) {
        LogHelper.i(ACTION_NAME, "launchSubscriptionPurchaseFlow orderInfo:" + StringUtils.objectToString(orderInfo));
        final ActionChain chain = (ActionChain) context;
        PurchaseStageListener listener = chain.linkedChain;
        if (listener != null) {
            listener.inAppPurchaseStart(orderInfo);
        }

        // The null check comes after inAppPurchaseStart, so listeners see a start and then an end
        // with 20031.
        if (orderInfo == null) {
            LogHelper.e(ACTION_NAME, "launchSubscriptionPurchaseFlow error! orderId is null!");
            PurchaseStageListener listener1 = chain.linkedChain;
            if (listener1 != null) {
                listener1.inAppPurchaseEnd(20031, "launchSubscriptionPurchaseFlow error! orderId is null!", null);
            }
            chain.finished(ACTION_NAME, 0, 20031, "launchSubscriptionPurchaseFlow error! orderId is null!", null);
            return;
        }

        try {
            // The cast is inside the try block, so a context that is not an Activity is routed to
            // exceptionCallback with 20031.
            Activity activity = (Activity) chain.getContext();
            chain.handler.startSubscription(activity, orderInfo, new PurchaseCallback<StorePurchaseData>() {

                @Override
                public void onSuccess(StorePurchaseData purchase) {
                    LogHelper.w(ACTION_NAME, "subsPurchase onSuccess!!!! purchase=" + StringUtils.objectToString(purchase));
                    PurchaseStageListener listener2 = chain.linkedChain;
                    if (listener2 != null) {
                        listener2.inAppPurchaseEnd(1, "SUCCESS", purchase);
                    }
                    // Only this path sets a result; the other outcomes end the chain without one.
                    setPurchaseResult(new PurchaseResult<StorePurchaseData>(1, 1, "SUCCESS", true, purchase));
                    chain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // The log reads the product id from chain.purchaseInfo rather than from
                    // orderInfo, so purchaseInfo must be set on the chain.
                    LogHelper.w(ACTION_NAME, "subsPurchase onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    PurchaseStageListener listener2 = chain.linkedChain;
                    if (listener2 != null) {
                        listener2.inAppPurchaseEnd(20031, errorMsg, null);
                    }
                    // The listener always gets 20031, while finished receives the store's own
                    // errorCode.
                    chain.finished(ACTION_NAME, 0, errorCode, errorMsg, null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "subsPurchase onCancel!!");
                    PurchaseStageListener listener2 = chain.linkedChain;
                    if (listener2 != null) {
                        listener2.inAppPurchaseEnd(20031, "CANCEL", null);
                    }
                    chain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int responseCode, String errorMessage, Map<String, Object> extendDatas) {
                    LogHelper.w(ACTION_NAME, "subsPurchase onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + responseCode + " errorMsg = " + errorMessage);
                    PurchaseStageListener listener2 = chain.linkedChain;
                    if (listener2 != null) {
                        listener2.inAppPurchaseEnd(20031, errorMessage, null);
                    }
                    // Error uses status 2 and is the only outcome that forwards extendDatas.
                    chain.finished(ACTION_NAME, 2, responseCode, errorMessage, extendDatas);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PurchaseStageListener listener1 = chain.linkedChain;
            if (listener1 != null) {
                listener1.inAppPurchaseEnd(20031, e.toString(), null);
            }
            exceptionCallback(chain.getContext(), chain, ACTION_NAME, 20031, e, null);
        }
    }
}
