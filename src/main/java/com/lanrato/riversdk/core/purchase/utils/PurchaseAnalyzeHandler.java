/*
 * A component that is initialized with a Context and then receives purchase step reports. Each
 * report carries a flag, a code, a message and the platform, and describes the purchase by a
 * PurchaseInfo, a StorePurchaseData or a plain string map.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * Component that records purchase steps for analysis.
 */
public interface PurchaseAnalyzeHandler {

    void init(Context context);

    void report(Context context, int flag, int what, String msg, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo);

    void report(Context context, int flag, int what, String msg, PlatformInfo.Platform platform, StorePurchaseData purchaseData);

    void report(Context context, int flag, int what, String msg, PlatformInfo.Platform platform, Map<String, String> reportMap);

    String getName();
}
