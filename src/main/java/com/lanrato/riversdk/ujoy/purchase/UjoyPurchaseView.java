/*
 * Purchase screen view that inflates its layout into itself by resource name. It animates the
 * loading icon when one is found and starts the purchase as soon as onCreate runs.
 */
package com.lanrato.riversdk.ujoy.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;

/**
 * The purchase screen GooglePlayV3Activity hosts: a loading mark while the purchase runs.
 */
public class UjoyPurchaseView extends PurchaseView {

    private final ImageView loadingIcon;

    public UjoyPurchaseView(Activity context, Bundle bundle) {
        super(context, bundle);
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_purchase_view"), this, true);
        // If the layout has no view with this id, loadingIcon is null and onCreate skips the
        // animation.
        loadingIcon = findViewById(ResourceUtils.getResourceId(context, "iv_loading"));
    }

    @Override
    public void onCreate(Activity context) {
        super.onCreate(context);
        if (loadingIcon != null) {
            showAnim(loadingIcon);
        }
        // Runs after super.onCreate and the animation start, each time onCreate is called.
        purchase(context);
    }
}
