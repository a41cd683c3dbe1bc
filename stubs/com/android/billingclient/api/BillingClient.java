// Stand-in for Google Play Billing Library 3.0 (com.android.billingclient): the billing client.
// No Play Store: it connects at once, answers on the main looper as the library does, and a purchase flow ends
// UNPAID (USER_CANCELED) unless a test calls StandIn.payWith(key); then it returns a purchase whose JSON it signs
// (SHA1withRSA) with the test's key. StandIn is the tests' control panel, not part of the library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** What the stand-in answers; tests set it. */
    public static final class StandIn {
        public static int setupResponse = BillingResponseCode.OK;
        public static int unpaidResponse = BillingResponseCode.USER_CANCELED;
        public static int consumeResponse = BillingResponseCode.OK;
        public static boolean skusExist = true;
        /** Owned, not consumed purchases (queryPurchases answers these). */
        public static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
        public static BillingFlowParams lastFlow;
        private static PrivateKey payKey;
        private static int orderSeq;

        /** The next purchase flows are paid and signed with this key. */
        public static void payWith(PrivateKey key) {
            payKey = key;
        }

        public static void reset() {
            setupResponse = BillingResponseCode.OK;
            unpaidResponse = BillingResponseCode.USER_CANCELED;
            consumeResponse = BillingResponseCode.OK;
            skusExist = true;
            owned.clear();
            lastFlow = null;
            payKey = null;
        }

        /** A purchase of sku for accountId, its JSON signed with key. */
        public static Purchase signedPurchase(String packageName, String sku, String accountId, PrivateKey key) throws Exception {
            int n = ++orderSeq;
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-0000-0000-" + n);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", "token-" + n + "-" + sku);
            if (accountId != null) {
                json.put("obfuscatedAccountId", accountId);
            }
            json.put("acknowledged", false);
            String data = json.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(data.getBytes("UTF-8"));
            return new Purchase(data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(code == 0 ? "" : "stand-in response " + code).build();
    }

    private int readyOr(int code) {
        return ready ? code : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final int code = StandIn.setupResponse;
        ready = code == BillingResponseCode.OK;
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(code));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Ignores the feature and answers OK whenever connected, whereas the library reports
        // FEATURE_NOT_SUPPORTED for features the device's Play Store lacks.
        return result(readyOr(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final int code = readyOr(BillingResponseCode.OK);
        final List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                if (code != BillingResponseCode.OK || !StandIn.skusExist) {
                    break;
                }
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                // Every SKU gets the same fixed price in USD, while the library returns each
                // product's price as set in the Play Console.
                json.put("price", "$0.99");
                json.put("price_amount_micros", 990000L);
                json.put("price_currency_code", "USD");
                json.put("title", sku);
                json.put("description", sku);
                list.add(new SkuDetails(json.toString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onSkuDetailsResponse(result(code), list);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        StandIn.lastFlow = params;
        Purchase paid = null;
        if (StandIn.payKey != null) {
            try {
                paid = StandIn.signedPurchase(context.getPackageName(), params.getSkuDetails().getSku(),
                        params.getObfuscatedAccountId(), StandIn.payKey);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            StandIn.owned.add(paid);
        }
        final Purchase purchase = paid;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
                } else {
                    listener.onPurchasesUpdated(result(StandIn.unpaidResponse), null);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        int code = readyOr(BillingResponseCode.OK);
        List<Purchase> list = new ArrayList<>();
        if (code == BillingResponseCode.OK) {
            // skuType is ignored, so in-app and subscription queries both get every owned
            // purchase; the library returns only purchases of the asked type.
            list.addAll(StandIn.owned);
        }
        return new Purchase.PurchasesResult(result(code), list);
    }

    private int findOwned(String token, boolean remove) {
        int code = readyOr(StandIn.consumeResponse);
        if (code != BillingResponseCode.OK) {
            return code;
        }
        synchronized (StandIn.owned) {
            for (Purchase p : StandIn.owned) {
                if (p.getPurchaseToken().equals(token)) {
                    if (remove) {
                        StandIn.owned.remove(p);
                    }
                    return code;
                }
            }
        }
        return BillingResponseCode.ITEM_NOT_OWNED;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        final int code = findOwned(params.getPurchaseToken(), true);
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onConsumeResponse(result(code), params.getPurchaseToken());
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        // Only checks that the token is owned, and the purchase JSON keeps acknowledged false,
        // whereas after a real acknowledgement the library reports the purchase as acknowledged.
        final int code = findOwned(params.getPurchaseToken(), false);
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onAcknowledgePurchaseResponse(result(code));
            }
        });
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no checks; the library's build throws IllegalArgumentException when no
         * listener is set or enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
