/*
 * Serves WebView GET requests from local files when the URL is http(s) and its extension is
 * cacheable, and returns null otherwise so the WebView loads from the network. The URL is first
 * cut at its query or fragment. That clean URL is matched by its last path segment to a file under
 * the asset directory, then looked up in the shared UrlCacheManager, and the first stream found
 * becomes the response. The constructor sets that singleton's cache dir to this interceptor's
 * cache path. getStaticResourceList fetches the resource list, fills in each entry's local name
 * and html flag, and queues one background download per entry.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.google.gson.JsonSyntaxException;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.model.ResourceDownloadTask;
import com.lanrato.riversdk.core.webveiew.model.UrlCacheManager;
import com.lanrato.riversdk.core.webveiew.utils.MimeTypeUtil;
import com.lanrato.riversdk.core.webveiew.utils.ResourceLoader;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * webview 资源拦截：可缓存的 GET 请求先从 assets 目录，再从缓存目录取本地文件；取不到时交给网络（返回 null）
 * 平台子类经 BaseApiImpl.initWebInterceptor 以 (Builder) 构造，并通过 getResourceListUrl 给出静态资源列表地址
 */
public class WebViewCacheInterceptor {
    public static final String TAG = "WebViewCacheInterceptor";

    protected final Context context;
    protected final CacheExtensionConfig extensionConfig;
    protected final String assetDir;
    protected final String cachePath;

    public WebViewCacheInterceptor(Builder builder) {
        // Keeps the application context rather than the one passed in, so a long-lived interceptor
        // holds no Activity.
        context = builder.context.getApplicationContext();
        // A null config falls back to a default CacheExtensionConfig, so canCache and prepareEntry
        // never dereference null.
        extensionConfig = builder.extensionConfig != null ? builder.extensionConfig : new CacheExtensionConfig();
        assetDir = builder.assetDir;
        cachePath = builder.cachePath;
        // Passes this interceptor's cache path to the singleton that openCache later queries.
        UrlCacheManager.getInstance().setCacheDir(cachePath);
    }

    /**
     * 静态资源列表的请求地址，基类没有
     */
    protected String getResourceListUrl() {
        // Subclasses return the list URL; null or empty makes getStaticResourceList report onError
        // with code 0 and fetch nothing.
        return null;
    }

    /**
     * Only GET is considered; a null request or any other method yields null and the WebView
     * fetches the resource itself.
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        if (!canCache(url)) {
            return null;
        }
        // Stripping means URLs that differ only in query or fragment, such as cache-busting
        // versions, map to the same local file.
        String cleanUrl = stripQuery(url);
        InputStream in = openAsset(cleanUrl);
        if (in == null) {
            in = openCache(cleanUrl);
        }
        if (in == null) {
            return null;
        }
        LogHelper.d(TAG, "interceptRequest hit url=" + url);
        // The MIME type comes from the stripped URL, and the encoding is UTF-8 for every resource
        // type.
        return new WebResourceResponse(MimeTypeUtil.getMimeTypeByUrl(cleanUrl), "UTF-8", in);
    }

    /**
     * http(s) 地址且扩展名在缓存规则内
     */
    public boolean canCache(String url) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        // The decision rests only on the URL's file extension, checked against the extension
        // rules.
        return extensionConfig.canCache(MimeTypeUtil.getFileExtension(url));
    }

    /**
     * The caller's callback receives the fetch's own onFailure and onError results unchanged;
     * parse errors arrive as onError with code 0.
     */
    public void getStaticResourceList(final ResultCallback3<CacheEntryData> callback) {
        String listUrl = getResourceListUrl();
        if (TextUtils.isEmpty(listUrl)) {
            callback.onError(0, "no static resource list url");
            return;
        }
        ResourceLoader.fetchStaticResourceList(context, listUrl, new ResultCallback3<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                CacheEntryData entryData;
                try {
                    entryData = GsonUtils.getGson().fromJson(String.valueOf(data), CacheEntryData.class);
                } catch (JsonSyntaxException e) {
                    callback.onError(0, e.getMessage());
                    return;
                }
                // A null parse result or a missing files list skips the downloads, but onSuccess
                // still runs with whatever was parsed.
                if (entryData != null && entryData.getFiles() != null) {
                    for (CacheEntry entry : entryData.getFiles()) {
                        // The entry is completed before the task is built, so the task receives an
                        // entry that already has its local path, file name and html flag.
                        prepareEntry(entry);
                        TaskExecutor.getInstance().executeInBackground(new ResourceDownloadTask(context, entry));
                    }
                }
                // Runs as soon as the tasks are queued, before any download has finished.
                callback.onSuccess(code, entryData);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    protected void prepareEntry(CacheEntry entry) {
        String url = stripQuery(entry.getUrl());
        entry.setFilePath(cachePath);
        entry.setFileName(url.substring(url.lastIndexOf("/") + 1));
        entry.setHtml(extensionConfig.isHtml(MimeTypeUtil.getFileExtension(url)));
    }

    protected InputStream openAsset(String url) {
        // With no asset directory, the asset lookup is skipped entirely.
        if (TextUtils.isEmpty(assetDir)) {
            return null;
        }
        try {
            // Only the last path segment is used, so URL directories are not mirrored under
            // assetDir. A missing asset throws IOException, which becomes null so openCache is
            // tried next.
            return context.getAssets().open(assetDir + "/" + url.substring(url.lastIndexOf("/") + 1));
        } catch (IOException e) {
            return null;
        }
    }

    protected InputStream openCache(String url) {
        CacheEntry entry = UrlCacheManager.getInstance().findCache(url);
        if (entry == null) {
            return null;
        }
        File file = new File(entry.getFilePath(), entry.getFileName());
        try {
            // A cache record whose file is gone or is a directory yields null rather than a
            // stream.
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Cuts at whichever of '?' or '#' comes first. Example: a/b.js#x?y has '#' at 6 and '?' at 8,
     * so end becomes 6 and the result is a/b.js.
     */
    private static String stripQuery(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /**
     * Only the context is required. An unset assetDir disables asset lookup, an unset config means
     * the default rules, and the instance is made by passing the Builder to the interceptor's
     * constructor.
     */
    public static class Builder {
        private final Context context;
        private String assetDir;
        private String cachePath;
        private CacheExtensionConfig extensionConfig;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAssetDir(String assetDir) {
            this.assetDir = assetDir;
            return this;
        }

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            this.extensionConfig = config;
            return this;
        }
    }
}
