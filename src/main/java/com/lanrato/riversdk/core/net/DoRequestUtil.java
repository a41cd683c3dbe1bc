/*
 * Singleton facade over NetRequestManager for the SDK's HTTP calls. Each convenience method takes
 * a message from NetRequestMessage's pool with obtain() and fills in the URL, a RequestMethod
 * constant, parameters and options. The *Sync methods then run it on the calling thread through
 * executeSync; the others hand it to enqueue for asynchronous dispatch with a callback. After
 * hand-off the manager returns the message to the pool when the request completes. The two methods
 * that accept a prebuilt NetRequestMessage skip construction and only enqueue it.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback2;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import app.base.library.annotation.marker.ActivityAnnotation;

@ActivityAnnotation
public class DoRequestUtil {

    public static final String TAG = "DoRequestUtil";

    /**
     * Lazily created singleton. Declaring the field volatile and checking for null a second time
     * inside the lock stops two threads from each building an instance, and lets other threads see
     * only a fully constructed one.
     */
    private static volatile DoRequestUtil instance;

    public static DoRequestUtil getInstance() {
        if (instance == null) {
            synchronized (DoRequestUtil.class) {
                if (instance == null) {
                    instance = new DoRequestUtil();
                }
            }
        }
        return instance;
    }

    private DoRequestUtil() {

    }

    /**
     * 同步GET请求
     *
     * @param url    请求地址
     * @param params 请求参数
     */
    @WorkerThread
    public NetResponse doGetRequestSync(String url, Map<String, String> params)
            throws IOException {
        LogHelper.d(TAG, "doGetRequestSync url=" + url + " params=" + params);
        // obtain() reuses a recycled message when the pool has a free one, so each field used here
        // is set explicitly. Anything left unset keeps recycle()'s reset value, for example
        // priority LEVEL_1 and maxRetryTimes 0.
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(NetRequestMessage.RequestMethod.GET_SYNC);
        netRequestMessage.setParams(params);
        // Runs on the caller's thread. On the main thread executeSync returns a failed NetResponse
        // with an explanatory message instead of sending. If the request cannot be created, the
        // result is a NetResponse with message "UNKNOWN ERROR".
        return NetRequestManager.getInstance().executeSync(netRequestMessage);
    }

    /**
     * 同步POST请求
     *
     * @param url    请求地址
     * @param params 请求参数
     */
    @WorkerThread
    public NetResponse doPostRequestSync(String url, Map<String, String> params)
            throws IOException {
        LogHelper.d(TAG, "doPostRequestSync url=" + url + " params=" + params);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(NetRequestMessage.RequestMethod.POST_SYNC);
        netRequestMessage.setParams(params);
        return NetRequestManager.getInstance().executeSync(netRequestMessage);
    }

    /**
     * 异步 GET请求
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param callback 回调
     */
    public void doGetRequest(Context context, String url, Map<String, String> params,
            ResultCallback2<JSONObject> callback) {
        LogHelper.d(TAG, "doGetRequest context=" + context + " url=" + url + " params=" + params
                + " callback=" + callback);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        // The context is kept only through a SoftReference, so the message does not keep an
        // Activity alive. It is read for progress display and for the localized timeout text.
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(NetRequestMessage.RequestMethod.GET);
        netRequestMessage.setParams(params);
        // enqueue replaces this callback with a proxy that wraps it. The caller's callback is
        // therefore invoked by the proxy, which afterwards recycles the message and triggers the
        // next dispatch.
        netRequestMessage.setCallback(callback);
        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }

    /**
     * 异步 GET请求，请求信息由调用方构建
     * @param msg 请求数据
     */
    public void doGetRequest(NetRequestMessage<JSONObject> msg) {
        LogHelper.d(TAG, "doGetRequest netRequestMessage=" + msg);
        // requestMethod is not touched here; whatever the message carries is passed on unchanged.
        // A message built with the public constructor instead of obtain() has inUse false, so the
        // manager's later recycle() leaves it as it is and it never enters the pool.
        NetRequestManager.getInstance().enqueue(msg);
    }

    /**
     * 异步 POST请求
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param callback 回调
     */
    public void doPostRequest(Context context, String url, Map<String, String> params,
            ResultCallback2<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest context=" + context + " url=" + url + " params=" + params
                + " callback=" + callback);
        // Same as doPostRequestWithProgress with isShowProgress false, so no progress indicator is
        // requested.
        doPostRequestWithProgress(context, url, params, false, callback);
    }

    /**
     * 异步 POST请求，请求信息由调用方构建
     * @param msg 请求数据
     */
    public void postRequestMessage(NetRequestMessage<JSONObject> msg) {
        LogHelper.d(TAG, "doPostRequest netRequestMessage=" + msg);
        // Behaves exactly like doGetRequest(NetRequestMessage): nothing in the message is changed
        // before it is enqueued.
        NetRequestManager.getInstance().enqueue(msg);
    }

    /**
     * 获取OKhttp实例
     *
     * @return okhttpClient
     */
    public OkHttpClient getOkHttpClient() {
        LogHelper.d(TAG, "getOkHttpClient");
        // Returns the shared client built once in NetRequestManager's constructor, with its DNS
        // resolver and its encryption, decryption and network interceptors already installed.
        return NetRequestManager.getInstance().getOkHttpClient();
    }

    /**
     * 异步 POST请求
     *
     * @param context        上下文(用于显示网络进度框，为null时表示不显示进度框)
     * @param url            请求地址
     * @param params         请求参数
     * @param isShowProgress 是否显示进度框
     * @param callback       回调
     */
    public void doPostRequestWithProgress(Context context, String url, Map<String,
            String> params, boolean isShowProgress,
            final ResultCallback2<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest context=" + context + " url=" + url + " params=" + params
                + " isShowProgress=" + (isShowProgress ? 1 : 0) + " callback=" + callback);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(NetRequestMessage.RequestMethod.POST);
        netRequestMessage.setParams(params);
        // The flag alone is not enough. shouldShowProgress() keeps it only when the stored context
        // is a valid Activity, and in that case raises the priority to LEVEL_4, so the message is
        // dequeued ahead of LEVEL_1 messages.
        netRequestMessage.setShowProgress(isShowProgress);
        netRequestMessage.setCallback(callback);
        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }

    /**
     * 异步 POST请求
     *
     * @param context    上下文(用于显示网络进度框，为null时表示不显示进度框)
     * @param url        请求地址
     * @param params     请求参数
     * @param retryTimes 如果发生网络异常，需要请求的次数
     * @param callback   回调
     */
    public void doPostRequestWithRetry(Context context, String url, Map<String, String> params,
            int retryTimes, ResultCallback2<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest context=" + context + " url=" + url + " params=" + params
                + " retryTimes=" + retryTimes + " callback=" + callback);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(NetRequestMessage.RequestMethod.POST);
        netRequestMessage.setParams(params);
        // Retries are counted in ProxyNetCallback. With retryTimes 2, the first two errors
        // re-queue the message and the third is delivered, so there are up to three attempts. A
        // value of 0 or less means no retry.
        netRequestMessage.setMaxRetryTimes(retryTimes);
        netRequestMessage.setCallback(callback);
        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }


    /**
     * 异步 POST请求,上传文件
     *
     * @param context           上下文(用于显示网络进度框)
     * @param url               请求地址
     * @param fileParamsKey     请求参数文件名的key
     * @param filePath          上传 文件在本地的路径名
     * @param params            请求参数
     * @param isShowProgress    是否显示进度框
     * @param callback          回调
     */
    public void uploadFile(Context context, String url, String fileParamsKey,
            String filePath, Map<String, String> params, boolean isShowProgress,
            ResultCallback2<JSONObject> callback) {
        LogHelper.d(TAG, "uploadFile context=" + context + " url=" + url + " fileParamsKey="
                + fileParamsKey + " filePath=" + filePath + " params=" + params
                + " isShowProgress=" + (isShowProgress ? 1 : 0) + " callback=" + callback);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(NetRequestMessage.RequestMethod.UPLOAD);
        netRequestMessage.setParams(params);
        netRequestMessage.setShowProgress(isShowProgress);
        // The upload key is stored in the message's fileName field, next to the local filePath of
        // the file to send.
        netRequestMessage.setFileName(fileParamsKey);
        netRequestMessage.setFilePath(filePath);
        netRequestMessage.setCallback(callback);
        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }


    /**
     * 异步 下载文件
     *
     * @param context        上下文(用于显示网络进度框)
     * @param url            请求地址
     * @param fileName       文件名
     * @param filePath       下载文件在本地的路径名
     * @param isShowProgress 是否显示进度框
     * @param callback       回调
     */
    public void downloadFile(Context context, String url, String fileName, String filePath,
            boolean isShowProgress, ResultCallback2<File> callback) {
        LogHelper.d(TAG, "downloadFile context=" + context + " url=" + url + " fileName="
                + fileName + " filePath=" + filePath + " isShowProgress=" + (isShowProgress ? 1 : 0)
                + " callback=" + callback);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        // Downloads set no params, so the message's params stay null. The callback receives a File
        // rather than a JSONObject.
        netRequestMessage.setRequestMethod(NetRequestMessage.RequestMethod.DOWNLOAD);
        netRequestMessage.setShowProgress(isShowProgress);
        netRequestMessage.setFileName(fileName);
        netRequestMessage.setFilePath(filePath);
        netRequestMessage.setCallback(callback);
        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }
}
