/*
 * Consumes one store purchase as a chain step that cannot be cancelled, and hands the consumed
 * purchase back as the action's result. It reports consume start and end to the chain's optional
 * PurchaseStageListener around an asynchronous consumePurchase call. A null input, failure, error,
 * cancel or thrown exception each report 20040 to the listener. The chain then gets status 0 for
 * null input or failure, 2 for error, -1 for cancel, or the exception path. On success the
 * returned purchase is marked consumed and the chain finishes with status 1.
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

public class ConsumeAction extends PurchaseAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

  public static final String ACTION_NAME = "ConsumeAction";

  public ConsumeAction(String name) {
    super(name);
    setActionCancelable(false);
  }

  @Override
  public void run(final ActionContext actionContext, final StorePurchaseData purchase) {
    LogHelper.i(actionName, "comsumeAsyn purchase=" + StringUtils.toLogString(purchase));
    final ActionChain chain = (ActionChain)actionContext;
    PurchaseStageListener stageListener = chain.linkedChain;
    if (stageListener != null) {
      // consumeStart fires before the null check, so even a null input produces a start followed
      // by a 20040 end.
      stageListener.consumeStart(purchase);
    }
    if (purchase == null) {
      LogHelper.w(actionName, "comsumeAsyn error! the purchase is null!");
      PurchaseStageListener nullListener = chain.linkedChain;
      if (nullListener != null) {
        nullListener.consumeEnd(20040, "comsumeAsyn error! the purchase is null!", null);
      }
      // A null input ends the step with code 20040 without ever calling the handler.
      chain.finished(actionName, 0, 20040, "comsumeAsyn error! the purchase is null!", null);
      return;
    }
    try {
      chain.handler.consumePurchase(chain.getContext(), purchase, new PurchaseCallback<StorePurchaseData>() {
        @Override
        public void onSuccess(StorePurchaseData newPurchase) {
          LogHelper.i(actionName, "consume success!!");
          LogHelper.i(actionName, newPurchase);
          PurchaseStageListener consumeListener = chain.linkedChain;
          if (consumeListener != null) {
            // The listener gets the original input purchase, while the chain result below carries
            // the handler's newPurchase instead.
            consumeListener.consumeEnd(1, "SUCCESS", purchase);
          }
          if (newPurchase != null) {
            // The consumed status 1 is set only on the returned object; a null newPurchase still
            // yields a success result that holds null.
            newPurchase.setConsumeStatus(1);
          }
          setPurchaseResult(new PurchaseResult<StorePurchaseData>(1, 1, "SUCCESS", true, newPurchase));
          chain.finished(actionName, 1, 1, "SUCCESS", null);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
          LogHelper.w(actionName, "comsumeAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
          PurchaseStageListener consumeListener = chain.linkedChain;
          if (consumeListener != null) {
            consumeListener.consumeEnd(20040, errorMsg, purchase);
          }
          // The handler's own errorCode reaches the chain, while the listener always gets 20040.
          chain.finished(actionName, 0, errorCode, errorMsg, null);
        }

        @Override
        public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
          LogHelper.w(actionName, "comsumeAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
          PurchaseStageListener consumeListener = chain.linkedChain;
          if (consumeListener != null) {
            consumeListener.consumeEnd(20040, errorMsg, purchase);
          }
          chain.finished(actionName, 2, errorCode, errorMsg, ext);
        }

        @Override
        public void onCancel() {
          LogHelper.w(actionName, "comsumeAsyn cancel!");
          PurchaseStageListener consumeListener = chain.linkedChain;
          if (consumeListener != null) {
            consumeListener.consumeEnd(20040, "CANCEL", purchase);
          }
          // Cancel uses -1 for both status and code, with no ext map.
          chain.finished(actionName, -1, -1, "CANCEL", null);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      PurchaseStageListener exceptionListener = chain.linkedChain;
      if (exceptionListener != null) {
        exceptionListener.consumeEnd(20040, e.toString(), purchase);
      }
      // This exceptionCallback overload takes an extra trailing null argument, unlike the
      // five-argument call used by the check actions.
      exceptionCallback(chain.getContext(), chain, actionName, 20040, e, null);
    }
  }
}
