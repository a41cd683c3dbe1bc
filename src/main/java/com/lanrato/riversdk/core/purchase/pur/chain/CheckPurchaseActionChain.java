/*
 * Runs the flow that lists owned but unconsumed purchases and consumes them, keyed on the step
 * names QueryPurchasesAction and ConsumeListAction. A query result that is a non-empty list is
 * passed on as the params of the next step. An empty or missing list ends the flow through the
 * base failure path with code 0. When ConsumeListAction reports an error, failure or cancel, the
 * list it was given is sent on to the next step in the same way, so that report does not by itself
 * end the flow.
 */
package com.lanrato.riversdk.core.purchase.pur.chain;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.PurchaseBuilder;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.List;
import java.util.Map;

// 获取已购（未消耗商品）异步流程的ActionChain实现
public class CheckPurchaseActionChain extends ActionChain{
    private static final String TAG = "CheckPurchaseActionChain";

    public CheckPurchaseActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler handler, PurchaseBuilder purchaseConfig) {
        super(context, actions, index, handler, purchaseConfig);
    }

    public CheckPurchaseActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler handler, PurchaseBuilder purchaseConfig, String indexFlow) {
        super(context, actions, index, handler, purchaseConfig, indexFlow);
    }

    @Override
    protected void onCallbackError(String step, int errorCode, String errorMsg, Map<String,Object> ext) {
        // All three non-success outcomes of ConsumeListAction go to handleConsumeListError and are
        // treated alike.
        switch (step) {
            case "ConsumeListAction":
                handleConsumeListError(step, errorCode, errorMsg, ext);
                break;
            default:
                super.onCallbackError(step, errorCode, errorMsg, ext);
                break;
        }
    }

    @Override
    protected void onCallbackFailed(String step, int errorCode, String errorMsg, Map<String,Object> ext) {
        switch (step) {
            case "ConsumeListAction":
                handleConsumeListError(step, errorCode, errorMsg, ext);
                break;
            default:
                super.onCallbackFailed(step, errorCode, errorMsg, ext);
                break;
        }
    }

    @Override
    protected void onCallbackCancel(String step, int errorCode, String errorMsg, Map<String,Object> ext) {
        switch (step) {
            case "ConsumeListAction":
                handleConsumeListError(step, errorCode, errorMsg, ext);
                break;
            default:
                super.onCallbackCancel(step, errorCode, errorMsg, ext);
                break;
        }
    }

    @Override
    protected ActionChain createNext(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, PurchaseBuilder purchaseConfig, String indexFlow) {
        return new CheckPurchaseActionChain(getContext(), actions, index, purchaseHandler, purchaseConfig, indexFlow);
    }

    @Override
    protected void onStepResult(String step, PurchaseResult preResult, Object params) {
        switch (step) {
            case "QueryPurchasesAction":
                handleQueryPurchases(step, preResult, params);
                break;
            case "ConsumeListAction":
                handleConsumeList(step, params);
                break;
            default:
                super.onStepResult(step, preResult, params);
                break;
        }
    }

    private void handleQueryPurchases(String step, PurchaseResult preResult, Object params) {
        List tmpPurchaseDatas = null;
        try {
            // A result that is not a List throws here, leaving the list null, and is then treated
            // like an empty one.
            tmpPurchaseDatas = (List) preResult.getResult();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (tmpPurchaseDatas == null || tmpPurchaseDatas.size() == 0) {// 商品全部消耗完毕
            // This calls ActionChain's onCallbackFailed directly; with a null ext it becomes
            // notifyFailure(0, message).
            super.onCallbackFailed(step, 0, "you don't own any product.",null);
        } else {
            try {
                proceed(tmpPurchaseDatas);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleConsumeList(String step, Object params){
        List tmpPurchaseDatas = null;
        try {
            tmpPurchaseDatas = (List) params;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (tmpPurchaseDatas == null || tmpPurchaseDatas.size() == 0) {// 订阅商品全部消耗完毕
            // super is used so that the step name ConsumeListAction does not route back into
            // handleConsumeListError, which would call this method again.
            super.onCallbackFailed(step, 0, "you don't own any subscription product." ,null);
        } else {
            try {
                proceed(tmpPurchaseDatas);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleConsumeListError(String step, int errorCode, String errorMsg, Map<String,Object> ext){
        // Falls back to the base failure handling when the index does not fit the list.
        if (actions == null || index < 0 || index > actions.size()) {
            super.onCallbackFailed(step, errorCode, errorMsg, ext);
        } else {
            // The chain is one past ConsumeListAction, so this recovers the list that step was
            // given and proceeds with it.
            PurchaseAction preAction = getPreviousAction(); // 取支付流程前一步
            Object params = preAction.getParams();
            handleConsumeList(step, params);
        }
    }

}
