package com.lanrato.riversdk.core.purchase.flow;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.List;

/**
 * Decides whether a product may be bought again, checked after the owned purchases are queried.
 */
public interface PurchaseLimitStrategy {

    /** @return 0 when not limited, else the kind of limit */
    int checkLimitedPurchase(PurchaseInfo purchaseInfo, List<StorePurchaseData> unconsumedPurchases);

    void handleLimitedPurchase(int limitedPos, ActionChain chain, List<StorePurchaseData> unconsumedPurchases);
}
