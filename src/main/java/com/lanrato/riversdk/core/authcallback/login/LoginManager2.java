/*
 * Drives third-party sign-in for Facebook, Google, Twitter, Line, Naver and Huawei. Each
 * platform's request method reads that platform's keys from resources or SDK config into
 * PlatformInfo's shared static configuration, but only on first use. It then calls
 * startPlatformAuth, which creates a new AuthManager whose callback is wrapped in a
 * BundleAuthCallback for tracking. The token flows, reached through dispatchAuthByType, unpack the
 * platform's result Bundle and hand the values to protected hook methods that are empty here. The
 * plain flows, reached through requestAuthByType, report at most a success or a formatted failure.
 * The host must forward onActivityResult and release so that the latest AuthManager receives them.
 */
package com.lanrato.riversdk.core.authcallback.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityChecker;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.authcallback.BundleAuthCallback;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.auth.manager.AuthManager;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager2 {

    private static final String TAG = "LoginManager";

    /**
     * Passed as authType by the plain flows (requestAuthByType, loginWithGoogle, loginWithLine,
     * loginWithNaver). The token flows pass a literal 0 instead.
     */
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_REGISTER = 2;

    public static final String PLATFORM_FACEBOOK = "facebook";
    public static final String PLATFORM_GOOGLE = "google";
    public static final String PLATFORM_TWITTER = "twitter";
    public static final String PLATFORM_LINE = "line";
    public static final String PLATFORM_NAVER = "naver";
    public static final String PLATFORM_DIRLOGIN = "dirlogin";
    public static final String PLATFORM_HUAWEI = "huawei";

    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_MIGRATE_CODE = "migrate_code";
    public static final String ACTION_AUTO_LOGIN = "auto_login";

    /**
     * Holds only the AuthManager from the latest startPlatformAuth call, because each new auth
     * replaces it. onActivityResult and release therefore reach only that one. Null until the
     * first auth starts.
     */
    private AuthManager pendingAuth;

    public static boolean isLoggedIn() {
        return UserInformation.getInstance().isLoggedIn();
    }


    //华为登录
    private void requestHuaweiAuth(Activity activity, int authType, AuthCallback<Bundle> callback) {
        // Huawei is configured once. While the shared HUAWEI entry is unconfigured, the client id
        // is taken from the user info bundle and stored; afterwards the stored configuration is
        // reused. appIdConfigs must hold an entry for HUAWEI, or get returns null and this line
        // throws.
        if (!PlatformInfo.appIdConfigs.get(PlatformInfo.Platform.HUAWEI).isConfigured()) {
            // 华为登录需要的参数配置

            String originalText = SDKInformation.getInstance().getUserInfoBundle().getStringData("com.huawei.hms.client.appid");
            String huaweiClientId = null;
            try {
                // Everything after the first six characters becomes the client id. A null value,
                // or one shorter than six characters, throws; the exception is caught here and
                // huaweiClientId stays null. A value of exactly six characters gives an empty id.
                // In every one of these cases the failure branch below runs.
                huaweiClientId = originalText.substring(6);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "original text:" + originalText + " huaweiConfig.subString exception:" + e.getMessage());
            }

            if (StringUtils.isNotEmpty(huaweiClientId)) {
                PlatformInfo.configureHuawei(huaweiClientId);
                startPlatformAuth(activity, PlatformInfo.Platform.HUAWEI, authType, callback);
            } else {
                LogHelper.e(TAG, "requestAuthHuaweiApi the params is empty!");
                // This failure goes directly to the caller's callback with code 0. It does not
                // pass through BundleAuthCallback, so it is not tracked.
                callback.onFailure(0, "the params is empty!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.HUAWEI, authType, callback);
        }
    }


    //Line登陆
    private void requestLineAuth(Activity activity, int authType, AuthCallback<Bundle> callback) {
        // The Line channel id is read from string resources only until LINE is configured.
        if (!PlatformInfo.appIdConfigs.get(PlatformInfo.Platform.LINE).isConfigured()) {
            String lineChannelId = ResourceUtils.getString(activity, "riversdk_line_channel_id");

            LogHelper.i(TAG, "requestAuthLineApi lineChannelId=" + lineChannelId);

            if (StringUtils.isNotEmpty(lineChannelId)) {
                PlatformInfo.setLineAppId(lineChannelId);
                startPlatformAuth(activity, PlatformInfo.Platform.LINE, authType, callback);
            } else {
                // This branch only logs. No auth starts, and the callback receives no call.
                LogHelper.w(TAG, "requestAuthLineApi lineChannelId is empty!!!!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.LINE, authType, callback);
        }
    }

    private void requestNaverAuth(Activity activity, int authType, AuthCallback<Bundle> callback) {
        if (!PlatformInfo.appIdConfigs.get(PlatformInfo.Platform.NAVER).isConfigured()) {
            // All three Naver values come from string resources and are read only while NAVER is
            // unconfigured.
            String cafeId = ResourceUtils.getString(activity, "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(activity, "riversdk_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity, "riversdk_naver_clientSecret");

            LogHelper.i(TAG, "requestAuthNaverApi cafeId=" + cafeId);
            LogHelper.i(TAG, "requestAuthNaverApi clientId=" + clientId);
            // The secret is masked in the log, unlike the cafe id and client id.
            LogHelper.i(TAG, "requestAuthNaverApi clientSecret=***");

            // All three values must be non-empty. If any is empty, the callback fails with code 0
            // and nothing is tracked. The app name from the application context is also passed to
            // configureNaver.
            if (StringUtils.isNotEmpty(clientId) && StringUtils.isNotEmpty(cafeId) && StringUtils.isNotEmpty(clientSecret)) {
                PlatformInfo.configureNaver(cafeId, clientId, clientSecret, ActivityChecker.getAppName(activity.getApplicationContext()));
                startPlatformAuth(activity, PlatformInfo.Platform.NAVER, authType, callback);
            } else {
                LogHelper.e(TAG, "requestAuthNaverApi the params is empty!");
                callback.onFailure(0, "the params is empty!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.NAVER, authType, callback);
        }
    }

    private void requestTwitterAuth(Activity activity, int authType, AuthCallback<Bundle> callback) {
        if (!PlatformInfo.appIdConfigs.get(PlatformInfo.Platform.TWITTER).isConfigured()) {
            // Consumer key and secret are string resources named after the Twitter SDK keys. Both
            // must be non-empty.
            String twitterConsumerKey = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_KEY");
            String twitterConsumerSecret = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_SECRET");

            LogHelper.i(TAG, "requestAuthTwitterApi consumerKey=" + twitterConsumerKey + " consumerSecret=***");

            if (StringUtils.isNotEmpty(twitterConsumerKey) && StringUtils.isNotEmpty(twitterConsumerSecret)) {
                Object object = PreferenceUtils.getValue(activity, "RiverSDK.DebugMode");
                // The debug flag comes from the RiverSDK.DebugMode preference and defaults to true
                // when the preference is absent. For example, no stored value gives
                // configureTwitter(key, secret, true). A stored value that is not a Boolean fails
                // the cast.
                boolean debugMode = object != null ? (boolean) object : true;
                PlatformInfo.configureTwitter(twitterConsumerKey, twitterConsumerSecret, debugMode);
                startPlatformAuth(activity, PlatformInfo.Platform.TWITTER, authType, callback);
            } else {
                // As in the Line branch, this only logs and the callback is not called.
                LogHelper.w(TAG, "requestAuthTwitterApi consumerKey or consumerSecret is empty!!!!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.TWITTER, authType, callback);
        }
    }

    /**
     * Returns true only for Facebook, Twitter and Google. Null and every other type, including
     * Line, Naver and Huawei, give false.
     */
    public static boolean isSocialType(UserType type) {
        boolean isSocial = false;

        if (type == null) {
            return isSocial;
        }

        if (UserType.FACEBOOK_TYPE == type
                || UserType.TWITTER_TYPE == type
                || UserType.GOOGLE_TYPE == type ) {
            isSocial = true;
        }

        return isSocial;
    }

    /**
     * Logs the attempt, then saves a JSON record under loginAction through LogDao.saveLog. The
     * record combines the message and loginType (stored as errorCode) with the current user's open
     * id and session token, the configured PRODUCTID and GAMECODE, and the network type. Android's
     * JSONObject.put drops a key whose value is null, so a missing open id simply leaves that
     * field out. A JSONException only prints the trace, and whatever fields were added by then are
     * still saved.
     */
    public static void reportLoginError(Context context, int loginType, String loginAction, String log) {
        LogHelper.i(TAG, context, loginType, loginAction, log);
        String openId = UserInformation.getInstance().getOpenId();
        String sessionToken = UserInformation.getInstance().getSessionToken();
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String networkType = SDKInformation.getInstance().getNetworkType();

        JSONObject doc = new JSONObject();
        try {
            doc.put("msg", log);
            doc.put("errorCode", loginType);
            doc.put("userId", openId);
            doc.put("gameId", gameId);
            doc.put("gameCode", gameCode);
            doc.put("packageName", networkType);
            doc.put("loginAccount", sessionToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.lanrato.riversdk.core.purchase.dao.LogDao.saveLog(context, loginAction, doc.toString());
    }

    /**
     * Plain Naver sign-in with TYPE_LOGIN. The result Bundle is ignored, and success is reported
     * as code 1 with an empty map. The callback may be null.
     */
    private void loginWithNaver(final Activity context, final ResultCallback3<Map<String, String>> callback) {
        final Context context1 = context.getApplicationContext();
        requestNaverAuth(context, TYPE_LOGIN, new AuthCallback<Bundle>() {

            @Override
            public void onError(int errorCode, String msg, Map<String, String> customData) {
                // Errors are folded into onFailure and customData is dropped, so the caller only
                // ever sees onFailure or onSuccess.
                onFailure(errorCode, msg);
            }

            @Override
            public void onFailure(int errorCode, String failureMsg) {
                if (callback != null) {
                    // Prefixes the code in brackets. For example, code 5 with "timeout" becomes
                    // "[5]timeout", and a cancel arrives as "[-1]" followed by the localized
                    // r1_user_cancel text.
                    String msg = "[" + errorCode + "]" + failureMsg;
                    callback.onFailure(errorCode, msg);
                }
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context1, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * Token flow for Line with authType 0. Unlike the plain flows, the callback is used without a
     * null check and must not be null.
     */
    private void loginWithLineToken(final Activity context, final boolean registerFlag, final ResultCallback3<Map<String, String>> callback) {
        final Context context1 = context.getApplicationContext();
        requestLineAuth(context, 0, new AuthCallback<Bundle>() {

            @Override
            public void onError(int errorCode, String msg, Map<String, String> customData) {
                // Errors reach the caller through onError with their original code. A cancel
                // becomes onFailure(-1, ...).
                callback.onError(errorCode, msg);
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context1, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String failureMsg) {
                callback.onFailure(errorCode, failureMsg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // Bundle.getString returns null for a missing key, so the hook may receive null
                // values. userId and accessToken are passed in that order.
                String accessToken = bundle.getString("accessToken");
                String userId = bundle.getString("userId");
                onLoginWithTwoTokens(context, userId, accessToken, registerFlag, callback);
            }
        });
    }

    /**
     * Empty here, so a Line token login ends without any result reaching the caller unless a
     * subclass overrides this method.
     */
    protected void onLoginWithTwoTokens(Activity context, String userId, String accessToken, boolean registerFlag, ResultCallback3<Map<String, String>> callback) {

    }

    /**
     * Reports the "request_login_api" status with the type's name. userType must be non-null
     * because toString is called on it.
     */
    protected void trackRequestLoginStatus(UserType userType) {
        Map<String, Object> params = new HashMap<>();
        params.put("userType", userType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("request_login_api", params);
    }

    /**
     * Same shape as the Line token flow. Only accessToken is read from the result, and it is
     * handed to onLoginWithToken.
     */
    private void loginWithNaverToken(final Activity context, final boolean registerFlag, final ResultCallback3<Map<String, String>> callback) {
        final Context context1 = context.getApplicationContext();

        requestNaverAuth(context, 0, new AuthCallback<Bundle>() {

            @Override
            public void onError(int errorCode, String msg, Map<String, String> customData) {
                callback.onError(errorCode, msg);
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context1, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String failureMsg) {
                callback.onFailure(errorCode, failureMsg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                String accessToken = bundle.getString("accessToken");
                onLoginWithToken(context, accessToken, registerFlag, callback);
            }
        });
    }

    /**
     * Token flow for Twitter; the callback must not be null.
     */
    private void loginWithTwitter(Activity context, final boolean registerFlag,
                                  final ResultCallback3<Map<String, String>> callback) {
        requestTwitterAuth(context, 0, new AuthCallback<Bundle>() {

            @Override
            public void onCancel() {
                // Unlike the other flows, the cancel text is a fixed literal rather than the
                // r1_user_cancel resource.
                onFailure(-1, "user cancel！");
            }

            @Override
            public void onError(int errorCode, String msg, Map<String, String> customData) {
                onFailure(errorCode, msg);
            }

            @Override
            public void onFailure(int errorCode, String failureMsg) {
                // The code is always replaced by 0. A cancel reaches the caller as (0, "user
                // cancel！"), and an error with code 7 also arrives with code 0.
                callback.onFailure(0, failureMsg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // The four LOGIN_* values go to onRegisterWithFourTokens in the order id, name,
                // token, secret. Any missing key yields null.
                String userId = bundle.getString("LOGIN_USERID");
                String userName = bundle.getString("LOGIN_USERNAME");
                String token = bundle.getString("LOGIN_TOKEN");
                String secret = bundle.getString("LOGIN_SECRET");
                onRegisterWithFourTokens(context, userId, userName,
                        token, secret, registerFlag, callback);
            }
        });
    }

    /**
     * Plain sign-in by type. Only Google and Line receive the caller's callback. Facebook (with an
     * empty Bundle), Twitter, Naver and Huawei get null, so their outcome reaches only
     * BundleAuthCallback's tracking. userType must be non-null, since switching on a null enum
     * throws. Types without a case do nothing.
     */
    protected void requestAuthByType(Activity context, UserType userType, ResultCallback3<Map<String, String>> callback) {
        LogHelper.i(TAG, context, userType, callback);
        switch (userType) {
            case FACEBOOK_TYPE:
                requestFacebookAuth(context, TYPE_LOGIN, new Bundle(), null);
                break;
            case GOOGLE_TYPE:
                loginWithGoogle(context, callback);
                break;
            case TWITTER_TYPE:
                requestTwitterAuth(context, TYPE_LOGIN, null);
                break;
            case LINE_TYPE:
                loginWithLine(context, callback);
                break;
            case NAVER_TYPE:
                requestNaverAuth(context, TYPE_LOGIN, null);
                break;
            case HUAWEI_TYPE:
                requestHuaweiAuth(context, TYPE_LOGIN, null);
                break;
            default:
                break;
        }
    }

    /**
     * Reads google_play_server_client_id once and configures GOOGLEPLAY with it and the current
     * user's age group. The age group is captured only at that first configuration; later calls
     * reuse the stored config. An empty id only logs, and the callback is not called.
     */
    private void requestGoogleAuth(Activity activity, int authType, AuthCallback<Bundle> callback) {
        if (!PlatformInfo.appIdConfigs.get(PlatformInfo.Platform.GOOGLEPLAY).isConfigured()) {
            String serverClientId = ResourceUtils.getString(activity, "google_play_server_client_id");

            LogHelper.i(TAG, "requestAuthGoogleApi serverClientId=" + serverClientId);

            if (StringUtils.isNotEmpty(serverClientId)) {
                PlatformInfo.configureGooglePlay(serverClientId, UserInformation.getInstance().getAgeGroup());
                startPlatformAuth(activity, PlatformInfo.Platform.GOOGLEPLAY, authType, callback);
            } else {
                LogHelper.w(TAG, "requestAuthGoogleApi serverClientId is empty!!!!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.GOOGLEPLAY, authType, callback);
        }
    }

    /**
     * The Facebook app id comes from the SDK config map's FACEBOOK_APP_ID rather than from
     * resources. The caller's Bundle is passed on as the auth map. Unlike the other request
     * methods this one is protected, and callers in this class pass both null and non-null
     * callbacks. An empty app id only logs.
     */
    protected void requestFacebookAuth(Activity activity, int authType, Bundle bundle, AuthCallback<Bundle> callback) {
        if (!PlatformInfo.appIdConfigs.get(PlatformInfo.Platform.FACEBOOK).isConfigured()) {
            String facebookAppId = SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");

            LogHelper.i(TAG, "requestAuthFacebookApi facebookAppId=" + facebookAppId);

            if (StringUtils.isNotEmpty(facebookAppId)) {
                PlatformInfo.configureFacebook(facebookAppId);
                startPlatformAuth(activity, PlatformInfo.Platform.FACEBOOK, authType, bundle, callback);
            } else {
                LogHelper.w(TAG, "requestAuthFacebookApi facebookAppId is empty!!!!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.FACEBOOK, authType, bundle, callback);
        }
    }

    /**
     * Plain Line flow, matching loginWithNaver apart from the platform. Success is reported as
     * code 1 with an empty map, and failures carry the "[code]message" text.
     */
    private void loginWithLine(Activity context, final ResultCallback3<Map<String, String>> callback) {
        final Context context1 = context.getApplicationContext();
        requestLineAuth(context, TYPE_LOGIN, new AuthCallback<Bundle>() {

            @Override
            public void onError(int errorCode, String msg, Map<String, String> customData) {
                onFailure(errorCode, msg);
            }

            @Override
            public void onFailure(int errorCode, String failureMsg) {
                if (callback != null) {
                    String msg = "[" + errorCode + "]" + failureMsg;
                    callback.onFailure(errorCode, msg);
                }
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context1, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * Token flow for Huawei with authType 0. The callback must not be null, and errors reach it
     * through onError with their original code.
     */
    private void loginWithHuaweiToken(final Activity context, final boolean registerFlag, final ResultCallback3<Map<String, String>> callback) {
        final Context context1 = context.getApplicationContext();
        requestHuaweiAuth(context, 0, new AuthCallback<Bundle>() {

            @Override
            public void onError(int errorCode, String msg, Map<String, String> customData) {
                callback.onError(errorCode, msg);
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context1, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String failureMsg) {
                callback.onFailure(errorCode, failureMsg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                String ts = bundle.getString("ts");
                String playerId = bundle.getString("playerId");
                String playerLevel = bundle.getString("playerLevel");
                String playerSign = bundle.getString("playerSign");
                // ts, playerId, playerLevel and playerSign are passed in that order as the hook's
                // second to fifth arguments.
                onLoginWithFourTokens(context, ts, playerId, playerLevel, playerSign, registerFlag, callback);

            }
        });
    }

    /**
     * Empty here. It receives the Huawei result values from loginWithHuaweiToken.
     */
    protected void onLoginWithFourTokens(Activity context, String userId, String accessToken, String playerId, String idToken, boolean registerFlag, ResultCallback3<Map<String, String>> callback) {

    }

    /**
     * Convenience overload that starts auth with an empty auth map.
     */
    private void startPlatformAuth(final Activity activity, final PlatformInfo.Platform platform, final int authType, final AuthCallback<Bundle> callback) {
        startPlatformAuth(activity, platform, authType, new Bundle(), callback);
    }

    /**
     * Reports the "third_auth" status with the type's name. userType must be non-null.
     */
    protected void trackThirdAuthStatus(UserType userType) {
        Map<String, Object> params = new HashMap<>();
        params.put("userType", userType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("third_auth", params);
    }

    /**
     * Replaces pendingAuth with a fresh AuthManager on every call. The caller's callback is
     * wrapped in a BundleAuthCallback tagged with the UserType derived from the platform, so every
     * outcome of this auth is tracked before the caller sees it. Platform and callback are set
     * before startAuth receives the activity, authType and auth map.
     */
    private void startPlatformAuth(final Activity activity, final PlatformInfo.Platform platform, final int authType,final Bundle authMap, final AuthCallback<Bundle> callback) {
        pendingAuth = new AuthManager();
        pendingAuth.setPlatform(platform).setCallback(new BundleAuthCallback(UserType.toUserType(platform), callback)).startAuth(activity, authType, authMap);
    }

    /**
     * Token-flow login with registerFlag false and an empty Bundle. Only the Facebook path uses
     * the Bundle.
     */
    protected void loginWithUserType(final Activity context, final UserType userType, final ResultCallback3<Map<String, String>> callback) {
        dispatchAuthByType(context, userType, false, new Bundle(), callback);
    }

    /**
     * Same as loginWithUserType, but forwards loginBundle, which only the Facebook path reads.
     */
    protected void loginWithUserTypeAndBundle(final Activity context, final UserType userType,final Bundle loginBundle, final ResultCallback3<Map<String, String>> callback) {
        dispatchAuthByType(context, userType, false, loginBundle, callback);
    }

    /**
     * Routes a token-flow request to the per-platform method and passes registerFlag through to
     * the hooks; bundle is used only for Facebook. A type without a case does nothing, and the
     * callback is never called.
     */
    protected void dispatchAuthByType(final Activity context, final UserType loginType, final boolean registerFlag, final Bundle bundle, final ResultCallback3<Map<String, String>> callback) {
        LogHelper.i(TAG, context, loginType, registerFlag, bundle, callback);
        switch (loginType) {
            case FACEBOOK_TYPE:
                loginWithFacebookToken(context, registerFlag, bundle, callback);
                break;
            case GOOGLE_TYPE:
                loginWithGoogleToken(context, registerFlag, callback);
                break;
            case TWITTER_TYPE:
                loginWithTwitter(context, registerFlag, callback);
                break;
            case LINE_TYPE:
                loginWithLineToken(context, registerFlag, callback);
                break;
            case NAVER_TYPE:
                loginWithNaverToken(context, registerFlag, callback);
                break;
            case HUAWEI_TYPE:
                loginWithHuaweiToken(context, registerFlag, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Token flow for Google. Cancel and error both reach the caller as failures, with cancel as
     * code -1. Success passes userId, authCode and idToken to onRegisterWithThreeTokens.
     */
    private void loginWithGoogleToken(final Activity context, final boolean registerFlag,
                                      final ResultCallback3<Map<String, String>> callback) {
        final Context context1 = context.getApplicationContext();
        requestGoogleAuth(context, 0, new AuthCallback<Bundle>() {

            @Override
            public void onError(int errorCode, String msg, Map<String, String> customData) {
                onFailure(errorCode, msg);
            }

            @Override
            public void onFailure(int errorCode, String failureMsg) {
                callback.onFailure(errorCode, failureMsg);
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context1, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                String authCode = bundle.getString("authCode");
                String idToken = bundle.getString("idToken");
                String userId = bundle.getString("userId");
                onRegisterWithThreeTokens(context, userId, authCode, idToken,
                        registerFlag, callback);

            }
        });
    }

    /**
     * Empty here. It receives the Google result from loginWithGoogleToken.
     */
    protected void onRegisterWithThreeTokens(Activity context, String userId, String authCode, String idToken, boolean registerFlag, ResultCallback3<Map<String, String>> callback) {

    }

    /**
     * Plain Google flow with TYPE_LOGIN. It reports the same way as loginWithLine: code 1 with an
     * empty map, or a "[code]message" failure.
     */
    private void loginWithGoogle(final Activity context, final ResultCallback3<Map<String, String>> callback) {
        final Context context1 = context.getApplicationContext();
        requestGoogleAuth(context, TYPE_LOGIN, new AuthCallback<Bundle>() {

            @Override
            public void onError(int errorCode, String msg, Map<String, String> customData) {
                onFailure(errorCode, msg);
            }

            @Override
            public void onFailure(int errorCode, String failureMsg) {
                if (callback != null) {
                    String msg = "[" + errorCode + "]" + failureMsg;
                    callback.onFailure(errorCode, msg);
                }
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context1, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * Token flow for Facebook, using the caller's Bundle as the auth map. The callback must not be
     * null.
     */
    private void loginWithFacebookToken(Activity context, final boolean registerFlag, Bundle bundle, final ResultCallback3<Map<String, String>> callback) {
        final Context context1 = context.getApplicationContext();
        requestFacebookAuth(context, 0, bundle, new AuthCallback<Bundle>() {

            @Override
            public void onError(int errorCode, String msg, Map<String, String> customData) {
                onFailure(errorCode, msg);
            }

            @Override
            public void onFailure(int errorCode, String failureMsg) {
                callback.onFailure(errorCode, failureMsg);
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context1, "r1_user_cancel");
                onFailure(-1, msg);
            }

            // This bundle parameter is the auth result and hides the outer request Bundle. userId
            // and accessToken go to the hook with the fixed string "businessToken" as the third
            // value.
            @Override
            public void onSuccess(Bundle bundle) {
                String accessToken = bundle.getString("accessToken");
                String userId = bundle.getString("userId");
                onLoginWithThreeTokens(context, userId, accessToken,"businessToken",   registerFlag, callback);
            }
        });
    }

    /**
     * Empty here. It receives the Twitter values from loginWithTwitter.
     */
    protected void onRegisterWithFourTokens(Activity context, String userId, String userName, String token, String secret, boolean registerFlag, ResultCallback3<Map<String, String>> callback) {

    }

    /**
     * Empty here. It receives the Naver access token from loginWithNaverToken.
     */
    protected void onLoginWithToken(Activity context, String accessToken, boolean registerFlag, ResultCallback3<Map<String, String>> callback) {

    }

    /**
     * Empty here. It receives the Facebook values from loginWithFacebookToken.
     */
    protected void onLoginWithThreeTokens(Activity context, String userId, String accessToken, String businessToken, boolean registerFlag, ResultCallback3<Map<String, String>> callback) {

    }


    /**
     * The host activity must forward its results here. They go only to the AuthManager of the most
     * recent auth and are dropped before any auth has started.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if(pendingAuth != null){
            pendingAuth.onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    /**
     * Releases only the latest AuthManager. pendingAuth is not cleared afterwards, so later
     * onActivityResult calls still go to the released instance.
     */
    public void release(Context context) {
        if(pendingAuth != null){
            pendingAuth.release(context);
        }
    }
}
