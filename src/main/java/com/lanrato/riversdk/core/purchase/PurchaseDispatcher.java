/*
 * A singleton that turns a PurchaseBuilder into an ordered list of PurchaseAction steps and starts
 * an ActionChain over them. Each public entry first asks the PURCHASE checker whether the
 * builder's platform is usable, and for Activity entries also checks the activity. If a check
 * fails, the entry reports through the builder's callback, except initPurchase and
 * onActivityResult, which return silently. It then takes the PlatformConfig from
 * PlatformInfo.apiKeyConfigs and the PurchaseHandler from ComponentRegistry.purchaseHandlers, both
 * keyed by the builder's platform. Each flow picks a chain class and a step list, adds the
 * builder's own steps where that flow allows, and calls proceed with the config.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.action.AcknowledgeAction;
import com.lanrato.riversdk.core.purchase.action.ConsumeAction;
import com.lanrato.riversdk.core.purchase.action.ConsumeListAction;
import com.lanrato.riversdk.core.purchase.action.DeliverAction;
import com.lanrato.riversdk.core.purchase.action.GetOrderIdAction;
import com.lanrato.riversdk.core.purchase.action.InAppPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.InitAction;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.action.QueryProductListStep;
import com.lanrato.riversdk.core.purchase.action.QueryPurchases2Step;
import com.lanrato.riversdk.core.purchase.action.QueryPurchasesStep;
import com.lanrato.riversdk.core.purchase.action.QueryStep;
import com.lanrato.riversdk.core.purchase.action.SubsAckListAction;
import com.lanrato.riversdk.core.purchase.action.SubsInitAction;
import com.lanrato.riversdk.core.purchase.action.SubsPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.SubsQueryAction;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.pur.chain.AsyncPurchaseActionChain;
import com.lanrato.riversdk.core.purchase.pur.chain.CachedOrderActionChain;
import com.lanrato.riversdk.core.purchase.pur.chain.CheckPurchaseActionChain;
import com.lanrato.riversdk.core.purchase.pur.chain.ConsumeSPActionChain;
import com.lanrato.riversdk.core.purchase.action.async.DeliverAsyncAction;
import com.lanrato.riversdk.core.purchase.action.async.GetOrderIdAsyncStep;
import sdk.base.common.annotation.activity.ActivityAnnotation;
import app.component.registry.ComponentRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * @Purpose 负责构建actionchain进行支付分发处理
 **/
public class PurchaseDispatcher extends ComponentRegistry {
    private static final String TAG6 = "RiverPurchaseHandler";
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread can see a
     * reference to a partly constructed instance.
     */
    private static volatile PurchaseDispatcher instance;

    /**
     * Private so that getInstance is the only way to get a dispatcher.
     */
    private PurchaseDispatcher() {
    }

