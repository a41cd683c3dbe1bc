/*
 * Collects the settings for one purchase operation and hands itself to the PurchaseDispatcher
 * singleton. The settings are the platform, purchase info, callback, extra steps, extras and
 * flags, and most setters return the builder so they can be chained. The dispatcher reads the
 * fields back through the getters while it builds and runs its action chains, so every setter must
 * be called before launch, launchAsync, purchaseStoreData, restore, queryProductListWith,
 * launchAsyncWithContext or handleActivityResult. The builder keeps no result state of its own,
 * and outcomes reach the caller only through the callback.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.flow.PurchaseLimitStrategy;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.List;

public class PurchaseBuilder {
    public static final String PURCHASE_ACTION_TAG = "PurchaseAction";
    private boolean autoConsume = false;
    private boolean aborted = false;


    private PurchaseCallback callback;
    /**
     * In the launch, launchAsync and purchaseStoreData flows, the dispatcher passes these steps to
     * appendActions after building its own step list.
     */
    private PurchaseAction[] asyncActions;
    /**
     * In the same flows, these steps go to prependActions. The restore and product-list flows
     * ignore both arrays.
     */
    private PurchaseAction[] actions;
    private PurchaseInfo purchaseInfo;
    private PlatformInfo.Platform platform;
    /**
     * getExtras returns this same Bundle, not a copy, so anyone holding it can change what the
     * builder carries.
     */
    private Bundle extras = new Bundle();    //预留参数
    private OrderFactory actionCallback;
    private PurchaseLimitStrategy chainListener;
    private PurchaseStageListener chain;

    public PurchaseBuilder setChain(PurchaseStageListener chain) {
        this.chain = chain;
        return this;
    }

    public PurchaseStageListener getChain() {
        return chain;
    }

    public PurchaseAction[] getAsyncActions() {
        return asyncActions;
    }

    public Bundle getExtras() {
        return extras;
    }

    public PurchaseLimitStrategy getChainListener() {
        return chainListener;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public PurchaseAction[] getActions() {
        return actions;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseCallback getCallback() {
        return callback;
    }

    public OrderFactory getActionCallback() {
        return actionCallback;
    }

    public boolean isAutoConsume() {
        return autoConsume;
    }

    public boolean isAborted() {
        return aborted;
    }

    public PurchaseBuilder setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        return this;
    }

    public PurchaseBuilder setActions(PurchaseAction... mPurchaseAction) {
        this.actions = mPurchaseAction;
        return this;
    }

    public PurchaseBuilder setActionCallback(OrderFactory actionCallback) {
        this.actionCallback = actionCallback;
        return this;
    }

    /**
     * Only sets the flag. In these files nothing reads it except isAborted.
     */
    public void abort() {
        this.aborted = true;
    }

    /**
     * The dispatcher fails through the callback with code 0 when the platform check fails or the
     * activity is invalid. Otherwise purchase type 1 runs the synchronous chain and type 2 runs
     * the Subs chain.
     */
    public void launch(Activity activity) {
        PurchaseDispatcher.getInstance().launch(activity, this);
    }

    /**
     * Same gate as launch, but purchase type 1 runs the async chain, which fetches the order id
     * first and ends with ConsumeAction.
     */
    public void launchAsync(Activity activity) {
        PurchaseDispatcher.getInstance().launchAsync(activity, this);
    }

    /**
     * Re-runs consume and deliver for an existing store purchase through the dispatcher's store
     * chain.
     */
    public void purchaseStoreData(Activity activity, StorePurchaseData purchase) {
        PurchaseDispatcher.getInstance().purchaseStoreData(activity, purchase, this);
    }

    /**
     * Only the platform is checked, with no activity needed, and the dispatcher passes the
     * application context on to the chain.
     */
    public void restore(Context context) {
        PurchaseDispatcher.getInstance().queryPurchases(context, this);
    }

    public PurchaseBuilder setCallback(PurchaseCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Forwarded to the platform handler only when the platform check passes; otherwise it is
     * silently ignored.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode , Intent data) {
        PurchaseDispatcher.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
    }

    public PurchaseBuilder setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a fluent chain.
     */
    public void setAutoConsume(boolean autoConsume) {
        this.autoConsume = autoConsume;
    }

    public PurchaseBuilder setChainListener(PurchaseLimitStrategy chainListener) {
        this.chainListener = chainListener;
        return this;
    }

    public PurchaseBuilder setAsyncActions(PurchaseAction... asyncActions) {
        this.asyncActions = asyncActions;
        return this;
    }

    /**
     * Only calls the platform handler's init3. A failed platform check returns without touching
     * the callback.
     */
    public void launchAsyncWithContext(Context activity) {
        PurchaseDispatcher.getInstance().initPurchase(activity, this);
    }

    public PurchaseBuilder putExtra(String key, String value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(key, value);
        return this;
    }

    public PurchaseBuilder putExtraBoolean(String key, boolean value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean(key, value);
        return this;
    }

    public PurchaseBuilder putExtraInt(String key, int value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt(key, value);
        return this;
    }


    /**
     * If the platform check fails, the callback gets 20010 when type is 1 and 20011 for any other
     * type.
     */
    public void queryProductListWith(Context referenceContext, int type, List<String> ids) {
        PurchaseDispatcher.getInstance().queryProductList(referenceContext, type, ids, this);
    }
}
