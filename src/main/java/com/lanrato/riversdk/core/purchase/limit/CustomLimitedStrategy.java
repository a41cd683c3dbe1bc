/*
 * Decides whether a purchase should be blocked because the same product id already appears in a
 * pending store purchase or in the order history, and reroutes the purchase action chain when it
 * is. checkLimitedPurchase returns 0 for no limit, 1 for a match among unconsumed purchases, or 2
 * for a match in the order history. Unconsumed purchases are matched by looking up each one's
 * developer payload as a transaction id. Both lookups go through TaskExecutor and wait up to 3000
 * ms each, so the check blocks its caller. handleLimitedPurchase then reports query success,
 * inserts the finishing step (plus a consume step for 1) at the chain's current index and
 * proceeds.
 */
package com.lanrato.riversdk.core.purchase.limit;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.purchase.action.ConsumeListAction;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.flow.PurchaseLimitStrategy;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.ResupplyManager;

import sdk.base.core.aspect.annotation.ActivityAnnotation;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CustomLimitedStrategy implements PurchaseLimitStrategy{

    private static final String TAG = "CustomLimitedStrategy";

    public CustomLimitedStrategy(){
    }

    /**
     * 检测商品是否被购买限制
     *
     * @param purchaseInfo 要检测是否被限买用的商品
     * @param unconsumePurs 未消耗的订单列表
     * @return 0代表不需要限制，1、2代表需要限制购买
     */
    @Override
    public int checkLimitedPurchase(PurchaseInfo purchaseInfo, List<StorePurchaseData> unconsumePurs) {
        // Starts at 0 and is returned at once when there is no purchase info or limiting is
        // switched off for it.
        int limitedPos = 0;
        //如果不需要限制，就不检测了
        if (purchaseInfo == null || !purchaseInfo.isOpenLimited()){
            return  limitedPos;
        }

        // Unconsumed purchases are checked first, and the history is only queried while the result
        // is still 0, so a result of 1 always wins over 2.
        if (unconsumePurs != null && unconsumePurs.size() > 0){
            //检测未消耗的商品
            limitedPos = hasLimitedInUnConsumePurchases(purchaseInfo, unconsumePurs);
        }

        if (limitedPos == 0){
            //检测已购买的商品
            limitedPos = hasPurchasedProduct(purchaseInfo);
        }

        return limitedPos;
    }

    /**
     * 处理限制购买的商品
     */
    @Override
    @ActivityAnnotation
    public void handleLimitedPurchase(int limitedPos, final ActionChain realChain, List<StorePurchaseData> unConsumePurchases) {
        LogHelper.d(TAG, "handleLimitedPurchase limitedPos=" + limitedPos + " realChain=" + realChain + " unConsumePurchases=" + unConsumePurchases);
        // 直接返回查询成功
        realChain.linkedChain.queryPurchaseEnd(1, "SUCCESS", unConsumePurchases);
        //插入结束动作
        FinishAction finishAction = new FinishAction(FinishAction.NAME);
        // FinishAction ends the flow with the limited-purchase error once the chain reaches it.
        realChain.insertAction(realChain.index, finishAction);
        //如果未消耗订单中有限购商品，那就插入消耗
        if (limitedPos == 1){
            ConsumeListAction consumeAction = new ConsumeListAction("ConsumeListAction");
            // Only for result 1 is a ConsumeListAction added; it is inserted at the same index,
            // after the FinishAction was inserted.
            realChain.insertAction(realChain.index, consumeAction);
        }
        // The chain continues from its current index with the unconsumed list as input, so the
        // inserted steps run next.
        realChain.proceed(unConsumePurchases);
    }

    /**
     * An empty payload returns null without submitting any task. Otherwise the order is fetched by
     * transaction id on TaskExecutor. A timeout after 3000 ms, a cancellation or any other
     * exception is logged and also gives null.
     */
    private OrderInfo getOrderInfo(final String developerPayload){

        if(StringUtils.isEmpty(developerPayload)){
            return null;
        }

        Callable<OrderInfo> orderInfoCallable = new Callable<OrderInfo>() {
            @Override
            public OrderInfo call() throws Exception {
                return ResupplyManager.getInstance().getOrderInfoByTransId(developerPayload);
            }
        };
        Future<OrderInfo> future = TaskExecutor.getInstance().submit(orderInfoCallable, null);
        try {
            OrderInfo orderInfo = future.get(3000, TimeUnit.MILLISECONDS);
            return orderInfo;
        } catch (TimeoutException e) {
            LogHelper.exception(TAG, e);
        } catch (CancellationException e) {
            // task cancel
            LogHelper.exception(TAG, e);
        } catch (Exception e) {
            // other exception
            LogHelper.exception(TAG, e);
        }

        return null;
    }

    /**
     * Each unconsumed purchase costs its own blocking lookup; for example, three purchases whose
     * lookups all time out hold the caller about 9 seconds before 0 is returned.
     */
    private int hasLimitedInUnConsumePurchases(PurchaseInfo purchaseInfo, List<StorePurchaseData> stdPurs){
        for(StorePurchaseData stdPur : stdPurs){
            OrderInfo orderInfo = getOrderInfo(stdPur.getDeveloperPayload());
            LogHelper.d(TAG, "----------hasLimitedInUnConsumePurs-------------");
            LogHelper.d(TAG, "storePurchaseData:" + StringUtils.objToString(stdPur));
            LogHelper.d(TAG, "orderInfo:" + StringUtils.objToString(orderInfo));

            // Purchases whose order cannot be found are skipped rather than counted as limited.
            if(orderInfo == null){
                continue;
            }

            String gProdId = purchaseInfo.getCpProductId();
            String prodId = orderInfo.getCpProductId();
            // Both ids must be non-empty, so a product without an id never matches an order.
            if(StringUtils.isNotEmpty(gProdId)
                    && StringUtils.isNotEmpty(prodId)
                    && gProdId.equals(prodId)) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * A null or empty history, including a failed or timed-out query, means not limited.
     */
    private int hasPurchasedProduct(PurchaseInfo purchaseInfo) {
        List<OrderInfo> orderInfoHistory = queryPurchaseHistory();
        if (orderInfoHistory == null || orderInfoHistory.size() == 0) {
            return 0;
        }

        for (OrderInfo orderInfo : orderInfoHistory) {
            // Only the history entry's id is checked for emptiness; if the purchase's id is null,
            // equals is false and nothing matches.
            if (StringUtils.isNotEmpty(orderInfo.getCpProductId()) &&
                    orderInfo.getCpProductId().equals(purchaseInfo.getCpProductId())) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Same pattern as getOrderInfo: the full order history is fetched on TaskExecutor, and null is
     * returned after 3000 ms or on any error.
     */
    private List<OrderInfo> queryPurchaseHistory(){
        Callable<List<OrderInfo>> queryPurchaseCallable = new Callable<List<OrderInfo>>() {
            @Override
            public List<OrderInfo> call() throws Exception {
                return ResupplyManager.getInstance().getOrderHistory();
            }
        };

        Future<List<OrderInfo>> future = TaskExecutor.getInstance().submit(queryPurchaseCallable, null);
        try {
            List<OrderInfo> orderInfos = future.get(3000, TimeUnit.MILLISECONDS);
            return orderInfos;
        } catch (TimeoutException e) {
            LogHelper.exception(TAG, e);
        } catch (CancellationException e) {
            // task cancel
            LogHelper.exception(TAG, e);
        } catch (Exception e) {
            // other exception
            LogHelper.exception(TAG, e);
        }

        return null;

    }
}
