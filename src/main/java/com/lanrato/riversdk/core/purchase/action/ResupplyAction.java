/*
 * Ends a purchase chain by checking the result of the chain's delivery step. If no purchase
 * reached this step, no delivery step or result exists, or the delivery succeeded, the purchase
 * data passes on as a success. Otherwise the paid purchase is offered to the user through the
 * resupply dialog or queued as a resupply task. The chain then finishes with the delivery step's
 * code and message, plus extras naming the failed step, the store order id and, when one is cached
 * in CachedOrderActionChain.CACHE, the SDK order id.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.pur.chain.CachedOrderActionChain;
import com.lanrato.riversdk.core.resupply.ResupplyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Last step of a purchase: when the delivery was not confirmed, the paid purchase is handed to the resupply
 * queue (after asking the user, if showDialog) and the delivery error is reported; otherwise the purchase
 * passes through as the flow's result.
 */
public class ResupplyAction extends PurchaseAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    private final ResupplyListener listener;
    private final boolean showDialog;

    public ResupplyAction(String name, ResupplyListener listener) {
        this(name, listener, true);
    }

    public ResupplyAction(String name, ResupplyListener listener, boolean showDialog) {
        super(name);
        this.listener = listener;
        this.showDialog = showDialog;
        setActionCancelable(false);
    }

    @Override
    public void run(ActionContext context, StorePurchaseData purchaseData) {
        ActionChain chain = (ActionChain) context;
        PurchaseAction deliverAction = findDeliverAction(chain);
        // A missing delivery step and a delivery step without a result both count as a confirmed
        // delivery in the check below.
        PurchaseResult deliverResult = deliverAction == null ? null : deliverAction.getPurchaseResult();
        // Example: a non-null purchase with a delivery result whose isSuccess() is false takes the
        // resupply path; every other combination finishes with code 1.
        if (purchaseData == null || deliverResult == null || deliverResult.isSuccess()) {
            setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, purchaseData));
            // The second argument is 1 here and 2 on the resupply path below, while the third
            // carries the result code.
            chain.finished(actionName, 1, 1, "SUCCESS", null);
            return;
        }
        LogHelper.w(actionName, "deliver not confirmed, resupply later. code=" + deliverResult.getCode());
        Context ctx = chain.getContext();
        // The dialog needs showDialog set and a live Activity as the chain's context; a
        // non-Activity context always falls back to queuing the task without asking.
        if (showDialog && ctx instanceof Activity && CommonUtils.isValidActivity((Activity) ctx)) {
            ResupplyManager.getInstance().showResupplyDialog((Activity) ctx, purchaseData, null);
        } else {
            ResupplyManager.getInstance().addTask(purchaseData);
        }
        // The flow's result becomes the delivery step's own result, so callers see the delivery
        // error code rather than a success.
        setPurchaseResult(deliverResult);
        Map<String, Object> ext = new HashMap<>();
        ext.put("PURCHASE_STEP", deliverAction.actionName);
        // A null message is stored as an empty string, so this key never maps to null.
        ext.put("EXT_MSG", deliverResult.getMsg() == null ? "" : deliverResult.getMsg());
        ext.put("CO_ORDER_ID", purchaseData.getOrderId());
        // The cache compares keys by identity, so this only finds the order stored for this
        // chain's own purchaseInfo object.
        OrderInfo orderInfo = CachedOrderActionChain.CACHE.get(chain.purchaseInfo);
        if (orderInfo != null) {
            ext.put("SDK_ORDER_ID", orderInfo.getOrderId());
        }
        chain.finished(actionName, 2, deliverResult.getCode(), deliverResult.getMsg(), ext);
    }

    // the delivery step of this chain
    private PurchaseAction findDeliverAction(ActionChain chain) {
        // Scans from the last action to the first, so the latest DeliverAction or
        // DeliverAsyncAction wins. It returns null when neither name occurs.
        for (int i = chain.actions.size() - 1; i >= 0; i--) {
            String name = chain.actions.get(i).actionName;
            if ("DeliverAction".equals(name) || "DeliverAsyncAction".equals(name)) {
                return chain.actions.get(i);
            }
        }
        return null;
    }

    /** The business that owns the purchase flow and its resupply. */
    public interface ResupplyListener {
    }
}
