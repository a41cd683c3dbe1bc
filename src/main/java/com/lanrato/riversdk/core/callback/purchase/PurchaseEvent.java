/*
 * Carries one purchase result through the chain of stages. resultCode steers the chain, while the
 * Payload holds what is finally delivered: platform, purchase info, status code, params and
 * callback. All stages share and modify this one event.
 */
package com.lanrato.riversdk.core.callback.purchase;

import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

/**
 * A purchase result travelling through the PurchaseHandler2 stages. resultCode 10000 ends the chain early.
 */
public class PurchaseEvent {

    /**
     * Public and mutable so that any stage can set it. A value of 10000 stops forwarding and
     * delivers at once; the default 0 lets the event pass through every stage.
     */
    public int resultCode;

    private final Payload payload;

    public PurchaseEvent(Payload payload) {
        this.payload = payload;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        private String platform;
        private PurchaseInfo purchaseInfo;
        /**
         * This value, not resultCode, is the code the callback receives, with params as its data
         * map.
         */
        private int statusCode;
        private Map<String, String> params;
        /**
         * Typed as SDKCallback2, so either an SDKCallback or a ShowViewCallback fits. When it is
         * null, the result is not delivered after the chain ends.
         */
        private SDKCallback2 callback;

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public PurchaseInfo getPurchaseInfo() {
            return purchaseInfo;
        }

        public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public SDKCallback2 getCallback() {
            return callback;
        }

        public void setCallback(SDKCallback2 callback) {
            this.callback = callback;
        }
    }
}
