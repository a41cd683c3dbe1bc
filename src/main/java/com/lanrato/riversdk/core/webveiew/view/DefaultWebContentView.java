/*
 * Builds a concrete web content screen. It inflates a layout, takes an SDKWebView from
 * WebViewPool, styles it from the options, hooks up the JavaScript bridge and places it in the
 * content frame, then may add an extend view loaded by class name. The constructor order matters:
 * the web view needs the progress bar from the inflated layout, and the extend view needs the web
 * view.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.helper.CutoutUtil;
import com.lanrato.riversdk.core.helper.ReflectionBridge;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewPool;

public class DefaultWebContentView extends IContentView {
    protected FrameLayout contentView;
    protected ProgressBar progressBar;

    public DefaultWebContentView(Activity ctx, DataBundle dataBundle) {
        super(ctx, dataBundle);
        // Must run before createSDKWebView, which hands progressBar to the web view and adds the
        // web view to contentView; both come from this layout.
        initView();
        createSDKWebView();
        // The extend view is built only when the toolbar is shown, and only after the web view,
        // because it receives sdkWebView.
        if (!options.isHideToolbar()) {
            initExtendView();
        }
    }

    private void initView() {
        inflate(getContext(), ResourceUtils.getLayoutId(getContext(),  "r1_plat_core_view_webview_activity"), this);
        contentView = findViewById(ResourceUtils.getResourceId(getContext(), "fl_content"));
        progressBar = findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));
    }

    @Override
    public void addChild(View view) {
        if (view != null && contentView != null){
            contentView.addView(view);
        }
    }

    protected void createExtendView(String clzName) {
        if (StringUtils.isNotEmpty(clzName)) {
            // A non-null result is cast to IExtendView, so a class of another type fails here with
            // a ClassCastException.
            Object extendViewObj = ReflectionBridge.invokeMethod(clzName,
                    new Class[]{Activity.class,SDKWebView.class},
                    new Object[]{getActivity(),sdkWebView});
            if (extendViewObj != null) {
                extendView = (IExtendView) extendViewObj;
                if (contentView != null) {
                    contentView.addView(extendView);
                }
            }
        }
    }

    @Override
    public void createSDKWebView() {
        // The tag stays empty when there is no bundle, and it is passed to the pool as it is.
        String webViewTag = "";
        if (dataBundle != null) {
            webViewTag = dataBundle.getStringData("WEBVIEW_TAG");
        }
        sdkWebView = WebViewPool.getInstance().acquireWebView(mActivity, webViewTag);
        sdkWebView.setProgressBar(progressBar);
        sdkWebView.setWebviewScroolCallback(this);

        // Transparent mode clears the background of the web view, its container and this view;
        // otherwise display cutout padding is applied to this view instead.
        if (options.isTransparent()) { // 背景色设置为透明
            sdkWebView.setBackgroundColor(Color.TRANSPARENT);
            findViewById(ResourceUtils.getResourceId(getContext(), "webview_container")).setBackgroundColor(Color.TRANSPARENT);
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            CutoutUtil.applyCutoutPaddingDefault(mActivity, this);
        }
        // Runs after sdkWebView is assigned, because initJSData returns early when the web view is
        // null.
        initJSData();
        if (contentView != null) {
            contentView.addView(sdkWebView);
        }
    }

    protected void initExtendView() {
        if (dataBundle == null) {
            return;
        }

        // A missing path makes createExtendView do nothing, which leaves extendView null so
        // nothing is linked to the web view.
        String clzPath = dataBundle.getStringData("EXTEND_VIEW_PATH");

        createExtendView(clzPath);

        if (sdkWebView != null && extendView != null) {
            sdkWebView.setExtendView(extendView);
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
}
