/*
 * Abstract base for a web content view. The constructor stores the DataBundle, builds an optional
 * lifecycle presenter from a class name and reads WebviewOptions, using defaults when they are
 * absent. Subclasses create sdkWebView and call initJSData to attach the JavaScript object, and
 * onCreate then loads the bundle's URL. Activity lifecycle calls go to the presenter first and
 * then to the web view, and scroll callbacks from the web view show or hide the extend view.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ClassInstantiator;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.helper.ReflectionBridge;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.navigation.ActivityLifecycle;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;

public abstract class IContentView extends IView implements SDKWebView.ScrollCallback {

    public static final String TAG = "IContentView";

    protected WebviewOptions options;

    protected SDKWebView sdkWebView;

    protected IExtendView extendView;

    protected SDKJSMethod sdkJSMethod;

    protected ActivityLifecycle activityPresenter;

    protected DataBundle dataBundle;

    public IContentView(Activity ctx, DataBundle bundle) {
        super(ctx);
        dataBundle = bundle;
        // Runs before options are read. A missing or empty class path leaves activityPresenter
        // null, and every lifecycle method checks for that.
        createActivityPresenter();
        if (dataBundle != null) {
            options = (WebviewOptions) dataBundle.getParcelableData("WEBVIEW_OPTIONS");
        }
        // A null bundle or a missing options entry falls back to defaults, so options is non-null
        // after construction; onBackPressed relies on this.
        if (options == null) {
            options = new WebviewOptions();
        }
    }

    protected void createActivityPresenter() {
        if (dataBundle == null) {
            return;
        }

        String clzPath = dataBundle.getStringData("ACTIVITY_PRESENTER_CLASS_PATH");
        if (StringUtils.isNotEmpty(clzPath)) {
            // The new instance is cast to ActivityLifecycle, so a class of another type throws
            // ClassCastException.
            Object activityPresenterObj = ClassInstantiator.newInstance(clzPath);
            if (activityPresenterObj != null) {
                activityPresenter = (ActivityLifecycle) activityPresenterObj;
            }
        }
    }

    public ActivityLifecycle getActivityPresenter() {
        return activityPresenter;
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public SDKJSMethod getSdkJSMethod() {
        return sdkJSMethod;
    }

    public SDKWebView getSdkWebView() {
        return sdkWebView;
    }

    public WebviewOptions getWebviewOptions() {
        return options;
    }

    public abstract void addChild(View view);

    protected void initJSData() {
        if (sdkWebView == null || dataBundle == null) {
            return;
        }
        String jsMethodClzPath = dataBundle.getStringData("JS_METHOD_CLASS_PATH");
        String jsObjectName = dataBundle.getStringData("INJECT_OBJECT_NAME");

        // When the web view already holds an object under this name, that object is reused if it
        // is an SDKJSMethod and nothing new is injected, so the name is not registered twice.
        if (sdkWebView.existJavascriptInterface(jsObjectName)) {
            Object jsObject = sdkWebView.getJavascriptInterface(jsObjectName);
            if (jsObject instanceof SDKJSMethod) {
                sdkJSMethod = (SDKJSMethod) jsObject;
            }
            return;
        }

        // Either value being non-empty is enough to try. The object is resolved from the class
        // path, bound to the web view, and then registered under the given name.
        if (StringUtils.isNotEmpty(jsMethodClzPath) || StringUtils.isNotEmpty(jsObjectName)) {
            Object javaObject = ReflectionBridge.resolveObject(jsMethodClzPath);
            if (javaObject != null) {
                SDKJSMethod sdkJsMethod = (SDKJSMethod) javaObject;
                sdkJsMethod.setWebView(sdkWebView);
                sdkWebView.addJavascriptInterface(sdkJsMethod, jsObjectName);
                sdkJSMethod = sdkJsMethod;
            }
        }
    }

    public abstract void createSDKWebView();

    public void loadUrl(String url) {
        LogHelper.i(TAG, "loadUrl url = " + url);
        // An empty or null URL tears down the presenter and the web view and closes the activity
        // instead of loading anything.
        if (StringUtils.isEmpty(url)) {
            onDestroy(getActivity());
            getActivity().finish();
            return;
        }

        if (sdkWebView != null) {
            sdkWebView.load(url);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The presenter sees the result before the web view does.
        if (activityPresenter != null) {
            activityPresenter.onActivityResult(activity, requestCode, resultCode, data);
        }

        if (sdkWebView != null) {
            sdkWebView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (sdkWebView != null && sdkWebView.canGoBack()) {
            sdkWebView.goBack();
        } else {
            // 如果配置了回退时finish activity
            if (CommonUtils.isValidActivity(getActivity()) && options.isBackToFinish()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(Activity ctx) {
        if (activityPresenter != null) {
            activityPresenter.onCreate(ctx);
        }

        if (dataBundle != null) {
            // A bundle without a URL therefore closes the activity through loadUrl.
            loadUrl(dataBundle.getStringData("URL"));
        }
    }

    @Override
    public void onDestroy(Activity ctx) {
        if (activityPresenter != null) {
            activityPresenter.onDestroy(ctx);
        }
        if (sdkWebView != null) {
            sdkWebView.onDestroy();
            // Cleared so that later calls such as loadUrl, onPause and onResume skip the destroyed
            // web view.
            sdkWebView = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A fresh local bundle built from the new intent's extras; the dataBundle field is left as
        // it was.
        DataBundle dataBundle = new DataBundle();
        dataBundle.putBundle(intent.getExtras());
        // Unlike onCreate, an intent without a URL is ignored rather than closing the activity.
        if (StringUtils.isNotEmpty(dataBundle.getStringData("URL"))) {
            loadUrl(dataBundle.getStringData("URL"));
        }
    }

    @Override
    public void onPause(Activity ctx) {
        if (activityPresenter != null) {
            activityPresenter.onPause(ctx);
        }
        if (sdkWebView != null) {
            sdkWebView.onPause();
        }
    }

    /**
     * Restart, start and stop reach only the presenter; the web view gets no matching calls here.
     */
    @Override
    public void onRestart(Activity ctx) {
        if (activityPresenter != null) {
            activityPresenter.onRestart(ctx);
        }
    }

    @Override
    public void onResume(Activity ctx) {
        if (activityPresenter != null) {
            activityPresenter.onResume(ctx);
        }
        if (sdkWebView != null) {
            sdkWebView.onResume();
        }
    }

    @Override
    public void onStart(Activity ctx) {
        if (activityPresenter != null) {
            activityPresenter.onStart(ctx);
        }
    }

    @Override
    public void onStop(Activity ctx) {
        if (activityPresenter != null) {
            activityPresenter.onStop(ctx);
        }
    }

    /**
     * Scrolling up hides the extend view and scrolling down shows it; both do nothing when no
     * extend view was created.
     */
    @Override
    public void onScrollUp() {
        if (extendView != null) {
            extendView.hide();
        }
    }

    @Override
    public void onScrollDown() {
        if (extendView != null) {
            extendView.show();
        }
    }
}
