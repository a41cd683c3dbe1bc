/*
 * ErrorTip that leaves the dialog configuration and message parameters untouched; its constructor
 * ignores the context.
 */
package com.lanrato.riversdk.core.purchase.eyk.pur.errortip;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

public class NoopErrorTip implements ErrorTip
{
    public NoopErrorTip(Context applicationContext) {}

    @Override
    public void buildErrorTip(PurchaseErrorTipDialog.DialogConfig dialogConfig, int statusCode, Map<String, String> params) {}
}
