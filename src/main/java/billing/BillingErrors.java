package billing;

import com.android.billingclient.api.BillingClient;

/**
 * Fixed billing errors the manager reports without a Play response.
 */
public enum BillingErrors {
    GENERIC_ERROR(BillingClient.BillingResponseCode.ERROR);

    private final BillingErrorInfo info;

    BillingErrors(int responseCode) {
        this.info = BillingErrorInfo.of(responseCode);
    }

    public int getCode() {
        return info.getCode();
    }

    public String getMessage() {
        return info.getMessage();
    }
}
