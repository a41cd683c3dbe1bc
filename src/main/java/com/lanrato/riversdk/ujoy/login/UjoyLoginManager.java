/*
 * Handles account login for the SDK. autoLogin reads the saved login type and credentials and
 * passes them to doLogin, which checks the input and the network and then starts the password,
 * anonymous-device or FACEBOOK_TYPE flow. Each flow signs its fields with the configured game
 * code, secret key and a fresh timestamp, then posts them with a progress indicator; replies go to
 * handleLoginResult or handleError. A successful reply is cached through LoginPreferenceHandler
 * and turned into a result map for the caller. A failure either shows a toast and reopens the
 * login screen or reaches the callback, depending on autoStartLoginActivity.
 */
package com.lanrato.riversdk.ujoy.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.DigestUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceUuidFactory;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.authcallback.login.LoginManager2;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.MessageToast;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.ujoy.config.UjoyServerConfig;
import com.lanrato.riversdk.ujoy.login.preference.LoginPreferenceHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录管理类实现
 */
public class UjoyLoginManager extends LoginManager2 {
    /**
     * Log tag shared by every LogHelper call in this class.
     */
    public static final String TAG = "UjoyLoginManagerImpl";

    /**
     * Returns the one shared instance; the JVM initialises SingletonHolder only once, on the first
     * call here, so the manager is created lazily.
     */
    public static UjoyLoginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void autoLogin(final Activity activity , final boolean autoStartLoginActivity, final ResultCallback3<Map<String, String>> callback) {

        // When automatic login is not allowed the login screen opens and callback is never
        // invoked, so the caller must not wait on it in that case.
        boolean canAutoLogin = canAutoLogin(activity);

        // 不能自动登录，就打开登录界面
        if (!canAutoLogin) {
            LogHelper.i(TAG, "doAutoLoginAction canAutoLogin=" + canAutoLogin);
            startLoginActivity(activity);
            return;
        }

        String userTypeStr = LoginPreferenceHandler.getInstance().getLoginType(activity);//获取用户登录方式
        UserType userType = UserType.NULL_TYPE;

        // An empty stored type stays NULL_TYPE, which doLogin's switch does not match, so no
        // request is sent and callback is not called.
        if (StringUtils.isNotEmpty(userTypeStr)) {
            userType = UserType.toUserType(userTypeStr);
        }

        // The saved user name and password are passed on even for anonymous or FACEBOOK_TYPE
        // logins; only the NORMAL_TYPE branch reads them.
        doLogin(activity, autoStartLoginActivity, userType, LoginPreferenceHandler.getInstance().getUserName(activity), LoginPreferenceHandler.getInstance().getPassword(activity), callback);

    }

    /**
     * 显示欢迎窗口
     * @param activity
     */
    public void showWelcomeDialog(Activity activity) {
        // Builds a MessageToast from the named layout and its tvAccount view, then fills that view
        // with the current session token.
        MessageToast messageToast = new MessageToast(activity, "b1_sdk_dialog_welcome", "tvAccount");

        String userName = UserInformation.getInstance().getSessionToken();
        messageToast.showMessage(userName);
    }

    public void doLogin(Activity activity, boolean autoStartLoginActivity, UserType userType, String userName, String passWord, final ResultCallback3<Map<String, String>> callback) {

        LogHelper.i(TAG, "doLoginAction loginType = " + userType + " username = "
                + userName);

        // The empty-credential check applies only to NORMAL_TYPE; it opens the login screen even
        // when autoStartLoginActivity is false, and callback is not called.
        if(UserType.NORMAL_TYPE == userType && (StringUtils.isEmpty(userName) || StringUtils.isEmpty(passWord))) {
            LogHelper.i(TAG, "doLoginAction the username or pwd is empty!");
            startLoginActivity(activity);
            return;
        }

        // A missing network is reported as error 10001 through callback.onError, whatever the
        // value of autoStartLoginActivity.
        if(!NetworkUtils.isNetworkConnected(activity)) {//网络不可到
            callback.onError(10001, activity.getString(ResourceUtils.getStringId(activity,"b1_network_error_notice")));
            return;
        }

        // Only these three types start a request; any other type, such as NULL_TYPE, passes
        // through the switch with no callback.
        switch (userType) {
            case NORMAL_TYPE:
                login(activity, autoStartLoginActivity, userName, passWord, callback);
                break;
            case ANYNOMOUS_TYPE:
                loginAnonymously(activity, autoStartLoginActivity, callback);
                break;
            case FACEBOOK_TYPE:
                // FACEBOOK_TYPE goes to the base class's dispatchAuthByType with an empty Bundle;
                // onLoginWithThreeTokens below is the override that posts the server request for
                // this type.
                dispatchAuthByType(activity , UserType.FACEBOOK_TYPE , autoStartLoginActivity , new Bundle() , callback);
                break;
        }
    }

