/*
 * Performs the two network operations behind web resource caching through the DoRequestUtil
 * singleton. One is a GET for the static resource list of the configured product. The other
 * downloads a file into the directory named by a cache entry. Each method adapts the request
 * layer's ResultCallback2 to the caller's ResultCallback3, using type 1 for success and 0 for
 * errors.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;

import java.io.File;

import org.json.JSONObject;

/**
 * web资源请求和下载的工具类
 *
 */

public class ResourceLoader {

    private static final String TAG = "e";

    /**
     * 获取静态资源列表
     *
     * @param context  上下文
     * @param url      请求地址
     * @param callback 结果回调
     */
    public static void fetchStaticResourceList(Context context, String url, final ResultCallback3<JSONObject> callback) {
        // The game_id value is read from the SDK config map under PRODUCTID and sent as the only
        // request parameter.
        String cpGameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString("game_id", cpGameId);
        RequestEntity reqEntity = RequestEntity.obtain(bundle);
        ResultCallback2<JSONObject> result = new ResultCallback2<JSONObject>() {
            @Override
            public void callbackError(String message) {
                LogHelper.e(TAG, "getStaticResourceList error :" + message);
                callback.onError(0, message);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                LogHelper.i(TAG, "getStaticResourceList callbackSuccess result:" + StringUtils.jsonToString(data));
                if (data != null) {
                    // The response is an envelope. A "result" of 1 passes on its "data" object,
                    // which optJSONObject returns as null when absent. Any other code is reported
                    // as an error with the "msg" text, including a missing "result", which optInt
                    // reads as 0.
                    int stateCode = data.optInt("result");
                    String message = data.optString("msg");
                    JSONObject content = data.optJSONObject("data");
                    if (stateCode == 1) {
                        callback.onSuccess(1, content);
                    } else {
                        callback.onError(0, message);
                    }
                }
            }
        };

        DoRequestUtil.getInstance().doGetRequest(context, url, reqEntity, result);
    }

    /**
     * 下载资源到指定的目录
     *
     * @param context  上下文
     * @param entry    资源的缓存实体
     * @param callback 结果回调
     */
    public static void downloadResource(Context context, final CacheEntry entry, final ResultCallback3<File> callback) {
        ResultCallback2<File> result = new ResultCallback2<File>() {
            @Override
            public void callbackError(String message) {
                // The failing URL is logged so the resource can be identified; the caller only
                // receives the message.
                LogHelper.e(TAG, "downloadResource failed msg=" + message + ",url=" + entry.getUrl());
                callback.onError(0, message);
            }

            @Override
            public void callbackSuccess(File data) {
                LogHelper.i(TAG, "downloadResource success url=" + entry.getUrl());
                callback.onSuccess(1, data);
            }
        };

        // The entry's URL, directory and name must already be set, because they become the
        // download source, target directory and target file name.
        String targetUrl = entry.getUrl();
        String fileSavePath = entry.getFilePath();
        String fileName = entry.getFileName();
        DoRequestUtil.getInstance().downloadFile(context, targetUrl, fileName, fileSavePath, false, result);
    }
}
