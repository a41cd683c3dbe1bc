/*
 * Forwards purchase analytics events, carrying either the requested purchase or the store's
 * purchase data, to a PurchaseAnalyzeHandler component. The component is looked up from
 * ComponentManager and cached in a static field. Reports are silently dropped while no component
 * is available.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import sdk.base.core.component.ComponentManager;

public class PurchaseAnalyzer {

    private static PurchaseAnalyzeHandler handler;

    public static void analyzePurchaseInfo(Context context, int actionCode, int step, String gpurs360Id, PlatformInfo.Platform curPlatform, PurchaseInfo purchaseInfo){
        if (getHandler() != null) {
            handler.report(context, actionCode, step, gpurs360Id, curPlatform, purchaseInfo);
        }
    }

    public static void analyzeStorePurchase(Context context, int actionCode, int step, String gpurs360Id, PlatformInfo.Platform curPlatform, StorePurchaseData storePurchaseData){
        if (getHandler() != null) {
            handler.report(context, actionCode, step, gpurs360Id, curPlatform, storePurchaseData);
        }

    }

    // 首次使用时从组件管理器获取分析组件
    private static PurchaseAnalyzeHandler getHandler() {
        // The lookup is repeated on every call while the field is null, so a component registered
        // later is still picked up. Once found, it is kept for the life of the process.
        if (handler == null) {
            handler = ComponentManager.getInstance().getComponent(PurchaseAnalyzeHandler.class);
        }
        return handler;
    }
}
