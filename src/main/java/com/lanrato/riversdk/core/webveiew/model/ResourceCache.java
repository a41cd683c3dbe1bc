/*
 * Contract for a URL-keyed web resource cache whose loading reports through a ResultCallback3,
 * while lookup and removal return directly.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback3;

/**
 * web资源缓存：加载（缺失时下载）、查找、删除
 *
 * @param <T> 加载结果的类型
 */
public interface ResourceCache<T> {

    void loadResource(Context context, CacheEntry entry, ResultCallback3<T> callback);

    boolean removeCache(String url);

    CacheEntry findCache(String url);

    void clearCache();
}
