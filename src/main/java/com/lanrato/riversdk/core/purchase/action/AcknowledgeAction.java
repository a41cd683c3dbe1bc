/*
 * Acknowledges a single store purchase through the chain's handler and reports the outcome both to
 * the stage listener and to the chain. run casts the context to ActionChain, signals
 * acknowledgeStart, rejects a null purchase, then calls handler.acknowledgePurchase with a
 * callback. Each of the four callback outcomes reports acknowledgeEnd and then ends the action
 * through chain.finished, with status 1 for success, 0 for failure, -1 for cancel and 2 for error.
 * Only the success path stores a PurchaseResult. An exception thrown while starting the handler
 * call goes to exceptionCallback with code 20045.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public class AcknowledgeAction extends PurchaseAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    public static final String ACTION_NAME = "AcknowledgeAction";

    public AcknowledgeAction(String actionName) {
        super(actionName);
        // Every instance is marked not cancelable at construction, whatever name is passed in.
        setActionCancelable(false);
    }

    @Override
    public void run(ActionContext context, StorePurchaseData purchase) {
        LogHelper.i(name, "acknowledgeAsyn purchase=" + StringUtils.objectToString(purchase));
        // The cast sits outside the try block, so a context that is not an ActionChain throws
        // before any listener is notified.
        final ActionChain chain = (ActionChain) context;
        PurchaseStageListener listener = chain.linkedChain;
        if (listener != null){
            listener.acknowledgeStart(purchase);
        }

        // The null check runs after acknowledgeStart, so a listener sees a start followed by an
        // end with code 20045 and status 0.
        if (purchase == null) {
            LogHelper.w(name, "acknowledgeAsyn error! the purchase is null!");
            PurchaseStageListener listener1 = chain.linkedChain;
            if (listener1 != null){
                listener1.acknowledgeEnd(20045,"acknowledgeAsyn error! the purchase is null!",null);
            }
            chain.finished(name, 0, 20045,
                    "acknowledgeAsyn error! the purchase is null!",null);
            return;
        }

        try {
            chain.handler.acknowledgePurchase(chain.getContext(), purchase, new PurchaseCallback<StorePurchaseData>() {

                @Override
                public void onSuccess(StorePurchaseData sucPurchase) {
                    LogHelper.i(name, "acknowledge success!!");
                    LogHelper.i(name,sucPurchase);
                    PurchaseStageListener listener2 = chain.linkedChain;
                    if (listener2 != null){
                        // The listener gets the original input purchase, while the stored result
                        // holds the object the handler returned.
                        listener2.acknowledgeEnd(1, "SUCCESS",purchase);
                    }
                    if (sucPurchase != null){
                        // Consume status 1 is the value SubsAckListAction treats as already
                        // acknowledged, so the returned purchase is skipped by later list
                        // acknowledgements.
                        sucPurchase.setConsumeStatus(1);
                    }
                    setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, sucPurchase));
                    chain.finished(name, 1, 1, "SUCCESS",null);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.w(name, "acknowledgeAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                    PurchaseStageListener listener2 = chain.linkedChain;
                    if (listener2 != null){
                        listener2.acknowledgeEnd(20045,errorMsg,purchase);
                    }
                    // The listener always gets 20045 here, but finished receives the handler's own
                    // errorCode.
                    chain.finished(name, 0, errorCode, errorMsg,null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(name, "acknowledgeAsyn cancel!");
                    PurchaseStageListener listener2 = chain.linkedChain;
                    if (listener2 != null) {
                        listener2.acknowledgeEnd(20045, "CANCEL", purchase);
                    }
                    chain.finished(name, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int responseCode, String errorMessage, Map<String, Object> extendDatas) {
                    LogHelper.w(name, "acknowledgeAsyn error! code=" + responseCode + " errorMsg=" + errorMessage);
                    PurchaseStageListener listener2 = chain.linkedChain;
                    if (listener2 != null) {
                        listener2.acknowledgeEnd(20045, errorMessage, purchase);
                    }
                    // Error uses status 2 and is the only failure path that forwards the handler's
                    // extendDatas to the chain.
                    chain.finished(name, 2, responseCode, errorMessage, extendDatas);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            PurchaseStageListener listener1 = chain.linkedChain;
            if (listener1 != null){
                listener1.acknowledgeEnd(20045,e.toString(),purchase);
            }
            // This catches only exceptions thrown synchronously by acknowledgePurchase; exceptions
            // thrown later inside the callbacks are not routed here.
            exceptionCallback(chain.getContext(), chain, name, 20045, e, null);
        }
    }
}
