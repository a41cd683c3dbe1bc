/*
 * Runs a purchase through the default PurchaseBusinessImp. start takes the PurchaseInfo and target
 * platform out of the Bundle, wraps the SDKCallback in a PurchaseCallback, and hands both to
 * billing.startPurchase. Outcomes come back through that wrapper, which sends a success or error
 * map using the base class helpers. The wrapper then closes the hosting activity when it is a
 * GooglePlayV3Activity. Activity result and destroy events are forwarded to the billing object,
 * and markStarted disconnects it.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusinessFactory;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusinessImp;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import river.sdk.runtime.aop.annotation.ActivityAnnotation;

/**
 * 内购业务实现类
 */

public class PurchasePresenter extends BasePurchasePresenter {

  public static final String TAG7 = "PurchasePresenter";

  //内购选择类
  private final PurchaseBusinessImp billing;

  public PurchasePresenter() {
    // Chosen once per presenter; if the factory returns null, every method below skips the billing
    // work, and startPurchase never reports anything to the callback.
    billing = PurchaseBusinessFactory.getDefaultBusiness();
  }

  @Override
  public void markStarted() {
    super.markStarted();
    if (billing != null) {
      // The in-progress flag is set first, then the billing object is disconnected.
      billing.disconnect();
    }
  }

  public boolean isNotValid(Activity activity) {
    return !isValid(activity);
  }

  /**
   * Returns true for every context, so isNotValid is false for any activity.
   */
  private boolean isValid(Context context) {
    boolean result = true;
    return result;
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    super.onActivityResult(activity, requestCode, resultCode, data);
    if (billing != null) {
      billing.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  @Override
  public void onDestroy(Activity activity) {
    super.onDestroy(activity);
    if (billing != null) {
      billing.onDestroy(activity);
    }
  }

  @Override
  public void start(Activity activity, Bundle bundle, SDKCallback callback) {
    // A missing key yields null, which is passed on unchecked; a value of another type throws
    // ClassCastException.
    PurchaseInfo purchaseInfo = (PurchaseInfo) bundle.getSerializable("PURCHASEINFO");
    PlatformInfo.Platform purchasePlatform = (PlatformInfo.Platform) bundle.getSerializable("PURCHASE_PLATFORM");
    startPurchase(activity, purchaseInfo, purchasePlatform, callback);
  }

  @ActivityAnnotation()
  private void startPurchase(final Activity activity, final PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, final SDKCallback purchaseCallback) {
    LogHelper.d(TAG7, "startPurchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " platform=" + platform + " purchaseCallback=" + purchaseCallback);
    if (billing != null) {

      final PurchaseCallback<Bundle> purchase = new PurchaseCallback<Bundle>() {
        @Override
        public void onSuccess(Bundle result) {
          LogHelper.i(TAG7, "purchaseSuccess result:" + StringUtils.toLogString(result));
          BasePurchasePresenter.deliverSuccess(purchaseInfo, null, result, purchaseCallback);
          // The first-purchase event is tracked only if the monitor has not already reported it,
          // so it fires at most once per monitor state.
          if (!RiverDataMonitor.getInstance().hasReportedEvent("first_purchase")) {
            RiverDataMonitor.getInstance().trackFirstPurchase(purchaseInfo);
          }
          // On success the callback runs first, then tracking, then the activity is closed.
          finishPlayActivity(activity);
        }

        @Override
        public void onFailure(int status, String message) {
          // Failure is routed through onError with a null ext map, so the caller gets the same map
          // shape as an error.
          onError(status, message, null);
        }

        @Override
        public void onError(int status, String message, Map<String, Object> stringObjectMap) {
          // The bracketed text is only logged; the callback receives the raw message. For example,
          // status 3 with "busy" logs "[ code = 3 ] busy".
          String errorMeg = "[ code = " + status + " ] " + message;
          LogHelper.w(TAG7, "purchase onError msg = " + errorMeg);
          BasePurchasePresenter.deliverError(purchaseInfo, status, message, stringObjectMap, purchaseCallback);
          finishPlayActivity(activity);
        }

        @Override
        public void onCancel() {
          String cancleMsg = ResourceUtils.getString(activity, "r1_gp_user_canceled");
          // Cancel is reported as an error with status -1 and the localized text looked up from
          // resources.
          onError(-1, cancleMsg, null);
        }
      };

      billing.startPurchase(activity, platform, purchaseInfo, purchase);
    }
  }

  private void finishPlayActivity(Activity activity) {
    if (CommonUtils.isValidActivity(activity)) {
      // Only a valid activity of this class is finished; any other host activity is left open.
      if (activity instanceof GooglePlayV3Activity) {
        activity.finish();
      }
    }
  }

  @Override
  public String parseMessage(String msg) {
    // Captures the shortest text between '[' and ':]' and returns only the first match, or "" when
    // none is found. For example, "[E42:] timeout" gives "E42".
    String regEx = "\\[(.*?)\\:]";
    Pattern p = Pattern.compile(regEx);
    Matcher m = p.matcher(msg);
    while (m.find()) {
      return m.group(1);
    }
    return "";
  }

}
