/*
 * Drives in-app purchases on top of PurchaseManager. It opens GooglePlayV3Activity with the store
 * keys configured and starts purchases, handing itself to PurchaseManager as order factory,
 * resupply listener and model builder. At startup it scans purchase history on managed stores,
 * queueing unfinished purchases for resupply and spotting a pre-registration purchase.
 * handlePreRegister records that purchase in UserInformation, and getPreRegisterReward later reads
 * it to claim the reward. Shared state lives in the dao, the UserInformation singleton and static
 * keys on PlatformInfo; the inner callbacks adapt ResultCallback3 results into PurchaseCallback
 * results.
 */
package com.lanrato.riversdk.core.purchase.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import aop.trace.runtime.method.annotation.ActivityAnnotation;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.resupply.ResupplyManager;
import com.lanrato.riversdk.core.purchase.OrderFactory;
import com.lanrato.riversdk.core.purchase.action.ResupplyAction;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseStore;
import com.lanrato.riversdk.core.purchase.limit.CustomLimitedStrategy;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStageListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基础的Google商品查询/购买业务实现
 */
public abstract class PurchaseBusinessImp implements OrderFactory, ResupplyAction.ResupplyListener, PurchaseModelBuilder
{
    private static final String TAG = "BasePurchaseBusinessImp";
    /**
     * Per-instance store holding the cached purchase bundle and the pre-register reward marker.
     */
    protected final PurchaseStore dao = new PurchaseStore();
    /**
     * Only platforms in this set get a purchase-history check; the static block fills it with
     * ONESTORE and GOOGLEPLAY.
     */
    private static final Set<PlatformInfo.Platform> MANAGED_PLATFORMS = new HashSet<>();

    /**
     * Nullable; when set, buildPurchaseModel goes through it instead of calling
     * PurchaseUtils.toRecord directly.
     */
    protected BasePurchaseBusiness delegate;

    static {
        MANAGED_PLATFORMS.add(PlatformInfo.Platform.ONESTORE);
        MANAGED_PLATFORMS.add(PlatformInfo.Platform.GOOGLEPLAY);
    }

