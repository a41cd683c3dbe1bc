/*
 * Base for purchase presenters: it tracks an in-progress flag, owns a PurchaseStore, and turns
 * purchase outcomes into the flat string map passed to SDKCallback2. deliverError and
 * deliverSuccess build that map with buildErrorParams or buildSuccessParams and pass it on
 * together with the status, which is always 1 for success. Subclasses implement start. The
 * ActivityLifecycle hooks are empty, so a subclass overrides only the ones it needs.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.navigation.ActivityLifecycle;
import com.lanrato.riversdk.core.purchase.dao.PurchaseStore;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import river.sdk.runtime.aop.annotation.ActivityAnnotation;

/**
 * 业务内容统一回调格式
 */

public abstract class BasePurchasePresenter implements ActivityLifecycle {

  public static final String TAG = "BasePurchasePresenter";
  /**
   * AtomicBoolean lets the flag be set and read from different threads without locking; the field
   * is protected and not final, which is why the accessors below check for null.
   */
  protected AtomicBoolean inProgress = new AtomicBoolean(false);
  protected final PurchaseStore purchaseStore = new PurchaseStore();

  public void markStarted() {
    setInProgress(true);
  }

  public boolean isInProgress() {
    return inProgress != null && inProgress.get();
  }

  public void setInProgress(boolean value) {
    if (inProgress != null) {
      inProgress.set(value);
    }
  }

  public abstract void start(Activity activity, Bundle param, SDKCallback callback);

  /**
   * The default returns the message unchanged; PurchasePresenter overrides it to pull out a
   * bracketed code.
   */
  public String parseMessage(String msg) {
    return msg;
  }

  /**
   * With a null callback nothing is built or sent; otherwise the caller's status is forwarded as
   * is.
   */
  public static void deliverError(PurchaseInfo purchaseInfo, int status, String message, Map<String, Object> extInfo, SDKCallback2 callback) {
    if (callback != null) {
      Map<String, String> params = buildErrorParams(purchaseInfo, message, extInfo);
      callback.onResult(status, params);
    }
  }

  public static void deliverSuccess(PurchaseInfo purchaseInfo, String message, Bundle data, SDKCallback2 callback) {
    if (callback != null) {
      Map<String, String> params = buildSuccessParams(purchaseInfo, message, data);
      // Success is always reported with status 1, whatever data holds.
      callback.onResult(1, params);
    }
  }

  @ActivityAnnotation
  public static Map<String, String> buildErrorParams(PurchaseInfo purchaseInfo, String message, Map<String, Object> extInfo) {
    LogHelper.d(TAG, "getErrorCallbackParams purchaseInfo=" + purchaseInfo + " msg=" + message + " ext=" + extInfo);
    Map<String, String> params = new HashMap<>();
    // "msg" is left out entirely for a null or empty message, while every other key below is
    // always present.
    if (StringUtils.isNotEmpty(message)) {
      params.put("msg", message);
    }

    String productId = "";
    String cpProductId = "";
    String cpOrderId = "";
    String sdkTransId = "";
    String sdkOrderId = "";
    String coOrderId = "";
    String ext = "";
    String purchaseStep = "";
    // Present values are stringified with toString and absent keys become "". PURCHASE_STEP falls
    // back to "unknown" only when the map is non-empty; for example, a null or empty extInfo
    // leaves purchaseStep as "".
    if (extInfo != null && extInfo.size() > 0) {
      sdkOrderId = extInfo.get("SDK_ORDER_ID") == null ? "" : extInfo.get("SDK_ORDER_ID").toString();
      coOrderId = extInfo.get("CO_ORDER_ID") == null ? "" : extInfo.get("CO_ORDER_ID").toString();
      ext = extInfo.get("EXT_MSG") == null ? "" : extInfo.get("EXT_MSG").toString();
      Object purchaseStepObj = extInfo.get("PURCHASE_STEP");
      purchaseStep = purchaseStepObj == null ? "unknown" : purchaseStepObj.toString();
    }

    // The getter results replace the "" defaults as they are, so a null from a getter is stored as
    // a null map value.
    if (purchaseInfo != null) {
      productId = purchaseInfo.getProductId();
      cpProductId = purchaseInfo.getCpProductId();
      cpOrderId = purchaseInfo.getCpOrderId();
      sdkTransId = purchaseInfo.getTransId();
    }

    // The error map always has these eight keys, including ext and purchaseStep, which the success
    // map does not carry.
    params.put("sdkTransId", sdkTransId);
    params.put("sdkOrderId", sdkOrderId);
    params.put("coOrderId", coOrderId);
    params.put("cpOrderId", cpOrderId);
    params.put("productId", productId);
    params.put("cpProductId", cpProductId);
    params.put("ext", ext);
    params.put("purchaseStep", purchaseStep);
    return params;
  }

  @ActivityAnnotation
  public static Map<String, String> buildSuccessParams(PurchaseInfo purchaseInfo, String message, Bundle data) {
    LogHelper.d(TAG, "getSuccCallbackParams purchaseInfo=" + purchaseInfo + " msg=" + message + " ext=" + data);
    Map<String, String> params = new HashMap<>();
    if (StringUtils.isNotEmpty(message)) {
      params.put("msg", message);
    }

    String productId = "";
    String cpProductId = "";
    String cpOrderId = "";
    String sdkTransId = "";
    String sdkOrderId = "";
    String coOrderId = "";
    // Only the two order ids are read from the Bundle; getString with a default yields "" when a
    // key is missing or holds null.
    if (data != null && data.size() > 0) {
      sdkOrderId = data.getString("SDK_ORDER_ID", "");
      coOrderId = data.getString("CO_ORDER_ID", "");
    }

    if (purchaseInfo != null) {
      productId = purchaseInfo.getProductId();
      cpProductId = purchaseInfo.getCpProductId();
      cpOrderId = purchaseInfo.getCpOrderId();
      sdkTransId = purchaseInfo.getTransId();
    }
    // The six keys here match the first six of the error map, so receivers can read ids the same
    // way for both outcomes.
    params.put("sdkTransId", sdkTransId);
    params.put("sdkOrderId", sdkOrderId);
    params.put("coOrderId", coOrderId);
    params.put("cpOrderId", cpOrderId);
    params.put("productId", productId);
    params.put("cpProductId", cpProductId);
    return params;
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void onCreate(Activity activity) {
  }

  @Override
  public void onDestroy(Activity activity) {
  }

  @Override
  public void onPause(Activity activity) {
  }

  @Override
  public void onRestart(Activity activity) {
  }

  @Override
  public void onResume(Activity activity) {
  }

  @Override
  public void onStart(Activity activity) {
  }

  @Override
  public void onStop(Activity activity) {
  }

}