    public boolean canAutoLogin(Context context) {
        // Reads the saved auto-login flag, which logout sets to false.
        boolean canAutoLogin = LoginPreferenceHandler.getInstance().canAutoLogin(context);
        return canAutoLogin;
    }

    /**
     * Sends the same fields as a password login, but to the register endpoint. A successful reply
     * is handled as a NORMAL_TYPE login, so the new account is cached and callback.onSuccess runs.
     * autoStartLoginActivity is fixed to false, so failures always reach callback instead of
     * reopening the login screen.
     */
    public void register(final Activity activity, final String userName, final String passWord,
                         final ResultCallback3<Map<String, String>> callback) {

        String timestamp = CommonUtils.getTimeMillisString();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productID = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");

        // The sign is the digest of userName, passWord, gameCode, timestamp and secretKey joined
        // in that order with no separator; changing the order or the set of fields changes the
        // digest.
        String sign = DigestUtil.digest(userName + passWord + gameCode + timestamp + secretKey);

        Bundle requestBundle = new Bundle();
        requestBundle.putString("gameId", productID);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("sign", sign);
        requestBundle.putString("loginName", userName);
        requestBundle.putString("loginPwd", passWord);

        RequestEntity requestEntity = RequestEntity.obtain(requestBundle);

        ResultCallback2<JSONObject> requestCallback = new ResultCallback2<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject resultObj) {
                handleLoginResult(activity, false, UserType.NORMAL_TYPE, userName, passWord, resultObj, callback);

            }

