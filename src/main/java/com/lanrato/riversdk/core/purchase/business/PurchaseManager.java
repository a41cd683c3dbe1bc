/*
 * Entry point for purchase flows. Each public method configures a PurchaseBuilder with the
 * platform, purchase data, callbacks and actions, wraps the builder's entry call in a
 * PurchaseTask, and submits it to the PurchaseTaskPool singleton, which runs one task at a time.
 * Normal and async purchases share one long-lived builder held in purchaseChain, so
 * handleActivityResult, cancel and destroy reach whichever purchase flow was configured last.
 * Product queries, pre-register rewards and history checks each build a fresh builder. Purchase
 * tasks run on the main thread and get a timeout check; destroy gives the shared builder its async
 * work and disposes the task named "purchase".
 */
package com.lanrato.riversdk.core.purchase.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.OrderFactory;
import com.lanrato.riversdk.core.purchase.PurchaseBuilder;
import com.lanrato.riversdk.core.purchase.action.PreRegisterEndAction;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.action.ResupplyAction;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.AsyncPurchaseListener;
import com.lanrato.riversdk.core.purchase.listener.CustomPurchaseListener;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseLimitStrategy;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

import org.json.JSONObject;

import runtime.support.annotation.meta.marker.ActivityAnnotation;

@ActivityAnnotation
public class PurchaseManager {

    private static final String logTag = "PInstrumentation";

    private static final String purchaseTag = "PurchaseInstrumentation";

    /**
     * Builder shared by startNormalPurchase and startAsyncPurchase. It is created lazily on the
     * first purchase, reconfigured in place by each later one, and set to null by destroy.
     */
    private PurchaseBuilder purchaseChain;

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private volatile static PurchaseManager instance;



    private PurchaseManager() {
    }

    /**
     * The unlocked first check skips the lock once the instance exists. The second check inside
     * the lock stops two threads that both saw null from creating two managers.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager();
                }
            }
        }

        return instance;
    }

    /**
     * @param activity            当前的Activity
     * @param platform            支付SDK类型
     * @param purchaseInfo        支付数据实体类
     * @param serverAction        服务端校验的处理Action
     * @param rsAskServerListener 游戏要求补发接口的处理Listener
     * @param limitedStrategy     支付频次限制
     * @param purchaseListener    外部支付状态结果监听
     */
    public void startNormalPurchase(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, OrderFactory serverAction, ResupplyAction.ResupplyListener rsAskServerListener, PurchaseLimitStrategy limitedStrategy, PurchaseCallback<Bundle> purchaseListener, PurchaseBusinessImp business) {

        // activity must be non-null, since its application context is handed to the chain listener
        // below.
        LogHelper.d(purchaseTag, "purchaseNormal activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo +
                " serverAction=" + serverAction + " contactServiceAction=" + rsAskServerListener +
                " limitedStrategy=" + limitedStrategy + " purchaseListener=" + purchaseListener +
                " business=" + business);
        // The existing builder is reused, so the setters below are applied to the builder left by
        // the previous purchase rather than to a new one.
        if (this.purchaseChain == null) {
            this.purchaseChain = new PurchaseBuilder();
        }

        // 设置purchase相关参数
        this.purchaseChain.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setCallback(purchaseListener)
                .setChain(new CustomPurchaseListener(activity.getApplicationContext(), platform, purchaseInfo, business))
                .setActionCallback(serverAction)
                .setChainListener(limitedStrategy)
                .setAsyncActions(new ResupplyAction("ResupplyAction", rsAskServerListener));


        // The false flag makes PurchaseTaskPool post run() through runOnMainThread instead of a
        // worker thread.
        PurchaseTask task = new PurchaseTask("purchase", purchaseChain, false) {
            @Override
            public void run() {
                purchaseChain.launch(activity);
            }
        };
        // If another task is already running, submitTask queues this one instead of starting it.
        PurchaseTaskPool.getInstance().submitTask(task);
        // Five seconds later the pool checks this task. If it is still waiting in the queue, it is
        // moved to the queue's tail, and the running task is failed with a timeout so that the
        // queue moves on.
        PurchaseTaskPool.getInstance().scheduleTimeout(task);

    }

