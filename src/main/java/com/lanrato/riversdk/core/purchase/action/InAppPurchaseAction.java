/*
 * Launches the store purchase flow for an order through chain.handler.startPurchase and stores the
 * returned StorePurchaseData as this action's result. Each step is reported to the chain's
 * optional stage listener through inAppPurchaseStart and inAppPurchaseEnd. The listener gets 20030
 * for every end that is not a success, while chain.finished gets the handler's own code on failure
 * and error. On success the purchase is stamped with the current time and, if it has no developer
 * payload, is given the order's trans id as its payload.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.Map;

/**
 * 拉起支付的 Action
 */
public class InAppPurchaseAction extends PurchaseAction<OrderInfo, PurchaseResult<StorePurchaseData>> {
    public static final String ACTION_NAME = "InAppPurchaseAction";

    public InAppPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionContext context, final OrderInfo orderInfo) {
        LogHelper.i(ACTION_NAME, "launchPurchaseFlow orderInfo:" + StringUtils.toLogString(orderInfo));
        final ActionChain chain = (ActionChain) context;
        PurchaseStageListener stageListener = chain.linkedChain;
        if (stageListener != null) {
            // Fires before the null check, so the listener may receive a null order.
            stageListener.inAppPurchaseStart(orderInfo);
        }
        if (orderInfo == null) {
            LogHelper.e(ACTION_NAME, "launchPurchaseFlow error! orderId is null!");
            PurchaseStageListener stageListener1 = chain.linkedChain;
            if (stageListener1 != null) {
                stageListener1.inAppPurchaseEnd(20030, "launchPurchaseFlow error! orderId is null!", null);
            }
            // A null order ends with status 0 and code 20030 before any store call.
            chain.finished(ACTION_NAME, 0, 20030, "launchPurchaseFlow error! orderId is null!", null);
            return;
        }
        // 发起支付
        try {
            // Requires an Activity context; any other type throws here and is reported through
            // exceptionCallback with 20030.
            Activity activity = (Activity) chain.getContext();
            chain.handler.startPurchase(activity, orderInfo, new PurchaseCallback<StorePurchaseData>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.w(ACTION_NAME, "purchase onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    PurchaseStageListener stageListener = chain.linkedChain;
                    if (stageListener != null) {
                        stageListener.inAppPurchaseEnd(20030, errorMsg, null);
                    }
                    chain.finished(ACTION_NAME, 0, errorCode, errorMsg, null);
                }

                @Override
                public void onSuccess(StorePurchaseData storePurchaseData) {
                    LogHelper.i(ACTION_NAME, "purchase onSuccess purchase=" + StringUtils.toLogString(storePurchaseData));
                    // Stamped with the local clock in milliseconds at callback time, not at launch
                    // time.
                    storePurchaseData.setTimestamp(String.valueOf(System.currentTimeMillis()));
                    // A payload the store already set is kept; only a null or empty one, as judged
                    // by StringUtils.isEmpty, is replaced with orderInfo.getTransId().
                    if (StringUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
                        storePurchaseData.setDeveloperPayload(orderInfo.getTransId());
                    }
                    PurchaseStageListener stageListener = chain.linkedChain;
                    if (stageListener != null) {
                        stageListener.inAppPurchaseEnd(1, "SUCCESS", storePurchaseData);
                    }
                    setPurchaseResult(new PurchaseResult(1, 1, "SUCCESS", true, storePurchaseData));
                    chain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "purchase onCancel!!");
                    PurchaseStageListener stageListener = chain.linkedChain;
                    if (stageListener != null) {
                        stageListener.inAppPurchaseEnd(20030, "CANCEL", null);
                    }
                    // Cancel ends with status -1 and code -1, and the listener gets 20030 with the
                    // message CANCEL.
                    chain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                    LogHelper.w(ACTION_NAME, "purchase onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    PurchaseStageListener stageListener = chain.linkedChain;
                    if (stageListener != null) {
                        stageListener.inAppPurchaseEnd(20030, errorMsg, null);
                    }
                    // Error ends with status 2 and the handler's code, passing null extras to
                    // finished.
                    chain.finished(ACTION_NAME, 2, errorCode, errorMsg, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PurchaseStageListener stageListener1 = chain.linkedChain;
            if (stageListener1 != null) {
                stageListener1.inAppPurchaseEnd(20030, e.toString(), null);
            }
            // An exception thrown while startPurchase is being invoked is reported as 20030.
            exceptionCallback(chain.getContext(), chain, ACTION_NAME, 20030, e, null);
        }
    }
}
