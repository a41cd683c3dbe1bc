/*
 * Callback interface with three no-argument notifications, for cancel, third-party payment and
 * Google Play payment.
 */
package com.lanrato.riversdk.core.purchase.flow;

public interface PaymentListener {
    void onCancel();
    void onThridPayment();
    void onGooglePlayPayment();
}
