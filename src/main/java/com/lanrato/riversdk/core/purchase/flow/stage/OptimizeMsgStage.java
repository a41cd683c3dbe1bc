/*
 * Purchase-chain stage that, for each event passing through, rewrites the payload's bracketed msg
 * into user-facing text, lets a platform-specific ErrorTip adjust the dialog and params, then
 * shows an error-tip dialog unless silent. applyErrorMessage picks a localized string from the
 * status and error code parsed out of msg and stores the rewritten msg back in params.
 * processStatus then reads params "msg" as the dialog text. The payload's status code is put back
 * to its value on entry while the edited params stay, and control continues through the base
 * class's getResultType.
 */
package com.lanrato.riversdk.core.purchase.flow.stage;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.purchase.PurchaseEvent;
import com.lanrato.riversdk.core.callback.purchase.PurchaseHandler2;
import com.lanrato.riversdk.core.helper.PurchaseResultUtils;
import com.lanrato.riversdk.core.purchase.eyk.pur.errortip.ErrorTip;
import com.lanrato.riversdk.core.purchase.eyk.pur.errortip.GooglePurchaseErrorTip;
import com.lanrato.riversdk.core.purchase.eyk.pur.errortip.NoopErrorTip;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.List;
import java.util.Map;

public class OptimizeMsgStage extends PurchaseHandler2 {

    private static final String TAG = "OptimizeMsgStage";

    /**
     * Used as the dialog's backgroundColor.
     */
    private int  tipType;
    /**
     * When true the dialog is skipped, but params are still rewritten.
     */
    private boolean silent;

    /**
     * Created on first use from the platform of that first event and reused afterwards, whatever
     * platform later events carry.
     */
    private ErrorTip processer;

    public OptimizeMsgStage(Activity activity, int tipType, boolean silent, PurchaseHandler2 next) {
        super(activity, next);
        this.tipType = tipType;
        this.silent = silent;
    }

    private void applyErrorMessage(PurchaseErrorTipDialog.DialogConfig dialogConfig, Map<String, String> params) {
        String msg = params.get("msg");
        List<String> array = PurchaseResultUtils.splitBracketed(msg);
        if(null == array) return;

        // Element 0 is the status code and element 1 the error code; parts that are not integers
        // make parseInt throw, which the catch below swallows, leaving params as they were.
        String status = array.get(0);
        String code = array.get(1);

        try {
            int errorCode = Integer.parseInt(code);
            int statusCode = Integer.parseInt(status);
            String errorMsg = null;

            // Branch order matters: 10001 wins first, and 10000 gets the generic text only if
            // shouldShowTip allows. Example: status 20080 with code 10000 fails shouldShowTip,
            // skips 10003 and lands on the resupply branch, giving msg [20080][10000] plus the
            // resupply tip; status 20070 with code 10000 matches no branch, so msg stays
            // unchanged.
            if(errorCode == 10001) {
                errorMsg = ResourceUtils.getString(context, "r1_network_error");
            } else if (errorCode == 10000 && shouldShowTip(statusCode)) {
                errorMsg = ResourceUtils.getString(context, "r1_gp_purchase_error");
            } else if (10003 == errorCode) {
                // User cancel is reported as code 10000 in both errorMsg and the rebuilt msg.
                errorMsg = ResourceUtils.getString(context, "r1_gp_user_canceled");
                params.put("errorMsg", "[10000]" + errorMsg);
                errorCode = 10000;
            } else if (20080 == statusCode) {
                errorMsg = ResourceUtils.getString(context, "r1_sdk_ingame_resupply_tips");
                params.put("errorMsg", "[10000]" + errorMsg);
                errorCode = 10000;
            }

            if(StringUtils.isNotEmpty(errorMsg)) {
                //覆盖之前的提示
                msg = "[" + statusCode + "][" + errorCode + "]" + errorMsg;
                params.put("msg", msg);
            }

            // Applies to status 20070 whether or not the text was replaced.
            if(statusCode == 20070) {
                dialogConfig.title = ResourceUtils.getString(context, "r1_purchase_tips");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processStatus(PurchaseEvent event) {
        PurchaseErrorTipDialog.DialogConfig dialogConfig = new PurchaseErrorTipDialog.DialogConfig();
        dialogConfig.backgroundColor = tipType;
        dialogConfig.type = PurchaseErrorTipDialog.Type.GENGERAL;

        PurchaseEvent.Payload pay = event.getPayload();
        int originalCode = pay.getStatusCode();
        Map<String, String> params = pay.getParams();
        LogHelper.w(TAG, "onProcess originalCode:" + originalCode + " originalMsg:" + params.get("msg"));

        applyErrorMessage(dialogConfig, params);
        ErrorTip tip = getProcesser2(context.getApplicationContext(), pay.getPlatform());
        tip.buildErrorTip(dialogConfig, originalCode, params);

        // Read only after both applyErrorMessage and the ErrorTip have had a chance to replace
        // msg.
        dialogConfig.text = params.get("msg");
        showTipDialog(dialogConfig);

        // Only the status code is reset; the params edits made above remain on the payload for
        // later stages.
        restoreStatus(originalCode, params, pay);
    }

    @Override
    protected int getResultType(PurchaseEvent event) {
        processStatus(event);
        return super.getResultType(event);
    }

    private void showTipDialog(PurchaseErrorTipDialog.DialogConfig dialogConfig) {
        if(silent) {
            return;
        }
        // Prefers the stage's own context when it is an Activity, otherwise the current activity;
        // if the chosen one fails isValidActivity, it falls back to the current activity.
        Activity context = this.context instanceof Activity ? (Activity) this.context : RiverSDKApplicationProxy.getCurrentActivity();
        Activity topActivity = !CommonUtils.isValidActivity(context) ? RiverSDKApplicationProxy.getCurrentActivity() : context;
        PurchaseErrorTipDialog.showDialog(topActivity, dialogConfig);
    }

    private void restoreStatus(int originalCode, Map<String, String> params, PurchaseEvent.Payload pay) {
        pay.setStatusCode(originalCode);
        pay.setParams(params);
    }

    public ErrorTip getProcesser2(Context context, String platform) {
        if(processer == null) {
            processer = new ProcesserFactory().getProcesser(context, platform);
        }
        return processer;
    }

    private static class ProcesserFactory {
        public ErrorTip getProcesser(Context context, String platform) {
            // Any platform other than oneStore, including null, gets the Google tip builder.
            if("oneStore".equals(platform)) {
                return new NoopErrorTip(context);
            }
            return new GooglePurchaseErrorTip(context);
        }
    }

    /**
     * 特殊处理不展示弹框的情况
     *
     * @param statusCode 状态码
     * @return 是否要显示通用异常提示
     */
    private boolean shouldShowTip(int statusCode) {
        return statusCode != 20070 && statusCode != -1
                && statusCode != 20080;
    }
}
