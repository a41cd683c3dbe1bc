package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;

import com.lanrato.riversdk.core.helper.SdkUtil;

/**
 * webview 页面的辅助方法
 */
public class WebViewUtils {

    /**
     * 创建 WebView 会把资源的语言重置为系统语言，页面创建后重新应用 SDK 的语言
     */
    public static void onActivityCreated(Activity activity) {
        SdkUtil.refreshLocale(activity);
    }
}
