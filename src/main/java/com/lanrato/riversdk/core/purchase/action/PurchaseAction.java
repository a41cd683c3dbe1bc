package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.BasePurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.pur.chain.CachedOrderActionChain;

import java.util.HashMap;
import java.util.Map;

/**
 * One step of a purchase flow. The chain starts it with the previous step's output; the step ends by
 * proceeding the chain or by reporting finished(step, status, code, msg, ext).
 *
 * @param <P> input of the step
 * @param <R> result the step leaves for the chain
 */
public abstract class PurchaseAction<P, R extends PurchaseResult> {

    public String actionName;
    protected String name;
    protected String tag;

    private Object params;
    private R purchaseResult;
    private boolean cancelable = true;

    public PurchaseAction(String name) {
        this.actionName = name;
        this.name = name;
        this.tag = name;
    }

    public abstract void run(ActionContext context, P params);

    @SuppressWarnings("unchecked")
    public void start(ActionContext next, Object params) {
        this.params = params;
        run(next, (P) params);
    }

    /** The input this step was started with. */
    public Object getParams() {
        return params;
    }

    public void setPurchaseResult(R purchaseResult) {
        this.purchaseResult = purchaseResult;
    }

    public R getPurchaseResult() {
        return purchaseResult;
    }

    public void setActionCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /** The purchase error code of a step. */
    public static int getErrorCodeByStep(String step) {
        if (step == null) {
            return 10000;
        }
        return BasePurchaseCallback.stepErrorCode(step, false, 10000);
    }

    protected void exceptionCallback(Context context, ActionChain chain, String step, int code, Exception e) {
        exceptionCallback(context, chain, step, code, e, null);
    }

    protected void exceptionCallback(Context context, ActionChain chain, String step, int code, Exception e, Map<String, Object> ext) {
        LogHelper.e(step, "step exception: " + e);
        chain.finished(step, 0, code, String.valueOf(e), buildExt(chain, step, String.valueOf(e), ext));
    }

    protected void netErrorCallback(Context context, ActionChain chain, String step, int code, String msg, Map<String, Object> ext) {
        LogHelper.w(step, "step network error: " + msg);
        chain.finished(step, 2, code, msg, buildExt(chain, step, msg, ext));
    }

    protected void unKnownErrorCallback(ActionChain chain, String step, int code, Map<String, Object> ext) {
        String msg = "unknown error in " + step;
        chain.finished(step, 0, code, msg, buildExt(chain, step, msg, ext));
    }

    // step, message and the order ids known so far, read by BasePurchasePresenter.buildErrorParams
    private Map<String, Object> buildExt(ActionChain chain, String step, String msg, Map<String, Object> ext) {
        Map<String, Object> result = new HashMap<>();
        if (ext != null) {
            result.putAll(ext);
        }
        if (!result.containsKey("PURCHASE_STEP")) {
            result.put("PURCHASE_STEP", step);
        }
        if (!result.containsKey("EXT_MSG")) {
            result.put("EXT_MSG", msg == null ? "" : msg);
        }
        OrderInfo order = chain == null || chain.purchaseInfo == null ? null : CachedOrderActionChain.CACHE.get(chain.purchaseInfo);
        if (order != null && !result.containsKey("SDK_ORDER_ID")) {
            result.put("SDK_ORDER_ID", order.getOrderId());
        }
        return result;
    }

    /** What an action calls to move its chain on. */
    public interface ActionContext {

        void finished(String step, int statusCode, int errorCode, String errorMsg, Map<String, Object> ext);

        void proceed(Object params);

        void proceed(Object params, int index);
    }
}
