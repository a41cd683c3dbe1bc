/*
 * Base activity for SDK screens. It applies the SDK locale to its base context and again on each
 * configuration change, and passes its resources through ResourceUtils.forbidFontChange. On
 * creation it sets the requested orientation from a stored user value. It hides the navigation bar
 * on creation and whenever the window regains focus.
 */
package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.FixOrientationUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.helper.CutoutUtil;
import com.lanrato.riversdk.core.helper.SdkUtil;
import com.lanrato.riversdk.core.model.UserInformation;

public class BaseActivity extends Activity {
    public static final String TAG = "BaseActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SdkUtil.applyCurrentLocale(newBase));
    }

    @Override
    public Resources getResources() {
        return ResourceUtils.forbidFontChange(this, super.getResources());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applies the locale again after the framework has handled the new configuration; the
        // returned context is not used.
        SdkUtil.applyCurrentLocale(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Called before super.onCreate, unlike the orientation and navigation-bar steps that
        // follow it.
        FixOrientationUtil.FixOrientionBug(this);
        super.onCreate(bundle);
        // The value from UserInformation.getAgeGroup is used as the orientation code that
        // setScreenOrientation maps.
        setScreenOrientation(UserInformation.getInstance().getAgeGroup());
        CutoutUtil.hideNavigationBar(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The navigation bar is hidden again each time focus returns, not only once in
            // onCreate.
            CutoutUtil.hideNavigationBar(getWindow());
        }
    }

    // 根据配置的方向值设置屏幕方向，-1 表示不做修改
    protected void setScreenOrientation(int screenOrientation) {

        // 0 gives unspecified, 2 sensor portrait and 3 free sensor rotation; any other value,
        // including 1, forces sensor landscape.
        switch (screenOrientation) {
            case -1:
                break;
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }
}
