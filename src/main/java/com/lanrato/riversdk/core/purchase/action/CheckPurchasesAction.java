/*
 * Queries the store for owned "inapp" purchases as one step of an ActionChain, and reports the
 * start and end of the query to the chain's optional PurchaseStageListener. A non-empty result is
 * handed to the next step through chain.proceed. A null or empty result ends the chain with a
 * success-coded result instead. Failure, error, cancel and a thrown exception each report end code
 * 20009 to the listener, then end the chain with status 0, 2 or -1, or through the exception path.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

@Deprecated
public class CheckPurchasesAction extends PurchaseAction<Object, PurchaseResult<List<StorePurchaseData>>> {

  public static final String ACTION_NAME = "CheckPurchasesAction";

  public CheckPurchasesAction(String name) {
    super(name);
  }

  @Override
  public void run(final ActionContext actionContext, final Object params) {
    LogHelper.i(ACTION_NAME, "CheckPurchasesAction params:" + StringUtils.toLogString(params));
    // The cast assumes the context is an ActionChain; any other ActionContext throws
    // ClassCastException here, before the try block can catch it.
    final ActionChain chain = (ActionChain)actionContext;
    PurchaseStageListener linkedChain = chain.linkedChain;
    if (linkedChain != null) {
      linkedChain.queryPurchaseStart(chain.purchaseInfo);
    }
    try {
      // The query is asynchronous, so the chain advances only from one of the callback methods
      // below or from the catch block.
      chain.handler.queryPurchasesByType(chain.getContext(), "inapp", new PurchaseCallback<List<StorePurchaseData>>() {
        @Override
        public void onSuccess(final List<StorePurchaseData> storePurchaseDataList) {
          handlePurchases(chain, storePurchaseDataList, params);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
          LogHelper.e(ACTION_NAME, "CheckPurchasesAction error = " + errorMsg);
          PurchaseStageListener linkedChain = chain.linkedChain;
          if (linkedChain != null) {
            linkedChain.queryPurchaseEnd(20009, errorMsg, null);
          }
          // Status 0 marks a plain failure, and the store's own errorCode is passed to the chain
          // rather than 20009.
          chain.finished(ACTION_NAME, 0, errorCode, errorMsg, null);
        }

        @Override
        public void onError(int errorCode, String errorMsg, final Map<String, Object> ext) {
          LogHelper.e(ACTION_NAME, "CheckPurchasesAction error = " + errorMsg);
          PurchaseStageListener linkedChain = chain.linkedChain;
          if (linkedChain != null) {
            linkedChain.queryPurchaseEnd(20009, errorMsg, null);
          }
          // Status 2 is the only branch that forwards the handler's ext map to the chain.
          chain.finished(ACTION_NAME, 2, errorCode, errorMsg, ext);
        }

        @Override
        public void onCancel() {
          LogHelper.w(ACTION_NAME, "CheckPurchasesAction onCancel!!!!");
          PurchaseStageListener linkedChain = chain.linkedChain;
          if (linkedChain != null) {
            linkedChain.queryPurchaseEnd(20009, "CANCEL", null);
          }
          chain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      PurchaseStageListener exceptionListener = chain.linkedChain;
      if (exceptionListener != null) {
        exceptionListener.queryPurchaseEnd(20009, e.toString(), null);
      }
      // A synchronous throw from queryPurchasesByType lands here; 20009 goes both to the listener
      // and to the exception path.
      exceptionCallback(chain.getContext(), chain, ACTION_NAME, 20009, e);
    }
  }

  private void handlePurchases(ActionChain chain, List<StorePurchaseData> storePurchaseDatas, Object params) {
    PurchaseStageListener linkedChain = chain.linkedChain;
    if (linkedChain != null) {
      // The listener is told SUCCESS with the raw list before the emptiness check, so it sees
      // success even when nothing is owned.
      linkedChain.queryPurchaseEnd(1, "SUCCESS", storePurchaseDatas);
    }
    LogHelper.i(ACTION_NAME, "CheckPurchasesAction success storePurchaseDatas:" + StringUtils.toLogString(storePurchaseDatas));
    if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
      String errorMsg = "you don't own any product.";
      LogHelper.w(ACTION_NAME, errorMsg);
      // Owning nothing is not treated as an error: the result is status 1 with the success flag
      // true and the null or empty list, while chain.finished carries the "don't own" message.
      PurchaseResult<List<StorePurchaseData>> purchaseResult = new PurchaseResult<>(1, 1, "SUCCESS", true, storePurchaseDatas);
      setPurchaseResult(purchaseResult);
      chain.finished(ACTION_NAME, 1, 1, errorMsg, null);
      return;
    }
    // A non-empty list becomes the input of the next action in the chain.
    chain.proceed(storePurchaseDatas);
  }
}
