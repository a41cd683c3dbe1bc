/*
 * Maps the SDK entry points inherited from BaseApiImpl onto Ujoy login, purchase, web view, share
 * and role-report helpers. Each call logs its arguments. Most calls then either register the
 * caller's callback in the shared SDKCallbackInstance under a type (LOGIN, PURCHASE or WEBVIEW),
 * or wrap it in a ResultCallback3 that sends both error and failure to errorCallback and success
 * to onResult. sqSDKInit loads the config map that initAdSdk and the Facebook social center read,
 * and registers the share handlers that sqSDKShareToSocialAPP uses. Views that need a session show
 * a login toast when no user is logged in.
 */
package com.lanrato.riversdk.ujoy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.api.BaseApiImpl;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.helper.PurchaseResultUtils;
import com.lanrato.riversdk.core.helper.UpdatePlugin;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.manager.PurchaseManager;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusinessImp;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.ResupplyManager;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.share.platforms.FacebookShare;
import com.lanrato.riversdk.core.share.platforms.MessengerShare;
import com.lanrato.riversdk.core.share.purchase.FacebookShareOperator;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.ujoy.login.account.AccountDao;
import com.lanrato.riversdk.ujoy.login.UjoyLoginManager;
import com.lanrato.riversdk.ujoy.model.FacebookShareConfig;
import com.lanrato.riversdk.ujoy.passport.BusinessCallUtil;
import com.lanrato.riversdk.ujoy.passport.UjoyWebHelper;
import com.lanrato.riversdk.ujoy.purchase.UjoyPurchaseBusinessImpl;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

import sdk.meta.annotation.api.marker.Api;
import sdk.meta.annotation.component.marker.River;

@Api
@River
public class UjoySDKApi extends BaseApiImpl {
    /**
     * Log tag for this class; the null-bundle branch of the Bundle overload of
     * sqSDKReportServerCode logs under "msg" instead.
     */
    public static final String TAG = "UjoySDKApi";

    /**
     * Looks up the colour resource by name at run time and returns the resolved colour value from
     * getColor, not a resource id; handlePurchase passes it to PurchaseResultUtils for the error
     * dialog.
     */
    @Override
    protected int getPurchaseErrDialogThemeColorRes(Context context) {
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=" + context);
        return context.getResources().getColor(ResourceUtils.getColorId(context, "b1_purchase_error_dialog_theme_color"));
    }

