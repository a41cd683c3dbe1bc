// Stand-in for Google Play Billing Library 3.0 (com.android.billingclient): what the acknowledge and consume
// requests share, the purchase token they name, and their builder.
package com.android.billingclient.api;

import java.util.function.Supplier;

public abstract class TokenParams {
    String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder<P extends TokenParams> {
        private final Supplier<P> make;
        private String token;

        Builder(Supplier<P> make) {
            this.make = make;
        }

        public Builder<P> setPurchaseToken(String token) {
            this.token = token;
            return this;
        }

        public P build() {
            P p = make.get();
            p.purchaseToken = token;
            return p;
        }
    }
}
