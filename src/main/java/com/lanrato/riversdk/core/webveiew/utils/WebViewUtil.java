/*
 * Static helpers for the SDK's web pages: building URLs with encoded query parameters from a Map
 * or Bundle, opening URLs in WebViewActivity or an external browser, and mapping a URL to its file
 * in the cache directory. The URL builders share one scheme. They cut everything from the first
 * '#', add '?' or '&' depending on whether a '?' is already present, and append key=value pairs
 * with values URL-encoded as UTF-8 and keys left as given. Then they drop the trailing separator
 * and restore the fragment. The build* variants read the base URL from a "url" entry and remove it
 * from the caller's map or bundle.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.UrlCacheManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

/**
 * webview 工具类
 *
 */

public abstract class WebViewUtil {

    public final static String TAG = WebViewUtil.class.getSimpleName();

    public static final String CONTACT_TYPE = "contact";
    public static final String SUBMIT_TYPE = "submit";
    public static final String RESULTS_TYPE = "results";
    public static final String FAQ_TYPE = "FAQ";

    public enum WebType {
        CUSTOM,                     //其他自定义的界面
        FAQ,                        //FAQ
        RECHARGE,                   //充值界面
        SELECT_RECHARGE,            // 充值活动选择充值页面
        ACCOUNT,                    //账号关联界面
        UPDATE,                     //更新界面
        AUTOCHAT,                   //在线客服
        FIND_PWD,                   //找回密码
        CHATVIP,                    //vip在线客服
        ANNOUNCEMENT,               //公告
        USERCENTER_BIND,            //用户中心账号关联
        FLOATVIEW_MENU,             //多语言悬浮菜单
        NOTIFICATION_FUNCTION,      // 通知中心--功能界面
        SERVICE,                    // FAQ 和 contact us 汇总界面
        PRIVACY,                    //隐私保护界面
        BBS,                        // 用户社区界面
        WRITE_USER_INFO             // 补充用户信息界面
    }

