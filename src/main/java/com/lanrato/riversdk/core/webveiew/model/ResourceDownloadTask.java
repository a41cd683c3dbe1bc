/*
 * Wraps one cache entry in a Runnable so that loading it through the UrlCacheManager singleton can
 * be handed to a thread or executor. The callback it passes has empty bodies, so running the task
 * only causes the file to be found locally or downloaded.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback3;

import java.io.File;

/**
 * web资源下载任务
 *
 */

public class ResourceDownloadTask implements  Runnable{

    private Context context;
    private CacheEntry entry;
    private static final String TAG = "a";

    public ResourceDownloadTask(Context context,CacheEntry entry) {
        this.context = context;
        this.entry = entry;
    }

    @Override
    public void run() {
        UrlCacheManager.getInstance().loadResource(context, entry, new ResultCallback3<File>() {
            @Override
            public void onError(int type, String msg) {

            }

            @Override
            public void onFailure(int type, String msg) {

            }

            @Override
            public void onSuccess(int type, File file) {

            }
        });
    }
}