    @Override
    protected void handlePurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback sdkCallback) {
        LogHelper.d(TAG, "handlePurchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + sdkCallback);
        Context applicationContext = activity.getApplicationContext();
        // Read before verification because both the rejected path and the wrapped success path
        // need the colour.
        int purchaseErrDialogThemeColorRes = getPurchaseErrDialogThemeColorRes(applicationContext);
        BaseApiImpl.VerifyResult verifyResult = verifyPurchase(activity, purchaseInfo);
        // A rejected purchase is reported once, through PurchaseResultUtils, with the verifier's
        // status code and message, and returns before anything is registered or launched.
        if (!verifyResult.isVaild()) {
            PurchaseResultUtils.purchase(activity, purchaseErrDialogThemeColorRes, false, purchaseInfo, verifyResult.getStatusCode(), verifyResult.getMsg(), sdkCallback);
            return;
        }
        // The wrapped callback is registered under PURCHASE before the launch, so it is already in
        // place by the time launchPurchase runs; the unwrapped sdkCallback is also passed to
        // launchPurchase.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, PurchaseResultUtils.wrapCallback(activity, purchaseInfo, purchaseErrDialogThemeColorRes, false, sdkCallback));
        getPurchaseBusiness().launchPurchase(activity, purchaseInfo, sdkCallback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        // The base class handles the result first, then the login manager receives the same
        // request and result codes.
        super.onActivityResult(activity, requestCode, resultCode, data);
        UjoyLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKAutoLogin activity=" + activity + " callback=" + callback);
        // Registered before autoLogin starts; each of the three outcomes below unregisters LOGIN
        // after reporting, so the slot is cleared for the next attempt.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        UjoyLoginManager.getInstance().autoLogin(activity, true, new ResultCallback3<Map<String, String>>() {
            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "sqSDKAutoLogin error statusCode=" + statusCode + " errorMsg=" + errorMsg);
                UjoySDKApi.this.errorCallback(statusCode, errorMsg, callback);
                SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "sqSDKAutoLogin fail statusCode=" + statusCode + " errorMsg=" + errorMsg);
                UjoySDKApi.this.errorCallback(statusCode, errorMsg, callback);
                SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> response) {
                LogHelper.i(TAG, "sqSDKAutoLogin success!");
                // The welcome dialog is shown before the caller receives the response map.
                UjoyLoginManager.getInstance().showWelcomeDialog(activity);
                callback.onResult(statusCode, response);
                SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
            }
        });
    }

    @Override
    public void sqSDKFacebookLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFacebookLogin activity=" + activity + " callback=" + callback);
        login(activity, UserType.FACEBOOK_TYPE, callback);
    }

    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGuestLogin activity=" + activity + " callback=" + callback);
        // Guest login is the shared login path with UserType.ANYNOMOUS_TYPE.
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback sdkCallback) {
        LogHelper.d(TAG, "sqSDKInit activity=" + activity + " callback=" + sdkCallback);
        // Order matters: SDKInformation.init must come before initAdSdk, PurchaseResultUtils and
        // handleInit, because those read its config map or user info bundle.
        initLogParams(activity, "RiverSDK_UJOY");
        SDKInformation.getInstance().init(activity, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().initContext(activity);
        // The context is set first, and then the stored user is cleared on every init.
        UserInformation.getInstance().clearUser(activity.getApplicationContext());
        initSDKLocale(activity);
        initAdSdk(activity, SDKInformation.getInstance().getConfigMap());
        facebookInit(activity.getApplicationContext());
        // The update check uses a fixed endpoint and three dialog texts that are looked up by
        // resource name.
        UpdatePlugin.checkUpdate(activity, "https://sdk-passport.example/check_version", activity.getString(ResourceUtils.getStringId(activity, "b1_sdk_update_dialog_text")), activity.getString(ResourceUtils.getStringId(activity, "b1_sdk_update_message")), activity.getString(ResourceUtils.getStringId(activity, "b1_sdk_update_btn_text")));
        // The boolean "RiverSDK.HideErrorDialog" from the user info bundle, false when absent,
        // decides whether PurchaseResultUtils suppresses its dialogs.
        PurchaseResultUtils.setSuppressDialogs(SDKInformation.getInstance().getUserInfoBundle().getBoolData("RiverSDK.HideErrorDialog", false));
        // Share handlers are registered before handleInit runs.
        initSocial();
        handleInit(activity, SDKInformation.getInstance().getUserInfoBundle(), sdkCallback);
        ResupplyManager.getInstance().init(activity.getApplicationContext());
    }

    @Override
    public void sqSDKLogout(Context context, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKLogout context=" + context + " callback=" + callback);
        // The current user type is read before logout, so the login manager can log out that kind
        // of account.
        UserType userType = UserInformation.getInstance().getUserType();
        // Unlike login, logout registers nothing in SDKCallbackInstance; each outcome goes
        // straight to the caller's callback.
        UjoyLoginManager.getInstance().logout(context, userType, new ResultCallback3<Map<String, String>>() {
            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "sqSDKLogout error! msg=" + errorMsg);
                UjoySDKApi.this.errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "sqSDKLogout fail! msg=" + errorMsg);
                UjoySDKApi.this.errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> response) {
                LogHelper.i(TAG, "sqSDKLogout success!");
                callback.onResult(statusCode, response);
            }
        });
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, final ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + activity + " callback=" + callback);
        // Without a logged-in user, only the b1_toast_login_info toast is shown and no browser is
        // opened; the same gate is used by the chat, user center and social center views.
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "b1_toast_login_info");
        } else {
            WebViewUtil.openBrowser(activity, UjoyWebHelper.getWebUrl(activity, WebViewUtil.WebType.FAQ, null));
        }
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(final Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=" + activity + " serverId=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "b1_toast_login_info");
        } else {
            Bundle paramsBundle = new Bundle();
            // The serverCode argument is stored under the key "serverId", and the Facebook app id
            // comes from the config map.
            paramsBundle.putString("serverId", serverCode);
            paramsBundle.putString("roleId", roleId);
            paramsBundle.putString("roleName", roleName);
            paramsBundle.putString("appId", SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID"));
            Bundle requestBundle = new Bundle();
            requestBundle.putString("FBSOCIAL_APP_HOST", "https://fbapps.example/");
            // The social secret is taken from the config map and is sent only in the request
            // bundle, separate from the role parameters.
            requestBundle.putString("SECRETKEY", SDKInformation.getInstance().getConfigMap().getStringData("FBSOCIAL_SECRETKEY"));
            Intent intent = new Intent(activity, FacebookSocialActivity.class);
            intent.putExtra("PARAMS_BUNDLE", paramsBundle);
            intent.putExtra("REQUEST_BUNDLE", requestBundle);
            activity.startActivity(intent);
        }
    }

    @Override
    public void sqSDKPresentLoginView(final Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=" + activity + " callback=" + callback);
        // The callback is not passed to startLoginActivity, so the login result reaches the caller
        // only through this LOGIN registration.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        UjoyLoginManager.getInstance().startLoginActivity(activity);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        LogHelper.d(TAG, "sqSDKPresentOnlineChatView activity=" + activity);
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "b1_toast_login_info");
        } else {
            WebViewUtil.openBrowser(activity, UjoyWebHelper.getWebUrl(activity, WebViewUtil.WebType.AUTOCHAT, null));
        }
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, final ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserCenterView activity=" + activity + " callback=" + callback);
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "b1_toast_login_info");
        } else {
            // Registered under WEBVIEW before the account page opens, so the web view can report
            // back through the shared registry.
            SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
            UjoyWebHelper.showWebView(activity, WebViewUtil.WebType.ACCOUNT, null);
        }
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        // Runs on the calling thread, with empty strings for role level, VIP level, diamonds and
        // castle level.
        handleReportServerApi(activity, serverCode, roleId, roleName, "", "", "", "");
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType, final String prizeId, final Uri shareContenUri, final String serverId, final String roleId, final String roleName, final SDKCallback sdkCallback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " awardId=" + prizeId + " imgUri=" + shareContenUri + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " callback=" + sdkCallback);
        // Sharing runs on TaskExecutor with a new FacebookShareConfig for each call, and it relies
        // on the handlers that initSocial registered.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SocialShareManager.getInstance().shareImageWithAward(activity, new FacebookShareConfig(), new ShareAwardInfo(serverId, roleId, roleName, prizeId), socialType, shareContenUri, sdkCallback);
            }
        });
    }

    @Override
    public void sqSDKReportServerCode(final Activity activity, Bundle paramsBundle) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " paramsBundle=" + paramsBundle);
        // A null bundle is logged and dropped, and the caller receives no report and no callback.
        if (paramsBundle == null) {
            LogHelper.e("msg", "params is null!!!");
            return;
        }
        // Any missing key becomes an empty string; the values are read on the calling thread into
        // finals before the report moves to TaskExecutor.
        final String serverCode = paramsBundle.getString("serverCode", "");
        final String roleId = paramsBundle.getString("roleId", "");
        final String roleName = paramsBundle.getString("roleName", "");
        final String roleLevel = paramsBundle.getString("roleLevel", "");
        final String vipLevel = paramsBundle.getString("vipLevel", "");
        final String diamonds = paramsBundle.getString("diamonds", "");
        final String castleLevel = paramsBundle.getString("castleLevel", "");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UjoySDKApi.this.handleReportServerApi(activity, serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel);
            }
        });
    }

    private void handleReportServerApi(Activity activity, String serverCode, String roleId, String roleName, String roleLevel, String vipLevel, String diamonds, String castleLevel) {
        LogHelper.d(TAG, "handleReportServerApi activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " vipLevel=" + vipLevel + " diamonds=" + diamonds + " castleLevel=" + castleLevel);
        RoleData roleData = new RoleData(serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel);
        // Only server code, role id, role name and role level are saved locally; VIP level,
        // diamonds and castle level travel only in roleData.
        AccountDao.getInstance().saveRoleInfo(activity, serverCode, roleId, roleName, roleLevel);
        reportServerCodeAndRoleInfo(activity, roleData);
        // Re-initialises ResupplyManager after each report with the activity itself, whereas
        // sqSDKInit passes the application context.
        ResupplyManager.getInstance().init(activity);
    }

    private void login(final Activity activity, final UserType userType, final SDKCallback callback) {
        LogHelper.d(TAG, "login activity=" + activity + " type=" + userType + " callback=" + callback);
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        // The same flow serves Facebook and guest login; only userType changes.
        UjoyLoginManager.getInstance().doLogin(activity, true, userType, "", "", new ResultCallback3<Map<String, String>>() {
            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "login error! type = " + userType.name() + " errorMsg=" + errorMsg);
                UjoySDKApi.this.errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "login fail! type = " + userType.name() + "statusCode = " + statusCode + " errorMsg=" + errorMsg);
                UjoySDKApi.this.errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> response) {
                LogHelper.i(TAG, "login success! type = " + userType.name());
                UjoyLoginManager.getInstance().showWelcomeDialog(activity);
                callback.onResult(statusCode, response);
                // A successful login closes the screen only when the calling activity is
                // SDKLoginActivity; any other activity stays open.
                if (activity != null && (activity instanceof SDKLoginActivity)) {
                    activity.finish();
                }
            }
        });
    }

    private void reportServerCodeAndRoleInfo(Activity activity, RoleData roleData) {
        LogHelper.d(TAG, "reportServerCodeAndRoleInfo activity=" + activity + " roleData=" + roleData);
        // Only server id, role id and role name are sent; each outcome is only logged, and the
        // caller gets no result.
        BusinessCallUtil.reportServerCode(activity, roleData.getServerId(), roleData.getRoleId(), roleData.getRoleName(), new ResultCallback3<JSONObject>() {
            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "sqSDKReportServerCode onFailure statusCode = " + statusCode + "errorMsg = " + errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");
            }
        });
    }

    private void initAdSdk(Activity activity, DataMap configureMap) {
        LogHelper.d(TAG, "initAdSdk activity=" + activity + " sdkConfigMap=" + configureMap);
        // The timestamp is taken once, so the signed value and the timeStamp entry match. For
        // example, PRODUCTID "10", GAMECODE "g1" and time "1234" give the MD5 of "10g11234"
        // followed by the secret key.
        String curTime = CommonUtils.getTimeMillisString();
        String secret_key = configureMap.getStringData("SECRETKEY");
        String product_id = configureMap.getStringData("PRODUCTID");
        String game_code = configureMap.getStringData("GAMECODE");
        // sign over productId + gameCode + timestamp + secret key
        String sign = Md5Util.md5(product_id + game_code + curTime + secret_key);
        // The bundle carries the product id under "gameId" and the sign, but not the secret key
        // itself.
        Bundle bundle = new Bundle();
        bundle.putString("gameId", product_id);
        bundle.putString("timeStamp", curTime);
        bundle.putString("gameCode", game_code);
        bundle.putString("sign", sign);
        bundle.putString("url", "https://sdk-passport.example/installInfo");
        // The full config map is passed along with the bundle.
        PurchaseManager.getInstance().init(activity, configureMap, bundle);
    }

    private void initSocial() {
        LogHelper.d(TAG, "initSocial");
        // Both maps are keyed by SocialType and are handed to SocialShareManager together.
        EnumMap shareFactoryMap = new EnumMap<>(SocialType.class);
        SocialType type = SocialType.FACEBOOK_TYPE;
        shareFactoryMap.put(type, new FacebookShare());
        shareFactoryMap.put(SocialType.MESSENGER_TYPE, new MessengerShare());
        // Only the Facebook type gets an operator; Messenger has a share handler but no operator
        // entry.
        EnumMap operatorFactoryMap = new EnumMap<>(SocialType.class);
        operatorFactoryMap.put(type, new FacebookShareOperator());
        SocialShareManager.getInstance().registerHandlers(shareFactoryMap, operatorFactoryMap);
    }

    /**
     * The purchase mode argument is only logged; every call returns a new
     * UjoyPurchaseBusinessImpl.
     */
    @Override
    public PurchaseBusinessImp createPurchaseBusiness(String str) {
        LogHelper.d(TAG, "createPurchaseBusiness purchaseMode=" + str);
        return new UjoyPurchaseBusinessImpl();
    }
}