    /**
     * True only when the publish platform is exactly "googlePlay" (case-sensitive) and a non-empty
     * pre-register product id is configured; either missing makes it false.
     */
    private boolean isGooglePlayChannel(Context context) {
        String mPlatform = SDKInformation.getInstance().getUserInfoBundle().getStringData("RiverSDK.PublishPlatform");

        if ("googlePlay".equals(mPlatform)) {
            String productId = getPreRegisterProductId(context);
            if (StringUtils.isNotEmpty(productId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defers the error report: the WEBVIEW show-view callback sends the code and message to the
     * purchase callback only when the view is dismissed, not at registration.
     */
    protected void runAfterViewDismiss(final PurchaseInfo purchaseInfo, final int code, final String msg, final SDKCallback2 callback) {
        ShowViewCallback showViewCallback = new ShowViewCallback()
        {
            @Override
            public void onViewShow() {

            }

            @Override
            public void onViewDismiss() {
                reportPurchase(purchaseInfo, code, msg, null);
            }
        };

        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
    }

    /**
     * Copies the purchase fields into a Bundle under the PREF_ keys, with the purchase type as an
     * int, and stores it through the dao with the application context.
     */
    public void cachePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());

        dao.setBundle(activity.getApplicationContext(), bundle);
    }

    /**
     * Null-safe: a null item is never Huawei.
     */
    protected boolean isHuawei(PurchaseInfo item) {
        return item != null && item.getPlatform() == PlatformInfo.Platform.HUAWEI;
    }

    /**
     * Same deferred report as runAfterViewDismiss, but with no purchase info attached.
     */
    protected void notifyError(int code, String msg, SDKCallback2 callback) {
        runAfterViewDismiss(null, code, msg, callback);
    }

    /**
     * Delivers through BasePurchasePresenter to whichever callback is registered under the
     * PURCHASE type, with null extra data.
     */
    protected void reportPurchase(PurchaseInfo purchaseInfo, int code, String msg, SDKCallback2 callback) {
        BasePurchasePresenter.deliverError(purchaseInfo, code, msg, null, SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
    }

    /**
     * 拉起Google支付界面/支付.
     */
    public void openGooglePlayView(Activity activity, String className, PurchaseInfo purchaseInfo) {

        // Both guards only log and return, so no callback fires for an empty class path or a null
        // purchase.
        if (StringUtils.isEmpty(className)) {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }

        if (purchaseInfo == null) {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }

        //fill account info.
        PurchaseUtils.fillAccountInfo(purchaseInfo);

        PlatformInfo.Platform platform = purchaseInfo.getPlatform();

        // Keys are set on PlatformInfo before the activity starts, so it starts with the keys for
        // the chosen platform.
        configurePlatform(platform);

        // With an invalid activity nothing is started, though account info has already been filled
        // and the keys set.
        if (CommonUtils.isValidActivity(activity)) {
            LogHelper.i(TAG, "startActivity GooglePlayV3Activity platform=" + platform + " purchaseInfo=" + StringUtils.stringify(purchaseInfo));
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            intent.putExtra("PURCHASE_PLATFORM", platform);
            intent.putExtra("IVIEW_CLASS_PATH", className);
            intent.putExtra("PURCHASEINFO", purchaseInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * Run after the reward is claimed, or after a failure with error code 20051: marks the reward
     * as received in the store and clears the purchase data held by UserInformation.
     */
    private void clearCache(Context context) {
        dao.markPreRegisterRewardReceived(context);
        UserInformation.getInstance().clearPurchaseData();
    }

    @ActivityAnnotation
    public void openPurchaseActivity(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d("BasePurchaseBusinessImpl", "openPurchaseActivity activity=" + activity + " purchaseInfo=" + purchaseInfo);

        // The view class comes from the subclass's getViewClassPath.
        String classPath = getViewClassPath();
        openGooglePlayView(activity, classPath, purchaseInfo);
    }

    /**
     * ONESTORE uses ONESTORE_APPID as product key with ONESTORE_API_KEY. HUAWEI sets the Huawei
     * key from GOOGLE_API_KEY, then falls through to also set the Google Play key. Every other
     * platform, GOOGLEPLAY included, sets only the Google Play key. A null platform throws
     * NullPointerException at the switch.
     */
    private void configurePlatform(PlatformInfo.Platform platform) {
        switch (platform) {
            case ONESTORE:
                String apiKey = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_API_KEY");
                String productKey = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID");

                PlatformInfo.configureOneStore(productKey, apiKey);
                break;
            case HUAWEI:
                PlatformInfo.setHuaweiApiKey(SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));
                // Huawei also gets the Google Play key, so fall through.
            default:
                PlatformInfo.setGooglePlayApiKey(SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));
                break;
        }
    }

    /**
     * 发起Google图内购买/消费申请.
     */
    public void startPurchase(Activity activity, PlatformInfo.Platform purchaseType, PurchaseInfo purchaseInfo, PurchaseCallback<Bundle> callback) {
        // Open-limited purchases get a fresh CustomLimitedStrategy each call; otherwise null is
        // passed.
        CustomLimitedStrategy customLimitedStrategy = null;
        if (purchaseInfo.isOpenLimited()) {
            customLimitedStrategy = new CustomLimitedStrategy();
        }
        // This object goes in three times because it implements OrderFactory,
        // ResupplyAction.ResupplyListener and PurchaseModelBuilder, letting PurchaseManager call
        // back into it in each role.
        PurchaseManager.getInstance().purchase(activity, purchaseType, purchaseInfo, this, this, customLimitedStrategy, callback, this);
    }

    public abstract void launchPurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    /** Class of the purchase view GooglePlayV3Activity shows. */
    public abstract String getViewClassPath();

    /**
     * 查询符合用户的商品，根据平台特性自动消费.
     *
     * @param context
     */
    public void checkPurchaseHistory(final Context context) {
        // PurchaseManager gets the application context; the original context stays captured for
        // handlePreRegister in the listener.
        final Context appContext = context.getApplicationContext();

        PlatformInfo.Platform check = PurchaseUtils.getPurchasePlatform();
        // Platforms outside the managed set return before any query or key configuration.
        if (!MANAGED_PLATFORMS.contains(check)) {
            return;
        }

        configurePlatform(check);

        PurchaseStageListener listener = new PurchaseStageListener()
        {
            private static final String LOG_TAG = "CheckPurchaseHistory";

            @Override
            public void acknowledgeEnd(int code, String msg, List<StorePurchaseData> result, Map<StorePurchaseData, PurchaseResult> errorMap) {
                LogHelper.d(LOG_TAG, "acknowledgeListEnd timestamp:" + CommonUtils.getTimeMillisString());
                // Only code 1 with a non-empty list updates the consume status in ResupplyManager;
                // other outcomes are only logged.
                if (code == 1 && result != null && result.size() > 0) {
                    ResupplyManager.getInstance().updateConsumeStatusBatch(result);
                }
            }

            @Override
            public void consumeEnd(int code, String msg, List<StorePurchaseData> result, Map<StorePurchaseData, PurchaseResult> errorMap) {
                LogHelper.d(LOG_TAG, "consumeEnd code=" + code + " msg=" + msg + " consumeList=" + StringUtils.stringify(result));
                // Same rule as acknowledgeEnd: code 1 and at least one entry.
                if (code == 1 && result != null && result.size() > 0) {
                    ResupplyManager.getInstance().updateConsumeStatusBatch(result);
                }
            }

            @Override
            public void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> storePurchaseDatas) {
                LogHelper.d(LOG_TAG, "queryPurchaseEnd code=" + code + " msg=" + msg + " storePurchaseDatas=" + StringUtils.stringify(storePurchaseDatas));
                if (code == 1) {
                    // Must run before the copy below: handlePreRegister removes the matching
                    // pre-register purchase from storePurchaseDatas, so that purchase is never
                    // queued for resupply.
                    PurchaseBusinessImp.this.handlePreRegister(context, storePurchaseDatas);

                    List<StorePurchaseData> unfinishedPurchases = new ArrayList<>(storePurchaseDatas);
                    // An empty list, possibly emptied by handlePreRegister, queues nothing.
                    if (unfinishedPurchases.size() == 0) {
                        return;
                    }

                    // Walks backwards so a removal does not shift entries not yet visited.
                    // Example: [A(type 2, status 1), B(type 1, status 0)] keeps B at i=1, removes
                    // A at i=0 and queues [B].
                    for (int i = unfinishedPurchases.size() - 1; i >= 0; i--) {
                        StorePurchaseData ownedPurchase = unfinishedPurchases.get(i);
                        if (ownedPurchase.getPurchaseType() == 2 && ownedPurchase.getConsumeStatus() == 1) {
                            unfinishedPurchases.remove(i);
                        }
                    }

                    // Everything left is handed to ResupplyManager in one batch with the flag
                    // false.
                    ResupplyManager.getInstance().addTaskBatch(unfinishedPurchases, false);
                }
            }
        };

        // An empty PurchaseInfo is enough for the query; this callback only logs, and the real
        // handling happens in the stage listener above.
        PurchaseManager.getInstance().checkPurchaseHistory(appContext, new PurchaseInfo(), check, listener, new PurchaseCallback<List<StorePurchaseData>>()
        {
            @Override
            public void onSuccess(List<StorePurchaseData> storePurchaseDataList) {
                LogHelper.d("BasePurchaseBusinessImp", "checkPurchaseHistory onSuccess res = " + (null == storePurchaseDataList ? "null" : storePurchaseDataList.toString()));
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // onFailure and onError log the same way, with the code prefixed in brackets.
                msg = "[ code = " + errorCode + " ] " + msg;
                LogHelper.w("BasePurchaseBusinessImp", "checkPurchaseHistory onFailure msg = " + msg);
            }

            @Override
            public void onError(int errorCode, String msg, Map<String, Object> datas) {
                msg = "[ code = " + errorCode + " ] " + msg;
                LogHelper.w("BasePurchaseBusinessImp", "checkPurchaseHistory onFailure msg = " + msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w("BasePurchaseBusinessImp", "checkPurchaseHistory onCancel");
            }
        });
    }

    private String getPreRegisterProductId(Context context) {
        return PurchaseUtils.getPreRegisterProductId(context);
    }

    public void disconnect() {
        PurchaseManager.getInstance().cancel();
    }

    @ActivityAnnotation
    private void handlePreRegister(Context context, List<StorePurchaseData> res) {
        LogHelper.d("BasePurchaseBusinessImpl", "handlePreRegister context=" + context + " res=" + res);
        String productId = getPreRegisterProductId(context);
        if (StringUtils.isEmpty(productId)) {
            LogHelper.i("BasePurchaseBusinessImp", "handlePreRegister preProductId is null!!!");
            return;
        }

        if (res == null || res.size() == 0) {
            LogHelper.i("BasePurchaseBusinessImp", "handlePreRegister success, but not found preRegisterId!!!");
            UserInformation.getInstance().setPurchaseEnabled(false);
            return;
        }

        StorePurchaseData target = null;
        for (StorePurchaseData purchaseData : res) {
            if (productId.equals(purchaseData.getProductId())) {
                RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", "from_pre_register");
                UserInformation.getInstance().setPurchaseData(purchaseData);
                UserInformation.getInstance().setPurchaseEnabled(true);
                target = purchaseData;
            }
        }

        if (target != null) {
            // Removing from res changes the caller's list, which queryPurchaseEnd relies on.
            res.remove(target);
        }
    }

    @ActivityAnnotation
    public void getPreRegisterReward(Activity activity, String serverCode, String roleId, String roleName, OrderFactory serverPurchaseAction) {
        LogHelper.d("BasePurchaseBusinessImpl", "getGooglePreRegisterRewardIfNeed activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName + " serverPurchaseAction=" + serverPurchaseAction);
        final Context appContext = activity.getApplicationContext();
        // Requires the "googlePlay" publish platform and a configured pre-register product id.
        if (!isGooglePlayChannel(appContext)) {
            LogHelper.d("BasePurchaseBusinessImp", "getGooglePreRegisterRewardIfNeed invalid pre register!!");
            return;
        }

        // Proceeds only when UserInformation reports purchase blocked or enabled; enabled is set
        // by handlePreRegister after a matching purchase was found in history.
        if (UserInformation.getInstance().isPurchaseBlocked() || UserInformation.getInstance().isPurchaseEnabled()) {
            String productid = getPreRegisterProductId(activity.getApplicationContext());
            LogHelper.i("BasePurchaseBusinessImp", "getGooglePreRegisterRewardIfNeed productId=" + productid);
            // The store's record of a received reward stops any second claim.
            if (dao.isGetPreRegisterReward(activity)) {
                LogHelper.i("BasePurchaseBusinessImp", "you had got the pre-register reward. id=" + productid);
                return;
            }

            final PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, "1", serverCode, productid, "", "", "1");
            PurchaseUtils.fillAccountInfo(purchaseInfo);

            // Sets the Google Play key directly rather than through configurePlatform, since the
            // platform here is always GOOGLEPLAY.
            PlatformInfo.setGooglePlayApiKey(SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));
            // Passes the purchase data stored by handlePreRegister, so checkPurchaseHistory should
            // have completed first.
            PurchaseManager.getInstance().getPreRegisterReward(activity, PlatformInfo.Platform.GOOGLEPLAY, purchaseInfo, UserInformation.getInstance().getPurchaseData(), serverPurchaseAction, this, new PurchaseCallback<Bundle>()
            {
                @Override
                public void onSuccess(Bundle x) {
                    LogHelper.i("BasePurchaseBusinessImp", "getPreRegisterReward onSuccess");
                    clearCache(appContext);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    String logMsg = "[ code = " + errorCode + " ] " + msg;
                    LogHelper.w("BasePurchaseBusinessImp", "getPreRegisterReward onFailure msg = " + logMsg);

                    // Error code 20051 is handled like success: the cache is cleared and no
                    // failure is tracked. Every other code is tracked as a failed purchase with
                    // the unprefixed message.
                    if (errorCode == 20051) {
                        clearCache(appContext);
                    } else {
                        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.GOOGLEPLAY, errorCode, msg);
                    }
                }

                @Override
                public void onError(int errorCode, String msg, Map<String, Object> data) {
                    // Errors follow the failure path, so code 20051 clears the cache here too.
                    onFailure(errorCode, msg);
                }

                @Override
                public void onCancel() {
                    LogHelper.w("BasePurchaseBusinessImp", "getPreRegisterReward onCancel");
                }
            });
        } else {
            LogHelper.d("BasePurchaseBusinessImp", "用户不是来自于预注册！");
        }
    }

    protected PurchaseInfo buildPurchaseInfo(OrderInfo item) {
        return PurchaseUtils.toPurchaseInfo(item);
    }

    /**
     * Adapts a string ResultCallback3 into an OrderInfo PurchaseCallback. With a null listener
     * every result is dropped.
     */
    public class ProductDetailsCallback implements ResultCallback3<String>
    {

        private PurchaseCallback<OrderInfo> listener;
        private PurchaseInfo purchaseInfo;
        private PurchaseProductDetails productDetails;

        public ProductDetailsCallback(PurchaseInfo purchaseInfo, PurchaseProductDetails detail, PurchaseCallback<OrderInfo> callback) {
            this.purchaseInfo = purchaseInfo;
            this.productDetails = detail;
            this.listener = callback;
        }

        @Override
        public void onSuccess(int code, String data) {
            if (listener != null) {
                // The returned string becomes the cporderId argument, so a set delegate also
                // shapes this OrderInfo.
                OrderInfo info = buildPurchaseModel(data, purchaseInfo, productDetails);
                listener.onSuccess(info);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            if (listener != null) {
                listener.onFailure(errorCode, errorMsg);
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            if (listener != null) {
                // ResultCallback3 errors carry no extra data, so null is passed on.
                listener.onError(errorCode, msg, null);
            }
        }
    }

    /**
     * Adapts a StorePurchaseData result into a DeliverInfo PurchaseCallback; a null listener drops
     * every result.
     */
    public class PurchaseDataCallback implements ResultCallback3<StorePurchaseData>
    {
        private PurchaseCallback<DeliverInfo> listener;

        public PurchaseDataCallback(PurchaseCallback<DeliverInfo> callback) {
            this.listener = callback;
        }

        @Override
        public void onSuccess(int errorCode, StorePurchaseData StorePurchaseData) {
            if (listener != null) {
                // The DeliverInfo gets the product id copied out plus the whole purchase record.
                DeliverInfo deliverInfo = new DeliverInfo();
                deliverInfo.setProductId(StorePurchaseData.getProductId());
                deliverInfo.setStorePurchaseData(StorePurchaseData);
                listener.onSuccess(deliverInfo);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            if (listener != null) {
                listener.onFailure(errorCode, errorMsg);
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            if (listener != null) {
                listener.onError(errorCode, msg, null);
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards the result unchanged; PurchaseManager gets results through this class only when
        // the host activity calls it.
        PurchaseManager.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
    }

    public void onDestroy(Activity activity) {
        PurchaseManager.getInstance().destroy(activity);
    }

    @Override
    public OrderInfo buildPurchaseModel(String cporderId, PurchaseInfo mPurchaseInfo, PurchaseProductDetails productDetails) {
        if (delegate != null) {
            return delegate.buildPurchaseModel(cporderId, mPurchaseInfo, productDetails);
        } else {
            return PurchaseUtils.toRecord(cporderId, mPurchaseInfo, productDetails);
        }
    }
}