            @Override
            public void callbackError(String error) {
                LoginManager2.reportLoginError(activity.getApplicationContext(), 2, "register", error);
                handleError(activity, false, error, callback);
            }
        };

        // 请求服务器
        DoRequestUtil.getInstance().doPostRequestWithProgress(activity, "https://passport-sdk.example/register",
                requestEntity, true, requestCallback);
    }

    /***
     * 使用登录游戏
     */
    private void login(final Activity activity, final boolean autoStartLoginActivity, final String userName, final String passWord, final ResultCallback3<Map<String, String>> callback) {

        //1.1 设置登录方式
        UserInformation.getInstance().setLanguage(SDKInformation.getInstance().getConfigMap().getStringData("PTCODE"));

        //1.2 获取参数
        String timestamp = CommonUtils.getTimeMillisString();
        String gameCode = com.lanrato.riversdk.core.model.SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = com.lanrato.riversdk.core.model.SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // Signs the same way as register, so the two flows must change together if the sign fields
        // change.
        String sign = DigestUtil.digest(userName + passWord + gameCode + timestamp + secretKey);

        //1.3 处理参数
        Bundle loginRequestBundle = new Bundle();
        loginRequestBundle.putString("timeStamp", timestamp);
        loginRequestBundle.putString("gameCode",gameCode);
        loginRequestBundle.putString("loginName", userName);
        loginRequestBundle.putString("loginPwd", passWord);
        loginRequestBundle.putString("gameId", productId);
        loginRequestBundle.putString("sign", sign);

        //1.4 发送请求
        RequestEntity loginRequestEntity = RequestEntity.obtain(loginRequestBundle);
        // autoStartLoginActivity is passed into both outcomes, so during auto-login a rejected
        // password shows a toast and reopens the login screen instead of reaching callback.
        ResultCallback2<JSONObject> loginRequestCallback = new ResultCallback2<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject resultObj) {
                // 4.1 登录成功
                handleLoginResult(activity, autoStartLoginActivity, UserType.NORMAL_TYPE, userName, passWord, resultObj, callback);
            }

            @Override
            public void callbackError(String error) {
                // 4.2 登录失败
                LoginManager2.reportLoginError(activity.getApplicationContext(), 2, "login", error);
                // Transport errors are first reported to the base class under the step name
                // "login", then routed by handleError.
                handleError(activity, autoStartLoginActivity, error, callback);
            }
        };
        DoRequestUtil.getInstance().doPostRequestWithProgress(activity, "https://passport-sdk.example/login", loginRequestEntity, true, loginRequestCallback);
    }

    /**
     * 登录Ujoy，匿名登录
     */
    private void loginAnonymously(final Activity activity, final boolean autoStartLoginActivity, final ResultCallback3<Map<String, String>> callback) {

        UserInformation.getInstance().setLanguage("mac");
        String timestamp = CommonUtils.getTimeMillisString();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");

        //获取ID
        String loginId = SDKInformation.getInstance().getCachedOaid();
        // The cached OAID is used when present. Only when it is empty is a device UUID generated
        // and saved as the device login id, so later anonymous logins send the same id.
        if (StringUtils.isEmpty(loginId)) {
            DeviceUuidFactory uuidFactory = new DeviceUuidFactory(activity);
            loginId = uuidFactory.getDeviceUuid().toString();
            LoginPreferenceHandler.getInstance().saveDeviceLoginId(activity, loginId);
        }

        // The anonymous sign has no password: it is the digest of loginId, gameCode, timestamp and
        // secretKey, in that order.
        String sign = DigestUtil.digest(loginId + gameCode + timestamp + secretKey);

        Bundle requestBundle = new Bundle();
        requestBundle.putString("loginId", loginId);
        requestBundle.putString("timeStamp", timestamp);
        // The same id fills both loginId and gpid.
        requestBundle.putString("gpid", loginId);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("gameId", productId);
        requestBundle.putString("sign", sign);

        RequestEntity requestEntity = RequestEntity.obtain(requestBundle);
        // UjoyServerConfig.SERVER_GP is both the endpoint path and the step name given to the
        // error report.
        String path = UjoyServerConfig.SERVER_GP;
        String requestUrl = "https://passport-sdk.example/" + path;
        ResultCallback2<JSONObject> loginRequestCallback = new ResultCallback2<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LoginManager2.reportLoginError(activity.getApplicationContext(), 2, UjoyServerConfig.SERVER_GP, error);
                handleError(activity, autoStartLoginActivity, error, callback);
            }

            @Override
            public void callbackSuccess(JSONObject resultObj) {
                // Anonymous success passes a null name and password, so saveLoginAccount receives
                // nulls for this type.
                handleLoginResult(activity, autoStartLoginActivity, UserType.ANYNOMOUS_TYPE,
                        null, null, resultObj, callback);
            }
        };
        DoRequestUtil.getInstance().doPostRequestWithProgress(activity, requestUrl, requestEntity, true, loginRequestCallback);

    }

    /**
     * Receives the tokens from the third-party auth step; userId is not sent. The sign covers
     * appId, accessToken, businessToken, timestamp and secretKey, where appId is FACEBOOK_APP_ID
     * from the config map. gameCode and gameId are sent but not signed.
     */
    @Override
    protected void onLoginWithThreeTokens(final Activity activity, String userId, String accessToken, String businessToken,
                                          final boolean autoStartLoginActivity,
                                          final ResultCallback3<Map<String, String>> callback) {

        //1. 设置登录方式
        String ptType = "fb";
        UserInformation.getInstance().setLanguage(ptType);

        //2. 获取参数
        String timestamp = CommonUtils.getTimeMillisString();
        String appId = SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String sign = DigestUtil.digest(appId + accessToken + businessToken + timestamp + secretKey);

        //4. 构建参数
        Bundle loginRequestBundle = new Bundle();
        loginRequestBundle.putString("accessToken", accessToken);
        loginRequestBundle.putString("appId", appId);//自己配的id
        loginRequestBundle.putString("businessToken", businessToken);
        loginRequestBundle.putString("timeStamp", timestamp);
        loginRequestBundle.putString("gameCode", gameCode);
        loginRequestBundle.putString("gameId", gameId);
        loginRequestBundle.putString("sign", sign);

        RequestEntity loginRequestEntity = RequestEntity.obtain(loginRequestBundle);

        ResultCallback2<JSONObject> loginRequestCallback = new ResultCallback2<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LoginManager2.reportLoginError(activity.getApplicationContext(), 2, "facebook", error);
                handleError(activity, autoStartLoginActivity, error, callback);

            }

            @Override
            public void callbackSuccess(JSONObject resultObj) {
                handleLoginResult(activity, autoStartLoginActivity, UserType.FACEBOOK_TYPE, null, null, resultObj, callback);
            }
        };

        DoRequestUtil.getInstance().doPostRequestWithProgress(activity, "https://passport-sdk.example/facebook", loginRequestEntity, true, loginRequestCallback);
    }

    /***
     * 启动登录游戏的界面
     */
    public void startLoginActivity(Activity activity) {
        // Every path that needs the user to log in by hand ends here. The IVIEW_CLASS_PATH extra
        // tells SDKLoginActivity which view class to load.
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra("IVIEW_CLASS_PATH", "com.lanrato.riversdk.ujoy.login.view.UjoyLoginView");
        activity.startActivity(intent);
    }

    /**
     * Ujoy登出
     */
    public void logout(Context context, UserType userType, ResultCallback3<Map<String, String>> callback) {

        // For FACEBOOK_TYPE, context is cast to Activity for the base requestAuthByType, so a
        // non-Activity context throws ClassCastException in this case.
        if(UserType.FACEBOOK_TYPE == userType) {
            requestAuthByType((Activity) context,userType , null);
        }

        // 重置用户信息
        UserInformation.getInstance().resetUser();

        //重置登录信息
        LoginPreferenceHandler.getInstance().clearUserInfo(context);
        // Disabling auto-login and resetting the saved type to NULL_TYPE means the next autoLogin
        // call opens the login screen.
        LoginPreferenceHandler.getInstance().setAutoLogin(context, false);
        LoginPreferenceHandler.getInstance().saveLoginType(context, UserType.NULL_TYPE);

        // Success with code 1 and an empty map is always reported, even if nothing was stored.
        callback.onSuccess(1, new HashMap<String, String>());
    }

    /**
     * 处理返回数据结果
     * 登录成功
     * @param activity
     * @param autoStartLoginActivity
     * @param userType
     * @param userName
     * @param passWord
     * @param resultObj
     * @param callback
     */
    private void handleLoginResult(Activity activity, boolean autoStartLoginActivity, UserType userType, String userName, String passWord,
    JSONObject resultObj, ResultCallback3<Map<String, String>> callback) {
        LogHelper.i(TAG, " handleCallbackSuccess isShowLoginView = " + autoStartLoginActivity
                + " userType = " + userType + " username = " + userName + " result = "
                + (resultObj == null ? "null" : resultObj.toString()));

        // A null reply produces no callback and no login screen.
        if (resultObj != null) {
            int resultCode = resultObj.optInt("result");
            String message = resultObj.optString("msg");
            // Only result 1 counts as success. Any other value, including a missing field that
            // optInt reads as 0, goes to handleFailure with the server's msg.
            if (resultCode == 1) {
                // Both caches are written before notifyLoginSuccess, so they are in place when
                // callback.onSuccess runs.
                JSONObject data = resultObj.optJSONObject("data");
                //缓存用户信息
                LoginPreferenceHandler.getInstance().saveUserInfo(activity, userType, data);
                //缓存获取用户登录信息
                LoginPreferenceHandler.getInstance().saveLoginAccount(activity, userName, passWord, userType);
                //解析返回结果，并且通知使用者登录成功，
                notifyLoginSuccess(userType, message, data, callback);
            } else {
                handleFailure(activity, autoStartLoginActivity, 0, message, callback);
            }
        }
    }

    /**
     * 通知使用者登录成功
     * @param type
     * @param message
     * @param data
     * @param callback
     */
    private void notifyLoginSuccess(UserType type, String message, JSONObject data, ResultCallback3<Map<String, String>> callback) {
        // Builds the map handed to callback. The server's ID, GAME_TOKEN and TIMESTAMP become
        // userId, sign and timeStamp; device, gameCode and channelId come from SDKInformation.
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("userType", type.toString());
        resultMap.put("msg", message);
        resultMap.put("userId", data.optString("ID"));
        resultMap.put("sign", data.optString("GAME_TOKEN"));
        resultMap.put("timeStamp", data.optString("TIMESTAMP"));
        resultMap.put("device", SDKInformation.getInstance().getDevicePlatform());
        resultMap.put("gameCode", SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE"));
        resultMap.put("channelId", SDKInformation.getInstance().getUserInfoBundle().getStringData("RiverSDK.PublishPlatform"));

        // Code 1 is the same success code that logout uses.
        callback.onSuccess(1, resultMap);
    }

    /**
     * 处理登录错误 异常
     * @param activity
     * @param autoStartLoginActivity
     * @param error
     * @param callback
     */
    private void handleFailure(Activity activity, boolean autoStartLoginActivity, int errorcode, String error, ResultCallback3<Map<String, String>> callback) {
        // Server rejections arrive here with errorcode 0 and go to onFailure. Transport errors go
        // through handleError to onError with 10001 instead. Both paths show a toast and reopen
        // the login screen when the flag is set.
        if (autoStartLoginActivity) {
            ToastUtil.toastByData(activity, error);
            startLoginActivity(activity);
        } else {
            callback.onFailure(errorcode, error);
        }
    }

    /**
     * 处理登录失败 错误
     * @param activity
     * @param isShowLoginView
     * @param error
     * @param callback
     */
    private void handleError(Activity activity, boolean isShowLoginView, String error, ResultCallback3<Map<String, String>> callback) {
        // isShowLoginView carries the caller's autoStartLoginActivity value.
        if (isShowLoginView) {
            ToastUtil.toastByData(activity, error);
            startLoginActivity(activity);
        } else {
            callback.onError(10001, error);
        }
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance reads this class.
     */
    private static final class SingletonHolder {
        private static final UjoyLoginManager INSTANCE = new UjoyLoginManager();
    }
}
