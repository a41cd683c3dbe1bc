package com.lanrato.riversdk.core.purchase.action.async;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.action.DeliverAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;

/**
 * Delivery of an asynchronous purchase: as DeliverAction, sent with the SDK order id of the cached order
 * when the server has given one.
 */
public class DeliverAsyncAction extends DeliverAction {

    private OrderInfo orderInfo;

    public DeliverAsyncAction(String name) {
        super(name);
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    protected Bundle getExtras() {
        if (orderInfo == null || StringUtils.isEmpty(orderInfo.getOrderId())) {
            return null;
        }
        Bundle extras = new Bundle();
        extras.putString("orderId", orderInfo.getOrderId());
        return extras;
    }
}
