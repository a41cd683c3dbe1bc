/*
 * Pairs a Play Billing response code with readable text, prefixed with the code in brackets. of
 * builds an instance, and messageOf maps a code to its text alone. getMessage and getMsg return
 * the same string, and getResult returns the code boxed as an Integer.
 */
package billing;

import com.android.billingclient.api.BillingClient;

/**
 * Play Billing response code with its message ("[code]:text", the form GoogleUnitedHandler parses).
 */
public class BillingErrorInfo {

    private final int code;
    private final String message;

    private BillingErrorInfo(int code) {
        this.code = code;
        // Example: of(BillingResponseCode.USER_CANCELED) gives "[1]:User canceled", and an
        // unlisted code such as 99 gives "[99]:Error during purchase".
        this.message = "[" + code + "]:" + messageOf(code);
    }

    public static BillingErrorInfo of(int responseCode) {
        return new BillingErrorInfo(responseCode);
    }

    /**
     * Only the text, without the "[code]:" prefix.
     */
    public static String messageOf(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "Service timeout";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "Feature not supported";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "Service disconnected";
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "User canceled";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "Service unavailable";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "Billing unavailable";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "Item unavailable";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "Developer error";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "Item already owned";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "Item not owned";
            // Every code without a case of its own, BillingResponseCode.ERROR included, gets this
            // generic text.
            default:
                return "Error during purchase";
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Same string as getMessage.
     */
    public String getMsg() {
        return message;
    }

    /**
     * The code boxed as an Integer.
     */
    public Object getResult() {
        return code;
    }
}
