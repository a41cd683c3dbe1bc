/*
 * Hosts a login screen whose view is created by reflection from a class path passed in the
 * launching intent. init records a login-view tracking event, reads the close flag, builds a
 * bundle with that flag, the intent extras and any ban info, and asks ReflectionBridge to build
 * the IView from this activity and that bundle. Each lifecycle callback then calls super first and
 * forwards to the IView when one exists, so a null view leaves the activity with default
 * behaviour.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.helper.CutoutUtil;
import com.lanrato.riversdk.core.helper.ReflectionBridge;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IView;

import java.util.HashMap;

/**
 * login view activity for river sdk
 * <p> use intent with extra data </p>
 * <ul>
 *     <li>use key IVIEW_CLASS_PATH to set full class path of the IView implementation</li>
 *     <li>use key ACCOUNT_BAN_INFO to pass account ban info, optional</li>
 * </ul>
 * @see IView
 * @see BaseActivity
 */
public class SDKLoginActivity extends BaseActivity {

    public static final String TAG = "SDKLoginActivity";

    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

    public static final String IS_CLOSE = "IS_CLOSE";

    public static final  String EXTRA_DATA = "EXTRA_DATA";

    public static final String ACCOUNT_BAN_INFO = "ACCOUNT_BAN_INFO";


    private IView iView = null;

    private boolean mIsClose = false;

    /**
     * Must run before setContentView in onCreate, because it both creates the view and may finish
     * the activity when no class path is given.
     */
    private void init() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        RiverDataMonitor.getInstance().trackLoginStatus("login_view", map);

        // whether the back key is ignored on the login view, default false
        mIsClose = SDKInformation.getInstance().getUserInfoBundle().getBoolData("RiverSDK.LoginClose", false);

        String classPath = getIntent().getStringExtra(IVIEW_CLASS_PATH);
        if (StringUtils.isNotEmpty(classPath)) {
            Class<?>[] types = new Class<?>[] {Activity.class, Bundle.class};
            Bundle data = new Bundle();
            data.putBoolean(IS_CLOSE, mIsClose);

            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                // The whole set of intent extras, including the class path itself, is nested under
                // EXTRA_DATA so the view can read anything the caller sent.
                data.putBundle(EXTRA_DATA, extra);
            }

            String accBanInfo = getIntent().getStringExtra(ACCOUNT_BAN_INFO);
            if (!TextUtils.isEmpty(accBanInfo)) {
                data.putString(ACCOUNT_BAN_INFO, accBanInfo);
            }

            // If this yields null, every later callback skips the view and onCreate returns
            // without setting any content.
            iView = (IView) ReflectionBridge.invokeMethod(classPath, types, new Object[] {this, data});
        }
        else {
            LogHelper.w(TAG, "init the class path is empty!");
            // With no class path the activity closes at once; iView stays null, so onCreate
            // returns early.
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iView != null) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // when mIsClose is enable, do not back until closing the view
        if (mIsClose) {
            // Returning here skips both the view and the default handling, so the back key does
            // nothing at all while the flag is set.
            return ;
        }

        if (iView != null) {
            iView.onBackPressed();
        }
        else {
            // Without a view the default Activity handling applies, which finishes the activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        if (iView == null) {
            return;
        }

        // The IView itself is set as the content, so it must be a View type.
        setContentView(iView);
        // 屏幕适配，增加对宇宙刘海的支持
        CutoutUtil.adaptCutout(getWindow());
        // Called only after the view is set as content and the cutout is adapted.
        iView.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iView != null) {
            iView.onDestroy(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (iView != null) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (iView != null) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (iView != null) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (iView != null) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (iView != null) {
            iView.onStop(this);
        }
    }
}
