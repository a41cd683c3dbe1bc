/*
 * Acknowledges a batch of subscription purchases in one handler call. run first narrows the input
 * to purchase type 2 with the inherited filterByPurchaseType and drops entries whose consume
 * status is already 1, then passes what remains to handler.acknowledgePurchases. On success the
 * handler's map is read for a success list, which is marked with status 1, and a failure map,
 * which is only logged. Every outcome reports acknowledgeEnd with four arguments and ends the
 * action through chain.finished, using status 1, 0, -1 or 2 as in the single-purchase action.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acknowledge action for a list of subscription purchases.
 * Purchases that are already acknowledged are skipped.
 */
public class SubsAckListAction extends ConsumeListAction {

    public static final String ACTION_NAME2 = "SubsAckListAction";

    public SubsAckListAction(String actionName) {
        super(actionName);
    }

    /**
     * Removes entries in place from the list returned by the type filter; a null result from the
     * filter is returned as is.
     */
    private List<StorePurchaseData> removeAcknowledged(List<StorePurchaseData> purchaseList) {
        List<StorePurchaseData> cacheList = filterByPurchaseType(purchaseList, 2);//只处理subs的数据类型
        if (cacheList != null && cacheList.size() != 0) {
            // Walking from the end keeps indexes of unvisited entries stable: for [a(1), b(0),
            // c(1)] it visits 2, 1, 0, removes c and then a, and leaves [b].
            for (int i = cacheList.size() - 1; i >= 0; i--) {
                StorePurchaseData data = cacheList.get(i);
                if (data.getConsumeStatus() == 1) {
                    LogHelper.i(ACTION_NAME2, "data is already acknowledge!!!" + data.getOriginPurchaseData());
                    cacheList.remove(i);
                }
            }
        }
        return cacheList;
    }

    /**
     * A null or empty list is logged and ignored; otherwise each entry gets consume status 1 so
     * the next call of removeAcknowledged skips it.
     */
    private void markAcknowledged(List<StorePurchaseData> list) {
        LogHelper.i(ACTION_NAME2, "acknowledgeSucc succList:" + StringUtils.objectToString((Object) list));
        if (list == null || list.size() == 0) {
            return;
        }

        for (StorePurchaseData data : list) {
            data.setConsumeStatus(1);
        }
    }

