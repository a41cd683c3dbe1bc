/*
 * Singleton that sends authorization calls to the AuthHandler registered for the platform named in
 * an AuthConfig. Each entry point returns at once for a null config and acts only when the AUTH
 * checker inherited from ComponentRegistry accepts that platform. The handler is then fetched from
 * authHandlers and, where needed, given that platform's entry from PlatformInfo.appIdConfigs. The
 * class does not enforce any order between init, authorize, handleActivityResult and dispose.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.model.AuthConfig;

import app.component.registry.ComponentRegistry;

public class AuthManager extends ComponentRegistry {
    private static final String TAG2 = "RiverAuthHandler";


    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AuthManager instance;

    private AuthManager() {

    }

    public static AuthManager getInstance() {
        // The outer check avoids locking once the instance exists, and the inner check stops two
        // threads from each creating one.
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }


    public void init(Context context, AuthConfig config) {
        LogHelper.d(TAG2, "init");
        if (config == null) {
            return;
        }

        if (getChecker(ComponentType.AUTH).checked(config.getPlatform())) {
            AuthHandler handler = (AuthHandler) authHandlers.get(config.getPlatform());
            handler.init(context, PlatformInfo.appIdConfigs.get(config.getPlatform()), config.getCallback());
        }
    }


    public void authorize(Activity activity, int platform, AuthConfig config) {
        // Supplies an empty Bundle as extras.
        authorizeWithBundle(activity, platform, new Bundle(), config);
    }

    public void authorizeWithBundle(Activity activity, int platform, Bundle extras,
                                    AuthConfig config) {
        LogHelper.d(TAG2, "auth type=" + platform);
        if (config == null) {
            return;
        }
        // An invalid activity ends the call silently, with no handler call and no failure
        // callback.
        if (CommonUtils.isValidActivity(activity)) {
            if (getChecker(ComponentType.AUTH).checked(config.getPlatform())) {
                AuthHandler handler = (AuthHandler) authHandlers.get(config.getPlatform());
                // The config's platform selects the handler and app ID, while the platform
                // argument is passed to the handler separately.
                handler.auth(activity, PlatformInfo.appIdConfigs.get(config.getPlatform()),
                        platform, extras, config.getCallback());
            } else if (config.getCallback() != null) {
                // Only this path reports rejection: an unaccepted platform gets code 0 and a fixed
                // message, if a callback is set.
                config.getCallback().onFailure(0, "params error!!");
            }
        }
    }

    public void handleActivityResult(Activity activity, int requestCode,
                                     int resultCode, Intent data,
                                     AuthConfig config) {
        LogHelper.d(TAG2, "onActivityResult");
        if (config == null) return;
        // Unaccepted platforms are ignored silently here, as in init and dispose.
        if (getChecker(ComponentType.AUTH).checked(config.getPlatform())) {
            AuthHandler handler = (AuthHandler) authHandlers.get(config.getPlatform());
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    public void dispose(Context context, AuthConfig config) {
        LogHelper.d(TAG2, "dispose");
        if (config == null) {
            return;
        }
        if (getChecker(ComponentType.AUTH).checked(config.getPlatform())) {
            AuthHandler handler = (AuthHandler) authHandlers.get(config.getPlatform());
            handler.dispose(context);
        }
    }
}
