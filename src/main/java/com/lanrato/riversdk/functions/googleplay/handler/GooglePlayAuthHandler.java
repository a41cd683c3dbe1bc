/*
 * Runs Google sign-in and sign-out through a separate GoogleActivity and reports the outcome to
 * the platform's auth callbacks. A login or logout call stores the caller's callback, then starts
 * GoogleActivity for a result with a request code. The host must forward onActivityResult, which
 * routes on that request code and on the result code to handlers that fetch the callback again and
 * answer it. Login results are always read from key 0 and logout results from key 1. Callbacks are
 * held only through soft references, so the caller has to keep its own reference alive until the
 * result arrives.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.functions.googleplay.login.GoogleLoginApi;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.lang.ref.SoftReference;

@RiverRoute(path = "/googleplay/auth")
public class GooglePlayAuthHandler extends AuthHandler {
    public static final String TAG = "GooglePlayAuthHandler";

    // keyed by auth type: 0 = login, 1 = logout
    private SparseArray<SoftReference<AuthCallback<Bundle>>> callbacks = new SparseArray<>();

    public GoogleLoginApi googleLogin = new GoogleLoginApi();

    public GooglePlayAuthHandler() {
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void checkAvailable(Context context, PlatformInfo.PlatformConfig config, AuthCallback<Integer> callback) {
        if (callback != null) {
            // No real check is made, so any non-null callback is told 1.
            callback.onSuccess(1);
        }
    }

    @Override
    public void login(Activity activity, PlatformInfo.PlatformConfig config, int authType, AuthCallback<Bundle> callback) {
        loginWithBundle(activity, config, authType, new Bundle(), callback);
    }

    @Override
    public void loginWithBundle(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle bundle, final AuthCallback<Bundle> callback) {
        LogHelper.d(TAG, "login");
        // Type 2 never starts an activity and is answered at once, so its callback is not stored.
        if (authType != 2){
            // A second request of the same type replaces the earlier callback, so only the latest
            // caller hears the result.
            callbacks.put(authType,new SoftReference<>(callback));
        }
        switch (authType) {
            case 1:
                // The config's ext string is passed on as the screen orientation for the sign-in
                // screen.
                startGoogleActivity(activity, config.getAppId(), GoogleActivity.REQUEST_GOOGLE_SIGNOUT, config.getExt());
                break;
            case 2:
                if (callback != null) {
                    callback.onFailure(80002, "GOOGLEPLAY NOT SUPPORT GET_PROFILE!!");
                }
                break;
            // Every type other than 1 and 2 takes the sign-in path, but the result is later looked
            // up under key 0 only.
            default:
                startGoogleActivity(activity, config.getAppId(), GoogleActivity.REQUEST_GOOGLE_SIGNIN, config.getExt());
                break;
        }
    }


    /**
     * The same request code goes into the intent extra and into startActivityForResult, so
     * onActivityResult can tell sign-in from sign-out.
     */
    private void startGoogleActivity(Activity activity, String serverClientId, int requestCode, String screenOrientation) {
        Intent intent = new Intent(activity, GoogleActivity.class);
        intent.putExtra(GoogleActivity.SERVER_CLIENT_ID, serverClientId);
        intent.putExtra(GoogleActivity.REQUEST_CODE, requestCode);

        // Portrait is kept when ext is null or not an integer: "landscape" throws
        // NumberFormatException and stays portrait, while "0" is passed through as 0.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (screenOrientation != null) {
            try {
                orientation = Integer.parseInt(screenOrientation);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(GoogleActivity.SCREEN_ORIENTATION, orientation);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult");
        // Results with any other request code are ignored.
        if (requestCode == GoogleActivity.REQUEST_GOOGLE_SIGNIN) {
            dispatchLoginResult(activity, requestCode, resultCode, data);
        } else if (requestCode == GoogleActivity.REQUEST_GOOGLE_SIGNOUT) {
            dispatchLogoutResult(activity, requestCode, resultCode, data);
        }
    }

    private void dispatchLoginResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A result code other than these three constants produces no callback at all.
        switch (resultCode) {
            case GoogleLoginApi.RESULT_SUCCESS:
                onLoginSuccess(activity, data);
                break;

            case GoogleLoginApi.RESULT_FAILED:
                onLoginServiceFailure(activity, data);
                break;

            case GoogleLoginApi.RESULT_CANCELLED:
                onLoginFailure(activity);
                break;
        }
    }

    private void dispatchLogoutResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case GoogleLoginApi.RESULT_SUCCESS:
                onLogoutSuccess(activity, data);
                break;

            case GoogleLoginApi.RESULT_FAILED:
                onLogoutServiceFailure(activity, data);
                break;

            case GoogleLoginApi.RESULT_CANCELLED:
                onLogoutFailure(activity);
                break;
        }
    }


    private void onLoginSuccess(Activity activity, Intent data) {
        AuthCallback<Bundle> callback=getCallback(0);
        if(callback != null){
            Bundle result = new Bundle();
            // Missing result data is treated as a failed login and reported with code 80003, not
            // as a success with empty fields.
            if (data != null) {
                String authCode = data.getStringExtra("authCode");
                String idToken = data.getStringExtra("idToken");
                String userId = data.getStringExtra("userId");
                result.putString("authCode", authCode);
                result.putString("idToken", idToken);
                result.putString("userId", userId);
                // The message is a localized string resource, not text sent back by the activity.
                result.putString("msg", ResourceUtils.getString(activity, "r1_gp_login_success"));
                callback.onSuccess(result);
            } else {
                onLoginFailure(activity);
            }
        }
    }

    private void onLoginServiceFailure(Activity activity, Intent data) {
        AuthCallback<Bundle> callback=getCallback(0);
        if (callback != null) {
            String msg;
            // With data null or msg empty, the resource text is used. For example, null data gives
            // "", which fails the isEmpty test and falls back to defaultMsg.
            if (data == null) {
                msg = "";
            } else {
                msg = data.getStringExtra("msg");
            }
            String defaultMsg = ResourceUtils.getString(activity, "r1_gp_service_connect_fail");
            callback.onFailure(80002, !StringUtils.isEmpty(msg) ? msg : defaultMsg);
        }
    }

    private void onLoginFailure(Activity activity) {
        AuthCallback<Bundle> callback=getCallback(0);
        // A cancelled sign-in and a success without data both end here with code 80003.
        if (callback != null) {
            String msg = ResourceUtils.getString(activity, "r1_gp_login_fail");
            callback.onFailure(80003, msg);
        }
    }

    private void onLogoutSuccess(Activity activity, Intent data) {
        AuthCallback<Bundle> callback=getCallback(1);
        if(callback != null){
            Bundle result = new Bundle();
            // Unlike login, a logout success with null data still calls onSuccess, with an empty
            // bundle.
            if (data != null) {
                String code = data.getStringExtra("code");
                String msg = data.getStringExtra("msg");
                result.putString("code", code);
                result.putString("msg", msg);
            }
            callback.onSuccess(result);
        }
    }

    private void onLogoutServiceFailure(Activity activity, Intent data) {
        AuthCallback<Bundle> callback=getCallback(1);
        if (callback != null) {
            String msg;
            if (data == null) {
                msg = "";
            } else {
                msg = data.getStringExtra("msg");
            }
            String defaultMsg = ResourceUtils.getString(activity, "r1_gp_service_connect_fail");
            // Logout service failures use code 80006 and the same fallback rule as login, where ""
            // or null leads to the default resource text.
            callback.onFailure(80006, !StringUtils.isEmpty(msg) ? msg : defaultMsg);
        }
    }

    private void onLogoutFailure(Activity activity) {
        AuthCallback<Bundle> callback=getCallback(1);
        if (callback != null) {
            String msg = ResourceUtils.getString(activity, "r1_gp_logout_fail");
            callback.onFailure(80007, msg);
        }
    }

    private AuthCallback<Bundle> getCallback(int type){
        SoftReference<AuthCallback<Bundle>> callbackSoftReference=callbacks.get(type);
        // The result is null both when no callback was stored for the type and when its soft
        // reference has been cleared.
        return callbackSoftReference == null ? null : callbackSoftReference.get();
    }

    @Override
    public void clearCallbacks(Context context) {
        // After this, results that are still pending reach no callback.
        callbacks.clear();
    }

    @Override
    public String getName() {
        return "GooglePlayAuth";
    }
}
