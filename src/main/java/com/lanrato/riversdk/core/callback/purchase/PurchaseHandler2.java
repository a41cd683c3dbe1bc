package com.lanrato.riversdk.core.callback.purchase;

import android.content.Context;

import com.lanrato.riversdk.core.callback.SDKCallback2;

/**
 * One stage of the purchase result chain. A stage does its work in getResultType and calls super, which
 * hands the event to the next stage; after the last stage (or when a stage set resultCode 10000) the
 * result goes to the payload's callback.
 */
public abstract class PurchaseHandler2 {

    protected Context context;
    protected PurchaseHandler2 next;

    public PurchaseHandler2(Context context, PurchaseHandler2 next) {
        this.context = context;
        this.next = next;
    }

    public void dispatch(PurchaseEvent event) {
        getResultType(event);
    }

    protected int getResultType(PurchaseEvent event) {
        if (next != null && event.resultCode != 10000) {
            return next.getResultType(event);
        }
        PurchaseEvent.Payload payload = event.getPayload();
        SDKCallback2 callback = payload.getCallback();
        if (callback != null) {
            callback.onResult(payload.getStatusCode(), payload.getParams());
        }
        return event.resultCode;
    }
}
