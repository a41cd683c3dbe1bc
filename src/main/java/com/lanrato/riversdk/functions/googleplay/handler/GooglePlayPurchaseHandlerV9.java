/*
 * Adapts a BillingManager built on the Play Billing SkuDetails/Purchase API to the platform's
 * PurchaseHandler. Each operation turns platform models into billing-library objects, calls
 * BillingManager, then converts the result back and relays the four outcomes (success, cancel,
 * failure, error) unchanged. The round trip depends on stored JSON: SkuDetails and Purchase
 * objects are rebuilt from the original JSON and signature kept in the platform models. So
 * StorePurchaseData passed back in must come from toStorePurchaseData or carry the same fields.
 * queryPurchaseStatus starts billing with the config's key, and release destroys the manager.
 * queryPurchase and queryStorePurchases answer locally, without calling the store.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import billing.BillingErrorInfo;
import billing.BillingManager;

@RiverRoute(path = "/googleplay/purchasev9")
public class GooglePlayPurchaseHandlerV9 extends PurchaseHandler {

    private final static String TAG = "GooglePlayPurchaseHandlerV9";
    /**
     * A single manager serves every call on this handler until release destroys it.
     */
    private final BillingManager billing = new BillingManager();

    @Override
    public void fetchProductDetails(Context application, String itemId, PurchaseCallback<PurchaseProductDetails> callback) {
        // This path asks for subscription SKUs, whereas queryProductDetails asks for in-app SKUs.
        List<String> subProductIds = new ArrayList<>();
        subProductIds.add(itemId);
        billing.querySubsSkuDetails(application, subProductIds, new PurchaseCallback<List<SkuDetails>>() {
            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                // Only the entry whose SKU equals itemId is used, and any others returned are
                // ignored.
                SkuDetails target = null;
                for (SkuDetails skuDetails : skuDetailsList) {
                    if(itemId.equals(skuDetails.getSku())){
                        target = skuDetails;
                        break;
                    }
                }
                if(target != null){
                    callback.onSuccess(toProductDetails(target));
                }else{
                    // An unknown product is still reported as a success, with empty details, so
                    // callers must check the product id themselves.
                    callback.onSuccess(new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY));
                }
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                callback.onFailure(resultCode,errorMsg);
            }

            @Override
            public void onError(int resultCode, String errMsg, Map<String, Object> extra) {
                callback.onError(resultCode,errMsg,extra);
            }
        });
    }

    @Override
    public void queryProductDetails(Context application, String productId, PurchaseCallback<PurchaseProductDetails> callback) {
        // Looks up one in-app SKU and matches it by id the same way fetchProductDetails does.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(productId);
        billing.queryInAppSkuDetails(application, skuList, new PurchaseCallback<List<SkuDetails>>() {
            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                SkuDetails target = null;
                for (SkuDetails skuDetails : skuDetailsList) {
                    if(productId.equals(skuDetails.getSku())){
                        target = skuDetails;
                        break;
                    }
                }
                if(target != null){
                    callback.onSuccess(toProductDetails(target));
                }else{
                    callback.onSuccess(new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY));
                }
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                callback.onFailure(resultCode,errorMsg);
            }

            @Override
            public void onError(int resultCode, String errMsg, Map<String, Object> extra) {
                callback.onError(resultCode,errMsg,extra);
            }
        });
    }

    @Override
    public void startSubscription(Activity context, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback) {
        // There is no separate subscription flow; the SKU type travels inside the SkuDetails
        // rebuilt from the order's product JSON.
        startPurchase(context,orderInfo,callback);
    }

    @Override
    public void queryPurchase(Context application, StorePurchaseData storePurchaseData, PurchaseCallback<StorePurchaseData> callback) throws Exception {
        // The data is returned as given; the store is not asked.
        callback.onSuccess(storePurchaseData);
    }

    @Override
    public void queryStorePurchases(Context context, List<StorePurchaseData> productList, PurchaseCallback<Map<String, Object>> callback) throws Exception {
        // Every input is reported as successfully consumed and the fail map is left empty. The
        // keys here are the lower-case names that buildConsumeResult reads from BillingManager.
        Map<StorePurchaseData, PurchaseResult> consumeFailMap = new HashMap<>();
        List<StorePurchaseData> successList = new ArrayList<>(productList);
        Map<String,Object> result = new HashMap<>();
        result.put("consume_fail_map",consumeFailMap);
        result.put("consume_succ_list",successList);
        callback.onSuccess(result);
    }

    @Override
    public void fetchProductList(Context context, List<String> productIdList, PurchaseCallback<List<PurchaseProductDetails>> callback) {
        // Always queries as product type 1, which queryProductList treats as in-app.
        queryProductList(context,1,productIdList,callback);
    }

    @Override
    public void queryProductList(Context context, int productType, List<String> productIdList, PurchaseCallback<List<PurchaseProductDetails>> callback) {
        context.getApplicationContext();
        // Any productType other than 2, including 1 and 0, queries in-app SKUs.
        String skuType = BillingClient.SkuType.INAPP;
        // product type 2 is a subscription
        if(productType == 2){
            skuType = BillingClient.SkuType.SUBS;
        }
        billing.queryProductList(context, skuType, productIdList, new PurchaseCallback<List<SkuDetails>>() {
            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                // The returned list follows BillingManager's order, and a null or empty list
                // becomes an empty result.
                callback.onSuccess(toProductDetailsList(skuDetailsList));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                callback.onFailure(resultCode,errorMsg);
            }

            @Override
            public void onError(int resultCode, String errMsg, Map<String, Object> extra) {
                callback.onError(resultCode,errMsg,extra);
            }
        });
    }

    @Override
    public void queryPurchasesByType(Context context, String skuType, PurchaseCallback<List<StorePurchaseData>> callback) {
        // The skuType argument is not passed on; only queryInAppPurchases is called.
        billing.queryInAppPurchases(context, new PurchaseCallback<List<Purchase>>() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                List<StorePurchaseData> dataList = new ArrayList<>();
                // A null or empty purchase list is reported as success with an empty list.
                if(purchases != null && purchases.size() > 0 ){
                    for (Purchase purchase : purchases) {
                        LogHelper.e(TAG,"queryPurchases :"+purchase.toString());
                        dataList.add(toStorePurchaseData(purchase));
                    }
                }
                callback.onSuccess(dataList);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                callback.onFailure(resultCode,errorMsg);
            }

            @Override
            public void onError(int resultCode, String errMsg, Map<String, Object> extra) {
                callback.onError(resultCode,errMsg,extra);
            }
        });
    }

    @Override
    public void queryPurchaseStatus(Context context, PlatformInfo.PlatformConfig config, PurchaseCallback<Integer> callback) {
        LogHelper.i(TAG, "PlatformConfig : "+ StringUtils.toJson(config));
        // The API key from the config is used as the base64 public key for billing. With a null
        // config nothing is called, including the callback.
        if(config != null){
            String base64PublicKey = config.getApiKey();
            billing.initializeBilling(context, base64PublicKey, callback);
        }
    }

    @Override
    public void queryOwnedCount(Context context, PurchaseCallback<Integer> callback) {
        billing.checkSubsSupported(context,callback);
    }

    @Override
    public void startPurchase(final Activity context, OrderInfo orderInfo, final PurchaseCallback<StorePurchaseData> callback) {
        String transId = orderInfo.getTransId();
        String userId = orderInfo.getUserId();
        // SkuDetails is rebuilt from the product's stored JSON and is null if that JSON is missing
        // or invalid. transId and userId go to the purchase flow with it.
        SkuDetails skuDetails = toSkuDetails(orderInfo.getProductDetails());
        billing.launchPurchaseFlow(context,skuDetails, transId, userId, new PurchaseCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                callback.onSuccess(toStorePurchaseData(purchase));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                callback.onFailure(resultCode, errorMsg);
            }

            @Override
            public void onError(int resultCode, String errMsg, Map<String, Object> extra) {
                callback.onError(resultCode, errMsg, extra);
            }
        });
    }

    /**
     * Reads BillingManager's lower-case "consume_fail_map" and "consume_succ_list" and republishes
     * the converted values under upper-case keys. For example, one failed Purchase paired with a
     * BillingErrorInfo becomes a StorePurchaseData mapped to a PurchaseResult carrying the same
     * code, msg and result.
     */
    private void buildConsumeResult(Map<String, Object> error, PurchaseCallback<Map<String,Object>> callback) {
        Map<String,Object> result = new HashMap<>();
        // The unchecked casts depend on BillingManager storing exactly these types under these
        // keys.
        Map<Purchase, BillingErrorInfo> consumeFailMap = (Map<Purchase, BillingErrorInfo>) error.get("consume_fail_map");
        Map<StorePurchaseData,PurchaseResult> consumeFailMapFinal = new HashMap<>();
        consumeFailMapFinal.putAll(convertPurchaseMap(consumeFailMap));
        result.put("CONSUME_FAIL_MAP",consumeFailMapFinal);

        List<Purchase> consumeSuccessList = (List<Purchase>) error.get("consume_succ_list");
        List<StorePurchaseData> consumeSuccessListFinal = new ArrayList<>();
        consumeSuccessListFinal.addAll(toStorePurchaseList(consumeSuccessList));
        result.put("CONSUME_SUCCESS_LIST",consumeSuccessListFinal);

        callback.onSuccess(result);
    }

    @Override
    public void consumePurchase(final Context context, StorePurchaseData purchaseData, final PurchaseCallback<StorePurchaseData> callback) {
        // The Purchase is rebuilt from the stored original JSON and signature, and is null if they
        // fail to parse.
        billing.consumePurchase(context, toPurchase(purchaseData), new PurchaseCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                callback.onSuccess(toStorePurchaseData(purchase));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                callback.onFailure(resultCode, errorMsg);
            }

            @Override
            public void onError(int resultCode, String errMsg, Map<String, Object> extra) {
                callback.onError(resultCode, errMsg, extra);
            }
        });
    }

    @Override
    public void consumePurchases(final Context context, List<StorePurchaseData> purchaseDataList, final PurchaseCallback<Map<String,Object>> callback) {
        List<Purchase> billPurchaseList = toPurchaseList(purchaseDataList);
        billing.consumePurchases(context, billPurchaseList, new PurchaseCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                buildConsumeResult(data, callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                callback.onFailure(resultCode, errorMsg);
            }

            @Override
            public void onError(int resultCode, String errMsg, Map<String, Object> extra) {
                callback.onError(resultCode, errMsg, extra);
            }
        });
    }

    @Override
    public void acknowledgePurchase(final Context context, StorePurchaseData purchaseData, final PurchaseCallback<StorePurchaseData> callback) {
        billing.acknowledgePurchase(context, toPurchase(purchaseData), new PurchaseCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                callback.onSuccess(toStorePurchaseData(purchase));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                callback.onFailure(resultCode, errorMsg);
            }

            @Override
            public void onError(int resultCode, String errMsg, Map<String, Object> extra) {
                callback.onError(resultCode, errMsg, extra);
            }
        });
    }

    @Override
    public void acknowledgePurchases(final Context context, List<StorePurchaseData> purchaseDataList, final PurchaseCallback<Map<String,Object>> callback) {
        billing.acknowledgePurchases(context, toPurchaseList(purchaseDataList), new PurchaseCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                // Acknowledging reuses the consume result builder, so callers get the same
                // upper-case keys for both operations.
                buildConsumeResult(data, callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                callback.onFailure(resultCode, errorMsg);
            }

            @Override
            public void onError(int resultCode, String errMsg, Map<String, Object> extra) {
                callback.onError(resultCode, errMsg, extra);
            }
        });
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Delegates so that both entry points behave the same.
        onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void release(Context context) {
        // Destroys the billing manager; the field is final, so later calls reuse the same
        // destroyed instance.
        if(billing != null){
            billing.destroy();
        }
    }

    @Override
    public String getName() {
        return "GooglePlayPurchase3.0.0";
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void init3(Context context) {
        // Delegates to the empty init, so this does no setup either.
        init(context);
    }

    public PurchaseResult toPurchaseInfo(BillingErrorInfo error) {
        PurchaseResult purchaseInfo = new PurchaseResult<>();
        // A null error gives a PurchaseResult with no code, message or result set.
        if (error != null) {
            purchaseInfo.setCode(error.getCode());
            purchaseInfo.setMsg(error.getMsg());
            purchaseInfo.setResult(error.getResult());
        }
        return purchaseInfo;
    }

    public List<Purchase> toPurchaseList(List<StorePurchaseData> storePurchaseList) {
        List<Purchase> resultList = new ArrayList<>();
        // Input entries map one to one, so an entry whose JSON fails to parse becomes a null
        // element.
        if(storePurchaseList != null && storePurchaseList.size() > 0){
            for (StorePurchaseData storePurchase: storePurchaseList) {
                Purchase purchase = toPurchase(storePurchase);
                resultList.add(purchase);
            }
        }
        return resultList;
    }

    public List<SkuDetails> toSkuDetailsList(List<PurchaseProductDetails> productList) {
        List<SkuDetails> resultList = new ArrayList<>();
        if(productList != null && productList.size() > 0){
            for (PurchaseProductDetails product: productList) {
                SkuDetails skuDetails = toSkuDetails(product);
                resultList.add(skuDetails);
            }
        }
        return resultList;
    }

    public List<StorePurchaseData> toStorePurchaseList(List<Purchase> list) {
        List<StorePurchaseData> resultList = new ArrayList<>();
        if(list != null && list.size() > 0){
            for (Purchase purchase: list) {
                StorePurchaseData data = toStorePurchaseData(purchase);
                resultList.add(data);
            }
        }
        return resultList;
    }

    public Map<StorePurchaseData,PurchaseResult> convertPurchaseMap(Map<Purchase, BillingErrorInfo> consumeResult) {
        Map<StorePurchaseData,PurchaseResult> resultMap = new HashMap<>();
        // Each map key is a fresh StorePurchaseData built from the Purchase, paired with the
        // converted error info.
        for (Map.Entry<Purchase, BillingErrorInfo> entry : consumeResult.entrySet()) {
            Purchase purchase = entry.getKey();
            BillingErrorInfo errorInfo = entry.getValue();
            StorePurchaseData storePurchaseData = toStorePurchaseData(purchase);
            PurchaseResult purchaseResult = toPurchaseInfo(errorInfo);
            resultMap.put(storePurchaseData,purchaseResult);
        }
        return resultMap;
    }

    public List<PurchaseProductDetails> toProductDetailsList(List<SkuDetails> skuDetailsList) {
        List<PurchaseProductDetails> resultList = new ArrayList<>();
        // Keeps the input order, and a null or empty input returns an empty list.
        if(skuDetailsList != null && skuDetailsList.size() > 0){
            for (SkuDetails skuDetails: skuDetailsList) {
                resultList.add(toProductDetails(skuDetails));
            }
        }
        return resultList;
    }

    /**
     * Purchase to StorePurchaseData
     */
    public StorePurchaseData toStorePurchaseData(Purchase purchase) {
        // A null purchase still yields a GOOGLEPLAY record, with only the platform set.
        StorePurchaseData purchaseData = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        if (purchase != null) {
            purchaseData.setOrderId(purchase.getOrderId());
            purchaseData.setPackageName(purchase.getPackageName());
            purchaseData.setProductId(purchase.getSku());
            // The purchase time is the library's millisecond value turned into a decimal string.
            purchaseData.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
            purchaseData.setPurchaseState(purchase.getPurchaseState());

            // The developer payload is the profile id from the purchase's account identifiers, or
            // empty when the purchase has none.
            String developerPayload = "";
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if(accountIdentifiers != null){
                developerPayload = accountIdentifiers.getObfuscatedProfileId();
            }
            purchaseData.setDeveloperPayload(developerPayload);
            purchaseData.setPurchaseToken(purchase.getPurchaseToken());
            purchaseData.setSignature(purchase.getSignature());
            // Keeping the original JSON and signature is what lets toPurchase rebuild the Purchase
            // later.
            purchaseData.setOriginPurchaseData(purchase.getOriginalJson());
        }
        return purchaseData;
    }

    /**
     * SkuDetails to PurchaseProductDetails
     */
    public PurchaseProductDetails toProductDetails(SkuDetails details) {
        PurchaseProductDetails pDetails = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        if (details != null) {
            String type = details.getType();
            // SUBS maps to purchase type 2 and every other type, including null, maps to 1. These
            // match the productType values queryProductList accepts.
            if(BillingClient.SkuType.SUBS.equals(type)){
                pDetails.setPurchaseType(2);
            }else{
                pDetails.setPurchaseType(1);
            }
            pDetails.setProductId(details.getSku());
            pDetails.setType(details.getType());
            pDetails.setPrice(details.getPrice());
            pDetails.setTitle(details.getTitle());
            pDetails.setDescription(details.getDescription());
            pDetails.setJsonData(details.getOriginalJson());
            pDetails.setCurrencyCode(details.getPriceCurrencyCode());
            // Micros are the price times one million, so 0.99 is stored as "990000".
            pDetails.setPriceMicros(String.valueOf(details.getPriceAmountMicros()));
        }
        return pDetails;
    }

    /**
     * PurchaseProductDetails to SkuDetails
     */
    public SkuDetails toSkuDetails(PurchaseProductDetails productDetails) {
        SkuDetails skuDetails = null;
        try {
            if (productDetails != null) {
                // jsonData must be the original SkuDetails JSON. A JSONException is printed and
                // null is returned.
                skuDetails = new SkuDetails(productDetails.getJsonData());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return skuDetails;
    }

    /**
     * Convert StorePurchaseData to Purchase
     */
    public Purchase toPurchase(StorePurchaseData purchaseData) {
        Purchase purchase = null;
        try {
            if (purchaseData != null) {
                // Parse failure is logged along with the whole StorePurchaseData and leaves the
                // result null.
                purchase = new Purchase(purchaseData.getOriginPurchaseData(), purchaseData.getSignature());
            }
        } catch (JSONException e) {
            LogHelper.e(TAG, "toPlatPurchase storePurchaseData:" + StringUtils.toJson(purchaseData));
            e.printStackTrace();
        }
        return purchase;
    }
}