    /**
     * @param activity            当前的Activity
     * @param platform            支付SDK类型
     * @param purchaseInfo        支付数据实体类
     * @param serverAction        服务端校验的处理Action
     * @param rsAskServerListener 游戏要求补发接口的处理Listener
     * @param limitedStrategy     支付频次限制
     * @param purchaseListener    外部支付状态结果监听
     */
    public void purchase(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, OrderFactory serverAction, ResupplyAction.ResupplyListener rsAskServerListener, PurchaseLimitStrategy limitedStrategy, PurchaseCallback<Bundle> purchaseListener, PurchaseBusinessImp business) {
        LogHelper.d(purchaseTag, "purchase activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo +
                " serverAction=" + serverAction + " contactServiceAction=" + rsAskServerListener +
                " limitedStrategy=" + limitedStrategy + " purchaseListener=" + purchaseListener +
                " business=" + business);
        // Only a mode of exactly "1" takes the normal path; every other value goes to the async
        // path.
        if (purchaseInfo.getPurchaseMode().equals("1")) {
            startNormalPurchase(activity, platform, purchaseInfo, serverAction, rsAskServerListener, limitedStrategy, purchaseListener, business);
        } else {
            startAsyncPurchase(activity, platform, purchaseInfo, serverAction, rsAskServerListener, limitedStrategy, purchaseListener, business);
        }
    }

    /**
     * 查询商品详情
     *
     * @param context           Context
     * @param platform          支付SDK类型
     * @param productType       产品类型
     * @param productIds        需要查询商品详情的ProductId列表
     * @param purchaseListener  外部支付状态结果监听
     */
    public void queryProductIdDetails(final Context context, PlatformInfo.Platform platform, final int productType, final List<String> productIds, PurchaseCallback<JSONObject> purchaseListener) {
        LogHelper.d(purchaseTag, "queryProductIdDetails context=" + context + " platform=" + platform + " type=" + productType + " productIds=" + productIds + " listener=" + purchaseListener);
        // A fresh builder per query leaves the shared purchaseChain, and any purchase configured
        // on it, untouched.
        final PurchaseBuilder builder = new PurchaseBuilder();
        builder.setPlatform(platform).setCallback(purchaseListener);
        // The two-argument constructor keeps runOnWorkThread true, so the query runs on a worker
        // thread, and no timeout is scheduled for it.
        PurchaseTask task = new PurchaseTask("queryProductIdDetails", builder) {
            @Override
            public void run() {
                builder.queryProductListWith(context, productType, productIds);
            }
        };
        PurchaseTaskPool.getInstance().submitTask(task);
    }

    /**
     * Same steps as startNormalPurchase, except that the chain listener is an
     * AsyncPurchaseListener and the task, named "purchaseAsync", calls launchAsync. destroy
     * disposes only tasks named "purchase", so a running "purchaseAsync" task is not aborted by
     * it.
     */
    public void startAsyncPurchase(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, OrderFactory serverAction,
                                   ResupplyAction.ResupplyListener rsAskServerListener, PurchaseLimitStrategy limitedStrategy, PurchaseCallback<Bundle> purchaseListener, PurchaseBusinessImp business) {
        LogHelper.d(purchaseTag, "purchaseAsync activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo +
                " serverAction=" + serverAction + " contactServiceAction=" + rsAskServerListener +
                " limitedStrategy=" + limitedStrategy + " purchaseListener=" + purchaseListener +
                " business=" + business);
        if (this.purchaseChain == null) {
            this.purchaseChain = new PurchaseBuilder();
        }

        // 设置purchase相关参数
        this.purchaseChain.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setCallback(purchaseListener)
                .setChain(new AsyncPurchaseListener(activity.getApplicationContext(), platform, purchaseInfo, business))
                .setActionCallback(serverAction)
                .setChainListener(limitedStrategy)
                .setAsyncActions(new ResupplyAction("ResupplyAction", rsAskServerListener));


        // Like the normal path, this task runs on the main thread and gets a timeout check after
        // submission.
        PurchaseTask task = new PurchaseTask("purchaseAsync", purchaseChain, false) {
            @Override
            public void run() {
                purchaseChain.launchAsync(activity);
            }
        };
        PurchaseTaskPool.getInstance().submitTask(task);
        PurchaseTaskPool.getInstance().scheduleTimeout(task);
    }

