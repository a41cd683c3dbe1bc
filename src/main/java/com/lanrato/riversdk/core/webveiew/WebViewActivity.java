/*
 * Hosts a content view built by reflection from a class name in the launching intent and forwards
 * every lifecycle step, activity result, back press and new intent to it. onCreate builds the view
 * from this activity and a DataBundle of the intent extras, sets it as content, reads its
 * WebviewOptions, and calls the view's own onCreate only when the URL is not marked as preloaded.
 * The registered WEBVIEW callback hears onViewShow at creation and onViewDismiss at destruction,
 * when it is also unregistered. finish plays the configured exit animation.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.helper.CutoutUtil;
import com.lanrato.riversdk.core.helper.ReflectionBridge;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtils;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

public class WebViewActivity extends BaseActivity {

    public static final String TAG = "WebViewActivity";

    /**
     * Intent extra keys; only CONTENT_VIEW_PATH and URL_PRELOADED are read here, and all extras
     * reach the content view through the DataBundle.
     */
    public static final String URL = "URL";
    public static final String URL_PRELOADED = "URL_PRELOADED";
    public static final String CONTENT_VIEW_PATH = "CONTENT_VIEW_PATH";
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";
    public static final String ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH";
    public static final String WEBVIEW_TAG = "WEBVIEW_TAG";
    public static final String WEBVIEW_PATH = "WEBVIEW_PATH";
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";
    public static final String EXTEND_VIEW_PATH = "EXTEND_VIEW_PATH";
    public static final String WEBVIEW_OPTIONS = "WEBVIEW_OPTIONS";

    /**
     * Stays null if init produced no view; every lifecycle method checks it before forwarding.
     */
    private IContentView iContentView = null;

    /**
     * Set in onCreate from the content view; finish reads it without a null check.
     */
    private WebviewOptions options;

    @Override
    public void finish() {
        super.finish();
        // An exit animation id of 0 means none, leaving the default transition in place.
        if(options.getExitAnimId()!=0){
            overridePendingTransition(0, options.getExitAnimId());
        }
    }

    private void dissmissCallback() {
        // The callback returned on unregistering is the one told about the dismissal, so it hears
        // onViewDismiss at most once.
        SDKCallback2 callBack = SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (callBack != null) {
            callBack.onViewDismiss();
        }
    }

    private void init() {
        String contentViewClassPath = getIntent().getStringExtra(CONTENT_VIEW_PATH);
        if (StringUtils.isEmpty(contentViewClassPath)) {
            // Used when the extra is missing or empty.
            contentViewClassPath = "com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView";
        }
        LogHelper.d(TAG,"init contentViewClassPath = "+contentViewClassPath);
        Class<?>[] argsClass = new Class<?>[]{Activity.class, DataBundle.class};
        DataBundle dataBundle = new DataBundle();
        dataBundle.putBundle(getIntent().getExtras());
        // The arguments are this activity and the bundle, in the order given by argsClass; the
        // result is cast to IContentView.
        iContentView = (IContentView) ReflectionBridge.invokeMethod(contentViewClassPath, argsClass, new Object[]{this,dataBundle});
    }

    protected IContentView getContentView() {
        return iContentView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (iContentView != null) {
            iContentView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.d(TAG, "onBackPressed");
        if(null != iContentView) {
            // The content view fully owns back handling; the default behavior runs only when there
            // is no content view.
            iContentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        init();
        setContentView(iContentView);
        options = iContentView.getWebviewOptions(); // before onCreate: an empty URL finishes at once
        // The extra defaults to false, so the content view runs its own onCreate unless the caller
        // marks the URL as preloaded.
        if (!getIntent().getBooleanExtra(URL_PRELOADED, false)) {
            iContentView.onCreate(this);
        }
        // Transparent pages get cutout adaptation so content can sit around notches and similar
        // screen shapes.
        if(options.isTransparent()){
            // 适配刘海、凹槽等异形屏
            CutoutUtil.adaptCutout(getWindow());
        }

        showCallback();
        WebViewUtils.onActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        super.onDestroy();

        // The dismiss callback fires before the content view is torn down.
        dissmissCallback();
        if (iContentView != null) {
            iContentView.onDestroy(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(null != iContentView) {
            iContentView.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG, "onPause");
        super.onPause();
        if (iContentView != null) {
            iContentView.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        LogHelper.d(TAG, "onRestart");
        super.onRestart();
        if (iContentView != null) {
            iContentView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG, "onResume");
        super.onResume();
        if (iContentView != null) {
            iContentView.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG, "onPause");
        super.onStart();
        if (iContentView != null) {
            iContentView.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG, "onStop");
        super.onStop();
        if (iContentView != null) {
            iContentView.onStop(this);
        }
    }

    private void showCallback() {
        SDKCallback2 callBack = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (callBack != null) {
            callBack.onViewShow();
        }
    }
}
