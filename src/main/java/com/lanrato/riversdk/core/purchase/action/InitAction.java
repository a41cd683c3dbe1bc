/*
 * Asks the chain's handler for the purchase status under the given platform config, as the setup
 * step of a purchase chain. On success it reports initEnd and hands the status integer to
 * chain.proceed instead of ending the chain. A null config, a failure, an error, a cancel or a
 * thrown exception each report initEnd with 20000 to the optional stage listener and end the
 * chain.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.Map;

public class InitAction extends PurchaseAction<PlatformInfo.PlatformConfig, PurchaseResult<Integer>> {
    public static final String ACTION_NAME = "InitAction";

    public InitAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionContext context, PlatformInfo.PlatformConfig platformConfig) {
        LogHelper.i(ACTION_NAME, "init config:" + StringUtils.toLogString(platformConfig));
        final ActionChain chain = (ActionChain) context;
        PurchaseStageListener stageListener = chain.linkedChain;
        if (stageListener != null) {
            // initStart receives the chain's purchaseInfo, not the config, and fires before the
            // config is checked.
            stageListener.initStart(chain.purchaseInfo);
        }

        if (platformConfig == null) {
            LogHelper.w(ACTION_NAME, "can't not start purchase! the params is null!");
            PurchaseStageListener stageListener1 = chain.linkedChain;
            if (stageListener1 != null) {
                stageListener1.initEnd(20000, "can't not start purchase! the params is null!", chain.purchaseInfo);
            }
            // Ends with status 0 and code 20000 without calling the handler.
            chain.finished("InitAction", 0, 20000, "can't not start purchase! the params is null!", null);
            return;
        }

        try {
            // The chain's context is passed as is, with no Activity cast, unlike the order and
            // purchase actions.
            chain.handler.queryPurchaseStatus(chain.getContext(), platformConfig, new PurchaseCallback<Integer>() {
                @Override
                public void onSuccess(Integer stat) {
                    LogHelper.i(ACTION_NAME, "init onSuccess!!");
                    PurchaseStageListener stageListener = chain.linkedChain;
                    if (stageListener != null) {
                        stageListener.initEnd(1, "SUCCESS", chain.purchaseInfo);
                    }
                    // No PurchaseResult is set here; the status integer goes only to proceed.
                    chain.proceed(stat);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.w(ACTION_NAME, "init onFailure statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    PurchaseStageListener stageListener = chain.linkedChain;
                    if (stageListener != null) {
                        stageListener.initEnd(20000, errorMsg, chain.purchaseInfo);
                    }
                    // Failure ends with status 0 and the handler's own code, while the listener
                    // gets 20000.
                    chain.finished(ACTION_NAME, 0, errorCode, errorMsg, null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                    LogHelper.w(ACTION_NAME, "init onError statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    PurchaseStageListener stageListener = chain.linkedChain;
                    if (stageListener != null) {
                        stageListener.initEnd(20000, errorMsg, chain.purchaseInfo);
                    }
                    // Error ends with status 2 and forwards the handler's extras.
                    chain.finished(ACTION_NAME, 2, errorCode, errorMsg, extras);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "init onCancel");
                    PurchaseStageListener stageListener = chain.linkedChain;
                    if (stageListener != null) {
                        stageListener.initEnd(20000, "CANCEL", chain.purchaseInfo);
                    }
                    // Cancel ends with status -1 and code -1.
                    chain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PurchaseStageListener stageListener1 = chain.linkedChain;
            if (stageListener1 != null) {
                stageListener1.initEnd(20000, e.toString(), chain.purchaseInfo);
            }
            // An exception thrown while queryPurchaseStatus is being invoked ends through
            // exceptionCallback with 20000.
            exceptionCallback(chain.getContext(), chain, ACTION_NAME, 20000, e);
        }
    }
}
