/*
 * Opens FAQ or chat pages in an external browser for the JavaScript bridge. Each opener asks
 * UjoyWebHelper for the URL of its WebViewUtil.WebType, logs it, and hands it to openInBrowser.
 */
package com.lanrato.riversdk.ujoy.web;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.navigation.ActivityNavigator;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.ujoy.passport.UjoyWebHelper;

/**
 * js桥接需要处理的业务层
 */
public class UjoyJSPresenter extends ActivityNavigator{

    public static final String TAG = "UjoyJSPresenter";

    /**
     * 打开faq页面
     * @param activity
     */
    public void openFaqInBrowser(Activity activity)
    {
        String url = UjoyWebHelper.getWebUrl(activity, WebViewUtil.WebType.FAQ, null);

        LogHelper.i(TAG, "openFaqInBrowser the url = " + url);

        openInBrowser(activity, url);
    }

    public void openChatInBrowser(Activity activity, String eventType,String jsParams) {

        // The URL is built from the AUTOCHAT type with a null third argument, the same way as the
        // FAQ page.
        String url = UjoyWebHelper.getWebUrl(activity, WebViewUtil.WebType.AUTOCHAT, null);

        LogHelper.i(TAG, "openChatInBrowser the url = " + url);

        openInBrowser(activity, url);
    }

    /**
     * 在浏览器打开
     * @param activity
     */
    public void openInBrowser(Activity activity, String url) {
        // Both openers route through this one call to WebViewUtil.openBrowser.
        WebViewUtil.openBrowser(activity, url);
    }

}
