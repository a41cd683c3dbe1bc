/*
 * Behaves exactly like GoogleUnitedHandler, passing each payload straight to its process method.
 */
package com.lanrato.riversdk.core.purchase.eyk.pur.unitedhandler;

import com.lanrato.riversdk.core.callback.purchase.PurchaseEvent;

public class ForwardingUnitedHandler extends GoogleUnitedHandler {
    @Override
    public boolean process(PurchaseEvent.Payload payload) {
        return super.process(payload);
    }
}
