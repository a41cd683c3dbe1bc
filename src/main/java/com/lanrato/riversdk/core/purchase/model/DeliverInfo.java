/*
 * Pairs a product id with an optional StorePurchaseData record; the id comes from the one-argument
 * constructor or its setter, and the store record is filled only through its setter, so it stays
 * null otherwise.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * @Description: 发货信息
 */
public class DeliverInfo {

    // 商品 sku
    private String productId;
    private StorePurchaseData storePurchaseData;

    public DeliverInfo() {

    }

    public DeliverInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }

    @Override
    public String toString() {
        // Leaves out storePurchaseData, so a printed DeliverInfo shows only the product id.
        return "DeliverInfo{" +
                "productId='" + productId + '\'' +
                '}';
    }
}
