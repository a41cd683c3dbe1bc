package com.lanrato.riversdk.core.purchase.business;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

/**
 * Builds the local order record from the server order id.
 */
public interface PurchaseModelBuilder {

    OrderInfo buildPurchaseModel(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails);
}
