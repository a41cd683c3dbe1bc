/*
 * Handles Facebook login, registered under the /facebook/auth route and wrapping one
 * FacebookWrapper. setupConfig initializes the wrapper and reports 1. authorizeWithBundle first
 * initializes the wrapper if that has not happened, then picks login, logout, or login with user
 * info by authType. Wrapper results are relayed to the caller's AuthCallback, and activity results
 * are passed straight to the wrapper.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import app.facebook.FacebookWrapper;

@RiverRoute(path = "/facebook/auth")
public class FacebookAuthHandler extends AuthHandler {
    public static final String TAG = "FacebookAuthHandler";

    private FacebookWrapper sdk ;
    /**
     * Set by setupConfig and never cleared, so authorizeWithBundle triggers the lazy setup at most
     * once.
     */
    private boolean initialized = false;

    public FacebookAuthHandler() {
        this.sdk = new FacebookWrapper();
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void setContext(Context context) {
    }

    @Override
    public void setupConfig(Context context, PlatformInfo.PlatformConfig config, AuthCallback<Integer> callback) {
        LogHelper.i(TAG, "init config = " + StringUtils.toJsonString(config));
        if (sdk != null) {
            initialized = true;
            sdk.init(context);
            if(callback != null){
                // Success is reported with the value 1; a null callback is skipped.
                callback.onSuccess(1);
            }
        }
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, AuthCallback<Bundle> callback) {
        // Passing an empty Bundle means the login behavior falls back to 1.
        authorizeWithBundle(activity,config,authType,new Bundle(),callback);
    }

    @Override
    public void authorizeWithBundle (Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle bundle, AuthCallback<Bundle> callback) {
        LogHelper.i(TAG, "auth type = " + authType + " config = " + StringUtils.toJsonString(config));
        if (sdk != null) {
            // 尝试初始化
            if (!initialized) {
                // Passes a null callback so that this implicit setup does not send an extra
                // success to the caller.
                setupConfig(activity.getApplicationContext(),config,null);
            }
            // 0: 登录, 1: 登出, 2: 登录并获取用户信息
            switch (authType) {
                case 0:
                    loginWithFacebook(activity, false, bundle, callback);
                    break;
                case 1:
                    logout(callback);
                    break;
                case 2:
                    loginWithFacebook(activity, true,bundle, callback);
                    break;
                // Any other authType does nothing, and the callback is never invoked.
                default:
                    break;
            }
        }
    }

    private void loginWithFacebook(Activity activity, boolean needInfo,Bundle extras, final AuthCallback<Bundle> callback) {
        // With a null callback no login is started at all.
        if (callback != null) {
            int facebookLoginBehavior = 1;
            if (extras != null) {
                // Example: extras without FB_LOGINBEHAVIOR, or null extras, give a behavior of 1.
                facebookLoginBehavior = extras.getInt("FB_LOGINBEHAVIOR", 1);
            }
            sdk.login(activity, needInfo ,facebookLoginBehavior , new FacebookWrapper.LoginCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    // Wrapper failures keep their error code and message.
                    callback.onFailure(errorCode, errorMessage);
                }
            });
        }
    }

    private void logout(AuthCallback<Bundle> callback){
        // Logout reports success right away with an empty Bundle.
        sdk.logout();
        if (callback != null) {
            callback.onSuccess(new Bundle());
        }
    }

    @Override
    public String getName() {
        return "FacebookAuth";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (sdk != null) {
            // Only the codes and the intent are forwarded; the activity argument is not passed on.
            sdk.onActivityResult(requestCode,resultCode,data);
        }
    }
}
