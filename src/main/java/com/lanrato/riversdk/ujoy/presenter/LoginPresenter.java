/*
 * AuthPresenter used by the Ujoy login screens; its lifecycle hooks do nothing. Login,
 * registration and activity results are delegated to the UjoyLoginManager singleton. The service,
 * privacy and password-recovery pages are opened through UjoyWebHelper with a WebViewUtil.WebType
 * and a null third argument. closeActivity finishes the activity only if it is non-null and not
 * already finishing.
 */
package com.lanrato.riversdk.ujoy.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.authcallback.presenter.AuthPresenter;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.ujoy.login.UjoyLoginManager;
import com.lanrato.riversdk.ujoy.passport.UjoyWebHelper;

import java.util.Map;

public class LoginPresenter implements AuthPresenter {

    @Override
    public void onCreate(Activity activity) {
    }


    @Override
    public void onRestart(Activity activity) {
    }


    @Override
    public void onStart(Activity activity) {
    }


    @Override
    public void onResume(Activity activity) {
    }


    @Override
    public void onPause(Activity activity) {
    }


    @Override
    public void onStop(Activity activity) {
    }


    @Override
    public void onDestroy(Activity activity) {
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results are passed straight to the login manager.
        UjoyLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }


    @Override
    public void showFindPassword(Activity activity) {
        WebViewUtil.WebType type = WebViewUtil.WebType.FIND_PWD;
        UjoyWebHelper.openWebPage(activity, type, null);
    }


    @Override
    public void loginWithType(Activity activity, UserType type, String account, String password, ResultCallback3<Map<String, String>> callback) {
        // Every login type goes to doLogin with the second argument fixed at false, and the
        // caller's callback receives the outcome.
        UjoyLoginManager.getInstance().doLogin(activity, false, type, account, password, callback);
    }


    @Override
    public void showService(Activity activity) {
        WebViewUtil.WebType type = WebViewUtil.WebType.SERVICE;
        UjoyWebHelper.openWebPage(activity, type, null);
    }

    @Override
    public void register(Activity activity, String account, String pwd, ResultCallback3<Map<String, String>> callback) {
        // Account and password are passed through as given; the dialog has already checked that
        // they are non-empty and that the passwords match.
        UjoyLoginManager.getInstance().register(activity, account, pwd, callback);
    }


    @Override
    public void showPrivacy(Activity activity) {
        WebViewUtil.WebType type = WebViewUtil.WebType.PRIVACY;
        UjoyWebHelper.openWebPage(activity, type, null);
    }


    @Override
    public void closeActivity(Activity activity) {
        // The guard makes repeated calls harmless: a second call after finish() sees isFinishing()
        // return true and does nothing, and a null activity is skipped.
        if (activity != null && ! activity.isFinishing()) {
            activity.finish();
        }
    }


}
