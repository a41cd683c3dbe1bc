/*
 * Default behaviour for a platform's authorization component. It is built as chains of overridable
 * steps, so a subclass may override whichever step name it implements and every entry point still
 * reaches it. Setup runs init, then setupConfig, then checkAvailable. Authorization runs auth or
 * authorize, then authorizeWithBundle, then loginWithBundle, and login joins the chain there.
 * Release runs dispose, then clearCallbacks.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;

/**
 * 授权组件基类。AuthManager 调 init/auth/dispose，各平台处理者按自己的方法名实现（Facebook: setupConfig/authorize…，
 * Google: checkAvailable/login…），这里逐级转接。
 */
public abstract class AuthHandler implements ComponentHandler {
    private static final String TAG = "AuthHandler";

    /**
     * The ComponentHandler init and setContext do nothing here; platform setup goes through the
     * three-argument init.
     */
    @Override
    public void init(Context context) {
    }

    public void setContext(Context context) {
    }

    public void init(Context context, PlatformInfo.PlatformConfig config, AuthCallback callback) {
        setupConfig(context, config, callback);
    }

    public void setupConfig(Context context, PlatformInfo.PlatformConfig config, AuthCallback<Integer> callback) {
        checkAvailable(context, config, callback);
    }

    /**
     * End of the setup chain: unless a subclass overrides it, each platform reports success with
     * code 1 at once.
     */
    public void checkAvailable(Context context, PlatformInfo.PlatformConfig config, AuthCallback<Integer> callback) {
        if (callback != null) {
            callback.onSuccess(1);
        }
    }

    /**
     * A null extras becomes an empty Bundle, and authorize and login pass a new one, so
     * loginWithBundle gets a non-null Bundle on these paths.
     */
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle extras, AuthCallback callback) {
        authorizeWithBundle(activity, config, authType, extras == null ? new Bundle() : extras, callback);
    }

    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, AuthCallback<Bundle> callback) {
        authorizeWithBundle(activity, config, authType, new Bundle(), callback);
    }

    public void authorizeWithBundle(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle bundle, AuthCallback<Bundle> callback) {
        loginWithBundle(activity, config, authType, bundle, callback);
    }

    public void login(Activity activity, PlatformInfo.PlatformConfig config, int authType, AuthCallback<Bundle> callback) {
        loginWithBundle(activity, config, authType, new Bundle(), callback);
    }

    /**
     * End of the auth chain: the default only logs a warning and never calls the callback. A
     * platform that supports an authType must therefore override some step of this chain.
     */
    public void loginWithBundle(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle bundle, AuthCallback<Bundle> callback) {
        LogHelper.w(TAG, getName() + " not support auth type=" + authType);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void dispose(Context context) {
        clearCallbacks(context);
    }

    public void clearCallbacks(Context context) {
    }
}
