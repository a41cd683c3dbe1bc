/*
 * Checks through the handler whether subscriptions can be used before the rest of the chain runs.
 * It calls handler.queryOwnedCount and treats a reported state of 1 as available, passing the
 * original params unchanged to chain.proceed. Any other state ends the chain with status 0, code
 * 20000 and the localized string resource "r1_gp_subscriptions_are_not_available". Failure,
 * cancel, error and an exception while starting the query each report initEnd with code 20000 and
 * finish the chain with status 0, -1, 2 and via exceptionCallback respectively.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.Map;

/**
 * 用来判断subscriptions是否可用
 */
public class SubsInitAction extends PurchaseAction<Object, PurchaseResult<Integer>> {

    public static final String ACTION_NAME = "SubsInitAction";

    public SubsInitAction(String actionName) {
        super(actionName);
    }

    /**
     * initStart and initEnd both receive chain.purchaseInfo, not params.
     */
    @Override
    public void run(final ActionContext context, final Object params) {
        LogHelper.i(ACTION_NAME, "subsInit params:" + StringUtils.objectToString(params));
        final ActionChain chain = (ActionChain) context;

        PurchaseStageListener listener = chain.linkedChain;
        if (listener != null) {
            listener.initStart(chain.purchaseInfo);
        }
        try {
            chain.handler.queryOwnedCount(chain.getContext(), new PurchaseCallback<Integer>() {
                @Override
                public void onSuccess(Integer state) {
                    ActionChain chain = (ActionChain) context;
                    PurchaseStageListener listener = chain.linkedChain;
                    if (listener != null) {
                        // initEnd reports SUCCESS before the state is checked, so the listener
                        // sees success even when subscriptions turn out to be unavailable.
                        listener.initEnd(1, "SUCCESS",  chain.purchaseInfo);
                    }
                    if (state == 1) {
                        // The next action receives the params this action was given, not the
                        // queried state.
                        chain.proceed(params);
                    } else {
                        String errorMsg = ResourceUtils.getString(chain.getContext(), "r1_gp_subscriptions_are_not_available");
                        chain.finished(ACTION_NAME, 0, 20000, errorMsg,null);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.e(ACTION_NAME, "isSubscriptionsSupported onFailure code:" + errorCode + " msg:" + errorMsg);
                    ActionChain chain = (ActionChain) context;
                    PurchaseStageListener listener = chain.linkedChain;
                    if (listener != null) {
                        listener.initEnd(20000, errorMsg,  chain.purchaseInfo);
                    }
                    // The listener gets 20000, but finished receives the handler's errorCode.
                    chain.finished(ACTION_NAME, 0, errorCode, errorMsg,null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "isSubscriptionsSupported onCancel");
                    ActionChain chain = (ActionChain) context;
                    PurchaseStageListener listener = chain.linkedChain;
                    if (listener != null) {
                        listener.initEnd(20000, "CANCEL",  chain.purchaseInfo);
                    }
                    chain.finished(ACTION_NAME, -1, -1, "CANCEL",null);
                }

                @Override
                public void onError(int responseCode, String errorMessage, Map<String, Object> extendDatas) {
                    LogHelper.e(ACTION_NAME, "isSubscriptionsSupported onError code:" + responseCode + " msg:" + errorMessage);
                    ActionChain chain = (ActionChain) context;
                    PurchaseStageListener listener = chain.linkedChain;
                    if (listener != null) {
                        listener.initEnd(20000, errorMessage,  chain.purchaseInfo);
                    }
                    // Error uses status 2 and forwards extendDatas to the chain.
                    chain.finished(ACTION_NAME, 2, responseCode, errorMessage,extendDatas);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PurchaseStageListener listener1 = chain.linkedChain;
            if (listener1 != null) {
                listener1.initEnd(20000, e.toString(),  chain.purchaseInfo);
            }
            // Only exceptions thrown while starting queryOwnedCount reach this path, reported with
            // code 20000.
            exceptionCallback(chain.getContext(), chain, ACTION_NAME, 20000, e);
        }
    }
}
