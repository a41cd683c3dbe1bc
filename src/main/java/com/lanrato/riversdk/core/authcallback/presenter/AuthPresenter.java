/*
 * Contract for the login screen's presenter, which also receives the screen's lifecycle through
 * ActivityLifecycle.
 */
package com.lanrato.riversdk.core.authcallback.presenter;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.navigation.ActivityLifecycle;

import java.util.Map;

// 登录界面的操作：按类型登录、注册、打开找回密码/服务条款/隐私页、关闭
public interface AuthPresenter extends ActivityLifecycle {

    /**
     * Login and register both report through a ResultCallback3 whose success data is a map of
     * string fields.
     */
    void loginWithType(Activity activity, UserType type, String account, String password,
                       ResultCallback3<Map<String, String>> callback);

    // 注册账号并登录
    void register(Activity activity, String account, String password,
                          ResultCallback3<Map<String, String>> callback);

    void showFindPassword(Activity activity);

    void showService(Activity activity);

    void showPrivacy(Activity activity);

    void closeActivity(Activity activity);
}
