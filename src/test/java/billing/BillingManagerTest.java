/*
 * These tests run BillingManager end to end under Robolectric. Each test sets up billing with the
 * app's public key, launches a purchase for one product and reads the result from a
 * RecordingCallback. The Play side comes from BillingClient.StandIn, whose state is static, so it
 * is reset before and after every test. Whether a purchase is paid, and with which private key it
 * is signed, decides the outcome. The last test calls PurchaseSignatureVerifier directly, without
 * the manager.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.core.purchase.callback.RecordingCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.KeyPair;

/** A Play purchase flow: unpaid ends as the user-cancel failure; a paid one is accepted only with a good signature. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingManagerTest {

    /**
     * The manager is set up with the public half of this pair, so purchases signed with its
     * private half should verify.
     */
    private static final KeyPair APP_KEYS = TestKeys.APP;
    /**
     * This is a second, unrelated pair: anything signed with it must fail verification against
     * APP's public key.
     */
    private static final KeyPair OTHER_KEYS = TestKeys.generate();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit creates a new test instance for each test method, so every test gets a fresh manager
     * and activity, and tearDown destroys the manager.
     */
    private final BillingManager billing = new BillingManager();

    @Before
    public void setUp() {
        // This clears any payment key or owned purchases left behind by an earlier test.
        BillingClient.StandIn.reset();
    }

    @After
    public void tearDown() {
        billing.destroy();
        BillingClient.StandIn.reset();
    }

    /**
     * This is the shared flow: initialise billing, then buy one product. It returns the purchase
     * callback so each test can check its own outcome.
     */
    private RecordingCallback<Purchase> buy(String sku) throws Exception {
        RecordingCallback<Integer> init = new RecordingCallback<>();
        billing.initializeBilling(activity, TestKeys.publicKey(APP_KEYS), init);
        // Results arrive through the main looper, so idling it runs them before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", init.outcome);

        // This is minimal Play product JSON: a price_amount_micros of 990000 means 0.99 USD, which
        // matches the price text.
        SkuDetails details = new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
        RecordingCallback<Purchase> result = new RecordingCallback<>();
        billing.launchPurchaseFlow(activity, details, "SDK-1", "user-1", result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void unpaidPurchaseFailsWithPlayUserCancelCode() throws Exception {
        // No payWith call is made, so the purchase is never paid.
        RecordingCallback<Purchase> result = buy("gem_60");

        assertEquals("failure", result.outcome);
        assertEquals(10005, result.code);
        // The message starts with the Play response code in brackets, and 1 is Play's
        // USER_CANCELED.
        assertTrue(result.msg, result.msg.startsWith("[1]:"));
        // Nothing was granted, so the owned list stays empty.
        assertTrue(BillingClient.StandIn.owned.isEmpty());
    }

    @Test
    public void paidPurchaseSignedWithAppKeyIsReturned() throws Exception {
        // From here on, purchases are signed with the private key whose public half the manager
        // was set up with.
        BillingClient.StandIn.payWith(APP_KEYS.getPrivate());

        RecordingCallback<Purchase> result = buy("gem_60");

        assertEquals("success", result.outcome);
        assertEquals("gem_60", result.value.getSku());
        assertEquals("user-1", result.value.getAccountIdentifiers().getObfuscatedAccountId());
    }

    @Test
    public void paidPurchaseWithForeignSignatureIsRefused() throws Exception {
        // The purchase is signed with a different private key, so the signature check must fail.
        BillingClient.StandIn.payWith(OTHER_KEYS.getPrivate());

        RecordingCallback<Purchase> result = buy("gem_60");

        assertEquals("failure", result.outcome);
        assertEquals(10005, result.code);
        // The code is the same 10005 as for a cancel; only the message tells the two cases apart.
        assertTrue(result.msg, result.msg.contains("signature is bad"));
    }

    @Test
    public void signatureCheckRejectsChangedDataAndBadKey() throws Exception {
        Purchase purchase = BillingClient.StandIn.signedPurchase("pkg", "gem_60", "user-1", APP_KEYS.getPrivate());
        String key = TestKeys.publicKey(APP_KEYS);

        assertTrue(PurchaseSignatureVerifier.verify(key, purchase.getOriginalJson(), purchase.getSignature()));
        // Changing the product id inside the signed JSON breaks the signature.
        assertFalse(PurchaseSignatureVerifier.verify(key, purchase.getOriginalJson().replace("gem_60", "gem_600"), purchase.getSignature()));
        // An empty signature gives false rather than an exception.
        assertFalse(PurchaseSignatureVerifier.verify(key, purchase.getOriginalJson(), ""));
        try {
            // A key the verifier can't use throws IOException instead of returning false.
            PurchaseSignatureVerifier.verify("bm90IGEga2V5", purchase.getOriginalJson(), purchase.getSignature());
            throw new AssertionError("a bad key must be reported");
        } catch (java.io.IOException expected) {
            // the manager treats it as a bad signature
        }
    }
}
