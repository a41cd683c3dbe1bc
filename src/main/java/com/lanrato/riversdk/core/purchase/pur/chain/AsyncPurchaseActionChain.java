/*
 * Drives the asynchronous purchase flow, where steps are told apart by actionName and one
 * OrderInfo per PurchaseInfo is kept in the inherited static CACHE. proceed intercepts the order
 * step to fetch or create the cached order, checks the step before ConsumeAction before running
 * it, and hands the cached order to DeliverAsyncAction. After delivery the flow jumps to
 * ConsumeAction. The outcome reported at the end is the delivery step's result, found through
 * flowIndexes, rather than the consume result. A static aborted flag is cleared when index 0
 * starts and set by every notify method; once set, it stops order-id results from changing the
 * cache.
 */
package com.lanrato.riversdk.core.purchase.pur.chain;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseBuilder;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.action.ConsumeAction;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.action.async.DeliverAsyncAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

//异步处理流程的ActionChain实现
public class AsyncPurchaseActionChain extends CachedOrderActionChain {

    private static final String TAG = "AsyncPurchaseActionChain";

    /**
     * Static, so one flag is shared by every chain of this class in the process; any flow starting
     * at index 0 clears it for all of them.
     */
    private static boolean aborted;

    public AsyncPurchaseActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler handler, PurchaseBuilder purchaseConfig) {
        super(context, actions, index, handler, purchaseConfig);
    }

    public AsyncPurchaseActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler handler, PurchaseBuilder purchaseConfig, String indexFlow) {
        super(context, actions, index, handler, purchaseConfig, indexFlow);
    }

    @Override
    public void proceed(Object params, int index) {
        // Only the start of a flow resets the flag; chains created for later steps leave it as it
        // is.
        if (index == 0) {
            LogHelper.d(TAG, "proceed purchase start!!");
            aborted = false; // reset abort status.
        }
        // Indexes outside the list, such as the completion case index == size, skip the name
        // dispatch.
        if (index >= 0 && index < actions.size()) {
            PurchaseAction action = actions.get(index);
            switch (action.actionName) {
                case "InAppPurchaseAction":
                    prepareOrder(params, index);
                    break;
                case "ConsumeAction":
                    handleConsumeStart((ConsumeAction)action, params, index);
                    break;
                // No break here: after the cached order is set, the case falls through to default
                // so the step starts normally.
                case "DeliverAsyncAction":
                    ((DeliverAsyncAction)action).setOrderInfo(getCachedOrder(purchaseInfo));
                default:
                    super.proceed(params, index);
                    break;
            }
        } else {
            super.proceed(params, index);
        }
    }

    @Override
    protected ActionChain createNext(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, PurchaseBuilder purchaseConfig, String indexFlow) {
        return new AsyncPurchaseActionChain(getContext(), actions, index, purchaseHandler, purchaseConfig, indexFlow);
    }

    /**
     * nextIndex is the order step's own position. The params it is given are replaced by the
     * OrderInfo before the step starts.
     */
    private void prepareOrder(Object params, int nextIndex) {
        // 从 CACHE 中获取订单
        OrderInfo orderInfo = getCachedOrder(purchaseInfo);
        PurchaseProductDetails inappProduct = params instanceof PurchaseProductDetails ? (PurchaseProductDetails)params : null;
        // 缓存中没有，直接新建订单
        if (orderInfo == null) {
            // A new order gets an empty supOrderNo; handleOrderIdResult may set its order id
            // later.
            String supOrderNo = "";
            orderInfo = orderFactory.createOrder(supOrderNo, purchaseInfo, inappProduct);
            // 缓存订单信息
            CachedOrderActionChain.CACHE.put(purchaseInfo, orderInfo);
        }
        // A cached order keeps its product details unless they are missing or fail isVaild. In
        // that case the details passed in, possibly null, replace them.
        if (orderInfo.getProductDetails() == null || !orderInfo.getProductDetails().isVaild()) { // update product info if invalid.
            orderInfo.setProductDetails(inappProduct);
        }
        super.proceed(orderInfo, nextIndex);
    }

    private void handleConsumeStart(ConsumeAction action, Object params, int nextIndex) {
        LogHelper.d(TAG, "handleConsumeStart indexFlow=" + flowIndexes );
        // This chain's flowIndexes does not yet hold nextIndex, so the lookup usually falls back
        // to the last step that ran: 012 with consume at 4 gives 2, the step that jumped here. An
        // empty record gives -1, and the position just before is used.
        int preIndex = getFlowIndexBefore(nextIndex);
        preIndex = preIndex == -1 ? nextIndex - 1 : preIndex;
        PurchaseAction preAction = actions.get(preIndex); // 取支付流程前一步
        PurchaseResult preResult = preAction.getPurchaseResult();
        if (preAction.getPurchaseResult() == null) {
            notifyFailure(20040, ERROR_MESSAGE);
        } else if (preResult.isSuccess() || preResult.getStatus() == 0) {
            super.proceed(params, nextIndex);
        } else {
            notifyError(preResult.getCode(), preResult.getMsg(),null);
        }
    }


    private void handleConsumeResult(PurchaseResult consumeResult) {
        // This chain sits one past the consume step, so index - 1 is ConsumeAction and flowIndexes
        // now contains it. For example, 0124 with 4 gives 2, the step run just before.
        int index = this.index - 1;
        int preIndex = getFlowIndexBefore(index);
        preIndex = preIndex == -1 ? index - 1 : preIndex;
        StorePurchaseData tmpPurchaseData = (StorePurchaseData) actions.get(index).getParams();// 消耗单个商品
        // 支付流程前一步操作结果
        PurchaseAction preAction = actions.get(preIndex); // 取支付流程前一步
        // The earlier step's result, not the consume result, decides the outcome. The consume
        // result is used only when the earlier step stored none.
        PurchaseResult deliverAndConsumeResult = preAction.getPurchaseResult();
        if(deliverAndConsumeResult==null){
            deliverAndConsumeResult=consumeResult;
        }
        if (deliverAndConsumeResult == null) {
            notifyError(20040, ERROR_MESSAGE,null);
            return;
        }
        if(!deliverAndConsumeResult.isSuccess()){
            notifyError(deliverAndConsumeResult.getCode(), deliverAndConsumeResult.getMsg(),null);
            return;
        }
        try {
            notifySuccess(deliverAndConsumeResult.getResult());
        } catch (ClassCastException e) {
            e.printStackTrace();
            notifyError(20040, ERROR_MESSAGE,null);
        }
    }

    private void handleConsumeError(int errorCode, String errorMsg, Map<String,Object> ext){
        int index = this.index - 1;
        int preIndex = getFlowIndexBefore(index);
        preIndex = preIndex == -1 ? index - 1 : preIndex;
        // 支付流程前一步操作结果
        PurchaseAction preAction = actions.get(preIndex); // 取支付流程前一步
        PurchaseResult deliverAndConsumeResult = preAction.getPurchaseResult();
        // After a consume failure or error, a successful earlier step still ends the flow with
        // success. The consume error is reported unchanged only when the earlier step has no
        // result.
        if(deliverAndConsumeResult==null){
            notifyError(errorCode,errorMsg,ext);
            return;
        }
        if(!deliverAndConsumeResult.isSuccess()){
            notifyError(deliverAndConsumeResult.getCode(), deliverAndConsumeResult.getMsg(),null);
            return;
        }
        try {
            notifySuccess(deliverAndConsumeResult.getResult());
        } catch (ClassCastException e) {
            e.printStackTrace();
            notifyError(errorCode, errorMsg,ext);
        }
    }


    @Override
    protected void onStepResult(String step, PurchaseResult preResult, Object params) {
        switch (step) {
            // This branch only updates the cached order and starts no further step.
            case "GetOrderIdAsyncAction": // 保存订单号
                handleOrderIdResult(preResult);
                break;
            case "ConsumeAction":// 消耗
                handleConsumeResult(preResult);
                break;
            case "DeliverAsyncAction":
                try {
                    // Jumps straight to ConsumeAction, skipping any steps listed between delivery
                    // and consumption. If a ClassCastException arises, the delivery result is
                    // still reported as success.
                    proceed(params, indexOfAction("ConsumeAction"));
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    // 仍保持成功回调
                    notifySuccess(preResult.getResult());
                }
                break;
            default:
                super.onStepResult(step, preResult, params);
                break;
        }
    }

    //处理获取订单号的结果，更新缓存订单的订单号
    private void handleOrderIdResult(PurchaseResult preResult) {
        // Once any notify method has run, a late order-id result is ignored and the cache is left
        // alone.
        if (aborted) {
            LogHelper.d(TAG, "handleGetOrderIdSucc purchase was abort!!");
            return;
        }
        if (preResult == null || !(preResult.getResult() instanceof OrderInfo)) {
            return;
        }
        OrderInfo orderInfo = (OrderInfo) preResult.getResult();
        OrderInfo cachedOrder = getCachedOrder(purchaseInfo);

        if (cachedOrder == null) {
            CACHE.put(purchaseInfo, orderInfo);
        } else {
            // An existing cached order only takes a non-empty order id; the other fields of the
            // new OrderInfo are dropped.
            if (StringUtils.isNotEmpty(orderInfo.getOrderId())) {
                cachedOrder.setOrderId(orderInfo.getOrderId());
            }
        }
    }

    @Override
    protected void onCallbackFailed(String step, int errorCode, String errorMsg, Map<String,Object> ext) {
        switch (step) {
            case "DeliverAsyncAction":
                // getPreviousAction is the failed delivery step at index - 1. Its params are
                // carried into ConsumeAction, so a failed delivery still leads to consumption.
                DeliverAsyncAction deliverAsyncAction = (DeliverAsyncAction) getPreviousAction();
                try {
                    proceed(deliverAsyncAction.getParams(), indexOfAction("ConsumeAction"));
                }catch (ClassCastException e){
                    e.printStackTrace();
                    notifyFailure(deliverAsyncAction.getPurchaseResult().getCode(),deliverAsyncAction.getPurchaseResult().getMsg());
                }
                break;
            case "ConsumeAction":// 消耗Action
                handleConsumeError(errorCode,errorMsg,ext);
                break;
            default:
                super.onCallbackFailed(step, errorCode, errorMsg, ext);
                break;
        }
    }

    @Override
    protected void onCallbackError(String step, int errorCode, String errorMsg, Map<String,Object> ext) {
        switch (step) {
            case "DeliverAsyncAction": // Deliver Action
                try {
                    // On an error, unlike a failure, the flow continues with the next listed step
                    // instead of jumping to ConsumeAction.
                    PurchaseAction previousAction = getPreviousAction();
                    Object params = previousAction.getParams();
                    LogHelper.d(TAG, "handleCallbackError continue next step. params:" + StringUtils.objectToString(params));
                    proceed(params);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.onCallbackError(step, errorCode, errorMsg, ext);
                }
                break;
            case "ConsumeAction":// 消耗Action
                handleConsumeError(errorCode,errorMsg,ext);
                break;
            default:
                super.onCallbackError(step, errorCode, errorMsg, ext);
                break;
        }
    }


    private OrderInfo getCachedOrder(PurchaseInfo purchaseInfo) {
        return CACHE.get(purchaseInfo);
    }

    //处理成功结果回调发起支付系统的结果回调
    @Override
    public void notifySuccess(Object result) {
        // Every notify override sets aborted before reporting, so handleOrderIdResult stops
        // caching after the flow has reported in any way.
        aborted = true;
        super.notifySuccess(result);
    }

    @Override
    public void notifyCancel() {
        aborted = true;
        super.notifyCancel();
    }

    @Override
    public void notifyError(int code, String message, Map<String,Object> ext) {
        aborted = true;
        super.notifyError(code, message,ext);
    }

    @Override
    public void notifyFailure(int code, String message) {
        aborted = true;
        super.notifyFailure(code, message);
    }
}
