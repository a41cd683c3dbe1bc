/*
 * A purchase step that asks the chain's handler for the details of a fixed list of product IDs. It
 * caches the returned details and stores a JSON object of ID to detail JSON as the step result. It
 * then finishes the chain with status 1. Failure, error and cancel finish with statuses 0, 2 and
 * -1, as in the other query steps.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Queries the details of a list of products; the result is a JSON object {productId: details JSON}.
 */
public class QueryProductListStep extends PurchaseAction<Object, PurchaseResult<JSONObject>> {

    /**
     * Type 2 selects error code 20011 for local exceptions; any other type uses 20010.
     */
    private final int type;
    private final List<String> productIds;

    public QueryProductListStep(String name, int type, List<String> productIds) {
        super(name);
        this.type = type;
        this.productIds = productIds;
    }

    @Override
    public void run(ActionContext actionContext, Object params) {
        LogHelper.i(actionName, "queryProductList type=" + type + " ids=" + StringUtils.toLogString(productIds));
        final ActionChain chain = (ActionChain) actionContext;
        final int errorCode = type == 2 ? 20011 : 20010;
        try {
            chain.handler.queryProductList(chain.getContext(), type, productIds, new PurchaseCallback<List<PurchaseProductDetails>>() {
                @Override
                public void onSuccess(List<PurchaseProductDetails> detailsList) {
                    // The details are cached before the JSON is built, so they stay cached even if
                    // building the JSON fails.
                    PurchaseDao.cacheProductDetails(detailsList);
                    JSONObject json = new JSONObject();
                    try {
                        // A null list yields an empty JSON object and still counts as success.
                        if (detailsList != null) {
                            for (PurchaseProductDetails details : detailsList) {
                                // JSONObject.put replaces an existing key, so a repeated product
                                // ID keeps its last details.
                                json.put(details.getProductId(), details.getJsonData());
                            }
                        }
                    } catch (JSONException e) {
                        // The return keeps the chain from being finished a second time with
                        // success.
                        exceptionCallback(chain.getContext(), chain, actionName, errorCode, e);
                        return;
                    }
                    // The result is set before finished, so it is in place when the chain handles
                    // the finish.
                    setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, json));
                    chain.finished(actionName, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    // The handler's own code and message are passed through unchanged.
                    chain.finished(actionName, 0, code, errorMsg, null);
                }

                @Override
                public void onError(int code, String errorMsg, Map<String, Object> extras) {
                    chain.finished(actionName, 2, code, errorMsg, extras);
                }

                @Override
                public void onCancel() {
                    chain.finished(actionName, -1, -1, "CANCEL", null);
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown synchronously by queryProductList itself, not those raised
            // inside the callback methods.
            e.printStackTrace();
            exceptionCallback(chain.getContext(), chain, actionName, errorCode, e);
        }
    }
}
