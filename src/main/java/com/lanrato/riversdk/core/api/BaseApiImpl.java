/*
 * Adapts a game's SDK calls to internal managers: it builds purchase and role models from Bundles
 * or plain arguments, checks and launches purchases, forwards Activity lifecycle events, and
 * routes share, deep-link, Firebase token and product-detail queries to their singletons. State is
 * shared through singletons rather than fields: SDKInformation holds the config map read by
 * purchase, locale and product queries, and UserInformation holds login and locale state. onResume
 * initializes those singletons if needed, and onDestroy resets and clears them, so most calls
 * expect an onResume to have run since the last onDestroy. Many interface methods here only log,
 * and login, init, logout, user center and server-code reporting are left abstract for subclasses.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityChecker;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.authcallback.login.LoginManager2;
import com.lanrato.riversdk.core.storage.login.LoginDao;
import com.lanrato.riversdk.core.auth.action.AuthManager;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.debug.ActivityIntentHandler;
import com.lanrato.riversdk.core.debug.DebugTipSwitch;
import com.lanrato.riversdk.core.webshare.facebook.FacebookShare;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.helper.PurchaseResultUtils;
import com.lanrato.riversdk.core.helper.SdkUtil;
import com.lanrato.riversdk.core.jobservice.JobManager;
import com.lanrato.riversdk.core.lifecycle.LifecycleDispatcher;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusinessFactory;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusinessImp;
import com.lanrato.riversdk.core.purchase.business.PurchaseManager;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.view.ExitDialog;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import river.sdk.base.annotation.keep.ActivityAnnotation;
import river.sdk.base.component.ComponentManager;

/**
 * Subclasses must implement the abstract login, init, logout, user center and server-code methods.
 * They may override the protected hooks createPurchaseInfo, verifyPurchase and
 * getPurchaseErrDialogThemeColorRes to change how purchases are built, checked and shown.
 */
@ActivityAnnotation
public abstract class BaseApiImpl implements BaseSDKApi, PurchaseBusinessFactory.BusinessCreator {

    /**
     * Log tag passed to every LogHelper call in this class. It is separate from LogHelper.LOG_TAG,
     * which the config methods below set.
     */
    public static final String TAG = "RiverSDKBaseApiImpl";

    /**
     * Registers this instance with PurchaseBusinessFactory as its BusinessCreator, so creating any
     * subclass ties the factory to it before getPurchaseBusiness reads from the factory.
     */
    public BaseApiImpl() {
        PurchaseBusinessFactory.setCreator(this);
    }

    /**
     * Always stores log_tag in LogHelper.LOG_TAG, but calls LogHelper.init only in debug mode.
     * Compare initLogParams, which always calls init and computes the flag itself.
     */
    protected void configSDKValue(Context context, String log_tag, boolean debugMode) {
        LogHelper.d(TAG, "configSDKValue context=" + context + " log_tag=" + log_tag + " debugMode="
                + (debugMode ? 1 : 0));
        LogHelper.LOG_TAG = log_tag;
        // With debugMode false, init is skipped, and LogHelper keeps whatever setup earlier calls
        // gave it.
        if (debugMode) {
            LogHelper.init(context, log_tag, debugMode);
        }
    }

    /**
     * Turns a game-supplied Bundle into a PurchaseInfo by way of createPurchaseInfo, so subclass
     * overrides of that hook also apply to Bundle purchases.
     */
    public PurchaseInfo convertPurchaseInfo(Bundle paramsBundle) {
        LogHelper.d(TAG, "convertPurchaseInfo paramsBundle=" + paramsBundle);
        // A null Bundle gives a default-constructed PurchaseInfo rather than null. Whether it is
        // usable is left to verifyPurchase's isVaild check.
        if (paramsBundle == null) {
            return new PurchaseInfo();
        }

        // A missing purchaseType defaults to 1, the same value the shorter string overloads and
        // sqSDKRequestGoogleSkuDetail pass.
        int purchaseType = paramsBundle.getInt("purchaseType", 1);

        // 基本参数
        String roleId = paramsBundle.getString("roleId", "");
        // Each string key is read with an empty-string default, and Bundle.getString returns that
        // default for a missing key or a null value, so none of these locals is null.
        String roleName = paramsBundle.getString("roleName", "");
        String roleLevel = paramsBundle.getString("roleLevel", "");
        String serverId = paramsBundle.getString("serverId", "");
        String productId = paramsBundle.getString("productId", "");
        String cpOrderId = paramsBundle.getString("cpOrderId", "");

        // 扩展参数
        String cpProductId = paramsBundle.getString("cpProductId", "");
        String tagCurrency = paramsBundle.getString("tagCurrency", "");
        String tagMoney = paramsBundle.getString("tagMoney", "");
        String productDesc = paramsBundle.getString("productDesc", "");
        String remark = paramsBundle.getString("remark", "");
        // openLimited is not a createPurchaseInfo parameter, so it is applied to the built object
        // afterwards.
        boolean openLimited = paramsBundle.getBoolean("openLimited", false);

        PurchaseInfo purchaseInfo = createPurchaseInfo(purchaseType, roleId, roleName, roleLevel, serverId, productId,
                cpOrderId, cpProductId, tagCurrency, tagMoney, productDesc, remark);
        // Of the purchase paths here, only this Bundle path sets openLimited. The string-argument
        // overloads leave it at PurchaseInfo's own default.
        purchaseInfo.setOpenLimited(openLimited);
        return purchaseInfo;
    }

