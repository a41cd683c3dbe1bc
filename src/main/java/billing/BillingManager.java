/*
 * Wraps the Play Billing client so callers can initialize it, query product details and owned
 * purchases, launch a purchase or replacement flow, and consume or acknowledge purchases, with
 * every outcome reported through PurchaseCallback listeners. Most requests become a BillingTask
 * handed to executeServiceRequest, which runs the task at once when the client is ready and
 * connected, or else starts a new BillingServiceConnection that runs it after setup finishes.
 * Library callbacks feed the on...Finished handlers, which first call retryIfNeeded so transient
 * failures rerun the same task within per-code limits counted in retryCounts. Purchase flow
 * outcomes arrive separately in onPurchasesUpdated and reach the stored purchaseListener after
 * handlePurchase checks the SKU and signature. Client, connection, pending task, context and
 * listener are shared mutable fields that destroy resets.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles all the interactions with Play Store (via Billing library)
 * for purchase flows
 */

public class BillingManager implements PurchasesUpdatedListener {
    private static final String LOG_TAG = "BillingManagerV3";

    /**
     * Created in initializeBilling, or on demand by executeServiceRequest and
     * areSubscriptionsSupported2; it is set back to null only by destroy, after which a later
     * request with a context rebuilds it.
     */
    BillingClient billingClient;

    /**
     * Application context, refreshed by most public calls that receive a non-null context;
     * getResourceString needs it to load messages and falls back to a fixed text while it is null.
     */
    Context appContext;

    /**
     * Key handed to verifySignature; while this is empty, verifySignature skips the check and
     * returns true.
     */
    private String publicKey = "";

    /**
     * Tags name the kind of request: retry counts are keyed by tag and response code, so all tasks
     * sharing a tag share one retry budget, and onPurchasesUpdated looks for TAG_LAUNCH_FLOW to
     * decide whether a launch may be retried.
     */
    private static final String TAG_INIT_TASK = "INIT_TASK";
    private static final String TAG_SUBS_SUPPORT = "SUBS_SUPPORT_TAG";
    private static final String TAG_QUERY_PURCHASE = "QUERY_PURCHASE_TASK";
    private static final String TAG_QUERY_PRODUCT = "QUERY_PRODUCT_TASK";
    private static final String TAG_QUERY_PRODUCT_LIST = "QUERY_PRODUCTLIST_TAG";
    private static final String TAG_LAUNCH_FLOW = "LAUNCH_FLOW_TASK";
    private static final String TAG_CONSUME = "CONSUME_TASK";
    private static final String TAG_ACKNOWLEDGE = "ACKNOWLEDGE_TAG";

    // Response code used for our internal error.
    private static final int INTERNAL_ERROR_CODE = -101;

    /**
     * Limit used for any retryable code without its own entry in RETRY_LIMITS, which covers
     * INTERNAL_ERROR_CODE.
     */
    private static final int DEFAULT_RETRY_LIMIT = 1;
    /**
     * Per-code retry limits read by shouldRetry: a disconnect may be retried twice, a timeout
     * once.
     */
    private static final SparseIntArray RETRY_LIMITS = new SparseIntArray();

