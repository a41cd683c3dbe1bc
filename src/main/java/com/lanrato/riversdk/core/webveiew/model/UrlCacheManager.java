/*
 * Caches web resources as files. loadResource answers from an existing file when an HTML entry's
 * file exists, or when a resource file's MD5 matches the entry hash; otherwise it hands the entry
 * to ResourceLoader for download. removeCache and findCache turn a URL into the text after its
 * last slash and look in the cache directory for a file with exactly that name. clearCache deletes
 * everything listed there.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.webveiew.utils.ResourceLoader;

import java.io.File;

/**
 * web资源缓存的管理类
 *
 */

public class UrlCacheManager implements ResourceCache<File> {
    private static final String TAG = "SDUrlCache";

    private UrlCacheManager() {
    }

    /**
     * Volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile UrlCacheManager instance;
    /**
     * Set when the single instance is constructed, so the application must already be available at
     * that point.
     */
    private String cacheDir = RiverSDKApplicationProxy.getApplication().getApplicationContext().
            getCacheDir().getAbsolutePath();

    public static UrlCacheManager getInstance() {
        if (instance == null) {
            synchronized (UrlCacheManager.class) {
                if (instance == null) {
                    instance = new UrlCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据缓存实体中的信息判断文件是否存在(html直接判断文件是否存在，资源文件进行md5校验)，不存在则下载
     * 对于HTML，那么 url=文件所在的url
     * 对于非HTML资源文件， url=资源所在服务器的地址，hash中包含文件的md5
     * 判断文件逻辑为：
     * 对于HTML，直接判断缓存文件是否存在
     * 对于非HTML资源文件，计算缓存文件的md5并与hash比较是否一致
     *
     * @param context  上下文
     * @param entry    文件的缓存实体
     * @param callback 结果回调
     */
    @Override
    public void loadResource(Context context, CacheEntry entry, ResultCallback3<File> callback) {
        // A null entry returns without invoking the callback, so the caller gets no result at all.
        if (entry == null) {
            return;
        }
        // The path comes from the entry's own path and name, not from cacheDir.
        String cacheUrl = entry.getFilePath() + File.separator + entry.getFileName();
        File cacheFile = new File(cacheUrl);
        // HTML is only checked for existence; a missing HTML file still falls through to the hash
        // check below.
        if (entry.isHtml() && cacheFile.exists()) {
            callback.onSuccess(1, cacheFile);
            LogHelper.i(TAG, "html file exists，" + " url=" + entry.getUrl());
            return;
        }
        // A null hash, or a file whose MD5 differs from the hash, skips the cached copy and
        // triggers a download.
        if (entry.getHash() != null && entry.getHash().equals(Md5Util.md5OfFile(cacheFile))) {
            callback.onSuccess(1, cacheFile);
            LogHelper.i(TAG, "resource file exists，" + " url=" + entry.getUrl());
            return;
        }

        ResourceLoader.downloadResource(context, entry, callback);
    }

    /**
     * 设置缓存文件的存放的目录
     *
     * @param cacheDir 缓存文件的存放的目录
     */
    public UrlCacheManager setCacheDir(String cacheDir) {
        // Null or empty input keeps the previous directory; returning this allows chained calls.
        if (!TextUtils.isEmpty(cacheDir)) {
            this.cacheDir = cacheDir;
        }
        return this;
    }

    /**
     * 获取缓存文件的存放的目录
     */
    public String getCacheDir() {
        return cacheDir;
    }

    /**
     * 删除网络原始url对应的缓存文件
     *
     * @param url 网络原始url
     */
    @Override
    public boolean removeCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        File cacheDirFlie = new File(cacheDir);
        if (cacheDirFlie.exists()) {
            File[] cacheFiles = cacheDirFlie.listFiles();
            // Only the first file with a matching name is deleted, and true is returned whatever
            // delete reports.
            for (File cacheFile : cacheFiles) {
                if (cacheFile.getName().equals(fileName)) {
                    cacheFile.delete();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 在缓存目录下查找url对应的原文件的缓存，如果有，返回对应的缓存实体
     * 如果没有，返回null
     *
     * @param url 网络原始url
     */
    @Override
    public CacheEntry findCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File cacheDirFlie = new File(cacheDir);
        if (cacheDirFlie.exists()) {
            File[] cacheFiles = cacheDirFlie.listFiles();
            for (File cacheFile : cacheFiles) {
                if (cacheFile.getName().equals(fileName)) {
                    // The hash is computed from the file's current content, and the path is set to
                    // cacheDir so loadResource resolves the same file.
                    CacheEntry cacheEntry = new CacheEntry(url, Md5Util.md5OfFile(cacheFile));
                    cacheEntry.setFilePath(cacheDir);
                    cacheEntry.setFileName(fileName);
                    return cacheEntry;
                }
            }
        }
        return null;
    }

    /**
     * 删除所有资源缓存文件
     */
    @Override
    public void clearCache() {
        File cacheDirFlie = new File(cacheDir);
        if (cacheDirFlie.exists()) {
            File[] cacheFiles = cacheDirFlie.listFiles();
            for (File cacheFile : cacheFiles) {
                // Each listed entry is deleted; failed deletions are ignored.
                cacheFile.delete();
            }
        }
    }
}
