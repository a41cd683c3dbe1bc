/*
 * Delivers one store purchase through the chain's order factory and reports deliverStart and
 * deliverEnd to the chain's optional stage listener. run checks the input and calls
 * deliverPurchase, which passes the chain's purchaseInfo, the purchase and getExtras() to
 * orderFactory.deliver. The callback records a PurchaseResult for success, failure and error, then
 * ends the chain: finished handles success, failure and cancel, and netErrorCallback handles
 * errors. The constructor marks the action as not cancelable.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.Map;

/**
 * 发货的操作
 */
public class DeliverAction extends PurchaseAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {
    public static final String ACTION_NAME = "DeliverAction";

    public DeliverAction(String name) {
        super(name);
        setActionCancelable(false);
    }

    @Override
    public void run(ActionContext context, final StorePurchaseData purchaseData) {
        LogHelper.i(ACTION_NAME, "deliver run purchases:" + StringUtils.toLogString(purchaseData));
        final ActionChain chain = (ActionChain) context;

        PurchaseStageListener stageListener = chain.linkedChain;
        if (stageListener != null) {
            // deliverStart fires before the null check, so the listener can receive a null
            // purchase.
            stageListener.deliverStart(purchaseData);
        }
        if (purchaseData == null) {
            LogHelper.e(tag, "deliver error! the originalPurchase is null!");
            PurchaseStageListener stageListener1 = chain.linkedChain;
            if (stageListener1 != null) {
                stageListener1.deliverEnd(20051, "deliver error! the originalPurchase is null!", null);
            }
            // A null purchase ends through unKnownErrorCallback with code 20051 rather than
            // through finished, and no PurchaseResult is recorded.
            unKnownErrorCallback(chain, tag, 20051, null);
            return;
        }

        try {
            deliverPurchase(chain, purchaseData);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown while deliver is being invoked is caught here, including the
            // ClassCastException from a non-Activity context, and is reported as 20051.
            if (chain.linkedChain != null) {
                chain.linkedChain.deliverEnd(20051, e.toString(), null);
            }
            exceptionCallback(chain.getContext(), chain, tag, 20051, e, null);
        }
    }

    private void deliverPurchase(ActionChain chain, final StorePurchaseData purchaseData) {
        LogHelper.i(tag, "deliver purchase:" + StringUtils.toLogString(purchaseData));

        // The chain's context must be an Activity; any other type throws here, and run's catch
        // handles it.
        Activity activity = (Activity) chain.getContext();
        // getExtras() supplies the extras Bundle; it is null unless a subclass overrides it.
        chain.orderFactory.deliver(activity, chain.purchaseInfo, purchaseData, getExtras(), new PurchaseCallback<DeliverInfo>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogHelper.w(tag, "devliver onFailure[" + purchaseData.toString() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                PurchaseStageListener stageListener = chain.linkedChain;
                if (stageListener != null) {
                    stageListener.deliverEnd(20051, errorMsg, purchaseData);
                }
                // Failure records status 0 with code 20051 and the handler's message, carrying the
                // purchase, and then ends the chain with the same values.
                setPurchaseResult(new PurchaseResult(
                                0,
                                20051,
                                errorMsg,
                                false
                                , purchaseData)
                );
                chain.finished(tag, 0, 20051, errorMsg, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                LogHelper.e(tag, "devliver onError[" + purchaseData.toString() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                PurchaseStageListener stageListener = chain.linkedChain;
                if (stageListener != null) {
                    stageListener.deliverEnd(20050, errorMsg, purchaseData);
                }
                // An error records status 2 with code 20050 and passes the handler's extras to
                // netErrorCallback instead of calling finished directly.
                setPurchaseResult(new PurchaseResult(
                                2,
                                20050,
                                errorMsg,
                                false
                                , purchaseData)
                );
                netErrorCallback(chain.getContext(), chain, tag, 20050, errorMsg, extras);
            }

            @Override
            public void onSuccess(DeliverInfo deliverInfo) {
                LogHelper.i(tag, "devliver onSuccess!! devliver=" + StringUtils.toLogString(deliverInfo));
                PurchaseStageListener stageListener = chain.linkedChain;
                if (stageListener != null) {
                    stageListener.deliverEnd(1, "SUCCESS", purchaseData);
                }
                // Success stores the delivered purchase, not the DeliverInfo, as this action's
                // result; the DeliverInfo is only logged.
                setPurchaseResult(new PurchaseResult(1, 1, "SUCCESS", true, purchaseData));
                chain.finished(tag, 1, 1, "SUCCESS", null);
            }

            @Override
            public void onCancel() {
                LogHelper.w(tag, "devliver onFailure[" + purchaseData.toString() + "] onCancel!!");
                PurchaseStageListener stageListener = chain.linkedChain;
                if (stageListener != null) {
                    stageListener.deliverEnd(20051, "CANCEL", purchaseData);
                }
                // Cancel records no PurchaseResult, unlike the other three outcomes, and ends with
                // status -1 and code 20051.
                chain.finished(tag, -1, 20051, "CANCEL", null);
            }
        });
    }


    /**
     * Extension point for the extras sent with deliver; the default sends none.
     */
    protected Bundle getExtras() {
        return null;
    }

}
