/*
 * Downloads the message URL by creating the directory at the message's file path and passing that
 * path and the file name to a ResponseCallback enqueued on the client. send validates the message
 * and then calls download. The callback's UI hooks open and close the shared URL-keyed progress
 * dialog and log percentage progress. The saved File goes to the message callback, and failures go
 * through notifyFailure.
 */
package com.lanrato.riversdk.core.net.request.async;

import app.net.okhttp.HttpClientManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;

import sdk.support.lib.aspect.annotation.ActivityAnnotation;
import sdk.support.lib.net.http.client.progress.ResponseCallback;

/**
 *
 * 文件下载请求，取值时不会阻塞线程
 *
 */
public class DownloadRequest extends AsyncRequest {
    private static final String logTag = "DownloadReuqest";
    public DownloadRequest(HttpClientManager client) {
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
        // Exceptions thrown while building or enqueueing the download are only printed; the
        // message callback is not told about them.
        try {
            download(netMessage);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty file path ends here with a callback error. Otherwise the path is created as a
     * directory, including missing parents, if it does not exist yet.
     */
    public void download(final NetRequestMessage message) {
        if (StringUtils.isEmpty(message.getFilePath())) {
            message.getCallback().callbackError("file does not exist!");
            return;
        }
        File file = new File(message.getFilePath());
        if (!file.exists()) {
            file.mkdirs();
        }

        client.enqueue(message.getUrl(), new ResponseCallback(message.getFilePath(),message.getFileName()) {
            @Override
            public void onUIStart() {
                if (message != null && message.shouldShowProgress()) {
                    showProgress(message.getContext(), message.getUrl());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // A total of 0 is reported as 100% to avoid dividing by zero. Otherwise, for
                // example, 512 of 2048 bytes gives 512*100/2048 = 25, with integer division
                // rounding down.
                long percent = progress.getTotalBytes() == 0 ? 100L : progress.getCurrentBytes() * 100L / progress.getTotalBytes();
                LogHelper.i(logTag, "-------------DownloadReuqest onUIProgress------------");
                LogHelper.i(logTag, "url=" + message.getUrl());
                LogHelper.w(logTag, "progress:" + percent + "%");
            }

            @Override
            public void onUIFinish() {
                // Closes the dialog that onUIStart opened, using the same URL key.
                if (message != null && message.shouldShowProgress()) {
                    dismissProgress(message.getUrl());
                }
            }

            @Override
            public void onSuccess(File file) {
                LogHelper.i(logTag, "-------------" + logTag + " onSuccess------------");
                LogHelper.i(logTag, "url=" + message.getUrl());
                if (message.getCallback() == null) {
                    LogHelper.e(logTag, "callback is null!!!!");
                    return;
                }
                try {
                    // A ClassCastException from the caller's callbackSuccess, such as one
                    // expecting a JSONObject rather than a File, is turned into a failure.
                    message.getCallback().callbackSuccess(file);
                } catch (ClassCastException castException) {
                    onFailure(castException);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                LogHelper.exception(logTag, e);
                LogHelper.i(logTag, "-------------" + logTag + " onFailure------------");
                LogHelper.i(logTag, "url=" + message.getUrl());
                if (message.getCallback() == null) {
                    LogHelper.e(logTag, "callback is null!!!!");
                    return;
                }
                notifyFailure(message, e);
            }
        });

    }
}
