/*
 * Queries owned "inapp" purchases and looks for the one whose product id matches the chain's
 * PurchaseInfo. A match is put into a Bundle under "STORE_PURCHASE_DATA" as this action's result.
 * The product id is captured into a field when run starts and is read later in the success
 * callback. A found, missing or empty result all finish the chain with status 1 and "SUCCESS".
 * Failure, error and cancel end it with status 0, 2 or -1, and a thrown exception goes to the
 * 20009 exception path.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

@Deprecated
public class CheckSpecificPurchaseAction extends PurchaseAction<Object, PurchaseResult<Bundle>> {

  public static final String ACTION_NAME = "CheckSpectificPurchaseAction";
  /**
   * Written at the start of each run and read by findProduct when the asynchronous success
   * callback arrives.
   */
  private String productId;

  public CheckSpecificPurchaseAction(String name) {
    super(name);
  }

  @Override
  public void run(final ActionContext actionContext, final Object object) {
    LogHelper.i(ACTION_NAME, "querySpectificPurchase object=" + StringUtils.toLogString(object));
    final ActionChain chain = (ActionChain)actionContext;
    // Reads purchaseInfo directly from the chain, so the chain must already hold it when this
    // action runs.
    productId = chain.purchaseInfo.getProductId();
    try {
      chain.handler.queryPurchasesByType(chain.getContext(), "inapp", new PurchaseCallback<List<StorePurchaseData>>() {

        @Override
        public void onSuccess(List<StorePurchaseData> storePurchaseDataList) {
          LogHelper.i(ACTION_NAME, "querySpectificPurchase onSuccess!!! storePurchaseDataList=" + StringUtils.toLogString(storePurchaseDataList));
          findProduct(chain, storePurchaseDataList, object);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
          LogHelper.e(ACTION_NAME, "querySpectificPurchase error = " + errorMsg);
          chain.finished(ACTION_NAME, 0, errorCode, errorMsg, null);
        }

        @Override
        public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
          LogHelper.e(ACTION_NAME, "querySpectificPurchase error = " + errorMsg);
          chain.finished(ACTION_NAME, 2, errorCode, errorMsg, ext);
        }

        @Override
        public void onCancel() {
          LogHelper.w(ACTION_NAME, "querySpectificPurchase onCancel!!!");
          chain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      exceptionCallback(chain.getContext(), chain, ACTION_NAME, 20009, e);
    }
  }

  private void findProduct(ActionChain chain, List<StorePurchaseData> storePurchaseDatas, Object object) {
    LogHelper.i(ACTION_NAME, "querySpectificPurchase success!!!storePurchaseDatas=" + StringUtils.toLogString(storePurchaseDatas));
    String errorMsg = "you have not purchased the product. id=" + productId;
    Bundle extra = new Bundle();
    if (storePurchaseDatas != null && storePurchaseDatas.size() != 0) {
      for (StorePurchaseData storePurchaseData : storePurchaseDatas) {
        // When several entries match, each later match replaces the earlier one under the same
        // Bundle key, so the last match wins.
        if (storePurchaseData.getProductId().equals(productId)) {
          extra.putSerializable("STORE_PURCHASE_DATA", storePurchaseData);
        }
      }
      // A non-empty list finishes as success whether or not a match was found; callers tell the
      // cases apart by whether the Bundle holds STORE_PURCHASE_DATA.
      finishWithResult(chain, "SUCCESS", extra);
      return;
    }
    LogHelper.w(ACTION_NAME, errorMsg);
    // With no purchases at all, the Bundle handed over is empty.
    finishWithResult(chain, errorMsg, extra);
  }

  private void finishWithResult(ActionChain chain, String msg, Bundle extra) {
    // Every path through findProduct ends here with status 1, code 1 and the success flag true.
    PurchaseResult<Bundle> purchaseResult = new PurchaseResult<>(1, 1, "SUCCESS", true, extra);
    setPurchaseResult(purchaseResult);
    chain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);
  }
}
