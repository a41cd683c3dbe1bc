/*
 * Wraps purchase callbacks so that every result passes through a chain of handling stages before
 * it reaches the caller. wrapCallback and purchase both put the caller's callback inside
 * PurchaseResultCallback. purchase also feeds an error straight into
 * BasePurchasePresenter.deliverError with that wrapper. When onResult runs, the wrapper builds
 * UnitedStatusCodeStage around an optional PurchaseFailureTrackingStage around OptimizeMsgStage.
 * It then dispatches one PurchaseEvent holding the status code, params, purchase info, store name
 * and original callback. A static flag shared by every wrapper, or a request code of -1, turns the
 * error dialogs off.
 */
package com.lanrato.riversdk.core.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.purchase.PurchaseEvent;
import com.lanrato.riversdk.core.callback.purchase.PurchaseHandler2;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.flow.stage.OptimizeMsgStage;
import com.lanrato.riversdk.core.purchase.flow.stage.PurchaseFailureTrackingStage;
import com.lanrato.riversdk.core.purchase.flow.stage.UnitedStatusCodeStage;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseResultUtils
{
    /**
     * Maps the numeric sub-code found in a bracketed error message to a string resource name. Only
     * onResult_Old reads it. A code with no entry, such as 0, keeps its raw message there.
     */
    @Deprecated
    public static SparseArray<String> errorKeyMap;
    /**
     * Static, so one call to setSuppressDialogs affects every wrapper, including ones already
     * created, because shouldSuppress reads the flag on each use.
     */
    private static boolean suppressDialogs;

    static {
        errorKeyMap = new SparseArray<>(16);
        PurchaseResultUtils.errorKeyMap.put(-3, "r1_gp_service_disconnect");
        PurchaseResultUtils.errorKeyMap.put(-2, "r1_gp_purchase_error");
        PurchaseResultUtils.errorKeyMap.put(-1, "r1_gp_service_disconnect");
        PurchaseResultUtils.errorKeyMap.put(1, "r1_gp_user_canceled");
        PurchaseResultUtils.errorKeyMap.put(2, "r1_gp_service_disconnect");
        PurchaseResultUtils.errorKeyMap.put(3, "r1_gp_service_unavailable");
        PurchaseResultUtils.errorKeyMap.put(4, "r1_gp_item_unavailable");
        PurchaseResultUtils.errorKeyMap.put(5, "r1_gp_purchase_error");
        PurchaseResultUtils.errorKeyMap.put(6, "r1_gp_purchase_error");
        PurchaseResultUtils.errorKeyMap.put(7, "r1_gp_item_already_owned");
        PurchaseResultUtils.errorKeyMap.put(8, "r1_gp_item_not_owned");
    }

    /**
     * Example: "[6][x]rest" gives ["6","x","rest"]. The groups are greedy, so "[a][b][c]d" gives
     * ["a][b","c","d"]. No match returns null. A null input makes the matcher throw, and that is
     * caught, so it also returns null.
     */
    public static List<String> splitBracketed(final String input)
    {
        try {
            final Pattern p = Pattern.compile("\\[(.*)\\]\\[(.*)\\](.*)");
            final Matcher m = p.matcher(input);
            if (m.find()) {
                final List<String> list = new ArrayList<>();
                list.add(m.group(1));
                list.add(m.group(2));
                list.add(m.group(3));
                return list;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setSuppressDialogs(final boolean value) {
        PurchaseResultUtils.suppressDialogs = value;
    }

    public static SDKCallback wrapCallback(final Activity activity, final PurchaseInfo purchaseInfo, final int requestCode, final SDKCallback callback) {
        return wrapCallback(activity, purchaseInfo, requestCode, true, callback);
    }

    public static SDKCallback wrapCallback(final Activity activity, final PurchaseInfo purchaseInfo, final int requestCode, final boolean isShowDialog, final SDKCallback callback) {
        // A null callback produces a null wrapper, so callers must be ready to receive null.
        if (callback == null) {
            return null;
        }
        return new PurchaseResultCallback(activity, purchaseInfo, requestCode, isShowDialog, callback);
    }

    public static void purchase(final Activity activity, final int requestCode, final PurchaseInfo purchaseInfo, final int errorCode, final String errorMsg, final SDKCallback2 callback) {
        purchase(activity, requestCode, true, purchaseInfo, errorCode, errorMsg, callback);
    }

    public static void purchase(final Activity activity, final int requestCode, final boolean isShowDialog, final PurchaseInfo purchaseInfo, final int errorCode, final String errorMsg, final SDKCallback2 callback) {
        // With no callback, nothing is delivered and deliverError is not called.
        if (callback == null) {
            return;
        }
        BasePurchasePresenter.deliverError(purchaseInfo, errorCode, errorMsg, 
                null, new PurchaseResultCallback(activity, purchaseInfo, requestCode, isShowDialog, callback));
    }

    /**
     * Example: "[6]data is null" gives ("6","data is null"). The greedy first group turns
     * "[1][2]x" into ("1][2","x"). That first part then fails to parse as an integer in
     * onResult_Old. No match or a null message returns null.
     */
    public static Pair<String, String> parseErrorPair(final String errorMsg) {
        try {
            final Pattern p = Pattern.compile("\\[(.*)\\](.*)");
            final Matcher m = p.matcher(errorMsg);
            if (m.find()) {
                return new Pair<>(m.group(1), m.group(2));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class PurchaseResultCallback extends SDKCallback
    {
        private PurchaseInfo purchaseInfo;
        /**
         * A soft reference can be cleared under memory pressure. Each use calls get() again, which
         * may then pass null to resources, dialogs and stages.
         */
        private SoftReference<Activity> activityRef;
        private int requestCode;
        private SDKCallback2 callback;
        private boolean showDialog;

        /**
         * This constructor always enables dialogs. The other constructor lets the caller choose.
         */
        public PurchaseResultCallback(final Activity activity, final PurchaseInfo purchaseInfo, final int requestCode, final SDKCallback2 callback) {
            this.showDialog = true;
            this.activityRef = new SoftReference<>(activity);
            this.purchaseInfo = purchaseInfo;
            this.requestCode = requestCode;
            this.callback = callback;
        }

        public PurchaseResultCallback(final Activity activity, final PurchaseInfo purchaseInfo, final int requestCode, final boolean isShowDialog, final SDKCallback2 callback) {
            this.showDialog = true;
            this.activityRef = new SoftReference<>(activity);
            this.purchaseInfo = purchaseInfo;
            this.requestCode = requestCode;
            this.showDialog = isShowDialog;
            this.callback = callback;
        }

        @Deprecated
        private String resolveMessage(final int errorCode, final Map<String, String> map) {
            // When "msg" is missing, it is filled with a localized default and written back into
            // the map, so the delivered params carry it. Code -1 uses r1_user_cancel; every other
            // code uses r1_gp_purchase_error.
            String errorMsg = map.get("msg");
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = (errorCode == -1) ? ResourceUtils.getString(this.activityRef.get(), "r1_user_cancel") : ResourceUtils.getString(this.activityRef.get(), "r1_gp_purchase_error");
                map.put("msg", errorMsg);
            }
            return errorMsg;
        }
        
        @Deprecated
        private void showErrorTip(final String errorMsg) {
            if (this.shouldSuppress()) {
                return;
            }
            new PurchaseErrorTipDialog(this.activityRef.get(), this.requestCode).setText(errorMsg).show();
        }
        
        @Deprecated
        private void showLackPermDialog(final int errorCode, final Map<String, String> map) {
            if (this.shouldSuppress()) {
                return;
            }
            final String message = ResourceUtils.getString(this.activityRef.get(), "r1_gp_store_lack_of_perm");
            final String buttonText = ResourceUtils.getString(this.activityRef.get(), "r1_goto_activate");
            // The "[code]" prefix keeps the rewritten message in the same format that
            // parseErrorPair reads.
            final String errorMsg = "[" + errorCode + "]" + message;
            map.put("msg", errorMsg);
            new PurchaseErrorTipDialog(this.activityRef.get(), this.requestCode, PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM).setText(errorMsg).setButtonText(buttonText).show();
        }
        
        private boolean shouldSuppress() {
            // A request code of -1 hides dialogs even when the global flag is off.
            return PurchaseResultUtils.suppressDialogs || this.requestCode == -1;
        }

        @Override
        public void onResult(final int errorCode, final Map<String, String> map) {
            // OptimizeMsgStage has no next handler, so it is the innermost stage. The tracking
            // stage is added only when dialogs were requested, and UnitedStatusCodeStage is always
            // the handler that receives dispatch.
            PurchaseHandler2 handler = new OptimizeMsgStage(this.activityRef.get(), this.requestCode, this.shouldSuppress(), null);
            if (this.showDialog) {
                handler = new PurchaseFailureTrackingStage(this.activityRef.get(), handler);
            }
            handler = new UnitedStatusCodeStage(this.activityRef.get(), handler);
            final PurchaseEvent.Payload payload = new PurchaseEvent.Payload();
            // The store name comes from the user info bundle under "RiverSDK.Store" and travels
            // with the event so the stages can read it.
            payload.setPlatform(SDKInformation.getInstance().getUserInfoBundle().getStringData("RiverSDK.Store"));
            payload.setPurchaseInfo(this.purchaseInfo);
            payload.setStatusCode(errorCode);
            payload.setParams(map);
            payload.setCallback(this.callback);
            handler.dispatch(new PurchaseEvent(payload));
        }
        
        @Deprecated
        public void onResult_Old(final int errorCode, Map<String, String> params) {
            if (params == null) {
                // A null map is replaced so the puts below work. The callback then receives this
                // new map.
                params = new HashMap<>(8);
            }
            if (errorCode == 1) {
                deliverResult(errorCode, params, this.callback);
                return;
            }
            String errorMsg = resolveMessage(errorCode, params);
            params.put("errorCode", String.valueOf(errorCode));
            params.put("errorMsg", errorMsg);
            final Pair<String, String> errorPair = PurchaseResultUtils.parseErrorPair(errorMsg);
            if (errorPair == null) {
                showErrorTip(errorMsg);
                deliverResult(errorCode, params, this.callback);
                return;
            }
            final String subMsg = (String)errorPair.second;
            int subCode;
            try {
                subCode = Integer.parseInt((String)errorPair.first);
            }
            catch (Exception e) {
                e.printStackTrace();
                // -127 marks a bracket prefix that is not an integer. That case takes the same
                // path as a message with no bracket.
                subCode = -127;
            }
            if (subCode == -127) {
                showErrorTip(errorMsg);
                deliverResult(errorCode, params, this.callback);
                return;
            }
            // Only sub-code 6 with exactly "data is null" shows the permission dialog, which also
            // rewrites "msg" to "[6]" plus the permission text.
            if (subCode == 6 && "data is null".equals(subMsg)) {
                showLackPermDialog(subCode, params);
                deliverResult(errorCode, params, this.callback);
                return;
            }
            // SparseArray.get returns null for a missing key, so an unmapped sub-code shows and
            // delivers the original message.
            final String subErrKey = PurchaseResultUtils.errorKeyMap.get(subCode);
            if (StringUtils.isEmpty(subErrKey)) {
                showErrorTip(errorMsg);
                deliverResult(errorCode, params, this.callback);
                return;
            }
            final String subErrMsg = ResourceUtils.getString(this.activityRef.get(), subErrKey);
            errorMsg = "[" + subCode + "]" + (TextUtils.isEmpty(subErrMsg) ? subMsg : subErrMsg);
            params.put("msg", errorMsg);
            showErrorTip(errorMsg);
            deliverResult(errorCode, params, this.callback);
        }
        
        @Deprecated
        private void deliverResult(final int errorCode, final Map<String, String> params, final SDKCallback2 callback) {
            callback.onResult(errorCode, params);
        }
    }
}
