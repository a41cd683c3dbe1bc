/*
 * Runs a consume flow for one product. The list of unconsumed StorePurchaseData from
 * QueryPurchases2Action is searched for the product id in purchaseInfo, and only that entry is
 * passed on. ConsumeAction continues to the next step as usual, while a successful report from any
 * other step ends the flow at once with that step's result. An error from DeliverAction does not
 * stop the flow; the next step runs with the delivery step's params.
 */
package com.lanrato.riversdk.core.purchase.pur.chain;

import android.content.Context;

import aspect.runtime.hook.activity.annotation.ActivityAnnotation;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseBuilder;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

public class ConsumeSPActionChain extends ActionChain {

    private static final String TAG = "ConsumeSPActionChain";

    public ConsumeSPActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler handler,PurchaseBuilder purchaseConfig) {
        super(context, actions, index, handler,purchaseConfig);
    }

    public ConsumeSPActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler handler,PurchaseBuilder purchaseConfig,String indexFlow) {
        super(context, actions, index, handler,purchaseConfig,indexFlow);
    }

    @Override
    protected ActionChain createNext(android.content.Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler,PurchaseBuilder purchaseConfig,String indexFlow){
        return new ConsumeSPActionChain(getContext(), actions, index, purchaseHandler,purchaseConfig,indexFlow);
    }

    @ActivityAnnotation
    @Override
    protected void onCallbackError(String step, int errorCode, String errorMsg, Map<String,Object> ext) {
        LogHelper.d(TAG, "handleCallbackError step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        switch (step) {
            // getPreviousAction is the delivery step itself, so its params, not its result, go to
            // the step after it. A ClassCastException falls back to the base error handling.
            case "DeliverAction": // Deliver Action
                try {
                    PurchaseAction previousAction = getPreviousAction();
                    Object params = previousAction.getParams();
                    LogHelper.d(TAG, "handleCallbackError continue next step:" + step + " params:" + StringUtils.objectToString(params));

                    proceed(params);
                }catch (ClassCastException e){
                    e.printStackTrace();
                    super.onCallbackError(step, errorCode, errorMsg, ext);
                }
                break;
            default:
                super.onCallbackError(step, errorCode, errorMsg, ext);
                break;
        }
    }

    @Override
    protected void onStepResult(String step, PurchaseResult preResult, Object params) {
        switch (step) {
            case "QueryPurchases2Action": // 查询本地未消耗已购项成功
                // A result that is not a List throws ClassCastException here, which
                // onCallbackSuccess turns into notifyFailure with the step's error code.
                handleQueryPurchases2(step, this, (List<StorePurchaseData>) preResult.getResult(), params);
                break;
            case "ConsumeAction":
                super.onStepResult(step, preResult, params);
                break;
            default:
                // Any step not named above ends the flow with success, even if later actions
                // remain.
                notifySuccess(preResult.getResult());
                break;
        }
    }

    private void handleQueryPurchases2(String step, ActionChain actionChain, List<StorePurchaseData> tmpPurchaseDatas, Object params) {
        LogHelper.i(TAG, "queryPurchase2 success storePurchaseDatas:" + StringUtils.objectToString((Object) tmpPurchaseDatas));
        if (tmpPurchaseDatas == null || tmpPurchaseDatas.size() == 0) { // 没有未消耗的商品
            LogHelper.w(TAG, "you don't own any product.");
            super.onCallbackFailed(step, 0, "you don't own any product.",null);
        } else {
            // actionChain is this chain, as passed by onStepResult, the only caller.
            String purchaseProductID = actionChain.purchaseInfo.getProductId();
            StorePurchaseData payResultData = null;
            // The first entry whose product id equals the requested one is chosen; later matching
            // entries are ignored.
            for (StorePurchaseData tmpData : tmpPurchaseDatas) {
                if (tmpData.getProductId().equals(purchaseProductID)) {
                    payResultData = tmpData;
                    break;
                }
            }
            if (payResultData == null) { // 未消耗商品列表里未找到冲值所需产品id
                LogHelper.w(TAG, "未消耗的商品项中未找到预注册的商品id!!!");
                // A non-empty list without the requested product fails with the same code 0 and
                // message as an empty list.
                super.onCallbackFailed(step, 0, "you don't own any product.",null);
            } else {
                actionChain.proceed(payResultData);
            }
        }
    }

}
