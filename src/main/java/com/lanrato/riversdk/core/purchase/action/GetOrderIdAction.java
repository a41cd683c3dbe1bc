/*
 * Requests an order for the given product details through the chain's order factory. On success it
 * stamps the returned OrderInfo with the current time and stores it as this action's result.
 * Progress is reported to the chain's optional stage listener through getOrderIdStart and
 * getOrderIdEnd. A null input, a failure or a cancel ends the chain through finished, an error
 * goes through netErrorCallback, and a thrown exception goes through exceptionCallback.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.Map;

public class GetOrderIdAction extends PurchaseAction<PurchaseProductDetails, PurchaseResult<OrderInfo>> {
    public static final String ACTION_NAME = "GetOrderIdAction";

    public GetOrderIdAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionContext context, final PurchaseProductDetails productDetails) {
        LogHelper.i(ACTION_NAME, "getSDKOrderId productDetails:" + StringUtils.toLogString(productDetails));

        final ActionChain chain = (ActionChain) context;
        PurchaseStageListener stageListener = chain.linkedChain;
        if (stageListener != null) {
            // Fires before validation, so the listener may be given null product details.
            stageListener.getOrderIdStart(chain.purchaseInfo, productDetails);
        }

        if (productDetails == null) {
            LogHelper.w(ACTION_NAME, "getSDKOrderId " + "request store server error\uff01the productDetails is null!");
            PurchaseStageListener stageListener1 = chain.linkedChain;
            if (stageListener1 != null) {
                stageListener1.getOrderIdEnd(20021, "request store server error\uff01the productDetails is null!", null);
            }
            // Ends with status 0 and code 20021 without calling the order factory.
            chain.finished(ACTION_NAME, 0, 20021, "request store server error\uff01the productDetails is null!", null);
            return;
        }

        // 正式请求 SDK 订单ID
        try {
            // Throws ClassCastException if the chain's context is not an Activity; the catch below
            // reports that as 20021.
            Activity activity = (Activity) chain.getContext();
            // The fourth argument is null, so no extras go with the order request.
            chain.orderFactory.createOrder(activity, chain.purchaseInfo, productDetails, null, new PurchaseCallback<OrderInfo>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.w(ACTION_NAME, "getSDKOrderId onFailure[" + productDetails.toString() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    PurchaseStageListener stageListener = chain.linkedChain;
                    if (stageListener != null) {
                        stageListener.getOrderIdEnd(20021, errorMsg, null);
                    }
                    chain.finished(ACTION_NAME, 0, 20021, errorMsg, null);
                }

                @Override
                public void onSuccess(OrderInfo orderInfo) {
                    LogHelper.i(ACTION_NAME, "getSDKOrderId onSuccess orderInfo=" + StringUtils.toLogString(orderInfo));
                    // The timestamp is the local clock in milliseconds, written as a decimal
                    // string. It is set before the listener and the result see the object, so both
                    // get the stamped value. A null orderInfo throws at this line.
                    orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));


                    PurchaseStageListener stageListener = chain.linkedChain;
                    if (stageListener != null) {
                        stageListener.getOrderIdEnd(1, "SUCCESS", orderInfo);
                    }
                    setPurchaseResult(new PurchaseResult(1, 1, "SUCCESS", true, orderInfo));
                    chain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                    PurchaseStageListener stageListener = chain.linkedChain;
                    if (stageListener != null) {
                        // Errors use 20020 and forward the handler's extras; failure, cancel and
                        // exceptions use 20021.
                        stageListener.getOrderIdEnd(20020, errorMsg, null);
                    }
                    netErrorCallback(chain.getContext(), chain, ACTION_NAME, 20020, errorMsg, extras);
                }


                @Override
                public void onCancel() {
                    LogHelper.i(ACTION_NAME, "getSDKOrderId onCancel");
                    PurchaseStageListener stageListener = chain.linkedChain;
                    if (stageListener != null) {
                        stageListener.getOrderIdEnd(20021, "CANCEL", null);
                    }
                    // Cancel ends with status -1 and sets no result.
                    chain.finished(ACTION_NAME, -1, 20021, "CANCEL", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PurchaseStageListener stageListener1 = chain.linkedChain;
            if (stageListener1 != null) {
                stageListener1.getOrderIdEnd(20021, e.toString(), null);
            }
            exceptionCallback(chain.getContext(), chain, ACTION_NAME, 20021, e);
        }
    }
}
