/*
 * Describes one store product for a platform: id, type, display price, title, description,
 * currency code, price in micros, country, raw JSON and a timestamp. The platform is fixed at
 * construction and has no setter. Every other field starts empty or zero and is filled through
 * setters. isVaild reports whether both the currency code and the micros price are present.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.text.TextUtils;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

/**
 * @Description: 商品信息
 */
public class PurchaseProductDetails implements Serializable {

    private static final long serialVersionUID = 1389123812903889761L;

    // 商品id
    private String productId = "";
    // 商品的类型
    private String type = "";
    // 商品的价格
    private String price = "";
    // 商品的名字
    private String title = "";
    // 商品的描述
    private String description = "";
    // 商品的支付类型
    private int purchaseType = 1;
    // 商品货币类型
    private String currencyCode = "";
    // 商品价格(micros)
    private String priceMicros = "";
    // 国家码
    private String country = "";
    // json
    private String jsonData = "";
    // 时间戳
    private long timestamp = 0L;
    // platform
    private PlatformInfo.Platform platform;

    /**
     * The only constructor, so every instance is tied to the platform passed here.
     */
    public PurchaseProductDetails(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    // getter and setter
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    /**
     * The micros price is stored as a string, so any arithmetic on it requires parsing first.
     */
    public void setPriceMicros(String priceMicros) {
        this.priceMicros = priceMicros;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public boolean isVaild() {
        // Android's TextUtils treats null and empty alike. A fresh instance is therefore invalid
        // until both currencyCode and priceMicros are set, and price, title and productId play no
        // part in the check.
        return !TextUtils.isEmpty(currencyCode) && !TextUtils.isEmpty(priceMicros);
    }


    @Override
    public String toString() {
        // Prints every field, quoting the numeric purchaseType and timestamp as if they were
        // strings.
        return "PurchaseProductDetails{" +
                "productId='" + productId + '\'' +
                ", platform='" + platform + '\'' +
                ", type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", purchaseType='" + purchaseType + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", priceMicros='" + priceMicros + '\'' +
                ", jsonData='" + jsonData + '\'' +
                ", country='" + country + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
