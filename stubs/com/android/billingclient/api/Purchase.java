// Stand-in for Google Play Billing Library 3.0 (com.android.billingclient): a purchase read from its signed JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject obj;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.obj = new JSONObject(json);
    }

    public String getSku() {
        return obj.optString("productId");
    }

    public String getOrderId() {
        return obj.optString("orderId");
    }

    public String getPackageName() {
        return obj.optString("packageName");
    }

    public long getPurchaseTime() {
        return obj.optLong("purchaseTime");
    }

    // JSON state 4 is pending (2), anything else purchased (1)
    public int getPurchaseState() {
        return obj.optInt("purchaseState", 0) == 4 ? 2 : 1;
    }

    public String getPurchaseToken() {
        return obj.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        String account = obj.optString("obfuscatedAccountId", null);
        String profile = obj.optString("obfuscatedProfileId", null);
        if (account == null && profile == null) {
            return null;
        }
        return new AccountIdentifiers(account, profile);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
