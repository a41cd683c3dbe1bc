/*
 * Receives each stage callback of a store purchase flow: init, product query, order-id request,
 * in-app purchase, delivery, consume or acknowledge, purchase query and resupply. Each callback is
 * logged, recorded as a checkpoint through trackStage, and mirrored into the ResupplyManager store
 * that backs resupply. The callbacks share purchaseInfo, orderInfo and storePurchaseData, and
 * later stages read what earlier ones stored; delivery does nothing with local data until
 * inAppPurchaseEnd has supplied a purchase. A status code of 1 means success, and other codes go
 * to reportFailure, which normalises them through UnitedStatusCodeStage before tracking. The
 * aborted flag is set when a stage fails or the purchase is finished.
 */
package com.lanrato.riversdk.core.purchase.listener;

import android.content.Context;

import aop.track.purchase.stage.annotation.ActivityAnnotation;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.purchase.PurchaseEvent;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusinessImp;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.flow.stage.UnitedStatusCodeStage;
import com.lanrato.riversdk.core.resupply.ResupplyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 回调拦截列
 */
public class CustomPurchaseListener extends PurchaseStageListener {

    public static final String TAG7 = "CPActionListener";
    /**
     * Log tag for the timestamp lines; constructors set it with setTag, and subclasses do so after
     * the super call to replace it.
     */
    protected String tag;

    /**
     * Used by reportFailure to normalise the status code and fill errorCode and errorMsg.
     */
    protected UnitedStatusCodeStage callbackHandler;
    protected Context context;
    protected PlatformInfo.Platform platform;
    protected PurchaseInfo purchaseInfo;
    protected PurchaseBusinessImp callback;
    /**
     * Order from getOrderIdEnd, or from a subclass's getOrderIdStart. Its status is rewritten by
     * updateOrderStatus, and its orderId goes into every event as sdkOrderId.
     */
    protected OrderInfo orderInfo;
    /**
     * Store purchase from inAppPurchaseEnd. handleConsumeResult does nothing while it is null, and
     * its developerPayload and orderId key the local removal and status updates.
     */
    protected StorePurchaseData storePurchaseData;
    /**
     * Set once a stage fails or the order is finished, and never reset in this class;
     * AsyncPurchaseListener reads it to ignore a late getOrderIdEnd.
     */
    protected boolean aborted = false;

    public CustomPurchaseListener(Context context, PlatformInfo.Platform platform
            , PurchaseInfo purchaseInfo, PurchaseBusinessImp platformCallback) {
        this.context = context;
        this.platform = platform;
        this.purchaseInfo = purchaseInfo;
        this.callback = platformCallback;
        //状态码处理
        callbackHandler = new UnitedStatusCodeStage(context, null);
        setTag(TAG7);
    }

    protected void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    @ActivityAnnotation
    public void acknowledgeEnd(int statusCode, String message, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "acknowledgeEnd code=" + statusCode + " msg=" + message
                + " storePurchaseData=" + purchaseData);
        LogHelper.d(tag, "acknowledgeEnd timestamp:" + CommonUtils.getTimeMillisString());

        trackStage("acknowledge_end");

        if (statusCode != 1) {
            reportFailure(statusCode, message, "acknowledge_end");
            return;
        }