    /**
     * Builds a RoleData from a Bundle, with a null Bundle giving a default-constructed RoleData,
     * and missing keys giving empty strings.
     */
    public RoleData convertRoleData(Bundle paramsBundle) {
        LogHelper.d(TAG, "convertRoleData paramsBundle=" + paramsBundle);
        if (paramsBundle == null) {
            return new RoleData();
        }

        // The server id is read from the key serverCode, while convertPurchaseInfo reads serverId,
        // so a caller filling both Bundles must use the matching key for each.
        String serverID = paramsBundle.getString("serverCode", "");
        String roleID = paramsBundle.getString("roleId", "");
        String roleName = paramsBundle.getString("roleName", "");

        String roleLevel = paramsBundle.getString("roleLevel", "");
        String vipLevel = paramsBundle.getString("vipLevel", "");
        String diamonds = paramsBundle.getString("diamonds", "");

        String castleLevel = paramsBundle.getString("castleLevel", "");

        return new RoleData(serverID, roleID, roleName, roleLevel, vipLevel, diamonds, castleLevel);
    }

    /**
     * Central factory for purchase models, used by both the Bundle path and the string-argument
     * overloads. On top of the given fields it adds the purchase mode from config and the platform
     * from PurchaseUtils.
     */
    protected PurchaseInfo createPurchaseInfo(int purchaseType, String roleId, String roleName, String roleLevel,
            String serverId, String productId, String cpOrderId, String cpProductId, String tagCurrency,
            String tagMoney, String productDesc, String remark) {
        LogHelper.d(TAG, "createPurchaseInfo purchaseType=" + purchaseType + " roleId=" + roleId + " roleName="
                + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId
                + " cpOrderId=" + cpOrderId + " cpProductId=" + cpProductId + " tagCurrency=" + tagCurrency
                + " tagMoney=" + tagMoney + " productDesc=" + productDesc + " remark=" + remark);
        PurchaseInfo purchaseInfo = new PurchaseInfo(purchaseType, roleId, roleName, roleLevel, serverId, productId,
                cpOrderId, cpProductId, tagCurrency, tagMoney, productDesc, remark);

        // PURCHASE_MODE is looked up in SDKInformation's config map with "1" as the fallback, so a
        // config without that key still gives mode "1".
        purchaseInfo.setPurchaseMode(SDKInformation.getInstance().getConfigMap()
                .getStringData("PURCHASE_MODE", "1"));
        // The platform comes from PurchaseUtils.getPurchasePlatform and is not taken from the
        // caller's arguments.
        purchaseInfo.setPlatform(PurchaseUtils.getPurchasePlatform());

        return purchaseInfo;
    }

    /**
     * Reports a failure to an SDKCallback2 as a status code plus a map. A null callback makes this
     * a no-op, which lets the deep-link error paths call it without their own null checks.
     */
    protected void errorCallback(int statusCode, String msg, SDKCallback2 callback) {
        LogHelper.d(TAG, "errorCallback statusCode=" + statusCode + " msg=" + msg + " callback=" + callback);
        if (callback != null) {
            Map<String, String> map = new HashMap<>();
            // The msg entry is only added when msg is non-empty, so errorCallback(0, "", cb) calls
            // cb.onResult(0, {}) with an empty map.
            if (StringUtils.isNotEmpty(msg)) {
                map.put("msg", msg);
            }
            callback.onResult(statusCode, map);
        }
    }

    /**
     * Reads FACEBOOK_APP_ID from the config map and registers it with PlatformInfo. It then
     * initializes an AuthManager set to the FACEBOOK platform with the given context.
     */
    public void facebookInit(Context context) {
        LogHelper.d(TAG, "facebookInit context=" + context);
        // 获取配置的facebook的appid
        String facebook_app_id =
                SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
        // The app id is stored in PlatformInfo before AuthManager.init runs for that platform.
        PlatformInfo.configureFacebook(facebook_app_id);

        new AuthManager().setPlatform(PlatformInfo.Platform.FACEBOOK).init(context);
    }

    /**
     * Returns the factory's default business, which handlePurchase uses to launch every purchase
     * that passes verification.
     */
    public PurchaseBusinessImp getPurchaseBusiness() {
        LogHelper.d(TAG, "getPurchaseBusiness");
        return PurchaseBusinessFactory.getDefaultBusiness();
    }

