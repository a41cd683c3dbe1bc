package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;

import java.util.Map;

/**
 * Queries the in-app product's details (memory cache first, one retry, then the file cache).
 */
public class QueryStep extends PurchaseAction<Object, PurchaseResult<PurchaseProductDetails>> {

    public static final String ACTION_NAME = "QueryAction";

    protected int retryCount = 0;

    public QueryStep(String actionName) {
        super(actionName);
    }

    @Override
    public void run(ActionContext context, Object params) {
        LogHelper.i(ACTION_NAME, "queryInventory params:" + StringUtils.objectToString(params));
        ActionChain chain = (ActionChain) context;
        PurchaseStageListener listener = chain.linkedChain;
        if (listener != null) {
            listener.queryProductStart(chain.purchaseInfo.getProductId());
        }
        PurchaseProductDetails productDetails = PurchaseDao.getProductDetailsFromMemory(chain.purchaseInfo.getProductId());
        if (productDetails != null) {
            LogHelper.i(ACTION_NAME, "querySuccess from memory productDetails=" + productDetails);
            if (listener != null) {
                listener.queryProductEnd(1, "SUCCESS", productDetails);
            }
            chain.proceed(productDetails);
            return;
        }
        queryProduct(chain);
    }

    private void queryProduct(final ActionChain chain) {
        try {
            chain.handler.queryProductDetails(chain.getContext(), chain.purchaseInfo.getProductId(), new PurchaseCallback<PurchaseProductDetails>() {
                @Override
                public void onSuccess(PurchaseProductDetails productDetails) {
                    onQuerySuccess(chain, productDetails);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.w(ACTION_NAME, "queryInventory onFailure code=" + errorCode + " msg=" + errorMsg + " retryTimes=" + retryCount);
                    onQueryFailed(chain, errorCode, errorMsg);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                    LogHelper.w(ACTION_NAME, "queryInventory onError code=" + errorCode + " msg=" + errorMsg + " retryTimes=" + retryCount);
                    onQueryFailed(chain, errorCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    PurchaseStageListener listener = chain.linkedChain;
                    if (listener != null) {
                        listener.queryProductEnd(20010, "CANCEL", null);
                    }
                    chain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PurchaseStageListener listener = chain.linkedChain;
            if (listener != null) {
                listener.queryProductEnd(20010, e.toString(), null);
            }
            exceptionCallback(chain.getContext(), chain, ACTION_NAME, 20010, e);
        }
    }

    protected void onQueryFailed(ActionChain chain, int errorCode, String errorMsg) {
        if (retryCount == 0) {
            retryCount++;
            queryProduct(chain);
            return;
        }
        PurchaseStageListener listener = chain.linkedChain;
        PurchaseProductDetails productDetails = PurchaseDao.getProductDetailsFromFile(chain.getContext(), chain.purchaseInfo.getProductId());
        if (productDetails != null) {
            LogHelper.i(ACTION_NAME, "queryFailure use cache productDetails=" + productDetails);
            if (listener != null) {
                listener.queryProductEnd(1, "SUCCESS", productDetails);
            }
            chain.proceed(productDetails);
            return;
        }
        if (listener != null) {
            listener.queryProductEnd(20010, errorMsg, null);
        }
        chain.finished(ACTION_NAME, 0, errorCode, errorMsg + "(" + retryCount + ")", null);
    }

    private void onQuerySuccess(ActionChain chain, PurchaseProductDetails productDetails) {
        PurchaseStageListener listener = chain.linkedChain;
        if (productDetails == null || !productDetails.isVaild()) {
            String errorMsg = "query inventory error! productDetails is invalid";
            LogHelper.w(ACTION_NAME, errorMsg);
            if (listener != null) {
                listener.queryProductEnd(20010, errorMsg, null);
            }
            chain.finished(ACTION_NAME, 0, 20010, errorMsg + "(" + retryCount + ")", null);
            return;
        }
        if (listener != null) {
            listener.queryProductEnd(1, "SUCCESS", productDetails);
        }
        PurchaseDao.saveProductDetails(chain.getContext(), chain.purchaseInfo.getProductId(), productDetails);
        chain.proceed(productDetails);
    }
}
