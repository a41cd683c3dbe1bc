/*
 * Consumes, through the chain's store handler, the purchases in a list whose purchase type is 1,
 * and reports the start and end of this step to the chain's optional stage listener. run filters
 * the input and hands the filtered list to chain.handler.consumePurchases, and the asynchronous
 * callback then picks the outcome. On success, consumeSuccess sets consume status 1 on each
 * reported item, while consumeFailed only logs the failures. No path here calls chain.proceed:
 * each outcome ends the chain through chain.finished or exceptionCallback.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The success result wraps the whole filtered list that was passed to the handler, not only the
 * items the handler reported as consumed.
 */
public class ConsumeListAction extends PurchaseAction<List<StorePurchaseData>, PurchaseResult<List<StorePurchaseData>>> {
    public static final String ACTION_NAME = "ConsumeListAction";

    public ConsumeListAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionContext context, List<StorePurchaseData> param) {
        LogHelper.i(tag, "comsumeLisyAsyn purchaseList=" + StringUtils.toLogString(param));
        // The context is assumed to be an ActionChain; any other type throws ClassCastException
        // here, before any listener is notified.
        final ActionChain chain = (ActionChain) context;
        // Keeps only items whose getPurchaseType() equals 1; for example, types [1, 2, 1] give a
        // two-item list. A null or empty input is passed through unchanged, so purchases may be
        // null here.
        final List<StorePurchaseData> purchases = filterByPurchaseType(param, 1);
        PurchaseStageListener stageListener = chain.linkedChain;
        if (stageListener != null) {
            // consumeStart fires even when the list is null or empty, so the listener sees a start
            // immediately followed by the error end below.
            stageListener.consumeStart(purchases);
        }
        // A non-empty input with no type-1 items also lands in the else branch, which ends the
        // chain with status 0 and code 20040.
        if (purchases != null && purchases.size() != 0) {
            try {
                chain.handler.consumePurchases(chain.getContext(), purchases, new PurchaseCallback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> consumeResult) {
                        LogHelper.i(tag, "comsumeLisyAsyn success!!");
                        LogHelper.i(tag, consumeResult);
                        if (consumeResult != null) {
                            // The handler's result map is read by the keys CONSUME_SUCCESS_LIST
                            // and CONSUME_FAIL_MAP; a missing key gives null, which consumeSuccess
                            // and consumeFailed both accept as nothing to do.
                            List<StorePurchaseData> succList = (List<StorePurchaseData>) consumeResult.get("CONSUME_SUCCESS_LIST");
                            consumeSuccess(succList);

                            Map<StorePurchaseData, PurchaseResult> failedMap = (Map<StorePurchaseData, PurchaseResult>) consumeResult.get("CONSUME_FAIL_MAP");
                            consumeFailed(failedMap);

                            PurchaseStageListener stageListener = chain.linkedChain;
                            if (stageListener != null) {
                                // consumeEnd is reported only when the result map is non-null; a
                                // null map still reaches the success result below, but without a
                                // consumeEnd call.
                                stageListener.consumeEnd(1, "SUCCESS", succList, failedMap);
                            }
                        }

                        // Built from the filtered input list, so items listed in the fail map are
                        // included as well.
                        setPurchaseResult(new PurchaseResult(1, 1, "SUCCESS", true, purchases));
                        chain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        LogHelper.w(tag, "comsumeLisyAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                        PurchaseStageListener stageListener = chain.linkedChain;
                        if (stageListener != null) {
                            stageListener.consumeEnd(20041, errorMsg, null, null);
                        }
                        // Statuses passed to finished: 0 for failure, 2 for error (with the
                        // handler's extras), -1 for cancel and 1 for success. The listener gets
                        // 20041 for every end that is not a success.
                        chain.finished(tag, 0, errorCode, errorMsg, null);
                    }


                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                        LogHelper.w(tag, "comsumeLisyAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                        PurchaseStageListener stageListener = chain.linkedChain;
                        if (stageListener != null) {
                            stageListener.consumeEnd(20041, errorMsg, null, null);
                        }
                        chain.finished(tag, 2, errorCode, errorMsg, extras);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(tag, "comsumeLisyAsyn cancel!");
                        PurchaseStageListener stageListener = chain.linkedChain;
                        if (stageListener != null) {
                            stageListener.consumeEnd(20041, "CANCEL", null, null);
                        }
                        chain.finished(tag, -1, -1, "CANCEL", null);
                    }
                });
            } catch (Exception e) {
                // An exception raised while consumePurchases runs ends the chain through
                // exceptionCallback with code 20040, after the listener gets 20041 and the
                // exception text.
                e.printStackTrace();
                PurchaseStageListener stageListener1 = chain.linkedChain;
                if (stageListener1 != null) {
                    stageListener1.consumeEnd(20041, e.toString(), null, null);
                }
                exceptionCallback(chain.getContext(), chain, tag, 20040, e);
            }
        } else {
            LogHelper.w(tag, "comsumeLisyAsyn error! the purchases is empty!");
            PurchaseStageListener stageListener1 = chain.linkedChain;
            if (stageListener1 != null) {
                stageListener1.consumeEnd(20041, "comsumeLisyAsyn error! the purchases is empty!", null, null);
            }
            chain.finished(tag, 0, 20040, "comsumeLisyAsyn error! the purchases is empty!", null);
        }
    }

    /**
     * Mutates the reported items in place; a null or empty list changes nothing.
     */
    private void consumeSuccess(List<StorePurchaseData> succList) {
        LogHelper.i(ACTION_NAME, "consumeSucc succList:" + StringUtils.toLogString(succList));

        if (succList == null || succList.size() == 0) {
            return;
        }

        for (StorePurchaseData storePurchaseData : succList) {
            storePurchaseData.setConsumeStatus(1);
        }
    }

    /**
     * Only logs each failed purchase with its result, between start and end markers; the failed
     * items themselves are left unmodified.
     */
    private void consumeFailed(Map<StorePurchaseData, PurchaseResult> failMap) {
        LogHelper.i(ACTION_NAME, "consumeFailed failMap:" + StringUtils.toLogString(failMap));

        if (failMap == null || failMap.size() <= 0) {
            return;
        }

        Iterator<Map.Entry<StorePurchaseData, PurchaseResult>> iterator1 = failMap.entrySet().iterator();
        LogHelper.w(ACTION_NAME, tag + " consume Faild data start!");
        while (iterator1.hasNext()) {
            Map.Entry<StorePurchaseData, PurchaseResult> item = iterator1.next();

            StorePurchaseData purchase = item.getKey();
            PurchaseResult purchaseResult = item.getValue();
            LogHelper.w(ACTION_NAME, "----------");
            LogHelper.w(ACTION_NAME, "StorePurchaseData = " + StringUtils.toLogString(purchase));
            LogHelper.w(ACTION_NAME, "purchaseResult = " + StringUtils.toLogString(purchaseResult));
        }
        LogHelper.w(ACTION_NAME, tag + " consume Faild data end!");
    }

    /**
     * Returns a new list of the items whose purchase type equals type, in input order; a null or
     * empty input is returned as is rather than copied. A null element throws NullPointerException
     * at getPurchaseType.
     */
    protected List<StorePurchaseData> filterByPurchaseType(List<StorePurchaseData> purchases, int type) {
        if (purchases == null || purchases.size() == 0) {
            return purchases;
        }
        List<StorePurchaseData> result = new ArrayList<>();
        for (StorePurchaseData data : purchases) {
            if (data.getPurchaseType() == type) {
                result.add(data);
            }
        }

        return result;
    }
}
