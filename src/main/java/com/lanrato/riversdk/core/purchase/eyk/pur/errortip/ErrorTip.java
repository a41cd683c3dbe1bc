package com.lanrato.riversdk.core.purchase.eyk.pur.errortip;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

/**
 * Fills the purchase error dialog for a platform's failure.
 */
public interface ErrorTip {

    void buildErrorTip(PurchaseErrorTipDialog.DialogConfig dialogConfig, int statusCode, Map<String, String> params);
}
