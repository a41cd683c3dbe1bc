/*
 * Uploads one existing local file, paired with the message's file name, together with the message
 * params through the client's byte call factory, using the URL as the call tag. send validates the
 * message and then calls upload. The UploadCallback shows and hides the URL-keyed progress dialog
 * and logs percentage progress. It parses the response body into a JSONObject for the message
 * callback and routes parse, cast and transport errors through notifyFailure.
 */
package com.lanrato.riversdk.core.net.request.async;

import android.util.Pair;

import app.net.okhttp.HttpClientManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.support.lib.aspect.annotation.ActivityAnnotation;
import sdk.support.lib.net.http.client.progress.UploadCallback;
import sdk.support.lib.net.http.client.parser.StringParser;

/**
 *
 * 异步文件上传请求，取值时不会阻塞线程
 *
 */
public class UploadRequest extends AsyncRequest {
    private static final String logTag = "UploadRequest";

    public UploadRequest(HttpClientManager client) {
        super(client);
    }

    @Override
    @ActivityAnnotation
    public void send(final NetRequestMessage netMessage) {
        LogHelper.d(logTag, "request message=" + netMessage);
        if (!isRequestValid(netMessage)) {
            LogHelper.e(logTag, "invalid netMessage!!!!!");
            notifyError(netMessage, "invalid netMessage");
            return;
        }
        // Exceptions thrown while building or enqueueing the upload are only printed; the caller's
        // callback is not notified.
        try {
            upload(netMessage);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void upload(final NetRequestMessage message) {
        // Unlike DownloadRequest, the path must already point to an existing file; a missing file
        // is reported as an error and nothing is sent.
        File file = new File(message.getFilePath());
        if (!file.exists()) {
            message.getCallback().callbackError("file does not exist!");
            return;
        }
        Pair<String, File> pair = new Pair<String, File>(message.getFileName(), file);
        UploadCallback<String> callback = new UploadCallback<String>(new StringParser()) {
            @Override
            public void onUIStart() {
                if (message != null && message.shouldShowProgress()) {
                    showProgress(message.getContext(), message.getUrl());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // Integer percentage of bytes sent. For example, 300 of 1200 bytes gives
                // 300*100/1200 = 25. Multiplying by 100L before dividing keeps the arithmetic in
                // long and avoids truncating to 0 early.
                long percent = progress.getCurrentBytes() * 100L / progress.getTotalBytes();
                LogHelper.i(logTag, "-------------UploadRequest onUIProgress------------");
                LogHelper.i(logTag, "url=" + message.getUrl());
                LogHelper.w(logTag, "progress:" + percent + "%");
            }

            @Override
            public void onUIFinish() {
                if (message != null && message.shouldShowProgress()) {
                    dismissProgress(message.getUrl());
                }
            }

            // Unlike DefaultOkCallback, this does not dismiss the dialog, because onUIFinish does
            // that, and it logs the whole body without exception.
            @Override
            public void onSuccess(int code, String result) {
                LogHelper.i(logTag, "-------------UploadRequest onSuccess------------");
                LogHelper.i(logTag,"url=" + message.getUrl());
                LogHelper.i(logTag,"code=" + code);
                LogHelper.i(logTag,"resultStr=" + result);
                if (message.getCallback() == null) {
                    LogHelper.e(logTag, "callback is null!!!!");
                    return;
                }
                // A body that is not a JSON object, or a ClassCastException from the caller's
                // callbackSuccess, is sent to onFailure, so the caller sees an error instead of a
                // success.
                try{
                    JSONObject resultJson = new JSONObject(result);
                    message.getCallback().callbackSuccess(resultJson);
                }catch (JSONException e) {
                    LogHelper.e(logTag, "return success but parse error!!!!");
                    onFailure(e);
                }catch (ClassCastException castException) {
                    LogHelper.e(logTag, "callback error!!!!");
                    onFailure(castException);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                LogHelper.exception(logTag, t);
                LogHelper.i(logTag, "-------------UploadRequest onFailure------------");
                LogHelper.i(logTag, "url=" + message.getUrl());
                if (message.getCallback() == null) {
                    LogHelper.e(logTag, "callback is null!!!!");
                    return;
                }
                notifyFailure(message, t);
            }
        };
        // The file pair and the message params go into the same call, whose URL also serves as its
        // tag.
        client.newByteCallFactory()
                .url(message.getUrl())
                .tag(message.getUrl())
                .addFile(pair)
                .params(message.getParams())
                .enqueue(callback);
    }
}
