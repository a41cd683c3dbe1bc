/*
 * Tracks a store purchase whose result arrives through later callbacks, building the local
 * resupply record early and patching it as each stage ends. getOrderIdStart builds and saves an
 * order model, and getOrderIdEnd copies the server order id into it. queryProductEnd adds price
 * and currency, and the inherited deliverEnd writes the mapped order status back with
 * update-or-insert. Local order and purchase data are removed only in consumeEnd, once the order
 * status is already at least 1. A failed init or product query removes the saved order info
 * instead.
 */
package com.lanrato.riversdk.core.purchase.listener;

import android.content.Context;

import aop.track.purchase.stage.annotation.ActivityAnnotation;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusinessImp;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.ResupplyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 异步回调的动作监听器
 * 在各阶段记录埋点并更新本地补单数据
 */
public class AsyncPurchaseListener extends CustomPurchaseListener {
    public static final String TAG8 = "APActionListener";

    public AsyncPurchaseListener(Context context, PlatformInfo.Platform platform
            , PurchaseInfo purchaseInfo, PurchaseBusinessImp platformCallback) {
        super(context, platform, purchaseInfo, platformCallback);
        // Runs after the superclass constructor has set its own tag, so this tag is the one used
        // in the timestamp logs.
        setTag(TAG8);
    }

    /**
     * Unlike the base version this never removes local data: it maps the code onto orderInfo (for
     * example 20051 gives status 2) and writes the whole order back with an update-or-insert,
     * leaving removal to consumeEnd.
     */
    @Override
    protected void handleConsumeResult(int statusCode) {
        if (storePurchaseData == null) {
            return;
        }
        updateOrderStatus(statusCode);

        //更新或插入本地订单
        ResupplyManager.getInstance().updateOrderStatusOrInsert(orderInfo);
    }

