/*
 * A purchase step that asks the handler for owned purchases of type "inapp". The chain's
 * linkedChain listener is told when the query starts and, on every outcome but a limit hit, when
 * it ends. On success, handlePurchases first lets the chain's consumeChain apply the purchase
 * limit. Without a limit hit, the step stores the list as its result and finishes with status 1.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseLimitStrategy;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.List;
import java.util.Map;

/**
 * Queries the owned, unconsumed in-app purchases; applies the purchase limit; leaves the list as its result.
 */
public class QueryPurchasesStep extends PurchaseAction<Object, PurchaseResult<List<StorePurchaseData>>> {

    /**
     * Used only as the log tag; finished reports the actionName given to the constructor.
     */
    public static final String ACTION_NAME = "QueryPurchasesAction";

    public QueryPurchasesStep(String name) {
        super(name);
    }

    @Override
    public void run(ActionContext actionContext, Object params) {
        LogHelper.i(ACTION_NAME, "queryPurchases params:" + StringUtils.toLogString(params));
        final ActionChain chain = (ActionChain) actionContext;
        // linkedChain is optional; a null listener just skips the stage notifications.
        PurchaseStageListener listener = chain.linkedChain;
        if (listener != null) {
            listener.queryPurchaseStart(chain.purchaseInfo);
        }
        try {
            chain.handler.queryPurchasesByType(chain.getContext(), "inapp", new PurchaseCallback<List<StorePurchaseData>>() {
                @Override
                public void onSuccess(List<StorePurchaseData> purchases) {
                    handlePurchases(chain, purchases);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.e(ACTION_NAME, "queryPurchases failure = " + errorMsg);
                    // The listener always gets 20009, while the chain gets the store's own error
                    // code.
                    if (chain.linkedChain != null) {
                        chain.linkedChain.queryPurchaseEnd(20009, errorMsg, null);
                    }
                    chain.finished(actionName, 0, errorCode, errorMsg, null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
                    LogHelper.e(ACTION_NAME, "queryPurchases error = " + errorMsg);
                    if (chain.linkedChain != null) {
                        chain.linkedChain.queryPurchaseEnd(20009, errorMsg, null);
                    }
                    // Status 2 marks an error rather than a failure, and the store's ext map is
                    // passed along.
                    chain.finished(actionName, 2, errorCode, errorMsg, ext);
                }

                @Override
                public void onCancel() {
                    if (chain.linkedChain != null) {
                        // A cancel reaches the listener as 20009 with message "CANCEL", and the
                        // chain as status -1.
                        chain.linkedChain.queryPurchaseEnd(20009, "CANCEL", null);
                    }
                    chain.finished(actionName, -1, -1, "CANCEL", null);
                }
            });
        } catch (Exception e) {
            // Only synchronous exceptions from queryPurchasesByType land here; the listener and
            // the chain are both told, with code 20009.
            e.printStackTrace();
            if (chain.linkedChain != null) {
                chain.linkedChain.queryPurchaseEnd(20009, e.toString(), null);
            }
            exceptionCallback(chain.getContext(), chain, actionName, 20009, e);
        }
    }

    /**
     * A nonzero position from checkLimitedPurchase hands the list to the strategy. The step then
     * neither sets a result, notifies queryPurchaseEnd nor finishes the chain. Zero means no limit
     * was hit.
     */
    private void handlePurchases(ActionChain chain, List<StorePurchaseData> purchases) {
        LogHelper.i(ACTION_NAME, "queryPurchases success:" + StringUtils.toLogString(purchases));
        // With no consumeChain, no limit check is made.
        PurchaseLimitStrategy strategy = chain.consumeChain;
        if (strategy != null) {
            int limitedPos = strategy.checkLimitedPurchase(chain.purchaseInfo, purchases);
            if (limitedPos != 0) {
                LogHelper.w(ACTION_NAME, "purchase limited! pos=" + limitedPos);
                strategy.handleLimitedPurchase(limitedPos, chain, purchases);
                return;
            }
        }
        if (chain.linkedChain != null) {
            // The listener receives the purchases before the result is set and the chain is
            // finished.
            chain.linkedChain.queryPurchaseEnd(1, "SUCCESS", purchases);
        }
        setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, purchases));
        chain.finished(actionName, 1, 1, "SUCCESS", null);
    }
}
