/*
 * Purchase-chain stage that reports each non-success event (status code other than 1) to
 * RiverDataMonitor before passing it on. It collects error code and message from the payload
 * params, folds in the optional ext entry, and maps the purchaseStep param to a stage event name
 * and its numeric id. Status, order and transaction ids, message and stage go out together in one
 * info map. The ext entry is removed from params, so later stages no longer see it.
 */
package com.lanrato.riversdk.core.purchase.flow.stage;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.riversdk.core.callback.purchase.PurchaseEvent;
import com.lanrato.riversdk.core.callback.purchase.PurchaseHandler2;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.stage.StageIdFinder;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtils;

import java.util.HashMap;
import java.util.Map;

public class PurchaseFailureTrackingStage extends PurchaseHandler2 {

    public PurchaseFailureTrackingStage(Activity activity, PurchaseHandler2 next) {
        super(activity, next);
    }

    @Override
    protected int getResultType(PurchaseEvent event) {
        PurchaseEvent.Payload payload = event.getPayload();
        int statusCode = payload.getStatusCode();
        if (statusCode == 1) {
            return super.getResultType(event);
        }

        Map<String, String> params = payload.getParams();
        String errorCode = params.get("errorCode");
        String errorMsg = params.get("errorMsg");

        // For cancel status -1 a non-empty ext replaces errorCode; since ext is removed here,
        // buildErrorMessage below finds nothing to append.
        if(statusCode == -1 && params.containsKey("ext")) {
            String ext = params.remove("ext");
            errorCode = (TextUtils.isEmpty(ext) ? errorCode : ext);
        }

        String msg = buildErrorMessage(statusCode, errorMsg, params);

        final String value = (String) params.get("purchaseStep");
        String stage = mapStepToEvent(value);

        Map<String, Object> info = new HashMap<String, Object>();
        info.put("statusCode", String.valueOf(statusCode));
        info.put("errorCode", errorCode);
        info.put("msg", msg);
        info.put("sdkOrderId", (String)params.get("sdkOrderId"));
        info.put("sdkTransId", (String)params.get("sdkTransId"));
        info.put("coOrderId", (String)params.get("coOrderId"));
        info.put("stage", stage);
        int stageId = StageIdFinder.getInstance().getStageId("purchase", stage);
        info.put("stageId", String.valueOf(stageId));

        // The same info is reported twice, once with the purchase platform and once without it.
        RiverDataMonitor.getInstance().trackPurchaseFailed(payload.getPurchaseInfo(), PurchaseUtils.getPurchasePlatform(), info);

        RiverDataMonitor.getInstance().trackPurchaseFailed(payload.getPurchaseInfo(), info);

        return super.getResultType(event);
    }

    /**
     * For status -1 returns errorMsg unchanged; otherwise a non-empty ext that differs from
     * errorMsg is appended, e.g. errorMsg [10000]fail with ext timeout gives [10000]fail-timeout.
     */
    private String buildErrorMessage(int statusCode, String errorMsg, Map<String, String> params) {
        String msg = errorMsg;
        if(statusCode == -1) {
            return msg;
        }
        if(params.containsKey("ext")) {
            String orginal = params.remove("ext");
            if(!TextUtils.isEmpty(orginal) && !orginal.equals(errorMsg)) {
                msg = errorMsg + "-" + orginal;
            }
        }
        return msg;
    }

    /**
     * In-app and subscription step names, or sync and async ones, share one end-event name; any
     * other step maps to unknown.
     */
    private String mapStepToEvent(String value) {
        switch (value) {
            case "InitAction":
            case "SubsInitAction":
                return "init_end";

            case "QueryAction":
            case "SubsQueryAction":
                return "query_product_end";

            case "InAppPurchaseAction":
            case "SubsPurchaseAction":
                return "inapp_purchase_end";

            case "GetOrderIdAction":
            case "GetOrderIdAsyncAction":
                return "get_orderid_end";

            case "AcknowledgeAction":
            case "SubsAckListAction":
                return "acknowledge_end";

            case "ConsumeAction":
            case "ConsumeListAction":
                return "consume_end";

            case "DeliverAction":
            case "DeliverAsyncAction":
                return "deliver_end";

            default:
                break;
        }
        return "unknown";
    }
}