    /**
     * Carries the same fields as the base checkpoint plus sdkTransId, but is sent as a
     * custom_sdk_func event under store instead of through trackPurchaseStatus.
     */
    @Override
    protected void trackStage(String stage) {
        Map<String, Object> eventData = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, eventData);
        eventData.put("type", "google");
        eventData.put("stage", stage);
        eventData.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        eventData.put("sdkTransId", purchaseInfo == null ? "" : purchaseInfo.getTransId());
        eventData.put("coOrderId", storePurchaseData != null ? storePurchaseData.getOrderId() : "");
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "store", eventData);
    }

    @Override
    @ActivityAnnotation
    public void consumeEnd(int statusCode, String message, StorePurchaseData sourcePurchaseData) {
        LogHelper.d("AsyncPurchaseActionListener", "consumeEnd code=" + statusCode + " msg=" + message
                + " purchaseData=" + sourcePurchaseData);
        LogHelper.d(tag, "consumeEnd timestamp:" + CommonUtils.getTimeMillisString());

        //仅更新状态
        if (sourcePurchaseData != null) {
            // Only the consume status is copied from the callback's data; the rest of
            // storePurchaseData, including the payload and order id used for removal below, is
            // kept as received in inAppPurchaseEnd.
            storePurchaseData.setConsumeStatus(sourcePurchaseData.getConsumeStatus());
        }

        trackStage("consume_end");

        if (statusCode != 1) {
            reportFailure(statusCode, message, "consume_end");
            return;
        }

        //检查订单是否已经结束
        int orderStatus = orderInfo == null ? -100 : orderInfo.getStatus();
        // -100 marks a missing order. Statuses 1 and 2 come from updateOrderStatus after
        // deliverEnd, so a consume ending after a finished delivery clears local data. A consume
        // ending first (status 0, -1 or no order) only records the consume status for resupply.
        if (orderStatus >= 1) {
            // Marks the transaction finished so a late getOrderIdEnd is ignored.
            aborted = true;
            //已经结束，移除本地数据
            ResupplyManager.getInstance().removeOrderAndPurData(storePurchaseData.getDeveloperPayload()
                    , storePurchaseData.getOrderId());
        } else {
            //更新补单列表状态
            ResupplyManager.getInstance().updateConsumeStatus(storePurchaseData);
        }

    }

    @Override
    @ActivityAnnotation
    public void getOrderIdEnd(int statusCode, String message, OrderInfo sourceOrderInfo) {
        LogHelper.d("AsyncPurchaseActionListener", "getOrderIdEnd code=" + statusCode + " msg=" + message
                + " serverOrderInfo=" + sourceOrderInfo);
        LogHelper.d(tag, "getOrderIdEnd timestamp:" + CommonUtils.getTimeMillisString());

        //该次交易已中止
        if (aborted) {
            LogHelper.d(tag, "getOrderIdEnd purchase was abort!!");
            return;
        }

        // Keeps the model built in getOrderIdStart and copies only the server order id into it;
        // the callback's object is adopted only when none was built.
        if (orderInfo == null) {
            orderInfo = sourceOrderInfo;
        } else if (sourceOrderInfo != null) {
            //更新orderId
            orderInfo.setOrderId(sourceOrderInfo.getOrderId());
        }

        // 更新sdkOrderId
        if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getTransId()) && StringUtils.isNotEmpty(orderInfo.getOrderId())) {
            // The update is keyed by transId and needs both ids, so without either one no local
            // update is made.
            ResupplyManager.getInstance().updateSDKOrderIdAsync(orderInfo.getTransId(), orderInfo.getOrderId());
        }

        // Unlike the base class, the checkpoint is recorded even on failure and aborted is not
        // set; the failure is reported instead.
        trackStage("get_orderid_end");

        if (statusCode != 1) {
            reportFailure(statusCode, message, "get_orderid_end");
        }
    }

    @Override
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        super.getOrderIdStart(purchaseInfo, productDetails);

        if (purchaseInfo != null) {
            // Saves the order before the order-id request returns, so a local record exists even
            // if the flow stops here; getOrderIdEnd later fills in the order id on this same
            // object.
            orderInfo = callback.buildPurchaseModel("",purchaseInfo,productDetails);
            //保存订单信息
            ResupplyManager.getInstance().saveOrderInfo(orderInfo);
        }
    }

    @Override
    public void initEnd(int statusCode, String message, PurchaseInfo purchaseInfo) {
        super.initEnd(statusCode, message, purchaseInfo);

        // super.initEnd has already stored purchaseInfo and set aborted; here a failure also
        // removes any saved order info that has a transId.
        if (statusCode != 1) {
            reportPendingOrder();
        }
    }

    @Override
    public void queryProductEnd(int statusCode, String message, PurchaseProductDetails productDetails) {
        super.queryProductEnd(statusCode, message, productDetails);

        if (statusCode == 1 && productDetails != null) {
            // Only details for the product being bought are applied; a mismatch is ignored and
            // removes nothing. Price in micros and currency code are stored under the purchase's
            // transId.
            if (productDetails.getProductId().equals(purchaseInfo.getProductId())) {
                if (orderInfo != null) {
                    orderInfo.setProductDetails(productDetails);
                }
                //补充商品的金额和币种信息
                ResupplyManager.getInstance().updateProductDetailsAsync(purchaseInfo.getTransId(), productDetails.getProductId()
                        ,productDetails.getPriceMicros(),productDetails.getCurrencyCode());
            }

        } else {
            // A failed query or missing details drops the saved order info through
            // reportPendingOrder.
            reportPendingOrder();
        }
    }

    @Override
    protected void trackFailure(String statusCode, String errorCode, String errorMessage, String stage) {
        Map<String, Object> params = new HashMap<>();
        params.put("statusCode", String.valueOf(statusCode));
        params.put("errorCode", errorCode);
        params.put("msg", errorMessage);
        params.put("stage", stage);
        params.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        params.put("sdkTransId", purchaseInfo == null ? "" : purchaseInfo.getTransId());
        params.put("coOrderId", storePurchaseData != null ? storePurchaseData.getOrderId() : "");
        // Same payload as the base failure event plus sdkTransId.
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, params);
    }
}
