/*
 * Records one purchase as a store platform reports it: order id, package, product, purchase time
 * and token, payload, signature, state codes, the raw purchase data and a consume status. The
 * platform is fixed at construction, and every other field is set through setters. Two instances
 * count as equal when they share a non-empty order id, and hashCode hashes only the order id, so
 * equal instances land in the same hash bucket.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.os.Build;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;
import java.util.Objects;

/**
 * @Description: 支付信息
 */
public class StorePurchaseData implements Serializable {

    private static final long serialVersionUID = 1389112381290388976L;

    // 支付平台
    private PlatformInfo.Platform platform;
    // 订单号
    private String orderId;
    // 包名
    private String packageName;
    // 商品id
    private String productId;
    // 支付时间
    private String purchaseTime;
    // 开发者自定义透传字段
    private String developerPayload;
    private String purchaseId;
    // 支付状态
    private int purchaseState;
    // 签名
    private String signature;
    // 订阅状态
    private int recurringState;
    // 原始订单信息
    private String originPurchaseData;
    // 订单的支付类型
    private int purchaseType = 1;
    private String purchaseToken;
    // 时间戳
    private String timestamp;
    // 消耗状态
    private int consumeStatus = 0;

    /**
     * The only constructor; the platform has a getter but no setter, so it cannot change
     * afterwards.
     */
    public StorePurchaseData(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    // getter and setter

    @Override
    public String toString() {
        // Prints every field, quoting purchaseType and consumeStatus even though they are ints.
        return "StorePurchaseData{" +
                "platform=" + platform +
                ", orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime='" + purchaseTime + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", purchaseId='" + purchaseId + '\'' +
                ", purchaseState=" + purchaseState +
                ", signature='" + signature + '\'' +
                ", recurringState=" + recurringState +
                ", originPurchaseData='" + originPurchaseData + '\'' +
                ", purchaseType='" + purchaseType + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", consumeStatus='" + consumeStatus + '\'' +
                '}';
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getRecurringState() {
        return recurringState;
    }

    public void setRecurringState(int recurringState) {
        this.recurringState = recurringState;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    @Override
    public boolean equals(Object obj) {
        // 非StorePurchaseData 类型，走父类 equals
        if (!(obj instanceof StorePurchaseData)) {
            // The argument, including null, reaches Object.equals and so is compared by identity,
            // which is false here.
            return super.equals(obj);
        }
        // 把传入的对象转型
        StorePurchaseData sp = ((StorePurchaseData) obj);
        // Equal when both order ids are non-empty and identical. Two records with orderId "A1" are
        // equal even if their tokens differ, while two records with null order ids match only when
        // they are the same object.
        if (StringUtils.isNotEmpty(orderId) && StringUtils.isNotEmpty(sp.orderId) && orderId.equals(sp.orderId)) {
            return true;
        }
        // 其他情况走父类 equals
        return super.equals(obj);

    }

    @Override
    public int hashCode() {
        // java.util.Objects is available on Android only from API 19 (KITKAT), which is why the
        // check is here. Objects.hash(orderId) yields 31 plus the string's hash, so the two
        // branches give different numbers for the same id. A given device always takes one branch,
        // though, so equal order ids still hash alike.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(orderId);
        } else {
            return orderId.hashCode();
        }
    }
}
