/*
 * Declares what a platform supplies for its order (submit) and delivery calls. These are the
 * parameter maps, built from the purchase, the product details or store purchase data and optional
 * Bundle extras, and the url of each call for a given platform.
 */
package com.lanrato.riversdk.core.purchase.business;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * Request parameters and urls of the platform's order (submit) and delivery (callback) calls.
 */
public interface PurchaseOperations {

    Map getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchase, Bundle ext);

    Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext);

    String getDeliverUrl(PlatformInfo.Platform platform);

    String getSubmitUrl(PlatformInfo.Platform platform);
}