    /**
     * A null or empty params leaves the URL unchanged, fragment included. An empty targetUrl gives
     * "".
     */
    public static String appendParams(String targetUrl, Map<String, Object> params) {
        if (StringUtils.isEmpty(targetUrl)) {
            return "";
        }
        if (params != null && !params.isEmpty()) {
            String fragment = "";
            // 先取出fragment的内容，拼接参数后再加回
            if (targetUrl.contains("#")) {
                // indexOf finds the first '#', so everything after it stays in the fragment,
                // including any later '#'.
                int index = targetUrl.indexOf("#");
                fragment = targetUrl.substring(index);
                targetUrl = targetUrl.substring(0, index);
            }
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(targetUrl);
            // Example: "page?a=1#top" with {b: "x y"} becomes "page?a=1&b=x+y#top", because
            // URLEncoder encodes a space as '+'.
            if (!targetUrl.contains("?")) {
                urlBuilder.append("?");
            } else {
                urlBuilder.append("&");
            }
            // Parameters appear in the map's own iteration order.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                try {
                    urlBuilder.append(entry.getKey()).append("=")
                            .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue().toString(), "UTF-8"))
                            .append("&");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Removes the '&' that follows the last pair.
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            return urlBuilder.append(fragment).toString();
        }
        return targetUrl;
    }

    /**
     * 根据map中的url和其它参数，进行URL拼装，参数拼接在fragment（#）之前
     *
     * @param params 包含url的参数表
     * @return 拼装后的url
     */
    public static String buildUrlFromStringMap(Map<String, String> params) {
        if (params == null || params.isEmpty() || !params.containsKey("url")) {
            return "";
        }
        // Removing "url" changes the caller's map and leaves only the query parameters to iterate.
        // A null value skips the removal, and the empty base then returns "".
        String targetUrl = params.get("url") == null ? "" : params.remove("url");
        String fragment = "";
        // 先取出fragment的内容，拼接参数后再加回
        if (targetUrl.contains("#")) {
            int index = targetUrl.indexOf("#");
            fragment = targetUrl.substring(index);
            targetUrl = targetUrl.substring(0, index);
        }
        // Checked after the fragment is cut, so a url of just "#top" also returns "".
        if (StringUtils.isEmpty(targetUrl)) {
            return "";
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(targetUrl);
        if (!targetUrl.contains("?")) {
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }
        // When "url" was the only entry, the loop adds nothing and the later deleteCharAt removes
        // only the added separator. So "page" returns "page", and "page?a=1" returns "page?a=1".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                urlBuilder.append(entry.getKey()).append("=")
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"))
                        .append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        return urlBuilder.append(fragment).toString();
    }

    /**
     * 根据map中的url和其它参数，进行URL拼装
     * note 不能处理一个参数有多个值的情况
     *
     * @param params 包含url的参数表
     * @return 拼装后的url
     */
    public static String buildUrlFromObjectMap(Map<String, Object> params) {
        if (params == null || params.isEmpty() || !params.containsKey("url")) {
            return "";
        }
        // Values are converted with toString before encoding, so a value holding several items
        // becomes one encoded text, as the note above says.
        String targetUrl = params.get("url") == null ? "" : params.remove("url").toString();
        String fragment = "";
        // 先取出fragment的内容，拼接参数后再加回
        if (targetUrl.contains("#")) {
            int index = targetUrl.indexOf("#");
            fragment = targetUrl.substring(index);
            targetUrl = targetUrl.substring(0, index);
        }
        if (StringUtils.isEmpty(targetUrl)) {
            return "";
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(targetUrl);
        if (!targetUrl.contains("?")) {
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                urlBuilder.append(entry.getKey()).append("=")
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue().toString(), "UTF-8"))
                        .append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        return urlBuilder.append(fragment).toString();
    }

    /**
     * 打开一个WebView
     *
     * @param activity 当前activity
     * @param url      要打开的url
     */
    public static void openWebView(Activity activity, String url) {
        LogHelper.i(TAG, "openWebView activity=" + activity + " url = " + url);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }
        // The URL goes in the "URL" extra, and the JS class path and injected object name extras
        // are set to empty strings. A non-null activity is required to build and start the intent.
        Intent webIntent = new Intent(activity, WebViewActivity.class);
        String jsMethod = "";
        String injectObj = "";
        webIntent.putExtra("JS_METHOD_CLASS_PATH", jsMethod);
        webIntent.putExtra("INJECT_OBJECT_NAME", injectObj);
        webIntent.putExtra("URL", url);
        activity.startActivity(webIntent);
    }

    /**
     * 添加bundle中的参数到url后面
     *
     * @param targetUrl 目标url
     * @param params    参数自动进行URLencode
     * @return 拼装后的url
     */
    public static String appendBundleParams(String targetUrl, Bundle params) {
        if (StringUtils.isEmpty(targetUrl)) {
            return "";
        }
        if (params != null && !params.isEmpty()) {
            String fragment = "";
            // 先取出fragment的内容，拼接参数后再加回
            if (targetUrl.contains("#")) {
                int index = targetUrl.indexOf("#");
                fragment = targetUrl.substring(index);
                targetUrl = targetUrl.substring(0, index);
            }
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(targetUrl);
            if (!targetUrl.contains("?")) {
                urlBuilder.append("?");
            } else {
                urlBuilder.append("&");
            }
            // Bundle values of any type are converted with toString and encoded, in the order
            // given by keySet.
            for (String key : params.keySet()) {
                Object value = params.get(key);
                try {
                    urlBuilder.append(key).append("=")
                            .append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8"))
                            .append("&");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            return urlBuilder.append(fragment).toString();
        }
        return targetUrl;
    }

    /**
     * 根据bundle中的url和其它参数，进行URL拼装，参数拼接在fragment（#）之前
     *
     * @param params 包含url的参数
     * @return 拼装后的url
     */
    public static String buildUrlFromBundle(Bundle params) {
        if (params == null || params.isEmpty() || !params.containsKey("url")) {
            return "";
        }
        String targetUrl = params.get("url") == null ? "" : params.get("url").toString();
        // Unlike the map variants, "url" is removed from the caller's bundle even when its value
        // is null.
        params.remove("url");
        String fragment = "";
        // 先取出fragment的内容，拼接参数后再加回
        if (targetUrl.contains("#")) {
            int index = targetUrl.indexOf("#");
            fragment = targetUrl.substring(index);
            targetUrl = targetUrl.substring(0, index);
        }
        if (StringUtils.isEmpty(targetUrl)) {
            return "";
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(targetUrl);
        if (!targetUrl.contains("?")) {
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }

        for (String key : params.keySet()) {
            Object value = params.get(key);
            try {
                urlBuilder.append(key).append("=")
                        .append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8"))
                        .append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        return urlBuilder.append(fragment).toString();
    }

    /**
     * 打开系统浏览器
     *
     * @param activity 当前activity
     * @param url      要打开的url
     */
    public static void openBrowser(Activity activity, String url) {
        LogHelper.i(TAG, "openBrowser activity=" + activity + " url = " + url);
        try {
            // Returns quietly on an empty URL or a null activity. If no installed app can handle
            // the intent, the ActivityNotFoundException is caught and printed.
            if (!StringUtils.isNotEmpty(url) || activity == null) {
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取手机的android系统版本标识
     * 系统版本低于21返回"0"，否则返回"1"
     *
     * @return 版本标识
     */
    public static String getAndroidVersionFlag() {
        String androidVersion;
        // LOLLIPOP is API level 21, so a device on API 19 gets "0" and one on API 21 or above gets
        // "1".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            androidVersion = "0";
        } else {
            androidVersion = "1";
        }
        return androidVersion;
    }

    /**
     * 根据url取得缓存文件的路径
     *
     * @param url 网络原始url
     * @return 缓存文件的路径
     */
    public static String getCachedFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Uses the same last-slash naming as UrlCacheManager: "a/b/c.css" maps to the cache
        // directory plus "/c.css". The file is not checked for existence. A URL ending in '/'
        // gives the directory followed by a separator.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        return UrlCacheManager.getInstance().getCacheDir() + File.separator + fileName;
    }
}
