/*
 * Chain step that ends a limited purchase by reporting error 20080 with message
 * LIMITED_PURCHASE_CANCEL through the chain that runs it. The purchase list it receives is
 * ignored.
 */
package com.lanrato.riversdk.core.purchase.limit;

import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

public class FinishAction extends
        PurchaseAction<List<StorePurchaseData>, PurchaseResult<Object>> {

    public static final String NAME = "FinishAction";

    public FinishAction(String key) {
        super(key);
    }

    @Override
    public void run(ActionContext actionContext,
                    List<StorePurchaseData> storePurchaseData) {

        // The action context must be an ActionChain, otherwise this cast throws
        // ClassCastException.
        ActionChain chain = (ActionChain) actionContext;

        chain.notifyError(20080, "LIMITED_PURCHASE_CANCEL", null);
    }
}
