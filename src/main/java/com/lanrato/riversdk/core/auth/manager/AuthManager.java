/*
 * Fluent holder of one authorization's platform and callback. Each action hands this object, with
 * whatever platform and callback were set before it, to the core.auth.AuthManager singleton. Set
 * the platform and the callback before calling init, authorize or startAuth.
 */
package com.lanrato.riversdk.core.auth.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.auth.model.AuthConfig;

/**
 * 授权操作：配置平台和回调后，交给 core.auth.AuthManager 分发到对应平台的 AuthHandler
 */
public class AuthManager extends AuthConfig {

    /**
     * Returns this, so setPlatform and setCallback can be chained ahead of an action.
     */
    public AuthManager setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public AuthManager setCallback(AuthCallback<Bundle> callback) {
        this.callback = callback;
        return this;
    }

    public void init(Context context) {
        com.lanrato.riversdk.core.auth.AuthManager.getInstance().init(context, this);
    }

    public void authorize(Activity activity, int authType) {
        com.lanrato.riversdk.core.auth.AuthManager.getInstance().authorize(activity, authType, this);
    }

    /**
     * Unlike authorize, this form passes caller extras, which may be null, on to the singleton.
     */
    public void startAuth(Activity activity, int authType, Bundle extras) {
        com.lanrato.riversdk.core.auth.AuthManager.getInstance().authorizeWithBundle(activity, authType, extras, this);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        com.lanrato.riversdk.core.auth.AuthManager.getInstance().handleActivityResult(activity, requestCode, resultCode, data, this);
    }

    public void release(Context context) {
        com.lanrato.riversdk.core.auth.AuthManager.getInstance().dispose(context, this);
    }

    /**
     * destroy does exactly what release does.
     */
    public void destroy(Context context) {
        release(context);
    }
}
