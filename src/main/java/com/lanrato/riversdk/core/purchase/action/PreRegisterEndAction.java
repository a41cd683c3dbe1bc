/*
 * Turns a store purchase into a locally recorded order without any handler or order-factory call.
 * It gives the purchase a generated developer payload, saves a matching OrderInfo through
 * ResupplyManager, and passes the same purchase on with chain.proceed. A null purchase ends
 * through netErrorCallback with code 20050 and an empty message.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.resupply.ResupplyManager;

public class PreRegisterEndAction extends PurchaseAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {
    public static final String ACTION_NAME = "PreRegisterEndAction";

    public PreRegisterEndAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionContext context, StorePurchaseData purchases) {
        final ActionChain chain = (ActionChain) context;
        if (purchases == null) {
            LogHelper.e(ACTION_NAME, "the purchases is invalid!");
            netErrorCallback(chain.getContext(), chain, ACTION_NAME, 20050, "", null);
            return;
        } else {
            LogHelper.w(ACTION_NAME, "storePurchaseDatas = " + StringUtils.toLogString(purchases));
            // The id is PRE_REGISTER_ followed by the current time in milliseconds; a clock value
            // of 1000 gives PRE_REGISTER_1000. Two runs in the same millisecond produce the same
            // id.
            String transId = "PRE_REGISTER_" + System.currentTimeMillis();
            // Overwrites any payload the purchase already had, so the purchase and the saved order
            // share transId.
            purchases.setDeveloperPayload(transId);
            //保存订单
            ResupplyManager.getInstance().saveOrderInfo(createRegisterOrder(transId, chain.purchaseInfo));
            chain.proceed(purchases);
        }
    }


    /**
     * Builds the record with PurchaseUtils.toRecord from the trans id and the chain's purchase
     * info, passing null as the third argument.
     */
    private OrderInfo createRegisterOrder(String transId, PurchaseInfo purchaseInfo) {
        OrderInfo orderInfo = PurchaseUtils.toRecord(transId, purchaseInfo, null);
        return orderInfo;
    }

}