        //更新到本地数据
        purchaseData.setConsumeStatus(1);
        // The consume status was just set to 1. queryPurchaseEnd later leaves out purchases of
        // type 2 with this status, so they are not queued for resupply again.
        ResupplyManager.getInstance().updateConsumeStatus(purchaseData);
    }

    @Override
    @ActivityAnnotation
    public void acknowledgeStart(StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "acknowledgeStart storePurchaseData=" + purchaseData);
        LogHelper.d(tag, "acknowledgeStart timestamp:" + CommonUtils.getTimeMillisString());

        trackStage("acknowledge_start");
    }

    /**
     * 根据statusCode更新本地订单（orderInfo）的状态
     *
     * @param statusCode
     */
    protected void updateOrderStatus(int statusCode) {
        // Maps the stage code onto the order: 1 gives 1, 20050 gives 0, 20051 gives 2 and any
        // other code gives -1. handleConsumeResult treats 1 and above as finished, so 20051 counts
        // as done and 20050 does not. Without an order nothing changes.
        if (orderInfo != null) {
            switch (statusCode) {
                case 1:
                    orderInfo.setStatus(1);
                    break;
                case 20050:
                    orderInfo.setStatus(0);
                    break;
                case 20051:
                    orderInfo.setStatus(2);
                    break;
                //其他状态一律置为-1
                default:
                    orderInfo.setStatus(-1);
                    break;
            }
        }
    }

    @Override
    @ActivityAnnotation
    public void consumeEnd(int statusCode, String message, StorePurchaseData sourcePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "consumeEnd code=" + statusCode + " msg=" + message
                + " storePurchaseData=" + sourcePurchaseData);
        LogHelper.d(tag, "consumeEnd timestamp:" + CommonUtils.getTimeMillisString());

        trackStage("consume_end");

        // On failure the local consume status is left unchanged.
        if (statusCode != 1) {
            reportFailure(statusCode, message, "consume_end");
            return;
        }

        //本地只做状态更新即可
        sourcePurchaseData.setConsumeStatus(1);
        // Only the consume flag is persisted here; removal of local data happens in
        // handleConsumeResult when delivery ends on an already consumed purchase.
        ResupplyManager.getInstance().updateConsumeStatus(sourcePurchaseData);
    }

    @Override
    @ActivityAnnotation
    public void consumeStart(StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "consumeStart storePurchaseData=" + purchaseData);
        LogHelper.d(tag, "consumeStart timestamp:" + CommonUtils.getTimeMillisString());

        trackStage("consume_start");
    }

    @Override
    @ActivityAnnotation
    public void deliverEnd(int statusCode, String message, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "deliverEnd code=" + statusCode + " msg=" + message
                + " purchaseData=" + purchaseData);
        LogHelper.d(tag, "deliverEnd timestamp:" + CommonUtils.getTimeMillisString());

        //成功或20050时记录检查点
        if (statusCode == 1 || statusCode == 20050) {
            trackStage("deliver_end");
        }

        // 20050时上报失败
        if (statusCode == 20050) {
            reportFailure(statusCode, message, "deliver_end");
        }

        // Runs for every code. For example, 1 sets the order to status 1 and removes local data if
        // the purchase is already consumed, and 20050 stores status 0. Any code other than 1,
        // 20050 or 20051 stores -1 without a checkpoint or failure report.
        handleConsumeResult(statusCode);

    }

    @Override
    @ActivityAnnotation
    public void deliverStart(StorePurchaseData originalPurchase) {
        LogHelper.d("CustomPurchaseActionListener", "deliverStart originalPurchase=" + originalPurchase);
        LogHelper.d(tag, "deliverStart timestamp:" + CommonUtils.getTimeMillisString());

        trackStage("deliver_start");

        // Only the purchase this flow bought, compared with equals, is patched. An empty
        // developerPayload is filled from the order's transId, or by ResupplyManager otherwise,
        // because handleConsumeResult uses the payload as the key for local removal and updates.
        if (storePurchaseData != null && storePurchaseData.equals(originalPurchase)) {
            if (StringUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
                //没有developerPayload则取订单的TransId
                if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getTransId())) {
                    storePurchaseData.setDeveloperPayload(orderInfo.getTransId());
                } else {
                    ResupplyManager.getInstance().setDeveloperPayload2(storePurchaseData);
                }
            }
        }
    }

    /**
     * 获取OrderId结束，成功时保存订单信息
     *
     * @param statusCode
     * @param message
     * @param orderInfo
     */
    @Override
    @ActivityAnnotation
    public void getOrderIdEnd(int statusCode, String message, OrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener", "getOrderIdEnd code=" + statusCode + " msg=" + message
                + " orderInfo=" + orderInfo);
        LogHelper.d(tag, "getOrderIdEnd timestamp:" + CommonUtils.getTimeMillisString());

        // Assigned before the status check, so later checkpoints use this object whatever the
        // outcome.
        this.orderInfo = orderInfo;
        if (statusCode == 1) {
            trackStage("get_orderid_end");

            // 获取订单后更新订单信息本地缓存信息
            if (orderInfo != null) {
                ResupplyManager.getInstance().saveOrderInfo(orderInfo);
            }
        } else {
            aborted = true;
        }
    }

    @Override
    @ActivityAnnotation
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        LogHelper.d("CustomPurchaseActionListener", "getOrderIdStart purchaseInfo=" + purchaseInfo
                + " productDetails=" + productDetails);
        LogHelper.d(tag, "getOrderIdStart timestamp:" + CommonUtils.getTimeMillisString());

        trackStage("get_orderid_start");
    }

    @Override
    @ActivityAnnotation
    public void inAppPurchaseEnd(int statusCode, String message, StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "inAppPurchaseEnd code=" + statusCode + " msg=" + message
                + " storePurchaseData=" + storePurchaseData);
        LogHelper.d(tag, "inAppPurchaseEnd timestamp:" + CommonUtils.getTimeMillisString());

        // Kept even on failure, so checkpoints and failure reports carry the store order id. On
        // success the purchase type from purchaseInfo is set before saving, and queryPurchaseEnd
        // later filters on it.
        this.storePurchaseData = storePurchaseData;
        if (statusCode == 1) {
            trackStage("inapp_purchase_end");

            // 设置购买类型后保存到本地
            if (this.storePurchaseData != null) {
                if (purchaseInfo != null) {
                    this.storePurchaseData.setPurchaseType(purchaseInfo.getPurchaseType());
                }
                ResupplyManager.getInstance().saveStorePurchaseData(storePurchaseData);
            }
        } else {
            aborted = true;
        }
    }

    @Override
    @ActivityAnnotation
    public void inAppPurchaseStart(OrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener", "inAppPurchaseStart orderInfo=" + orderInfo);
        LogHelper.d(tag, "inAppPurchaseStart timestamp:" + CommonUtils.getTimeMillisString());

        trackStage("inapp_purchase_start");
    }

    @Override
    @ActivityAnnotation
    public void initEnd(int statusCode, String message, PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "initEnd code=" + statusCode + " msg=" + message
                + " purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "initEnd timestamp:" + CommonUtils.getTimeMillisString());

        // Replaces the purchaseInfo given to the constructor; subclasses call this first and then
        // act on a failure.
        this.purchaseInfo = purchaseInfo;
        if (statusCode == 1) {
            trackStage("init_end");
        } else {
            aborted = true;
        }
    }

    @Override
    @ActivityAnnotation
    public void initStart(PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "initStart purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "initStart timestamp:" + CommonUtils.getTimeMillisString());

        // Each new flow also starts an asynchronous retry of pending resupply tasks.
        this.purchaseInfo = purchaseInfo;
        trackStage("init_start");
        //开始补发
        ResupplyManager.getInstance().retryPendingTasksAsync();
    }

    @Override
    @ActivityAnnotation
    public void queryProductEnd(int statusCode, String message, PurchaseProductDetails productDetails) {
        LogHelper.d("CustomPurchaseActionListener", "queryProductEnd code=" + statusCode + " msg=" + message
                + " productDetails=" + productDetails);
        LogHelper.d(tag, "queryProductEnd timestamp:" + CommonUtils.getTimeMillisString());

        if (statusCode == 1) {
            trackStage("query_product_end");
        } else {
            // Failure only marks the flow aborted here; AsyncPurchaseListener adds removal of the
            // saved order info.
            aborted = true;
        }
    }

    @Override
    @ActivityAnnotation
    public void queryProductStart(String productId) {
        LogHelper.d("CustomPurchaseActionListener", "queryProductStart productId=" + productId);
        LogHelper.d(tag, "queryProductStart timestamp:" + CommonUtils.getTimeMillisString());

        trackStage("query_product_start");
    }

    @Override
    @ActivityAnnotation
    public void queryPurchaseEnd(int statusCode, String message, List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d("CustomPurchaseActionListener", "queryPurchaseEnd code=" + statusCode + " msg=" + message
                + " storePurchaseDatas=" + storePurchaseDatas);
        LogHelper.d(tag, "queryPurchaseEnd timestamp:" + CommonUtils.getTimeMillisString());

        trackStage("query_purchase_end");

        // A failed query is reported, but any returned list is still processed below.
        if (statusCode != 1) {
            reportFailure(statusCode, message, "query_purchase_end");
        }

        if (storePurchaseDatas == null || storePurchaseDatas.size() <= 0) {
            return;
        }

        List<StorePurchaseData> noConsumePurchaseData = new ArrayList<>();
        String preRegisterProductId = PurchaseUtils.getPreRegisterProductId(context);
        // Walks backwards so removing by index never skips an element. For example, with
        // pre-register items b and c in [a,b,c], index 2 and then index 1 are removed, leaving
        // [a]. These removals change the caller's list itself.
        for (int index = storePurchaseDatas.size() - 1; index >= 0; index--) {
            //过滤掉预注册productId
            if (storePurchaseDatas.get(index).getProductId().equals(preRegisterProductId)) {
                storePurchaseDatas.remove(index);
            }
        }

        // Copied so the next filter does not change the caller's list.
        noConsumePurchaseData.addAll(storePurchaseDatas);

        //过滤后为空则不处理
        if (noConsumePurchaseData.size() == 0) {
            return;
        }

        //移除purchase_type为2且consume_status为1的订单
        for (int index = noConsumePurchaseData.size() - 1; index >= 0; index--) {
            StorePurchaseData purchaseData = noConsumePurchaseData.get(index);
            if (purchaseData.getPurchaseType() == 2
                    && purchaseData.getConsumeStatus() == 1) {
                noConsumePurchaseData.remove(index);
            }
        }

        //添加查询结果到补发列表中
        ResupplyManager.getInstance().addDispatchedTaskBatch(noConsumePurchaseData);

    }

    @Override
    @ActivityAnnotation
    public void queryPurchaseStart(PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "queryPurchaseStart purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "queryPurchaseStart timestamp:" + CommonUtils.getTimeMillisString());

        this.purchaseInfo = purchaseInfo;
        trackStage("query_purchase_start");
    }

    @Override
    @ActivityAnnotation
    public void resupplyEnd(int statusCode, String message, StorePurchaseData storePurchaseDatas) {
        LogHelper.d("CustomPurchaseActionListener", "resupplyEnd code=" + statusCode + " msg=" + message
                + " storePurchases=" + storePurchaseDatas);
        LogHelper.d(tag, "resupplyEnd timestamp:" + CommonUtils.getTimeMillisString());

        // The flow ends here whatever the status; only success records a checkpoint, and failures
        // are not reported.
        aborted = true;
        if (statusCode == 1) {
            trackStage("resupply_end");
        }
    }

    @Override
    @ActivityAnnotation
    public void resupplyStart(StorePurchaseData originalPurchases) {
        LogHelper.d("CustomPurchaseActionListener", "resupplyStart originalPurchases=" + originalPurchases);
        LogHelper.d(tag, "resupplyStart timestamp:" + CommonUtils.getTimeMillisString());

        trackStage("resupply_start");
    }

    /**
     * 根据结果更新订单状态
     * 已消耗且订单成功时移除本地数据，否则更新补单列表中的订单状态
     * @param statusCode
     */
    protected void handleConsumeResult(int statusCode) {
        // Nothing is recorded when no store purchase was received.
        if (storePurchaseData == null) {
            return;
        }

        //更新订单状态
        updateOrderStatus(statusCode);

        // -100 marks a missing order, so removal needs both an order at status 1 or 2 and a
        // purchase already consumed. For example, a delivery code of 1 after a successful
        // consumeEnd removes local data, while the same code before consuming only stores status 1
        // under the payload.
        int orderStatus = orderInfo == null ? -100 : orderInfo.getStatus();
        //consumeStatus为1并且订单状态成功时代表完成
        if (storePurchaseData.getConsumeStatus() == 1
                && orderStatus >= 1) {
            aborted = true;
            //已经完成，移除本地数据
            ResupplyManager.getInstance().removeOrderAndPurData(storePurchaseData.getDeveloperPayload(),storePurchaseData.getOrderId());
        } else {
            // Stores the mapped status (or -100) keyed by developerPayload, so the resupply entry
            // reflects the delivery result.
            ResupplyManager.getInstance().updateOrderStatus(storePurchaseData.getDeveloperPayload(), orderStatus);
        }
    }

    @Override
    public void acknowledgeStart(List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d(tag, "acknowledgeListStart timestamp:" + CommonUtils.getTimeMillisString());
        trackStage("acknowledge_start");
    }

    @Override
    @ActivityAnnotation
    public void consumeStart(List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d("CustomPurchaseActionListener", "consumeStart storePurchaseDatas=" + storePurchaseDatas);
        LogHelper.d(tag, "consumeListStart timestamp:" + CommonUtils.getTimeMillisString());

        trackStage("consume_start");
    }

    @Override
    public void acknowledgeEnd(int statusCode, String message, List<StorePurchaseData> resultList, Map<StorePurchaseData, PurchaseResult> unAcknowledgeMap) {
        LogHelper.d(tag, "acknowledgeListEnd timestamp:" + CommonUtils.getTimeMillisString());
        trackStage("acknowledge_end");

        // A null or empty result list writes nothing even on success.
        if (statusCode == 1) {
            if (resultList != null && resultList.size() > 0) {
                ResupplyManager.getInstance().updateConsumeStatusBatch(resultList);
            }
        } else {
            reportFailure(statusCode, message, "acknowledge_end");
        }
    }

    @Override
    @ActivityAnnotation
    public void consumeEnd(int statusCode, String message, List<StorePurchaseData> succList, Map<StorePurchaseData, PurchaseResult> unConsumeMap) {
        LogHelper.d("CustomPurchaseActionListener", "consumeEnd code=" + statusCode + " msg=" + message
                + " succList=" + succList + " unConsumeMap=" + unConsumeMap);
        LogHelper.d(tag, "consumeListEnd timestamp:" + CommonUtils.getTimeMillisString());

        trackStage("consume_end");

        if (statusCode == 1) {
            if (succList != null && succList.size() > 0) {
                ResupplyManager.getInstance().updateConsumeStatusBatch(succList);
            }
        } else {
            reportFailure(statusCode, message, "consume_end");
        }
    }

    //记录检查点
    protected void trackStage(String stageName) {
        // sdkOrderId and coOrderId fall back to empty strings until getOrderIdEnd and
        // inAppPurchaseEnd have filled orderInfo and storePurchaseData.
        Map<String, Object> eventData = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, eventData);
        eventData.put("type", "google");
        eventData.put("stage", stageName);
        eventData.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        eventData.put("coOrderId", storePurchaseData != null ? storePurchaseData.getOrderId() : "");
        RiverDataMonitor.getInstance().trackPurchaseStatus(stageName, eventData);
    }

    /**
     * Removes the saved order info keyed by its transId when one is set; AsyncPurchaseListener
     * calls this when init or product query fails.
     */
    protected void reportPendingOrder() {
        if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getTransId())) {
            ResupplyManager.getInstance().removeOrderInfo(orderInfo.getTransId());
        }
    }

    /**
     * The raw code and message go through UnitedStatusCodeStage.process. The status code and the
     * errorCode and errorMsg params are read back from the payload afterwards, so the tracked
     * failure carries whatever process left there.
     */
    protected void reportFailure(int statusCode, String errorMessage, String stage) {
        Map<String, String> params = new HashMap<>(8);
        params.put("msg", errorMessage);

        PurchaseEvent.Payload payload = new PurchaseEvent.Payload();
        // The platform name comes from the user info bundle key RiverSDK.Store, not from the
        // platform field.
        payload.setPlatform(SDKInformation.getInstance().getUserInfoBundle().getStringData("RiverSDK.Store"));
        payload.setPurchaseInfo(purchaseInfo);
        payload.setStatusCode(statusCode);
        payload.setParams(params);
        callbackHandler.process(payload);

        int statusCode2 = payload.getStatusCode();
        String errorCode = (String) payload.getParams().get("errorCode");
        String errorMessage2 = (String) payload.getParams().get("errorMsg");
        trackFailure(String.valueOf(statusCode2), errorCode, errorMessage2, stage);
    }

    /**
     * Receives the values from reportFailure; subclasses override it to change the event fields,
     * as AsyncPurchaseListener does by adding sdkTransId.
     */
    protected void trackFailure(String statusCode, String errorCode, String errorMessage, String stage) {
        Map<String, Object> params = new HashMap<>();
        params.put("statusCode", String.valueOf(statusCode));
        params.put("errorCode", errorCode);
        params.put("msg", errorMessage);
        params.put("stage", stage);
        params.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        params.put("coOrderId", storePurchaseData != null ? storePurchaseData.getOrderId() : "");
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, params);
    }
}
