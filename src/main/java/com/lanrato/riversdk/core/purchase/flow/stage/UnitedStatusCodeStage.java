/*
 * Purchase-chain stage that reduces each event's status code to success, cancel or generic failure
 * before the next stage. process keeps status 1 and returns true, so getResultType sets the
 * event's resultCode to 10000. Codes -1, 20070 and 10003 become status -1, and any other code goes
 * to a platform ResultHandler; if that handler does not take it, the status becomes 0. Failures
 * leave errorCode, a bracketed errorMsg and a msg in the [status][code]text layout in params.
 */
package com.lanrato.riversdk.core.purchase.flow.stage;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.purchase.PurchaseEvent;
import com.lanrato.riversdk.core.callback.purchase.PurchaseHandler2;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.eyk.pur.unitedhandler.ForwardingUnitedHandler;
import com.lanrato.riversdk.core.purchase.eyk.pur.unitedhandler.GoogleUnitedHandler;
import com.lanrato.riversdk.core.purchase.eyk.pur.unitedhandler.ResultHandler;

import java.util.HashMap;
import java.util.Map;

public class UnitedStatusCodeStage extends PurchaseHandler2 {

    private static final String TAG = "UnitedStatusCodeStage";

    /**
     * Chosen from the platform of the first payload processed and reused for all later ones.
     */
    private ResultHandler handler;

    public UnitedStatusCodeStage(Context context, PurchaseHandler2 next) {
        super(context, next);
    }

    public boolean process(PurchaseEvent.Payload pay) {
        int originalCode = pay.getStatusCode();
        Map<String, String> params = pay.getParams();
        if(null == params) {
            params = new HashMap<>(8);
        }

        String origialMsg = resolveMessage(originalCode, params);
        int errorCode = 10000;
        LogHelper.w(TAG, "onProcess originalCode:" + originalCode + " originalMsg:" + origialMsg);

        if(originalCode == 1) {
            restoreStatus(1, params, pay);
            return true;
        }

        // Examples: -1 discards any msg for the user-cancel text and gives msg [-1][10000]text;
        // 10003 gives errorMsg [10003]text, errorCode -1 and msg [-1][10003]text; 20070 gives msg
        // [20070][10000]text; all three end with status -1.
        boolean isCancelOrTrimoutError = isCancelOrTimeout(originalCode);
        if(isCancelOrTrimoutError) {
            errorCode = 10000;
            if(originalCode == -1) {
                errorCode = 10000;
                origialMsg = ResourceUtils.getString(context, "r1_gp_user_canceled");
            } else if(originalCode == 10003) {
                errorCode = originalCode;
                originalCode = -1;
            }
            String errorMsg = "[" + errorCode + "]" + origialMsg;
            params.put("errorCode", String.valueOf(originalCode));
            params.put("errorMsg", errorMsg);

            putMessage(originalCode, errorMsg, params);
            restoreStatus(-1, params, pay);
            return false;
        }

        // Raw values are set first so the platform handler can read them; if it returns true, this
        // stage leaves status and msg to it.
        params.put("errorCode", String.valueOf(originalCode));
        params.put("errorMsg", origialMsg);
        final ResultHandler rh = getHandler2(pay.getPlatform());
        boolean isProcessedError = rh.process(pay);
        if(!isProcessedError) {
            errorCode = 10000;

            // Example: code 500 with msg x ends with errorMsg [10000]x, msg [500][10000]x and
            // status 0.
            String errorMsg = "[" + errorCode + "]" + origialMsg;
            params.put("errorMsg", errorMsg);

            putMessage(originalCode, errorMsg, params);
            restoreStatus(0, params, pay);
        }
        return false;
    }

    @Override
    protected int getResultType(PurchaseEvent event) {
        if(process(event.getPayload())) {
            event.resultCode = 10000;
        }
        return super.getResultType(event);
    }

    private boolean isCancelOrTimeout(int originalCode) {
        return originalCode == -1 || originalCode == 20070 || originalCode == 10003;
    }

    /**
     * Fills an empty msg with the cancel text for -1, SUCCESS for 1 or the generic error text
     * otherwise, and writes it back into params.
     */
    private String resolveMessage(int originalCode, Map<String, String> params) {
        String origialMsg = params.get("msg");
        if(StringUtils.isEmpty(origialMsg)) {
            if(originalCode == -1) {
                origialMsg = ResourceUtils.getString(context, "r1_gp_user_canceled");
            } else if(originalCode == 1) {
                origialMsg = PurchaseStageListener.SUCCESS_STATUS;
            } else {
                origialMsg = ResourceUtils.getString(context, "r1_gp_purchase_error");
            }
            params.put("msg", origialMsg);
        }
        return origialMsg;
    }

    public ResultHandler getHandler2(String platform) {
        if(handler == null) {
            handler = new HandlerFactory().getHandler(platform);
        }
        return handler;
    }

    private static class HandlerFactory {
        public ResultHandler getHandler(String platform) {
            if ("oneStore".equals(platform)) {
                return new ForwardingUnitedHandler();
            }
            return new GoogleUnitedHandler();
        }
    }

    private void putMessage(int originalCode, String errorMsg, Map<String, String> params) {
        errorMsg = "[" + originalCode + "]" + errorMsg;
        params.put("msg", errorMsg);
    }

    private void restoreStatus(int originalCode, Map<String, String> params, PurchaseEvent.Payload pay) {
        pay.setStatusCode(originalCode);
        pay.setParams(params);
    }
}
