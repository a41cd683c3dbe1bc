package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

/**
 * Queries the in-app product's details: the subscription query's steps (memory cache first, one retry, then the
 * file cache) over the handler's in-app query, with the in-app error code; details without a price fail the step.
 */
public class QueryStep extends SubsQueryAction {

    public QueryStep(String actionName) {
        super(actionName);
    }

    @Override
    protected int queryErrorCode() {
        return 20010;
    }

    @Override
    protected void fetchProductDetails(ActionChain chain, PurchaseCallback<PurchaseProductDetails> callback) throws Exception {
        chain.handler.queryProductDetails(chain.getContext(), chain.purchaseInfo.getProductId(), callback);
    }

    @Override
    protected void onQuerySuccess(ActionChain chain, PurchaseProductDetails productDetails) {
        if (productDetails == null || !productDetails.isVaild()) {
            String errorMsg = "query inventory error! productDetails is invalid";
            LogHelper.w(tag, errorMsg);
            PurchaseStageListener listener = chain.linkedChain;
            if (listener != null) {
                listener.queryProductEnd(20010, errorMsg, null);
            }
            chain.finished(actionName, 0, 20010, errorMsg + "(" + retryCount + ")", null);
            return;
        }
        super.onQuerySuccess(chain, productDetails);
    }
}
