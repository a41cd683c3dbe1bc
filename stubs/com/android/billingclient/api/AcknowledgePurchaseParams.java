// Stand-in for Google Play Billing Library 3.0 (com.android.billingclient): acknowledge request.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams extends TokenParams {

    public static Builder<AcknowledgePurchaseParams> newBuilder() {
        return new Builder<>(AcknowledgePurchaseParams::new);
    }
}
