/*
 * Reports payment outcomes to RiverDataMonitor. trackDollars parses the "money" field of an extend
 * JSON as a float amount. trackFailure merges a code and a message into one error text and reports
 * it as a third-party platform failure.
 */
package com.lanrato.riversdk.core.purchase.business;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

/**
 * 支付触发的事件上报处理类
 */
public class PurchaseEventReporter {
    private static final String logTag = "PurchaseEventHandler";

    public static void trackDollars(JSONObject extend) {

        if (extend == null) {
            return;
        }
        // optString returns an empty string when "money" is absent, so the next check ends the
        // call instead of parsing nothing.
        String dollars = extend.optString("money");
        LogHelper.i(logTag, "purchase dollars=" + dollars);
        if (TextUtils.isEmpty(dollars)) {
            return;
        }

        try {
            // A value that is not a number, such as "abc", throws NumberFormatException, which is
            // only printed, so nothing is tracked.
            RiverDataMonitor.getInstance().trackNDollars(Float.valueOf(dollars));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    public static void trackFailure(PurchaseInfo purchaseInfo, int code, String message) {
        // Example: code 7 and message "busy" give "[7]busy".
        String errMsg = "[" + code + "]" + message;
        // The status sent is always 20001 and the platform always THIRD_PARTY, whatever code the
        // caller passed.
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.THIRD_PARTY, 20001,
                errMsg);
    }
}
