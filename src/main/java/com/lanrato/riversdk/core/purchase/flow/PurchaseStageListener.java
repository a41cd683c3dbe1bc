/*
 * Base for purchase-flow observers: every hook is an empty method, so a subclass overrides only
 * the Start/End pairs it needs, covering init, purchase query, product list and single product
 * query, order id, in-app purchase, acknowledge, consume, deliver and resupply. End hooks receive
 * an int status, a message or code string, and the stage's data. Acknowledge and consume also have
 * list forms whose end hook takes a per-item failure map. A small key/value map lets one listener
 * carry extra values between its hooks, and Factory with toFactory supplies listeners to callers.
 */
package com.lanrato.riversdk.core.purchase.flow;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PurchaseStageListener {

    /**
     * UnitedStatusCodeStage uses SUCCESS_STATUS as the message of a successful result when none
     * was given.
     */
    public static final String SUCCESS_STATUS = "SUCCESS";
    public static final String CANCEL_STATUS = "CANCEL";
    /**
     * Shared no-op instance; because it is one object, values stored on it through setExt are seen
     * by every holder of EMPTY.
     */
    public static final PurchaseStageListener EMPTY = new PurchaseStageListener() {

    };

    private Map<String, Object> extras = new HashMap<>(4);

    /**
     * Returns defValue when the key is absent, but a key stored with a null value returns null,
     * since containsKey decides.
     */
    public Object getExt(String key, Object defValue) {
        if(null == extras) {
            return defValue;
        }

        return extras.containsKey(key) ? extras.get(key) : defValue;
    }
    /**
     * The field starts non-null and is only ever assigned new maps here, so the existing map is
     * normally reused.
     */
    public void setExt(String key, Object value) {
        if (null == extras) {
            extras = new HashMap<>(4);
        }
        extras.put(key, value);
    }

    public void initStart(PurchaseInfo purchaseInfo) {

    }

    public void initEnd(int statusCode, String code, PurchaseInfo purchaseInfo) {

    }


    public void queryPurchaseStart(PurchaseInfo purchaseInfo) {

    }

    public void queryPurchaseEnd(int statusCode, String msg, List<StorePurchaseData> storePurchaseDataList) {

    }

    public void queryProductListStart(List<String> productIds) {
    }

    public void queryProductListEnd(int statusCode, String msg, List<PurchaseProductDetails> purchaseProductDetails) {
    }


    public void queryProductStart(String productId) {
    }

    public void queryProductEnd(int statusCode, String msg, PurchaseProductDetails purchaseProductDetails) {
    }

    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails) {
    }

    /**
     * 获取订单号结束
     */
    public void getOrderIdEnd(int statusCode, String message, OrderInfo orderInfo) {
    }

    public void inAppPurchaseStart(OrderInfo orderInfo) {
    }

    public void inAppPurchaseEnd(int statusCode, String msg, StorePurchaseData data) {
    }

    public void acknowledgeStart(StorePurchaseData storePurchaseData) {
    }

    public void acknowledgeStart(List<StorePurchaseData> storePurchaseData) {
    }

    public void acknowledgeEnd(int statusCode, String msg, StorePurchaseData storePurchaseData) {
    }

    public void acknowledgeEnd(int statusCode, String code, List<StorePurchaseData> storePurchaseDataList, Map<StorePurchaseData, PurchaseResult> failureDataResultMap) {
    }

    public void consumeStart(StorePurchaseData storePurchaseData) {
    }

    public void consumeStart(List<StorePurchaseData> storePurchaseDataList) {
    }

    public void consumeEnd(int statusCode, String code, List<StorePurchaseData> storePurchaseDataList, Map<StorePurchaseData, PurchaseResult> failureDataResultMap) {
    }

    public void consumeEnd(int statusCode, String code, StorePurchaseData storePurchaseData) {
    }

    public void deliverStart(StorePurchaseData storePurchaseData) {

    }

    public void deliverEnd(int statusCode, String code, StorePurchaseData storePurchaseData) {
    }

    public void resupplyStart(StorePurchaseData data) {

    }

    public void resupplyEnd(int statusCode, String code, StorePurchaseData data) {

    }


    public interface Factory {
        PurchaseStageListener create();
    }

    /**
     * Every create call returns this same instance, so its extras map is shared across all uses of
     * the factory.
     */
    static Factory toFactory(final PurchaseStageListener listener) {
        return new Factory() {
            @Override
            public PurchaseStageListener create() {
                return listener;
            }
        };
    }
}
