/*
 * Hosts a view object built by reflection from a class path passed in the launching intent, and
 * forwards the lifecycle callbacks it overrides, the back press and activity results to that view.
 * onCreate removes the title bar before calling super, builds the view through init, and finishes
 * at once if none was built. Otherwise it sets that view as the content, adapts the window for
 * display cutouts and only then calls the view's own onCreate. The iView field is the only shared
 * state, and each forwarding method checks it for null.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.helper.CutoutUtil;
import com.lanrato.riversdk.core.helper.ReflectionBridge;
import com.lanrato.riversdk.core.view.IView;

import protect.protect.protect.keep.protect.ActivityAnnotation;

/**
 * 谷歌支付V3的Activity，托管IView的展示。
 */
@ActivityAnnotation
public class GooglePlayV3Activity extends BaseActivity{

    public static final String TAG = "GooglePlayV3Activity";

    /**
     * Null until init builds it, and it stays null when the class path is empty or reflection
     * yields nothing.
     */
    private IView iView = null;


    /**
     * 根据传入的类路径反射创建IView，类路径为空时关闭页面
     */
    private void init() {

        LogHelper.d(TAG, "init");

        String clsPath = getIntent().getStringExtra("IVIEW_CLASS_PATH");

        // The extras cannot be null inside this branch, because the class path was just read from
        // them; the copied Bundle therefore holds every launch argument, IVIEW_CLASS_PATH
        // included.
        if (StringUtils.isNotEmpty(clsPath)) {
            Bundle args = new Bundle();
            args.putAll(getIntent().getExtras());
            // ReflectionBridge receives the class path, an (Activity, Bundle) signature and this
            // activity with the copied extras; its result is cast to IView.
            iView = (IView) ReflectionBridge.invokeMethod(clsPath,
                    new Class[]{Activity.class, Bundle.class},
                    new Object[]{this,args});
        } else {
            LogHelper.w(TAG, "the class path is empty!");
            // finish() only schedules closing, so onCreate still continues, sees iView as null and
            // returns before setContentView.
            GooglePlayV3Activity.this.finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (iView != null) {
            iView.onActivityResult(this,requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.d(TAG, "onBackPressed");
        // super.onBackPressed is not called, so the page does not close by itself on back; with no
        // iView the press does nothing.
        if (iView != null) {
            iView.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);
        // A window feature has to be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // 初始化
        init();
        if (iView == null) {
            finish();
            return;
        }
        setContentView(iView);

        CutoutUtil.adaptCutout(getWindow());

        // Runs after the view is attached and the cutout is adapted, so the view's onCreate sees
        // its final window.
        iView.onCreate(this);

    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        super.onDestroy();
        // 将此时传入的this指针给递进去，
        if (iView != null) {
            iView.onDestroy(this);
        }

    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG, "onPause");
        super.onPause();
        if (iView != null) {
            iView.onPause(this);
        }

    }

    @Override
    protected void onRestart() {
        LogHelper.d(TAG, "onRestart");
        super.onRestart();
        if (iView != null) {
            iView.onRestart(this);
        }

    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG, "onResume");
        super.onResume();
        if (iView != null) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG, "onStart");
        super.onStart();
        if (iView != null) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG, "onStop");
        super.onStop();
        if (iView != null) {
            iView.onStop(this);
        }
    }
}
