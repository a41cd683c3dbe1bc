/*
 * Sends the message asynchronously through the client's JSON call factory, with the URL also used
 * as the call tag, and reports the outcome through DefaultOkCallback.
 */
package com.lanrato.riversdk.core.net.request.async;

import app.net.okhttp.HttpClientManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;

import sdk.support.lib.aspect.annotation.ActivityAnnotation;

/**
 *
 * 异步get请求，取值时不会阻塞线程
 *
 */
public class AsyncGetRequest extends AsyncRequest {
    private static final String logTag = "AsyncGetRequest";

    public AsyncGetRequest(HttpClientManager client) {
        super(client);
    }

    @Override
    @ActivityAnnotation
    public void send(final NetRequestMessage netMessage) {
        LogHelper.d(logTag, "request message=" + netMessage);
        // A null or invalid message never reaches the client; its callback, if present, receives
        // "invalid netMessage" as an error.
        if (!isRequestValid(netMessage)) {
            LogHelper.e(logTag, "invalid netMessage!!!!!");
            notifyError(netMessage, "invalid netMessage");
            return;
        }
        client.newJsonCallFactory()
                .url(netMessage.getUrl())
                .tag(netMessage.getUrl())
                .params(netMessage.getParams())
                .enqueue(new DefaultOkCallback(logTag, netMessage));

    }
}