    /**
     * Reports init data to the game and does no setup work itself. It collects the package name,
     * product id, platform code and device from config, and the pid and channel id from the
     * meta-data bundle.
     */
    public void handleInit(Context context, DataBundle metaDataBundle, final SDKCallback initCallback) {
        LogHelper.d(TAG, "handleInit context=" + context + " metaDataBundle=" + metaDataBundle + " initCallback="
                + initCallback);

        // metaDataBundle is read without a null check, so callers must pass a non-null bundle even
        // when initCallback is null.
        String pid = metaDataBundle.getStringData("RiverSDK.Pid");
        String channelId = metaDataBundle.getStringData("RiverSDK.PublishPlatform");

        // With a null callback the map is never built, and the method only reads the two meta-data
        // values.
        if (initCallback != null) {
            // 构建回调参数
            Map<String, String> map = new HashMap<>();
            map.put("packageName", context.getPackageName());
            map.put("gid", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
            map.put("ptCode", SDKInformation.getInstance().getConfigMap().getStringData("PTCODE"));
            map.put("device", SDKInformation.getInstance().getDevicePlatform());
            map.put("pid", pid);
            map.put("channelId", channelId);

            LogHelper.i(TAG, "---init callback params---");
            LogHelper.i(TAG, map);
            LogHelper.i(TAG, "---init callback params---");
            // Status 1 is sent without checking any of the collected values.
            initCallback.onResult(1, map);
        }
    }

    /**
     * Shared tail of every purchase entry point. It first runs verifyPurchase. A failure is
     * reported through PurchaseResultUtils.purchase, with the error dialog color and the verify
     * status and message. A success registers a wrapped callback under PURCHASE in
     * SDKCallbackInstance, then launches the purchase.
     */
    protected void handlePurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback purchaseCallback) {
        LogHelper.d(TAG, "handlePurchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback="
                + purchaseCallback);
        // The color comes from an overridable hook. The base returns -1, which is passed on
        // unchanged to both the error report and the wrapped callback.
        int themeColorRes = getPurchaseErrDialogThemeColorRes(activity.getApplicationContext());

        // 验证参数
        VerifyResult verifyResult = verifyPurchase(activity, purchaseInfo);
        // On failure, verifyPurchase supplies status 0 and a message, and the method returns
        // before any callback is registered or purchase launched.
        if (!verifyResult.isVaild()) {
            // 验证失败，提示失败信息，并回调callback
            PurchaseResultUtils.purchase(activity, themeColorRes, purchaseInfo, verifyResult.getStatusCode(),
                    verifyResult.getMsg(), purchaseCallback);
            return;
        }

        // 实际购买
        SDKCallbackInstance.getInstance()
                .registerCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE,
                        PurchaseResultUtils.wrapCallback(activity, purchaseInfo, themeColorRes, purchaseCallback));
        // Registration comes first, so the wrapped callback is already in SDKCallbackInstance when
        // launchPurchase starts. The caller's raw callback is also given to launchPurchase
        // directly.
        getPurchaseBusiness().launchPurchase(activity, purchaseInfo, purchaseCallback);
    }

    /**
     * Sets LogHelper.LOG_TAG, then always calls LogHelper.init. Logging is turned on when LoginDao
     * reports a stored log status for this context, or when DebugTipSwitch is enabled.
     */
    public void initLogParams(Context context, String log_tag) {
        LogHelper.d(TAG, "initLogParams context=" + context + " log_tag=" + log_tag);

        LogHelper.LOG_TAG = log_tag;
        boolean isLogStatus = new LoginDao().isLogStatus(context);
        boolean isTestVersion = DebugTipSwitch.isEnabled();
        // Either flag alone is enough: a stored log status of true with the debug switch off still
        // gives init(context, log_tag, true).
        if (isLogStatus || isTestVersion) {
            LogHelper.init(context, log_tag, true);
        } else {
            LogHelper.init(context, log_tag, false);
        }
    }

    /**
     * Applies the SDK language in priority order: a cached code from UserInformation, then the
     * LANGUAGE config entry, then the device language and country from SDKInformation.
     */
    protected void initSDKLocale(Context context) {
        LogHelper.d(TAG, "initSDKLocale context=" + context);
        // The value read through getLoginCountCache is treated as a locale code here, and zero
        // means no code is cached, which moves on to the config branch.
        int sdkLocale = UserInformation.getInstance().getLoginCountCache();
        if (sdkLocale != 0) {
            Configuration config = SdkUtil.configSdkLocale(context, sdkLocale);
            // configSdkLocale returns a Configuration, and its locale's language and full toString
            // form are passed to configAppLanguage.
            SdkUtil.configAppLanguage(config.locale.getLanguage(), config.locale.toString());

        } else {
            String language =
                    SDKInformation.getInstance().getConfigMap().getStringData("LANGUAGE");
            if (StringUtils.isNotEmpty(language)) {
                // LANGUAGE must hold a decimal integer string. Integer.valueOf throws
                // NumberFormatException for anything else, and that exception propagates out of
                // this method.
                sdkLocale = Integer.valueOf(language);
                // The parsed code is stored through setVipLevel, the same call
                // sqSDKSetLocalLanguage uses for its language code.
                UserInformation.getInstance().setVipLevel(sdkLocale);
                Configuration config = SdkUtil.configSdkLocale(context, sdkLocale);
                SdkUtil.configAppLanguage(config.locale.getLanguage(), config.locale.toString());
            } else {
                // Final fallback with no cached or configured code. Language "en" and country "US"
                // would give configAppLanguage("en", "en-US").
                String systemLanguage = SDKInformation.getInstance().getLanguage();
                SdkUtil.configAppLanguage(systemLanguage,
                        systemLanguage + "-" + SDKInformation.getInstance().getCountry());
            }
        }
    }

    /**
     * Builds the web cache interceptor, installs it in the WebViewCacheInterceptorInst singleton,
     * and then asks that singleton for the static resource list. The cache directory is the app
     * cache dir plus the platform name, so platform "x" caches under <cacheDir>/x, and different
     * platforms get separate directories.
     */
    public void initWebInterceptor(Context context, String platform, Class interceptorClass) {
        LogHelper.d(TAG, "initWebInterceptor context=" + context + " platform=" + platform + " interceptorClazz="
                + interceptorClass);
        //你的所有缓存规则都在这里，他决定了你要存储那些东西。
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();

        //缓存文件的存放路径，这个地方应该尽可能唯一，否则可能出现冲突
        String cachePath = context.getCacheDir().getAbsolutePath() + File.separator + platform;

        //初始化缓存模块
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(context);
        // Assets are read from the static asset directory, using a default CacheExtensionConfig
        // and the per-platform cache path built above.
        builder.setAssetDir("static")
                .setCacheExtensionConfig(cacheExtensionConfig)
                .setCachePath(cachePath);

        WebViewCacheInterceptor webViewCacheInterceptor = null;
        // 通过反射调用其Builder构造函数来实例化
        try {
            // interceptorClass must be a WebViewCacheInterceptor subclass with a public
            // constructor that takes exactly one Builder, since getConstructor only finds public
            // constructors with a matching parameter list.
            Constructor constructor = interceptorClass.getConstructor(WebViewCacheInterceptor.Builder.class);
            webViewCacheInterceptor = (WebViewCacheInterceptor) constructor.newInstance(builder);
        } catch (Exception e) {
            // On any reflective exception the stack trace is printed, and the interceptor variable
            // stays null when init is called below.
            e.printStackTrace();
        }
        // init must run before getStaticResourceList, because the list request and closeIntercept
        // both go through the same singleton.
        WebViewCacheInterceptorInst.getInstance()
                .init(webViewCacheInterceptor);
        // Interception stays on only if the list loads. Both onError and onFailure call
        // closeIntercept, and onSuccess only logs without using the returned entry data.
        WebViewCacheInterceptorInst.getInstance()
                .getStaticResourceList(new ResultCallback3<CacheEntryData>() {
                    @Override
                    public void onError(int msgCode, String msg) {
                        WebViewCacheInterceptorInst.getInstance().closeIntercept();
                        LogHelper.i(TAG, "getStaticResourceList onError msg=" + msg);
                    }

                    @Override
                    public void onFailure(int netCode, String msg) {
                        WebViewCacheInterceptorInst.getInstance().closeIntercept();
                        LogHelper.i(TAG, "getStaticResourceList onFailure msg=" + msg);
                    }

                    @Override
                    public void onSuccess(int code, CacheEntryData cacheEntryData) {
                        LogHelper.i(TAG, "getStaticResourceList success");
                    }
                });
    }

    /**
     * onActivityResult生命周期接管
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode="
                + resultCode + " data=" + data);
        // 处理第三方的onActivityResult的回调
        SocialShareManager.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
        // Every activity result is passed first to SocialShareManager and then to FacebookShare,
        // and each gets the same request code, result code and data.
        FacebookShare.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * onCreate生命周期接管
     */
    @Override
    public void onCreate(Activity activity) {
        // Logs the app's key hash from ActivityChecker each time an Activity is created.
        LogHelper.d(TAG, "onCreate activity=" + activity);
        LogHelper.i(TAG, "the app keyhash: " + ActivityChecker.getKeyHash(activity));
        // The launch intent is given to ActivityIntentHandler before LifecycleDispatcher is told
        // about onCreate.
        ActivityIntentHandler.handleIntent(activity, activity.getIntent());

        LifecycleDispatcher.getInstance().onCreate(activity);
    }

    /**
     * onDestroy生命周期接管
     */
    @Override
    public void onDestroy(Activity activity) {
        // Tears down SDK state in a fixed order. It releases components and notifies the
        // dispatcher first, then resets SDKInformation and clears the user and realtime login
        // storage, then releases both share managers, and last cancels all jobs.
        LogHelper.d(TAG, "onDestroy activity=" + activity);
        ComponentManager.getInstance().release();

        LifecycleDispatcher.getInstance().onDestroy(activity);

        // The reset runs after LifecycleDispatcher.onDestroy, so listeners still see SDK and user
        // state during their own destroy handling. After this, SDKInformation relies on the next
        // onResume's initIfNeeded to be set up again.
        SDKInformation.getInstance().reset();
        UserInformation.getInstance().clearUser(activity.getApplicationContext());
        new LoginDao().clearRealtimeStorage(activity.getApplicationContext());

        SocialShareManager.getInstance().release(activity.getApplicationContext());
        FacebookShare.getInstance().release(activity.getApplicationContext());

        // Cancels every job in JobManager, not only ones tied to this Activity.
        JobManager.getInstance().cancelAll();
    }

    /**
     * onNewIntent生命周期接管
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Only logs. Unlike onCreate, the new intent is not passed to ActivityIntentHandler here.
        LogHelper.d(TAG, "onNewIntent activity=" + activity + " intent=" + intent);
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity=" + activity);

        LifecycleDispatcher.getInstance().onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart activity=" + activity);
    }

    @Override
    public void onResume(Activity activity) {
        // Dispatches onResume to LifecycleDispatcher before SDKInformation and UserInformation are
        // set up, so listeners run before initIfNeeded on this call.
        LogHelper.d(TAG, "onResume activity=" + activity);

        LifecycleDispatcher.getInstance().onResume(activity);

        // The config class is named by a fully qualified string, so renaming or moving that class
        // requires changing this literal too.
        SDKInformation.getInstance().initIfNeeded(activity, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().initContext(activity);

        // LogHelper.resumePrint runs last, after the context-dependent singletons are ready.
        LogHelper.resumePrint(activity.getApplicationContext());
    }

    @Override
    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart activity=" + activity);

        LifecycleDispatcher.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity=" + activity);

        LifecycleDispatcher.getInstance().onStop(activity);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        // Stores the orientation value through UserInformation.setAgeGroup. No rotation is applied
        // to any Activity here.
        LogHelper.d(TAG, "setScreenOrientation orientation=" + orientation);
        UserInformation.getInstance().setAgeGroup(orientation);
    }

    /**
     * Abstract, like the other login, init, logout and user-center entry points. The base class
     * leaves them to subclasses.
     */
    @Override
    public abstract void sqSDKAutoLogin(Activity activity, SDKCallback loginCallback);

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        // Several interface methods in this class only log their arguments, as this one does, and
        // send no callback result. Subclasses must override them to get any behavior.
        LogHelper.d(TAG, "sqSDKBindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback);
    }

    @Override
    public void sqSDKExitGame(Activity context, SDKCallback exitCallback) {
        LogHelper.d(TAG, "sqSDKExitGame activity=" + context + " callback=" + exitCallback);
        // ExitDialog.show receives both the Activity and the exit callback.
        ExitDialog.show(context, exitCallback);
    }

    // 玩家完成Facebook登录后获取游戏内好友
    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFBInGameFriendInfo activity=" + activity + " callback=" + callback);
        // Friend info is fetched by SocialShareManager.loginWithFacebook, which also gets the
        // caller's callback.
        SocialShareManager.getInstance().loginWithFacebook(activity, callback);
    }

    @Override
    public abstract void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    // 处理deeplink跳转
    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, final SDKCallback callback) {
        // Error and failure results from SocialShareManager.handleDeepLink both go through
        // errorCallback, which skips a null callback and adds msg only when it is non-empty. A
        // success passes the manager's status and map through unchanged.
        LogHelper.d(TAG, "sqSDKGetDeepLinkData activity=" + activity + " intent=" + intent + " callback=" + callback);
        SocialShareManager.getInstance().handleDeepLink(activity, intent, new ResultCallback3<Map<String, String>>() {
            @Override
            public void onError(int statusCode, String msg) {
                errorCallback(statusCode, msg, callback);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                errorCallback(statusCode, msg, callback);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> result) {
                // This success path calls callback.onResult directly.
                callback.onResult(statusCode, result);
            }
        });
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetFirebaseToken activity=" + activity + " callback=" + callback);
        // With a null callback no token request is made at all.
        if (callback != null) {
            FirebaseWrapper.getInstance().getInstanceId(activity, new FirebaseWrapper.ResultCallback<String>() {
                @Override
                public void onFailed(int errorCode, String msg) {
                    // A failure returns Firebase's own error code, with a map holding only msg.
                    if (callback != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("msg", msg);
                        callback.onResult(errorCode, map);
                    }
                }

                @Override
                public void onSuccess(String token) {
                    if (callback != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("fcmToken", token);
                        // A success always returns status 1, with the token under the key
                        // fcmToken.
                        callback.onResult(1, map);
                    }
                }
            });
        }
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        // Google, Huawei, Line, Naver and Twitter login only log here. Subclasses that support a
        // provider must override its method.
        LogHelper.d(TAG, "sqSDKGoogleLogin activity=" + activity + " callback=" + callback);
    }

    @Override
    public abstract void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKHuaweiLogin activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle paramsBundle, SDKCallback purchaseCallback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " paramsBundle=" + paramsBundle + " callback="
                + purchaseCallback);
        // 防重复点击
        if (CommonUtils.isDoubleClick()) {
            // A call counted as a double click by CommonUtils.isDoubleClick returns without any
            // callback result, so the game gets no response for that tap.
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }

        // The Bundle route goes through convertPurchaseInfo, which also reads the extended fields
        // and openLimited, and then joins the shared handlePurchase path.
        PurchaseInfo purchaseInfo = convertPurchaseInfo(paramsBundle);
        handlePurchase(activity, purchaseInfo, purchaseCallback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
            String productId, String cpOrderId, String remark, SDKCallback purchaseCallback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName
                + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId="
                + cpOrderId + " remark=" + remark + " callback=" + purchaseCallback);
        // The shortest overload fills cpProductId with "" and purchaseType with 1, then defers to
        // the full overload.
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", remark,
                1, purchaseCallback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
            String productId, String cpOrderId, String remark, int purchaseType, SDKCallback purchaseCallback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName
                + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId="
                + cpOrderId + " remark=" + remark + " purchaseType=" + purchaseType + " callback=" + purchaseCallback);
        // Adds only cpProductId "" before deferring. The double-click check sits in the full
        // overload, so each chained call is checked once.
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", remark,
                purchaseType, purchaseCallback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
            String productId, String cpOrderId, String cpProductId, String remark, int purchaseType,
            SDKCallback purchaseCallback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName
                + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId="
                + cpOrderId + " cpProductId=" + cpProductId + " remark=" + remark + " pruchaseType=" + purchaseType
                + " callback=" + purchaseCallback);
        // 防重复点击
        if (CommonUtils.isDoubleClick()) {
            // Same silent double-click guard as the Bundle route: the call returns with no
            // callback.
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }

        // tagCurrency, tagMoney and productDesc are always empty on this route. Only the Bundle
        // route can supply them.
        PurchaseInfo purchaseInfo = createPurchaseInfo(purchaseType, roleId, roleName, roleLevel, serverId, productId,
                cpOrderId, cpProductId, "", "", "", remark);
        handlePurchase(activity, purchaseInfo, purchaseCallback);
    }

    @Override
    public void sqSDKInit(Activity activity) {
        LogHelper.d(TAG, "sqSDKInit activity=" + activity);
        // Forwards a null callback, so the abstract two-argument sqSDKInit must accept null.
        // handleInit already skips a null callback.
        sqSDKInit(activity, null);
    }

    @Override
    public abstract void sqSDKInit(Activity activity, SDKCallback initCallback);

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String content, SDKCallback callback) {
        LogHelper.d(TAG,
                "sqSDKInviteFBFriends activity=" + activity + " title=" + title + " message=" + content + " callback="
                        + callback);
        // Title and content go straight to SocialShareManager.shareToFriends with the callback.
        SocialShareManager.getInstance().shareToFriends(activity, title, content, callback);
    }

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKLineLogin activity=" + activity + " callback=" + callback);
    }

    @Override
    public abstract void sqSDKLogout(Context context, SDKCallback loginOutCallback);

    // NAVER登录
    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKNaverLogin activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        LogHelper.d(TAG, "sqSDKOpenGameHelper activity=" + activity);
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " callback=" + callback);
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String serverID, String roleID, String roleName) {
        LogHelper.d(TAG, "sqSDKOpenWebFloatView activity=" + activity + " serverId=" + serverID + " roleId=" + roleID
                + " roleName=" + roleName);
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=" + activity + " serverId=" + serverCode
                + " roleId=" + roleId + " roleName=" + roleName);
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLocalFAQView activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback initCallback) {
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=" + activity + " callback=" + initCallback);
    }

    /**
     * Configures Naver lazily. While PlatformInfo has no configured NAVER entry, it reads the cafe
     * id, client id and client secret from string resources, and if any is empty it logs an error
     * and returns without launching. Otherwise it configures NAVER with the app name and launches.
     * Once NAVER is configured, later calls skip straight to launch.
     */
    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        LogHelper.d(TAG, "sqSDKPresentNaverSDKMainView activity=" + activity);
        // 第一次调用才注册
        Map<PlatformInfo.Platform, PlatformInfo.PlatformConfig> configs = PlatformInfo.appIdConfigs;
        // appIdConfigs must already contain an entry for NAVER, because get's result is
        // dereferenced without a null check.
        if (!configs.get(PlatformInfo.Platform.NAVER).isConfigured()) {
            // The three values come from app string resources named riversdk_naver_cafeId,
            // riversdk_naver_clientId and riversdk_naver_clientSecret.
            String cafeId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientId");
            String clientSecret =
                    ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientSecret");
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView cafeId=" + cafeId);
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientId=" + clientId);
            // The secret is logged only as *** when present, or as an empty string when absent.
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientSecret="
                    + (StringUtils.isNotEmpty(clientSecret) ? "***" : ""));

            // All three values must be non-empty. For example, a present cafe id and secret with
            // an empty client id still stops here, and NAVER stays unconfigured.
            if (!StringUtils.isNotEmpty(clientId) || !StringUtils.isNotEmpty(cafeId)
                    || !StringUtils.isNotEmpty(clientSecret)) {
                LogHelper.e(TAG, "sqSDKPresentNaverSDKMainView the params is empty!");
                return;
            }
            // The app name from ActivityChecker is passed along with the three resource values.
            PlatformInfo.configureNaver(cafeId, clientId, clientSecret,
                    ActivityChecker.getAppName(activity.getApplicationContext()));
            new SocialAction().setPlatform(PlatformInfo.Platform.NAVER).launch(activity);
        } else {
            // Same launch as the first-call branch, without reading resources again.
            new SocialAction().setPlatform(PlatformInfo.Platform.NAVER).launch(activity);
        }
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentNoticeView context=" + context + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        LogHelper.d(TAG, "sqSDKPresentOnlineChatView activity=" + activity);
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserBindCenter activity=" + activity + " callback=" + callback);
    }

    @Override
    public abstract void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double value, String currency) {
        LogHelper.d(TAG, "sqSDKReportFacebookEvent context=" + context + " eventName=" + eventName + " value=" + value
                + " currency=" + currency);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventName, String eventValue) {
        LogHelper.d(TAG, "sqSDKReportGoogleEvent context=" + context + " label=" + eventName + " value=" + eventValue);
    }

    @Override
    public void sqSDKReportServerCode(Activity context, Bundle paramsBundle) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + context + " paramsBundle=" + paramsBundle);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode);
        // Forwards with empty roleId and roleName to the abstract four-argument overload.
        sqSDKReportServerCode(activity, serverCode, "", "");
    }

    @Override
    public abstract void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity context, List<String> list, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + context + " skuList=" + list + " callback="
                + callback);
        // Defaults purchaseType to 1 before the full query.
        sqSDKRequestGoogleSkuDetail(context, 1, list, callback);
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int purchaseType, List<String> list,
            final SDKCallback callback) {
        LogHelper.d(TAG,
                "sqSDKRequestGoogleSkuDetail activity=" + activity + " type=" + purchaseType + " skuList=" + list
                        + " callback=" + callback);
        // The application context, not the Activity, is handed to PurchaseManager.
        Context context = activity.getApplicationContext();
        final Map retMap = new HashMap();

        // A null or empty list returns status 0 with msg "the skuList is empty!", and no store is
        // queried. callback is used without a null check on every path.
        if (list == null || list.size() == 0) {
            LogHelper.i(TAG, "sqSDKRequestGoogleSkuDetail the skuList is empty");
            retMap.put("msg", "the skuList is empty!");
            callback.onResult(0, retMap);
            return;
        }

        // The store is chosen from RiverSDK.Store in the user-info bundle. "oneStore" and "huawei"
        // are matched exactly, case included, and any other value, null included, selects Google
        // Play.
        String purchaseChannel = SDKInformation.getInstance().getUserInfoBundle().getStringData("RiverSDK.Store");
        PlatformInfo.Platform platform;
        // OneStore is configured from the ONESTORE_APPID and ONESTORE_API_KEY config entries
        // before it is queried.
        if ("oneStore".equals(purchaseChannel)) {
            String apiKey =
                    SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_API_KEY");
            PlatformInfo.configureOneStore(
                    SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID"),
                    apiKey);
            platform = PlatformInfo.Platform.ONESTORE;
        } else if ("huawei".equals(purchaseChannel)) {
            // The huawei branch takes its key from the GOOGLE_API_KEY config entry and stores it
            // with setHuaweiApiKey.
            String apiKey =
                    SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
            PlatformInfo.setHuaweiApiKey(apiKey);
            platform = PlatformInfo.Platform.HUAWEI;
        } else {
            // The default branch stores GOOGLE_API_KEY with setGooglePlayApiKey and queries Google
            // Play.
            String gpApiKey =
                    SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
            PlatformInfo.setGooglePlayApiKey(gpApiKey);
            platform = PlatformInfo.Platform.GOOGLEPLAY;
        }

        // Every non-success outcome ends in onFailure, which returns status 0 with msg. onSuccess
        // returns status 1.
        PurchaseManager.getInstance()
                .queryProductIdDetails(context, platform, purchaseType, list, new PurchaseCallback<JSONObject>() {
                    @Override
                    public void onCancel() {
                        // A cancel is reported as onFailure(-1, "cancel"), so the game gets status
                        // 0 with msg "cancel". The -1 is not passed on.
                        onFailure(-1, "cancel");
                    }

                    @Override
                    public void onError(int errCode, String errMsg, Map<String, Object> firstSubs) {
                        onFailure(errCode, errMsg);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // Writes into the same retMap created before the empty-list check, then
                        // returns it with status 0. The errCode is dropped.
                        retMap.put("msg", errMsg);
                        callback.onResult(0, retMap);
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The JSON result is flattened into a map by JsonUtils.jsonToMap.
                        callback.onResult(1, JsonUtils.jsonToMap(jsonObject));
                    }
                });
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback accountBindCallback) {
        LogHelper.d(TAG, "sqSDKSetAccountBindCallback callback=" + accountBindCallback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKSetGameVersion(String gameVersion) {
        LogHelper.d(TAG, "sqSDKSetGameVersion version=" + gameVersion);
        // The version is stored in RiverDataMonitor.
        RiverDataMonitor.getInstance().setGameVersion(gameVersion);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        LogHelper.d(TAG, "sqSDKSetLocalLanguage activity=" + activity + " iso=" + language);
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + language);
        // Stores the code through setVipLevel and then applies it, the same steps as
        // initSDKLocale's LANGUAGE branch, so both paths leave the same stored value.
        UserInformation.getInstance().setVipLevel(language);
        // The locale is configured on the application context, so it does not depend on this
        // Activity.
        Configuration config = SdkUtil.configSdkLocale(activity.getApplicationContext(), language);
        SdkUtil.configAppLanguage(config.locale.getLanguage(), config.locale.toString());
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback=" + callback);
    }

    @Override
    @ActivityAnnotation
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType, final String title,
            final String shareUrl, final Uri imgUri, final SDKCallback callback) {
        // Returns at once. The share itself runs later on TaskExecutor, so the callback result
        // arrives from that task, and parameters are final so the anonymous Runnable can capture
        // them.
        LogHelper.d(TAG,
                "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " title=" + title
                        + " shareUrl=" + shareUrl + " imgUri=" + imgUri + " callback=" + callback);
        // 在后台任务中执行分享
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // SocialShareManager.share receives the same Activity, type, title, url, image and
                // callback the caller passed.
                SocialShareManager.getInstance()
                        .share(activity, socialType, title, shareUrl, imgUri, callback);
            }
        });
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, Uri imgUri,
            String serverId, String roleId, String roleName, SDKCallback callback) {
        // This award-based share overload only logs. No share is started and no callback is sent.
        LogHelper.d(TAG,
                "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " awardId=" + awardId
                        + " imgUri=" + imgUri + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName
                        + " callback=" + callback);
    }

    @Override
    public void sqSDKTrackGameEvent(String eventName, String attributionName, String attributionValue) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventType=" + eventName + " eventName=" + attributionName
                + " eventValue=" + attributionValue);

        LogHelper.i(TAG,
                "sqSDKTrackGameEvent eventType=" + eventName + ",eventName=" + attributionName + ",eventValue="
                        + attributionValue);

        // Logged at both debug and info level before being handed to
        // RiverDataMonitor.trackGameEvent.
        RiverDataMonitor.getInstance().trackGameEvent(eventName, attributionName, attributionValue);
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback loginCallback) {
        LogHelper.d(TAG, "sqSDKTwitterLogin activity=" + activity + " callback=" + loginCallback);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        LogHelper.d(TAG,
                "sqSDKUnbindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback);
    }

    @Override
    public boolean sqSDKhasLogin() {
        LogHelper.d(TAG, "sqSDKhasLogin");
        // Login state here comes from LoginManager2.isLoggedIn, while verifyPurchase checks
        // UserInformation.isLoggedIn.
        return LoginManager2.isLoggedIn();
    }

    protected int getPurchaseErrDialogThemeColorRes(Context context) {
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=" + context);
        // The base returns -1. Subclasses override this to give handlePurchase a color resource
        // for the purchase error dialog.
        return -1;
    }

    // 验证购买参数是否合法
    protected VerifyResult verifyPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        // The login check runs before the parameter check. A logged-out user with a null
        // purchaseInfo therefore gets the login message, status 0. A logged-in user with a null or
        // invalid purchaseInfo gets the r1_gp_purchase_error message, status 0. A pass returns
        // status 1 with "SUCCESS".
        LogHelper.d(TAG, "verifyPurchase activity=" + activity + " purchaseInfo=" + purchaseInfo);
        // 校验是否登录
        if (!UserInformation.getInstance().isLoggedIn()) {
            LogHelper.w(TAG, "handlePurchase not login!");
            // The login message is the r1_toast_login_info string, prefixed with the fixed
            // bracketed code, and loaded through the Activity.
            String msg = "[10002]" + ResourceUtils.getString(activity, "r1_toast_login_info");
            return new VerifyResult(false, 0, msg);
        }

        // 校验支付参数
        if (purchaseInfo == null || !purchaseInfo.isVaild()) {
            LogHelper.w(TAG, "handlePurchase params is invalid!!");
            // Covers both a null purchaseInfo and one whose isVaild returns false.
            String msg = ResourceUtils.getString(activity, "r1_gp_purchase_error");
            return new VerifyResult(false, 0, msg);
        }

        // handlePurchase reads only isVaild on success, so status 1 and "SUCCESS" are not used on
        // that path.
        return new VerifyResult(true, 1, "SUCCESS");
    }

    /**
     * Mutable holder for a verification outcome: a valid flag, a status code and a message.
     */
    public static class VerifyResult {

        private String msg;
        private int statusCode;
        private boolean valid;

        /**
         * The no-argument constructor leaves valid false, statusCode 0 and msg null until the
         * setters are called.
         */
        public VerifyResult() {
        }

        public VerifyResult(boolean valid, int statusCode, String msg) {
            this.valid = valid;
            this.statusCode = statusCode;
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public boolean isVaild() {
            return valid;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setVaild(boolean valid) {
            this.valid = valid;
        }
    }
}
