// Stand-in for Google Play Billing Library 3.0 (com.android.billingclient): consume request.
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private String token;

        public Builder setPurchaseToken(String token) {
            this.token = token;
            return this;
        }

        public ConsumeParams build() {
            ConsumeParams p = new ConsumeParams();
            p.purchaseToken = token;
            return p;
        }
    }
}
