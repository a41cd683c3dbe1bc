// Stand-in for Facebook's LoginManager: logInWithReadPermissions "signs in" a made-up user at once (as if the user
// accepted the Facebook dialog) and delivers the result through the registered CallbackManager, as the real
// login activity result would.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String MADE_UP_USER_ID = "10000100000001";

    private static final LoginManager instance = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Stored but not used by the login below, where Facebook picks its login screen by this
     * behavior.
     */
    public void setLoginBehavior(LoginBehavior behavior) {
        this.loginBehavior = behavior;
    }

    public void logOut() {
        // Only clears the token; Facebook's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = manager;
        if (manager instanceof CallbackManager.Impl) {
            ((CallbackManager.Impl) manager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
                @Override
                public boolean onActivityResult(int resultCode, Intent data) {
                    if (resultCode != Activity.RESULT_OK || data == null) {
                        callback.onCancel();
                        return true;
                    }
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    if (token == null) {
                        callback.onError(new com.facebook.FacebookException("no token"));
                    } else {
                        callback.onSuccess(new LoginResult(token));
                    }
                    return true;
                }
            });
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Set<String> granted = new HashSet<>(permissions);
        granted.add("public_profile");
        AccessToken.setCurrentAccessToken(new AccessToken("EAAB" + UUID.randomUUID().toString().replace("-", ""),
                MADE_UP_USER_ID, granted, new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000)));
        final CallbackManager manager = callbackManager;
        final Intent data = new Intent().putExtra("userId", MADE_UP_USER_ID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (manager != null) {
                    manager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
                }
            }
        });
    }
}
