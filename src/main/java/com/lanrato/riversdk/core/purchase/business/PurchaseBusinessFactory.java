/*
 * Hands out one purchase business object per purchase-type string. Each is created on first
 * request through the creator installed with setCreator and kept in a static map, so every later
 * request for that type returns the same instance.
 */
package com.lanrato.riversdk.core.purchase.business;

import com.lanrato.riversdk.core.model.SDKInformation;

import java.util.HashMap;
import java.util.Map;

public class PurchaseBusinessFactory
{
    private static BusinessCache cache = new BusinessCache();
    private static BusinessCreator creator;

    public static void setCreator(BusinessCreator creator) {
        PurchaseBusinessFactory.creator = creator;
    }

    public static PurchaseBusinessImp getDefaultBusiness() {
        // When the config map has no PURCHASE_MODE, the default type is "1".
        String defaultPurchaseType = SDKInformation.getInstance().getConfigMap().getStringData("PURCHASE_MODE", "1");
        return getBusiness(defaultPurchaseType);
    }

    public static PurchaseBusinessImp getBusiness(String purchaseType) {
        return cache.createBusiness(purchaseType);
    }

    public static interface BusinessCreator {
        PurchaseBusinessImp createPurchaseBusiness(String purchaseType);
    }

    /**
     * 缓存已经创建的对象.
     */
    private static class BusinessCache {
        private static final Map<String, PurchaseBusinessImp> businesses = new HashMap<>(4);

        public PurchaseBusinessImp createBusiness(String purchaseType) {
            PurchaseBusinessImp target = businesses.get(purchaseType);
            if (target == null) {
                // The creator must be set before the first request for an uncached type; a null
                // result is stored, so the creator is asked again next time.
                target = creator.createPurchaseBusiness(purchaseType);
                businesses.put(purchaseType, target);
            }
            return target;
        }
    }
}
