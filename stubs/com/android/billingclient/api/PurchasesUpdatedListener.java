// Stand-in for Google Play Billing Library 3.0 (com.android.billingclient): listener.
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, java.util.List<Purchase> purchases);
}
