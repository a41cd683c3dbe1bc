// Stand-in for Google Play Billing Library 3.0 (com.android.billingclient): consume request.
package com.android.billingclient.api;

public class ConsumeParams extends TokenParams {

    public static Builder<ConsumeParams> newBuilder() {
        return new Builder<>(ConsumeParams::new);
    }
}
