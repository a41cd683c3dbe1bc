/*
 * Redelivers one paid store purchase by calling OrderFactory.deliver and blocking the calling
 * thread until a callback answers or 30 seconds pass. The callbacks map to a ResupplyResult:
 * success gives 1, failure gives the refusal code, and error, timeout or interruption give the
 * network code. A cancel or missing input gives -1. Each call counts an attempt and records its
 * code, and canRetry here is true only after a network-type outcome. Tasks are equal when their
 * ids are equal, so a set or map holds one task per id.
 */
package com.lanrato.riversdk.core.resupply.task;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.OrderFactory;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Re-delivery of one paid purchase to the server (keyed by the store order id). Runs on a worker thread and
 * waits for the server's answer.
 */
public class ResupplyTask {

    private static final String TAG = "ResupplyTask";
    /**
     * This is the wait limit for one delivery; when it runs out, the attempt is treated as a
     * network error.
     */
    private static final long TIMEOUT_SECONDS = 30;

    public static final int CODE_NET_ERROR = 10001;
    public static final int CODE_REFUSED = 20060;

    private final String id;
    private final ResupplyInfo resupplyInfo;
    /**
     * transient leaves the callback out of Java serialization, so a deserialized task has no
     * callback until setCallback is called.
     */
    private transient ResupplyCallback<JSONObject> callback;
    private int retryCount;
    /**
     * This is the code of the latest attempt. It is 0 before any attempt, so a fresh task reports
     * canRetry false.
     */
    private int lastCode;

    public ResupplyTask(String id, ResupplyInfo resupplyInfo) {
        this.id = id;
        this.resupplyInfo = resupplyInfo;
    }

    public ResupplyInfo getResupplyInfo() {
        return resupplyInfo;
    }

    public ResupplyCallback<JSONObject> getCallback() {
        return callback;
    }

    public void setCallback(ResupplyCallback<JSONObject> callback) {
        this.callback = callback;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Only a delivery that did not reach the server is tried again. */
    public boolean canRetry() {
        return lastCode == CODE_NET_ERROR;
    }

    public ResupplyResult resupply(OrderFactory orderFactory) {
        // The attempt is counted before any check, so the early -1 return also raises retryCount.
        retryCount++;
        StorePurchaseData purchaseData = resupplyInfo == null ? null : resupplyInfo.getStorePurchaseData();
        if (orderFactory == null || purchaseData == null) {
            // -1 is not the network code, so canRetry is false after this return.
            lastCode = -1;
            return new ResupplyResult(-1, "nothing to resupply", null);
        }
        OrderInfo orderInfo = resupplyInfo.getOrderInfo();
        PurchaseInfo purchaseInfo = PurchaseUtils.toPurchaseInfo(orderInfo);
        // If toPurchaseInfo gives null, a minimal PurchaseInfo is built from the store purchase's
        // product id and platform only.
        if (purchaseInfo == null) {
            purchaseInfo = new PurchaseInfo();
            purchaseInfo.setProductId(purchaseData.getProductId());
            purchaseInfo.setPlatform(purchaseData.getPlatform());
        }
        // The latch and the one-element array let the callback hand its result back to the waiting
        // thread. If the callback is delivered later on this same thread, it cannot run while
        // await blocks, and the attempt ends as a timeout.
        final CountDownLatch latch = new CountDownLatch(1);
        final ResupplyResult[] answer = new ResupplyResult[1];
        orderFactory.deliver(null, purchaseInfo, purchaseData, null, new PurchaseCallback<DeliverInfo>() {
            @Override
            public void onSuccess(DeliverInfo result) {
                answer[0] = new ResupplyResult(1, "", new JSONObject());
                latch.countDown();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The errorCode given by the callback is dropped. A failure answer becomes the
                // refusal code, which canRetry treats as final.
                answer[0] = new ResupplyResult(CODE_REFUSED, errorMsg, null);
                latch.countDown();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                answer[0] = new ResupplyResult(CODE_NET_ERROR, errorMsg, null);
                latch.countDown();
            }

            @Override
            public void onCancel() {
                answer[0] = new ResupplyResult(-1, "CANCEL", null);
                latch.countDown();
            }
        });
        try {
            // Example: with no callback within 30 seconds, the code is 10001 and canRetry becomes
            // true.
            if (!latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                answer[0] = new ResupplyResult(CODE_NET_ERROR, "resupply timeout", null);
            }
        } catch (InterruptedException e) {
            // Restoring the interrupt flag keeps the interruption visible to code further up this
            // thread.
            Thread.currentThread().interrupt();
            answer[0] = new ResupplyResult(CODE_NET_ERROR, "resupply interrupted", null);
        }
        LogHelper.d(TAG, "resupply id=" + id + " result=" + answer[0]);
        // The recorded code decides what canRetry answers until the next attempt.
        lastCode = answer[0].getCode();
        return answer[0];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResupplyTask)) {
            return false;
        }
        String other = ((ResupplyTask) o).id;
        // Only the id takes part; retryCount and the purchase are ignored, and two null ids are
        // equal.
        return id == null ? other == null : id.equals(other);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "ResupplyTask{id=" + id + ", retryCount=" + retryCount + "}";
    }
}
