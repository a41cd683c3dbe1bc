/*
 * A purchase step that queries one purchase given at construction. On success, the result is a
 * list of zero or one item, so later steps see the same list shape as the full purchase query. A
 * null purchase fails at once with code 20009. Handler failure, error and cancel finish with
 * statuses 0, 2 and -1.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Looks up one known store purchase (e.g. the pre-register reward) and leaves it as a one-item list.
 */
public class QueryPurchases2Step extends PurchaseAction<Object, PurchaseResult<List<StorePurchaseData>>> {

    /**
     * Supplied at construction, not taken from the params of run.
     */
    private final StorePurchaseData purchase;

    public QueryPurchases2Step(String name, StorePurchaseData purchase) {
        super(name);
        this.purchase = purchase;
    }

    @Override
    public void run(ActionContext actionContext, Object params) {
        LogHelper.i(actionName, "queryPurchase purchase:" + StringUtils.toLogString(purchase));
        final ActionChain chain = (ActionChain) actionContext;
        if (purchase == null) {
            // No handler call is made; the step finishes with status 0 and code 20009.
            chain.finished(actionName, 0, 20009, "you don't own any product.", null);
            return;
        }
        try {
            chain.handler.queryPurchase(chain.getContext(), purchase, new PurchaseCallback<StorePurchaseData>() {
                @Override
                public void onSuccess(StorePurchaseData data) {
                    List<StorePurchaseData> list = new ArrayList<>();
                    // A null purchase from the handler still succeeds, with an empty list.
                    if (data != null) {
                        list.add(data);
                    }
                    // The result is set before finished, so the chain sees it on the success path.
                    setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, list));
                    chain.finished(actionName, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    chain.finished(actionName, 0, errorCode, errorMsg, null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                    // The handler's extras are passed on as the ext map of finished.
                    chain.finished(actionName, 2, errorCode, errorMsg, extras);
                }

                @Override
                public void onCancel() {
                    chain.finished(actionName, -1, -1, "CANCEL", null);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown synchronously by queryPurchase reach this block, and they use
            // the same code 20009.
            e.printStackTrace();
            exceptionCallback(chain.getContext(), chain, actionName, 20009, e);
        }
    }
}
