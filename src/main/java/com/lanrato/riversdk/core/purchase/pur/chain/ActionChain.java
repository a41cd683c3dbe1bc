/*
 * Runs a purchase flow as an ordered list of PurchaseAction steps, where each ActionChain object
 * stands for one position in that shared list. proceed starts the action at a position and hands
 * it a fresh chain, built by createNext, that sits one slot further on. So when that action
 * reports through finished, index - 1 names the step that just reported. finished sorts the report
 * by status into success, error, cancel or failure handlers; these either advance through
 * onStepResult or end the flow through the notify methods and the wrapped callback. The digits of
 * flowIndexes record which positions ran, in order, and are carried into each new chain.
 */
package com.lanrato.riversdk.core.purchase.pur.chain;

import android.content.Context;

import aspect.runtime.hook.activity.annotation.ActivityAnnotation;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseBuilder;
import com.lanrato.riversdk.core.purchase.OrderFactory;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.flow.PurchaseLimitStrategy;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.callback.BasePurchaseCallback;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ActionChain implements PurchaseAction.ActionContext {

    public static final String TAG = "ActionChain";
    public static final String ERROR_MESSAGE = "Error during purchase.";

    /**
     * Shared by every chain made from this one through createNext, so an insert made through any
     * chain shifts what every chain's index points at. prependActions, appendActions and
     * insertAction need it to be a modifiable list.
     */
    public List<PurchaseAction> actions;
    public List<PurchaseAction> prependedActions = new ArrayList<>();
    public List<PurchaseAction> appendedActions = new ArrayList<>();

    /**
     * Position that proceed(params) starts. For the chain handed to an action, it is one past that
     * action.
     */
    public final int index;
    public PurchaseHandler handler;
    public PurchaseBuilder purchaseConfig;
    public PurchaseInfo purchaseInfo;

    public OrderFactory orderFactory;
    /**
     * Held softly so the chain does not by itself keep the Context reachable; getContext returns
     * null once the reference is cleared.
     */
    private SoftReference<Context> contextRef;
    private PurchaseCallback callback;
    public PurchaseStageListener linkedChain;
    public PurchaseLimitStrategy consumeChain;
    /**
     * Concatenated decimal text of each index started so far: running steps 0, 1 and 2 leaves 012.
     * getFlowIndexBefore reads it one character at a time.
     */
    public String flowIndexes;

    /**
     * Copies the order factory, the callback target and the two listeners out of the builder.
     * flowIndexes starts empty, so getFlowIndexBefore returns -1 until a step has been started.
     */
    public ActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler handler, PurchaseBuilder purchaseConfig) {
        this.contextRef = new SoftReference<>(context);
        this.actions = actions;
        this.index = index;
        this.handler = handler;
        this.purchaseConfig = purchaseConfig;
        this.purchaseInfo = purchaseConfig.getPurchaseInfo();
        this.orderFactory = purchaseConfig.getActionCallback();
        this.callback = createCallback(purchaseConfig);
        this.linkedChain = purchaseConfig.getChain();
        this.consumeChain = purchaseConfig.getChainListener();
        flowIndexes = "";
    }

    /**
     * Used by createNext to carry the running flowIndexes into the next chain; otherwise it
     * matches the constructor above.
     */
    public ActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler handler, PurchaseBuilder purchaseConfig, String flowIndexes) {
        this.contextRef = new SoftReference<>(context);
        this.actions = actions;
        this.index = index;
        this.handler = handler;
        this.purchaseConfig = purchaseConfig;
        this.purchaseInfo = purchaseConfig.getPurchaseInfo();
        this.orderFactory = purchaseConfig.getActionCallback();
        this.callback = createCallback(purchaseConfig);
        this.linkedChain = purchaseConfig.getChain();
        this.consumeChain = purchaseConfig.getChainListener();
        this.flowIndexes = flowIndexes;
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }


    /**
     * Every notify method goes through this BasePurchaseCallback, which is built from this chain
     * and the builder's callback.
     */
    private PurchaseCallback createCallback(PurchaseBuilder purchaseConfig) {
        return new BasePurchaseCallback(this, purchaseConfig.getCallback());
    }

    /**
     * Status 1 counts as success, 2 as error and -1 as cancel. Any other value, 0 included, counts
     * as failure. Each handler can be overridden so subclasses can reroute particular steps by
     * name.
     */
    @ActivityAnnotation
    @Override
    public void finished(String step, int statusCode, int errorCode, String errorMsg, Map<String,Object> ext) {
        LogHelper.d(TAG, "finished step=" + step + " statusCode=" + statusCode + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        switch (statusCode) {
            case 1:
                onCallbackSuccess(step, errorCode, errorMsg, ext);
                break;
            case 2:
                onCallbackError(step, errorCode, errorMsg, ext);
                break;
            case -1:
                onCallbackCancel(step, errorCode, errorMsg, ext);
                break;
            default:
                onCallbackFailed(step, errorCode, errorMsg, ext);
                break;
        }
    }

    /**
     * 失败回调
     */
    @ActivityAnnotation
    protected void onCallbackFailed(String step, int errorCode, String errorMsg, Map<String,Object> ext) {
        LogHelper.d(TAG, "handleCallbackFailed step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        // A failure that carries an ext map is reported as an error so the map reaches the
        // callback; without one it becomes a plain failure.
        if (ext != null) {
            notifyError(errorCode, errorMsg, ext);
        } else {
            notifyFailure(errorCode, errorMsg);
        }
    }

    @ActivityAnnotation
    protected void onCallbackError(String step, int errorCode, String errorMsg, Map<String,Object> ext) {
        LogHelper.d(TAG, "handleCallbackError step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        notifyError(errorCode, errorMsg, ext);
    }

    @ActivityAnnotation
    protected void onCallbackCancel(String step, int errorCode, String errorMsg, Map<String,Object> ext) {
        LogHelper.d(TAG, "handleCallbackCancel step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        // As with failure, extra data turns a cancel into an error report. Only a cancel with a
        // null ext reaches onCancel.
        if (ext != null) {
            notifyError(errorCode, errorMsg, ext);
        } else {
            notifyCancel();
        }
    }

    @ActivityAnnotation
    protected void onCallbackSuccess(String step, int errorCode, String errorMsg, Map<String,Object> ext) {
        LogHelper.d(TAG, "handleCallbackSuccess step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        // Reports code 10000 when there is no list or the index lies outside 0..size. An index
        // equal to size passes, because index - 1 still names the last step.
        if (actions == null || index < 0 || index > actions.size()) {
            notifyFailure(10000, ERROR_MESSAGE);
            return;
        }
        PurchaseAction preAction = actions.get(index - 1); // 取支付流程前一步
        // This code is reported if the step's stored result is missing, or if a ClassCastException
        // escapes onStepResult, including from casts inside subclass overrides.
        int preErrorCode = PurchaseAction.getErrorCodeByStep(step);
        // 支付流程前一步操作结果
        PurchaseResult purchaseResult = preAction.getPurchaseResult();
        LogHelper.d(TAG, "curr purchaseResult=" + StringUtils.objectToString(purchaseResult));
        if (purchaseResult == null) {
            notifyFailure(preErrorCode, ERROR_MESSAGE);
            return;
        }
        try {
            // Only a successful stored result advances the flow. Otherwise the result's own code
            // and message are forwarded, even though the action reported status 1.
            if (purchaseResult.isSuccess()) {
                onStepResult(step, purchaseResult, preAction.getParams());
            } else {
                notifyFailure(purchaseResult.getCode(), purchaseResult.getMsg());
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            notifyFailure(preErrorCode, ERROR_MESSAGE);
        }
    }

    @Override
    public void proceed(Object params) {
        // Starts the step at this chain's own index, which for a chain handed to an action is the
        // step after it.
        this.proceed(params, index);
    }

    /**
     * 执行支付流程指定步骤
     */
    @Override
    public void proceed(Object params, int index) {
        LogHelper.d(TAG, "proceed index = " + index + " params=" + StringUtils.objectToString(params));
        // A negative index throws instead of notifying the callback.
        if (index < 0) {
            throw new RuntimeException("proceed error index = " + index);
        }
        // Past the end, the flow is complete and the last step's stored result decides between
        // success and failure. For example, with 3 actions, proceed(x, 3) reads action 2.
        if (index >= actions.size()) {// 支付流程执行完，发起支付系统成功回调
            LogHelper.w(TAG, index + " out of bounds!!");
            PurchaseAction preAction = actions.get(index - 1); // 取支付流程前一步
            PurchaseResult purchaseResult = preAction.getPurchaseResult();
            LogHelper.d(TAG, "pre index=" + (index - 1) + " purchaseResult=" + StringUtils.objectToString(purchaseResult));
            if (purchaseResult == null) {
                LogHelper.w(TAG, "pre purchaseResult is null!!callback failed!!");
                notifyFailure(10000, ERROR_MESSAGE);
                return;
            }
            if (!purchaseResult.isSuccess()) {
                LogHelper.w(TAG, "pre purchaseResult is failed!!code=" + purchaseResult.getCode() + " msg:" + purchaseResult.getMsg());
                notifyFailure(purchaseResult.getCode(), purchaseResult.getMsg());
                return;
            }
            try {
                // Only the last step's result object goes to the callback; the params passed to
                // this call are not used on this path.
                notifySuccess(purchaseResult.getResult());
            } catch (ClassCastException e) {
                e.printStackTrace();
                notifyFailure(10000, ERROR_MESSAGE);
            }
        } else {// 执行支付流程里指定的功能步骤
            PurchaseAction currentAction = actions.get(index);
            LogHelper.d(TAG, "proceed index = " + index + " currentAction is " + currentAction.actionName);
            // isUserCancelled reads the builder's isAutoConsume flag. When it is set, a step
            // marked cancelable ends the flow with a cancel instead of running.
            if(isUserCancelled() && currentAction.isCancelable()) {
                LogHelper.d(TAG,"user cancel! currentAction is "+currentAction.actionName);
                notifyCancel();
                return;
            }
            // Recorded before the next chain is built, so the new chain inherits it; this chain's
            // own flowIndexes grows as well.
            flowIndexes=flowIndexes+index;
            // The action receives the next chain, not this one, so its report arrives one index
            // further on.
            currentAction.start(createNext(getContext(), actions, index + 1, handler, purchaseConfig,flowIndexes), params);
        }
    }

    /**
     * 支付步骤成功回调后，向下执行
     */
    protected ActionChain createNext(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, PurchaseBuilder purchaseConfig,String indexFlow) {
        // Subclasses override this to return their own type, which keeps their step handling
        // active for the whole flow. The context argument is not used; this chain's context is
        // passed instead.
        return new ActionChain(getContext(), actions, index, purchaseHandler, purchaseConfig,indexFlow);
    }


    //子类可进行额外的预处理
    protected void onStepResult(String step, PurchaseResult preResult, Object params) {
        // The default continuation passes the reporting step's params unchanged to the next step.
        proceed(params);
    }


    /**
     * Prepended actions 插入前置支付流程功能步骤
     * @param activeActions 可插入一个或多个
     */
    public void prependActions(PurchaseAction... activeActions) {
        if (activeActions != null && activeActions.length > 0) {
            // Replaces the earlier record instead of adding to it, and inserts at the front of the
            // shared list. Any existing chain's stored index therefore now names an action that
            // sat that many places earlier.
            prependedActions = Arrays.asList(activeActions);
            actions.addAll(0, prependedActions);
        }
    }

    /**
     * Appended actions 插入后置支付流程功能步骤
     * @param activeActions 可插入一个或多个
     */
    public void appendActions(PurchaseAction... activeActions) {
        if (activeActions != null && activeActions.length > 0) {
            appendedActions = Arrays.asList(activeActions);
            // These go at the end, so they run after the existing steps; the record is replaced as
            // in prependActions.
            actions.addAll(appendedActions);
        }
    }

    /**
     * 插入指定支付流程功能步骤
     * @param position 插入位置，可用indexOfAction(…) 方法获取指定步骤的索引再基础上进行位置调整
     *                 position <0 || position > actions.size() 会插入失败
     * @param action 插入的指定逻辑功能步骤
     *
     * @return action 插入到支付流程是否成功
     */
    public boolean insertAction(int position,PurchaseAction action){
        if(action==null)
            return false;
        // position may equal size, which appends. Anything outside 0..size is refused.
        if(position<0 || position > actions.size())
            return false;
        actions.add(position,action);
        return true;
    }

    /**
     * 获取该支付逻辑功能步骤在当前支付流程里的索引
     *
     * @param action 支付逻辑步骤
     * @return action 在当前支付流程里的索引值
     */
    public int indexOfAction(String action){
        if(StringUtils.isEmpty(action))
            return -1;
        // The first match by actionName wins; -1 means no step has that name.
        for(int i=0;i<actions.size();i++){
            if(action.equals(actions.get(i).actionName))
                return  i;
        }
        return -1;
    }

    /**
     * 获取前一个支付逻辑功能步骤
     *
     * @return 返回当前支付逻辑功能匹配的前一个支付逻辑功能步骤
     */
    protected PurchaseAction getPreviousAction(){
        // The index is clamped so that 0 yields the first action: index 3 gives action 2, and
        // index 0 gives action 0. Returns null when the list is missing or the index is too large.
        int tmpIndex = index == 0 ? 0 : index-1;
        return actions == null || tmpIndex >= actions.size() ? null : actions.get(tmpIndex);
    }

    // 在 flowIndexes 中查找 filterIndex 之前执行的步骤索引，找不到时取最后执行的步骤索引
    protected int getFlowIndexBefore(int filterIndex){
        if(StringUtils.isEmpty(flowIndexes))
            return -1;
        // Finds the first occurrence of the index's digits and returns the digit just before it:
        // 0124 with 4 gives 2. When the index never ran, the last recorded digit is returned: 012
        // with 4 gives 2.
        int start =flowIndexes.indexOf(String.valueOf(filterIndex));
        return start==-1?Integer.parseInt(flowIndexes.substring(flowIndexes.length()-1)):Integer.parseInt(flowIndexes.substring(start-1,start));
    }

    /**
     * 设置支付流程步骤链扩展点
     */
    public void setLinkedChain(PurchaseStageListener linkedChain) {
        this.linkedChain = linkedChain;
    }

    public boolean isUserCancelled(){
        return  purchaseConfig!=null && purchaseConfig.isAutoConsume();
    }

    public void notifySuccess(Object result) {
        // Each notify method does nothing without a callback. AsyncPurchaseActionChain overrides
        // all four to set state before reporting.
        if (callback != null) callback.onSuccess(result);
    }

    public void notifyError(int code, String message, Map<String,Object> ext) {
        if (callback != null) callback.onError(code, message, ext);
    }

    public void notifyFailure(int code, String message) {
        if (callback != null) callback.onFailure(code, message);
    }

    public void notifyCancel() {
        if (callback != null) callback.onCancel();
    }
}
