/*
 * Keeps product details in two caches keyed by product id: an in-memory map with a 30-minute
 * expiry and a SharedPreferences file storing JSON with a 60-minute expiry. Entries are stamped
 * with the current time when stored. Reads drop entries that fail isVaild or are older than their
 * limit. saveProductDetails writes both caches, while cacheProductDetails fills only memory.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseDao {

    public static final String TAG = "PurchaseDao";

    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long MEMORY_EXPIRE_MS = 30 * 60 * 1000;

    /**
     * 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final long FILE_EXPIRE_MS = 60 * 60 * 1000;

    public static final String FILE_NAME = "RIVERSDK_PURCHASE_INFO_FILE_NAME";

    /**
     * Shared static map; a later entry with the same product id replaces the earlier one.
     */
    public static final Map<String, PurchaseProductDetails> productCache = new HashMap<>();

    public static synchronized void cacheProductDetails(List<PurchaseProductDetails> details){
        if (details == null || details.size() == 0){
            return;
        }
        for (PurchaseProductDetails detail : details){
            // Each entry is re-stamped with the current time, so its expiry restarts from this
            // call.
            detail.setTimestamp(System.currentTimeMillis());
            productCache.put(detail.getProductId(), detail);
        }
    }

    public static PurchaseProductDetails getProductDetailsFromMemory(String productId){
        // An empty id returns null without touching the map.
        PurchaseProductDetails details = StringUtils.isEmpty(productId) ? null : productCache.get(productId);
        if (details == null){
            LogHelper.w(TAG, "getProductDetailsFromMemory details is null!!");
            return details;
        }
        LogHelper.d(TAG, "getProductDetailsFromMemory details:" + StringUtils.objToString(details));

        if (!details.isVaild()){
            LogHelper.w(TAG, "getProductDetailsFromMemory details is invalid!!");
            productCache.remove(productId);
            return null;
        }

        long currTime = System.currentTimeMillis();
        // A timestamp of 0 never expires. For example, an entry stamped at T and read at T +
        // 1,800,001 ms is removed and null is returned.
        if (details.getTimestamp() != 0 && (currTime - details.getTimestamp() > MEMORY_EXPIRE_MS)){
            LogHelper.w(TAG, "getProductDetailsFromMemory details is expired!!");
            productCache.remove(productId);
            return null;
        }

        return details;
    }

    /**
     * 从文件中读取缓存的商品详情，无效或过期时清除缓存
     */
    public static PurchaseProductDetails getProductDetailsFromFile(Context context, String productId){
        if (StringUtils.isEmpty(productId) || context == null){
            return null;
        }
        // A missing key yields the empty default, which leaves details null below.
        String detailStr = SharedPrefUtils.getString3(context, FILE_NAME, productId, "");
        PurchaseProductDetails details = null;
        if (StringUtils.isNotEmpty(detailStr)){
            Gson gson = GsonUtils.getGson();
            try {
                // Malformed JSON is logged and treated like a missing entry.
                details = gson.fromJson(detailStr, PurchaseProductDetails.class);
            }catch (JsonSyntaxException e){
                e.printStackTrace();
                LogHelper.e(TAG, "getProductDetailsFromFile parse json error!");
            }
        }

        if (details == null){
            LogHelper.w(TAG, "getProductDetailsFromFile details is null!!");
            return details;
        }
        LogHelper.d(TAG, "getProductDetailsFromFile details:" + StringUtils.objToString(details));
        if (!details.isVaild()){
            LogHelper.w(TAG, "getProductDetailsFromFile details is invalid!!");
            // Invalid or expired file entries are cleared by overwriting them with an empty
            // string, which later reads treat as missing.
            SharedPrefUtils.putString(context, FILE_NAME, productId, "");
            return null;
        }

        long currTime = System.currentTimeMillis();
        // The same rule as memory but with a one-hour limit: an entry stamped at T is still
        // returned at T + 3,600,000 ms and cleared after that.
        if (details.getTimestamp() != 0 && (currTime - details.getTimestamp() > FILE_EXPIRE_MS)){
            LogHelper.w(TAG, "getProductDetailsFromFile details is expired!!");
            SharedPrefUtils.putString(context, FILE_NAME, productId, "");
            return null;
        }
        return details;
    }

    public static void saveProductDetails(Context context, String productId, PurchaseProductDetails details){
        // Nothing is stored unless the product id is non-empty and both details and context are
        // present.
        if (!StringUtils.isNotEmpty(productId) || details == null || context == null){
            return;
        }
        // Both caches share this stamp, so the memory copy expires after 30 minutes while the file
        // copy still serves reads for another 30.
        details.setTimestamp(System.currentTimeMillis());
        SharedPrefUtils.putString(context, FILE_NAME, productId, GsonUtils.getGson().toJson(details));
        productCache.put(productId, details);
    }

}
