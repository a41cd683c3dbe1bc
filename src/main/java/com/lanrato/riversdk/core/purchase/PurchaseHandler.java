/*
 * The base class each store platform implements. The dispatcher looks up the handler by platform,
 * and the steps of its action chains call these methods. Results come back asynchronously through
 * the typed PurchaseCallback arguments, and most methods may also throw. Subclasses must implement
 * the abstract methods. The non-abstract ones have empty bodies, so a platform that does not
 * override them never calls the callback for that operation. RESULT_SUCCESS, RESULT_ERROR and
 * RESULT_CANCELED are 1, -1 and 0.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.List;
import java.util.Map;

public abstract class PurchaseHandler implements ComponentHandler {

    // 成功
    public static final int RESULT_SUCCESS = 1;

    // 失败
    public static final int RESULT_ERROR = -1;

    // 已取消
    public static final int RESULT_CANCELED = 0;

    /**
     * Called by PurchaseDispatcher.initPurchase with whatever Context the builder was given.
     */
    public abstract void init3(Context context);

    /**
     * The callback is typed to deliver a StorePurchaseData. Failures can come through the callback
     * or as a thrown exception.
     */
    public abstract void startPurchase(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback) throws Exception;

    /**
     * This is the method PurchaseDispatcher.onActivityResult forwards to. onActivityResult below
     * is not called from the dispatcher.
     */
    public abstract void handleActivityResult(Activity activity, int requestCode, int resultCode , Intent data);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Takes a Context; nothing in these files calls it.
     */
    public abstract void release(Context context);


    //查询订单状态
    public abstract void queryPurchaseStatus(Context context, PlatformInfo.PlatformConfig config,
                                             PurchaseCallback<Integer> callback) throws Exception;

    /**
     * Empty by default, so a platform that does not override it never answers the callback.
     */
    public void queryProductList(Context context, int skuType, List<String> skuList,
                                 PurchaseCallback<List<PurchaseProductDetails>> callback){

    }

    /**
     * Empty by default; the callback is never invoked unless a subclass overrides it.
     */
    public void queryPurchase(Context referenceContext, StorePurchaseData purchase, PurchaseCallback<StorePurchaseData> callback) throws Exception{

    }

    //获取用户已订阅数量
    public abstract void queryOwnedCount(Context context, PurchaseCallback<Integer> callback) throws  Exception;

    //获取商品详情
    public abstract void queryProductDetails(Context context, String productId,
                                    PurchaseCallback<PurchaseProductDetails> callback) throws Exception;

    /**
     * Empty by default; an override reports results through the Map-typed callback.
     */
    public void queryStorePurchases(Context context, List<StorePurchaseData> payloads,
                                    PurchaseCallback<Map<String, Object>> callback) throws Exception{

    }

    //发起订阅
    public abstract void startSubscription(Activity activity, OrderInfo orderInfo,
                                           PurchaseCallback<StorePurchaseData> callback) throws Exception;


    //消耗订阅
    public abstract void consumePurchase(Context context, StorePurchaseData sub,
                                         PurchaseCallback<StorePurchaseData> callback) throws Exception;

    //查询本地订阅
    public abstract void queryPurchasesByType(Context appContext, String type,
                                              PurchaseCallback<List<StorePurchaseData>> callback) throws Exception;

    //消耗订阅列表中的订单
    public abstract void consumePurchases(Context appContext, final List<StorePurchaseData> allPurchases,
                                          PurchaseCallback<Map<String, Object>> callback) throws Exception;

    //查询商品详情
    public abstract void fetchProductDetails(Context context, String productId,
                                             PurchaseCallback<PurchaseProductDetails> callback) throws Exception;

    //确认订阅
    public void acknowledgePurchase(Context context, StorePurchaseData purchase,
                                    PurchaseCallback<StorePurchaseData> callback) throws Exception {
    }

    //确认订阅列表中的订单
    public void acknowledgePurchases(Context context, List<StorePurchaseData> purchases,
                                     PurchaseCallback<Map<String, Object>> callback) throws Exception {
    }

    /**
     * Deprecated and empty.
     */
    @Deprecated
    public void fetchProductList(Context context,
                                 List<String> skuIds, PurchaseCallback<List<PurchaseProductDetails>> callback){
    }

}
