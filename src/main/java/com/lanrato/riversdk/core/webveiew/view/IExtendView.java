/*
 * Base for an overlay view tied to an SDKWebView. IContentView calls show and hide as the page
 * scrolls, and both are empty here. The never-show flag is only stored and returned.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;

import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

public abstract class IExtendView extends IView {
    protected SDKWebView mSDKWebview;
    protected boolean isNeverShow = false;

    public IExtendView(Activity ctx, SDKWebView sdkWebView) {
        super(ctx);
        this.mSDKWebview = sdkWebView;
    }

    public boolean isNeverShow() {
        return isNeverShow;
    }

    public void setNeverShow(boolean neverShow) {
        isNeverShow = neverShow;
    }

    public void show() {
    }

    public void hide() {
    }
}
