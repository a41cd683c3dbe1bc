// Stand-in for Google Play Billing Library 3.0 (com.android.billingclient): listener.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
