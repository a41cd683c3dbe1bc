/*
 * Handles a purchase payload when PurchaseResultUtils.parseErrorPair finds a pair in its msg. It
 * then prefixes the message with the status code and replaces the payload's status with -1 or 0,
 * returning true. Otherwise it returns false and leaves the payload untouched.
 */
package com.lanrato.riversdk.core.purchase.eyk.pur.unitedhandler;

import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.purchase.PurchaseEvent;
import com.lanrato.riversdk.core.helper.PurchaseResultUtils;

import java.util.Map;

public class GoogleUnitedHandler extends ResultHandler
{
    private static final String LOG_TAG = "GoogleUnitedHandler";

    @Override
    public boolean process(PurchaseEvent.Payload payload) {
        int statusCode = payload.getStatusCode();
        Map<String, String> currentParams = payload.getParams();
        String originalMsg = currentParams.get("msg");
        LogHelper.e(LOG_TAG,"onProcess the originalMsg:"+originalMsg);

        Pair<String, String> result = PurchaseResultUtils.parseErrorPair(originalMsg);
        LogHelper.e(LOG_TAG, "onProcess the pattern match result:" + StringUtils.stringify(result));
        if (result != null) {
            // -100 stays as the detail when the first element is not an integer, which always
            // leads to status 0.
            int detail = -100;
            try {
                detail = Integer.parseInt((String) result.first);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dispatchResult(statusCode, detail, originalMsg, currentParams, payload);
            return true;
        }
        return false;
    }

    private void dispatchResult(int statusCode, int detail, String originalMsg, Map<String, String> currentParams, PurchaseEvent.Payload payload) {
        formatMessage(statusCode, originalMsg, currentParams);
        // The msg is rewritten with the original status first. Status 20010 with detail 1 becomes
        // -1; status 20010 with detail 4, or status 500 with detail 1, becomes 0.
        if (statusCode >= 20000 && detail == 1)
            applyResult(-1, currentParams, payload);
        else
            applyResult(0, currentParams, payload);
    }

    private void applyResult(int statusCode, Map<String, String> currentParams, PurchaseEvent.Payload payload) {
        payload.setStatusCode(statusCode);
        payload.setParams(currentParams);
    }
}
