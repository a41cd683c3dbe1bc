/*
 * Base for purchase result handlers: process returns whether it handled the payload.
 */
package com.lanrato.riversdk.core.purchase.eyk.pur.unitedhandler;

import com.lanrato.riversdk.core.callback.purchase.PurchaseEvent;

import java.util.Map;

public abstract class ResultHandler
{
    public abstract boolean process(PurchaseEvent.Payload payload);

    /**
     * Overwrites msg; status 20010 with "fail" stores "[20010]fail".
     */
    protected String formatMessage(int statusCode, String originalMsg, Map<String, String> currentParams) {
        String message = "[" + statusCode + "]" + originalMsg;
        currentParams.put("msg", message);
        return message;
    }
}