    /**
     * Feeds an already held store purchase, storePurchaseData, through a fresh builder.
     * purchaseStoreData hands it in, and PreRegisterEndAction and a ResupplyAction are registered
     * as async actions, in that order. Unlike the purchase flows, this ResupplyAction gets an
     * extra false argument and there is no chain listener or frequency limit.
     */
    public void getPreRegisterReward(final Activity activity, PlatformInfo.Platform platform, final PurchaseInfo purchaseInfo, final StorePurchaseData storePurchaseData, OrderFactory serverAction, ResupplyAction.ResupplyListener rsAskServerListener, PurchaseCallback<Bundle> purchaseListener) {
        LogHelper.d(purchaseTag, "getPreRegisterReward activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo +
                " prePurchaseData=" + storePurchaseData + " serverAction=" + serverAction + " contactServiceAction=" + rsAskServerListener + " listener=" + purchaseListener);
        final PurchaseBuilder builder = new PurchaseBuilder();
        builder.setPlatform(platform).setPurchaseInfo(purchaseInfo).setActionCallback(serverAction).setCallback(purchaseListener)
                .setAsyncActions(new PreRegisterEndAction("PreRegisterEndAction"), new ResupplyAction("ResupplyAction", rsAskServerListener, false));

        // Runs on a worker thread, with no timeout check.
        PurchaseTask task = new PurchaseTask("getPreRegisterReward", builder) {
            @Override
            public void run() {
                builder.purchaseStoreData(activity, storePurchaseData);
            }
        };
        PurchaseTaskPool.getInstance().submitTask(task);
    }

    /**
     * Restores past store purchases through a fresh builder. restore starts the lookup, the
     * caller's actionListener is set as the chain, and the single async action passes the found
     * list to notifySuccess on the chain it runs in.
     */
    public void checkPurchaseHistory(final Context context, final PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, PurchaseStageListener actionListener, PurchaseCallback<List<StorePurchaseData>> listener) {
        LogHelper.d(purchaseTag, "checkPurchaseHistory context=" + context + " purchaseInfo=" + purchaseInfo + " platform=" + platform + " actionListener=" + actionListener + " listener=" + listener);
        final PurchaseBuilder builder = new PurchaseBuilder();
        builder.setPurchaseInfo(purchaseInfo);
        builder.setPlatform(platform).setCallback(listener);
        builder.setChain(actionListener);
        // The cast requires the ActionContext passed at run time to be an ActionChain.
        builder.setAsyncActions(new PurchaseAction<List<StorePurchaseData>, PurchaseResult<Object>>("CheckPurchasesLastAction") {
            @Override
            public void run(ActionContext context, List<StorePurchaseData> param) {
                ((ActionChain) context).notifySuccess(param);
            }
        });
        PurchaseTask task = new PurchaseTask("checkPurchaseHistory", builder) {
            @Override
            public void run() {
                builder.restore(context);
            }
        };
        PurchaseTaskPool.getInstance().submitTask(task);
    }


    /**
     * Does not stop a running task. It only sets auto-consume on the shared builder, and it does
     * nothing before the first purchase or after destroy.
     */
    public void cancel() {
        LogHelper.d(purchaseTag, "cancel");
        if (this.purchaseChain != null) {
            this.purchaseChain.setAutoConsume(true);
        }
    }

    /**
     * Results that arrive before any purchase, or after destroy has cleared purchaseChain, are
     * dropped.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(purchaseTag, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        if (this.purchaseChain != null) {
            this.purchaseChain.handleActivityResult(activity, requestCode, resultCode, data);
        }
    }


    /**
     * Order matters: the shared builder runs its async work with the given context while it is
     * still held, and only then is the reference dropped.
     */
    public void destroy(Context context) {
        LogHelper.d(purchaseTag, "destory context=" + context);
        if (this.purchaseChain != null) {
            this.purchaseChain.launchAsyncWithContext(context);
        }

        // Cleared so that the next purchase builds a new builder. disposeTask works on the builder
        // held by the running task, not on this field.
        this.purchaseChain = null;
        // Only a running task named "purchase" whose builder is not yet aborted is ended: its
        // callback gets failure 10003 and the next queued task is dispatched.
        PurchaseTaskPool.getInstance().disposeTask("purchase");
    }


}
