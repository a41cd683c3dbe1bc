/*
 * Holds one process-wide interceptor behind a volatile reference plus a closed flag, so WebView
 * clients can call it before init or after closeIntercept without checks of their own. init
 * installs an interceptor and reopens interception.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

/**
 * 全局的资源拦截入口；未初始化或已关闭时不拦截（返回 null）
 */
public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private volatile WebViewCacheInterceptor interceptor;
    private volatile boolean closed;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor interceptor) {
        this.interceptor = interceptor;
        closed = false;
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        // Reading the volatile field once keeps the null check and the call on the same
        // interceptor if init runs concurrently.
        WebViewCacheInterceptor current = interceptor;
        return current == null || closed ? null : current.interceptRequest(request);
    }

    public WebResourceResponse interceptRequest(String url) {
        WebViewCacheInterceptor current = interceptor;
        return current == null || closed ? null : current.interceptRequest(url);
    }

    public void getStaticResourceList(ResultCallback3<CacheEntryData> callback) {
        // Unlike the intercept methods, this ignores the closed flag, so list fetching still works
        // after closeIntercept.
        if (interceptor == null) {
            callback.onError(0, "web cache interceptor not initialised");
            return;
        }
        interceptor.getStaticResourceList(callback);
    }

    public void closeIntercept() {
        // Only stops interception; the installed interceptor stays until the next init replaces it
        // and clears this flag.
        closed = true;
    }
}