    @Override
    public void run(ActionContext context, List<StorePurchaseData> purchaseList) {
        LogHelper.i(name, "acknowledgeLisyAsyn purchaseList=" + StringUtils.objectToString((Object) purchaseList));
        final ActionChain chain = (ActionChain) context;
        //需要确认下acknowledge列表的数据
        final List<StorePurchaseData> purchasesAck = removeAcknowledged(purchaseList);
        PurchaseStageListener listener = chain.linkedChain;
        if (listener != null) {
            listener.acknowledgeStart(purchasesAck);
        }

        // If every purchase was already acknowledged, the list is empty and the action ends with
        // status 0; the listener gets 20046 while finished gets 20045.
        if (purchasesAck == null || purchasesAck.size() == 0) {
            LogHelper.w(name, "acknowledgeLisyAsyn error! the purchases is empty!");
            PurchaseStageListener listener1 = chain.linkedChain;
            if (listener1 != null) {
                listener1.acknowledgeEnd(20046, "acknowledgeLisyAsyn error! the purchases is empty!", null, null);
            }
            chain.finished(name, 0, 20045, "acknowledgeLisyAsyn error! the purchases is empty!", null);
            return;
        }

        try {
            chain.handler.acknowledgePurchases(chain.getContext(), purchasesAck, new PurchaseCallback<Map<String, Object>>() {

                @Override
                public void onSuccess(Map<String, Object> map) {
                    LogHelper.i(name, "acknowledgeLisyAsyn success!!");
                    LogHelper.i(name, map);
                    // With a null map the listener receives no acknowledgeEnd, yet the result is
                    // still stored and the action finishes as success.
                    if (map != null) {
                        // The handler must return the success entries as a list under
                        // "CONSUME_SUCCESS_LIST" and the failures as a map under
                        // "CONSUME_FAIL_MAP"; a value of another type throws ClassCastException
                        // inside this callback.
                        List<StorePurchaseData> ackSuccessList = (List<StorePurchaseData>) map.get("CONSUME_SUCCESS_LIST");
                        markAcknowledged(ackSuccessList);
                        Map<StorePurchaseData, PurchaseResult> ackFailedList = (Map<StorePurchaseData, PurchaseResult>) map.get("CONSUME_FAIL_MAP");
                        logFailedPurchases(ackFailedList);
                        PurchaseStageListener listener2 = chain.linkedChain;
                        if (listener2 != null) {
                            listener2.acknowledgeEnd(1, "SUCCESS", ackSuccessList, ackFailedList);
                        }
                    }
                    // The stored result holds the whole filtered list with status 1, even when
                    // some entries appear in the failure map.
                    setPurchaseResult(new PurchaseResult<List<StorePurchaseData>>(1, 1, "SUCCESS", true, purchasesAck));
                    // Success is reported under ACTION_NAME2, while the other outcomes use name.
                    chain.finished(ACTION_NAME2, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.w(name, "acknowledgeLisyAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                    PurchaseStageListener listener2 = chain.linkedChain;
                    if (listener2 != null) {
                        listener2.acknowledgeEnd(20046, errorMsg, null, null);
                    }
                    chain.finished(name, 0, errorCode, errorMsg, null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(name, "acknowledgeLisyAsyn cancel!");
                    PurchaseStageListener listener2 = chain.linkedChain;
                    if (listener2 != null) {
                        listener2.acknowledgeEnd(20046, "CANCEL", null, null);
                    }
                    chain.finished(name, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int responseCode, String errorMessage, Map<String, Object> extendDatas) {
                    LogHelper.w(name, "acknowledgeLisyAsyn error! code=" + responseCode + " errorMsg=" + errorMessage);
                    PurchaseStageListener listener2 = chain.linkedChain;
                    if (listener2 != null) {
                        listener2.acknowledgeEnd(20046, errorMessage, null, null);
                    }
                    chain.finished(name, 2, responseCode, errorMessage, extendDatas);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PurchaseStageListener listener1 = chain.linkedChain;
            if (listener1 != null) {
                listener1.acknowledgeEnd(20046, e.toString(), null, null);
            }
            // Uses the five-argument exceptionCallback with code 20045, while the listener was
            // given 20046.
            exceptionCallback(chain.getContext(), chain, name, 20045, e);
        }
    }

    /**
     * Logs each failed purchase and its PurchaseResult between start and end markers; nothing is
     * retried or changed.
     */
    private void logFailedPurchases(Map<StorePurchaseData, PurchaseResult> ackFailedList) {
        LogHelper.i(ACTION_NAME2, "acknowledgeFailed failMap:" + StringUtils.objectToString(ackFailedList));
        if (ackFailedList != null && ackFailedList.size() > 0) {
            Iterator iter = ackFailedList.entrySet().iterator();
            LogHelper.w(ACTION_NAME2, name + " acknowledge Faild data start!");
            while (iter.hasNext()) {
                Map.Entry<StorePurchaseData, PurchaseResult> entry = (Map.Entry<StorePurchaseData, PurchaseResult>) iter.next();
                StorePurchaseData key = (StorePurchaseData) entry.getKey();
                PurchaseResult value = (PurchaseResult) entry.getValue();
                LogHelper.w(ACTION_NAME2, "----------");
                LogHelper.w(ACTION_NAME2, "StorePurchaseData = " + StringUtils.objectToString(key));
                LogHelper.w(ACTION_NAME2, "purchaseResult = " + StringUtils.objectToString(value));
            }
            LogHelper.w(ACTION_NAME2, name + " acknowledge Faild data end!");
        }
    }
}