    static {
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, 2);
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, 1);
    }

    /**
     * Result fed into onSkuDetailsFinished when queryInventory runs without a client and errReturn
     * is true; its code counts as retryable, so that path resubmits the task.
     */
    private static final BillingResult INTERNAL_ERROR_RESULT = BillingResult.newBuilder()
            .setResponseCode(INTERNAL_ERROR_CODE)
            .setDebugMessage("An internal error occurred.")
            .build();

    private static final BillingResult DISCONNECTED_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            .setDebugMessage("Service connection is disconnected.")
            .build();

    /**
     * Receives the outcome of the most recent launch flow; every launch replaces it, and
     * onPurchasesUpdated reports only to the current value.
     */
    PurchaseCallback<Purchase> purchaseListener;
    /**
     * Details of the product last launched; handlePurchase rejects any updated purchase whose SKU
     * differs from its SKU.
     */
    private SkuDetails currentSkuDetails;

    /**
     * Connection whose setup callback may still run the waiting task; startServiceConnection
     * invalidates and replaces it on each new setup attempt.
     */
    private BillingServiceConnection serviceConnection;
    /**
     * Last task handed to executeServiceRequest or startServiceConnection; onPurchasesUpdated
     * retries it only while it is still a launch flow task.
     */
    private BillingTask pendingTask = null;

    /**
     * Retry counts keyed by (task tag, response code); cleared only in destroy, so a limit reached
     * by one request also holds for later requests with the same tag.
     */
    private final Map<Pair<String, Integer>, Integer> retryCounts = new HashMap<>();

    /**
     * Initializes the billing client and the connection with Google Play.
     * If the client is already set up and connected, the listener is notified at once.
     */
    public void initializeBilling(Context context, String publicKey, final PurchaseCallback<Integer> listener) {
        // A client that is ready, together with a connection that reported success, short-circuits
        // with success value 1 and skips a new setup.
        if (billingClient != null && isServiceConnected() && billingClient.isReady()) {
            LogHelper.d(LOG_TAG, "Already setup.");
            listener.onSuccess(1);
            return;
        }
        LogHelper.d(LOG_TAG, "Creating Billing client.");
        // With no context the listener fails with the default message, because getResourceString
        // returns its fixed text for a null key.
        if (context == null) {
            LogHelper.e(LOG_TAG, "init failed!!! context is null");
            listener.onFailure(10003, getResourceString(null));
            return;
        }
        // The application context is kept instead of the passed one, so the stored reference does
        // not tie the manager to an Activity that called in.
        appContext = context.getApplicationContext();
        this.publicKey = publicKey;
        // A new client is built for each setup; this manager is its purchase-update listener, so
        // every flow result arrives in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(appContext).enablePendingPurchases().setListener(this).build();
        LogHelper.d(LOG_TAG, "Starting setup.");

        // Setup goes straight to startServiceConnection so a connection attempt always happens;
        // the InitTask then runs from onBillingSetupFinished with the setup BillingResult as its
        // params.
        startServiceConnection(new InitTask(TAG_INIT_TASK, listener));
    }

    /**
     * Null counts as not OK, so callers can pass library results without their own null check.
     */
    public boolean isResultOk(BillingResult billingResult){
        return billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void launchPurchaseFlowWithAccount(final Activity activity, final SkuDetails skuDetails, final String oldSku, final String orderId, final String accountId, final PurchaseCallback<Purchase> listener) {
        LogHelper.d(LOG_TAG, "Start launching in-app purchase flow.............");
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. activity:" + activity);
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. SkuDetails:" + StringUtils.toDebugString(skuDetails));
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. oldSku:" + StringUtils.toDebugString(oldSku));
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. orderId:" + StringUtils.toDebugString(orderId));
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. accountId:" + StringUtils.toDebugString(accountId));
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. listener:" + listener);

        // activity must be non-null, since its application context is read before any check; the
        // listener and SKU details stored next are read later by onPurchasesUpdated and
        // handlePurchase, and a newer launch replaces them.
        appContext = activity.getApplicationContext();
        purchaseListener = listener;
        currentSkuDetails = skuDetails;

        // orderId fills the task's purchaseUserID slot, which LaunchFlowTask pairs with oldSku
        // when a replacement is requested.
        BillingTask launchTask = new LaunchFlowTask(TAG_LAUNCH_FLOW, oldSku, skuDetails, accountId, orderId, activity);

        executeServiceRequest(appContext, launchTask);
    }

    /**
     * Plain purchase: passing null as oldSku means LaunchFlowTask never asks to replace an
     * existing SKU.
     */
    public void launchPurchaseFlow(final Activity activity, final SkuDetails skuDetails, final String orderId, final String accountId, final PurchaseCallback<Purchase> listener) {
        launchPurchaseFlowWithAccount(activity, skuDetails, null, orderId, accountId, listener);
    }

    /**
     * Start a consume flow
     */
    public void consumePurchase(Context context, final Purchase purchase, final PurchaseCallback<Purchase> listener){
        LogHelper.d(LOG_TAG, "Start consume purchase flow.............");
        LogHelper.d(LOG_TAG, "Consume purchase flow. purchase:" + StringUtils.toDebugString(purchase));

        // A null purchase is reported at once through onConsumeSingleFinished, which fails the
        // listener with the generic error without touching the client.
        if(purchase == null){
            LogHelper.d(LOG_TAG, "Consume purchase flow. purchase is null!!!!");
            onConsumeSingleFinished(null, null, null, listener);
            return;
        }
        if(context != null){
            appContext = context.getApplicationContext();
        }
        BillingTask consumeTask = new ConsumeSingleTask(TAG_CONSUME, purchase, listener);
        // The raw context, possibly null, is passed on; executeServiceRequest uses it only to
        // build a missing client.
        executeServiceRequest(context, consumeTask);
    }

    /**
     * Start a consume flow
     */
    public void consumePurchases(Context context, final List<Purchase> purchaseList, final PurchaseCallback<Map<String, Object>> listener){
        LogHelper.i(LOG_TAG, context, purchaseList, listener);

        if(context != null){
            appContext = context.getApplicationContext();
        }
        // These three collections are shared by every task of the batch: each callback adds to the
        // fail map or success list, and the callback of the last-index task puts both into
        // resultMap and reports it.
        final Map<Purchase, BillingErrorInfo> consumeFailMap = new HashMap<>();
        final List<Purchase> consumeSuccList = new ArrayList<>();
        final Map<String, Object> resultMap = new HashMap<>();

        // An empty list builds no tasks, so the listener is never called; isLastOne is true only
        // for the final index.
        for(int i = 0; i < purchaseList.size(); i++){
            Purchase purchase = purchaseList.get(i);
            consumePurchaseFlow(context, purchase, consumeFailMap, consumeSuccList, resultMap, i == purchaseList.size()-1, listener);
        }
    }

    /**
     * Start a acknowledge flow
     */
    public void acknowledgePurchase(Context context, Purchase purchase, final PurchaseCallback<Purchase> listener) {
        LogHelper.d(LOG_TAG, "Start acknowledge purchase flow.............");
        LogHelper.d(LOG_TAG, "acknowledge purchase flow. purchase:" + StringUtils.toDebugString(purchase));

        // A null purchase fails the listener through onAcknowledgeSingleFinished with the generic
        // error, before any client work.
        if (purchase == null) {
            LogHelper.d(LOG_TAG, "acknowledge purchase flow. purchase is null!!!!");
            onAcknowledgeSingleFinished(null, null, null, listener);
            return;
        }
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        BillingTask consumeTask = new AcknowledgeSingleTask(TAG_ACKNOWLEDGE, purchase, listener);
        executeServiceRequest(context, consumeTask);
    }

    /**
     * Start a acknowledge flow
     */
    public void acknowledgePurchases(Context context, final List<Purchase> purchaseList, final PurchaseCallback<Map<String, Object>> listener) {
        LogHelper.i(LOG_TAG, context, purchaseList, listener);

        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // Acknowledge results are collected exactly as consumption results are, and
        // onAcknowledgeFinished stores them under the same consume_fail_map and consume_succ_list
        // keys.
        final Map<Purchase, BillingErrorInfo> failMap = new HashMap<>();
        final List<Purchase> succList = new ArrayList<>();
        final Map<String, Object> resultMap = new HashMap<>();

        // An empty list starts nothing and never calls the listener; the last index alone carries
        // isLastOne.
        for (int i = 0; i < purchaseList.size(); i++) {
            Purchase purchase = purchaseList.get(i);
            acknowledgePurchaseFlow(context, purchase, failMap, succList, resultMap, i == purchaseList.size() - 1, listener);
        }
    }

    /**
     * Checks whether subscriptions are supported, creating the billing client if needed
     */
    @Deprecated
    private boolean areSubscriptionsSupported2() {
        // Builds a client from appContext when none exists but starts no connection; with neither
        // a client nor a stored context it answers false.
        if(billingClient == null){
            if(appContext == null){
                return false;
            }
            billingClient = BillingClient.newBuilder(appContext).enablePendingPurchases().setListener(this).build();
        }
        BillingResult billingResult = billingClient.isFeatureSupported("subscriptions");
        // A non-OK code is only logged; the caller just gets false and never sees the code itself.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogHelper.w(LOG_TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }

        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Check whether subscriptions are supported
     */
    public void checkSubsSupported(Context context, final PurchaseCallback<Integer> listener) {
        if(context != null){
            appContext = context.getApplicationContext();
        }
        // SubsSupportTask also requires isServiceConnected, so a failed setup reports unsupported
        // instead of asking about the feature.
        BillingTask task = new SubsSupportTask(TAG_SUBS_SUPPORT, listener);

        executeServiceRequest(context, task);
    }

    /**
     * Query SkuDetails form Google Play
     */
    public void queryProductList(Context context, final String productType, final List<String> productIdList, final PurchaseCallback<List<SkuDetails>> listener){
        if(context != null){
            appContext = context.getApplicationContext();
        }
        // This path uses QueryProductListTask, which queries the library itself instead of going
        // through queryInventory; both end in onSkuDetailsFinished with the same checks and
        // retries.
        BillingTask task = new QueryProductListTask(TAG_QUERY_PRODUCT_LIST, productIdList, productType, listener);

        executeServiceRequest(context, task);
    }

    /**
     * Query localized SkuDetails form Google Play
     */
    public void queryInAppSkuDetails(Context context, final List<String> productIdList, final PurchaseCallback<List<SkuDetails>> listener) {
        // "inapp" and "subs" are the billing library's product type strings, passed unchanged into
        // SkuDetailsParams.
        querySkuDetails(context, productIdList, "inapp", listener);
    }

    /**
     * Query localized SkuDetails form Google Play
     */
    public void querySubsSkuDetails(Context context, final List<String> productIdList, final PurchaseCallback<List<SkuDetails>> listener) {
        querySkuDetails(context, productIdList, "subs", listener);
    }

    /**
     * Query inapp purchases from Google Play
     */
    public void queryInAppPurchases(Context context, PurchaseCallback<List<Purchase>> listener){
        // The type string reaches billingClient.queryPurchases inside QueryPurchaseTask.
        queryPurchasesByType(context, "inapp", listener);
    }

    /**
     * Query subs purchases from Google Play
     */
    public void querySubsPurchases(Context context, PurchaseCallback<List<Purchase>> listener){
        queryPurchasesByType(context, "subs", listener);
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     */
    @Override
    public void onPurchasesUpdated(BillingResult resultCode, @Nullable List<Purchase> purchases) {
        LogHelper.d(LOG_TAG, "Purchase Updated. Response code: " + (resultCode == null ? "null" : resultCode.getResponseCode()));
        LogHelper.d(LOG_TAG, "Purchase Updated. Response msg: " + (resultCode == null ? "null" : resultCode.getDebugMessage()));
        LogHelper.d(LOG_TAG, "Purchase Updated. purchases list: " + StringUtils.toDebugString(purchases));

        // Without a stored launch listener the update is only logged.
        if(purchaseListener != null){
            // A null result fails the listener with code 10005 before any retry check, since there
            // is no code to test.
            if(resultCode == null){
                LogHelper.w(LOG_TAG, "Purchase Updated. billingResult is null!!!");
                purchaseListener.onFailure(10005, getResourceString("r1_gp_billing_exception"));
                return;
            }
            //to retry if error is transient
            if (this.pendingTask != null && TAG_LAUNCH_FLOW.equals(this.pendingTask.getTag())) {
                if (retryIfNeeded(pendingTask, resultCode)) return;
            }

            // An OK result with no purchases counts as a failure; otherwise each purchase goes
            // through handlePurchase, so a list of several can call the listener several times.
            if(isResultOk(resultCode)){
                if(purchases != null && purchases.size() != 0){
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }

                } else {
                    LogHelper.w(LOG_TAG, "Purchase Updated. billingResult is failed!!! purchases list is empty!!!");
                    purchaseListener.onFailure(10005, getResourceString("r1_gp_billing_exception"));
                }

            } else {
                // The library debug message is preferred and BillingErrorInfo.messageOf is the
                // fallback; the code is then prefixed, so code 3 with debug text "abc" yields
                // "[3]:abc".
                String errMsg = StringUtils.hasText(resultCode.getDebugMessage()) ? resultCode.getDebugMessage() : BillingErrorInfo.messageOf(resultCode.getResponseCode());
                errMsg = "[" + resultCode.getResponseCode() + "]" + ":" + errMsg;
                LogHelper.w(LOG_TAG, "Purchase Updated. billingResult is failed!!! msg=" + errMsg);
                purchaseListener.onFailure(10005, errMsg);
            }
        }
    }

    /**
     * Reflects only the current connection object: connected turns true on an OK setup and false
     * on a failed setup or a disconnect.
     */
    private boolean isServiceConnected() {
        return (serviceConnection != null) && serviceConnection.connected;
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listeners
     */
    private void onQueryPurchasesFinished(Context context, BillingTask task, Purchase.PurchasesResult result, PurchaseCallback<List<Purchase>> listener) {
        LogHelper.i(LOG_TAG, "onQueryPurchasesFinished result=" + StringUtils.toDebugString(result));

        // A missing result or billing result fails with code 10004 right away, without any retry
        // attempt.
        if (result == null || result.getBillingResult() == null) {
            LogHelper.e(LOG_TAG, "onQueryPurchasesFinished result is null!");
            listener.onFailure(10004, getResourceString("r1_gp_query_exception"));
            return;
        }
        LogHelper.d(LOG_TAG, "Query Purchases Finished Response code:" + result.getBillingResult().getResponseCode());
        LogHelper.d(LOG_TAG, "Query Purchases Finished Response msg:" + result.getBillingResult().getDebugMessage());
        LogHelper.d(LOG_TAG, "Query Purchases Finished purchases:" + StringUtils.toDebugString(result.getPurchasesList()));

        //to retry if error is transient
        if(retryIfNeeded(task, result.getBillingResult())) return;

        if (isResultOk(result.getBillingResult())) {
            LogHelper.d(LOG_TAG, "Query purchases was successful.");

            List<Purchase> unConsumePurchaseListAll = result.getPurchasesList();

            LogHelper.d(LOG_TAG, "query purchases finished unConsume purchaseDataList:" + StringUtils.toDebugString(unConsumePurchaseListAll));

            // Null and empty purchase lists both become a new empty list, so a success never
            // carries null.
            if (unConsumePurchaseListAll != null && unConsumePurchaseListAll.size() > 0){
                listener.onSuccess(unConsumePurchaseListAll);
            } else {
                listener.onSuccess(new ArrayList<Purchase>());
            }

        } else {
            // Error text is built as in onPurchasesUpdated: debug message or fallback, prefixed
            // with the bracketed code.
            String errMsg = StringUtils.hasText(result.getBillingResult().getDebugMessage()) ? result.getBillingResult().getDebugMessage() : BillingErrorInfo.messageOf(result.getBillingResult().getResponseCode());
            errMsg = "[" + result.getBillingResult().getResponseCode() + "]:" + errMsg;
            LogHelper.w(LOG_TAG, "onQueryPurchasesFinished failed!!!msg=" + errMsg);
            listener.onFailure(10004, errMsg);
        }
    }

    final void onConsumeFinished(BillingResult result, BillingTask task, Purchase purchase, Map<Purchase, BillingErrorInfo> consumeFailMap,
                                     List<Purchase> consumeSuccList, Map<String, Object> resultMap, boolean isLastOne, PurchaseCallback<Map<String, Object>> listener) {
        LogHelper.i(LOG_TAG, result, purchase, consumeFailMap, consumeSuccList, resultMap, isLastOne, listener);
        // Null input returns before isLastOne is checked, so if the last entry of a batch is null
        // the batch listener is never called.
        if (purchase == null || result == null) {
            LogHelper.e(LOG_TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            purchaseListener.onFailure(10006, getResourceString("r1_gp_consume_exception"));
            return;
        }

        //to retry if error is transient
        if(retryIfNeeded(task, result)) return;

        // Failures keep the BillingErrorInfo built from the response code for that purchase.
        if (isResultOk(result)) {
            //add success purchase
            consumeSuccList.add(purchase);
        } else {
            //add fail purchase
            consumeFailMap.put(purchase, BillingErrorInfo.of(result.getResponseCode()));
        }
        // Only the callback of the last-index task publishes; the collections are the same
        // instances held by every task of the batch.
        if(isLastOne){
            //add fail consume purchase
            resultMap.put("consume_fail_map", consumeFailMap);

            //add success consume purchase
            resultMap.put("consume_succ_list", consumeSuccList);

            listener.onSuccess(resultMap);
        }
    }

    /**
     * Reports straight to its own listener: the purchase on OK, otherwise the code and message
     * from BillingErrorInfo.of; null input gets the generic error.
     */
    final void onConsumeSingleFinished(BillingResult result, BillingTask task, Purchase purchase, PurchaseCallback<Purchase> listener) {
        LogHelper.i(LOG_TAG, result, purchase, listener);
        if (purchase == null || result == null) {
            LogHelper.e(LOG_TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            listener.onFailure(BillingErrors.GENERIC_ERROR.getCode(), BillingErrors.GENERIC_ERROR.getMessage());
            return;
        }

        //to retry if error is transient
        if (retryIfNeeded(task, result)) return;

        if (isResultOk(result)) {
            listener.onSuccess(purchase);
        } else {
            BillingErrorInfo errorInfo = BillingErrorInfo.of(result.getResponseCode());
            listener.onFailure(errorInfo.getCode(), errorInfo.getMessage());
        }
    }

    /**
     * Mirrors onConsumeFinished step by step, including early return on null input, retry first,
     * and publishing only from the last-index task.
     */
    final void onAcknowledgeFinished(BillingResult result, BillingTask task, Purchase purchase, Map<Purchase, BillingErrorInfo> consumeFailMap,
                                     List<Purchase> consumeSuccList, Map<String, Object> resultMap, boolean isLastOne, PurchaseCallback<Map<String, Object>> listener) {
        LogHelper.i(LOG_TAG, result, purchase, consumeFailMap, consumeSuccList, resultMap, isLastOne, listener);
        if (purchase == null || result == null) {
            LogHelper.e(LOG_TAG, "Acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            purchaseListener.onFailure(10008, getResourceString("r1_gp_acknowledge_exception"));
            return;
        }

        //to retry if error is transient
        if (retryIfNeeded(task, result)) return;

        if (isResultOk(result)) {
            //add success purchase
            consumeSuccList.add(purchase);
        } else {
            //add fail purchase
            consumeFailMap.put(purchase, BillingErrorInfo.of(result.getResponseCode()));
        }
        if (isLastOne) {
            //add fail consume purchase
            resultMap.put("consume_fail_map", consumeFailMap);

            //add success consume purchase
            resultMap.put("consume_succ_list", consumeSuccList);

            listener.onSuccess(resultMap);
        }
    }

    /**
     * Mirrors onConsumeSingleFinished for acknowledgement: generic error on null input, retry
     * first, then the purchase or the mapped error.
     */
    private void onAcknowledgeSingleFinished(BillingResult result, BillingTask task, Purchase purchase, PurchaseCallback<Purchase> listener) {
        LogHelper.i(LOG_TAG, result, purchase, listener);
        if (purchase == null || result == null) {
            LogHelper.e(LOG_TAG, "acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            listener.onFailure(BillingErrors.GENERIC_ERROR.getCode(), BillingErrors.GENERIC_ERROR.getMessage());
            return;
        }

        //to retry if error is transient
        if (retryIfNeeded(task, result)) return;

        if (isResultOk(result)) {
            listener.onSuccess(purchase);
        } else {
            BillingErrorInfo errorInfo = BillingErrorInfo.of(result.getResponseCode());
            listener.onFailure(errorInfo.getCode(), errorInfo.getMessage());
        }
    }

    /**
     * Query SkuDetails of the given type
     */
    private void querySkuDetails(Context context, final List<String> productIdList, String productType, final PurchaseCallback<List<SkuDetails>> listener){
        LogHelper.i(LOG_TAG, context, productIdList, productType, listener);
        if(context != null){
            appContext = context.getApplicationContext();
        }
        // QueryProductTask goes through queryInventory with errReturn false.
        BillingTask task = new QueryProductTask(TAG_QUERY_PRODUCT, productIdList, productType, listener);
        executeServiceRequest(context, task);
    }

    /**
     * Query purchases of the given type
     */
    private void queryPurchasesByType(Context context, String type, PurchaseCallback<List<Purchase>> listener){
        LogHelper.i(LOG_TAG, context, type, listener);
        if(context != null){
            appContext = context.getApplicationContext();
        }
        // QueryPurchaseTask keeps the type and runs the synchronous purchase query when executed.
        BillingTask task = new QueryPurchaseTask(TAG_QUERY_PURCHASE, listener, type);

        executeServiceRequest(context, task);
    }

    /**
     * Connect to the billing service, then run the task once setup finishes.
     */
    private void startServiceConnection(BillingTask task) {
        // pendingTask is updated first so onPurchasesUpdated and later retries see this task even
        // while setup is still running.
        pendingTask = task;
        // Without a client the task runs at once with no params; InitTask and the query tasks
        // check for a null client and fail their listener.
        if(billingClient == null){
            LogHelper.d(LOG_TAG, "startServiceConnection failed because the billClient is null!!!. the next task is " + task.getTag());
            if(pendingTask != null){
                pendingTask.run();
            }
            return;
        }
        // Invalidating the previous connection makes its late onBillingSetupFinished drop its own
        // task, so only the newest connection runs a task.
        releaseServiceConnection();
        serviceConnection = new BillingServiceConnection(task);
        // The library reports setup on serviceConnection, which then runs task with the setup
        // result.
        billingClient.startConnection(serviceConnection);
    }

    private void executeServiceRequest(Context context, BillingTask task) {
        LogHelper.i(LOG_TAG, "executeServiceRequest context = " + context + " isServiceConnected = " + isServiceConnected() + " billingClient.isReady = " +  (billingClient == null ? "false" : (billingClient.isReady())));
        LogHelper.i(LOG_TAG, "executeServiceRequest runnable = " + (task == null ? "NULL" : task.getTag()));
        pendingTask = task;
        // Running at once needs all three: a client, its ready flag, and this manager's own
        // connected flag from the current connection.
        if (billingClient != null && billingClient.isReady() && isServiceConnected()) {
            task.run();
        } else {
            // A missing client is built only when a context is given; with a null context
            // startServiceConnection finds no client and runs the task directly.
            if(billingClient == null && context != null){
                billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
            }
            //reconnect to play serivice
            startServiceConnection(task);
        }
    }

    private void handlePurchase(Purchase purchase){
        // Rejects an update for a SKU other than the one launched; currentSkuDetails is set by
        // launchPurchaseFlowWithAccount.
        if (!purchase.getSku().equals(currentSkuDetails.getSku())) {
            LogHelper.w(LOG_TAG, "handlePurchase purchase reult purcaseSku not equals query sku!!!");
            purchaseListener.onFailure(10005, BillingErrors.GENERIC_ERROR.getMessage());
            return;
        }

        // verifySignature checks the purchase JSON against its signature with publicKey, and
        // passes automatically while publicKey is empty.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            String errMsg = "Got a purchase: " + purchase.toString() + "; but signature is bad; please rechecked your RSA_KEY!!!";
            LogHelper.w(LOG_TAG, errMsg);
            purchaseListener.onFailure(10005, errMsg);
            return;
        }

        LogHelper.i(LOG_TAG, "Purchase Updated. onSuccess!!!");
        purchaseListener.onSuccess(purchase);
    }

    /**
     * Consume one purchase of a batch
     */
    private void consumePurchaseFlow(Context context, Purchase purchase, Map<Purchase, BillingErrorInfo> consumeFailMap,
                                       List<Purchase> consumeSuccList, Map<String, Object> resultMap, boolean isLastOne,
                                       PurchaseCallback<Map<String, Object>> listener){
        LogHelper.d(LOG_TAG, "Start consume purchase flow.............");
        LogHelper.d(LOG_TAG, "Consume purchase flow. purchase:" + StringUtils.toDebugString(purchase));

        // A null entry goes to onConsumeFinished with null result and purchase, which reports and
        // returns without recording it.
        if(purchase == null){
            LogHelper.d(LOG_TAG, "Consume purchase flow. purchase is null!!!!");
            onConsumeFinished(null, null, null, consumeFailMap, consumeSuccList, resultMap, isLastOne, listener);
            return;
        }
        // Each task carries the shared batch collections and its own isLastOne flag.
        BillingTask task = new ConsumeTask(TAG_CONSUME, purchase, consumeFailMap,
                consumeSuccList, resultMap, isLastOne, listener);
        executeServiceRequest(context, task);
    }

    private void acknowledgePurchaseFlow(Context context, Purchase purchase, Map<Purchase, BillingErrorInfo> failMap,
                                            List<Purchase> succList, Map<String, Object> resultMap, boolean isLastOne,
                                            PurchaseCallback<Map<String, Object>> listener) {
        LogHelper.d(LOG_TAG, "Start acknowledge purchase flow.............");
        LogHelper.d(LOG_TAG, "Acknowledge purchase flow. purchase:" + StringUtils.toDebugString(purchase));

        // Same null handling as consumePurchaseFlow, through onAcknowledgeFinished.
        if (purchase == null) {
            LogHelper.d(LOG_TAG, "Acknowledge purchase flow. purchase is null!!!!");
            onAcknowledgeFinished(null, null, null, failMap, succList, resultMap, isLastOne, listener);
            return;
        }
        BillingTask task = new AcknowledgeTask(TAG_ACKNOWLEDGE, purchase, failMap,
                succList, resultMap, isLastOne, listener);
        executeServiceRequest(context, task);
    }

    /**
     * Query SkuDetails from Google Play
     * @param errReturn whether a missing billing client is reported as an internal error result
     * @param itemType INAPP or SUBS
     */
    private void queryInventory(BillingTask task, final boolean errReturn, final List<String> productIdList, final String itemType, final PurchaseCallback<List<SkuDetails>> listener) {
        // With errReturn true a missing client goes through onSkuDetailsFinished with
        // INTERNAL_ERROR_RESULT, which is retryable, so the task is resubmitted; with false the
        // listener fails with 10004 directly. QueryProductTask passes false.
        if(billingClient == null){
            LogHelper.e(LOG_TAG, "queryInventory billingClient is null!");
            if(errReturn){
                onSkuDetailsFinished(appContext, task, productIdList, itemType, INTERNAL_ERROR_RESULT, null, listener);
            } else {
                listener.onFailure(10004, getResourceString("r1_gp_query_exception"));
            }
            return;
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productIdList).setType(itemType);
        // The response arrives asynchronously; the task travels with it so onSkuDetailsFinished
        // can resubmit the same request.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                onSkuDetailsFinished(appContext, task, productIdList, itemType, billingResult, skuDetailsList, listener);
            }
        });
    }

    /*
     * Handle a result from querying of SkuDetails
     */
    private void onSkuDetailsFinished(Context context, BillingTask task, List<String> productIdList, String itemType, BillingResult result, List<SkuDetails> skuDetailsList, final PurchaseCallback<List<SkuDetails>> listener) {
        LogHelper.d(LOG_TAG, "Query SkuDetails finished. Response code: " + (result == null ? "null" : result.getResponseCode()));
        LogHelper.d(LOG_TAG, "Query SkuDetails finished. Response msg: " + (result == null ? "null" : result.getDebugMessage()));
        LogHelper.d(LOG_TAG, "Query SkuDetails finished. skuDetailsList: " + (skuDetailsList != null ? skuDetailsList.toString() : "null"));

        // A null listener leaves nobody to report to, so even a retry is skipped.
        if(listener == null){
            return;
        }
        if (result == null) {
            LogHelper.e(LOG_TAG, "onSkuDetailsResponse result is null!");
            listener.onFailure(10004, getResourceString("r1_gp_query_exception"));
            return;
        }

        //to retry if error is transient
        if(retryIfNeeded(task, result)) return;

        if (isResultOk(result)) {
            // An OK result with no details is reported as unknown product ids, failing with code
            // 10004 and logging the requested type and ids.
            if(skuDetailsList == null || skuDetailsList.size() == 0){
                String errMsg = getResourceString("r1_gp_product_id_not_exists");

                LogHelper.e(LOG_TAG, "querySkuDetails success!! but not found the productIds！！！");
                LogHelper.e(LOG_TAG, "querySkuDetails itemType=" + itemType);
                LogHelper.e(LOG_TAG, "querySkuDetails skuList=" + StringUtils.toDebugString(productIdList));

                listener.onFailure(10004, errMsg);

            } else {
                listener.onSuccess(skuDetailsList);
            }

        } else {
            // Error text follows the same rule as the other handlers: debug message or
            // BillingErrorInfo fallback, prefixed with the bracketed code.
            String errMsg = StringUtils.hasText(result.getDebugMessage()) ? result.getDebugMessage() : BillingErrorInfo.messageOf(result.getResponseCode());
            errMsg = "[" + result.getResponseCode() + "]:" + errMsg;
            LogHelper.e(LOG_TAG, "querySkuDetails failed!!!msg=" + errMsg);
            listener.onFailure(10004, errMsg);
        }
    }

    private boolean verifySignature(String signedData, String signDataStr) {
        if(StringUtils.isEmpty(publicKey)){
            return true;
        }
        // Any IOException from the verifier leaves result false, so the purchase is rejected.
        boolean result = false;
        try {
            result = PurchaseSignatureVerifier.verify(publicKey, signedData, signDataStr);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e(LOG_TAG, "Got an exception trying to validate a purchase: " + e);
        }
        return result;
    }

    /**
     * Clean up the manager
     */
    public void destroy() {
        // Steps run in order: counts and pending task are cleared, the connection is invalidated
        // before endConnection so a setup callback still due cannot run a task on the ended
        // client.
        LogHelper.d(LOG_TAG, "Destroying the manager.");
        retryCounts.clear();
        pendingTask = null;
        releaseServiceConnection();
        publicKey = "";
        currentSkuDetails = null;
        purchaseListener = null;
        if (billingClient != null) {
            billingClient.endConnection();
        }
        // A later request with a context rebuilds the client in executeServiceRequest, but
        // publicKey stays empty until initializeBilling runs again.
        billingClient = null;
        appContext = null;
    }

    private String getResourceString(String errKey) {
        String errorMsg = "Error during purchase";
        // An empty key or no stored context returns the fixed default; a lookup that throws any
        // exception falls back to it too.
        if(TextUtils.isEmpty(errKey) || appContext == null){
            return errorMsg;
        }
        try{
            errorMsg = ResourceUtils.getString(appContext, errKey);
        } catch (Exception ex){
            LogHelper.exception(LOG_TAG, ex);
            ex.printStackTrace();
            errorMsg = "Error during purchase";
        }
        return errorMsg;
    }

    /**
     * Listens for the billing service connection and runs the pending task once setup finishes
     */
    private class BillingServiceConnection implements BillingClientStateListener {
        private static final String TAG = "BillingServiceConn";
        // Notify waiting caller when setup completes. Null afterwards.
        private BillingTask pendingTask;
        //is this connection still valid
        private volatile boolean valid = true;
        //Does connect with google play service
        private volatile boolean connected;

        /**
         * Each connection carries at most one task and runs it at most once;
         * startServiceConnection creates a new connection for every setup attempt.
         */
        public BillingServiceConnection(BillingTask pendingTask) {
            this.pendingTask = pendingTask;
        }

        @Override
        public void onBillingServiceDisconnected() {
            LogHelper.w(TAG, this + " onBillingServiceDisconnected");
            // Clearing connected makes the next executeServiceRequest start a fresh connection
            // instead of running on this one.
            connected = false;
        }

        @Override
        public void onBillingSetupFinished(BillingResult resultCode) {
            LogHelper.d(TAG, this + " Setup finished. Response code: " + (resultCode == null ? "null" : resultCode.getResponseCode()));
            LogHelper.d(TAG, this + " Setup finished. Response debugMsg: " + (resultCode == null ? "null" : resultCode.getDebugMessage()));

            // An invalidated connection discards its task, so a superseded setup cannot run work
            // meant for the newer connection.
            if(!valid){
                pendingTask = null;
                LogHelper.w(TAG, this + " curr connection is invalid!!!");
                return;
            }
            // connected is set from the setup result before the task runs, so SubsSupportTask and
            // executeServiceRequest see the new state.
            if (isResultOk(resultCode)) {
                LogHelper.d(TAG, this + " Setup successful. Continue the next step.");
                connected = true;

            } else {
                LogHelper.d(TAG, this + " Setup Failed.");
                connected = false;
            }
            // The task runs whether setup succeeded or failed and receives the BillingResult
            // through setParams; clearing pendingTask first means a repeated setup callback does
            // not run it again.
            if(valid && pendingTask != null){
                LogHelper.d(TAG, this + " notifySetupResult. the next task is " + pendingTask.getTag());
                BillingTask task = pendingTask;
                pendingTask = null;
                task.setParams(resultCode);
                task.run();
            }
        }

        /**
         * Called only from releaseServiceConnection; once false, valid never turns true again.
         */
        void invalidate() {
            LogHelper.w(TAG, this + " markInvalid");
            this.valid = false;
        }
    }

    /**
     * Dropping the reference also makes isServiceConnected false until a newer connection reports
     * success.
     */
    private void releaseServiceConnection() {
        if (serviceConnection != null) {
            serviceConnection.invalidate();
            serviceConnection = null;
        }
    }

    /**
     * A deferred billing request: tag keys the retry counts and launch-flow detection, params
     * carries the setup BillingResult when run from a connection callback.
     */
    abstract class BillingTask {

        private String tag;
        public Object params;

        public BillingTask(String tag){
            this.tag = tag;
        }

        /**
         * May run more than once for one request: first on submission or after setup, then once
         * per retry.
         */
        public abstract void run();

        public String getTag(){
            return tag;
        }

        public void setParams(Object params){
            this.params = params;
        }
    }

    class InitTask extends BillingTask{

        private PurchaseCallback<Integer> mListener;

        public InitTask(String tag, PurchaseCallback<Integer> listener) {
            super(tag);
            this.mListener = listener;
        }

        @Override
        public void run() {
            // params is null unless onBillingSetupFinished set it.
            BillingResult result = (BillingResult) params;
            if(billingClient == null){
                LogHelper.e(LOG_TAG, "initializeBilling run failed because the billClient is null!!!");
                mListener.onFailure(10003, getResourceString("r1_gp_init_exception"));
                return;
            }
            if (result == null) {
                LogHelper.e(LOG_TAG, "initializeBilling run failed because the billingResult is null!!!");
                mListener.onFailure(10003, getResourceString("r1_gp_init_exception"));
            } else if (isResultOk(result)) {
                LogHelper.d(LOG_TAG, "Completed initializeBilling.");
                // isResultOk is already true in this branch, so the value passed is always 1.
                mListener.onSuccess(isResultOk(result) ? 1 : 0);
            } else {
                String errMsg = StringUtils.hasText(result.getDebugMessage()) ? result.getDebugMessage() : BillingErrorInfo.messageOf(result.getResponseCode());
                errMsg = "[" + result.getResponseCode() + "]:" + errMsg;
                LogHelper.e(LOG_TAG, "initializeBilling failed!!!msg=" + errMsg);
                mListener.onFailure(10003, errMsg);
            }
        }
    }

    class ConsumeTask extends BillingTask{
        private Purchase mPurchase;
        private Map<Purchase, BillingErrorInfo> mConsumeFailMap;
        private List<Purchase> mConsumeSuccList;
        private Map<String, Object> mResultMap;
        private boolean mIsLastOne;
        private PurchaseCallback<Map<String, Object>> mListener;

        public ConsumeTask(String tag, Purchase purchase, Map<Purchase, BillingErrorInfo> consumeFailMap,
                           List<Purchase> consumeSuccList, Map<String, Object> resultMap, boolean isLastOne,
                           PurchaseCallback<Map<String, Object>> listener) {
            super(tag);
            this.mPurchase = purchase;
            this.mConsumeFailMap = consumeFailMap;
            this.mConsumeSuccList = consumeSuccList;
            this.mResultMap = resultMap;
            this.mIsLastOne = isLastOne;
            this.mListener = listener;
        }

        @Override
        public void run() {
            // Only the purchase token goes to the library; the Purchase object itself is passed
            // back with the result.
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(mPurchase.getPurchaseToken()).build();

            ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    // ConsumeTask.this is passed so a retry resubmits this same task with its
                    // shared batch collections.
                    onConsumeFinished(result, ConsumeTask.this, mPurchase, mConsumeFailMap, mConsumeSuccList, mResultMap, mIsLastOne, mListener);
                }
            };

            //消耗商品
            billingClient.consumeAsync(consumeParams, onConsumeListener);

        }
    }

    class ConsumeSingleTask extends BillingTask{

        private Purchase mPurchase;
        private PurchaseCallback<Purchase> mListener;

        public ConsumeSingleTask(String tag, Purchase purchase, PurchaseCallback<Purchase> listener) {
            super(tag);
            this.mPurchase = purchase;
            this.mListener = listener;
        }

        @Override
        public void run() {
            // Builds the same consume request as ConsumeTask but reports to a single-purchase
            // listener.
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(mPurchase.getPurchaseToken()).build();

            ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    // Passing the task itself lets onConsumeSingleFinished resubmit it on a
                    // transient error.
                    onConsumeSingleFinished(result, ConsumeSingleTask.this, mPurchase, mListener);
                }
            };

            //消耗商品
            billingClient.consumeAsync(consumeParams, onConsumeListener);

        }
    }

    class AcknowledgeTask extends BillingTask {

        private Purchase mPurchase;
        private Map<Purchase, BillingErrorInfo> mFailMap;
        private List<Purchase> mSuccList;
        private Map<String, Object> mResultMap;
        private boolean mIsLastOne;
        private PurchaseCallback<Map<String, Object>> mListener;

        public AcknowledgeTask(String tag, Purchase purchase, Map<Purchase, BillingErrorInfo> failMap,
                               List<Purchase> succList, Map<String, Object> resultMap, boolean isLastOne,
                               PurchaseCallback<Map<String, Object>> listener) {
            super(tag);
            this.mPurchase = purchase;
            this.mFailMap = failMap;
            this.mSuccList = succList;
            this.mResultMap = resultMap;
            this.mIsLastOne = isLastOne;
            this.mListener = listener;
        }

        @Override
        public void run() {
            // Same shape as ConsumeTask but calls acknowledgePurchase; the batch collections are
            // shared with its sibling tasks.
            AcknowledgePurchaseResponseListener onAcknowledgeListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    onAcknowledgeFinished(result, AcknowledgeTask.this, mPurchase, mFailMap, mSuccList, mResultMap, mIsLastOne, mListener);
                }
            };

            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(mPurchase.getPurchaseToken())
                    .build();

            billingClient.acknowledgePurchase(acknowledgeParams, onAcknowledgeListener);
        }
    }

    class AcknowledgeSingleTask extends BillingTask {

        private Purchase mPurchase;
        private PurchaseCallback<Purchase> mListener;

        public AcknowledgeSingleTask(String tag, Purchase purchase, PurchaseCallback<Purchase> listener) {
            super(tag);
            this.mPurchase = purchase;
            this.mListener = listener;
        }

        @Override
        public void run() {
            // Single-purchase acknowledgement; passing the task lets the handler retry it.
            AcknowledgePurchaseResponseListener onAcknowledgeListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    onAcknowledgeSingleFinished(result, AcknowledgeSingleTask.this, mPurchase, mListener);
                }
            };

            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(mPurchase.getPurchaseToken())
                    .build();

            billingClient.acknowledgePurchase(acknowledgeParams, onAcknowledgeListener);
        }
    }

    class LaunchFlowTask extends BillingTask{

        SkuDetails skuDetails;
        String accountId;
        String oldSku;
        String purchaseUserID;
        /**
         * Holds the caller's Activity until the task runs or is replaced.
         */
        Activity ctx;

        public LaunchFlowTask(String tag, String oldSku, SkuDetails skuDetails, String accountId, String purchaseUserID, Activity ctx) {
            super(tag);
            this.oldSku = oldSku;
            this.skuDetails = skuDetails;
            this.accountId = accountId;
            this.purchaseUserID = purchaseUserID;
            this.ctx = ctx;
        }

        @Override
        public void run() {
            BillingFlowParams.Builder mBillingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
            // A replacement is requested only when both oldSku and purchaseUserID are non-empty;
            // otherwise a plain purchase is launched.
            if (!TextUtils.isEmpty(oldSku) && !TextUtils.isEmpty(purchaseUserID))
                mBillingFlowParams.setOldSku(oldSku, purchaseUserID);
            // An empty accountId is left unset on the flow parameters.
            if (!TextUtils.isEmpty(accountId))
                mBillingFlowParams.setObfuscatedAccountId(accountId);
            // This result only says whether the flow could start; the purchase outcome arrives
            // later in onPurchasesUpdated, so an OK result here calls no listener.
            BillingResult billingResult = billingClient.launchBillingFlow(ctx, mBillingFlowParams.build());
            if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // A null result gets a resource message; otherwise the library's debug message is
                // sent as is, without the bracketed code used elsewhere.
                String errMsg = (billingResult == null) ? getResourceString("r1_launch_billing_error") : billingResult.getDebugMessage();
                LogHelper.e(LOG_TAG, "launchPurchaseFlow failed! result=" + billingResult + ", errorMsg=" + errMsg);
                purchaseListener.onFailure(10005, errMsg);
            }
        }
    }

    class SubsSupportTask extends BillingTask{

        PurchaseCallback<Integer> mListener;

        public SubsSupportTask(String tag, PurchaseCallback<Integer> listener) {
            super(tag);
            this.mListener = listener;
        }

        @Override
        public void run() {
            // The connection check comes first so isFeatureSupported is not called after a failed
            // setup; success reports 1.
            boolean bResult = isServiceConnected() && isResultOk(billingClient.isFeatureSupported("subscriptions"));
            if(bResult){
                mListener.onSuccess(1);
            } else {
                mListener.onFailure(BillingErrors.GENERIC_ERROR.getCode(), getResourceString("r1_gp_service_unavaliable"));
            }
        }
    }

    class QueryProductTask extends BillingTask{

        private List<String> productIdList;
        private String productType;
        private PurchaseCallback<List<SkuDetails>> listener;

        public QueryProductTask(String tag, List<String> productIdList, String productType, PurchaseCallback<List<SkuDetails>> listener) {
            super(tag);
            this.productIdList = productIdList;
            this.productType = productType;
            this.listener = listener;
        }

        @Override
        public void run() {
            // errReturn false: a missing client fails the listener with 10004 instead of retrying.
            queryInventory(QueryProductTask.this, false, productIdList, productType, listener);
        }
    }

    class QueryPurchaseTask extends BillingTask{
        PurchaseCallback<List<Purchase>> listener;
        String productType;

        public QueryPurchaseTask(String tag, PurchaseCallback<List<Purchase>> listener, String productType) {
            super(tag);
            this.listener = listener;
            this.productType = productType;
        }

        @Override
        public void run() {
            if(billingClient == null){
                LogHelper.e(LOG_TAG, "queryPurchasesByType billingClient is null!");
                listener.onFailure(10004, getResourceString("r1_gp_query_exception"));
                return;
            }
            // queryPurchases returns its result directly, so it goes straight to
            // onQueryPurchasesFinished within this run.
            Purchase.PurchasesResult result = billingClient.queryPurchases(productType);
            onQueryPurchasesFinished(appContext, QueryPurchaseTask.this, result, listener);
        }
    }

    class QueryProductListTask extends BillingTask{

        private List<String> productIdList;
        private String productType;
        private PurchaseCallback<List<SkuDetails>> listener;

        public QueryProductListTask(String tag, List<String> productIdList, String productType, PurchaseCallback<List<SkuDetails>> listener) {
            super(tag);
            this.productIdList = productIdList;
            this.productType = productType;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The task reference is captured for the async callback, letting onSkuDetailsFinished
            // resubmit it on a retryable error.
            BillingTask task = QueryProductListTask.this;
            if (billingClient == null) {
                LogHelper.e(LOG_TAG, "queryProductList billingClient is null!");
                listener.onFailure(10004, getResourceString("r1_gp_query_exception"));
                return;
            }
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(productIdList).setType(productType);
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    onSkuDetailsFinished(appContext, task, productIdList, productType, billingResult, skuDetailsList, listener);
                }
            });
        }
    }

    /**
     * Only three codes are transient: this manager's INTERNAL_ERROR_CODE, SERVICE_TIMEOUT and
     * SERVICE_DISCONNECTED; null never retries.
     */
    private boolean isRetryableError(BillingResult result) {
        if (result == null) {
            return false;
        }
        int code = result.getResponseCode();
        return code == INTERNAL_ERROR_CODE
                || code == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
                || code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
    }

    /**
     * The first failure for a (tag, code) pair stores 1; each later one adds 1.
     */
    private void recordRetry(String taskTag, int code) {
        Pair<String, Integer> key = new Pair<>(taskTag, code);
        if (!retryCounts.containsKey(key)) {
            retryCounts.put(key, 1);
        } else {
            int count = retryCounts.get(key);
            retryCounts.put(key, count + 1);
        }
    }

    /**
     * Example for SERVICE_DISCONNECTED with limit 2: no count, retry and count becomes 1; count 1
     * < 2, retry and count becomes 2; count 2, no retry and the handler reports the failure.
     * Timeout and internal error allow one retry. android.util.Pair compares both parts with
     * equals, so a newly built key finds the stored count.
     */
    private boolean shouldRetry(BillingResult result, String taskTag) {
        if (result == null) {
            return false;
        }
        Pair<String, Integer> key = new Pair<>(taskTag, result.getResponseCode());
        return isRetryableError(result) && (!retryCounts.containsKey(key) || retryCounts.get(key) < RETRY_LIMITS.get(result.getResponseCode(), DEFAULT_RETRY_LIMIT));
    }

    /**
     * Run the task again when the result is a transient error and its retry limit is not reached
     *
     * @param task
     * @param billingResult
     */
    private boolean retryIfNeeded(BillingTask task, BillingResult billingResult) {
        // The count is recorded before resubmitting, so a retry failing the same way sees the
        // raised count; executeServiceRequest reconnects first if needed. Callers return at once
        // on true so the failure is not also reported.
        if (task != null && shouldRetry(billingResult, task.getTag())) {
            recordRetry(task.getTag(), billingResult.getResponseCode());
            LogHelper.w(LOG_TAG, "[" + task.getTag() + "]" + " meet " + billingResult.getDebugMessage() + " error! , retry 1 time.");
            executeServiceRequest(appContext, task);
            return true;
        }
        return false;
    }

}
