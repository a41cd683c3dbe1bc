/*
 * Holds, in two final fields, the store purchase to redeliver and its SDK order, which may be
 * null. ResupplyTask reads both when it builds the delivery request.
 */
package com.lanrato.riversdk.core.resupply.model;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * A paid store purchase with the SDK order it belongs to (the order may be unknown).
 */
public class ResupplyInfo {

    private final OrderInfo orderInfo;
    private final StorePurchaseData storePurchaseData;

    /**
     * Neither argument is checked. ResupplyTask answers a null purchase with code -1.
     */
    public ResupplyInfo(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        this.orderInfo = orderInfo;
        this.storePurchaseData = storePurchaseData;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    @Override
    public String toString() {
        return "ResupplyInfo{orderInfo=" + orderInfo + ", storePurchaseData=" + storePurchaseData + "}";
    }
}