    public static PurchaseDispatcher getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (PurchaseDispatcher.class) {
                if (instance == null) {
                    instance = new PurchaseDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * 支付相关初始化
     */
    public void initPurchase(Context context, PurchaseBuilder builder) {
        // Returns silently on a null builder or a failed platform check; no callback is invoked
        // here.
        if (builder == null)
            return;
        if (!getChecker(ComponentType.PURCHASE).checked(builder.getPlatform())) {
            return;
        }
        // The cast assumes the registry holds a PurchaseHandler for this platform.
        PurchaseHandler purchaseHandler = (PurchaseHandler) ComponentRegistry.purchaseHandlers.get(builder.getPlatform());
        purchaseHandler.init3(context);

    }

    /**
     * 异步支付或订阅
     */
    public void launchAsync(final Activity activity, final PurchaseBuilder builder) {
        // Either failure gives the same message and error code 0, so the callback cannot tell a
        // bad activity from a missing platform.
        if (!getChecker(ComponentType.PURCHASE).checked(builder.getPlatform()) ||
                !CommonUtils.isValidActivity(activity)) {
            StringBuilder sb = new StringBuilder();
            sb.append("params is empty or ")
                    .append("the ").append(builder.getPlatform().name()).append(" jar is not found!");
            builder.getCallback().onFailure(0, sb.toString());
            return;
        }
        PlatformInfo.PlatformConfig platModel = PlatformInfo.apiKeyConfigs.get(builder.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) ComponentRegistry.purchaseHandlers.get(builder.getPlatform());

        //普通道具消耗性商品处理逻辑   订阅类商品处理逻辑
        if (builder.getPurchaseInfo().getPurchaseType() == 1) {
            runAsyncChain(activity, platModel, purchaseHandler, builder);
        } else if (builder.getPurchaseInfo().getPurchaseType() == 2) {
            runSubsChain(activity, platModel, purchaseHandler, builder);
        }
    }

    /**
     * 订阅流程
     */
    private void runSubsChain(Activity activity, PlatformInfo.PlatformConfig config, PurchaseHandler purchaseHandler, PurchaseBuilder builder) {
        // The steps are handed to the chain in list order, starting at index 0. Here the order id
        // is fetched after the Subs query and before SubsPurchaseAction, and AcknowledgeAction
        // comes before DeliverAction.
        List<PurchaseAction> mPurchaseSteps = new ArrayList<>();
        mPurchaseSteps.add(new InitAction("InitAction"));
        mPurchaseSteps.add(new QueryPurchasesStep("QueryPurchasesAction"));
        mPurchaseSteps.add(new SubsInitAction("SubsInitAction"));
        mPurchaseSteps.add(new SubsQueryAction("SubsQueryAction"));
        mPurchaseSteps.add(new GetOrderIdAction("GetOrderIdAction"));
        mPurchaseSteps.add(new SubsPurchaseAction("SubsPurchaseAction"));
        mPurchaseSteps.add(new AcknowledgeAction("AcknowledgeAction"));
        mPurchaseSteps.add(new DeliverAction("DeliverAction"));

        // Uses the same chain class as the synchronous one-time purchase flow in runChain.
        ActionChain chain = new CachedOrderActionChain(activity, mPurchaseSteps, 0, purchaseHandler, builder);
        // The builder's actions go to prependActions, and its async actions go to appendActions.
        chain.prependActions(builder.getActions());
        chain.appendActions(builder.getAsyncActions());
        chain.proceed(config);
    }


    /**
     * 发起支付或订阅
     **/
    public void launch(Activity activity, PurchaseBuilder builder) {
        if (!getChecker(ComponentType.PURCHASE).checked(builder.getPlatform()) ||
                !CommonUtils.isValidActivity(activity)) {
            StringBuilder sb = new StringBuilder();
            sb.append("params is empty or ")
                    .append("the ").append(builder.getPlatform().name()).append(" jar is not found!");
            builder.getCallback().onFailure(0, sb.toString());
            return;
        }
        PlatformInfo.PlatformConfig platModel = PlatformInfo.apiKeyConfigs.get(builder.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) ComponentRegistry.purchaseHandlers.get(builder.getPlatform());
        // Type 1 takes the synchronous runChain here, while launchAsync sends type 1 to
        // runAsyncChain. Type 2 uses runSubsChain in both.
        if (builder.getPurchaseInfo().getPurchaseType() == 1) {
            runChain(activity, platModel, purchaseHandler, builder);
        } else if (builder.getPurchaseInfo().getPurchaseType() == 2) {
            runSubsChain(activity, platModel, purchaseHandler, builder);
        }
    }


    /**
     * 异步支付流程
     */
    @ActivityAnnotation
    private void runAsyncChain(Activity activity, PlatformInfo.PlatformConfig config, PurchaseHandler purchaseHandler, PurchaseBuilder builder) {
        LogHelper.d(TAG6, "purchaseWithActionChainAsync " + "activity=" + activity + " config=" + config + " purchaseHandler="
                + purchaseHandler + " purchaseAction=" + builder);
        // Unlike runChain, GetOrderIdAsyncStep comes first, before InitAction, and delivery uses
        // DeliverAsyncAction.
        List<PurchaseAction> mPurchaseSteps = new ArrayList<>();
        //获取订单号
        mPurchaseSteps.add(new GetOrderIdAsyncStep("GetOrderIdAsyncAction"));
        //先init
        mPurchaseSteps.add(new InitAction("InitAction"));
        mPurchaseSteps.add(new QueryPurchasesStep("QueryPurchasesAction"));
        //查询商品
        mPurchaseSteps.add(new QueryStep("QueryAction"));
        //进行支付
        mPurchaseSteps.add(new InAppPurchaseAction("InAppPurchaseAction"));
        mPurchaseSteps.add(new DeliverAsyncAction("DeliverAsyncAction"));

        // AsyncPurchaseActionChain is used only for this flow.
        ActionChain chain = new AsyncPurchaseActionChain(activity, mPurchaseSteps, 0, purchaseHandler, builder);
        chain.prependActions(builder.getActions());
        chain.appendActions(builder.getAsyncActions());
        // ConsumeAction is not in the step list here. It is passed to appendActions after the
        // builder's async actions.
        chain.appendActions(new PurchaseAction[]{new ConsumeAction("ConsumeAction")});
        chain.proceed(config);
    }

    /**
     * 同步支付流程
     */
    @ActivityAnnotation
    private void runChain(Activity activity, PlatformInfo.PlatformConfig config, PurchaseHandler purchaseHandler, PurchaseBuilder builder) {
        LogHelper.d(TAG6, "purchaseWithActionChain " + "activity=" + activity + " config=" + config + " purchaseHandler="
                + purchaseHandler + " purchaseAction=" + builder);

        // The order here is init, query existing purchases, query the product, get the order id,
        // pay, consume, then deliver. ConsumeAction sits in the list before DeliverAction.
        List<PurchaseAction> mPurchaseSteps = new ArrayList<>();
        mPurchaseSteps.add(new InitAction("InitAction"));
        mPurchaseSteps.add(new QueryPurchasesStep("QueryPurchasesAction"));
        //查询商品
        mPurchaseSteps.add(new QueryStep("QueryAction"));
        //获取订单号
        mPurchaseSteps.add(new GetOrderIdAction("GetOrderIdAction"));
        //进行支付
        mPurchaseSteps.add(new InAppPurchaseAction("InAppPurchaseAction"));
        mPurchaseSteps.add(new ConsumeAction("ConsumeAction"));
        mPurchaseSteps.add(new DeliverAction("DeliverAction"));
        ActionChain chain = new CachedOrderActionChain(activity, mPurchaseSteps, 0, purchaseHandler, builder);
        chain.prependActions(builder.getActions());
        chain.appendActions(builder.getAsyncActions());
        chain.proceed(config);
    }


    /**
     * 订单补发
     */
    public void purchaseStoreData(Activity activity, StorePurchaseData purchase,
                                  PurchaseBuilder builder) {
        // Same gate and code 0 failure as launch.
        if (!getChecker(ComponentType.PURCHASE).checked(builder.getPlatform()) ||
                !CommonUtils.isValidActivity(activity)) {
            StringBuilder sb = new StringBuilder();
            sb.append("params is empty or ")
                    .append("the ").append(builder.getPlatform().name()).append(" jar is not found!");
            builder.getCallback().onFailure(0, sb.toString());
            return;
        }
        PlatformInfo.PlatformConfig mConfig = PlatformInfo.apiKeyConfigs.
                get(builder.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) ComponentRegistry.purchaseHandlers.
                get(builder.getPlatform());
        runStoreChain(activity, mConfig, purchase, purchaseHandler, builder);
    }

    /**
     * 数据补发
     */
    private void runStoreChain(Activity activity, PlatformInfo.PlatformConfig mConfig,
                               StorePurchaseData purchase, PurchaseHandler purchaseHandler, PurchaseBuilder mPurchase) {
        // QueryPurchases2Step is given the caller's StorePurchaseData. There is no query or pay
        // step, only init, that purchase's query, consume and deliver.
        List<PurchaseAction> mPurchaseSteps = new ArrayList<>();
        mPurchaseSteps.add(new InitAction("InitAction"));
        mPurchaseSteps.add(new QueryPurchases2Step("QueryPurchases2Action", purchase));
        mPurchaseSteps.add(new ConsumeAction("ConsumeAction"));
        mPurchaseSteps.add(new DeliverAction("DeliverAction"));
        // ConsumeSPActionChain is used only for this replay flow.
        ActionChain actionChain = new ConsumeSPActionChain(activity, mPurchaseSteps,
                0, purchaseHandler, mPurchase);
        actionChain.prependActions(mPurchase.getActions());
        actionChain.appendActions(mPurchase.getAsyncActions());
        actionChain.proceed(mConfig);
    }

    /**
     * 查询所有未完成订单
     */
    public void queryPurchases(Context context, PurchaseBuilder builder) {
        // Only the platform is checked, because this entry takes a Context rather than an
        // Activity.
        if (!getChecker(ComponentType.PURCHASE).checked(builder.getPlatform())) {
            StringBuilder sb = new StringBuilder();
            sb.append("params is empty or ")
                    .append("the ").append(builder.getPlatform().name()).append(" jar is not found!");
            builder.getCallback().onFailure(0, sb.toString());
            return;
        }
        PlatformInfo.PlatformConfig mConfig = PlatformInfo.apiKeyConfigs.
                get(builder.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) ComponentRegistry.purchaseHandlers.
                get(builder.getPlatform());
        // Passing the application context means the chain keeps an application-level Context
        // rather than whatever the caller passed, such as an Activity.
        runConsumeListChain(context.getApplicationContext(), mConfig, purchaseHandler, builder);
    }

    /**
     * 处理未完成订单
     */
    private void runConsumeListChain(Context context, PlatformInfo.PlatformConfig config,
                                     PurchaseHandler purchaseHandler, PurchaseBuilder builder) {
        // The builder's actions and async actions are not added to this chain. After the pending
        // purchases are queried, ConsumeListAction runs and then SubsAckListAction.
        List<PurchaseAction> mPurchaseSteps = new ArrayList<>();
        mPurchaseSteps.add(new InitAction("InitAction"));
        mPurchaseSteps.add(new QueryPurchasesStep("QueryPurchasesAction"));
        mPurchaseSteps.add(new ConsumeListAction("ConsumeListAction"));
        mPurchaseSteps.add(new SubsAckListAction("SubsAckListAction"));
        // CheckPurchaseActionChain is built on the application Context, not on an Activity.
        ActionChain actionChain = new CheckPurchaseActionChain(context, mPurchaseSteps,
                0, purchaseHandler, builder);
        actionChain.proceed(config);
    }


    /**
     * 查询商品列表
     */
    public void queryProductList(Context context, int type, List<String> productsId, PurchaseBuilder builder) {
        if (!getChecker(ComponentType.PURCHASE).checked(builder.getPlatform())) {
            StringBuilder sb = new StringBuilder();
            sb.append("params is empty or ")
                    .append("the ").append(builder.getPlatform().name()).append(" jar is not found!");
            // For example, type 1 gives 20010, while type 2 or any other value gives 20011.
            int errorCode = type == 1
                    ? 20010
                    : 20011;
            builder.getCallback().onFailure(errorCode, sb.toString());
            return;
        }

        PurchaseHandler purchaseHandler = (PurchaseHandler) ComponentRegistry.purchaseHandlers.
                get(builder.getPlatform());
        PlatformInfo.PlatformConfig mConfig = PlatformInfo.apiKeyConfigs.get(builder.getPlatform());
        // Uses the base ActionChain with only InitAction and the product list step. The type and
        // ids go into QueryProductListStep, and the builder's extra steps are not added.
        List<PurchaseAction> mPurchaseSteps = new ArrayList<>();
        mPurchaseSteps.add(new InitAction("InitAction"));
        QueryProductListStep queryProductList = new QueryProductListStep("QueryProductListAction", type, productsId);
        mPurchaseSteps.add(queryProductList);
        ActionChain chain = new ActionChain(context, mPurchaseSteps, 0, purchaseHandler, builder);
        chain.proceed(mConfig);
    }

    /**
     * 将Activity结果转交给支付组件
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, PurchaseBuilder builder) {
        // Calls the handler's handleActivityResult, not its onActivityResult. A null builder or a
        // failed check drops the result silently.
        if (builder != null && getChecker(ComponentType.PURCHASE).checked(builder.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) ComponentRegistry.purchaseHandlers.get(builder.getPlatform());
            purchaseHandler.handleActivityResult(activity, requestCode, resultCode, data);
        }
    }

}
