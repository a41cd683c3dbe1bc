/*
 * Turns a WebType into a page URL. It takes the matching parameter map from WebParamsWrapper,
 * merges the caller's extras over it and builds the URL with WebViewUtil.buildUrlFromObjectMap.
 * showWebView and openWebPage both open that URL in the SDK WebView. A type with no case gives an
 * empty URL, which showWebView still passes to openWebView.
 */
package com.lanrato.riversdk.ujoy.passport;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import java.util.Map;

/**
 * Ujoy 网页：按页面类型组装 url（WebParamsWrapper），并用 SDK 的 WebView 打开
 */
public class UjoyWebHelper {
    private static final String TAG = "UjoyWebHelper";

    public static String getWebUrl(Activity activity, WebViewUtil.WebType type, Map<String, Object> extra) {
        Map<String, Object> params;
        // Switching on a null enum throws NullPointerException before any case is checked.
        switch (type) {
            case ACCOUNT:
                params = WebParamsWrapper.buildAccountParams(activity);
                break;
            case USERCENTER_BIND:
                params = WebParamsWrapper.buildBindParams(activity);
                break;
            case RECHARGE:
                params = WebParamsWrapper.buildStoreParams(activity);
                break;
            case AUTOCHAT:
                params = WebParamsWrapper.buildChatParams(activity);
                break;
            case FAQ:
                params = WebParamsWrapper.buildServiceParams(activity, WebViewUtil.FAQ_TYPE);
                break;
            case SERVICE:
                params = WebParamsWrapper.buildTermsParams();
                break;
            case PRIVACY:
                params = WebParamsWrapper.buildPrivacyParams();
                break;
            case FIND_PWD:
                params = WebParamsWrapper.buildForgetPwdParams();
                break;
            default:
                LogHelper.w(TAG, "getWebUrl unsupported type=" + type);
                return "";
        }
        if (extra != null) {
            // Extras are merged last, so a key present in both replaces the builder's value; this
            // needs the returned map to accept puts.
            params.putAll(extra);
        }
        String url = WebViewUtil.buildUrlFromObjectMap(params);
        LogHelper.i(TAG, "getWebUrl type=" + type + " url=" + url);
        return url;
    }

    public static void showWebView(Activity activity, WebViewUtil.WebType type, Map<String, Object> extra) {
        WebViewUtil.openWebView(activity, getWebUrl(activity, type, extra));
    }

    public static void openWebPage(Activity activity, WebViewUtil.WebType type, Map<String, Object> extra) {
        // Plain alias of showWebView.
        showWebView(activity, type, extra);
    }
}
