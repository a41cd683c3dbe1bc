/*
 * Resolves subscription product details for the chain's product id and passes them on with
 * chain.proceed. run first checks PurchaseDao's memory and proceeds at once on a hit; otherwise
 * queryProduct fetches through the handler. A successful fetch is saved through PurchaseDao and
 * then passed on. A failure or error triggers one retry and, if that also fails, a fallback to
 * PurchaseDao's file copy before the chain is finished with status 0. retryCount is instance state
 * shared by these paths; queryErrorCode and fetchProductDetails are protected hooks a subclass can
 * override.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;

import java.util.Map;

public class SubsQueryAction extends PurchaseAction<Object, PurchaseResult<PurchaseProductDetails>> {

    public static final String ACTION_NAME = "SubsQueryAction";

    /**
     * 重试查询次数
     */
    protected int retryCount = 0;

    public SubsQueryAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(ActionContext context, Object params) {
        LogHelper.i(ACTION_NAME, "querySubsInventory params:" + StringUtils.objectToString(params));
        ActionChain chain = (ActionChain) context;

        PurchaseStageListener listener = chain.linkedChain;
        if (listener != null) {
            listener.queryProductStart(chain.purchaseInfo.getProductId());
        }

        // A memory hit skips the fetch, the retry and saving, and goes straight to the next
        // action.
        PurchaseProductDetails productDetails = PurchaseDao.getProductDetailsFromMemory(chain.purchaseInfo.getProductId());

        if (productDetails != null) {
            PurchaseStageListener listener1 = chain.linkedChain;
            if (listener1 != null) {
                listener1.queryProductEnd(1, "SUCCESS", productDetails);
            }
            LogHelper.i(ACTION_NAME, "querySuccess get form memory productDetails=" + productDetails.toString());
            chain.proceed(productDetails);
            return;
        }
        queryProduct(chain);
    }

    /**
     * 查询失败时的错误码
     */
    protected int queryErrorCode() {
        // 20011 is the code the listener gets for every failed query and the code finished gets
        // when the fetched details are null.
        return 20011;
    }

    /**
     * Any exception thrown here propagates to queryProduct's catch block.
     */
    protected void fetchProductDetails(ActionChain chain, PurchaseCallback<PurchaseProductDetails> callback) throws Exception {
        chain.handler.fetchProductDetails(chain.getContext(), chain.purchaseInfo.getProductId(), callback);
    }

    /**
     * Called from run and again by onQueryFailed for the retry, so both attempts share the same
     * callback handling.
     */
    private void queryProduct(final ActionChain chain) {
        try {
            fetchProductDetails(chain, new PurchaseCallback<PurchaseProductDetails>() {
                @Override
                public void onSuccess(PurchaseProductDetails productDetails) {
                    LogHelper.w(ACTION_NAME, "subsQuery onSuccess!!productDetails=" + StringUtils.objectToString(productDetails));
                    onQuerySuccess(chain, productDetails);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // The retry count is added only to the log; onQueryFailed receives the plain
                    // errorMsg.
                    String retryMsg = errorMsg + " retryTimes=" + retryCount;
                    LogHelper.w(ACTION_NAME, "querySubsInventory onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + retryMsg);
                    onQueryFailed(chain, errorCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "subsQuery onCancel!!");
                    PurchaseStageListener listener1 = chain.linkedChain;
                    if (listener1 != null) {
                        listener1.queryProductEnd(queryErrorCode(), "CANCEL", null);
                    }
                    // Cancel neither retries nor consults the file copy; it ends the action
                    // immediately with status -1.
                    chain.finished(actionName, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int responseCode, String errorMessage, Map<String, Object> extendDatas) {
                    String retryMsg = errorMessage + " retryTimes=" + retryCount;
                    LogHelper.w(ACTION_NAME, "querySubsInventory onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + responseCode + " errorMsg = " + retryMsg);
                    onQueryFailed(chain, responseCode, errorMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PurchaseStageListener listener2 = chain.linkedChain;
            if (listener2 != null) {
                listener2.queryProductEnd(queryErrorCode(), e.toString(), null);
            }
            // Only exceptions thrown while starting the fetch land here; they are not retried.
            exceptionCallback(chain.getContext(), chain, actionName, queryErrorCode(), e);
        }
    }

    /**
     * Trace: the first failure finds retryCount 0, sets it to 1 and queries again; a second
     * failure with code 6 and "err" tries the file copy, and without one the listener gets 20011
     * while finished gets code 6 and "err(1)".
     */
    protected void onQueryFailed(ActionChain chain, int errorCode, String errorMsg) {
        // 确保再重试机会
        if (retryCount == 0) {
            retryCount++;
            LogHelper.i(ACTION_NAME, "subsQueryFailure retry again!!");
            queryProduct(chain);
            return;
        }
        // Reached only after the retry has also failed; a file copy is reported to the listener as
        // SUCCESS and used exactly like fresh details.
        PurchaseProductDetails productDetails = PurchaseDao.getProductDetailsFromFile(chain.getContext(), chain.purchaseInfo.getProductId());
        if (productDetails != null) {

            LogHelper.i(ACTION_NAME, "subsQueryFailure use cache productDetails=" + productDetails.toString());
            PurchaseStageListener listener4 = chain.linkedChain;
            if (listener4 != null) {
                listener4.queryProductEnd(1, "SUCCESS", productDetails);
            }
            chain.proceed(productDetails);
            return;
        }
        // failMsg is only logged; the listener and finished get errorMsg in their own formats.
        String failMsg = "[ code = " + errorCode + " ] " + errorMsg;
        LogHelper.w(ACTION_NAME, "querySubsInventory onError msg = " + failMsg);

        PurchaseStageListener listener3 = chain.linkedChain;
        if (listener3 != null) {
            listener3.queryProductEnd(queryErrorCode(), errorMsg, null);
        }

        chain.finished(actionName, 0, errorCode, errorMsg + "(" + retryCount + ")", null);
    }


    /**
     * A null result from a successful fetch ends the action at once with queryErrorCode; it does
     * not retry or try the file copy.
     */
    protected void onQuerySuccess(ActionChain chain, PurchaseProductDetails productDetails) {
        if (productDetails == null) {
            PurchaseStageListener listener = chain.linkedChain;
            if (listener != null) {
                listener.queryProductEnd(queryErrorCode(), "query subs inventory error! productDetails is null", null);
            }
            LogHelper.w(ACTION_NAME, "query subs inventory error! productDetails is null");
            String errorMsg = "query subs inventory error! productDetails is null" + "(" + retryCount + ")";
            chain.finished(actionName, 0, queryErrorCode(), errorMsg, null);
        } else {
            PurchaseStageListener listener5 = chain.linkedChain;
            if (listener5 != null) {
                listener5.queryProductEnd(1, "SUCCESS", productDetails);
            }
            LogHelper.i(ACTION_NAME, "subsQuerySuccess retryTimes=" + retryCount + " productDetails=" + productDetails.toString());
            // Details are saved through PurchaseDao before the chain proceeds, so a later failed
            // query can still find a file copy.
            PurchaseDao.saveProductDetails(chain.getContext(), chain.purchaseInfo.getProductId(), productDetails);
            chain.proceed(productDetails);
        }
    }
}
